/*
 * Provides a do-nothing default for every operation of the POS export contract, so a concrete
 * exporter can extend it and override only the exchanges it supports. The methods fall into a few
 * fixed shapes. The IsRequested queries and isFormulaUpdatePrice answer false. Most send, GetData
 * and initDb methods throw EDataExchangeException naming the operation. The completion and
 * notification hooks return without doing anything. A query and its GetData method are separate
 * overrides, so a subclass that makes a query return true must also override the matching GetData,
 * or that call still throws.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Not abstract, so it can also be used directly as an exporter that supports nothing beyond these
 * defaults.
 */
public class AdapterPosExportData implements IPosExportData{
	
	/**
	 * Defaults to not running a fiscal report, and the matching executeFiscalReportCompleted hook
	 * below is empty.
	 */
	@Override
	public boolean executeFiscalReport() {
		return false;
	}

	/**
	 * The only boolean query in this class that defaults to true, so a subclass that wants false
	 * here has to override it explicitly.
	 */
	@Override
	public boolean isExportConnectedRuleToDocument() {
		return true;
	}

	/**
	 * Throws rather than returning an empty struct; customerListIsRequested, which pairs with it,
	 * defaults to false.
	 */
	@Override
	public UdrStruct customerListGetData() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("customerListGetData");
	}

	@Override
	public boolean customerListIsRequested() {
		return false;
	}

	@Override
	public UdrStruct customerSend(UdrStruct customer) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("customerSend"); 
	}

	@Override
	public UdrStruct domesticReleaseSend(UdrStruct release) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("domesticReleaseSend");
	}

	@Override
	public void executeFiscalReportCompleted() {
	}

	/**
	 * Empty but declared to throw, so an override may report a failure at the end of the export
	 * through EDataExchangeException, while the default never does.
	 */
	@Override
	public void exportCompleted() throws EDataExchangeException {
	}

	@Override
	public UdrStruct externalReleaseSend(UdrStruct release) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("externalReleaseSend");
	}

	@Override
	public boolean fiscalDailyReportDocListIsRequested() {
		return false;
	}

	@Override
	public UdrStruct fiscalReportDailyDocListGetData() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("fiscalReportDailyDocListGetData");
	}

	/**
	 * Unlike the neighbouring sends, this one does not throw: it hands back the very struct it was
	 * given, so under the default the caller's result is its own input object.
	 */
	@Override
	public UdrStruct fiscalReportDailySend(UdrStruct doc) throws EDataExchangeException {
		return doc;
	}

	@Override
	public UdrStruct formulaCorrectionSend(UdrStruct document) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("formulaCorrectionSend");
	}

	/**
	 * The updatePrice flag comes from the caller; isFormulaUpdatePrice, a separate default query
	 * further down, answers false.
	 */
	@Override
	public UdrStruct formulaSend(UdrStruct document, boolean updatePrice) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("formulaSend");
	}

	@Override
	public UdrStruct invoiceSend(UdrStruct document) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("invoiceSend");
	}

	@Override
	public boolean operatorListIsRequsted() {
		return false;
	}

	@Override
	public UdrStruct operatorSend(UdrStruct op) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("operatorSend");
	}

	@Override
	public boolean productListIsRequested() {
		return false;
	}

	@Override
	public UdrStruct productSend(UdrStruct product) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("productSend");
	}

	/**
	 * Void and empty, so a receipt bill passed here is dropped without error, whereas receiptSend
	 * below throws.
	 */
	@Override
	public void receiptBillSend(UdrStruct doc) throws EDataExchangeException {
	}

	@Override
	public UdrStruct receiptSend(UdrStruct doc) throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("receiptSend");
	}

	@Override
	public UdrStruct receiptDetailedListGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("receiptDetailedListGetData");
	}

	/**
	 * Empty finishing hook for the detailed receipt list, whose receiptDetailedListGetData throws
	 * by default.
	 */
	@Override
	public void receiptDetailedListFinished() throws EDataExchangeException {
	}

	@Override
	public boolean receiptListIsRequested() {
		return false;
	}

	@Override
	public UdrStruct receiptRefundSend(UdrStruct doc) throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("receiptRefundSend");
	}

	/**
	 * Returns a fresh, empty TBasicUdrStruct on every call instead of throwing, so a
	 * refund-invoice send completes without error but with no data.
	 */
	@Override
	public UdrStruct receiptRefundInvoiceSend(UdrStruct doc) throws EDataExchangeException {
		return new TBasicUdrStruct();
	}

	@Override
	public UdrStruct lotClearSend(UdrStruct doc) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("lotClearSend");
	}

	/**
	 * sendShiftState, vignetteDocumentSend, sendStanStacji and aktualizacjaCzasuEksportu are all
	 * void and empty, so whatever struct they receive is discarded without an error.
	 */
	@Override
	public void sendShiftState(UdrStruct shiftState) throws EDataExchangeException  {
	}

	/**
	 * Both clearing-document sends return the interface's own ICashierClearingReturnData type
	 * rather than a UdrStruct, and both throw by default.
	 */
	@Override
	public IPosExportData.ICashierClearingReturnData shiftClearingDocSend(UdrStruct doc) throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("shiftClearingDocSend");
	}

	@Override
	public IPosExportData.ICashierClearingReturnData partClearingDocSend(UdrStruct doc) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("partClearingDocSend");
	}

	@Override
	public boolean partClearingDocListIsRequested() {
		return false;
	}

	@Override
	public void vignetteDocumentSend(UdrStruct doc) throws EDataExchangeException {		
	}

	@Override
	public boolean shiftStateIsRequested() {
		return false;
	}

	@Override
	public UdrStruct shiftClearingDocListGetData() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("shiftClearingDocListGetData");
	}

	@Override
	public boolean shiftClearingDocListIsRequested() {
		return false;
	}

	@Override
	public void sendStanStacji(UdrStruct stan) throws EDataExchangeException {
	}

	@Override
	public boolean monitoringIsRequested() {
		return false;
	}

	/**
	 * Each monitoring send throws by default, alongside monitoringIsRequested returning false.
	 */
	@Override
	public UdrStruct monitoringTypeDefSend(UdrStruct def) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("monitoringTypeDefSend");
	}

	@Override
	public UdrStruct monitoringOperationSend(UdrStruct operation) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("monitoringTypeDefSend");
	}

	@Override
	public UdrStruct monitoringValChangeSend(UdrStruct valChange) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("monitoringValChangeSend");
	}

	@Override
	public void aktualizacjaCzasuEksportu(UdrStruct aktEksportStruct) throws EDataExchangeException {
	}

	@Override
	public UdrStruct rcpDataGetData() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("rcpDataGetData");
	}

	@Override
	public boolean rcpDataIsRequested() {
		return false;
	}

	@Override
	public UdrStruct rcpEventSend(UdrStruct event) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("rcpEventSend");
	}

	@Override
	public boolean isFormulaUpdatePrice(){
		return false;
	}

	/**
	 * Every initDb method throws by default; initDbDiscountLevel differs in taking a UdrTable and
	 * returning void.
	 */
	@Override
	public UdrStruct initDbVatRate(UdrStruct vatRate) throws EDataExchangeException{
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbVatRate");
	}

	@Override
	public UdrStruct initDbUnitName(UdrStruct unitName) throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbUnitName");
	}

	@Override
	public UdrStruct initDbProductGroup(UdrStruct productGroup) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbProductGroup");
	}

	@Override
	public UdrStruct initDbProductGroupTree(UdrStruct productGroup) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbProductGroupTree");
	}

	@Override
	public UdrStruct initDbCurrency(UdrStruct currency) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbCurrency");
	}

	@Override
	public UdrStruct initDbPaymentForm(UdrStruct paymentFroms) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbPaymentForm");		
	}

	@Override
	public UdrStruct initDbBarcodeFormat(UdrStruct barcodeFormats) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbBarcodeFormat");
	}
	
	@Override
	public UdrStruct initDbCustomerCardFormat(UdrStruct customerCardFormats) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbBarcodeFormat");
	}

	@Override
	public void initDbDiscountLevel(UdrTable discountLevel) throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("initDbDiscountLevel");
	}

	/**
	 * The remaining document sends, down to zapiszDokument, all throw by default.
	 */
	@Override
	public UdrStruct invoiceVATSend(UdrStruct document) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("invoiceVATSend");
	}
	
	@Override
	public UdrStruct sendExternalIssue(UdrStruct extDemandSend) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("sendExternalIssue");
	}
	
	@Override
	public UdrStruct sendZamowienieOdOdbiorcy(UdrStruct extOrderCustomerSend) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("sendZamowienieOdOdbiorcy");
	}

	@Override
	public UdrStruct zapiszDokument(UdrStruct document) throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("zapiszDokument");
	}
}
