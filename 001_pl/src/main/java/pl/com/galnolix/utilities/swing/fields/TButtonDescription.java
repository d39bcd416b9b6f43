package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;

import javax.swing.ImageIcon;

import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Definicja struktury guzika.
 */
public class TButtonDescription implements TButtonGridPanel.IButtonDescription {

	public String 			actionCode =					""; 		////PL	Kod akcji jaką wykona guzik
	public String 			btnDesc =						""; 		////PL	Opis, treść podpowiedzi wyskakującej
	public String 			btnName =						""; 		////PL	Nazwa guzika
	public IVirtualIcon 	btnIcon =						null; 		////PL	Obrazek dla guzika
	public IVirtualKey		btnKey =						null; 		////PL	Klawisz gorący dla guzika
	/**
	 * Starts as an empty array, so callers get no parameters instead of null unless the field is
	 * set to null.
	 */
	public String[] 		locParams =			new String[0]; 		////PL	Dodatkowe parametry akcji
	public Color 			locBtnForeground =				null; 		////PL	Kolor foreground
	public Color 			locBtnBackground =				null; 		////PL	Kolor background
	
	//======================================================================
	// P U B L I C   M E T H O D S
	//----------------------------------------------------------------------
	//------------------------------------------------------ getButtonActionCode
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonActionCode()
	 */
	public String getButtonActionCode() {
		return actionCode;
	}

	//------------------------------------------------------ getButtonActionParams
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonActionParams()
	 */
	public String[] getButtonActionParams() {
		// The same array object as the field, so changes by the caller change this description
		// too.
		return locParams;
	}

	//------------------------------------------------------ getButtonBackground
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonBackground()
	 */
	public Color getButtonBackground() {
		return this.locBtnBackground;
	}

	//------------------------------------------------------ getButtonDescription
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonDescription()
	 */
	public String getButtonDescription() {
		return btnDesc;
	}

	//------------------------------------------------------ getButtonForeground()
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonForeground()
	 */
	public Color getButtonForeground() {
		return this.locBtnForeground;
	}

	//------------------------------------------------------ getButtonIcon
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonIcon()
	 */
	public ImageIcon getButtonIcon() {
		// A button without an icon gets null, for both the normal and the pressed image.
		if (btnIcon == null) return null;
		// Asks the icon for the same size argument as getButtonPressedIcon. Only the second
		// argument differs, false here for the normal image.
		return btnIcon.getIcon(-1, false);
	}

	//------------------------------------------------------ getButtonName
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonName()
	 */
	public String getButtonName() {
		return btnName;
	}

	//------------------------------------------------------ getButtonPressedIcon
	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.fields.TButtonGridPanel.IButtonDescription#getButtonPressedIcon()
	 */
	public ImageIcon getButtonPressedIcon() {
		if (btnIcon == null) return null;
		return btnIcon.getIcon(-1, true);
	}

	//======================================================================
	// C O N S T R U C T O R S
	//----------------------------------------------------------------------
	//-------------------------------------------------------------- TButtonDescription 
	/**
	 * Obiekt klasy TButtonDescription
	 */
	public TButtonDescription() {
		super();
	}

	//-------------------------------------------------------------- TButtonDescription 
	/**
	 * Obiekt klasy TButtonDescription
	 */
	public TButtonDescription(String vBtnName, IVirtualIcon vBtnIcon, String vActionCode, String vBtnDesc, Color vBackgroundColor) {
		super();
		this.btnName = vBtnName;
		this.btnIcon = vBtnIcon;
		this.actionCode = vActionCode;
		this.btnDesc = vBtnDesc;
		this.locBtnBackground = vBackgroundColor;
	}

}
