/*
 * Describes the printed layout of a drawer status report as an IDocumentFormat: an ordered array
 * of named sections, each holding lines and text fields placed by x/y coordinates, plus a section
 * height. The first getInstance call picks Polish or English from a language code. The private
 * constructor then builds the whole section array once, through versionPl or versionEn. Those
 * builders append fields into one reused list, snapshot it with fieldsAsTab, pass the snapshot to
 * TDocumentFormatFactory.createSection and clear the list before starting the next section. Later
 * getInstance calls return the same object whatever language they pass, and the interface getters
 * hand out that prebuilt array together with fixed values: one copy, width 216, fit to page width
 * and format version 1.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Font;
import java.awt.Point;
import java.util.LinkedList;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase.EDocFieldAnchorType;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText.EDocFormatTextJustify;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection.ESectionType;

/**
 * Holds one prebuilt layout. The constructor is private, so instances come only from getInstance,
 * and every getter returns data fixed at construction time.
 */
public class TPrintFormatDrawerStatusReportTalos implements IDocumentFormat {

  /**
   * Copy-name list returned by getCopiesNames: a single entry holding one space, so the format
   * declares exactly one copy. The array is static and is handed out directly, so a caller that
   * writes into it changes it for every later caller.
   */
  private static final String[] copies = {" "};
  /**
   * Cached singleton. It is null until the first getInstance call, then keeps that object, and the
   * language chosen on that first call, for the life of the class.
   */
  private static TPrintFormatDrawerStatusReportTalos instance = null;

  /**
   * Sections in print order as produced by versionPl or versionEn. It is assigned once in the
   * constructor and returned as-is by getSections.
   */
  private final IDocumentFormatSection[] sectionsTab;

  /**
   * Picks the layout by a case-insensitive match on the language code, so "EN" or "En" selects
   * English just as "en" does. The argument must not be null: equalsIgnoreCase is called on it
   * directly, and a null value throws NullPointerException before any section is built.
   */
  private TPrintFormatDrawerStatusReportTalos(String language) {
    if (language.equalsIgnoreCase("pl")) {
      sectionsTab = sectionsAsTab(versionPl());
    } else if (language.equalsIgnoreCase("en")) {
      sectionsTab = sectionsAsTab(versionEn());
    } else {
      // Any other code, such as "de" or an empty string, falls back to the Polish layout instead
      // of failing.
      sectionsTab = sectionsAsTab(versionPl());
    }
  }

