-- przerwanie edycji wybranych pozycji towarów: pozycje użytkowników (parametr 1, lista) dla towarów
-- (parametr 2, lista) w sklepach (parametr 3, lista) wracają do wartości zatwierdzonych (Poprz...)
-- i są zwolnione, a ich narzuceni dostawcy usunięci
delete from CennikPodstTowNarzDost where UzId in (?1) and TowId in (?2) and SklepId in (?3);
update CennikPodstTow set UzId = null, Aktywny = PoprzAktywny, BlokDostawcow = PoprzBlokDostawcow, BlokCenyZak = PoprzBlokCenyZak, BlokCenSp = PoprzBlokCenSp, BlokZmian = PoprzBlokZmian,
NarzCenaZak = PoprzNarzCenaZak, NarzCenaDet = PoprzNarzCenaDet, NarzCenaHurt = PoprzNarzCenaHurt, NarzCenaNoc = PoprzNarzCenaNoc, NarzCenaDod = PoprzNarzCenaDod, NarzCenaOtwarta = PoprzNarzCenaOtwarta,
StatusZam = PoprzStatusZam, DoKiedyPrzyjecie = PoprzDoKiedyPrzyjecie, Zmiana = PoprzZmiana, ZmianaIstotna = PoprzZmianaIstotna, ZmianaTylkoCen = PoprzZmianaTylkoCen, FCeny = 0, FIstotne = 0
where UzId in (?1) and TowId in (?2) and SklepId in (?3);
