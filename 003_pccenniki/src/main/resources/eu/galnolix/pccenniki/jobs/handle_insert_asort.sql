-- nowe asortymenty (zmiany tabeli Asort): przydział asortymentu do każdego sklepu w cenniku
-- podstawowym (1); cena otwarta -1 - według towaru
insert into CennikPodstAsort (CennikPodstId, SklepId, AsId, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta, PoprzAktywny, PoprzBlokDostawcow, PoprzBlokCenyZak, PoprzBlokCenSp, PoprzBlokZmian, PoprzNarzCenaOtwarta)
select 1, s.SklepId, a.AsId, 1, 0, 0, 0, 0, -1, 1, 0, 0, 0, 0, -1
from Asort a, Sklep s
where a.AsId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Asort')
and not exists (select 1 from CennikPodstAsort cpa where cpa.AsId = a.AsId and cpa.SklepId = s.SklepId and cpa.CennikPodstId = 1);
