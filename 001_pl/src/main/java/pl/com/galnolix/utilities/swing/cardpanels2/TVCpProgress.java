package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.FlowLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Zarządza elementem który informuje o postępie operacji.
 * <br> Element ma postać panelu z etykietami zawierającymi obrazki kwadracików.
 * 
 */
class TVCpProgress
{
	// --------------------------------------------------------------------------------------------
	// Pola klasy
	// --------------------------------------------------------------------------------------------

	private JPanel panel= new JPanel( new FlowLayout(FlowLayout.LEFT, 2, 2) );
	private int progress= 0;


	// --------------------------------------------------------------------------------------------
	// Konstruktor i metody obsługi efektu progressBar
	// --------------------------------------------------------------------------------------------

	/**
	 * Kontruktor obiektu TVCpProgress.
	 * Obiekt ma postać panelu z własnym layoutm. Utworzony obiekt pozostaje
	 * w cieniu komponentów, nie jest ustawiony na żadnym z nich.
	 */
	TVCpProgress()
	{
	}	 


	/**
	 * Ustawia liczby kwadracików progressBar-a.
	 * Metoda wykonuje modyfikacje komponentu panel w sposób natychmiostwy.
	 */
	void setProgress( int _progress )
	{
		// Any value of zero or below leaves the panel with no squares, since the removal loop
		// keeps going until the count is not above it.
		progress= _progress;

		// Usunięcie z panelu nadmiarowego progressbar-a
		while( panel.getComponentCount() > progress ) panel.remove( panel.getComponentCount()-1 );

		// Dołączanie do panelu brakującego progressbar-a
		while( panel.getComponentCount() < progress )
		{
			// A new icon is built for every missing square. If the resource is absent, the URL is
			// null and building the icon fails.
			URL url= getClass().getResource("/pl/com/galnolix/utilities/swing/cardpanels2/progress_element.png");
			ImageIcon icon= new ImageIcon( url );
			JLabel area= new JLabel( icon );
			panel.add( area );
		}

		// Squares can be added or removed after the panel is already shown, so the layout has to
		// be invalidated and the panel repainted.
		panel.invalidate();
		panel.repaint();
	}



	/**
	 * Udostępnia komponent progress bar w formie obiektu {@link JPanel}.
	 * 
	 * @return Komponent progress bar.
	 */
	JPanel getJPanel()
	{
		// The same panel instance is returned on every call, so callers place it themselves and
		// the later setProgress calls update it in place.
		return panel;
	}
}
