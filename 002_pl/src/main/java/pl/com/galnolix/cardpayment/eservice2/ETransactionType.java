/*
 * Maps raw transaction type codes to named types. createEnum searches by value and falls back to
 * Unknown, while getValue returns the constant's fixed code.
 */
package pl.com.galnolix.cardpayment.eservice2;

enum ETransactionType {
	tt01_Purchase(0x01),
	tt02_CashAdvance(0x02),
	tt03_Cashback(0x03),
	tt04_Preauthorization(0x04),
	tt05_Completion(0x05),
	tt06_Refund(0x06),
	tt10_Reversal(0x0A),
	tt11_EVoucher(0x0B),
	tt31_EndOfDay(0x1F),
	tt33_NetworkDiagnose(0x21),
	tt40_ParameterUpdate(0x28),
	tt129_ResersalPurchase(0x81),
	tt131_ResersalCashBack (0x83),
	tt134_ResersalRefund(0x86),
	Unknown(99);
	
	private final int value;
	private int orgValue;
	
	ETransactionType(int value){
		this.value=value;
		this.orgValue=0;
	}
	
	static ETransactionType createEnum(int orgValue){
		ETransactionType retval=null;
		
		for(ETransactionType t:ETransactionType.values()){
			if (orgValue==t.value){
				retval=t;
				break;
			}
		}
		
		if (retval==null){
			retval=ETransactionType.Unknown;
			retval.orgValue=orgValue;
		}
		
		return retval;
	}
	
	/**
	 * Returns value rather than the raw code, so an unmatched code resolved to Unknown reports 99
	 * here.
	 */
	int getValue(){
		return value;
	}
	
}
