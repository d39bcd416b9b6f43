/*
 * Stores and reads free-text rows in the TekstDok table, each keyed by a document id and an
 * integer meaning code from the constants declared here. Queries are built by appending literal
 * code conditions to one shared select, filtered by DokId. The select binds only the document id
 * as a parameter. Writes go through one shared three-column insert. Bill info is stored as three
 * separate rows and later read back by three separate selects into a struct keyed Reason, Barcode
 * and Issuer. Payment-detail text held in one semicolon-separated string is split into a struct
 * with ten named string fields.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TPcmDokZnaczenieTekstu {

    /**
     * Codes for TekstDok.znaczenie, numbered 1 to 110. The methods below use 17 and 18 with 31 for
     * bill info, 25 for the coupon read and 33 for the card read.
     */
    public static final int zntxKthNaPrzelewie1 = 1;
    public static final int zntxKthNaPrzelewie2 = 2;
    public static final int zntxKthNazwa = 3;
    public static final int zntxKthAdres = 4;
    public static final int zntxKthNipTel = 5;
    public static final int zntxKthBankKonto = 6;
    public static final int zntxKodPocztowy = 7;
    public static final int zntxStacjaPaliwUwagi = 8;
    public static final int zntxStanLicznika = 9;
    public static final int zntxRodzajSamochodu = 10;
    public static final int zntxNrRejestracyjny = 11;
    public static final int zntxDaneKierowcy = 12;
    public static final int zntxReserved13 = 13;
    public static final int zntxKasjerDodatkowy = 14;
    public static final int zntxReserved15 = 15;
    public static final int zntxZewnBzPow = 16;
    public static final int zntxPowod1 = 17;
    public static final int zntxPowod2 = 18;
    public static final int zntxZamrozenia = 19;
    public static final int zntxFakturaWCentrali = 20;
    public static final int zntxBladAutoryzacji = 21;
    public static final int zntxWciagnietyNaFakture = 22;
    public static final int zntxWciagnietyNaZwrot = 23;
    public static final int zntxUtargPoliczylOpakowaniaWCenachMag = 24;
    public static final int zntxKuponRabatowy = 25;
    public static final int zntxCzasPracyIPozPar = 26;
    public static final int zntxLicznikiPlatnosciDet = 27;
    public static final int zntxDotyczyDok = 28;
    public static final int zntxNrParagonu = 29;
    public static final int zntxZamOdb = 30;
    public static final int zntxKasjer = 31;
    public static final int zntxOsoba = 32;
    public static final int zntxKartaStalegoKlienta = 33;
    public static final int zntxKodKarty1 = 34;
    public static final int zntxTypKarty1 = 35;
    public static final int zntxKodKarty2 = 36;
    public static final int zntxTypKarty2 = 37;
    public static final int zntxCentrumKosztu = 38;
    public static final int zntxZbitaSpDet = 39;
    public static final int zntxKoszyki0 = 40;
    public static final int zntxKoszyki1 = 41;
    public static final int zntxKoszyki2 = 42;
    public static final int zntxKoszyki3 = 43;
    public static final int zntxKoszyki4 = 44;
    public static final int zntxKoszyki5 = 45;
    public static final int zntxKoszyki6 = 46;
    public static final int zntxKoszyki7 = 47;
    public static final int zntxKoszyki8 = 48;
    public static final int zntxKoszyki9 = 49;
    public static final int zntxKoszyki10 = 50;
    public static final int zntxKoszyki11 = 51;
    public static final int zntxKoszyki12 = 52;
    public static final int zntxKoszyki13 = 53;
    public static final int zntxKoszyki14 = 54;
    public static final int zntxKoszyki15 = 55;
    public static final int zntxKoszyki16 = 56;
    public static final int zntxKoszyki17 = 57;
    public static final int zntxKoszyki18 = 58;
    public static final int zntxKoszyki19 = 59;
    public static final int zntxKoszyki20 = 60;
    public static final int zntxKoszyki21 = 61;
    public static final int zntxKoszyki22 = 62;
    public static final int zntxKoszyki23 = 63;
    public static final int zntxWaluty1 = 64;
    public static final int zntxWaluty2 = 65;
    public static final int zntxWaluty3 = 66;
    public static final int zntxWaluty4 = 67;
    public static final int zntxWaluty5 = 68;
    public static final int zntxWaluty6 = 69;
    public static final int zntxWaluty7 = 70;
    public static final int zntxTekst1 = 71;
    public static final int zntxTekst2 = 72;
    public static final int zntxTekst3 = 73;
    public static final int zntxTekst4 = 74;
    public static final int zntxTekst5 = 75;
    public static final int zntxTekst6 = 76;
    public static final int zntxTekst7 = 77;
    public static final int zntxTekst8 = 78;
    public static final int zntxTekst9 = 79;
    public static final int zntxTekst10 = 80;
    public static final int zntxDokIdZdalny = 81;
    public static final int zntxNrZamowieniaKuchnia = 82;
    public static final int zntxModCenyFifo = 83;
    public static final int zntxPoprawaCenyFifo = 84;
    public static final int zntxModCenyPodstPrzezCenyFifo = 85;
    public static final int zntxOpisSzablonu = 86;
    public static final int zntxBiletLotniczy = 87;
    public static final int zntxDrukNazwa = 88;
    public static final int zntxDrukUlica = 89;
    public static final int zntxDrukKod = 90;
    public static final int zntxDrukMiasto = 91;
    public static final int zntxDrukAdres = 92;
    public static final int zntxDrukNIP = 93;
    public static final int zntxDrukNaPrzelewie1 = 94;
    public static final int zntxDrukNaPrzelewie2 = 95;
    public static final int zntxHistoria1 = 96;
    public static final int zntxHistoria2 = 97;
    public static final int zntxHistoria3 = 98;
    public static final int zntxHistoria5 = 99;
    public static final int zntxHistoria6 = 100;
    public static final int zntxHistoria7 = 101;
    public static final int zntxHistoria8 = 102;
    public static final int zntxCzyZeSklepuInt = 103;
    public static final int zntxDokIdPowiazany = 104;
    public static final int zntxDokIdOrygAutoRec = 105;
    public static final int zntxPoprzZaplata = 106;
    public static final int zntxExtDokId = 107;
    public static final int zntxDataEksportuDok = 108;
    public static final int zntxIdZbiorczeZamowienie = 109;
    public static final int zntxDokumentWZapisie = 110;
    /**
     * Range bounds for znaczenie codes. The 1000 to 1999 and 2000 to 2999 bands lie above every
     * single code declared in this class, so a code from those bands cannot clash with a named
     * constant.
     */
    public static final int PCM_MIN_ZNACZENIE_TEKSTU = 1;
    public static final int PCM_MAX_ZNACZENIE_TEKSTU = 80;
    public static final int PCM_MAX_ZNTX_REZERWACJA = 999;
    public static final int PCM_MIN_SZCZEGOLY_F_PLAT = 1000;
    public static final int PCM_MAX_SZCZEGOLY_F_PLAT = 1999;
    public static final int PCM_MIN_SUMY_F_PLAT = 2000;
    public static final int PCM_MAX_SUMY_F_PLAT = 2999;

    /**
     * Splits on ";" and copies each piece as a string without parsing. At least ten pieces are
     * needed: fewer raise ArrayIndexOutOfBoundsException, and pieces after the tenth are ignored.
     * String.split drops trailing empty pieces, so "a;b;c;d;e;f;g;h;;" gives eight elements and
     * fails at index 8. For "1;10.00;10.00;3;EUR;2;0;0.00;0.00;1", typ is "1", kodWaluty is "EUR"
     * and przelicznik is "1".
     */
    public static UdrStruct dekodujSzczegolyPlatnosciParagonu(String aValueWithZSeparator) {
        String[] strings = aValueWithZSeparator.split(";");
        final TBasicUdrStruct aResult = new TBasicUdrStruct();
        aResult.addStringValue("typ", strings[0]);
        aResult.addStringValue("wplataWdomyslnej", strings[1]);
        aResult.addStringValue("wplataWrzeczywistej", strings[2]);
        aResult.addStringValue("idFormyPlatnosci", strings[3]);
        aResult.addStringValue("kodWaluty", strings[4]);
        aResult.addStringValue("idWaluty", strings[5]);
        aResult.addStringValue("czydomyslna", strings[6]);
        aResult.addStringValue("resztaWrzeczywistej", strings[7]);
        aResult.addStringValue("resztaWdomyslnej", strings[8]);
        aResult.addStringValue("przelicznik", strings[9]);
        return aResult;
    }

    /**
     * The template has exactly one placeholder, DokId, and ends without a trailing clause. Callers
     * must append conditions starting with " and ". It returns the meaning as the tekstznaczenie
     * alias, not as znaczenie.
     */
    private static String selectDokZnaczenieById() {
        return "select  TekstDok.tekst,TekstDok.znaczenie as tekstznaczenie, TekstDok.dokid from TekstDok where DokId =? ";
    }

    /**
     * Selects rows whose code lies in 1000..2000, with both ends inclusive. A row coded exactly
     * 2000 is therefore also returned. The bounds are concatenated into the SQL text, so only
     * dokId is bound. The returned iterator is closable, and the caller has to close it.
     */
    public static UdrClosableIterator readIterCodedPaymentForReceipt(UdrIdentifier dokId, ISqlDbResource aSqlDbResource, IUdrIdFactory aUdrFactory, boolean autoCommit) throws ESqlDbException {
        return TSqlDbFactory.readIteratorWithRowConv(aSqlDbResource,
                selectDokZnaczenieById() + " and TekstDok.znaczenie>=" + 1000 + " and TekstDok.znaczenie<=" + 2000 + " ",
                TSqlDbFactory.createOneIntIdParamList(dokId, aUdrFactory), null, autoCommit);
    }

    /**
     * Reads the single row coded 33 (zntxKartaStalegoKlienta) for the document. As with
     * readBillInfo's use of the same call, the result can be null when no such row exists.
     */
    public static UdrStruct readPcmCardForReceipt(UdrIdentifier dokId, ISqlDbResource aSqlDbResource, IUdrIdFactory aUdrFactory, boolean autoCommit) throws ESqlDbException {
        return TSqlDbFactory.readStructOrNullWithRowConv(aSqlDbResource,
                selectDokZnaczenieById() + " and TekstDok.znaczenie=" + 33,
                TSqlDbFactory.createOneIntIdParamList(dokId, aUdrFactory), null, autoCommit);
    }

    /**
     * Same lookup as readPcmCardForReceipt, but for code 25 (zntxKuponRabatowy).
     */
    public static UdrStruct readCouponForReceipt(UdrIdentifier dokId, ISqlDbResource aSqlDbResource, IUdrIdFactory aUdrFactory, boolean autoCommit) throws ESqlDbException {
        return TSqlDbFactory.readStructOrNullWithRowConv(aSqlDbResource,
                selectDokZnaczenieById() + " and TekstDok.znaczenie=" + 25,
                TSqlDbFactory.createOneIntIdParamList(dokId, aUdrFactory), null, autoCommit);
    }

    /**
     * Writes three rows with codes 17, 18 and 31 for the struct's Reason, Barcode and Issuer
     * fields. The first two inserts pass false and only the last passes the caller's autoCommit.
     * The flag therefore takes effect once, after all three rows have been inserted.
     */
    public static void writeBillInfo(Integer dokId, UdrStruct billInfo, String aUser, ISqlDbResource aSqlDbResource, IUdrIdFactory aUdrFactory, boolean autoCommit) throws ESqlDbException, UdrException {
        TSqlDbFactory.write(aSqlDbResource, insertTekstDok(), addParamsTekstDok(dokId, TPcmDokZnaczenieTekstu.zntxPowod1, billInfo.getFieldStringValue("Reason")), "", false);
        TSqlDbFactory.write(aSqlDbResource, insertTekstDok(), addParamsTekstDok(dokId, TPcmDokZnaczenieTekstu.zntxPowod2, billInfo.getFieldStringValue("Barcode")), "", false);
        TSqlDbFactory.write(aSqlDbResource, insertTekstDok(), addParamsTekstDok(dokId, TPcmDokZnaczenieTekstu.zntxKasjer, billInfo.getFieldStringValue("Issuer")), "", autoCommit);
    }
     
    /**
     * Mirror of writeBillInfo. Each code is fetched with its own query, always with autoCommit
     * false. A missing row leaves that field null instead of failing, so the result always carries
     * all three keys.
     */
    public static UdrStruct readBillInfo(Integer dokId, ISqlDbResource aSqlDbResource, boolean autoCommit) throws ESqlDbException, UdrException {
        TBasicUdrStruct data = new TBasicUdrStruct();
        String reason = null;
        String barcode = null;
        String issuer = null;
        // Built once and reused by all three selects, since each select has only the single DokId
        // placeholder.
        ArrayList<ISqlDbStatementParam> where = TSqlDbFactory.createEmptyParamList();
        where.add(TSqlDbFactory.createParam(1, dokId));
        UdrStruct napisey = TSqlDbFactory.readStructOrNullWithRowConv(aSqlDbResource,
            selectDokZnaczenieById() + " and znaczenie=" + TPcmDokZnaczenieTekstu.zntxPowod1,
            where, null, false);
        // When no row with code 17 exists, reason stays null. The same holds for the two following
        // lookups.
        if (napisey != null) {
            reason = napisey.getFieldStringValue("tekst");
        }
        napisey = TSqlDbFactory.readStructOrNullWithRowConv(aSqlDbResource,
            selectDokZnaczenieById() + " and znaczenie=" + TPcmDokZnaczenieTekstu.zntxPowod2,
            where, null, false);
        if (napisey != null) {
            barcode = napisey.getFieldStringValue("tekst");
        }
        napisey = TSqlDbFactory.readStructOrNullWithRowConv(aSqlDbResource,
            selectDokZnaczenieById() + " and znaczenie=" + TPcmDokZnaczenieTekstu.zntxKasjer,
            where, null, false);
        if (napisey != null) {
            issuer = napisey.getFieldStringValue("tekst");
        }
        // These keys match the ones writeBillInfo reads, so a written struct round-trips through
        // this method.
        data.addStringValue("Reason", reason);
        data.addStringValue("Barcode", barcode);
        data.addStringValue("Issuer", issuer);
        return data;
    }

    /**
     * Czy tekst o danym znaczeniu jest danymi kontrahenta do wydruku (klucze TCustomersFactory.daneKlienta2DescPcm).
     */
    public static boolean sprawdzCzyTekstDokDrukDaneKontrahenta(int znaczenie) throws UdrException {
        // Builds the customer-data map from an empty struct only to test whether the code is one
        // of its keys. Codes absent from that map return false.
        return TCustomersFactory.daneKlienta2DescPcm(new TBasicUdrStruct()).containsKey(znaczenie);
    }

    /**
     * Czy tekst o danym znaczeniu jest danymi płatnika do wydruku (klucze TCustomersFactory.danePlatnika2DescPcm).
     */
    public static boolean sprawdzCzyTekstDokDrukDanePlatnika(int znaczenie) throws UdrException {
        // Same key-membership test as above, but against the payer-data map.
        return TCustomersFactory.danePlatnika2DescPcm(new TBasicUdrStruct()).containsKey(znaczenie);
    }

    /**
     * Inserts one row with the given code. Nothing here checks for an existing row, so writing the
     * same code twice for a document adds a second row.
     */
    public static void writeRow(Integer dokId, Integer typNapisu, String tekst, String param2, ISqlDbResource aSqlDbResource, boolean autoCommit) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, dokId));
        params.add(TSqlDbFactory.createParam(2, typNapisu));
        params.add(TSqlDbFactory.createParam(3, tekst));
        TSqlDbFactory.write(aSqlDbResource, insertTekstDok(), params, "", autoCommit);
    }
    
    /**
     * Placeholder order is dokid, znaczenie, tekst. The parameter indices 1 to 3 used in writeRow
     * and addParamsTekstDok must follow this same order.
     */
    private static String insertTekstDok() {
        return "Insert Into TekstDok(dokid,znaczenie,tekst) Values(?,?,?) ";
    }
    
    /**
     * Binds the same three values in the same order as writeRow, but takes the code as a primitive
     * int.
     */
    private static ArrayList<ISqlDbStatementParam> addParamsTekstDok(Integer dokId, int znaczenie, String tekst) {
         ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
         params.add(TSqlDbFactory.createParam(1, dokId));
         params.add(TSqlDbFactory.createParam(2, znaczenie));
         params.add(TSqlDbFactory.createParam(3, tekst));
         return params;
    }

}
