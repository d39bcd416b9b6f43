/*
 * Turns reader failure codes into Polish messages: a one-argument message that parses as an
 * integer is looked up in a table of codes 0 to 8, and any other text is kept as given. The
 * constructor that takes a cause keeps its message untouched.
 */
package pl.com.galnolix.cardpayment.vemat;

public class EVematVpayException extends Exception {


	private static final long serialVersionUID = 1L;
	
	public EVematVpayException(String message) {
		super(getErrorDescription(message));
	}
	
	public EVematVpayException(String message, Throwable cause) {
			super(message, cause);
	}
	
	private static String getErrorDescription(String message) {
		
		int messageCode = -1;
		
		try {
			// A message such as "4" becomes the no-card text, while "abc" lands in the catch and
			// is returned unchanged.
			messageCode = Integer.parseInt(message);
		} catch (NumberFormatException e) {
			return message;
		}
		switch (messageCode){
			case 0 : return "Błąd wywołania funkcji dll";
			case 1 : return "Błąd ładowania biblioteki";
			case 2 : return "Błąd połączenia z urządzeniem";
			case 3 : return "Błąd połaczenia z urządzeniem podczas odczytu karty";
			case 4 : return "Błąd - brak karty";
			case 5 : return "Błąd podczas odczytu karty";
			case 6 : return "Błąd podczas zmiany kredytu karty";
			case 7 : return "Błąd podczas sprawdzania karty";
			case 8 : return "Błąd podczas odczytu daty ważności karty";
			default : return "Błąd o nieznanym numerze" + messageCode;
		}
	}
}
