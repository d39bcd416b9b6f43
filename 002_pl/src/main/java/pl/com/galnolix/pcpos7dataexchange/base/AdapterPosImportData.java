/*
 * Gives every pull method of the POS import contract a default, so a concrete importer extends it
 * and overrides only the data it can supply. Data is offered as query/fetch pairs: each IsNext or
 * IsData query returns false. The GetNext or GetData counterpart usually throws
 * EDataExchangeException naming the operation, though several return null, an empty array or a new
 * empty table instead. A subclass that turns a query to true must override the fetch too. A few
 * settings have defaults other than false: the import type, the BufferProductChangePrice value and
 * stopping on product write errors.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.Iterator;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Concrete, so it can be used directly as an importer whose every availability query answers
 * false.
 */
public class AdapterPosImportData implements IPosImportData {

	/**
	 * Defaults to PRODUCT_LIST_UPDATE, so a subclass doing another kind of import has to override
	 * this as well as its data methods.
	 */
	@Override
	public ImportType getImportType() {
		return IPosImportData.ImportType.PRODUCT_LIST_UPDATE;
	}
	
	/**
	 * Declared to throw, unlike most IsNext queries here, so an override may fail while checking
	 * for more products.
	 */
	@Override
	public boolean productIsNext() throws EDataExchangeException {
		return false;
	}
	
	@Override
	public IPosDataImportItem productGetNext() throws EDataExchangeException{
		throw EDataExchangeException.getFunctionIsNotImplemented("productGetNext");
	}
	
	@Override
	public boolean ingredientIsData() {
		return false;
	}
	
	/**
	 * Both ingredient queries answer false, so by default the ingredient buffer is never reported
	 * as full.
	 */
	@Override
	public boolean ingredientIsDataBufferFull() {
		return false;
	}
	@Override
	public IPosDataImportItem ingredientGetData() throws EDataExchangeException{
		throw EDataExchangeException.getFunctionIsNotImplemented("ingredientGetData");
	}
	
	@Override
	public boolean pricePlanIsNext() throws EDataExchangeException {
		return false;
	}
	
