/*
 * Builds printable table layouts from a table format. First it lays out a named grid, a print mesh
 * of vertical meridians and horizontal parallels at computed positions. Then it places text fields
 * and border lines on that grid and wraps them into header, line and footer sections through
 * TDocumentFormatFactory. Entry points use either one mesh, scaled to the page or not, or three
 * unscaled meshes (master, lead, data) whose header rows are given shared heights. Header cells
 * with matching names merge across columns and levels, and header text too wide for its cell is
 * spread over extra rows, sized with Swing font metrics from the actual print data. A mesh must
 * exist before fields are built, because every field and line is placed by looking up names
 * produced by the helpers here.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.FontMetrics;
import java.awt.Point;
import java.util.LinkedList;

import javax.swing.JLabel;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.templates.ITableFormat.PrintColumnType;

/**
 * Holds only static builders and name constants and keeps no state between calls, so the builders
 * share data only through the mesh and format passed in.
 */
public class TPrintTemplatesFactory
{

    /**
     * Prefix that marks a header field name as one row of a split multi-row header;
     * getMultiRowHeaderNameForLevel writes it and getRowOfMultiRowHeager recognises it.
     */
    private final static String MRH = "mrh_";
    /**
     * Names of the mesh parallels. The header, data and footer parts each measure y from their own
     * start at 0, so equal values in different parts are not the same position; per-level header
     * names come from the helper methods further down.
     */
    private static final String UPPER_BORDER_SECTION_HEADER = "upper_Border_SectionHeader";
    private static final String UPPER_FIELD_SECTION_HEADER = "upper_Field_SectionHeader";
    private static final String LOWER_BORDER_SECTION_HEADER = "lower_Border_SectionHeader";
    private static final String END_SECTION_FOOTER = "end_SectionFooter";
    private static final String LOWER_BORDER_SECTION_FOOTER = "lower_Border_SectionFooter";
    private static final String UPPER_FIELD_SECTION_FOOTER = "upper_Field_SectionFooter";
    private static final String UPPER_BORDER_SECTION_FOOTER = "upper_Border_SectionFooter";
    private static final String START_SECTION_FOOTER = "start_SectionFooter";
    private static final String END_SECTION_DATA = "end_SectionData";
    private static final String LOWER_BORDER_SECTION_DATA = "lower_Border_SectionData";
    private static final String START_SECTION_HEADER = "start_SectionHeader";
    private static final String END_SECTION_HEADER = "end_SectionHeader";
    private static final String UPPER_FIELD_SECTION_DATA = "upper_Field_SectionData";
    private static final String UPPER_BORDER_SECTION_DATA = "upper_Border_SectionData";
    private static final String START_SECTION_DATA = "start_SectionData";
    /**
     * Names of the outer meridians bounding the whole table; section widths are measured between
     * these two.
     */
    private static final String MERIDIAN_END = "end";
    private static final String MERIDIAN_START = "start";

    /**
     * Builds header, line and footer sections for the Data columns only, with a caption-only
     * header. All three share one mesh so their columns line up, and none is marked repeatable.
     */
    private static IDocumentFormatSection[] createBasicStaticTableSection(
            ITableFormat pTableFormat)
    {
        IPrintMesh lMesh = null;

        // Both mesh builders produce the same meridian and parallel names, so the section builders
        // below work with either mesh.
        if (pTableFormat.isTableScaledToPageWidth())
        {
            lMesh = createScaledToPageMesh(pTableFormat, ITableFormat.PrintColumnType.Data);
        } else
        {
            lMesh = createNotScaledMesh(pTableFormat, ITableFormat.PrintColumnType.Data);
        }

        // Array order is header, data line, footer.
        return new IDocumentFormatSection[]
                {
                    createSectionBasicStaticHeader(pTableFormat, lMesh, false, PrintColumnType.Data),
                    createSectionBasicDynamicData(pTableFormat, lMesh, false, PrintColumnType.Data),
                    createSectionBasicDynamicFooter(pTableFormat, lMesh, false, PrintColumnType.Data),};
    }

    /**
     * Same as the static variant, except that the header is the multi-level one with merged cells
     * and multi-row text.
     */
    public static IDocumentFormatSection[] createBasicDynamicTableSection(
            ITableFormat pTableFormat)
    {
        IPrintMesh lMesh = null;

        if (pTableFormat.isTableScaledToPageWidth())
        {
            lMesh = createScaledToPageMesh(pTableFormat, ITableFormat.PrintColumnType.Data);
        } else
        {
            lMesh = createNotScaledMesh(pTableFormat, ITableFormat.PrintColumnType.Data);
        }

        return new IDocumentFormatSection[]
                {
                    createSectionBasicDynamicHeader(pTableFormat, lMesh, false, PrintColumnType.Data),
                    createSectionBasicDynamicData(pTableFormat, lMesh, false, PrintColumnType.Data),
                    createSectionBasicDynamicFooter(pTableFormat, lMesh, false, PrintColumnType.Data),};
    }

    /**
     * Unboxes an Integer, mapping null to 0.
     */
    private static int zeroIfNull(Integer pInteger)
    {
        if (pInteger == null)
        {
            return 0;
        }

        return pInteger;
    }

    /**
     * Lays out a mesh using each column's width unchanged. Each column takes 5 units before its
     * border line, 5 more before its text, then its width, then 5 more to its end border. Example
     * with widths 100 and 50: col_0_border 5, col_0_field 10, col_end_0_field 110,
     * col_end_0_border 115, col_1_border 120, col_1_field 125, col_end_1_field 175,
     * col_end_1_border 180, and end 180.
     */
    static IPrintMesh createNotScaledMesh(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType)
    {
        IPrintMesh lPrintMesh = new TPrintMesh();

        int lPos;
        // start sits at 5, the same spot where the first column border lands.
        lPrintMesh.addMeridian(MERIDIAN_START, 5);
        lPos = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            lPos = lPos + 5;
            lPrintMesh.addMeridian(getColStartBorder(j), lPos);

            lPos = lPos + 5;
            lPrintMesh.addMeridian(getColStartField(j), lPos);

            lPos += pTableFormat.getColumnWidth(j, pColumnType);
            lPrintMesh.addMeridian(getColEndField(j), lPos);

            lPos = lPos + 5;
            lPrintMesh.addMeridian(getColEndBorder(j), lPos);

        }
        // end equals the last column's end border; with no columns it lands at 0 while start stays
        // at 5.
        lPrintMesh.addMeridian(MERIDIAN_END, lPos);

        lPrintMesh.addParallel(START_SECTION_HEADER, 0);
        // Height of one header text row, taken from the largest header font among these columns.
        int lFontSize = getFontScale(pTableFormat, pColumnType);
        // A negative header level is treated as 0, so level 0 is always laid out.
        int lMaxHeaderLevel = 0;
        if (pTableFormat.getHeaderLevel(pColumnType) > 0)
        {
            lMaxHeaderLevel = pTableFormat.getHeaderLevel(pColumnType);
        }

        int lHeight = 5;

