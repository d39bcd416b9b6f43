package pl.com.galnolix.vendpayment.noatech;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.vendpayment.EVPaymentState;
import pl.com.galnolix.vendpayment.TVPaymentStatus;

public class TNtcDeviceStatus implements INtcDeviceStatusAdapter {

	/**
	 * Warnings are copied, so later changes to the caller's array do not reach this status.
	 */
	public TNtcDeviceStatus(final EDeviceState state, final BigDecimal value, final int[] warnings, final int errorCode, final String errorMsg) {
		this.state = state;

		depositValue = value;

		warningCodes = new int[warnings.length];
		for (int i = 0; i < warnings.length; i++)
			warningCodes[i] = warnings[i];

		this.errorCode = errorCode;
		this.errorMessage = errorMsg;
	}

	public TNtcDeviceStatus(final IXMLElement body) {
		String sState = body.getSubelementValueNoThrow("state");
		// A missing or unrecognised state becomes ERROR.
		state = EDeviceState.createEnum(sState);

		String value = body.getSubelementValueNoThrow("depositValue");
		// depositValue is in thousandths, so "12500" becomes 12.50.
		depositValue = TNtcTools.convertValue(value);

		String scode = body.getSubelementValueNoThrow("errorCode");
		// errorCode must be present and numeric, otherwise parsing throws.
		errorCode = Integer.valueOf(scode);
		errorMessage = body.getSubelementValueNoThrow("errorMessage");

		String list = body.getSubelementValueNoThrow("warningCodes");
		// Warning codes are comma separated, e.g. "101,202".
		String wl[] = list.split(",");

		// split on an empty string yields one empty element, which would fail integer parsing, so
		// it is treated as no warnings.
		if (wl.length == 1 && wl[0].isEmpty())
			wl = new String[0];

		warningCodes = new int[wl.length];
		for (int i = 0; i < wl.length; i++)
			warningCodes[i] = Integer.valueOf(wl[i]);
	}

	public TXMLElement toXML() {
		TXMLElement element = new TXMLElement("body", "");
		element.addSubElement("state", state.getStrValue());
		element.addSubElement("depositValue", TNtcTools.convertValue(depositValue));
		element.addSubElement("errorCode", String.valueOf(errorCode));
		element.addSubElement("errorMessage", errorMessage);

		// Builds "101,202," then strips the trailing comma; no codes give an empty string, which
		// the XML constructor reads back as an empty list.
		StringBuilder sb = new StringBuilder();
		for (int warn : warningCodes)
			sb.append(warn).append(',');
		
		String S = sb.toString();
		
		// jeśli zakończone przecinkiem usuń to
		
		if (S.endsWith(",")) {
			sb.deleteCharAt(sb.length() - 1);
			S = sb.toString();
		}

		element.addSubElement("warningCodes", S);

		return element;
	}

	public EDeviceState getState() {
		return state;
	}

	public BigDecimal getDepositValue() {
		return depositValue;
	}

	public String[] getWarningMessages() {
		String messages[] = new String[warningCodes.length];
		for (int i = 0; i < warningCodes.length; i++) {
			EWarnings w = EWarnings.createEnum(warningCodes[i]);
			if (w == EWarnings.UNKNOWN) {
				// Unknown codes keep the raw number in the text so the original code is not lost.
				messages[i] = w.getWarningMessage() + " Kod błędu: " + String.valueOf(warningCodes[i]);
			}
			else
				messages[i] = w.getWarningMessage();
		}
		return messages;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public TVPaymentStatus getVPaymentStatus() {
		// Relies on EDeviceState string values matching EVPaymentState names.
		EVPaymentState vstate = EVPaymentState.createEnum(this.getState().getStrValue());

		return new TVPaymentStatus(vstate, TNumbersFactory.createNumber(this.getDepositValue()), this.getErrorMessage(), this.getWarningMessages());
	}

	// Definicje komunikatów diagnostycznych wygenerowanych przez dyspenser.
	// Komunikaty mogą być przesyłane jednocześnie (tablica warnings) .
	public enum EWarnings {
		// Brak monet w recyklerze monet.
		COIN_RECYCLER_EMPTY(101, "Brak monet w recyclerze monet"),
		// Niski poziom w recyklerze monet.
		COIN_RECYCLER_LOW_COINS(102, "Niski poziom w recyclerze monet"),
		// Brak banknotów w recyklerze banknotów.
		BANKNOTES_RECYCLER_EMPTY(201, "Brak banknotów w recyclerze banknotów"),
		// Niski poziom banknotów w recyklerze banknotów.
		BANKNOTES_RECYCLER_LOW_BANKNOTES(202, "Niski poziom banknotów w recyclerze banknotów"),
		// Brak banknotów w dyspenserze banknotów.
		BILL_DISPENSER_EMPTY(301, "Brak banknotów w dyspenserze banknotów"),
		// Niski poziom banknotów w dyspenserze banknotów.
		BILL_DISPENSER_LOW_BANKNOTES(302, "Niski poziom banknotów w dyspenserze banknotów"),
		// To ostrzeżenie, które jest przysłane przez dyspenser, a które nie jest
		// zdefiniowane w protokole NTC
		UNKNOWN(9999, "Nieznane ostrzeżenie przysłane przez dyspenser.");

		// Stała określająca kod ostrzeżenia w protokole NTC
		private final int value;
		// Wiadomość diagnostyczna
		private final String message;

		// Prywatny konstruktor
		private EWarnings(final int value, final String message) {
			this.value = value;
			this.message = message;
		}

		/**
		 * Funkcja konwertująca kod ostrzeżenia z protokołu NTC do postaci
		 * zgodnej z powyższym enum. Dla nieznanego kodu zwracane jest UNKNOWN.
		 * 
		 * @param code
		 * @return enuma zgodna z kodem przysłanym z opłatomatu
		 */
		public static EWarnings createEnum(final int code) {
			for (EWarnings w : values()) {
				if (w.value == code)
					return w;
			}
			return UNKNOWN;
		}

		public int getWarningCode() {
			return value;
		}

		/**
		 * Funkcja zwracająca wiadomość diagnostyczną przydzieloną danemu
		 * ostrzeżeniu
		 * 
		 * @return wiadomość diagnostyczna
		 */
		public String getWarningMessage() {
			return message;
		}
	}

	public enum EDeviceState {
		IDLE("IDLE"), ACTIVE("ACTIVE"), FINISHED("FINISHED"), DISPOSING("DISPOSING"), ERROR("ERROR");

		private final String strValue;

		private EDeviceState(final String name) {
			strValue = name;
		}

		/**
		 * A null or unmatched string gives ERROR, never null.
		 */
		public static EDeviceState createEnum(final String state) {

			for (EDeviceState s : values())
				if (s.strValue.equals(state))
					return s;

			return ERROR;
		}

		public String getStrValue() {
			return strValue;
		}
	}

	private final EDeviceState state;
	private final BigDecimal depositValue;
	private final int[] warningCodes;
	private final int errorCode;
	private final String errorMessage;
}
