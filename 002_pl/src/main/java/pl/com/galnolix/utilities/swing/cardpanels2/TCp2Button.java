/*
 * Mutable value object holding one button's full configuration behind the read-only ICp2Button
 * view. All three static factories go through the private constructor: createDefault picks a
 * preset for an editor type, create takes every field explicitly, and createCopy clones another
 * ICp2Button. Package-private setters let code in this package change any field later; nothing is
 * validated, so nulls and negative numbers are stored as given.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

class TCp2Button implements ICp2Button {

	/**
	 * Every preset sits at grid point (0, 0) with the same background colour, white text and a 30
	 * by 30 image; Canteen differs from CardPanels only in its image source, while GastroRoom
	 * changes the button type, size, font, description key, action, image gap and image source,
	 * names an image file and turns both receipt flags on.
	 */
	static TCp2Button createDefault(TFactoryCardPanels2.EditorType type, ILookAndFeelColors colors) {
		// Stays null when type matches none of the three cases; a null type makes the switch throw
		// a NullPointerException.
		TCp2Button retValue = null;

		// Packed ARGB int with its alpha byte kept (the true flag); this one instance becomes the
		// chosen preset's background.
		Color bColor = new Color(893403200, true);
		switch (type) {
			// Font style 0 is Font.PLAIN; the description text is looked up in the message bundle
			// rather than written here.
			case CardPanels:
				retValue = new TCp2Button(
						TCp2Button.ButtonTypeDef.Item,
						new Point(0, 0),
						new Dimension(3, 2),
						bColor,
						Color.WHITE,
						new Font("Calibri", 0, 13),
						Messages.getInstance().getString("TCp2Button.Towar"),
						"1001",
						-65,
						TCp2Button.ImgScaleType.ButtonSizeWithAspect,
						30,
						30,
						ImgSource.None,
						"",
						false, false, colors);
				break;
			// Font style 1 is Font.BOLD.
			case GastroRoom:
				retValue = new TCp2Button(
						TCp2Button.ButtonTypeDef.ItemAndBackToTop,
						new Point(0, 0),
						new Dimension(4, 3), // size
						bColor,
						Color.WHITE,
						new Font("Calibri", 1, 16),
						Messages.getInstance().getString("TCp2Button.Stolik"),
						"1",
						-60,
						TCp2Button.ImgScaleType.ButtonSizeWithAspect,
						30,
						30,
						ImgSource.ManualByFile,
						"/pl/com/galnolix/utilities/swing/cardpanels2/stolik_default.png",
						true,
						true, colors);

				break;
			// As the last case it needs no break to leave the switch.
			case Canteen:
				retValue = new TCp2Button(
						TCp2Button.ButtonTypeDef.Item,
						new Point(0, 0),
						new Dimension(3, 2),
						bColor,
						Color.WHITE,
						new Font("Calibri", 0, 13),
						Messages.getInstance().getString("TCp2Button.Towar"),
						"1001",
						-65,
						TCp2Button.ImgScaleType.ButtonSizeWithAspect,
						30,
						30,
						ImgSource.AutoByBarcodeFromDb,
						"",
						false,
						false, colors);
		}

		return retValue;
	}

	/**
	 * Passes every argument straight through; the Point and Dimension are kept by reference, so
	 * later changes the caller makes to them move or resize this button.
	 */
	static TCp2Button create(
			ButtonTypeDef buttonType,
			Point posGr,
			Dimension sizeGr,
			Color background,
			Color foreground,
			Font font,
			String description,
			String action,
			int imageGap,
			ImgScaleType imgScaleType,
			int imgSizeX,
			int imgSizeY,
			ImgSource imgSource,
			String imgFile,
			boolean showReceiptsNumber,
			boolean showReceiptsValue,
			ILookAndFeelColors locLafColors) {
		return new TCp2Button(
				buttonType, posGr, sizeGr, background, foreground, font, description, action, imageGap, imgScaleType, imgSizeX, imgSizeY,
				imgSource, imgFile, showReceiptsNumber, showReceiptsValue, locLafColors);
	}

	static TCp2Button createCopy(ICp2Button copy) {
		// New Point and Dimension objects let the copy be moved or resized without touching the
		// source, while colours, font, strings and the look-and-feel colours object stay shared; a
		// null position or size from the source makes these copy constructors throw
		// NullPointerException.
		return new TCp2Button(
				copy.getButtonType(),
				new Point(copy.getPosGr()),
				new Dimension(copy.getSizeGr()),
				copy.getBackground(),
				copy.getForeground(),
				copy.getFont(),
				copy.getDescription(),
				copy.getAction(),
				copy.getImageGap(),
				copy.getImgScaleType(),
				copy.getImgSizeX(),
				copy.getImgSizeY(),
				copy.getImgSource(),
				copy.getImgFile(),
				copy.getShowReceiptsNumber(),
				copy.getShowReceiptsValue(),
				copy.getLafColors()
		);
	}
	private ButtonTypeDef buttonType;
	private Point posGr;
	private Dimension sizeGr;
	private Color background;
	private Color foreground;
	private ILookAndFeelColors locLafColors = null;
	private Font font;
	private String description;
	private String action;
	private int imageGap;
	private ImgScaleType imgScaleType;
	private int imgSizeX;
	private int imgSizeY;
	private ImgSource imgSource;
	private String imgFile;
	private boolean showReceiptsNumber;
	private boolean showReceiptsValue;

	private TCp2Button(
			ButtonTypeDef buttonType,
			Point posGr,
			Dimension sizeGr,
			Color background,
			Color foreground,
			Font font,
			String description,
			String action,
			int imageGap,
			ImgScaleType imgScaleType,
			int imgSizeX,
			int imgSizeY,
			ImgSource imgSource,
			String imgFile,
			boolean showReceiptsNumber,
			boolean showReceiptsValue,
			ILookAndFeelColors locLafColors) {
		this.buttonType = buttonType;
		this.posGr = posGr;
		this.sizeGr = sizeGr;
		this.background = background;
		this.foreground = foreground;
		this.font = font;
		this.description = description;
		this.action = action;
		this.imageGap = imageGap;
		this.imgScaleType = imgScaleType;
		this.imgSizeX = imgSizeX;
		this.imgSizeY = imgSizeY;
		this.imgSource = imgSource;
		this.imgFile = imgFile;
		this.showReceiptsNumber = showReceiptsNumber;
		this.showReceiptsValue = showReceiptsValue;
		this.locLafColors = locLafColors;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public Color getBackground() {
		return background;
	}

	@Override
	public ButtonTypeDef getButtonType() {
		return buttonType;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public Color getForeground() {
		return foreground;
	}

	@Override
	public Point getPosGr() {
		// Returns the stored Point itself, so changing it moves this button; getSizeGr likewise
		// returns the stored Dimension.
		return posGr;
	}

	@Override
	public Dimension getSizeGr() {
		return sizeGr;
	}

	/**
	 * Setters are package-private and store their argument without copying or checks.
	 */
	void setAction(String action) {
		this.action = action;
	}

	void setBackground(Color background) {
		this.background = background;
	}

	void setButtonType(ButtonTypeDef buttonType) {
		this.buttonType = buttonType;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setFont(Font font) {
		this.font = font;
	}

	void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	void setPosGr(Point posGr) {
		this.posGr = posGr;
	}

	void setSizeGr(Dimension sizeGr) {
		this.sizeGr = sizeGr;
	}

	void setImageGap(int imageGap) {
		this.imageGap = imageGap;
	}

	void setImgScaleType(ImgScaleType imgScaleType) {
		this.imgScaleType = imgScaleType;
	}

	void setImgSizeX(int imgSizeX) {
		this.imgSizeX = imgSizeX;
	}

	void setImgSizeY(int imgSizeY) {
		this.imgSizeY = imgSizeY;
	}

	void setImgSource(ImgSource imgSource) {
		this.imgSource = imgSource;
	}

	void setImgFile(String imgFile) {
		this.imgFile = imgFile;
	}

	void setShowReceiptsNumber(boolean showReceiptsNumber) {
		this.showReceiptsNumber = showReceiptsNumber;
	}

	void setShowReceiptsValue(boolean showReceiptsValue) {
		this.showReceiptsValue = showReceiptsValue;
	}

	@Override
	public int getImageGap() {
		return this.imageGap;
	}

	@Override
	public ImgScaleType getImgScaleType() {
		return this.imgScaleType;
	}

	@Override
	public int getImgSizeX() {
		return this.imgSizeX;
	}

	@Override
	public int getImgSizeY() {
		return this.imgSizeY;
	}

	@Override
	public ImgSource getImgSource() {
		return this.imgSource;
	}

	@Override
	public String getImgFile() {
		return this.imgFile;
	}

	@Override
	public boolean getShowReceiptsNumber() {
		return this.showReceiptsNumber;
	}

	@Override
	public boolean getShowReceiptsValue() {
		return this.showReceiptsValue;
	}

	@Override
	public ILookAndFeelColors getLafColors() {
		return locLafColors;
	}
}
