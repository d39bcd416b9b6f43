-- import narzuconych dostawców (parametr 1) z nadpisaniem: usunięcie narzuconych dostawców pozycji
-- cennika (parametr 4), które edytuje użytkownik (parametr 2), dla towarów pozycji importu
-- zweryfikowanych do zapisu (weryfikacja 1, 4, 5, 6); parametr 3 - akcja zapisywana przez import
delete from CennikPodstTowNarzDost where CennikPodstId = ?4 and UzId = ?2
and TowId in (select cp.TowId from CennikImportPoz cp where cp.CennikImportId = ?1 and cp.Weryfikacja in (1, 4, 5, 6));
