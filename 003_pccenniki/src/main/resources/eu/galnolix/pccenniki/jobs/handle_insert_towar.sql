-- nowe towary (zmiany tabeli Towar): pozycje cennika podstawowego (1) w sklepach przydziału ich
-- asortymentu, z przydziałem i blokadami cen według parametrów (?setAutoPrzydzial,
-- ?setAutoBlokCenyZak, ?setAutoBlokCenSp: 1 - włączone), oraz flagi sklepów i dane pozycji
insert into CennikPodstTow (CennikPodstId, SklepId, TowId, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta, NarzCenaDet, NarzCenaZak, NarzCenaDod, NarzCenaHurt, NarzCenaNoc, PoprzAktywny, PoprzBlokDostawcow, PoprzBlokCenyZak, PoprzBlokCenSp, PoprzBlokZmian, PoprzNarzCenaOtwarta, PoprzNarzCenaDet, PoprzNarzCenaZak, PoprzNarzCenaDod, PoprzNarzCenaHurt, PoprzNarzCenaNoc, UzId, PrzejData, Zmiana, ZmianaIstotna, ZmianaTylkoCen, Stawka)
select 1, cpa.SklepId, t.TowId, case when ?setAutoPrzydzial = 1 then 1 when cpa.Aktywny = 0 then null else cpa.Aktywny end, cpa.BlokDostawcow,
case when ?setAutoBlokCenyZak = 1 then 1 else cpa.BlokCenyZak end, case when ?setAutoBlokCenSp = 1 then 1 else cpa.BlokCenSp end, cpa.BlokZmian,
case when cpa.NarzCenaOtwarta = -1 then t.CenaOtwarta else cpa.NarzCenaOtwarta end, 0, 0, 0, 0, 0,
case when ?setAutoPrzydzial = 1 then 1 when cpa.Aktywny = 0 then null else cpa.Aktywny end, cpa.BlokDostawcow,
case when ?setAutoBlokCenyZak = 1 then 1 else cpa.BlokCenyZak end, case when ?setAutoBlokCenSp = 1 then 1 else cpa.BlokCenSp end, cpa.BlokZmian,
case when cpa.NarzCenaOtwarta = -1 then t.CenaOtwarta else cpa.NarzCenaOtwarta end, 0, 0, 0, 0, 0,
cpa.UzId, cpa.PrzejData, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, t.Stawka
from Towar t join CennikPodstAsort cpa on cpa.AsId = t.AsId and cpa.CennikPodstId = 1
where t.TowId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Towar') and t.Cku is not null and t.Cku <> '' 
and not exists (select 1 from CennikPodstTow cpt where cpt.TowId = t.TowId and cpt.SklepId = cpa.SklepId);
insert into SklepFlagi (SklepId, TowId, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta, NarzCenaDet, NarzCenaZak, NarzCenaDod, NarzCenaHurt, NarzCenaNoc, Zmiana, ZmianaIstotna)
select cpt.SklepId, cpt.TowId, cpt.Aktywny, coalesce(cpt.BlokDostawcow, 0), coalesce(cpt.BlokCenyZak, 0), coalesce(cpt.BlokCenSp, 0), coalesce(cpt.BlokZmian, 0), cpt.NarzCenaOtwarta, 0, 0, 0, 0, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP
from CennikPodstTow cpt where cpt.CennikPodstId = 1 and not exists (select 1 from SklepFlagi f where f.TowId = cpt.TowId and f.SklepId = cpt.SklepId);
insert into CennikPodstPozExt (SklepId, TowId, Stawka)
select cpt.SklepId, cpt.TowId, cpt.Stawka from CennikPodstTow cpt where cpt.CennikPodstId = 1 and not exists (select 1 from CennikPodstPozExt e where e.TowId = cpt.TowId and e.SklepId = cpt.SklepId);
