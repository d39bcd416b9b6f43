/*
 * Finds and prepares documents imported from a mobile client so they can be saved. szukajDokumentu
 * builds a marker from the header's till number, system number, time and optional shop number. It
 * looks the marker up among document texts with meaning code 16 and returns the found DokId, its
 * active flag, and the last sequence and item numbers parsed from that text. przygotujDane then
 * dispatches on the document type. For type 36 it fills a TPcmDokumentDaneDoZapisu from the header
 * struct and the item table, starting from the stored document when the search found one. The
 * nested classes carry the search result, packet numbering and the document header with its UDR
 * conversion.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmDokumentDaneDoZapisu;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class PcmZapiszDokument {

    /**
     * <p>
     * Wyszukuje w bazie dokument.
     * </p>
     *
     * @param aDbResource Resurs połączenia z bazą oraz obsługi transakcji.
     * @param aJournal Journal do logowania.
     * @param aDokHeaderId Obiekt prezentujący nagłówek importowanego
     * dokumentu.
     * @return Informacje o wyszukanym dokumencie - obiekt klasy {@link  TPcmZapiszDokumentSzukajInfo }.
     * @throws Exception
     */
    static TPcmZapiszDokumentSzukajInfo szukajDokumentu(ISqlDbResource aDbResource, IEventJournal aJournal, TPcmZapiszDokumentHeaderId aDokHeaderId) throws Exception {
        TPcmZapiszDokumentSzukajInfo result = new TPcmZapiszDokumentSzukajInfo();

        // The marker joins the receipt link marker, till number, system number and the numeric
        // time value with semicolons; for till 3 and system number 120 it reads
        // <marker>;3;120;<time>.
        String locDokMarkerInfo = TPcmWymianaPomocnicze.toMarker(TPcmWymianaPomocnicze.LinkTypeDbToDb.Receipt)
                + ";" + aDokHeaderId.getNrKasy()
                + ";" + aDokHeaderId.getNrSystemowyDok()
                + ";" + aDokHeaderId.getCzasDokumentu().getTime().getTime();
        // The shop number is appended only when present. A header without one gives a shorter
        // marker, which the trailing % below also matches against stored texts that continue with
        // a shop number.
        if (aDokHeaderId.getNrSklepu() != null) {
            locDokMarkerInfo = locDokMarkerInfo
                    + ";" + aDokHeaderId.getNrSklepu();
        }

        // Texts are matched by prefix and by meaning code 16; ordering by DokId descending puts
        // the highest matching document first.
        String locSql = "select DokId from TekstDok where Tekst like :dTekst and znaczenie=:dZnaczenie order by DokId desc";
        ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
        locParams.add(TSqlDbNamedFactory.createParam("dTekst", locDokMarkerInfo + "%"));
        locParams.add(TSqlDbNamedFactory.createParam("dZnaczenie", 16));
        UdrStruct locRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbResource, locSql, locParams, null, false);
        // On no match, result keeps its null DokId and zero counters, which przygotujDaneZamrRem
        // treats as a document not yet in the database.
        if (locRes != null) {
            result.setDokId(locRes.getFieldIntegerValue("DokId"));
            Pcm72Dok locDok = Pcm72Dok.read(result.getDokId(), aDbResource, false);
            result.setAktywny(locDok.getAktywny());

            
            //Tekst zawierający informacje o ostatnim elemencie utworzonym w bazie w ramach bieżącego dokumentu - nrKolejny i nrUnikalny
            Pcm72TekstDok locTekstLink = Pcm72TekstDok.wczytaj(aDbResource, result.getDokId(), 16, false);
            // Each counter is stored in the text as a tag such as <OstKolejnosc=5>; the digits
            // between the '=' and the next '>' are parsed, so that text gives 5.
            String locTekst = "<OstKolejnosc=";
            int locPos = locTekstLink.getTekst().indexOf(locTekst);
            // A missing tag or closing bracket leaves the counter at 0; a non-numeric value makes
            // parseInt throw NumberFormatException.
            if (locPos > -1) {
                int locPos2 = locTekstLink.getTekst().indexOf(">", locPos + 1);
                if (locPos2 > -1) {
                    result.setOstKolejnosc(Integer.parseInt(locTekstLink.getTekst().substring(locPos + locTekst.length(), locPos2)));
                }
            }
            // The same parsing applies to the last item id, so <OstItemId=42> sets it to 42.
            locTekst = "<OstItemId=";
            locPos = locTekstLink.getTekst().indexOf(locTekst);
            if (locPos > -1) {
                int locPos2 = locTekstLink.getTekst().indexOf(">", locPos + 1);
                if (locPos2 > -1) {
                    result.setOstItemId(Integer.parseInt(locTekstLink.getTekst().substring(locPos + locTekst.length(), locPos2)));
                }
            }

        }
        return result;
    }

    
    /**
     * <p>
     * Na podstawie typu dokumentu uruchamia metodę, która przygotuje dane do
     * zapisu.
     * </p>
     *
     * @param aDbResource Resurs połączenia z bazą oraz obsługi transakcji.
     * @param aInfo Informacje o dokumencie uzyskane z danych wysłanych przez
     * klienta.
     * @param aDokHeaderId Obiekt prezentujący nagłówek importowanego
     * dokumentu.
     * @param aDataStruct Struktura z nagłówkiem importowanego dokumentu.
     * @param aDataTable Tablica struktur z danymi pozycjami dokumentu.
     * @return Obiekt który zostanie przekazany do zapisu w bazie
     * ({@link  TPcmDokumentDaneDoZapisu}).
     * @throws Exception
     */
    public static TPcmDokumentDaneDoZapisu przygotujDane(ISqlDbResource aDbResource, TPcmZapiszDokumentSzukajInfo aInfo, TPcmZapiszDokumentHeaderId aDokHeaderId, UdrStruct aDataStruct, UdrTable aDataTable) throws Exception {
        TPcmDokumentDaneDoZapisu result = null;
        // Only type 36 is handled and any other type throws; a null type fails earlier, when the
        // Integer is unboxed for the switch.
        switch (aDokHeaderId.getTypDokumentu()) {
            case 36:
                result = przygotujDaneZamrRem(aDbResource, aInfo, aDokHeaderId, aDataStruct, aDataTable);
                break;
            default:
                throw new Exception("[PcmZapiszDokument.przygotujDane] Nieobslugiwany typ dokumentu: " + aDokHeaderId.getTypDokumentu());
        }
        return result;
    }
    
    

    /**
     * <p>
     * Metoda umożliwia przygotowanie danych do zapisu dla zamówień z aplikacji
     * mobilnej. Zapisane dane zostaną kolejno zapisane w strukturze
     * {@link  TPcmDokumentDaneDoZapisu}.
     * </p>
     *
     * @param aDbResource Resurs połączenia z bazą oraz obsługi transakcji.
     * @param aInfo Informacje o dokumencie uzyskane z danych wysłanych przez
     * klienta.
     * @param aDokHeaderId Obiekt prezentujący nagłówek importowanego
     * dokumentu.
     * @param aDataStruct Struktura z nagłówkiem importowanego dokumentu.
     * @param aDataTable Tablica struktur z danymi pozycjami dokumentu.
     * @return Obiekt który zostanie przekazany do zapisu w bazie
     * ({@link  TPcmDokumentDaneDoZapisu}).
     * @throws Exception
     */
    private static TPcmDokumentDaneDoZapisu przygotujDaneZamrRem(ISqlDbResource aDbResource, TPcmZapiszDokumentSzukajInfo aInfo, TPcmZapiszDokumentHeaderId aDokHeaderId, UdrStruct aDataStruct, UdrTable aDataTable) throws Exception {
        TPcmDokumentDaneDoZapisu result = new TPcmDokumentDaneDoZapisu();
        // When szukajDokumentu found the document, it is reread and its data becomes the base that
        // the setters below overwrite. Otherwise the dok already held by the new result is filled
        // in, and the lines below need it to be non-null.
        if (aInfo.getDokId() != null) {
            //Dokument juz istnieje w bazie: odtworz go
            result.dok = Pcm72Dok.read(aInfo.getDokId(), aDbResource, false);
        }
        // Type, options and totals are set in both cases, so a document found in the database gets
        // these header values replaced by the imported ones.
        result.dok.setTypDok(998);
        result.dok.setOpcja1(1);
        //Opcja2 ZnaczenieId dla tekstu wskazujacego na dokument
        result.dok.setOpcja2(16);
        //Netto/Podatek/Razem to koszt całego dokumentu
        result.dok.setNetto(aDataStruct.getFieldBigDecimalValue("Netto"));
        result.dok.setPodatek(aDataStruct.getFieldBigDecimalValue("Podatek"));
        result.dok.setRazem(aDataStruct.getFieldBigDecimalValue("Razem"));
        // UzId and KasaId come from the data struct, while the document number and the link key
        // come from the header id.
        result.dok.setUzid(aDataStruct.getFieldIntegerValue("UzId"));
        result.dok.setNrDok(aDokHeaderId.getNrDok());

        result.nrDok = aDokHeaderId.getNrDok();

        //to identyfikuje dokument
        result.idLink = new Pcm72TekstDok();
        // The link text is built from the same header getters as the search marker, with a missing
        // shop number passed as 0. Its meaning 16 is the code szukajDokumentu filters on.
        result.idLink.setTekst(TPcm72DbxDataSource.generateRemoteKeyInfo(TPcmWymianaPomocnicze.LinkTypeDbToDb.Receipt, aDokHeaderId.getNrKasy(), aDokHeaderId.getNrSystemowyDok(), aDokHeaderId.getNrSklepu() != null ? aDokHeaderId.getNrSklepu() : 0, aDokHeaderId.getCzasDokumentu()));
        result.idLink.setZnaczenie(16);

        result.kasaId = aDataStruct.getFieldIntegerValue("KasaId");
        // The till is read by KasaId to take its warehouse id for the document and its number for
        // nrKasy, so nrKasy comes from the database, not from the header's NrKasy.
        Pcm72Kasa locKasa = Pcm72Kasa.wczytajWgId(aDbResource, result.kasaId, false);
        result.dok.setMagid(locKasa.getMagId());

        result.nrKasy = locKasa.getNumer();
        result.nrSystemowy = aDokHeaderId.getNrSystemowyDok();

        // Each table row must carry an ItemData struct with TowId, Ilosc and Cena; the row itself
        // holds ItemId and an optional Kolejnosc.
        for (int i = 0; i < aDataTable.getCount(); i++) {
            UdrStruct locDataIter = (UdrStruct) aDataTable.getValue(i);
            UdrStruct locItemDataStruct = locDataIter.getFieldStructValue("ItemData");
            TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu locItem = new TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu();
            locItem.pozDok = new Pcm72PozDok();
            // Kolejnosc stays 0 when the row does not send it.
            locItem.pozDok.setKolejnosc(0);
            if (locDataIter.hasField("Kolejnosc")) {
                locItem.pozDok.setKolejnosc(locDataIter.getFieldIntegerValue("Kolejnosc"));
            }
            locItem.pozDok.setTowId(locItemDataStruct.getFieldIntegerValue("TowId"));
            locItem.pozDok.setIloscPlus(TNumbersFactory.createNumber(locItemDataStruct.getFieldBigDecimalValue("Ilosc")));
            // The same Cena is used before and after discount, together with a zero discount
            // percentage, so with Cena 10 both prices are 10.
            locItem.pozDok.setCenaPrzedRab(TNumbersFactory.createNumber(locItemDataStruct.getFieldBigDecimalValue("Cena")));
            locItem.pozDok.setCenaPoRab(TNumbersFactory.createNumber(locItemDataStruct.getFieldBigDecimalValue("Cena")));
            locItem.pozDok.setRabatProc(TNumbersFactory.ZERO);
            locItem.pozDok.setMetoda(1);
            locItem.pozDok.setTypPoz(0);
            locItem.pozDok.setPoziomCen(6);

            //to identyfikuje item
            locItem.receiptItemId = locDataIter.getFieldIntegerValue("ItemId");
            result.pozycjeDok.add(locItem);
        }
        return result;
    }

    
    
    /**
     * <p>
     * Obiekt przechowujący informacje o dokumencie wyszukanym w bazie danych.
     * </p>
     */
    public static class TPcmZapiszDokumentSzukajInfo {

        /**
         * Null until a matching document is found. The setter takes a primitive int, so once set
         * the value cannot go back to null.
         */
        private Integer locDokId;
        /**
         * Active flag of the found document; it and the two counters below stay 0 when nothing was
         * found or a tag is missing from the link text.
         */
        private int locAktywny;
        private int locOstKolejnosc;
        private int locOstItemId;

        public TPcmZapiszDokumentSzukajInfo() {
            locDokId = null;
            locAktywny = 0;
            locOstKolejnosc = 0;
            locOstItemId = 0;
        }

        public Integer getDokId() {
            return locDokId;
        }

        public void setDokId(int aDokId) {
            this.locDokId = aDokId;
        }

        public int getAktywny() {
            return locAktywny;
        }

        public void setAktywny(int aAktywny) {
            this.locAktywny = aAktywny;
        }

        public int getOstKolejnosc() {
            return locOstKolejnosc;
        }

        public void setOstKolejnosc(int aOstKolejnosc) {
            this.locOstKolejnosc = aOstKolejnosc;
        }

        public int getOstItemId() {
            return locOstItemId;
        }

        public void setOstItemId(int aOstItemId) {
            this.locOstItemId = aOstItemId;
        }
    }

    
    /**
     * <p>
     * Struktura informacji o rodzaju danych (pakiecie), które są wysyłane w
     * ramach transmisji danych.
     * </p>
     */
    public static class TPcmZapiszDokumentPacketInfo {

        private int locNrPakietu;
        private int locCzyOstatniPakiet;

        public TPcmZapiszDokumentPacketInfo() {
            locNrPakietu = 0;
            locCzyOstatniPakiet = 0;
        }

        /**
         * Both fields are read as required; toUdr writes them under the same names, so a struct
         * survives a round trip through both.
         */
        public TPcmZapiszDokumentPacketInfo(UdrStruct aStruct) throws Exception {
            locNrPakietu = aStruct.getFieldIntegerValue("NrPakietu");
            locCzyOstatniPakiet = aStruct.getFieldIntegerValue("CzyOstatniPakiet");
        }

        public UdrStruct toUdr() {
            TBasicUdrStruct result = new TBasicUdrStruct();
            result.addIntegerValue("NrPakietu", locNrPakietu);
            result.addIntegerValue("CzyOstatniPakiet", locCzyOstatniPakiet);
            return result;
        }

        public int getNrPakietu() {
            return locNrPakietu;
        }

        public void setNrPakietu(int aNrPakietu) {
            this.locNrPakietu = aNrPakietu;
        }

        public int getCzyOstatniPakiet() {
            return locCzyOstatniPakiet;
        }

        public void setCzyOstatniPakiet(int aCzyOstatniPakiet) {
            this.locCzyOstatniPakiet = aCzyOstatniPakiet;
        }
    }

    
    /**
     * <p>
     * Struktura nagłówka dokumentu przesyłanego ze strony klienta
     * PlacowkiMobilne.
     * </p>
     */
    public static class TPcmZapiszDokumentHeaderId {

        private Integer locNrKasy;
        private Integer locNrSystemowyDok;
        private Integer locTypDokumentu;
        private IDateTime locCzasDokumentu;
        private Integer locNrSklepu;
        private Integer locDokId;
        private String locNrDok;

        /**
         * The default constructor leaves CzasDokumentu null, so toUdr, which calls getTime on it,
         * needs setCzasDokumentu to run first.
         */
        public TPcmZapiszDokumentHeaderId() {
            locNrKasy = null;
            locNrSystemowyDok = null;
            locTypDokumentu = null;
            locCzasDokumentu = null;
            locNrSklepu = null;
            locDokId = null;
            locNrDok = "";
        }

        /**
         * NrKasy, NrSystemowy, TypDokumentu, CzasDokumentu and NrDok are read unconditionally,
         * with NrSystemowy stored as locNrSystemowyDok. NrSklepu and DokId are optional and become
         * null when absent.
         */
        public TPcmZapiszDokumentHeaderId(UdrStruct aStruct) throws Exception {
            locNrKasy = aStruct.getFieldIntegerValue("NrKasy");
            locNrSystemowyDok = aStruct.getFieldIntegerValue("NrSystemowy");
            locTypDokumentu = aStruct.getFieldIntegerValue("TypDokumentu");
            locCzasDokumentu = TDateTimeFactory.createDateTime(aStruct.getFieldDateValue("CzasDokumentu"));
            locNrDok = aStruct.getFieldStringValue("NrDok");
            if (aStruct.hasField("NrSklepu")) {
                locNrSklepu = aStruct.getFieldIntegerValue("NrSklepu");
            } else {
                locNrSklepu = null;
            }
            if (aStruct.hasField("DokId")) {
                locDokId = aStruct.getFieldIntegerValue("DokId");
            } else {
                locDokId = null;
            }
        }

        public UdrStruct toUdr() {
            TBasicUdrStruct result = new TBasicUdrStruct();
            result.addIntegerValue("NrKasy", locNrKasy);
            result.addIntegerValue("NrSystemowy", locNrSystemowyDok);
            result.addIntegerValue("TypDokumentu", locTypDokumentu);
            result.addDateValue("CzasDokumentu", locCzasDokumentu.getTime());
            result.addStringValue("NrDok", locNrDok);
            // Optional fields are written only when set, mirroring the hasField checks in the
            // constructor, so absent values stay absent after a round trip.
            if (locNrSklepu != null) {
                result.addIntegerValue("NrSklepu", locNrSklepu);
            }
            if (locDokId != null) {
                result.addIntegerValue("DokId", locDokId);
            }
            return result;
        }

        public Integer getNrKasy() {
            return locNrKasy;
        }

        public void setNrKasy(Integer aNrKasy) {
            this.locNrKasy = aNrKasy;
        }

        public Integer getNrSystemowyDok() {
            return locNrSystemowyDok;
        }

        public void setNrSystemowyDok(Integer aNrSystemowyDok) {
            this.locNrSystemowyDok = aNrSystemowyDok;
        }

        public Integer getTypDokumentu() {
            return locTypDokumentu;
        }

        public void setTypDokumentu(Integer aTypDokumentu) {
            this.locTypDokumentu = aTypDokumentu;
        }

        public IDateTime getCzasDokumentu() {
            return locCzasDokumentu;
        }

        public void setCzasDokumentu(IDateTime aCzasDokumentu) {
            // Stores the result of duplicate() rather than the caller's object; a null argument
            // throws on that call.
            this.locCzasDokumentu = aCzasDokumentu.duplicate();
        }

        public Integer getNrSklepu() {
            return locNrSklepu;
        }

        public void setNrSklepu(Integer aNrSklepu) {
            this.locNrSklepu = aNrSklepu;
        }

        public Integer getDokId() {
            return locDokId;
        }

        public void setDokId(Integer aDokId) {
            this.locDokId = aDokId;
        }

        public String getNrDok() {
            return locNrDok;
        }

        public void setNrDok(String aNrDok) {
            this.locNrDok = aNrDok;
        }
    }
}
