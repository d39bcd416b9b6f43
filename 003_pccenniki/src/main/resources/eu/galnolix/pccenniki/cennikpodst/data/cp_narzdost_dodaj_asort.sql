-- dodanie dostawców wybranych przez użytkownika (CennikPodstNarzDostTmp z CennikPodstId = parametr
-- 2) do narzuconych dostawców pozycji asortymentów (lista z parametru 3) i pozycji towarów tych
-- asortymentów w sklepach (lista z parametru 4) cennika (parametr 1), które edytuje ten użytkownik
insert into #asortNarzDostTable# (CennikPodstId, SklepId, AsId, KontrId, UzId, Akcja)
select ca.CennikPodstId, ca.SklepId, ca.AsId, tmp.KontrId, ca.UzId, 0 from #asortSklepTable# ca, CennikPodstNarzDostTmp tmp
where tmp.CennikPodstId = ?2 and ca.CennikPodstId = ?1 and ca.UzId = ?2 and ca.AsId in (?3) and ca.SklepId in (?4)
and not exists (select 1 from #asortNarzDostTable# nd where nd.CennikPodstId = ca.CennikPodstId and nd.SklepId = ca.SklepId and nd.AsId = ca.AsId and nd.UzId = ca.UzId and nd.KontrId = tmp.KontrId);
insert into #towNarzDostTable# (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select ct.CennikPodstId, ct.SklepId, ct.TowId, tmp.KontrId, ct.UzId, 0 from #towSklepTable# ct, CennikPodstNarzDostTmp tmp
where tmp.CennikPodstId = ?2 and ct.CennikPodstId = ?1 and ct.UzId = ?2 and ct.SklepId in (?4) and ct.TowId in (select t.TowId from Towar t where t.AsId in (?3))
and not exists (select 1 from #towNarzDostTable# nd where nd.CennikPodstId = ct.CennikPodstId and nd.SklepId = ct.SklepId and nd.TowId = ct.TowId and nd.UzId = ct.UzId and nd.KontrId = tmp.KontrId);
