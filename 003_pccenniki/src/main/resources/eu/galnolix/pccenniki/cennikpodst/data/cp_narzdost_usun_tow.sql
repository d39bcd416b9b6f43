-- usunięcie dostawców wybranych przez użytkownika (CennikPodstNarzDostTmp z CennikPodstId = parametr
-- 2) z narzuconych dostawców pozycji towarów (lista z parametru 3) w sklepach (lista z parametru 4)
-- cennika (parametr 1), które edytuje ten użytkownik
delete from #towNarzDostTable# where CennikPodstId = ?1 and UzId = ?2 and TowId in (?3) and SklepId in (?4)
and KontrId in (select tmp.KontrId from CennikPodstNarzDostTmp tmp where tmp.CennikPodstId = ?2);
