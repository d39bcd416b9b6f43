/*
 * Describes one panel's configuration: a default flag and name, grid square size, grid size with
 * an auto flag, pixel grid offset, background image file with an auto-size flag, visible workspace
 * size, the buttons on it and its editor type. The nested ICp2PanelAutoGuidelines groups a pattern
 * with direction, sorting, button size and spacing, colours, font, description template, second
 * action and image settings, and AutoType chooses between Auto and Manual.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

public interface ICp2Panel {

	public static enum AutoType {

		Auto,
		Manual
	}

	interface ICp2PanelAutoGuidelines {

		public static enum ButtonSecondAction {

			None,
			PanelBack,
			PanelBackToTop
		};

		public static enum Direction {

			LeftToRight,
			UpToDown
		};

		public static enum Sorting {

			Standard,
			Name
		};

		ICp2Pattern getAutoPattern();

		Direction getDirection();

		Sorting getSorting();

		Dimension getButtonSizeGr();

		int getButtonDistanceGr();

		Color getButtonBackground();

		Color getButtonForeground();

		Font getButtonFont();

		int getImageGap();

		String getButtonDescriptionPattern();

		ButtonSecondAction getButtonSecondAction();

		ICp2Button.ImgScaleType getImgScaleType();

		int getImgSizeX();

		int getImgSizeY();

		ICp2Button.ImgSource getImgSource();

		ILookAndFeelColors getLafColors();
	}

	boolean isDefault();

	String getName();

	int getSquareSizePx();

	Dimension getGridSizeGr();
	boolean isGridSizeAuto();

	Point getGridOffsetPx();

	String getImageFile();

	boolean getImageAutoSize();

	Dimension getPanelVisibleSize();
	boolean getManualWorkspaceSize();
	/**
	 * This is the only setter, so the visible size is the only property this interface lets
	 * callers change.
	 */
	void setPanelVisibleSize(Dimension panelVisibleSize);

	AutoType getAutoType();

	ICp2PanelAutoGuidelines getAutoGuidelines();

	ICp2Button[] getButtons();

	TFactoryCardPanels2.EditorType getEditorType();

}
