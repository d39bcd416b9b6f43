/*
 * Splits a received packet, already divided into string fields, into a numeric code and positional
 * argument strings. It also defines the enums that translate the packet's code, status and warning
 * values. Field 0 is not read here; field 1 supplies the code, and the fields from index 2 onward
 * become args, which TNtc2DeviceStatus and TNtc2EndResponse read by position. Each enum lookup
 * returns its x99_UNKNOWN constant for an unmatched value and stores that value in the constant's
 * orgValue, a field shared by every caller.
 */
package pl.com.galnolix.vendpayment.noatech;

import pl.com.galnolix.stela.tools.TTools;

class TNtc2PacketReceived {

	enum ENtcCode {

		x30_OK(48, "Komenda wydana poprawnie"), x31_COMMAND_FAILURE(49, "Błąd komendy"), x32_COMMAND_NOT_KNOWN(50, "Nieznana komenda"), x33_BAD_ARGS(51, "Złe argumenty komendy"), x33_BAD_STATE(52, "Niepoprawne wywołanie – komenda nie może być wykonana w tym stanie"), x99_UNKNOWN(
				0x99, "Nieznana wartość w polu CODE przysłanym przez opłatomat");

		private ENtcCode(int value, String message) {
			this.value = value;
			this.message = message;
			this.orgValue = -1;
		}

		int getValue() {
			return value;
		}

		String getMessage() {
			return message;
		}

		// **********
		// Udostępnione składniki
		// **********
		static ENtcCode createEnum(int value) {
			// Linear search over all constants; the value 0x99 itself matches x99_UNKNOWN here, so
			// orgValue is not updated for it.
			for (ENtcCode code : values()) {
				if (code.value == value)
					return code;
			}
			// The last unmatched value overwrites any earlier one, because x99_UNKNOWN is a single
			// shared constant.
			x99_UNKNOWN.orgValue = value;
			return x99_UNKNOWN;
		}

		// **********
		// Prywatne składniki
		// **********

		private final int value;
		private final String message;
		private int orgValue;
	}

	enum ENtcStatus {
		x00_IDLE(0, 0xA0, "Urządzenie bezczynne"), x01_IN_PROGRES(1, 0xA1, "Transakcja w trakcie"), x02_DISPENSING(2, 0xA2, "Wydawanie"), x03_FINISHED(3, 0xA3, "Transakcja zakończona czekają dane do odbioru"), x04_REFILLING(4, 0xA4,
				"Urządzenie w trybie uzupełniania pieniędzy"), xF0_SERVICE(0xF0, 0xF0, "Urządzenie w trybie serwisowania"), xFF_ERROR(0xFF, 0xFF, "Błąd urządzenia. Wymagana pomoc techniczna"), x99_UNKNOWN(0x99, 0x99,
						"Nieznana wartość w polu STATUS przysłanym przez opłatomat");


		private ENtcStatus(int value, int ver104value, String message) {
			this.value = value;
			this.ver104value = ver104value;
			this.message = message;
			this.orgValue = -1;
		}

		// **********
		// Udostępnione składniki
		// **********
		static ENtcStatus createEnum(int value) {
			for (ENtcStatus status : values()) {
				// Either numbering matches, so 0x02 and 0xA2 both give x02_DISPENSING; xF0_SERVICE
				// and xFF_ERROR use the same value for both.
				if (status.value == value || status.ver104value == value)
					return status;
			}
			x99_UNKNOWN.orgValue = value;
			return x99_UNKNOWN;
		}

		// **********
		// Prywatne składniki
		// **********

		private final int value;
		private final int ver104value;
		private final String message;
		private int orgValue;
	}

