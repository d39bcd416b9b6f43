package pl.com.galnolix.utilities.swing.fields;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IKeyboardContext;

/** TIconButton - button z ustawiona ikona, parametrami wygodnymi przy operowaniu na klawiaturze, opcja dynamicznego przypisywania akcji klawisza (virtual key) */
public class TIconedKeyButton extends JButton {

	private static final long serialVersionUID = 1L;
	private String text = "";
	private String locKeyText = "";
	private boolean locIsKeyInfoOnButton = false;
    // parametry i obiekt konieczne do zmiany zaimplementowanej akcji
	private IKeyboardContext  lastKeyboardContext = null;
    private IKeyDefinition[] lastKeyDefinitions = null;
    private IExternalAction lastAction = null;

    /**
     * Flaga ustawiana lub resetowana za pomocą metody {@link #setColorFromLaf(boolean)} określa, czy kolor czcionki napisu na przycisku
     * pochodzi z bieżącej konfiguracji zainstalowanego LookAndFeel (<i>true</i>), czy jest wymuszany przez tę klasę znacznikami
     * <code>font</code> w tekście HTML (<i>false</i>, wartość domyślna).
     */
    private boolean isColorFromLaf = false;

    public enum ButtonAlignment {
		ICON_ON_LEFT,
		ICON_ON_TOP
	};
	
    // konstruktor przycisku na ikonie
	public TIconedKeyButton( ImageIcon icon, boolean keyInfoOnButton, ButtonAlignment btnAlignment) {
		super(icon);
		locIsKeyInfoOnButton = keyInfoOnButton;
		if ( btnAlignment != null) {
			switch (btnAlignment) {
			case ICON_ON_LEFT:
				this.setHorizontalAlignment(JButton.LEFT);
				break;
			case ICON_ON_TOP:
				this.setVerticalTextPosition(JButton.BOTTOM);
				this.setHorizontalTextPosition(JButton.CENTER);
				break;
			}
		}
	}

	// konstruktor przycisku z tekstem na nim
	public TIconedKeyButton( String text, boolean keyInfoOnButton) {
		super();
		locIsKeyInfoOnButton=keyInfoOnButton;
		setText(text);
	 }
	
    // konstruktor przycisku tekstowego o zadanej ikonie
	public TIconedKeyButton( String text, ImageIcon iconInfo) {
		super(iconInfo);
		setText(text);
	}

    // ustawienie tekstu przycisku
	private boolean isBtnTextOnTop = false;	// flaga oznaczająca wyśrodkowanie napisu w dwóch liniach: opis u góry, skrót u dołu, jak w normalnych klawiaturach od PC)

	/**
	 * The label is always rebuilt as HTML from this.text, locKeyText and the flags, so it must be
	 * called again after any of them change.
	 */
	@Override
	public void setText(String text){
		String fontBegin = "";
		String fontTitleBegin = "";
		String fontEnd = "";
		// jeśli kolor nie pochodzi z LAF, wymuszamy kolor napisu znacznikiem font
		if (!isColorFromLaf) {
			// The grey is chosen from the enabled state at call time, which is why setEnabled
			// calls setText again.
			if ( this.isEnabled()) {
				fontBegin = "<font color=\"#303030\"> ";  // ciemnoszary
				fontTitleBegin = "<font color=\"#303030\"> ";
			} else {
				fontBegin = "<font color=\"#A0A0A0\"> ";   // jasnoszary
				fontTitleBegin = "<font color=\"#A0A0A0\"> ";
			}
			fontEnd = "";
		}

		final String begHtml = "<HTML><p align=\"center\">";
		
		this.text = text;
		if ( locIsKeyInfoOnButton) {
			// locKeyText must not be null here; setVirtualKey and setVirtualKeyText store their
			// argument unchecked.
			if ( locKeyText.length() != 0) {
				// With isBtnTextOnTop the title sits above the key text after a line break;
				// otherwise the key text comes first on the same line.
				if ( isBtnTextOnTop) {
					super.setText(begHtml + fontTitleBegin + text + fontBegin + "<br>" + locKeyText + fontEnd);
				} else {
					super.setText(begHtml + fontBegin + locKeyText + fontEnd + fontTitleBegin + text);
				}
			} else {
				super.setText(begHtml + fontTitleBegin + text + fontEnd);
			}
		} else {
			super.setText(begHtml + fontTitleBegin + text + fontEnd);
		}
	}
	
