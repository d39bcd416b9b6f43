/*
 * Moves receipt-type documents between a UDR struct exchanged with a POS station and the Pcm72
 * database records, in both directions. On save, zapiszParagonDrukfisk delegates to
 * zapiszParagonDrukfiskNew. That method maps the POS document type to a Pcm type and method, then
 * przygotujDaneParagon builds one in-memory TPcmDokumentDaneDoZapisu: header, positions, texts,
 * payments, VAT breakdown, loyalty rules, storno document and bills.
 * TPcmDokumentZapis.zapiszDokument then writes it, and a failure rolls back any open transaction.
 * On read, odczytajParagon and odczytajSklepParagon turn a stored document from the main tables or
 * the per-shop Sklep tables back into a struct, including how much of each item active return
 * documents already refunded. The remaining helpers look up warehouse prices and lot-profile
 * settings in batches of 50 product ids over the shared ISqlDbResource.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokBon;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72DokKasa;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72DokKurs;
import pl.com.galnolix.pcm72db.Pcm72DokPunkty;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72PozDokMetoda;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepKasa;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstDok;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72SklepZaleznosc;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72Uzytkownik;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.TLibParagon;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDbParagon.TrybExportTo;
import pl.com.galnolix.pcm72db.TPcmDbParagon.TrybPclExport;
import pl.com.galnolix.pcm72db.TPcmDokumentDaneDoZapisu;
import pl.com.galnolix.pcm72db.TPcmDokumentZapis;
import pl.com.galnolix.pcm72db.TPcmRabatKwotowy;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsluga zapisu paragonu z PCPosa
 */
public class TPcmZapisParagonu {

    /**
     * Delegates unchanged to zapiszParagonDrukfiskNew and returns its result, including null for
     * unmapped document types. Arguments are passed by position, so defaultPcId becomes
     * defaultPcmZktId, chage_karty becomes chage_kartoteki, chage_kn becomes chage_karty_kn and
     * LibParagon becomes chage_LibParagon.
     */
    public static TBasicUdrStruct zapiszParagonDrukfisk(
            UdrStruct posReceiptInfo
            , IEventJournal journal
            , PcmRetailDocAspects docAspects
            , Integer defaultPcId
            , UdrStruct posInfo
            , boolean chage_karty
            , boolean chage_kn
            , boolean LibParagon
            , TPosPremiumPcm72ShiftState shiftState
            , boolean verifyEnoughExisting
            , String ignorePCL
            , boolean cenaEw
            , ISqlDbResource resource
    ) throws Exception {
        return zapiszParagonDrukfiskNew(posReceiptInfo, journal, docAspects, defaultPcId, posInfo, chage_karty, chage_kn, LibParagon, shiftState,  verifyEnoughExisting,  ignorePCL,cenaEw,resource);

    }

    /**
     * Saves one POS receipt into the Pcm72 tables and returns the struct produced by
     * TPcmDokumentZapis.zapiszDokument. It returns null when the POS Type is not one of the mapped
     * values, and throws when posInfo is null. Any Throwable is rewrapped into a plain Exception
     * with the same message and the original as cause. Before that, the resource transaction is
     * rolled back if one is open, so callers see a single exception type and no partial write.
     */
    public static TBasicUdrStruct zapiszParagonDrukfiskNew(
            UdrStruct posReceiptInfo
            , IEventJournal journal
            , PcmRetailDocAspects docAspects
            , Integer defaultPcmZktId
            , UdrStruct posInfo
            , boolean chage_kartoteki
            , boolean chage_karty_kn
            , boolean chage_LibParagon
            , TPosPremiumPcm72ShiftState shiftState
            , boolean verifyEnoughExisting
            , String ignorePCL
            , boolean cenaEw
            , ISqlDbResource resource
    ) throws Exception {
        try {
            // PCL export mode starts as Brak. It becomes TylkoKodyDlugie whenever the receipt
            // carries a non-null PclNumerKasy, and TakzeKodyKrotkie only when PclSzukajKodyKrotkie
            // is also present and equal to 1. A PclSzukajKodyKrotkie without PclNumerKasy has no
            // effect.
            TrybPclExport trybPclExport = TrybPclExport.Brak;
            // Stays -1 unless a PCL shop number is supplied. New documents pass it to
            // prepareIdLink.
            int numerSklepuOdPCL = -1;
            if (posReceiptInfo.hasField("PclNumerKasy") && posReceiptInfo.getFieldObjectValue("PclNumerKasy") != null) {
                trybPclExport = TrybPclExport.TylkoKodyDlugie;
                if (posReceiptInfo.hasField("PclNumerSklepu") && posReceiptInfo.getFieldObjectValue("PclNumerSklepu") != null) {
                    numerSklepuOdPCL = posReceiptInfo.getFieldIntegerValue("PclNumerSklepu");
                    // A PCL shop number replaces the caller's defaultPcmZktId before that value
                    // reaches zapiszDokument.
                    defaultPcmZktId = numerSklepuOdPCL;
                }
                if (posReceiptInfo.hasField("PclSzukajKodyKrotkie") && posReceiptInfo.getFieldObjectValue("PclSzukajKodyKrotkie") != null) {
                    if (posReceiptInfo.getFieldIntegerValue("PclSzukajKodyKrotkie") == 1) {
                        trybPclExport = TrybPclExport.TakzeKodyKrotkie;
                    }
                }
            }
            // Resolves the document struct for this receipt info. All later fields such as PosId,
            // Type, DokId and DocItems are read from doc, not from posReceiptInfo.
            UdrStruct doc = TPcmWymianaPomocnicze.searchForDoc(posReceiptInfo, journal, resource);

            TBasicUdrStruct result = null;
            // PosId is the POS register number; for new documents it is also used to build the id
            // link.
            Integer idForPos = doc.getFieldIntegerValue("PosId");

            // The operator is first mapped from its external id through the key mapping. Under any
            // PCL export mode it is then replaced by the lowest user id that szukajMinUzId finds.
            int uzId = docAspects.getKeyMapping().getPcmUzId(doc.getFieldStringValue("OperatorExtId"));

            if (trybPclExport != TrybPclExport.Brak) {
                uzId = Pcm72Uzytkownik.szukajMinUzId(resource, false);
            }

            int typDokPcm = 0;
            int metoda = 0;
            // Defaults to 1 when IsActive is missing or null. The value is handed to
            // zapiszDokument as the document's active flag.
            int czyDokAktywny = 1;
            if (doc.hasField("IsActive") && doc.getFieldObjectValue("IsActive") != null) {
                czyDokAktywny = doc.getFieldIntegerValue("IsActive");
            }
            // The station check runs after the document lookup and the operator mapping, so those
            // reads already happened when this throws. The kasaid and magid values below come from
            // posInfo.
            if (posInfo == null) {
                throw new Exception(
                        "Nie można zapisać dokumentu do bazy Pc Market"
                                + " ponieważ to stanowisko nie jest zdefiniowane."
                );
            }
            Integer kasaId = posInfo.getFieldIntegerValue("kasaid");
            int magId = posInfo.getFieldIntegerValue("magid");

            int docType = doc.getFieldIntegerValue("Type");
            // Position method defaults to the receipt style. Only POS types 13 and 14 switch it to
            // the invoice style, and type 15 to the PZ style.
            Pcm72PozDokMetoda pozDokMetoda = Pcm72PozDokMetoda.metJakParagon;
            // typ dokumentu PcPos -> typ dokumentu i metoda w Pcm
            switch (docType) {
                // Mapping of POS type to Pcm type: 1→21, 2→59, 13→28, 14→5, 15→10, 17→55, 18→77,
                // 20→996, 29→112. metoda is 0 for POS types 2 and 20 and 4 for the others. For
                // example, POS type 13 becomes Pcm type 28 with metoda 4 and the invoice position
                // method.
                case 1:
                    typDokPcm = 21;
                    metoda = 4;
                    break;
                case 2:
                    typDokPcm = 59;
                    metoda = 0;
                    break;
                case 13:
                    typDokPcm = 28;
                    metoda = 4;
                    pozDokMetoda = Pcm72PozDokMetoda.metJakFaktura;
                    break;
                case 14:
                    typDokPcm = 5;
                    metoda = 4;
                    pozDokMetoda = Pcm72PozDokMetoda.metJakFaktura;
                    break;
                case 15:
                    typDokPcm = 10;
                    metoda = 4;
                    pozDokMetoda = Pcm72PozDokMetoda.metJakPZ;
                    break;
                case 17:
                    typDokPcm = 55;
                    metoda = 4;
                    break;
                case 18:
                    typDokPcm = 77;
                    metoda = 4;
                    break;
                case 20:
                    typDokPcm = 996;
                    metoda = 0;
                    break;
                case 29:
                    typDokPcm = 112;
                    metoda = 4;
                    break;
                default:
                    // Any other POS type is not saved. null is returned without building records,
                    // writing or rolling back.
                    return null;
            }
            // For a new document dodaj and wytwarzanie start true. Both turn false when doc
            // carries DokId, which marks an edit of an existing Pcm document.
            boolean dodaj = true;
            boolean wytwarzanie = true;
            Pcm72Dok dok = new Pcm72Dok();
            if (doc.hasField("DokId")) {//gdy jest to modyfikacja dokumentu pcm
                // Loads the existing header only so that its Dokid can be copied onto the freshly
                // built header further down.
                dok.fill(doc.getFieldIntegerValue("DokId"), resource, false);
                dodaj = false;
                wytwarzanie = false;
                if (doc.hasField("IsChangeIstw")) {
                    // For an edit, stock changes are requested only when IsChangeIstw is present
                    // and true.
                    wytwarzanie = doc.getFieldBooleanValue("IsChangeIstw");
                }
            }
            if (dodaj == false) {
                // An edit never rebuilds the library receipt record, whatever the caller passed.
                chage_LibParagon = false;
            }
            // The final stock-change decision is delegated to TPcmDbParagon, which receives the
            // request, the Pcm metoda and the document struct.
            wytwarzanie = TPcmDbParagon.zmienStanMagazynuPrzyZapisieParagonu(wytwarzanie, metoda, doc);

            // Builds every Pcm record in memory; nothing is written to the database until
            // zapiszDokument runs below.
            TPcmDokumentDaneDoZapisu dok72Edytor
                    = przygotujDaneParagon(resource,
                            docAspects
                            , kasaId
                            , magId
                            , uzId
                            , typDokPcm
                            , metoda
                            , chage_LibParagon
                            , pozDokMetoda
                            , doc
                            , chage_karty_kn
                            , cenaEw
                            , journal
                            , trybPclExport);

            if (dodaj == false) {
                // Copying the existing Dokid onto the new header makes the save target the
                // document being edited.
                dok72Edytor.dok.setDokid(dok.getDokid());
                // historia płatności dokumentu
                try {
                    // A missing PaymentsHistory field throws UdrException and the text is skipped.
                    // When the field is present, the history is stored as a document text of
                    // meaning 106.
                    String paimentsPoz = doc.getFieldStringValue("PaymentsHistory");
                    Pcm72TekstDok tekst = new Pcm72TekstDok();
                    tekst.setTekst(paimentsPoz);
                    tekst.setZnaczenie(106);
                    dok72Edytor.tekstyDok.add(tekst);
                } catch (UdrException ex) {
                    // to nie zawsze musi być
                }

            }
            if (dodaj == true) {// nowy dokument
                // Only new documents get an id link. It is built from the receipt link type,
                // PosId, SystemNumber, the PCL shop number (or -1) and the receipt time.
                dok72Edytor.idLink
                        = TPcm72DbxDataSource.prepareIdLink(
                                TPcmWymianaPomocnicze.LinkTypeDbToDb.Receipt,
                                idForPos,
                                doc.getFieldIntegerValue("SystemNumber"),
                                numerSklepuOdPCL,
                                TDateTimeFactory.createDateTime(doc.getFieldDateValue("DateTime")),
                                resource
                        );
            }

            // Writes the whole save set in one call. The caller's flags for card files, loyalty
            // accounts, stock check and ignorePCL are forwarded unchanged, and so is the shift
            // state. chage_LibParagon may have been forced to false for edits.
            TBasicUdrStruct dokZwroconyDoPcPosa
                    = TPcmDokumentZapis.zapiszDokument(
                            dok72Edytor
                            , czyDokAktywny
                            , wytwarzanie
                            , journal
                            , defaultPcmZktId
                            , chage_kartoteki
                            , chage_karty_kn
                            , chage_LibParagon
                            , shiftState
                            , verifyEnoughExisting
                            , ignorePCL
                            , resource
                    );

            result = dokZwroconyDoPcPosa;

            return result;

        } catch (Throwable e) {
            // w przypadku bledu cofamy transakcje
            if (resource.isInTransaction()) {
                // Rolling back here keeps partial writes made inside zapiszDokument out of the
                // database when any step throws.
                resource.rollbackTransaction();
            }
            // The original Throwable is kept as the cause. Errors as well as runtime exceptions
            // leave this method as a checked Exception.
            throw new Exception(e.getMessage(), e);
        }

    }

