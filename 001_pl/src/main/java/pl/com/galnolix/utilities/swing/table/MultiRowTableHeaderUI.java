/*
 * Paints a Swing table header made of stacked bands: headerlevel rows of group captions above one
 * row of column captions, each caption drawn through a renderer into the shared rendererPane.
 * paint copies the table's borders and level count into fields. It then fills each group band
 * through printGroupNames, which merges adjacent columns sharing a group name into one caption,
 * and draws each column caption through paintCell with its sort state. Band heights default to an
 * equal share of the header height unless the table gives a non-negative override for that level.
 * getHeaderheight repeats that arithmetic without painting, while getPreferredSize sizes the
 * header from preferred column widths and a sample caption.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class MultiRowTableHeaderUI extends BasicTableHeaderUI
{
    /**
     * Total height of all bands as last computed by paint or getHeaderheight; e.g. three 20-pixel
     * bands give 60.
     */
    protected int headerheight = 0;

    /**
     * Table whose header this paints, refreshed at the start of every paint.
     */
    JTableExtended tabelka = null;

    /**
     * Both borders are copied from the table in paint and read by paintCell, so paintCell relies
     * on paint having run first.
     */
    Border standardHeaderBorder = null;

    /**
     * Border for the caption of a column whose ordering is 1 or -1.
     */
    Border sortedHeaderBorder = null;

    @Override
    public void paint(Graphics g, JComponent c)
    {
        // The cast requires the header to belong to a JTableExtended; any other table type throws
        // ClassCastException here.
        tabelka = (JTableExtended) header.getTable();

	standardHeaderBorder = tabelka.standardHeaderBorder;

	sortedHeaderBorder =  tabelka.sortedHeaderBorder;

        int headerlevel = tabelka.headerlevel;

        Rectangle clip = g.getClipBounds();
        int columnMargin = 0;
        
        if(header.getColumnModel() == null)
            return;

        int column = 0;

        Dimension size = header.getSize();
        Rectangle               cellRect = new Rectangle(0, 0, size.width, size.height);

	cellRect.height = cellRect.height/(headerlevel + 1);

        TableColumnModel columnModel = header.getColumnModel();
        columnModel.getColumnMargin();

	int y = 0;

	// Group levels stack downward and y accumulates band heights: a 60-pixel header with
	// headerlevel 2 and no overrides puts the bands at y 0 and 20 and the column captions at 40,
	// while an override of 10 for level 0 shifts them to 0, 10 and 30.
	for(int i = 0; i < headerlevel; i++)
	{
                // A fresh enumeration is needed for each level because printGroupNames consumes
                // it.
                Enumeration                   enumeration   = header.getColumnModel().getColumns();

		// Rebuilt on every pass because printGroupNames moves x and shrinks width as it walks the
		// columns.
		cellRect = new Rectangle(0, 0, size.width, size.height);

	        // Integer division drops the remainder, e.g. 61/3 gives 20-pixel bands and leaves one
	        // pixel unused.
	        cellRect.height = cellRect.height/(headerlevel + 1);

		if(tabelka.getNonStandardHeaderHeight(i) >= 0)
			cellRect.height = tabelka.getNonStandardHeaderHeight(i);

		y = y + cellRect.height;

		cellRect.y = y - cellRect.height; 

		printGroupNames(g,cellRect, enumeration, i);
	}


	cellRect = new Rectangle(0, 0, size.width, size.height);

        Enumeration                   enumeration   = header.getColumnModel().getColumns();

        // Column captions fill the last band from left to right, each cell as wide as its column.
        while(enumeration.hasMoreElements())
        {
		cellRect.height = size.height/(headerlevel+1);

		if(tabelka.getNonStandardHeaderHeight(headerlevel) >= 0)
			cellRect.height = tabelka.getNonStandardHeaderHeight(headerlevel);

		cellRect.y = y;

		headerheight = y + cellRect.height;

                TableColumn              aColumn        = (TableColumn) enumeration.nextElement();
                int                      width         = 0;

                if (aColumn != null)
                {
                    // Caption text, sort ordering and the special-delimiter flag are all looked up
                    // by model index on the MultiRowTableHeader, so the header component must be
                    // of that type.
                    IBasicColumn iBasicColumn = ((MultiRowTableHeader) header).getColumnByNr(aColumn.getModelIndex());
                    String headerColumnName = iBasicColumn.getVisibleName();

                    int ordering = ((MultiRowTableHeader) header).getColumnOrdering(aColumn.getModelIndex());

                    boolean special = ((MultiRowTableHeader)header).isColumnSpecialDelimiter(aColumn.getModelIndex());

                    width = aColumn.getWidth()+columnMargin;

                    cellRect.width = width;

		    // Only cells overlapping the clip are painted, but x still advances for every column
		    // so that later cells stay aligned.
		    if(cellRect.intersects(clip))
		    {
			paintCell(g, cellRect, headerColumnName, ordering,tabelka.getPaintSortDirection(), special);
		    }

                    cellRect.x += width;
                    column++;
                }
	}
    }

    /**
     * Chooses how to draw by ordering. 0 uses the standard border. 1 and -1 use the sorted border
     * and, when the table asks for it, a bold font two points larger. Any other value paints
     * nothing. With paintSortDirection 1, a filled triangle is added in a square at the cell's
     * right edge whose side equals the header font size.
     */
    private void paintCell(Graphics g, Rectangle cellRect, String headerColumnName, int ordering, int paintSortDirection, boolean special)
    {

	TableCellRenderer upperrenderer = new ColumnHeaderRenderer(standardHeaderBorder);
	TableCellRenderer upperlowerrenderer;

	// Special-delimiter columns are marked by appending " * " to their caption.
	if(special) headerColumnName += " * ";

        Component                component     = null;

        if(ordering == 0)
        {
            component = upperrenderer.getTableCellRendererComponent(header.getTable(), headerColumnName, false, false, -1, 0);
            setColoring(component, special);
            rendererPane.add(component);
            rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
        }

 	if(ordering == 1)
	{
		upperlowerrenderer = new ColumnHeaderRenderer(sortedHeaderBorder);

		component = upperlowerrenderer.getTableCellRendererComponent(header.getTable(), headerColumnName, false, false, -1, 0);
                setColoring(component, special);
                if(((JTableExtended)header.getTable()).boldForSortedColumn)
                {
                    component.setFont(new Font(component.getFont().getName(), Font.BOLD, component.getFont().getSize() + 2));
                }
		rendererPane.add(component);
		rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);

		if(paintSortDirection == 1)
		{
			component = upperlowerrenderer.getTableCellRendererComponent(header.getTable(), "", false, false, -1, 0);

			// For ordering 1 the base sits near the bottom and the apex near the top, giving an
			// upward triangle; with a 12-point font and a cell at x 100, width 80, y 40, height
			// 20, the square starts at x 168, the margin is 2, and the points are (170,58),
			// (178,58) and (174,42).
			int squareSize = header.getFont().getSize();
			Rectangle rect = new Rectangle(cellRect.x+cellRect.width - squareSize, cellRect.y, squareSize, cellRect.height);
			int marginSize = Math.round(header.getFont().getSize2D()/6);

			int[] xposition = new int[3];

			xposition[0] = rect.x+marginSize;
			xposition[1] = rect.x+rect.width-marginSize;
			xposition[2] = (2*rect.x + rect.width)/2;

			int[] yposition = new int[3];

			yposition[0] = rect.y-marginSize + rect.height;
			yposition[1] = rect.y-marginSize + rect.height;
			yposition[2] = rect.y + marginSize;

			g.setColor(new Color(0xa3b8cc));
			g.fillPolygon(xposition, yposition, xposition.length);

			rendererPane.add(component);
			rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
		}
	}
	else if(ordering == -1)
	{
		// Same drawing as ordering 1 except for the direction of the triangle.
		upperlowerrenderer = new ColumnHeaderRenderer(sortedHeaderBorder);

		component = upperlowerrenderer.getTableCellRendererComponent(header.getTable(), headerColumnName, false, false, -1, 0);
                setColoring(component, special);
                if(((JTableExtended)header.getTable()).boldForSortedColumn)
                {
                    component.setFont(new Font(component.getFont().getName(), Font.BOLD, component.getFont().getSize() + 2));
                }
		rendererPane.add(component);
		rendererPane.paintComponent(g, component, header, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);


		if(paintSortDirection == 1)
		{
			component = upperlowerrenderer.getTableCellRendererComponent(header.getTable(), "", false, false, -1, 0);

			int squareSize = header.getFont().getSize();
			Rectangle rect = new Rectangle(cellRect.x+cellRect.width - squareSize, cellRect.y, squareSize, cellRect.height);
			int marginSize = Math.round(header.getFont().getSize2D()/6);


			int[] xposition = new int[3];

			xposition[0] = rect.x+marginSize;
			xposition[1] = rect.x+rect.width-marginSize;
			xposition[2] = (2*rect.x + rect.width)/2;

			int[] yposition = new int[3];

			// Base near the top and apex near the bottom, so this triangle points down.
			yposition[0] = rect.y+marginSize;
			yposition[1] = rect.y+marginSize;
			yposition[2] = rect.y + rect.height - marginSize;

			g.setColor(new Color(0xa3b8cc));
			g.fillPolygon(xposition, yposition, xposition.length);


			rendererPane.add(component);
			rendererPane.paintComponent(g, component, header, rect.x, rect.y, rect.width, rect.height, true);
		}
	}
    }

    // tutaj bedzie ustawiany Kolor Naglowkow
    protected void setColoring(Component c)
    {
        // Group captions use this overload, which passes special as false.
        setColoring(c,false);
    }
    
    /**
     * Sets each caption's background to the look-and-feel "control" colour, whatever the special
     * flag says; the method is protected, so a subclass may override it.
     */
    protected void setColoring(Component c, boolean special)
    {
	    c.setBackground(UIManager.getColor("control"));
    }

    /**
     * Walks one level's columns and merges each run of adjacent columns with the same non-null
     * group name into one rectangle, group, which is painted when the name changes, an ungrouped
     * column follows, or the columns run out. cellRect is consumed from the left: x advances and
     * width shrinks past each finished group or ungrouped column, which leaves a gap. E.g. widths
     * 50 X, 30 X, 40 none, 60 Y paint X at x 0, width 80, and Y at x 120, width 60.
     */
    private void printGroupNames(Graphics g, Rectangle cellRect, Enumeration<TableColumn> enumeration, int n)
    {
	boolean first = true;
	int groupnr = -1;
        TableColumnModel columnModel = header.getColumnModel();
        int columnMargin = columnModel.getColumnMargin();
        int columnMarginHeader = 0;
	String groupname = "";

	Rectangle group = null;
        while(enumeration.hasMoreElements())
        {
            TableColumn              aColumn        = enumeration.nextElement();
            int                      width         = aColumn.getWidth();

            if (aColumn != null)
            {
		groupnr = aColumn.getModelIndex();
		IBasicColumn iBasicColumn = ((MultiRowTableHeader) header).getColumnByNr(aColumn.getModelIndex());

		String currentGroupName = iBasicColumn.getGroupName(n);

		// The first column opens a run; if it has no group it is stepped over and first is set
		// back to true, so the next column opens the run instead.
		if(first)
		{
			first = false;
			groupname = iBasicColumn.getGroupName(n);
			group = (Rectangle )cellRect.clone();

			group.width = width;

			if(currentGroupName == null)
			{
                                                        cellRect.x += group.width;
                                                        cellRect.width -= group.width;

							first = true;

			}

		}
		else
		{
			if(currentGroupName == null && groupname == null)
			{
					cellRect.x += width;
					cellRect.width -= width;
			}
			else if(currentGroupName != null && groupname != null)
			{
				// A different name closes the current run: its caption is painted, the left edge
				// moves past it, and a new run starts at this column.
				if(!currentGroupName.equals(groupname))
				{

					ColumnNamedHeaderRenderer renderer = new ColumnNamedHeaderRenderer();

					Component component = renderer.getTableCellRendererComponent(header.getTable(), groupname);

					setColoring(component);

					rendererPane.add(component);
					rendererPane.paintComponent(g, component, header, group.x, group.y, group.width, group.height, true);
                                                        cellRect.x += group.width;
                                                        cellRect.width -= group.width;

					groupname = iBasicColumn.getGroupName(n);
					group = (Rectangle )cellRect.clone();

					group.width = width;
				}
				else
					group.width = group.width + aColumn.getWidth() + columnMarginHeader;
			}
			else if(currentGroupName == null && groupname != null) // koniec grupy, ale nie koniec tabelki
			{

					// Closes the run and steps over both it and this ungrouped column; groupname
					// becomes null so that the next named column opens a fresh run.
					ColumnNamedHeaderRenderer renderer = new ColumnNamedHeaderRenderer();

					Component component = renderer.getTableCellRendererComponent(header.getTable(), groupname);

					setColoring(component);

					rendererPane.add(component);
					rendererPane.paintComponent(g, component, header, group.x, group.y, group.width, group.height, true);
                                                        cellRect.x += group.width;
                                                        cellRect.width -= group.width;

                                                        cellRect.x += width;
                                                        cellRect.width -= width;

					groupname = iBasicColumn.getGroupName(n);

			}
			else if(currentGroupName != null && groupname == null) // poczatek nowej, i nie koniec tabelki... (jezeli byloby to byl by wejsciem w te pierwsza sekcje)
			{
				// A named column after a gap opens a run at the current left edge.
				groupname = currentGroupName;
				group = (Rectangle )cellRect.clone();

				group.width = width;
			}

		}
	    }
	}
	// group stays null when there are no columns
	if(groupname != null && group != null)
	{
		// Paints the final run, which no later column closed.
		ColumnNamedHeaderRenderer renderer = new ColumnNamedHeaderRenderer();

	        Component component = renderer.getTableCellRendererComponent(header.getTable(), groupname);

        	setColoring(component);

		rendererPane.add(component);
		rendererPane.paintComponent(g, component, header, group.x, group.y, group.width, group.height, true);
	}

    }

    /**
     * Height is a sample caption's preferred height times headerlevel + 1, one band per group
     * level plus the column row; an 18-pixel caption with headerlevel 2 gives 54. The result does
     * not depend on the column, so the maximum equals a single measurement, and with no columns it
     * is 0.
     */
    private int getHeaderHeight()
    {
        int height = 0;
        boolean headerPresent = false;

        TableColumnModel columnModel = header.getColumnModel();
        for(int column = 0; column < columnModel.getColumnCount(); column++)
        {
            TableColumn aColumn = columnModel.getColumn(column);

            TableCellRenderer renderer = aColumn.getHeaderRenderer();

            if((renderer != null) || (!headerPresent))
            {
                ColumnNamedHeaderRenderer columnNamedRenderer = new ColumnNamedHeaderRenderer();
                Component comp = columnNamedRenderer.getTableCellRendererComponent(header.getTable(), "cokolwiek");

		int headerheight = ((JTableExtended)header.getTable()).headerlevel;

                int cHeight = comp.getPreferredSize().height+headerheight*comp.getPreferredSize().height;
                height = Math.max(height, cHeight);
                if(height > 0)
		{
                    headerPresent = true;
		}
            }
        }

        return height;
    }

    /**
     * Width is carried as a long and clamped to Integer.MAX_VALUE, so summing many wide columns
     * and margins cannot wrap to a negative int.
     */
    private Dimension createHeaderSize(long width)
    {
        TableColumnModel columnModel = header.getColumnModel();

        width += columnModel.getColumnMargin()*columnModel.getColumnCount();
        if (width > Integer.MAX_VALUE)
        {
            width = Integer.MAX_VALUE;
        }
        return new Dimension((int)width, getHeaderHeight());
    }


    @Override
    public Dimension getPreferredSize(JComponent c)
    {
            // Preferred widths are summed in a long for the same overflow reason.
            long width = 0;
            Enumeration enumeration = header.getColumnModel().getColumns();
            while (enumeration.hasMoreElements()){
                    TableColumn aColumn = (TableColumn)enumeration.nextElement();
                    width = width + aColumn.getPreferredWidth();
            }
            return createHeaderSize(width);
    }

    /**
     * Repeats paint's band arithmetic for the header's current laid-out size without painting,
     * then stores and returns the total. E.g. a 61-pixel header with headerlevel 2 and no
     * overrides gives 20+20+20 = 60. The result reflects the actual size, not getPreferredSize.
     */
    public int getHeaderheight()
    {
	JTableExtended tabelka = (JTableExtended) header.getTable();
        int headerlevel = tabelka.headerlevel;


        Dimension               size          = header.getSize();
        Rectangle               cellRect = new Rectangle(0, 0, size.width, size.height);

	cellRect.height = cellRect.height/(headerlevel + 1);

	int y = 0;

	for(int i = 0; i < headerlevel; i++)
	{
		cellRect = new Rectangle(0, 0, size.width, size.height);

	        cellRect.height = cellRect.height/(headerlevel + 1);

		if(tabelka.getNonStandardHeaderHeight(i) >= 0)
			cellRect.height = tabelka.getNonStandardHeaderHeight(i);

		y = y + cellRect.height;
	}


	cellRect = new Rectangle(0, 0, size.width, size.height);

	cellRect.height = size.height/(headerlevel+1);

	if(tabelka.getNonStandardHeaderHeight(headerlevel) >= 0)
		cellRect.height = tabelka.getNonStandardHeaderHeight(headerlevel);

	headerheight = y + cellRect.height;

	return headerheight;
    }
}
