/*
 * Mutable ICp2Button implementation holding a button's grid position and size, colours, font,
 * description, action and image settings. The full constructor is private, so instances come only
 * from three static factories. create takes every value, createDefault fills in a preset product
 * button, and createCopy duplicates another ICp2Button. Package-private setters let code in this
 * package change any field after creation. The getters return the stored objects themselves, so
 * changing a returned Point or Dimension changes the button.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

//!Implementacja przycisku
class TCp2Button implements ICp2Button
{

  private ButtonTypeDef buttonType;
  /**
   * Position and size are counted in grid cells of the panel, not in pixels.
   */
  private Point posGr;
  private Dimension sizeGr;
  private Color background;
  private Color foreground;
  private Font font;
  private String description;
  private String action;
  private int imageGap;
  private ImgScaleType imgScaleType;
  private int imgSizeX;
  private int imgSizeY;
  private ImgSource imgSource;
  private String imgFile;
  
//-----------------------------------------------------------------------------

  //!Właściwy konstruktor
  private TCp2Button(
    ButtonTypeDef pButtonType, Point pPosGr, Dimension pSizeGr, Color pBackground,
    Color pForeground,	Font pFont, String pDescription, String pAction, int pImageGap,
    ImgScaleType pImgScaleType, int pImgSizeX, int pImgSizeY, ImgSource pImgSource,
    String pImgFile)
  {
    super();
    // No argument is checked, so nulls and negative sizes are stored as given.
    buttonType = pButtonType;
    posGr = pPosGr;
    sizeGr = pSizeGr;
    background = pBackground;
    foreground = pForeground;
    font = pFont;
    description = pDescription;
    action = pAction;
    imageGap = pImageGap;
    imgScaleType = pImgScaleType;
    imgSizeX = pImgSizeX;
    imgSizeY = pImgSizeY;
    imgSource = pImgSource;
    imgFile = pImgFile;
  }

  //!Utworzenie nowego przycisku
  static TCp2Button create(
    ButtonTypeDef pButtonType, Point pPosGr, Dimension pSizeGr, Color pBackground,
    Color pForeground, Font pFont, String pDescription, String pAction, int pImageGap,
    ImgScaleType pImgScaleType, int pImgSizeX, int pImgSizeY, ImgSource pImgSource,
    String pImgFile)
  {
    // Objects are passed through without copying, so the caller's Point, Dimension, Color and Font
    // stay shared with the new button.
    return new TCp2Button(
      pButtonType, pPosGr, pSizeGr, pBackground, pForeground, pFont, pDescription,
      pAction, pImageGap, pImgScaleType, pImgSizeX, pImgSizeY, pImgSource, pImgFile);
  }

  //!Utworzenie domyślnego przycisku
  static TCp2Button createDefault()
  {
    // Preset item button at cell (0,0) spanning 3 by 2 cells. Because hasalpha is true, 0x35404040
    // gives grey 64,64,64 at alpha 0x35, about 53 of 255 or roughly 21% opaque. Text is white
    // 13-point Calibri, the image is 30 by 30 from the barcode scaled with aspect, and imgFile is
    // empty since the source is not a file.
    return new TCp2Button(
      ButtonTypeDef.Item, new Point(0, 0), new Dimension(3, 2), new Color(0x35404040, true),
      Color.WHITE,	new Font("Calibri", Font.PLAIN, 13), "Towar", "1001", -65, ImgScaleType.ButtonSizeWithAspect,
      30, 30, ImgSource.AutoByBarcode, "");
  }

  //!Utworzenie kopii przycisku
  static TCp2Button createCopy(ICp2Button pButton)
  {
    // Point and Dimension are copied, so moving or resizing the copy leaves the source button
    // alone. Color, Font and String values stay shared references. A null pButton, or a null
    // position or size, throws NullPointerException here.
    return new TCp2Button(
      pButton.getButtonType(), new Point(pButton.getPosGr()), new Dimension(pButton.getSizeGr()),
      pButton.getBackground(), pButton.getForeground(),	pButton.getFont(), pButton.getDescription(),
      pButton.getAction(), pButton.getImageGap(),
      pButton.getImgScaleType(), pButton.getImgSizeX(), pButton.getImgSizeY(), pButton.getImgSource(),
      pButton.getImgFile());
  }

//-----------------------------------------------------------------------------

  //!Zwraca akcję przycisku
  @Override
  public String getAction()
  {
    return action;
  }

  //!Zwraca kolor tła
  @Override
  public Color getBackground()
  {
    return background;
  }

  //!Zwraca typ przycisku
  @Override
  public ButtonTypeDef getButtonType()
  {
    return buttonType;
  }

  //!Zwraca opis przycisku
  @Override
  public String getDescription()
  {
    return description;
  }

  //!Zwraca czcionkę opisu
  @Override
  public Font getFont()
  {
    return font;
  }

  //!Zwraca kolor opisu
  @Override
  public Color getForeground()
  {
    return foreground;
  }

  //!Zwraca pozycję przycisku na gridzie
  @Override
  public Point getPosGr()
  {
    // Returns the stored Point itself, so mutating it moves the button without going through
    // setPosGr.
    return posGr;
  }

  //!Zwraca wielkość przycisku na gridzie
  @Override
  public Dimension getSizeGr()
  {
    // Returns the stored Dimension itself, with the same sharing as getPosGr.
    return sizeGr;
  }

//-----------------------------------------------------------------------------

  void setAction(String pAction)
  {
    action = pAction;
  }

  void setBackground(Color pBackground)
  {
    background = pBackground;
  }

  void setButtonType(ButtonTypeDef pButtonType)
  {
    buttonType = pButtonType;
  }

  void setDescription(String pDescription)
  {
    description = pDescription;
  }

  void setFont(Font pFont)
  {
    font = pFont;
  }

  void setForeground(Color pForeground)
  {
    foreground = pForeground;
  }

  /**
   * Stores the reference without copying, so later changes to that Point by the caller move this
   * button too.
   */
  void setPosGr(Point pPosGr)
  {
    posGr = pPosGr;
  }

  void setSizeGr(Dimension pSizeGr)
  {
    sizeGr = pSizeGr;
  }

  void setImageGap(int pImageGap)
  {
    imageGap = pImageGap;
  }

  void setImgScaleType(ImgScaleType pImgScaleType)
  {
    imgScaleType = pImgScaleType;
  }

  void setImgSizeX(int pImgSizeX)
  {
    imgSizeX = pImgSizeX;
  }

  void setImgSizeY(int pImgSizeY)
  {
    imgSizeY = pImgSizeY;
  }

  /**
   * Changing the source leaves imgFile as it was, because each field is kept independently.
   */
  void setImgSource(ImgSource pImgSource)
  {
    imgSource = pImgSource;
  }

  void setImgFile(String pImgFile)
  {
    imgFile = pImgFile;
  }

  @Override
  public int getImageGap()
  {
    return imageGap;
  }

  @Override
  public ImgScaleType getImgScaleType()
  {
    return imgScaleType;
  }

  @Override
  public int getImgSizeX()
  {
    return imgSizeX;
  }

  @Override
  public int getImgSizeY()
  {
    return imgSizeY;
  }

  @Override
  public ImgSource getImgSource()
  {
    return imgSource;
  }

  @Override
  public String getImgFile()
  {
    return imgFile;
  }

}
