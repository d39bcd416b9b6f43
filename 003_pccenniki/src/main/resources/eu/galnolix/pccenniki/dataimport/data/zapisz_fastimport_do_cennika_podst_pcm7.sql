-- zapis szybkiego importu (parametr 3) do cennika (parametr 1): pozycje importu o weryfikacji z
-- listy (parametr 4) zmieniają pozycję towaru w sklepie pozycji, którą edytuje użytkownik (parametr
-- 2); znaczniki startZakBrutto/stopZakBrutto i startSprzedBrutto/stopSprzedBrutto zamieniają ceny
-- brutto z pliku na netto; cena pusta albo ujemna (zakupu i detaliczna także zerowa) i pole puste
-- zostawiają wartość pozycji; zmiana ustawia FCeny / FIstotne
-- (baza sklepu: przydział do sklepów, Aktywny, zostaje bez zmian - prowadzi go centrala)
update CennikPodstTow set
NarzCenaZak = case when cp.NarzCenaZak > 0 then ?startZakBrutto cp.NarzCenaZak ?stopZakBrutto else ?main.NarzCenaZak end,
NarzCenaDet = case when cp.NarzCenaDet > 0 then ?startSprzedBrutto cp.NarzCenaDet ?stopSprzedBrutto else ?main.NarzCenaDet end,
NarzCenaHurt = case when cp.NarzCenaHurt >= 0 then ?startSprzedBrutto cp.NarzCenaHurt ?stopSprzedBrutto else ?main.NarzCenaHurt end,
NarzCenaNoc = case when cp.NarzCenaNoc >= 0 then ?startSprzedBrutto cp.NarzCenaNoc ?stopSprzedBrutto else ?main.NarzCenaNoc end,
NarzCenaDod = case when cp.NarzCenaDod >= 0 then ?startSprzedBrutto cp.NarzCenaDod ?stopSprzedBrutto else ?main.NarzCenaDod end,
BlokDostawcow = coalesce(cp.BlokDost, ?main.BlokDostawcow),
BlokCenyZak = coalesce(cp.BlokCenyZak, ?main.BlokCenyZak),
BlokCenSp = coalesce(cp.BlokCenSp, ?main.BlokCenSp),
BlokZmian = coalesce(cp.BlokZmian, ?main.BlokZmian),
NarzCenaOtwarta = coalesce(cp.NarzCenaOtwarta, ?main.NarzCenaOtwarta),
StatusZam = coalesce(cp.StatusZam, ?main.StatusZam),
DoKiedyPrzyjecie = coalesce(cp.DoKiedyPrzyjecie, ?main.DoKiedyPrzyjecie),
FCeny = case when cp.NarzCenaZak > 0 or cp.NarzCenaDet > 0 or cp.NarzCenaHurt >= 0 or cp.NarzCenaNoc >= 0 or cp.NarzCenaDod >= 0 then 1 else ?main.FCeny end,
FIstotne = case when coalesce(cp.Aktywny, cp.BlokDost, cp.BlokCenyZak, cp.BlokCenSp, cp.BlokZmian, cp.NarzCenaOtwarta, cp.StatusZam) is not null or cp.DoKiedyPrzyjecie is not null then 1 else ?main.FIstotne end
from CennikImportPoz cp
where cp.CennikImportId = ?3 and cp.Weryfikacja in (?4) and cp.TowId = ?main.TowId and cp.SklepId = ?main.SklepId
and ?main.CennikPodstId = ?1 and ?main.UzId = ?2
