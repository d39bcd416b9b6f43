-- zapis importu narzuconych dostawców (parametr 1) do cennika (parametr 4): dostawcy pozycji importu
-- zweryfikowanych do zapisu (weryfikacja 1, 4, 5, 6), znalezieni po NIP (same cyfry), stają się
-- narzuconymi dostawcami pozycji towaru, które edytuje użytkownik (parametr 2), w sklepie pozycji
-- albo, gdy pozycja go nie podaje, we wszystkich sklepach, z akcją z parametru 3; znacznik pustej
-- listy (-1) tych pozycji znika; wywołujący może dopisać warunek AND na sklepy (ct.SklepId)
delete from CennikPodstTowNarzDost where CennikPodstId = ?4 and UzId = ?2 and KontrId = -1
and TowId in (select cp.TowId from CennikImportPoz cp where cp.CennikImportId = ?1 and cp.Weryfikacja in (1, 4, 5, 6));
insert into CennikPodstTowNarzDost (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja)
select distinct ct.CennikPodstId, ct.SklepId, ct.TowId, k.KontrId, ct.UzId, ?3
from CennikImportPoz cp
join Kontrahent k on dbo.udf_GetNumeric(k.Nip) = dbo.udf_GetNumeric(cp.NipDostawcy)
join CennikPodstTow ct on ct.TowId = cp.TowId
where cp.CennikImportId = ?1 and cp.Weryfikacja in (1, 4, 5, 6) and ct.CennikPodstId = ?4 and ct.UzId = ?2 and dbo.udf_GetNumeric(cp.NipDostawcy) <> ''
and (cp.SklepId is null or cp.SklepId = ct.SklepId)
and not exists (select 1 from CennikPodstTowNarzDost nd where nd.CennikPodstId = ct.CennikPodstId and nd.SklepId = ct.SklepId and nd.TowId = ct.TowId and nd.UzId = ct.UzId and nd.KontrId = k.KontrId)