        // Each level stacks an upper border, a text row 5 below it and any extra text rows, and
        // the next level starts at this level's lower border. Example with row height 37 and one
        // row: upper_Border_0 at 5, upper_Field_0 at 10, lower_Border_0 at 57, end_SectionHeader
        // at 72.
        for (int level = 0; level < lMaxHeaderLevel + 1; level++)
        {
            double lHowManyRows = getHowManyRowsForHeader(pTableFormat, pColumnType, level);

            lPrintMesh.addParallel(getParallelUpperBorderSectionHeader(level), lHeight);
            lHeight += 5;

            lPrintMesh.addParallel(getParallelUpperFieldSectionHeader(level), lHeight);
            lHeight += lFontSize + 10;
            // Extra rows _2, _3 and so on each advance by one row, but for a whole count n the
            // step after the last extra row is skipped. Example with 3 rows and a step of 47: _2
            // at 57, _3 at 104, lower border at 104. A count of 2.5 also yields _2 and _3, but
            // advances after both, ending at 151.
            for (int i = 1; i < lHowManyRows; i++)
            {
                lPrintMesh.addParallel(getParallelUpperFieldSectionHeader(level) + "_" + (i + 1), lHeight);
                if (i != lHowManyRows - 1)
                {
                    lHeight += lFontSize + 10;
                }
            }

            lPrintMesh.addParallel(getParallelLowerBorderSectionHeader(level), lHeight);
        }
        lPrintMesh.addParallel(END_SECTION_HEADER, lHeight + 15);


