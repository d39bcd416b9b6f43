package pl.com.galnolix.utilities.swing.cardpanels2;

//!Klasa odpowiedzialna za dostarczenie poziomu cen
public interface ICp2PriceLevelListener {

	//!Zwraca aktualny poziom cen wykorzystywany w panelu.
	int getPriceLevel();
}
