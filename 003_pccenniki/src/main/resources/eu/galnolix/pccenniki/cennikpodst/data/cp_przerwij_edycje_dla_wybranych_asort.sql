-- przerwanie edycji wybranych pozycji asortymentów: pozycje użytkowników (parametr 1, lista) dla
-- asortymentów (parametr 2, lista) w sklepach (parametr 3, lista) i pozycje towarów tych
-- asortymentów wracają do wartości zatwierdzonych (Poprz...) i są zwolnione, a ich narzuceni
-- dostawcy usunięci
delete from CennikPodstAsortNarzDost where UzId in (?1) and AsId in (?2) and SklepId in (?3);
delete from CennikPodstTowNarzDost where UzId in (?1) and SklepId in (?3) and TowId in (select t.TowId from Towar t where t.AsId in (?2));
update CennikPodstAsort set UzId = null, Aktywny = PoprzAktywny, BlokDostawcow = PoprzBlokDostawcow, BlokCenyZak = PoprzBlokCenyZak, BlokCenSp = PoprzBlokCenSp, BlokZmian = PoprzBlokZmian,
NarzCenaOtwarta = PoprzNarzCenaOtwarta, StatusZam = PoprzStatusZam, DoKiedyPrzyjecie = PoprzDoKiedyPrzyjecie
where UzId in (?1) and AsId in (?2) and SklepId in (?3);
update CennikPodstTow set UzId = null, Aktywny = PoprzAktywny, BlokDostawcow = PoprzBlokDostawcow, BlokCenyZak = PoprzBlokCenyZak, BlokCenSp = PoprzBlokCenSp, BlokZmian = PoprzBlokZmian,
NarzCenaZak = PoprzNarzCenaZak, NarzCenaDet = PoprzNarzCenaDet, NarzCenaHurt = PoprzNarzCenaHurt, NarzCenaNoc = PoprzNarzCenaNoc, NarzCenaDod = PoprzNarzCenaDod, NarzCenaOtwarta = PoprzNarzCenaOtwarta,
StatusZam = PoprzStatusZam, DoKiedyPrzyjecie = PoprzDoKiedyPrzyjecie, Zmiana = PoprzZmiana, ZmianaIstotna = PoprzZmianaIstotna, ZmianaTylkoCen = PoprzZmianaTylkoCen, FCeny = 0, FIstotne = 0
where UzId in (?1) and SklepId in (?3) and TowId in (select t.TowId from Towar t where t.AsId in (?2));
