/*
 * Builds and tracks the PLU records for one export run to a scale. prepareExpBuf matches the
 * products to send against the PLUs already stored for the device and creates missing PLUs through
 * the data source. verifyPluRecs then works out the PLU and barcode to send and marks unusable
 * records st_None. Once each record's trOk flag is set, saveTrOk or saveClearOk writes the outcome
 * back through the data source; the record list is shared by these methods and emptied only by
 * clear.
 */
package pl.com.galnolix.labelscale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.labelscale.ILabelScaleProgressListener.LPVState;
import pl.com.galnolix.retail.product.IBarcode;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Bufor przechowujący PLU pomiędzy fazą wymiany danych a potwierdzeniem zapisu.
 */
class TExpBuf {

    /**
     * st_Add marks a PLU created during preparation, st_Upd one that already existed, st_Del one
     * to remove, and st_None a record verifyPluRecs rejected, which getCountToSend leaves out.
     */
    enum EStatus {

	st_Add,
	st_Del,
	st_Upd,
	st_None
    }

    /**
     * Chooses how verifyPluRec reads a barcode: sl_Short as a plain number within the PLU limits,
     * sl_Long as the constant part of a weighed barcode.
     */
    enum ECodeSL {

	sl_Short,
	sl_Long
    }

    /**
     * cm_Auto sends the PLU number stored in the data source; cm_Barcode derives the number from
     * the barcode itself.
     */
    enum EPluCreateMehod {

	cm_Auto,
	cm_Barcode
    }

    static class TPluRec {

	EStatus status;
	int plu;
	IBarcode barcode;
	ILabelScaleProduct product;
	/**
	 * Built by createHKey, the same key used to find stored PLUs.
	 */
	String hashKey;
	/**
	 * Filled only when verifyPluRec accepts the record; a rejected record keeps 0 and an empty
	 * string.
	 */
	int sendPlu = 0;
	String sendBarcode = "";
	/**
	 * Read by saveTrOk and saveClearOk to decide what is written back; nothing in this class sets
	 * it to true.
	 */
	boolean trOk = false;

	TPluRec(String hKey, int plu, IBarcode barcode, ILabelScaleProduct product, EStatus status) {
	    this.status = status;
	    this.plu = plu;
	    this.barcode = barcode;
	    this.product = product;
	    this.hashKey = hKey;
	}
    }
    /**
     * Grows with each prepareExpBuf call until clear; prepareExpBuf and getPluRecs return this
     * same list.
     */
    private ArrayList<TPluRec> pluRecs = new ArrayList<TPluRec>();
    private final ILabelScaleProgressListener ui;
    private final ILabelScaleDataSource dataSource;
    private final ILabelScaleProperties properties;

    TExpBuf(ILabelScaleProgressListener ui, ILabelScaleDataSource dataSource, ILabelScaleProperties properties) {

	this.ui = ui;
	this.dataSource = dataSource;
	this.properties = properties;
    }

