-- lista dostawców do usunięcia (CennikPodstNarzDostTmp z CennikPodstId = użytkownik z parametru 2):
-- narzuceni dostawcy pozycji towarów (lista z parametru 3) w sklepach (lista z parametru 4) cennika
-- (parametr 1), które edytuje ten użytkownik, bez znacznika pustej listy (-1)
insert into CennikPodstNarzDostTmp (CennikPodstId, KontrId)
select distinct ?2, nd.KontrId from #towNarzDostTable# nd
where nd.CennikPodstId = ?1 and nd.UzId = ?2 and nd.TowId in (?3) and nd.SklepId in (?4) and nd.KontrId <> -1
and not exists (select 1 from CennikPodstNarzDostTmp tmp where tmp.CennikPodstId = ?2 and tmp.KontrId = nd.KontrId);
