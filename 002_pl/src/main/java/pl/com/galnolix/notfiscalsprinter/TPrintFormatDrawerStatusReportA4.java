/*
 * Builds, once per process, the A4 layout of a cash drawer status report as an ordered array of
 * sections, each made of fixed labels, key-named dynamic text fields and ruled lines from
 * TDocumentFormatFactory. getInstance creates the single instance, and its constructor picks the
 * Polish or English builder from a language code. Each builder fills one reused field list, copies
 * it into an array for a section, clears it and moves on, always in the same section order.
 * createRow stamps one bordered label/value row on the shared column grid. The IDocumentFormat
 * getters then hand out the stored array and constant settings.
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
 * Serves as an IDocumentFormat whose sections are all built inside the constructor. Nothing in the
 * class changes them afterwards, so every call to getSections returns the same array.
 */
public class TPrintFormatDrawerStatusReportA4 implements IDocumentFormat {

    /**
     * Single copy name returned by getCopiesNames for both languages. The array is static and is
     * handed out directly, so every caller sees the same object.
     */
    private final static String[] copies = new String[]{"ORYGINAŁ"};
    /**
     * Holds the one instance that getInstance creates lazily; it stays null until the first call.
     */
    private static TPrintFormatDrawerStatusReportA4 instance = null;
    /**
     * Sections in the order the builder appended them. Java requires a final field to be assigned
     * exactly once on every constructor path, which is why each branch of the language check
     * assigns it.
     */
    private final IDocumentFormatSection[] sectionsTab;
    /**
     * When true, both builders add the two open-bill rows to the summary table. It is read only
     * while the constructor runs and has no effect after that.
     */
    private boolean locIsGastronom = false;

    /**
     * Stores the flag before calling a builder, because versionPl and versionEn read
     * locIsGastronom while they build. If it were assigned after the builder call, the open-bill
     * rows would be left out whatever the argument said. A null language throws
     * NullPointerException at the first equalsIgnoreCase.
     */
    private TPrintFormatDrawerStatusReportA4(String language, boolean locIsGastronom) {
        this.locIsGastronom = locIsGastronom;
        // The match ignores case, so "PL" and "Pl" also pick the Polish layout.
        if (language.equalsIgnoreCase("pl")) {
            sectionsTab = sectionsAsTab(versionPl());
        } else if (language.equalsIgnoreCase("en")) {
            sectionsTab = sectionsAsTab(versionEn());
        } else {
            // Any other code, for example "de", falls back to the Polish layout instead of
            // failing.
            sectionsTab = sectionsAsTab(versionPl());
        }

    }

