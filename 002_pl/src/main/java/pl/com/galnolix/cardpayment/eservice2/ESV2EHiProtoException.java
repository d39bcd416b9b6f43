/*
 * Checked exception that holds a numeric error code reported by the terminal. The message is not
 * stored: getMessage rebuilds it from the code on every call, maps known codes to fixed Polish
 * texts, and wraps each non-zero code with composeErrorMessage.
 */
package pl.com.galnolix.cardpayment.eservice2;

class ESV2EHiProtoException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorNo;
	
	ESV2EHiProtoException(int errorNo) {
		this.errorNo=errorNo;
	}
	
	public int getErrorNo(){
		return errorNo;
	}
	
	@Override
	public String getMessage(){
		// Code 0x00 returns its text alone, with no code prefix. Codes 0x01 to 0x0B and 0x40 each
		// have their own text, and any other value falls to the default text.
		switch(errorNo){
		case 0x00:
			return "Operacja wykonana poprawnie";
		case 0x01:
			return composeErrorMessage(errorNo, "b\u0142\u0105d og\u00f3lny");
		case 0x02:
			return composeErrorMessage(errorNo, "nieznany kod funkcji");
		case 0x03:
			return composeErrorMessage(errorNo, "nieprawid\u0142owe argumenty funkcji");
		case 0x04:
			return composeErrorMessage(errorNo, "naruszenie bezpiecze\u0144stwa");
		case 0x05:
			return composeErrorMessage(errorNo, "spr\u00f3buj ponownie...");
		case 0x06:
			return composeErrorMessage(errorNo, "nieprawid\u0142owy numer kasy");
		case 0x07:
			return composeErrorMessage(errorNo, "nieprawid\u0142owa kolejno\u015b\u0107 wywo\u0142a\u0144 funkcji, operacja niemo\u017cliwa w aktualnym stanie terminala");
		case 0x08:
			return composeErrorMessage(errorNo, "dane, o kt\u00f3re prosi kasa nie s\u0105 dost\u0119pne");
		case 0x09:
			return composeErrorMessage(errorNo, "brak pami\u0119ci na wykonanie tej operacji");
		case 0x0A:
			return composeErrorMessage(errorNo, "nie uda\u0142 si\u0119 wyb\u00f3r aplikacji terminala");
		case 0x0B:
			return composeErrorMessage(errorNo, "niski poziom baterii, transakcja odrzucona");
		case 0x40:
			return composeErrorMessage(errorNo, "trwa inna transakcja, nieprawid\u0142owa kolejno\u015b\u0107 zlece\u0144 do terminala");
		default:
			return composeErrorMessage(errorNo, "taki kod b\u0142\u0119du nie jest jeszcze znany programowi kasowemu, musia\u0142 si\u0119 pojawi\u0107 niedawno");
		}
	}
	
	/**
	 * Formats the code as lower-case hex padded to two digits, so 10 gives "0a" and 0x40 gives
	 * "40".
	 */
	private String composeErrorMessage(int errorCode, String description){
		return String.format("Terminal przys\u0142a\u0142 b\u0142\u0105d o kodzie %02x: \"%s\"", errorCode, description);	
	}
}
