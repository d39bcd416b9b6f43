-- usunięcie wszystkich narzuconych dostawców pozycji towarów (lista z parametru 3) w sklepach (lista
-- z parametru 4) cennika (parametr 1), które edytuje użytkownik (parametr 2)
delete from #towNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and TowId in (?3) and SklepId in (?4);
