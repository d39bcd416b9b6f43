-- wklejenie parametrów pozycji: usunięcie narzuconych dostawców pozycji docelowych - towarów (lista z
-- parametru 3) w sklepach (lista z parametru 4) cennika (parametr 1), które edytuje użytkownik
-- (parametr 2), poza pozycją źródłową (cennik, sklep, towar: parametry 5, 6, 7)
delete from #towNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and TowId in (?3) and SklepId in (?4)
and not (CennikPodstId = ?5 and SklepId = ?6 and TowId = ?7);