    ArrayList<TPluRec> prepareExpBuf(int deviceId, ILabelScaleController.EExportType eExportType) throws ELabelScaleException {

	int ii = 0;

	try {
	    // Stored PLUs keyed by product and code, so each barcode of a product is matched with one
	    // lookup.
	    HashMap<String, ILabelScaleDataSource.IPlu> pluMap = new HashMap<String, ILabelScaleDataSource.IPlu>();

	    ui.msgAdd("Przygotowanie towarów do eksportu", LPVState.LPV_None);
	    ui.msgAdd(" - wczytanie wszystkich PLU dla tego urządznia", LPVState.LPV_Value);

	    ii = 0;
	    ui.msgP(ii);
	    Iterator<ILabelScaleDataSource.IPlu> iPlu = dataSource.readAllPlu(deviceId);
	    while (iPlu.hasNext()) {
		// Progress counts once per stored PLU here and once per product below, not per barcode.
		ui.msgP(++ii);
		ILabelScaleDataSource.IPlu pluSrc = iPlu.next();
		pluMap.put(createHKey(pluSrc.getUdrIdentifier(), pluSrc.getBarcode().getNormalizedCode()), pluSrc);
	    }

	    ui.msgAdd(" - analiza listy towarów do eksportu", LPVState.LPV_Value);
	    ii = 0;
	    ui.msgP(ii);
	    Iterator<ILabelScaleProduct> iProduct;
	    // et_SendAll takes every product: barcodes with a stored PLU become st_Upd, the others get
	    // a PLU created at once and become st_Add.
	    if (eExportType == ILabelScaleController.EExportType.et_SendAll) {
		iProduct = dataSource.readCompleteProductList(deviceId);
		while (iProduct.hasNext()) {
		    ui.msgP(++ii);
		    ILabelScaleProduct product = iProduct.next();
		    for (IBarcode barcodeGtine : product.getBarcodes()) {
			String hKey = createHKey(product.getProductId(), barcodeGtine.getNormalizedCode());
			ILabelScaleDataSource.IPlu pluExp = pluMap.get(hKey);

			EStatus status = EStatus.st_Upd;
			if (pluExp == null) {
			    // Stores the relation with PLU -1 and export flag false before anything is sent;
			    // the record takes the PLU number savePLU returns.
			    pluExp = dataSource.savePLU(deviceId, product.getProductId(), barcodeGtine.getNormalizedCode(), -1, false);
			    status = EStatus.st_Add;
			}
			TPluRec pluRec = new TPluRec(hKey, (int) pluExp.getPlu(), barcodeGtine, product, status);
			pluRecs.add(pluRec);
		    }
		}
	    } else if (eExportType == ILabelScaleController.EExportType.et_Update) {
		IDateTime fromDate;
		String sDate;
		fromDate = TDateTimeFactory.createDateTime();
		sDate = properties.readProperty(deviceId, "LastExportTime");
		// An empty stored time means no export is recorded, so products changed since the start of
		// 1980 are read.
		if (sDate.length() == 0) {
		    fromDate.fromStringFormatted("yyyyMMddHHmmssSSS", "19800101000000000");
		} else {
		    fromDate.fromStringFormatted("yyyyMMddHHmmssSSS", sDate);
		}

		iProduct = dataSource.readProductListSince(deviceId, fromDate);
		while (iProduct.hasNext()) {
		    ui.msgP(++ii);
		    ILabelScaleProduct product = iProduct.next();
		    for (IBarcode barcodeGtine : product.getBarcodes()) {
			String hKey = createHKey(product.getProductId(), barcodeGtine.getNormalizedCode());
			ILabelScaleDataSource.IPlu pluExp = pluMap.get(hKey);

			// An unallocated product is deleted and an allocated one updated; a deleted barcode
			// with no stored PLU is skipped, a missing one for an allocated product is created as
			// st_Add.
			EStatus status = (product.isAllocated() ? EStatus.st_Upd : EStatus.st_Del);
			if ((pluExp == null) && (status != EStatus.st_Del)) {
			    pluExp = dataSource.savePLU(deviceId, product.getProductId(), barcodeGtine.getNormalizedCode(), -1, false);
			    status = EStatus.st_Add;
			}
			if (pluExp != null) {
			    TPluRec pluRec = new TPluRec(hKey, (int) pluExp.getPlu(), barcodeGtine, product, status);
			    pluRecs.add(pluRec);
			}
		    }
		}
	    } else if (eExportType == ILabelScaleController.EExportType.et_ClearAll) {
		// et_ClearAll marks each barcode that has a stored PLU for deletion; et_Exchange and
		// et_ClearPosProductExport add no records.
		iProduct = dataSource.readCompleteProductList(deviceId);
		while (iProduct.hasNext()) {
		    ui.msgP(++ii);
		    ILabelScaleProduct product = iProduct.next();
		    for (IBarcode barcodeGtine : product.getBarcodes()) {
			String hKey = createHKey(product.getProductId(), barcodeGtine.getNormalizedCode());
			ILabelScaleDataSource.IPlu pluExp = pluMap.get(hKey);

			EStatus status = EStatus.st_Del;
			if (pluExp != null) {
			    TPluRec pluRec = new TPluRec(hKey, (int) pluExp.getPlu(), barcodeGtine, product, status);
			    pluRecs.add(pluRec);
			}
		    }
		}
	    }
	} catch (Exception e) {
	    // Any failure, ELabelScaleException included, marks the progress entry as an error and is
	    // rethrown wrapped; records added earlier stay in the list.
	    ui.msgS(LPVState.LPV_Error);
	    throw new ELabelScaleException(e.getMessage(), e);
	}
	return pluRecs;
    }

