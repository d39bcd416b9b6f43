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
 * Fixed layout of a 57 mm RW (internal issue) slip, built once by the constructor: the layout of
 * TPrintFormatWZ57mm without the BDO, customer and payment sections, as TPrintFormatRW80mm is to
 * TPrintFormatWZ80mm. All
 * coordinates are in the same units as PAPER_WIDTH (136 across), and every section starts its own
 * y at 0, so a field's y is relative to the top of its section and the section height passed to
 * createSection decides where the next section begins.
 */
final class TPrintFormatRW57mm implements IDocumentFormat {

    private static final int PAPER_WIDTH = 136;

    /**
     * Copy names returned by getCopiesNames; the array is shared and returned as is, so a caller
     * that writes into it changes it for every later print.
     */
    private static final String[] copies = new String[]{"ORYGINAŁ", "KOPIA"};
    /**
     * Lazily created in getInstance with no locking, so two threads calling it at the first use
     * can each build a layout; both layouts are identical.
     */
    private static TPrintFormatRW57mm instance = null;
    /**
     * Sections in print order; the order they are added in the constructor is the order the
     * printer gets them.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * The order of sections.add calls below is the document order. Each block fills the shared
     * fields list, turns it into a section and clears it, so a missing clear would carry fields
     * over into the next section.
     */
    private TPrintFormatRW57mm() {
        super();
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();

        //
        // Definicje czcionek i ich wysokości.
        //
        Font fontCondensed = new Font("Tahoma", Font.PLAIN, 6);
        // Every height below is the point size plus 2, giving 8 for size 6 and 9 for size 7.
        Font fontCondensedItalic = new Font("Tahoma", Font.ITALIC, 6);
        Font fontCondensedBold = new Font("Tahoma", Font.BOLD, 6);
        Font fontNormal = new Font("Tahoma", Font.PLAIN, 7);
        Font fontNormalBold = new Font("Tahoma", Font.BOLD, 7);
        Font fontNormalItalic = new Font("Tahoma", Font.ITALIC, 7);
        Font fontBig = new Font("Tahoma", Font.BOLD, 8);
        // Despite its name, fontBigBold is 7 point, smaller than fontBig; the title uses this 7
        // point face.
        Font fontBigBold = new Font("Tahoma", Font.BOLD, 7);

        int heightCondensed = fontCondensed.getSize() + 2;
        int heightCondensedBold = fontCondensedBold.getSize() + 2;
        int heightCondensedItalic = fontCondensedItalic.getSize() + 2;
        int heightNormal = fontNormal.getSize() + 2;
        int heightNormalBold = fontNormalBold.getSize() + 2;
        int heightNormalItalic = fontNormalItalic.getSize() + 2;
        // Built from fontBig, so it is 10, one more than heightNormalBold; the signature blocks
        // advance by it after 7 point bold text.
        int heightBigBold = fontBig.getSize() + 2;

        int currentX;
        int currentY;

        //
        // Sekcja "Nagłówek dokumentu"
        //
        currentY = 0;
        // The title lines are 7 point bold but advance by heightNormal (9), which equals
        // heightNormalBold for the same size.
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("ROZCHÓD WEWNĘTRZNY nr", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontBigBold, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DocNumber", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontBigBold, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        // Many sections share the name "ds_General"; only the position in sectionsTab tells them
        // apart.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
        fields.clear();

        //
        // Sekcja "Data wystawienia, Numer kasy"
        //
        currentY = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Data wystawienia:", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, (int) (PAPER_WIDTH * 0.6), EDocFormatTextJustify.Right));
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DocDate", new Point((int) (PAPER_WIDTH * 0.6) + 2, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, (int) (PAPER_WIDTH * 0.4) - 2, EDocFormatTextJustify.Right));
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Numer kasy:", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, (int) (PAPER_WIDTH * 0.6), EDocFormatTextJustify.Right));
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DocPosName", new Point((int) (PAPER_WIDTH * 0.6) + 2, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, (int) (PAPER_WIDTH * 0.4) - 2, EDocFormatTextJustify.Right));
        // Two line heights here: the second one leaves an empty line before the next section.
        currentY += heightNormal + heightNormal;
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
        fields.clear();

        //
        // Sekcja "Dodatkowy opis"
        //
        currentY = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_Description", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Right));
        currentY += heightNormal;
        // The section height is one line of text, so the next section starts below the value line.
        sections.add(TDocumentFormatFactory.createSection("ds_AdditionalDescription", fieldsAsTab(fields), currentY, ESectionType.Basic));
        fields.clear();

        //
        // Sekcja "Dane sprzedawcy (sklep)"
        //
        currentY = 0;
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, currentY + (heightNormalBold / 2)), new Point(PAPER_WIDTH, currentY + (heightNormalBold / 2)), 1));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(" sprzedawca ", new Point((PAPER_WIDTH - 50) / 2, currentY), EDocFieldAnchorType.atLeftTop, fontNormalBold, 50, EDocFormatTextJustify.Center));
        currentY += heightNormalBold;
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, heightNormalBold / 2), new Point(0, currentY), 1));
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, heightNormalBold / 2), new Point(PAPER_WIDTH, currentY), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
        fields.clear();

        currentY = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_ShopName", new Point(2, currentY), EDocFieldAnchorType.atLeftTop, fontCondensedBold, PAPER_WIDTH - 4, EDocFormatTextJustify.Left));
        currentY += heightCondensedBold;
        // Each row section draws its own left and right borders over its full height, so the frame
        // stays closed however many rows are printed.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, currentY), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, currentY), 1));
        // TableLine type with a name of its own, so this row stays separate from the Basic
        // sections around it.
        sections.add(TDocumentFormatFactory.createSection("ds_ShopName", fieldsAsTab(fields), currentY, ESectionType.TableLine));
        fields.clear();

        currentY = 0;
        currentX = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_ShopStreet", new Point(2, currentY), EDocFieldAnchorType.atLeftTop, fontCondensed, PAPER_WIDTH - 4, EDocFormatTextJustify.Left));
        currentY += heightCondensed;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_ShopPostalCode", new Point(2, currentY), EDocFieldAnchorType.atLeftTop, fontCondensed, 25, EDocFormatTextJustify.Left));
        // The city starts at x = 25 while the postal code starts at 2 with width 25, so the code
        // can run up to 2 points into the city field.
        currentX += 25;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_ShopCity", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensed, PAPER_WIDTH - currentX - 2, EDocFormatTextJustify.Left));
        currentY += heightCondensed;
        currentX = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("NIP:", new Point(2, currentY), EDocFieldAnchorType.atLeftTop, fontCondensed, 20, EDocFormatTextJustify.Left));
        // 2 margin + 20 label = 22, so the NIP value starts right after its label.
        currentX += 22;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_ShopNip", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensed, PAPER_WIDTH - currentX - 2, EDocFormatTextJustify.Left));
        currentY += heightCondensed;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, 0), new Point(0, currentY), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, 0), new Point(PAPER_WIDTH, currentY), 1));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY, ESectionType.Basic));
        fields.clear();

        //
        // Dodatkowe linie rozdzielajace pola
        //
        currentY = 0;
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currentY), new Point(0, 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(PAPER_WIDTH, currentY), new Point(PAPER_WIDTH, 3), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(0, currentY + 3), new Point(PAPER_WIDTH, currentY + 3), 1));
        // The closing rule at y = 3 closes the seller frame; 5 units of space follow it, as in
        // TPrintFormatRW80mm.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY + 3 + 5, ESectionType.Basic));
        fields.clear();

        //
        // Sekcja "Pozycje dokumentu"
        //
        // Tablica zawierajaca pozycje w tabeli pozycji dokumentu
        int[] colBounds = new int[]{
            0, // 00. pozycja poczatkowa
            11, // 01. liczba porzadkowa
            85, // 02. nazwa produktu
            120, // 03. ilosc
            PAPER_WIDTH // 04. nazwa jednostki
        };
        // Column bounds for the second row of each product line. Every table below reuses
        // column3Bounds so that the header dividers line up with the values under them.
        int[] column2Bounds = new int[]{
            0, // 00. pozycja poczatkowa
            11, // 01. PKWiU - etykieta
            36, // 02. PKWiU - wartość
            102, // 03. VAT - etykieta
            120, // 04. VAT - wartość
            PAPER_WIDTH
        };
        int[] column3Bounds = new int[]{
            0, // 00. pozycja poczatkowa
            34, // 01. cena brutto
            68, // 02. wartosc netto
            102, // 03. podatek
            PAPER_WIDTH
        };

        // - naglowki tabeli
        currentY = 0;
        // Here currentX holds the header box height, 9 * 2 + 3 = 21, not an x position; it is the
        // bottom end of the divider lines.
        currentX = (heightNormal * 2) + 3;
        fields.addLast(TDocumentFormatFactory.createBox(0, currentY, PAPER_WIDTH, currentX, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(column3Bounds[1], currentY), new Point(column3Bounds[1], currentX), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(column3Bounds[2], currentY), new Point(column3Bounds[2], currentX), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(column3Bounds[3], currentY), new Point(column3Bounds[3], currentX), 1));

        // kolumna 3
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Cena", new Point(column3Bounds[0] + 2, currentY + 2), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - column3Bounds[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("brutto", new Point(column3Bounds[0] + 2, currentY + 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - column3Bounds[0] - 3, EDocFormatTextJustify.Center));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Wartość", new Point(column3Bounds[1] + 2, currentY + 2), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Center));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("netto", new Point(column3Bounds[1] + 2, currentY + 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Center));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Podatek", new Point(column3Bounds[2] + 2, currentY + 2), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Center));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("VAT", new Point(column3Bounds[2] + 2, currentY + 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Center));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Wartość", new Point(column3Bounds[3] + 2, currentY + 2), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[4] - column3Bounds[3] - 4, EDocFormatTextJustify.Center));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("brutto", new Point(column3Bounds[3] + 2, currentY + 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[4] - column3Bounds[3] - 4, EDocFormatTextJustify.Center));

        // The header section is 22 high, one more than the 21 high box, so the box's bottom line
        // is not clipped.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), (heightNormal * 2) + 4, ESectionType.TableHeader));
        fields.clear();

        // - pozycje dokumentu
        // -- definicje pozycji
        currentY = 0;
        currentX = 2;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineLp", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, colBounds[1] - 1, EDocFormatTextJustify.Left));
        // x moves by the column width and not to the bound, so each field starts 2 to the right of
        // its column bound. The 2 margin taken at the start carries through the whole row.
        currentX += colBounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineProductName", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, colBounds[2] - colBounds[1] - 1, EDocFormatTextJustify.Left));
        currentX += colBounds[2] - colBounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineQuantity", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, colBounds[3] - colBounds[2] - 2, EDocFormatTextJustify.Right));
        currentX += colBounds[3] - colBounds[2];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineUnitName", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, colBounds[4] - colBounds[3] - 1, EDocFormatTextJustify.Left));

        currentY += heightNormal;
        currentX = 2 + column2Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("PKWiU:", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column2Bounds[2] - column2Bounds[1] - 1, EDocFormatTextJustify.Left));
        currentX += column2Bounds[2] - column2Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LinePkwiu", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column2Bounds[3] - column2Bounds[2] - 1, EDocFormatTextJustify.Left));
        currentX += column2Bounds[3] - column2Bounds[2];
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("VAT:", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column2Bounds[4] - column2Bounds[3] - 1, EDocFormatTextJustify.Left));
        currentX += column2Bounds[4] - column2Bounds[3];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineVatRate", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column2Bounds[5] - column2Bounds[4] - 1, EDocFormatTextJustify.Left));

        currentY += heightNormal;
        currentX = 2;
        // The first width is column3Bounds[1] - 3 with no [0] term, which is correct only while
        // column3Bounds[0] is 0.
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LinePriceBrt", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineAmountNet", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[2] - column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineAmountVat", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[3] - column3Bounds[2];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_LineAmountBrt", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormalBold, column3Bounds[4] - column3Bounds[3] - 3, EDocFormatTextJustify.Right));

        currentX = 0;
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(currentX, currentY), new Point(PAPER_WIDTH, currentY), 1));
        // One extra unit so the separator line at the bottom of each item row falls inside the
        // section.
        currentY += 1;
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), currentY, ESectionType.TableLine));
        fields.clear();

        // sekcja "Stopka pozycji dokumentu"
        currentY = 3;
        currentX = 2;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Razem:", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormalBold, column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_SumLinesNet", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[2] - column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_SumLinesVat", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[3] - column3Bounds[2];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_SumLinesBrt", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormalBold, column3Bounds[4] - column3Bounds[3] - 3, EDocFormatTextJustify.Right));
        currentX = 0;
        currentY += heightNormalBold;

        // 8 units of space after the totals row separate it from the VAT table.
        sections.add(TDocumentFormatFactory.createSection("ds_ProductTable", fieldsAsTab(fields), currentY + 8, ESectionType.TableFooter));
        fields.clear();

        //
        // Sekcja "Zestawienie VAT"
        //
        // - naglowki tabeli
        currentY = 0;
        currentX = 0;
        // Here currentY is the header height (21), while currentX stays unused.
        currentY = (heightNormal * 2) + 3;
        fields.addLast(TDocumentFormatFactory.createBox(0, 0, PAPER_WIDTH, currentY, 1, EDocFieldAnchorType.atLeftTop));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(column3Bounds[1], 0), new Point(column3Bounds[1], currentY), 1));
        // These dividers start at half height (21 / 2 = 10), so the top half forms one caption
        // cell, "Kwoty w stawkach VAT", across three columns.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(column3Bounds[2], currentY / 2), new Point(column3Bounds[2], currentY), 1));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(column3Bounds[3], currentY / 2), new Point(column3Bounds[3], currentY), 1));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Stawka", new Point(column3Bounds[0] + 2, 2), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - column3Bounds[0] - 3, EDocFormatTextJustify.Center));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("VAT", new Point(column3Bounds[0] + 2, 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - column3Bounds[0] - 3, EDocFormatTextJustify.Center));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Kwoty w stawkach VAT", new Point(column3Bounds[1] + 2, 2), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[4] - column3Bounds[1] - 4, EDocFormatTextJustify.Center));
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("netto", new Point(column3Bounds[1] + 2, 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Center));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("podatek", new Point(column3Bounds[2] + 2, 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Center));

        fields.addLast(
                TDocumentFormatFactory.createTextStatic("brutto", new Point(column3Bounds[3] + 2, 2 + heightNormal), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[4] - column3Bounds[3] - 4, EDocFormatTextJustify.Center));
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), currentY + 1, ESectionType.TableHeader));
        fields.clear();

        // - pozycje dokumentu
        currentY = 0;
        currentX = 2;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_VatRate", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_VatNet", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[2] - column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_VatVat", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[3] - column3Bounds[2];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("if_VatBrt", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[4] - column3Bounds[3] - 3, EDocFormatTextJustify.Right));
        currentX = 0;
        currentY += heightNormal;
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), currentY, ESectionType.TableLine));
        fields.clear();

        // - stopka sekcji podatków
        currentY = 3;
        currentX = 2;
        fields.addLast(
                TDocumentFormatFactory.createLine(new Point(0, currentY), new Point(PAPER_WIDTH, currentY), 1));
        currentY += 3;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Razem:", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_SumVatNet", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[2] - column3Bounds[1] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[2] - column3Bounds[1];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_SumVatVat", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[3] - column3Bounds[2] - 3, EDocFormatTextJustify.Right));
        currentX += column3Bounds[3] - column3Bounds[2];
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_SumVatBrt", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, column3Bounds[4] - column3Bounds[3] - 3, EDocFormatTextJustify.Right));
        currentX = 0;
        currentY += heightNormal;
        sections.add(TDocumentFormatFactory.createSection("ds_VatTable", fieldsAsTab(fields), currentY, ESectionType.TableFooter));
        fields.clear();

        //
        // Sekcja "Podsumowanie na dole strony"
        currentX = 0;
        currentY = 6;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DiscountTitle", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, 34, EDocFormatTextJustify.Left));
        currentX += 34 + 2;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DiscountValue", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, 48, EDocFormatTextJustify.Right));
        // The section height is 6 + 9 = 15: the top gap plus one line of text.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY + heightNormal, ESectionType.Basic));
        fields.clear();

        currentY = 0;

        //
        // Sekcja stopki dokumentu
        //
        currentY += 9;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Sporządził(a):", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormalBold, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightBigBold;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DocRightCashierName", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormalItalic, PAPER_WIDTH, EDocFormatTextJustify.Center));
        // 20 extra units of space for a handwritten signature above the dotted line.
        currentY += heightNormalItalic + 20;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("wystawiającej dokument)", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        currentY += 6;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Dokument odebrał(a):", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormalBold, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightBigBold;
        fields.addLast(
                TDocumentFormatFactory.createTextDynamic("uf_DocRightPersonName", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormalItalic, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormalItalic + 20;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic(". . . . . . . . . . . . . . . . . . . . . . . .", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("(pieczątka i podpis osoby", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("upoważnionej do odbioru)", new Point(0, currentY), EDocFieldAnchorType.atLeftTop, fontNormal, PAPER_WIDTH, EDocFormatTextJustify.Center));
        currentY += heightNormal;
        currentY += 6;

        //
        // Druga linia stopki strony
        //
        currentX = 0;
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Wydruk z programu PC-POS 7", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensedItalic, (int) (PAPER_WIDTH * 0.625), EDocFormatTextJustify.Left));
        // The three parts of the page line are 85 + 34 + 17 = 136 wide, from 0.625, 0.25 and 0.125
        // of the width.
        currentX += (int) (PAPER_WIDTH * 0.625);
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Stron: ", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensedItalic, (int) (PAPER_WIDTH * 0.25), EDocFormatTextJustify.Right));
        currentX += (int) (PAPER_WIDTH * 0.25);
        fields.addLast(
                TDocumentFormatFactory.createPageCount(new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensedItalic, (int) (PAPER_WIDTH * 0.125), EDocFormatTextJustify.Left));
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY + heightCondensedItalic, ESectionType.Basic));
        fields.clear();

        // sekcja nagłówka dla strony nr innej niż pierwsza
        currentY = 0;
        currentX = 0;
        currentX += (int) (PAPER_WIDTH * 0.75);
        fields.addLast(
                TDocumentFormatFactory.createTextStatic("Str. ", new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensedItalic, (int) (PAPER_WIDTH * 0.125), EDocFormatTextJustify.Right));
        currentX += (int) (PAPER_WIDTH * 0.125);
        fields.addLast(
                TDocumentFormatFactory.createPageNo(new Point(currentX, currentY), EDocFieldAnchorType.atLeftTop, fontCondensedItalic, (int) (PAPER_WIDTH * 0.125), EDocFormatTextJustify.Left));
        // NotFirstPageHeader: it is repeated at the top of every page after the first. Its page
        // number sits at x = 102 + 17 = 119.
        sections.add(TDocumentFormatFactory.createSection("ds_General", fieldsAsTab(fields), currentY + heightCondensedItalic, ESectionType.NotFirstPageHeader));
        fields.clear();

        //
        // Konwersja list wszystkich sekcji na tablice sekcji
        //
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the list in its current order into a new array, so the later fields.clear() does not
     * empty a section already built. An empty list gives an empty array.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase[] res = new IDocumentFormatFieldBase[fields.size()];

        for (int j = 0; j < res.length; j++) {
            res[j] = fields.get(j);
        }

        return res;
    }

    public static TPrintFormatRW57mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatRW57mm();
        }
        return instance;
    }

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
        return PAPER_WIDTH;
    }

    /**
     * Returns false, so the layout is meant to keep its fixed width of 136 units.
     */
    @Override
    public boolean getFitToPageWidth() {
        return false;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }

}
