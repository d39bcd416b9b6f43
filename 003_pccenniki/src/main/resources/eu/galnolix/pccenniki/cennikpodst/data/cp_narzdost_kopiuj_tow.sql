-- wklejenie parametrów pozycji: narzuceni dostawcy pozycji źródłowej (cennik, sklep, towar:
-- parametry 5, 6, 7) użytkownika (parametr 2) skopiowani do pozycji docelowych - towarów (lista z
-- parametru 3) w sklepach (lista z parametru 4) cennika (parametr 1), które edytuje ten użytkownik
insert into #towNarzDostTable# (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select ct.CennikPodstId, ct.SklepId, ct.TowId, src.KontrId, ct.UzId, src.Akcja from #towSklepTable# ct, #towNarzDostTable# src
where ct.CennikPodstId = ?1 and ct.UzId = ?2 and ct.TowId in (?3) and ct.SklepId in (?4)
and src.CennikPodstId = ?5 and src.SklepId = ?6 and src.TowId = ?7 and src.UzId = ?2
and not (ct.CennikPodstId = ?5 and ct.SklepId = ?6 and ct.TowId = ?7)
and not exists (select 1 from #towNarzDostTable# nd where nd.CennikPodstId = ct.CennikPodstId and nd.SklepId = ct.SklepId and nd.TowId = ct.TowId and nd.UzId = ct.UzId and nd.KontrId = src.KontrId);
