-- znacznik pustej listy narzuconych dostawców (KontrId -1) dla pozycji asortymentów (lista z
-- parametru 3) i pozycji towarów tych asortymentów w sklepach (lista z parametru 4) cennika
-- (parametr 1), które edytuje użytkownik (parametr 2), a które nie mają żadnego narzuconego dostawcy
insert into #asortNarzDostTable# (CennikPodstId, SklepId, AsId, KontrId, UzId, Akcja)
select ca.CennikPodstId, ca.SklepId, ca.AsId, -1, ca.UzId, 0 from #asortSklepTable# ca
where ca.CennikPodstId = ?1 and ca.UzId = ?2 and ca.AsId in (?3) and ca.SklepId in (?4)
and not exists (select 1 from #asortNarzDostTable# nd where nd.CennikPodstId = ca.CennikPodstId and nd.SklepId = ca.SklepId and nd.AsId = ca.AsId and nd.UzId = ca.UzId);
insert into #towNarzDostTable# (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select ct.CennikPodstId, ct.SklepId, ct.TowId, -1, ct.UzId, 0 from #towSklepTable# ct
where ct.CennikPodstId = ?1 and ct.UzId = ?2 and ct.SklepId in (?4) and ct.TowId in (select t.TowId from Towar t where t.AsId in (?3))
and not exists (select 1 from #towNarzDostTable# nd where nd.CennikPodstId = ct.CennikPodstId and nd.SklepId = ct.SklepId and nd.TowId = ct.TowId and nd.UzId = ct.UzId);
