/*
 * Builds the fixed layout of a 57 mm card-issue confirmation as an ordered array of sections of
 * lines and text fields made through TDocumentFormatFactory. It opens with the same framed shop
 * name, address and NIP block as the log-in/out layout, then a title, a card number and issue date
 * block, and three free-text blocks for header, content and footer. Each free-text block is a
 * TableLine section with one "if_…" field followed by a field-less TableFooter section of the same
 * name. The local cursors i, j and k give coordinates relative to the current section, and the
 * final j is the section height. getInstance builds the layout lazily on the first call and then
 * keeps returning that one object.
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

class TPrintFormatNewCardPCLConfirmation57 implements IDocumentFormat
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
   * Filled once by the constructor, in the order the sections were added.
   */
  private final IDocumentFormatSection[] sectionsTab;
  
  /**
   * Public, so new layouts can also be created outside getInstance, each one independent of the
   * cached instance.
   */
  public TPrintFormatNewCardPCLConfirmation57()
  {
    final LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
    // Reused buffer for one section's fields. It is copied by fieldsAsTab and cleared after each
    // createSection, so no field carries over into the next section.
    final LinkedList<IDocumentFormatFieldBase> sectionFields = new LinkedList<IDocumentFormatFieldBase>();
    // przygotuj czcionki
    final Font baseFont = new Font("Tahoma", Font.PLAIN, 7);
    final Font smallFont = new Font("Tahoma", Font.PLAIN, 6);
    final Font baseItalicFont = new Font("Tahoma", Font.ITALIC, 7);
    final Font boldFont = new Font("Tahoma", Font.BOLD, 7);
    final Font boldHeaderFont = new Font("Tahoma", Font.BOLD, 8);
    // Line height is the font size plus 2 pixels: base, italic and bold give 9, small gives 8, and
    // header gives 10.
    final int baseFontHieght = baseFont.getSize() + 2;
    final int smallFontHieght = smallFont.getSize() + 2;
    final int baseItalicFontHeight = baseItalicFont.getSize() + 2;
    final int boldFontHeight = boldFont.getSize() + 2;
    final int boldHeaderFontHeight = boldHeaderFont.getSize() + 2;
    // zmienne pomocnicze
    int i, j, k;
    // sekcja ogólna
    i = 0;
    j = 0;
    k = 0;
    // Top edge of the frame at y = 9 / 2 = 4. The side lines below run from y 4 to 9 to meet the
    // next section.
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, i + (boldFontHeight / 2)), new Point(PAPER_WIDTH, i + (boldFontHeight / 2)), 1));
    i = i + boldFontHeight;
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(0, j + (boldFontHeight / 2)), new Point(0, i), 1));
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, j + (boldFontHeight / 2)), new Point(PAPER_WIDTH, i), 1));
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), i, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    // sekcja z nazwą sklepu
    i = 0;
    j = 0;
    k = 0;
    // The shop name is centred in bold, starting at x 2 with width 132, in a 9-pixel TableLine
    // section.
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
            new Point(k + 2, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            boldFont, PAPER_WIDTH - 4, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    j = j + boldFontHeight;
    // Side lines cover the full row so the frame continues down the page.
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
    // k = 20 + 2 = 22. The NIP value starts there with width 136 − 22 − 2 = 112.
    k = k + 20 + 2;
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH - k - 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    // j = 18 + 11 = 29, which leaves 2 pixels between the NIP row and the bottom edge.
    j = j + (baseFontHieght + 2);
    // Returns k to 0 so the closing lines start at the left edge.
    k = k - 22;
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(k, i), new Point(k, j), 1));
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, i), new Point(PAPER_WIDTH, j), 1));
    // The bottom edge at y 29 closes the frame. The next line adds 5, making the section 34 high.
    sectionFields.addLast(TDocumentFormatFactory.createLine(new Point(k, j), new Point(PAPER_WIDTH, j), 1));
    j = j + 5;
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    
    // nagłówek wydruku 
    i = 0;
    j = 0;
    k = 0;
    // The title is centred across the full width, and its section is 10 + 5 = 15 pixels high.
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Potwierdzenie wydania karty",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            boldHeaderFont, PAPER_WIDTH, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Center));
    j = j + boldHeaderFontHeight + 5;
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    
    // sekcja ogólnych informacji
    j = 0;
    k = 0;
    // numer karty
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Numer karty:",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardCode",
            new Point(k + (PAPER_WIDTH / 2), j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    j = j + baseFontHieght;
    // data wystawienia
    sectionFields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
            new Point(k, j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Left));
    sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CardCreateDate",
            new Point(k + (PAPER_WIDTH / 2), j), 
            IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
            baseFont, PAPER_WIDTH / 2, 
            IDocumentFormatFieldText.EDocFormatTextJustify.Right));
    // Rows fall at y 0 and 9, so j ends at 18. The next line adds a 5-pixel gap, making the
    // section 23 high.
    j = j + baseFontHieght;
    j = j + 5;
    sections.add(TDocumentFormatFactory.createSection("ds_General",
            fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.Basic));
    sectionFields.clear();
    
    // sekcja tekstu nagłówka
    i = 0;
    j = 0;
    {
      // One left-justified text field at x 2, width 132, on a 9-pixel row. Both boldFontHeight and
      // baseFontHieght equal 9.
      sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("if_HeaderText",
              new Point(i + 2, j), 
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
              baseFont, PAPER_WIDTH - (2 * 2), 
              IDocumentFormatFieldText.EDocFormatTextJustify.Left));
      j = j + boldFontHeight;
      // The TableLine section carries the field.
      sections.add(TDocumentFormatFactory.createSection("ds_HeaderTab",
              fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableLine));
      // The clear comes before the second createSection, so the TableFooter section of the same
      // name gets no fields but keeps height 9.
      sectionFields.clear();
      sections.add(TDocumentFormatFactory.createSection("ds_HeaderTab",
              fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableFooter));
    }
        
    // sekcja tekstu treści
    i = 0;
    j = 0;
    {
      // Same pattern as the header block: one 9-pixel TableLine row with the field, then an empty
      // TableFooter section.
      sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("if_ContentText",
              new Point(i + 2, j), 
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
              baseFont, PAPER_WIDTH - (2 * 2), 
              IDocumentFormatFieldText.EDocFormatTextJustify.Left));
      j = j + boldFontHeight;
      sections.add(TDocumentFormatFactory.createSection("ds_ContentTab",
              fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableLine));
      sectionFields.clear();
      sections.add(TDocumentFormatFactory.createSection("ds_ContentTab",
              fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableFooter));
    }
        
    // sekcja tekstu stopki
    i = 0;
    j = 0;
    {
      // Same pattern for the footer text. This is the last section built, so it prints after
      // everything above.
      sectionFields.addLast(TDocumentFormatFactory.createTextDynamic("if_FooterText",
              new Point(i + 2, j), 
              IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, 
              baseFont, PAPER_WIDTH - (2 * 2), 
              IDocumentFormatFieldText.EDocFormatTextJustify.Left));
      j = j + boldFontHeight;
      sections.add(TDocumentFormatFactory.createSection("ds_FooterTab",
              fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableLine));
      sectionFields.clear();
      sections.add(TDocumentFormatFactory.createSection("ds_FooterTab",
              fieldsAsTab(sectionFields), j, IDocumentFormatSection.ESectionType.TableFooter));
    }
        
    // przypisz sekcje
    sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
  }
  
  
  /**
   * Copies the fields into an array of exact size. Each section keeps its own array, even after
   * the shared list is cleared.
   */
  private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields)
  {
    return fields.toArray(new IDocumentFormatFieldBase[fields.size()]);
  }
  
  private static TPrintFormatNewCardPCLConfirmation57 instance = null;
  
  /**
   * The first call builds the layout. Every later call returns that same object, so the
   * constructor runs only once through this path.
   */
  static TPrintFormatNewCardPCLConfirmation57 getInstance()
  {
    if (instance == null) {
      instance = new TPrintFormatNewCardPCLConfirmation57();
    }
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
  
  /**
   * Always reports false.
   */
  public boolean getFitToPageWidth()
  {
    return false;
  }
  
  /**
   * Constant layout version 1.
   */
  public int getFormatVersion() {
    return 1;
  }
}
