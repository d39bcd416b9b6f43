package pl.com.galnolix.pinpad.acr83;

/**
 * Stands in for ACSModule, the card-reader maker's PC/SC binding that the ACR83 pinpad code uses
 * (not served by any registry): the two PC/SC structures named in IPinpadACR83Loader and the
 * error-text lookup for PC/SC return codes.
 */
class ACSModule {

	/** PC/SC SCARD_IO_REQUEST (filled by the native loader; no Java code reads its fields). */
	static class SCARD_IO_REQUEST {
	}

	/** PC/SC SCARD_READERSTATE (filled by the native loader; no Java code reads its fields). */
	static class SCARD_READERSTATE {
	}

	/** Text of a PC/SC return code, after the names in the PC/SC specification. */
	static String GetScardErrMsg(int code) {
		switch (code) {
			case 0: return "SCARD_S_SUCCESS";
			case 0x80100001: return "SCARD_F_INTERNAL_ERROR";
			case 0x80100002: return "SCARD_E_CANCELLED";
			case 0x80100003: return "SCARD_E_INVALID_HANDLE";
			case 0x80100004: return "SCARD_E_INVALID_PARAMETER";
			case 0x80100008: return "SCARD_E_INSUFFICIENT_BUFFER";
			case 0x80100009: return "SCARD_E_UNKNOWN_READER";
			case 0x8010000A: return "SCARD_E_TIMEOUT";
			case 0x8010000B: return "SCARD_E_SHARING_VIOLATION";
			case 0x8010000C: return "SCARD_E_NO_SMARTCARD";
			case 0x8010000F: return "SCARD_E_PROTO_MISMATCH";
			case 0x80100016: return "SCARD_E_NOT_TRANSACTED";
			case 0x80100017: return "SCARD_E_READER_UNAVAILABLE";
			case 0x8010001D: return "SCARD_E_NO_SERVICE";
			case 0x8010002E: return "SCARD_E_NO_READERS_AVAILABLE";
			case 0x80100066: return "SCARD_W_UNRESPONSIVE_CARD";
			case 0x80100067: return "SCARD_W_UNPOWERED_CARD";
			case 0x80100068: return "SCARD_W_RESET_CARD";
			case 0x80100069: return "SCARD_W_REMOVED_CARD";
			default: return String.format("PC/SC error 0x%08X", code);
		}
	}
}
