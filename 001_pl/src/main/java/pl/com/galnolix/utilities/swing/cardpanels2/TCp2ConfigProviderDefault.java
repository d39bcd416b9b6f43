/*
 * Builds one default automatic panel sized to the display, once in the constructor. Every load
 * returns that same array, and save ignores its argument.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

//!Domyślny dostawca konfiguracji z jednym panelem automatycznym.
class TCp2ConfigProviderDefault implements ICp2ConfigProvider {

	private final TCp2Panel[] panels;

	public TCp2ConfigProviderDefault(
			int pDisplayWidth, int pDisplayHeight, int pButtonWidth,
			int pButtonHeight, String pPatternString) throws ECp2Exception {

		// A failure to parse pPatternString propagates as ECp2Exception from the constructor.
		// Generated buttons use an HTML template with placeholders such as _name_, _price_, _unit_
		// and _barcode_, and go back to the top panel after being pressed.
		TCp2PanelAutoGuidelines autoGuidelines = TCp2PanelAutoGuidelines.create(
				TCp2Pattern.createFromPatternString(pPatternString),
				"<HTML><p align=\"center\">_name_<br>_price_ zł./_unit_<br><font color=\"#00FF00\">_barcode_",
				new Dimension(pButtonWidth, pButtonHeight), 0,
				Color.DARK_GRAY, Color.WHITE, new Font("Calibri", Font.BOLD, 11),
				ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.PanelBackToTop,
				ICp2Panel.ICp2PanelAutoGuidelines.Direction.LeftToRight, -65,
				ICp2Button.ImgScaleType.ButtonSizeWithAspect, 30, 30, ICp2Button.ImgSource.AutoByBarcode);

		// Marked default and automatic, with an empty ICp2Button array because its buttons come
		// from autoGuidelines.
		TCp2Panel panel = TCp2Panel.create(
				true, "", new Dimension(pDisplayWidth, pDisplayHeight), new Point(0, 0),
				50, "", false, ICp2Panel.AutoType.Auto, autoGuidelines, new ICp2Button[0]);
		panels = new TCp2Panel[]{panel};
	}
	
	@Override
	public ICp2Panel[] load() throws ECp2Exception {
		
		// Returns the internal array itself, so changing its elements changes what later load
		// calls return.
		return panels;
	}

	@Override
	public void save(ICp2Panel[] pPanels) throws ECp2Exception {
	}
}
