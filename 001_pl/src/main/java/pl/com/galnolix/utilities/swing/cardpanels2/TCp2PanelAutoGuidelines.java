/*
 * Bundles the settings used when a panel is in auto mode: the pattern, an HTML description
 * template, button grid size and spacing, colours, font, a second-action mode, direction, image
 * gap and image scale, size and source. Instances come from createDefault, from create with
 * caller-supplied values, or from createCopy, which rebuilds the pattern from its string form.
 * TCp2Panel uses createCopy for other implementations and when deriving child panels. Each field
 * has a plain getter and a package-private setter with no checks, so values such as null or
 * negative sizes are stored as given.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Dimension;

class TCp2PanelAutoGuidelines implements ICp2Panel.ICp2PanelAutoGuidelines {

	private ICp2Pattern autoPattern;
	private String buttonDescriptionPattern;
	private Dimension buttonSizeGr;
	private int buttonDistanceGr;
	private java.awt.Color buttonBackground;
	private java.awt.Color buttonForeground;
	private java.awt.Font buttonFont;
	private int imageGap;
	private Direction direction;
	private ButtonSecondAction buttonSecondAction;
	private ICp2Button.ImgScaleType imgScaleType;
	private int imgSizeX;
	private int imgSizeY;
	private ICp2Button.ImgSource imgSource;
	
	/**
	 * Parameter order differs from field order: second action comes before direction and image gap
	 * after it, so positional calls must follow this list.
	 */
	private TCp2PanelAutoGuidelines(ICp2Pattern autoPattern, String buttonDescriptionPattern, Dimension buttonSizeGr, int buttonDistanceGr,
										java.awt.Color buttonBackground, java.awt.Color buttonForeground, java.awt.Font buttonFont,
										ButtonSecondAction buttonSecondAction,
										Direction direction, int imageGap,
										ICp2Button.ImgScaleType imgScaleType, int imgSizeX, int imgSizeY, ICp2Button.ImgSource imgSource) {
		this.autoPattern = autoPattern;
		this.buttonDescriptionPattern = buttonDescriptionPattern;
		this.buttonSizeGr = buttonSizeGr;
		this.buttonDistanceGr = buttonDistanceGr;
		this.buttonBackground = buttonBackground;
		this.buttonForeground = buttonForeground;
		this.buttonFont = buttonFont;
		this.buttonSecondAction = buttonSecondAction;
		this.direction = direction;
		this.imageGap = imageGap;
		this.imgScaleType = imgScaleType;
		this.imgSizeX = imgSizeX;
		this.imgSizeY = imgSizeY;
		this.imgSource = imgSource;
	}
	
	static TCp2PanelAutoGuidelines createDefault() {
		// Defaults: pattern from TCp2Pattern.createPatternGroupList, 2 by 2 grid buttons with no
		// spacing and no image gap, left-to-right direction, no second action, no image source,
		// images scaled to button size keeping aspect at 30 by 30. Both colours use hasalpha true,
		// so the top byte of each int becomes the alpha value instead of being forced opaque.
		return new TCp2PanelAutoGuidelines(TCp2Pattern.createPatternGroupList(), 
								"<HTML><p align=\"center\">_name_<br><font color=\"#FF0033\">_price_zł.</font></p>", 
								new Dimension(2,2), 
								0, 
								new java.awt.Color(0xC4404040, true), 
								new java.awt.Color((int)0xFFFFFF00, true),
								new java.awt.Font("Calibri", java.awt.Font.PLAIN, 14),
								ButtonSecondAction.None, 
								Direction.LeftToRight, 
								0,
								ICp2Button.ImgScaleType.ButtonSizeWithAspect,
								30, 
								30, 
								ICp2Button.ImgSource.None
							);
	}
	

	/**
	 * Stores every argument by reference, with no copying, unlike createCopy.
	 */
	static TCp2PanelAutoGuidelines create(ICp2Pattern autoPattern, String buttonDescriptionPattern, Dimension buttonSizeGr, int buttonDistanceGr,
							java.awt.Color buttonBackground, java.awt.Color buttonForeground, java.awt.Font buttonFont,
							ButtonSecondAction buttonSecondAction,
							Direction direction, int imageGap,
							ICp2Button.ImgScaleType imgScaleType, int imgSizeX, int imgSizeY, ICp2Button.ImgSource imgSource) {
		return new TCp2PanelAutoGuidelines(autoPattern, buttonDescriptionPattern, buttonSizeGr, buttonDistanceGr, 
				buttonBackground, buttonForeground, buttonFont, buttonSecondAction, direction, imageGap, imgScaleType, imgSizeX, imgSizeY, imgSource);
	}

	/**
	 * Works from any implementation: the pattern is rebuilt by parsing its toString form with
	 * TCp2Pattern.createFromPatternString, and a null pattern stays null. The button size gets a
	 * new Dimension, so a null size throws NullPointerException, while the string, colours and
	 * font are shared by reference.
	 */
	static TCp2PanelAutoGuidelines createCopy(ICp2Panel.ICp2PanelAutoGuidelines autoGuidelines) {
		TCp2Pattern autoPattern = null;
		try {
			autoPattern = (autoGuidelines.getAutoPattern() != null) ? TCp2Pattern.createFromPatternString(autoGuidelines.getAutoPattern().toString()) : null;
		} catch (ECp2Exception e) {
			// A failure to parse the pattern string is rethrown as an IllegalArgumentException
			// with no message and without the original cause.
			throw new IllegalArgumentException();
		}
		return new TCp2PanelAutoGuidelines(autoPattern, autoGuidelines.getButtonDescriptionPattern(), 
				new Dimension(autoGuidelines.getButtonSizeGr()), autoGuidelines.getButtonDistanceGr(), 
				autoGuidelines.getButtonBackground(), autoGuidelines.getButtonForeground(), autoGuidelines.getButtonFont(), 
				autoGuidelines.getButtonSecondAction(),
				autoGuidelines.getDirection(), autoGuidelines.getImageGap(),
				autoGuidelines.getImgScaleType(), autoGuidelines.getImgSizeX(), autoGuidelines.getImgSizeY(), autoGuidelines.getImgSource());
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
		// Returns the stored Dimension itself, so changes made by the caller reach these
		// guidelines.
		return buttonSizeGr;
	}
	@Override
	public int getButtonDistanceGr() {
		return buttonDistanceGr;
	}
	@Override
	public java.awt.Color getButtonBackground() {
		return buttonBackground;
	}
	@Override
	public java.awt.Color getButtonForeground() {
		return buttonForeground;
	}
	@Override
	public java.awt.Font getButtonFont() {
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
	 * TCp2Panel.createChildAuto calls this on a fresh copy to give a child its own pattern; the
	 * pattern is stored as passed.
	 */
	void setAutoPattern(ICp2Pattern autoPattern) {
		this.autoPattern = autoPattern;
	}

	void setButtonBackground(java.awt.Color buttonBackground) {
		this.buttonBackground = buttonBackground;
	}

	void setButtonDescriptionPattern(String buttonDescriptionPattern) {
		this.buttonDescriptionPattern = buttonDescriptionPattern;
	}

	void setButtonDistanceGr(int buttonDistanceGr) {
		this.buttonDistanceGr = buttonDistanceGr;
	}

	void setButtonFont(java.awt.Font buttonFont) {
		this.buttonFont = buttonFont;
	}

	void setButtonForeground(java.awt.Color buttonForeground) {
		this.buttonForeground = buttonForeground;
	}

	/**
	 * Keeps the caller's Dimension by reference, so later changes to that object change these
	 * guidelines.
	 */
	void setButtonSizeGr(Dimension buttonSizeGr) {
		this.buttonSizeGr = buttonSizeGr;
	}

	void setDirection(Direction direction) {
		this.direction = direction;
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

	/**
	 * Like the other setters, stores the value without validation, null included.
	 */
	void setImgSource(ICp2Button.ImgSource imgSource) {
		this.imgSource = imgSource;
	}

}