    /**
     * Returns the Polish layout as sixteen sections in print order: report header, first table
     * block, native currency header and items, foreign currency, partial-receive header, items and
     * foreign block, cash-in header and items, cash-out header and items, bill-by-type header and
     * items, summary table and footer. For each section the method appends fields to one list,
     * converts it with fieldsAsTab, passes the array and a height to createSection, then clears
     * the list. Every height is the bottom edge of the section's lowest row in that section's own
     * y coordinates.
     */
    private LinkedList<IDocumentFormatSection> versionPl() {
        // Sections are collected in the order they will appear in sectionsTab.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        // One working list is reused for every section. It must be cleared after each
        // createSection call, or the next section would also carry every field of the sections
        // before it.
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();
        // New fonts are made on every builder call. The 8-point face serves all table content, the
        // bold 8-point face only the two column titles, 10-point the header and footer, and
        // 14-point only the title.
        final Font font_8 = new Font("Arial", Font.PLAIN, 8);
        final Font font_8b = new Font("Arial", Font.BOLD, 8);
        final Font font_10 = new Font("Arial", Font.PLAIN, 10);
        Font font_14 = new Font("Arial", Font.PLAIN, 14);
        // Set only for the footer, which uses its own fixed origin instead of the running y.
        int y0;

        // TITLE -------------------------------------------------------
        fields.addLast(TDocumentFormatFactory.createTextStatic("RAPORT STANU KASY",
                new Point(1, 1), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_14, 1950, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Header grid: labels start at x=200 with width 530-200=330, and values start at x=530
        // with width 1950-530=1420, so the value cell reaches x=1950, the page width that getWidth
        // returns. The title above starts at x=1 with the same width 1950 and is centered.
        final int[] header_col = new int[]{200, 530, 1950};

        // Header rows are 60 units apart.
        int dy = 60;
        // y starts at 100 and grows before each row is placed, so the five rows sit at y=160, 220,
        // 280, 340 and 400.
        int y = 100;
        y += dy;
        // Each header line pairs a static label in the left cell with a dynamic field in the right
        // cell. Both are anchored top-left at the same y and use the same font, so they share a
        // top edge.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nazwisko: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // A dynamic field carries a uf_ key instead of display text. In the header section these
        // keys are the same in versionEn, so only the static labels differ between the two
        // languages there.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Missing this increment would print the next label pair over the one above it, because
        // the fields use y exactly as given.
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasjera: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Nr kasy: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Początek zmiany: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Section height is the last row's y plus 50: 400 + 50 = 450. That leaves space below the
        // fifth row, whose 10-point text starts at y=400.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader", fieldsAsTab(fields),
                y + 50, IDocumentFormatSection.ESectionType.Basic));
        // Clearing leaves the header section intact, because fieldsAsTab already copied the
        // references into a new array. The list is now empty for the table fields.
        fields.clear();

        // TABLE
        // HEADER -------------------------------------------------
        final int[] col = new int[]{400, 1175, 1550};
        // Line thickness for every table border. createRow keeps its own copy of the same value 2.
        int w = 2;
        // The table's header box starts 70 units below the section top, leaving a gap under the
        // report header.
        y = 70;
        // Row height for every table row; text inside a row is placed 5 units below the row's top.
        int h = 40;

        // Table grid: left border x=400, divider x=1175, right border x=1550. The column titles
        // are bold and centered, the first over 400..1175 (width 775) and the second over
        // 1175..1550 (width 375), at y+5=75 inside the box drawn next.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Waluta i forma płatności",
                new Point(col[0], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8b, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Kwota",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8b, col[2] - col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // The header box is the only place in the whole table that draws a top border. Every later
        // row, including those from createRow, adds only three verticals and a bottom line, and
        // takes its top edge from the line already drawn above it.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[2], y), w));
        // The three verticals at the grid x values run from y=70 to y=110.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        // The bottom of the header box is at y=110, exactly where the first data row starts.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        // y is now 110; from here it always holds the top of the next row.
        y += h;

        // Six createRow calls, each followed by y += h, place rows at y=110, 150, 190, 230, 270
        // and 310. If an increment were skipped, two rows would be drawn on top of each other,
        // since createRow uses y exactly as passed.
        createRow("Utarg", "uf_Utarg", fields, font_8, y, h);
        y += h;
        createRow("Przychód", "uf_Przychod", fields, font_8, y, h);
        y += h;
        createRow("Rozchód", "uf_Rozchod", fields, font_8, y, h);
        y += h;
        createRow("Wpłaty", "uf_Wplaty", fields, font_8, y, h);
        y += h;
        createRow("Wypłaty", "uf_Wyplaty", fields, font_8, y, h);
        y += h;
        createRow("Utarg bez zwrotów", "uf_Utarg_bez_zwrotow", fields, font_8, y, h);
        // After the last increment y=350, the top of the separator row.
        y += h;

        // The separator row is a run of dashes placed as static text in the label cell, inside the
        // usual borders; it is not a drawn rule.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Borders of the separator row from y=350 to 390. They repeat createRow's border code
        // because this row has no dynamic value and so cannot go through createRow.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height y+h = 350+40 = 390 ends the section at the separator's bottom line.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        // The list is emptied again so the currency header starts with no fields.
        fields.clear();

        // Currency HEADER -------------------------------------------------
        y = 0;
        // y was reset to 0, so this section's coordinates are local to it. Its single row holds
        // the label at x=403, the dynamic native-currency name 150 units further right at x=553,
        // and the sum in the value cell.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa",
                new Point(col[0] + 3 + 150, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // Value cells are 375-3=372 wide and right-justified, so numbers end 3 units left of the
        // right border at x=1550. This mirrors the 3-unit indent of the labels on the left.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // There is no line at y=0. Like a createRow row, this section draws only verticals and a
        // bottom line, so its top edge is not drawn by this section.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // One row, so height 0+40=40, typed Basic.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Currency -------------------------------------------------
        y = 0;

        // Item row: the dynamic payment-method name is indented 50 more units, to x=453, under the
        // header's label, and its value sits right-aligned in the value cell.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // This section is typed TableLine, unlike the Basic header before it, and holds one
        // 40-unit row.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Currency Footer -------------------------------------------------
        y = 0;
        // Foreign-currency block: a title row shaped like the native header but keyed to the
        // foreign name and sum, followed by an indented cash row.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Stan kasy: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa",
                new Point(col[0] + 3 + 150, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        // The second row starts at y=40, so this section is 80 units tall.
        y += h;
        // The cash row pairs a static label indented to x=453 with the foreign cash amount in the
        // value cell.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height y+h = 40+40 = 80, typed TableLine even though the section also carries static
        // labels.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Partial Cash HEADER-----------------------------------------------------
        y = 0;

        // Partial-receive header: a dash separator row at y=0..40, then the title row at y=40..80.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory częściowe: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The currency name starts at x = 400+3+260 = 663, after the longer "Odbiory częściowe: "
        // label, instead of the 553 used in the currency header.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaNazwa",
                new Point(col[0] + 3 + 260, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Two rows, so height 40+40 = 80, typed Basic.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Partial Cash -----------------------------------------------------
        y = 0;
        // Partial-receive item row, laid out like the native-currency item row but keyed to the
        // OdbCz names.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // One row of 40 units, typed TableLine like the other item sections.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Partial Cash Footer -----------------------------------------------------
        y = 0;
        // The partial-receive foreign block mirrors the foreign-currency block: a title row with
        // the name at x=663, then a cash row at y=40.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Odbiory częściowe: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaNazwa",
                new Point(col[0] + 3 + 260, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Gotówka: ",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaGotowka",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height 40+40 = 80.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveForeign", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //CashIn HEADER -------------------------------------------------
        y = 0;
        // Cash-in header: a dash row, then a title row that has no dynamic field, so its value
        // cell holds only borders.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        // Only a static label goes in this row; the item section that follows carries the name and
        // value pairs.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wpłaty wg rodzajów (ilość / wartość): ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Two rows, height 80, typed Basic.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //CashIn -----------------------------------------------------
        y = 0;
        // Cash-in item row: name at x=453, value right-aligned, same layout as the other item
        // rows.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //CashOut HEADER -------------------------------------------------
        y = 0;
        // The cash-out header has no dash row, so it is a single 40-unit row directly after the
        // cash-in items.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Wypłaty wg rodzajów (ilość / wartość): ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //CashOut -----------------------------------------------------
        y = 0;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Bill By type -------------------------------------------------
        y = 0;
        // Unlike the cash-in and cash-out headers, the bill header has a value of its own:
        // uf_BillCountTotalValue, right-aligned beside the label.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rachunki wg rodzajów (ilość / wartość): ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillCountTotalValue",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItemsHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Bill By type -----------------------------------------------------
        y = 0;
        // Bill-by-type item row, same 50-unit indent and right-aligned value as the other item
        // rows.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeName",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeValue",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // Last Section Header -------------------------------------------------
        y = 0;
        // Summary table: a dash row at y=0..40, then rows from y=40 down.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        // y=40, the top of the first summary row.
        y += h;

        // These rows go through createRow, with y advanced by 40 after each. The seven rows up to
        // the discount total take y from 40 to 280.
        createRow("Ilość sprzedanych PrePaid", "uf_IloscSprzedanychPrepaid", fields, font_8, y, h);
        y += h;
        createRow("Wartość sprzedanych PrePaid", "uf_WartoscSprzedanychPrepaid", fields, font_8, y, h);
        y += h;
        createRow("Ilość anulowanych paragonów", "uf_IloscAnulowanychParagonow", fields, font_8, y, h);
        y += h;
        createRow("Wartość anulowanych paragonów", "uf_WartoscAnulowanychParagonow", fields, font_8, y, h);
        y += h;
        createRow("Wartość zwróconych opakowań", "uf_WartoscZwroconychOpakowan", fields, font_8, y, h);
        y += h;
        createRow("Wartość sprzedanych opakowań", "uf_WartoscSprzedanychOpakowan", fields, font_8, y, h);
        y += h;
        // The discount total is at y=280. The two rows after it are indented to x=453 under it.
        createRow("Wartość rabatów. W tym ", "uf_WartoscRabatow", fields, font_8, y, h);
        y += h;
        // Built by hand instead of through createRow, because createRow always places the label at
        // x=403 and this label has to start at x=453. y is 320 at this point.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rabaty procentowe",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The same four borders createRow would draw, for the row at y=320..360.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;
        // The second sub-row sits at y=360.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Rabaty kwotowe",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        // y=400; the cancelled-item rows follow at 400 and 440, and the receipt count at 480.
        y += h;

        createRow("Ilość stornowanych pozycji", "uf_IloscStornowanychPozycji", fields, font_8, y, h);
        y += h;
        createRow("Wartość stornowanych pozycji", "uf_WartoscStornowanychPozycji", fields, font_8, y, h);
        y += h;
        createRow("Ilość paragonów", "uf_IloscParagonow", fields, font_8, y, h);
        y += h;
        // With the flag set, two more rows are inserted here and every later row moves down by 80.
        // The section height grows to match because it is computed from the final y.
        if (locIsGastronom) {
            createRow("Ilość otwartych rachunków", "uf_IloscOtwartychRachunkow", fields, font_8, y, h);
            y += h;
            createRow("Wartość otwartych rachunków", "uf_WartoscOtwartychRachunkow", fields, font_8, y, h);
            y += h;
        }
        // Without the flag this row is at y=520; with it, at y=600.
        createRow("Ilość faktur VAT", "uf_IloscFakturVAT", fields, font_8, y, h);
        y += h;
        createRow("Wartość faktur VAT:", "uf_WartoscFakturVAT", fields, font_8, y, h);
        y += h;
        // This sub-heading row goes through createRow with an empty key, so it still gets full
        // borders and the standard 40-unit height.
        createRow("w tym", "", fields, font_8, y, h);
        y += h;
        // Nesting is shown only by leading spaces inside the label text, because createRow puts
        // every label at the same x=403.
        createRow("     - faktur VAT - zapłaconych gotówką", "uf_WartoscFakturVATGotowka", fields, font_8, y, h);
        y += h;
        createRow("     - faktur VAT - zapłaconych kartą", "uf_WartoscFakturVATKarta", fields, font_8, y, h);
        y += h;
        // The deeper level uses ten leading spaces instead of five.
        createRow("          - kartą płatniczą", "uf_WartoscFakturVATKartaPlatnicza", fields, font_8, y, h);
        y += h;
        createRow("          - kartą kredytową", "uf_WartoscFakturVATKartaKredytowa", fields, font_8, y, h);
        y += h;
        createRow("     - faktur VAT - płatnych przelewem", "uf_WartoscFakturVATPrzelewy", fields, font_8, y, h);
        y += h;
        createRow("Ilość WZ", "uf_IloscWZ", fields, font_8, y, h);
        y += h;
        createRow("Wartość WZ", "uf_WartoscWZ", fields, font_8, y, h);
        y += h;
        createRow("Ilość WZ parag.", "uf_IloscWZPar", fields, font_8, y, h);
        y += h;
        createRow("Wartość WZ parag.", "uf_WartoscWZPar", fields, font_8, y, h);
        y += h;
        createRow("Ilość RW", "uf_IloscRW", fields, font_8, y, h);
        y += h;
        // Last row: y is not advanced after it, so the height below is this row's top plus one
        // row.
        createRow("Wartość RW", "uf_WartoscRW", fields, font_8, y, h);

        // Height worked example: without the flag the last row starts at 1040, giving 1040+40 =
        // 1080; with the flag it starts at 1120, giving 1160. This section carries the same
        // ds_DrawerStatusContentNormal name as the first table section.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // Footer -------------------------------------------------
        y0 = 70;
        // The footer is one line at y0=70: label at x=200, long report date at 475,
        // program-version label at 860 and version value at 1170. The widths reuse the header grid
        // values 330 and 1420 even though the x positions differ.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Data wykonania:",
                new Point(header_col[0], y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
                new Point(header_col[0] + 275, y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 w wersji: ",
                new Point(header_col[0] + 660, y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu",
                new Point(header_col[0] + 970, y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Height y0+10 = 80, just below the footer text that starts at y=70.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter", fieldsAsTab(fields),
                y0 + 10, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // The caller turns this list into the array with sectionsAsTab.
        return sections;
    }

    /**
     * English counterpart of versionPl: the same sixteen sections with the same names, grid, fonts
     * and order, with English labels. It differs in the summary table, which opens with two extra
     * rows for payments for bills, and in the partial-receive name offset, 210 instead of 260. Any
     * layout change made in one builder has to be repeated in the other to keep both languages
     * aligned.
     */
    private LinkedList<IDocumentFormatSection> versionEn() {
        LinkedList<IDocumentFormatSection> sections = new LinkedList<>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<>();
        final Font font_8 = new Font("Arial", Font.PLAIN, 8);
        final Font font_8b = new Font("Arial", Font.BOLD, 8);
        final Font font_10 = new Font("Arial", Font.PLAIN, 10);
        Font font_14 = new Font("Arial", Font.PLAIN, 14);
        // Used only by the footer, as in the Polish builder.
        int y0;

        // TITLE -------------------------------------------------------
        fields.addLast(TDocumentFormatFactory.createTextStatic("FUND STATUS REPORT",
                new Point(1, 1), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_14, 1950, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Same header grid as the Polish builder. English labels such as "Start of cashier shift:
        // " get the same 330-unit cell as the shorter Polish ones.
        final int[] header_col = new int[]{200, 530, 1950};

        // Rows again land at y=160 through 400 in steps of 60.
        int dy = 60;
        int y = 100;
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Name: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The keys here match the Polish header exactly, so both headers take the same data names.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NazwiskoKasjera",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cashier No.: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasjera",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cash register No.: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_NumerKasy",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Date: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuKrotka",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        y += dy;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Start of cashier shift: ",
                new Point(header_col[0], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataPoczatkuZmiany",
                new Point(header_col[1], y), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Header height 400+50 = 450, identical to the Polish header.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusHeader", fieldsAsTab(fields),
                y + 50, IDocumentFormatSection.ESectionType.Basic));
        // Emptying the list here keeps the header fields out of the table section.
        fields.clear();

        // TABLE
        // HEADER -------------------------------------------------
        final int[] col = new int[]{400, 1175, 1550};
        // Border weight for the hand-built lines; it must equal createRow's w of 2 so that all
        // table lines match.
        int w = 2;
        // The header box again starts 70 units into the section.
        y = 70;
        // Row height 40; createRow receives it as h.
        int h = 40;

        // Bold, centered column titles at y=75, over cell widths 775 and 375.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Currency and payment method",
                new Point(col[0], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8b, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        fields.addLast(TDocumentFormatFactory.createTextStatic("Amount",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8b, col[2] - col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Center));

        // Top border of the header box from x=400 to x=1550 at y=70. No other row in the table
        // draws one.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[2], y), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        // English labels, but the same keys as the Polish table (uf_Utarg and the rest), in the
        // same order.
        createRow("Take", "uf_Utarg", fields, font_8, y, h);
        y += h;
        createRow("Income", "uf_Przychod", fields, font_8, y, h);
        y += h;
        createRow("Disbursement", "uf_Rozchod", fields, font_8, y, h);
        y += h;
        createRow("Payments", "uf_Wplaty", fields, font_8, y, h);
        y += h;
        createRow("Payouts", "uf_Wyplaty", fields, font_8, y, h);
        y += h;
        // The last data row sits at y=310; the increment after it moves y to 350 for the
        // separator.
        createRow("Take without refund", "uf_Utarg_bez_zwrotow", fields, font_8, y, h);
        y += h;

        // Dash separator in the label cell at y=355, then its borders from 350 to 390.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height 390, the same as the Polish first table section.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // Currency HEADER -------------------------------------------------
        y = 0;
        // "Total cash: " label with the native currency name at x=553 and the sum right-aligned.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaNazwa",
                new Point(col[0] + 3 + 150, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // One 40-unit Basic row.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Currency -------------------------------------------------
        y = 0;

        // Native-currency item row at x=453, keyed to the same names as in Polish.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaRodzimaSrodekPlatniczyWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // TableLine section of height 40.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyNativeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Currency Footer -------------------------------------------------
        y = 0;
        // Foreign block: title row plus a cash row, 80 units in total.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Total cash: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaNazwa",
                new Point(col[0] + 3 + 150, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        // The cash row starts at y=40.
        y += h;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WalutaObcaGotowka",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height 40+40 = 80.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentCurrencyForeign", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Partial Cash HEADER-----------------------------------------------------
        y = 0;

        // Partial-receive header: dash row, then title row, as in the Polish builder.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The name starts at x = 400+3+210 = 613, 50 units left of the Polish position, after the
        // English label "Partial Receive: ".
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaNazwa",
                new Point(col[0] + 3 + 210, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height 80, typed Basic.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Partial Cash -----------------------------------------------------
        y = 0;
        // Partial-receive item row with the OdbCz keys, name at x=453.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaRodzimaSrodekPlatniczyWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveNativeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Partial Cash Footer -----------------------------------------------------
        y = 0;
        // Foreign partial-receive block, name again at x=613 and cash row at y=40.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Partial Receive: ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaNazwa",
                new Point(col[0] + 3 + 210, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaSuma",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;
        fields.addLast(TDocumentFormatFactory.createTextStatic("Cash: ",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_OdbCzWalutaObcaGotowka",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height 80, typed TableLine.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentPartialReceiveForeign", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //CashIn HEADER -------------------------------------------------
        y = 0;
        // Cash-in header: dash row at y=0, title row at y=40.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        // The label-only title row; count and value pairs come from the item section.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Payments by type (count / value): ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Height 80, typed Basic.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //CashIn -----------------------------------------------------
        y = 0;
        // Cash-in item row keyed to the WplataWgPodtypu names.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WplataWgPodtypuWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashInByExtTypeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //CashOut HEADER -------------------------------------------------
        y = 0;
        // Single-row cash-out header, height 40.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Payouts by type (count / value): ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //CashOut -----------------------------------------------------
        y = 0;
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuNazwa",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WyplataWgPodtypuWartosc",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        // Cash-out item section, one TableLine row.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusCashOutByExtTypeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        //Bill By type -------------------------------------------------
        y = 0;
        // The bill header shows the total count/value key beside its label.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Bill (count / value): ",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillCountTotalValue",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItemsHeader", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        //Bill By type -----------------------------------------------------
        y = 0;
        // Bill-by-type item row, name at x=453 and value right-aligned.
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeName",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_BillByTypeValue",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));

        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusBillByTypeItems", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.TableLine));
        fields.clear();

        // Last Section Header -------------------------------------------------
        y = 0;
        // Summary table: dash row at y=0..40.
        fields.addLast(TDocumentFormatFactory.createTextStatic("--------------------------------------------------",
                new Point(col[0] + 3, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        // These two rows are not in the Polish builder, so every later row here, and the section
        // height, is 80 units further down than in versionPl.
        createRow("Quantity of payments for bills", "uf_IloscWplatZaRachunki", fields, font_8, y, h);
        y += h;
        createRow("Value of payment for bills", "uf_WartoscWplatZaRachunki", fields, font_8, y, h);
        y += h;
        createRow("Quantity of sold PrePaids", "uf_IloscSprzedanychPrepaid", fields, font_8, y, h);
        y += h;
        createRow("Value of sold PrePaids", "uf_WartoscSprzedanychPrepaid", fields, font_8, y, h);
        y += h;
        createRow("Number of canceled receipts", "uf_IloscAnulowanychParagonow", fields, font_8, y, h);
        y += h;
        createRow("Value of canceled receipts", "uf_WartoscAnulowanychParagonow", fields, font_8, y, h);
        y += h;
        createRow("Value of returned packages", "uf_WartoscZwroconychOpakowan", fields, font_8, y, h);
        y += h;
        createRow("Value of sold packages", "uf_WartoscSprzedanychOpakowan", fields, font_8, y, h);
        y += h;
        // The discount total lands at y=360, so its sub-rows follow at 400 and 440.
        createRow("Value of discounts, therein ", "uf_WartoscRabatow", fields, font_8, y, h);
        y += h;
        // Hand-built sub-row at y=400 with its label at x=453, which createRow cannot place.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Percent discounts",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyProcentowe",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        fields.addLast(TDocumentFormatFactory.createTextStatic("Amount discounts",
                new Point(col[0] + 3 + 50, y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_RabatyKwotowe",
                new Point(col[1], y + 5), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
        y += h;

        createRow("Quantity of canceled items", "uf_IloscStornowanychPozycji", fields, font_8, y, h);
        y += h;
        createRow("Value of canceled items", "uf_WartoscStornowanychPozycji", fields, font_8, y, h);
        y += h;
        createRow("Quantity of receipts", "uf_IloscParagonow", fields, font_8, y, h);
        y += h;
        // Inserted at y=600 when the flag is set, pushing the invoice rows from 600 to 680.
        if (locIsGastronom) {
            createRow("Quantity of open bill", "uf_IloscOtwartychRachunkow", fields, font_8, y, h);
            y += h;
            createRow("Value of open bill", "uf_WartoscOtwartychRachunkow", fields, font_8, y, h);
            y += h;
        }
        // Without the flag the invoice count row starts at y=600.
        createRow("Quantity of invoice VAT:", "uf_IloscFakturVAT", fields, font_8, y, h);
        y += h;
        createRow("Value of invoice VAT:", "uf_WartoscFakturVAT", fields, font_8, y, h);
        y += h;
        // Sub-heading row with an empty key; the indented rows after it use leading spaces in the
        // label for their nesting.
        createRow("in ", "", fields, font_8, y, h);
        y += h;
        createRow("     - invoice VAT - paid by cash ", "uf_WartoscFakturVATGotowka", fields, font_8, y, h);
        y += h;
        createRow("     - invoice VAT - paid by card", "uf_WartoscFakturVATKarta", fields, font_8, y, h);
        y += h;
        createRow("          - debit card", "uf_WartoscFakturVATKartaPlatnicza", fields, font_8, y, h);
        y += h;
        createRow("          - credit card", "uf_WartoscFakturVATKartaKredytowa", fields, font_8, y, h);
        y += h;
        createRow("     - invoice VAT - pay by money transfer", "uf_WartoscFakturVATPrzelewy", fields, font_8, y, h);
        y += h;
        createRow("Quantity WZ", "uf_IloscWZ", fields, font_8, y, h);
        y += h;
        createRow("Value WZ", "uf_WartoscWZ", fields, font_8, y, h);
        y += h;
        createRow("Quantity WZ rec.", "uf_IloscWZPar", fields, font_8, y, h);
        y += h;
        createRow("Value WZ rec.", "uf_WartoscWZPar", fields, font_8, y, h);
        y += h;
        createRow("Quantity RW", "uf_IloscRW", fields, font_8, y, h);
        y += h;
        // Last row at y=1120 without the flag or y=1200 with it; y is not advanced after it.
        createRow("Value RW", "uf_WartoscRW", fields, font_8, y, h);

        // Height 1120+40 = 1160 without the flag, or 1200+40 = 1240 with it, 80 more than the
        // Polish summary in each case.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusContentNormal", fieldsAsTab(fields),
                y + h, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        // Footer -------------------------------------------------
        y0 = 70;
        // Footer at y0=70 with the same x positions as the Polish footer: 200, 475, 860 and 1170.
        fields.addLast(TDocumentFormatFactory.createTextStatic("Date of prepare:",
                new Point(header_col[0], y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_DataRaportuDluga",
                new Point(header_col[0] + 275, y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        fields.addLast(TDocumentFormatFactory.createTextStatic("PC-POS7 in version: ",
                new Point(header_col[0] + 660, y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[1] - header_col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        fields.addLast(TDocumentFormatFactory.createTextDynamic("uf_WersjaProgramu",
                new Point(header_col[0] + 970, y0), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_10, header_col[2] - header_col[1], IDocumentFormatFieldText.EDocFormatTextJustify.Left));

        // Height 80, the same as the Polish footer.
        sections.add(TDocumentFormatFactory.createSection("ds_DrawerStatusFooter", fieldsAsTab(fields),
                y0 + 10, IDocumentFormatSection.ESectionType.Basic));
        fields.clear();

        return sections;
    }

    /**
     * Appends six fields for one table row whose top is at y: the label, the dynamic value keyed
     * by fieldName, and four border lines (three verticals and the bottom). It draws no top line,
     * so callers place each row directly under a line that is already drawn and advance y by h
     * themselves before the next call. The grid below is a separate copy of the builders' col
     * values; changing one without the other would misalign createRow rows against hand-built
     * rows.
     */
    private void createRow(String title, String fieldName, LinkedList<IDocumentFormatFieldBase> fields, Font font_8, int y, int h) {
        // Must stay equal to the builders' w so that all borders have the same weight.
        final int w = 2;
        // Used twice: as the label's left indent (x=403) and as the right margin of the value cell
        // (width 372).
        final int indent = 3;
        // Text starts 5 units below the row top; with h=40 this leaves 35 units for the 8-point
        // text.
        final int offset = 5;
        // Must match the col array used by the hand-built rows in versionPl and versionEn.
        final int[] col = new int[]{400, 1175, 1550};

        // The label is left-justified at x=403 in a field 775 wide.
        fields.addLast(TDocumentFormatFactory.createTextStatic(title,
                new Point(col[0] + indent, y + offset), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[1] - col[0], IDocumentFormatFieldText.EDocFormatTextJustify.Left));
        // The value is right-justified in 1175..1547, so digits line up against the right border.
        fields.addLast(TDocumentFormatFactory.createTextDynamic(fieldName,
                new Point(col[1], y + offset), IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                font_8, col[2] - col[1] - indent, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        // The verticals span the full row height y..y+h.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y), new Point(col[0], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[1], y), new Point(col[1], y + h), w));
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[2], y), new Point(col[2], y + h), w));
        // The bottom line at y+h becomes the top edge of the next row placed at that y.
        fields.addLast(TDocumentFormatFactory.createLine(new Point(col[0], y + h), new Point(col[2], y + h), w));
    }

    /**
     * Copies the list into a new array in list order. That copy is what lets the builders clear
     * and reuse the list after each section without affecting sections already created.
     * LinkedList.get walks the list on every call, so the copy's cost grows with the square of the
     * size. This matters most for the summary section, which has 161 fields without the flag, but
     * the method runs only while the constructor builds the layout.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        // An empty list gives a zero-length array, and the loop does not run.
        IDocumentFormatFieldBase[] fieldsTab = new IDocumentFormatFieldBase[fields.size()];
        for (int i = 0; i < fieldsTab.length; i++) {
            fieldsTab[i] = fields.get(i);
        }
        return fieldsTab;
    }

    /**
     * Same list-to-array copy for sections. Called once per builder result, with sixteen entries
     * in either language.
     */
    private IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> sections) {
        final IDocumentFormatSection[] sectionsTab = new IDocumentFormatSection[sections.size()];
        for (int i = 0; i < sectionsTab.length; i++) {
            sectionsTab[i] = sections.get(i);
        }
        return sectionsTab;
    }

    /**
     * Creates the instance on the first call only. Later calls return it unchanged and ignore
     * their language and isGastronom arguments, so the first caller decides the layout and the
     * open-bill rows for the rest of the process.
     */
    public static TPrintFormatDrawerStatusReportA4 getInstance(String language, boolean isGastronom) {
        if (instance == null) {
            instance = new TPrintFormatDrawerStatusReportA4(language, isGastronom);
        }
        return instance;
    }

    /**
     * Returns the static array itself, with its one entry. A write by any caller into it would be
     * seen by every later caller.
     */
    @Override
    public String[] getCopiesNames(
    ) {
        return copies;
    }

    /**
     * Returns the same array reference on every call; its contents were fixed when the constructor
     * ran.
     */
    @Override
    public IDocumentFormatSection[] getSections() {
        return sectionsTab;
    }

    /**
     * Matches the title width and header_col[2], 1950, in both languages.
     */
    @Override
    public int getWidth() {
        return 1950;
    }

    /**
     * Constant true for every instance, whatever the language.
     */
    @Override
    public boolean getFitToPageWidth() {
        return true;
    }

    /**
     * Constant 1 for every instance.
     */
    @Override
    public int getFormatVersion() {
        return 1;
    }
}
