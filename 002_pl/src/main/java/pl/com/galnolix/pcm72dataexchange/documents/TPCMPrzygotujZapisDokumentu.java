/*
 * Turns one document received from MM (its header fields, the DocItems table, descriptions and
 * customer print data) into PCM72 database records. It sorts them into the insert, update and
 * delete collections of the base class. The caller runs przygotujDanePodstawowe first, which
 * builds or clones the document header. Then przygotujDaneWejsciowe fills the tmp* staging fields,
 * and przygotujDaneDoZapisu stamps them with dokId and compares them with the exist* records to
 * pick what is inserted, updated or deleted. Subclasses can override the protected hooks, which
 * are empty here.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.PCM72DokFactory;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72PozDokExt;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDokZnaczenieTekstu;
import pl.com.galnolix.pcm72db.TPcmPozDok;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Domyślna implementacja przygotowywania danych do zapisu dokumentów.
 */
public class TPCMPrzygotujZapisDokumentu extends ATPCMPrzygotujZapisDokumentu {

    /**
     * Shared converter from UDR identifiers to ints, used by createPozycjaDokumentu for
     * ReceiptItemId both on the position and in its meaning-21 position text.
     */
    private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();

    // dane dokumentu przygotowane do zapisu w bazie danych
    public ArrayList<Pcm72Rozlicza> tmpRozliczaList = new ArrayList<>();
    /**
     * Stays null unless udrFromMM has CustomerExternalId. przygotujDaneDoZapisu treats null as "no
     * customer link to write".
     */
    public Pcm72DokKontr tmpDokKontr = null;
    public ArrayList<Pcm72TekstDok> tmpTekstDokList = new ArrayList<>();
    /**
     * Copied unchanged into insupdTekstDokPowiazanyDokumentList, with no comparison against
     * existing texts. None of this class's default steps add to it.
     */
    public ArrayList<Pcm72TekstDok> tmpTekstDokPowiazanyDokumentList = new ArrayList<>();
    /**
     * Filled by przygotujZapisPozDok, one entry per DocItems row. przygotujZapisDokumentu then
     * uses it to recompute the header totals.
     */
    public ArrayList<TPCMPozycjaDokumentu> tmpPozycjaDokList = new ArrayList<>();
    /**
     * Replaced as a whole by the split returned from the header recalculation. It stays empty when
     * no positions came in.
     */
    public ArrayList<Pcm72RozbicieDok> tmpRozbicieDok = new ArrayList<>();
    public ArrayList<Pcm72RegulaDok> tmpRegulaDok = new ArrayList<>();
    /**
     * uzupelnijDokId writes dokId into PoprzedniDokId of these entries, while the next list gets
     * it in DokId. Both lists then go to insupdZaleznosc.
     */
    public ArrayList<Pcm72Zaleznosc> tmpZaleznoscListUzupPoprzDokId = new ArrayList<>();
    public ArrayList<Pcm72Zaleznosc> tmpZaleznoscListUzupDokId = new ArrayList<>();
    /**
     * Stays null unless an override of przygotujZapisDokDodKth sets it. When it is set,
     * przygotujDaneDoZapisu also reads tmpDokKontr to compare customer ids.
     */
    public Pcm72DokDodKth tmpDokDodKth = null;

    /**
     * Tworzy obiekt przygotowujący zapis dokumentu
     *
     * @param dokId identyfikator dokumentu w bazie PCM (-1 dla nowego dokumentu)
     * @param udrDok struktura UDR reprezentująca dokument
     * @param udrFromMM struktura danych wejściowych z MM
     * @param towUdrMap <ExternalId, dane artykułu MM>
     * @param istwUdrMap <ExternalId, dane dostawy artykułu do PCM>
     * @param aspects dane z bazy PCM72
     * @param trybChmurowy czy pracujemy w trybie chmurowym (true) czy lokalnym
     * (false)
     */
    public TPCMPrzygotujZapisDokumentu(int dokId, UdrStruct udrDok, UdrStruct udrFromMM,
            HashMap<Integer, UdrStruct> towUdrMap, HashMap<Integer, UdrStruct> istwUdrMap,
            PcmMmDocAspects aspects, boolean trybChmurowy) {
        // A dokId of -1 is the value przygotujDanePodstawowe and przygotujZapisPozDok test to tell
        // a new document from one already in PCM.
        super(dokId, udrDok, udrFromMM, towUdrMap, istwUdrMap, aspects, trybChmurowy);
    }

    /**
     * Przygotowanie danych podstawowych dokumentu
     * <p>
     *
     * @throws UdrException
     */
    @Override
    public void przygotujDanePodstawowe() throws UdrException {
        // A new header is built from udrDok fields with Aktywny set to 0. An existing one is
        // cloned from existDok, so the header totals set later change the copy and not existDok.
        if (dokId == -1) {
            // nowy dokument
            insupdDok = PCM72DokFactory.createEmptyDok();
            insupdDok.setMagid(udrDok.getFieldIntegerValue("magid"));
            insupdDok.setAktywny(0);
            insupdDok.setUzid(udrDok.getFieldIntegerValue("Uzid"));
            insupdDok.setDataDod(TDateTimeFactory.createDateTime(udrDok.getFieldDateValue("DataDod")));
            insupdDok.setDataPom(TDateTimeFactory.createDateTime(udrDok.getFieldDateValue("DataPom")));
            insupdDok.setData(TDateTimeFactory.createDateTime(udrDok.getFieldDateValue("Data")));
            insupdDok.setParam6(udrDok.getFieldIntegerValue("Param6"));
            insupdDok.setTypDok(udrDok.getFieldIntegerValue("TypDok"));
            insupdDok.setCenySpBrutto(udrDok.getFieldIntegerValue("CenySpBrutto"));
            // CenyZakBrutto and Opcja3 are optional in udrDok. When absent, they keep whatever
            // createEmptyDok put there.
            if (udrDok.hasField("CenyZakBrutto")) {
                insupdDok.setCenyZakBrutto(udrDok.getFieldIntegerValue("CenyZakBrutto"));
            }
            if (udrDok.hasField("Opcja3")) {
                insupdDok.setOpcja3(udrDok.getFieldIntegerValue("Opcja3"));
            }

            int poziomCen = udrDok.getFieldIntegerValue("PoziomCen");
            // The MM PriceLevel overrides udrDok's PoziomCen only when udrDok has no
            // PriceLevelFromCustomer field and MM sends a non-null level. For example, PoziomCen 2
            // with MM PriceLevel 4 gives 4, but with PriceLevelFromCustomer present it stays 2.
            if (!udrDok.hasField("PriceLevelFromCustomer") && udrFromMM.hasField("PriceLevel")
                    && udrFromMM.getFieldIntegerValue("PriceLevel") != null) {
                poziomCen = udrFromMM.getFieldIntegerValue("PriceLevel");
            }
            insupdDok.setPoziomCen(poziomCen);

            String nrDokumentu = "";
            // A NowyNumerDokumentu supplied in udrDok takes precedence over the number MM sent in
            // DocNumber.
            if (udrDok.hasField("NowyNumerDokumentu")) {
                nrDokumentu = udrDok.getFieldStringValue("NowyNumerDokumentu");
            } else {
                nrDokumentu = udrFromMM.getFieldStringValue("DocNumber");
            }
            insupdDok.setNrDok(nrDokumentu);
        } else {
            // dokument istniejący wcześniej w bazie
            insupdDok = (Pcm72Dok) existDok.clone();
        }
    }

