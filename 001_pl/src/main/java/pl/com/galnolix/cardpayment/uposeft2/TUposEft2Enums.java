package pl.com.galnolix.cardpayment.uposeft2;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * Typy wyliczeniowe API klienta EFT (UposEMV 2/3) i ich konwersje z/na kody liczbowe biblioteki
 * natywnej oraz na typy okna edytora płatności. Kod liczbowy stałej to jej pozycja w deklaracji;
 * kod spoza zakresu daje stałą *_Unknown (okna: null, czyli typ nieobsługiwany).
 */
class TUposEft2Enums {

	enum EEFTClientAPI_ResultCode { eEFTClientAPI_RC_Success, eEFTClientAPI_RC_Unknown }

	enum EEFTClientAPI_NonRealizedReason { eEFTClientAPI_NRR_None, eEFTClientAPI_NRR_Rev_ClientCancellation,
		eEFTClientAPI_NRR_Unknown }

	/** Kody 1 (sprzedaż) i 2 (zwrot). */
	enum EEFTClientAPI_TransactionType { eEFTClientAPI_TT_Unknown, eEFTClientAPI_TT_Sale, eEFTClientAPI_TT_Refund }

	enum EEFTClientAPI_CardHolderVerification { eEFTClientAPI_CHV_PIN, eEFTClientAPI_CHV_PIN_Identity,
		eEFTClientAPI_CHV_PIN_Signature, eEFTClientAPI_CHV_PIN_Signature_Identity, eEFTClientAPI_CHV_Signature,
		eEFTClientAPI_CHV_Signature_Identity, eEFTClientAPI_CHV_Unknown }

	enum EEFTClientAPI_AuthorizationType { eEFTClientAPI_AT_FullApproval, eEFTClientAPI_AT_Unknown }

	enum EEFTClientAPI_AuthorizationSource { eEFTClientAPI_AS_Local, eEFTClientAPI_AS_Unknown }

	enum EEFTClientAPI_DeclineReason { eEFTClientAPI_DR_OK, eEFTClientAPI_DR_Unknown }

	enum EEFTClientAPI_CardDataInputMode { eEFTClientAPI_CDIM_Unspecified,
		eEFTClientAPI_CDIM_MagneticStripeRead,
		eEFTClientAPI_CDIM_KeyEntered,
		eEFTClientAPI_CDIM_ICC,
		eEFTClientAPI_CDIM_ManualNoTerminal,
		eEFTClientAPI_CDIM_BarCode,
		eEFTClientAPI_CDIM_OCR,
		eEFTClientAPI_CDIM_MSRTrack1,
		eEFTClientAPI_CDIM_MSRTrack2
	}

	/** W kolejności ICardPaymentVisualEditorListener.EVEDialogType. */
	enum EEftClientDialogType { eEftClientDialogType_Ok, eEftClientDialogType_OkCancel, eEftClientDialogType_YesNo,
		eEftClientDialogType_NoYes, eEftClientDialogType_YesNoCancel, eEftClientDialogType_Cancel,
		eEftClientDialogType_Menu, eEftClientDialogType_CardData }

	/** W kolejności ICardPaymentVisualEditorListener.EVEInputMode. */
	enum EEftClientInputMode { eEftClientInputMode_None, eEftClientInputMode_Alpha, eEftClientInputMode_Num,
		eEftClientInputMode_AlphaNum, eEftClientInputMode_Password, eEftClientInputMode_CardData,
		eEftClientInputMode_Amount, eEftClientInputMode_Capital }

	/** W kolejności ICardPaymentVisualEditorListener.EVEDialogResult. */
	enum EEftClientDialogResult { eEftClientDialogResult_Ok, eEftClientDialogResult_Cancel, eEftClientDialogResult_No,
		eEftClientDialogResult_Yes, eEftClientDialogResult_Reverse, eEftClientDialogResult_NotImplemented,
		eEftClientDialogResult_Error }

	private static <E extends Enum<E>> E cnv(E[] values, int code) {
		return (code >= 0 && code < values.length) ? values[code] : values[values.length - 1];
	}

	/** Stała o tej samej nazwie (bez przedrostka typu) w drugim typie wyliczeniowym, albo null. */
	private static <E extends Enum<E>> E cnvByName(Enum<?> value, Class<E> target) {
		if (value == null) {
			return null;
		}
		String name = value.name().substring(value.name().indexOf('_') + 1);
		for (E e : target.getEnumConstants()) {
			if (e.name().endsWith("_" + name) || e.name().equals(name)) {
				return e;
			}
		}
		return null;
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

	/** Oznaczenie rodzaju transakcji na wydruku: "S" sprzedaż, "R" zwrot. */
	static String cnvTransactionType(EEFTClientAPI_TransactionType type) {
		switch (type) {
			case eEFTClientAPI_TT_Sale:
				return "S";
			case eEFTClientAPI_TT_Refund:
				return "R";
			default:
				return "?";
		}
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

	static int cnvAuthorizationSource(EEFTClientAPI_AuthorizationSource source) {
		return source.ordinal();
	}

	static EEFTClientAPI_DeclineReason cnvDeclineReason(int code) {
		return cnv(EEFTClientAPI_DeclineReason.values(), code);
	}

	static int cnvCardDataInputMode(EEFTClientAPI_CardDataInputMode mode) {
		return mode.ordinal();
	}

	static EEftClientDialogType cnvDialogType(int code) {
		return (code >= 0 && code < EEftClientDialogType.values().length) ? EEftClientDialogType.values()[code] : null;
	}

	static ICardPaymentVisualEditorListener.EVEDialogType cnvDialogType(EEftClientDialogType type) {
		return cnvByName(type, ICardPaymentVisualEditorListener.EVEDialogType.class);
	}

	static EEftClientInputMode cnvInputMode(int code) {
		return (code >= 0 && code < EEftClientInputMode.values().length) ? EEftClientInputMode.values()[code] : null;
	}

	static ICardPaymentVisualEditorListener.EVEInputMode cnvInputMode(EEftClientInputMode mode) {
		return cnvByName(mode, ICardPaymentVisualEditorListener.EVEInputMode.class);
	}

	static EEftClientDialogResult cnvDialogResult(int code) {
		return cnv(EEftClientDialogResult.values(), code);
	}

	static int cnvDialogResult(EEftClientDialogResult result) {
		return result.ordinal();
	}

	static EEftClientDialogResult cnvDialogResult(ICardPaymentVisualEditorListener.EVEDialogResult result) {
		EEftClientDialogResult r = cnvByName(result, EEftClientDialogResult.class);
		return r != null ? r : EEftClientDialogResult.eEftClientDialogResult_Error;
	}
}
