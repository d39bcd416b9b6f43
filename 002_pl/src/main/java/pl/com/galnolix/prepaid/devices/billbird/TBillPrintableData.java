/*
 * Turns one server answer for a bill payment into an immutable record that a receipt printer reads
 * through IBillPrintableData. One constructor combines a transaction-open answer with an
 * assign-product answer and takes the transaction numbers from the caller. The other reads
 * everything, including those numbers, from a single product-authorization answer. Both copy the
 * calendars, reformat the hash code and flatten the marketing-notice lines into one string, but
 * only the authorization constructor appends the agent notice. No field changes after
 * construction, and the getters return either stored values or fixed constants.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.util.GregorianCalendar;

import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TBillPrintableData implements IBillPrintableData {

	private final String productName;
	private final String productCode;
	private final String billerName;
	private final String marketingNotices;
	private final String hashCode;
	private final int transactionNo;
	private final String cashierName;
	private final GregorianCalendar dateInvoicePayment;
	private final GregorianCalendar dateTimeCurrent;
	private final String posTID;
	private final int transactionSetNo;
	private final INumber valTotal;
	private final INumber valOrgAmount;
	private final INumber valComission;
	private final INumber valInterest;
	private final int posNo;
	private final IShopInfo shopInfo;
	private final String cfgAgentInfoNotice;
	private final boolean cfgUseCfgAgentInfoNotice;
	private final String productBarcode;

	/**
	 * The assign-product answer must carry an invoice payment date, because it is cloned without a
	 * null check, unlike in the authorization constructor.
	 */
	TBillPrintableData(
			TBillBirdUpperCommunication.ITransactionOpen transactionOpenResult,
			TBillBirdUpperCommunication.IAssignProductAnswer assignProductResult,
			int transactionNo, int transactionSetNo,
			String cashierName, int posNo,
			String posTID,
			IShopInfo shopInfo,
			String cfgAgentInfoNotice,
			boolean cfgUseCfgAgentInfoNotice,
			INumber originalAmount,
			INumber interest,
			INumber commission,
			INumber total,
			boolean dontPrintMarketingNotice
		) {

		// Calendars are mutable, so cloning keeps later changes to the answer's calendars out of
		// this record.
		dateInvoicePayment = (GregorianCalendar) assignProductResult.getInvoicePaymentDate().clone();
		dateTimeCurrent = (GregorianCalendar) transactionOpenResult.getTransactionCreationDate().clone();

		productName = new String(assignProductResult.getProductName());
		productCode = new String(assignProductResult.getProductCode());
		productBarcode =new String(assignProductResult.getPrimaryBarcode());
		billerName = new String(assignProductResult.getBillerName());

		// The stored hash code is the formatted, hyphenated form, not the raw value from the
		// answer.
		hashCode = formatHashCode(assignProductResult.getHashCode());

		this.transactionNo = transactionNo;
		this.transactionSetNo = transactionSetNo;
		this.cashierName = new String(cashierName);
		this.posNo = posNo;
		this.shopInfo = shopInfo;
		this.cfgAgentInfoNotice = cfgAgentInfoNotice;
		this.cfgUseCfgAgentInfoNotice = cfgUseCfgAgentInfoNotice;

		this.posTID = new String(posTID);

		valTotal =  TNumbersFactory.createNumber(total);
		valOrgAmount = TNumbersFactory.createNumber(originalAmount);
		valComission = TNumbersFactory.createNumber(commission);
		valInterest = TNumbersFactory.createNumber(interest);


		// When notices are suppressed, the getter returns an empty string, never null.
		if (dontPrintMarketingNotice) {
			marketingNotices = "";
		} else {
			// Złącz linie rozdzielając je pustymi liniami
			StringBuilder noticesBuilder = new StringBuilder();
			String[] locLines = assignProductResult.getMarketingNotices();
			for (String line : locLines) {
				noticesBuilder.append(line);
				// Each line is followed by a blank line, so for lines "A" and "B" the builder
				// holds "A\n\nB\n\n" before trimming.
				noticesBuilder.append("\n\n");
			}

			// Usuń puste linie na końcu
			while (noticesBuilder.length() > 0 && noticesBuilder.charAt(noticesBuilder.length() - 1) == '\n')
				noticesBuilder.deleteCharAt(noticesBuilder.length() - 1);

			// Trimming leaves "A\n\nB". It also strips any newlines that ended the last line
			// itself, and an empty array gives "". Each "$n" marker is then turned into a real
			// newline.
			marketingNotices = noticesBuilder.toString().replace("$n", "\n");
		}

	}

	TBillPrintableData(
			TBillBirdUpperCommunication.IProductAuthorizationAnswer authorizeSellResult,
			String cashierName,
			int posNo,
			String posTID,
			IShopInfo shopInfo,
			String cfgAgentInfoNotice,
			boolean cfgUseCfgAgentInfoNotice,
			INumber originalAmount,
			INumber interest,
			INumber commission,
			INumber total,
			boolean dontPrintMarketingNotice
		) {

		// The authorization answer may lack an invoice date, and getDateInvoicePayment then
		// returns null.
		dateInvoicePayment = authorizeSellResult.getInvoicePaymentDate() == null ? null :  (GregorianCalendar) authorizeSellResult.getInvoicePaymentDate().clone();
		dateTimeCurrent = (GregorianCalendar) authorizeSellResult.getTransactionCreationDate().clone();

		productName = new String(authorizeSellResult.getProductName());
		productCode = new String(authorizeSellResult.getProductCode());
		productBarcode = new String(authorizeSellResult.getPrimaryBarcode());
		billerName = new String(authorizeSellResult.getBillerName());

		hashCode = formatHashCode(authorizeSellResult.getHashCode());

		// Here both transaction numbers come from the answer, not from parameters as in the other
		// constructor.
		transactionNo = authorizeSellResult.getTransactionId();
		this.transactionSetNo = authorizeSellResult.getTransactionSetId();

		this.cashierName = new String(cashierName);
		this.posNo = posNo;
		// These three assignments must stay above the notice building below, because
		// getAgentInfoNotice reads these fields. Moved after it, the method would see false and
		// null.
		this.shopInfo = shopInfo;
		this.cfgAgentInfoNotice = cfgAgentInfoNotice;
		this.cfgUseCfgAgentInfoNotice = cfgUseCfgAgentInfoNotice;

		this.posTID = new String(posTID);

		valOrgAmount = TNumbersFactory.createNumber(originalAmount);
		valComission = TNumbersFactory.createNumber(commission);
		valInterest = TNumbersFactory.createNumber(interest);
		valTotal = TNumbersFactory.createNumber(total);

		if (dontPrintMarketingNotice) {
			marketingNotices = "";
		} else {
			// Złącz linie rozdzielając je pustymi liniami
			StringBuilder noticesBuilder = new StringBuilder();
			String[] locLines = authorizeSellResult.getMarketingNotices();
			for (String line : locLines) {
				noticesBuilder.append(line);
				noticesBuilder.append("\n\n");
			}

			// Usuń puste linie na końcu
			while (noticesBuilder.length() > 0 && noticesBuilder.charAt(noticesBuilder.length() - 1) == '\n')
				noticesBuilder.deleteCharAt(noticesBuilder.length() - 1);

			// The agent notice is appended right after the trimmed marketing text, with no
			// separator. When notices are suppressed, the agent notice is left out as well.
			marketingNotices = noticesBuilder.toString().replace("$n", "\n") + getAgentInfoNotice(authorizeSellResult);
		}

	}


	/**
	 * Picks the source of the agent text from cfgUseCfgAgentInfoNotice. When it is false, the
	 * footer lines of the answer are joined and trimmed exactly like the marketing notices. When
	 * it is true, the configured template is used.
	 */
	private String getAgentInfoNotice(
			TBillBirdUpperCommunication.IProductAuthorizationAnswer authorizeSellAnswer
		) {

		// Użyj informacji o agencie wysyłanej przez serwer BillBird

		if (cfgUseCfgAgentInfoNotice == false) {
			// Złącz linie rozdzielając je pustymi liniami
			StringBuilder builder = new StringBuilder();
			String[] lines = authorizeSellAnswer.getFooterLine();
			for (String line : lines) {
				builder.append(line);
				builder.append("\n\n");
			}

			// Usuń puste linie na końcu
			while (builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n')
				builder.deleteCharAt(builder.length() - 1);


			return builder.toString().replace("$n", "\n");
		}


		// Użyj informacji o agencie z konfiguracji

		String info = cfgAgentInfoNotice;

		// Only one leading "&" is dropped, so "&Shop _shopName_" becomes "Shop _shopName_" before
		// substitution.
		if (info.startsWith("&")) {
			info = info.substring(1);
		}

		// Every occurrence of each placeholder is replaced with the shop's name or city. After
		// that "$n" becomes a newline, and other "$" markers in the text pass through unchanged.
		info = info.replace("_shopName_", shopInfo.getName());
		info = info.replace("_shopCity_", shopInfo.getCity());
		info = info.replace("$n", "\n");

		return info;
	}

	/**
	 * Puts a hyphen before every fourth character after the first. For example, "ABCDEFGHIJ" gives
	 * "ABCD-EFGH-IJ", an eight-character code gives "ABCD-EFGH" with no trailing hyphen, and an
	 * empty code gives "".
	 */
	private String formatHashCode(String hashCode) {
		// Przepisz podane hashCode dodając myślnik co 4 znaki.

		StringBuilder builder = new StringBuilder();

		for(int i = 0; i < hashCode.length(); i++) {
			if (i != 0 && i % 4 == 0)
				builder.append('-');
			builder.append(hashCode.charAt(i));
		}


		return builder.toString();
	}


	@Override
	public String getCashierName() {
		return cashierName;
	}

	@Override
	public int getPOSNumber() {
		return posNo;
	}

	@Override
	public GregorianCalendar getDateInvoicePayment() {
		return dateInvoicePayment;
	}

	@Override
	public GregorianCalendar getDateTimeCurrent() {
		return dateTimeCurrent;
	}

	/**
	 * Every record of this class reports the ACCEPT_BILL header, an empty PID and UID, and receipt
	 * number 0, whichever constructor built it.
	 */
	@Override
	public HeaderTypes getHeaderType() {
		return HeaderTypes.ACCEPT_BILL;
	}

	@Override
	public String getPID() {
		return "";
	}

	@Override
	public String getProductName() {
		return productName;
	}

	@Override
	public String getProductCode() {
		return productCode;
	}

	@Override
	public String getTID() {
		return posTID;
	}

	@Override
	public int getTransactionNo() {
		return transactionNo;
	}

	@Override
	public int getTransactionSetNo() {
		return transactionSetNo;
	}

	@Override
	public String getUID() {
		return "";
	}

	@Override
	public INumber getValTotal() {
		return valTotal;
	}

	@Override
	public INumber getValCommission() {
		return valComission;
	}

	@Override
	public INumber getValInterest() {
		return valInterest;
	}

	@Override
	public INumber getValOriginalAmount() {
		return valOrgAmount;
	}

	@Override
	public String getBillerName() {
		return billerName;
	}

	@Override
	public String getMarketingNotices() {
		return marketingNotices;
	}

	@Override
	public String getHashCode() {
		return hashCode;
	}

	@Override
	public String getProductBarcode() {
		return productBarcode;
	}

	@Override
	public IShopInfo getShopInfo() {
		return shopInfo;
	}

	@Override
	public int getReceiptNumber() {
		return 0;
	}

}
