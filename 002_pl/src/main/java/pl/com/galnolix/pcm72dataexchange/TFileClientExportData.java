/*
 * Writes shop-to-central records to an XML file through TDataWriteToXmlFile, one record per call.
 * startSession gives the base start a name built from the location printer number, and
 * closeSession calls the base stop. Each send method passes a UDR header and body to sendUdr. With
 * them goes the name that TServiceDataExchangeWorker.getNameForRecordType returns for one
 * ServiceShopToCentralRecordType constant. The methods differ only in that constant, so it alone
 * tells one kind of record from another here.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class TFileClientExportData extends TDataWriteToXmlFile {

	/**
	 * Starts at -1, but the only constructor always overwrites it, and it is used only to build
	 * the session name.
	 */
	private int locNrDrukarki = -1;
	
	
	/**
	 * The path goes to the base class unchanged, and the printer number is kept only for
	 * startSession.
	 */
	public TFileClientExportData(final String path, int locNrDrukarki) {
		super(path);
		this.locNrDrukarki = locNrDrukarki;
	}
	
	public void startSession() throws Exception {
		// The name is "shop2central_" plus the decimal printer number, so printer 12 gives
		// "shop2central_12". Two exporters with the same number pass the same name.
		super.start("shop2central_"+Integer.toString(locNrDrukarki));
	}
	
	public void closeSession() throws Exception {
		// Only calls the base stop, because this class holds no state of its own apart from the
		// printer number.
		super.stop();
	}
	
	public void sendExportDataParams(UdrStruct body) throws Exception {
		// Takes only a body, and a newly constructed TBasicUdrStruct fills the header slot that
		// sendUdr expects.
		super.sendUdr(new TBasicUdrStruct(), body,  TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.Shop2CentralDataParams));
	}

	public void sendDataExchangeParams( UdrStruct body) throws Exception {
		// Has the same shape as sendExportDataParams but uses DataExchangeParams instead of
		// Shop2CentralDataParams. Swapping the two goes unnoticed here, since only the record type
		// name tells them apart.
		super.sendUdr(new TBasicUdrStruct(), body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.DataExchangeParams)
		);
	}

	
	/**
	 * From here on each method passes a caller-built header and body to sendUdr as given. Any
	 * exception from sendUdr goes straight out through the throws clause, with no catch or retry.
	 * A new kind of record needs a new ServiceShopToCentralRecordType constant and one more method
	 * of this shape.
	 */
	public void sendReceipt( UdrStruct header,  UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendReceipt)
		);
	}

	public void sendOpenShift( UdrStruct header,  UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendOpenShift)
		);
	}

	public void sendCloseShift( UdrStruct header,  UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendCloseShift)
		);
	}

	/**
	 * The bill, refund and refund-invoice variants each have their own constant, separate from
	 * SendReceipt, so calling the wrong method changes the record type without any error.
	 */
	public void sendReceiptBill(UdrStruct header, UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendReceiptBill));
	}

	public void sendReceiptRefund(UdrStruct header, UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendReceiptRefund));
	}

	public void sendInvoice( UdrStruct header,  UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendInvoice));
	}

	public void sendFormula(UdrStruct header, UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendFormula));
	}

	public void sendFormulaCorrection(UdrStruct header, UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendFormulaCorrection));
	}
	
	public void sendReceiptRefundInvoice( UdrStruct header,  UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendReceiptRefundInvoice));
	}
	
	public void sendExternalRelease(UdrStruct header, UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendExternalRelease));
	}
	
	public void sendDomesticRelease(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendDomesticRelease));
	}
	
	public void sendVignetteDocument( final UdrStruct header,  final UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendVignetteDocument));
	}
	
	public void sendStanStacji( final UdrStruct header,  final UdrStruct body)  throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(	TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendStanStacji));
	}
	
	public void sendShiftClearingDoc( final UdrStruct header,  final UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendShiftClearingDoc));
	}
	
	public void sendFiscalReportDaily(final UdrStruct header, final UdrStruct body) 
			throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendFiscalReportDaily));
	}
	/**
	 * Lacks the send prefix but works the same way, with the MmBlockDocumentToEdit constant.
	 */
	public void mmBlockDocumentToEdit(final UdrStruct header, final UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.MmBlockDocumentToEdit));
	}
	public void sendInternalDelivery(UdrStruct header, UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendInternalDelivery));
	}

	public void sendExternalDelivery(UdrStruct header, UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendExternalDelivery));
	}

	/**
	 * Corrections have their own constants, this one and SendExternalDeliveryCorrection further
	 * on, separate from the plain delivery types.
	 */
	public void sendInternalDeliveryCorrection(UdrStruct header, UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendInternalDeliveryCorrection));
	}
	
	public void sendInventory( final UdrStruct header,  final UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendInventory));
	}
	
	public void sendWaste(final UdrStruct header, final UdrStruct body) 
	throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendWaste));
	}
	
	public void sendZamowienieWewnetrzne(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendZamowienieWewnetrzne));
	}

	public void sendInternalIssue(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendInternalIssue));
	}


	public void sendExternalIssue(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendExternalIssue));
	}


	public void sendObrotOpakowaniami(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendObrotOpakowaniami));
	}


	public void sendReclamation(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendReclamation));
	}


	public void sendExternalDeliveryCorrection(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendExternalDeliveryCorrection));
	}


	public void sendZwrotDoDostawcy(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendZwrotDoDostawcy));
	}


	/**
	 * sendZamowienieWewnetrzne and this method use separate constants, so swapping the calls
	 * mislabels the record.
	 */
	public void sendZamowienieZewnetrzne(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendZamowienieZewnetrzne));
	}
	public void sendLotClear(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendLotClear));
	}
	public void sendLotStore(final UdrStruct header, final UdrStruct body) throws Exception {
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendLotStore));
	}
	/**
	 * Works like the send methods even though its constant, IsInventoryLotCleared, has no Send
	 * prefix.
	 */
	public void sendIsInventoryLotCleared(final UdrStruct header, final UdrStruct body) throws Exception{
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.IsInventoryLotCleared));
	}

	public void sendPrzesuniecieTowarowPrzecenionych(final UdrStruct header, final UdrStruct body) throws Exception{
		super.sendUdr(header, body, TServiceDataExchangeWorker.getNameForRecordType(TServiceDataExchangeWorker.ServiceShopToCentralRecordType.SendPrzesuniecieTowarowPrzecenionych));
	}
	

}
