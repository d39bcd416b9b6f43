package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

//!Przycisk (pojedyncza pozycja na panelu).
public interface ICp2Button {

	//!Sposób utworzenia: automatycznie lub ręcznie
	enum CreationType {
		/**
		 * Describes how a button came to exist, separate from the button type below.
		 */
		Auto, Manual
	}

	/**
	 * SubPanel types open another panel; the Item types report their action and may then move
	 * back.
	 */
	static enum ButtonTypeDef {
		//!Podpanel utworzony automatycznie
		SubPanelAuto,
		//!Podpanel utworzony ręcznie
		SubPanelManual,
		//!Przycisk towaru
		Item,
		//!Przycisk towaru z powrotem do pierwszego panelu
		ItemAndBackToTop,
		//!Przycisk towaru z powrotem o poziom ("WSTECZ")
		ItemAndBack
	}

	//!Zwraca typ przycisku
	ButtonTypeDef getButtonType();

	//!Zwraca pozycję początku przycisku na gridzie
	Point getPosGr();

	//!Zwraca wielkości przycisku na gridzie
	Dimension getSizeGr();

	//!Zwraca margines obrazka
	int getImageGap();

	//!Zwraca kolor tła
	Color getBackground();

	//!Zwraca kolor opisu
	Color getForeground();

	//!Zwraca czcionkę opisu
	Font getFont();

	//!Zwraca opis przycisku
	String getDescription();

	//!Zwraca akcję dla przycisku
	String getAction();

	//!Typ dopasowywania wielkości obrazka
	static enum ImgScaleType {
		/**
		 * UserDefined is the only value that points to the separate X and Y image sizes below.
		 */
		None, ButtonSize, ButtonSizeWithAspect, UserDefined
	}
	
	//!Zwraca typ dopasowywania wielkości obrazka do przycisku
	ImgScaleType getImgScaleType();
	
	//!Zwraca docelową wielkość obrazka przycisku X
	int getImgSizeX();
	
	//!Zwraca docelową wielkość obrazka przycisku Y
	int getImgSizeY();
	
	//!Źródło obrazka przycisku
	static enum ImgSource {
		//!brak
		None, 
		//!obrazek dobierany wg kodu kreskowego
		AutoByBarcode, 
		//!plik imgFile
		ManualByFile
	}
	
	//!Zwraca źródło obrazka przycisku
	ImgSource getImgSource();
	
	//!Zwraca nazwę pliku z obrazkiem
	String getImgFile();
}