    /**
     * The order matters. Positions are prepared first because przygotujZapisDokumentu recomputes
     * the header from tmpPozycjaDokList. The text step adds meaning-72 TextComment entries before
     * the loose texts, so those are not duplicated. Every step only stages data in tmp* fields;
     * nothing is compared with the database yet.
     */
    @Override
    public void przygotujDaneWejsciowe(ISqlDbResource pcm) throws Exception {
        // Needs the database resource, because existing positions are looked up to reuse their
        // kolejnosc.
        przygotujZapisPozDok(pcm);
        przygotujZapisRozliczaDok();
        przygotujZapisDokKontr();
        przygotujZapisTekstDok();
        przygotujZapisDokDodKth();
        // Runs after przygotujZapisPozDok. It would return early with an empty tmpPozycjaDokList
        // and leave the header totals untouched.
        przygotujZapisDokumentu();
        przygotujZapisZaleznosc();
        przygotujZapisTekstDokDoInnychDokumentow();
        przygotujZapisRegulaDok();
        przygotujZapisDokKasa();
    }

    /**
     * Przygotowanie danych o zależności dokumentów
     *
     * @throws UdrException
     */
    protected void przygotujZapisZaleznosc() throws UdrException {
        // domyślnie nie ma zależności dokumentów
    }

    /**
     * Przygotowanie tekstów dokumentu wiązanych z innymi dokumentami
     *
     * @throws UdrException
     */
    protected void przygotujZapisTekstDokDoInnychDokumentow() throws UdrException {
        // domyślnie nie ma tekstów wiązanych z innymi dokumentami
    }

    /**
     * Przygotowanie wpisu do tabel pcm72RegulaDok
     *
     * @throws UdrException
     */
    protected void przygotujZapisRegulaDok() throws UdrException {
        // domyślnie nie ma żadnych danych pcm72RegulaDok
    }

    /**
     * Przygotowanie wpisu do tabeli dokumentów kas
     *
     */
    protected void przygotujZapisDokKasa() {
        // domyślnie nie ma danych dokumentu kasy
    }

    /**
     * Przygotowanie wpisów do tabeli pcm72DokPoz
     *
     * @param pcm
     * @throws UdrException
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    protected void przygotujZapisPozDok(ISqlDbResource pcm) throws UdrException, ESqlDbException {
        // prawda w przypadku gdy pozycje nie przychodzą w częściach
        boolean dostalismyWszystkiePozycje = udrFromMM.hasField("Part") && (udrFromMM.getFieldIntegerValue("Part") != 0) ? false : true;
        // prawda, gdy mamy dokument UPDATE
        boolean isDokUpdate = udrFromMM.hasField("IsDokUpdate") && udrFromMM.getFieldBooleanValue("IsDokUpdate") ? true : false;
        // numer kolejnosci pozycji w dokumencie
        int kolejnosc;
        // Stays 0 for a complete, non-update document, so new positions are numbered from 1. When
        // items arrive in parts, or for an update, numbering continues after the highest kolejnosc
        // already stored for dokId.
        int maxIstniejacyKolejnoscPozycjiWDokumencie = 0;
        // dostalismyWszystkiePozycje is false only when Part exists and is non-zero. A missing
        // Part field counts as "all items in one message".
        if (!dostalismyWszystkiePozycje || isDokUpdate) {
            // bierzemy największy numer kolejności w dokumencie
            maxIstniejacyKolejnoscPozycjiWDokumencie = TPcmPozDok.readMaxPozDokKolejnosc(dokId, pcm, false);
        }
        // zapisanie pozycji dokumentu
        UdrTable udrPozycjaDokumentuList = udrFromMM.getFieldTableValue("DocItems");
        // Counts only the positions that get a fresh number, so items keeping an old kolejnosc do
        // not leave gaps in the new ones.
        int kolejnoscOffset = 0;
        for (int i = 0; i < udrPozycjaDokumentuList.getCount(); i++) {
            UdrStruct udrPozycjaDokumentu = (UdrStruct) udrPozycjaDokumentuList.getValue(i);
            Integer kolejnoscOld = null;
            // For an existing document, the item's ReceiptItemId is looked up in the meaning-21
            // position texts that createPozycjaDokumentu writes. A resent item therefore keeps its
            // original kolejnosc instead of being appended.
            if (dokId != -1) {
                int receiptItemId = TUdrIdFactory.createIdFactory().getIntFromId(udrPozycjaDokumentu.getFieldIdentifierValue("ReceiptItemId"));
                Pcm72TekstPoz referencjaReceiptItemId = Pcm72TekstPoz.szukaj(dokId, 21, Integer.toString(receiptItemId), pcm, false);
                if (referencjaReceiptItemId != null) {
                    kolejnoscOld = referencjaReceiptItemId.getKolejnosc();
                }
            }
            // Second source of a kolejnosc is the item's own externalpossition. A non-numeric
            // value makes Integer.valueOf throw NumberFormatException and stops the whole
            // preparation.
            if (kolejnoscOld == null && udrPozycjaDokumentu.getFieldStringValue("externalpossition") != null
                    && udrPozycjaDokumentu.getFieldStringValue("externalpossition").length() > 0) {
                kolejnoscOld = Integer.valueOf(udrPozycjaDokumentu.getFieldStringValue("externalpossition"));
            }
            // Example: the highest stored kolejnosc is 5, and three items arrive where the second
            // has externalpossition "2". The first item gets 6, the second keeps 2, the third gets
            // 7.
            if (kolejnoscOld == null) {
                // nie znaleźliśmy kolejności ani w tekstpoz, ani w pozycji, więc zwiększamy kolejność o jeden
                kolejnosc = maxIstniejacyKolejnoscPozycjiWDokumencie + 1 + kolejnoscOffset;
                kolejnoscOffset++;
            } else {
                kolejnosc = kolejnoscOld;
            }
            // ExternalId must parse as an integer. It keys both towUdrMap and istwUdrMap.
            // towUdrMap must contain it, because createPozycjaDokumentu reads TypTowaru from that
            // entry. A missing istwUdrMap entry only changes how cenaMag is chosen.
            Integer towId = Integer.valueOf(udrPozycjaDokumentu.getFieldStringValue("ExternalId"));
            // Every position prepared here gets typPoz 4. Subclasses calling
            // createPozycjaDokumentu can pass another type.
            TPCMPozycjaDokumentu dok = createPozycjaDokumentu(udrPozycjaDokumentu, towUdrMap.get(towId), istwUdrMap.get(towId), kolejnosc, 4);
            tmpPozycjaDokList.add(dok);
        }
    }

    /**
     * Przeliczenie nagłówków dokumentu na podstawie pozycji
     */
    protected void przygotujZapisDokumentu() throws Exception {
        // With no incoming positions, the header keeps its previous totals (cloned or empty) and
        // tmpRozbicieDok stays empty, so no split rows are written.
        if (tmpPozycjaDokList.size() == 0) {
            //jeśli nie ma nowych pozycji, to nie ma nowych nagłówków
            return;
        }
        // przeliczenie nagłówków dokumentu
        TPCMParametryZapisuDokumentu param;
        {
            // The false flag passed to TPCMParametryZapisuDokumentu is fixed here. Both the
            // parameters and the totals refer to the same insupdDok.
            param = new TPCMParametryZapisuDokumentu(insupdDok, false);
        }
        // Totals are computed over the full resulting document. New positions replace existing
        // ones with the same kolejnosc, and existing positions not resent are kept. For example,
        // existing 1,2,3 and incoming 2,4 give a list of 2 and 4 from the new data plus 1 and 3
        // from the database.
        Set<Integer> przeliczane = new HashSet<>();
        ArrayList<Pcm72PozDok> pozDokListDoPrzeliczenia = new ArrayList<>();
        for (TPCMPozycjaDokumentu tmpPozycjaDok : tmpPozycjaDokList) {
            przeliczane.add(tmpPozycjaDok.pozDok.getKolejnosc());
            pozDokListDoPrzeliczenia.add(tmpPozycjaDok.pozDok);
        }
        // Uses existPozycjaDokumentu from the base class. Positions present only in the database
        // are still counted even though they are not rewritten.
        for (Pcm72PozDok pozDok : existPozycjaDokumentu) {
            if (!przeliczane.contains(pozDok.getKolejnosc())) {
                pozDokListDoPrzeliczenia.add(pozDok);
            }
        }
        TPCMPrzeliczNaglowkiDokumentu przeliczNaglowkiDok = new TPCMPrzeliczNaglowkiDokumentu();
        // The four net/tax pairs come from a single call: plain, retail (Det) and warehouse (Mag)
        // values, each split into goods and services. All of them are copied onto the header
        // below.
        przeliczNaglowkiDok.obliczNaglowkiDok(pozDokListDoPrzeliczenia, param);
        insupdDok.setNetto(przeliczNaglowkiDok.getNetto());
        insupdDok.setPodatek(przeliczNaglowkiDok.getPodatek());
        insupdDok.setNettoUslugi(przeliczNaglowkiDok.getNettoUslugi());
        insupdDok.setPodatekUslugi(przeliczNaglowkiDok.getPodatekUslugi());
        insupdDok.setNettoDet(przeliczNaglowkiDok.getNettoDet());
        insupdDok.setPodatekDet(przeliczNaglowkiDok.getPodatekDet());
        insupdDok.setNettoDetUslugi(przeliczNaglowkiDok.getNettoDetUslugi());
        insupdDok.setPodatekDetUslugi(przeliczNaglowkiDok.getPodatekDetUslugi());
        insupdDok.setNettoMag(przeliczNaglowkiDok.getNettoMag());
        insupdDok.setPodatekMag(przeliczNaglowkiDok.getPodatekMag());
        insupdDok.setNettoMagUslugi(przeliczNaglowkiDok.getNettoMagUslugi());
        insupdDok.setPodatekMagUslugi(przeliczNaglowkiDok.getPodatekMagUslugi());
        // The split list comes from the same calculation. przygotujDaneDoZapisu later stamps it
        // with dokId and passes it on for insert-or-update.
        tmpRozbicieDok = przeliczNaglowkiDok.getRozbicieDok();
    }