	// ustawia, czy tekst przycisku wyświetlony być ma jako dwie rozdzielone linie
	public void setBtnTextOnTop(boolean isBtnTextOnTop) {
		this.isBtnTextOnTop = isBtnTextOnTop;
		if ( this.text != null) {
			setText(text);
		}
	}
	
	/**
	 * ustawienie możliwości dynamicznego przypisania akcji klawisza (wirtualnego klawisza) odpowiadającego przyciskowi. WYKORZYSTUJE metodę <code>KeyboardContext.addAction</code>
	 * keysPattern wzorce klawiszy podlegających zmianie akcji
	 * keyboardContext obiekt bieżącego kontekstu klawiaturowego
	 * lastKeyText dodatkowy tekst na przycisku dla opisania skrótu klawiszowego.
	 */
	public void setVirtualKey(final IKeyDefinition[] keysPattern, final IKeyboardContext keyboardContext, final String lastKeyText) {
		this.lastKeyboardContext = keyboardContext;
		this.lastKeyDefinitions = keysPattern;
		this.locKeyText = lastKeyText;
		this.setText(this.text);
		
		lastAction = new IExternalAction() {
			@Override
			public boolean executeAction(Component component, int code, KeyEvent event) {
				// kod zdarzenia wyzwalającego kliknięcie przycisku
				if (code == 402) {
					doClick();
				}
				return true;
			}
		};
		// A disabled button registers nothing now; setEnabled(true) registers lastAction later.
		if ( this.isEnabled()) {
			keyboardContext.addAction(keysPattern, lastAction);	
		}
	}
	
	/**
	 * ustawienie możliwości dynamicznego przypisania akcji klawisza (wirtualnego klawisza) odpowiadającego przyciskowi. WYKORZYSTUJE metodę <code>KeyboardContext.addAction</code>
	 * keysPattern wzorce klawiszy podlegających zmianie akcji
	 * keyboardContext obiekt bieżącego kontekstu klawiaturowego
	 * virtualKeyAction obiekt nowej akcji
	 * lastKeyText dodatkowy tekst na przycisku dla opisania skrótu klawiszowego.
	 */
	
	public void setVirtualKey(final IKeyDefinition[] keysPattern, final IKeyboardContext keyboardContext, final IExternalAction virtualKeyAction, final String lastKeyText) {
		// This overload registers the caller's action instead of a button click.
		this.lastAction = virtualKeyAction;
		this.lastKeyboardContext = keyboardContext;
		this.lastKeyDefinitions = keysPattern;
		this.locKeyText = lastKeyText;
		this.setText(this.text);
		
		if ( this.isEnabled()) {
			keyboardContext.addAction(keysPattern, virtualKeyAction);	
		}
	}
	
	/**
	 * zmiana informacji tekstowej o przycisku jako wirtualnego klawisza
	 * lastKeyText dodatkowy tekst na przycisku dla opisania skrótu klawiszowego.
	 */
	public void setVirtualKeyText(final String lastKeyText) {
		this.locKeyText = lastKeyText;
		this.setText(this.text);
	}

	/**
	 * przesłonięcie metody z <code>JComponent</code> ze względu na aktualizację informacji o stanie przycisku w skrócie klawiszowym przypisanym do przycisku
	 */
	@Override
	public void setEnabled(boolean newState) {
		super.setEnabled(newState);
		this.setText(this.text);  		// teoretycznie wystarczyłby refresh

		// Only after setVirtualKey; before that, enabling changes only the look.
		if ( lastKeyboardContext != null) {
			if ( newState) {// zmiana z prohibited na enabled
				lastKeyboardContext.addAction(lastKeyDefinitions, lastAction);
			} else {
				// Disabling registers a no-op for the same keys, so the shortcut no longer reaches
				// the button.
				IExternalAction prohibitedAction = new IExternalAction() {
					@Override
					public boolean executeAction(Component component,
							int code, KeyEvent event) {
						return true;
					}
				};
				lastKeyboardContext.addAction(lastKeyDefinitions, prohibitedAction);
			}
		}
	}
	
	/**
	 * Ustawienie lub resetowanie flagi isColorFromLaf czyli czy atrybut koloru czcionki komponentu bierzemy bezpośrednio z LAF. Domyślnie false.
	 */
	public void setColorFromLaf(boolean useLafFgColor) {
		// Does not redraw the label; it takes effect at the next setText.
		this.isColorFromLaf = useLafFgColor;
	}
}
