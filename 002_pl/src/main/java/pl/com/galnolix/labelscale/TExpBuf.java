/*
 * Builds and tracks the product-barcode PLU records for one export to a label scale. prepareExpBuf
 * matches the device's stored PLUs against the products chosen by the export type and appends one
 * TPluRec per barcode to the shared pluRecs list. verifyPluRecs then fills in the send PLU and
 * symbol, or marks a record st_None. After the caller sets trOk on each record, saveTrOk or
 * saveClearOk write the outcome back through the data source, and clear() empties the list. Each
 * stage reports its progress to the listener.
 */
package pl.com.galnolix.labelscale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.labelscale.ILabelScaleController.EExportType;
import pl.com.galnolix.labelscale.ILabelScaleProgressListener.LPVState;
import pl.com.galnolix.retail.product.IBarcode;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TExpBuf {

    enum EStatus {

        st_Add, st_Del, st_Upd, st_None
    };

    enum EPluCreateMehod {

        cm_Auto, cm_Barcode
    };

    enum ECodeSL {

        sl_Short, sl_Long
    };

    /**
     * One product-barcode pair to export. plu is the number stored in the data source, and sendPlu
     * and sendBarcode are filled only by verifyPluRec. trOk is never set in this class; it is only
     * read when saving.
     */
    static class TPluRec {

        EStatus status;
        int plu;
        IBarcode barcode;
        ILabelScaleProduct product;
        String hashKey;
        /**
         * PLU i barcode do wysyłki
         */
        int sendPlu = 0;
        String sendBarcode = "";
        /**
         * Czy transakcja wysyłki przebiegła pomyślnie
         */
        boolean trOk = false;

        TPluRec(String aHashKey, int aPlu, IBarcode aBarcode,
                ILabelScaleProduct aProduct, EStatus aStatus) {
            this.status = aStatus;
            this.plu = aPlu;
            this.barcode = aBarcode;
            this.product = aProduct;
            this.hashKey = aHashKey;
        }

    }

    /**
     * Shared by every method. prepareExpBuf appends without clearing, so records from an earlier
     * call remain until clear() runs.
     */
    private ArrayList<TPluRec> pluRecs = new ArrayList<>();
    private final ILabelScaleProgressListener ui;
    private final ILabelScaleDataSource dataSource;

    TExpBuf(ILabelScaleProgressListener ui, ILabelScaleDataSource dataSource) {
        this.ui = ui;
        this.dataSource = dataSource;
    }

    /**
     * Returns the live pluRecs list. The device's PLUs are first indexed by createHKey. et_SendAll
     * marks matched pairs st_Upd and unmatched ones st_Add. et_Update does the same for products
     * changed since LastExportTime, but marks unallocated products st_Del. et_ClearAll marks
     * matched pairs st_Del. Other export types add no records. Any exception sets the error state
     * and is rethrown wrapped.
     */
    ArrayList<TPluRec> prepareExpBuf(int aDeviceId, EExportType aExportType)
            throws ELabelScaleException {

        int cnt = 0;
        try {
            /* Utworzenie listy PLU do sparowania */
            HashMap<String, ILabelScaleDataSource.IPlu> pluList = new HashMap<>();

            /* Przygotowanie towarów do eksportu */
            this.ui.msgAdd(Messages.getInstance().getString(
                    "TExpBuf.Przygotowanie_towarow_do_eksportu"),
                    LPVState.LPV_None);

            /*   1. Wczytanie wszystkich PLU */
            this.ui.msgAdd(Messages.getInstance().getString(
                    "TExpBuf.Wczytanie_wszystkich_PLU_dla_tego_urzadzenia"),
                    LPVState.LPV_Value);
            int plu_prog = 0;
            this.ui.msgP(plu_prog);
            Iterator<ILabelScaleDataSource.IPlu> iterPlu
                    = this.dataSource.readAllPlu(aDeviceId);
            while (iterPlu.hasNext()) {
                this.ui.msgP(++plu_prog);
                ILabelScaleDataSource.IPlu plu = iterPlu.next();
                // Each key combines the identifier hash with the normalized code, so one product
                // with two barcodes gets two PLU entries.
                pluList.put(createHKey(plu.getUdrIdentifier(), plu.getBarcode().getNormalizedCode()),
                        plu);
            }

            /*   2. Analiza listy towarów do eksportu */
            this.ui.msgAdd(Messages.getInstance().getString(
                    "TExpBuf.Analiza_listy_towarow_do_eksportu"),
                    LPVState.LPV_Value);
            int doc_prog = 0;
            this.ui.msgP(doc_prog);
            if (aExportType == EExportType.et_SendAll) {
                Iterator<ILabelScaleProduct> iterProd =
                        this.dataSource.readCompleteProductList(aDeviceId);
                while (iterProd.hasNext()) {
                    this.ui.msgP(++doc_prog);
                    ILabelScaleProduct prod = iterProd.next();

                    for (IBarcode barcode : prod.getBarcodes()) {
                        /* Jest PLU? */
                        String pluHKey = this.createHKey(prod.getProductId(), barcode.getNormalizedCode());
                        ILabelScaleDataSource.IPlu pluRec = pluList.get(pluHKey);
                        EStatus status = EStatus.st_Upd;
                        // A new pair is saved with PLU -1 and export flag false, and the PLU of
                        // the returned record is used. Putting it into pluList lets a repeated key
                        // reuse it instead of saving again.
                        if (pluRec == null) {
                            pluRec = this.dataSource.savePLU(aDeviceId, prod.getProductId(),
                                    barcode.getNormalizedCode(), -1, false);
                            status = EStatus.st_Add;
                            pluList.put(pluHKey, pluRec);
                        }
                        TPluRec rec = new TPluRec(pluHKey, pluRec.getPlu(), 
                                barcode, prod, status);
                        this.pluRecs.add(rec);
                    }
                }
            } else if (aExportType == EExportType.et_Update) {
                /* Czytanie czasu ostatniego eksportu */
                IDateTime lastExportTime =
                        TDateTimeFactory.createDateTime();
                String lastExportTS =
                        this.dataSource.readProperty(aDeviceId, "LastExportTime");
                // An empty stored timestamp means there was no earlier export, so a fixed default
                // in the same yyyyMMddHHmmssSSS pattern is passed to readProductListSince instead.
                if (lastExportTS.length() == 0) {
                    lastExportTime.fromStringFormatted("yyyyMMddHHmmssSSS",
                            "19800101000000000");
                } else {
                    lastExportTime.fromStringFormatted("yyyyMMddHHmmssSSS",
                            lastExportTS);
                }

                /* Czytanie wszystkich modyfikacji w artykułach */
                Iterator<ILabelScaleProduct> iterProd =
                        this.dataSource.readProductListSince(aDeviceId, lastExportTime);
                while (iterProd.hasNext()) {
                    this.ui.msgP(++doc_prog);
                    ILabelScaleProduct prod = iterProd.next();
                    for (IBarcode barcode : prod.getBarcodes()) {
                        /* Jest PLU? */
                        String pluHKey = this.createHKey(prod.getProductId(), barcode.getNormalizedCode());
                        ILabelScaleDataSource.IPlu pluRec = pluList.get(pluHKey);
                        // Unallocated products become deletions. A deletion with no stored PLU
                        // yields no record, while an allocated product with no PLU is created as
                        // st_Add.
                        EStatus status = prod.isAllocated() ? EStatus.st_Upd : EStatus.st_Del;
                        if ((pluRec == null) && (status != EStatus.st_Del)) {
                            pluRec = this.dataSource.savePLU(aDeviceId, prod.getProductId(),
                                    barcode.getNormalizedCode(), -1, false);
                            status = EStatus.st_Add;
                            pluList.put(pluHKey, pluRec);
                        }
                        if (pluRec != null) {
                            TPluRec rec = new TPluRec(pluHKey, pluRec.getPlu(), 
                                    barcode, prod, status);
                            this.pluRecs.add(rec);
                        }
                    }
                }
            } else if (aExportType == EExportType.et_ClearAll) {
                Iterator<ILabelScaleProduct> iterProd =
                        this.dataSource.readCompleteProductList(aDeviceId);
                while (iterProd.hasNext()) {
                    this.ui.msgP(++doc_prog);
                    ILabelScaleProduct prod = iterProd.next();

                    for (IBarcode barcode : prod.getBarcodes()) {
                        /* Jest PLU? */
                        String pluHKey = this.createHKey(prod.getProductId(), barcode.getNormalizedCode());
                        ILabelScaleDataSource.IPlu pluRec = pluList.get(pluHKey);
                        EStatus status = EStatus.st_Del;

                        // Clearing only targets pairs that already have a PLU; products without
                        // one produce no record.
                        if (pluRec != null) {
                            TPluRec rec = new TPluRec(pluHKey, pluRec.getPlu(), 
                                    barcode, prod, status);
                            this.pluRecs.add(rec);
                        }
                    }
                }
            }

            return this.pluRecs;
        } catch (Exception e) {
            // Reports LPV_Error to the listener, then wraps every exception, including
            // ELabelScaleException, keeping the original as the cause.
            this.ui.msgS(LPVState.LPV_Error);
            throw new ELabelScaleException(e.getMessage(), e);
        }
    }

    /**
     * Removes every stored PLU of the device, one removePLU call per record read. Only
     * ELabelScaleException is reported to the listener before being rethrown; other exceptions
     * pass through unreported. pluRecs is left untouched.
     */
    void clearAllPosProductExport(int aDeviceId)
            throws ELabelScaleException {
        try {
            /* Czyszczenie nadanych numerów PLU */
            this.ui.msgAdd(Messages.getInstance().getString(
                    "TExpBuf.Czyszczenie_nadanych_numerow_PLU"),
                    LPVState.LPV_Value);
            int plu_prog = 0;
            this.ui.msgP(plu_prog);
            Iterator<ILabelScaleDataSource.IPlu> iterPlu =
                    this.dataSource.readAllPlu(aDeviceId);
            while (iterPlu.hasNext()) {
                this.ui.msgP(++plu_prog);
                ILabelScaleDataSource.IPlu plu = iterPlu.next();
                this.dataSource.removePLU(aDeviceId, plu.getUdrIdentifier(), 
                        plu.getBarcode().getNormalizedCode(), plu.getPlu());
            }
        } catch (ELabelScaleException e) {
            this.ui.msgAdd(e.getMessage(), LPVState.LPV_Error);
            throw e;
        }
    }

    /**
     * Shortens product names in place through setName. A product shared by several records is cut
     * only once, because later checks see the shorter name. aLen must not be negative, or
     * substring throws.
     */
    public void substringNamesToLength(int aLen) {

        for (int i = 0; i < this.pluRecs.size(); i++) {
            TPluRec rec = this.pluRecs.get(i);
            ILabelScaleProduct prod = rec.product;
            if (prod.getName().length() > aLen) {
                prod.setName(prod.getName().substring(0, aLen));
            }
        }
    }

    /**
     * Fills sendPlu and sendBarcode, so it must run after prepareExpBuf and before the records are
     * sent. Records that fail keep their data but get st_None, which getCountToSend then leaves
     * out.
     */
    void verifyPluRecs(EPluCreateMehod aCreateMethod, 
            ECodeSL aCodeSL, int aShortCodeFrom, int aShortCodeTo) {
        for (TPluRec pluRec : this.pluRecs) {
            if (!this.verifyPluRec(pluRec, aCreateMethod, aCodeSL, aShortCodeFrom, aShortCodeTo)) {
                pluRec.status = EStatus.st_None;
            }
        }
    }

    /**
     * On rejection it returns false without touching sendPlu or sendBarcode, so those keep their
     * earlier values.
     */
    private boolean verifyPluRec(TPluRec pr, EPluCreateMehod aCreateMethod,
            ECodeSL aCodeSL, int aShortCodeFrom, int aShortCodeTo) {

        /* Ustal symbol */
        String symbol = "";
        // Short codes need a nonzero value within the inclusive range. With a range of 10 to 99, a
        // code giving 45 becomes symbol "45", while 150 or a result of 0 rejects the record. Long
        // codes must be weighed barcodes and use their constant part as the symbol.
        if (aCodeSL == ECodeSL.sl_Short) {
            /* i nie jest krótki? */
            int i = TTools.strToIntDef(pr.barcode.getNormalizedCode(), 0);
            if (i == 0) {
                return false;
            }
            /* i nie jest w zakresie? */
            if ((i < aShortCodeFrom) || (i > aShortCodeTo)) {
                return false;
            }
            symbol = String.valueOf(i);
        } else {
            /* nie jest długi? */
            if (!pr.barcode.isWeighed()) {
                return false;
            }
            symbol = pr.barcode.getConstantPart();
        }

        /* Postaw PLU */
        int plu = 0;
        // cm_Auto sends the PLU stored for the pair. cm_Barcode derives the PLU from the code:
        // either the short value itself or the constant part through TTools.strToIntDef with
        // default 0. So symbol "45" gives PLU 45.
        if (aCreateMethod == EPluCreateMehod.cm_Auto) {
            /* Automatyczne postawienie PLU - to ustalono wcześniej */
            plu = pr.plu;
        } else {
            /* postawienie PLU na podstawie barcode'a */
            if (aCodeSL == ECodeSL.sl_Short) {
                /* krótki kod to PLU */
                plu = Integer.valueOf(symbol);
            } else {
                /* długi kod - to trzeba mieć kod stały */
                if (!pr.barcode.isWeighed()) {
                    return false;
                }
                plu = TTools.strToIntDef(pr.barcode.getConstantPart(), 0);
            }
        }

        /* Ustaw PLU i symbol do wysyłki */
        pr.sendPlu = plu;
        pr.sendBarcode = symbol;

        return true;
    }

    /**
     * Returns the internal list, so changes made by the caller, such as setting trOk, act on the
     * buffer's own records.
     */
    ArrayList<TPluRec> getPluRecs() {
        return this.pluRecs;
    }

    /**
     * Counts records not marked st_None, so the count reflects verifyPluRecs only when called
     * after it.
     */
    int getCountToSend() {
        int result = 0;
        for (TPluRec pr : this.pluRecs) {
            if (pr.status != EStatus.st_None) {
                result++;
            }
        }
        return result;
    }

    void clear() {
        this.pluRecs.clear();
    }

    /**
     * Zapisuje aktualizacje flaga eksportu.
     * @param aDeviceId
     * @throws ELabelScaleException
     */
    void saveTrOk(int aDeviceId) throws ELabelScaleException {
        /* Flaga eksportu */
        this.ui.msgAdd(Messages.getInstance().getString(
                "TExpBuf.Zapis_flag_eksportu_do_bazy"),
                LPVState.LPV_Percent, this.pluRecs.size());
        // Progress runs from 0 up to pluRecs.size(), the maximum given in msgAdd. Records other
        // than deletions, st_None included, are saved with their stored plu rather than sendPlu,
        // using trOk as the export flag. Deletions are removed only when trOk is true. Only
        // ELabelScaleException is reported before being rethrown.
        int cnt = 0;
        this.ui.msgP(cnt);
        try {
            for (TPluRec pr : this.pluRecs) {
                this.ui.msgP(++cnt);
                if (pr.status != EStatus.st_Del) {
                    /* albo nowe plu, albo update */
                    this.dataSource.savePLU(aDeviceId,
                            pr.product.getProductId(), pr.barcode.getNormalizedCode(), pr.plu,
                            pr.trOk);
                } else {
                    /* skasowanie */
                    if (pr.trOk) {
                        this.dataSource.removePLU(aDeviceId, 
                                pr.product.getProductId(), pr.barcode.getNormalizedCode(), pr.plu);
                    }
                }
            }
            this.ui.msgS(LPVState.LPV_Ok);
        } catch (ELabelScaleException e) {
            this.ui.msgS(LPVState.LPV_Error);
            this.ui.msgNotifyError(e.getLocalizedMessage(), e);
            throw e;
        }
    }

    /**
     * Zapisuje kasowanie flagi eksportu.
     * @param aDeviceId
     * @param aAllIsDeleted
     * @throws ELabelScaleException
     */
    void saveClearOk(int aDeviceId, boolean aAllIsDeleted) throws ELabelScaleException {
        /* Flaga eksportu */
        this.ui.msgAdd(Messages.getInstance().getString(
                "TExpBuf.Zapis_flag_eksportu_do_bazy"),
                LPVState.LPV_Percent, this.pluRecs.size());
        // Touches only st_Del records, setting their export flag to false when trOk or
        // aAllIsDeleted is true. The records are saved rather than removed.
        int cnt = 0;
        this.ui.msgP(cnt);
        try {
            for (TPluRec pr : this.pluRecs) {
                this.ui.msgP(++cnt);
                if (pr.status == EStatus.st_Del) {
                    if (pr.trOk || aAllIsDeleted) {
                        /* Ustaw flagę na false */
                        this.dataSource.savePLU(aDeviceId,
                                pr.product.getProductId(), pr.barcode.getNormalizedCode(), pr.plu,
                                false);
                    }
                }
            }
            this.ui.msgS(LPVState.LPV_Ok);
        } catch (ELabelScaleException e) {
            this.ui.msgS(LPVState.LPV_Error);
            this.ui.msgNotifyError(e.getLocalizedMessage(), e);
            throw e;
        }
    }

    /**
     * An identifier hash of 17 with normalized code "2001234" gives the key "17:2001234".
     */
    private String createHKey(UdrIdentifier aUdrId, String aBarcode) {
        return String.valueOf(aUdrId.getHashCode()) + ":" + aBarcode;
    }
}