    /**
     * Czyta dokument o podanym identyfikatorze.
     *
     * @param docId - identyfikator do odczytu
     * @param closeResourceNecessity - czy zwolnic zasob po odczycie
     */
    public static TBasicUdrStruct odczytajParagon(
            ISqlDbResource resource
            , int docId
            , boolean closeResourceNecessity
    ) throws Exception {
        // Result struct for a document in the main tables. It is filled with header totals,
        // customer, payment texts, items with already-refunded quantities and an optional invoice
        // link. On any failure it is discarded and an Exception is thrown instead.
        TBasicUdrStruct dokUdr = new TBasicUdrStruct();
        try {
            UdrClosableIterator iterator;
            ArrayList<Pcm72TekstDok> listaTekstyDok = new ArrayList<>();
            // Header, customer link and register link are read up front. The customer and register
            // parts are optional and skipped when their reads return null.
            Pcm72Dok dok = Pcm72Dok.selectDok(docId, resource, false);
            Pcm72DokKontr dokKontr = Pcm72DokKontr.wczytaj(resource, docId, false);
            Pcm72DokKasa dokKasa = Pcm72DokKasa.wczytaj(resource, docId, false);

            if (dokKasa != null) {
                Pcm72Kasa kasa = Pcm72Kasa.wczytajWgId(resource, dokKasa.getKasaId(), false);
                // PosNumber is added only when the document is tied to a register.
                dokUdr.addIntegerValue("PosNumber", kasa.getNumer());
            }
            iterator = Pcm72TekstDok.wczytajTeksty(resource, dok.getDokid(), false);
            while (iterator.next()) {
                Pcm72TekstDok tekst = new Pcm72TekstDok(iterator.getCurrentValue());
                listaTekstyDok.add(tekst);
            }
            iterator.close();

            // ExternalId carries the Pcm document id as text. The POS-side ids DocId and
            // OperatorId are filled with null identifiers and DocCounter with 0.
            dokUdr.addStringValue("ExternalId", Integer.toString(docId));
            dokUdr.addBooleanValue("IsExternal", Boolean.TRUE);
            // Param5 is read back as the discount rounding method; on save przygotujDaneParagon
            // stores DiscountRoundupMethod there.
            dokUdr.addIntegerValue("DiscountRoundupMethod", dok.getParam5());
            dokUdr.addStringValue("DocNumber", dok.getNrDok());
            dokUdr.addIdentifierValue("DocId", TUdrIdFactory.createIdFactory().createNullIdentifier());
            dokUdr.addIntegerValue("DocCounter", 0);
            dokUdr.addIdentifierValue("OperatorId", TUdrIdFactory.createIdFactory().createNullIdentifier());
            // The date plus Param3 seconds rebuilds the full timestamp. On save Param3 is
            // hour*3600+minute*60+second, so 14:05:30 is stored as 50730 and added back here.
            dokUdr.addDateValue("DateTime", dok.getData().addSeconds(dok.getParam3()).getTime());
            // Kwota1, Kwota2 and Kwota3 are read back as deposit sold, deposit returned and total
            // discount. This matches the setKwota1..3 calls made near the end of the header setup
            // on save.
            dokUdr.addBigDecimalValue("DepositSold", dok.getKwota1().asBigDecimal());
            dokUdr.addBigDecimalValue("DepositReturned", dok.getKwota2().asBigDecimal());
            dokUdr.addBigDecimalValue("TotalDiscount", dok.getKwota3().asBigDecimal());
            dokUdr.addBigDecimalValue("TotalToPay", dok.getDoZaplaty().asBigDecimal());
            dokUdr.addBigDecimalValue("TotalVat", dok.getPodatek().asBigDecimal());
            // Param1 is returned as the printer number. On save it holds the fiscal number, or -1
            // when PrinterStatus was 0, for Pcm types 21 and 112.
            dokUdr.addIntegerValue("Printernumber", dok.getParam1());
            // TotalNetto subtracts deposit sold and adds deposit returned. This reverses the
            // adjustment applied to netto on save. TotalBrutto is then derived from that netto
            // plus VAT.
            dokUdr.addBigDecimalValue("TotalNetto", dok.getNetto()
                    .subtract(dok.getKwota1())
                    .add(dok.getKwota2())
                    .asBigDecimal());
            // Example: netto 100.00 with deposit sold 2.00, deposit returned 0.50 and VAT 23.00
            // gives TotalNetto 98.50 and TotalBrutto 121.50.
            dokUdr.addBigDecimalValue("TotalBrutto", dokUdr.getFieldBigDecimalValue("TotalNetto")
                    .add(dokUdr.getFieldBigDecimalValue("TotalVat")));

            if (dokKontr != null) {
                dokUdr.addStringValue("CustomerExtId", Integer.toString(dokKontr.getKontrId()));
                // CustomerExtId is the Pcm customer id as text, and CustomerCardCode comes from
                // that customer's own record.
                Pcm72Kontrahent kontrahent = Pcm72Kontrahent.wczytajById(resource, dokKontr.getKontrId(), false);
                dokUdr.addStringValue("CustomerCardCode", kontrahent.getKodKarty());
            }

            ArrayList<String> formaPlatnosciTxt = new ArrayList<>();
            // Texts of meaning 1000 or more are collected in stored order as payment-form texts.
            // Meaning 16 texts are parsed for the system number, and all other texts are ignored.
            for (int i = 0; i < listaTekstyDok.size(); i++) {
                Pcm72TekstDok tekstDok = listaTekstyDok.get(i);
                if (tekstDok.getZnaczenie() >= 1000) {
                    formaPlatnosciTxt.add(tekstDok.getTekst());
                } else if (tekstDok.getZnaczenie() == 16) {
                    // rt;posid;systemnumber 
                    String tmp[] = tekstDok.getTekst().split("[;]");
                    // Only texts whose first field is rt (in any case) and that have at least
                    // three fields set SystemNumber; for example, rt;3;1542 gives 1542. A
                    // non-numeric third field throws and aborts the read. If several texts match,
                    // the last one wins.
                    if (tmp[0].equalsIgnoreCase("rt")) {
                        if (tmp.length >= 3) {
                            int system_number = Integer.parseInt(tmp[2]);
                            dokUdr.addIntegerValue("SystemNumber", system_number);
                        }
                    }
                }

            }
            // The collected payment texts are turned back into the CurrencyInfo table by
            // TPcmDbParagon.
            UdrTable currencyInfo = TPcmDbParagon.tekstDokFormyPlatnosciToUdr(formaPlatnosciTxt);
            dokUdr.addTableValue("CurrencyInfo", currencyInfo);

            // Maps product id to the summed IloscPlus of every position on linked return
            // documents. This total is handed out to this document's items below.
            HashMap<Integer, INumber> rabatPrzekazanyNaPodstawieZwrotu = new HashMap<>();
            // Dependencies whose previous document is this one are the candidate return documents.
            ArrayList<Pcm72Zaleznosc> listaZaleznosci = Pcm72Zaleznosc.wczytajDlaPoprzedniDokId(docId, resource, false);
            for (int i = 0; i < listaZaleznosci.size(); i++) {
                Pcm72Dok dokZwrot = Pcm72Dok.selectDok(
                        listaZaleznosci.get(i).getDokId(),
                        resource,
                        false);
                // Only linked documents of type 8 with Aktywny equal to 1 count; every other
                // linked document is skipped.
                if (dokZwrot.getTypDok() != 8 || dokZwrot.getAktywny() != 1) {
                    continue;
                }
                ArrayList<Pcm72PozDok> listaPozDokZwrot
                        = Pcm72PozDok.readAllDocumentPositions(dokZwrot.getDokid(), resource, false);
                for (int j = 0; j < listaPozDokZwrot.size(); j++) {
                    // Quantities add up per product across all qualifying returns. For example,
                    // two returns of 1 and 2 units of the same product give 3.
                    INumber poleAlreadyRefundedQuantityArg = rabatPrzekazanyNaPodstawieZwrotu.get(listaPozDokZwrot.get(j).getTowId());
                    if (poleAlreadyRefundedQuantityArg == null) {
                        poleAlreadyRefundedQuantityArg = listaPozDokZwrot.get(j).getIloscPlus();
                    } else {
                        poleAlreadyRefundedQuantityArg = poleAlreadyRefundedQuantityArg
                                .add(listaPozDokZwrot.get(j).getIloscPlus());
                    }
                    rabatPrzekazanyNaPodstawieZwrotu.put(
                            listaPozDokZwrot.get(j).getTowId(),
                            poleAlreadyRefundedQuantityArg);
                }
            }

            // Items are read in stored order, and the returned quantity per product is handed out
            // to them first come, first served.
            ArrayList<Pcm72PozDok> docItems = Pcm72PozDok.readAllDocumentPositions(docId, resource, false);
            TBaseUdrTable docItemsUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (int i = 0; i < docItems.size(); i++) {
                TBasicUdrStruct elementPozDok = TPcmDbParagon.pozDokToUdr(docItems.get(i));

                INumber poleAlreadyRefundedQuantityArg = rabatPrzekazanyNaPodstawieZwrotu.get(docItems.get(i).getTowId());
                if (poleAlreadyRefundedQuantityArg != null) {
                    // Example: two positions of one product with 4 and 5 units and 6 returned. The
                    // first gets 4, leaving 2. The second gets 2 and the entry becomes null, so
                    // any third position of that product gets no AlreadyRefundedQuantity. Equal
                    // amounts fall into the else branch and also end the allocation.
                    if (poleAlreadyRefundedQuantityArg.compareTo(docItems.get(i).getIloscPlus()) > 0) {
                        elementPozDok.addBigDecimalValue("AlreadyRefundedQuantity",
                                docItems.get(i).getIloscPlus().asBigDecimal());
                        poleAlreadyRefundedQuantityArg = poleAlreadyRefundedQuantityArg
                                .subtract(docItems.get(i).getIloscPlus());
                    } else {
                        elementPozDok.addBigDecimalValue("AlreadyRefundedQuantity",
                                poleAlreadyRefundedQuantityArg.asBigDecimal());
                        poleAlreadyRefundedQuantityArg = null;
                    }
                    // Putting null keeps the key, but get then returns null, which stops further
                    // allocation for that product.
                    rabatPrzekazanyNaPodstawieZwrotu.put(
                            docItems.get(i).getTowId(),
                            poleAlreadyRefundedQuantityArg);
                }

                docItemsUdr.addElement(elementPozDok);

            }
            dokUdr.addTableValue("DocItems", docItemsUdr);

            // A text of meaning 22, when present, links the receipt to an invoice in the format
            // shown below. All three fields must be present and the date must parse as yyyyMMdd,
            // or the whole read fails.
            Pcm72TekstDok invoiceText = Pcm72TekstDok.wczytaj(resource, docId, 22, false);
            if (invoiceText != null) {
                // <invoiceExtId>;<dateTime>;<docNumber>

                String tmp[] = invoiceText.getTekst().split("[;]");
                int invoiceExtId = Integer.parseInt(tmp[0]);
                IDateTime invoiceDateTime = TDateTimeFactory.createDateTime(
                        "yyyyMMdd",
                        tmp[1]);
                TBasicUdrStruct invoiceInfo = new TBasicUdrStruct();
                invoiceInfo.addDateValue("DateTime", invoiceDateTime.getTime());
                invoiceInfo.addStringValue("DocNumber", tmp[2]);
                invoiceInfo.addIdentifierValue(
                        "DocId",
                        TUdrIdFactory.createIdFactory().createNullIdentifier());
                invoiceInfo.addIntegerValue("ExtDokId", invoiceExtId);

                // The invoice's customer and tax payer are optional. The tax payer comes from the
                // Pcm72DokDodKth record read with the value 1.
                Pcm72DokKontr invoiceDokKontr = Pcm72DokKontr.wczytaj(resource, invoiceExtId, false);
                if (invoiceDokKontr != null) {
                    invoiceInfo.addIntegerValue("CustomerExtId", invoiceDokKontr.getKontrId());
                }

                Pcm72DokDodKth invoiceDokDodKth = Pcm72DokDodKth.wczytajDlaDokId(invoiceExtId, 1, resource, false);
                if (invoiceDokDodKth != null) {
                    invoiceInfo.addIntegerValue("TaxPayerExtId", invoiceDokDodKth.getKontrId());
                }

                dokUdr.addStructValue("InvoiceInfo", invoiceInfo);

            }

        } catch (Throwable e) {
            // The stack trace is printed and the cause kept in the new Exception. The finally
            // block still releases the resource when that was requested.
            e.printStackTrace();
            throw new Exception(
                    e.getMessage(),
                    e);
        } finally {
            // Release happens on both the success and the failure path, but only when the caller
            // passed closeResourceNecessity true.
            if (closeResourceNecessity) {
                resource.release();
            }
        }
        return dokUdr;
    }

