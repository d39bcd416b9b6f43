/*
 * Holds the fonts and two size values for a document list, set once through the constructor and
 * exposed through getters with no setters.
 */
package pl.com.galnolix.appbasegui.config;

import java.awt.Font;

public class TDocumentListFont {
  /**
   * These 12-point plain defaults are always overwritten by the only constructor, even with null,
   * so they never reach a getter.
   */
  private Font fontLabel = new Font( "Default", Font.PLAIN, 12 );
  private Font fontTable = new Font( "Default", Font.PLAIN, 12 );
  private Font fontTextField = new Font( "Default", Font.PLAIN, 12 );
  
  /**
   * Both sizes are stored as given, without range checks; zero or negative values pass through
   * unchanged.
   */
  private int scrollBarSize = 0;
  private int rowExtraSize = 0;

  public TDocumentListFont(
    Font fontLabel,
    Font fontTable,
    Font fontTextField,
    int scrollBarSize,
    int rowExtraSize
  ) {
    this.fontLabel = fontLabel;
    this.fontTable = fontTable;
    this.fontTextField = fontTextField;
    this.scrollBarSize = scrollBarSize;
    this.rowExtraSize = rowExtraSize;
  }

  public Font getFontLabel() {
    return fontLabel;
  }

  public Font getFontTable() {
    return fontTable;
  }

  public Font getFontTextField() {
    return fontTextField;
  }

  public int getScrollBarSize() {
    return scrollBarSize;
  }

  public int getRowExtraSize() {
    return rowExtraSize;
  }

  
}
