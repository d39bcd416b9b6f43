package pl.com.galnolix.cardpayment.uposeft;

/**
 * Typy wyliczeniowe API klienta EFT i ich konwersje z/na kody liczbowe biblioteki natywnej.
 * Kod liczbowy stałej to jej pozycja w deklaracji; kod spoza zakresu daje stałą *_Unknown,
 * więc konwersja nigdy nie zwraca null.
 */
class TUposEftEnums {

	public enum EEFTClientAPI_ResultCode { eEFTClientAPI_RC_Success, eEFTClientAPI_RC_Unknown }

	public enum EEFTClientAPI_NonRealizedReason { eEFTClientAPI_NRR_None, eEFTClientAPI_NRR_Rev_ClientCancellation,
		eEFTClientAPI_NRR_Unknown }

	/** Kody 1 (sprzedaż) i 2 (zwrot) jak na wydruku adaptera. */
	public enum EEFTClientAPI_TransactionType { eEFTClientAPI_TT_Unknown, eEFTClientAPI_TT_Sale, eEFTClientAPI_TT_Refund }

	public enum EEFTClientAPI_CardHolderVerification { eEFTClientAPI_CHV_PIN, eEFTClientAPI_CHV_PIN_Identity,
		eEFTClientAPI_CHV_PIN_Signature, eEFTClientAPI_CHV_PIN_Signature_Identity, eEFTClientAPI_CHV_Signature,
		eEFTClientAPI_CHV_Signature_Identity, eEFTClientAPI_CHV_Unknown }

	public enum EEFTClientAPI_AuthorizationType { eEFTClientAPI_AT_FullApproval, eEFTClientAPI_AT_Unknown }

	public enum EEFTClientAPI_AuthorizationSource { eEFTClientAPI_AS_Local, eEFTClientAPI_AS_Unknown }

	public enum EEFTClientAPI_DeclineReason { eEFTClientAPI_DR_OK, eEFTClientAPI_DR_Unknown }

	public enum EEFTClientAPI_CommercialCodeType { eEFTClientAPI_CCT_Unknown }

	public enum EEFTClientAPI_ReverseReason { eEFTClientAPI_RR_ClientCancellation }

	private static <E extends Enum<E>> E cnv(E[] values, int code) {
		return (code >= 0 && code < values.length) ? values[code] : values[values.length - 1];
	}

	static EEFTClientAPI_ResultCode cnvResultCode(int code) {
		return cnv(EEFTClientAPI_ResultCode.values(), code);
	}

	static String cnvResultCodeAsMessage(int code) {
		return cnvResultCode(code) == EEFTClientAPI_ResultCode.eEFTClientAPI_RC_Success
				? "Transakcja poprawna"
				: "Błąd terminala, kod " + code;
	}

	static EEFTClientAPI_NonRealizedReason cnvNonRealizedReason(int code) {
		return cnv(EEFTClientAPI_NonRealizedReason.values(), code);
	}

	static EEFTClientAPI_TransactionType cnvTransactionType(int code) {
		return (code > 0 && code < EEFTClientAPI_TransactionType.values().length)
				? EEFTClientAPI_TransactionType.values()[code]
				: EEFTClientAPI_TransactionType.eEFTClientAPI_TT_Unknown;
	}

	static EEFTClientAPI_CardHolderVerification cnvCardHolderVerification(int code) {
		return cnv(EEFTClientAPI_CardHolderVerification.values(), code);
	}

	static EEFTClientAPI_AuthorizationType cnvAuthorizationType(int code) {
		return cnv(EEFTClientAPI_AuthorizationType.values(), code);
	}

	static EEFTClientAPI_AuthorizationSource cnvAuthorizationSource(int code) {
		return cnv(EEFTClientAPI_AuthorizationSource.values(), code);
	}

	static EEFTClientAPI_DeclineReason cnvDeclineReason(int code) {
		return cnv(EEFTClientAPI_DeclineReason.values(), code);
	}

	static EEFTClientAPI_CommercialCodeType cnvCommercialCodeType(int code) {
		return cnv(EEFTClientAPI_CommercialCodeType.values(), code);
	}

	static int cnvReverseReason(EEFTClientAPI_ReverseReason reason) {
		return reason.ordinal();
	}
}