    /**
     * Counterpart of odczytajParagon for documents kept in the Sklep tables, keyed by kasaSklepId
     * and sklepDokid. Shop product ids are translated to local TowId values. Positions whose
     * products cannot be translated are left out and reported through JestTowarNierozpoznany. An
     * unknown PCL shop number returns a struct that holds only SklepNierozpoznany true.
     */
    public static TBasicUdrStruct odczytajSklepParagon(
            ISqlDbResource resource
            , int pclNumerSklepu
            , int kasaSklepId
            , int sklepDokid
            , boolean closeResourceNecessity
    ) throws Exception {

        TBasicUdrStruct dokUdr = new TBasicUdrStruct();
        try {
            UdrClosableIterator iterator;
            // pclNumerSklepu selects the local shop record whose mapping tables translate foreign
            // product and customer ids. The early return below happens before any document is
            // read.
            Pcm72Sklep sklep = Pcm72Sklep.wczytaj(resource, pclNumerSklepu, true, false);
            if (sklep == null) {
                dokUdr.addBooleanValue("SklepNierozpoznany", true);
                return dokUdr;
            }
            // Set whenever a return position or a document position names a product that cannot be
            // mapped. It is reported once at the end.
            boolean jestTowarNierozpoznany = false;
            ArrayList<Pcm72SklepTekstDok> listaTekstyDok = new ArrayList<>();
            Pcm72SklepDok dok = Pcm72SklepDok.wczytaj(resource, kasaSklepId, sklepDokid, false);

            // The register number is added only when the shop document has a register id.
            if (dok.getSklepKasaId() != null) {
                Pcm72SklepKasa kasa = Pcm72SklepKasa.wczytajWgId(resource,
                        dok.getSklepId(),
                        dok.getSklepKasaId(),
                        false);
                dokUdr.addIntegerValue("PosNumber", kasa.getNumer());
            }
            iterator = Pcm72SklepTekstDok.wczytajTeksty(resource,
                    dok.getSklepId(),
                    dok.getSklepDokId(),
                    false);
            while (iterator.next()) {
                Pcm72SklepTekstDok tekst = new Pcm72SklepTekstDok(iterator.getCurrentValue());
                listaTekstyDok.add(tekst);
            }
            iterator.close();

            // ExternalId joins the two keys with a colon, so kasaSklepId 4 and sklepDokid 1200
            // give 4:1200. IsKK is set true in addition to IsExternal, which odczytajParagon does
            // not do.
            dokUdr.addStringValue("ExternalId",
                    Integer.toString(kasaSklepId) + ":" + Integer.toString(sklepDokid));
            dokUdr.addBooleanValue("IsExternal", Boolean.TRUE);
            dokUdr.addBooleanValue("IsKK", Boolean.TRUE);
            dokUdr.addIntegerValue("DiscountRoundupMethod", dok.getParam5());
            dokUdr.addStringValue("DocNumber", dok.getNrDok());
            dokUdr.addIdentifierValue("DocId", TUdrIdFactory.createIdFactory().createNullIdentifier());
            dokUdr.addIntegerValue("DocCounter", 0);
            dokUdr.addIdentifierValue("OperatorId", TUdrIdFactory.createIdFactory().createNullIdentifier());
            dokUdr.addDateValue("DateTime", dok.getData().addSeconds(dok.getParam3()).getTime());
            dokUdr.addBigDecimalValue("DepositSold", dok.getKwota1().asBigDecimal());
            dokUdr.addBigDecimalValue("DepositReturned", dok.getKwota2().asBigDecimal());
            dokUdr.addBigDecimalValue("TotalDiscount", dok.getKwota3().asBigDecimal());
            dokUdr.addBigDecimalValue("TotalToPay", dok.getDoZaplaty().asBigDecimal());
            dokUdr.addBigDecimalValue("TotalVat", dok.getPodatek().asBigDecimal());
            // Same derivation as the main-table read: deposit sold is subtracted from netto,
            // deposit returned is added, and brutto is that netto plus VAT. Printernumber is not
            // filled on this path.
            dokUdr.addBigDecimalValue("TotalNetto", dok.getNetto()
                    .subtract(dok.getKwota1())
                    .add(dok.getKwota2())
                    .asBigDecimal());
            dokUdr.addBigDecimalValue("TotalBrutto",
                    dokUdr.getFieldBigDecimalValue("TotalNetto")
                            .add(dokUdr.getFieldBigDecimalValue("TotalVat")));

            // The shop-side customer is loaded first. When it carries a local KontrId, the local
            // shop's customer row for that KontrId supplies CustomerExtId. The card code is taken
            // from the shop-side customer either way.
            if (dok.getSklepKontrId() != null) {
                Pcm72SklepKontrahent sklepKontr
                        = Pcm72SklepKontrahent.wczytajById(
                                resource,
                                dok.getSklepId(),
                                dok.getSklepKontrId(),
                                false
                        );

                if (sklepKontr.getKontrId() != null) {
                    Pcm72SklepKontrahent kk = Pcm72SklepKontrahent.wczytajBySklepIdKontrId(
                            resource,
                            sklep.getSklepId(),
                            sklepKontr.getKontrId(),
                            false);
                    if (kk != null) {
                        dokUdr.addStringValue("CustomerExtId", Integer.toString(kk.getSklepKontrId()));
                    }
                }

                dokUdr.addStringValue("CustomerCardCode", sklepKontr.getKodKarty());
            }

            ArrayList<String> formaPlatnosciTxt = new ArrayList<>();
            for (int i = 0; i < listaTekstyDok.size(); i++) {
                Pcm72SklepTekstDok tekstDok = listaTekstyDok.get(i);
                if (tekstDok.getZnaczenie() >= 1000) {
                    formaPlatnosciTxt.add(tekstDok.getTekst());
                } else if (tekstDok.getZnaczenie() == 16) {
                    // rt;posid;systemnumber 
                    String tmp[] = tekstDok.getTekst().split("[;]");
                    if (tmp[0].equalsIgnoreCase("rt")) {
                        if (tmp.length >= 3) {
                            int system_number = Integer.parseInt(tmp[2]);
                            dokUdr.addIntegerValue("SystemNumber", system_number);
                        }
                    }
                }

            }
            UdrTable currencyInfo = TPcmDbParagon.tekstDokFormyPlatnosciToUdr(formaPlatnosciTxt);
            dokUdr.addTableValue("CurrencyInfo", currencyInfo);

            // Same returned-quantity map as in odczytajParagon, but keyed by local TowId after
            // each return position's shop product id is translated.
            HashMap<Integer, INumber> rabatPrzekazanyNaPodstawieZwrotu = new HashMap<>();
            ArrayList<Pcm72SklepZaleznosc> listaZaleznosci
                    = Pcm72SklepZaleznosc.wczytajDlaPoprzedniSklepDokId(
                            kasaSklepId,
                            sklepDokid,
                            resource,
                            false);
            for (int i = 0; i < listaZaleznosci.size(); i++) {
                Pcm72SklepZaleznosc p = listaZaleznosci.get(i);
                Pcm72SklepDok dokSklepZwrot
                        = Pcm72SklepDok.wczytaj(
                                resource,
                                p.getSklepId(),
                                p.getSklepDokId(),
                                false);

                // Again only active documents of type 8 count as returns.
                if (dokSklepZwrot.getTypDok() != 8 || dokSklepZwrot.getAktywny() != 1) {
                    continue;
                }
                ArrayList<Pcm72SklepPozDok> listaSklepPozDok
                        = Pcm72SklepPozDok.wczytajDlaDok(resource,
                                dokSklepZwrot.getSklepId(),
                                dokSklepZwrot.getSklepDokId(),
                                false);
                for (int j = 0; j < listaSklepPozDok.size(); j++) {
                    // Translation takes two steps. The shop product id is resolved within the
                    // return's shop, and the result is mapped to a local TowId through the local
                    // shop. If either step returns null, the position is skipped and the
                    // unrecognised flag is set.
                    int sklepTowId = listaSklepPozDok.get(j).getSklepTowId();
                    Integer towSklepId
                            = Pcm72SklepTowar.checkBySklepTowId(
                                    resource,
                                    dokSklepZwrot.getSklepId(),
                                    sklepTowId,
                                    false
                            );
                    if (towSklepId == null) {
                        jestTowarNierozpoznany = true;
                        continue;
                    }
                    Integer towId = Pcm72SklepTowar.checkByTowIdSklepTow(
                            resource,
                            sklep.getSklepId(),
                            towSklepId,
                            false);

                    if (towId == null) {
                        jestTowarNierozpoznany = true;
                        continue;
                    }

                    INumber poleAlreadyRefundedQuantityArg = rabatPrzekazanyNaPodstawieZwrotu.get(towId);
                    if (poleAlreadyRefundedQuantityArg == null) {
                        poleAlreadyRefundedQuantityArg = listaSklepPozDok.get(j).getIloscPlus();
                    } else {
                        poleAlreadyRefundedQuantityArg = poleAlreadyRefundedQuantityArg
                                .add(listaSklepPozDok.get(j).getIloscPlus());
                    }
                    rabatPrzekazanyNaPodstawieZwrotu.put(towId, poleAlreadyRefundedQuantityArg);
                }
            }

            // Positions are read with kasaSklepId as the shop key, and the translation below also
            // resolves products through kasaSklepId.
            ArrayList<Pcm72SklepPozDok> docItems
                    = Pcm72SklepPozDok.wczytajDlaDok(resource,
                            kasaSklepId,
                            sklepDokid,
                            false);
            TBaseUdrTable docItemsUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            for (int i = 0; i < docItems.size(); i++) {
                Pcm72SklepPozDok pozycja = docItems.get(i);

                Integer towSklepId
                        = Pcm72SklepTowar.checkBySklepTowId(
                                resource,
                                kasaSklepId,
                                pozycja.getSklepTowId(),
                                false
                        );
                if (towSklepId == null) {
                    jestTowarNierozpoznany = true;
                    // Untranslatable positions are dropped from DocItems entirely, so the returned
                    // table can be shorter than the stored document.
                    continue;
                }

                Integer towId = Pcm72SklepTowar.checkByTowIdSklepTow(
                        resource,
                        sklep.getSklepId(),
                        towSklepId,
                        false);
                if (towId == null) {
                    jestTowarNierozpoznany = true;
                    continue;
                }

                TBasicUdrStruct elementPozDok = TPcmDbParagon.sklepPozDokToUdr(pozycja);
                // ProductExtId is set to the local TowId as text, so the returned item refers to a
                // local product.
                elementPozDok.addStringValue("ProductExtId", Integer.toString(towId));

                INumber poleAlreadyRefundedQuantityArg = rabatPrzekazanyNaPodstawieZwrotu.get(towId);
                if (poleAlreadyRefundedQuantityArg != null) {
                    // Returned quantities are handed out with the same first-come rule as in
                    // odczytajParagon.
                    if (poleAlreadyRefundedQuantityArg
                            .compareTo(docItems.get(i).getIloscPlus()) > 0) {
                        elementPozDok.addBigDecimalValue("AlreadyRefundedQuantity",
                                docItems.get(i).getIloscPlus().asBigDecimal());
                        poleAlreadyRefundedQuantityArg = poleAlreadyRefundedQuantityArg
                                .subtract(docItems.get(i).getIloscPlus());
                    } else {
                        elementPozDok.addBigDecimalValue("AlreadyRefundedQuantity",
                                poleAlreadyRefundedQuantityArg.asBigDecimal());
                        poleAlreadyRefundedQuantityArg = null;
                    }
                    rabatPrzekazanyNaPodstawieZwrotu.put(towId, poleAlreadyRefundedQuantityArg);
                }
                docItemsUdr.addElement(elementPozDok);

            }
            dokUdr.addTableValue("DocItems", docItemsUdr);

            // The invoice link may use either of the two formats below; a colon in the first field
            // marks the shop-qualified form.
            Pcm72SklepTekstDok invoiceText
                    = Pcm72SklepTekstDok.wczytaj(resource,
                            kasaSklepId,
                            sklepDokid,
                            22,
                            false);
            if (invoiceText != null) {
                // <invoiceExtId>;<dateTime>;<docNumber>
                // <sklepId>:<externalId>;<dateTime>;<docNumber>

                String tmp[] = invoiceText.getTekst().split("[;]");
                Integer invoiceExtSklepId = null;
                Integer invoiceExtId = null;
                // For a first field 7:345, ExtSklepId is 7 and ExtDokId is 345; a plain 345 gives
                // only ExtDokId 345. A non-numeric part throws and aborts the read.
                if (tmp[0].contains(":")) {
                    String tmpp[] = tmp[0].split("[:]");
                    invoiceExtSklepId = Integer.parseInt(tmpp[0]);
                    invoiceExtId = Integer.parseInt(tmpp[1]);
                } else {
                    invoiceExtId = Integer.parseInt(tmp[0]);
                }

                IDateTime invoiceDateTime = TDateTimeFactory.createDateTime(
                        "yyyyMMdd",
                        tmp[1]);
                TBasicUdrStruct invoiceInfo = new TBasicUdrStruct();
                invoiceInfo.addDateValue("DateTime", invoiceDateTime.getTime());
                invoiceInfo.addStringValue("DocNumber", tmp[2]);
                invoiceInfo.addIdentifierValue(
                        "DocId",
                        TUdrIdFactory.createIdFactory().createNullIdentifier());

                // Unlike the main-table read, no customer or tax payer ids are added to
                // InvoiceInfo here.
                if (invoiceExtSklepId != null) {
                    invoiceInfo.addIntegerValue("ExtSklepId", invoiceExtSklepId);
                }
                invoiceInfo.addIntegerValue("ExtDokId", invoiceExtId);
                dokUdr.addStructValue("InvoiceInfo", invoiceInfo);
            }
            // The flag is added only when true, so its absence means no product was skipped.
            if (jestTowarNierozpoznany) {
                dokUdr.addBooleanValue("JestTowarNierozpoznany", true);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception(
                    e.getMessage(),
                    e);
        } finally {
            if (closeResourceNecessity) {
                resource.release();
            }
        }
        return dokUdr;
    }

    /**
     * Builds the complete save set for one receipt without writing anything. It holds the header,
     * positions with their texts and lot and rule links, payment totals and currency rows,
     * coupons, document texts and the VAT breakdown. It also holds loyalty points and rules, an
     * optional library receipt, an optional type-60 storno document for deleted items,
     * currency-rate history, recipe lots and, for type 21, bills. Throws when a linked sub-recipe
     * lacks its external id.
     */
    private static TPcmDokumentDaneDoZapisu przygotujDaneParagon(ISqlDbResource resource
            , PcmRetailDocAspects docAspects
            , int kasaId
            , int magId
            , int uzId
            , int typDokPcm
            , int metoda
            , boolean chage_LibParagon
            , Pcm72PozDokMetoda pozDokMetoda
            , UdrStruct doc
            , boolean chage_kn
            , boolean cenaEw
            , IEventJournal journal
            , TrybPclExport trybPclExport
    ) throws Exception {
        // Target for rule-id prefix routing. It stays PCMarket unless doc has a non-null
        // PclNumerSklepu: -1 selects LoyaltyPoint and any positive number selects ApiMarket, while
        // 0 and other negatives keep PCMarket.
        TrybExportTo trybExportTo = TrybExportTo.PCMarket;
        if (doc.hasField("PclNumerSklepu") && doc.getFieldObjectValue("PclNumerSklepu") != null) {
            int numerSklpeuPcl = doc.getFieldIntegerValue("PclNumerSklepu");
            if (numerSklpeuPcl == -1) {
                trybExportTo = TrybExportTo.LoyaltyPoint;
            } else if (numerSklpeuPcl > 0) {
                trybExportTo = TrybExportTo.ApiMarket;
            }
        }

        KeyMapping keys = docAspects.getKeyMapping();
        TPcmDokumentDaneDoZapisu dok72Edytor
                = new TPcmDokumentDaneDoZapisu();
        // PosId and SystemNumber become the register and system numbers of the save set.
        dok72Edytor.nrKasy = doc.getFieldIntegerValue("PosId");
        dok72Edytor.nrSystemowy = doc.getFieldIntegerValue("SystemNumber");
        dok72Edytor.kasaId = kasaId;
        dok72Edytor.magId = magId;
        // Only the value 1 matters later, where it sets Opcja7 on the main header and on the
        // storno header.
        int vatMarkup = 0;

        if (doc.hasField("IsFromMM")) {
            dok72Edytor.isFromMM = doc.getFieldBooleanValue("IsFromMM");
        }
        if (doc.hasField("isFormulaUpdatePrice")) {
            dok72Edytor.automatyczneRecepturyAktualizujaCeneEw = doc.getFieldBooleanValue("isFormulaUpdatePrice");
        }
        if (doc.hasField("VatMarkup")
                && doc.getFieldObjectValue("VatMarkup") != null) {

            vatMarkup = doc.getFieldIntegerValue("VatMarkup");
        }
        if (doc.hasField("docNumber")
                && doc.getFieldObjectValue("docNumber") != null
                && doc.getFieldObjectValue("docNumber") instanceof String) {
           
            // A string docNumber is kept on the save set itself; the header's own NrDok is set
            // empty further down.
            dok72Edytor.nrDok = doc.getFieldStringValue("docNumber");
        }
        UdrTable docItemsSold = doc.getFieldTableValue("DocItems");
        UdrTable deletedDocItems = doc.getFieldTableValue("DeletedDocItems");
        UdrTable currencyInfo = doc.getFieldTableValue("CurrencyInfo");

        // Amount discounts are computed from the whole document and handed to fillPozDok for the
        // sold items.
        HashMap<Integer, INumber> mapaRabow
                = TPcmRabatKwotowy.obliczRabatKwotowy(doc, TPcmRabatKwotowy.SourceType.DataExchange_Receipt);

        // Prices are looked up separately for sold and deleted items, so the storno positions get
        // their own price map.
        HashMap<Integer, INumber> cenaMag = wczytajCeneMag(docItemsSold, cenaEw, magId, keys, resource);
        HashMap<Integer, INumber> cenaMagSrtno = wczytajCeneMag(deletedDocItems, cenaEw, magId, keys, resource);
        // fillPozDok yields the position structs. The loop below reads docItemsSold.getValue(i)
        // alongside poz72.get(i), treating both as parallel lists.
        ArrayList<TBasicUdrStruct> poz72 = TPcmDbParagon.fillPozDok(
                docItemsSold
                , keys
                , resource
                , mapaRabow
                , metoda
                , cenaMag
                , pozDokMetoda
                , typDokPcm
                , chage_kn
                , trybPclExport);

        for (int i = 0; i < poz72.size(); ++i) {
            TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycjiDokumentu
                    = new TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu();

            TBasicUdrStruct m72Rec = poz72.get(i);
            danePozycjiDokumentu.pozDok = new Pcm72PozDok(m72Rec);
            // Without cenaEw, the position's VAT and netto are set to null before saving.
            if (cenaEw == false) {
                danePozycjiDokumentu.pozDok.setPodatek(null);
                danePozycjiDokumentu.pozDok.setNetto(null);
            }
            // Position texts are built only when the TekstPoz table exists. The barcode uses
            // meaning 1 and is also kept on the position data.
            if (Pcm72TekstPoz.isExistsTable() && m72Rec.hasField("Barcode") && m72Rec.getFieldStringValue("Barcode").length() > 0) {
                Pcm72TekstPoz tekstPozBarcode = new Pcm72TekstPoz();
                tekstPozBarcode.setZnaczenie(1);
                tekstPozBarcode.setTekst(m72Rec.getFieldStringValue("Barcode"));
                danePozycjiDokumentu.tekstPoz.add(tekstPozBarcode);
                danePozycjiDokumentu.barcode = m72Rec.getFieldStringValue("Barcode");
            }
            // A non-empty product name is stored as a position text of meaning 37.
            if (Pcm72TekstPoz.isExistsTable() && m72Rec.hasField("ProductName") && m72Rec.getFieldStringValue("ProductName").length() > 0) {
                Pcm72TekstPoz tekstPozNazwaTowaruPCL = new Pcm72TekstPoz();
                tekstPozNazwaTowaruPCL.setZnaczenie(37);
                tekstPozNazwaTowaruPCL.setTekst(m72Rec.getFieldStringValue("ProductName"));
                danePozycjiDokumentu.tekstPoz.add(tekstPozNazwaTowaruPCL);
            }

            // A set component is linked to the earlier position whose receiptItemId equals
            // ParentReceiptItemId. Only positions already added are searched, so a parent listed
            // after its component is not found. The meaning-33 text stores the parent's Kolejnosc.
            if (Pcm72TekstPoz.isExistsTable() && m72Rec.hasField("ParentReceiptItemId")) {
                int idPozStratego = m72Rec.getFieldIntegerValue("ParentReceiptItemId");
                for (int j = 0; j < dok72Edytor.pozycjeDok.size(); ++j) {
                    TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycjiDokumentu2
                            = dok72Edytor.pozycjeDok.get(j);

                    if (danePozycjiDokumentu2.receiptItemId == idPozStratego) {
                        danePozycjiDokumentu.pozDokZestawu = danePozycjiDokumentu2.pozDok;
                        danePozycjiDokumentu.tekstPozIdZestawu = new Pcm72TekstPoz();
                        danePozycjiDokumentu.tekstPozIdZestawu.setZnaczenie(33);
                        danePozycjiDokumentu.tekstPozIdZestawu.setTekst(Integer.toString(danePozycjiDokumentu2.pozDok.getKolejnosc()));
                        break;
                    }
                }
            }

            // A non-empty multi-position link string goes into its own meaning-22 text field, not
            // into the general position text list.
            if (Pcm72TekstPoz.isExistsTable() && m72Rec.hasField("PowiazanieWieluPozycji1") && m72Rec.getFieldStringValue("PowiazanieWieluPozycji1").length() > 0) {
                danePozycjiDokumentu.tekstPozPowiazanieWieluPozycji = new Pcm72TekstPoz();
                danePozycjiDokumentu.tekstPozPowiazanieWieluPozycji.setZnaczenie(22);
                danePozycjiDokumentu.tekstPozPowiazanieWieluPozycji.setTekst(
                        m72Rec.getFieldStringValue("PowiazanieWieluPozycji1"));
            }

            // The original VAT rate is stored with four decimals using the pattern 0.0000, so 23
            // becomes 23.0000.
            if (Pcm72TekstPoz.isExistsTable() && m72Rec.hasField("VatRateVMOrgValue") && m72Rec.getFieldBigDecimalValue("VatRateVMOrgValue") != null) {
                Pcm72TekstPoz tekstPozStawka = new Pcm72TekstPoz();
                tekstPozStawka.setZnaczenie(38);
                tekstPozStawka.setTekst(TNumbersFactory.createNumber(m72Rec.getFieldBigDecimalValue("VatRateVMOrgValue")).toStringFormatted("0.0000"));
                danePozycjiDokumentu.tekstPoz.add(tekstPozStawka);
            }

            boolean isLotClear = m72Rec.getFieldBooleanValue("IsLotClear");
            boolean isLotStoreClear = m72Rec.hasField("IsLotStoreClear") ? m72Rec.getFieldBooleanValue("IsLotStoreClear") : false;
            // Only TypTowaru values 0 and 1 qualify for automatic lot settlement.
            boolean jestTowarRegularnyHurtowy = m72Rec.getFieldIntegerValue("TypTowaru") == 0 || m72Rec.getFieldIntegerValue("TypTowaru") == 1;

            // Automatic lot settlement is on only when neither IsLotClear nor IsLotStoreClear is
            // set and the product type is 0 or 1. IsLotStoreClear counts as false when absent, but
            // IsLotClear must be present.
            danePozycjiDokumentu.czyAutoRozlPartii = !isLotClear && !isLotStoreClear && jestTowarRegularnyHurtowy;
            if (m72Rec.hasField("PcLoyaltyInfo") && m72Rec.getFieldTableValue("PcLoyaltyInfo") != null) {
                UdrTable pcLoyaltyInfo = m72Rec.getFieldTableValue("PcLoyaltyInfo");
                for (int j = 0; j < pcLoyaltyInfo.getCount(); ++j) {
                    UdrStruct poz = (UdrStruct) pcLoyaltyInfo.getValue(j);

                    // The prefix picks which rules belong to the current target. PCMarket keeps
                    // ids without a P or L prefix, ApiMarket keeps only P ids and LoyaltyPoint
                    // only L ids, with the prefix stripped. For example, P42 is skipped for
                    // PCMarket and saved as rule 42 for ApiMarket.
                    String externalId = UdrGetter.getFieldAsString(poz, "ExternalRuleId");
                    if (trybExportTo == TrybExportTo.PCMarket) {
                        if (externalId.startsWith("P") || externalId.startsWith("L")) {
                            continue;
                        }
                    } else if (trybExportTo == TrybExportTo.ApiMarket) {
                        if (externalId.startsWith("P")) {
                            externalId = externalId.replaceFirst("P", "");
                        } else {
                            continue;
                        }
                    } else if (trybExportTo == TrybExportTo.LoyaltyPoint) {
                        if (externalId.startsWith("L")) {
                            externalId = externalId.replaceFirst("L", "");
                        } else {
                            continue;
                        }
                    }
                    Pcm72RegulaPozDok rec = new Pcm72RegulaPozDok();
                    // The id left after stripping must be numeric; otherwise parseInt throws and
                    // the whole save is rolled back by the caller.
                    rec.setRegulaId(Integer.parseInt(externalId));
                    rec.setTekst(UdrGetter.getFieldAsString(poz, "Str1"));
                    rec.setTyp(UdrGetter.getFieldAsInt(poz, "Type"));
                    rec.setWartosc(TNumbersFactory.createNumber(UdrGetter.getFieldAsBigDecimal(poz, "Number1")));
                    danePozycjiDokumentu.regulaPozDok.add(rec);
                }
            }

            // receiptItemId is set before the position is added, so later components can find this
            // position as their parent.
            danePozycjiDokumentu.receiptItemId = m72Rec.getFieldIntegerValue("ReceiptItemId");

            // Lot and petrol data are attached only for Pcm types 21, 59, 5 and 28. Under any PCL
            // export the lot's TowId is replaced by the position's TowId.
            if (typDokPcm == 21
                    || typDokPcm == 59
                    || typDokPcm == 5
                    || typDokPcm == 28) {
                UdrStruct poz = (UdrStruct) docItemsSold.getValue(i);
                danePozycjiDokumentu.partia = TPcmDbParagon.fillPartiaPetrolInfoOneRec(
                        poz,
                        docAspects);
                if (trybPclExport != TrybPclExport.Brak) {
                    if (danePozycjiDokumentu.partia != null) {
                        danePozycjiDokumentu.partia.setTowId(danePozycjiDokumentu.pozDok.getTowId());
                    }
                }
            }

            dok72Edytor.pozycjeDok.add(danePozycjiDokumentu);
        }
        // Header defaults: all twelve Kwota slots start at zero, and some are overwritten once
        // their amounts are known. Aktywny starts at 0 and NrDok empty, and the three date fields
        // all take the receipt's date part.
        IDateTime dateTime = TDateTimeFactory.createDateTime(doc.getFieldDateValue("DateTime"));
        dok72Edytor.dok.setKwota1(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota2(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota3(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota4(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota5(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota6(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota7(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota8(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota9(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota10(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota11(TNumbersFactory.ZERO);
        dok72Edytor.dok.setKwota12(TNumbersFactory.ZERO);
        dok72Edytor.dok.setTerminPlat(0);
        dok72Edytor.dok.setMagid(magId);
        dok72Edytor.dok.setUzid(uzId);
        dok72Edytor.dok.setKolejnyWDniu(0);
        dok72Edytor.dok.setTypDok(typDokPcm);
        dok72Edytor.dok.setNrDok("");
        dok72Edytor.dok.setAktywny(0);
        dok72Edytor.dok.setData(dateTime.asDateOnly());
        dok72Edytor.dok.setDataDod(dateTime.asDateOnly());
        dok72Edytor.dok.setDataPom(dateTime.asDateOnly());
        dok72Edytor.dok.setParam1(0);
        dok72Edytor.dok.setParam2(0);
        // Param3 and Param6 hold seconds since midnight, so 09:15:20 gives 9*3600+15*60+20 =
        // 33320.
        dok72Edytor.dok.setParam3(dateTime.getHour() * 3600 + dateTime.getMinute() * 60 + dateTime.getSecond());
        dok72Edytor.dok.setParam4(0);
        dok72Edytor.dok.setParam5(doc.getFieldIntegerValue("DiscountRoundupMethod"));
        dok72Edytor.dok.setParam6(dok72Edytor.dok.getParam3());
        dok72Edytor.dok.setEksportFK(0);
        dok72Edytor.dok.setCenyZakBrutto(0);
        // CenyZakBrutto 0, CenySpBrutto 1 and PoziomCen 1 are the defaults. Type 55 sets
        // CenySpBrutto 0 and PoziomCen 4. Otherwise a non-null PriceLevel from doc replaces the
        // level.
        dok72Edytor.dok.setCenySpBrutto(1);
        dok72Edytor.dok.setPoziomCen(1);

        if (typDokPcm == 55) {
            dok72Edytor.dok.setCenySpBrutto(0);
            dok72Edytor.dok.setPoziomCen(4);
        } else if (doc.hasField("PriceLevel") && doc.getFieldIntegerValue("PriceLevel") != null) {
            Integer typCeny = doc.getFieldIntegerValue("PriceLevel");
            dok72Edytor.dok.setPoziomCen(typCeny);
        }

        dok72Edytor.dok.setNettoUslugi(TNumbersFactory.ZERO);
        dok72Edytor.dok.setPodatekUslugi(TNumbersFactory.ZERO);
        dok72Edytor.dok.setPodatekDetUslugi(TNumbersFactory.ZERO);
        dok72Edytor.dok.setNettoDetUslugi(TNumbersFactory.ZERO);
        dok72Edytor.dok.setNettoMagUslugi(TNumbersFactory.ZERO);
        dok72Edytor.dok.setPodatekMagUslugi(TNumbersFactory.ZERO);
        dok72Edytor.dok.setRabatProc(TNumbersFactory.ZERO);
        dok72Edytor.dok.setFormaPlat(0);
        // rabat procentowy
        if (doc.getFieldBigDecimalValue("TotalDiscount") != BigDecimal.ZERO) {
            INumber poleTotalBrutto = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("TotalBrutto"));
            INumber poleTotalDiscount = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("TotalDiscount"));
            // The percentage is the discount divided by the gross before discount, to four places.
            // For example, TotalBrutto 90 and TotalDiscount 10 give 10/100 = 0.1000. A zero sum
            // leaves RabatProc at zero.
            INumber sumaBrutto = poleTotalBrutto.add(poleTotalDiscount);
            if (sumaBrutto.compareTo(TNumbersFactory.ZERO) != 0) {
                INumber rabatProcent = poleTotalDiscount.divideStd(sumaBrutto, 4);
                dok72Edytor.dok.setRabatProc(rabatProcent.asBigDecimal());
            }
        }

        // Header netto undoes the deposit adjustment applied on read: TotalNetto minus deposit
        // returned plus deposit sold.
        BigDecimal netto = doc.getFieldBigDecimalValue("TotalNetto").subtract(doc.getFieldBigDecimalValue("DepositReturned")).add(doc.getFieldBigDecimalValue("DepositSold"));
        // For types 55 and 77, netto is instead the sum of BasePrice times Quantity over items
        // that have a BasePrice. For example, 2 units at 5.00 and 3 units at 1.50 give 14.50.
        if (typDokPcm == 55
                || typDokPcm == 77) {
            INumber netto1 = TNumbersFactory.ZERO;
            for (int i = 0; i < docItemsSold.getCount(); ++i) {
                UdrStruct struct = (UdrStruct) docItemsSold.getValue(i);

                if (struct.hasField("BasePrice") && struct.getFieldBigDecimalValue("BasePrice") != null) {
                    netto1 = netto1.add(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("BasePrice")).multiply(TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Quantity"))));
                }
            }

            // When loyalty accounts are off, one points row of type -1 records that sum, negated
            // for type 55. Its amount is also added to totalLoyaltyPts.
            if (chage_kn == false) {
                Pcm72DokPunkty dokPunkty = new Pcm72DokPunkty();
                dokPunkty.setTyp(-1);
                dokPunkty.setKiedy(TDateTimeFactory.createDateTime().asDateOnly());
                dokPunkty.setKwota(typDokPcm == 55 ? netto1.negate() : netto1);
                dok72Edytor.totalLoyaltyPts = dok72Edytor.totalLoyaltyPts.add(dokPunkty.getKwota());
                dok72Edytor.dokPunkty.add(dokPunkty);
            }
            netto = netto1.asBigDecimal();

        }

        dok72Edytor.dok.setOpcja1(0);
        dok72Edytor.dok.setOpcja2(0);
        dok72Edytor.dok.setOpcja3(0);

        // TotalBill and TotalPrePaid are read unconditionally. Bill count, PCL coupon totals and
        // item quantity are read only when present.
        dok72Edytor.totalBillValue = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("TotalBill"));
        dok72Edytor.totalPrepaidValue = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("TotalPrePaid"));

        if (doc.hasField("TotalBillCount")) {
            dok72Edytor.totalBillCount = doc.getFieldIntegerValue("TotalBillCount");
        }
        if (doc.hasField("TotalPCLCouponUsed")) {
            dok72Edytor.totalPCLCouponUsed = doc.getFieldIntegerValue("TotalPCLCouponUsed");
        }
        if (doc.hasField("TotalPCLCouponValue")) {
            dok72Edytor.totalPCLCouponValue = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("TotalPCLCouponValue"));
        }
        if (doc.hasField("TotalItemQuantity")) {
            dok72Edytor.totalItemQuantity = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("TotalItemQuantity"));
        }

        // Opcja3 becomes 1 only for type 21 with IsfiscalPresent true. przygotujRozbiciePunktow
        // reads it to decide whether rule discounts add to totalLoyaltyPts, so it has to be set
        // before the loyalty loop below.
        if (typDokPcm == 21
                && doc.hasField("IsfiscalPresent") && doc.getFieldBooleanValue("IsfiscalPresent") == true) {
            dok72Edytor.dok.setOpcja3(1);
        }
        dok72Edytor.dok.setOpcja4(0);
        dok72Edytor.dok.setOpcja5(0);
        dok72Edytor.dok.setOpcja6(0);
        dok72Edytor.dok.setOpcja7(0);

        if (vatMarkup == 1) { // 1 oznacza ze doc ma wyliczany vatMarkup
            dok72Edytor.dok.setOpcja7(1);
        }

        dok72Edytor.dok.setOpcja8(0);
        dok72Edytor.dok.setNetto(netto);
        dok72Edytor.dok.setPodatek(doc.getFieldBigDecimalValue("TotalVat"));

        // With loyalty accounts on and a positive bill total, Razem excludes the bills. For
        // example, TotalToPay 150 and bills 50 give 100.
        if (chage_kn == true
                && dok72Edytor.totalBillValue.isPositive()) {
            dok72Edytor.dok.setRazem(
                    doc.getFieldBigDecimalValue("TotalToPay").
                            subtract(dok72Edytor.totalBillValue.asBigDecimal()));
        } else {
            dok72Edytor.dok.setRazem(doc.getFieldBigDecimalValue("TotalToPay"));
        }

        // DoZaplaty and Zaplacono both equal Razem, except for type 59, where both stay zero, and
        // type 5, where they stay zero unless IsWZPaid is true. Type 10 overwrites them later from
        // warehouse totals.
        INumber dokKwota1 = TNumbersFactory.ZERO, dokKwota4 = TNumbersFactory.ZERO;
        if (typDokPcm == 59) {
            //NOP
        } else if (typDokPcm == 5) {
            if (doc.hasField("IsWZPaid") && doc.getFieldBooleanValue("IsWZPaid") == true) {
                dokKwota1 = dok72Edytor.dok.getRazem();
                dokKwota4 = dok72Edytor.dok.getRazem();
            }
        } else {
            dokKwota1 = dok72Edytor.dok.getRazem();
            dokKwota4 = dok72Edytor.dok.getRazem();
        }
        dok72Edytor.dok.setDoZaplaty(dokKwota1);
        dok72Edytor.dok.setZaplacono(dokKwota4);
        // Kwota1..3 are set after the zero defaults to deposit sold, deposit returned and total
        // discount, which is the layout the read methods expect.
        dok72Edytor.dok.setKwota1(doc.getFieldBigDecimalValue("DepositSold"));
        dok72Edytor.dok.setKwota2(doc.getFieldBigDecimalValue("DepositReturned"));
        dok72Edytor.dok.setKwota3(doc.getFieldBigDecimalValue("TotalDiscount"));

        // These accumulate per kind of payment. They are copied into the header's Kwota4..12 only
        // for types 21, 75 and 112; for other types those slots stay zero.
        BigDecimal kwota5 = BigDecimal.ZERO, kwota6 = BigDecimal.ZERO, kwota7 = BigDecimal.ZERO,
                kwota8 = BigDecimal.ZERO, kwota9 = BigDecimal.ZERO, kwota10 = BigDecimal.ZERO,
                kwota11 = BigDecimal.ZERO, kwota12 = BigDecimal.ZERO;

        BigDecimal kwota2 = BigDecimal.ZERO;
        BigDecimal kwota4 = BigDecimal.ZERO;

        // The EUR currency id falls back to -1 when readEUROid's result does not parse as an int.
        int walIdEUR = TTools.parseInt(TPcmWaluta.readEUROid(resource, false), -1);
        // Coupon sequence numbers run across all currencies and payment forms of the receipt,
        // starting at 1.
        int bonItemPos = 1;

        if (chage_kn == true
                && dok72Edytor.totalBillValue.isPositive()) {
            // Bill payments are removed from the currency info before the payment loop and before
            // the payment texts are built, so both work on the reduced amounts.
            currencyInfo = TPcmDbParagon.odejmijRachunki(currencyInfo, dok72Edytor.totalBillValue);
        }

        for (int i = 0; i < currencyInfo.getCount(); ++i) {
            UdrStruct formaPlat = (UdrStruct) currencyInfo.getValue(i);

            // The currency id and, below, the payment-form id are mapped from external ids through
            // KeyMapping.
            int walId = keys.getPcmWalId(formaPlat.getFieldStringValue("CurrencyExtId"));
            // For EUR, kwota8 is the amount given minus the change in that currency, and kwota9 is
            // its rate. A later EUR entry would overwrite both.
            if (walIdEUR == walId) {
                kwota8 = TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("TotalInCurrency")).
                        subtract(TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("ChangeInCurrency"))).asBigDecimal();
                kwota9 = formaPlat.getFieldBigDecimalValue("CurrencyRate");
            }
            boolean isDefault = formaPlat.getFieldBooleanValue("IsDefault");
            // Each non-default currency gets a Pcm72DokWaluta row with the net foreign amount, the
            // rate and the net amount in document currency.
            if (!isDefault) {
                Pcm72DokWaluta dokWal = new Pcm72DokWaluta();
                dokWal.setWalid(walId);
                dokWal.setWalKwota(TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("TotalInCurrency")).
                        subtract(TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("ChangeInCurrency"))));
                dokWal.setKurs(TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("CurrencyRate")));
                dokWal.setDokKwota(TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("Total")).
                        subtract(TNumbersFactory.createNumber(formaPlat.getFieldBigDecimalValue("Change"))));
                dok72Edytor.dokWaluta.add(dokWal);
            }
            UdrTable platnosci = formaPlat.getFieldTableValue("PaymentForms");
            for (int j = 0; j < platnosci.getCount(); ++j) {
                UdrStruct platnosc = (UdrStruct) platnosci.getValue(j);

                int rodzajFormyPlatnosci = platnosc.getFieldIntegerValue("paymentformtype");

                int platId = keys.getPcmPlatId(platnosc.getFieldStringValue("PaymentFormExtId"));

                INumber wplata = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Value"));
                wplata = wplata.subtract(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Change")));

                // The net payment (Value minus Change) is summed by paymentformtype. Type 0 counts
                // only in EUR (kwota4); 1 and 2 share kwota6; 3 goes to kwota2, 4 to kwota5 and 5
                // to kwota7. Type 6 goes to kwota10, or to kwota12 when loyalty accounts are on.
                // Other types are not totalled.
                if (rodzajFormyPlatnosci == 0 && walIdEUR == walId) {
                    kwota4 = kwota4.add(wplata.asBigDecimal());
                } else if (rodzajFormyPlatnosci == 1) {
                    kwota6 = kwota6.add(wplata.asBigDecimal());
                } else if (rodzajFormyPlatnosci == 2) {
                    kwota6 = kwota6.add(wplata.asBigDecimal());
                } else if (rodzajFormyPlatnosci == 3) {
                    kwota2 = kwota2.add(wplata.asBigDecimal());
                } else if (rodzajFormyPlatnosci == 4) {
                    kwota5 = kwota5.add(wplata.asBigDecimal());
                } else if (rodzajFormyPlatnosci == 5) {
                    kwota7 = kwota7.add(wplata.asBigDecimal());
                } else if (rodzajFormyPlatnosci == 6) {
                    if (chage_kn == false) {
                        kwota10 = kwota10.add(wplata.asBigDecimal());
                    } else {
                        kwota12 = kwota12.add(wplata.asBigDecimal());
                    }
                }
                // Each coupon becomes a Pcm72DokBon tied to the currency and payment form it was
                // paid with. Its fields are copied from the coupon struct.
                if (platnosc.hasField("Coupons")) {
                    UdrTable kupony = platnosc.getFieldTableValue("Coupons");
                    for (int k = 0; k < kupony.getCount(); ++k) {
                        UdrStruct kupon = (UdrStruct) kupony.getValue(k);

                        Pcm72DokBon dokBon = new Pcm72DokBon();
                        dokBon.setWalId(walId);
                        dokBon.setFormPlatnId(platId);
                        dokBon.setKolejnoscBonu(bonItemPos++);
                        dokBon.setKodBonu(kupon.getFieldStringValue("BonCode"));
                        dokBon.setNazwaSerwisu(kupon.getFieldStringValue("ServiceName"));
                        dokBon.setIdTransakcji(kupon.getFieldStringValue("TransactionId"));
                        dokBon.setTypBonu(kupon.getFieldIntegerValue("BonType"));
                        dokBon.setWartoscBonu(TNumbersFactory.createNumber(kupon.getFieldBigDecimalValue("BonValue")));
                        dokBon.setCzasTransakcji(TDateTimeFactory.createDateTime(kupon.getFieldDateValue("TransactionTime")));
                        dok72Edytor.bony.add(dokBon);
                    }
                }
            }
        }
        // This assignment replaces the document text list with the payment-form texts, so every
        // other document text has to be added after this line.
        dok72Edytor.tekstyDok
                = TPcmDbParagon.createTekstDokFormyPlatnosciLista(
                        currencyInfo,
                        keys
                        , trybPclExport != TrybPclExport.Brak ? true : false);

        // The payment term is the day count from the receipt date to PaymentToDate. The default
        // term of 0 set earlier stays when no date is given.
        if (doc.hasField("PaymentToDate") && doc.getFieldObjectValue("PaymentToDate") != null) {
            dok72Edytor.dok.setTerminPlat(
                    TDateTimeFactory.createDateTime(
                            doc.getFieldDateValue("PaymentToDate")).diffInDays(
                            dateTime.asDateOnly()));
        }
        // With cenaEw, the header's payment form becomes the id of the largest payment, unless the
        // helper returns -1.
        if (cenaEw) {
            int idNajwiekszejPlatnosci
                    = TPcmDbParagon.getIdNajwiekszejPlatnosci(currencyInfo, keys, dok72Edytor.dok.getTerminPlat());
            if (idNajwiekszejPlatnosci != -1) {
                dok72Edytor.dok.setFormaPlat(idNajwiekszejPlatnosci);
            }
        }

        // dodajemy info o operatorze na ktorego przyszedl dokument
        // jezeli pole jest empty wtedy nie dodajemy zadnego textu
        String addOperatorExtId = UdrGetter.getFieldAsString(doc, "AddOperatorExtId").trim();
        // The meaning-14 text stores the mapped Pcm user id of AddOperatorExtId, not the external
        // id itself.
        if (addOperatorExtId.length() > 0) {
            int pcmId = keys.getPcmUzId(addOperatorExtId);
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(String.valueOf(pcmId), 14));
        }
        // Optional texts are added only when non-blank after trimming: postal code under 7,
        // description under 177, comment under 72 and RW comment under 71.
        String postalCode = UdrGetter.getFieldAsString(doc, "PostalCode").trim();
        if (postalCode.length() > 0) {
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(postalCode, 7));
        }

