/*
 * Writes documents sent from a minimarket into the database as WZ, VAT invoice, order to a
 * customer, order to a supplier, waste and PZ documents. Most send methods follow one path: they
 * work out the document id for updates, decide whether sale prices are brutto, load warehouse and
 * product records for every product in DocItems, fill a params struct, and hand these to a
 * document-specific preparer. Existing rows are loaded into that preparer when updating. Inside a
 * transaction they write an empty document, prepare the data for saving, write it and commit, then
 * return the preparer's post-save data. Any failure is rolled back when a transaction is open and
 * rethrown as ESqlDbException; the invoice and order-to-customer methods also have early returns
 * that skip the transaction.
 */
package pl.com.galnolix.pcm72db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmWymianaPomocnicze;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzygotujZapisDokumentuFakturyVAT;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzygotujZapisDokumentuPZ;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzygotujZapisDokumentuStraty;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzygotujZapisDokumentuWZ;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzygotujZapisZamowieniaDoDostawcy;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMPrzygotujZapisZamowieniaDoOdbiorcy;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMZapisDokumentu;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static methods and no fields, so calls share no state apart from the database
 * resource and the PcmMmDocAspects passed in.
 */
public class Pcm72MinimarketDocumentNew {

    /**
     * Saves a WZ document, either new or an update of an existing one, and returns the data
     * produced by the preparer after saving for the current document type.
     */
    public static UdrStruct sendDeliveryDocWZ(ISqlDbResource mainSqlDb, UdrStruct documentUdr, PcmMmDocAspects documentAspects, boolean flagaWZapisie, Pcm72MinimarketDocument.IFlagiWZapisie flagiWZapisie, boolean moznaPominacNieaktywneTowary) throws Exception {
        // Wyliczamy id zapisywanego dokumentu
        int dokId = -1;
        // dokId stays -1 for a new document; when IsDokUpdate is true, prepareDokIdFromUdr reads
        // DocId or DokId, and may still return -1 if neither field exists.
        if (documentUdr.hasField("IsDokUpdate") && documentUdr.getFieldBooleanValue("IsDokUpdate")) {
            dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
        }

        try {
            // Ustalamy czy ceny sprzedazy sa brutto
            UdrTable docItems = documentUdr.getFieldTableValue("DocItems");
            // A Boolean object is used so that null can mean the first item did not say whether
            // its sale prices are brutto; only item 0 is checked, and it is taken to stand for the
            // whole document.
            Boolean sprzedazBrutto = null;
            if (docItems.getCount() > 0) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(0);
                if (docItemUdr.hasField("issourceretailvaluebrutto")) {
                    sprzedazBrutto = docItemUdr.getFieldBooleanValue("issourceretailvaluebrutto");
                }
            }
            // Falls back to the configuration parameter, and readSimplyParam returns false if that
            // parameter cannot be read or parsed.
            if (sprzedazBrutto == null) {
                sprzedazBrutto = Pcm72MinimarketDocumentNew.readSimplyParam(mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSprzedazPodatekOdBrutto, false);
            }

            // Zbieramy wszystkie Ids towarow z dokumentu
            HashSet<Integer> towIdInDocumentHashSet = new HashSet<>();
            // The set keeps each product id once, so a product on three lines is looked up only
            // once; a non-numeric ExternalId throws NumberFormatException, which the catch below
            // wraps.
            for (int i = 0; i < docItems.getCount(); i++) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(i);
                towIdInDocumentHashSet.add(Integer.valueOf(docItemUdr.getFieldStringValue("ExternalId")));
            }

            // Wyliczamy klucze mapy i czytamy z bazy wszystkie towary do przyjecia
            int magId = documentAspects.getMmRelatedMagId();
            // Unlike the later methods, the lookups here run even when the set is empty, because
            // there is no size check before them.
            HashMap towarMagList = TPcmTowar.towarMag(towIdInDocumentHashSet, magId, mainSqlDb, false);
            HashMap towarTList = TPcmTowar.readTowarRecordByTowid(towIdInDocumentHashSet, mainSqlDb, false);

            // params collects header values such as the basic document info, price level and
            // brutto flag, and is passed to the preparer rather than written to the database
            // directly.
            TBasicUdrStruct params = new TBasicUdrStruct();
            // Fills params with the basic document info for the related warehouse and the current
            // document type.
            Pcm72MinimarketDocument.addBasicDocInfoToUdr(documentAspects, mainSqlDb, documentUdr, params, documentAspects.getMmRelatedMagId(), documentAspects.getChangeStockDec().getTypDok(), false);
            params.addIntegerValue("Opcja1", 0);
            params.addIntegerValue("PoziomCen", 1);
            params.addIntegerValue("CenySpBrutto", (sprzedazBrutto ? 1 : 0));

            // Besides the lookups and params, the WZ preparer also receives the cash register id
            // and whether inactive products may be skipped.
            TPCMPrzygotujZapisDokumentuWZ zapisDokumentuWZ = new TPCMPrzygotujZapisDokumentuWZ(dokId, documentUdr, params, towarMagList, towarTList, documentAspects, documentAspects.getKasaId(), moznaPominacNieaktywneTowary);

            // Jesli aktualizujemy to musimy wczytac juz istniejace dane do zapisu. 
            if (dokId > 0) {
                // The existing Dok, counterparty, text rows and breakdown rows are read only for
                // an update, so that the preparer can compare them with or reuse them in the
                // incoming data.
                zapisDokumentuWZ.setExistDok(Pcm72Dok.selectDok(dokId, mainSqlDb, false));
                zapisDokumentuWZ.setExistDokKontr(Pcm72DokKontr.wczytaj(mainSqlDb, dokId, false));
                zapisDokumentuWZ.setExistTekstDokList(Pcm72TekstDok.wczytajTekstDoki(dokId, mainSqlDb, false));
                zapisDokumentuWZ.setExistRozbicieDokList(Pcm72RozbicieDok.select(dokId, mainSqlDb, false));
            }
            // Both preparation steps run before the transaction is opened, so their database reads
            // are not inside it.
            zapisDokumentuWZ.przygotujDanePodstawowe();
            zapisDokumentuWZ.przygotujDaneWejsciowe(mainSqlDb);

            // Zapis dokumentu.
            TPCMZapisDokumentu zapisDokumentu = new TPCMZapisDokumentu(mainSqlDb, zapisDokumentuWZ);

            // Opens a transaction only when the aspects report an open transaction; otherwise the
            // writes below run without a transaction started here.
            Pcm72MinimarketDocumentNew.startTransaction(mainSqlDb, documentAspects);

            // The empty document is written first, and the flag call below passes
            // zapisDokumentuWZ.dokId, so that call has to come after this write.
            zapisDokumentu.zapiszPustyDok();

            // The exchange flag is set only when the caller asks for it and its key has not been
            // set yet, and it uses the same database resource inside the opened transaction.
            if (!flagiWZapisie.isSetKluczWZapisie() && flagaWZapisie) {
                TPcmWymianaPomocnicze.ustawFlageWZapisie(mainSqlDb, true, flagiWZapisie.getKluczWZapisie(), zapisDokumentuWZ.dokId, documentAspects.getLogger(), false);
            }

            // Data for saving is prepared only after the empty document exists, and zapisz then
            // writes it.
            zapisDokumentuWZ.przygotujDaneDoZapisu();

            zapisDokumentu.zapisz();

            // commitTransaction rethrows SQL errors unchecked, so a failed commit is rolled back
            // and reported below.
            Pcm72MinimarketDocumentNew.commitTransaction(mainSqlDb, documentAspects);

