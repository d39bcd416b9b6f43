/*
 * Exposes the print data carried by a DD packet through the receipt-printing interface. The
 * constructor splits the packet's print text into a key-value map once. Getters that use the map
 * look up fixed keys such as TID, MID, AID and TrDate, and get an empty string for an absent key.
 * POS number, POS transaction number, cashier and shop details come from the card payment editor
 * instead of the packet, and the transaction type is derived from the editor's direction.
 */
package pl.com.galnolix.cardpayment.frob;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataDD;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFROBPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

	/**
	 * Keys and values parsed from the print text; a key repeated in the text keeps its last value.
	 */
	private Map<String, String> fields = new HashMap<String, String>();
	/**
	 * Source of the transaction direction and of every POS-side value returned here.
	 */
	private ICardPaymentEditor cpEditor;

	/**
	 * The print text is a ';'-separated list of key#value pairs, so "TID#1234;MID#5678" maps TID
	 * to 1234 and MID to 5678. A pair that does not split into exactly two parts on '#' is skipped
	 * rather than failing the whole parse.
	 */
	public TFROBPrintableData(ICardPaymentEditor cpEditor, TFROBDataDD packet) {
		this.cpEditor = cpEditor;
		String[] pairs = TTools.strSplit(packet.getPorcjaDanychDoDruku(), ";");
		for (String pair : pairs) {
			String[] field = TTools.strSplit(pair, "#");
			if(field.length != 2) continue;
			fields.put(field[0], field[1]);
		}

	}

	@Override
	public String getTransactionType() {
		// Sale maps to S and refund to R; any other direction falls through to "-".
		switch (cpEditor.getDirection()) {
		case CPD_Sale:
			return "S";
		case CPD_Refund:
			return "R";
		}
		return "-";
	}

	/**
	 * Falls back to the current time when TrDate is missing or unparseable. The pattern uses HH, a
	 * 0-23 hour field.
	 */
	@Override
	public GregorianCalendar getDateTimeTransaction() {
		String strDate = getValueText("TrDate");
		GregorianCalendar cal = new GregorianCalendar();
		try {
			cal.setTime((new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")).parse(strDate));
		} catch (Exception e) {}
		return cal;
	}

	@Override
	public String getCardAcceptorTerminalIdentification() {
		return getValueText("TID");
	}

	@Override
	public String getCardAcceptorIdentificationCodeMID() {
		return getValueText("MID");
	}

	@Override
	public int getTransactionNumber() {
		return 0;
	}

	@Override
	public int getBatchNumber() {
		return 0;
	}

	@Override
	public int getSTAN() {
		return 0;
	}

	@Override
	public String getCardName() {
		return getValueText("CardName");
	}

	@Override
	public String getCommercialCode() {
		return null;
	}

	@Override
	public String getCardDataInputModeIndicator() {
		return null;
	}

	@Override
	public String getPrimaryAccountNumber_Receipt() {
		return null;
	}

	@Override
	public GregorianCalendar getDateExpiration() {
		return null;
	}

	@Override
	public int getAmountTransaction() {
		return 0;
	}

	@Override
	public String getCardHolderVerificationIndicator() {
		return null;
	}

	@Override
	public String getApprovalCode() {
		return null;
	}

	@Override
	public String getAuthorizationSourceCode() {
		return null;
	}

	@Override
	public String getMessageReceipt() {
		return null;
	}

	@Override
	public String getResponseCode() {
		return null;
	}

	@Override
	public int getPOSNumber() {
		// POS-side values are read from the editor on each call, not from the terminal's print
		// text.
		return cpEditor.getPOSNumber();
	}

	@Override
	public int getPOSTransactionNumber() {
		return cpEditor.getPOSTransactionNumber();
	}

	@Override
	public String getPOSCashierName() {
		return cpEditor.getCashierName();
	}

	@Override
	public IShopInfo getPOSShopInfo() {
		return cpEditor.getShopInfo();
	}

	@Override
	public INumber getCashbackAmountAuthorized() {
		return null;
	}

	@Override
	public INumber getDCC_CurrencyAmount() {
		return null;
	}

	@Override
	public INumber getDCC_ConversionRate() {
		return null;
	}

	@Override
	public String getDCC_CurrencyShortcut() {
		// The DCC currency is returned as the raw text stored under ExgTotalAmtCurr, without
		// numeric parsing.
		return getValueText("ExgTotalAmtCurr");
	}

	@Override
	public INumber getDCC_ConversionCommision() {
		return null;
	}

	@Override
	public String getDCC_Statement() {
		return getValueText("DccDisclamer");
	}

	@Override
	public String getDCC_Service() {
		return getValueText("ExgProvider");
	}

	@Override
	public String getDCC_ConversionMarkUp() {
		return null;
	}

	@Override
	public String getEMV_AID() {
		return getValueText("AID");
	}

	@Override
	public String getEMV_TC() {
		return null;
	}

	@Override
	public String getEMV_ATC() {
		return null;
	}

	@Override
	public String getEMV_AAC() {
		return null;
	}

	@Override
	public String getEMV_ARQC() {
		return null;
	}

	@Override
	public AUTORIZATION_METHOD getAuthorizationMethod() {
		return null;
	}

	@Override
	public String getAuthorizationText() {
		return null;
	}

	@Override
	public String getReferenceCode() {
		return null;
	}

	@Override
	public String getService() {
		return null;
	}

	/**
	 * Never returns null: a missing key gives an empty string, so callers can print the result
	 * directly, and getDateTimeTransaction's parse of it fails into its current-time fallback.
	 */
	private String getValueText(String key) {
		String text = null;
		try {
				text = fields.get(key);
		} catch (Exception e) {}
		if(text == null) text = "";
		return text;
	}

	@SuppressWarnings("unused")
	private INumber getValueNumber(String key) {
		String strNumber = null;
		try {
			strNumber = fields.get(key);
			strNumber = strNumber.substring(0, strNumber.indexOf(' '));
		} catch (Exception e) {
			strNumber = "0";
		}
		return TNumbersFactory.createNumber(strNumber);
	}

}
