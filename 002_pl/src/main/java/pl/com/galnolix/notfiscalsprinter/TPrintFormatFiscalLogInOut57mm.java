/*
 * Builds the fixed layout of a 57 mm operator log-in/log-out printout as an ordered array of
 * sections, each holding lines and text fields created through TDocumentFormatFactory. The
 * constructor builds every section in turn, using the local cursors i, j and k. These cursors are
 * reset to zero at the start of each section, so all coordinates are relative to that section's
 * top-left corner, and the cursor's final value becomes the section height. Dynamic fields are
 * named "uf_…" and get their text elsewhere, while static fields print the literal label. Both the
 * log-in and the log-out title are built as separate named sections. The IDocumentFormat getters
 * only return values fixed at construction.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

final class TPrintFormatFiscalLogInOut57mm implements IDocumentFormat
{
  /**
   * Full-width lines span x 0 to 136. Text fields are inset 2 pixels on each side, giving a width
   * of 132.
   */
  private final static int PAPER_WIDTH = 136; //w pikselach
  
  /**
   * Holds a single copy name. getCopiesNames returns this static array itself, so every instance
   * shares it.
   */
  private static final String[] copies =
  {
    "ORYGINAŁ"
  };
  
  /**
   * Filled once by the constructor. Sections keep the order in which they were added.
   */
  private final IDocumentFormatSection[] sectionsTab;
  
  /**
   * Private, so getInstance is the only way to obtain a layout.
   */
  private TPrintFormatFiscalLogInOut57mm()
  {
    final LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
    // Reused buffer for one section's fields. Each section copies it with fieldsAsTab and then
    // clears it. Clearing before createSection would give the section no fields, and not clearing
    // would carry the fields into the next section.
    final LinkedList<IDocumentFormatFieldBase> sectionFields = new LinkedList<IDocumentFormatFieldBase>();
    // przygotuj czcionki
    final Font baseFont = new Font("Tahoma", Font.PLAIN, 7);
    final Font boldFont = new Font("Tahoma", Font.BOLD, 7);
    final Font boldHeaderFont = new Font("Tahoma", Font.BOLD, 8);
    // Line height is the font size plus 2 pixels of spacing: 7 gives 9 for the base and bold
    // fonts, and 8 gives 10 for the header font.
    final int baseFontHieght = baseFont.getSize() + 2;
    final int boldFontHeight = boldFont.getSize() + 2;
    final int boldHeaderFontHeight = boldHeaderFont.getSize() + 2;
    // zmienne pomocnicze
    int i, j, k;
    // sekcja ogólna
    i = 0;
    j = 0;
    k = 0;
    // Draws the top edge of the frame at y = 9 / 2 = 4 (integer division), across the whole width.
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, i + (boldFontHeight / 2)), new Point(PAPER_WIDTH, i + (boldFontHeight / 2)), 1));
    i = i + boldFontHeight;
    // The side lines run from the top edge at y 4 down to the section bottom at y 9, so they meet
    // the side lines of the next section.
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, j + (boldFontHeight / 2)), new Point(0, i), 1));
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, j + (boldFontHeight / 2)), new Point(PAPER_WIDTH, i), 1));
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), i, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    // sekcja z nazwą sklepu
    i = 0;
    j = 0;
    k = 0;
    // The shop name is centred in bold, starting at x 2 with width 132.
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
            new Point(k + 2, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            boldFont, PAPER_WIDTH - 4, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    j = j + boldFontHeight;
    // Side lines cover the full 9-pixel row, continuing the frame. This section is typed TableLine
    // rather than Basic.
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(k, i), new Point(k, j), 1));
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, i), new Point(PAPER_WIDTH, j), 1));
    sections.add(TDocumentFormatFactory.createSection("ds_ShopName",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableLine));
    sectionFields.clear();
    // sekcja z adresem sklepu i NIP-em
    i = 0;
    j = 0;
    k = 0;
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
            new Point(k + 2, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH - 4, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // Address rows sit at y 0 and 9, and the NIP row at y 18.
    j = j + baseFontHieght;
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress2",
            new Point(k + 2, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH - 4, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    j = j + baseFontHieght;
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
            new Point(k + 2, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, 20, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // k = 22, which is the label width 20 plus a 2-pixel gap. The NIP value starts there with
    // width 136 − 22 − 2 = 112.
    k = k + 20 + 2;
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH - k - 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // j = 18 + 11 = 29; the extra 2 pixels separate the last text row from the bottom edge.
    j = j + (baseFontHieght + 2);
    // Returns k to 0 so the closing lines start at the left edge.
    k = k - 22;
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(k, i), new Point(k, j), 1));
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, i), new Point(PAPER_WIDTH, j), 1));
    // The bottom edge at y 29 closes the frame. The next line adds 5, making the section 34 pixels
    // high with a gap under the frame.
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(k, j), new Point(PAPER_WIDTH, j), 1));
    j = j + 5;
    // "ds_General" is used for three sections of this layout, so section names are not unique
    // here.
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    // nagłówek logowania operatora
    i = 0;
    j = 0;
    k = 0;
    // The title is centred across the full width with no inset.
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("LOGOWANIE OPERATORA",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            boldHeaderFont, PAPER_WIDTH, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    // Height is 2 × 10 = 20, which leaves one empty header-font line below the title.
    j = j + (boldHeaderFontHeight * 2);
    sections.add(TDocumentFormatFactory.createSection("ds_HeaderLogIn",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    // nagłówek wylogowania operatora
    i = 0;
    j = 0;
    k = 0;
    // Same shape as the log-in title, but with its own section name.
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("WYLOGOWANIE OPERATORA",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            boldHeaderFont, PAPER_WIDTH, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    j = j + (boldHeaderFontHeight * 2);
    sections.add(TDocumentFormatFactory.createSection("ds_HeaderLogOut",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    // nagłówki nazwy kasjera, indeks kasjera, data i czas, numer kasy
    i = 0;
    j = 0;
    k = 0;
    // nazwa kasjera
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Imię i nazwisko:",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CashierName",
            new Point(k + (PAPER_WIDTH / 2), j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    // Rows fall at y 0, 9, 18 and 27, leaving j at 36 after the fourth row.
    j = j + baseFontHieght;
    // identyfikator kasjera
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Identyfikator:",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CashierId",
            new Point(k + (PAPER_WIDTH / 2), j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    j = j + baseFontHieght;
    // data i czas
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Data i czas:",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateTime",
            new Point(k + (PAPER_WIDTH / 2), j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    j = j + baseFontHieght;
    // numer kasy
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName",
            new Point(k + (PAPER_WIDTH / 2), j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    j = j + baseFontHieght;
    // druga linia podziału
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(k, j + 3), new Point(PAPER_WIDTH, j + 3), 1));
    j = j + 6;
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    // przypisz sekcje
    sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
  }
  
  
  /**
   * Copies the current fields into an array of exact size. Each section therefore keeps its own
   * array, unaffected by the later clear() of the shared list.
   */
  private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields)
  {
    return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
  }
  
  private static TPrintFormatFiscalLogInOut57mm instance = null;
  
  /**
   * Each call builds a new layout object and stores it in instance, replacing the previous one.
   */
  static TPrintFormatFiscalLogInOut57mm getInstance()
  {
    instance = new TPrintFormatFiscalLogInOut57mm();
    return instance;
  }
  
  public String[] getCopiesNames()
  {
    return copies;
  }
  
  public IDocumentFormatSection[] getSections()
  {
    return sectionsTab;
  }
  
  public int getWidth()
  {
    return PAPER_WIDTH;
  }
  
  public boolean getFitToPageWidth()
  {
    // Always reports false.
    return false;
  }
  
  public int getFormatVersion() {
    // Constant layout version 1.
    return 1;
  }
}
