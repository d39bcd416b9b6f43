/*
 * Maps a raw result code from the terminal to a named result with a Polish description. Codes
 * without a constant resolve to Unknown, which keeps the raw code in its mutable orgValue field.
 */
package pl.com.galnolix.cardpayment.eservice2;

enum ETransactionResult {
	tr00_Accepted(0x00),
	tr01_Refused(0x01),
	tr02_NoConection(0x02),
	tr03_WrongPin(0x03),
	tr04_CardNotSupported(0x04),
	tr05_NoSufficientFunds(0x05),
	tr06_CardNotValid(0x06),
	tr07_TransactionInterruptedByUser(0x07),
	tr08_TimeoutExceeded(0x08),
	Unknown(999);
	
	private final int value;
	private int orgValue;
	
	ETransactionResult(int value){
		this.value=value;
		this.orgValue=value;
	}
	
	/**
	 * Searches values() in order. If no constant's value matches, it returns the shared Unknown
	 * constant after overwriting its orgValue, so that constant reflects only the latest unmatched
	 * code. For example, createEnum(0x2A) makes Unknown.getDescription end in "2a".
	 */
	static ETransactionResult createEnum(int orgValue){
		ETransactionResult retval=null;
		
		for(ETransactionResult t:ETransactionResult.values()){
			if (orgValue==t.value){
				retval=t;
				break;
			}
		}
		
		if (retval==null){
			retval=ETransactionResult.Unknown;
			retval.orgValue=orgValue;

		}
		
		return retval;
	}
	
	String getDescription(){
	    switch (this) {
		case tr00_Accepted:                  return "Akceptacja";
		case tr01_Refused:                   return "Odrzucono";
		case tr02_NoConection:               return "Brak po\u0142\u0105czenia";
		case tr03_WrongPin:                  return "Nieprawid\u0142owy PIN";
		case tr04_CardNotSupported:          return "Nieobs\u0142ugiwany typ karty";
		case tr05_NoSufficientFunds:         return "Brak \u015brodk\u00f3w";
		case tr06_CardNotValid:              return "Karta niewa\u017cna";
		case tr07_TransactionInterruptedByUser: return "Transakcja przerwana przez u\u017cytkownika";
		case tr08_TimeoutExceeded:           return "Up\u0142yn\u0105\u0142 czas oczekiwania";
		case Unknown:                        return String.format("Nieznany kasie kod wyniku operacji: %02x", orgValue);
		default:
			break;
		}
	    return "?";
	}
	
	/**
	 * Returns orgValue, which equals value for matched constants and holds the raw code for
	 * Unknown.
	 */
	int getValue(){
		return orgValue;
	}
	
}
