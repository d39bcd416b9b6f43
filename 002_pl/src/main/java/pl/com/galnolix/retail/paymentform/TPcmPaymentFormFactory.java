/*
 * Maps an integer code to the first PCMPaymentType whose getTyp() matches it, or UNKNOWN if none
 * does.
 */
package pl.com.galnolix.retail.paymentform;

public class TPcmPaymentFormFactory  {
	
	public static IPaymentForm.PCMPaymentType convertPaymentType(int type) {
		IPaymentForm.PCMPaymentType result = IPaymentForm.PCMPaymentType.UNKNOWN;
		
		for (IPaymentForm.PCMPaymentType t: IPaymentForm.PCMPaymentType.values()){
			if (t.getTyp() == type){
				result = t;
				break;
			}
		}
		
		return result;
	}
}