    /**
     * Przygotowanie wpisu do tabeli pcm72Rozlicza
     *
     * @throws UdrException
     */
    protected void przygotujZapisRozliczaDok() throws UdrException {
        // domyślnie nie wypełniamy pcm72Rozlicza
    }

    /**
     * Funkcja tworząca wpis Tekst dokumentu z informacjami z MM potrzebnymi do
     * wygenerowania wyszukiwarki danych do wydruków
     *
     * @throws pl.com.galnolix.udr.UdrException
     */
    protected void przygotujZapisTekstDok() throws UdrException {
        // Defaults to 0 when MM sends no DocumentType. Only the value 33 changes the text built
        // below.
        Integer documentType = 0;
        if (udrFromMM.hasField("DocumentType")) {
            documentType = udrFromMM.getFieldIntegerValue("DocumentType");
        }
        String shopNumber = "";
        // For DocumentType 33 the shop number is left out, even when MM sends it. The text then
        // has three semicolon-separated parts instead of four.
        if (udrFromMM.hasField("ShopNumber") && documentType != 33) {
            shopNumber = ";" + udrFromMM.getFieldIntegerValue("ShopNumber");
        }
        // Builds "MM;<MMId>;<creation timestamp>" plus ";<ShopNumber>" when added above. The
        // timestamp is the numeric value returned by getTime().getTime() on the converted creation
        // date.
        String tekst = "MM;" + udrFromMM.getFieldStringValue("MMId") + ";" + TDateTimeFactory.createDateTime(udrFromMM.getFieldDateValue("CreationDateTime")).getTime().getTime() + shopNumber;
        Pcm72TekstDok tmpDok = new Pcm72TekstDok();
        tmpDok.setZnaczenie(16);
        tmpDok.setTekst(tekst);
        tmpTekstDokList.add(tmpDok);

        // Only the presence of DisableEditOnPCM matters. Its value is never read, and the text is
        // always "1".
        if (udrFromMM.hasField("DisableEditOnPCM")) {
            tmpDok = new Pcm72TekstDok();
            tmpDok.setZnaczenie(175);
            tmpDok.setTekst("1");
            tmpTekstDokList.add(tmpDok);
        }

        // A null or empty Description adds no text. A missing field and an empty one behave the
        // same.
        if (udrFromMM.hasField("Description")) {
            String descriptionText = udrFromMM.getFieldStringValue("Description");
            if (descriptionText != null && descriptionText.length() > 0) {
                tmpDok = new Pcm72TekstDok();
                tmpDok.setZnaczenie(17);
                tmpDok.setTekst(descriptionText);
                tmpTekstDokList.add(tmpDok);
            }
        }

        // Stored under meaning 72. That is the same meaning loose text 2 uses, so a non-empty
        // TextComment blocks a Descriptions entry of type 102 in
        // przygotujZapisTekstDokTekstyLuzne.
        if (udrFromMM.hasField("TextComment")) {
            String commentText = udrFromMM.getFieldStringValue("TextComment");
            if (commentText != null && commentText.length() > 0) {
                tmpDok = new Pcm72TekstDok();
                tmpDok.setZnaczenie(72);
                tmpDok.setTekst(commentText);
                tmpTekstDokList.add(tmpDok);
            }
        }

        // Must run after the entries above. The loose-text step scans tmpTekstDokList for meanings
        // 71 and 72 already added.
        przygotujZapisTekstDokTekstyLuzne();
        przygotujZapisTekstDokAkceptacjaDokumentu();
        przygotujZapisTekstDokDaneKontrahenta();
    }

    /**
     * Funkcja tworzaca wpis w tabeli TekstDokumentu o akceptacji dokumentu na
     * podstawie danych z MM
     *
     * @throws pl.com.galnolix.udr.UdrException
     */
    protected void przygotujZapisTekstDokAkceptacjaDokumentu() throws UdrException {
        Pcm72TekstDok tmpDok = new Pcm72TekstDok();
        tmpDok.setZnaczenie(119);
        // Only IsPending equal to 4 gives "1". Every other value, including 0, is stored as "0".
        tmpDok.setTekst(udrFromMM.getFieldIntegerValue("IsPending") == 4 ? "1" : "0");
        tmpTekstDokList.add(tmpDok);
    }

