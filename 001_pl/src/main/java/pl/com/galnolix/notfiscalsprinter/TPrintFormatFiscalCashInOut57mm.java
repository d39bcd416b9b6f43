/*
 * Builds a fixed print layout for a narrow cash-in/cash-out receipt as an ordered array of
 * sections, with every position measured in a coordinate space 136 units wide. The constructor
 * works from top to bottom. For each block it collects text and line fields in the shared
 * sectionFields list, tracks the block height in the local y counter, passes a copy of the fields
 * to TDocumentFormatFactory.createSection, and then clears the list for the next block. The
 * interface getters return the stored section array, the width and constant settings.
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
 * Each instance builds its own complete section array in the constructor, and the getters only
 * read fields that are set by then.
 */
class TPrintFormatFiscalCashInOut57mm implements IDocumentFormat {

    /**
     * The layout width in the same units as every x coordinate below. The right-hand side lines
     * and the full-width rules are drawn at this value, so changing it moves the right edge of
     * every block.
     */
    private static final int PAPER_WIDTH = 136;
    /**
     * A single copy name, so this layout describes one printed copy. getCopiesNames hands out this
     * static array itself.
     */
    private static final String[] copies = new String[]{"ORYGINAŁ"};
    /**
     * This field is assigned only in getInstance.
     */
    private static TPrintFormatFiscalCashInOut57mm instance = null;
    // Sekcje dokumentu
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Each block starts with y reset to 0 because field positions are relative to their own
     * section. The y value at the end of a block becomes that section's height.
     */
    private TPrintFormatFiscalCashInOut57mm() {
        // Zbiory do chwilowego przechowywania grup sekcji i pól
        LinkedList<IDocumentFormatSection> allSections = new java.util.LinkedList<>();
        // This list is reused for every block. It must be cleared after each createSection call,
        // or the next section would also receive the previous block's fields.
        LinkedList<IDocumentFormatFieldBase> sectionFields = new java.util.LinkedList<>();
        // Czcionki
        final Font fontPrintData = new Font("Tahoma", Font.PLAIN, 7);
        final Font fontPrintItalicData = new java.awt.Font("Tahoma", Font.ITALIC, 7);
        final Font fontPrintPayData = new java.awt.Font("Tahoma", Font.BOLD, 7);
        final Font fontPrintPayTitle = new java.awt.Font("Tahoma", Font.BOLD, 8);
        // Wielkości czcionki
        final int fontPrintDataSize = fontPrintData.getSize() + 2;
        final int fontPrintItalicDataSize = fontPrintItalicData.getSize() + 2;
        final int fontPrintPayDataSize = fontPrintPayData.getSize() + 2;
        final int fontPrintPayTitleSize = fontPrintPayTitle.getSize() + 2;
        //=================================================== Nagłówek top z liniami pionowymi po bokach stron ====================
        int y = 0;
        //---------------------------------------------------------------------------------------------------------------------
        y = 0;
        // The top rule sits halfway down the first row: 9 / 2 = 4 with integer division, so it
        // runs from (0,4) to (136,4).
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, y + (fontPrintPayDataSize / 2)),
                new Point(PAPER_WIDTH, y + (fontPrintPayDataSize / 2)),
                1));
        y += fontPrintPayDataSize;
        // The left and right edges start at 4, not 0, so they meet the top rule and rise no higher
        // than it. Both end at y = 9, the height of this header section.
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, (fontPrintPayDataSize / 2)),
                new Point(0, y),
                1));
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(PAPER_WIDTH, (fontPrintPayDataSize / 2)),
                new Point(PAPER_WIDTH, y),
                1));
        // The header section is 9 units tall and holds only lines.
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.Basic));
        // Clearing is safe because fieldsAsTab has already copied the fields into a separate array
        // for the section.
        sectionFields.clear();
        //=================================================== Nazwa sklepu =========================================================
        y = 0;
        // The name is inset 2 units on each side, which gives a width of 136 - 4 = 132, and it is
        // centred inside that span.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopName",
                new java.awt.Point(2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintPayData,
                (PAPER_WIDTH - 4),
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y += fontPrintPayDataSize;
        // The side lines here and in the next block run from 0 to the block height, so stacked
        // blocks continue the frame opened by the header.
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0),
                new Point(0, y),
                1));
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(PAPER_WIDTH, 0),
                new Point(PAPER_WIDTH, y),
                1));
        // The shop name section is one bold row tall (9) and has the TableLine type, unlike the
        // Basic header before it.
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_ShopName",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        //===================================================Adres sklepu============================================
        y = 0;
        // x tracks the left edge of the next field in a row. It starts at 0 even though the first
        // field on each row is placed at a literal 2.
        int x = 0;
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopAddress",
                new java.awt.Point(2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                (PAPER_WIDTH - 4),
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += fontPrintDataSize;
        // The postal code sits on the second row (y = 9) in a 25-unit slot.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopPostalCode",
                new java.awt.Point(2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                25,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 25;
        // The city starts where the postal code slot ends (x = 25). It takes the rest of the row
        // except a 2-unit right margin: 136 - 25 - 2 = 109.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopCity",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                (PAPER_WIDTH - x - 2),
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += fontPrintDataSize;
        //=================================================  NIP  =======================================================
        x = 0;
        // The NIP label sits on the third row (y = 18), from x 2 to 22.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "NIP:", new Point(2, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                20,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // x = 22 lines the value up with the end of the label slot, which starts at 2 and is 20
        // wide. The value then gets 136 - 22 - 2 = 112 units.
        x += 22;
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_ShopNip",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                (PAPER_WIDTH - x - 2),
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The extra 2 units leave space under the NIP row before the closing rule. With rows at 0,
        // 9 and 18 the rule lands at 18 + 9 + 2 = 29.
        y = y + fontPrintDataSize + 2;
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, 0),
                new Point(0, y),
                1));
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(PAPER_WIDTH, 0),
                new Point(PAPER_WIDTH, y),
                1));
        // This horizontal rule at y = 29 closes the box formed by the side lines of the header,
        // name and address blocks.
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, y),
                new Point(PAPER_WIDTH, y),
                1));
        // The 5 added units give the section a height of 34, which leaves a gap below the rule
        // before the next block.
        y = y + 5;
        // Several sections in this layout share the name ds_General. This is the second of them.
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        //=================================================== Tytuł dokumentu =======================================
        x = 0;
        y = 0;
        // The title spans the whole width (x 0, width 136) and is centred.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "POKWITOWANIE WPŁATY",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintPayTitle,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y += fontPrintPayTitleSize;
        // The height is doubled: one 10-unit title row becomes a 20-unit section, which leaves 10
        // empty units under the title.
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_HeaderCashIn",
                fieldsAsTab(sectionFields),
                y * 2,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();

        x = 0;
        y = 0;
        // The cash-out title is built the same way as the cash-in one and is added right after it.
        // The layout holds both variants and does not choose between them.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "POKWITOWANIE WYPŁATY",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintPayTitle,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y += fontPrintPayTitleSize;
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_HeaderCashOut",
                fieldsAsTab(sectionFields),
                y * 2,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();

        //=====================================================================================================================
        x = 0;
        y = 0;
        // The row is split into two halves of 68 each, 68 + 68 = 136. The label is left-aligned in
        // the first half and the value is right-aligned in the second, so the value ends at the
        // right edge.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "Data wystawienia:",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                68,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocDate",
                new java.awt.Point(68, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                68,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        y += fontPrintDataSize;
        // The second row at y = 9 repeats the same two-half split for the register label and
        // value.
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "Numer kasy:",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                68,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocPosName",
                new java.awt.Point(68, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                68,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        y = y + fontPrintDataSize;
        // After the two rows y = 18, so the rule is drawn at 21, 3 units below the rows.
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, y + 3),
                new Point(PAPER_WIDTH, y + 3),
                1));
        // A height of 18 + 6 = 24 leaves 3 units under the rule.
        y = y + 6;
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        //=================================================== Etykieta KWOTY =======================================================
        x = 0;
        y = 0;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "KWOTY",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintPayTitle,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The height comes from the plain data font (9), not from the title font used by the label
        // (10).
        y += fontPrintDataSize;
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();

        //=================================================== Sekcja z kwotą domyślną ==============================================
        x = 0;
        y = 0;
        // This amount row has three slots that together fill the width: code 0–20, value 20–126
        // and currency abbreviation 126–136.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DefaultCurrencyCode",
                new java.awt.Point(x, y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                20,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 20;
        // The value width is 136 - 8 - 20 - 2 = 106. It is right-aligned so amounts end just
        // before the abbreviation slot.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DefaultCurrencyValue",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                (PAPER_WIDTH - 8 - 20 - 2),
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The same expression moves x to 20 + 106 = 126. If the value width above is changed, this
        // step must change with it, or the abbreviation will overlap or drift.
        x += (PAPER_WIDTH - 8 - 20 - 2);
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DefaultCurrencyNameAbbrev",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 10;
        // The section height is one data row, 0 + 9 = 9.
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_DefaultCurrencyValue",
                fieldsAsTab(sectionFields),
                y + fontPrintDataSize,
                IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        //=================================================== Sekcja z kwotą dla konkretnej waluty =================================

        x = 0;
        y = 0;
        // The foreign-currency row places its slots one after another, with x advanced by each
        // slot's width: code 0–15, "(kurs:" 15–33, rate 33–58, default code 58–73, "/" 73–77,
        // second code 77–92, ")" 92–95.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_CurrencyCode",
                new java.awt.Point(x, y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                15,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 15;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "(kurs:",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                18,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 18;
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_CurrencyRate",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                25,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        x += 25;
        // The default currency field appears again in this row, this time right-aligned, so that
        // it sits against the "/" separator.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DefaultCurrencyCode",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                15,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        x += 15;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "/",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                4,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        x += 4;
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_CurrencyCode",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                15,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 15;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                ")",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                3,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 3;
        // At this point x = 95, so the amount width is 136 - 95 - 10 = 31. That reserves the last
        // 10 units for the abbreviation.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_CurrencyValue",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH - x - 10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Right));
        // The literal 31 equals the computed amount width only while the earlier slots add up to
        // 95. If any of those widths change, this step and the width above stop agreeing.
        x += 31;
        // The abbreviation starts at 126 and ends at 136, the same column as in the
        // default-currency row.
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_CurrencyNameAbbrev",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                10,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        x += 10;
        // This is one data row (9 units) with the TableLine type, like the default-currency
        // section.
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_CurrencyValue",
                fieldsAsTab(sectionFields),
                y + fontPrintDataSize,
                IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        //==================================================== LINIA ================================================
        x = 0;
        y = 0;
        // A standalone rule at y = 3 in a section 6 units tall, so 3 units of space sit above and
        // below it.
        sectionFields.addLast(TDocumentFormatFactory.createLine(
                new Point(0, y + 3),
                new Point(PAPER_WIDTH, y + 3),
                1));
        y = y + 6;
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        //========================================== Uwagi ==========================================================
        x = 0;
        y = 0;
        // The comment field spans the full width in italics, and the section is one italic row
        // tall (9).
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_Comment",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintItalicData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        allSections.add(TDocumentFormatFactory.createSection(
                "ds_Comment",
                fieldsAsTab(sectionFields),
                y + fontPrintItalicDataSize,
                IDocumentFormatSection.ESectionType.TableLine));
        sectionFields.clear();
        //========================================== Sporządził  =================================================
        x = 0;
        y = 0;
        // The signature block starts 10 units down to separate it from the lines above.
        y = y + 10;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "Sporządził:",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The person who prepared the document is named on the next row (y = 19), centred.
        y = y + fontPrintDataSize;
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocRightCashierName",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // Three empty rows (27 units) are left for a handwritten signature, which puts the dotted
        // line at y = 46.
        y = y + fontPrintDataSize * 3;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "...............................",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y = y + fontPrintDataSize;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "(podpis kasjera)",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintItalicData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The gap after the cashier caption is the caption row plus one blank data row: 55 + 9 + 9
        // = 73 for "Odebrał:".
        y = y + fontPrintItalicDataSize + fontPrintDataSize;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "Odebrał:",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y = y + fontPrintDataSize;
        sectionFields.addLast(TDocumentFormatFactory.createTextDynamic(
                "uf_DocRightCustomerName",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The recipient part repeats the cashier spacing: name at 82, dotted line at 82 + 27 =
        // 109, caption at 118.
        y = y + fontPrintDataSize * 3;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "...............................",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        y = y + fontPrintDataSize;
        sectionFields.addLast(TDocumentFormatFactory.createTextStatic(
                "(podpis odbiorcy)",
                new java.awt.Point(x, y),
                IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                fontPrintItalicData,
                PAPER_WIDTH,
                IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        // The section height is 118 + 9 = 127, ending right after the last caption.
        y = y + fontPrintItalicDataSize;

        allSections.add(TDocumentFormatFactory.createSection(
                "ds_General",
                fieldsAsTab(sectionFields),
                y,
                IDocumentFormatSection.ESectionType.Basic));
        sectionFields.clear();
        //==========================================
        // Tablice KONCOWE
        sectionsTab = allSections.toArray(new IDocumentFormatSection[allSections.size()]);

    }

    /**
     * Returns a new array holding the list's current fields in order. Because the section receives
     * this array and not the list, later clear() calls on the list leave built sections unchanged.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(java.util.LinkedList<IDocumentFormatFieldBase> l) {
        return l.toArray(new IDocumentFormatFieldBase[l.size()]);
    }

    /**
     * Each call runs the constructor again, so every caller gets a newly built layout rather than
     * a shared one.
     */
    static TPrintFormatFiscalCashInOut57mm getInstance() {
        instance = new TPrintFormatFiscalCashInOut57mm();
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns the same static array on every call, with the single copy name.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the array built at the end of the constructor, in the same top-to-bottom order.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // The same width that every section's coordinates were laid out against.
        return PAPER_WIDTH;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Always false for this layout: no page-width fitting is requested.
        return false;
    }

}
