/*
 * Turns a result code from the BillBird service into an exception with a readable message. The
 * constructor parses the code, takes the value of any "RC" transaction parameter as extra text,
 * and builds the final message once through getMessageText. throwException then asks isException
 * whether the code counts as a failure. Codes 0 and 51 never do, and callers can exempt further
 * codes.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.util.Arrays;

import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionParameter;
import pl.com.galnolix.stela.tools.TTools;

class EBillBird2NativeException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int resultCode;
	private final Object resultData;
	/**
	 * Holds the value of the last "RC" parameter found in a TransactionInfo result; it stays empty
	 * for any other result type.
	 */
	private String additionalText;

	private String msg;

	public EBillBird2NativeException(String resultCode, Object resultData) {
		this.resultCode = TTools.parseInt( resultCode,  0 );
		this.resultData = resultData;
		this.additionalText = "";
		if (resultData instanceof TransactionInfo) {
			TransactionInfo transactionInfo = (TransactionInfo) resultData;
			 for (TransactionParameter tranPar: transactionInfo.getParameters()) {
				 // The loop does not stop at the first match, so when there are several RC
				 // parameters the last one wins.
				 if (tranPar.getName().equals("RC")) additionalText = tranPar.getValue();
			 }
		}
		// getMessageText first stores the short description in msg, and this assignment then
		// overwrites it with the full formatted text.
		this.msg = getMessageText();
	}

	/**
	 * The exception is always built but thrown only when isException says so; for example, code
	 * "23" with notExceptionCodes {23} returns normally.
	 */
	public static void throwException( String resultCode, Object resultData, Integer... notExceptionCodes) throws EBillBird2NativeException {
		EBillBird2NativeException bBirdException = new EBillBird2NativeException(resultCode, resultData);
		if (bBirdException.isException(notExceptionCodes)) throw bBirdException; 
	}	
	
	@Override
	public String getMessage() {
	   return msg;
	}
	
	public int getResultCode() {
		return resultCode;
	}

	public Object getResultData() {
		return resultData;
	}
	
	public String getMessageText() {
		
		// Codes not listed here fall to the default, which embeds the code itself; for example, 99
		// gives "Nieznany błąd serwera BillBird (099)".
		switch( resultCode ) {
			case 0:		msg = "transaction approved (transakcja zatwierdzona)"; break;
			case 10:	msg = "unknown terminal id (nieznane lD terminala)"; break;
			case 11:	msg = "login failed (błąd logowania)"; break;
			case 12:	msg = "user not active (użytkownik nieaktywny)"; break;
			case 13:	msg = "terminal not active (terminal nieaktywny)"; break;
			case 20:	msg = "unknown product (nieznany produkt)"; break;
			case 21: 	msg = "service not supported (serwis niedostępny)"; break;
			case 22: 	msg = "system error (błąd systemu)"; break;
			case 23:	msg = "terminal request processing (przetwarzanie żądania terminala)"; break;
			case 40: 	msg = "unknown transaction (nieznana transakcja)"; break;
			case 41: 	msg = "cancellation not possible (anulacja niemożliwa)"; break;
			case 42: 	msg = "transaction already canceled (anulacja już wykonana)"; break;
			case 50: 	msg = "parameter valid error (nieprawidłowe parametry żądania)"; break;
			case 51: 	msg = "transaction renewal (odnowienie transakcji)"; break;
			case 52: 	msg = "invalid paymodel value (nieprawidłowy model płatności)"; break;
			case 53: 	msg = "amount parameter required (wymagany parametr kwoty transakcji)"; break;
			case 54: 	msg = "amount cannot be changed (kwota nie może byc zmieniona)"; break;
			case 55: 	msg = "com mission cannot be changed (prowizja nie może być zmieniona)"; break;
			case 56: 	msg = "amount cannot be zero (kwota nie może być równa zero)"; break;
			case 60: 	msg = "invalid report parameters (nieprawidłowe parametry raportu)"; break;
			case 61: 	msg = "report runtime error (błąd generacji raportu)"; break;
			case 62: 	msg = "invalid report name (nieprawidłowa nazwa raportu)"; break;
			case 63:	msg = "nie odnaleziono transakcji";break;
			case 64:	msg = "nie jednoznaczny identyfikator transakcji";break;
			case 73: 	msg = "threshold level 3 exceeded"; break;
			case 140:	msg = "product not found (nieznany kod produktu)";break;
			case 141:	msg = "product out of stock (brak produktu w systemie (wyczerpany nakład)";break;
			case 157:	msg = "terminal blocked (terminal zablokowany)";break;
			case 158:	msg = "terminal not found (nieznany numer wirtualny terminal)";break;
			case 159:	msg = "inactive terminal (terminal zdefiniowany jako nieaktywny)";break;
			case 160:	msg = "quantity limit exceeded (limit sprzedazy przekroczony)";break;
			case 161:	msg = "sell period limit exceeded (transakcja odrzucona, sprzedaz poza dozwolonym czasem)";break;
			case 197: 	msg = "invalid mac (błędny MAC)"; break;
			
			default:	msg = String.format("Nieznany błąd serwera BillBird (%03d)", resultCode ); break;
		}
		// %03d pads the code to three digits, so 52 with no RC text gives "Błąd zwrócony przez
		// BillBird (052)  - \"invalid paymodel value ...\"". Calling this method again later
		// leaves msg holding only the short description.
		String retMsg = String.format("Błąd zwrócony przez BillBird (%03d) %s - \"%s\"", resultCode, additionalText, msg );

		return retMsg;
	}
	
	public boolean isException(Integer[] notExceptionCode ) {
		// Code 0 (approved) and code 51 (renewal) are never failures. resultCode is boxed to
		// Integer, so contains compares it by value against the caller's list.
		if (resultCode==0 || resultCode==51 || Arrays.asList(notExceptionCode).contains(resultCode)) return false;
		else return true;
	}

	/**
	 * Lets callers replace the text that getMessage returns while the code and result data stay
	 * unchanged.
	 */
	public void setMessage(String msg) {
		this.msg = msg;
		
	}
}