    /**
     * Funkcja przygotowująca teksty związane z danymi o tankowaniu na podstawie
     * danych z MM
     *
     * @throws java.lang.IndexOutOfBoundsException
     * @throws pl.com.galnolix.udr.UdrException
     */
    protected void przygotujZapisTekstDokDaneOTankowaniu() throws IndexOutOfBoundsException, UdrException {
        // Maps Descriptions entries of types 3 to 7 onto document texts. Entries with any other
        // type, or with an empty value, are skipped. Types 3 and 4 are trimmed and passed through
        // TTools.strMax with 255; types 5 to 7 are stored exactly as received.
        String descriptionName = "Descriptions";

        // The non-empty check runs before the table is read again for the loop. A missing
        // Descriptions field adds nothing.
        if (udrFromMM.hasField(descriptionName) && udrFromMM.getFieldTableValue(descriptionName).getCount() > 0) {
            UdrTable descriptions = udrFromMM.getFieldTableValue(descriptionName);
            for (int i = 0; i < descriptions.getCount(); i++) {
                UdrStruct description = (UdrStruct) descriptions.getValue(i);
                String descriptionValue = description.getFieldStringValue("Description");
                if (descriptionValue == null || descriptionValue.length() == 0) {
                    continue;
                }
                Pcm72TekstDok tmpDok = new Pcm72TekstDok();
                // The switch has no default branch. Other types fall through silently, and the
                // unused tmpDok is discarded.
                switch (description.getFieldIntegerValue("Type")) {
                    case 3: // OdbiorcaMobilny
                    {
                        tmpDok.setZnaczenie(11);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        tmpTekstDokList.add(tmpDok);
                        break;
                    }
                    case 4: // DaneDostawy 
                    {
                        tmpDok.setZnaczenie(12);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        tmpTekstDokList.add(tmpDok);
                        break;
                    }
                    case 5: { // Komentarz1
                        tmpDok.setZnaczenie(9);
                        tmpDok.setTekst(descriptionValue);
                        tmpTekstDokList.add(tmpDok);
                        break;
                    }
                    case 6: { // Komentarz2
                        tmpDok.setZnaczenie(8);
                        tmpDok.setTekst(descriptionValue);
                        tmpTekstDokList.add(tmpDok);
                        break;
                    }
                    case 7: { // Komentarz3
                        tmpDok.setZnaczenie(10);
                        tmpDok.setTekst(descriptionValue);
                        tmpTekstDokList.add(tmpDok);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Funkcja przygotowująca wpis w tabeli TekstDokumentu na podstawie tekstów
     * luźnych
     *
     * @throws java.lang.IndexOutOfBoundsException
     * @throws pl.com.galnolix.udr.UdrException
     */
    protected void przygotujZapisTekstDokTekstyLuzne() throws IndexOutOfBoundsException, UdrException {
        // sprawdzenie, czy teksty luźne 1 i 2 nie zostały już dopisane
        boolean tekstLuzny1Exists = false;
        // Both flags are set once, before the loop. So two Descriptions entries of type 101 both
        // get added when no meaning-71 text existed beforehand.
        boolean tekstLuzny2Exists = false;

        for (Pcm72TekstDok pcmTmpTekstDok : tmpTekstDokList) {
            switch (pcmTmpTekstDok.getZnaczenie()) {
                case 71:
                    tekstLuzny1Exists = true;
                    break;
                case 72:
                    tekstLuzny2Exists = true;
                    break;
            }
        }

        String descriptionName = "Descriptions";

        // Types 101 to 110 map in order onto meanings 71 to 80. Type 105, for example, becomes
        // meaning 75. Each value is trimmed and passed through TTools.strMax with 255.
        if (udrFromMM.hasField(descriptionName) && udrFromMM.getFieldTableValue(descriptionName).getCount() > 0) {
            UdrTable descriptions = udrFromMM.getFieldTableValue(descriptionName);

            for (int i = 0; i < descriptions.getCount(); i++) {
                UdrStruct description = (UdrStruct) descriptions.getValue(i);
                String descriptionValue = description.getFieldStringValue("Description");
                if (descriptionValue == null || descriptionValue.length() == 0) {
                    continue;
                }
                Pcm72TekstDok tmpDok = new Pcm72TekstDok();

                boolean dopiszDoTekstowLuznych = true;
                // A text is added only when dopiszDoTekstowLuznych is still true after the switch.
                // Every path that rejects an entry sets it to false before breaking.
                switch (description.getFieldIntegerValue("Type")) {

                    case 101: // TekstLuzny1Paragon
                        // Here break leaves only the switch, not the for loop, so processing
                        // continues with the next description.
                        if (tekstLuzny1Exists) {
                            dopiszDoTekstowLuznych = false;
                            break;
                        }
                        tmpDok.setZnaczenie(71);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 102: // TekstLuzny2Paragon
                        if (tekstLuzny2Exists) {
                            dopiszDoTekstowLuznych = false;
                            break;
                        }
                        tmpDok.setZnaczenie(72);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 103: // TekstLuzny3Paragon
                        tmpDok.setZnaczenie(73);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 104: // TekstLuzny4Paragon
                        tmpDok.setZnaczenie(74);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 105: // TekstLuzny5Paragon
                        tmpDok.setZnaczenie(75);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 106: // TekstLuzny6Paragon
                        tmpDok.setZnaczenie(76);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 107: // TekstLuzny7Paragon
                        tmpDok.setZnaczenie(77);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 108: // TekstLuzny8Paragon
                        tmpDok.setZnaczenie(78);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 109: // TekstLuzny9Paragon
                        tmpDok.setZnaczenie(79);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    case 110: // TekstLuzny10Paragon
                        tmpDok.setZnaczenie(80);
                        tmpDok.setTekst(TTools.strMax(descriptionValue.trim(), 255));
                        break;
                    // Types 3 to 7, handled by przygotujZapisTekstDokDaneOTankowaniu, also end up
                    // here and are not added by this method.
                    default:
                        // pozostałe to nie są teksty luźne
                        dopiszDoTekstowLuznych = false;
                        break;

                }
                // Entries rejected by the flags are dropped. Entries with meanings 73 to 80 are
                // always added, even if the same meaning is already in the list.
                if (dopiszDoTekstowLuznych) {
                    tmpTekstDokList.add(tmpDok);
                }
            }
        }
    }

    /**
     * Funkcja tworzaca wpis w tabeli Tekst dokumentu o danych otrzymanych z MM
     *
     * @throws pl.com.galnolix.udr.UdrException
     */
    protected void przygotujZapisTekstDokDaneKontrahenta() throws UdrException {
        // TCustomersFactory maps CustomerPrintData to pairs of text meaning and text value. Each
        // pair becomes one document text, and those meanings are the ones przygotujDaneDoZapisu
        // may delete when they disappear.
        Map<Integer, String> daneKontrahenta = TCustomersFactory.daneKlienta2DescPcm(udrFromMM.getFieldStructValue("CustomerPrintData"));
        Iterator<Map.Entry<Integer, String>> daneKontrahentaIt = daneKontrahenta.entrySet().iterator();
        while (daneKontrahentaIt.hasNext()) {
            Map.Entry<Integer, String> daneKontrahentaEl = daneKontrahentaIt.next();
            // A null value adds no text. If that meaning was stored before, it may then be deleted
            // as a customer print field.
            if (daneKontrahentaEl.getValue() == null) {
                continue;
            }
            Pcm72TekstDok tmpDok = new Pcm72TekstDok();
            tmpDok.setZnaczenie(daneKontrahentaEl.getKey());
            tmpDok.setTekst(daneKontrahentaEl.getValue());
            tmpTekstDokList.add(tmpDok);
        }
    }

    /**
     * Przygotowanie wpisu do tabeli pcm72DokKontr
     *
     * @throws UdrException
     */
    protected void przygotujZapisDokKontr() throws UdrException {
        // Without CustomerExternalId, tmpDokKontr stays null and no customer link is written or
        // updated.
        if (udrFromMM.hasField("CustomerExternalId")) {
            tmpDokKontr = new Pcm72DokKontr();
            // CustomerExternalId must parse as an integer, or Integer.valueOf throws
            // NumberFormatException.
            tmpDokKontr.setKontrId(Integer.valueOf(udrFromMM.getFieldStringValue("CustomerExternalId")));
            //Ustawianie DokKontr po dokId w metodzie przygotujDaneDoZapisu()
        }
    }

    /**
     * Uzupełnia dokId w danych, dla których nie było tego informacji w czasie
     * przetwarzania danych
     */
    protected void uzupelnijDokId() {
        // Runs once dokId is known, also for a new document. It stamps dokId into every staged
        // record, including position texts nested in each position, and into insUpdDokKasa.
        for (Pcm72Rozlicza tmpRozlicza : tmpRozliczaList) {
            tmpRozlicza.setDokId(dokId);
        }
        if (tmpDokKontr != null) {
            tmpDokKontr.setDokId(dokId);
        }
        for (Pcm72TekstDok tmpDok : tmpTekstDokList) {
            tmpDok.setDokid(dokId);
        }
        for (TPCMPozycjaDokumentu dok : tmpPozycjaDokList) {
            dok.pozDok.setDokId(dokId);
            for (Pcm72TekstPoz tekstPoz : dok.tekstPozList) {
                tekstPoz.setDokId(dokId);
            }
        }
        for (Pcm72RozbicieDok dok : tmpRozbicieDok) {
            dok.setDokid(dokId);
        }
        for (Pcm72Zaleznosc dok : tmpZaleznoscListUzupPoprzDokId) {
            dok.setPoprzedniDokId(dokId);
        }
        for (Pcm72Zaleznosc dok : tmpZaleznoscListUzupDokId) {
            dok.setDokId(dokId);
        }
        if (tmpDokDodKth != null) {
            tmpDokDodKth.setDokId(dokId);
        }
        // insUpdDokKasa is stamped without a null check, unlike tmpDokKontr and tmpDokDodKth
        // above.
        insUpdDokKasa.setDokId(dokId);
    }

    /**
     * Przygotowanie danych podstawowych do zapisu
     *
     * @throws UdrException
     */
    @Override
    public void przygotujDaneDoZapisu() throws UdrException {
        // Stamping comes first, so every record copied into the insert, update and delete
        // collections below already carries the final dokId.
        uzupelnijDokId();

        // All prepared positions are passed on for insert-or-update without comparing them to
        // existing positions.
        for (TPCMPozycjaDokumentu dok : tmpPozycjaDokList) {
            insupdPozycjaDokumentu.add(dok);
        }

        // porównywanie rozliczeń dokumentu
        {
            // Each staged record is compared with all existing ones. A fully equal record is
            // skipped. A record sharing only the primary key with an existing one is updated. Any
            // other record is inserted.
            for (Pcm72Rozlicza pcmTmpRozlicza : tmpRozliczaList) {
                boolean ignoreThis = false;
                boolean shouldBeUpdated = false;

                // The loop breaks only on full equality. A primary-key match keeps scanning in
                // case a later existing record is fully equal, which would then win and skip the
                // record.
                for (Pcm72Rozlicza pcmExistRozlicza : existRozliczaList) {
                    if (pcmTmpRozlicza.equals(pcmExistRozlicza)) {
                        //rekord istnieje, ignoruj go
                        ignoreThis = true;
                        break;
                    }
                    if (pcmTmpRozlicza.equalsPrimaryKey(pcmExistRozlicza)) {
                        //zmienili coś w rekordzie, nalezy zaktualizować istniejący rekord
                        shouldBeUpdated = true;
                    }
                }
                if (ignoreThis == false) {
                    //Jeśli obiekt istnieje ale został zmieniony, to dodaj go do zbioru obiektów do aktualizacji
                    if (shouldBeUpdated) {
                        updRozliczaList.add(pcmTmpRozlicza);
                    } else {
                        //obiekt nie istnieje, dodaj go do zbioru obiektów do wstawienia
                        insRozliczaList.add(pcmTmpRozlicza);

                    }
                }
            }
        }

        // porównywanie i wybór danych do dokumentu kontrahenta
        if (tmpDokKontr != null && (existDokKontr == null || !tmpDokKontr.equalsPrimaryKey(existDokKontr))) {
            // Inserts the customer link when none exists or the primary key differs. The block
            // further down can also set insDokKontr or updDokKontr for the same record.
            insDokKontr = tmpDokKontr;
        }
        // porównywanie, wybór i usuwanie danych do tekstów dokumentu
        {
            // Collects every meaning staged in this run. Existing customer or payer print texts
            // whose meaning is not in this set are deleted.
            Set<Integer> znaczenia = new HashSet<>();
            for (Pcm72TekstDok tmpDok : tmpTekstDokList) {
                znaczenia.add(tmpDok.getZnaczenie());
                boolean shouldBeUpdated = false;
                boolean ignoreThis = false;
                // Same three-way choice as for settlements: fully equal is skipped, same primary
                // key is updated, otherwise inserted.
                for (Pcm72TekstDok existDok : existTekstDokList) {
                    if (tmpDok.equals(existDok)) {
                        // znaleziono obiekt w dokumencie, ignorujemy go
                        ignoreThis = true;
                        break;
                    }
                    if (tmpDok.equalsPrimaryKey(existDok)) {
                        // takie dane znajdują się w dokumencie, ale mają inne wartości
                        shouldBeUpdated = true;
                    }
                }
                if (ignoreThis == false) {
                    if (shouldBeUpdated) {
                        // wartość do wstawienia istnieje, ale inna
                        updTekstDokList.add(tmpDok);
                    } else {
                        // wartośc w ogóle nie istnieje, więc ustawiam do wstawienia
                        insTekstDokList.add(tmpDok);
                    }
                }
            }
            // usuwamy nieaktualne dane
            for (Pcm72TekstDok existingDataDok : existTekstDokList) {
                // Examined after all staged texts are classified, because the znaczenia set must
                // be complete first.
                int znaczenie = existingDataDok.getZnaczenie();

                // sprawdzenie czy nie mamy do czynienia z formą płatności w dokumencie
                if (znaczenie >= 1000 && znaczenie <= 1999) {
                    // Every existing text with a meaning from 1000 to 1999 is queued in
                    // delTekstDokFormyPlatnosciList, whether or not any payment text was staged in
                    // this run.
                    delTekstDokFormyPlatnosciList.add(existingDataDok);
                }

                // usuwamy tylko gdy tekst nie został nadpisany
                // i gdy są to dane kontrahenta lub płatnika do wydruku
                if (!znaczenia.contains(znaczenie)
                        && (TPcmDokZnaczenieTekstu.sprawdzCzyTekstDokDrukDaneKontrahenta(znaczenie)
                        || TPcmDokZnaczenieTekstu.sprawdzCzyTekstDokDrukDanePlatnika(znaczenie))) {
                    // Other stale texts are kept. For example, an old meaning-17 Description stays
                    // when MM sends no Description, because only customer and payer print meanings
                    // are removed.
                    delTekstDokList.add(existingDataDok);
                }
            }
        }

        // wybór danych do teksów PowiazanyDokument
        {
            // Texts tied to other documents are passed on without comparing them to the database.
            for (Pcm72TekstDok tmpDok : tmpTekstDokPowiazanyDokumentList) {
                insupdTekstDokPowiazanyDokumentList.add(tmpDok);
            }
        }

        // wybór danych z rozbicia dokumentu
        {
            // Split rows are passed on as they are. The insert-or-update target decides how they
            // replace stored rows.
            for (Pcm72RozbicieDok tmpDok : tmpRozbicieDok) {
                insupdRozbicieDokList.add(tmpDok);
            }
        }

        // ustalenie danych do tabel ze zależnościami dokumentów
        {
            // Both dependency lists feed one collection. They differ only in which id field
            // uzupelnijDokId filled.
            for (Pcm72Zaleznosc tmpZaleznosc : tmpZaleznoscListUzupPoprzDokId) {
                insupdZaleznosc.add(tmpZaleznosc);
            }
            for (Pcm72Zaleznosc tmpZaleznosc : tmpZaleznoscListUzupDokId) {
                insupdZaleznosc.add(tmpZaleznosc);
            }
        }

        // wybór danych do regulaDok
        {
            // RegulaDok rows are only ever inserted here. Nothing is updated or deleted.
            for (Pcm72RegulaDok tmpDok : tmpRegulaDok) {
                insRegulaDokList.add(tmpDok);
            }
        }

        // ustalenie danych dokumentu
        if (tmpDokKontr != null) {
            // No existing link means insert. An existing link with the same primary key means
            // update. An existing link with a different key is left to the earlier block, which
            // already set insDokKontr.
            if (existDokKontr == null) {
                insDokKontr = tmpDokKontr;
            } else if (tmpDokKontr.equalsPrimaryKey(existDokKontr)) {
                // ustawiamy do aktualizacji
                updDokKontr = tmpDokKontr;
            }
        }

        // ustalenie danych do DokDodKth
        if (tmpDokDodKth != null) {
            // The extra customer record is written only when its customer differs from the
            // document customer. With an existing record, a difference leads to an update and
            // equality leads to deletion. This comparison also reads tmpDokKontr, so that object
            // is expected whenever tmpDokDodKth is set.
            if (existDokDodKth == null) {
                // brak istniejącego rekordu - wstawiamy, gdy kontrahent dodatkowy różni się od kontrahenta dokumentu
                if (tmpDokKontr.getKontrId() != tmpDokDodKth.getKontrId()) {
                    // An existing record with a different primary key matches neither branch. In
                    // that case none of insDokDodKth, updDokDodKth or delDokDodKth is set.
                    insDokDodKth = tmpDokDodKth;
                }
            } else if (tmpDokDodKth.equalsPrimaryKey(existDokDodKth)) {
                // rekord istnieje w bazie
                if (tmpDokKontr.getKontrId() != tmpDokDodKth.getKontrId()) {
                    // kontrahenci różni - aktualizujemy
                    updDokDodKth = tmpDokDodKth;
                } else {
                    // kontrahenci tacy sami - usuwamy rekord
                    delDokDodKth = tmpDokDodKth;
                }
            }
        }
    }

    /**
     * Builds one position record and its position texts from an MM item. The prices come from
     * przygotujCenyPozycjiDokumentu. udrTow must not be null; udrIstw may be. The same kolejnosc
     * is written to the position and to each of its texts, because that is what links them.
     */
    protected TPCMPozycjaDokumentu createPozycjaDokumentu(UdrStruct udrPozycjaDokumentu, UdrStruct udrTow, UdrStruct udrIstw, int kolejnosc, int typPoz) throws UdrException {
        Integer towId = Integer.valueOf(udrPozycjaDokumentu.getFieldStringValue("ExternalId"));
        // correcteddeliveryquantity becomes the position's IloscPlus. Cloud mode also multiplies
        // it by CenaEw, and the price calculation uses it again for wartosc.
        INumber iloscPlus = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue("correcteddeliveryquantity"));
        INumber iloscWZgrzewce = TNumbersFactory.ZERO;
        String udrQuantityInBullPack = "QuantityInBullPack";
        // QuantityInBullPack is optional. When it is missing or null, IleWZgrzewce is zero.
        if (udrPozycjaDokumentu.hasField(udrQuantityInBullPack) && udrPozycjaDokumentu.getFieldBigDecimalValue(udrQuantityInBullPack) != null) {
            iloscWZgrzewce = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue(udrQuantityInBullPack));
        }
        // A VatRateValue whose integer part is -1 keeps the -1 marker. Other rates are multiplied
        // by 100 and truncated, so 23 becomes 2300 and 8.5 becomes 850.
        Integer stawka = new Integer(-1);
        String udrVatRateValue = "VatRateValue";
        if (udrPozycjaDokumentu.getFieldBigDecimalValue(udrVatRateValue).intValue() != -1) {
            stawka = udrPozycjaDokumentu.getFieldBigDecimalValue(udrVatRateValue).multiply(new BigDecimal(100)).intValue();
        }

        // Runs before the record is filled, because most of the price, discount and level fields
        // come from this result.
        TPCMPrzygotujCenyPozycji przygotujCenyPozycji = przygotujCenyPozycjiDokumentu(udrPozycjaDokumentu, udrTow, udrIstw, kolejnosc, typPoz);

        Pcm72PozDokExt pozDok = new Pcm72PozDokExt();
        pozDok.setTowId(towId);
        pozDok.setKolejnosc(kolejnosc);
        // Both kolejnosc and NrPozycji take the same number, so the position number follows the
        // order assigned in przygotujZapisPozDok.
        pozDok.setNrPozycji(kolejnosc);
        pozDok.setTypPoz(typPoz);
        pozDok.setIloscPlus(iloscPlus);
        pozDok.setStawka(stawka);
        pozDok.setRabatProc(przygotujCenyPozycji.rabatProc);
        pozDok.setMetoda(przygotujCenyPozycji.metodaWprowadzania);
        pozDok.setPoziomCen(przygotujCenyPozycji.poziomCen);
        pozDok.setTypTowaru(udrTow.getFieldIntegerValue("TypTowaru"));
        pozDok.setCenaMag(TNumbersFactory.createNumber(przygotujCenyPozycji.cenaMag));
        pozDok.setCenaDet(przygotujCenyPozycji.cenaDet);
        pozDok.setCenaDomyslna(przygotujCenyPozycji.cenaDomyslna);
        pozDok.setCenaPoRab(przygotujCenyPozycji.cenaPoRab);
        pozDok.setWartosc(przygotujCenyPozycji.wartosc);
        pozDok.setCenaPrzedRab(przygotujCenyPozycji.cenaPrzedRab);
        pozDok.setIleWZgrzewce(iloscWZgrzewce);
        // The ReceiptItemId stored on the position is what getDanePoZapisaniu reports back to MM
        // next to the position's kolejnosc.
        pozDok.setReceiptItemId(idFactory.getIntFromId(udrPozycjaDokumentu.getFieldIdentifierValue("ReceiptItemId")));

        // Only in cloud mode does the position get its own Netto and Podatek. They are taken from
        // the article's CenaEw and not from the discounted item price.
        if (locIsTrybChmurowy) {
            boolean zwolnionyBezVat = udrPozycjaDokumentu.getFieldIntegerValue("VatRateTaxFree") == 1;
            BigDecimal stawkaBigDecimal = udrPozycjaDokumentu.getFieldBigDecimalValue("VatRateValue");
            TPcmDbParagon.TPcmSpecStawkaVat stawkaLocalCloud = TPcmDbParagon.getVatType(zwolnionyBezVat, stawkaBigDecimal);
            // The net value is CenaEw times quantity, rounded with round(2). For example, 4.10
            // times 3 gives 12.30. The tax then comes from TPcmDbParagon based on the VAT type and
            // rate.
            INumber netto = TNumbersFactory.createNumber(udrTow.getFieldBigDecimalValue("CenaEw")).multiply(iloscPlus).round(2);

            INumber podatek = TPcmDbParagon.computeVatFromNetto(stawkaLocalCloud, TNumbersFactory.createNumber(stawkaBigDecimal), netto);
            pozDok.setNetto(netto);
            pozDok.setPodatek(podatek);
        }

        // ustawiamy teksty
        ArrayList<Pcm72TekstPoz> tekstPozList = new ArrayList<>();

        // aby móc powiązać towar z jego odpowiednikiem w MM
        Pcm72TekstPoz tekstPoz = new Pcm72TekstPoz();
        // Meaning 21 holds the ReceiptItemId as a decimal string. przygotujZapisPozDok searches
        // for exactly this text to find an item's kolejnosc on a later resend.
        tekstPoz.setKolejnosc(kolejnosc);
        tekstPoz.setZnaczenie(21);
        tekstPoz.setTekst(Integer.toString(idFactory.getIntFromId(udrPozycjaDokumentu.getFieldIdentifierValue("ReceiptItemId"))));
        tekstPozList.add(tekstPoz);

        // barcode
        String udrBarcode = "Barcode";
        // An empty Barcode adds no text. Unlike the fields below, there is no null check here.
        if (udrPozycjaDokumentu.hasField(udrBarcode) && udrPozycjaDokumentu.getFieldStringValue(udrBarcode).length() > 0) {
            Pcm72TekstPoz barcodePoz = new Pcm72TekstPoz();
            barcodePoz.setKolejnosc(kolejnosc);
            barcodePoz.setZnaczenie(1);
            barcodePoz.setTekst(udrPozycjaDokumentu.getFieldStringValue(udrBarcode));
            tekstPozList.add(barcodePoz);
        }

        // Numer pozycji z zamówienia do którego jest dołączona
        String udrLinkItemToOrderFromCustomerItem = "linkitemtoorderfromcustomeritem";
        // The order link, comment1 and comment2 texts are written only when the field is present
        // and non-empty. They go under meanings 22, 0 and 13.
        if (udrPozycjaDokumentu.hasField(udrLinkItemToOrderFromCustomerItem)
                && udrPozycjaDokumentu.getFieldStringValue(udrLinkItemToOrderFromCustomerItem) != null
                && udrPozycjaDokumentu.getFieldStringValue(udrLinkItemToOrderFromCustomerItem).length() > 0) {
            Pcm72TekstPoz linkItemToOrderFromCustomerItemPoz = new Pcm72TekstPoz();
            linkItemToOrderFromCustomerItemPoz.setKolejnosc(kolejnosc);
            linkItemToOrderFromCustomerItemPoz.setZnaczenie(22);
            linkItemToOrderFromCustomerItemPoz.setTekst(udrPozycjaDokumentu.getFieldStringValue(udrLinkItemToOrderFromCustomerItem));
            tekstPozList.add(linkItemToOrderFromCustomerItemPoz);
        }

        // Pierwszy komentarz
        String udrComment1 = "comment1";
        if (udrPozycjaDokumentu.hasField(udrComment1)
                && udrPozycjaDokumentu.getFieldStringValue(udrComment1) != null
                && udrPozycjaDokumentu.getFieldStringValue(udrComment1).length() > 0) {
            Pcm72TekstPoz comment1Poz = new Pcm72TekstPoz();
            comment1Poz.setKolejnosc(kolejnosc);
            comment1Poz.setZnaczenie(0);
            comment1Poz.setTekst(udrPozycjaDokumentu.getFieldStringValue(udrComment1));
            tekstPozList.add(comment1Poz);
        }

        // Drugi komentarz
        String udrComment2 = "comment2";
        if (udrPozycjaDokumentu.hasField(udrComment2)
                && udrPozycjaDokumentu.getFieldStringValue(udrComment2) != null
                && udrPozycjaDokumentu.getFieldStringValue(udrComment2).length() > 0) {
            Pcm72TekstPoz comment2Poz = new Pcm72TekstPoz();
            comment2Poz.setKolejnosc(kolejnosc);
            comment2Poz.setZnaczenie(13);
            comment2Poz.setTekst(udrPozycjaDokumentu.getFieldStringValue(udrComment2));
            tekstPozList.add(comment2Poz);
        }

        // The meaning-21 text is always first in the list. The others follow only when their
        // source fields had a value.
        return new TPCMPozycjaDokumentu(pozDok, tekstPozList);
    }

    /**
     * Works out prices from the gross item price. The gross price is adjusted by discount or
     * markup, then converted to net by multiplying by 100 and dividing by 100 plus the VAT rate.
     * Example: gross 12.30 at rate 23 gives 1230 / 123 = 10.0000 net, and with quantity 3 wartosc
     * is 30.0000.
     */
    protected TPCMPrzygotujCenyPozycji przygotujCenyPozycjiDokumentu(UdrStruct udrPozycjaDokumentu, UdrStruct udrTow, UdrStruct udrIstw, int kolejnosc, int typPoz) throws UdrException {
        // metoda wprowadzania ceny
        int metodaWprowadzania = 3;
        // domyślny poziom cen
        int poziomCen = 5;
        // pobranie poziomu cen z danych pozycji
        if (udrPozycjaDokumentu.hasField("PriceLevel") && udrPozycjaDokumentu.getFieldIntegerValue("PriceLevel") != null) {
            // The item's PriceLevel overrides the default of 5 only when it is present and
            // non-null. The input method is always 3.
            poziomCen = udrPozycjaDokumentu.getFieldIntegerValue("PriceLevel");
        }
        INumber iloscPlus = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue("correcteddeliveryquantity"));

        INumber stawka = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue("VatRateValue"));
        // A negative rate, such as the -1 marker, is treated as zero. The divisor becomes 100, so
        // the net price equals the gross price.
        if (stawka.isNegative()) {
            stawka = TNumbersFactory.ZERO;
        }
        // The divisor used for all three conversions below: 100 plus the rate, for example 123 for
        // a 23 percent rate.
        INumber stawka100Plus = stawka.add(TNumbersFactory.HUNDRED);

        INumber cenaSprzedazyBrutto = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue("RetailPriceBrutto"));
        INumber cenaOryginalnaBrutto = cenaSprzedazyBrutto;
        INumber rabatProc = TNumbersFactory.ZERO;
        INumber percentDiscount = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue("PercentDiscount"));

