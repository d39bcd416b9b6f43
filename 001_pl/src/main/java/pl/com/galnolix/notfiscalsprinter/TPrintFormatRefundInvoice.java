/*
 * Builds the fixed page layout for a refund (decrease) VAT invoice once, and serves it through the
 * IDocumentFormat getters. The private constructor describes seventeen sections in print order.
 * For each one it appends positioned static text, keyed dynamic text, line and box fields to one
 * shared LinkedList. It then copies that list into an array with fieldsAsTab, passes the array to
 * TDocumentFormatFactory.createSection with a section name, height and section type, and usually
 * clears the list before the next section. getInstance creates the single instance on first use.
 * The other getters return the two copy names, the section array, the 1950-unit layout width, the
 * fit-to-page flag and format version 1.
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

/**
 * Definicja wydruku faktury zwrotu (zmniejszenia)
 */
final class TPrintFormatRefundInvoice implements IDocumentFormat {

    /**
     * Names of the two copies, returned by getCopiesNames in this order. The title row of the
     * first section reserves a 290-unit, right-justified copy-name field beside the document
     * number.
     */
    private static final String[] copies = {"ORYGINAŁ", "KOPIA"};

    /**
     * Stays null until the first getInstance call and holds the single instance after that. The
     * constructor is private, so getInstance is the only place an instance can come from.
     */
    private static TPrintFormatRefundInvoice instance = null;

