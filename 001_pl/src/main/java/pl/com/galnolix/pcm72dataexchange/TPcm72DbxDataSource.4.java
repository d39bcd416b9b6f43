package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.premium.ICollectorPcmPremiumDataExchange;
import pl.com.galnolix.pcm72db.TLibParagon;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;


public class TPcm72DbxDataSource {
    private TPcm72Db locDb = null;
    private HashMap<Integer, UdrStruct> locListaKas;
    private IEventJournal locLog = null;
    private boolean locGetFromDbNextInDay = true;
    private boolean locZostawDokWedrujacy = true;
    private boolean writeToParagon = false;
    private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;
    private TPosPremiumPcm72ShiftState locStanKasy = null;

    // czy premium obsluguje cos takiego jak stan (shift)
    private boolean supportShiftState = true;
    
    private boolean posPremiumRefundIndependent = false;
    private boolean posPremiumInvoiceIndependent = false;

    // przeksztalcenie point(Uniqueid) pcm192 -> pcm72 uzytkownika oraz ext id <-> system id
    private KeyMapping keym = new KeyMappingDirect();
    
    /**
     * Pairs the document aspects with the refund UDR so the premium collector receives both as one
     * refund description.
     */
    private class TRefundDesc implements ICollectorPcmPremiumDataExchange.IReceiptRefundDesc {
        private PcmRetailDocAspectsImpl locAsp = null;
        private UdrStruct locUdr = null;
        TRefundDesc(PcmRetailDocAspectsImpl aasp, UdrStruct audr) {
            locAsp = aasp;
            locUdr = audr;
        }
        @Override
        public PcmRetailDocAspectsImpl getAspects() {
            return locAsp;
        }
        @Override
        public UdrStruct getUdr() {
            return locUdr;
        }
    }
    
    // rodzaje powiazan dokumentow
    public enum LinkTypeDbToDb {
        Receipt,
        CashierClearing,
        CashierClearingUser,
        CashierClearingSystem,
        FiscalReport, // raport zerujacy
        ReceiptBill,
        Formula,
        MiniMarketDoc,
        StanStacji,
        CashierClearingOdbiory,
        CashierClearingWplaty,
        CashierClearingWyplaty,
        CashierClearingZwroty,
        CashierClearingBank,
    };
    
