/*
 * Builds one fixed A4 print layout for a correcting invoice and hands it out through the
 * IDocumentFormat methods. The constructor creates the fonts, then builds the layout block by
 * block. For each block it adds fields to a reusable list, copies them into an array with
 * fieldsAsTab, wraps that array with TDocumentFormatFactory.createSection and appends the section
 * to a second list. At the end it stores all sections as an array. getInstance creates the single
 * object on first use. The interface methods return the stored sections, the two copy names, a
 * width of 1950, fit-to-width true and version 1. Dynamic fields are created from key names alone,
 * such as uf_DocNumber or if_LineLp, while static fields carry their literal text.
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
 * TPrintFormatRefundInvoice - klasa implementująca
 * format wydruku faktury korygującej.
 */
final class TPrintFormatRefundInvoice implements IDocumentFormat {

    /**
     * Copy names returned by getCopiesNames, in this order: index 0 is "ORYGINAŁ" and index 1 is
     * "KOPIA". Only the reference is final. getCopiesNames hands out this very array, so every
     * caller sees the same array object.
     */
    private final static String copies[] = new String[]{
        "ORYGINAŁ",
        "KOPIA"
    };
    /**
     * Holds the object built by getInstance. It stays null until the first getInstance call, so
     * the whole layout is built on first use rather than when the class is loaded.
     */
    private static TPrintFormatRefundInvoice instance = null;
    /**
     * Sections in the order the constructor appended them. The array is assigned once, as the
     * constructor's last step, and getSections returns it as it is.
     */
    private final IDocumentFormatSection sectionsTab[];