    /**
     * Shortens names in place through setName, so every record sharing that product sees it; a
     * limit of 5 turns Sausages into Sausa.
     */
    public void substringNamesToLength(int maxLength) {

	for (int i = 0; i < pluRecs.size(); i++) {
	    ILabelScaleProduct product = pluRecs.get(i).product;
	    if (product.getName().length() > maxLength) {
		product.setName(product.getName().substring(0, maxLength));
	    }
	}
    }

    /**
     * Only moves records to st_None and never back, so a record rejected once stays excluded if
     * verified again with other settings.
     */
    void verifyPluRecs(EPluCreateMehod eCreateMethod, ECodeSL eCodeSL, int plLowLimit, int plHighLimit) {

	for (TPluRec pluRec : pluRecs) {
	    if (!verifyPluRec(pluRec, eCreateMethod, eCodeSL, plLowLimit, plHighLimit)) {
		pluRec.status = EStatus.st_None;
	    }
	}
    }

    private boolean verifyPluRec(TPluRec pluRec, EPluCreateMehod eCreateMethod, ECodeSL eCodeSL, int plLowLimit, int plHighLimit) {
	int iPlu;
	String sBarcode = "";

	if (eCodeSL == ECodeSL.sl_Short) {
	    // A result of 0 rejects the code; an accepted number lies between plLowLimit and
	    // plHighLimit inclusive, and sBarcode is its decimal form, so leading zeros are not kept.
	    int sBarcodeInternal = TTools.strToIntDef(pluRec.barcode.getNormalizedCode(), 0);
	    if (sBarcodeInternal == 0) {
		return false;
	    }
	    if (sBarcodeInternal < plLowLimit || sBarcodeInternal > plHighLimit) {
		return false;
	    }
	    sBarcode = String.valueOf(sBarcodeInternal);
	} else {
	    // A long code is usable only when the barcode is weighed, and its constant part becomes
	    // the barcode sent.
	    if (pluRec.barcode.isWeighed()) {
		sBarcode = pluRec.barcode.getConstantPart();
	    } else {
		return false;
	    }
	}

	// cm_Auto keeps the stored PLU; otherwise a short code is its own PLU number and a weighed
	// long code uses its constant part converted by TTools.strToIntDef, 0 being the fallback.
	if (eCreateMethod == EPluCreateMehod.cm_Auto) {

	    iPlu = pluRec.plu;

	} else if (eCodeSL == ECodeSL.sl_Short) {

	    iPlu = Integer.valueOf(sBarcode);

	} else if (pluRec.barcode.isWeighed()) {

	    String sBarcodeInternal = pluRec.barcode.getConstantPart();
	    iPlu = TTools.strToIntDef(sBarcodeInternal, 0);
	} else {
	    return false;
	}

	pluRec.sendPlu = iPlu;
	pluRec.sendBarcode = sBarcode;
	return true;
    }

    ArrayList<TPluRec> getPluRecs() {
	return pluRecs;
    }