	enum ENtcWarning {
		x20_RECYCLER_GENERAL_ERROR(32, "Nieznany problem z recyklerem", true), x21_RECYCLER_NOTE_JAM(33, "Zacięcie banknotu w recyklerze", true), x22_RECYCLER_NO_RESPONSE(34, "Brak komunikacji z recyklerem", true), x23_RECYCLER_BILL_EMPTY(
				35, "Brak banknotów w obrocie zwrotnym", false), x24_RECYCLER_BILL_LESS(36, "Mało banknotów w obrocie zwrotnym", false), x25_RECYCLER_BILL_FULL(37, "Recykler pełen", false), x26_RECYCLER_CHASHBOX_75(
						38, "Chashbox z banknotami w 75%% pełen", false), x27_RECYCLER_CHASHBOX_90(39, "Chashbox z banknotami w 90%% pełen", false), x28_RECYCLER_CHASHBOX_FULL(40, "Chashbox z banknotami pełen", true),

						x30_DISPENSER_GENERAL_ERROR(48, "Nieznany problem z dyspenserem", false), x31_DISPENSER_NO_RESPONSE(49, "Brak komunikacji z dyspenserem", false), x32_DISPENSER_LESS(50, "Mało banknotów w dyspenserze", false), x33_DISPENSER_EMPTY(
								51, "Brak banknotów w dyspenserze", false), x34_DISPENSER_JAM(52, "Zacięcie w dyspenserze", false),

								x40_COIN_GENERAL_ERROR(64, "Nieznany problem z wrzutnikiem monet", true), x41_COIN_NO_RESPONSE(65, "Wrzutnik monet nie odpowieda", true), x42_COIN_LESS(66, "Mało monet", false), x43_COIN_EMPTY(67,
										"Brak monet", false), x44_COIN_JAM(68, "Zacięcie monet", true),

										x50_PRINTER_GENERAL_ERROR(80, "Nieznany problem z drukarka", true), x51_PRINTER_NO_RESPONSE(81, "Drukarka nie odpowiada", true), x52_PRINTER_LESS(82, "Mało papieru w drukarce", false), x53_PRINTER_EMPTY(
												83, "Brak papieru w drukarce", true), x54_PRINTER_JAM(84, "Zacięcie papieru w drukarce", true),

												x99_UNKNOWN(0x99, "Nieznana wartość w polu WARNING przysłanym przez opłatomat", false);

		/**
		 * errorOccured marks a warning as fatal; TNtc2DeviceStatus collects these into its errors
		 * array.
		 */
		private ENtcWarning(int value, String message, boolean errorOccured) {
			this.value = value;
			this.message = message;
			this.errorOccured = errorOccured;
			this.orgValue = -1;
		}

		// **********
		// Udostępnione składniki
		// **********
		static ENtcWarning createEnum(int value) {
			for (ENtcWarning warn : values()) {
				if (warn.value == value)
					return warn;
			}
			x99_UNKNOWN.orgValue = value;
			return x99_UNKNOWN;
		}

		public final int value;
		public final String message;
		public final boolean errorOccured;
		public int orgValue;
	}

	public TNtc2PacketReceived(final String packet[]) throws ENtcSystemException {

		this.sPacket = packet;

		// At least two fields are needed, because field 1 holds the code.
		if (sPacket.length < 2)
			throw new ENtcSystemException("TNtc2PacketReceived - pakiet odebrany z opłatomatu ma za mało pól");

		if (sPacket[1].length() == 0)
			throw new ENtcSystemException("TNtc2PacketReceived - pole \"code\" jest za krótkie");

		// The code is the first element of the array that TTools.strLSBBytes returns for field 1,
		// so the rest of that field is ignored.
		code = TTools.strLSBBytes(sPacket[1])[0];

		// Everything after the code is copied in order; for example, a 5-field packet yields 3
		// args and a 2-field packet yields an empty array.
		args = new String[sPacket.length - 2];
		for (int i = 2; i < sPacket.length; i++) {

			args[i - 2] = sPacket[i];
		}
	}

	final String[] sPacket;
	final int code;
	final String args[];
}