        // Data row parallels: upper border at 0 and text at 5. The lower border sits 10 below the
        // tallest data font height, and the end adds the format's row distance. Example with data
        // font 10: height 37, lower border at 47, end at 47 plus the distance.
        lPrintMesh.addParallel(START_SECTION_DATA, 0);
        lPrintMesh.addParallel(UPPER_BORDER_SECTION_DATA, 0);
        lPrintMesh.addParallel(UPPER_FIELD_SECTION_DATA, 5);
        int dataHeight = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            if (dataHeight < (int) (3.7 * pTableFormat.getDataFont(j, pColumnType).getSize()))
            {
                dataHeight = (int) (3.7 * pTableFormat.getDataFont(j, pColumnType).getSize());
            }
        }
        lPrintMesh.addParallel(LOWER_BORDER_SECTION_DATA, dataHeight + 10);
        lPrintMesh.addParallel(END_SECTION_DATA, dataHeight + +pTableFormat.getDataRowsDistance() + 10);

        // Footer parallels: border at 5 and text at 10, with the lower border and end 20 and 30
        // below the tallest footer font height. Every column counts here, even though footer text
        // is placed only for active footer columns.
        lPrintMesh.addParallel(START_SECTION_FOOTER, 0);
        lPrintMesh.addParallel(UPPER_BORDER_SECTION_FOOTER, 5);
        lPrintMesh.addParallel(UPPER_FIELD_SECTION_FOOTER, 10);
        int footerHeight = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            if (footerHeight < (int) (3.7 * pTableFormat.getFooterFont(j, pColumnType).getSize()))
            {
                footerHeight = (int) (3.7 * pTableFormat.getFooterFont(j, pColumnType).getSize());
            }
        }
        lPrintMesh.addParallel(LOWER_BORDER_SECTION_FOOTER, footerHeight + 20);
        lPrintMesh.addParallel(END_SECTION_FOOTER, footerHeight + 30);

        return lPrintMesh;
    }

    /**
     * Returns the header text-row height: the largest (int)(3.7 × header font size) over the
     * columns of this type, or 0 when there are none. Example: fonts 10 and 12 give 37 and 44, so
     * 44.
     */
    private static int getFontScale(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType)
    {
        int lFontSize;//calculate hight of text box
        lFontSize = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            if (lFontSize < (int) (3.7 * pTableFormat.getHeaderFont(j, pColumnType).getSize()))
            {
                lFontSize = (int) (3.7 * pTableFormat.getHeaderFont(j, pColumnType).getSize());
            }
        }
        return lFontSize;
    }

    /**
     * Builds a header, line and footer section in which the master columns become fields of the
     * outer section and the lead and data columns become nested subsections. All three meshes are
     * unscaled. When print data is present, the header parallels are added again on every mesh at
     * shared heights, so the header rows of all column types step together.
     */
    public static IDocumentFormatSection[] createAdvancedTableSection(
            ITableFormat pTableFormat)
    {
        IPrintMesh lMesh_Main = createNotScaledMesh(pTableFormat, ITableFormat.PrintColumnType.Master);
        IPrintMesh lMesh_Lead = createNotScaledMesh(pTableFormat, ITableFormat.PrintColumnType.Lead);
        IPrintMesh lMesh_Data = createNotScaledMesh(pTableFormat, ITableFormat.PrintColumnType.Data);


        if (pTableFormat.getDocumentPrintData() != null)
        {
            int lMainLevel = pTableFormat.getHeaderLevel(PrintColumnType.Master);
            int lLeadLevel = pTableFormat.getHeaderLevel(PrintColumnType.Lead);
            int lDataLevel = pTableFormat.getHeaderLevel(PrintColumnType.Data);

            // Levels are laid out up to the deepest header of the three types, and always at least
            // level 0.
            int bigLevel = Math.max(lDataLevel, Math.max(lLeadLevel, lMainLevel));
            bigLevel = Math.max(bigLevel, 0);

            int height = 5;
            for (int level = 0; level < bigLevel + 1; level++)
            {
                double lHowManyRowsMain = getHowManyRowsForHeader(pTableFormat, PrintColumnType.Master, level);
                double lHowManyRowsLead = getHowManyRowsForHeader(pTableFormat, PrintColumnType.Lead, level);
                double lHowManyRowsData = getHowManyRowsForHeader(pTableFormat, PrintColumnType.Data, level);

                // One row height, the largest over all three types, is used on every mesh; it does
                // not depend on the level.
                int lFontSize = Math.max(getFontScale(pTableFormat, PrintColumnType.Lead), Math.max(getFontScale(pTableFormat, PrintColumnType.Master), getFontScale(pTableFormat, PrintColumnType.Data)));

                String lParallelUpperBorder = getParallelUpperBorderSectionHeader(level);

                lMesh_Main.addParallel(lParallelUpperBorder, height);
                lMesh_Lead.addParallel(lParallelUpperBorder, height);
                lMesh_Data.addParallel(lParallelUpperBorder, height);

                height += 5;
                String lParallelUpperField = getParallelUpperFieldSectionHeader(level);

                lMesh_Main.addParallel(lParallelUpperField, height);
                lMesh_Lead.addParallel(lParallelUpperField, height);
                lMesh_Data.addParallel(lParallelUpperField, height);
                height += lFontSize + 10;

                // Each mesh gets its own extra-row parallels, but the next step continues from the
                // tallest result, so all three lower borders share one height.
                int multiRowMain = addToMeshMultiRowField(lMesh_Main, height, lHowManyRowsMain, lFontSize, lParallelUpperField);
                int multiRowLead = addToMeshMultiRowField(lMesh_Lead, height, lHowManyRowsLead, lFontSize, lParallelUpperField);
                int multiRowData = addToMeshMultiRowField(lMesh_Data, height, lHowManyRowsData, lFontSize, lParallelUpperField);

                height = Math.max(multiRowMain, Math.max(multiRowData, multiRowLead));

                String lLowerParallelBorderSectionHeader = getParallelLowerBorderSectionHeader(level);

                lMesh_Main.addParallel(lLowerParallelBorderSectionHeader, height);
                lMesh_Lead.addParallel(lLowerParallelBorderSectionHeader, height);
                lMesh_Data.addParallel(lLowerParallelBorderSectionHeader, height);
            }

            lMesh_Main.addParallel(END_SECTION_HEADER, height + 15);
            lMesh_Lead.addParallel(END_SECTION_HEADER, height + 15);
            lMesh_Data.addParallel(END_SECTION_HEADER, height + 15);
        }
        // Outer width is the master table width plus the spacing between repeated columns. It is
        // set to 0 below when master columns are off or absent, leaving only the subsections.
        int width = lMesh_Main.getWidth(MERIDIAN_START, MERIDIAN_END);
        width += pTableFormat.getRepeatableColumnsSpacing();

        // Header height is the tallest of the three header parts, never below 0.
        int height_section_lead = lMesh_Lead.getHeight(START_SECTION_HEADER, END_SECTION_HEADER);
        int height_section_data = lMesh_Data.getHeight(START_SECTION_HEADER, END_SECTION_HEADER);
        int height_section_main = lMesh_Main.getHeight(START_SECTION_HEADER, END_SECTION_HEADER);

        int height_section_header = 0;

        if (height_section_lead > height_section_header)
        {
            height_section_header = height_section_lead;
        }
        if (height_section_data > height_section_header)
        {
            height_section_header = height_section_data;
        }
        if (height_section_main > height_section_header)
        {
            height_section_header = height_section_main;
        }

        IDocumentFormatSection[] lSection = new IDocumentFormatSection[3];
        LinkedList<IDocumentFormatFieldBase> lMainHeaderFields = new LinkedList();
        LinkedList<IDocumentFormatFieldBase> lMainDataFields = new LinkedList();
        LinkedList<IDocumentFormatFieldBase> lMainFooterFields = new LinkedList();

        // Reused as the subsection list for all three sections; sectionsAsTab copies it into a new
        // array before each clear, so clearing does not touch sections already built.
        LinkedList<IDocumentFormatSection> lMainFields = new LinkedList();

        if (pTableFormat.isLeadColumnsActive() && pTableFormat.getColumnCount(ITableFormat.PrintColumnType.Lead) != 0)
        {
            // The lead subsection is created with repeatable true and the data subsection with
            // false; in the list, lead comes before data.
            lMainFields.addLast(createSectionBasicDynamicHeader(pTableFormat, lMesh_Lead, true, PrintColumnType.Lead));
        }
        if (pTableFormat.isMasterColumnsActive() && pTableFormat.getColumnCount(ITableFormat.PrintColumnType.Master) > 0)
        {
            lMainHeaderFields = createFieldsBasicDynamicHeader(pTableFormat, lMesh_Main, PrintColumnType.Master);
        } else
        {
            width = 0;
        }
        if (pTableFormat.getColumnCount(ITableFormat.PrintColumnType.Data) > 0)
        {
            lMainFields.addLast(createSectionBasicDynamicHeader(pTableFormat, lMesh_Data, false, PrintColumnType.Data));
        }

        // All three outer sections take their names from the Master name: <master>_TableHeader,
        // _TableLine and _TableFooter.
        lSection[0] = TDocumentFormatFactory.createSection(getSectionNameForMasterTableHeader(PrintColumnType.Master, pTableFormat), fieldsAsTab(lMainHeaderFields),
                height_section_header, width, IDocumentFormatSection.ESectionType.TableHeader, true, true, sectionsAsTab(lMainFields));
        lMainFields.clear();

        if (pTableFormat.isLeadColumnsActive() && pTableFormat.getColumnCount(PrintColumnType.Lead) != 0)
        {
            lMainFields.addLast(createSectionBasicDynamicData(pTableFormat, lMesh_Lead, true, PrintColumnType.Lead));
        }
        // Line height comes from the master mesh when master columns are used, otherwise from the
        // data mesh; the lead mesh is not consulted.
        if (pTableFormat.isMasterColumnsActive() && pTableFormat.getColumnCount(PrintColumnType.Master) > 0)
        {
            lMainDataFields = createFieldsBasicDynamicData(pTableFormat, lMesh_Main, PrintColumnType.Master);
            height_section_data = lMesh_Main.getHeight(START_SECTION_DATA, END_SECTION_DATA);
        } else
        {
            height_section_data = lMesh_Data.getHeight(START_SECTION_DATA, END_SECTION_DATA);
        }
        if (pTableFormat.getColumnCount(PrintColumnType.Data) > 0)
        {
            lMainFields.addLast(createSectionBasicDynamicData(pTableFormat, lMesh_Data, false, PrintColumnType.Data));

        }
        lSection[1] = TDocumentFormatFactory.createSection(pTableFormat.getName(PrintColumnType.Master) + "_TableLine", fieldsAsTab(lMainDataFields), height_section_data,
                width, IDocumentFormatSection.ESectionType.TableLine, true, true, sectionsAsTab(lMainFields));

        lMainFields.clear();

        if (pTableFormat.isLeadColumnsActive() && pTableFormat.getColumnCount(PrintColumnType.Lead) != 0)
        {
            lMainFields.addLast(createSectionBasicDynamicFooter(pTableFormat, lMesh_Lead, true, PrintColumnType.Lead));
        }
        // height_section_data is reused here for the footer height, with the same master-or-data
        // choice.
        if (pTableFormat.isMasterColumnsActive() && pTableFormat.getColumnCount(PrintColumnType.Master) > 0)
        {
            lMainFooterFields = createFieldsBasicDynamicFooter(pTableFormat, lMesh_Main, PrintColumnType.Master);
            height_section_data = lMesh_Main.getHeight(START_SECTION_FOOTER, END_SECTION_FOOTER);
        } else
        {
            height_section_data = lMesh_Data.getHeight(START_SECTION_FOOTER, END_SECTION_FOOTER);
        }
        if (pTableFormat.getColumnCount(PrintColumnType.Data) > 0)
        {
            lMainFields.addLast(createSectionBasicDynamicFooter(pTableFormat, lMesh_Data, false, PrintColumnType.Data));
        }
        lSection[2] = TDocumentFormatFactory.createSection(pTableFormat.getName(PrintColumnType.Master) + "_TableFooter", fieldsAsTab(lMainFooterFields), height_section_data,
                width, IDocumentFormatSection.ESectionType.TableLine, true, true, sectionsAsTab(lMainFields));
        lMainFields.clear();


        return lSection;

    }

    /**
     * Adds parallels <name>_2 up to the last whole row below the count, each at the running
     * height, and returns the height after the last one. Example: count 2.5, height 57, font
     * height 37: _2 at 57, _3 at 104, returns 151. A count of 1 or less adds nothing and returns
     * the height unchanged.
     */
    private static int addToMeshMultiRowField(IPrintMesh pMesh, int height, double pHowManyRows, int pFontHeight, String pParallelUpperFieldSectionHeader)
    {
        for (int i = 1; i < pHowManyRows; i++)
        {
            pMesh.addParallel(pParallelUpperFieldSectionHeader + "_" + (i + 1), height);
            height += pFontHeight + 10;
        }
        return height;
    }

    /**
     * Builds <name of the given column type>_TableHeader; the same string serves as the header
     * section name and as the section name for reading header values from the print data.
     */
    private static String getSectionNameForMasterTableHeader(PrintColumnType pColumnType, ITableFormat pTableFormat)
    {
        return pTableFormat.getName(pColumnType) + "_TableHeader";

    }

    /**
     * Like createNotScaledMesh, but the columns are stretched to fill the page by the factor (page
     * width − 15 × columns) / sum of widths. Example: page 1000, widths 100 and 50 give 970/150 ≈
     * 6.467. Then col_end_0_field = (int)(10 + 646.7) = 656, col_end_0_border 661, col_1_field
     * 671, col_end_1_field = (int)994.3 = 994 and col_end_1_border 999; the compound += truncates
     * to int.
     */
    static IPrintMesh createScaledToPageMesh(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType)
    {
        IPrintMesh lPrintMesh = new TPrintMesh();

        int lPos;
        lPrintMesh.addMeridian(MERIDIAN_START, 5);//column definition 0_border=5 0_field=10

        double lFullColumnWidth = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            lFullColumnWidth += pTableFormat.getColumnWidth(j, pColumnType);
        }
        lFullColumnWidth = (pTableFormat.getPageWidth() - (pTableFormat.getColumnCount(pColumnType) * 15)) / lFullColumnWidth;

        lPos = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            lPos = lPos + 5;
            lPrintMesh.addMeridian(getColStartBorder(j), lPos);

            lPos = lPos + 5;
            lPrintMesh.addMeridian(getColStartField(j), lPos);

            lPos += pTableFormat.getColumnWidth(j, pColumnType) * lFullColumnWidth;
            lPrintMesh.addMeridian(getColEndField(j), lPos);

            lPos = lPos + 5;
            lPrintMesh.addMeridian(getColEndBorder(j), lPos);

        }
        // end is set to the page width itself rather than to the last column border.
        lPrintMesh.addMeridian(MERIDIAN_END, pTableFormat.getPageWidth());

        lPrintMesh.addParallel(START_SECTION_HEADER, 0);
        int lFontSize = getFontScale(pTableFormat, pColumnType);
        int lMaxHeaderLevel = 0;
        if (pTableFormat.getHeaderLevel(pColumnType) > 0)
        {
            lMaxHeaderLevel = pTableFormat.getHeaderLevel(pColumnType);
        }

        int lHeight = 5;

        // Each header level gets one text row, plus the extra rows _2, _3, ... that the computed
        // multi-row counts need.
        for (int i = 0; i < lMaxHeaderLevel + 1; i++)
        {
            lPrintMesh.addParallel(getParallelUpperBorderSectionHeader(i), lHeight);
            lHeight += 5;

            lPrintMesh.addParallel(getParallelUpperFieldSectionHeader(i), lHeight);
            lHeight += lFontSize + 10;
            // Here every extra row advances the height, the last one included.
            lHeight = addToMeshMultiRowField(lPrintMesh, lHeight, getHowManyRowsForHeader(pTableFormat, pColumnType, i), lFontSize, getParallelUpperFieldSectionHeader(i));
            lPrintMesh.addParallel(getParallelLowerBorderSectionHeader(i), lHeight);
        }
        lPrintMesh.addParallel(END_SECTION_HEADER, lHeight + 15);


        // Data and footer parallels are computed exactly as in createNotScaledMesh.
        lPrintMesh.addParallel(START_SECTION_DATA, 0);
        lPrintMesh.addParallel(UPPER_BORDER_SECTION_DATA, 0);
        lPrintMesh.addParallel(UPPER_FIELD_SECTION_DATA, 5);
        int dataHeight = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            if (dataHeight < (int) (3.7 * pTableFormat.getDataFont(j, pColumnType).getSize()))
            {
                dataHeight = (int) (3.7 * pTableFormat.getDataFont(j, pColumnType).getSize());
            }
        }
        lPrintMesh.addParallel(LOWER_BORDER_SECTION_DATA, dataHeight + 10);
        lPrintMesh.addParallel(END_SECTION_DATA, dataHeight + +pTableFormat.getDataRowsDistance() + 10);

        lPrintMesh.addParallel(START_SECTION_FOOTER, 0);
        lPrintMesh.addParallel(UPPER_BORDER_SECTION_FOOTER, 5);
        lPrintMesh.addParallel(UPPER_FIELD_SECTION_FOOTER, 10);
        int footerHeight = 0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            if (footerHeight < (int) (3.7 * pTableFormat.getFooterFont(j, pColumnType).getSize()))
            {
                footerHeight = (int) (3.7 * pTableFormat.getFooterFont(j, pColumnType).getSize());
            }
        }
        lPrintMesh.addParallel(LOWER_BORDER_SECTION_FOOTER, footerHeight + 20);
        lPrintMesh.addParallel(END_SECTION_FOOTER, footerHeight + 30);

        return lPrintMesh;
    }

    /**
     * Per-level header parallel names; level 2 gives lower_Border_2_SectionHeader, and extra text
     * rows append _2, _3 and so on to the upper field name.
     */
    private static String getParallelLowerBorderSectionHeader(int i)
    {
        return "lower_Border_" + i + "_SectionHeader";
    }

    private static String getParallelUpperFieldSectionHeader(int i)
    {
        return "upper_Field_" + i + "_SectionHeader";
    }

    private static String getParallelUpperBorderSectionHeader(int i)
    {
        return "upper_Border_" + i + "_SectionHeader";
    }

    /**
     * Column meridian names: col_<i>_border and col_<i>_field mark a column's start,
     * col_end_<i>_field and col_end_<i>_border its end.
     */
    private static String getColEndBorder(int i)
    {
        return "col_end_" + i + "_border";
    }

    private static String getColEndField(int i)
    {
        return "col_end_" + i + "_field";
    }

    private static String getColStartField(int pColumn)
    {
        return "col_" + pColumn + "_field";
    }

    private static String getColStartBorder(int pColumn)
    {
        return "col_" + pColumn + "_border";
    }

    /**
     * Number of text rows a header level needs: 1 without print data, otherwise the largest row
     * count of any named cell at that level, never below 1.0. Cells whose name is null are
     * skipped.
     */
    private static double getHowManyRowsForHeader(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType, int pLevel)
    {

        if (pTableFormat.getDocumentPrintData() == null)
        {
            return 1;
        }

        double lReturn = 1.0;
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            String lFieldName = pTableFormat.getHeaderFieldName(pLevel, j, pColumnType);
            if (lFieldName != null)
            {
                String lSectionName = getSectionNameForMasterTableHeader(PrintColumnType.Master, pTableFormat);
                // Values are read from the section named after this column type, while the
                // repetition count is read from the master header section.
                double lHowManyRows = howManyRowsForField(pTableFormat, pColumnType, pLevel, j, getSectionNameForMasterTableHeader(pColumnType, pTableFormat), lFieldName, lSectionName);
                lReturn = Math.max(lReturn, lHowManyRows);
            }
        }
        return lReturn;
    }

    /**
     * Row count for one header cell, measured from its printed value. If the master header section
     * repeats more than once horizontally, the value of every repetition k is measured and the
     * largest count is kept, starting from 1.0. Otherwise only the value at (0, 0) is measured,
     * and that result is 0 when the text fits.
     */
    private static double howManyRowsForField(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType, int pLevel, int pColumn, String pSectionName, String pFieldName, String pMasterSectionName)
    {
        IDocumentPrintData lPrintData = pTableFormat.getDocumentPrintData();
        if (lPrintData == null)
        {
            return 1.0;
        }

        if (lPrintData.getSectionRepetitionX(pMasterSectionName) > 1)
        {
            int lMaxMasterRow = lPrintData.getSectionRepetitionX(pMasterSectionName);
            double lHowManyRows = 1.0;
            for (int k = 0; k < lMaxMasterRow; k++)
            {
                lHowManyRows = Math.max(lHowManyRows, getHowManyRowsForFieldValue(pTableFormat, pColumnType, pLevel, pColumn, pFieldName, lPrintData.getFieldRepeatable(pSectionName, 0, k, pFieldName)));
            }
            return lHowManyRows;
        } else
        {
            return getHowManyRowsForFieldValue(pTableFormat, pColumnType, pLevel, pColumn, pFieldName, lPrintData.getFieldRepeatable(pSectionName, 0, 0, pFieldName));

        }
    }

    /**
     * Returns how many rows the value needs, or 0 when it fits. The cell width includes neighbours
     * at the same level whose name matches, case ignored, stopping at the first different one.
     * Example: merged width 100 and a 50-pixel string: 50 × 4.0 = 200 exceeds 100, giving 2.0;
     * with width 300 it returns 0.
     */
    private static double getHowManyRowsForFieldValue(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType, int pLevel, int pColumn, String pFieldName, String pFieldValue)
    {
        double lReturn = 0;


        double lColumnWidth = pTableFormat.getColumnWidth(pColumn, pColumnType);
        String lFieldName = pFieldName;

        //add widths of merged cells on the left
        for (int nextCell = pColumn - 1; nextCell >= 0; nextCell--)
        {
            String lNextFieldName = pTableFormat.getHeaderFieldName(pLevel, nextCell, pColumnType);
            if (!lNextFieldName.equalsIgnoreCase(lFieldName))
            {
                break;
            }
            lColumnWidth += pTableFormat.getColumnWidth(nextCell, pColumnType);
        }

        //add widths of merged cells on the right
        for (int nextCell = pColumn + 1; nextCell < pTableFormat.getColumnCount(pColumnType); nextCell++)
        {
            String lNextFieldName = pTableFormat.getHeaderFieldName(pLevel, nextCell, pColumnType);
            if (!lNextFieldName.equalsIgnoreCase(lFieldName))
            {
                break;
            }
            lColumnWidth += pTableFormat.getColumnWidth(nextCell, pColumnType);
        }

        // Pixel width comes from Swing font metrics for the column's header font and is multiplied
        // by 4.0 before it is compared with the column width.
        FontMetrics lFontMetric = new JLabel().getFontMetrics(pTableFormat.getHeaderFont(pColumn, pColumnType));
        int lSringPixelWidth = lFontMetric.stringWidth(pFieldValue);

        if (lColumnWidth < lSringPixelWidth * 4.0)
        {
            lReturn = ((lSringPixelWidth * 4.0) / lColumnWidth);
        }

        return lReturn;
    }

    /**
     * print mesh should contains:
     * start    end     - vertical lines for column definition
     * col_0_border  - (col_endINDEX_border) - vertical lines defining start and end point of column border
     * col_0_field -(col_END_INDEX_field)- vertical lines defining start and end point of column field
     * start_SectionHeader
     * end_SectionHeader
     * after border point are grouped to define begin and end section HEADER, DATA AND FOOTER point
     */
    static LinkedList<IDocumentFormatFieldBase> createFieldsBasicStaticHeader(
            ITableFormat pTableFormat, IPrintMesh pMesh, ITableFormat.PrintColumnType pColumnType)
    {
        // Places one static caption per column at the column's field start on the single
        // upper_Field_SectionHeader row, as wide as the field. Between columns it adds a vertical
        // separator on each column's end border, then the outer top, left, right and bottom lines.
        // Vertical lines pass 5 and horizontal lines pass 1 as the last createLine argument, as
        // everywhere in this file.
        LinkedList<IDocumentFormatFieldBase> lHeaderFields = new LinkedList();
        Point[] lPoints = null;
        for (int i = 0; i < pTableFormat.getColumnCount(pColumnType); i++)
        {
            lHeaderFields.addLast(TDocumentFormatFactory.createTextStatic(pTableFormat.getColumnCaption(i, pColumnType),
                    pMesh.getAnchor(getColStartField(i), UPPER_FIELD_SECTION_HEADER),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    pTableFormat.getHeaderFont(i, pColumnType),
                    pMesh.getWidth(getColStartField(i), getColEndField(i)),
                    pTableFormat.getHeaderTextOrientation(i, pColumnType)));

            // No separator follows the last column; the right edge comes from the end meridian
            // drawn below.
            if (i != pTableFormat.getColumnCount(pColumnType) - 1)
            {
                lPoints = pMesh.getMeridianLine(getColEndBorder(i),
                        UPPER_BORDER_SECTION_HEADER, LOWER_BORDER_SECTION_HEADER);
                lHeaderFields.addLast(
                        TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
            }
        }

        lPoints = pMesh.getParallelLine(UPPER_BORDER_SECTION_HEADER,
                MERIDIAN_START, MERIDIAN_END);
        lHeaderFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));

        lPoints = pMesh.getMeridianLine(MERIDIAN_START,
                UPPER_BORDER_SECTION_HEADER, LOWER_BORDER_SECTION_HEADER);
        lHeaderFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));

        lPoints = pMesh.getMeridianLine(MERIDIAN_END,
                UPPER_BORDER_SECTION_HEADER, LOWER_BORDER_SECTION_HEADER);
        lHeaderFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));

        lPoints = pMesh.getParallelLine(LOWER_BORDER_SECTION_HEADER,
                MERIDIAN_START, MERIDIAN_END);
        lHeaderFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
        return lHeaderFields;
    }

    /**
     * Wraps the static header fields in a <name>_TableHeader section with no subsections. Its
     * height runs from the header's start to end parallel and its width from start to end
     * meridian, without the repeatable column spacing that the dynamic builders add.
     */
    static IDocumentFormatSection createSectionBasicStaticHeader(
            ITableFormat pTableFormat, IPrintMesh pMesh, boolean pRepeatable, ITableFormat.PrintColumnType pColumnType)
    {
        LinkedList<IDocumentFormatFieldBase> lHeaderFields = createFieldsBasicStaticHeader(pTableFormat, pMesh, pColumnType);

        IDocumentFormatSection lHeaderSection = TDocumentFormatFactory.createSection(
                pTableFormat.getName(pColumnType)
                + "_" + "TableHeader", fieldsAsTab(lHeaderFields),
                pMesh.getHeight(START_SECTION_HEADER, END_SECTION_HEADER),
                pMesh.getWidth(MERIDIAN_START, MERIDIAN_END), IDocumentFormatSection.ESectionType.TableHeader,
                pRepeatable, true, new IDocumentFormatSection[0]);

        return lHeaderSection;
    }

    /**
     * Builds header fields for every header level, merging neighbouring cells with the same field name
     * horizontally and vertically, followed by the border lines of each cell.
     */
    static LinkedList<IDocumentFormatFieldBase> createFieldsBasicDynamicHeader(
            ITableFormat pTableFormat, IPrintMesh pMesh, ITableFormat.PrintColumnType pColumnType)
    {
        // Cells already covered by an earlier merge, indexed [column][level]; a marked cell emits
        // no field of its own.
        boolean[][] lUsedCells = new boolean[pTableFormat.getColumnCount(pColumnType)][pTableFormat.getHeaderLevel(pColumnType) + 1];

        // Height of level 0 from its upper to its lower border, used as the per-level step when
        // centring a vertically merged cell.
        int lHeghOfSection = pMesh.getHeight(getParallelUpperBorderSectionHeader(0), getParallelLowerBorderSectionHeader(0));
        LinkedList<IDocumentFormatFieldBase> lMainFields = new LinkedList();
        String lFieldName;
        int lMarge;

        // Columns form the outer loop and levels the inner one, so a cell can only be absorbed by
        // a cell to its left or above it.
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            for (int level = 0; level < pTableFormat.getHeaderLevel(pColumnType) + 1; level++)
            {
                if (lUsedCells[j][level])
                {
                    continue;
                }
                lMarge = 0;
                int lWidth;
                Point lAnchor;

                lFieldName = pTableFormat.getHeaderFieldName(level, j, pColumnType);

                //count following columns merged with this cell
                for (int nextCell = j + 1; nextCell < pTableFormat.getColumnCount(pColumnType); nextCell++)
                {
                    if (lUsedCells[nextCell][level])
                    {
                        break;
                    }
                    String lNextFieldName = pTableFormat.getHeaderFieldName(level, nextCell, pColumnType);
                    if (!lNextFieldName.equalsIgnoreCase(lFieldName))
                    {
                        break;
                    }
                    // lMarge counts the extra columns spanned; names A, A, B at a level starting
                    // from column 0 give lMarge 1 and mark column 1.
                    lMarge++;
                    lUsedCells[nextCell][level] = true;
                }
                //count following levels merged with this cell
                int lVer = 0;
                for (int nextCell = level + 1; nextCell < pTableFormat.getHeaderLevel(pColumnType) + 1; nextCell++)
                {
                    if (lUsedCells[j][nextCell])
                    {
                        break;
                    }
                    String lNextFieldName = pTableFormat.getHeaderFieldName(nextCell, j, pColumnType);
                    if (!lNextFieldName.equalsIgnoreCase(lFieldName))
                    {
                        break;
                    }
                    // lVer counts the extra levels spanned in this column, marking each one.
                    lVer++;
                    lUsedCells[j][nextCell] = true;
                }
                // Width runs from this column's field start to the field end of the last merged
                // column.
                lWidth = pMesh.getWidth(getColStartField(j), getColEndField(j + lMarge));
                lAnchor = pMesh.getAnchor(getColStartField(j), getParallelUpperFieldSectionHeader(level));

                // Moves the text down by half a level height for each extra merged level, in
                // integer division; a cell spanning 3 levels of height 52 moves down 52.
                lAnchor.y += (lHeghOfSection * lVer) / 2;

                double lHowManyRows = howManyRowsForField(pTableFormat, pColumnType, level, j,
                        getSectionNameForMasterTableHeader(pColumnType, pTableFormat),
                        lFieldName,
                        getSectionNameForMasterTableHeader(PrintColumnType.Master, pTableFormat));
                // Text needing more than one row is split over the extra parallels the mesh built;
                // without print data a single field is placed.
                if (lHowManyRows > 1 && pTableFormat.getDocumentPrintData() != null)
                {
                    // With a repeating master section, each row becomes a dynamic field whose name
                    // holds the row, the truncated row count, the column and the level.
                    // getRowOfMultiRowHeager parses this format and getValueToCell uses it to cut
                    // a value.
                    if (pTableFormat.getDocumentPrintData().getSectionRepetitionX(getSectionNameForMasterTableHeader(PrintColumnType.Master, pTableFormat)) > 1)
                    {
                        for (int k = 0; k < lHowManyRows; k++)
                        {
                            String lMulitRowFieldName = getMultiRowHeaderNameForLevel(k, lHowManyRows, j, level);
                            lAnchor = getAnchorOfHeaderLevel(pMesh, j, level, lAnchor, k);
                            addHeaderField(pTableFormat, pColumnType, lMainFields, j, lMulitRowFieldName, lWidth, lAnchor);

                        }

                    } else
                    {
                        // Otherwise the single value is cut here into static pieces of about
                        // length / rows characters. Example: 10 characters and 2.5 rows give 4.0
                        // per row, with ends (int)5.0 = 5, then 9, then 13 clamped to 10. The
                        // pieces are characters 0–5, 5–9 and 9–10, for k = 0, 1 and 2.
                        String lFieldValue = pTableFormat.getDocumentPrintData().getFieldRepeatable(getSectionNameForMasterTableHeader(pColumnType, pTableFormat), 0, 0, lFieldName);
                        int length = lFieldValue.length();
                        double lCharInRow = length / lHowManyRows;
                        int prevVale = 0;
                        for (int k = 0; k < lHowManyRows; k++)
                        {
                            int lCurrVal = (int) (lCharInRow + 1 + (k * lCharInRow));
                            if (lCurrVal > lFieldValue.length())
                                lCurrVal = lFieldValue.length();
                            String s = lFieldValue.substring(prevVale, lCurrVal);
                            // Row 0 keeps the anchor computed above, vertical-merge shift
                            // included; later rows move to the _<k+1> parallel.
                            lAnchor = getAnchorOfHeaderLevel(pMesh, j, level, lAnchor, k);
                            prevVale = lCurrVal;
                            addHeaderField(pTableFormat, pColumnType, lMainFields, j, s, lWidth, lAnchor, true);
                        }
                    }
                } else
                {
                    addHeaderField(pTableFormat, pColumnType, lMainFields, j, lFieldName, lWidth, lAnchor);
                }

                //mark as used
                for (int k = j + 1; k < j + 1 + lMarge; k++)
                {
                    for (int l = level + 1; l < level + 1 + lVer; l++)
                    {
                        lUsedCells[k][l] = true;
                    }
                }
            }
        }

        // Second pass draws each cell's borders from getBorder's mask (1 left, 2 top, 4 right, 8
        // bottom), each spanning only that cell's column and level. Left lines and the start of
        // top and bottom lines use the previous column's end border, so neighbouring cells share a
        // line; column 0 uses its own start border instead.
        for (int j = 0; j < pTableFormat.getColumnCount(pColumnType); j++)
        {
            for (int l = 0; l < pTableFormat.getHeaderLevel(pColumnType) + 1; l++)
            {
                int lBorder = pTableFormat.getBorder(l, j, pColumnType);
                if ((lBorder & 1) > 0)//left
                {
                    if (j > 0)
                    {
                        Point[] lPointsMeridian = pMesh.getMeridianLine(getColEndBorder(j - 1),
                                getParallelUpperBorderSectionHeader(l), getParallelLowerBorderSectionHeader(l));
                        lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsMeridian[0], lPointsMeridian[1], 5));
                    } else
                    {
                        Point[] lPointsMeridian = pMesh.getMeridianLine(getColStartBorder(j),
                                getParallelUpperBorderSectionHeader(l), getParallelLowerBorderSectionHeader(l));
                        lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsMeridian[0], lPointsMeridian[1], 5));
                    }
                }
                if ((lBorder & 2) > 0)// UP
                {
                    if (j > 0)
                    {
                        Point[] lPointsParallel = pMesh.getParallelLine(getParallelUpperBorderSectionHeader(l),
                                getColEndBorder(j - 1), getColEndBorder(j));
                        lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsParallel[0], lPointsParallel[1], 1));
                    } else
                    {
                        Point[] lPointsParallel = pMesh.getParallelLine(getParallelUpperBorderSectionHeader(l),
                                getColStartBorder(j), getColEndBorder(j));
                        lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsParallel[0], lPointsParallel[1], 1));
                    }
                }
                if ((lBorder & 4) > 0)//right
                {
                    Point[] lPointsMeridian = pMesh.getMeridianLine(getColEndBorder(j),
                            getParallelUpperBorderSectionHeader(l), getParallelLowerBorderSectionHeader(l));
                    lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsMeridian[0], lPointsMeridian[1], 5));
                }
                if ((lBorder & 8) > 0)//DOWN
                {
                    if (j > 0)
                    {
                        Point[] lPointsParallel = pMesh.getParallelLine(getParallelLowerBorderSectionHeader(l),
                                getColEndBorder(j - 1), getColEndBorder(j));
                        lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsParallel[0], lPointsParallel[1], 1));
                    } else
                    {
                        Point[] lPointsParallel = pMesh.getParallelLine(getParallelLowerBorderSectionHeader(l),
                                getColStartBorder(j), getColEndBorder(j));
                        lMainFields.addLast(TDocumentFormatFactory.createLine(lPointsParallel[0], lPointsParallel[1], 1));
                    }
                }
            }
        }
        return lMainFields;
    }

    /**
     * Returns the anchor for row k of a header cell: the given anchor when k is 0, otherwise the
     * point at the column's field start on the upper_Field_<level>_SectionHeader_<k+1> parallel.
     */
    private static Point getAnchorOfHeaderLevel(
            IPrintMesh pMesh, int j, int pLevel, Point lAnchor, int k)
    {
        if (k > 0)
        {
            String lParralel = getParallelUpperFieldSectionHeader(pLevel) + "_" + (k + 1);
            lAnchor = pMesh.getAnchor(getColStartField(j), lParralel);
        }
        return lAnchor;
    }

    /**
     * Row 1, 2.5 rows, column 3 and level 0 give mrh_1_2_3_0; the row count is truncated to a
     * whole number.
     */
    public static String getMultiRowHeaderNameForLevel(int pRow, double pRowCounts, int pCol, int pTableLevel)
    {
        return MRH + pRow + "_" + (int) pRowCounts + "_" + pCol + "_" + pTableLevel;
    }

    /**
     * Parses an mrh_ name back into [row, truncated row count, column, level], so mrh_1_2_3_0
     * gives [1, 2, 3, 0]. Any other name returns null, and a part that is not a number throws
     * NumberFormatException.
     */
    public static Integer[] getRowOfMultiRowHeager(String s)
    {
        if (s.startsWith(MRH))
        {
            Integer[] ret = new Integer[4];
            String[] splitted = s.split("_");
            ret[0] = Integer.parseInt(splitted[1]);
            ret[1] = Integer.parseInt(splitted[2]);
            ret[2] = Integer.parseInt(splitted[3]);
            ret[3] = Integer.parseInt(splitted[4]);
            return ret;
        }
        return null;
    }

    /**
     * Cuts out the part of a value that belongs to row pMRH[0]. The truncated count is raised by
     * 1, so 2 means 3 rows. Each piece ends at (int)(perRow + 1 + row × perRow), clamped to the
     * length. Example: length 10 and count 2 give perRow ≈ 3.33, so row 0 is 0–4, row 1 is 4–7 and
     * row 2 is 7–10.
     */
    public static String getValueToCell(Integer[] pMRH, String pValueRepeatable)
    {
        int lRow = pMRH[0];
        int lRows = pMRH[1] + 1;
        int startChar = 0;
        int endChar;
        String strCollum;

        double lCharInRow = (double) pValueRepeatable.length() / lRows;
        // Row 0 starts at character 0; a later row starts where row − 1 ended, clamped to the
        // value's bounds.
        if (lRow - 1 >= 0)
        {
            startChar = (int) (lCharInRow + 1 + ((lRow - 1) * lCharInRow));
            if (startChar > pValueRepeatable.length())
                startChar = pValueRepeatable.length();
            if (startChar < 0)
                startChar = 0;
        }
        endChar = (int) (lCharInRow + 1 + (lRow * lCharInRow));
        if (endChar > pValueRepeatable.length())
            endChar = pValueRepeatable.length();

        strCollum = pValueRepeatable.substring(startChar, endChar);

        return strCollum;
    }

    /**
     * Places a dynamic header field by calling the eight-argument version with pIsStatic false.
     */
    private static void addHeaderField(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType, LinkedList<IDocumentFormatFieldBase> lMainFields, int j, String lFieldName, int lWidth, Point lAnchor)
    {
        addHeaderField(pTableFormat, pColumnType, lMainFields, j, lFieldName, lWidth, lAnchor, false);
    }

    /**
     * Adds one header text field with the column's header font and orientation at the given anchor
     * and width. pIsStatic selects createTextStatic, used for pieces already cut from a value;
     * otherwise createTextDynamic is used.
     */
    private static void addHeaderField(ITableFormat pTableFormat, ITableFormat.PrintColumnType pColumnType, LinkedList<IDocumentFormatFieldBase> lMainFields, int j, String lFieldName, int lWidth, Point lAnchor, boolean pIsStatic)
    {
        if (pIsStatic)
        {
            lMainFields.addLast(TDocumentFormatFactory.createTextStatic(lFieldName,
                    lAnchor,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    pTableFormat.getHeaderFont(j, pColumnType),
                    lWidth,
                    pTableFormat.getHeaderTextOrientation(j, pColumnType)));
        } else
        {
            lMainFields.addLast(TDocumentFormatFactory.createTextDynamic(lFieldName,
                    lAnchor,
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    pTableFormat.getHeaderFont(j, pColumnType),
                    lWidth,
                    pTableFormat.getHeaderTextOrientation(j, pColumnType)));
        }
    }

    /**
     * Wraps the merged multi-level header fields in a <name>_TableHeader section. Its width adds
     * the format's repeatable column spacing to the mesh width, as the dynamic line and footer
     * sections also do.
     */
    static IDocumentFormatSection createSectionBasicDynamicHeader(
            ITableFormat pTableFormat, IPrintMesh pMesh, boolean pRepeatable, ITableFormat.PrintColumnType pColumnType)
    {
        LinkedList<IDocumentFormatFieldBase> lHeaderFields = createFieldsBasicDynamicHeader(pTableFormat, pMesh, pColumnType);

        IDocumentFormatSection lHeaderSection = TDocumentFormatFactory.createSection(
                pTableFormat.getName(pColumnType)
                + "_" + "TableHeader", fieldsAsTab(lHeaderFields),
                pMesh.getHeight(START_SECTION_HEADER, END_SECTION_HEADER),
                pMesh.getWidth(MERIDIAN_START, MERIDIAN_END) + pTableFormat.getRepeatableColumnsSpacing(), IDocumentFormatSection.ESectionType.TableHeader,
                pRepeatable, true, new IDocumentFormatSection[0]);

        return lHeaderSection;
    }

    /**
     * Places one dynamic text per column, named by the column name, at the column's field start on
     * the data text row. It also draws border lines from getLineBorder's mask, with the same bits
     * (1 left, 2 top, 4 right, 8 bottom) and the same shared-edge rule as the header cells.
     */
    static LinkedList<IDocumentFormatFieldBase> createFieldsBasicDynamicData(
            ITableFormat pTableFormat, IPrintMesh pMesh, ITableFormat.PrintColumnType pColumnType)
    {
        Point[] lPoints = null;
        LinkedList<IDocumentFormatFieldBase> lDataFields = new LinkedList();

        int lLineBorder;
        for (int i = 0; i < pTableFormat.getColumnCount(pColumnType); i++)
        {
//add data value
            lDataFields.addLast(TDocumentFormatFactory.createTextDynamic(pTableFormat.getColumnName(i, pColumnType),
                    pMesh.getAnchor(getColStartField(i), UPPER_FIELD_SECTION_DATA),
                    IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                    pTableFormat.getDataFont(i, pColumnType),
                    pMesh.getWidth(getColStartField(i), getColEndField(i)),
                    pTableFormat.getDataTextOrientation(i, pColumnType)));

//border lines of the column
            lLineBorder = pTableFormat.getLineBorder(i, pColumnType);

            if ((lLineBorder & 1) > 0)
            {
                if (i > 0)
                {
                    // The literal name equals getColEndBorder(i − 1).
                    lPoints = pMesh.getMeridianLine("col_end_" + (i - 1) + "_border",
                            UPPER_BORDER_SECTION_DATA, LOWER_BORDER_SECTION_DATA);
                    lDataFields.addLast(
                            TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
                } else
                {
                    lPoints = pMesh.getMeridianLine(
                            getColStartBorder(i),
                            UPPER_BORDER_SECTION_DATA, LOWER_BORDER_SECTION_DATA);
                    lDataFields.addLast(
                            TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
                }
            }
            if ((lLineBorder & 2) > 0)
            {
                if (i > 0)
                {
                    lPoints = pMesh.getParallelLine(UPPER_BORDER_SECTION_DATA,
                            "col_end_" + (i - 1) + "_border",
                            getColEndBorder(i));
                    lDataFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                } else
                {
                    lPoints = pMesh.getParallelLine(UPPER_BORDER_SECTION_DATA,
                            getColStartBorder(i),
                            getColEndBorder(i));
                    lDataFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                }
            }
            if ((lLineBorder & 4) > 0)
            {
                lPoints = pMesh.getMeridianLine(getColEndBorder(i),
                        UPPER_BORDER_SECTION_DATA, LOWER_BORDER_SECTION_DATA);
                lDataFields.addLast(
                        TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
            }
            if ((lLineBorder & 8) > 0)
            {
                if (i > 0)
                {
                    lPoints = pMesh.getParallelLine(LOWER_BORDER_SECTION_DATA,
                            getColEndBorder(i - 1),
                            getColEndBorder(i));
                    lDataFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                } else
                {
                    lPoints = pMesh.getParallelLine(LOWER_BORDER_SECTION_DATA,
                            getColStartBorder(i),
                            getColEndBorder(i));
                    lDataFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                }
            }

        }

        return lDataFields;
    }

    /**
     * Wraps the data fields in a <name>_TableLine section, sized by the data parallels and the
     * widened mesh width.
     */
    static IDocumentFormatSection createSectionBasicDynamicData(
            ITableFormat pTableFormat, IPrintMesh pMesh, boolean pRepeatable, ITableFormat.PrintColumnType pColumnType)
    {
        LinkedList<IDocumentFormatFieldBase> lDataFields = createFieldsBasicDynamicData(pTableFormat, pMesh, pColumnType);
        IDocumentFormatSection lDataSection = TDocumentFormatFactory.createSection(
                pTableFormat.getName(pColumnType) + "_" + "TableLine", fieldsAsTab(lDataFields),
                pMesh.getHeight(START_SECTION_DATA, END_SECTION_DATA),
                pMesh.getWidth(MERIDIAN_START, MERIDIAN_END) + pTableFormat.getRepeatableColumnsSpacing(), IDocumentFormatSection.ESectionType.TableLine,
                pRepeatable, true, new IDocumentFormatSection[0]);

        return lDataSection;
    }

    /**
     * Works like the data fields, but only columns whose footer field is active get text and
     * borders. It uses the footer font, orientation and getFooterBorder's mask, and an inactive
     * column leaves an empty gap.
     */
    static LinkedList<IDocumentFormatFieldBase> createFieldsBasicDynamicFooter(
            ITableFormat pTableFormat, IPrintMesh pMesh, ITableFormat.PrintColumnType pColumnType)
    {
        Point[] lPoints = null;
        LinkedList<IDocumentFormatFieldBase> lFooterFields = new LinkedList();


        for (int i = 0; i < pTableFormat.getColumnCount(pColumnType); i++)
        {
            if (pTableFormat.isFooterFieldActive(i, pColumnType))
            {
//add column data
                lFooterFields.addLast(TDocumentFormatFactory.createTextDynamic(pTableFormat.getColumnName(i, pColumnType),
                        pMesh.getAnchor(getColStartField(i), UPPER_FIELD_SECTION_FOOTER),
                        IDocumentFormatFieldBase.EDocFieldAnchorType.atLeftTop,
                        pTableFormat.getFooterFont(i, pColumnType),
                        pMesh.getWidth(getColStartField(i), getColEndField(i)),
                        pTableFormat.getFooterTextOrientation(i, pColumnType)));

//border lines of the column
                int lFooterBorder = pTableFormat.getFooterBorder(i, pColumnType);

                if ((lFooterBorder & 1) > 0)
                {
                    if (i > 0)
                    {
                        lPoints = pMesh.getMeridianLine(getColEndBorder(i - 1),
                                UPPER_BORDER_SECTION_FOOTER, LOWER_BORDER_SECTION_FOOTER);
                        lFooterFields.addLast(
                                TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
                    } else
                    {
                        lPoints = pMesh.getMeridianLine(getColStartBorder(i),
                                UPPER_BORDER_SECTION_FOOTER, LOWER_BORDER_SECTION_FOOTER);
                        lFooterFields.addLast(
                                TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
                    }
                }
                if ((lFooterBorder & 2) > 0)
                {
                    if (i > 0)
                    {
                        lPoints = pMesh.getParallelLine(UPPER_BORDER_SECTION_FOOTER,
                                getColEndBorder(i - 1),
                                getColEndBorder(i));
                        lFooterFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                    } else
                    {
                        lPoints = pMesh.getParallelLine(UPPER_BORDER_SECTION_FOOTER,
                                getColStartBorder(i),
                                getColEndBorder(i));
                        lFooterFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                    }
                }
                if ((lFooterBorder & 4) > 0)
                {
                    lPoints = pMesh.getMeridianLine(getColEndBorder(i),
                            UPPER_BORDER_SECTION_FOOTER, LOWER_BORDER_SECTION_FOOTER);
                    lFooterFields.addLast(
                            TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 5));
                }
                if ((lFooterBorder & 8) > 0)
                {
                    if (i > 0)
                    {
                        lPoints = pMesh.getParallelLine(LOWER_BORDER_SECTION_FOOTER,
                                getColEndBorder(i - 1),
                                getColEndBorder(i));
                        lFooterFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                    } else
                    {
                        lPoints = pMesh.getParallelLine(LOWER_BORDER_SECTION_FOOTER,
                                getColStartBorder(i),
                                getColEndBorder(i));
                        lFooterFields.addLast(TDocumentFormatFactory.createLine(lPoints[0], lPoints[1], 1));
                    }
                }

            }
        }

        return lFooterFields;
    }

    /**
     * Wraps the footer fields in a <name>_TableFooter section, sized by the footer parallels and
     * the widened mesh width.
     */
    static IDocumentFormatSection createSectionBasicDynamicFooter(
            ITableFormat pTableFormat, IPrintMesh pMesh, boolean pRepeatable, ITableFormat.PrintColumnType pColumnType)
    {
        LinkedList<IDocumentFormatFieldBase> lFooterFields = createFieldsBasicDynamicFooter(pTableFormat, pMesh, pColumnType);

        IDocumentFormatSection lFooterSection = TDocumentFormatFactory.createSection(
                pTableFormat.getName(pColumnType) + "_" + "TableFooter", fieldsAsTab(lFooterFields),
                pMesh.getHeight(START_SECTION_FOOTER, END_SECTION_FOOTER),
                pMesh.getWidth(MERIDIAN_START, MERIDIAN_END) + pTableFormat.getRepeatableColumnsSpacing(), IDocumentFormatSection.ESectionType.TableLine,
                pRepeatable, true, new IDocumentFormatSection[0]);

        return lFooterSection;
    }

    /**
     * Copies the list into a new array in list order, and an empty list gives an empty array;
     * since the array is new, later changes to the list do not reach it.
     */
    private static IDocumentFormatFieldBase[] fieldsAsTab(LinkedList<IDocumentFormatFieldBase> pList)
    {
        IDocumentFormatFieldBase[] lTabFields = new IDocumentFormatFieldBase[pList.size()];
        for (int i = 0;
                i < lTabFields.length;
                i++)
        {
            lTabFields[i] = pList.get(i);
        }

        return lTabFields;
    }

    /**
     * Same copy for sections; createAdvancedTableSection relies on it because it clears its list
     * right after each call.
     */
    private static IDocumentFormatSection[] sectionsAsTab(LinkedList<IDocumentFormatSection> pList)
    {
        IDocumentFormatSection[] lTabSections = new IDocumentFormatSection[pList.size()];
        for (int i = 0;
                i < lTabSections.length;
                i++)
        {
            lTabSections[i] = pList.get(i);
        }

        return lTabSections;
    }

}
