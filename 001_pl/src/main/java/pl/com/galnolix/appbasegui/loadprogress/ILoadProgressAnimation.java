package pl.com.galnolix.appbasegui.loadprogress;

import javax.swing.JLabel;

/**
 * Klasa definiująca interface wskaźnika obciążenia.
 */
public interface ILoadProgressAnimation
{
	/**
	 * Uruchamia wskaźnik obciążenia. 
	 */
	public void start();
	
	/**
	 * Zatrzymuje wskaźnik obciążenia w aktualnej pozycji.
	 */
	public void stop();
	
	/**
	 * Ustala interwał czasu pomiędzy kolejnymi klatkami.
	 * 
	 * @param delay Czas w milisekundach pomiędzy wyświetleniem kolejnych
	 * obrazów sekwencji animacji. 
	 */
	public void setDelay(int delay);
	
	/**
	 * Pobiera kontrolkę <code>JLabel</code> wskaźnika.
	 * 
	 * @return Kontrolka <code>JLabel</code> wskaźnika.
	 */
	public JLabel getIconWrapper();
	
	/**
	 * Sprawdza czy wskaźnik jest uruchomiony.
	 * 
	 * @return Wartość <code>FALSE</code> w przypadku, gdy wskaźnik jest zatrzymany, wartość <code>TRUE</code> 
	 * w przypadku, gdy jest aktywny.
	 */
	public boolean isRunning();
}