        String description = UdrGetter.getFieldAsString(doc, "Description").trim();
        if (description.length() > 0) {
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(description, 177));
        }
        String textComment = UdrGetter.getFieldAsString(doc, "TextComment").trim();
        if (textComment.length() > 0) {
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(textComment, 72));
        }

        String commentToRw = UdrGetter.getFieldAsString(doc, "CommentToRW").trim();
        if (commentToRw.length() > 0) {
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(commentToRw, 71));
        }
        // A meaning-186 text with the receipt time as yyyyMMddHHmmss is added for every receipt.
        dok72Edytor.tekstyDok.add(new Pcm72TekstDok(dateTime.toStringFormatted("yyyyMMddHHmmss"), 186));
        if (doc.hasField("AdditionalLoyaltyCoupon")) {
            UdrTable table = doc.getFieldTableValue("AdditionalLoyaltyCoupon");
            String tekst = "";
            // Coupon entries are joined with semicolons, so entries A, B and C give A;B;C. An
            // empty table adds no text.
            for (int i = 0; i < table.getCount(); ++i) {
                if (i > 0) {
                    tekst += ";";
                }
                tekst += table.getValue(i);
            }

            if (tekst.length() > 0) {
                dok72Edytor.tekstyDok.add(new Pcm72TekstDok(tekst, 25));
            }
        }

        // The airline ticket (meaning 87) and the customer NIP (meaning 120) come from the nested
        // DocumentDescription struct.
        UdrStruct documentDescription = UdrGetter.getFieldAsStruct(doc, "DocumentDescription");
        String biletLotniczy = UdrGetter.getFieldAsString(
                documentDescription, "AirlineTicket").trim();
        if (biletLotniczy.length() > 0) {
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(biletLotniczy, 87));
        }
        String pcmTekstDokNumerNipuNabywcy = UdrGetter.getFieldAsString(
                documentDescription, "CustomerNip").trim();
        if (pcmTekstDokNumerNipuNabywcy.length() > 0) {
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(pcmTekstDokNumerNipuNabywcy, 120));
        }

        String receiptWeightTotal = "ReceiptWeightTotal";
        if (doc.hasField(receiptWeightTotal)
                && doc.getFieldBigDecimalValue(receiptWeightTotal) != null) {
            // The total weight is stored with three decimals under meaning 195.
            String temp = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue(receiptWeightTotal)).toStringFormatted("0.000");
            dok72Edytor.tekstyDok.add(new Pcm72TekstDok(temp, 195));
        }

        if (doc.hasField("CustomerPrintData")) {
            // Customer print data is split by TCustomersFactory into meaning-to-text pairs. Null
            // texts are skipped, and the map's iteration order decides the order of the texts.
            HashMap<Integer, String> opisKlienta = TCustomersFactory.daneKlienta2DescPcm(
                    doc.getFieldStructValue("CustomerPrintData"));
            Set<Integer> znaczenia = opisKlienta.keySet();

            for (Integer znaczenie : znaczenia) {
                String tekst = opisKlienta.get(znaczenie);
                if (tekst != null) {
                    
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(tekst, znaczenie));
                }
            }
        }
        if (doc.hasField("TaxPayerPrintData")) {
            // Tax payer print data is handled the same way through danePlatnika2DescPcm.
            HashMap<Integer, String> platnik = TCustomersFactory.danePlatnika2DescPcm(
                    doc.getFieldStructValue("TaxPayerPrintData"));
            Set<Integer> znaczenia = platnik.keySet();

            for (Integer znaczenie : znaczenia) {
                String tekst = platnik.get(znaczenie);
                if (tekst != null) {
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(tekst, znaczenie));
                }
            }
        }
        {   // informacja o zamowieniu klienta

            String ocfc = "orderfromcustomerinfo";
            // A customer-order link adds a meaning-28 text "number z date" and a meaning-137 text
            // with the related external id, which must be numeric. Related type 35 also sets
            // idDokZamOdb. Two text templates of meanings 28 and 29 are prepared for the related
            // Dokid.
            if (doc.hasField(ocfc) && doc.getFieldStructValue(ocfc) != null) {
                UdrStruct aa = doc.getFieldStructValue(ocfc);
                if (aa.hasField("releateddocnumber")) {
                    String releateddocnumberStr = aa.getFieldStringValue("releateddocnumber");
                    IDateTime releatedDateTime = TDateTimeFactory.createDateTime(aa.getFieldDateValue("relateddatetime"));
                    String komentarz28 = releateddocnumberStr + " z " + releatedDateTime.toStringFormatted("YYYY-MM-dd");
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(komentarz28, 28));
                    String releatedExternalidStr = aa.getFieldStringValue("releatedexternalid");
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(
                            releatedExternalidStr,
                            137));
                    Integer releateddoctypeId = aa.getFieldIntegerValue("relateddoctype");
                    Integer releatedExternalidInt = Integer.valueOf(releatedExternalidStr);
                    if (releateddoctypeId == 35) {
                        dok72Edytor.idDokZamOdb = releatedExternalidInt;
                    }
                    dok72Edytor.tekstDokZamOdb28 = new Pcm72TekstDok();
                    dok72Edytor.tekstDokZamOdb28.setDokid(releatedExternalidInt);
                    dok72Edytor.tekstDokZamOdb28.setZnaczenie(28);
                    dok72Edytor.tekstDokZamOdb29 = new Pcm72TekstDok();
                    dok72Edytor.tekstDokZamOdb29.setDokid(releatedExternalidInt);
                    dok72Edytor.tekstDokZamOdb29.setZnaczenie(29);
                }

            }
        }
        {//danePaliwowe

            String ocfc = "PetroDescription";

            // Petrol data: the registration number (11) and the driver (12) go into their own
            // fields, capped at 255 characters. Meter info (9), car type (10) and station comment
            // (8) go into the general text list uncapped.
            if (doc.hasField(ocfc) && doc.getFieldStructValue(ocfc) != null) {
                String dataType;
                String value;
                UdrStruct aa = doc.getFieldStructValue(ocfc);
                dataType = "CarRegistrationNumber";
                if (aa.hasField(dataType)) {
                    value = aa.getFieldStringValue(dataType);
                    value = TTools.strMax(value, 255);
                    dok72Edytor.tekstNrRejestracyjny = new Pcm72TekstDok(value, 11);
                }
                dataType = "CarMeterInfo"; // (Stan licznika ). 
                if (aa.hasField(dataType)) {
                    value = aa.getFieldStringValue(dataType);
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(value, 9));
                }
                dataType = "CarType"; //  (Rodzaj samochodu  ). 
                if (aa.hasField(dataType)) {
                    value = aa.getFieldStringValue(dataType);
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(value, 10));
                }
                dataType = "DriverName"; //  (Dane kierowcy  ). 
                if (aa.hasField(dataType)) {
                    value = aa.getFieldStringValue(dataType);
                    value = value.trim();
                    value = TTools.strMax(value, 255);
                    dok72Edytor.tekstDokDaneKierowcy = new Pcm72TekstDok(value,
                            12);
                }
                dataType = "StationComment";
                if (aa.hasField(dataType)) {
                    value = aa.getFieldStringValue(dataType);
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(value, 8));
                }

            }
        }
        // DeliveryDriverExtId - pusty lub brak pola: nie zapisujemy tekstu o znaczeniu 209
        String deliveryDriverExtId = UdrGetter.getFieldAsString(doc, "DeliveryDriverExtId").trim();
        if (deliveryDriverExtId.length() > 0) {
            Pcm72TekstDok tekstDok209_ExternalId = new Pcm72TekstDok(deliveryDriverExtId, 209);
            dok72Edytor.tekstyDok.add(tekstDok209_ExternalId);
        }
        // Payment totals are moved to header slots with a shift: kwota2→Kwota4, kwota6→Kwota5,
        // kwota5→Kwota6, kwota4→Kwota7 and kwota7→Kwota11. kwota8, kwota9, kwota10 and kwota12
        // keep their slot numbers.
        if (typDokPcm == 21 || typDokPcm == 75 || typDokPcm == 112) {
            dok72Edytor.dok.setKwota4(kwota2);
            dok72Edytor.dok.setKwota5(kwota6);
            dok72Edytor.dok.setKwota6(kwota5);
            dok72Edytor.dok.setKwota7(kwota4);
            dok72Edytor.dok.setKwota8(kwota8);
            dok72Edytor.dok.setKwota9(kwota9);
            dok72Edytor.dok.setKwota10(kwota10);
            dok72Edytor.dok.setKwota11(kwota7);
            dok72Edytor.dok.setKwota12(kwota12);

            if (typDokPcm == 21 || typDokPcm == 112) {

                // PrinterStatus 0 stores -1 in Param1; any other status stores the fiscal number.
                if (doc.getFieldIntegerValue("PrinterStatus") == 0) {
                    dok72Edytor.dok.setParam1(-1);
                } else {
                    dok72Edytor.dok.setParam1(doc.getFieldIntegerValue("FiscalNumber"));
                }

                try {
                    // The shift number is the second int of the shiftid identifier. A missing
                    // field throws UdrException, which leaves Param2 at 0.
                    int nrZmiany = TUdrIdFactory.createIdFactory().getIntTabFromId(
                            doc.getFieldIdentifierValue("shiftid"))[1];
                    dok72Edytor.dok.setParam2(nrZmiany);
                } catch (UdrException e) {
                    // NOP
                }

                if (doc.hasField("PrinterReportNumber") && doc.getFieldObjectValue("PrinterReportNumber") != null) {
                    dok72Edytor.tekstyDok.add(new Pcm72TekstDok(doc.getFieldIntegerValue("PrinterReportNumber").toString(),
                            138));
                }

            }
        }

        // dane nabywcy i platnika tylko gdy nie ma eksportu PCL
        if (trybPclExport == TrybPclExport.Brak) {
            // Blank ids are ignored. A NumberFormatException from the mapping is printed and
            // leaves KontrId or PlatnikId unset.
            String neighborhoodExternalId = "CustomerExtId";
            if (doc.hasField(neighborhoodExternalId)
                    && doc.getFieldObjectValue(neighborhoodExternalId) != null) {
                String sExternalId = doc.getFieldStringValue(neighborhoodExternalId);
                if (sExternalId.length() > 0) { // pole != ''
                    try {
                        dok72Edytor.KontrId
                                = keys.getPcmKontrId(sExternalId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            neighborhoodExternalId = "TaxPayerExtId";
            if (doc.hasField(neighborhoodExternalId)
                    && doc.getFieldObjectValue(neighborhoodExternalId) != null) {
                String sExternalId = doc.getFieldStringValue(neighborhoodExternalId);
                if (sExternalId.length() > 0) { // pole != ''
                    try {
                        dok72Edytor.PlatnikId
                                = keys.getPcmKontrId(sExternalId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // customercardcode may stay null; the trims below turn null into an empty string, so the
        // checks only test length.
        String cccustomercardcode = null;
        if (doc.hasField("customercardcode")) {
            cccustomercardcode = doc.getFieldStringValue("customercardcode");
        }
        String cccustomernumber = "";
        if (doc.hasField("cccustomernumber") && doc.getFieldObjectValue("cccustomernumber") != null) {
            cccustomernumber = doc.getFieldStringValue("cccustomernumber");
            // A customer number with leading zeros is normalised through BigInteger, so 000123
            // becomes 123. Non-numeric input keeps its original form.
            if (cccustomernumber.startsWith("0")) {
                try {
                    cccustomernumber = new BigInteger(cccustomernumber).toString();
                } catch (Throwable thr) {
                // NOP
                }
            }
        }
        String cardCodeTrim = (cccustomercardcode != null) ? cccustomercardcode.trim() : "";
        String customerNumberTrim = (cccustomernumber != null) ? cccustomernumber.trim() : "";
        // Card texts are written only when a card code is present. Meaning 33 encodes the card
        // code with the customer number, or with itself when there is no number.
        if (cardCodeTrim.length() != 0) {

            if (customerNumberTrim.length() == 0) {
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setTekst(TPcmDbParagon.codeCustomerCardNumberToTekstDok(
                        cccustomercardcode,
                        cccustomercardcode));
                tekstDok.setZnaczenie(33);
                dok72Edytor.tekstyDok.add(tekstDok);
            } else if (customerNumberTrim.length() != 0) {
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                tekstDok.setTekst(TPcmDbParagon.codeCustomerCardNumberToTekstDok(
                        cccustomercardcode
                        , cccustomernumber));
                tekstDok.setZnaczenie(33);
                dok72Edytor.tekstyDok.add(tekstDok);
            }

            // With loyalty accounts on and type 21 or 55, meaning 129 stores the customer number,
            // or the card code when there is none, with leading zeros cleared.
            if (chage_kn == true
                    && (typDokPcm == 21
                    || typDokPcm == 55)) {
                Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                String temp = null;
                if (customerNumberTrim.length() != 0) {
                    temp = cccustomernumber;
                } else {
                    temp = cccustomercardcode;
                }
                tekstDok.setTekst(Pcm72KartaLoj.clearLeadingZeros(temp));
                tekstDok.setZnaczenie(129);
                dok72Edytor.tekstyDok.add(tekstDok);
            }
        }

        String allsubingredientinfotable = "allsubingredientinfotable";

        // Every sub-recipe link must carry releatedexternalid. The first one without it aborts the
        // save with a message naming the related POS id and receipt number.
        if (doc.hasField(allsubingredientinfotable)) {
            for (int i = 0; i < doc.getFieldTableValue(allsubingredientinfotable).getCount(); ++i) {
                UdrStruct poz = (UdrStruct) doc.getFieldTableValue(allsubingredientinfotable).getValue(i);
                String releatedexternalidStr = poz.getFieldStringValue("releatedexternalid");
                if (releatedexternalidStr == null || releatedexternalidStr.length() == 0) {
                    Integer relatedsystemnumberInt = poz.getFieldIntegerValue("relatedsystemnumber");
                    Integer relatedposidInt = poz.getFieldIntegerValue("relatedposid");
                    String exceptionStr = "Paragon " + doc.getFieldStringValue("docnumber") 
                            + " nie może zostać zapisany."
                            + " Paragon jest powiązany recepturą [PosId = " + relatedposidInt 
                            + " ReceiptId=" + relatedsystemnumberInt 
                            + "] która ma externalId = NULL."
                            + " Sprawdź czy jest ona aktywna. ";
                    throw new Exception(exceptionStr);
                }
                
                dok72Edytor.powiazanePodReceptury.add(new TPcmPowiazaniaReceptur(poz));

                Integer relatedtypeInt = poz.getFieldIntegerValue("relatedtype");
                // Related type 4 also adds a meaning-105 text pointing at the related Dokid.
                if (relatedtypeInt == 4) {
                    Pcm72TekstDok tekstowe_powiazanie_dokumentów = new Pcm72TekstDok();
                    tekstowe_powiazanie_dokumentów.setDokid(Integer.valueOf(releatedexternalidStr));
                    tekstowe_powiazanie_dokumentów.setZnaczenie(105);
                    dok72Edytor.powiazaneReceptury.add(tekstowe_powiazanie_dokumentów);
                }
                
            }
            // malejaco wg poziomu
            Collections.sort(dok72Edytor.powiazanePodReceptury, new Comparator<TPcmPowiazaniaReceptur>() {
                // For example, levels 1, 3 and 2 are ordered 3, 2, 1, so the highest level comes
                // first.
                public int compare(TPcmPowiazaniaReceptur o1, TPcmPowiazaniaReceptur o2) {
                    return Integer.compare(o2.getLevel(), o1.getLevel());
                }
            });
        }

        // Warehouse totals come from fillMag with the cenaMag prices, and detail totals from
        // fillDet over the sold items. Detail values are rounded to two places below.
        UdrStruct magaz = TPcmDbParagon.fillMag(docItemsSold, docAspects, cenaMag, false);
        IVatRateValuesTab detail = TPcmDbParagon.fillDet(docItemsSold, false, null);

        // For type 10 the header amounts come from warehouse prices: Razem = nettomag +
        // podatekmag, and both paid fields equal it.
        if (typDokPcm == 10) {
            dok72Edytor.dok.setNetto(magaz.getFieldBigDecimalValue("nettomag"));
            dok72Edytor.dok.setPodatek(magaz.getFieldBigDecimalValue("podatekmag"));
            dok72Edytor.dok.setRazem(dok72Edytor.dok.getNetto().add(dok72Edytor.dok.getPodatek()));
            dok72Edytor.dok.setDoZaplaty(dok72Edytor.dok.getRazem());
            dok72Edytor.dok.setZaplacono(dok72Edytor.dok.getRazem());
        }
        dok72Edytor.dok.setNettoMag(magaz.getFieldBigDecimalValue("nettomag"));
        dok72Edytor.dok.setPodatekMag(magaz.getFieldBigDecimalValue("podatekmag"));
        dok72Edytor.dok.setNettoDet(detail.getTotalNetto().round(2).asBigDecimal());
        dok72Edytor.dok.setPodatekDet(detail.getTotalVat().round(2).asBigDecimal());
        // Always true here, so returned VAT is always subtracted inside przygotujRozbicieDok.
        boolean rozbijDokZwrotu = true;
        HashMap<Integer, UdrStruct> selectedVatRateRecordMagCtrlNetto = new HashMap<>();
        // Type 10 only: per-rate warehouse totals keyed by Stawka replace the POS netto and VAT in
        // the breakdown.
        if (typDokPcm == 10) {
            UdrTable netto_podatek = TPcmDbParagon.wyliczRozbicieDokWCenachMag(
                    docItemsSold, docAspects, cenaMag, false, docAspects.getLogger());
            for (int i = 0; i < netto_podatek.getCount(); ++i) {
                UdrStruct item = (UdrStruct) netto_podatek.getValue(i);
                selectedVatRateRecordMagCtrlNetto.put(
                        item.getFieldIntegerValue("Stawka"), item);
            }
        }
        dok72Edytor.rozbicieDok = przygotujRozbicieDok(rozbijDokZwrotu,
                docItemsSold, doc.getFieldTableValue("VatRateInfo")
                , TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("DepositSold"))
                , docAspects, selectedVatRateRecordMagCtrlNetto, detail);
        // Loyalty entries use the same prefix routing as the position rules. Here an unparseable
        // id is swallowed and the entry skipped, instead of failing the save.
        UdrTable loyaltyPointsTable = doc.getFieldTableValue("LoyaltyPointsTable");
        for (int i = 0; i < loyaltyPointsTable.getCount(); ++i) {
            UdrStruct poz = (UdrStruct) loyaltyPointsTable.getValue(i);
            Integer ruleId = null;
            int type = poz.getFieldIntegerValue("Type");
            int ordinal = poz.getFieldIntegerValue("Ordinal");
            try {
                String ruleExtId = poz.getFieldStringValue("RuleExtId");
                if (trybExportTo == TrybExportTo.PCMarket) {
                    if (ruleExtId.startsWith("P") || ruleExtId.startsWith("L")) {
                        continue;
                    }
                } else if (trybExportTo == TrybExportTo.ApiMarket) {
                    if (ruleExtId.startsWith("P")) {
                        ruleExtId = ruleExtId.replaceFirst("P", "");
                    } else {
                        continue;
                    }
                } else if (trybExportTo == TrybExportTo.LoyaltyPoint) {
                    if (ruleExtId.startsWith("L")) {
                        ruleExtId = ruleExtId.replaceFirst("L", "");
                    } else {
                        continue;
                    }
                }

                ruleId = Integer.parseInt(ruleExtId);
            } catch (RuntimeException e) {
                // NOP 
            }
            if (ruleId != null) {

                // Loyalty accounts use the account-aware builder; otherwise the simpler points and
                // rules builder is used.
                if (chage_kn == true) {
                    przygotujRozbiciePunktowDlaKont(dok72Edytor, poz, ruleId, type, ordinal);
                } else {
                    przygotujRozbiciePunktow(dok72Edytor, poz, ruleId, type, ordinal);
                }
            }
        }
        if (chage_LibParagon == true) {
            // The library receipt is prepared with the value 10 and the resource's last added id,
            // and only when the flag survived the edit check.
            dok72Edytor.par = TLibParagon.przygotuj(
                    doc
                    , kasaId
                    , 10
                    , resource
                    , resource.getLastAddedIdSql());
        }
        // Deleted items produce a separate storno header of type 60 with its own positions, totals
        // and VAT breakdown. No amount discounts are applied (null map), and metoda is 0.
        if (deletedDocItems.getCount() > 0) {

            UdrStruct magaz_storno = TPcmDbParagon.fillMag(deletedDocItems, docAspects, cenaMagSrtno, true);
            IVatRateValuesTab detail_storno = TPcmDbParagon.fillDet(deletedDocItems, false, null);
            int ilosc_storno = 0;

            ArrayList<TBasicUdrStruct> poz72_storno = TPcmDbParagon.fillPozDok(deletedDocItems, docAspects.getKeyMapping(), resource, null, 0, cenaMagSrtno, Pcm72PozDokMetoda.metJakParagon, typDokPcm, chage_kn, trybPclExport);
            for (int i = 0; i < poz72_storno.size(); ++i) {
                TBasicUdrStruct m72Rec = poz72_storno.get(i);
                dok72Edytor.stornoPozycjeDok.add(new Pcm72PozDok(m72Rec));
            }
            INumber brutto_storno = TNumbersFactory.ZERO;
            INumber netto_storno = TNumbersFactory.ZERO;
            for (int i = 0; i < deletedDocItems.getCount(); ++i) {
                UdrStruct poz = (UdrStruct) deletedDocItems.getValue(i);

                // Storno gross and net are plain sums over the deleted items, and VAT is their
                // difference. For example, gross 12.30 and net 10.00 give 2.30.
                brutto_storno = brutto_storno.add(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("TotalBrutto")));
                netto_storno = netto_storno.add(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("TotalNetto")));
                ilosc_storno += 1;
            }
            // The storno header copies warehouse, user, dates and time from the main header. All
            // Kwota and service slots are zero, and Razem, DoZaplaty and Zaplacono carry the
            // storno gross.
            dok72Edytor.stornoDok = new Pcm72Dok();
            dok72Edytor.stornoDok.setMagid(dok72Edytor.dok.getMagid());
            dok72Edytor.stornoDok.setUzid(dok72Edytor.dok.getUzid());
            dok72Edytor.stornoDok.setKolejnyWDniu(0);
            dok72Edytor.stornoDok.setParam1(0);
            dok72Edytor.stornoDok.setParam2(0);
            dok72Edytor.stornoDok.setParam3(dok72Edytor.dok.getParam3());
            dok72Edytor.stornoDok.setParam4(0);
            dok72Edytor.stornoDok.setParam5(0);
            dok72Edytor.stornoDok.setParam6(dok72Edytor.dok.getParam3());
            dok72Edytor.stornoDok.setOpcja1(0);
            dok72Edytor.stornoDok.setOpcja2(0);
            dok72Edytor.stornoDok.setOpcja3(0);
            dok72Edytor.stornoDok.setOpcja4(0);
            if (vatMarkup == 1) { // 1 oznacza ze doc ma wyliczany vatMarkup
                dok72Edytor.stornoDok.setOpcja7(1);
            }
            dok72Edytor.stornoDok.setData(dok72Edytor.dok.getData());
            dok72Edytor.stornoDok.setDataDod(dok72Edytor.dok.getDataDod());
            dok72Edytor.stornoDok.setDataPom(dok72Edytor.dok.getDataPom());
            dok72Edytor.stornoDok.setTypDok(60);
            dok72Edytor.stornoDok.setRabatProc(TNumbersFactory.ZERO);
            INumber podatek_storno = brutto_storno.subtract(netto_storno);
            dok72Edytor.stornoDok.setNetto(netto_storno);
            dok72Edytor.stornoDok.setPodatek(podatek_storno);
            dok72Edytor.stornoDok.setNettoMag(magaz_storno.getFieldBigDecimalValue("nettomag"));
            dok72Edytor.stornoDok.setPodatekMag(magaz_storno.getFieldBigDecimalValue("podatekmag"));
            dok72Edytor.stornoDok.setNettoDet(detail_storno.getTotalNetto().round(2));
            dok72Edytor.stornoDok.setPodatekDet(detail_storno.getTotalVat().round(2));
            dok72Edytor.stornoDok.setRazem(brutto_storno);
            dok72Edytor.stornoDok.setDoZaplaty(brutto_storno);
            dok72Edytor.stornoDok.setZaplacono(brutto_storno);
            dok72Edytor.stornoDok.setKwota1(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota2(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota3(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota4(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota5(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota6(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota7(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota8(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota9(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota10(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota11(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setKwota12(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setNettoUslugi(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setPodatekUslugi(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setPodatekDetUslugi(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setNettoDetUslugi(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setNettoMagUslugi(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setPodatekMagUslugi(TNumbersFactory.ZERO);
            dok72Edytor.stornoDok.setTerminPlat(0);
            dok72Edytor.stornoDok.setCenyZakBrutto(0);
            dok72Edytor.stornoDok.setCenySpBrutto(1);
            dok72Edytor.stornoDok.setEksportFK(0);
            dok72Edytor.stornoDok.setFormaPlat(0);
            dok72Edytor.stornoButto = brutto_storno;
            dok72Edytor.stornoPozIlosc = ilosc_storno;

            // The storno breakdown uses DeletedVatRateInfo, a zero deposit and no warehouse
            // overrides.
            dok72Edytor.stornoRozbicieDok = przygotujRozbicieDok(
                    rozbijDokZwrotu,
                    deletedDocItems,
                    doc.getFieldTableValue("DeletedVatRateInfo"),
                    TNumbersFactory.ZERO,
                    docAspects,
                    new HashMap<Integer, UdrStruct>(),
                    detail_storno);
        }
        // Rate-log entries without CurrencyExtId cannot be linked. They are logged as warnings
        // only when a journal is given. The entry's index becomes its znaczenie.
        if (doc.hasField("ReceiptRateLogEntries")) {
            UdrTable kursyZapisFrames = doc.getFieldTableValue("ReceiptRateLogEntries");
            for (int i = 0; i < kursyZapisFrames.getCount(); ++i) {
                UdrStruct poz = (UdrStruct) kursyZapisFrames.getValue(i);

                Integer currencyId = poz.getFieldIntegerValue("CurrencyId");
                Integer currencyExtId = null;
                if (poz.hasField("CurrencyExtId")) {
                    currencyExtId = poz.getFieldIntegerValue("CurrencyExtId");
                }
                if (currencyExtId != null) {
                    Pcm72DokKurs dokKurs = new Pcm72DokKurs();
                    dokKurs.setZnaczenie(i);
                    dokKurs.setWalId(currencyExtId);
                    dokKurs.setKurs(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("Rate")));
                    if (poz.getFieldObjectValue("Date") != null) {
                        dokKurs.setData(TDateTimeFactory.createDateTime(poz.getFieldDateValue("Date")));
                    }
                    if (poz.getFieldObjectValue("TableNumber") != null) {
                        dokKurs.setNrTabeli(poz.getFieldStringValue("TableNumber"));
                    }
                    dok72Edytor.dokKurs.add(dokKurs);
                } else if (journal != null) {
                    journal.logEvent(Level.WARNING, "Eksport historii z tabeli ReceiptRateLog (PcPos7) dla waluty o ID="
                            + currencyId.intValue()
                            + " do tabeli DokKurs (Pcm) był niemożliwy, ponieważ nieznany jest ExternalId (ID waluty po stronie Pcm) !!");
                }
            }
        }
        if (doc.hasField("PartieUtworzonePrzezReceptury")) {
            for (int i = 0; i < doc.getFieldTableValue("PartieUtworzonePrzezReceptury").getCount(); ++i) {
                UdrStruct poz = (UdrStruct) doc.getFieldTableValue("PartieUtworzonePrzezReceptury").getValue(i);

                // Lots created by recipes are passed through as Pcm72PrtMag records built directly
                // from their structs.
                dok72Edytor.partieUtworzonePrzezReceptury.add(new Pcm72PrtMag(poz));
            }
        }
        // Bills are built only for type 21, each as a type-54 header. A missing Type counts as 0
        // and selects Opcja2 6, while types 1, 2 and 3 select 16, 21 and 17.
        if (typDokPcm == 21) {
            UdrTable billInfo = doc.getFieldTableValue("BillInfo");
            for (int i = 0; i < billInfo.getCount(); ++i) {
                UdrStruct poz = (UdrStruct) billInfo.getValue(i);
                TPcmDokumentDaneDoZapisu.TDaneRachunku daneRachunku
                        = new TPcmDokumentDaneDoZapisu.TDaneRachunku();
                daneRachunku.rachunek.clearChangeFlag();
                daneRachunku.tFormaPlatnosciEdytor
                        = new TPcmDbParagon.TPlatnosciZaRachunki();
                daneRachunku.tdFormyPlatnosciList = new ArrayList<>();
                if (poz.hasField("CurrencyInfo")) {
                    UdrTable currencyInfoTab = poz.getFieldTableValue("CurrencyInfo");
                    daneRachunku.tdFormyPlatnosciList = TPcmDbParagon.createTekstDokFormyPlatnosciLista(
                            currencyInfoTab
                            , docAspects.getKeyMapping()
                            , trybPclExport != TrybPclExport.Brak ? true : false);
                    daneRachunku.tFormaPlatnosciEdytor = new TPcmDbParagon.TPlatnosciZaRachunki(currencyInfoTab);
                }
                INumber value = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("Value"));
                INumber interest = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("Interest"));
                INumber fee = TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("Fee"));
                Integer typ = poz.getFieldIntegerValue("Type");
                if (typ == null) {
                    typ = 0;
                }
                int opcja2Int = 6;
                switch (typ) {
                    case 1: {
                        opcja2Int = 16;
                        break;
                    }
                    case 2: {
                        opcja2Int = 21;
                        break;
                    }
                    case 3: {
                        opcja2Int = 17;
                        break;
                    }
                }

                // Each bill copies warehouse, user, dates and time from the main header and gets a
                // fixed TerminPlat of 1.
                daneRachunku.rachunek.setMagid(dok72Edytor.dok.getMagid());
                daneRachunku.rachunek.setUzid(dok72Edytor.dok.getUzid());
                daneRachunku.rachunek.setData(dok72Edytor.dok.getData());
                daneRachunku.rachunek.setDataDod(dok72Edytor.dok.getDataDod());
                daneRachunku.rachunek.setDataPom(dok72Edytor.dok.getDataPom());
                daneRachunku.rachunek.setParam3(dok72Edytor.dok.getParam3());
                daneRachunku.rachunek.setTypDok(54);
                daneRachunku.rachunek.setOpcja2(opcja2Int);
                daneRachunku.rachunek.setTerminPlat(1);
                daneRachunku.rachunek.setKwota1(value.asBigDecimal());
                daneRachunku.rachunek.setKwota2(interest.asBigDecimal());
                daneRachunku.rachunek.setKwota3(fee.asBigDecimal());
                // Razem = value + interest + fee, so 100 + 2.50 + 1.00 gives 103.50.
                daneRachunku.rachunek.setRazem(value.add(interest.add(fee)));
                // Cheque, card, coupon and transfer amounts are copied only when the bill was paid
                // with forms other than the default.
                if (daneRachunku.tFormaPlatnosciEdytor != null
                        && daneRachunku.tFormaPlatnosciEdytor.isExistsOtherForms()) {
                    daneRachunku.rachunek.setKwota4(daneRachunku.tFormaPlatnosciEdytor.cheque.asBigDecimal());
                    daneRachunku.rachunek.setKwota5(daneRachunku.tFormaPlatnosciEdytor.card.asBigDecimal());
                    daneRachunku.rachunek.setKwota6(daneRachunku.tFormaPlatnosciEdytor.coupon.asBigDecimal());
                    daneRachunku.rachunek.setKwota11(daneRachunku.tFormaPlatnosciEdytor.moneyTransfer.asBigDecimal());
                }
                // Reason, Barcode and Issuer are carried over as powod1, powod2 and kasjer.
                daneRachunku.powod1 = poz.getFieldStringValue("Reason");
                daneRachunku.powod2 = poz.getFieldStringValue("Barcode");
                daneRachunku.kasjer = poz.getFieldStringValue("Issuer");
                dok72Edytor.rachunki.add(daneRachunku);
            }

        }
        return dok72Edytor;
    }

    /**
     * Loyalty builder without accounts. Type 0 entries become a points row keyed by the rule id,
     * and their points are added to totalLoyaltyPts. Any other type becomes a rule row with its
     * discount, text and order. That discount counts toward totalLoyaltyPts only when the header's
     * Opcja3 is 1, so Opcja3 must already be set.
     */
    private static void przygotujRozbiciePunktow(TPcmDokumentDaneDoZapisu danePcmPosa
            , UdrStruct lpoz
            , Integer akcjeId
            , int typArg
            , int ordinal)
            throws EInvalidDateTimeException, UdrException {
        if (typArg == 0) {
            Pcm72DokPunkty dokPunkty = new Pcm72DokPunkty();
            dokPunkty.setTyp(akcjeId);
            dokPunkty.setKiedy(TDateTimeFactory.createDateTime().asDateOnly());
            dokPunkty.setKwota(TNumbersFactory.createNumber(lpoz.getFieldBigDecimalValue("points")));
            danePcmPosa.totalLoyaltyPts = danePcmPosa.totalLoyaltyPts.add(dokPunkty.getKwota());
            danePcmPosa.dokPunkty.add(dokPunkty);
        } else {
            INumber rabat = TNumbersFactory.createNumber(lpoz.getFieldBigDecimalValue("Discount"));
            String secondArg = lpoz.getFieldStringValue("Str1");
            Pcm72RegulaDok regulaDok = new Pcm72RegulaDok();
            regulaDok.setRegulaId(akcjeId);
            regulaDok.setWartosc(rabat);
            regulaDok.setTekst(secondArg);
            regulaDok.setKolejnosc(ordinal);
            int docKwota3int = danePcmPosa.dok.getOpcja3();
            if (docKwota3int == 1) {
                danePcmPosa.totalLoyaltyPts = danePcmPosa.totalLoyaltyPts.add(rabat);
            }
            danePcmPosa.regulaDok.add(regulaDok);
        }
    }

    /**
     * Loyalty builder with accounts. The first non-null account id seen becomes the document's
     * KontoId; a non-numeric id throws. Type 0 becomes a points rule, and type 1 with RuleType 10
     * a fiscal-present rule; both add their value to totalLoyaltyPts. Everything else becomes a
     * PCL rule that adds nothing. Each rule also gets its per-position details.
     */
    private static void przygotujRozbiciePunktowDlaKont(
            TPcmDokumentDaneDoZapisu danePcmPosa
            , UdrStruct lpoz
            , Integer akcjeId
            , int typArg
            , int ordinal)
            throws EInvalidDateTimeException, UdrException {
        Integer accountExternalId = null;
        if (lpoz.hasField("AcccountExternalId") && lpoz.getFieldStringValue("AcccountExternalId").length() > 0) {
            accountExternalId = Integer.valueOf(lpoz.getFieldStringValue("AcccountExternalId"));
        }
        if (danePcmPosa.KontoId == null) {
            danePcmPosa.KontoId = accountExternalId;
        }
        Pcm72RegulaDok reguladok = null;
        if (typArg == 0) {
            reguladok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPointsRule(
                    null,
                    lpoz, 
                    akcjeId, 
                    ordinal,
                    accountExternalId
                    , danePcmPosa.dok.getData());
            danePcmPosa.totalLoyaltyPts = danePcmPosa.totalLoyaltyPts.add(reguladok.getWartosc());
        } else if (typArg == 1 && lpoz.getFieldIntegerValue("RuleType").intValue() == 10) {
            reguladok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asFiscalPresent(
                    null
                    , lpoz
                    , akcjeId
                    , ordinal
                    , accountExternalId
                    , danePcmPosa.dok.getData());
            danePcmPosa.totalLoyaltyPts = danePcmPosa.totalLoyaltyPts.add(reguladok.getWartosc());
        } else {
            reguladok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPCLRule(
                    null
                    , lpoz
                    , akcjeId
                    , ordinal
                    , accountExternalId
            );
        }
        reguladok.setRegulaPozDokList(TPcmZapisPunktowLojalnosciowych121.PrepareRegulaPozDokSzczeg.asPozDokSzczegList(lpoz));

        danePcmPosa.regulaDok.add(reguladok);
    }

    /**
     * Builds the per-rate VAT breakdown. Each POS rate row is mapped to a Pcm rate and takes
     * detail values from the matching detail level, or its own values when none matches. Returned
     * VAT is then subtracted, and warehouse totals may override the result. Rates left over in the
     * return map become rows of negated returns. Leftover warehouse rates that carry nettodet
     * become rows with zero detail VAT.
     */
    public static ArrayList<Pcm72RozbicieDok> przygotujRozbicieDok(boolean rozbijDokZwrotu
            , UdrTable docItems
            , UdrTable pcmPosVatRateInfo
            , INumber depositSold
            , PcmRetailDocAspects docAspects
            , HashMap<Integer, UdrStruct> selectedVatRateRecordMagCtrlNetto
            , IVatRateValuesTab detail
    ) throws Exception {
        ArrayList<Pcm72RozbicieDok> rozbicie_lista = new ArrayList<>();
        HashMap<Integer, INumber[]> zwrotVat = new HashMap<>();
        if (rozbijDokZwrotu) {
            // The return map holds one array per rate; elements 1 and 2 are the returned netto and
            // VAT, and element 0 is not read here.
            zwrotVat = TPcmDbApi.packageReturnVatInfo(docItems, depositSold);
        }
        for (int i = 0; i < pcmPosVatRateInfo.getCount(); ++i) {
            Pcm72RozbicieDok dokRozbicie = new Pcm72RozbicieDok();
            UdrStruct poz = (UdrStruct) pcmPosVatRateInfo.getValue(i);
            dokRozbicie.setStawka(docAspects.getKeyMapping().getPcmStawka(
                    poz.getFieldStringValue("VatRateExtId")));
            dokRozbicie.setNetto(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("netto")));
            dokRozbicie.setPodatek(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("vat")));
            ISingleVatRateInfo detailPos = null;
            // Detail levels are matched as follows: tax-free pairs with rate -1, technical zero
            // with -3, and otherwise the numeric rate moved two decimal places must equal Stawka.
            // For example, a numeric value of 0.08 matches Stawka 8.
            for (int j = 0; j < detail.getVatLevelsCount(); ++j) {
                ISingleVatRateInfo vatLeve = detail.getVatLevelInfo(j);
                if (vatLeve.getVatRate().isTaxFree() && dokRozbicie.getStawka() == -1) {
                    detailPos = vatLeve;
                    break;
                } else if (vatLeve.getVatRate().isZeroTechniczne() && dokRozbicie.getStawka() == -3) {
                    detailPos = vatLeve;
                    break;
                } else {
                    int xx = vatLeve.getVatRate().getNumericValue().moveDecimalPoint(2).asInt();
                    if (xx == dokRozbicie.getStawka()) {
                        detailPos = vatLeve;
                        break;
                    }
                }
            }
            if (detailPos != null) {
                dokRozbicie.setNettoDet(detailPos.getNetto());
                dokRozbicie.setPodatekDet(detailPos.getVat());
            } else {
                dokRozbicie.setNettoDet(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("netto")));
                dokRozbicie.setPodatekDet(TNumbersFactory.createNumber(poz.getFieldBigDecimalValue("vat")));
            }
            // For example, a rate row with netto 100 and VAT 23 and returns of 10 netto and 2.30
            // VAT becomes 90 and 20.70.
            if (zwrotVat.containsKey(dokRozbicie.getStawka())) {
                INumber zwrotyVat[] = zwrotVat.get(dokRozbicie.getStawka());
                INumber vatNetto = dokRozbicie.getNetto().subtract(zwrotyVat[1]);
                INumber vatPodatek = dokRozbicie.getPodatek().subtract(zwrotyVat[2]);
                dokRozbicie.setNetto(vatNetto);
                dokRozbicie.setPodatek(vatPodatek);
            }
            if (selectedVatRateRecordMagCtrlNetto.containsKey(dokRozbicie.getStawka())) {
                UdrStruct tmp = selectedVatRateRecordMagCtrlNetto.get(dokRozbicie.getStawka());
                dokRozbicie.setNetto(TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("netto")));
                dokRozbicie.setPodatek(TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("podatek")));
            }
            // Removing handled rates leaves only the unmatched ones for the two loops below.
            selectedVatRateRecordMagCtrlNetto.remove(dokRozbicie.getStawka());
            zwrotVat.remove(dokRozbicie.getStawka());
            rozbicie_lista.add(dokRozbicie);
        }
        {
            // Returns on rates absent from the POS rate info become rows with negated returned
            // amounts. This matching has no technical-zero case.
            Set<Integer> stawki = zwrotVat.keySet();
            for (Integer stawka : stawki) {
                INumber zwrotyVat[] = zwrotVat.get(stawka);
                INumber zwrotVatNetto = zwrotyVat[1].negate();
                INumber zwrotVatPodatek = zwrotyVat[2].negate();
                Pcm72RozbicieDok dokRozbicie = new Pcm72RozbicieDok();
                dokRozbicie.setStawka(stawka);
                dokRozbicie.setNetto(zwrotVatNetto);
                dokRozbicie.setPodatek(zwrotVatPodatek);
                dokRozbicie.setNettoDet(zwrotVatNetto);
                dokRozbicie.setPodatekDet(zwrotVatPodatek);
                ISingleVatRateInfo detailPos = null;
                for (int j = 0; j < detail.getVatLevelsCount(); ++j) {
                    ISingleVatRateInfo vatLeve = detail.getVatLevelInfo(j);
                    if (vatLeve.getVatRate().isTaxFree() && dokRozbicie.getStawka() == -1) {
                        detailPos = vatLeve;
                        break;
                    } 
                    
                    int xx = vatLeve.getVatRate().getNumericValue().moveDecimalPoint(2).asInt();
                  
                    if (xx == dokRozbicie.getStawka()) {
                        detailPos = vatLeve;
                        break;
                    }
                }
                if (detailPos != null) {
                    dokRozbicie.setNettoDet(detailPos.getNetto());
                    dokRozbicie.setPodatekDet(detailPos.getVat());
                }
                rozbicie_lista.add(dokRozbicie);
            }
        }
        // Only warehouse entries carrying nettodet produce a row; the others are dropped.
        Set<Integer> stawki = selectedVatRateRecordMagCtrlNetto.keySet();
        for (Integer stawka : stawki) {

            UdrStruct tmp = selectedVatRateRecordMagCtrlNetto.get(stawka);
            if (tmp.hasField("nettodet")) {
                Pcm72RozbicieDok dokRozbicie = new Pcm72RozbicieDok();
                dokRozbicie.setStawka(stawka);
                dokRozbicie.setNetto(TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("netto")));
                dokRozbicie.setPodatek(TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("podatek")));
                dokRozbicie.setNettoDet(TNumbersFactory.createNumber(tmp.getFieldBigDecimalValue("nettodet")));
                dokRozbicie.setPodatekDet(TNumbersFactory.ZERO);
                rozbicie_lista.add(dokRozbicie);
            }
        }
        return rozbicie_lista;
    }

    /**
     * Returns a TowId-to-price map for the items' products in warehouse magId, queried in batches
     * of 50 ids. The price is CenaMag, or zero when null. CenaEw replaces it when the item is a
     * service or prepaid product, or when cenaEw is set, in both cases only if CenaEw is not null.
     * Products without an Istw row get no entry. UdrException is rethrown as ESqlDbException.
     */
    public static HashMap<Integer, INumber> wczytajCeneMag(UdrTable docItemsSold, boolean cenaEw, int magId, KeyMapping keys, ISqlDbResource resource) throws ESqlDbException {
        try {

            String moWhere = "select I.TowId, I.CenaMag, T.CenaEw from Istw I"
                    + " join Towar T on (T.TowId=I.TowId)"
                    + " where MagId = :dMagId and I.TowId in ";
            String to_where = "";
            HashMap<Integer, INumber> resutl = new HashMap<>();
            // Records each product's POS type; when a product appears twice, the last item's type
            // wins.
            HashMap<Integer, Integer> towArgTypTowaru = new HashMap<>();
            int serwisTypTowaru = TRetailProductFactory.convertType(IProduct.ProductType.SERVICE);
            int ukladowyPrepaidTypTowaru = TRetailProductFactory.convertType(IProduct.ProductType.PREPAID);
            int ciagle = 0;
            for (int i = 0; i < docItemsSold.getCount(); ++i) {
                UdrStruct item = (UdrStruct) docItemsSold.getValue(i);
                int towId = keys.getPcmTowId(item.getFieldStringValue("ProductExtId"));
                int itemType = item.getFieldIntegerValue("ProductType");
                towArgTypTowaru.put(towId, itemType);
                // Ids are appended to a comma list, and at 50 the batch is queried and the list
                // reset. For example, 120 items run batches of 50 and 50, then a final 20 after
                // the loop.
                if (ciagle > 0) {
                    to_where += ",";
                }
                to_where += Integer.toString(towId);
                ciagle += 1;
                if (ciagle >= 50) {
                    // Product ids are written into the IN list as integers, while the warehouse id
                    // is bound as the named parameter dMagId.
                    String where = moWhere + "(" + to_where + ")";
                    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                    params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
                    UdrClosableIterator iterator
                            = TSqlDbNamedFactory.readIteratorWithRowConv(resource, where, params, null, false);
                    while (iterator.next()) {
                        UdrStruct spitem = iterator.getCurrentValue();
                        Integer poleTowId = spitem.getFieldIntegerValue("TowId");
                        INumber cena = TNumbersFactory.ZERO;
                        if (spitem.getFieldObjectValue("CenaMag") != null) {
                            cena = TNumbersFactory.createNumber(spitem.getFieldBigDecimalValue("CenaMag"));
                        }
                        // Every returned TowId came from the IN list, so this lookup finds a type
                        // recorded above.
                        int towArg_typTowaru = towArgTypTowaru.get(poleTowId);
                        if ((towArg_typTowaru == ukladowyPrepaidTypTowaru || towArg_typTowaru == serwisTypTowaru)
                                && spitem.getFieldObjectValue("CenaEw") != null) {
                            cena = TNumbersFactory.createNumber(spitem.getFieldBigDecimalValue("CenaEw"));
                        }
                        if ((cenaEw == true)
                                && spitem.getFieldObjectValue("CenaEw") != null) {
                            cena = TNumbersFactory.createNumber(spitem.getFieldBigDecimalValue("CenaEw"));
                        }
                        resutl.put(poleTowId, cena);
                    }
                    iterator.close();
                    to_where = "";
                    ciagle = 0;
                }
            }
            // Runs the last partial batch. With no items at all no query runs and the map is
            // empty.
            if (ciagle > 0) {
                String where = moWhere + "(" + to_where + ")";
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dMagId", magId));
                UdrClosableIterator iterator
                        = TSqlDbNamedFactory.readIteratorWithRowConv(resource, where, params, null, false);
                while (iterator.next()) {
                    UdrStruct spitem = iterator.getCurrentValue();
                    Integer poleTowId = spitem.getFieldIntegerValue("TowId");
                    INumber cena = TNumbersFactory.ZERO;
                    if (spitem.getFieldObjectValue("CenaMag") != null) {
                        cena = TNumbersFactory.createNumber(spitem.getFieldBigDecimalValue("CenaMag"));
                    }
                    int towArg_typTowaru = towArgTypTowaru.get(poleTowId);

                    if ((towArg_typTowaru == ukladowyPrepaidTypTowaru || towArg_typTowaru == serwisTypTowaru)
                            && spitem.getFieldObjectValue("CenaEw") != null) {
                        cena = TNumbersFactory.createNumber(spitem.getFieldBigDecimalValue("CenaEw"));
                    }
                    if ((cenaEw == true)
                            && spitem.getFieldObjectValue("CenaEw") != null) {
                        cena = TNumbersFactory.createNumber(spitem.getFieldBigDecimalValue("CenaEw"));
                    }
                    resutl.put(poleTowId, cena);
                }
                iterator.close();
            }
            return resutl;
        } catch (UdrException thr) {
            throw new ESqlDbException(thr.getMessage(), thr);
        }

    }

    /**
     * Tells whether a product's lot profile enables lots in open periods. It reads ObslugaPartii
     * for the TowId and, when that value is non-null and at most 100, checks the profile's
     * configuration. A null or larger value gives false. The resource is released afterwards when
     * zamknijResource is true.
     */
    public static boolean czyProfilPartiiTowaruWOkresieOtwartym(
            ISqlDbResource resource,
            int towId,
            boolean zamknijResource
    ) throws ESqlDbException {
        try {
            boolean partieWOkresieOtwartym = false;
            UdrClosableIterator instancjeTowaru = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    "select TowId, ObslugaPartii from Towar where TowId = " + Integer.toString(towId),
                    TSqlDbNamedFactory.createEmptyParamList(),
                    null, false);
            while (instancjeTowaru.next()) {
                UdrStruct spitem = instancjeTowaru.getCurrentValue();
                Integer poleObslugaPartii = null;
                if (spitem.getFieldObjectValue("ObslugaPartii") != null) {
                    poleObslugaPartii = spitem.getFieldIntegerValue("ObslugaPartii");
                }
                if (poleObslugaPartii != null && poleObslugaPartii <= 100) {
                    partieWOkresieOtwartym = czyPartiaWOkresieOtwartym(resource,
                            poleObslugaPartii,
                            false);
                } //Jak nie ma konfiguracji partii to brak
            }
            instancjeTowaru.close();
            return partieWOkresieOtwartym;
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (zamknijResource) {
                resource.release();
            }
        }
    }

    /**
     * Batch form of the check above for every position of a save set, queried in batches of 50
     * ids. It returns TowId-to-flag entries only for products whose ObslugaPartii, with null taken
     * as 0, is at most 100. Each distinct profile is read from configuration once and cached in
     * partieWOkresieOtwartym_profileZbadane.
     */
    public static HashMap<Integer, Boolean> wczytajProfilePartiiTowaruWOkresieOtwartym(
            TPcmDokumentDaneDoZapisu danePcmPosa
            , ISqlDbResource resource
            , boolean chage_karty_kn
    ) throws ESqlDbException {
        try {

            String moWhere = "select TowId, ObslugaPartii from Towar where TowId in ";
            String to_where = "";
            HashMap<Integer, Boolean> partieWOkresieOtwartym_profileZbadane = new HashMap<>();
            HashMap<Integer, Boolean> resutl = new HashMap<>();

            int ciagle = 0;
            for (int i = 0; i < danePcmPosa.pozycjeDok.size(); ++i) {
                TPcmDokumentDaneDoZapisu.TDanePozycjiDokumentu danePozycjiDokumentu = danePcmPosa.pozycjeDok.get(i);
                Pcm72PozDok item = danePozycjiDokumentu.pozDok;
                if (ciagle > 0) {
                    to_where += ",";
                }
                to_where += Integer.toString(item.getTowId());
                ciagle += 1;
                if (ciagle >= 50) {
                    String where = moWhere + "(" + to_where + ")";
                    UdrClosableIterator iterator
                            = TSqlDbNamedFactory.readIteratorWithRowConv(resource, where, TSqlDbNamedFactory.createEmptyParamList(), null, false);
                    while (iterator.next()) {
                        UdrStruct spitem = iterator.getCurrentValue();
                        Integer poleTowId = spitem.getFieldIntegerValue("TowId");
                        // Null ObslugaPartii is treated as profile 0 here, while the
                        // single-product check above skips null.
                        Integer poleObslugaPartii = 0;
                        if (spitem.getFieldObjectValue("ObslugaPartii") != null) {
                            poleObslugaPartii = spitem.getFieldIntegerValue("ObslugaPartii");
                        }
                        if (poleObslugaPartii.intValue() <= 100) {
                            Boolean areAllWOkresieOtwartym
                                    = partieWOkresieOtwartym_profileZbadane.get(poleObslugaPartii);
                            if (areAllWOkresieOtwartym == null) {
                                areAllWOkresieOtwartym
                                        = czyPartiaWOkresieOtwartym(
                                                resource
                                                , poleObslugaPartii
                                                , false);
                                partieWOkresieOtwartym_profileZbadane
                                        .put(poleObslugaPartii, areAllWOkresieOtwartym);
                            }
                            resutl.put(poleTowId, areAllWOkresieOtwartym);
                        } //Jak nie ma konfiguracji partii to brak wpisu
                    }
                    iterator.close();
                    to_where = "";
                    ciagle = 0;
                }
            }
            // Runs the final partial batch; an empty position list runs no query and returns an
            // empty map.
            if (ciagle > 0) {
                String where = moWhere + "(" + to_where + ")";
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                UdrClosableIterator iterator
                        = TSqlDbNamedFactory.readIteratorWithRowConv(resource, where, params, null, false);
                while (iterator.next()) {
                    UdrStruct spitem = iterator.getCurrentValue();
                    Integer poleTowId = spitem.getFieldIntegerValue("TowId");
                    Integer poleObslugaPartii = 0;
                    if (spitem.getFieldObjectValue("ObslugaPartii") != null) {
                        poleObslugaPartii = spitem.getFieldIntegerValue("ObslugaPartii");
                    }
                    if (poleObslugaPartii.intValue() <= 100) {
                        Boolean areAllWOkresieOtwartym
                                = partieWOkresieOtwartym_profileZbadane.get(poleObslugaPartii);
                        if (areAllWOkresieOtwartym == null) {
                            areAllWOkresieOtwartym
                                    = czyPartiaWOkresieOtwartym(
                                            resource
                                            , poleObslugaPartii
                                            , false
                                    );
                            partieWOkresieOtwartym_profileZbadane
                                    .put(poleObslugaPartii, areAllWOkresieOtwartym);
                        }
                        resutl.put(poleTowId, areAllWOkresieOtwartym);
                    } //Jak nie ma konfiguracji partii to brak wpisu
                }
                iterator.close();
            }
            return resutl;
        } catch (Exception thr) {
            throw new ESqlDbException(thr.getMessage(), thr);
        }
    }

    /**
     * Builds the profile code by prefixing A and zero-padding to two digits, so 7 gives A07 and 12
     * gives A12. It returns true when the configuration row named PartieWOkresieOtwartym after the
     * first underscore has value 1. A later matching row overrides an earlier one, and with no
     * match the result is false.
     */
    private static boolean czyPartiaWOkresieOtwartym(
            ISqlDbResource resource, 
            Integer profilId, 
            boolean zamknijResource) throws Exception {
        String v = "";
        if (profilId.intValue()< 10) {
            v = "A0" + profilId.toString();
        } else {
            v = "A" + profilId.toString();
        }
        String profilePartiKod = v;
        UdrClosableIterator konfiguracjeProfiluPartii
                = Pcm72Konfig.wczytajProfilParti(
                        resource
                        , profilePartiKod
                        , false);
        boolean result = false;
        try {
            while (konfiguracjeProfiluPartii.next()) {
                Pcm72Konfig pcm72Konfig = new Pcm72Konfig(konfiguracjeProfiluPartii.getCurrentValue());
                int poz = pcm72Konfig.getParNazwa().indexOf("_");
                // When a name has no underscore, indexOf gives -1 and the whole name is compared.
                if (poz >= -1 && pcm72Konfig.getParNazwa().substring(poz + 1).equals("PartieWOkresieOtwartym")) {
                    result = (pcm72Konfig.getParWartosc().equals("1"));
                }
            }
        } catch (UdrException ex) {
            // A UdrException while reading is printed, and the result found so far is returned.
            ex.printStackTrace();
        } finally {
            // The iterator is closed in every case; the resource is released only when the caller
            // asked for it.
            konfiguracjeProfiluPartii.close();
            if (zamknijResource) {
                resource.release();
            }
        }
        return result;
    }

}