        // Zero or negative PercentDiscount leaves the gross price unchanged. A discounttype other
        // than 1 or 3 does the same.
        if (percentDiscount.isPositive()) {
            // rabat (1) lub narzut (3) na cenie
            if (udrPozycjaDokumentu.getFieldIntegerValue("discounttype") == 1) {
                // rabatProc stores the percentage as a fraction, so 10 percent becomes 0.10. For a
                // markup (type 3) rabatProc stays zero.
                rabatProc = TNumbersFactory.createNumber(percentDiscount.multiply(TNumbersFactory.createNumber(0.01)));
                // The discounted gross comes from TDiscountRoundup with step 0.01 and the
                // DISCOUNT_IN_PRICE method. cenaOryginalnaBrutto keeps the value before the
                // discount.
                cenaSprzedazyBrutto = TDiscountRoundup.calculateDiscountedBrutto(percentDiscount, cenaSprzedazyBrutto, TNumbersFactory.createNumber("0.01"), TNumbersFactory.ONE, TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE).getValueAfterDiscount();
            } else if (udrPozycjaDokumentu.getFieldIntegerValue("discounttype") == 3) {
                cenaSprzedazyBrutto = TDiscountRoundup.calculateMarkupBrutto(percentDiscount, cenaSprzedazyBrutto, TNumbersFactory.createNumber("0.01"), TNumbersFactory.ONE, TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_PRICE).getValueAfterDiscount();
            }
        }
        // Converted from the already discounted or marked-up gross price. Without a discount,
        // cenaPoRab and cenaPrzedRab come out equal.
        INumber cenaPoRab = cenaSprzedazyBrutto.multiply(TNumbersFactory.HUNDRED).divideStd(stawka100Plus, 4);
        BigDecimal cenaMag = null;
        // cenaMag is the warehouse price from the delivery data when present. Otherwise it is the
        // net price taken before the round(4) below is applied.
        if (udrIstw != null) {
            cenaMag = udrIstw.getFieldBigDecimalValue("cenamag");
        } else {
            // Jeżeli nie mamy Istw, to przyjmujemy cenę magazynową równą cenie po rabatach
            cenaMag = cenaPoRab.asBigDecimal();
        }
        // The retail price is the old gross price (Oldretailpricebrutto) converted with the same
        // divisor. It is also used as the default price.
        INumber cenaDet = TNumbersFactory.createNumber(udrPozycjaDokumentu.getFieldBigDecimalValue("Oldretailpricebrutto")).multiply(TNumbersFactory.HUNDRED).divideStd(stawka100Plus, 4);
        // wartosc is computed from this rounded price, so it can differ slightly from the
        // unrounded price times the quantity.
        cenaPoRab = TNumbersFactory.createNumber(cenaPoRab.round(4));

