/*
 * Describes the fixed print layout of an internal stock-issue document, 200 units wide, as an
 * ordered array of sections. Each section holds static texts, dynamic text fields keyed by names
 * such as uf_DocNumber or if_LineLp, lines, boxes and page-number fields, all made through
 * TDocumentFormatFactory. The private constructor builds the sections once, in print order: it
 * fills a shared scratch list, copies it into an array for createSection, then clears it for the
 * next block. getInstance creates that single object lazily, and the interface getters return its
 * section array, two copy captions, the width and two constant values. Every vertical offset comes
 * from a few line steps derived from font sizes, so changing a font moves every row placed with
 * that step.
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
 * Package-private and final, and its constructor is private, so getInstance is the only way to
 * obtain the layout.
 */
final class TPrintFormatRW80mm implements IDocumentFormat {

    /**
     * Layout width in the same units as every x coordinate below. Each section's content spans x
     * from 0 to this value, and getWidth reports it.
     */
    private static final int PAPER_WIDTH = 200;
    /**
     * Copy captions returned by getCopiesNames as this same static array, not as a copy.
     */
    private final static String[] copies = {"ORYGINAŁ", "KOPIA"};
    /**
     * Set by getInstance on its first call and never reset afterwards.
     */
    private static TPrintFormatRW80mm instance = null;
    /**
     * Holds the fifteen sections in the order the constructor adds them; it is assigned once, at
     * the end of the constructor.
     */
    private final IDocumentFormatSection[] sectionsTab;

