-- usunięcie dostawców wybranych przez użytkownika (CennikPodstNarzDostTmp z CennikPodstId = parametr
-- 2) z narzuconych dostawców pozycji asortymentów (lista z parametru 3) i pozycji towarów tych
-- asortymentów w sklepach (lista z parametru 4) cennika (parametr 1), które edytuje ten użytkownik
delete from #asortNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and AsId in (?3) and SklepId in (?4)
and KontrId in (select tmp.KontrId from CennikPodstNarzDostTmp tmp where tmp.CennikPodstId = ?2);
delete from #towNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and SklepId in (?4) and TowId in (select t.TowId from Towar t where t.AsId in (?3))
and KontrId in (select tmp.KontrId from CennikPodstNarzDostTmp tmp where tmp.CennikPodstId = ?2);
