-- dodanie dostawców wybranych przez użytkownika (CennikPodstNarzDostTmp z CennikPodstId = parametr
-- 2) do narzuconych dostawców pozycji towarów (lista z parametru 3) w sklepach (lista z parametru 4)
-- cennika (parametr 1), które edytuje ten użytkownik
insert into #towNarzDostTable# (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select ct.CennikPodstId, ct.SklepId, ct.TowId, tmp.KontrId, ct.UzId, 0 from #towSklepTable# ct, CennikPodstNarzDostTmp tmp
where tmp.CennikPodstId = ?2 and ct.CennikPodstId = ?1 and ct.UzId = ?2 and ct.TowId in (?3) and ct.SklepId in (?4)
and not exists (select 1 from #towNarzDostTable# nd where nd.CennikPodstId = ct.CennikPodstId and nd.SklepId = ct.SklepId and nd.TowId = ct.TowId and nd.UzId = ct.UzId and nd.KontrId = tmp.KontrId);
