-- zatwierdzenie cennika do zatwierdzenia (CennikArch o id z parametru 1) i jego publikacja: pozycje
-- towarów i asortymentów cennika podstawowego (1) przyjmują wartości z cennika (wartości zatwierdzone
-- Poprz... zawsze, bieżące tam, gdzie pozycji nikt nie edytuje), flagi sklepów (SklepFlagi) też,
-- narzuceni dostawcy tych pozycji zastępują zatwierdzonych (użytkownik -1); gdy parametr 2
-- (_OgolneCennik/_Autousuwanie) = 1, pozycje odłączone od sklepu (Aktywny = 0) tracą przydział
-- (Aktywny pusty); cennik dostaje status archiwum (3) z datą i użytkownikiem zatwierdzenia
update CennikPodstTow set
PoprzAktywny = a.Aktywny,
PoprzBlokDostawcow = a.BlokDostawcow,
PoprzBlokCenyZak = a.BlokCenyZak,
PoprzBlokCenSp = a.BlokCenSp,
PoprzBlokZmian = a.BlokZmian,
PoprzNarzCenaZak = a.NarzCenaZak,
PoprzNarzCenaDet = a.NarzCenaDet,
PoprzNarzCenaHurt = a.NarzCenaHurt,
PoprzNarzCenaNoc = a.NarzCenaNoc,
PoprzNarzCenaDod = a.NarzCenaDod,
PoprzNarzCenaOtwarta = a.NarzCenaOtwarta,
PoprzStatusZam = a.StatusZam,
PoprzDoKiedyPrzyjecie = a.DoKiedyPrzyjecie,
Aktywny = case when CennikPodstTow.UzId is null then a.Aktywny else CennikPodstTow.Aktywny end,
BlokDostawcow = case when CennikPodstTow.UzId is null then a.BlokDostawcow else CennikPodstTow.BlokDostawcow end,
BlokCenyZak = case when CennikPodstTow.UzId is null then a.BlokCenyZak else CennikPodstTow.BlokCenyZak end,
BlokCenSp = case when CennikPodstTow.UzId is null then a.BlokCenSp else CennikPodstTow.BlokCenSp end,
BlokZmian = case when CennikPodstTow.UzId is null then a.BlokZmian else CennikPodstTow.BlokZmian end,
NarzCenaZak = case when CennikPodstTow.UzId is null then a.NarzCenaZak else CennikPodstTow.NarzCenaZak end,
NarzCenaDet = case when CennikPodstTow.UzId is null then a.NarzCenaDet else CennikPodstTow.NarzCenaDet end,
NarzCenaHurt = case when CennikPodstTow.UzId is null then a.NarzCenaHurt else CennikPodstTow.NarzCenaHurt end,
NarzCenaNoc = case when CennikPodstTow.UzId is null then a.NarzCenaNoc else CennikPodstTow.NarzCenaNoc end,
NarzCenaDod = case when CennikPodstTow.UzId is null then a.NarzCenaDod else CennikPodstTow.NarzCenaDod end,
NarzCenaOtwarta = case when CennikPodstTow.UzId is null then a.NarzCenaOtwarta else CennikPodstTow.NarzCenaOtwarta end,
StatusZam = case when CennikPodstTow.UzId is null then a.StatusZam else CennikPodstTow.StatusZam end,
DoKiedyPrzyjecie = case when CennikPodstTow.UzId is null then a.DoKiedyPrzyjecie else CennikPodstTow.DoKiedyPrzyjecie end,
PoprzZmiana = CURRENT_TIMESTAMP, Zmiana = CURRENT_TIMESTAMP,
PoprzZmianaIstotna = case when a.FIstotne = 1 then CURRENT_TIMESTAMP else CennikPodstTow.PoprzZmianaIstotna end,
ZmianaIstotna = case when a.FIstotne = 1 then CURRENT_TIMESTAMP else CennikPodstTow.ZmianaIstotna end,
PoprzZmianaTylkoCen = case when a.FCeny = 1 then CURRENT_TIMESTAMP else CennikPodstTow.PoprzZmianaTylkoCen end,
ZmianaTylkoCen = case when a.FCeny = 1 then CURRENT_TIMESTAMP else CennikPodstTow.ZmianaTylkoCen end
from CennikArchTow a
where a.CennikPodstId = ?1 and CennikPodstTow.CennikPodstId = 1 and CennikPodstTow.TowId = a.TowId and CennikPodstTow.SklepId = a.SklepId;
update CennikPodstAsort set
PoprzAktywny = a.Aktywny,
PoprzBlokDostawcow = a.BlokDostawcow,
PoprzBlokCenyZak = a.BlokCenyZak,
PoprzBlokCenSp = a.BlokCenSp,
PoprzBlokZmian = a.BlokZmian,
PoprzNarzCenaOtwarta = a.NarzCenaOtwarta,
PoprzStatusZam = a.StatusZam,
PoprzDoKiedyPrzyjecie = a.DoKiedyPrzyjecie,
Aktywny = case when CennikPodstAsort.UzId is null then a.Aktywny else CennikPodstAsort.Aktywny end,
BlokDostawcow = case when CennikPodstAsort.UzId is null then a.BlokDostawcow else CennikPodstAsort.BlokDostawcow end,
BlokCenyZak = case when CennikPodstAsort.UzId is null then a.BlokCenyZak else CennikPodstAsort.BlokCenyZak end,
BlokCenSp = case when CennikPodstAsort.UzId is null then a.BlokCenSp else CennikPodstAsort.BlokCenSp end,
BlokZmian = case when CennikPodstAsort.UzId is null then a.BlokZmian else CennikPodstAsort.BlokZmian end,
NarzCenaOtwarta = case when CennikPodstAsort.UzId is null then a.NarzCenaOtwarta else CennikPodstAsort.NarzCenaOtwarta end,
StatusZam = case when CennikPodstAsort.UzId is null then a.StatusZam else CennikPodstAsort.StatusZam end,
DoKiedyPrzyjecie = case when CennikPodstAsort.UzId is null then a.DoKiedyPrzyjecie else CennikPodstAsort.DoKiedyPrzyjecie end
from CennikArchAsort a
where a.CennikPodstId = ?1 and CennikPodstAsort.CennikPodstId = 1 and CennikPodstAsort.AsId = a.AsId and CennikPodstAsort.SklepId = a.SklepId;
update SklepFlagi set Aktywny = a.Aktywny, BlokDostawcow = coalesce(a.BlokDostawcow, 0), BlokCenyZak = coalesce(a.BlokCenyZak, 0), BlokCenSp = coalesce(a.BlokCenSp, 0), BlokZmian = coalesce(a.BlokZmian, 0),
NarzCenaOtwarta = a.NarzCenaOtwarta, NarzCenaDet = a.NarzCenaDet, NarzCenaZak = a.NarzCenaZak, NarzCenaDod = a.NarzCenaDod, NarzCenaHurt = a.NarzCenaHurt, NarzCenaNoc = a.NarzCenaNoc,
Zmiana = CURRENT_TIMESTAMP, ZmianaIstotna = case when a.FIstotne = 1 then CURRENT_TIMESTAMP else SklepFlagi.ZmianaIstotna end,
ZmianaTylkoCen = case when a.FCeny = 1 then CURRENT_TIMESTAMP else SklepFlagi.ZmianaTylkoCen end
from CennikArchTow a
where a.CennikPodstId = ?1 and SklepFlagi.TowId = a.TowId and SklepFlagi.SklepId = a.SklepId;
delete from CennikPodstTowNarzDost where CennikPodstId = 1 and UzId = -1
and exists (select 1 from CennikArchTow a where a.CennikPodstId = ?1 and a.TowId = CennikPodstTowNarzDost.TowId and a.SklepId = CennikPodstTowNarzDost.SklepId);
insert into CennikPodstTowNarzDost (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select distinct 1, nd.SklepId, nd.TowId, nd.KontrId, -1, nd.Akcja from CennikArchNarzDost nd where nd.CennikPodstId = ?1;
delete from CennikPodstAsortNarzDost where CennikPodstId = 1 and UzId = -1
and exists (select 1 from CennikArchAsort a where a.CennikPodstId = ?1 and a.AsId = CennikPodstAsortNarzDost.AsId and a.SklepId = CennikPodstAsortNarzDost.SklepId);
insert into CennikPodstAsortNarzDost (CennikPodstId, SklepId, AsId, KontrId, UzId, Akcja)
select distinct 1, nd.SklepId, nd.AsId, nd.KontrId, -1, nd.Akcja from CennikArchAsortNarzDost nd where nd.CennikPodstId = ?1;
update CennikPodstTow set PoprzAktywny = null, Aktywny = case when UzId is null then null else Aktywny end
where ?2 = 1 and CennikPodstId = 1 and PoprzAktywny = 0
and exists (select 1 from CennikArchTow a where a.CennikPodstId = ?1 and a.TowId = CennikPodstTow.TowId and a.SklepId = CennikPodstTow.SklepId);
update CennikArch set Status = 3, Zatwierdzony = CURRENT_TIMESTAMP, ZatwUzId = UzId where CennikPodstId = ?1;
