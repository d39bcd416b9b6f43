-- zapis importu cennika (parametr 1) do cennika podstawowego (1): pozycje importu zweryfikowane do
-- zapisu (weryfikacja 1, 4, 5, 6) zmieniają pozycje towaru, które edytuje użytkownik (parametr 2), w
-- sklepie pozycji albo, gdy pozycja go nie podaje, we wszystkich sklepach; cena zakupu z pliku jest
-- netto, gdy parametr 3 = 1, ceny sprzedaży są brutto, gdy parametr 4 = 1 (cennik trzyma ceny
-- netto); cena pusta albo ujemna (zakupu i detaliczna także zerowa) i pole puste zostawiają wartość
-- pozycji; zmiana ustawia FCeny / FIstotne; wywołujący może dopisać warunek AND na sklepy
-- (centrala: także przydział Aktywny z pliku)
update CennikPodstTow set
NarzCenaZak = case when cp.NarzCenaZak > 0 then case when ?3 = 1 then cp.NarzCenaZak else dbo.cNetto(cp.NarzCenaZak, CennikPodstTow.Stawka) end else CennikPodstTow.NarzCenaZak end,
NarzCenaDet = case when cp.NarzCenaDet > 0 then case when ?4 = 1 then dbo.cNetto(cp.NarzCenaDet, CennikPodstTow.Stawka) else cp.NarzCenaDet end else CennikPodstTow.NarzCenaDet end,
NarzCenaHurt = case when cp.NarzCenaHurt >= 0 then case when ?4 = 1 then dbo.cNetto(cp.NarzCenaHurt, CennikPodstTow.Stawka) else cp.NarzCenaHurt end else CennikPodstTow.NarzCenaHurt end,
NarzCenaNoc = case when cp.NarzCenaNoc >= 0 then case when ?4 = 1 then dbo.cNetto(cp.NarzCenaNoc, CennikPodstTow.Stawka) else cp.NarzCenaNoc end else CennikPodstTow.NarzCenaNoc end,
NarzCenaDod = case when cp.NarzCenaDod >= 0 then case when ?4 = 1 then dbo.cNetto(cp.NarzCenaDod, CennikPodstTow.Stawka) else cp.NarzCenaDod end else CennikPodstTow.NarzCenaDod end,
BlokDostawcow = coalesce(cp.BlokDost, CennikPodstTow.BlokDostawcow),
BlokCenyZak = coalesce(cp.BlokCenyZak, CennikPodstTow.BlokCenyZak),
BlokCenSp = coalesce(cp.BlokCenSp, CennikPodstTow.BlokCenSp),
BlokZmian = coalesce(cp.BlokZmian, CennikPodstTow.BlokZmian),
NarzCenaOtwarta = coalesce(cp.NarzCenaOtwarta, CennikPodstTow.NarzCenaOtwarta),
StatusZam = coalesce(cp.StatusZam, CennikPodstTow.StatusZam),
DoKiedyPrzyjecie = coalesce(cp.DoKiedyPrzyjecie, CennikPodstTow.DoKiedyPrzyjecie),
Aktywny = coalesce(cp.Aktywny, CennikPodstTow.Aktywny),
FCeny = case when cp.NarzCenaZak > 0 or cp.NarzCenaDet > 0 or cp.NarzCenaHurt >= 0 or cp.NarzCenaNoc >= 0 or cp.NarzCenaDod >= 0 then 1 else CennikPodstTow.FCeny end,
FIstotne = case when coalesce(cp.Aktywny, cp.BlokDost, cp.BlokCenyZak, cp.BlokCenSp, cp.BlokZmian, cp.NarzCenaOtwarta, cp.StatusZam) is not null or cp.DoKiedyPrzyjecie is not null then 1 else CennikPodstTow.FIstotne end
from CennikImportPoz cp
where cp.CennikImportId = ?1 and cp.Weryfikacja in (1, 4, 5, 6) and cp.TowId = CennikPodstTow.TowId
and (cp.SklepId is null or cp.SklepId = CennikPodstTow.SklepId) and CennikPodstTow.CennikPodstId = 1 and CennikPodstTow.UzId = ?2
