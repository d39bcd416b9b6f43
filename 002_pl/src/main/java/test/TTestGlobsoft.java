/*
 * Runs one loyalty-service receipt completion against a fixed, mostly empty sale so the Globsoft
 * integration can be exercised by hand. run reads the service's config section, opens a console
 * event journal and a native serial port, creates the service through its factory, opens the
 * default customer session and reports the receipt as completed. The sale data comes from the
 * inner TLoyaltyTransactionInfo, which returns fixed header values, reports zero items and answers
 * each per-item query with null, false or 0. Its setters discard what the service writes back.
 */
package test;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.globsoft.TFactoryGlobsoft;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestGlobsoft {

	/**
	 * Any loyalty or serial-port exception from run is not caught here, so it ends the program
	 * with the JVM's default stack trace.
	 */
	public static void main(String[] args) throws ELoyaltyException, ESerialPortException {
		new TTestGlobsoft().run();
	}

	private void run() throws ELoyaltyException, ESerialPortException {

		// The section name is passed twice: once to the parameter controller that reads the conf
		// file and once to pick the single section the service reads its settings from.
		ISIngleSectionConfigParams config = AppConfigFactory.createSingleSectionParams(
				AppConfigFactory.createConfigParamController("c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf",
				"GlobsoftLoyaltyService", ""), "GlobsoftLoyaltyService");
		  
		IEventJournal eventJournal = EventJournalFactory.createEventJournalConsole();
		// The chain keeps this order: the service must exist before a customer session can be
		// made, and receiptCompleted is reported on that session. Each call's result is used only
		// to make the next call, and nothing is kept or closed afterwards.
		TFactoryGlobsoft.createService(
				null, "c:\\Projects\\Java\\PcPos7.baza", SerialPortFactory.createSerialPortNative("c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll"),
				config, eventJournal).createDefaultCustomerSession().receiptCompleted(true, new TLoyaltyTransactionInfo());
	}

	/**
	 * Stub sale that a loyalty service reads from. Header fields such as cashier, register and
	 * system number and the transaction values are constants, and each item getter ignores
	 * itemIndex.
	 */
	private class TLoyaltyTransactionInfo implements ISaleTransactionInfo {

		@Override
		public String getCashierName() throws ELoyaltyException {
			// Fixed cashier name sent with every call.
			return "Adam Nowak";
		}

		@Override
		public String getCashierNumber() throws ELoyaltyException {
			return "01";
		}

		@Override
		public String getEcrNumber() {
			return "87";
		}

		/**
		 * Item getters from here on ignore itemIndex and return null. A service that did ask for
		 * item data would receive nulls rather than an exception.
		 */
		@Override
		public String getItemBarcode(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemBasePrice(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemBaseValue(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemBaseValueNew(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public IDiscount getItemDiscount(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemProductAdditionalDiscount(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public String getItemProductDefaultBarcode(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public UdrIdentifier getItemProductCode(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public IProductGroup getItemProductGroup(int itemIndex) {
			return null;
		}

		@Override
		public UdrIdentifier getItemProductGroupId(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public String getItemProductName(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public IProduct.ProductType getItemProductType(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public IUnitName getItemProductUnitName(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public IVatRate getItemProductVatRate(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemQuantity(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemValue(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemValueNet(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public INumber getItemValueVat(int itemIndex) throws ELoyaltyException {
			return null;
		}

		/**
		 * No transaction-level discount object is reported, even though the base and final values
		 * below differ.
		 */
		@Override
		public INumber getValueDiscount() {
			return null;
		}

		@Override
		public boolean isItemDiscountForCardAllowed(int itemIndex) {
			return false;
		}

		@Override
		public boolean isItemPriceChangeAllowed(int itemIndex)
				throws ELoyaltyException {
			return false;
		}

		@Override
		public boolean isItemReturn(int itemIndex) throws ELoyaltyException {
			return false;
		}

		@Override
		public boolean isItemStorno(int itemIndex) throws ELoyaltyException {
			return false;
		}

		/**
		 * Unique id 0 is returned for any index, so items could not be told apart by this value.
		 */
		@Override
		public int getItemUniqueId(int itemIndex) throws ELoyaltyException {
			return 0;
		}

		@Override
		public UUID getItemUUID(int itemIndex) throws ELoyaltyException {
			return null;
		}

		@Override
		public boolean getItemIsExcisable(int itemIndex)
				throws ELoyaltyException {
			return false;
		}

		@Override
		public boolean isItemPriceOpenOrOnlyDiscountFromCard(int itemIndex) throws ELoyaltyException {
			return false;
		}

		@Override
		public INumber getLoyaltyCardPoints() throws ELoyaltyException {
			return null;
		}

		@Override
		public String getLoyaltyCardCode() throws ELoyaltyException {
			return null;
		}

		/**
		 * Zero items means a caller that loops from 0 to getItemsCount asks none of the item
		 * getters for anything.
		 */
		@Override
		public int getItemsCount() {
			return 0;
		}

		@Override
		public INumber getLastAddedItemsValue() {
			return null;
		}

		@Override
		public INumber getLastAddedItemsTransactionValue() {
			return null;
		}

		@Override
		public String getSystemNumber() {
			return "1243423";
		}

		/**
		 * Base value 123.45 against the 120.45 transaction value gives a 3.00 difference for any
		 * consumer that compares the two.
		 */
		@Override
		public INumber getTransactionBaseValue() {
			return TNumbersFactory.createNumber("123.45");
		}

		@Override
		public INumber getTransactionValue() {
			return TNumbersFactory.createNumber("120.45");
		}

		@Override
		public IDateTime getTransactionTime() {
			// Created on each call, so repeated calls can return different times.
			return TDateTimeFactory.createDateTime();
		}

		/**
		 * Packages value equals the full transaction value of 120.45.
		 */
		@Override
		public INumber getTransactionPackagesValue() {
			return TNumbersFactory.createNumber("120.45");
		}

		@Override
		public boolean isReceiptRefund() {
			return false;
		}
		
		@Override
		public String getCarDriverName() {
			return null;
		}

		@Override
		public String getCarLicensePlate() {
			return null;
		}

		@Override
		public String getCarMileageValue() {
			// Mileage is an empty string, while driver name and licence plate are null, so code
			// that checks only for null treats mileage as present.
			return "";
		}

		@Override
		public boolean isItemHasPackage(int itemIndex)
				throws ELoyaltyException {
			return false;
		}

		@Override
		public ICustomer getCustomer() {
			return null;
		}

		@Override
		public String getCustomerCard() {
			return null;
		}

		@Override
		public String getItemProductExternalId(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public boolean isEditorModeWydaniePrezentuFiskalnego() {
			return false;
		}

		@Override
		public boolean isItemPrepaid(int itemIndex) throws ELoyaltyException {
			return false;
		}

		@Override
		public boolean isItemGastroSet(int itemIndex) throws ELoyaltyException {
			return false;
		}

		@Override
		public boolean isItemPackage(int itemIndex) throws ELoyaltyException {
			return false;
		}

		@Override
		public String[] getItemProductDescriptionTab(int itemIndex)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public int getItemProductAgeRestricted(int itemIndex)
				throws ELoyaltyException {
			return 0;
		}

		@Override
		public UUID getTransactionUUID() {
			return null;
		}

		@Override
		public int getTransactionNumber() {
			return 0;
		}
		
		/**
		 * The service's request id is dropped, so nothing the service sets here can be read back.
		 */
		@Override
		public void setServiceRequestId(String serviceRequestId) {
		}
		
		/**
		 * The rule, voucher and point-payment lists are new and empty rather than null, so a
		 * caller can iterate them without a null check.
		 */
		@Override
		public ArrayList<ILoyaltyDiscountSetter.IDiscountItemRule> getPCLoyaltyDiscount(int itemIndex)
				throws ELoyaltyException {
			return new ArrayList<ILoyaltyDiscountSetter.IDiscountItemRule>();
		}

		@Override
		public boolean isEditorModeWydaniePrezentu() {
			return false;
		}

		@Override
		public INumber getTotalLoyaltyPoints() {
			// Points and voucher values use the shared ZERO constant rather than null, so
			// arithmetic on them needs no null check.
			return TNumbersFactory.ZERO;
		}

		@Override
		public UdrIdentifier getAccountId() {
			return null;
		}

		@Override
		public UdrIdentifier getAccountMotherId() {
			return null;
		}

		@Override
		public ArrayList<ILoyaltyDiscountSetter.IVoucherItemRule> getPCLoyaltyVoucher(int itemIndex)
				throws ELoyaltyException {
			return new ArrayList<ILoyaltyDiscountSetter.IVoucherItemRule>();
		}

		@Override
		public INumber getPCLoyaltyVouchersValue(int itemIndex)
				throws ELoyaltyException {
			return TNumbersFactory.ZERO;
		}

		@Override
		public ArrayList<ILoyaltyDiscountSetter.ILoyaltyPointsPayments> getPCLoyaltyPointPayments() {
			return new ArrayList<ILoyaltyDiscountSetter.ILoyaltyPointsPayments>();		}

		/**
		 * Dropped like the request id; getLoyaltyTransactionId below still returns null after this
		 * call.
		 */
		@Override
		public void setLoyaltyTransactionId(String serviceTransactionId) {
		}

		@Override
		public String getLoyaltyTransactionId() {
			return null;
		}

		@Override
		public boolean isSaveAsReceipt() {
			return false;
		}

		@Override
		public ArrayList<IPCLRuleUsed> getUsedRules() {
			return new ArrayList<IPCLRuleUsed>();
		}

		/**
		 * The recalculation switch is ignored, so turning recalculation off has no effect on this
		 * stub.
		 */
		@Override
		public void setTurnOffRecalculate(boolean turnOffRecalculate) {
			
		}

		/**
		 * Neither split-plan method builds a plan (both return null), and rozbijPozycje applies
		 * nothing, so no receipt line is ever split.
		 */
		@Override
		public TRozbiciePozycji przygotujRozbiciePozycji(
				ArrayList<TPozycjaDoRabatuKwotowego> pozycjeDoRabatu,
				INumber wartoscRabatuKwotowego, INumber wartoscDoRozbicia)
				throws ELoyaltyException {
			return null;
		}

		@Override
		public TRozbiciePozycji przygotujRozbiciePozycjiZIloscia(
				TPozycjaDoRabatuKwotowego pozycjaDoRabatu,
				INumber wartoscDoRozbicia) throws ELoyaltyException {
			return null;
		}

		@Override
		public void rozbijPozycje(TRozbiciePozycji plan)
				throws ELoyaltyException {
		}

		/**
		 * Extra end-of-receipt text is neither stored nor cleared.
		 */
		@Override
		public void addAdditionalTextEnd(String text) {
		}

		@Override
		public void clearAdditionalTextEnd() {
		}
	}	
}
