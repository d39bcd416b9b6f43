/*
 * Stores the settings a panel uses for automatic button layout: an ICp2Pattern, a description
 * template, button size and spacing in grid units, colours, font, image options, direction,
 * sorting, a second action and the look-and-feel colours. Objects come from a default factory, a
 * full-argument factory or a copy factory, and package-private setters then change them in place.
 * TCp2Panel keeps one per panel and copies into this type whenever it receives another
 * implementation.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import pl.com.galnolix.appbasegui.ILookAndFeelColors;

class TCp2PanelAutoGuidelines implements ICp2Panel.ICp2PanelAutoGuidelines {
	private ICp2Pattern autoPattern;
	private String buttonDescriptionPattern;
	private Dimension buttonSizeGr;
	private int buttonDistanceGr;
	private Color buttonBackground;
	private Color buttonForeground;	
	private Font buttonFont;
	
	private int imageGap;
	private ButtonSecondAction buttonSecondAction;
	private Direction direction;	
	private Sorting sorting;	
	
	private int imgSizeX;
	private int imgSizeY;
	private ICp2Button.ImgScaleType imgScaleType;
	private ICp2Button.ImgSource imgSource;
	
	/**
	 * Fixed at creation and shared by reference with copies, since no setter replaces it.
	 */
	private ILookAndFeelColors locLafColors;
	
	
	private TCp2PanelAutoGuidelines(
			ICp2Pattern autoPattern,
			String buttonDescriptionPattern,
			Dimension buttonSizeGr,
			int buttonDistanceGr,
			Color buttonBackground,
			Color buttonForeground,
			Font buttonFont,
			ButtonSecondAction buttonSecondAction,
			Direction direction,
			Sorting sorting,
			int imageGap,
			ICp2Button.ImgScaleType imgScaleType,
			int imgSizeX,
			int imgSizeY,
			ICp2Button.ImgSource imgSource,
			ILookAndFeelColors locLafColors) {
		
		this.autoPattern = autoPattern;
		this.buttonDescriptionPattern = buttonDescriptionPattern;
		this.buttonSizeGr = buttonSizeGr;
		this.buttonDistanceGr = buttonDistanceGr;
		this.buttonBackground = buttonBackground;
		this.buttonForeground = buttonForeground;		
		this.buttonFont = buttonFont;
		this.buttonSecondAction = buttonSecondAction;
		this.direction = direction;		
		this.sorting = sorting;
		this.imageGap = imageGap;
		this.imgScaleType = imgScaleType;
		this.imgSizeX = imgSizeX;
		this.imgSizeY = imgSizeY;
		this.imgSource = imgSource;
		this.locLafColors = locLafColors;
	}
	
	/**
	 * Defaults are a 2x2 grid button size with zero distance, no second action, left-to-right
	 * standard sorting, ImgSource.None with 30 by 30 image size scaled by ButtonSizeWithAspect,
	 * and a fresh group-list pattern. Color(int, true) reads the top byte of each int as alpha,
	 * and if the Calibri family is not installed AWT substitutes its default logical font rather
	 * than failing.
	 */
	static TCp2PanelAutoGuidelines createDefault(ILookAndFeelColors colors) {
        return new TCp2PanelAutoGuidelines(
                TCp2Pattern.createPatternGroupList(),
                "<HTML><p align=\"center\">_name_<br><font color=\"#FF0033\">_price_z\u0142.</font></p>",
                new Dimension(2, 2),
                0,
                new Color(0xC4404040, true),
                new Color(0xFFFFFF00, true),
                new Font("Calibri", Font.PLAIN, 14),
                ButtonSecondAction.None,
                Direction.LeftToRight,		
                Sorting.Standard,
                0,
                ICp2Button.ImgScaleType.ButtonSizeWithAspect,
                30,
                30,
                ICp2Button.ImgSource.None,
                colors
        );
	}
	
	static TCp2PanelAutoGuidelines create(
			ICp2Pattern autoPattern,
			String buttonDescriptionPattern,
			Dimension buttonSizeGr,
			int buttonDistanceGr,
			Color buttonBackground,
			Color buttonForeground,
			Font buttonFont,
			ButtonSecondAction buttonSecondAction,
			Direction direction,			
			Sorting sorting,
            int imageGap,
            ICp2Button.ImgScaleType imgScaleType,
            int imgSizeX,
            int imgSizeY,
            ICp2Button.ImgSource imgSource,
            ILookAndFeelColors locLafColors) {
		return new TCp2PanelAutoGuidelines(autoPattern, buttonDescriptionPattern, buttonSizeGr, buttonDistanceGr, buttonBackground, buttonForeground, buttonFont, buttonSecondAction, direction, sorting, imageGap, imgScaleType, imgSizeX, imgSizeY, imgSource, locLafColors);
	}
	
	/**
	 * Builds an independent pattern and button size while sharing the remaining values with other.
	 */
	static TCp2PanelAutoGuidelines createCopy(ICp2Panel.ICp2PanelAutoGuidelines other) {
		ICp2Pattern autoPattern = null;
		try {
			// The pattern is duplicated by printing it with toString and parsing that text back,
			// so the copy owns a separate pattern object; a null pattern stays null. A parse
			// failure is rethrown as an IllegalArgumentException carrying neither message nor
			// cause.
			autoPattern = other.getAutoPattern()!=null ? TCp2Pattern.createFromPatternString(other.getAutoPattern().toString()) : null;		
		} catch (ECp2Exception e) {
			throw new IllegalArgumentException();
		}
		
		// new Dimension(...) needs a non-null button size; colours, font, enums and look-and-feel
		// colours are passed on by reference.
		return new TCp2PanelAutoGuidelines(autoPattern,
				other.getButtonDescriptionPattern(),
				new Dimension(other.getButtonSizeGr()),
				other.getButtonDistanceGr(),
				other.getButtonBackground(),
				other.getButtonForeground(),
				other.getButtonFont(),
				other.getButtonSecondAction(),
				other.getDirection(),				
				other.getSorting(),
				other.getImageGap(),
				other.getImgScaleType(),
				other.getImgSizeX(), 
				other.getImgSizeY(),
				other.getImgSource(),
				other.getLafColors()
				);
	}
	
	@Override
	public ICp2Pattern getAutoPattern() {
		return autoPattern;
	}

	@Override
	public String getButtonDescriptionPattern() {
		return buttonDescriptionPattern;
	}

	@Override
	public Dimension getButtonSizeGr() {
		return buttonSizeGr;
	}

	@Override
	public int getButtonDistanceGr() {
		return buttonDistanceGr;
	}

	@Override
	public Color getButtonBackground() {
		return buttonBackground;
	}

	@Override
	public Color getButtonForeground() {
		return buttonForeground;
	}

	@Override
	public Font getButtonFont() {
		return buttonFont;
	}
	
	@Override
	public int getImageGap() {
		return imageGap;
	}

	@Override
	public ButtonSecondAction getButtonSecondAction() {
		return buttonSecondAction;
	}

	@Override
	public Direction getDirection() {
		return direction;
	}

	@Override
	public Sorting getSorting() {
		return sorting;
	}

	@Override
	public ICp2Button.ImgScaleType getImgScaleType() {
		return imgScaleType;
	}

	@Override
	public int getImgSizeX() {
		return imgSizeX;
	}

	@Override
	public int getImgSizeY() {
		return imgSizeY;
	}

	@Override
	public ICp2Button.ImgSource getImgSource() {
		return imgSource;
	}
	
	/**
	 * Setters store the given references with no copy or null check, so a Dimension passed to
	 * setButtonSizeGr stays shared with the caller.
	 */
	void setAutoPattern(ICp2Pattern autoPattern) {
		this.autoPattern = autoPattern;
	}
	
	void setButtonBackground(Color buttonBackground) {
		this.buttonBackground = buttonBackground;
	}
	
	void setButtonDescriptionPattern(String buttonDescriptionPattern) {
		this.buttonDescriptionPattern = buttonDescriptionPattern;
	}
	
	void setButtonDistanceGr(int buttonDistanceGr) {
		this.buttonDistanceGr = buttonDistanceGr;
	}
	
	void setButtonFont(Font buttonFont) {
		this.buttonFont = buttonFont;
	}
	
	void setButtonForeground(Color buttonForeground) {
		this.buttonForeground = buttonForeground;
	}
	
	void setButtonSizeGr(Dimension buttonSizeGr) {
		this.buttonSizeGr = buttonSizeGr;
	}
	
	void setDirection(Direction direction) {
		this.direction = direction;
	}
	
	void setSorting(Sorting sorting) {
		this.sorting = sorting;
	}
	
	void setImageGap(int imageGap) {
		this.imageGap = imageGap;
	}
	
	void setButtonSecondAction(ButtonSecondAction buttonSecondAction) {
		this.buttonSecondAction = buttonSecondAction;
	}

	void setImgScaleType(ICp2Button.ImgScaleType imgScaleType) {
		this.imgScaleType = imgScaleType;
	}
	
	void setImgSizeX(int imgSizeX) {
		this.imgSizeX = imgSizeX;
	}
	
	void setImgSizeY(int imgSizeY) {
		this.imgSizeY = imgSizeY;
	}
	
	void setImgSource(ICp2Button.ImgSource imgSource) {
		this.imgSource = imgSource;
	}

	@Override
	public ILookAndFeelColors getLafColors() {
		return locLafColors;
	}
}