    /**
     * Assigned exactly once, at the end of the constructor, from the sections list. The element
     * order is the order in which the constructor added the sections, from the general header down
     * to the page footer. getSections returns this array.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Copies the current field list into a new array of the same length, keeping insertion order.
     * An empty list gives a zero-length array. The result is a separate array, so the constructor
     * can clear the list afterwards without emptying the fields already handed to a section.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fieldList) {
        // The array is sized from the list before the loop, so the loop bound below is
        // result.length and never indexes past the list's end.
        IDocumentFormatFieldBase[] result = new IDocumentFormatFieldBase[fieldList.size()];
        for (int i = 0; i < result.length; i++) {
            // Position i in the array matches position i in the list. The order in which addLast
            // calls were made is the order the section receives its fields.
            result[i] = fieldList.get(i);
        }
        return result;
    }

    /**
     * Does the same copy for sections and is called once, on the finished list, to produce
     * sectionsTab. Section order in the array matches the order of the createSection calls.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sectionList) {
        IDocumentFormatSection[] result = new IDocumentFormatSection[sectionList.size()];
        for (int i = 0; i < result.length; i++) {
            // Element i of the array is element i of the list, so the print order set by the
            // constructor is kept.
            result[i] = sectionList.get(i);
        }
        return result;
    }

    /**
     * Lays out every section with x measured from the page's left edge, in the units where
     * getWidth reports 1950. In each section the y values start again at or near 0, so they read
     * as offsets inside that section. Each section's height is the number passed as the third
     * createSection argument. The constructor works through one mutable field list and one section
     * list that exist only while it runs.
     */
    private TPrintFormatRefundInvoice() {
        // Collects the finished sections in print order. sectionsAsTab turns it into sectionsTab
        // at the end of the constructor.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        // Reused for every section. Fields are appended, snapshotted by fieldsAsTab, and then
        // cleared, so the order of the addLast calls is the order of the fields within a section.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        final Font Arial7I = new Font("Arial", Font.ITALIC, 7);
        final Font Arial8P = new Font("Arial", Font.PLAIN, 8);
        final Font Arial9P = new Font("Arial", Font.PLAIN, 9);
        final Font Arial9B = new Font("Arial", Font.BOLD, 9);
        final Font Arial9I = new Font("Arial", Font.ITALIC, 9);
        final Font Arial10P = new Font("Arial", Font.PLAIN, 10);
        final Font Arial10B = new Font("Arial", Font.BOLD, 10);
        final Font Arial11I = new Font("Arial", Font.ITALIC, 11);
        final Font Arial12P = new Font("Arial", Font.PLAIN, 12);
        final Font Arial12I = new Font("Arial", Font.ITALIC, 12);
        final Font Arial14P = new Font("Arial", Font.PLAIN, 14);
        final Font Arial11P = new Font("Arial", Font.PLAIN, 11);
        final Font Arial11B = new Font("Arial", Font.BOLD, 11);

        //SEKCJA 0: ogólna (podstawowa)
        //dane sklepu, numer faktury z nazwą kopii, daty
        //           oraz dane sprzedawcy
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                1950,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        
        // Second header row at y=50. Address spans 0 to 1200, the "Tel.:" label 1210 to 1270, and
        // the phone value 1280 to 1950. Each fifth argument acts as the field width, leaving a
        // 10-unit gap between neighbours.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
                new Point(0, 50),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                1200,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The 60-unit label slot sits in the 10-unit gap after the 1200-wide address: it starts at
        // 1210 and ends at 1270.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Tel.:",
                new Point(1210, 50),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                60,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The phone field starts at 1280 and is 670 wide, so it ends exactly at 1950, the format
        // width.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopPhone",
                new Point(1280, 50),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                670,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Third header row at y=100. NIP label 0 to 60, NIP value 70 to 520, "Konto:" label 530 to
        // 620, bank account 630 to 1950. Again each slot leaves a 10-unit gap to the next.
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
                new Point(0, 100),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                60,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The 450-unit value ends at 520, leaving the 10-unit gap before the account label at 530.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
                new Point(70, 100),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                450,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // A 90-unit label from 530 to 620, wider than the NIP label because the word is longer.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Konto:",
                new Point(530, 100),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                90,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // 630 + 1320 = 1950, so the account number may use the rest of the row up to the format
        // width.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopBankAccount",
                new Point(630, 100),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                1320,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // A full-width horizontal rule at y=160 that separates the shop header from the invoice
        // title. The last argument is the 1 passed to every line and box in this format.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 160),
                new Point(1950, 160),
                1));

        // With a right-top anchor at x=940 and width 940, this label occupies 0 to 940 and is
        // right-justified. Its text therefore ends just left of the document number, which starts
        // at 950.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Faktura VAT nr ",
                new Point(940, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                Arial14P,
                940,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The document number runs from 950 to 1650 (950 + 700), in the same 14-point font as the
        // title label so the two read as one line.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
                new Point(950, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial14P,
                700,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Unlike the dynamic text fields, this takes no key. The factory method itself decides
        // what fills it. It spans 1660 to 1950 and is right-justified, so the copy name is flush
        // with the page's right edge.
        fields.addLast(TDocumentFormatFactory.createCopyName(
                new Point(1660, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial14P,
                290,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // Date row at y=290 with two label/value pairs: 0 to 430 and 440 to 970, then 980 to 1230
        // and 1240 to 1950. Labels are plain 12-point and values italic 12-point.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wystawienia:",
                new Point(0, 290),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                430,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value starts at 440, 10 units after the 430-wide label, and ends at 970, 10 units
        // before the next label at 980.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDate",
                new Point(440, 290),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12I,
                530,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // A 250-unit label from 980 to 1230. Its value follows at 1240.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Numer kasy:",
                new Point(980, 290),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                250,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 1240 + 710 = 1950, so this value ends at the format width.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocPosName",
                new Point(1240, 290),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12I,
                710,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The second date row, at y=350, reuses the x positions and widths of the row above, so
        // both labels and both dates line up in columns.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data sprzedaży:",
                new Point(0, 350),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                430,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Same 440 offset and 530 width as uf_DocDate, which keeps the two dates vertically
        // aligned.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocDateOfSale",
                new Point(440, 350),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12I,
                530,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The seller box runs from y=510 to 690 (510 + 180) and across the full 1950 width. This
        // is inside the section height of 750 set below, so the box is not cut off.
        fields.addLast(TDocumentFormatFactory.createBox(0, 510, 1950, 180, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));

        // The caption starts at y=480, 30 units above the box's top edge at 510. It is centred in
        // 860 to 1090 (width 230), near the middle of the 1950-wide box.
        fields.addLast(TDocumentFormatFactory.createTextStatic("sprzedawca",
                new Point(860, 480),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11P,
                230,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The same uf_ShopName key as the top row, so that value appears twice on the page. It is
        // indented 20 units inside the box, and its width of 1920 ends it at 1940, 10 units short
        // of the box's right border.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopName",
                new Point(20, 530),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11B,
                1920,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));          
        
        // Rows inside the box step down from 530 to 590 to 640 and stay within the box bottom at
        // 690.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopAddress",
                new Point(20, 590),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11P,
                1920,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // A 100-unit label at x=20. Its value follows at 130.
        fields.addLast(TDocumentFormatFactory.createTextStatic("NIP:",
                new Point(20, 640),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11P,
                100,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // 130 + 1810 = 1940, the same right limit as the other rows inside the box.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_ShopNip",
                new Point(130, 640),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11P,
                1810,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Closes the first section. fieldsAsTab snapshots the fields into a new array, and the
        // section gets the name "ds_General", a height of 750 and the Basic type.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fields),
                750,
                IDocumentFormatSection.ESectionType.Basic));
        // Empties the shared list after its contents were copied. The next section's fields then
        // start from an empty list and do not repeat the header fields.
        fields.clear();

        //SEKCJA 1: nagłówek dodatkowej tabeli (nagłówek dla danych nabywcy)
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 30),
                new Point(1950, 30),
                1));
        // Short vertical stubs at both edges, from the header's line at y=30 down to 45. 45 is
        // also this section's height, so the stubs reach its bottom edge and meet the side lines
        // of the row sections, which start at y=0.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 30),
                new Point(0, 45),
                1));
        // The right-edge stub sits at x=1950, the same x as the right side lines in the row
        // sections that follow.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 30),
                new Point(1950, 45),
                1));
        // The caption sits at y=0, above the horizontal line at y=30, and is centred in 860 to
        // 1070 (width 210).
        fields.addLast(TDocumentFormatFactory.createTextStatic("nabywca",
                new Point(860, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11P,
                210,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Header for the additional table, height 45, type TableHeader. The following TableLine
        // sections share the "ds_AdditionalTab" name family.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab",
                fieldsAsTab(fields),
                45,
                IDocumentFormatSection.ESectionType.TableHeader));
        // Cleared so that the header's line and caption are not copied into the row section.
        fields.clear();

        //SEKCJA 2: wiersz dodatkowej tabeli (wiersz dla danych nabywcy)
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0),
                new Point(0, 52),
                1));
        // Both side lines run from y=0 to 52, the same as this row section's height. Consecutive
        // rows therefore draw one unbroken border.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 0),
                new Point(1950, 52),
                1));
        // Bold 11-point text indented 20 units with width 1920, so it ends at 1940, inside the
        // side line at 1950.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_CustomerName",
                new Point(20, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11B,
                1920,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Row section, height 52, type TableLine, named "ds_AdditionalTab1". It holds the two side
        // lines and the customer name field.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab1",
                fieldsAsTab(fields),
                52,
                IDocumentFormatSection.ESectionType.TableLine));
        // Cleared before the next row definition so that its side lines are not duplicated.
        fields.clear();

        //SEKCJA 3: wiersz dodatkowej tabeli (wiersz dla dodatkowego tekstu)
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0),
                new Point(0, 42),
                1));
        // These side lines run from 0 to 42, matching this row section's height of 42, so they
        // join the border lines of neighbouring sections.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(1950, 0),
                new Point(1950, 42),
                1));
        // Same indent and width as the customer name, but plain instead of bold. The key starts
        // with "if_" where the name field's starts with "uf_".
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_CustomerText",
                new Point(20, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11P,
                1920,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Second row definition for the table, height 42, type TableLine, named "ds_AdditionalTab"
        // like the header.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab",
                fieldsAsTab(fields),
                42,
                IDocumentFormatSection.ESectionType.TableLine));
        // Cleared before the footer line is added.
        fields.clear();

        //SEKCJA 4: stopka dodatkowej tabeli (dolna linia dodatkowej tabeli)
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0),
                new Point(1950, 0),
                1));
        // Footer for the additional table, type TableFooter, height 42. Its single full-width line
        // at y=0 closes the box under the side lines of the rows above.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalTab",
                fieldsAsTab(fields),
                42,
                IDocumentFormatSection.ESectionType.TableFooter));

        //SEKCJA 5: nagłówek strony nie pierwszej (nr dokumentu)
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocNumber",
                new Point(1950, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightTop,
                Arial9I,
                450,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Header for pages after the first, type NotFirstPageHeader, height 70. The document
        // number uses a right-top anchor at x=1950 with width 450, so it occupies 1500 to 1950,
        // right-justified in italic 9-point.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fields),
                70,
                IDocumentFormatSection.ESectionType.NotFirstPageHeader));
        // Cleared before the product table header is built.
        fields.clear();

        //SEKCJA 6: nagłówek tabeli pozycji (z ramkami)
        //lp, pkwiu, nazwa, jm, ilość, cena brutto, wartość netto,
        //stawka vat, kwota vat, wartość brutto

        //                    0   1   2    3    4     5    6    7    8    9  lp
        final int[] tabl = {90, 310, 870, 950, 1110, 1300, 1495, 1560, 1760, 1950};

        // tabl holds the right edge of each of the ten product columns. Column i spans tabl[i-1]
        // to tabl[i], and column 0 spans 0 to 90. The outer box is 1950 wide and 110 high, and
        // tabl[9]=1950 matches its right edge. Header texts start 5 units after the left divider
        // and are 10 narrower than the column. For example PKWiU: x=95, width 310-90-10=210,
        // ending at 305.
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, 1950, 110, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Dividers are drawn at tabl[0] to tabl[8] only. tabl[9] needs no line because the box's
        // right edge already sits at 1950.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[0], 0), new Point(tabl[0], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[1], 0), new Point(tabl[1], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[2], 0), new Point(tabl[2], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[3], 0), new Point(tabl[3], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[4], 0), new Point(tabl[4], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[5], 0), new Point(tabl[5], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[6], 0), new Point(tabl[6], 110), 1));
        // This divider at tabl[7]=1560 starts at y=60 instead of 0. The upper half of 1495 to 1760
        // is one cell for "Podatek", and the lower half splits into the "%" and "kwota"
        // sub-columns.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[7], 60), new Point(tabl[7], 110), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(tabl[8], 0), new Point(tabl[8], 110), 1));
        // Single-line headings sit at y=40. Two-line headings use y=20 and 60 (the tax group uses
        // 15), so both kinds appear vertically centred in the 110-high box.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
                new Point(5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // x = 90 + 5 = 95 and width = 310 - 90 - 10 = 210, giving 5 units of padding on each side
        // of the column.
        fields.addLast(TDocumentFormatFactory.createTextStatic("PKWiU",
                new Point(tabl[0] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[1] - tabl[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The product name column is the widest: 870 - 310 - 10 = 550 units starting at 315.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Towar",
                new Point(tabl[1] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[2] - tabl[1] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("JM",
                new Point(tabl[2] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[3] - tabl[2] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Ilość",
                new Point(tabl[3] + 5, 40),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[4] - tabl[3] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Gross price is split into "Cena" at y=20 and "brutto" at y=60, both in 1115 to 1295
        // (width 1300 - 1110 - 10 = 180).
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(tabl[4] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[5] - tabl[4] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(tabl[4] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[5] - tabl[4] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Net value uses the same two-line pattern in 1305 to 1485 (width 1495 - 1300 - 10 = 185).
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(tabl[5] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[6] - tabl[5] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(tabl[5] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[6] - tabl[5] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The group heading spans two columns, from tabl[6] to tabl[8]: x=1500, width 1760 - 1495
        // - 10 = 255, ending at 1755. The shortened divider at tabl[7] leaves room for it.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Podatek",
                new Point(tabl[6] + 5, 15),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[8] - tabl[6] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The "%" sub-column is narrow: 1560 - 1495 - 10 = 55 units, starting at 1500.
        fields.addLast(TDocumentFormatFactory.createTextStatic("%",
                new Point(tabl[6] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[7] - tabl[6] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The amount sub-column runs from 1565 with width 1760 - 1560 - 10 = 190.
        fields.addLast(TDocumentFormatFactory.createTextStatic("kwota",
                new Point(tabl[7] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[8] - tabl[7] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The last column is the gross value: x=1765, width 1950 - 1760 - 10 = 180.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wartość",
                new Point(tabl[8] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[9] - tabl[8] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(tabl[8] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                tabl[9] - tabl[8] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Product table header, height 120, type TableHeader. The height is 10 more than the
        // 110-high box, leaving a gap before the first row.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
                fieldsAsTab(fields),
                120,
                IDocumentFormatSection.ESectionType.TableHeader));
        // Cleared so the header's box and dividers are not copied into the row definition.
        fields.clear();

        //tabela produktów - wiersz
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineLp",
                new Point(5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Each row field reuses its header's x and width formula, so values fall under their
        // headings. Text columns (PKWiU, name, unit) are left-justified. The ordinal and all
        // numeric columns are right-justified, so digits line up at the right edge.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePkwiu",
                new Point(tabl[0] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[1] - tabl[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // 550 units starting at 315, the same span as the "Towar" heading.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineProductName",
                new Point(tabl[1] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[2] - tabl[1] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Unit name column: x=875, width 950 - 870 - 10 = 70.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineUnitName",
                new Point(tabl[2] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[3] - tabl[2] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Quantity is right-justified in 955 to 1105 (width 150).
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineQuantity",
                new Point(tabl[3] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[4] - tabl[3] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Gross unit price in 1115 to 1295, right-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt",
                new Point(tabl[4] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[5] - tabl[4] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Net line value in 1305 to 1490, right-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountNet",
                new Point(tabl[5] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[6] - tabl[5] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT rate is placed in the narrow 55-unit "%" sub-column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineVatRate",
                new Point(tabl[6] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[7] - tabl[6] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT amount in the 190-unit "kwota" sub-column under "Podatek".
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountVat",
                new Point(tabl[7] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[8] - tabl[7] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Gross line value in 1765 to 1945, the last column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt",
                new Point(tabl[8] + 5, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[9] - tabl[8] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Product row, height 42, type TableLine. It contains only the ten text fields and no
        // dividers.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
                fieldsAsTab(fields),
                42,
                IDocumentFormatSection.ESectionType.TableLine));
        // Cleared before the product footer is built.
        fields.clear();

        //tabela produktów - stopka
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 1), new Point(1950, 1), 1));
        // Footer rule at y=1 across the full width. "Razem zmiana:" starts at 311 with width 950 -
        // 310 - 5 = 635, ending at 946. Because it is right-justified, the label ends at the
        // unit/quantity boundary.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem zmiana:",
                new Point(tabl[1] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[3] - tabl[1] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Totals use a +1 offset and a -5 width: net sum 1301 to 1491, just inside the 1495
        // divider. Totals are given only under net value, VAT amount and gross value, not under
        // price, quantity or rate.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet",
                new Point(tabl[5] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[6] - tabl[5] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT sum at 1561 with width 1760 - 1560 - 5 = 195, under the "kwota" sub-column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat",
                new Point(tabl[7] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[8] - tabl[7] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Gross sum at 1761 with width 1950 - 1760 - 5 = 185.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt",
                new Point(tabl[8] + 1, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                tabl[9] - tabl[8] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Product table footer, height 100, type TableFooter.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable",
                fieldsAsTab(fields),
                100,
                IDocumentFormatSection.ESectionType.TableFooter));

        // Cleared so the footer's rule and totals do not enter the VAT table header.
        fields.clear();

        //SEKCJA 7: nagłówek tabeli VAT

        //                 1080  1250  1490  1730  1950
        final int[] vatab = {1080, 1250, 1490, 1730, 1950};

        // vatab lists the VAT table's column edges. The table occupies only the right part of the
        // page: the box starts at 1080 and is 1950 - 1080 = 870 wide and 105 high.
        fields.addLast(TDocumentFormatFactory.createBox(vatab[0], 0, 1950 - vatab[0], 105, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // Only the divider after the rate column (1250) is full height. The ones at 1490 and 1730
        // start at y=60, leaving the top band open for a heading that spans them.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(vatab[1], 0), new Point(vatab[1], 105), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(vatab[2], 60), new Point(vatab[2], 105), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(vatab[3], 60), new Point(vatab[3], 105), 1));
        // The rate heading is split over two lines, at y=20 and 60, in 1085 to 1245 (width 1250 -
        // 1080 - 10 = 160).
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stawka",
                new Point(vatab[0] + 5, 20),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[1] - vatab[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatku",
                new Point(vatab[0] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[1] - vatab[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The spanning heading starts at 1255 with width 1950 - 1250 - 10 = 690. It covers the
        // net, tax and gross sub-columns above the shortened dividers.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmiany w poszczególnych stawkach",
                new Point(vatab[1] + 5, 10),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[4] - vatab[1] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The sub-headings at y=60 each sit between two of the lower dividers: net 1255 to 1480,
        // tax 1495 to 1720, gross 1735 to 1940.
        fields.addLast(TDocumentFormatFactory.createTextStatic("netto",
                new Point(vatab[1] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[2] - vatab[1] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("podatek",
                new Point(vatab[2] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[3] - vatab[2] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("brutto",
                new Point(vatab[3] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[4] - vatab[3] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // VAT table header, height 120, type TableHeader. The 105-high box leaves 15 units before
        // the first row.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
                fieldsAsTab(fields),
                120,
                IDocumentFormatSection.ESectionType.TableHeader));
        // Cleared before the VAT row fields are added.
        fields.clear();

        //SEKCJA 8: wiersz tabeli VAT, stopka tabeli Vat

        //wiersz
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatRate",
                new Point(vatab[0] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                vatab[1] - vatab[0] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT rows use tighter padding than the headers: +2 offset and -5 width. For example, net
        // starts at 1252 with width 1490 - 1250 - 5 = 235, ending at 1487. All four values are
        // right-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatNet",
                new Point(vatab[1] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                vatab[2] - vatab[1] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Tax amount in 1492 to 1727.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatVat",
                new Point(vatab[2] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                vatab[3] - vatab[2] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Gross in 1732 to 1947, just inside the 1950 edge.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_VatBrt",
                new Point(vatab[3] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                vatab[4] - vatab[3] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT row, height 42, type TableLine. It holds only the four values.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
                fieldsAsTab(fields),
                42,
                IDocumentFormatSection.ESectionType.TableLine));
        // Cleared before the VAT footer is built.
        fields.clear();

        //stopka
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(vatab[0], 1), new Point(1950, 1), 1));
        // The footer rule runs only from 1080 to 1950, the VAT table's width. "Razem:" sits in the
        // rate column (1082, width 166) and is right-justified against the sums.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(vatab[0] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[1] - vatab[0] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Sums use the same +2 offsets as the row values so totals line up under each column,
        // though in 9-point instead of 8-point.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatNet",
                new Point(vatab[1] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[2] - vatab[1] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatVat",
                new Point(vatab[2] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[3] - vatab[2] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt",
                new Point(vatab[3] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                vatab[4] - vatab[3] - 5,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // VAT table footer, height 100, type TableFooter.
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable",
                fieldsAsTab(fields),
                100,
                IDocumentFormatSection.ESectionType.TableFooter));
        // Cleared before the packaging table is built.
        fields.clear();

        //SEKCJA 9: nagłówek tabeli opakowań zwrotnych
        //                          lp, nazwa, cena, ilość, wartość, ilość, wartość
        final int[] pctab = {0, 90, 650, 810, 970, 1130, 1290, 1450};

        // pctab holds the packaging table's column edges, from 0 to 1450. The italic caption sits
        // at y=0, and the table box below starts at y=50.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rozliczenie opakowań zwrotnych",
                new Point(0, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9I,
                950,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The box is pctab[7]=1450 wide, narrower than the page, and runs from y=50 to 160.
        fields.addLast(TDocumentFormatFactory.createBox(0, 50, pctab[7], 110, 1,
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
        // The dividers at pctab[1], [2], [3] and [5] run the full box height. The ones at pctab[4]
        // and pctab[6] start at 110, leaving the upper band open for the two group headings.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[1], 50), new Point(pctab[1], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[2], 50), new Point(pctab[2], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[3], 50), new Point(pctab[3], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[4], 110), new Point(pctab[4], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[5], 50), new Point(pctab[5], 160), 1));
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[6], 110), new Point(pctab[6], 160), 1));
        // Single headings for ordinal, name and price sit at y=90, lower than the group headings
        // at 60. They line up with the sub-heading row at 110.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Lp.",
                new Point(pctab[0] + 5, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[1] - pctab[0] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwa",
                new Point(pctab[1] + 5, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[2] - pctab[1] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cena",
                new Point(pctab[2] + 5, 90),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[3] - pctab[2] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The "Sprzedaż" group heading spans pctab[3] to pctab[5]: x=815, width 1130 - 810 - 10 =
        // 310. Its sub-headings "ilość" and "wartość" follow at y=110.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sprzedaż",
                new Point(pctab[3] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[5] - pctab[3] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Quantity sub-column 815 to 965, value sub-column 975 to 1125, separated by the short
        // divider at 970.
        fields.addLast(TDocumentFormatFactory.createTextStatic("ilość",
                new Point(pctab[3] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[4] - pctab[3] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wartość",
                new Point(pctab[4] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[5] - pctab[4] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The "Zwroty" group heading spans pctab[5] to pctab[7]: x=1135, width 310. Its
        // sub-columns are split at 1290.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zwroty",
                new Point(pctab[5] + 5, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[7] - pctab[5] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("ilość",
                new Point(pctab[5] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[6] - pctab[5] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wartość",
                new Point(pctab[6] + 5, 110),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[7] - pctab[6] - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Packaging table header, height 180, type TableHeader. This leaves 20 units under the box
        // bottom at 160.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
                fieldsAsTab(fields),
                180,
                IDocumentFormatSection.ESectionType.TableHeader));
        // Cleared before the packaging row fields are added.
        fields.clear();

        //SEKCJA 10: wiersz tabeli opakowań zwrotnych
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageLp",
                new Point(pctab[0] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[1] - pctab[0] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Row values use a +2 offset and a -4 width. For example, the name starts at 92 with width
        // 650 - 90 - 4 = 556. The name is left-justified; every other value is right-justified.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageName",
                new Point(pctab[1] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[2] - pctab[1] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackagePrice",
                new Point(pctab[2] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[3] - pctab[2] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Outgoing quantity and amount fill the two "Sprzedaż" sub-columns. Incoming quantity and
        // amount below fill the two "Zwroty" ones.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutQuantity",
                new Point(pctab[3] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[4] - pctab[3] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageOutAmount",
                new Point(pctab[4] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[5] - pctab[4] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInQuantity",
                new Point(pctab[5] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[6] - pctab[5] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("if_PackageInAmount",
                new Point(pctab[6] + 2, 0),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial8P,
                pctab[7] - pctab[6] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Packaging row, height 42, type TableLine.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
                fieldsAsTab(fields),
                42,
                IDocumentFormatSection.ESectionType.TableLine));
        // Cleared before the packaging footer is built.
        fields.clear();

        //SEKCJA 11: stopka tabeli opakowań zwrotnych
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0),
                new Point(pctab[7], 0),
                1));
        // The footer's first rule at y=0 spans the table's 1450 width. "Razem:" sits in the
        // outgoing quantity column (812, width 156), so the label ends just before the outgoing
        // value total.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Razem:",
                new Point(pctab[3] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[4] - pctab[3] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The outgoing value total is under the outgoing amount column (972, width 156). No total
        // is given for either quantity column.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountOutSum",
                new Point(pctab[4] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[5] - pctab[4] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The incoming value total is under the incoming amount column (1292, width 156).
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountInSum",
                new Point(pctab[6] + 2, 5),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[7] - pctab[6] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // A second rule at y=50 from 970 to 1450 separates the two totals from the balance line
        // below.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(pctab[4], 50),
                new Point(pctab[7], 50),
                1));
        // The balance label spans pctab[2] to pctab[4] (652, width 970 - 650 - 4 = 316) and is
        // right-justified so it ends next to the bold value.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Bilans opakowań:",
                new Point(pctab[2] + 2, 55),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9P,
                pctab[4] - pctab[2] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The balance value is bold 9-point and placed in the outgoing value column, 972 to 1128.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_PackageAmountBalance",
                new Point(pctab[4] + 2, 55),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial9B,
                pctab[5] - pctab[4] - 4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // Packaging table footer, height 135, type TableFooter.
        sections.add(TDocumentFormatFactory.createSection("ds_PackageTable",
                fieldsAsTab(fields),
                135,
                IDocumentFormatSection.ESectionType.TableFooter));
        // Cleared before the summary section is built.
        fields.clear();

        //SEKCJA 12: sekcja podsumowania faktury
        fields.addLast(TDocumentFormatFactory.createTextStatic("Zmniejszenie:",
                new Point(0, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                450,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Amount rows are 70 units apart, at y=130, 200 and 270. Each value is right-justified in
        // 350 to 1000 and followed by "zł." at 1010.
        fields.addLast(TDocumentFormatFactory.createTextStatic("   podstawy :",
                new Point(0, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                650,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Starting at 350 with width 650, the value ends at 1000, 10 units before the currency
        // label.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocVatBasic",
                new Point(350, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                650,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic("zł.",
                new Point(1010, 130),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                100,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("   podatku  :",
                new Point(0, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                350,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocVat",
                new Point(350, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                650,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic("zł.",
                new Point(1010, 200),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                100,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The final total uses the same value column as the net and tax rows, so the three amounts
        // align on their right edges.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Do zwrotu:",
                new Point(0, 270),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                350,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotal",
                new Point(350, 270),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                650,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        fields.addLast(TDocumentFormatFactory.createTextStatic("zł.",
                new Point(1010, 270),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                100,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // The "Słownie:" row at y=340 holds the amount in words in a left-justified field starting
        // at 340.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Słownie:",
                new Point(0, 340),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                350,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocValueTotalVerbal",
                new Point(340, 340),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial12P,
                1620,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // A full-width rule at y=390 separates the amounts from the two signature blocks below.
        fields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 390),
                new Point(1950, 390),
                1));

        // Two centred signature columns, each 970 wide: the issuer's from 0 and the recipient's
        // from 980. Headings in both are bold 10-point at y=420.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Sporządził(a):",
                new Point(0, 420),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10B,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The cashier name sits under the left heading at y=480, in italic 11-point.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName",
                new Point(0, 480),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11I,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................",
                new Point(0, 590),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10P,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
                new Point(0, 565),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10P,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("wystawiającej dokument)",
                new Point(0, 620),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10P,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The right column mirrors the left one: heading at 420, dotted line at 590, and the two
        // note lines at 565 and 620.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):",
                new Point(980, 420),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10B,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The person's name in the right column is at y=580, between the note line at 565 and the
        // dotted line at 590.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName",
                new Point(980, 580),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial11I,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("................................",
                new Point(980, 590),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10P,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("(Pieczątka i podpis osoby",
                new Point(980, 565),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10P,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru faktury VAT)",
                new Point(980, 620),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                Arial10P,
                970,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Invoice summary, height 600, type Basic, named "ds_General" like the first section.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fields),
                600,
                IDocumentFormatSection.ESectionType.Basic));
        // Cleared before the page footer is built.
        fields.clear();

        //SEKCJA 13: stopka strony (numeracja stron)
        //separator
        fields.addLast(TDocumentFormatFactory.createTextStatic(" / ",
                new Point(950, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
                Arial10P,
                40,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        //nr strony
        fields.addLast(TDocumentFormatFactory.createPageNo(
                new Point(950, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atRightBottom,
                Arial10P,
                200,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        //liczba stron
        fields.addLast(TDocumentFormatFactory.createPageCount(
                new Point(990, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
                Arial10P,
                200,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        //stały tekst
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wydruk dokumentu z programu PC-POS 7",
                new Point(100, 60),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftBottom,
                Arial7I,
                630,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Page footer, height 60, type PageFooter. Every field is bottom-anchored at y=60. With
        // these anchors the page number covers 750 to 950 (right edge at 950), the " / " separator
        // 950 to 990, and the page count 990 to 1190. The italic 7-point fixed text runs from 100
        // to 730.
        sections.add(TDocumentFormatFactory.createSection("ds_General",
                fieldsAsTab(fields),
                60,
                IDocumentFormatSection.ESectionType.PageFooter));
        // Leaves the field list empty after the last section.
        fields.clear();

        // Fixes the final section order in sectionsTab. Seventeen sections are added above.
        sectionsTab = sectionsAsTab(sections);
    }

    /**
     * The first call runs the whole constructor and builds every font, field and section. Later
     * calls return the same object, so all callers share one sections array.
     */
    public static TPrintFormatRefundInvoice getInstance() {
        // The null check means construction happens only once, when no instance has been stored
        // yet.
        if (instance == null) {
            instance = new TPrintFormatRefundInvoice();
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns the field itself, holding the two names in the order declared.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the array built in the constructor, in print order from the general header to
        // the page footer.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // 1950 is the right edge used throughout the layout: full-width rules, tabl[9], vatab[4],
        // and the ends of the header rows.
        return 1950;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Constant true for this format.
        return true;
    }

    @Override
    public int getFormatVersion() {
        // Constant 1 for this format.
        return 1;
    }
}
