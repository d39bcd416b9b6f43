/*
 * Declares the integer codes that identify document types, plus two numbering codes with default
 * number formats, and nested enums holding option sets for detail payment documents. The numeric
 * values do not follow declaration order: tdKorWZ (80) sits among the codes below 20, and the
 * cashier-shift codes jump from 58 to 94. Codes are not contiguous. 43, 44, 67, 68, 71 to 74, 79,
 * 83 to 86, 88 to 91 and 93 are not assigned here. Two codes are negative.
 */
package pl.com.galnolix.pcm72db;




public class TPcmDokumentType {

    public static final int tdObrOpak = 1;
    
    
    
    public static final int tdPZ = 2;
    public static final int tdMP = 3;
    public static final int tdZwDost = 4;
    public static final int tdWZ = 5;
    public static final int tdMW = 6;
    public static final int tdZwOdb = 7;
    public static final int tdZwPar = 8;
    public static final int tdPW = 9;
    public static final int tdRW = 10;
    public static final int tdMMW = 11;
    public static final int tdMMP = 12;
    public static final int tdBlokada = 13;
    public static final int tdBO = 14;
    public static final int tdRozliczenie = 15;
    public static final int tdRemanent = 16;
    /**
     * Its value does not follow the surrounding sequence, so code must look up types by value and
     * never by their position in this list.
     */
    public static final int tdKorWZ = 80;
    public static final int tdZamrozenieRem = 17;    
    public static final int tdPrzecena = 18;
    public static final int tdZamrozonaPrzecena = 19;
    public static final int tdParagon = 20;
    public static final int tdSprzedazDet = 21;
    public static final int tdKopiaParagonu = 22;
    public static final int tdStrata = 23;
    public static final int tdReklamacja = 24;
    public static final int tdReceptura = 25;
    public static final int tdRozbDost = 26;
    
    public static final int tdWymianaTowaru = 27;
    public static final int tdWdPar = 28;
    public static final int tdKwotyWal = 29;
    public static final int tdBilOpak = 30;
    
    
    public static final int tdFaktDost = 31;
    public static final int tdFaktKorDost = 32;
    public static final int tdFaktOdb = 33;
    public static final int tdFaktKorOdb = 34;
    public static final int tdKopiaFaktOdb = 35;
    public static final int tdFaktForm = 36;
    public static final int tdFaktKorForm = 37;
    public static final int tdKopiaFaktForm = 38;
    public static final int tdFaktWewnDost = 39;
    public static final int tdFaktProForma = 40;
    

    public static final int tdRozbZal = 41;
    public static final int tdRozbWplat = 42;
    public static final int tdOdbiorCzesciowy = 45;
    public static final int tdZasilenieKasy = 46;
    public static final int tdZamPropoz = 47;
    public static final int tdPotwZamOdb = 48;
    public static final int tdZamOdb = 49;
    public static final int tdZamowienie = 50;

    public static final int tdPlatnosc = 51;
    public static final int tdUtarg = 52;
    public static final int tdUtargDet = 53;
    
    public static final int tdPlatnoscDet = 54;
    
    public static final int tdWydaniePrezentu = 55;
    
    
    public static final int tdZmianaKasjeraPoczatek = 56;
    public static final int tdZmianaKasjeraKoniec = 57;
    public static final int tdZmianaKasjeraObrot = 58;
    /**
     * These continue the tdZmianaKasjera group but use 94 to 98 instead of following 58.
     */
    public static final int tdZmianaKasjeraOdbiory = 94;
    public static final int tdZmianaKasjeraWplaty = 95;
    public static final int tdZmianaKasjeraWyplaty = 96;
    public static final int tdZmianaKasjeraWyplatyZwroty = 97;
    public static final int tdZmianaKasjeraWyplatyBank = 98;
    
    public static final int tdKontrakt = 87;
    public static final int tdAnulParDF = 59;
    public static final int tdStornoDF = 60;
    public static final int tdCentrZamowienie = 61;
    public static final int tdCentrPomZam = 62;
    public static final int tdCentrMW = 63;
    public static final int tdCentrPomMW = 64;
    public static final int tdWskDokSkl = 65;
    public static final int tdZbSpDet = 66;
    public static final int tdKorektaFifo = 69;
    public static final int tdStanZmianyKasjera = 70;
    public static final int tdSprzedazWiniet = 75;
    public static final int tdZwrotWiniet = 76;

    public static final int tdPrzyjZuzOpak = 77;
    public static final int tdPrzesuniecie = 78;
    public static final int tdDostawaPrasy = 81;
    public static final int tdRozliczeniePrasy = 82;
    public static final int tdSprzedazDetRachunki = 99;
    
    /**
     * These are the only negative type codes. Any range check on type codes must accept values
     * below 1.
     */
    public static final int tdWplataDf = -1;
    public static final int tdWyplataDf = -2;
    
    /**
     * The tnum values form a set separate from the td codes. 49 also equals tdZamOdb, so a value
     * alone does not tell which set it belongs to.
     */
    public static final int tnumWydPrez = 49;
    /**
     * In Java source, "\\r" and "\\N" produce a literal backslash followed by the letter, not a
     * carriage return. The runtime string therefore contains those backslash sequences as written.
     */
    public static final String defFormatWydPrez = "WP_LOJAL/\\r/\\N";
    public static final int tnumPrzyjZuzOpak = 67;
    public static final String defFormatPrzyjZuzOpak = "ZUZ_OPAK/\\r/\\N";
    
    public static final int tdZmianaStawkiVat = 100;     
    public static final int tdStanStacji = 92;
 
 /**
  * Groups three independent option sets, each a Java enum with a fixed declaration order.
  */
 public static class OpcjeDokPlatnoscDet {

     /**
      * Declaration order fixes each constant's ordinal(): WPLATA is 0 and WYPLATA is 1. Reordering
      * or inserting constants shifts the ordinals seen by any code that relies on them.
      */
     public enum Opcja1 {

         WPLATA,
         WYPLATA
     }

     /**
      * PUSTY has ordinal 0 and is listed first. The two shift values follow at 1 and 2.
      */
     public enum Opcja2 {

         PUSTY,
         OTWARCIE_ZMIANY,
         ZAMKNIECIE_ZMIANY
     }

     /**
      * TYMCZASOWO_ZAMKNIETA_ZMIANA has ordinal 2. Adding a constant before it would change that
      * ordinal.
      */
     public enum Opcja3 {

         NIEZNANY,
         NIEZNANY2,
         TYMCZASOWO_ZAMKNIETA_ZMIANA
     }
 }

 
}
