package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

//!Klasa panelu kart.
public interface ICp2Panel {

	//!Typ panelu: automatyczny lub ręczny
	static enum AutoType {
		/**
		 * Auto panels build their buttons from the auto guidelines and pattern; Manual panels use
		 * their fixed button list.
		 */
		Auto, Manual
	}

	//!Zwraca informację, czy jest to panel domyślny (tworzony w pierwszej kolejności)
	boolean isDefault();

	//!Zwraca nazwę panelu
	String getName();

	//!Bok kwadratu
	int getSquareSizePx();

	//!Wielkość gridu
	Dimension getGridSizeGr();

	//!Przesunięcie gridu
	Point getGridOffsetPx();

	//!Obrazek tła
	String getImageFile();

	//!Czy obrazek ma być automatycznie skalowany do wielkości panelu
	boolean getImageAutoSize();

	//!0 - automatyczny 1 - ręczny
	AutoType getAutoType();

	//!Wytyczne automatycznego generowania przycisków
	interface ICp2PanelAutoGuidelines {

		//!Zwraca wzorzec doboru przycisków
		ICp2Pattern getAutoPattern();

		/**
		 * The order in which generated buttons fill the grid.
		 */
		static enum Direction {
			LeftToRight, UpToDown
		}

		//!Kierunek
		Direction getDirection();

		//!Wielkość przycisku (GR)
		Dimension getButtonSizeGr();

		//!Odległość (GR)
		int getButtonDistanceGr();

		//!Kolor tła przycisku
		Color getButtonBackground();

		//!Kolor czcionki.
		Color getButtonForeground();

		//!Czcionka.
		Font getButtonFont();

		//!Margines obrazka przycisku
		int getImageGap();

		//!Szablon opisu przycisku
		String getButtonDescriptionPattern();

		//!Funkcja dodatkowa przycisku (cofanie po wybraniu)
		static enum ButtonSecondAction {
			/**
			 * Maps onto the ItemAndBack and ItemAndBackToTop button types for generated item
			 * buttons.
			 */
			None, PanelBack, PanelBackToTop
		}

		//!Funkcja dodatkowa przycisku (cofanie po wybraniu)
		ButtonSecondAction getButtonSecondAction();
		
		//!Typ dopasowywania wielkości obrazka
		ICp2Button.ImgScaleType getImgScaleType();
		
		//!Zwraca docelową wielkość obrazka przycisku X
		int getImgSizeX();
		
		//!Zwraca docelową wielkość obrazka przycisku Y
		int getImgSizeY();
		
		//!Źródło obrazka przycisku
		ICp2Button.ImgSource getImgSource();
		
	}

	//!Zwraca wygląd przycisku do szybkiego generowania (GR)
	ICp2PanelAutoGuidelines getAutoGuidelines();

	//!Zwraca listę przycisków
	ICp2Button[] getButtons();

}
