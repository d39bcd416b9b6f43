package pl.com.galnolix.pcm72db;

/**
 * Wpisy do parametru ParagonTyp
 */
public final class TPcmParagonType {
    // paragon
    public final static int tprgnParagon = 0;
    // obrót u stałego klienta
    public final static int tprgnObrotStalegoKlienta = 1;
     // z drukarki fiskalnej
   public final static int tprgnZDrukfiska = 2;
    // import na dokument
    public final static int tprgnImportNaDokument = 3;
    // otwarcie zmiany
    public final static int tprgnOtwZmiany = 4;
    // zamknięcie zmiany
    public final static int tprgnZamkZmiany = 5;
    // wpłata
    public final static int tprgnWplata = 6;
    // wypłata
    public final static int tprgnWyplata = 7;
    // anulowanie paragonu
    public final static int tprgnAnulPar = 8;
     // storno sprzedaży
    public final static int tprgnStorno = 9;
     //kopia paragonu
    public final static int tprgnKopiaParagonu = 10;
     //kopia zwrotu paragonu
    public final static int tprgnKopiaZwPar = 11;
    //kopia wydania prezentu
    public final static int tprgnKopiaWydPrez = 12;
    //kopia przyjęcia/zwrotu opakowania
    public final static int tprgnKopiaPrzyjZuzOpak = 13;

    /**
     * Typy pozycji paragonu
     */
    public final class TPcmParagonPozycjeType {
    // sprzedaż
    public final static int tpozparSprzedaz = 0;
    // wydanie opakowania
    public final static int tpozparWydanieOpakowania = 1;
    // zwrot opakowania
    public final static int tpozparZwrotOpakowania = 2;
    // usługa
    public final static int tpozparUsluga = 3;
    }
}
