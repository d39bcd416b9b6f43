package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokKontr;
import pl.com.galnolix.pcm72db.TPcmJM;
import pl.com.galnolix.pcm72db.TPcmKontrahent;
import pl.com.galnolix.pcm72db.TPcmRozbicieDok;
import pl.com.galnolix.pcm72db.TPcmTekstDok;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.pcm72db.TPcmZasob;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcm72DbxDataSource {
    private TPcm72Db locDb = null;
    private boolean locAllocateProductGroupOnPos = false;
    private HashMap<Integer, UdrStruct> locListaKas;
    private int locKasaId = -1;
    private IEventJournal locLog = null;
    private boolean locGetFromDbNextInDay = true;
    private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;
    private int locPrinterNumber = -1;
    private KeyMapping keym = new KeyMappingDirect();

    public enum LinkTypeDbToDb {
        Receipt,
        CashierClearing,
        CashierClearingUser,
        CashierClearingSystem,
        FiscalReport,
        ReceiptBill,
        Formula,
        MiniMarketDoc,
        StanStacji,
        CashierClearingOdbiory,
        CashierClearingWplaty,
        CashierClearingWyplaty,
        CashierClearingZwroty,
        CashierClearingBank;
    };

    public UdrClosableIterator readUnitNames() throws ESqlDbException {
        try {
            ISqlDbResource resource = locDb.getResource();
            return TPcmJM.readAllJM(resource, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    public UdrClosableIterator readVatRates() throws ESqlDbException {
        try {
            ISqlDbResource resource = locDb.getResource();
            return TPcmVat.readVatAll(resource, true);
        } catch (ESqlDbException e) {
            throw e;
        }
    }

    /**
     * In any mode other than Online the report goes to the collector. Online writes it straight
     * into the PCM database.
     */
    public void sendDailyFiscalReport(UdrStruct fiscalReportUdr) throws ESqlDbException {
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            sendDailyFiscalReportPremium(fiscalReportUdr);
        } else {
            IFiscalReportWriter writer = searchForFR(fiscalReportUdr);
            sendDailyFiscalReportOnline(writer);
        }
    }

    /**
     * Hands the raw report to the collector. Nothing is written to the database here.
     */
    private void sendDailyFiscalReportPremium(UdrStruct udr) throws ESqlDbException {
        getCollectorDocs().fiscalReportDailySend(udr);
    }

    /**
     * Writes a daily fiscal report as document type 53 in one transaction, either as a new
     * document or as an update of an existing one.
     */
    private void sendDailyFiscalReportOnline(IFiscalReportWriter writer) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        try {
            Integer cashdeskId = writer.getUdr().getFieldIntegerValue("PosId");
            int userId = keym.getPcmUzId(writer.getUdr().getFieldStringValue("OperatorExtId"));
            int docTypeId = 53;

            // The POS id from the report must be in the configured till list. An unknown POS
            // aborts before any transaction is opened.
            UdrStruct sourceAddressUdr = locListaKas.get(cashdeskId);
            if (sourceAddressUdr == null) {
                throw getKasaSqlDbException();
            }

            { // informacje dodatkowe
                Integer ownId = sourceAddressUdr.getFieldIntegerValue("kasaid"); // id stanowiska
                int destinationCashdeskId = sourceAddressUdr.getFieldIntegerValue("magid"); // id magazynu
                // For an update, the existing fiscal document is read before the report data, so
                // the writer works on the stored record.
                if (writer.isDocUpdate()) {
                    writer.readUpdateFiscalDoc(resource);
                }
                int fiscalReportSystemNumber = writer.getUdr().getFieldIntegerValue("FRSystemNumber");
                UdrTable vatTable = writer.getUdr().getFieldTableValue("vatInfo");
                writer.readFiscalDataFromDb(ownId, locLog, resource);

                locDb.startTransaction(resource);
                try {
                    // The next-in-day sequence is read inside the transaction, so the number it
                    // returns and the document that uses it commit or roll back together.
                    int kolejnyWDniu = writer.getNextInDay(resource, locGetFromDbNextInDay);

                    // nagłówek dokumentu
                    TBasicUdrStruct udrInfo = new TBasicUdrStruct();
                    udrInfo.addIntegerValue("uzid", userId);
                    udrInfo.addIntegerValue("Magid", destinationCashdeskId);
                    udrInfo.addIntegerValue("typDok", docTypeId);
                    // data raportu fiskalnego
                    udrInfo.addDateValue("data", writer.getFrDate().getTime());
                    udrInfo.addDateValue("datadod", writer.getFrDate().getTime());
                    udrInfo.addDateValue("datapom", writer.getFrDate().getTime());
                    udrInfo.addIntegerValue("kolejnywdniu", kolejnyWDniu);
                    udrInfo.addIntegerValue("Param3", writer.getParam3());
                    // Param6 is deliberately filled from getParam3(), the same value as Param3.
                    udrInfo.addIntegerValue("Param6", writer.getParam3());
                    int dokId = 0;
                    if (!writer.isDocUpdate()) {
                        String nrDok = getNrDokUpdateCounter(resource, docTypeId, destinationCashdeskId, writer.getFrTime(), cashdeskId, fiscalReportSystemNumber);
                        // A new report takes a fresh document number from the counter, keyed by
                        // type, warehouse, report time, POS and report system number. An update
                        // keeps the number of the existing document and only rewrites its header.
                        dokId = TPcmDok.writeDok(UdrFactory.combineUdrStruct(writer.getPaymentInfo(),udrInfo), nrDok, resource, locDb.getLastAddedIdSql(), false, locLog);
                    } else {
                        dokId = writer.updateDocument(udrInfo, resource, locLog);
                    }
                    writeToDokKasa(dokId, ownId, resource, false);
                    // rozbicie na stawki vat
                    INumber totalCalculatedTax = TNumbersFactory.ZERO;
                    INumber totalCalculatedNetto = TNumbersFactory.ZERO;
                    for (int i = 0; i < vatTable.getCount(); i++) {
                        UdrStruct vatInfoTable = (UdrStruct) vatTable.getValue(i);
                        TBasicUdrStruct udr = new TBasicUdrStruct();
                        udr.addIntegerValue("dokid", dokId); // id dokumentu
                        // stawka vat
                        String vatExtId = vatInfoTable.getFieldStringValue("vatExtId");
                        // vatExtId must be numeric. A non-numeric value throws
                        // NumberFormatException, which the Throwable handler rolls back and
                        // rethrows as ESqlDbException.
                        int vatId = Integer.parseInt(vatExtId);
                        udr.addIntegerValue("stawka", vatId);
                        INumber value = TNumbersFactory.createNumber(vatInfoTable.getFieldBigDecimalValue("Brutto"));
                        INumber podatek = TNumbersFactory.createNumber(vatInfoTable.getFieldBigDecimalValue("vatValue"));
                        INumber netto = value.subtract(podatek);
                        // vatExtId "-1" marks the exempt rate. Its net comes from the writer's
                        // exempt total, not from Brutto minus vatValue, and its tax is forced to
                        // zero.
                        if (vatId == -1) {
                            netto = writer.getTotalNettoZw();
                            podatek = TNumbersFactory.ZERO;
                        }
                        udr.addBigDecimalValue("netto", netto.asBigDecimal());
                        udr.addBigDecimalValue("podatek", podatek.asBigDecimal());
                        udr.addBigDecimalValue("nettodet", netto.asBigDecimal());
                        udr.addBigDecimalValue("podatekdet", podatek.asBigDecimal());
                        // i zapisz...
                        TPcmRozbicieDok.writeRozbicieDok(udr, resource, false, locLog, true);

                        totalCalculatedTax = totalCalculatedTax.add(podatek);
                        totalCalculatedNetto = totalCalculatedNetto.add(netto);
                    }
                    // Header net and tax are the sums of the per-rate rows just written. Example:
                    // rates with net 100 and tax 23, plus an exempt net of 50, give a header of
                    // net 150 and tax 23.
                    Pcm72Dok dok = new Pcm72Dok();
                    dok.setDokid(dokId);
                    dok.setNetto(totalCalculatedNetto);
                    dok.setPodatek(totalCalculatedTax);
                    dok.update(resource, false, locLog);
                    writeIdLink(LinkTypeDbToDb.FiscalReport, dokId, cashdeskId, fiscalReportSystemNumber, writer.getFrTime(), resource);
                    // zapisz flagi dokumentu
                    TPcmTekstDok.writeTekstDok(dokId, 24, "0", resource, false);
                    ustawFlageWZapisie(resource, dokId, false);
                    locDb.commitTransaction(resource);
                } catch (Throwable t) {
                    locDb.rollbackTransaction(resource);
                    throw t;
                }
            }
        } catch (UdrException e) {
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu raportu fiskalnego");
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu raportu fiskalnego");
            throw e;
        } catch (Throwable t) {
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu raportu fiskalnego");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            // The resource is released on every path, including a failed lookup of the POS before
            // the transaction.
            resource.release();
        }
    }

    public UdrStruct sendCorrectionFormula(UdrStruct correctionFormulaUdr) throws ESqlDbException {
        UdrStruct result = new TBasicUdrStruct();
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            result = sendCorrectionFormulaPremium(correctionFormulaUdr);
        } else {
            result = sendCorrectionFormulaOnline(correctionFormulaUdr);
        }
        return result;
    }

    private UdrStruct sendCorrectionFormulaPremium(UdrStruct correctionFormulaUdr) throws ESqlDbException {
        // Premium mode needs a printer number. -1 means it was never set, so the formula is
        // refused.
        if (locPrinterNumber == -1) {
            throw new ESqlDbException("Numer drukarki nie został zdefiniowany");
        }
        return pcmReceptura(correctionFormulaUdr, new Integer(locPrinterNumber));
    }

    /**
     * Online mode passes a null printer number to the shared formula writer.
     */
    private UdrStruct sendCorrectionFormulaOnline(UdrStruct correctionFormulaUdr) throws ESqlDbException {
        return pcmReceptura(correctionFormulaUdr, null);
    }

    public UdrStruct sendCustomer(UdrStruct customerUdr) throws ESqlDbException {
        PosCustomerWriter posCustomerWriter = new PosCustomerWriter(customerUdr, locDb, locLog);
        return posCustomerWriter.write();
    }

    /**
     * Writes a product in its own transaction. If opening the transaction fails, the resource is
     * released here because the later finally is never reached.
     */
    public UdrStruct sendProduct(UdrStruct productUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();

        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }
        try {
            String lastAddedIdSql = locDb.getLastAddedIdSql();
            PosProductWriter posProductWriter = new PosProductWriter(locAllocateProductGroupOnPos);
            posProductWriter.write(resource, productUdr, locKasaId, lastAddedIdSql);
            locDb.commitTransaction(resource);
            return posProductWriter.getReturnData();
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać produktu");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
    }

    /**
     * An operator whose identifier already exists is not written again. Its existing uzid is
     * returned as OperatorExtId.
     */
    public UdrStruct sendOperator(UdrStruct operatorUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        TBasicUdrStruct result = new TBasicUdrStruct();
        String identifier;
        try {
            result.addIdentifierValue("OperatorId", operatorUdr.getFieldIdentifierValue("OperatorId"));
            identifier = operatorUdr.getFieldStringValue("Identifier");
            int uzid = TPcmUzytkownik.readOperaotrByIdentifier(identifier, resource, false);
            if (uzid > 0) {
                result.addStringValue("OperatorExtId", String.valueOf(uzid));
                locLog.logEvent(Level.INFO, String.format("Zapis użytkownika, jest w bazie operator o identyfikatorze %s. Nie dodaje nowego, uzid = %d", identifier, uzid));
                // Early return path: the resource is released by hand because no finally covers
                // this block.
                resource.release();
                return result;
            }
        } catch (UdrException e) {
            resource.release();
            throw new ESqlDbException(e.getMessage(), e);
        }
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }
        try {
            String guid = operatorUdr.getFieldStringValue("guid");
            // uprawnienia
            ArrayList<Integer> upr = new ArrayList<Integer>();
            String rightDesc = operatorUdr.getFieldStringValue("rolekey");
            // Role keys are compared ignoring case. NONE, and any unknown key, give an empty
            // rights list.
            if (rightDesc.compareToIgnoreCase("NONE") != 0) {
                if (rightDesc.compareToIgnoreCase("CASHIER") == 0) {
                    upr.add(57);
                } else if (rightDesc.compareToIgnoreCase("SUPERVISOR") == 0) {
                    upr.add(57);
                    upr.add(58);
                } else if (rightDesc.compareToIgnoreCase("MANAGER") == 0) {
                    upr.add(57);
                    upr.add(59);
                } else if (rightDesc.compareToIgnoreCase("SERVICE") == 0) {
                    upr.add(57);
                    upr.add(58);
                    upr.add(59);
                }
            }
            // przenies dane
            TBasicUdrStruct udrInfo = new TBasicUdrStruct();
            udrInfo.addStringValue("identyfikator", identifier);
            udrInfo.addStringValue("haslo", operatorUdr.getFieldStringValue("EncodedPassword"));
            udrInfo.addStringValue("nazwisko", operatorUdr.getFieldStringValue("FamilyName"));
            udrInfo.addIntegerValue("nrkasjera", operatorUdr.getFieldIntegerValue("CashierNumber"));
            // The PCM "aktywny" flag is the inverse of IsDeleted: deleted becomes 0, not deleted
            // becomes 1.
            udrInfo.addIntegerValue("aktywny", operatorUdr.getFieldBooleanValue("IsDeleted")?0:1);
            udrInfo.addStringValue("nazwisko", operatorUdr.getFieldStringValue("FamilyName"));
            udrInfo.addStringValue("kodkasjera", operatorUdr.getFieldStringValue("IdCardCode"));
            // zapisz uzytkownika do bazy danych PCMa
            String lastAddedIdSql = locDb.getLastAddedIdSql();
            int uzid = TPcmUzytkownik.writeOrUpdateUzytkownik(udrInfo, upr, resource, lastAddedIdSql, false);
            // The GUID resource is stored only for a non-empty guid. A null guid would throw here
            // and roll back the user write.
            if (guid.length() > 0) {
                TPcmZasob.writeZasob(guid, 1061, uzid, "GUID", resource, false);
            }
            // OperatorExtId is added to the result only after commit, so a caller never sees the
            // id of a rolled-back user.
            locDb.commitTransaction(resource);
            // zwróć identyfikatory uzytkownika dla celów dokumentów
            result.addStringValue("OperatorExtId", String.valueOf(uzid));
            locLog.logEvent(Level.INFO, String.format("Zapis użytkownika, brak w bazie operatora o identyfikatorze %s. Dodaje nowego użytkownika, uzid = %d", identifier, uzid));
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać użytkownika");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
        return result;
    }

    /**
     * Both modes share one writer. Premium supplies fixed till data from getPremiumKasaInfo().
     * Online passes null so the till is looked up by the document's PosId.
     */
    public UdrStruct sendDomesticRelease(UdrStruct internalReleaseUdr) throws ESqlDbException {
        UdrStruct result = new TBasicUdrStruct();
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            result = sendDomesticReleaseOnline(internalReleaseUdr, getPremiumKasaInfo());
        } else {
            result = sendDomesticReleaseOnline(internalReleaseUdr, null);
        }
        return result;
    }

    private UdrStruct sendDomesticReleaseOnline(UdrStruct internalReleaseUdr, UdrStruct kasaUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        // The document lookup runs before the transaction. It is outside the try, so a failure
        // there skips the rollback and the release below.
        UdrStruct receiptAspectsStruct = searchForDoc(internalReleaseUdr, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }

        try {
            TBasicUdrStruct result = new TBasicUdrStruct();
            // odczytaj dane stanowiska kasowego ze zrodla danych
            Integer cashdeskId = receiptAspectsStruct.getFieldIntegerValue("PosId");
            { // dane dodatkowe
                Integer ownId;
                // With no till data given, the till must be in the configured list. A missing
                // entry aborts and rolls back the transaction.
                if (kasaUdr == null) {
                    kasaUdr = locListaKas.get(cashdeskId);
                    if (kasaUdr == null) {
                        throw getKasaSqlDbException();
                    }
                    ownId = kasaUdr.getFieldIntegerValue("kasaid"); // id stanowiska
                } else {
                    ownId = kasaUdr.getFieldIntegerValue("kasaid");
                }
                IDateTime rzeczywistyCzasPrzyjecia = TDateTimeFactory.createDateTime(receiptAspectsStruct.getFieldDateValue("DateTime"));
                // zapisz dokument w bazie danych
                UdrStruct paragonStruct = TPcmDbParagon.zapiszParagon(resource, receiptAspectsStruct, 10, getAspects(ownId, kasaUdr), locDb.isObslugaPartii());
                int dokID = paragonStruct.getFieldIntegerValue("dokid");
                // powiązanie id z bazy danych PCM z id zwróconym przez zrodlo danych
                result.addStringValue("ExtDokId", Integer.toString(dokID));
                result.addTableValue("DocItems", paragonStruct.getFieldTableValue("PozDokTab"));
                String infoField = "textinfo";
                // textinfo is saved only when it is present, non-null and a String. Other types
                // are ignored without error.
                if (receiptAspectsStruct.hasField(infoField)) {
                    Object obj = receiptAspectsStruct.getFieldObjectValue(infoField);
                    if (obj != null) {
                        if (obj instanceof String) {
                            TPcmTekstDok.save(dokID, 17, obj.toString(), resource, false);
                        }
                    }
                }
                // The id link ties the PCM document to the POS id, the POS system number and the
                // receipt time, so the same receipt can be recognised again.
                writeIdLink(LinkTypeDbToDb.Receipt, dokID, cashdeskId, receiptAspectsStruct.getFieldIntegerValue("SystemNumber"), rzeczywistyCzasPrzyjecia, resource);
                // zapisz flagi dokumentu
                ustawFlageWZapisie(resource, dokID, false);
            }
            locDb.commitTransaction(resource);
            return result;
        } catch (ESqlDbException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw e;
        } catch (UdrException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu RW");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
    }

    /**
     * Same mode split as the domestic release. Premium uses fixed till data, Online looks the till
     * up by PosId.
     */
    public TBasicUdrStruct sendExternalRelease(UdrStruct externalReleaseUdr) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            result = sendExternalReleaseOnline(externalReleaseUdr, getPremiumKasaInfo());
        } else {
            result = sendExternalReleaseOnline(externalReleaseUdr, null);
        }
        return result;
    }

    private TBasicUdrStruct sendExternalReleaseOnline(UdrStruct externalReleaseUdr, UdrStruct kasaUdr) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        TBasicUdrStruct result = new TBasicUdrStruct();
        TBasicUdrStruct helpUdr = new TBasicUdrStruct();
        TBasicUdrStruct helpUdr1 = new TBasicUdrStruct();
        UdrStruct receiptAspectsStruct = searchForDoc(externalReleaseUdr, resource);

        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException e) {
            resource.release();
            throw e;
        }

        try {
            // odczytaj dane stanowiska kasowego ze zrodla danych
            Integer cashdeskId = receiptAspectsStruct.getFieldIntegerValue("PosId");
            Integer ownId;
            if (kasaUdr == null) {
                kasaUdr = locListaKas.get(cashdeskId);
                if (kasaUdr == null) {
                    throw getKasaSqlDbException();
                }
                ownId = kasaUdr.getFieldIntegerValue("kasaid"); // id stanowiska
            } else {
                ownId = kasaUdr.getFieldIntegerValue("kasaid");
            }
            String lastAddedIdSql = locDb.getLastAddedIdSql();
            IDateTime rzeczywistyCzasPrzyjecia = TDateTimeFactory.createDateTime(receiptAspectsStruct.getFieldDateValue("DateTime"));
            int typDokumentu = 0;
            // Only source types 14 and 13 are accepted as external releases. They map to PCM types
            // 5 and 28, and any other type aborts with a rollback.
            switch (receiptAspectsStruct.getFieldIntegerValue("Type")) {
                case 14:
                    typDokumentu = 5;
                    break;
                case 13:
                    typDokumentu = 28;
                    break;
                default:
                    throw new ESqlDbException("Dokument[" + receiptAspectsStruct.getFieldIntegerValue("Type") + "] nie jest WZ'tką");
            }
            // zapisz dokument w bazie danych
            UdrStruct paragonStruct = TPcmDbParagon.zapiszParagon(resource, receiptAspectsStruct, typDokumentu, getAspects(ownId, kasaUdr), locDb.isObslugaPartii());
            int dokID = paragonStruct.getFieldIntegerValue("dokid");
            // powiązanie id z bazy danych PCM z id zwróconym przez zrodlo danych
            helpUdr1.addStringValue("ExtDokId", Integer.toString(dokID));
            helpUdr1.addTableValue("DocItems", paragonStruct.getFieldTableValue("PozDokTab"));
            result.addStructValue("ExtId", helpUdr1);

            String customerInfo = "CustomerInfo";
            if (receiptAspectsStruct.hasField(customerInfo)) {
                Object obj = receiptAspectsStruct.getFieldObjectValue(customerInfo);
                if (obj != null) {
                    // A customer is written only when CustomerInfo is a struct. Its KontrId is
                    // then copied into paragonStruct so the station info below can link to it.
                    if (obj instanceof UdrStruct) {
                        // dodaj kontrahenta
                        int kontrid = TPcmKontrahent.writeKontrahent(receiptAspectsStruct.getFieldStructValue(customerInfo), resource, lastAddedIdSql, false);
                        // zapisanie informacji o kontrahencie do struktury
                        helpUdr.addStringValue("CustomerExtId", String.valueOf(kontrid));

                        // powiąż dokument z kontrahentem
                        TPcmDokKontr.writeDokKontr(dokID, kontrid, resource, false);
                        TBasicUdrStruct helpUdrFieldStruct = UdrFactory.asBasicUdrStruct(paragonStruct);
                        helpUdrFieldStruct.addIntegerValue("KontrId", kontrid);
                        paragonStruct = helpUdrFieldStruct;
                    }
                }

            }
            // The Customer struct is always added to the result, and it is empty when no customer
            // was written.
            result.addStructValue("Customer", helpUdr);

            String petroDescription = "PetroDescription";
            if (receiptAspectsStruct.hasField(petroDescription)) {
                Object obj = receiptAspectsStruct.getFieldObjectValue(petroDescription);
                if (obj != null) {
                    if (obj instanceof UdrStruct) {
                        // KontrId is read through UdrGetter, so this also runs when no customer
                        // was added and paragonStruct has no KontrId field.
                        TPcmDbParagon.addPetrolStationInfo(dokID, UdrGetter.getFieldAsInt(paragonStruct, "KontrId"), receiptAspectsStruct.getFieldStructValue(petroDescription), resource);
                    }
                }
            }

            // powiązanie id z bazy danych PCM z id zwróconym przez zrodlo danych
            writeIdLink(LinkTypeDbToDb.Receipt, dokID, cashdeskId, receiptAspectsStruct.getFieldIntegerValue("SystemNumber"), rzeczywistyCzasPrzyjecia, resource);
            // zapisz flagi dokumentu
            ustawFlageWZapisie(resource, dokID, false);

            // The document, customer, customer link, station info, id link and flags all commit
            // together. Any exception rolls all of them back.
            locDb.commitTransaction(resource);
        } catch (ESqlDbException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw e;
        } catch (UdrException e) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(e.getMessage(), e);
        } catch (Throwable t) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(t.getMessage(), t);
        } finally {
            resource.release();
        }
        return result;
    }
}
