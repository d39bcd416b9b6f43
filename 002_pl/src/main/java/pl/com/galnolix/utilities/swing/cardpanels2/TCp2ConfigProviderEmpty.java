/*
 * Builds one empty Manual panel of the requested editor type in its constructor and returns that
 * same array on every load; saving, image management and progress reporting behave exactly as in
 * TCp2ConfigProviderDefault.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;

class TCp2ConfigProviderEmpty implements ICp2ConfigProvider {

	private final TCp2Panel[] panels;

	/**
	 * Konstruktor
	 *
	 * @param editorType
	 * @param locLafColors
	 *
	 * @throws ECp2Exception
	 */
	public TCp2ConfigProviderEmpty(final TFactoryCardPanels2.EditorType editorType, final ILookAndFeelColors locLafColors) throws ECp2Exception {

		// Guidelines are still built even though the panel below is Manual, from the fixed string
		// ITEMLIST and a 9 by 12 button size; every other guideline value matches
		// TCp2ConfigProviderDefault.
		final TCp2PanelAutoGuidelines autoGuidelines
				= TCp2PanelAutoGuidelines.create(TCp2Pattern.createFromPatternString("ITEMLIST"),
						"<HTML><p align=\"center\">_name_<br>_price_ z\u0142./_unit_<br><font color=\"#00FF00\">_barcode_",
						new Dimension(9, 12),
						0, // 0 - autosize; -2 - ~2 margines;
						Color.DARK_GRAY,
						Color.WHITE,
						new Font("Calibri", 1, 11), ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.PanelBackToTop,
						ICp2Panel.ICp2PanelAutoGuidelines.Direction.LeftToRight,
						ICp2Panel.ICp2PanelAutoGuidelines.Sorting.Standard,
						-65,
						ICp2Button.ImgScaleType.ButtonSizeWithAspect,
						30,
						30,
						ICp2Button.ImgSource.AutoByBarcode, locLafColors);

		// Differs from the default provider in AutoType.Manual, the caller's editorType, 9 by 12
		// as the third argument and false as the last argument.
		final TCp2Panel defaultPanel = TCp2Panel.create(
				true,
				"",
				new Dimension(9, 12),
				new Point(0, 0),
				50,
				"",
				false,
				ICp2Panel.AutoType.Manual, autoGuidelines,
				new ICp2Button[0],
				editorType, false, new Dimension(500, 500),
				false);

		panels = new TCp2Panel[]{defaultPanel};
	}

	@Override
	public ICp2Panel[] load() throws ECp2Exception {
		// Returns the internal array itself, not a copy.
		return this.panels;
	}

	/**
	 * Ignores its argument.
	 */
	@Override
	public void save(final ICp2Panel[] panels) throws ECp2Exception {
	}

	@Override
	public IImageManager<?, ?> getImageManager() {
		return null;
	}

	@Override
	public void setProgressListener(final ICp2ProgressListener progressListener) throws ECp2Exception {
		throw new ECp2Exception("Brak obs\u0142ugi s\u0142uchacza post\u0119pu.");
	}
}
