/*
 * Contract between the ITAB protocol engine and the application. Each process method handles one
 * command and throws EPOSITABApplication on failure. Receipt, product and payment holders carry
 * the results. Their getNNNResponse methods build the reply text for the numbered response. Fields
 * without modifiers are package-private, so classes in this package can set them directly.
 */
package pl.com.galnolix.positab;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.positab.TPosITABTypes.TRANSACTION_FAILURE_INDICATION;
import pl.com.galnolix.positab.TPosITABTypes.TRANSACTION_METHOD;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public interface IPOSITABApplication {
	
	public TITABReceipt getReceipt();

	public void processQuit();

	public void processSignOn(String id, String pass) throws EPOSITABApplication;
	public void processSignOff() throws EPOSITABApplication;

	public String processGet(String var) throws EPOSITABApplication;
	public IPOSITABApplication.TITABReceipt processOpen(String type) throws EPOSITABApplication;
	public TITABReceipt processClose() throws EPOSITABApplication;
	public IPOSITABApplication.TITABProduct processArtID(String plu) throws EPOSITABApplication;
	public IPOSITABApplication.TITABProduct processAtrReg(String plu, String price, String razem, String waga) throws EPOSITABApplication;
	public IPOSITABApplication.TITABPayment processTrans(TRANSACTION_METHOD method, String kwota) throws EPOSITABApplication;
	public void processPrint(String display, String message) throws EPOSITABApplication;
	public String processReceipt() throws EPOSITABApplication;
	public void processIdle() throws EPOSITABApplication;
	public void processResume() throws EPOSITABApplication;
	public TITABReceipt processEndTot() throws EPOSITABApplication;
	public void processRhCopy(String data) throws EPOSITABApplication;
	public void processResetCR() throws EPOSITABApplication;
	public IPOSITABApplication.TITABProduct processGetCertData(String certid) throws EPOSITABApplication;
	public IPOSITABApplication.TITABProduct processArtRet(String plu, String desc, String price) throws EPOSITABApplication;
	public TITABReceipt processStampReg(String ean) throws EPOSITABApplication;
	public String processCustomOperation(String data) throws EPOSITABApplication;
	
	public class TITABReceipt {

		/**
		 * setProducts stores the given list itself, so later changes to that list show in
		 * get232Response.
		 */
		private List<IPOSITABApplication.TITABProduct> products = new ArrayList<IPOSITABApplication.TITABProduct>();
		private String accountNo = "";
		private INumber total = TNumbersFactory.ZERO;

		/**
		 * Total uses the 0.00 pattern, followed by the fixed text.
		 */
		public String get230Response()	{
			return String.format("%s Account closed", total.toStringFormatted("0.00"));
		}

		public String get231Response() {
			return String.format("%s Account opened", accountNo);
		}

		/**
		 * A non-integral amount counts as one article, and an integral amount adds its whole
		 * value. A package product adds its own amount. For example, amount 3 with a package of
		 * amount 3, plus amount 0.5, gives 3+3+1 = 7, so the reply reads "7:<total> Article
		 * registered".
		 */
		public String get232Response() {
			
			int count = 0;
			for(IPOSITABApplication.TITABProduct product : products)
			{
				if(!product.amount.isIntegral())
					count++;
				else
					count += product.amount.asInt();
				
				IPOSITABApplication.TITABProduct p = product.getPackageProdukt();
				if(p != null)
					count += p.amount.asInt();
			}
			return String.format("%d:%s Article registered", count, total.toStringFormatted("0.00"));
		}

		public void setAccountNo(String accountNo) {
			this.accountNo = accountNo;
		}
		
		public void setTotal(INumber total) {
			this.total = total;
		}

		public void setProducts(List<IPOSITABApplication.TITABProduct> products) {
			this.products = products;
		}
		
		public List<IPOSITABApplication.TITABProduct> getProducts() {
			return products;
		}
		
	}
	
	public class TITABProduct {

		/**
		 * Optional linked product, counted by get232Response when present.
		 */
		private TITABProduct packageProduct = null;

		String description = "";
		String barcode = "";
		INumber price = TNumbersFactory.ZERO;
		INumber value = TNumbersFactory.ZERO;
		/**
		 * Amount and weight default to one, so an unset product counts as a single article.
		 */
		INumber amount = TNumbersFactory.ONE;
		INumber weight = TNumbersFactory.ONE;

		boolean age = false;
		String crtid = "";
		String dsc = "";
		boolean wgt = false;
		boolean crt = false;
		boolean lty = false;
		boolean swc = false;
		boolean lwgt = false;
		boolean dir = false;
		boolean upr = false;

		public void setPackageProdukt(IPOSITABApplication.TITABProduct packageProduct) {
			this.packageProduct = packageProduct;
		}

		public IPOSITABApplication.TITABProduct getPackageProdukt() {
			return packageProduct;
		}

		public String get212Response() {
			
			// The amount is appended only when its three-decimal form is not "1". Amount 2 gives
			// "desc:value:2", and amount 1 gives "desc:value".
			String strAmount = amount.toStringFormattedNoTrailingZeros(3).equals("1") ? "" : ":" + amount.toStringFormattedNoTrailingZeros(3);

			// lty products reply with only the quoted description.
			if(lty)
			{
				return String.format("\"%s\"", description);
			}
			else
			{
				return String.format("%s:%s%s", description, value.toStringFormatted("0.00"), strAmount);
			}
		}

		public String get213Response() {
			
			String params = "";

			// Flags are appended in this fixed order, each after a space. For example, wgt and age
			// give desc="X" price=<price> wgt age.
			if(wgt) params += " wgt";
			if(age) params += " age";
			if(lty) params += " dir lty";
			if(swc) params += " swc";
			if(lwgt) params += " lwgt";
			if(dir) params += " dir";
			if(upr) params += " upr";

			return String.format("desc=\"%s\" price=%s%s", description, price.toStringFormatted("0.00"), params);

		}

		public String get214Response() {
			// Colon-separated: weight with three decimals, price and value with two, then the
			// barcode.
			return String.format("%s:%s:%s:%s", weight.toStringFormatted("0.000"), price.toStringFormatted("0.00"), value.toStringFormatted("0.00"), barcode);
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setBarcode(String barcode) {
			this.barcode = barcode;
		}

		public void setPrice(INumber price) {
			this.price = price;
		}
		
		public void setValue(INumber value) {
			this.value = value;
		}
		
		public void setAmount(INumber amount) {
			this.amount = amount;
		}
		
		public void setWeight(INumber weight) {
			this.weight = weight;
		}

		public void setAge(boolean age) {
			this.age = age;
		}

		public void setCrtid(String crtid) {
			this.crtid = crtid;
		}

		public void setDsc(String dsc) {
			this.dsc = dsc;
		}

		public void setWgt(boolean wgt) {
			this.wgt = wgt;
		}

		public void setCrt(boolean crt) {
			this.crt = crt;
		}

		public void setLty(boolean lty) {
			this.lty = lty;
		}

		public void setSwc(boolean swc) {
			this.swc = swc;
		}

		public void setLwgt(boolean lwgt) {
			this.lwgt = lwgt;
		}

		public void setDir(boolean dir) {
			this.dir = dir;
		}

		public void setUpr(boolean upr) {
			this.upr = upr;
		}

		public boolean getWgt() {
			return wgt;
		}

	}
	
	public class TITABPayment {
	
		/**
		 * These fields have no defaults, so trMethod, amount and failureIndicator read as null
		 * until set. accepted starts false.
		 */
		TRANSACTION_METHOD trMethod;
		INumber amount;
		boolean accepted = false;
		TRANSACTION_FAILURE_INDICATION failureIndicator;
		
		public TITABPayment() {}
	
		public TRANSACTION_METHOD getTrMethod() {
			return trMethod;
		}
	
		public void setTrMethod(TRANSACTION_METHOD trMethod) {
			this.trMethod = trMethod;
		}
	
		public INumber getAmount() {
			return amount;
		}
	
		public void setAmount(INumber amount) {
			this.amount = amount;
		}
	
		public boolean isAccepted() {
			return accepted;
		}
	
		public void setAccepted(boolean accepted) {
			this.accepted = accepted;
		}
	
		public TRANSACTION_FAILURE_INDICATION getFailureIndicator() {
			return failureIndicator;
		}
	
		public void setFailureIndicator(TRANSACTION_FAILURE_INDICATION failureIndicator) {
			this.failureIndicator = failureIndicator;
		}
		
	}

}