    /**
     * Each block below sits in its own brace scope, so local names such as deltaY, cellPosX and
     * cellWidthPrice can be reused without clashing. Only fieldFromY, startPosY and the two lists
     * carry over from one block to the next.
     */
    private TPrintFormatRW80mm() {
        // sections keeps build order, and that order becomes the order of sectionsTab. fields is
        // scratch storage for one section at a time and must be empty when a block starts, which
        // the clear() at the end of each block ensures.
        LinkedList<IDocumentFormatSection> sections = new LinkedList<IDocumentFormatSection>();
        LinkedList<IDocumentFormatFieldBase> fields = new LinkedList<IDocumentFormatFieldBase>();
        
        // Point sizes: 6 for body text and 7 for the "large" fonts; xlargeBoldFont uses 6 + 2 = 8.
        final int defFontSize = 6;
        final int largeFontSize = 7;
        
        Font defFont = new Font("Tahoma", Font.PLAIN, defFontSize);
        Font italicFont = new Font("Tahoma", Font.ITALIC, defFontSize);
        Font boldFont = new Font("Tahoma", Font.BOLD, defFontSize);
        Font largeFont = new Font("Tahoma", Font.PLAIN, largeFontSize);
        Font largeBoldFont = new Font("Tahoma", Font.BOLD, largeFontSize);
        Font largeItalicFont = new Font("Tahoma", Font.ITALIC, largeFontSize);
        // Only this font's size is used, to derive xlargeDeltaLine = 10; no field is drawn with
        // it.
        Font xlargeBoldFont = new Font("Tahoma", Font.BOLD, defFontSize + 2);
        // Same style and size as largeBoldFont, bold 7.
        Font headerFont = new Font("Tahoma", Font.BOLD, largeFontSize);
        
        // Each line step is the font size plus 2 units of leading. deltaLine, deltaLine2 and
        // deltaLine3 are 8, the three large steps are 9, and xlargeDeltaLine is 10.
        int deltaLine = defFont.getSize() + 2;
        int deltaLine2 = boldFont.getSize() + 2;
        int deltaLine3 = italicFont.getSize() + 2;
        int largeDeltaLine = largeFont.getSize() + 2;
        int largeDeltaLine2 = largeBoldFont.getSize() + 2;
        int largeDeltaLine3 = largeItalicFont.getSize() + 2;
        int xlargeDeltaLine = xlargeBoldFont.getSize() + 2;

        // Left and right edges, 0 and 200. Vertical rules drawn at fieldFromX2 sit exactly on the
        // right edge.
        final int fieldFromX = 0;
        final int fieldFromX2 = fieldFromX + PAPER_WIDTH;
        // Top offset of fields within the current section. It stays 0 until the payment summary
        // adds 6 and the footer adds 9, and the page block resets it to 0. It therefore
        // accumulates across those blocks instead of restarting for each section.
        int fieldFromY = 0;
        
        // Value passed to createSection for each block. Most blocks compute it as the y just below
        // their last row, measured from the section top, sometimes with extra padding.
        int startPosY = 0;
        // ----------------------------------------------------------------------------------------

        //HEADER - ds_General
        {
            // Title and number both use the full paper width and are centred.
            final int docNameWidth = PAPER_WIDTH;
            
            int deltaY = 0;

            // The static title sits at y 0 and the dynamic document number one large step lower,
            // at y 9.
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "ROZCHÓD WEWNĘTRZNY nr", new Point(fieldFromX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, headerFont,
                    docNameWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            deltaY += largeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DocNumber", new Point(fieldFromX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, headerFont,
                    docNameWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;

            // Two large rows give 0 + 9 + 9 = 18.
            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            // fieldsAsTab has already copied the list into a new array, so clearing it leaves the
            // created section intact and gives the next block an empty list.
            fields.clear();
        }
        
        // ----------------------------------------------------------------------------------------

        //HEADER - ds_General
        {
            int deltaY = 0;
            // Labels take x 0 to 120, right-justified. Values start 2 units further at x 122 with
            // width 200 - 120 - 2 = 78, so each label ends next to its value.
            int txtWidth = 120;

            // DATA DOKUMENTU ---------------------
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Data wystawienia:", new Point(fieldFromX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    txtWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // Both label and value are right-justified, so the date ends at the right paper edge.
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DocDate", new Point(fieldFromX + txtWidth + 2, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH - txtWidth - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // KASA ------------------------------
            deltaY += largeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Numer kasy:", new Point(fieldFromX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    txtWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // Same label/value split as the date row, one large step lower at y 9.
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DocPosName", new Point(fieldFromX + txtWidth + 2, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH - txtWidth - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // The rows sit at 0 and 9, and 9 + 9 + 9 = 27 leaves one blank large row below the
            // cash-register row.
            deltaY += largeDeltaLine + largeDeltaLine;

            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //Additional Description - ds_AdditionalDescription
        {
            int deltaY = 0;

            // Full-width dynamic text, right-justified like the values above.
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_Description", new Point(fieldFromX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // Height is one line, so the next section starts below the description.
            deltaY += largeDeltaLine;
            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_AdditionalDescription",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }
       
        // ----------------------------------------------------------------------------------------
        
        //sprzedawca - ds_General
        {
            // Caption width. Centring it gives x = 100 - 25 = 75, so the caption spans 75 to 125
            // over the horizontal rule.
            int txtWidth = 50;
            int deltaY = 0;

            int rectTopPosX = fieldFromX + 0;
            int rectTopPosX2 = rectTopPosX + PAPER_WIDTH;
            int rectTopPosY = fieldFromY + deltaY;
            
            int rectBottomPosX = fieldFromX + 0;
            int rectBottomPosX2 = rectBottomPosX + PAPER_WIDTH;
            // One large bold row: 0 + 9 = 9.
            int rectBottomPosY = rectTopPosY + largeDeltaLine2;
            
            // 9 / 2 = 4 in integer division. The horizontal rule and the tops of both side rules
            // sit at y 4, halfway through the caption row.
            int centerLine =  rectTopPosY +(largeDeltaLine2 / 2);

            // Full-width rule through the caption's middle; the caption, padded with spaces, is
            // drawn over it.
            fields.addLast(
                    TDocumentFormatFactory.createLine(
                    new Point(rectTopPosX, centerLine),
                    new Point(rectTopPosX2, centerLine),
                    1));
            
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    " sprzedawca ", new Point(fieldFromX + (PAPER_WIDTH / 2) - (txtWidth / 2), fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeBoldFont,
                    txtWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            // deltaY becomes 9, so startPosY below ends where the side rules end.
            deltaY = rectBottomPosY - fieldFromY;
            // The left and right rules run from y 4 to 9. The shop name and shop address sections
            // continue them, and the address section closes them with a bottom rule, so the three
            // sections together draw one frame titled by the caption.
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(rectBottomPosX, centerLine),
                    new Point(rectBottomPosX, rectBottomPosY), 1));

            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(rectBottomPosX2, centerLine),
                    new Point(rectBottomPosX2, rectBottomPosY), 1));

            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //Shop Name - ds_ShopName
        {
            // This section is created as TableLine, unlike the Basic sections around it.
            int deltaY = 0;

            // 2-unit inset from each side rule, so the shop name starts at x 2 with width 200 - 2
            // * 2 = 196.
            int deltaX = 2;
            int rectTopPosX = fieldFromX;
            int rectTopPosY = fieldFromY + deltaY;
            int rectBottomPosY;

            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopName", new Point(rectTopPosX + deltaX, rectTopPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, boldFont,
                    PAPER_WIDTH - 2 * deltaX, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            // One bold row: rectBottomPosY becomes 0 + 8 = 8.
            deltaY += deltaLine2;

            rectBottomPosY = rectTopPosY + deltaY;

            // Side rules from y 0 to 8 at x 0 and x 200 carry the frame down alongside the shop
            // name.
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX, 0),
                    new Point(fieldFromX, rectBottomPosY - fieldFromY), 1));

            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX2, 0),
                    new Point(fieldFromX2, rectBottomPosY - fieldFromY), 1));

            // No padding is added, so the frame continues straight into the address section.
            startPosY = rectBottomPosY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_ShopName",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableLine));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //Shop Addres - ds_General
        {
            int deltaY = 0;
            // Width reserved for the postal code on the second address row. The city starts at
            // rectTopPosX = 0 + 25 = 25.
            int secondPartOfAddress = 25;

            int deltaX = 2;
            int rectTopPosX = fieldFromX;
            int rectTopPosY = fieldFromY + deltaY;

            // ADRES SKLEPU -----------------------------
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopStreet", new Point(rectTopPosX + deltaX, rectTopPosY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, defFont,
                    PAPER_WIDTH - 2 * deltaX, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            // Rows sit at y 0, 8 and 16; rectTopPosY is 0, so text y is just deltaY.
            deltaY += deltaLine;

            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopPostalCode", new Point(rectTopPosX + deltaX, rectTopPosY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, defFont,
                    secondPartOfAddress, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            rectTopPosX += secondPartOfAddress;
            // City field at x 25 with width 200 - 25 - 2 = 173, so it ends 2 units inside the
            // right rule.
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopCity", new Point(rectTopPosX, rectTopPosY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, defFont,
                    PAPER_WIDTH - rectTopPosX - deltaX, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            // Reset to the left edge before laying out the NIP row.
            rectTopPosX = fieldFromX;
            deltaY += deltaLine;

            // NIP SKLEPU ---------------------------------
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "NIP:", new Point(rectTopPosX + deltaX, rectTopPosY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, defFont,
                    20, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            // Label width 20 plus the 2-unit inset gives rectTopPosX = 22. The NIP value therefore
            // sits at x 22 with width 200 - 22 - 2 = 176.
            rectTopPosX += 20 + deltaX;
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_ShopNip", new Point(rectTopPosX + 0, rectTopPosY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, defFont,
                    PAPER_WIDTH - rectTopPosX - deltaX, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            // The NIP row starts at 16, and 16 + 8 + 2 = 26 leaves 2 units below it before the
            // bottom rule.
            deltaY += deltaLine + 2;

            int rectBottomPosY = rectTopPosY + deltaY;

            // Side rules from y 0 to 26 continue the frame, and the following horizontal rule at y
            // 26 closes it.
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX, 0),
                    new Point(fieldFromX, rectBottomPosY - fieldFromY), 1));
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX2, 0),
                    new Point(fieldFromX2, rectBottomPosY - fieldFromY), 1));

            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX, rectBottomPosY - fieldFromY),
                    new Point(fieldFromX2, rectBottomPosY - fieldFromY), 1));

            // A 5-unit gap after the closed frame gives startPosY = 31.
            deltaY += 5;
            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //Lines header - ds_ProductTable
        {
            // Four 50-unit price columns summing to 200, so the box spans the full paper width.
            // The dividers and captions index this array directly. The detail and footer blocks
            // declare their own arrays with the same widths, and these must stay equal for the
            // columns to line up.
            int[] cellWidthPrice = {50, 50, 50, 50};
           
            int rectWidthPrice = 0;
            for (int i = 0; i < cellWidthPrice.length; i++) {
                rectWidthPrice += cellWidthPrice[i];
            }
            
            // 2 * 9 + 3 = 21: two caption rows plus 3 units of padding.
            int rectHeight = 2 * largeDeltaLine + 3;
            int rectX = fieldFromX;
            int rectY = fieldFromY;
            // Always 0 here; it is added to each divider's x.
            int rectDeltaX = 0;

            fields.addLast(TDocumentFormatFactory.createBox(
                    rectX, rectY, rectWidthPrice, rectHeight, 1,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
            // Dividers at x 50, 100 and 150 run the full box height, from 0 to 21.
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX + cellWidthPrice[0] + rectDeltaX, fieldFromY),
                    new Point(fieldFromX + cellWidthPrice[0] + rectDeltaX, fieldFromY + rectHeight),
                    1));
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1] + rectDeltaX, fieldFromY),
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1] + rectDeltaX, fieldFromY + rectHeight),
                    1));
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1] + cellWidthPrice[2] + rectDeltaX, fieldFromY),
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1] + cellWidthPrice[2] + rectDeltaX, fieldFromY + rectHeight),
                    1));

            //Two-line column captions
            int cellPosX = rectX + 0;
            // Captions start 2 units below the box top; the second caption row is at 2 + 9 = 11,
            // which still fits within the 21-unit box.
            int cellPosY = fieldFromY + 2;
            // Each caption is placed 2 units into its cell and made 3 units narrower (4 in the
            // last column), for example x 2 to 49 in the first cell, keeping the text clear of the
            // rules.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Cena", new Point(cellPosX + 2, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "brutto", new Point(cellPosX + 2, cellPosY + largeDeltaLine),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            // cellPosX steps by whole cell widths (0, 50, 100, 150), and the +2 inset is applied
            // per field.
            cellPosX += cellWidthPrice[0];

            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Wartość", new Point(cellPosX + 2, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "netto", new Point(cellPosX + 2, cellPosY + largeDeltaLine),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
          
            cellPosX += cellWidthPrice[1];
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Podatek", new Point(cellPosX + 2, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "VAT", new Point(cellPosX + 2, cellPosY + largeDeltaLine),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            cellPosX += cellWidthPrice[2];
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Wartość", new Point(cellPosX + 2, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "brutto", new Point(cellPosX + 2, cellPosY + largeDeltaLine),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            // 1 + 21 = 22, one unit below the box's bottom edge.
            startPosY = fieldFromY + 1 + rectHeight;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_ProductTable",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableHeader));
            fields.clear();
        }
        
        // ----------------------------------------------------------------------------------------

        //Lines detail - ds_ProductTable
        {
            // First-row widths for line number, product name, quantity and unit. The row starts at
            // x 2, so the fields sit at x 2, 18, 127 and 182.
            int[] cellWidth = {16, 109, 55, 20};

            // Same price columns as the header, so third-row amounts fall under their captions.
            int[] cellWidthPrice = {50, 50, 50, 50};

            //line1 number, name, quantity & unit
            int cellPosX = 2;
            int cellPosY = fieldFromY;
            // Each text is one unit narrower than its cell (quantity two), keeping neighbouring
            // values apart.
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineLp", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidth[0] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            cellPosX += cellWidth[0];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineProductName", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidth[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            cellPosX += cellWidth[1];
            // Quantity is right-justified so its digits end next to the unit name.
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineQuantity", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidth[2] - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            cellPosX += cellWidth[2];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineUnitName", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidth[3] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            //line2 PKWiU & VAT
            int[] cellWidthPKWiU = {16, 36, 98, 30, 20};

            // The second row starts at y 0 + 9 = 9, back at the 2-unit inset.
            cellPosX = 2;
            cellPosY += largeDeltaLine;

            // The 16-unit first cell is skipped by offsetting the label without advancing
            // cellPosX, so "PKWiU:" starts at x 18.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "PKWiU:", new Point(cellPosX + cellWidthPKWiU[0], cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPKWiU[1] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            // Advances past both the skipped cell and the label cell at once: 2 + 16 + 36 = 54.
            cellPosX += cellWidthPKWiU[0] + cellWidthPKWiU[1];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LinePkwiu", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPKWiU[2] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            // 54 + 98 = 152 for the "VAT:" label; the rate then follows at 152 + 30 = 182.
            cellPosX += cellWidthPKWiU[2];
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "VAT:", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPKWiU[3] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            cellPosX += cellWidthPKWiU[3];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineVatRate", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPKWiU[4] - 1, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            //line3 Prices
            cellPosX = 2;
            // The third row sits at y 18, with amounts at x 2, 52, 102 and 152, each 47 wide and
            // right-justified. These match the header caption positions.
            cellPosY += largeDeltaLine;

            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LinePriceBrt", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            cellPosX += cellWidthPrice[0];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineAmountNet", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
          
          
            cellPosX += cellWidthPrice[1];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineAmountVat", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

        
            cellPosX += cellWidthPrice[2];
            // Only the gross amount uses the bold font.
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_LineAmountBrt", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeBoldFont,
                    cellWidthPrice[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // 18 + 9 = 27; a full-width rule at y 27 separates one product entry from the next.
            cellPosY += largeDeltaLine;

            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX, cellPosY),
                    new Point(fieldFromX2, cellPosY),
                    1));

            // One unit below the rule gives 28 for startPosY.
            cellPosY++;
            startPosY = fieldFromY + cellPosY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_ProductTable", fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableLine));
            fields.clear();

        }


        // ----------------------------------------------------------------------------------------

        //Lines summary - ds_ProductTable
        {
            // The totals reuse the same four columns, so each sum sits under its matching detail
            // amount.
            int[] cellWidthPrice = {50, 50, 50, 50};

            int cellPosX = fieldFromX + 2;
            // 3 units of space above the totals row.
            int cellPosY = fieldFromY + 3;
            // "Razem:" is bold and right-justified in the first price column, x 2 to 49; the three
            // sums follow at x 52, 102 and 152.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Razem:", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeBoldFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[0];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_SumLinesNet", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[1];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_SumLinesVat", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[2];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_SumLinesBrt", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeBoldFont,
                    cellWidthPrice[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // 3 + 9 + 8 = 20: the bold row plus 8 units of space before the next section.
            cellPosY += largeDeltaLine2 + 8;

            startPosY = fieldFromY + cellPosY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_ProductTable", fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableFooter));
            fields.clear();
        }
        
        // --------------------------------------------------------------------------------------------

        //VAT table header - ds_VatTable
        {
            int[] cellWidthPrice = {50, 50, 50, 50};
            
            int rectWidthPrice = 0;
            for (int i = 0; i < cellWidthPrice.length; i++) {
                rectWidthPrice += cellWidthPrice[i];
            }
            
            // The same 21-unit, two-row box as the product table header.
            int rectHeight = 2 * largeDeltaLine + 3;
            int rectX = fieldFromX;
            int rectY = fieldFromY;

            
            fields.addLast(TDocumentFormatFactory.createBox(
                    rectX, rectY, rectWidthPrice, rectHeight, 1,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop));
            
            // Only the divider after the rate column runs the full height.
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX + cellWidthPrice[0], fieldFromY),
                    new Point(fieldFromX + cellWidthPrice[0], fieldFromY  + rectHeight),
                    1));
            
            // The next two dividers start at 21 / 2 = 10, leaving the upper half of columns 2 to 4
            // open for the spanning caption.
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1], fieldFromY + (rectHeight/2)),
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1], fieldFromY  + rectHeight),
                    1));
            
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1] + cellWidthPrice[2], fieldFromY + (rectHeight/2)),
                    new Point(fieldFromX + cellWidthPrice[0] + cellWidthPrice[1] + cellWidthPrice[2], fieldFromY + rectHeight),
                    1));
            
          
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Stawka", new Point(rectX + 2, rectY + 2),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "VAT", new Point(rectX + 2, rectY + largeDeltaLine + 2),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
        
           
            // Spanning caption from x 52 with width 200 - 50 - 4 = 146, centred over the three
            // amount columns.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Kwoty w stawkach VAT", new Point(rectX + 2 + cellWidthPrice[0], rectY + 2),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    rectWidthPrice - cellWidthPrice[0] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            
            
            // Subcaptions sit in the second row at y 9 + 2 = 11, just below the half-height
            // dividers' top at 10.
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "netto", new Point(rectX + 2 + cellWidthPrice[0], rectY + largeDeltaLine + 2),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
           
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "podatek", new Point(fieldFromX + 2 + cellWidthPrice[0] + cellWidthPrice[1], fieldFromY + largeDeltaLine + 2),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Center));
            
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "brutto", new Point(rectX + 2 + cellWidthPrice[0] + cellWidthPrice[1] + cellWidthPrice[2], rectY + largeDeltaLine + 2),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[3] - 4, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            // 1 + 21 = 22, the same as the product table header.
            startPosY = fieldFromY + 1 + rectHeight;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_VatTable",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableHeader));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //VAT table content - ds_VatTable
        {
            // Content row for rate, net, VAT and gross at x 2, 52, 102 and 152, matching the
            // header columns.
            int[] cellWidthPrice = {50, 50, 50, 50};
            
            int cellPosX = fieldFromX + 2;
            int cellPosY = fieldFromY + 0;

            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_VatRate", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[0];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_VatNet", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[1];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_VatVat", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[2];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "if_VatBrt", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            // One large row with no padding: 0 + 0 + 9 = 9.
            startPosY = fieldFromY + 0 + largeDeltaLine;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_VatTable",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableLine));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //VAT table summary - ds_VatTable
        {
            int[] cellWidthPrice = {50, 50, 50, 50};
            
            int cellPosX = fieldFromX + 2;
            // A full-width rule is drawn at y 3, and the totals follow 3 units lower at y 6.
            int cellPosY = fieldFromY + 3;
            
            fields.addLast(TDocumentFormatFactory.createLine(
                    new Point(fieldFromX, cellPosY),
                    new Point(fieldFromX2, cellPosY),
                    1));
            cellPosY += 3;
            
            fields.addLast(TDocumentFormatFactory.createTextStatic(
                    "Razem:", new Point(fieldFromX + 2, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[0] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[0];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_SumVatNet", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[1] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[1];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_SumVatVat", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[2] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            cellPosX += cellWidthPrice[2];
            fields.addLast(TDocumentFormatFactory.createTextDynamic(
                    "uf_SumVatBrt", new Point(cellPosX, cellPosY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    cellWidthPrice[3] - 3, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            // 6 + 9 = 15 for startPosY.
            cellPosY += largeDeltaLine;
           
            startPosY = fieldFromY + cellPosY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_VatTable", fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.TableFooter));
            fields.clear();
        }

        //Payment Summary - ds_General
        {
            int deltaY = 0;
            
            // fieldFromY becomes 6 and is not reset here, so the footer block that follows starts
            // from 6.
            fieldFromY += 6;

            // Discount title right-justified in x 0 to 100; the value starts at x 102 with width
            // 98, ending at the right edge.
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DiscountTitle", new Point(fieldFromX + 0, fieldFromY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    100, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DiscountValue", new Point(fieldFromX + 100 + 2, fieldFromY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    100 - 2, IDocumentFormatFieldText.EDocFormatTextJustify.Right));

            // deltaY stays 0, so startPosY is 6, equal to the discount row's top offset.
            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }

        // ----------------------------------------------------------------------------------------

        //Footer - ds_General
        {
            // Width of the left text on the bottom row. "Stron: " follows at x 125 with width 50,
            // and the page count at 175 with width 25, totalling 200.
            int printByCellWidth = 125;
            int deltaY = 0;   

            // 6 + 9 = 15, so every footer row is offset by 15 from the section top.
            fieldFromY += 9;

            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Sporządził(a):", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeBoldFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            // After each bold heading, the name follows 10 units lower. Then 9 + 20 leaves blank
            // room above the dotted line. With fieldFromY at 15, the rows fall at y 15, 25, 54, 63
            // and 72.
            deltaY += xlargeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DocRightCashierName", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeItalicFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine3 + 20;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    ". . . . . . . . . . . . . . . . . . . . . . . .", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "(pieczątka i podpis osoby", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "wystawiającej dokument)", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;
            // 6 extra units separate the two signature blocks. The second block's rows fall at y
            // 87, 97, 126, 135 and 144.
            deltaY += 6;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Dokument odebrał(a):", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeBoldFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += xlargeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextDynamic(
                    "uf_DocRightPersonName", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeItalicFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine3 + 20;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    ". . . . . . . . . . . . . . . . . . . . . . . .", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "(pieczątka i podpis osoby", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "upoważnionej do odbioru)", new Point(fieldFromX + 0, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, largeFont,
                    PAPER_WIDTH, IDocumentFormatFieldText.EDocFormatTextJustify.Center));

            deltaY += largeDeltaLine;
            // The bottom row with the program text and page count sits at y 15 + 144 = 159.
            deltaY += 6;
            
            int printByCellPosX = fieldFromX + 0;
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Wydruk z programu PC-POS 7", new Point(printByCellPosX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, italicFont,
                    printByCellWidth, IDocumentFormatFieldText.EDocFormatTextJustify.Left));
            printByCellPosX += printByCellWidth;


            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Stron: ", new Point(printByCellPosX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, italicFont,
                    50, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            // The page-count field from the factory starts at 125 + 50 = 175 and is
            // left-justified.
            printByCellPosX += 50;
            fields.addLast(
                    TDocumentFormatFactory.createPageCount(
                    new Point(printByCellPosX, fieldFromY + deltaY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, italicFont,
                    25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            // 144 + 8 = 152, so startPosY = 15 + 152 = 167.
            deltaY += deltaLine3;
            startPosY = fieldFromY + deltaY;
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.Basic));
            fields.clear();
        }
        
        // ----------------------------------------------------------------------------------------

        //Page - ds_General
        {
            // Three cells summing to 200. The first gives the label's start and the second its
            // step; the last matches the width of the number field.
            int cellWidth[] = {150, 25, 25};
            int deltaY = 0;   

            // Reset because the payment and footer blocks moved fieldFromY to 15; this row must
            // start at 0.
            fieldFromY = 0;
            
            int pageNumberCellPosX = fieldFromX + cellWidth[0];

            // "Str. " is right-justified in x 150 to 175, and the page number follows from 175
            // with width 25, so both end at the right edge.
            fields.addLast(
                    TDocumentFormatFactory.createTextStatic(
                    "Str. ", new Point(pageNumberCellPosX, fieldFromY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, italicFont,
                    25, IDocumentFormatFieldText.EDocFormatTextJustify.Right));
            pageNumberCellPosX += cellWidth[1];
            fields.addLast(
                    TDocumentFormatFactory.createPageNo(
                    new Point(pageNumberCellPosX, fieldFromY),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop, italicFont,
                    25, IDocumentFormatFieldText.EDocFormatTextJustify.Left));

            // One small italic row: deltaLine3 = 8.
            deltaY += deltaLine3;
            startPosY = fieldFromY + deltaY;
            // Added last and typed NotFirstPageHeader, unlike the other ds_General sections, which
            // are Basic.
            sections.add(
                    TDocumentFormatFactory.createSection(
                    "ds_General",
                    fieldsAsTab(fields),
                    startPosY, IDocumentFormatSection.ESectionType.NotFirstPageHeader));
            fields.clear();
        }

        // Copies the list into a fixed array in build order; getSections returns this array.
        sectionsTab = sections.toArray(new IDocumentFormatSection[sections.size()]);
    }

    /**
     * Copies the list in order into a new array. Each section therefore gets its own array, and
     * the clear() that follows in each block does not empty it.
     */
    private IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> fields) {
        IDocumentFormatFieldBase returnFields[] = new IDocumentFormatFieldBase[fields.size()];

        for (int i = 0; i < returnFields.length; i++) {
            returnFields[i] = fields.get(i);
        }
        return returnFields;
    }

    /**
     * The first call builds the layout and caches it; each later call returns that same object, so
     * the constructor runs once while instance holds it.
     */
    static public TPrintFormatRW80mm getInstance() {
        if (instance == null) {
            instance = new TPrintFormatRW80mm();
        }
        return instance;
    }

    @Override
    public String[] getCopiesNames() {
        // Returns the static array itself, so all callers share it.
        return copies;
    }

    @Override
    public IDocumentFormatSection[] getSections() {
        // Returns the internal array itself, holding the fifteen sections in construction order.
        return sectionsTab;
    }

    @Override
    public int getWidth() {
        // 200, the same width every section was laid out against.
        return PAPER_WIDTH;
    }

    @Override
    public boolean getFitToPageWidth() {
        // Always true for this layout.
        return true;
    }

    @Override
    public int getFormatVersion() {
        // Always 1.
        return 1;
    }
}