  /**
   * Builds ten Polish sections in print order: the header, a totals block, the native-currency
   * total and its item line, a foreign-currency block, the partial-receive counterparts of those
   * three, a counters block and the footer. Each section restarts its own y at 0 or 6. Its height
   * is the y reached after the last row plus a 10 or 11 gap. A single fields list is reused, and
   * every section is turned into an array before the list is cleared.
   */
  private LinkedList<IDocumentFormatSection> versionPl() {
    
    // y is the running top edge inside the current section, dY the row step, x the right edge of
    // the value column and borderOffset the inset of labels and of the right border. They are
    // reset to the same values before nearly every row, so each block can be read or moved without
    // depending on the one above.
    int y, dY, borderOffset, x;

    LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
    LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

    // In java.awt.Font, style 2 is ITALIC and style 1 is BOLD. Row text is therefore 12-point
    // italic Arial and the title is 14-point bold Arial, and both Font objects are shared by all
    // fields of this layout.
    Font fontNorm = new Font("Arial", 2, 12);
    Font fontBold = new Font("Arial", 1, 14);

    y = 0;
    dY = 16;
    borderOffset = 1;
    x = 214;
    // Four lines frame the title: a top edge from x=0 to x = 214 + 1 = 215, left and right edges
    // 15 units tall, and a bottom edge at y=15.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    // Left edge of the title frame, a vertical line at x=0 from y=0 to 15.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(
            0, y + 15), 3));
    // The title box starts at (1, 1), inside the frame, and is calWith(1, 214) = 213 wide with
    // centered text, so it spans the space between the left line at 0 and the right line at 215.
    fields.addLast(TDocumentFormatFactory.createTextStatic("RAPORT STANU KASY",
            new Point(1, y + 1), EDocFieldAnchorType.atLeftTop, fontBold,
            calWith(1, x), EDocFormatTextJustify.Center));
    // Right edge at x=215, the same x + borderOffset used for every full-width line below.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(x + borderOffset,
            y), new Point(x + borderOffset, y + 15), 3));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y + 15),
            new Point(x + borderOffset, y + 15), 3));
    // Skips past the frame: 16 for the title row and then 6 more below it, so the first data row
    // starts at y=22.
    y += dY;
    y += 6;

    dY = 16;
    x = 214;
    borderOffset = 1;
    // Header rows split at x2=80. The label runs from x=1 with width 79, and the value runs from
    // x=80 to 214 with width 134, right-justified so values end flush with the right margin.
    int x2 = 80;
    // The label box is calWith(1, 80) = 79 wide and left-justified; the trailing space in the text
    // is part of the printed label.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwisko: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // This value key is identical in both language builders; only the static labels differ between
    // versions.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_NazwiskoKasjera", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    // Advance one row. With this step the header rows land at y=22, 38, 54, 70 and 86, and y ends
    // at 102.
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasjera: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // Label and value share the same y with the atLeftTop anchor, so their top edges line up on
    // the row.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasy: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    // The short report date goes in the header; the footer prints a separate long-date key.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Data: ", new Point(
            borderOffset, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DataRaportuKrotka", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    // Fifth and last header row, at y=86.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Pocz. zmiany: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DataPoczatkuZmiany", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    // y is 102 here. The closing line is drawn across the full width, from x=0 to 215.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    // The 10-unit gap after the line makes the header height 112, which createSection receives as
    // the section height. Adding rows or changing dY changes that height through y.
    y += 10;
    sections.add(TDocumentFormatFactory.createSection(
            "ds_DrawerStatusHeader", fieldsAsTab(fields), y,
            ESectionType.Basic));
    // Clearing does not affect the section just created, because fieldsAsTab copied the references
    // into a new array. Without the clear, the next section would also contain every header field.
    fields.clear();



    // The totals block restarts at y=0 and moves the split to x2=148, so labels get 147 units and
    // values only 214 - 148 = 66 units, right-justified.
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 0;
    // First totals row at y=0: the label runs from x=1 and the value spans x=148 to 214.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Utarg: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Przych\u00f3d: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Rozch\u00f3d: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Wp\u0142aty: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Wyp\u0142aty: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Wp\u0142. za rach: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_WplatyZaRachunki", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Utarg bez zwrot\u00f3w: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_Utarg_bez_zwrotow", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    // After seven rows at y=0, 16, 32, 48, 64, 80 and 96, y is 112, where the closing line goes.
    y += dY;

    // The closing line ends at x + borderOffset = 215, matching the right edge of the title frame.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    
    // Height 112 + 10 = 122 for this section.
    y += 10;
    sections.add(TDocumentFormatFactory.createSection(
            "ds_DrawerStatusContentNormal", fieldsAsTab(fields), y,
            ESectionType.Basic));
    fields.clear();
    
  
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    // Native-currency total row: three fields share one line, with the label at x=1, the currency
    // name at x=66 and the sum in the value column.
    y = 0;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // The name box starts at borderOffset + 65 = 66, but its width is calWith(1, 148) = 147, so
    // the box stretches to x=213. Because it is left-justified, a short name sits right after the
    // label.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // The sum is right-justified in the 66-unit value column and ends at x=214, like every other
    // value.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    // Only 10 is added here, not dY, so this one-row section is 10 high, less than the 16-unit row
    // step used elsewhere.
    y += 10;
    
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentCurrencyNativeHeader", fieldsAsTab(fields), y,
      ESectionType.Basic));    
    fields.clear();
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    // Item sections start at y=6, leaving a 6-unit gap above the row instead of a separating line.
    y = 6;
    // The payment-method name is indented by 15 to x=16, under the currency total. Its width still
    // comes from calWith(1, 148).
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaSrodekPlatniczyNazwa", new Point(borderOffset + 15, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // The payment-method value uses the same 66-unit right-justified column as the totals.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaSrodekPlatniczyWartosc", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    // 6 + 11 gives a section height of 17.
    y += 11;

    // This section is typed TableLine instead of Basic and holds a single name/value pair.
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentCurrencyNativeItems", fieldsAsTab(fields), y,
      ESectionType.TableLine));
    fields.clear();
    
    
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    // Foreign-currency block: a total row at y=6 and an indented cash row at y=22. The first label
    // reuses the text of the native total.
    y = 6;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaObcaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // The foreign currency name uses the same 66 offset as the native one, and its sum starts at
    // x=148.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaObcaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    // The cash label is indented by 15 to x=16, the same indent as the native payment-method
    // names.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Got\u00f3wka: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaObcaGotowka", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(x2, x), EDocFormatTextJustify.Right));
    // 22 + 10 gives height 32. This two-row block is also typed TableLine.
    y += 10;
        
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentCurrencyForeign", fieldsAsTab(fields), y,
      ESectionType.TableLine));    
    fields.clear();
    
    
    
    

    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // The partial-receive header opens with a full-width line at y=6 and places its row 10 below
    // it, at y=16.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
      new Point(x + borderOffset, y), 3));
    y += 10;
    // The currency name and sum follow on the same row as this label, using the same 66 and 148
    // offsets as the plain currency total.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory cz\u0119\u015bciowe: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    // Height 16 + 10 = 26.
    y += 10;
    
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentPartialReceiveNativeHeader", fieldsAsTab(fields), y,
      ESectionType.Basic));    
    fields.clear();
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // Partial-receive item row: the indented name at x=16 and the value at x=148, both at y=6.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa", new Point(borderOffset + 15, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    // Same geometry as the native item line: one row at 6 and a height of 17.
    y += 11;

    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentPartialReceiveNativeItems", fieldsAsTab(fields), y,
      ESectionType.TableLine));
    fields.clear();
    
    
    

    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    // Mirrors the foreign-currency block with the partial-receive keys: rows at 6 and 22, height
    // 32.
    y = 6;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory cz\u0119\u015bciowe: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaObcaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaObcaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    // Second row of the partial-receive foreign block, at y=22 with the 15-unit indent.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Got\u00f3wka: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaObcaGotowka", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(x2, x), EDocFormatTextJustify.Right));
    y += 10;
        
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentPartialReceiveForeign", fieldsAsTab(fields), y,
      ESectionType.TableLine));    
    fields.clear();    
    
    

        
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // Counters block: a separating line at y=6, then fourteen rows starting at y=16, all with the
    // 147/66 column split.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
      new Point(x + borderOffset, y), 3));
    y += 10;
    // First counter row at y=16, 10 units below the separating line.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilo\u015b\u0107 wp\u0142. za rach.: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscWplatZaRachunki", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 wp\u0142. za rach.: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscWplatZaRachunki", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilo\u015b\u0107 sprzed. PrePaid: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscSprzedanychPrepaid", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 sprzed. PrePaid: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscSprzedanychPrepaid", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilo\u015b\u0107 anul. paragon\u00f3w: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscAnulowanychParagonow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 anul. paragon\u00f3w: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscAnulowanychParagonow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 zwr\u00f3conych opak.: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscZwroconychOpakowan", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 sprzed. opak.: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscSprzedanychOpakowan", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    
    // The label ends with "W tym", which the English builder renders as "therein"; it introduces
    // the two rows below, whose labels start at x=16.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 rabat\u00f3w. W tym ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscRabatow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    // Indented sub-row for percentage discounts, with its value in the usual column at x=148.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Rab. procentowe: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_RabatyProcentowe", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Rab. kwotowe: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_RabatyKwotowe", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    
    // The storno counters return to the left margin at x=1 after the two indented discount rows.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilo\u015b\u0107 storn. pozycji: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscStornowanychPozycji", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Warto\u015b\u0107 storn. pozycji: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscStornowanychPozycji", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Ilo\u015b\u0107 paragon\u00f3w: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscParagonow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;

    // After fourteen rows y = 16 + 14 × 16 = 240, where the closing line is drawn.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    
    // Height 240 + 10 = 250.
    y += 10;
    sections.add(TDocumentFormatFactory.createSection(
            "ds_DrawerStatusContentNormal", fieldsAsTab(fields), y,
            ESectionType.Basic));
    fields.clear();
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    // The footer splits at x2=90, giving labels 89 units and values 124 units. It restarts at y=0
    // with rows at 0 and 16.
    x2 = 90;
    y = 0;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Data wyk.: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    // The long-date key sits in the 124-wide value box from x=90, right-justified.
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;

    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 90;
    // The program label text is fixed; only the version value comes from a key.
    fields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (wer.): ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WersjaProgramu", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    // Closing line at y=32.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    y += 10;
    // The line at y=32 and a 10-unit gap give a footer height of 42.
    sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter",
            fieldsAsTab(fields), y, ESectionType.Basic));
    fields.clear();

    // The constructor converts this list with sectionsAsTab; the list itself is not kept.
    return sections;
  }

  /**
   * English counterpart of versionPl: the same ten sections with the same names, keys,
   * coordinates, fonts, types and heights, differing only in static label text. Any code that
   * fills the keys therefore works with either language.
   */
  private LinkedList<IDocumentFormatSection> versionEn() {
    int y, dY, borderOffset, x;

    LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
    LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();

    Font fontNorm = new Font("Arial", 2, 12);
    Font fontBold = new Font("Arial", 1, 14);

    y = 0;
    dY = 16;
    borderOffset = 1;
    x = 214;
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y), new Point(
            0, y + 15), 3));
    // Same framed title box as in the Polish version: 213 wide and centered, between the lines at
    // x=0 and x=215.
    fields.addLast(TDocumentFormatFactory.createTextStatic("FUND STATUS REPORT",
            new Point(1, y + 1), EDocFieldAnchorType.atLeftTop, fontBold,
            calWith(1, x), EDocFormatTextJustify.Center));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(x + borderOffset,
            y), new Point(x + borderOffset, y + 15), 3));
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y + 15),
            new Point(x + borderOffset, y + 15), 3));
    // y reaches 22 before the first header row, as in versionPl.
    y += dY;
    y += 6;

    dY = 16;
    x = 214;
    borderOffset = 1;
    int x2 = 80;
    // English header labels get the same 79-unit column as the Polish ones, with values
    // right-justified in 134 units.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Name: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_NazwiskoKasjera", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Cashier No.: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Cash reg. No.: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Date: ", new Point(
            borderOffset, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DataRaportuKrotka", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 80;
    // Last header row at y=86, holding the shift start key.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Shift start: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_DataPoczatkuZmiany", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    y += 10;
    // Header height 112: the 22-unit title area, five 16-unit rows and a 10-unit gap.
    sections.add(TDocumentFormatFactory.createSection(
            "ds_DrawerStatusHeader", fieldsAsTab(fields), y,
            ESectionType.Basic));
    fields.clear();



    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 0;
    // The totals restart at y=0 with x2=148. Seven rows plus the line and gap give the same height
    // of 122 as in the Polish block.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Take: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Utarg",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Income: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Przychod",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Disbursement: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Rozchod",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Payments: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wplaty",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory.createTextStatic("Payouts: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_Wyplaty",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Payments for bills: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_WplatyZaRachunki", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    // Seventh totals row at y=96; the closing line follows at 112.
    fields.addLast(TDocumentFormatFactory
            .createTextStatic("Take without returns: ", new Point(borderOffset,
                            y), EDocFieldAnchorType.atLeftTop, fontNorm,
                    calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
            "uf_Utarg_bez_zwrotow", new Point(x2, y),
            EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
            EDocFormatTextJustify.Right));
    y += dY;

    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    
    y += 10;
    sections.add(TDocumentFormatFactory.createSection(
            "ds_DrawerStatusContentNormal", fieldsAsTab(fields), y,
            ESectionType.Basic));
    fields.clear();
    
  
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 0;
    // Native total row with the currency name at x=66 and the sum at x=148, height 10 as in
    // versionPl.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += 10;
    
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentCurrencyNativeHeader", fieldsAsTab(fields), y,
      ESectionType.Basic));    
    fields.clear();
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // Native item row at y=6, indented to x=16, height 17, typed TableLine.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaSrodekPlatniczyNazwa", new Point(borderOffset + 15, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaRodzimaSrodekPlatniczyWartosc", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += 11;

    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentCurrencyNativeItems", fieldsAsTab(fields), y,
      ESectionType.TableLine));
    fields.clear();
    
    
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // The foreign block reuses "Total cash: " for its first row at y=6 and "Cash: " for the
    // indented second row at y=22; height 32.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaObcaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaObcaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WalutaObcaGotowka", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(x2, x), EDocFormatTextJustify.Right));
    y += 10;
        
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentCurrencyForeign", fieldsAsTab(fields), y,
      ESectionType.TableLine));    
    fields.clear();
    
    
    
    

    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
      new Point(x + borderOffset, y), 3));
    y += 10;
    // The partial-receive header keeps the Polish layout: a line at 6, the row at 16 and a height
    // of 26.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += 10;
    
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentPartialReceiveNativeHeader", fieldsAsTab(fields), y,
      ESectionType.Basic));    
    fields.clear();
    
    
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // Partial-receive item row with the same geometry as the native item line.
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa", new Point(borderOffset + 15, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += 11;

    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentPartialReceiveNativeItems", fieldsAsTab(fields), y,
      ESectionType.TableLine));
    fields.clear();
    
    
    

    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    // Partial-receive foreign block with rows at 6 and 22 and a height of 32.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaObcaNazwa", new Point(borderOffset + 65, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaObcaSuma", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_OdbCzWalutaObcaGotowka", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm,
      calWith(x2, x), EDocFormatTextJustify.Right));
    y += 10;
        
    sections.add(TDocumentFormatFactory.createSection(
      "ds_DrawerStatusContentPartialReceiveForeign", fieldsAsTab(fields), y,
      ESectionType.TableLine));    
    fields.clear();    
    
    

        
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 148;
    y = 6;
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
      new Point(x + borderOffset, y), 3));
    y += 10;
    // Counters block with fourteen rows from y=16. The longer English labels share the same
    // 147-unit label column as the Polish ones.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Quant. of paym. for bills: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscWplatZaRachunki", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Val. of payments for bills: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscWplatZaRachunki", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of sold PrePaids: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscSprzedanychPrepaid", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Value of sold PrePaids: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscSprzedanychPrepaid", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Num. of cancel. receipts: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscAnulowanychParagonow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled receipts: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscAnulowanychParagonow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Value of ret. packages: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscZwroconychOpakowan", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Value of sold packages: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscSprzedanychOpakowan", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    
    // Introduces the two indented discount rows below it, matching the Polish "W tym" label.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Value of discounts, therein ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscRabatow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    // Indented to x=16 like its Polish counterpart.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Percent discounts: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_RabatyProcentowe", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Amount discounts: ",
      new Point(borderOffset + 15, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_RabatyKwotowe", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of canceled items: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscStornowanychPozycji", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Value of canceled items: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WartoscStornowanychPozycji", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createTextStatic("Quantity of receipts: ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_IloscParagonow", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;

    // Closing line at y=240, giving a section height of 250 after the gap.
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    
    y += 10;
    sections.add(TDocumentFormatFactory.createSection(
            "ds_DrawerStatusContentNormal", fieldsAsTab(fields), y,
            ESectionType.Basic));
    fields.clear();
    
    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 90;
    y = 0;
    // The footer uses x2=90 with two rows at 0 and 16 and a closing line at 32, for a height of
    // 42.
    fields.addLast(TDocumentFormatFactory.createTextStatic("Date of prepare: ",
            new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
            fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
            new Point(x2, y), EDocFieldAnchorType.atLeftTop, fontNorm,
            calWith(x2, x), EDocFormatTextJustify.Right));
    y += dY;

    dY = 16;
    x = 214;
    borderOffset = 1;
    x2 = 90;
    // The program label is fixed; the version value comes from the same key as in the Polish
    // footer.
    fields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 (ver.): ",
      new Point(borderOffset, y), EDocFieldAnchorType.atLeftTop,
      fontNorm, calWith(borderOffset, x2), EDocFormatTextJustify.Left));
    fields.addLast(TDocumentFormatFactory.createTextDynamic(
      "uf_WersjaProgramu", new Point(x2, y),
      EDocFieldAnchorType.atLeftTop, fontNorm, calWith(x2, x),
      EDocFormatTextJustify.Right));
    y += dY;
    
    fields.addLast(TDocumentFormatFactory.createLine(new Point(0, y),
            new Point(x + borderOffset, y), 3));
    y += 10;
    sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter",
            fieldsAsTab(fields), y, ESectionType.Basic));
    fields.clear();

    return sections;
  }

  // width between two x positions, never negative
  int calWith(int x1, int x2) {
    // Subtracts the start from the end, so calWith(80, 214) = 134. A reversed pair such as
    // calWith(214, 80) gives -134, which the clamp turns into 0; equal arguments give 0 as well.
    int result = x2 - x1;
    if (result < 0)
      result = 0;
    return result;
  }

  /**
   * Estimates a width as point size × character count × 2, so a 12-point font and 5 characters
   * give 12 × 5 × 2 = 120.
   */
  int fontToWith(Font f, int textLength) {
    return f.getSize() * textLength * 2;
  }

  /**
   * Copies the list into a new array of the same size, index by index, keeping field order.
   * Because the array is a separate object, clearing the source list afterwards leaves the
   * section's fields intact. An empty list gives an empty array.
   */
  private IDocumentFormatFieldBase[] fieldsAsTab(
          LinkedList<IDocumentFormatFieldBase> fields) {
    IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields
            .size()];
    for (int i = 0; i < fieldsTab.length; i++)
      fieldsTab[i] = fields.get(i);
    return fieldsTab;
  }

  /**
   * Same conversion for sections: order is preserved, so the array lists sections in the order the
   * builder added them.
   */
  private IDocumentFormatSection[] sectionsAsTab(
          LinkedList<IDocumentFormatSection> sections) {
    IDocumentFormatSection[] sectionTab = new IDocumentFormatSection[sections
            .size()];
    for (int i = 0; i < sectionTab.length; i++)
      sectionTab[i] = sections.get(i);

    return sectionTab;
  }

  /**
   * Lazily creates the single instance. Only the first call's language is used; getInstance("pl")
   * followed by getInstance("en") still returns the Polish layout.
   */
  public static TPrintFormatDrawerStatusReportTalos getInstance(
          String language) {
    if (instance == null) {
      instance = new TPrintFormatDrawerStatusReportTalos(language);
    }
    return instance;
  }

  @Override
  public String[] getCopiesNames() {
    // Returns the shared static array itself, not a copy.
    return copies;
  }

  @Override
  public IDocumentFormatSection[] getSections() {
    // Returns the constructor's array directly, so every call sees the same array object.
    return sectionsTab;
  }

  @Override
  public int getWidth() {
    // Layout width 216. The right border lines sit at x = 214 + 1 = 215, just inside this width.
    return 216;
  }

  @Override
  public boolean getFitToPageWidth() {
    // Always true for this format.
    return true;
  }

  @Override
  public int getFormatVersion() {
    // Fixed format version 1 for every instance.
    return 1;
  }
}