	@Override
	public IPosDataImportItem pricePlanGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("pricePlanGetNext");
	}
	
	/**
	 * The image methods throw except setMaxImageTime, which ignores the time it is given; a
	 * subclass that tracks an image time window must override the setter as well as
	 * getImagesTimeFrom.
	 */
	@Override
	public IDateTime getImagesTimeFrom() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("getImagesTimeFrom");
	}
	
	@Override
	public Iterator<IPosDataImportItem> getImageData() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("getImageData");
	}
	
	@Override
	public void setMaxImageTime(IDateTime max) {
	}

	@Override
	public boolean imagesIsNext() {
		return false;
	}
	
	@Override
	public IPosDataImportItem imagesGetNext() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("imagesGetNext");
	}
	
	
	@Override
	public boolean productGroupIsNext() {
		return false;
	}
	
	@Override
	public IPosDataImportItem productGroupGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("productGroupGetNext");
	}
	
	@Override
	public boolean categoryIsNext() {
		return false;
	}

	@Override
	public IPosDataImportItem categoryGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("categoryGetNext");
	}

	@Override
	public boolean barcodeFormatIsNext() {
		return false;
	}
	
	@Override
	public IPosDataImportItem barcodeFormatGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("barcodeFormatGetNext");
	}
	
	@Override
	public boolean customerCardFormatIsNext() {	
		return false;
	}
	
	@Override
	public IPosDataImportItem customerCardFormatGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("customerCardFormatGetNext");
	}
	
	@Override
	public boolean currencyIsNext() {
		return false;
	}
	
	@Override
	public IPosDataImportItem currencyGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("currencyGetNext");
	}
	
	@Override
	public boolean vatRateIsNext() {
		return false;
	}
	
	@Override
	public IPosDataImportItem vatRateGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("vatRateGetNext");
	}

	@Override
	public boolean vatRatesAllInclude() {
		return false;
	}
	
	@Override
	public boolean paymentFormIsNext() {
		return false;
	}
	
	@Override
	public IPosDataImportItem paymentFormGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("paymentFormGetNext");
	}
	
	@Override	
	public boolean discountLevelTabIsNext() {
		return false;
	}
	
	/**
	 * Unlike the other fetches, this returns a bare UdrStruct rather than an IPosDataImportItem;
	 * it throws by default.
	 */
	@Override
	public UdrStruct discountLevelTabGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("discountLevelTabGetNext");
	}

	@Override	
	public boolean unitNameIsNext() {
		return false;
	}
	
	@Override	
	public IPosDataImportItem unitNameGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("unitNameGetNext");
	}
	
	@Override	
	public boolean customerIsNext() throws EDataExchangeException {
		return false;
	}

	/**
	 * Defaults to false, and customerGetNext below throws, so this adapter yields neither a
	 * delete-all request nor any customer record.
	 */
	@Override	
	public boolean customerRequestDeleteAll() {
		return false;
	}
	
	@Override	
	public IPosDataImportItem customerGetNext() throws EDataExchangeException{
		throw EDataExchangeException.getFunctionIsNotImplemented("customerGetNext");
	}
	
	@Override	
	public boolean operatorIsNext() {
		return false;
	}
	
	/**
	 * Empty end-of-import hook; unlike exportCompleted in the export adapter, it declares no
	 * exception.
	 */
	@Override	
	public void importCompleted() {
	}

	@Override	
	public IPosDataImportItem operatorGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("operatorGetNext");
	}
	
	@Override	
	public boolean airDataIsNext() {
		return false;
	}
	
	@Override	
	public IPosDataImportItem airDataGetNext() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("airportGetData");
	}
	
	@Override	
	public boolean docDescriptionsIsNext() {
		return false;
	}
	
	@Override	
	public IPosDataImportItem docDescriptionsGetNext() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("docDescriptionsGetNext");
	}
	
	@Override	
	public boolean docNumberFormatIsNext() {
		return false;
	}
	
	@Override	
	public IPosDataImportItem docNumberFormatGetNext() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("docNumberFormatGetNext");
	}

	@Override	
	public boolean configParamIsNext() {
		return false;
	}
	
	@Override	
	public IPosDataImportItem configParamGetNext() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("configParamGetNext");
	}

	/**
	 * For the shop, company and POS printer info pairs, all three queries answer false and all
	 * three fetches throw. posPrinterInfoGetData returns an IPosDataImportItem, where the other
	 * two return a UdrStruct.
	 */
	@Override
	public boolean shopInfoIsData() {
		return false;
	}
	 
	@Override
	public boolean companyInfoIsData() {
		return false;
	}
	 
	@Override
	public boolean posPrinterInfoIsData() {
		return false;
	}
	
	@Override
	public UdrStruct shopInfoGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("shopInfoGetData");
	}
	 
	@Override
	public UdrStruct companyInfoGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("companyInfoGetData");
	}
	 
	@Override
	public IPosDataImportItem posPrinterInfoGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("posPrinterInfoGetData");
	}

	@Override
	public boolean pointsRuleLoyaltySystemIsNext() {
		return false;
	}
	@Override
	public IPosDataImportItem pointsRuleLoyaltySystemGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("pointsRuleLoyaltySystemGetData");
	}

	@Override
	public boolean rulesDiscountLoyaltySystemIsData() {
		return false;
	}

	@Override
	public IPosDataImportItem rulesDiscountLoyaltySystemGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("rulesDiscountLoyaltySystemGetData");
	}

	@Override
	public boolean profileIsNext() {
		return false;
	}
	/**
	 * Both profile queries and lotProfileIsSet answer false, and both profile fetches throw.
	 */
	@Override
	public boolean lotProfileIsNext(){
		return false;
	}
	@Override
	public IPosDataImportItem profileGetNext() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("profileGetNext");
	}
	
	@Override
	public IPosDataImportItem lotProfileGetNext() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("lotProfileGetNext");
	}
	@Override
	public boolean lotProfileIsSet(){
		return false;
	}

	@Override
	public boolean synchronizeRulesDiscountLoyaltySystem() {
		return false;
	}
	
	/**
	 * Defaults to the Nie constant; override to pick another BufferProductChangePrice value.
	 */
	@Override
	public BufferProductChangePrice getBufferProductChangePrice() {
		return BufferProductChangePrice.Nie;
	}

	/**
	 * One of the few true defaults: an importer that should continue after a product write error
	 * must override this to return false.
	 */
	@Override
	public boolean stopDataExchangeOnProductWriteError() {
		return true;
	}

	@Override
	public boolean rulesWebDiscountLoyaltySystemIsData() {
		return false;
	}

	@Override
	public IPosDataImportItem rulesWebDiscountLoyaltySystemGetData() throws EDataExchangeException {
		throw EDataExchangeException.getFunctionIsNotImplemented("profileGetNext");
	}
	
	/**
	 * Discards the printer info it receives; an importer that needs it must override this to keep
	 * it.
	 */
	@Override
	public void addLocalPrinterInfo(IPosDataExchangeLocalPrinterInfo localPrinterInfo) {
		
	}

	@Override
	public boolean currencyRatesIsNext() {
		return false;
	}

	/**
	 * Returns null instead of throwing, so calling it without first checking currencyRatesIsNext
	 * yields null rather than an exception; customerAccountGetNext behaves the same way.
	 */
	@Override
	public IPosDataImportItem currencyRatesGetNext() throws EDataExchangeException {
		return null;
	}

	@Override
	public boolean configOnlyStartIsData() {
		return false;
	}
	
	@Override
	public UdrStruct configOnlyStartGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("shopInfoGetData");
	}
	
	@Override
	public boolean configIsData() {
		return false;
	}

	@Override
	public UdrStruct configGetData() throws EDataExchangeException  {
		throw EDataExchangeException.getFunctionIsNotImplemented("configGetData");
	}
	
	@Override
	public boolean customerAccountIsNext() throws EDataExchangeException {
		return false;
	}

	@Override
	public IPosDataImportItem customerAccountGetNext() throws EDataExchangeException {
		return null;
	}

	@Override
	public IPosDataImportItem ingredientProductShiftGetData() throws EDataExchangeException {
		return null;
	}

	@Override
	public boolean ingredientProductShiftIsData(){
		return false;
	}

	/**
	 * Both the IsData and IsEmpty queries for ingredient product shifts answer false, so the
	 * default reports neither data nor an empty set; the fetch returns null.
	 */
	@Override
	public boolean ingredientProductShiftIsEmpty(){
		return false;
	}

	@Override
	public boolean wojewodztwaIsData(){
		return false;
	}
	
	/**
	 * Returns a new zero-length array rather than null, so a caller can loop over the result
	 * without a null check.
	 */
	@Override
	public String[] wojewodztwaGetData() throws EDataExchangeException{
		return new String[0];
	}
	
	@Override
	public boolean krajeIsData(){
		return false;
	}
	
	/**
	 * Returns a new empty table typed for STRUCT entries on each call, the same shape
	 * kategorieGetData returns.
	 */
	@Override
	public UdrTable krajeGetData() throws EDataExchangeException{
		return new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	}

	@Override
	public boolean kategorieIsData(){
		return false;
	}
	
	@Override
	public UdrTable kategorieGetData() throws EDataExchangeException{
		return new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	}	

	/**
	 * The consent methods, including getTimeImportConsent, all return null by default;
	 * getConsentStatus ignores its time, consent type and person type arguments.
	 */
	@Override
	public UdrStruct getConsent() throws EDataExchangeException {
		return null;
	}

	@Override
	public UdrStruct getPersonTypeConsentForm() throws EDataExchangeException {
		return null;
	}

	@Override
	public UdrStruct getConsentStatus(IDateTime timeExp, int consentType, int personType) throws EDataExchangeException {
		return null;
	}

	@Override
	public IDateTime getTimeImportConsent() {
		return null;
	}

	/**
	 * Ignores czas and returns null, while kompletyIsNext is false.
	 */
	@Override
	public UdrStruct getKomplety(String czas) throws EDataExchangeException {
		return null;
	}

	@Override
	public boolean kompletyIsNext() {
		return false;
	}
	
	@Override
	public UdrStruct getArticle(){
		return null;
	}
}
