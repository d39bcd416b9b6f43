package pl.com.galnolix.fiscalprinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik drukarki fiskalnej (protokół Combo 101).
 *
 */
class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

	/**
	 * Błąd wysokiego poziomu - błąd logiki pracy kasy (protokołu PC-POS).
	 */
	protected class EHighLevelError extends Exception {

		private final TFPErrorDescription errorDescription;

		/**
		 * @see java.lang.Throwable#getMessage()
		 */
		@Override
		public String getMessage() {

			return errorDescription.getMessage();
		}
	}

	/**
	 * Kody błędów
	 */
	protected enum ELowErrors {
		/**
		 * Brak błędu
		 */
		PROTO_00_ERR_OK,
		/**
		 * Nierozpoznana komenda
		 */
		PROTO_01_ERR_CMD_UNKNOWN,
		/**
		 * Brak obowiązkowego pola
		 */
		PROTO_02_ERR_CMD_MANDATORY_FIELDS,
		/**
		 * Błąd konwersji pola (np. przesłana została wartość z przecinkiem w
		 * polu którego wartość przesyła się w częściach setnych np. 12,34
		 * zamiast 1234, lub przekroczony zakres danych)
		 */
		PROTO_03_ERR_DATA_CONVERSION,
		/**
		 * Bledny token
		 */
		PROTO_04_ERR_TOKEN_INVALID,
		/**
		 * Zła suma kontrolna
		 */
		PROTO_05_ERR_CRC_INVALID,
		/**
		 * Puste pole (kolejno dwa tabulatory)
		 */
		PROTO_06_ERR_FLD_INVALID,
		/**
		 * Niewłaściwa długość nazwy rozkazu
		 */
		PROTO_07_ERR_CMD_LENGTH,
		/**
		 * Niewłaściwa długość tokena
		 */
		PROTO_08_ERR_TOKEN_LENGTH,
		/**
		 * Niewłaściwa długość sumy kontrolnej
		 */
		PROTO_09_ERR_CRC_LENGTH,
		/**
		 * Niewłaściwa długość danych w polu
		 */
		PROTO_10_ERR_DATA_LENGTH,
		/**
		 * Zapełniony bufor odbiorczy
		 */
		PROTO_11_ERR_INPUT_BUFFER_OVERRUN,
		/**
		 * Nie można wykonać rozkazu w trybie natychmiastowym
		 */
		PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN,
		/**
		 * Nie znaleziono rozkazu o podanym tokenie
		 */
		PROTO_13_ERR_TOKEN_NOT_FOUND,
		/**
		 * Zapełniona kolejka wejściowa
		 */
		PROTO_14_ERR_INPUT_QUEUE_FULL,
		/**
		 * Błąd budowy ramki
		 */
		PROTO_15_ERR_SYNTAX,
		/**
		 * Nieznany błąd
		 */
		PROTO_99_UNKNOWN;
	}

	/**
	 * Błąd niskiego poziomu - niepoprawnie przetworzona ramka wejściowa lub
	 * błąd ustawiony w ramce.
	 */
	protected class ELowLevelError extends Exception {

		/** serialVersionUID */
		private static final long serialVersionUID = 1L;

		private final ELowErrors error;

		private final TFPErrorDescription errorDescription;

		/**
		 * @param error
		 */
		protected ELowLevelError(final ELowErrors error) {

			super();

			this.error = error;
			errorDescription = new TFPErrorDescription(
					EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(this.error),
					getLowErrorText(this.error));
		}

		/**
		 * @param value
		 */
		protected ELowLevelError(final String value) {

			super();

			ELowErrors error;
			try {
				error = cnv(Integer.valueOf(value));
			} catch (final NumberFormatException e) {
				error = ELowErrors.PROTO_99_UNKNOWN;
			}
			this.error = error;
			errorDescription = new TFPErrorDescription(
					EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(this.error),
					getLowErrorText(this.error));
		}

		/**
		 * @param value
		 */
		protected ELowLevelError(final int value) {

			super();

			error = cnv(value);
			errorDescription = new TFPErrorDescription(
					EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, cnv(error),
					getLowErrorText(error));
		}

		protected EFiscalPrinterException.IFPErrorDescription getDescription() {

			return errorDescription;
		}

		/**
		 * @return the error
		 */
		private ELowErrors cnv(final int value) {

			switch (value) {
			case 0:
				return ELowErrors.PROTO_00_ERR_OK;
			case 1:
				return ELowErrors.PROTO_01_ERR_CMD_UNKNOWN;
			case 2:
				return ELowErrors.PROTO_02_ERR_CMD_MANDATORY_FIELDS;
			case 3:
				return ELowErrors.PROTO_03_ERR_DATA_CONVERSION;
			case 4:
				return ELowErrors.PROTO_04_ERR_TOKEN_INVALID;
			case 5:
				return ELowErrors.PROTO_05_ERR_CRC_INVALID;
			case 6:
				return ELowErrors.PROTO_06_ERR_FLD_INVALID;
			case 7:
				return ELowErrors.PROTO_07_ERR_CMD_LENGTH;
			case 8:
				return ELowErrors.PROTO_08_ERR_TOKEN_LENGTH;
			case 9:
				return ELowErrors.PROTO_09_ERR_CRC_LENGTH;
			case 10:
				return ELowErrors.PROTO_10_ERR_DATA_LENGTH;
			case 11:
				return ELowErrors.PROTO_11_ERR_INPUT_BUFFER_OVERRUN;
			case 12:
				return ELowErrors.PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN;
			case 13:
				return ELowErrors.PROTO_13_ERR_TOKEN_NOT_FOUND;
			case 14:
				return ELowErrors.PROTO_14_ERR_INPUT_QUEUE_FULL;
			case 15:
				return ELowErrors.PROTO_15_ERR_SYNTAX;
			default:
				return ELowErrors.PROTO_99_UNKNOWN;
			}
		}

		private int cnv(final ELowErrors value) {

			switch (value) {
			case PROTO_00_ERR_OK:
				return 0;
			case PROTO_01_ERR_CMD_UNKNOWN:
				return 1;
			case PROTO_02_ERR_CMD_MANDATORY_FIELDS:
				return 2;
			case PROTO_03_ERR_DATA_CONVERSION:
				return 3;
			case PROTO_04_ERR_TOKEN_INVALID:
				return 4;
			case PROTO_05_ERR_CRC_INVALID:
				return 5;
			case PROTO_06_ERR_FLD_INVALID:
				return 6;
			case PROTO_07_ERR_CMD_LENGTH:
				return 7;
			case PROTO_08_ERR_TOKEN_LENGTH:
				return 8;
			case PROTO_09_ERR_CRC_LENGTH:
				return 9;
			case PROTO_10_ERR_DATA_LENGTH:
				return 10;
			case PROTO_11_ERR_INPUT_BUFFER_OVERRUN:
				return 11;
			case PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN:
				return 12;
			case PROTO_13_ERR_TOKEN_NOT_FOUND:
				return 13;
			case PROTO_14_ERR_INPUT_QUEUE_FULL:
				return 14;
			case PROTO_15_ERR_SYNTAX:
				return 15;
			case PROTO_99_UNKNOWN:
				return 99;
			}

			return 99;
		}

		/**
		 * Pobiera opis błędu danego kodem.
		 * 
		 * @param error
		 *            kod błędu
		 * @return opis błędu
		 */
		private String getLowErrorText(final ELowErrors error) {

			switch (error) {
			case PROTO_00_ERR_OK:
				return "OK";
			case PROTO_01_ERR_CMD_UNKNOWN:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Nierozpoznana_komenda");
			case PROTO_02_ERR_CMD_MANDATORY_FIELDS:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Brak_obowiazkowego_pola");
			case PROTO_03_ERR_DATA_CONVERSION:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Blad_konwersji_pola_(np._przeslana_zostala_wartosc_z_przecinkiem_w_polu_ktorego_wartosc_przesyla_sie_w_czesciach_setnych_np._12,34_zamiast_1234,_lub_przekroczony_zakres_danych)"); //$NON-NLS-1$
			case PROTO_04_ERR_TOKEN_INVALID:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Bledny_token");
			case PROTO_05_ERR_CRC_INVALID:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Zla_suma_kontrolna");
			case PROTO_06_ERR_FLD_INVALID:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Puste_pole_(kolejno_dwa_tabulatory)");
			case PROTO_07_ERR_CMD_LENGTH:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_nazwy_rozkazu");
			case PROTO_08_ERR_TOKEN_LENGTH:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_tokena");
			case PROTO_09_ERR_CRC_LENGTH:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_sumy_kontrolnej");
			case PROTO_10_ERR_DATA_LENGTH:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Niewlasciwa_dlugosc_pola_danych"); //$NON-NLS-1$
			case PROTO_11_ERR_INPUT_BUFFER_OVERRUN:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Zapelniony_bufor_odbiorczy"); //$NON-NLS-1$
			case PROTO_12_ERR_CMD_IMMEDIATE_FORBIDDEN:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Nie_mozna_wykonac_rozkazu_w_trybie_natychmiastowym"); //$NON-NLS-1$
			case PROTO_13_ERR_TOKEN_NOT_FOUND:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Nie_znaleziono_rozkazu_o_podanym_tokenie"); //$NON-NLS-1$
			case PROTO_14_ERR_INPUT_QUEUE_FULL:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.Zapelniona_kolejka_wejsciowa"); //$NON-NLS-1$
			case PROTO_15_ERR_SYNTAX:
				return Messages.getInstance().getString(
						"TFiscalPrinterCombo101.Blad_budowy_ramki"); //$NON-NLS-1$
			case PROTO_99_UNKNOWN:
				return Messages
						.getInstance()
						.getString(
								"TFiscalPrinterCombo101.PC-POS_Drukarka_nie_odpowiada_lub_odpowiada_nieprawidlowo"); //$NON-NLS-1$
			}

			return Messages.getInstance().getString(
					"TFiscalPrinterCombo101.Niezidentyfikowany_kod_bledu");
		}

		/**
		 * @see java.lang.Throwable#getMessage()
		 */
		@Override
		public String getMessage() {

			return error.toString();
		}
	}

	/**
	 * Pakiet wychodzący.
	 */
	protected class TPacketOut {

		protected final String commandID;

		protected final TParamOut[] params;

		/**
		 * Konstruktor.
		 * 
		 * @param commandID
		 *            ID komendy
		 * @param paramsOut
		 *            parametry
		 */
		protected TPacketOut(final String commandID,
				final TParamOut... paramsOut) {

			super();
			this.commandID = commandID;
			params = paramsOut;
		}

		/**
		 * Tworzy pakiet.
		 * 
		 * @return wygenerowany pakiet
		 */
		protected byte[] toBytes() {

			final StringBuilder sb = new StringBuilder();
			sb.append('\u0002'); // STX
			sb.append(commandID);
			sb.append('\t'); // TAB
			for (final TParamOut param : params) {
				sb.append(param.paramID);
				sb.append(param.paramValue);
				sb.append('\t'); // TAB
			}
			final int crc16 = TCrc16.calculate(sb.substring(1));
			final String crcValue = String.format("#%04X", crc16); //$NON-NLS-1$
			sb.append(crcValue);
			sb.append('\u0003'); // Etx
			return TTools.strLSBBytes(sb.toString());
		}

		/**
		 * Tworzy pakiet i zwraca jako ciąg znaków.
		 * 
		 * @return pakiet jako ciąg znaków
		 */
		@Override
		public String toString() {

			return new String(toBytes(), 0).replaceAll("\u0002", "[STX]") //$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\u0003", "[ETX]") //$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\t", "[TAB]") //$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\n", "[LF]");//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Pakiet przychodzący.
	 * 
	 */
	protected class TPacketIn {

		protected final byte[] bytesRecvd;

		protected final String commandID;

		protected final TParamIn[] params;

		/**
		 * Konstruktor.
		 * 
		 * @param bytesRecvd
		 *            pakiet
		 */
		protected TPacketIn(final byte[] bytesRecvd) throws ELowLevelError,
				EHighLevelError {

			super();

			this.bytesRecvd = bytesRecvd;

			debugIt("DF:", toString(), 0); //$NON-NLS-1$

			if ((bytesRecvd.length < 7) || (bytesRecvd[0] != 0x02)
					|| (bytesRecvd[bytesRecvd.length - 1] != 0x03)) {
				throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
			}

			final byte[] bytesForCheck = TTools.subTable(bytesRecvd, 1,
					(bytesRecvd.length - 2));

			final String data = new String(bytesForCheck, 0);

			// Fragmentuj
			final String[] fragmentsIn = TTools.strSplit(data, "\t"); //$NON-NLS-1$
			if (fragmentsIn.length < 2) {
				throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
			}
			String lastParam;
			commandID = fragmentsIn[0];
			lastParam = fragmentsIn[fragmentsIn.length - 2];

			// Parametry (bez nazwy komendy i sumy kontrolnej)
			params = new TParamIn[fragmentsIn.length - 2];
			for (int i = 1; i <= params.length; i++) {
				params[i - 1] = new TParamIn(fragmentsIn[i]);
			}

			// Błąd z tokena #?????
			if (commandID.equals("ERR")) { //$NON-NLS-1$
				final TParamIn err = getParam("?"); //$NON-NLS-1$
				if (err != null) {
					throw new ELowLevelError(err.getValString("?")); //$NON-NLS-1$
				} else {
					throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
				}
			}

			// Błąd z ostatniego parametru ?????
			if (lastParam.startsWith("?")) { //$NON-NLS-1$
				if (lastParam.length() < 5) {
					throw new ELowLevelError(ELowErrors.PROTO_99_UNKNOWN);
				} else {
					final String errorCode = lastParam.substring(1, 5);
					throw new EHighLevelError(errorCode);
				}
			}

		}

		/**
		 * Ustawia pusty pakiet
		 */
		protected TPacketIn() {

			super();
			bytesRecvd = new byte[0];
			commandID = ""; //$NON-NLS-1$
			params = new TParamIn[0];
		}

		protected TParamIn getParam(final String paramID) {

			for (final TParamIn param : params) {
				if (param.paramValue.startsWith(paramID)) {
					return param;
				}
			}
			return null;
		}

		/**
		 * Zwraca pakiet ciągiem znaków.
		 * 
		 * @return pakiet jako ciąg znaków
		 */
		@Override
		public String toString() {

			return new String(bytesRecvd, 0).replaceAll("\u0002",
					"[STX]") // STX $02 Początek pakietu//$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\u0003", "[ETX]") // ETX $03 Koniec pakietu//$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\t", "[TAB]") // Znacznik tabulacji//$NON-NLS-1$ //$NON-NLS-2$
					.replaceAll("\n", "[LF]"); // Znacznik powrotu do nowej linii//$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Parametr pakietu przychodzącego.
	 *
	 */
	protected class TParamIn {

		protected final String paramValue;

		protected TParamIn(final String param) {

			super();

			paramValue = param;
		}

		protected String getValString(final String paramID) {

			return paramValue.substring(paramID.length());
		}

		protected INumber getValNumber(final String paramID)
				throws EFiscalPrinterException {

			try {
				return TNumbersFactory.createNumber(getValString(paramID));
			} catch (final NumberFormatException e) {
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterCombo101.Nieprawidlowa_wartosc_parametru_odebranego_z_drukarki"), //$NON-NLS-1$
						e);
			}
		}

		protected IDateTime getValDateTime(final String paramID)
				throws EFiscalPrinterException {

			try {
				return TDateTimeFactory.createDateTime((new SimpleDateFormat(
						"yyyy-MM-dd;HH:mm")).parse(getValString(paramID))); //$NON-NLS-1$
			} catch (final ParseException e) {
				throw new EFiscalPrinterException(
						Messages.getInstance()
								.getString(
										"TFiscalPrinterCombo101.Nieprawidlowa_wartosc_parametru_odebranego_z_drukarki"), //$NON-NLS-1$
						e);
			}
		}

		/**
		 * Parsuje wartość logiczną parametru.
		 * 
		 * @param paramID
		 *            nazwa parametru
		 * @return wartość logiczna parametru
		 */
		protected boolean getValBool(final String paramID) {

			return getValString(paramID).equals("T"); //$NON-NLS-1$
		}

		/**
		 * Zwraca parametr jako ciąg znaków.
		 * 
		 * @return parametr jako ciąg znaków
		 */
		@Override
		public String toString() {

			return paramValue;
		}
	}

	/**
	 * Parametr pakietu.
	 * 
	 */
	protected class TParamOut {

		protected final String paramID;

		protected final String paramValue;

		/**
		 * Konstruktor - parametr numeryczny.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * @param zeros
		 *            ilosc miejsc po przecinku
		 * 
		 */
		protected TParamOut(final String paramID, final INumber value,
				final int zeros) {

			super();
			this.paramID = paramID;
			paramValue = value.toStringFormattedNoTrailingZeros(zeros);
		}

		/**
		 * Konstruktor - parametr liczbowy całkowity.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * 
		 */
		protected TParamOut(final String paramID, final int value) {

			super();

			this.paramID = paramID;
			paramValue = String.valueOf(value);

		}

		/**
		 * Konstruktor - parametr tekstowy.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * 
		 */
		protected TParamOut(final String paramID, final String value) {

			super();

			this.paramID = paramID;
			paramValue = value;
		}

		/**
		 * Konstruktor - parametr daty / czasu.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 * @param split
		 *            true - tylko data
		 */
		protected TParamOut(final String paramID, final IDateTime value,
				final boolean split) {

			super();

			this.paramID = paramID;
			if (split) {
				paramValue = value.toStringFormatted("yyyy-MM-dd"); //$NON-NLS-1$
			} else {
				paramValue = value.toStringFormatted("yyyy-MM-dd,HH:mm:ss"); //$NON-NLS-1$
			}
		}

		/**
		 * Konstruktor - parametr logiczny.
		 * 
		 * @param paramID
		 *            identyfikator parametru
		 * @param value
		 *            wartość parametru
		 */
		protected TParamOut(final String paramID, final boolean value) {

			super();

			this.paramID = paramID;
			paramValue = value ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Zwraca parametr jako ciąg znaków.
		 * 
		 * @return parametr jako ciąg znaków
		 */
		@Override
		public String toString() {

			return paramID + "=" + paramValue; //$NON-NLS-1$
		}
	}

}
