/*
 * Keeps the detailed error text for getMessage and the logs, while getLocalizedMessage always
 * gives users a fixed notice that points to the program logs.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

class EBillBird2CommunicationException extends Exception {
	private static final long serialVersionUID = 1L;

	public EBillBird2CommunicationException( String msg ) {
		super( msg );
	}
	
	@Override
	public String getLocalizedMessage() {
		return "Błąd podczas komunikacji z serwisem. Szczegóły w logach programu.";
	}
}
