-- koniec edycji użytkownika (parametr 1): pozycje towarów i asortymentów cennika podstawowego, które
-- trzyma, wracają do wartości zatwierdzonych (Poprz...) i są zwolnione, jego narzuceni dostawcy
-- usunięci, a jego status w cenniku przyjmuje wartość parametru 2 (1 - odczyt, 3 - zatwierdzony)
update CennikPodstTow set UzId = null, Aktywny = PoprzAktywny, BlokDostawcow = PoprzBlokDostawcow, BlokCenyZak = PoprzBlokCenyZak, BlokCenSp = PoprzBlokCenSp, BlokZmian = PoprzBlokZmian,
NarzCenaZak = PoprzNarzCenaZak, NarzCenaDet = PoprzNarzCenaDet, NarzCenaHurt = PoprzNarzCenaHurt, NarzCenaNoc = PoprzNarzCenaNoc, NarzCenaDod = PoprzNarzCenaDod, NarzCenaOtwarta = PoprzNarzCenaOtwarta,
StatusZam = PoprzStatusZam, DoKiedyPrzyjecie = PoprzDoKiedyPrzyjecie, Zmiana = PoprzZmiana, ZmianaIstotna = PoprzZmianaIstotna, ZmianaTylkoCen = PoprzZmianaTylkoCen, FCeny = 0, FIstotne = 0
where UzId = ?1;
update CennikPodstAsort set UzId = null, Aktywny = PoprzAktywny, BlokDostawcow = PoprzBlokDostawcow, BlokCenyZak = PoprzBlokCenyZak, BlokCenSp = PoprzBlokCenSp, BlokZmian = PoprzBlokZmian,
NarzCenaOtwarta = PoprzNarzCenaOtwarta, StatusZam = PoprzStatusZam, DoKiedyPrzyjecie = PoprzDoKiedyPrzyjecie
where UzId = ?1;
delete from CennikPodstTowNarzDost where UzId = ?1;
delete from CennikPodstAsortNarzDost where UzId = ?1;
update CennikPodstStatusUz set Status = ?2, ZatwData = case when ?2 = 3 then CURRENT_TIMESTAMP else ZatwData end where UzId = ?1;