    /**
     * Metoda: SendReceiptRefund
     * Opis: Zapisuje dokument zwrotu.
     */
    public UdrStruct sendReceiptRefund(UdrStruct ziValStruct) throws ESqlDbException {
        UdrStruct zoVal = new TBasicUdrStruct();
        // Outside Online mode, the refund is written straight to the database only when refunds
        // are independent of the premium module, using the premium POS info in place of the
        // locListaKas lookup. Otherwise it goes to the collector, and an empty struct is returned.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            if (posPremiumRefundIndependent) zoVal = sendReceiptRefundOnline(ziValStruct, getPremiumKasaInfo());
            else sendReceiptRefundPremium(ziValStruct);
        } else zoVal = sendReceiptRefundOnline(ziValStruct, null);
        return zoVal;
    }

    /**
     * Metoda: SendReceiptRefundInvoice
     * Opis: Wystawia fakture korygujaca.
     */
    public UdrStruct sendReceiptRefundInvoice(UdrStruct ziValStruct) throws ESqlDbException {
        // Outside Online mode without independent invoices, nothing is written and an empty struct
        // is returned.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {
            if (posPremiumInvoiceIndependent) return sendReceiptRefundInvoiceOnline(ziValStruct, getPremiumKasaInfo());
            return new TBasicUdrStruct();
        }
        return sendReceiptRefundInvoiceOnline(ziValStruct, null);
    }
    
    private UdrStruct sendReceiptRefundInvoiceOnline(UdrStruct ziValStruct, UdrStruct foKasaInfo) throws ESqlDbException {
        List<Integer> refundsList = new ArrayList<>(), invoices = new ArrayList<>();
        UdrStruct ziDokUDR = null;
        UdrTable wiZwrotyOrInvoicesTab = null;
        UdrTable wiRelatedInvoicesTab = null;

        ISqlDbResource resource = locDb.getResource();
        ziDokUDR = searchForDoc(ziValStruct, resource);
        wiZwrotyOrInvoicesTab = UdrGetter.getFieldAsTab(ziDokUDR, "RelatedRefunds");
        wiRelatedInvoicesTab = UdrGetter.getFieldAsTab(ziDokUDR, "RelatedInvoices");
        // The resource is released by hand on each early exit before the transaction opens,
        // because the finally block below covers only the transactional part.
        try {
            refundsList = getRelatedDocs(wiZwrotyOrInvoicesTab, false, resource);
            invoices = getRelatedDocs(wiRelatedInvoicesTab, true, resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        // A corrective invoice needs both a linked refund and a linked customer invoice. If either
        // list is empty, an error is logged and an empty struct is returned without opening a
        // transaction.
        if (refundsList.size() == 0) {
            locLog.logEvent(Level.SEVERE, "Nie można zapisać dokumentu faktury korygującej, brak powiązania z zwrotem do paragonu.");
            resource.release();
            return new TBasicUdrStruct();
        } else {
            if (invoices.size() == 0) {
                locLog.logEvent(Level.SEVERE, "Nie można zapisać dokumentu faktury korygującej, brak powiązania z fakturą klienta.");
                resource.release();
                return new TBasicUdrStruct();
            }
        }
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try {
            IDateTime invoiceFiDT = UdrGetter.getFieldAsDateTime(ziDokUDR, "DateTime");
            Integer kasaId = ziDokUDR.getFieldIntegerValue("PosId");
            UdrStruct dpInfo = null;
            Integer kasaIdwIdx = null;
            // A null foKasaInfo means the POS is resolved through locListaKas by its PosId. An
            // unknown PosId fails the write and rolls it back.
            if (foKasaInfo == null) {
                dpInfo = locListaKas.get(kasaId);
                if (dpInfo == null) throw getKasaSqlDbException();
                kasaIdwIdx = (Integer) dpInfo.getFieldIntegerValue("kasaid");
            } else {
                dpInfo = foKasaInfo;
                kasaIdwIdx = (Integer) foKasaInfo.getFieldIntegerValue("kasaid");
            }
            // Only the first refund and the first invoice found are linked; any further entries
            // are ignored.
            int dokId = TPcmDbParagon.zapiszFaktureKorygujaca(ziDokUDR, refundsList.get(0), invoices.get(0), getAspects(kasaIdwIdx, dpInfo), resource);
            writeIdLink(LinkTypeDbToDb.Receipt, dokId, kasaId, ziDokUDR.getFieldIntegerValue("SystemNumber"), invoiceFiDT, resource);
            ustawFlageWZapisie(resource, dokId, false);
            locDb.commitTransaction(resource);
            return new TBasicUdrStruct();
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            throw ex;
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu faktury do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }

    /**
     * Here the transaction is owned by the collector, not by this method. The resource is used
     * only for the document search and is always released.
     */
    private void sendReceiptRefundPremium(UdrStruct ziValStruct) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();
        try {
            UdrStruct ziDokUDR = searchForDoc(ziValStruct, resource);

            Integer vKasaId = (Integer) ziDokUDR.getFieldIntegerValue("PosId");

            UdrStruct dpInfo = null;
            Integer kasaIdwIdx = null;
            dpInfo = locListaKas.get(vKasaId);
            if (dpInfo == null) {
                throw getKasaSqlDbException();
            }
            kasaIdwIdx = (Integer) dpInfo.getFieldIntegerValue("kasaid");

            PcmRetailDocAspectsImpl aspects = getAspects(kasaIdwIdx, dpInfo);
            getCollectorDocs().receiptRefundSend(new TRefundDesc(aspects, ziDokUDR));
            return;
        } catch (ESqlDbException ex) {
            throw ex;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }

    /**
     * searchForDoc runs before the try block, so if it throws, the resource is not released on
     * that path.
     */
    private UdrStruct sendReceiptRefundOnline(UdrStruct ziValStruct, UdrStruct foKasaInfo) throws ESqlDbException {
        UdrStruct ziDokUDR = null;

        ISqlDbResource resource = locDb.getResource();
        ziDokUDR = searchForDoc(ziValStruct, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try{
            TBasicUdrStruct zoudrStruct = new TBasicUdrStruct();
            Integer kasaid = ziDokUDR.getFieldIntegerValue("PosId"); // uniqueid kasy pcm192
            UdrStruct dpInfo = null;
            Integer kasaIdwIdx = null;
            if (foKasaInfo == null) {
                dpInfo = locListaKas.get(kasaid);
                if (dpInfo == null) throw getKasaSqlDbException();
                kasaIdwIdx = (Integer) dpInfo.getFieldIntegerValue("kasaid");
            } else {
                dpInfo = foKasaInfo;
                kasaIdwIdx = (Integer) foKasaInfo.getFieldIntegerValue("kasaid");
            }
            IDateTime processDateTime = TDateTimeFactory.createDateTime(ziDokUDR.getFieldDateValue("datetime"));
            List<Integer> relatedDokIdList = getRelatedReceipts(ziDokUDR, resource);
            // The sequence generator name is read before the refund is written, so TLibParagon
            // gets the value from before the insert.
            String sequenceGeneratorName = locDb.getLastAddedIdSql();
            UdrStruct vDokument = TPcmDbParagon.zapiszZwrotDoParagonu(resource, ziDokUDR, relatedDokIdList, getAspects(kasaIdwIdx, dpInfo), true, false, locDb.isObslugaPartii());
            int dokId = vDokument.getFieldIntegerValue("dokid");
            zoudrStruct.addStringValue("ExtDokId", Integer.toString(dokId));
            zoudrStruct.addTableValue("DocItems", vDokument.getFieldTableValue("PozDokTab"));
            // The paragon copy and the loyalty points are written only for a new document, not for
            // an update. dokParagonId stays -1 when writeToParagon is off.
            if (! ziDokUDR.getFieldBooleanValue("IsDokUpdate")) {
                int kodTypuDokumentu = (int) 11; // zwrot
                int dokParagonId = -1; // -1 Nie był zapisany
                if (writeToParagon) dokParagonId = TLibParagon.writeDocument(ziDokUDR, kasaIdwIdx, kodTypuDokumentu, dokId, resource, sequenceGeneratorName);
                writePointsLoyaltySystem(dokId, dokParagonId, ziDokUDR, resource);
            }
            writeIdLink(LinkTypeDbToDb.Receipt, dokId, kasaid, ziDokUDR.getFieldIntegerValue("SystemNumber"), processDateTime, resource);
            // Exchange-rate log entries are optional; they are saved only when the field is
            // present.
            if (ziDokUDR.hasField("ReceiptRateLogEntries")) {
                UdrTable rateLogEntries = ziDokUDR.getFieldTableValue("ReceiptRateLogEntries");
                TPcmDbParagon.zapiszDokKurs(resource, this.locLog, rateLogEntries, dokId);
            }
            ustawFlageWZapisie(resource, dokId, false);
            locDb.commitTransaction(resource);
            return zoudrStruct;
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu zwrotu do paragonu");
            throw ex;
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu zwrotu do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu zwrotu do paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }
    
    /**
     * Metoda: sendReceipt
     * Opis: Zapisuje paragon lub inny dokument kasowy.
     */
    public UdrStruct sendReceipt(UdrStruct ziValStruct) throws ESqlDbException {
        UdrStruct zoVal = new TBasicUdrStruct();
        // In premium mode the receipt always goes to the collector, and the return value stays
        // empty. The payout for a refund is also written directly only in independent-refund mode.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) {          
            sendReceiptPremium(ziValStruct);
            if (posPremiumRefundIndependent && isPayoutForRefund(ziValStruct)) premiumWritePayoutForRefund(ziValStruct, getPremiumKasaInfo());
        } else zoVal = sendReceiptOnline(ziValStruct);
        return zoVal;     
    }

    private void sendReceiptPremium(UdrStruct ziValStruct) throws ESqlDbException {
        getCollectorDocs().receiptSend(ziValStruct);
        getCollectorDocs().payInOutSend(ziValStruct);
    }
    
    private UdrStruct sendReceiptOnline(UdrStruct ziValStruct) throws ESqlDbException {
        ISqlDbResource resource = locDb.getResource();

        UdrStruct ziDokUDR = searchForDoc(ziValStruct, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        // Once the transaction is open, every failure below rolls it back, logs the error and
        // rethrows it as ESqlDbException; the finally block always releases the resource, so no
        // early exit needs its own release.
        try{
            TBasicUdrStruct zoudrStruct = new TBasicUdrStruct();
            Integer vKasaId = ziDokUDR.getFieldIntegerValue("PosId"); // uniqueid kasy pcm192
            UdrStruct dpInfo = null;
            // The operator's external id is mapped to a PCM user id before the type switch. A
            // failure here rolls back the write even for types that never use it.
            int vEmpId = keym.getPcmUzId(ziDokUDR.getFieldStringValue("OperatorExtId"));
            int printRelatedFiscalReport =1;
            int receiptCashPeriod =1;
            dpInfo = locListaKas.get(vKasaId);
            if (dpInfo == null) {
                throw getKasaSqlDbException();
            }
            Integer kasaIdwIdx = (Integer) dpInfo.getFieldIntegerValue("kasaid");

            int magId = (int) dpInfo.getFieldIntegerValue("magid");
            int numerkasy = (int) dpInfo.getFieldIntegerValue("numer");
            IDateTime processDateTime = TDateTimeFactory.createDateTime(ziDokUDR.getFieldDateValue("DateTime"));
            int type = ziDokUDR.getFieldIntegerValue("Type");
            TParamToOpenShiftProvider otwarcieKonfig = new TParamToOpenShiftProvider(kasaIdwIdx,magId,numerkasy);
           
            // The POS type code picks the document kind: 1, 2, 17 and 18 are receipts written with
            // kinds 21, 59, 55 and 77. Types 3 and 21, 23, 25 are payments with the flag true;
            // types 4 and 22, 24, 26, 27 are payments with the flag false.
            switch(type) {
                case 1:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 21, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 2:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 59, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 3:
                    UdrStruct dp = writePayment(locStanKasy,resource, ziDokUDR, true, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dp.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
                case 4:
                    dp = writePayment(locStanKasy,resource, ziDokUDR, false, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dp.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
                // A shift start is recorded only when the source handles shift state and the
                // document is not an update; otherwise the struct stays empty and nothing is
                // flagged.
                case 5:
                {
                    if (supportShiftState && ! ziDokUDR.getFieldBooleanValue("IsDokUpdate")) {
                        UdrStruct zoUdr = startCashierShift(ziDokUDR, vEmpId, dpInfo,otwarcieKonfig, processDateTime, locStanKasy,locGetFromDbNextInDay, locDb.getLastAddedIdSql() ,resource);
                        if (zoUdr.hasField("DokId") && zoUdr.getFieldObjectValue("DokId") != null) zoudrStruct.addStringValue("ExtDokId", zoUdr.getFieldIntegerValue("DokId").toString());
                        zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    }
                }
                break;
                // A shift stop is skipped for updates and for service-type shift documents. Its
                // result is never returned, so ExtDokId stays absent and no flag is set.
                case 6:
                {
                    if (supportShiftState && ! ziDokUDR.getFieldBooleanValue("IsDokUpdate") && ! this.isCashierShiftServiceType(ziDokUDR)) {
                        stopCashierShift(ziDokUDR, vEmpId, dpInfo,otwarcieKonfig, processDateTime, locStanKasy,locGetFromDbNextInDay, locDb.getLastAddedIdSql(), resource, locZostawDokWedrujacy);   
                    }
                }
                break;
                case 17:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 55, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 18:
                    zoudrStruct = writeReceipt(locStanKasy, resource, ziDokUDR, 77, kasaIdwIdx, dpInfo, otwarcieKonfig);
                    break;
                case 21:
                case 23:
                case 25:
                    UdrStruct dpTips = writePayment(locStanKasy,resource, ziDokUDR, true, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dpTips.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
                case 22:
                case 24:
                case 26:
                case 27:
                    dp = writePayment(locStanKasy,resource, ziDokUDR, false, kasaIdwIdx, vEmpId, dpInfo, otwarcieKonfig);
                    zoudrStruct.addStringValue("ExtDokId", dp.getFieldIntegerValue("DokId").toString());
                    zoudrStruct.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
                    break;
            }
            // A document id is marked only when the branch produced ExtDokId. Types 5 and 6 can
            // add nothing, and so can an unlisted type, which still commits an empty transaction
            // and returns an empty struct.
            if (zoudrStruct.hasField("ExtDokId")) ustawFlageWZapisie(resource, Integer.parseInt(zoudrStruct.getFieldStringValue("ExtDokId")), false);
            locDb.commitTransaction(resource);
            return zoudrStruct;
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw ex;
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (EInvalidDateTimeException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            resource.release();
        }
    }
    
    /**
     * Metoda: sendServiceReceiptWithSearch
     * Opis: Wyszukuje dokument i zapisuje go jako paragon w trybie serwisowym.
     */
    public void sendServiceReceiptWithSearch(UdrStruct ziDocUdr) throws ESqlDbException {
        // Service receipts are written only in Online mode; in any other mode this call does
        // nothing.
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) return;
        ISqlDbResource resource = locDb.getResource();
        UdrStruct ziDauctUpdate = searchForDoc(ziDocUdr, resource);
        // The lookup resource is released before sendServiceReceipt, which takes its own resource
        // and searches again on the document already found.
        resource.release();
        sendServiceReceipt(ziDauctUpdate);
    }

    public void sendServiceReceipt(UdrStruct ziValStruct) throws ESqlDbException {
        if (dokumentWriteMode != Pcm72DataSourceDokWriteType.Online) return;
        ISqlDbResource resource = locDb.getResource();
        UdrStruct ziDokUDR = searchForDoc(ziValStruct, resource);
        try {
            locDb.startTransaction(resource);
        } catch (ESqlDbException ex) {
            resource.release();
            throw ex;
        }
        try{
            Integer vKasaId = ziDokUDR.getFieldIntegerValue("PosId"); // uniqueid kasy pcm192
            UdrStruct dpInfo = null;
            dpInfo = locListaKas.get(vKasaId);
            if (dpInfo == null) {
                throw getKasaSqlDbException();
            }
            Integer kasaIdwIdx = (Integer) dpInfo.getFieldIntegerValue("kasaid");
            IDateTime processDateTime = TDateTimeFactory.createDateTime(ziDokUDR.getFieldDateValue("DateTime"));
            PcmRetailDocAspectsImpl aspects = getAspects(kasaIdwIdx, dpInfo);
            // Service receipts turn off next-in-day number generation and are always saved as
            // document kind 21.
            aspects.setGenerateNextInDay(false);
            UdrStruct dokument = TPcmDbParagon.zapiszParagon(resource, ziDokUDR, 21, aspects, locDb.isObslugaPartii());
            writeIdLink(LinkTypeDbToDb.Receipt, (int) dokument.getFieldIntegerValue("dokid"), vKasaId, ziDokUDR.getFieldIntegerValue("SystemNumber"), processDateTime, resource);
            ustawFlageWZapisie(resource, (int)dokument.getFieldIntegerValue("dokid"), false);
            locDb.commitTransaction(resource);
        } catch (UdrException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie można zapisać paragonu w trybie serwisowym");
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu w trybie serwisowym");
            throw ex;
        } catch (Throwable ex) {
            locDb.rollbackTransaction(resource);
            locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu paragonu w trybie serwisowym");
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // resource is never null here, because getResource returned before the try block.
            if (resource != null) resource.release();
        }
    }
}