    /**
     * Every x coordinate here is on the same 1950-wide scale that getWidth reports, with y offsets
     * measured inside each section. Each block fills fields, turns it into a section and clears
     * the list. A block that skips the clear passes its fields on to the next section as well.
     */
    private TPrintFormatRefundInvoice() {
        // Collects the finished sections in page order. It is turned into sectionsTab only after
        // the last block.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        // Scratch list reused by every block. fieldsAsTab copies whatever it holds at that moment,
        // so any field left over from an earlier block would appear again in the next section.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
        // Sizes are in points and the names do not track them: fontNormal12 is 10 pt, fontNormal13
        // is 11 pt and fontNormal14 is 12 pt. fontNormalCursiveBold and fontNormalCursiveBold14
        // are italic only, 11 and 12 pt.
        Font fontSmallCursive = new Font("Arial", Font.ITALIC, 7);
        Font fontSmallNormal = new Font("Arial", Font.PLAIN, 8);
        Font fontNormal = new Font("Arial", Font.PLAIN, 9);
        Font fontNormalBold = new Font("Arial", Font.BOLD, 9);
        Font fontNormalCursive = new Font("Arial", Font.ITALIC, 9);
        Font fontNormal12 = new Font("Arial", Font.PLAIN, 10);
        Font fontNormalBold12 = new Font("Arial", Font.BOLD, 10);
        Font fontNormalCursiveBold = new Font("Arial", Font.ITALIC, 11);
        Font fontNormal14 = new Font("Arial", Font.PLAIN, 12);
        Font fontNormalCursiveBold14 = new Font("Arial", Font.ITALIC, 12);
        Font fontBig = new Font("Arial", Font.PLAIN, 14);
        Font fontNormal13 = new Font("Arial", Font.PLAIN, 11);
        Font fontNormalBold13 = new Font("Arial", Font.BOLD, 11);
        //
        // ns_PrintA4: format wydruku A4
        //
        // naglowek sprzedawcy: nazwa, adres, telefon, NIP, konto
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(0, 0), EDocFieldAnchorType.atLeftTop, fontNormal, 1950, EDocFormatTextJustify.Left));
        // The seller header has three rows at y 0, 40 and 80, each ending at 1950. For example,
        // the phone starts at 1280 with width 670 (1280 + 670 = 1950), and the bank account starts
        // at 630 with width 1320. The static labels sit just left of their values with a 10-unit
        // gap.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(0, 40), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 1200, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:", new Point(1210, 40), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 60, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone", new Point(1280, 40), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 670, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(0, 80), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 60, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(70, 80), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 450, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:", new Point(530, 80), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 90, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount", new Point(630, 80), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 1320, EDocFormatTextJustify.Left));

        // The last row of this block starts at y 80, and 120 is passed as the section's numeric
        // size. The section is of Basic type.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 120, ESectionType.Basic));
        fields.clear();

        // -> Adnotacja o numerze rejestrowym BDO
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer rejestrowy BDO:", new Point(0, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 300, EDocFormatTextJustify.Left));
        // The value starts at 310 after the 300-wide label, and 310 + 1640 = 1950, so this one
        // small-font row spans the full page width.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_bdo", new Point(310, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, 1640, EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_Bdo", fieldsAsTab(fields), 38, ESectionType.Basic));
        fields.clear();

        // A single full-width rule at y 0, 0..1950, placed in a section of its own with 40. It
        // separates the seller header from the title block.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(1950, 0), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 40, ESectionType.Basic));
        fields.clear();

        // -> Numer dokumentu, data wystawienia, data sprzedazy...
        fields.addLast(TDocumentFormatFactory.createTextStatic("Faktura VAT nr ", new Point(940, 0), EDocFieldAnchorType.atRightTop, fontBig, 940, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(950, 0), EDocFieldAnchorType.atLeftTop, fontBig, 700, EDocFormatTextJustify.Left));

        // The copy-name field is given no text of its own. It sits at 1660 with width 290, ending
        // at 1950, right-justified in the same 14 pt font as the title.
        fields.addLast(TDocumentFormatFactory.createCopyName(new Point(1660, 0), EDocFieldAnchorType.atLeftTop, fontBig, 290, EDocFormatTextJustify.Right));

        // Date rows are at y 90, 150 and 210, 60 apart. Labels are 12 pt plain at x 0 with width
        // 430, and values are 12 pt italic at 440. The right-hand pairs use 980 for the label and
        // 1350 for the value, and the value's width of 600 ends at 1950.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0, 90), EDocFieldAnchorType.atLeftTop, fontNormal14, 430, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point(440, 90), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold14, 530, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(980, 90), EDocFieldAnchorType.atLeftTop, fontNormal14, 330, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point(1350, 90), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold14, 600, EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:", new Point(0, 150), EDocFieldAnchorType.atLeftTop, fontNormal14, 430, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale", new Point(440, 150), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold14, 530, EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Data oryg. faktury:", new Point(0, 210), EDocFieldAnchorType.atLeftTop, fontNormal14, 430, EDocFormatTextJustify.Left));
        // The y 210 row pairs uf_BaseDocDate and uf_BaseDocNumber, labelled as the date and number
        // of the original invoice, in the same left/right arrangement as the y 90 row.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseDocDate", new Point(440, 210), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold14, 530, EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Nr oryg. faktury:", new Point(980, 210), EDocFieldAnchorType.atLeftTop, fontNormal14, 330, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BaseDocNumber", new Point(1350, 210), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold14, 600, EDocFormatTextJustify.Left));

        // The last row starts at y 210, and this Basic section is given 300.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 300, ESectionType.Basic));
        fields.clear();

        // naglowki ramek: sprzedawca oraz nabywca/platnik
        int top = 0;
        // top is 0 and never changes. Every y in this block is top plus an offset, so the whole
        // caption strip moves with this one value. Each caption is a horizontal line at top + 30
        // with two 15-unit ticks down to top + 45, forming an open bracket. The left bracket spans
        // 0..950 and the right one 1000..1950, leaving a 50-unit gap.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, top + 30), new Point(950, top + 30), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, top + 30), new Point(0, top + 45), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(950, top + 30), new Point(950, top + 45), 1));
        // The seller caption is looked up by the key "TPrintFormatInvoice.Sprzedawca" through
        // Messages, whereas the buyer caption is a literal. It spans 360..590 and is centered, so
        // its midpoint of 475 is the midpoint of the 0..950 frame.
        fields.addLast(TDocumentFormatFactory.createTextStatic(Messages.getInstance().getString("TPrintFormatInvoice.Sprzedawca"), new Point(360, top), EDocFieldAnchorType.atLeftTop, fontNormal13, 230, EDocFormatTextJustify.Center));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, top + 30), new Point(1950, top + 30), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, top + 30), new Point(1000, top + 45), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, top + 30), new Point(1950, top + 45), 1));
        // The span 1330..1620 has its midpoint at 1475, the middle of the 1000..1950 frame, so
        // this caption is centered over the right bracket just as the seller caption is over the
        // left one.
        fields.addLast(TDocumentFormatFactory.createTextStatic("nabywca/płatnik", new Point(1330, top), EDocFieldAnchorType.atLeftTop, fontNormal13, 290, EDocFormatTextJustify.Center));

        // The strip's lowest point is the tick ends at y 45, and the section is given 45.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 45, ESectionType.Basic));
        fields.clear();

        //*************************************************************************************************************//
        // +----------------------------------------------------------------+
        // ds_ShopNameA4             -> uf_ShopName | uf_TaxPayerName
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(20, 0), EDocFieldAnchorType.atLeftTop, fontNormalBold13, 925, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 50), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(950, 0), new Point(950, 50), 1));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TaxPayerName", new Point(1020, 0), EDocFieldAnchorType.atLeftTop, fontNormalBold13, 925, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 0), new Point(1000, 52), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 52), 1));

        // Unlike the Basic sections around it, this name row is given the TableLine type, with 50.
        sections.add(TDocumentFormatFactory.createSection("ds_ShopNameA4", fieldsAsTab(fields), 50, ESectionType.TableLine));
        fields.clear();

        // +----------------------------------------------------------------+
        // adres i NIP sprzedawcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress", new Point(20, 0), EDocFieldAnchorType.atLeftTop, fontNormal13, 925, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:", new Point(20, 50), EDocFieldAnchorType.atLeftTop, fontNormal13, 90, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(115, 50), EDocFieldAnchorType.atLeftTop, fontNormal13, 830, EDocFormatTextJustify.Left));

        // The bottom rule at y 110 plus the two sides running from 0 to 110 close the left frame
        // below the name row.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 110), new Point(950, 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(950, 0), new Point(950, 110), 1));

        // +----------------------------------------------------------------+
        // adres i NIP nabywcy/platnika
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TaxPayerAddress", new Point(1020, 0), EDocFieldAnchorType.atLeftTop, fontNormal13, 925, EDocFormatTextJustify.Left));
        // The buyer frame has no static "NIP:" label, so the uf_TaxPayerNip text uses the full 925
        // width starting at 1020.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_TaxPayerNip", new Point(1020, 50), EDocFieldAnchorType.atLeftTop, fontNormal13, 925, EDocFormatTextJustify.Left));
        // The bottom rule and sides close the right frame, mirroring the left frame at 1000..1950.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 110), new Point(1950, 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 0), new Point(1000, 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 110), 1));

        // Both frames' contents share this single Basic section of 120, so the seller and buyer
        // details print side by side.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 120, ESectionType.Basic));
        fields.clear();

        // +-------------------------------------------------------------+
        // ds_AdditionalTabA4 - naglowek odbiorcy

        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 30), new Point(1950, 30), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 30), new Point(1000, 45), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 30), new Point(1950, 45), 1));
        // The span 1370..1580 centers at 1475, the middle of the 1000..1950 column.
        fields.addLast(TDocumentFormatFactory.createTextStatic("odbiorca", new Point(1370, 0), EDocFieldAnchorType.atLeftTop, fontNormal13, 210, EDocFormatTextJustify.Center));

        // The recipient sections are a TableHeader here, two TableLine rows and a TableFooter,
        // named ds_AdditionalTabA4 except for the name row, which is ds_CustomerNameA4.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTabA4", fieldsAsTab(fields), 45, ESectionType.TableHeader));
        fields.clear();

        // +-------------------------------------------------------------+
        // ds_CustomerNameA4
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 0), new Point(1000, 52), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 52), 1));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName", new Point(1020, 0), EDocFieldAnchorType.atLeftTop, fontNormalBold13, 925, EDocFormatTextJustify.Left));

        sections.add(TDocumentFormatFactory.createSection("ds_CustomerNameA4", fieldsAsTab(fields), 52, ESectionType.TableLine));
        fields.clear();

        // +-------------------------------------------------------------+
        // ds_AdditionalTabA4 - dane odbiorcy
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 0), new Point(1000, 42), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(1950, 0), new Point(1950, 42), 1));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_CustomerText", new Point(1020, 0), EDocFieldAnchorType.atLeftTop, fontNormal13, 925, EDocFormatTextJustify.Left));

        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTabA4", fieldsAsTab(fields), 42, ESectionType.TableLine));
        fields.clear();

        // +-------------------------------------------------------------+
        // ds_AdditionalTabA4 - stopka

        fields.addLast(TDocumentFormatFactory.createLine(new Point(1000, 0), new Point(1950, 0), 1));

        // fieldsAsTab returns a fresh array, so adding uf_DocNumber to the list afterwards changes
        // neither this footer's array nor its single field.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTabA4", fieldsAsTab(fields), 42, ESectionType.TableFooter));

        //**************************************************************************************************************//

        // lista pol nie jest czyszczona - linia stopki trafia tez do naglowka kolejnych stron
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(1950, 0), EDocFieldAnchorType.atRightTop, fontNormalCursive, 450, EDocFormatTextJustify.Right));
        // This NotFirstPageHeader section, given 70, holds two fields: the rule carried over from
        // the footer and the document number.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 70, ESectionType.NotFirstPageHeader));
        fields.clear();
        //
        // +----------------------------------- ds_ProductTable (naglowek) ----------------------------+
        // | Lp.  | PKWIU      | Towar               | JM | Ilość | Cena |Wartość |   Podatek       |Wartość|
        // |      |            |                     |    |       |brutto|netto   |  %   |  kwota   |brutto |
        // +--------------------------------------------------------------------------------------------+

        int a4WidthColumns[] = {90, 310, 870, 950, 1110, 1300, 1495, 1560, 1760, 1950};
        // The outer box runs from 0,0 and is 1950 wide and 110 tall. Inner dividers are drawn for
        // entries 0..8 only, because entry 9 falls on the box's right edge.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, 1950, 110, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[0], 0), new Point(a4WidthColumns[0], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[1], 0), new Point(a4WidthColumns[1], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[2], 0), new Point(a4WidthColumns[2], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[3], 0), new Point(a4WidthColumns[3], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[4], 0), new Point(a4WidthColumns[4], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[5], 0), new Point(a4WidthColumns[5], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[6], 0), new Point(a4WidthColumns[6], 110), 1));
        // This divider at 1560 starts at y 60, not 0, so it splits only the lower half of the tax
        // column into "%" and "kwota". The upper "Podatek" caption still spans both parts.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[7], 60), new Point(a4WidthColumns[7], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthColumns[8], 0), new Point(a4WidthColumns[8], 110), 1));

        // line 1
        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(5, 40), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU", new Point(a4WidthColumns[0] + 5, 40), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[1] - a4WidthColumns[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Towar", new Point(a4WidthColumns[1] + 5, 40), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[2] - a4WidthColumns[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("JM", new Point(a4WidthColumns[2] + 5, 40), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[3] - a4WidthColumns[2] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość", new Point(a4WidthColumns[3] + 5, 40), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[4] - a4WidthColumns[3] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(a4WidthColumns[4] + 5, 20), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[5] - a4WidthColumns[4] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(a4WidthColumns[4] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[5] - a4WidthColumns[4] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(a4WidthColumns[5] + 5, 20), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[6] - a4WidthColumns[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(a4WidthColumns[5] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[6] - a4WidthColumns[5] - 10, EDocFormatTextJustify.Center));
        // "Podatek" is measured from entry 6 to entry 8, so it is 1760 - 1495 - 10 = 255 wide at x
        // 1500. It sits at y 15, above the y 60 line where the divider starts.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek", new Point(a4WidthColumns[6] + 5, 15), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[8] - a4WidthColumns[6] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("%", new Point(a4WidthColumns[6] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[7] - a4WidthColumns[6] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("kwota", new Point(a4WidthColumns[7] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[8] - a4WidthColumns[7] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość", new Point(a4WidthColumns[8] + 5, 20), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[9] - a4WidthColumns[8] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(a4WidthColumns[8] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthColumns[9] - a4WidthColumns[8] - 10, EDocFormatTextJustify.Center));

        // The header box is 110 tall, and the section gets 110 + 10.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 110 + 10, ESectionType.TableHeader));
        fields.clear();
        //
        // +----------------------------------- ds_ProductTable (pozycja) -----------------------------+
        // |     1|111.222.33| Bilet miesięczny    |  4 | mies. |   33 |     30 |   23%  |      7 |     37|
        // +--------------------------------------------------------------------------------------------+
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[0] - 10, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(a4WidthColumns[0] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[1] - a4WidthColumns[0] - 10, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(a4WidthColumns[1] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[2] - a4WidthColumns[1] - 10, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(a4WidthColumns[2] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[3] - a4WidthColumns[2] - 10, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(a4WidthColumns[3] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[4] - a4WidthColumns[3] - 10, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(a4WidthColumns[4] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[5] - a4WidthColumns[4] - 10, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(a4WidthColumns[5] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[6] - a4WidthColumns[5] - 10, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(a4WidthColumns[6] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[7] - a4WidthColumns[6] - 10, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(a4WidthColumns[7] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[8] - a4WidthColumns[7] - 10, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(a4WidthColumns[8] + 5, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[9] - a4WidthColumns[8] - 10, EDocFormatTextJustify.Right));

        // Item rows take 42 each, the same row value the VAT and package tables use.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 42, ESectionType.TableLine));
        fields.clear();
        //
        // +----------------------------------- ds_ProductTable (stopka) ------------------------------+
        // | Razem zmiana:                   |        30 |           7 |         37 |                   |
        // +--------------------------------------------------------------------------------------------+
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 1), new Point(1950, 1), 1));
        // "Razem zmiana:" runs from 311 with width 950 - 310 - 5 = 635, right-justified, so it
        // ends at 946, just before the quantity column. The sums use +1/-5 padding instead of the
        // rows' +5/-10. For example, the net sum ends at 1301 + 190 = 1491, while the item net
        // value ends at 1305 + 185 = 1490.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem zmiana:", new Point(a4WidthColumns[1] + 1, 5), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[3] - a4WidthColumns[1] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(a4WidthColumns[5] + 1, 5), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[6] - a4WidthColumns[5] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(a4WidthColumns[7] + 1, 5), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[8] - a4WidthColumns[7] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(a4WidthColumns[8] + 1, 5), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthColumns[9] - a4WidthColumns[8] - 5, EDocFormatTextJustify.Right));

        // Totals go only under net value, tax amount and gross value. No totals are drawn under
        // quantity, price or rate. The section gets 100.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), 100, ESectionType.TableFooter));
        fields.clear();
        //
        // +------------------------------------ ds_VatTable (naglowek) -------------------------------+
        // | Stawka      | Zmiany w poszczególnych stawkach       |
        // | podatku     | netto       | podatek     | brutto     |
        // +--------------------------------------------------------------------------------------------+
        int a4WidthVatColumns[] = {1080, 1250, 1490, 1730, 1950};
        // The box width is worked out as 1950 - 1080 = 870, from x 1080. The box is 105 tall.
        fields.addLast(TDocumentFormatFactory.createBox(a4WidthVatColumns[0], 0, 1950 - a4WidthVatColumns[0], 105, 1, EDocFieldAnchorType.atLeftTop));
        // The divider at 1250 runs the full height. The dividers at 1490 and 1730 start at y 60,
        // so the upper caption spans all three amount columns above them.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthVatColumns[1], 0), new Point(a4WidthVatColumns[1], 105), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthVatColumns[2], 60), new Point(a4WidthVatColumns[2], 105), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthVatColumns[3], 60), new Point(a4WidthVatColumns[3], 105), 1));

        // line 1
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka", new Point(a4WidthVatColumns[0] + 5, 20), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[1] - a4WidthVatColumns[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatku", new Point(a4WidthVatColumns[0] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[1] - a4WidthVatColumns[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmiany w poszczególnych stawkach", new Point(a4WidthVatColumns[1] + 5, 10), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[4] - a4WidthVatColumns[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto", new Point(a4WidthVatColumns[1] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[2] - a4WidthVatColumns[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek", new Point(a4WidthVatColumns[2] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[3] - a4WidthVatColumns[2] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto", new Point(a4WidthVatColumns[3] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[4] - a4WidthVatColumns[3] - 10, EDocFormatTextJustify.Center));

        // The box is 105 tall, and the section is given 110 + 10.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 110 + 10, ESectionType.TableHeader));
        fields.clear();
        //
        // +------------------------------------ ds_VatTable (pozycja) --------------------------------+
        // | stawka      | netto       | podatek     | brutto     |
        // +--------------------------------------------------------------------------------------------+
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(a4WidthVatColumns[0] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthVatColumns[1] - a4WidthVatColumns[0] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(a4WidthVatColumns[1] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthVatColumns[2] - a4WidthVatColumns[1] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(a4WidthVatColumns[2] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthVatColumns[3] - a4WidthVatColumns[2] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(a4WidthVatColumns[3] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthVatColumns[4] - a4WidthVatColumns[3] - 5, EDocFormatTextJustify.Right));

        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 42, ESectionType.TableLine));
        fields.clear();
        //
        // +------------------------------------ ds_VatTable (stopka) ---------------------------------+
        //                 |  Razem:             |   13.32   |    3.32     |     16.65                    |
        // +--------------------------------------------------------------------------------------------+
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthVatColumns[0], 1), new Point(1950, 1), 1));
        // "Razem:" fills the rate column. The three totals below use 9 pt, while the rows above
        // use 8 pt.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(a4WidthVatColumns[0] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[1] - a4WidthVatColumns[0] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(a4WidthVatColumns[1] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[2] - a4WidthVatColumns[1] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(a4WidthVatColumns[2] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[3] - a4WidthVatColumns[2] - 5, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(a4WidthVatColumns[3] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthVatColumns[4] - a4WidthVatColumns[3] - 5, EDocFormatTextJustify.Right));

        // Footer section of 100, the same as the product table's footer.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), 100, ESectionType.TableFooter));
        fields.clear();

        // +------------------------------- ds_PackageTable (naglowek) --------------------------------+
        // |               Rozliczenie opakowań zwrotnych
        // +-------+------------+-------+------------------+------------------+
        // | Lp.   | Nazwa      |  Cena | Sprzedaż         | Zwroty           |
        // |       |            |       |ilość   |wartość  |ilość   |wartość  |
        // +-------+------------+-------+--------+---------+--------+---------+
        // +------------------------------- ds_PackageTable (pozycja) ---------------------------------+
        // | 1     | 1          |  4.00 |  2     | 16.00   | 3      | 15.00   |
        // +-------+------------+-------+--------+---------+--------+---------+
        // +------------------------------- ds_PackageTable (stopka) ----------------------------------+
        // |                            Razem:  |  16.00  |        |  15.00  |
        // +-----------------------------------+---------+--------+---------+
        // |                  Bilans opakowań:  |  -0.80  |
        // +-----------------------------------+---------+

        int a4WidthPackColumns[] = {0, 90, 650, 810, 970, 1130, 1290, 1450};
        // The caption is at y 0, above the table. The box starts at y 50, is 110 tall and ends at
        // 160, where all the vertical dividers also end.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rozliczenie opakowań zwrotnych", new Point(0, 0), EDocFieldAnchorType.atLeftTop, fontNormalCursive, 950, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createBox(0, 50, a4WidthPackColumns[7], 110, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[1], 50), new Point(a4WidthPackColumns[1], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[2], 50), new Point(a4WidthPackColumns[2], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[3], 50), new Point(a4WidthPackColumns[3], 160), 1));
        // The dividers at 970 and 1290 start at y 110. They split only the lower part of
        // "Sprzedaż" (810..1130) and "Zwroty" (1130..1450) into quantity and value.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[4], 110), new Point(a4WidthPackColumns[4], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[5], 50), new Point(a4WidthPackColumns[5], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[6], 110), new Point(a4WidthPackColumns[6], 160), 1));
        // Single captions are at y 90. The group captions are at y 60 and span two columns, and
        // their sub-captions are at y 110. Text uses +5 for position and -10 for width, as in the
        // product header.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.", new Point(a4WidthPackColumns[0] + 5, 90), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[1] - a4WidthPackColumns[0] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwa", new Point(a4WidthPackColumns[1] + 5, 90), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[2] - a4WidthPackColumns[1] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena", new Point(a4WidthPackColumns[2] + 5, 90), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[3] - a4WidthPackColumns[2] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż", new Point(a4WidthPackColumns[3] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[5] - a4WidthPackColumns[3] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("ilość", new Point(a4WidthPackColumns[3] + 5, 110), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[4] - a4WidthPackColumns[3] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wartość", new Point(a4WidthPackColumns[4] + 5, 110), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[5] - a4WidthPackColumns[4] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zwroty", new Point(a4WidthPackColumns[5] + 5, 60), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[7] - a4WidthPackColumns[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("ilość", new Point(a4WidthPackColumns[5] + 5, 110), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[6] - a4WidthPackColumns[5] - 10, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wartość", new Point(a4WidthPackColumns[6] + 5, 110), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[7] - a4WidthPackColumns[6] - 10, EDocFormatTextJustify.Center));

        // The header box ends at y 160, and the section is given 180.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields), 180, ESectionType.TableHeader));
        fields.clear();

        // Item fields start 2 inside their column and are 4 narrower. Only the name is
        // left-justified. The number, price, quantities and values are right-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageLp", new Point(a4WidthPackColumns[0] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[1] - a4WidthPackColumns[0] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageName", new Point(a4WidthPackColumns[1] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[2] - a4WidthPackColumns[1] - 4, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackagePrice", new Point(a4WidthPackColumns[2] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[3] - a4WidthPackColumns[2] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutQuantity", new Point(a4WidthPackColumns[3] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[4] - a4WidthPackColumns[3] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutAmount", new Point(a4WidthPackColumns[4] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[5] - a4WidthPackColumns[4] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInQuantity", new Point(a4WidthPackColumns[5] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[6] - a4WidthPackColumns[5] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInAmount", new Point(a4WidthPackColumns[6] + 2, 0), EDocFieldAnchorType.atLeftTop, fontSmallNormal, a4WidthPackColumns[7] - a4WidthPackColumns[6] - 4, EDocFormatTextJustify.Right));

        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields), 42, ESectionType.TableLine));
        fields.clear();

        // The rule spans the package table's width, 0..1450, at y 0.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(a4WidthPackColumns[7], 0), 1));
        // "Razem:" sits in the sold-quantity column (810..970), right-justified. The sums go into
        // the sold-value column (970..1130) and the returned-value column (1290..1450), so the
        // returned-quantity column has no total.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:", new Point(a4WidthPackColumns[3] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[4] - a4WidthPackColumns[3] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountOutSum", new Point(a4WidthPackColumns[4] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[5] - a4WidthPackColumns[4] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountInSum", new Point(a4WidthPackColumns[6] + 2, 5), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[7] - a4WidthPackColumns[6] - 4, EDocFormatTextJustify.Right));

        // A second rule at y 50 from 970 to 1450 starts the balance row. "Bilans opakowań:" spans
        // 650..970, from 652 with width 316, and the bold balance sits under the sold-value
        // column.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(a4WidthPackColumns[4], 50), new Point(a4WidthPackColumns[7], 50), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Bilans opakowań:", new Point(a4WidthPackColumns[2] + 2, 55), EDocFieldAnchorType.atLeftTop, fontNormal, a4WidthPackColumns[4] - a4WidthPackColumns[2] - 4, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance", new Point(a4WidthPackColumns[4] + 2, 55), EDocFieldAnchorType.atLeftTop, fontNormalBold, a4WidthPackColumns[5] - a4WidthPackColumns[4] - 4, EDocFormatTextJustify.Right));

        // The balance row starts at y 55, and this footer is given 135.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable", fieldsAsTab(fields), 135, ESectionType.TableFooter));
        fields.clear();
        //
        // +------------------------------- podsumowanie ------------------------------------------------------+
        // | Zmniejszenie:
        // |    podstawy :        200.00 zł.
        // |    podatku  :         18.00 zł.
        // | Do zwrotu:           182.00 zł.
        // | Słownie: ...
        // +--------------------------------------------------------------------------------------------------+
        // Sporządził(a)                                 |             Dokument odebrał(a)
        // +--------------------------------------------------------------------------------------------------+
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmniejszenie:", new Point(0, 60), EDocFieldAnchorType.atLeftTop, fontNormal14, 450, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("   podstawy :", new Point(0, 130), EDocFieldAnchorType.atLeftTop, fontNormal14, 650, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocVatBasic", new Point(350, 130), EDocFieldAnchorType.atLeftTop, fontNormal14, 650, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic("zł.", new Point(1010, 130), EDocFieldAnchorType.atLeftTop, fontNormal14, 100, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("   podatku  :", new Point(0, 200), EDocFieldAnchorType.atLeftTop, fontNormal14, 350, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocVat", new Point(350, 200), EDocFieldAnchorType.atLeftTop, fontNormal14, 650, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic("zł.", new Point(1010, 200), EDocFieldAnchorType.atLeftTop, fontNormal14, 100, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Do zwrotu:", new Point(0, 270), EDocFieldAnchorType.atLeftTop, fontNormal14, 350, EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal", new Point(350, 270), EDocFieldAnchorType.atLeftTop, fontNormal14, 650, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic("zł.", new Point(1010, 270), EDocFieldAnchorType.atLeftTop, fontNormal14, 100, EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("Słownie:", new Point(0, 340), EDocFieldAnchorType.atLeftTop, fontNormal14, 350, EDocFormatTextJustify.Left));
        // The amount in words starts at 340, just after the 350-wide "Słownie:" label slot, and is
        // left-justified with width 1620 on the y 340 row.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal", new Point(340, 340), EDocFieldAnchorType.atLeftTop, fontNormal14, 1620, EDocFormatTextJustify.Left));

        // The rule at y 390 spans the full page width and separates the amounts from the signature
        // area. Below it, the left half (0..970) is for the person who issued the document and the
        // right half (980..1950) for the person receiving it, each centered with width 970.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 390), new Point(1950, 390), 1));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0, 420), EDocFieldAnchorType.atLeftTop, fontNormalBold12, 970, EDocFormatTextJustify.Center));
        // On the left, the cashier name is at y 480, between the bold heading at 420 and the
        // dotted line and note lower down.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0, 480), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(0, 590), EDocFieldAnchorType.atLeftTop, fontNormal12, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(0, 565), EDocFieldAnchorType.atLeftTop, fontNormal12, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0, 620), EDocFieldAnchorType.atLeftTop, fontNormal12, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", new Point(980, 420), EDocFieldAnchorType.atLeftTop, fontNormalBold12, 970, EDocFormatTextJustify.Center));
        // On the right, the recipient name is at y 580, lower than the cashier name on the left.
        // The heading, dotted line and note use the same y values as the left column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(980, 580), EDocFieldAnchorType.atLeftTop, fontNormalCursiveBold, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................", new Point(980, 590), EDocFieldAnchorType.atLeftTop, fontNormal12, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby", new Point(980, 565), EDocFieldAnchorType.atLeftTop, fontNormal12, 970, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru faktury VAT)", new Point(980, 620), EDocFieldAnchorType.atLeftTop, fontNormal12, 970, EDocFormatTextJustify.Center));

        // The signature area is the lowest part of this block, and it is given 600 as one Basic
        // section.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 600, ESectionType.Basic));
        fields.clear();

        // stopka strony: numer strony / liczba stron
        fields.addLast(TDocumentFormatFactory.createTextStatic(" / ", new Point(950, 60), EDocFieldAnchorType.atLeftBottom, fontNormal12, 40, EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createPageNo(new Point(950, 60), EDocFieldAnchorType.atRightBottom, fontNormal12, 200, EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createPageCount(new Point(990, 60), EDocFieldAnchorType.atLeftBottom, fontNormal12, 200, EDocFormatTextJustify.Left));
        // The program note is at x 100 in 7 pt italic with width 630, on the same bottom line at y
        // 60 as the page counter.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7", new Point(100, 60), EDocFieldAnchorType.atLeftBottom, fontSmallCursive, 630, EDocFormatTextJustify.Left));
        // The PageFooter section is given 60, matching the y used by its bottom-anchored fields.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), 60, ESectionType.PageFooter));

        fields.clear();

        // The conversion runs only after the last section is appended, so the array holds every
        // section in the order createSection was called above.
        sectionsTab = sectionsAsTab(sections);
    }

    // ============ PRIVATE ===================================================
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase[] result = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = fields.get(i);
        }
        return result;
    }

    /**
     * Same copy approach for sections. It is called once, at the end of the constructor.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
        IDocumentFormatSection[] result = new IDocumentFormatSection[sections.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = sections.get(i);
        }
        return result;
    }

    // ============ PUBLIC ====================================================
    public static TPrintFormatRefundInvoice getInstance() {
        if (instance == null) {
            instance = new TPrintFormatRefundInvoice();
        }
        return instance;
    }

    // ========== INTERFACE IDocumentFormat ====================================
    @Override
    public String[] getCopiesNames() {
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        return 1950;
    }

    @Override
    public boolean getFitToPageWidth() {
        return true;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    } // getFormatVersion

}