    /**
     * Counts records not rejected by verifyPluRecs; before verification every record counts.
     */
    int getCountToSend() {
	int ii = 0;
	for (TPluRec plurec : pluRecs) {
	    if (plurec.status != EStatus.st_None) {
		ii++;
	    }
	}
	return ii;
    }

    void clear() {
	pluRecs.clear();
    }

    /**
     * Writes back every record that is not st_Del, st_None included, with its PLU and trOk flag; a
     * st_Del record is removed only when trOk is set, so a failed delete keeps its PLU.
     */
    void saveTrOk(int deviceId) throws ELabelScaleException {

	ui.msgAdd("Zapis flag eksportu do bazy", LPVState.LPV_Percent, pluRecs.size());
	int ii = 0;
	ui.msgP(ii);
	try {
	    for (TPluRec pluRec : pluRecs) {
		ui.msgP(++ii);
		if (pluRec.status != EStatus.st_Del) {
		    dataSource.savePLU(deviceId, pluRec.product.getProductId(), pluRec.barcode.getNormalizedCode(), pluRec.plu, pluRec.trOk);
		} else {
		    if (pluRec.trOk) {
			dataSource.removePLU(deviceId, pluRec.product.getProductId(), pluRec.barcode.getNormalizedCode(), pluRec.plu);
		    }
		}
	    }
	    ui.msgS(LPVState.LPV_Ok);

	} catch (ELabelScaleException e) {
	    ui.msgS(LPVState.LPV_Error);
	    ui.msgNotifyError(e.getLocalizedMessage(), e);
	    throw e;
	}
    }

    /**
     * For st_Del records with trOk set, or all of them when isGlobalClear is true, the relation is
     * kept but its export flag is reset to false; nothing is removed here.
     */
    void saveClearOk(int deviceId, boolean isGlobalClear) throws ELabelScaleException {

	ui.msgAdd("Zapis flag eksportu do bazy", LPVState.LPV_Percent, pluRecs.size());
	int ii = 0;
	ui.msgP(ii);
	try {
	    for (TPluRec pluRec : pluRecs) {
		ui.msgP(++ii);
		if ((pluRec.status == EStatus.st_Del) && (pluRec.trOk || isGlobalClear)) {
		    dataSource.savePLU(deviceId, pluRec.product.getProductId(), pluRec.barcode.getNormalizedCode(), pluRec.plu, false);
		}
	    }
	    ui.msgS(LPVState.LPV_Ok);

	} catch (ELabelScaleException e) {
	    ui.msgS(LPVState.LPV_Error);
	    ui.msgNotifyError(e.getLocalizedMessage(), e);
	    throw e;
	}
    }

    /**
     * A product id hash of 42 and code 2001234 give the key 42:2001234.
     */
    private String createHKey(UdrIdentifier productId, String barcodeNormalizedCode) {
	return productId.getHashCode() + ":" + barcodeNormalizedCode;
    }

    /**
     * Removes every PLU stored for the device as readAllPlu returns them, without touching the
     * record list.
     */
    void clearAllPosProductExport(int deviceId) throws ELabelScaleException {

	try {
	    ui.msgAdd("Czyszczenie nadanych numerów PLU", LPVState.LPV_Value);
	    int ii = 0;
	    ui.msgP(ii);

	    Iterator<ILabelScaleDataSource.IPlu> iPlu = dataSource.readAllPlu(deviceId);
	    while (iPlu.hasNext()) {
		ui.msgP(++ii);
		ILabelScaleDataSource.IPlu pluSrc = iPlu.next();
		dataSource.removePLU(deviceId, pluSrc.getUdrIdentifier(), pluSrc.getBarcode().getNormalizedCode(), pluSrc.getPlu());
	    }
	} catch (ELabelScaleException se) {
	    // A failure is added as a new error line rather than marking the current one, then
	    // rethrown unchanged.
	    ui.msgAdd(se.getMessage(), LPVState.LPV_Error);
	    throw se;
	}
    }

}
