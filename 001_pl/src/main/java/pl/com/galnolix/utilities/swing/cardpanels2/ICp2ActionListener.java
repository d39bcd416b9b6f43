package pl.com.galnolix.utilities.swing.cardpanels2;

//!Interfejs wykorzystywany do zgłaszania wybrania przycisku
public interface ICp2ActionListener {

	//!Zgłoszenie wybrania przycisku z podaną akcją
	void onItemButtonPressed(String pAction);
	
}
