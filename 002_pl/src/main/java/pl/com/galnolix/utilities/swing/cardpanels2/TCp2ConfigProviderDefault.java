/*
 * Builds, once in its constructor, a single Auto panel from the caller's sizes and pattern string
 * and returns it on every load. Saving does nothing, getImageManager returns null and setting a
 * progress listener always throws, so callers needing those features cannot rely on this provider.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;

class TCp2ConfigProviderDefault implements ICp2ConfigProvider {

	/**
	 * load returns this same array, so a caller that replaces an element changes what later load
	 * calls return.
	 */
	private final TCp2Panel[] panels;

	/**
	 * Konstruktor
	 *
	 * @param panelVisibleWidth
	 * @param panelVisibleHeight
	 * @param buttonWidth
	 * @param buttonHeight
	 * @param patternString
	 * @param locLafColors
	 * @param panelVisibleSizePx
	 * @throws ECp2Exception
	 */
	public TCp2ConfigProviderDefault(
			final int panelVisibleWidth,
			final int panelVisibleHeight,
			final int buttonWidth,
			final int buttonHeight,
			final String patternString,
			final ILookAndFeelColors locLafColors,
			final boolean panelVisibleSizePx) throws ECp2Exception {

		// Only the button width and height and patternString come from the caller; the colours,
		// bold Calibri 11 font, PanelBackToTop second action, LeftToRight direction, Standard
		// sorting and 30 by 30 barcode-sourced image settings are fixed.
		final TCp2PanelAutoGuidelines autoGuidelines
				= TCp2PanelAutoGuidelines.create(TCp2Pattern.createFromPatternString(patternString),
						"<HTML><p align=\"center\">_name_<br>_price_ z\u0142./_unit_<br><font color=\"#00FF00\">_barcode_",
						new Dimension(buttonWidth, buttonHeight),
						0, // 0 - autosize; -2 - ~2 margines;
						Color.DARK_GRAY,
						Color.WHITE,
						new Font("Calibri", 1, 11),
						ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.PanelBackToTop,
						ICp2Panel.ICp2PanelAutoGuidelines.Direction.LeftToRight,
						ICp2Panel.ICp2PanelAutoGuidelines.Sorting.Standard,
						-65,
						ICp2Button.ImgScaleType.ButtonSizeWithAspect,
						30,
						30,
						ICp2Button.ImgSource.AutoByBarcode, locLafColors);

		// Passes true and an empty name first, sizes from panelVisibleWidth and
		// panelVisibleHeight, starts with no buttons, and forwards panelVisibleSizePx as the last
		// argument.
		final TCp2Panel defaultPanel = TCp2Panel.create(
				true,
				"",
				new Dimension(panelVisibleWidth, panelVisibleHeight),
				new Point(0, 0),
				50,
				"",
				false,
				ICp2Panel.AutoType.Auto, autoGuidelines,
				new ICp2Button[0],
				TFactoryCardPanels2.EditorType.CardPanels, false, new Dimension(500, 500),
				panelVisibleSizePx);

		panels = new TCp2Panel[]{defaultPanel};
	}

	@Override
	public ICp2Panel[] load() throws ECp2Exception {
		return this.panels;
	}

	/**
	 * Discards the given panels, so nothing saved here shows up in a later load.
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
