-- usunięcie znacznika pustej listy narzuconych dostawców (KontrId -1) z pozycji asortymentów (lista
-- z parametru 3) i pozycji towarów tych asortymentów w sklepach (lista z parametru 4) cennika
-- (parametr 1), które edytuje użytkownik (parametr 2)
delete from #asortNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and AsId in (?3) and SklepId in (?4) and KontrId = -1;
delete from #towNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and SklepId in (?4) and KontrId = -1
and TowId in (select t.TowId from Towar t where t.AsId in (?3));
