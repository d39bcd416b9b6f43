package pl.com.galnolix.utilities.swing.cardpanels2;

//!Klasa odpowiedzialna za udostępnienie informacji o operacjach, które mogą być wykonane w panelu kart.
public interface ICp2PermissionProvider {

	/**
	 * Operations the host application can allow or deny for the card panel.
	 */
	public enum ICp2Operations {
		//!Wykorzystywane do sprawdzenia, czy konfiguracja panela jest dozwolona. 
		OpenConfigFromPanel
	}

	//!Pytanie, czy operacja jest dozwolona
	boolean isOperationAllowed(ICp2Operations operation);
}