        // oblicz wartość
        INumber wartosc = cenaPoRab.multiply(iloscPlus).round(4);

        // Przeliczanie na ceny netto 
        INumber cenaPrzedRabNetto = cenaOryginalnaBrutto.multiply(TNumbersFactory.HUNDRED).divideStd(stawka100Plus, 4);

        // A plain result holder. createPozycjaDokumentu copies each of its fields onto the
        // position record.
        TPCMPrzygotujCenyPozycji wynik = new TPCMPrzygotujCenyPozycji();
        wynik.metodaWprowadzania = metodaWprowadzania;
        wynik.poziomCen = poziomCen;
        wynik.rabatProc = rabatProc;
        wynik.cenaPrzedRab = cenaPrzedRabNetto;
        wynik.cenaPoRab = cenaPoRab;
        wynik.wartosc = wartosc;
        wynik.cenaDet = cenaDet;
        wynik.cenaMag = TNumbersFactory.createNumber(cenaMag);
        // cenaDomyslna and cenaDet hold the same value.
        wynik.cenaDomyslna = TNumbersFactory.createNumber(cenaDet);

        return wynik;
    }

    /**
     * Builds the reply to MM from the saved header: its dokid as both DocId and ExtDokId, Aktywny,
     * and the passed type. Each position in insupdPozycjaDokumentu is listed with its kolejnosc
     * and ReceiptItemId, so MM can pair its items with PCM positions.
     */
    public TBasicUdrStruct getDanePoZapisaniu(int typDokumentu) throws UdrException {
        TBasicUdrStruct UDR = new TBasicUdrStruct();
        UDR.addIntegerValue("Aktywny", insupdDok.getAktywny());
        UDR.addStringValue("DocId", String.valueOf(insupdDok.getDokid()));
        UDR.addStringValue("ExtDokId", String.valueOf(insupdDok.getDokid()));
        UDR.addIntegerValue("TypDok", typDokumentu);

        TBaseUdrTable udrTowUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        for (TPCMPozycjaDokumentu dok : insupdPozycjaDokumentu) {
            TBasicUdrStruct pozycjaUDR = new TBasicUdrStruct();
            // ExtId is the position's kolejnosc as a string, the same number stored in the
            // meaning-21 position text.
            pozycjaUDR.addStringValue("ExtId", String.valueOf(dok.pozDok.getKolejnosc()));
            pozycjaUDR.addIntegerValue("ReceiptItemId", dok.pozDok.getReceiptItemId());
            udrTowUdrTable.addElement(pozycjaUDR);
        }
        UDR.addTableValue("DocItems", udrTowUdrTable);
        return UDR;
    }

    /**
     * Has the same shape as the reply in getDanePoZapisaniu, with -1 as both ids, Aktywny 0 and an
     * empty DocItems table. It needs no instance, so it also works when no preparation object
     * exists.
     */
    public static TBasicUdrStruct getDaneGdyBladnyDokument(int typDok) throws UdrException {
        TBasicUdrStruct UDR = new TBasicUdrStruct();
        UDR.addIntegerValue("Aktywny", 0);
        UDR.addStringValue("DocId", "-1");
        UDR.addStringValue("ExtDokId", "-1");
        UDR.addIntegerValue("TypDok", typDok);
        UDR.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        return UDR;
    }

    /**
     * Przygotowanie wpisu do tabel pcm72DokDodKTh
     *
     * @throws UdrException
     */
    protected void przygotujZapisDokDodKth() throws UdrException {
        // domyślnie nie ma danych do zapisu
    }

}
