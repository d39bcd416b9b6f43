/*
 * Shows a read-only table of barcodes that already exist, in either the remote or the local
 * database as chosen by the constructor flag, under a red header and above a single close button.
 * create lays out the header, table and button panels in that order. The inner table model reads
 * rows straight from the list passed to the constructor and picks its third column by the same
 * flag: external id for remote data, product id for local data. The scroll pane is sized from the
 * model's column widths and row count. Closing goes through cancel, which also clears the keyboard
 * context.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.retail.product.TBarcodeProductExists;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableExtended;

class TVEProductBarcodeExistList  implements IVisualEditor {

	private IUiToolkit locUiToolkit = null;
	private IVisualEditorContainer locCont = null;
	private TKbdContext locContext = null;
	private IVEProductListConfig locProdListCfg = null;

	/**
	 * Held by reference and read on every model call; each element is one table row.
	 */
	private List<TBarcodeProductExists> locBarcodeList = null;
	/**
	 * Selects both the header wording and whether the third column shows the external or the
	 * internal product id.
	 */
	private boolean isFromRemoteDatabase = false;
	
	public TVEProductBarcodeExistList(IUiToolkit locUiToolkit, List<TBarcodeProductExists> locBarcodeList, 
									IVEProductListConfig locProdListCfg, boolean isFromRemoteDatabase) 
	{
		this.locUiToolkit = locUiToolkit;
		this.locBarcodeList = locBarcodeList;
		this.locProdListCfg = locProdListCfg;
		this.isFromRemoteDatabase = isFromRemoteDatabase;
	}
	
	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException 
	{
		this.locCont = locCont;
		this.locCont.setTitle("Nie można zapisać produktu");
		// A plain context with no keypad; the close button registers the standard cancel key in
		// it.
		locContext = new TKbdContext();

        this.locCont.getContentPane().setLayout(new BorderLayout());
        this.locCont.getContentPane().add(BorderLayout.NORTH, createTopPanel());
        this.locCont.getContentPane().add(BorderLayout.CENTER, createMainPanel());
        this.locCont.getContentPane().add(BorderLayout.SOUTH, createButtons());

	}

	/**
	 * Nagłówek okna
	 */
	private Component createTopPanel() 
	{
    	JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    	// The FlowLayout is replaced by a vertical BoxLayout, stacking the red header above the
    	// source-specific line.
    	panelTop.setLayout(new BoxLayout(panelTop, BoxLayout.Y_AXIS)); 
    	
    	JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0 , 0));
    	JLabel nagLabel = new JLabel("Nie można zapisać produktu. ");
    	nagLabel.setForeground(Color.RED);
		labelPanel.add(nagLabel);
		panelTop.add(labelPanel);
    	
		String title = "";
		
		if (isFromRemoteDatabase)
			title = "W bazie zdalnej istnieją już następujące kody kreskowe:";
		else
			title = "W bazie lokalnej istnieją już następujące kody kreskowe:";
		
		panelTop.add(new JLabel(title));
		
    	panelTop.setBorder(BorderFactory.createEmptyBorder(7,10,7,0));
		return panelTop;
	}

	private JPanel createMainPanel() 
	{
		JTableExtended tableLines = new JTableExtended(null, ListSelectionModel.SINGLE_SELECTION);
		// Created here, after the constructor fields are set, because its constructor reads
		// isFromRemoteDatabase.
		TTableModelExtended tableModel = new TTableModelExtended();
		
		tableLines.setModel(tableModel);
		
		// Each column gets its preferred width and a renderer that aligns text by column type.
		for(int i = 0; i < tableLines.getColumnCount(); i++)
		{
			final TableColumn column = tableLines.getColumnModel().getColumn(i);
		    
			column.setPreferredWidth(tableModel.getColumnWidth(i));
		    column.setCellRenderer(new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;
				@Override
				public Component getTableCellRendererComponent(
		                JTable table,
		                Object value,
		                boolean isSelected,
		                boolean hasFocus,
		                int row,
		                int column ) 
				{
		                   // The column parameter here shadows the TableColumn local and is the
		                   // index the table passes for the cell being drawn.
		                   Component c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
		                   if ( c instanceof JLabel ) {
		                       JLabel jl = ( JLabel )c;
		                       jl.setHorizontalAlignment(tableModel.getColumnJustify(column));
		                   }
		               return c;
		           }
		      });
		}
		
		JScrollPane sp = new JScrollPane(tableLines);
		// Width is the sum of the column widths; height is 16 pixels per row for at most 20 rows,
		// plus 22. Example: remote data with 5 rows gives 100 + 250 + 150 = 500 wide and 5 * 16 +
		// 22 = 102 high; with 30 rows the height stops at 20 * 16 + 22 = 342 and the extra rows
		// scroll.
		sp.setPreferredSize(new Dimension(tableModel.getColumnWidth(), tableModel.getTableHeight() + 22));
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		JPanel tablepan = new JPanel(new SpringLayout());
		tablepan.add(sp);
		
		// Only one component, so a single-cell grid with no padding.
		TSpringUtilities.makeCompactGrid(tablepan, tablepan.getComponentCount(), 1, 0, 0, 0, 0);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.add(tablepan);
		
		return panel;
	}

	private JPanel createButtons() 
	{
		JPanel pan = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pan.setBorder(BorderFactory.createEmptyBorder(10,0,5,0));
		
		
		TIconedKeyButton b = locUiToolkit.createIconedKeyButton(locProdListCfg.getIconCancel(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// Binds the configured standard cancel key to the button within locContext.
		b.setVirtualKey(locProdListCfg.getStdCancel().getKeyDefinitions(), locContext, locProdListCfg.getStdCancel().getKeyText());	
		b.setText("Zamknij");
		
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					cancel(false);
				}
				catch (EVisualEditingException ex)
				{
					// A failure of cancel is only printed to the error stream.
					ex.printStackTrace();
				}
			}
		});
		
		pan.add(b);
		
		return pan;
	}
	
	/**
	 * Gives no size, location or sticky component hint; the window is neither modal nor resizable,
	 * and it is decorated.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() 
	{
		return null;
	}

	@Override
	public Component getHintStickyComponent() 
	{
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException 
	{
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException 
	{
		return false;
	}

	@Override
	public boolean getHintUndecorated() 
	{
		return false;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException 
	{
		// No component is named to receive focus.
		return null;
	}
	
	@Override
	public void setKeyboardContext() 
	{
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() 
	{
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(boolean isVisible) {
		
	}
	
	@Override
	public void cancel(boolean isNeedConfirm) throws EVisualEditingException {
		
		// locCont is nulled after closing, so a second call skips close but still clears the
		// keyboard context.
		if(locCont != null)
			locCont.close();
		
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Non-static, so it reads the outer list and flag; rows come from the list on every call, not
	 * from a copy.
	 */
	class TTableModelExtended implements ITableModelExtended
	{
		TBarcodeExistTableFieldType[] locFieldsType = null;
		
		public TTableModelExtended() 
		{
			// Column order is barcode, then name, then external id for remote data or product id
			// for local data.
			if (isFromRemoteDatabase)
			{
				locFieldsType = new TBarcodeExistTableFieldType[] {TBarcodeExistTableFieldType.BARCODE,
																TBarcodeExistTableFieldType.NAME,
																TBarcodeExistTableFieldType.EXTERNALID
																};
			}
			else
			{
				locFieldsType = new TBarcodeExistTableFieldType[] {TBarcodeExistTableFieldType.BARCODE,
																TBarcodeExistTableFieldType.NAME,
																TBarcodeExistTableFieldType.PRODUCTID
																};
			}
		}
		
		public int getRowCount() 
		{
			// Read live, so the count follows the list's current size.
			return locBarcodeList.size();
		}

		public int getColumnCount() 
		{
			return locFieldsType.length;
		}

		public String getColumnName(int columnIndex) 
		{
			switch (locFieldsType[columnIndex])
			{
			case NAME:
				return "Nazwa towaru";
			case BARCODE:
				return "Kod kreskowy";
			case EXTERNALID:
				return "Identyfikator zewnętrzny";
			case PRODUCTID:
				return "Identyfikator wewnętrzny";
			default:
				return "Nazwa nie znana";
			}
		}

		/**
		 * Pixel widths per column type; 50 only for a type not handled above.
		 */
		public int getColumnWidth(int columnIndex)
		{
			switch (locFieldsType[columnIndex])
			{
			case NAME:
				return 250;
			case BARCODE:
				return 100;
			case EXTERNALID:
				return 150;
			case PRODUCTID:
				return 150;
			default:
				return 50;
			}
		}

		/**
		 * Barcodes are left aligned; all other columns are centered.
		 */
		public int getColumnJustify(int columnIndex) 
		{
			switch (locFieldsType[columnIndex])
			{
			case BARCODE:
				return SwingConstants.LEFT;
			default:		
				return SwingConstants.CENTER;
			}
		}
		
		public Class<?> getColumnClass(int columnIndex) 
		{
			return String.class;
		}

		/**
		 * The table is read-only; setValueAt below ignores writes.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) 
		{
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			switch (locFieldsType[columnIndex])
			{
			case NAME:
				return locBarcodeList.get(rowIndex).getProductName();
			case BARCODE:
				return locBarcodeList.get(rowIndex).getBarcode();
			case EXTERNALID:
				return locBarcodeList.get(rowIndex).getExternald();
			case PRODUCTID:
				return locBarcodeList.get(rowIndex).getProductId();
			default:
				return "";
			}
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) 
		{
		}

		/**
		 * Listeners are not stored, so the model never sends change events.
		 */
		public void addTableModelListener(TableModelListener l)
		{
			
		}

		public void removeTableModelListener(TableModelListener l)
		{
			
		}

		/**
		 * Adapter exposing the column's visible name from getColumnName, with no group name, no
		 * summary and no decimal separator.
		 */
		public IBasicColumn getBasicColumn(final int nr) {
			return new IBasicColumn() {
				
				@Override
				public String getGroupName(int GroupNr) {
					return "";
				}
				
				@Override
				public String getVisibleName() {
					return getColumnName(nr);
				}
				
				@Override
				public boolean isDecimalSeparator() {
					return false;
				}
				
				@Override
				public String getSummary(int mode) {
					return "";
				}
			};
		}

		/**
		 * Sort requests are ignored.
		 */
		@Override
		public void sortByColumnNr(int columnNumber) {
		}

		/**
		 * Reports ordering 0 for every column.
		 */
		@Override
		public int getColumnDataOrdering(int columnIndex) {
			return 0;
		}
		
		/**
		 * Caps the counted rows at 20, at 16 pixels each; an empty list gives 0.
		 */
		public int getTableHeight()
		{
			int maxRows = 20;
			int rows = locBarcodeList.size() < maxRows ? locBarcodeList.size() : maxRows;
			int height = rows * 16;
			return height;
		}
		
		/**
		 * Sum of getColumnWidth(int) over all columns; 500 for either column set.
		 */
		public int getColumnWidth()
		{
			int width = 0;
			
			for (int i = 0; i < getColumnCount(); i++)
				width += getColumnWidth(i);
			
			return width;
		}
	}
	
	/**
	 * Column kinds known to the model; the model constructor uses three of the four for each
	 * source.
	 */
	private enum TBarcodeExistTableFieldType 
	{
		BARCODE, NAME, PRODUCTID, EXTERNALID
	}
}
