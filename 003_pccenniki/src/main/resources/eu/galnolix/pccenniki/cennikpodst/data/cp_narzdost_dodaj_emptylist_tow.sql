-- znacznik pustej listy narzuconych dostawców (KontrId -1) dla pozycji towarów (lista z parametru 3)
-- w sklepach (lista z parametru 4) cennika (parametr 1), które edytuje użytkownik (parametr 2), a
-- które nie mają żadnego narzuconego dostawcy
insert into #towNarzDostTable# (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select ct.CennikPodstId, ct.SklepId, ct.TowId, -1, ct.UzId, 0 from #towSklepTable# ct
where ct.CennikPodstId = ?1 and ct.UzId = ?2 and ct.TowId in (?3) and ct.SklepId in (?4)
and not exists (select 1 from #towNarzDostTable# nd where nd.CennikPodstId = ct.CennikPodstId and nd.SklepId = ct.SklepId and nd.TowId = ct.TowId and nd.UzId = ct.UzId);
