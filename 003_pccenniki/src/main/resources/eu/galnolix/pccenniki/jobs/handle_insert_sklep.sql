-- nowe sklepy (zmiany tabeli Sklep): przydział wszystkich asortymentów i towarów w cenniku
-- podstawowym (1); towary przydzielone, gdy parametr ?autoPrzydzial = 1
insert into CennikPodstAsort (CennikPodstId, SklepId, AsId, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta, PoprzAktywny, PoprzBlokDostawcow, PoprzBlokCenyZak, PoprzBlokCenSp, PoprzBlokZmian, PoprzNarzCenaOtwarta)
select 1, s.SklepId, a.AsId, 1, 0, 0, 0, 0, -1, 1, 0, 0, 0, 0, -1
from Asort a, Sklep s
where s.SklepId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Sklep')
and not exists (select 1 from CennikPodstAsort cpa where cpa.AsId = a.AsId and cpa.SklepId = s.SklepId and cpa.CennikPodstId = 1);
insert into CennikPodstTow (CennikPodstId, SklepId, TowId, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta, NarzCenaDet, NarzCenaZak, NarzCenaDod, NarzCenaHurt, NarzCenaNoc, PoprzAktywny, PoprzBlokDostawcow, PoprzBlokCenyZak, PoprzBlokCenSp, PoprzBlokZmian, PoprzNarzCenaOtwarta, PoprzNarzCenaDet, PoprzNarzCenaZak, PoprzNarzCenaDod, PoprzNarzCenaHurt, PoprzNarzCenaNoc, UzId, PrzejData, Zmiana, ZmianaIstotna, ZmianaTylkoCen, Stawka)
select 1, cpa.SklepId, t.TowId, case when ?autoPrzydzial = 1 then 1 else null end, cpa.BlokDostawcow, cpa.BlokCenyZak, cpa.BlokCenSp, cpa.BlokZmian,
case when cpa.NarzCenaOtwarta = -1 then t.CenaOtwarta else cpa.NarzCenaOtwarta end, 0, 0, 0, 0, 0,
case when ?autoPrzydzial = 1 then 1 else null end, cpa.BlokDostawcow, cpa.BlokCenyZak, cpa.BlokCenSp, cpa.BlokZmian,
case when cpa.NarzCenaOtwarta = -1 then t.CenaOtwarta else cpa.NarzCenaOtwarta end, 0, 0, 0, 0, 0,
cpa.UzId, cpa.PrzejData, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, t.Stawka
from Towar t join CennikPodstAsort cpa on cpa.AsId = t.AsId and cpa.CennikPodstId = 1
where cpa.SklepId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Sklep') and t.Cku is not null and t.Cku <> ''
and not exists (select 1 from CennikPodstTow cpt where cpt.TowId = t.TowId and cpt.SklepId = cpa.SklepId);
insert into SklepFlagi (SklepId, TowId, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta, NarzCenaDet, NarzCenaZak, NarzCenaDod, NarzCenaHurt, NarzCenaNoc, Zmiana, ZmianaIstotna)
select cpt.SklepId, cpt.TowId, cpt.Aktywny, coalesce(cpt.BlokDostawcow, 0), coalesce(cpt.BlokCenyZak, 0), coalesce(cpt.BlokCenSp, 0), coalesce(cpt.BlokZmian, 0), cpt.NarzCenaOtwarta, 0, 0, 0, 0, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP
from CennikPodstTow cpt where cpt.CennikPodstId = 1 and not exists (select 1 from SklepFlagi f where f.TowId = cpt.TowId and f.SklepId = cpt.SklepId);
insert into CennikPodstPozExt (SklepId, TowId, Stawka)
select cpt.SklepId, cpt.TowId, cpt.Stawka from CennikPodstTow cpt where cpt.CennikPodstId = 1 and not exists (select 1 from CennikPodstPozExt e where e.TowId = cpt.TowId and e.SklepId = cpt.SklepId);