            // The return value comes from the preparer, not from the writer, and is keyed by the
            // document type from the aspects.
            return zapisDokumentuWZ.getDanePoZapisaniu(documentAspects.getChangeStockDec().getTypDok());
        } catch (Exception e) {
            // Rollback runs whenever the aspects report an open transaction, even if the failure
            // came before startTransaction; rollback errors are only printed, so the original
            // failure is the one that reaches the caller.
            if (documentAspects.isOpenTransaction()) {
                Pcm72MinimarketDocumentNew.rollbackTransaction(mainSqlDb);
            }
            // Every exception, including an ESqlDbException or the unchecked one from
            // commitTransaction, is wrapped again with its message kept and the original as cause.
            throw new ESqlDbException(e.getMessage(), e);
        }

    }

    /**
     * Saves a VAT invoice; it also deactivates a linked document and marks a linked customer order
     * as realized, all in the same transaction before commit.
     */
    public static UdrStruct sendDeliveryDocInvoiceVAT(ISqlDbResource mainSqlDb, UdrStruct documentUdr, PcmMmDocAspects documentAspects, boolean flagaWZapisie, Pcm72MinimarketDocument.IFlagiWZapisie flagiWZapisie, boolean moznaPominacNieaktywneTowary) throws Exception {
        // Wyliczamy id zapisywanego dokumentu
        int dokId = -1;
        // As in the WZ path, dokId is read only when IsDokUpdate is true, and -1 means a new
        // invoice.
        if (documentUdr.hasField("IsDokUpdate") && documentUdr.getFieldBooleanValue("IsDokUpdate")) {
            dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
        }
        try {

            // Ustalamy czy ceny sprzedazy sa brutto
            UdrTable docItems = documentUdr.getFieldTableValue("DocItems");
            // The brutto flag is taken from the first item when present, but the configuration
            // fallback is read only after the invalid-document check below.
            Boolean sprzedazBrutto = null;
            if (docItems.getCount() > 0) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(0);
                if (docItemUdr.hasField("issourceretailvaluebrutto")) {
                    sprzedazBrutto = docItemUdr.getFieldBooleanValue("issourceretailvaluebrutto");
                }
            }
            // Dokument bez pozycji lub bez daty wystawienia jest pomijany
            if (docItems.getCount() == 0 || documentUdr.getFieldObjectValue("issuedatetime") == null) {
                // An invoice with no items or a null issuedatetime is logged by SystemNumber and
                // answered with the preparer's invalid-document data, and nothing is written to
                // the database.
                documentAspects.getLogger()
                        .logEvent(Level.INFO,
                                "[Zapis faktury VAT] Pominieto bledny dokument o NrSystemowy=" + documentUdr.getFieldIntegerValue("SystemNumber"));
                return TPCMPrzygotujZapisDokumentuFakturyVAT.getDaneGdyBladnyDokument(documentAspects.getChangeStockDec().getTypDok());
            }
            // This configuration read is placed after the early return, so skipped documents never
            // read it.
            if (sprzedazBrutto == null) {
                sprzedazBrutto = Pcm72MinimarketDocumentNew.readSimplyParam(mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSprzedazPodatekOdBrutto, false);
            }

            // Zbieramy wszystkie Ids towarow z dokumentu
            HashSet<Integer> towIdInDocumentHashSet = new HashSet<>();
            for (int i = 0; i < docItems.getCount(); i++) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(i);
                towIdInDocumentHashSet.add(Integer.valueOf(docItemUdr.getFieldStringValue("ExternalId")));
            }

            // Wyliczamy klucze mapy i czytamy z bazy wszystkie towary do przyjecia
            int magId = documentAspects.getMmRelatedMagId();
            // Both maps are keyed by the product ids collected above; the warehouse lookup uses
            // the related warehouse id from the aspects.
            HashMap towarMagList = TPcmTowar.towarMag(towIdInDocumentHashSet, magId, mainSqlDb, false);
            HashMap towarTList = TPcmTowar.readTowarRecordByTowid(towIdInDocumentHashSet, mainSqlDb, false);

            TBasicUdrStruct params = new TBasicUdrStruct();
            Pcm72MinimarketDocument.addBasicDocInfoToUdr(documentAspects, mainSqlDb, documentUdr, params, documentAspects.getMmRelatedMagId(), documentAspects.getChangeStockDec().getTypDok(), false);
            params.addIntegerValue("Opcja1", 0);
            params.addIntegerValue("PoziomCen", 1);
            params.addIntegerValue("CenySpBrutto", (sprzedazBrutto ? 1 : 0));

            //Zdobycie informacji o dokumencie zamówienia od odbiorcy z którego wygenerowano fakturę
            Pcm72Dok zamowienieOdOdbiorcy = null;
            // Stays null when no connected document of type 22 is found, and is then used in the
            // status update check after the save.
            Integer typDokumentuZamwienia = null;
            String connectedDocumentsName = "ConnectedDocumentTable";
            // Scans ConnectedDocumentTable and stops at the first entry whose Type is 22, loading
            // that Dok by its DocId and remembering its DocumentType; for example, with entries of
            // types 5, 22 and 22, only the second entry is used.
            if (documentUdr.hasField(connectedDocumentsName) && documentUdr.getFieldTableValue(connectedDocumentsName).getCount() > 0) {
                UdrTable zamowieniaTable = documentUdr.getFieldTableValue(connectedDocumentsName);
                for (int i = 0; i < zamowieniaTable.getCount(); i++) {
                    UdrStruct aktualneZamowienieInfo = (UdrStruct) zamowieniaTable.getValue(i);
                    // getFieldIntegerValue returns an Integer, which is unboxed for this
                    // comparison.
                    if (aktualneZamowienieInfo.getFieldIntegerValue("Type") == 22) {
                        zamowienieOdOdbiorcy = Pcm72Dok.selectDok(Integer.valueOf(aktualneZamowienieInfo.getFieldStringValue("DocId")), mainSqlDb, false);
                        typDokumentuZamwienia = aktualneZamowienieInfo.getFieldIntegerValue("DocumentType");
                        break;
                    }
                }
            }

            // The invoice preparer also receives the customer order found above, which may be
            // null.
            TPCMPrzygotujZapisDokumentuFakturyVAT zapisDokumentuFaktury = new TPCMPrzygotujZapisDokumentuFakturyVAT(dokId, documentUdr, params, towarMagList, towarTList, documentAspects, zamowienieOdOdbiorcy, documentAspects.getKasaId(), moznaPominacNieaktywneTowary);

            // Jesli aktualizujemy to musimy wczytac juz istniejace dane do zapisu. 
            if (dokId > 0) {
                zapisDokumentuFaktury.setExistDok(Pcm72Dok.selectDok(dokId, mainSqlDb, false));
                // Unlike the other document types, an invoice update also loads its settlement
                // rows and the extra counterparty rows read with argument 1.
                zapisDokumentuFaktury.setExistRozliczaList(Pcm72Rozlicza.wczytajDlaDok(dokId, mainSqlDb, false));
                zapisDokumentuFaktury.setExistDokKontr(Pcm72DokKontr.wczytaj(mainSqlDb, dokId, false));
                zapisDokumentuFaktury.setExistTekstDokList(Pcm72TekstDok.wczytajTekstDoki(dokId, mainSqlDb, false));
                zapisDokumentuFaktury.setExistRozbicieDokList(Pcm72RozbicieDok.select(dokId, mainSqlDb, false));

                zapisDokumentuFaktury.setExistDokDodKth(Pcm72DokDodKth.wczytajDlaDokId(dokId, 1, mainSqlDb, false));
            }
            // Preparation happens before the transaction, in the same order as the other document
            // types: basic data first, then input data read from the database.
            zapisDokumentuFaktury.przygotujDanePodstawowe();
            zapisDokumentuFaktury.przygotujDaneWejsciowe(mainSqlDb);

            // Zapis dokumentu.
            TPCMZapisDokumentu zapisDokumentu = new TPCMZapisDokumentu(mainSqlDb, zapisDokumentuFaktury);

            // From here to commit, the empty document write, the full write and both UPDATE
            // statements below share one transaction when the aspects report one open.
            Pcm72MinimarketDocumentNew.startTransaction(mainSqlDb, documentAspects);

            zapisDokumentu.zapiszPustyDok();

            // The full save data is prepared only after the empty document exists.
            zapisDokumentuFaktury.przygotujDaneDoZapisu();

            zapisDokumentu.zapisz();

            // When this field holds a value, the Dok row with that id has Aktywny set to 0 and its
            // zmiana set to the database's current time; the value must parse as an integer or the
            // whole save fails and is rolled back.
            String udrFieldInvoicexxx = "InvoiceVatConnectedToInactivePayInExternalId";
            if (documentUdr.hasField(udrFieldInvoicexxx) && documentUdr.getFieldObjectValue(udrFieldInvoicexxx) != null) {
                String idFakturyDoAktywacji =
                        documentUdr.getFieldStringValue(udrFieldInvoicexxx);
                // Dezaktywacja powiazanego dokumentu
                ArrayList params1 = new ArrayList<>();
                // Named parameters are bound by name into the UPDATE text below, so their names
                // must match the :Aktywny and :Dokid placeholders.
                params1.add(TSqlDbNamedFactory.createParam("Aktywny", 0));
                params1.add(TSqlDbNamedFactory.createParam("Dokid", Integer.valueOf(idFakturyDoAktywacji)));
                TSqlDbNamedFactory.write(mainSqlDb, "UPDATE Dok SET Aktywny=:Aktywny, zmiana=getdate() WHERE dokid = :Dokid",
                        params1, "",
                        false);
            }

            // Runs only when a type 22 connected document was loaded and its DocumentType is 35;
            // Opcja1 of that order is set to 5 and zmiana to the current database time.
            if (zamowienieOdOdbiorcy != null && typDokumentuZamwienia == 35) {
                // Oznaczenie zamowienia od odbiorcy jako zrealizowane
                ArrayList params1 = new ArrayList<>();
                // The value 5 written to Opcja1 is what the log line after commit reports as the
                // realized status.
                params1.add(TSqlDbNamedFactory.createParam("Opcja1", 5));
                params1.add(TSqlDbNamedFactory.createParam("Dokid", zamowienieOdOdbiorcy.getDokid()));
                TSqlDbNamedFactory.write(mainSqlDb, "UPDATE Dok SET Opcja1=:Opcja1, zmiana=getdate() WHERE dokid = :Dokid",
                        params1, "",
                        false);
            }

            Pcm72MinimarketDocumentNew.commitTransaction(mainSqlDb, documentAspects);

            // Logged only after commit returns, so a rolled-back save never produces this message.
            documentAspects.getLogger()
                    .logEvent(Level.INFO,
                            "[Zapis faktury VAT] Zapisano poprawnie fakture VAT: " + zapisDokumentuFaktury.getNrDok() + " dokid = " + zapisDokumentuFaktury.dokId);
            // Repeats the condition of the status update so the second message is logged only when
            // that UPDATE ran and was committed.
            if (zamowienieOdOdbiorcy != null && typDokumentuZamwienia == 35) {
                documentAspects.getLogger()
                        .logEvent(Level.INFO,
                                "[Zapis faktury VAT] Ustawiono status zamowienia od odbiorcy na 'zrealizowane' (dokid = " + zamowienieOdOdbiorcy.getDokid() + ") ");
            }

            // Returns the preparer's post-save data for the current document type, as the other
            // document types do.
            return zapisDokumentuFaktury.getDanePoZapisaniu(documentAspects.getChangeStockDec().getTypDok());
        } catch (Exception e) {
            // Same rollback and wrapping as the other send methods, so a failed UPDATE also undoes
            // the invoice write when a transaction is open.
            if (documentAspects.isOpenTransaction()) {
                Pcm72MinimarketDocumentNew.rollbackTransaction(mainSqlDb);
            }
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Saves an order to a customer; it may also just change the status of an existing order, when
     * the customer now resolves to a different counterparty, and return without writing any items.
     */
    public static UdrStruct sendDeliveryDocZamowienieDoOdbiorcy(ISqlDbResource mainSqlDb, UdrStruct documentUdr,
                                                                PcmMmDocAspects documentAspects,
                                                                boolean flagaWZapisie,
                                                                Pcm72MinimarketDocument.IFlagiWZapisie flagiWZapisie) throws Exception {
        // Wyliczamy id zapisywanego dokumentu
        int dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
        // Defaults to 0 when DocumentType is absent, so the type 33 and type 1003 branches below
        // are not taken.
        Integer odbiorcaExtType = 0;
        if (documentUdr.hasField("DocumentType")) {
            odbiorcaExtType = documentUdr.getFieldIntegerValue("DocumentType");
        }
        try {

            UdrTable docItems = documentUdr.getFieldTableValue("DocItems");

            // Unlike the WZ and invoice paths, the brutto flag comes only from configuration and
            // not from the first item.
            boolean sprzedazBrutto = Pcm72MinimarketDocumentNew.readSimplyParam(mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSprzedazPodatekOdBrutto, false);
            int magId = documentAspects.getMmRelatedMagId();

            Pcm72Dok zamowienie = null;
            Pcm72DokKontr zamowienieDokKontr = null;
            // Here dokId is read without checking IsDokUpdate, so any DocId or DokId field makes
            // this an update and the existing order and its counterparty are loaded.
            if (dokId > 0) {
                zamowienie = Pcm72Dok.selectDok(dokId, mainSqlDb, false);
                zamowienieDokKontr = Pcm72DokKontr.wczytaj(mainSqlDb, dokId, false);
            }


            // For a later part, params gets no basic document info and holds only the three values
            // added further down.
            TBasicUdrStruct params = new TBasicUdrStruct();

            // czesc basic doc info dokladamy jesli nie ma pola Part
            // lub jest ono rowne 0
            boolean basicDocInfoPartPass = true;
            // A document can arrive in parts; only a missing Part field or Part equal to 0 gets
            // the basic document info, so later parts add items without rebuilding the header.
            if (documentUdr.hasField("Part") && documentUdr.getFieldIntegerValue("Part") != 0) {
                basicDocInfoPartPass = false;
            }

            if (basicDocInfoPartPass) {

                // Pobieramy magId to jaki magazyn jest docelowy
                int targetMagId = magId;

                // For DocumentType 33 the target warehouse stays the related warehouse from the
                // aspects; other types resolve it from the customer or from the central shop.
                if (odbiorcaExtType != 33) {

                    // With CustomerExternalId the customer must be a shop with a warehouse;
                    // without it, getCentralaMagId supplies the central shop's warehouse.
                    if (documentUdr.hasField("CustomerExternalId")) {
                        // The customer id is sent as a string, and a non-numeric value throws and
                        // is wrapped by the catch below.
                        int customerId = Integer.valueOf(documentUdr.getFieldStringValue("CustomerExternalId"));

                        // Each of the two checks below aborts the save with an ESqlDbException
                        // that names the order number and the customer id.
                        UdrStruct centralaSklep = TPcmSklep.readSklepById(customerId, mainSqlDb, false);
                        // Odbiorca musi byc sklepem z przypisanym magazynem
                        if (centralaSklep == null) {
                            throw new ESqlDbException("Odbiorca zamówienia " + documentUdr.getFieldStringValue("DocNumber") + " , kontrId = " + customerId + " nie jest sklepem. Zapis dokumentu zostaje przerwany. ");
                        }
                        // A shop row whose magid is null fails here before any write happens.
                        if (centralaSklep.getFieldIntegerValue("magid") == null) {
                            throw new ESqlDbException("Odbiorca zamówienia " + documentUdr.getFieldStringValue("DocNumber") + " , kontrId = " + customerId + " nie ma przypisanego magazynu. Zapis dokumentu zostaje przerwany. ");
                        }
                        // For an update the existing order's warehouse is kept, so a change of
                        // shop warehouse does not move an order that is already stored.
                        if (zamowienie != null) {
                            targetMagId = zamowienie.getMagid();
                        } else {
                            targetMagId = centralaSklep.getFieldIntegerValue("magId");
                        }
                    } else {
                        // Bez odbiorcy uzywamy magazynu centrali
                        targetMagId = getCentralaMagId(mainSqlDb);
                    }

                }

                // When the incoming data has no operator but an order already exists, the order's
                // user id is added as OperatorExtId; documentUdr is replaced by the struct from
                // asBasicUdrStruct so every later use in this method sees that field.
                if (documentUdr.hasField("OperatorExtId") == false && zamowienie != null) {
                    TBasicUdrStruct data = UdrFactory.asBasicUdrStruct(documentUdr);
                    data.addStringValue("OperatorExtId", String.valueOf(zamowienie.getUzid())); // operator z istniejacego zamowienia
                    documentUdr = data;
                }

                // Header info is built with the target warehouse worked out above, not necessarily
                // the related warehouse.
                Pcm72MinimarketDocument.addBasicDocInfoToUdr(documentAspects, mainSqlDb, documentUdr, params, targetMagId, documentAspects.getChangeStockDec().getTypDok(), false);
            }

            // Set only when the existing order's counterparty differs from the shop found by
            // shopNumber; only then, and only for DocumentType 1003, does the early return below
            // run.
            boolean usuwacSwojeZamowienie = false;
            Integer idNowegoKontrachenta = null;
            // shopNumber is resolved to a shop and its sklepid becomes the counterparty id passed
            // to the preparer; without the field that id stays null.
            if (documentUdr.hasField("shopNumber")) {
                Integer sklepNrOdebioycy = documentUdr.getFieldIntegerValue("shopNumber");
                UdrStruct sklepOdbiorcy = TPcmSklep.readSklepByNumber(sklepNrOdebioycy, mainSqlDb, false);
                // sklepid comes back as BigDecimal and is narrowed with intValue.
                idNowegoKontrachenta = sklepOdbiorcy.getFieldBigDecimalValue("sklepid").intValue();
                // zamowienieDokKontr is non-null only for an update, so a new order never takes
                // this branch; for example, a stored counterparty 10 and a shop resolving to 12
                // set the flag.
                if (zamowienieDokKontr != null && zamowienieDokKontr.getKontrId() != idNowegoKontrachenta) {
                    usuwacSwojeZamowienie = true;
                }
            }
            // In this branch only the existing order's status may change and the method returns at
            // once, with no item writes and no startTransaction or commit call.
            if (usuwacSwojeZamowienie && odbiorcaExtType == 1003) {
                if (documentUdr.hasField("Status")) {
                    Integer statusZamowiania = documentUdr.getFieldIntegerValue("Status");
                    // The status is updated only when it differs; zmiana is set to the current
                    // time, and the old and new values are logged with the order number.
                    if (zamowienie.getOpcja1() != statusZamowiania) {
                        int oldStatus = zamowienie.getOpcja1();
                        zamowienie.setOpcja1(statusZamowiania);
                        zamowienie.setZmiana(TDateTimeFactory.createDateTime());
                        // This update runs through the Dok object with the aspects' logger and is
                        // not wrapped by the transaction helpers in this method.
                        zamowienie.update(mainSqlDb, false, documentAspects.getLogger());
                        documentAspects.getLogger()
                                .logEvent(Level.INFO,
                                        "Zmiana statusu zamowienia " + zamowienie.getNrDok() + " dokId = " + zamowienie.getDokid() + " z " + oldStatus + " na " + statusZamowiania);
                    }
                }
                // The reply describes the existing order: its Aktywny flag, its id in both DocId
                // and ExtDokId, and the current document type.
                TBasicUdrStruct comeBack = new TBasicUdrStruct();
                comeBack.addIntegerValue("Aktywny", zamowienie.getAktywny());
                comeBack.addStringValue("DocId", String.valueOf(zamowienie.getDokid()));
                comeBack.addStringValue("ExtDokId", String.valueOf(zamowienie.getDokid()));
                comeBack.addIntegerValue("TypDok", documentAspects.getChangeStockDec().getTypDok());
                return comeBack;
            } else {
                // On the last part of a document with ExtType 1 or DocumentType 1003, stored
                // positions whose recorded item id is above MaxReceiptitemId are removed, so
                // positions dropped at the source do not stay in the stored order.
                if (documentUdr.hasField("LastPart") && documentUdr.getFieldBooleanValue("LastPart") && (documentUdr.getFieldIntegerValue("ExtType") == 1 || odbiorcaExtType == 1003)) {
                    // Usuwamy pozycje o numerze wiekszym niz ostatnio przeslany
                    INumber number = TNumbersFactory.createNumber(documentUdr.getFieldBigDecimalValue("MaxReceiptitemId"));
                    // Text rows of type 21 hold the item id of each position; for example, with
                    // MaxReceiptitemId 7 and stored texts 5, 8 and 9, positions for 8 and 9 are
                    // deleted.
                    for (Pcm72TekstPoz poz : Pcm72TekstPoz.wczytajDlaDok(dokId, 21, mainSqlDb, false)) {
                        // The stored text is parsed as a number, so a non-numeric text throws and
                        // aborts the save through the catch below.
                        if (TNumbersFactory.createNumber(poz.getTekst()).compareTo(number) > 0) {
                            Pcm72TekstPoz.usunTekstyDlaDokumentu(mainSqlDb, dokId, poz.getKolejnosc(), false);
                            // Text rows and the position itself are deleted per kolejnosc, before
                            // startTransaction is called.
                            Pcm72PozDok.usunPozycje(mainSqlDb, dokId, poz.getKolejnosc(), false);
                        }
                    }
                }
                // Zbieramy wszystkie Ids towarow z dokumentu
                HashSet<Integer> towIdInDocumentHashSet = new HashSet<>();
                for (int i = 0; i < docItems.getCount(); i++) {
                    UdrStruct docItemUdr = (UdrStruct) docItems.getValue(i);
                    towIdInDocumentHashSet.add(Integer.valueOf(docItemUdr.getFieldStringValue("ExternalId")));
                }

                // Wyliczamy klucze mapy i czytamy z bazy wszystkie towary do przyjecia
                HashMap towarMagList = new HashMap<>();
                // With no items both maps stay empty and the two product lookups are skipped,
                // which allows a part that carries only header data.
                HashMap towarTList = new HashMap<>();
                if (towIdInDocumentHashSet.size() > 0) {
                    towarMagList = TPcmTowar.towarMag(towIdInDocumentHashSet, magId, mainSqlDb, false);
                    towarTList = TPcmTowar.readTowarRecordByTowid(towIdInDocumentHashSet, mainSqlDb, false);
                }
                // Price level 1 is used here, while the supplier order and PZ paths start from 5.
                params.addIntegerValue("Opcja1", 0);
                params.addIntegerValue("PoziomCen", 1);
                params.addIntegerValue("CenySpBrutto", (sprzedazBrutto ? 1 : 0));

                // The customer order preparer also receives the counterparty id from shopNumber
                // (null if absent) and the DocumentType value.
                TPCMPrzygotujZapisZamowieniaDoOdbiorcy zapisDokumentuZamowieniaDoDostawcy = new TPCMPrzygotujZapisZamowieniaDoOdbiorcy(dokId, documentUdr, params,
                        towarMagList, towarTList, documentAspects, idNowegoKontrachenta, odbiorcaExtType);

                // Jesli aktualizujemy to musimy wczytac juz istniejace dane do zapisu. 
                if (dokId > 0) {
                    // The order and counterparty loaded earlier are reused, while texts, breakdown
                    // rows and all existing positions are read now.
                    zapisDokumentuZamowieniaDoDostawcy.setExistDok(zamowienie);
                    zapisDokumentuZamowieniaDoDostawcy.setExistDokKontr(zamowienieDokKontr);
                    zapisDokumentuZamowieniaDoDostawcy.setExistTekstDokList(Pcm72TekstDok.wczytajTekstDoki(dokId, mainSqlDb, false));
                    zapisDokumentuZamowieniaDoDostawcy.setExistRozbicieDokList(Pcm72RozbicieDok.select(dokId, mainSqlDb, false));
                    zapisDokumentuZamowieniaDoDostawcy.setExistPozycjaDokumentu(Pcm72PozDok.readAllDocumentPositions(dokId, mainSqlDb, false));
                }
                zapisDokumentuZamowieniaDoDostawcy.przygotujDanePodstawowe();
                zapisDokumentuZamowieniaDoDostawcy.przygotujDaneWejsciowe(mainSqlDb);

                // Zapis dokumentu.
                TPCMZapisDokumentu zapisDokumentuZamowienia = new TPCMZapisDokumentu(mainSqlDb, zapisDokumentuZamowieniaDoDostawcy);

                // From here the save follows the shared order: transaction, empty document, data
                // for saving, full write, commit.
                Pcm72MinimarketDocumentNew.startTransaction(mainSqlDb, documentAspects);

                // The empty document write comes before przygotujDaneDoZapisu, matching the other
                // document types.
                zapisDokumentuZamowienia.zapiszPustyDok();

                zapisDokumentuZamowieniaDoDostawcy.przygotujDaneDoZapisu();

                zapisDokumentuZamowienia.zapisz();

                // Commit runs only when the aspects report an open transaction, the same condition
                // startTransaction used.
                Pcm72MinimarketDocumentNew.commitTransaction(mainSqlDb, documentAspects);

                // Returns the preparer's post-save data for the current document type.
                return zapisDokumentuZamowieniaDoDostawcy.getDanePoZapisaniu(documentAspects.getChangeStockDec().getTypDok());
            }
        } catch (Exception e) {
            if (documentAspects.isOpenTransaction()) {
                Pcm72MinimarketDocumentNew.rollbackTransaction(mainSqlDb);
            }
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Saves an order to a supplier in one or more parts and returns the preparer's post-save data.
     */
    public static UdrStruct sendDeliveryDocZamowienieDoDostawcy(ISqlDbResource mainSqlDb, UdrStruct documentUdr, PcmMmDocAspects documentAspects, boolean flagaWZapisie, Pcm72MinimarketDocument.IFlagiWZapisie flagiWZapisie) throws Exception {
        // Wyliczamy id zapisywanego dokumentu
        int dokId = -1;
        // As for WZ, the id is read for an update when IsDokUpdate is true; later parts may still
        // set it below.
        if (documentUdr.hasField("IsDokUpdate") && documentUdr.getFieldBooleanValue("IsDokUpdate")) {
            dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
        }
        try {

            UdrTable docItems = documentUdr.getFieldTableValue("DocItems");

            // The brutto flag comes only from configuration, with false if it cannot be read.
            boolean sprzedazBrutto = Pcm72MinimarketDocumentNew.readSimplyParam(mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSprzedazPodatekOdBrutto, false);
            int magId = documentAspects.getMmRelatedMagId();

            TBasicUdrStruct params = new TBasicUdrStruct();

            // czesc basic doc info dokladamy jesli nie ma pola Part
            // lub jest ono rowne 0
            boolean basicDocInfoPartPass = true;
            // A Part other than 0 marks a later part, which gets no header info.
            if (documentUdr.hasField("Part") && documentUdr.getFieldIntegerValue("Part") != 0) {
                basicDocInfoPartPass = false;
            }

            if (basicDocInfoPartPass) {

                // Pobieramy magId to jaki magazyn jest docelowy
                int targetMagId = documentAspects.getMmRelatedMagId();

                // The first part builds its header for the related warehouse from the aspects.
                Pcm72MinimarketDocument.addBasicDocInfoToUdr(documentAspects, mainSqlDb, documentUdr, params, targetMagId, documentAspects.getChangeStockDec().getTypDok(), false);
            } else { // w przypadku kolejnej czesci pobieramy dokId
                // A later part must extend an existing document, so its id is read even when
                // IsDokUpdate was absent or false; for example, Part 2 with DocId 77 and no
                // IsDokUpdate gives dokId 77.
                if (dokId == -1) {
                    dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
                }
            }

            // Zbieramy wszystkie Ids towarow z dokumentu
            HashSet<Integer> towIdInDocumentHashSet = new HashSet<>();
            for (int i = 0; i < docItems.getCount(); i++) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(i);
                towIdInDocumentHashSet.add(Integer.valueOf(docItemUdr.getFieldStringValue("ExternalId")));
            }

            // Wyliczamy klucze mapy i czytamy z bazy wszystkie towary do przyjecia
            HashMap towarMagList = new HashMap<>();
            HashMap towarTList = new HashMap<>();
            // Product lookups run only when the part has items, leaving empty maps otherwise.
            if (towIdInDocumentHashSet.size() > 0) {
                towarMagList = TPcmTowar.towarMag(towIdInDocumentHashSet, magId, mainSqlDb, false);
                towarTList = TPcmTowar.readTowarRecordByTowid(towIdInDocumentHashSet, mainSqlDb, false);
            }
            params.addIntegerValue("Opcja1", 0);
            // The supplier order uses price level 5.
            params.addIntegerValue("PoziomCen", 5);
            params.addIntegerValue("CenySpBrutto", (sprzedazBrutto ? 1 : 0));

            // The supplier order preparer takes no cash register id and no skip-inactive flag.
            TPCMPrzygotujZapisZamowieniaDoDostawcy zapisDokumentuZamowieniaDoDostawcy = new TPCMPrzygotujZapisZamowieniaDoDostawcy(dokId, documentUdr, params, towarMagList, towarTList, documentAspects);

            // Jesli aktualizujemy to musimy wczytac juz istniejace dane do zapisu. 
            if (dokId > 0) {
                // For an update, all existing positions are loaded as well as the header,
                // counterparty, texts and breakdown rows.
                zapisDokumentuZamowieniaDoDostawcy.setExistDok(Pcm72Dok.selectDok(dokId, mainSqlDb, false));
                zapisDokumentuZamowieniaDoDostawcy.setExistDokKontr(Pcm72DokKontr.wczytaj(mainSqlDb, dokId, false));
                zapisDokumentuZamowieniaDoDostawcy.setExistTekstDokList(Pcm72TekstDok.wczytajTekstDoki(dokId, mainSqlDb, false));
                zapisDokumentuZamowieniaDoDostawcy.setExistRozbicieDokList(Pcm72RozbicieDok.select(dokId, mainSqlDb, false));
                zapisDokumentuZamowieniaDoDostawcy.setExistPozycjaDokumentu(Pcm72PozDok.readAllDocumentPositions(dokId, mainSqlDb, false));
            }
            zapisDokumentuZamowieniaDoDostawcy.przygotujDanePodstawowe();
            zapisDokumentuZamowieniaDoDostawcy.przygotujDaneWejsciowe(mainSqlDb);

            // Zapis dokumentu.
            TPCMZapisDokumentu zapisDokumentuZamowienia = new TPCMZapisDokumentu(mainSqlDb, zapisDokumentuZamowieniaDoDostawcy);

            // Transaction handling, the empty document write, the full write and commit follow the
            // shared sequence.
            Pcm72MinimarketDocumentNew.startTransaction(mainSqlDb, documentAspects);

            // The empty document is written before the full data is prepared, as in the other
            // paths.
            zapisDokumentuZamowienia.zapiszPustyDok();

            zapisDokumentuZamowieniaDoDostawcy.przygotujDaneDoZapisu();

            zapisDokumentuZamowienia.zapisz();

            // A commit failure surfaces as an unchecked exception and is handled by the catch
            // below.
            Pcm72MinimarketDocumentNew.commitTransaction(mainSqlDb, documentAspects);

            // Returns the preparer's post-save data for the current document type.
            return zapisDokumentuZamowieniaDoDostawcy.getDanePoZapisaniu(documentAspects.getChangeStockDec().getTypDok());
        } catch (Exception e) {
            if (documentAspects.isOpenTransaction()) {
                Pcm72MinimarketDocumentNew.rollbackTransaction(mainSqlDb);
            }
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Saves a waste document in one or more parts, with an optional exchange flag set inside the
     * transaction.
     */
    public static UdrStruct sendDeliveryDocWaste(ISqlDbResource mainSqlDb, UdrStruct documentUdr, PcmMmDocAspects documentAspects, boolean flagaWZapisie, Pcm72MinimarketDocument.IFlagiWZapisie flagiWZapisie) throws Exception {
        // Wyliczamy id zapisywanego dokumentu
        int dokId = -1;
        // dokId starts at -1 and is read here only when IsDokUpdate is true.
        if (documentUdr.hasField("IsDokUpdate") && documentUdr.getFieldBooleanValue("IsDokUpdate")) {
            dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
        }
        try {

            UdrTable docItems = documentUdr.getFieldTableValue("DocItems");

            // The brutto flag comes only from configuration.
            boolean sprzedazBrutto = Pcm72MinimarketDocumentNew.readSimplyParam(mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSprzedazPodatekOdBrutto, false);
            int magId = documentAspects.getMmRelatedMagId();

            TBasicUdrStruct params = new TBasicUdrStruct();

            // czesc basic doc info dokladamy jesli nie ma pola Part
            // lub jest ono rowne 0
            boolean basicDocInfoPartPass = true;
            if (documentUdr.hasField("Part") && documentUdr.getFieldIntegerValue("Part") != 0) {
                basicDocInfoPartPass = false;
            }

            if (basicDocInfoPartPass) {

                // Pobieramy magId to jaki magazyn jest docelowy
                int targetMagId = documentAspects.getMmRelatedMagId();

                Pcm72MinimarketDocument.addBasicDocInfoToUdr(documentAspects, mainSqlDb, documentUdr, params, targetMagId, documentAspects.getChangeStockDec().getTypDok(), false);
            } else { // w przypadku kolejnej czesci pobieramy dokId
                if (dokId == -1) {
                    dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
                }
            }

            // Zbieramy wszystkie Ids towarow z dokumentu
            HashSet<Integer> towIdInDocumentHashSet = new HashSet<>();
            for (int i = 0; i < docItems.getCount(); i++) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(i);
                towIdInDocumentHashSet.add(Integer.valueOf(docItemUdr.getFieldStringValue("ExternalId")));
            }

            // Wyliczamy klucze mapy i czytamy z bazy wszystkie towary do przyjecia
            HashMap towarMagList = new HashMap<>();
            HashMap towarTList = new HashMap<>();
            if (towIdInDocumentHashSet.size() > 0) {
                towarMagList = TPcmTowar.towarMag(towIdInDocumentHashSet, magId, mainSqlDb, false);
                towarTList = TPcmTowar.readTowarRecordByTowid(towIdInDocumentHashSet, mainSqlDb, false);
            }

            // Starts at price level 5; shop role 1 or a requested exchange flag switches to 6 and
            // tells the preparer the price level comes from the customer.
            int poziomCenZModyfikacja = 5;
            // For example, role 2 with flagaWZapisie false keeps level 5, while role 1 or
            // flagaWZapisie true gives level 6.
            if (documentAspects.getRolaSklepu() == 1 || flagaWZapisie) {
                poziomCenZModyfikacja = 6;
                params.addBooleanValue("PriceLevelFromCustomer", true);
            }

            params.addIntegerValue("Opcja1", 0);
            params.addIntegerValue("PoziomCen", poziomCenZModyfikacja);
            params.addIntegerValue("CenySpBrutto", (sprzedazBrutto ? 1 : 0));

            // The waste preparer is given the shared params and lookups, with no extra arguments.
            TPCMPrzygotujZapisDokumentuStraty zapisDokumentuStraty = new TPCMPrzygotujZapisDokumentuStraty(dokId, documentUdr, params, towarMagList, towarTList, documentAspects);

            // Jesli aktualizujemy to musimy wczytac juz istniejace dane do zapisu. 
            if (dokId > 0) {
                zapisDokumentuStraty.setExistDok(Pcm72Dok.selectDok(dokId, mainSqlDb, false));
                zapisDokumentuStraty.setExistDokKontr(Pcm72DokKontr.wczytaj(mainSqlDb, dokId, false));
                zapisDokumentuStraty.setExistTekstDokList(Pcm72TekstDok.wczytajTekstDoki(dokId, mainSqlDb, false));
                zapisDokumentuStraty.setExistRozbicieDokList(Pcm72RozbicieDok.select(dokId, mainSqlDb, false));
            }
            zapisDokumentuStraty.przygotujDanePodstawowe();
            zapisDokumentuStraty.przygotujDaneWejsciowe(mainSqlDb);

            // Zapis dokumentu.
            TPCMZapisDokumentu zapisDokumentu = new TPCMZapisDokumentu(mainSqlDb, zapisDokumentuStraty);

            // The transaction, when opened, covers the empty document write, the flag and the full
            // write.
            Pcm72MinimarketDocumentNew.startTransaction(mainSqlDb, documentAspects);

            zapisDokumentu.zapiszPustyDok();

            // The flag call needs the dokId held by the preparer, so it comes after the empty
            // document write; it runs only when requested and its key is not yet set.
            if (!flagiWZapisie.isSetKluczWZapisie() && flagaWZapisie) {
                TPcmWymianaPomocnicze.ustawFlageWZapisie(mainSqlDb, true, flagiWZapisie.getKluczWZapisie(), zapisDokumentuStraty.dokId, documentAspects.getLogger(), false);
            }

            // Data for saving is prepared after the empty document and the flag, then written by
            // zapisz.
            zapisDokumentuStraty.przygotujDaneDoZapisu();

            zapisDokumentu.zapisz();

            Pcm72MinimarketDocumentNew.commitTransaction(mainSqlDb, documentAspects);

            // Returns the preparer's post-save data for the current document type.
            return zapisDokumentuStraty.getDanePoZapisaniu(documentAspects.getChangeStockDec().getTypDok());
        } catch (Exception e) {
            if (documentAspects.isOpenTransaction()) {
                Pcm72MinimarketDocumentNew.rollbackTransaction(mainSqlDb);
            }
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Zapis dokumentu PZ; opcjonalnie generuje nowy numer dokumentu.
     */
    public static UdrStruct sendDeliveryDocPZ(ISqlDbResource mainSqlDb, UdrStruct documentUdr, boolean generowacNrDokumentu, PcmMmDocAspects documentAspects, boolean flagaWZapisie, Pcm72MinimarketDocument.IFlagiWZapisie flagiWZapisie) throws Exception {
        // Wyliczamy id zapisywanego dokumentu
        int dokId = -1;
        // dokId is -1 unless IsDokUpdate is true; later parts may read it below.
        if (documentUdr.hasField("IsDokUpdate") && documentUdr.getFieldBooleanValue("IsDokUpdate")) {
            dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
        }

        try {

            // DocItems is read here for the product ids and again below for the purchase price
            // flag.
            UdrTable docItems = documentUdr.getFieldTableValue("DocItems");

            // The brutto flag for sale prices comes only from configuration.
            boolean sprzedazBrutto = Pcm72MinimarketDocumentNew.readSimplyParam(mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSprzedazPodatekOdBrutto, false);

            TBasicUdrStruct params = new TBasicUdrStruct();

            // czesc basic doc info dokladamy jesli nie ma pola Part
            // lub jest ono rowne 0
            boolean basicDocInfoPartPass = true;
            // A Part other than 0 means a later part, so no header or new number is built.
            if (documentUdr.hasField("Part") && documentUdr.getFieldIntegerValue("Part") != 0) {
                basicDocInfoPartPass = false;
            }

            if (basicDocInfoPartPass) {

                // Pobieramy magId to jaki magazyn jest docelowy
                int targetMagId = documentAspects.getMmRelatedMagId();

                Pcm72MinimarketDocument.addBasicDocInfoToUdr(documentAspects, mainSqlDb, documentUdr, params, targetMagId, documentAspects.getChangeStockDec().getTypDok(), false);
                // A new number is generated only on the first part and only when the caller asks
                // for it, and it is handed to the preparer through NowyNumerDokumentu.
                if (generowacNrDokumentu) {
                    // The issue date feeds number generation, so issuedatetime must be present
                    // when a number is generated.
                    IDateTime issueDatetime = TDateTimeFactory.createDateTime(documentUdr.getFieldDateValue("issuedatetime"));
                    Integer jakiSpoRow = null;
                    // Numer sklepu docelowego, jesli zostal podany
                    if (documentUdr.hasField("TargetShopId") && documentUdr.getFieldStringValue("TargetShopId") != null) {
                        // TargetShopId is parsed with Integer.parseInt, so a non-numeric value
                        // aborts the save through the catch below.
                        jakiSpoRow = Pcm72MinimarketDocument.getSklepNrFromSklepTab(mainSqlDb, Integer.parseInt(documentUdr.getFieldStringValue("TargetShopId")));
                    }

                    // The number is generated for the related warehouse and the issue time, with
                    // argument 2 and the optional shop number.
                    params.addStringValue("NowyNumerDokumentu", Pcm72MinimarketDocument.generateTexNumber(mainSqlDb, 2, documentAspects.getMmRelatedMagId(), issueDatetime.getTime(), jakiSpoRow));
                }
            } else { // w przypadku kolejnej czesci pobieramy dokId
                // A later part needs the existing document, so its id is read even without
                // IsDokUpdate.
                if (dokId == -1) {
                    dokId = Pcm72MinimarketDocumentNew.prepareDokIdFromUdr(documentUdr);
                }
            }

            // Zbieramy wszystkie Ids towarow z dokumentu
            HashSet<Integer> towIdInDocumentHashSet = new HashSet<>();
            for (int i = 0; i < docItems.getCount(); i++) {
                UdrStruct docItemUdr = (UdrStruct) docItems.getValue(i);
                towIdInDocumentHashSet.add(Integer.valueOf(docItemUdr.getFieldStringValue("ExternalId")));
            }

            // Wyliczamy klucze mapy i czytamy z bazy wszystkie towary do przyjecia
            HashMap towarMagList = new HashMap<>();
            HashMap towarTList = new HashMap<>();
            // Lookups run only when there are items, with the related warehouse as in the other
            // paths.
            if (towIdInDocumentHashSet.size() > 0) {
                towarMagList = TPcmTowar.towarMag(towIdInDocumentHashSet, documentAspects.getMmRelatedMagId(), mainSqlDb, false);
                towarTList = TPcmTowar.readTowarRecordByTowid(towIdInDocumentHashSet, mainSqlDb, false);
            }

            // Starts at level 5; for shop role 1 the level is read from the shop's counterparty
            // field poziomcensprzedazy.
            int poziomCenZaleznyOdPrzyjmujacegoLubKasy = 5;
            if (documentAspects.getRolaSklepu() == 1) {
                // poziom cen sprzedazy brany z kontrahenta sklepu
                poziomCenZaleznyOdPrzyjmujacegoLubKasy = TPcmKontrahent.kontrahentReadForSynch(documentAspects.getSklepId(), mainSqlDb, false).getFieldIntegerValue("poziomcensprzedazy");
                // Tells the preparer that the price level was taken from the customer.
                params.addBooleanValue("PriceLevelFromCustomer", true);
            }

            params.addIntegerValue("Opcja1", 0);
            params.addIntegerValue("PoziomCen", poziomCenZaleznyOdPrzyjmujacegoLubKasy);
            params.addIntegerValue("CenySpBrutto", (sprzedazBrutto ? 1 : 0));

            // Opcja3 is set to 1 only when the document says its retail VAT comes from the value;
            // otherwise the key is not added at all.
            if (documentUdr.hasField("isSourceRetailVatFromValue") && documentUdr.getFieldBooleanValue("isSourceRetailVatFromValue")) {
                params.addIntegerValue("Opcja3", 1);
            }

            // Dla nowego dokumentu ustawiamy czy ceny zakupu sa brutto
            if (dokId == -1 && documentUdr.hasField("DocItems")) {
                // Only for a new document, the first item's purchase brutto flag sets
                // CenyZakBrutto to 1 or 0; an update keeps whatever the stored document has.
                UdrTable docItemsCeny = documentUdr.getFieldTableValue("DocItems");
                if (docItemsCeny.getCount() > 0) {
                    UdrStruct docItemUdr = (UdrStruct) docItemsCeny.getValue(0);
                    if (docItemUdr.hasField("issourcepurchasevaluebrutto")) {
                        boolean cenyEwlDocalbowybr = docItemUdr.getFieldBooleanValue("issourcepurchasevaluebrutto");
                        // When the first item lacks issourcepurchasevaluebrutto, CenyZakBrutto is
                        // not added to params.
                        params.addIntegerValue("CenyZakBrutto", (cenyEwlDocalbowybr ? 1 : 0));
                    }
                }
            }
            // The PZ preparer also receives the generowacNrDokumentu flag.
            TPCMPrzygotujZapisDokumentuPZ zapisDokumentuPZ = new TPCMPrzygotujZapisDokumentuPZ(dokId, documentUdr, params, towarMagList, towarTList, documentAspects, generowacNrDokumentu);

            // Jesli aktualizujemy to musimy wczytac juz istniejace dane do zapisu. 
            if (dokId > 0) {
                // For an update all existing positions are loaded, as for the order paths.
                zapisDokumentuPZ.setExistDok(Pcm72Dok.selectDok(dokId, mainSqlDb, false));
                zapisDokumentuPZ.setExistDokKontr(Pcm72DokKontr.wczytaj(mainSqlDb, dokId, false));
                zapisDokumentuPZ.setExistTekstDokList(Pcm72TekstDok.wczytajTekstDoki(dokId, mainSqlDb, false));
                zapisDokumentuPZ.setExistRozbicieDokList(Pcm72RozbicieDok.select(dokId, mainSqlDb, false));
                zapisDokumentuPZ.setExistPozycjaDokumentu(Pcm72PozDok.readAllDocumentPositions(dokId, mainSqlDb, false));
            }
            zapisDokumentuPZ.przygotujDanePodstawowe();
            zapisDokumentuPZ.przygotujDaneWejsciowe(mainSqlDb);

            // Zapis dokumentu.
            TPCMZapisDokumentu zapisDokumentu = new TPCMZapisDokumentu(mainSqlDb, zapisDokumentuPZ);

            // From here the shared sequence runs: transaction, empty document, optional flag, data
            // for saving, full write, commit.
            Pcm72MinimarketDocumentNew.startTransaction(mainSqlDb, documentAspects);

            // The empty document must exist before the flag call, which uses the preparer's dokId.
            zapisDokumentu.zapiszPustyDok();

            // Sets the exchange flag only when requested and its key is not yet set.
            if (!flagiWZapisie.isSetKluczWZapisie() && flagaWZapisie) {
                TPcmWymianaPomocnicze.ustawFlageWZapisie(mainSqlDb, true, flagiWZapisie.getKluczWZapisie(), zapisDokumentuPZ.dokId, documentAspects.getLogger(), false);
            }

            // Full data is prepared after the empty document and the flag.
            zapisDokumentuPZ.przygotujDaneDoZapisu();

            zapisDokumentu.zapisz();

            // Commit runs only when the aspects report an open transaction.
            Pcm72MinimarketDocumentNew.commitTransaction(mainSqlDb, documentAspects);

            return zapisDokumentuPZ.getDanePoZapisaniu(documentAspects.getChangeStockDec().getTypDok());
        } catch (Exception e) {
            if (documentAspects.isOpenTransaction()) {
                Pcm72MinimarketDocumentNew.rollbackTransaction(mainSqlDb);
            }
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Wyliczanie dokId dla dokumentow ktore sa aktualizowane.
     */
    private static int prepareDokIdFromUdr(UdrStruct documentUdr) throws UdrException {
        // Returns -1 when the document has neither DocId nor DokId, which the callers treat as a
        // new document.
        int dokId = -1;
        // DocId is preferred and is read as a string and parsed; a non-numeric value throws
        // NumberFormatException.
        if (documentUdr.hasField("DocId")) {
            dokId = new Integer(documentUdr.getFieldStringValue("DocId"));
        } else if (documentUdr.hasField("DokId")) {
            // DokId is read only when DocId is absent, and it is read as an integer.
            dokId = documentUdr.getFieldIntegerValue("DokId");
        }
        return dokId;
    }

    /**
     * Zdobycie informacji o zamowieniu od odbiorcy, z ktorego zrobiono
     * dokument faktury.
     */
    private static Pcm72Dok readZamowienieOdOdbiorcy(ISqlDbResource mainSqlDb, UdrStruct documentUdr) throws UdrException, ESqlDbException {
        // Stays null when no connected document of type 22 exists.
        Pcm72Dok zamowienieOdOdbiorcy = null;
        String connectedDocumentsName = "ConnectedDocumentTable";
        // Same lookup as in the invoice method: the first ConnectedDocumentTable entry with Type
        // 22 selects the Dok by its DocId.
        if (documentUdr.hasField(connectedDocumentsName) && documentUdr.getFieldTableValue(connectedDocumentsName).getCount() > 0) {
            UdrTable zamowieniaTable = documentUdr.getFieldTableValue(connectedDocumentsName);
            for (int i = 0; i < zamowieniaTable.getCount(); i++) {
                UdrStruct aktualneZamowienieInfo = (UdrStruct) zamowieniaTable.getValue(i);
                // The Integer from getFieldIntegerValue is unboxed for the comparison.
                if (aktualneZamowienieInfo.getFieldIntegerValue("Type") == 22) {
                    zamowienieOdOdbiorcy = Pcm72Dok.selectDok(Integer.valueOf(aktualneZamowienieInfo.getFieldStringValue("DocId")), mainSqlDb, false);
                    break;
                }
            }
        }
        // Returns the loaded Dok, or null when nothing matched.
        return zamowienieOdOdbiorcy;
    }

    /**
     * Czytanie parametru konfiguracji o wartosci 0/1
     */
    private static boolean readSimplyParam(ISqlDbResource mainSqlDb, Pcm72Konfig.TPCMParametrKonfiguracji parameterId, boolean defaultValue) {
        // Any exception while reading or parsing, including a null or non-numeric value, falls
        // through to the default.
        try {
            // The stored value must parse as an integer; only 1 gives true, so 0 or 2 both give
            // false.
            int value = Integer.parseInt(Pcm72Konfig.getParamWartosc(mainSqlDb, parameterId));
            boolean b = false;
            // For example, a stored value of 1 gives true and 0 gives false.
            if (value == 1) {
                b = true;
            } else {
                b = false;
            }
            return b;
        } catch (Exception ex) {
            // The failure is only printed to standard error, and the caller gets the default
            // instead of an exception.
            ex.printStackTrace();
            // The callers in this class pass false, so a missing parameter means prices are not
            // treated as brutto.
            return defaultValue;
        }
    }

    /**
     * Does nothing when the aspects report no open transaction.
     */
    private static void startTransaction(ISqlDbResource mainSqlDb, PcmMmDocAspects documentAspects) throws ESqlDbException {
        // Both commitTransaction and the callers' rollback check the same aspects flag, so begin,
        // commit and rollback follow one condition.
        if (documentAspects.isOpenTransaction()) {
            try {
                // Both resource exceptions are first turned into EDbNoneTransactionException and
                // then caught in the outer block.
                try {
                    mainSqlDb.startTransaction();
                } catch (SqlDbNoneTransactionException ex) {
                    // Keeps the original exception as cause so its message and stack reach the
                    // caller.
                    throw new TPcmDbParagon.EDbNoneTransactionException(ex.getMessage(), ex);
                } catch (SqlDbOutOfResourcesException ex) {
                    throw new TPcmDbParagon.EDbNoneTransactionException(ex.getMessage(), ex);
                }
            } catch (TPcmDbParagon.EDbNoneTransactionException ex) {
                // Callers get one checked ESqlDbException with a fixed message, whatever the
                // original failure was.
                throw new ESqlDbException("Nie mozna otworzyć wymaganej transakcji", ex);
            }
        }
    }

    /**
     * Errors are rethrown as unchecked exceptions, so callers roll back and report the failure.
     */
    private static void commitTransaction(ISqlDbResource mainSqlDb, PcmMmDocAspects documentAspects) {
        // Skipped under the same condition as startTransaction, so a commit happens only where a
        // begin could have happened.
        if (documentAspects.isOpenTransaction()) {
            try {
                // Commits on the shared resource; failures are handled by the two catches below.
                mainSqlDb.commitTransaction();
            } catch (SQLException ex) {
                // Both failure types become RuntimeException with the original as cause.
                throw new RuntimeException(ex.getMessage(), ex);
            } catch (SqlDbOutOfResourcesException ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Called only from the callers' catch blocks when the aspects report an open transaction.
     */
    private static void rollbackTransaction(ISqlDbResource mainSqlDb) {
        // Rolls back unconditionally on the resource passed in.
        try {
            mainSqlDb.rollbackTransaction();
        } catch (SQLException ex) {
            // Errors are printed and swallowed, so the exception that caused the rollback is the
            // one rethrown.
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Magazyn centrali wskazanej w konfiguracji.
     */
    public static int getCentralaMagId(ISqlDbResource mainSqlDb) throws ESqlDbException, UdrException {
        // Reads the CentralaDlaMiniMarketa value from the Firma section of the configuration.
        String centralaPcm = TPcmDbLibKonfig.readParam("Firma", "CentralaDlaMiniMarketa", mainSqlDb, false);
        // sprawdzamy czy zdobylismy dane, bez centrali nie mozemy korzystac
        if (centralaPcm == null) {
            // The central warehouse cannot be resolved without this parameter, so its absence
            // stops the save.
            throw new ESqlDbException("Brak parametru konfiguracji Pc Market : CentralaDlaMiniMarketa");
        }
        // The value is parsed as a shop id, so a non-numeric value throws NumberFormatException;
        // the warehouse id comes from that shop's row.
        return TPcmSklep.readMagIdBySklepId((new Integer(centralaPcm)).intValue(), mainSqlDb, false, TUdrIdFactory.createIdFactory());
    }

}
