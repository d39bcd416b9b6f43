/*
 * Swing editor for one ingredient of a set: a name, a quantity, a price and a list of the products
 * that make it up. It works on an ISkladnikZestawuEditor that is either supplied or created fresh.
 * create builds the panels into the host container. Edits to the three fields, and the add and
 * remove product buttons, all call validate, which decides whether the save button is enabled.
 * accept copies the field texts into the ingredient and commits it, while cancel rolls it back.
 * Both close the container and record the outcome read by isAccepted. create must run before
 * validate, accept or any button, since they use the fields it builds.
 */
package pl.com.galnolix.retail.productui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProduktSkladnikaZestawuEditor;
import pl.com.galnolix.retail.product.ISkladnikZestawuEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.TProduktSkladnikaZestawuEditor;
import pl.com.galnolix.retail.product.TSkladnikZestawuEditor;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Every hint method returns null or false, so the host container chooses the size, location, focus
 * and modality.
 */
public class TVEGastroSkladnik implements IVisualEditor {
	/**
	 * Fixed height in pixels of the ingredient table panel; its width comes from the sum of the
	 * column widths.
	 */
	private static final int TABLE_HEIGHT = 200;

	/**
	 * Set by create and cleared by accept and cancel, so this editor closes a given container at
	 * most once.
	 */
	private IVisualEditorContainer locContainer = null;
	private ISkladnikZestawuEditor locSkladnik = null;
	private IProductListEditor locProducts = null;
	private IUiToolkit locUiToolkit = null;
	private TIconedKeyButton okButton = null;

	private IVEProductListConfig locProdConfig = null;
	private IVECategoryListConfig locCatConfig = null;
	private IBarcodeReader locBarcodeReader = null;
	private boolean locSupportPurchasePrice = false;
	private boolean locIsKitchenPrinterAvailable;
	/**
	 * Only accept sets this to true; cancel resets it to false.
	 */
	private boolean locIsAccepted = false;

	private JTextField nameFld = null;
	private TNumberField quantityFld = null;
	private TNumberField priceFld = null;
	/**
	 * Table of the ingredient's products, refreshed after each add or remove.
	 */
	private IngredientPanel locSkladnikPanel = null;

	public TVEGastroSkladnik( IUiToolkit aUiToolkit,
			IVEProductListConfig aProdConfig, IVECategoryListConfig aCatConfig,
			IBarcodeReader aBarcodeReader, IProductListEditor aProducts,
			ISkladnikZestawuEditor aSkladnik, boolean aSupportPurchasePrice,
			IProductEditor aParentEditor, boolean aIsKitchenPrinterAvailable ) {
		locUiToolkit = aUiToolkit;
		locProducts = aProducts;
		locProdConfig = aProdConfig;
		locCatConfig = aCatConfig;
		locBarcodeReader = aBarcodeReader;
		locSupportPurchasePrice = aSupportPurchasePrice;
		locIsKitchenPrinterAvailable = aIsKitchenPrinterAvailable;
		// A null ingredient is replaced by a new TSkladnikZestawuEditor, so the same dialog can
		// create an ingredient as well as modify one.
		if( aSkladnik != null )
			locSkladnik = aSkladnik;
		else
			locSkladnik = new TSkladnikZestawuEditor();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException	  {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	@Override
	public void setKeyboardContext() {
	}

	@Override
	public void clearKeyboardContext() {
	}

	@Override
	public void onVisibilitySet( boolean aNewVisibilityState ) {
	}

	@Override
	public void cancel( boolean aRevertDatabaseChanges )
			throws EVisualEditingException {
		// cancelChanges rolls back the ingredient editor; nothing typed into the fields is copied
		// into it.
		locIsAccepted = false;
		if( locContainer != null )
			locContainer.close();
		locContainer = null;
		locSkladnik.cancelChanges();
	}

	public void accept() {
		locIsAccepted = true;
		if( locContainer != null )
			locContainer.close();
		locContainer = null;
		// Quantity and price are parsed from the field text through TNumbersFactory, and
		// acceptChanges commits all three values together after they are set.
		locSkladnik.setNazwaSkladnika( nameFld.getText() );
		locSkladnik.setIloscSkladnika( TNumbersFactory.createNumber(
				quantityFld.getText() ) );
		locSkladnik.setCenaSkladnika( TNumbersFactory.createNumber(
				priceFld.getText() ) );
		locSkladnik.acceptChanges();
	}

	public void validate() {
		// Enables okButton only when all three conditions hold: at least one product is in the
		// list, the name has non-whitespace text, and compareTo against ZERO returns 1 for both
		// quantity and price. For example, quantity 0.00 with price 5.00 leaves the button
		// disabled.
		INumber qty = TNumbersFactory.createNumber( quantityFld.getText() );
		INumber price = TNumbersFactory.createNumber( priceFld.getText() );
		boolean set = ( qty.compareTo( TNumbersFactory.ZERO ) == 1
				&& price.compareTo( TNumbersFactory.ZERO ) == 1 );
		if( locSkladnik.getListaTowarow().size() > 0 &&
				nameFld.getText().trim().length() > 0 &&
				set ) {
			okButton.setEnabled( true );
		} else {
			okButton.setEnabled( false );
		}
	}

	public boolean isAccepted() {
		return locIsAccepted;
	}

	public ISkladnikZestawuEditor getSkladnik() {
		return locSkladnik;
	}

	@Override
	public void create( IVisualEditorContainer aContainer )
			throws EVisualEditingException {

		// The table panel is built before the button sections because the add and remove listeners
		// refresh locSkladnikPanel.
		locSkladnikPanel = new IngredientPanel();
		JPanel skladnikPanel = new JPanel();
		skladnikPanel.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 5 ) );
		skladnikPanel.add( locSkladnikPanel );

		locContainer = aContainer;
		// Stacks four sections top to bottom: the name, quantity and price grid, the centred
		// product table, the add and remove buttons, and the save and cancel buttons.
		locContainer.getContentPane().setLayout(
				new BoxLayout( locContainer.getContentPane(),
						BoxLayout.Y_AXIS ) );
		locContainer.getContentPane().add( createMainFields() );
		locContainer.getContentPane().add( skladnikPanel );
		locContainer.getContentPane().add( createListButtonsSection() );
		locContainer.getContentPane().add( createFinishButtons() );
		locContainer.setTitle( Messages.getInstance().getString(
				"TVEGastroSkladnik.Edytor_skladnika_zestawu" ) );
	}

	private Container createFinishButtons() {
		JPanel result = new JPanel();
		result.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 10 ) );

		okButton = locUiToolkit.createIconedKeyButton( locProdConfig
				.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		okButton.setText( Messages.getInstance().getString(
				"TVEGastroSkladnik.Zapisz" ) );
		okButton.addActionListener( new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(
					java.awt.event.ActionEvent e ) {
				accept();
			}
		} );
		// Starts disabled even when a complete ingredient is loaded; the first validate call, from
		// an edit or a product add or remove, sets its real state.
		okButton.setEnabled( false );
		result.add( okButton );

		Object locIncrTextProvider = null;

		TIconedKeyButton cancelButton = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconCancel(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		cancelButton.setText( Messages.getInstance().getString(
				"TVEGastroSkladnik.Anuluj" ) );
		cancelButton.addActionListener(
				new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(
							java.awt.event.ActionEvent e ) {
						try {
							cancel( true );
						} catch( EVisualEditingException ex ) {
						}
					};
				} );
		result.add( cancelButton );

		return result;
	}

	private Container createMainFields() {
		JPanel main = new JPanel();
		main.setLayout( new BoxLayout( main, BoxLayout.Y_AXIS ) );
		JPanel fields = new JPanel();
		fields.setLayout( new SpringLayout() );

		nameFld = new JTextField();
		nameFld.setHorizontalAlignment( javax.swing.SwingConstants.LEFT );
		// The initial text is set before the listener is attached, so loading values does not call
		// validate while okButton is still null; createFinishButtons creates it only later in
		// create.
		if( locSkladnik.getNazwaSkladnika() != null )
			nameFld.setText( locSkladnik.getNazwaSkladnika() );
		nameFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void insertUpdate( DocumentEvent e ) {
						validate();
					}

					@Override
					public void removeUpdate( DocumentEvent e ) {
						validate();
					}

					@Override
					public void changedUpdate( DocumentEvent e ) {
						validate();
					}
				} );

		quantityFld = locUiToolkit.createDefaultNumberField( 2, 10 );
		quantityFld.setFont( locProdConfig.getTextFieldFont() );
		// A missing quantity shows as 0.00, which validate treats as not set; the same
		// load-then-listen order is used for the price below.
		if( locSkladnik.getIloscSkladnika() != null )
			quantityFld.setText( locSkladnik.getIloscSkladnika()
					.toStringFormatted( "0.00" ) );
		else
			quantityFld.setText( "0.00" );
		quantityFld.setHorizontalAlignment( JTextField.RIGHT );
		quantityFld.setVerifyInputWhenFocusTarget( true );
		quantityFld.setEditable( true );
		quantityFld.setFocusable( true );
		quantityFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void insertUpdate( DocumentEvent e ) {
						validate();
					}

					@Override
					public void removeUpdate( DocumentEvent e ) {
						validate();
					}

					@Override
					public void changedUpdate( DocumentEvent e ) {
						validate();
					}
				} );

		priceFld = locUiToolkit.createDefaultNumberField( 2, 10 );
		priceFld.setFont( locProdConfig.getTextFieldFont() );
		if( locSkladnik.getCenaSkladnika() != null )
			priceFld.setText( locSkladnik.getCenaSkladnika()
					.toStringFormatted( "0.00" ) );
		else
			priceFld.setText( "0.00" );
		priceFld.setHorizontalAlignment( JTextField.RIGHT );
		priceFld.setVerifyInputWhenFocusTarget( true );
		priceFld.setEditable( true );
		priceFld.setFocusable( true );
		priceFld.getDocument().addDocumentListener(
				new DocumentListener() {
					@Override
					public void insertUpdate( DocumentEvent e ) {
						validate();
					}

					@Override
					public void removeUpdate( DocumentEvent e ) {
						validate();
					}

					@Override
					public void changedUpdate( DocumentEvent e ) {
						validate();
					}
				} );

		JLabel label = null;

		label = new JLabel( Messages.getInstance().getString(
				"TVEGastroSkladnik.Nazwa" ) + ":" );
		label.setFont( locProdConfig.getLabelFont() );
		fields.add( label );
		fields.add( nameFld );

		label = new JLabel( Messages.getInstance().getString(
				"TVEGastroSkladnik.Ilosc" ) + ":" );
		label.setFont( locProdConfig.getLabelFont() );
		fields.add( label );
		fields.add( quantityFld );

		label = new JLabel( Messages.getInstance().getString(
				"TVEGastroSkladnik.Cena" ) + ":" );
		label.setFont( locProdConfig.getLabelFont() );
		fields.add( label );
		fields.add( priceFld );

		// Arranges the six components added above into 3 rows by 2 columns, label then field, so
		// adding a field here also means changing the row count.
		TSpringUtilities.makeCompactGrid( fields, 3, 2, 10, 10, 10, 5 );

		JPanel listLabelPanel = new JPanel();
		listLabelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );

		listLabelPanel.add( new JLabel( Messages.getInstance().getString(
				"TVEGastroSkladnik.Wykaz_produktow" ) + ":" ) );

		main.add( fields );
		main.add( listLabelPanel );

		return main;
	}

	private Container createListButtonsSection() {
		JPanel main = new JPanel();
		main.setLayout( new BoxLayout( main, BoxLayout.Y_AXIS ) );

		JPanel ctrlPanel = new JPanel();
		ctrlPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 10, 5 ) );

		TIconedKeyButton btn = locUiToolkit.createIconedKeyButton(
				locProdConfig.getIconAdd(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		btn.setText( Messages.getInstance().getString(
				"TVEGastroSkladnik.Dodaj_produkt" ) );
		ctrlPanel.add( btn );

		btn.addActionListener( new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed( java.awt.event.ActionEvent e ) {
				// Opens the product list as a modal dialog over a new product editor's package
				// definition. After the dialog closes, a product with no barcodes is treated as no
				// choice and nothing is added.
				IProductEditor product = null;
				try {
					product = locProducts.createNewItemEditor();
					TVEProductList pc = new TVEProductList( locUiToolkit,
							product.getPackageDef(), false,
							locProdConfig,
							locBarcodeReader, locCatConfig,
							locSupportPurchasePrice,
							locIsKitchenPrinterAvailable );
					locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
							pc, true );

					if( product.getPackageDef().getValueAsProduct()
							.getBarcodeCount() == 0 )
						return;

					// Builds the list entry from the chosen product: its id and name, a quantity
					// of one, the price from getPrice1(true), and the VAT rate as an integer. The
					// entry is committed before it is added to the ingredient.
					IProduktSkladnikaZestawuEditor skladnik = null;
					skladnik = new TProduktSkladnikaZestawuEditor();
					skladnik.setTowarId( product.getPackageDef()
							.getValueAsProduct().getId() );
					skladnik.setNazwa( product.getPackageDef()
							.getValueAsProduct().getName() );
					skladnik.setIlosc( TNumbersFactory.ONE );
					skladnik.setCena( product.getPackageDef()
							.getValueAsProduct().getPrice1( true ) );
					skladnik.setStawkaVat( product.getPackageDef()
							.getValueAsProduct().getVatRate()
							.getNumericValue().asInteger() );
					skladnik.acceptChanges();
					locSkladnik.addTowar( skladnik );
					// The table model reads the list live, so a data-changed event is enough to
					// show the new row; validate then reconsiders the save button.
					locSkladnikPanel.refreshTable();
					validate();
				} catch( ProductEditingException ex ) {
					locUiToolkit.showErrorMessage( Messages.getInstance()
							.getString( "TVEProductList.Blad" ), ex
							.getMessage(), ex );
				}
			}
		} );

		btn = locUiToolkit.createIconedKeyButton( locProdConfig.getIconRemove(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		btn.setText( Messages.getInstance().getString(
				"TVEGastroSkladnik.Usun_produkt" ) );

		btn.addActionListener( new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed( java.awt.event.ActionEvent e ) {
				// The selected view row is used directly as a list index, which is valid because
				// the table has no row sorter. The last row is the placeholder: with two products
				// the row count is 3, so selecting row 2 deletes nothing.
				int sel = locSkladnikPanel.getTable().getSelectedRow();
				if( sel > -1 &&
						sel < locSkladnikPanel.getModel().getRowCount() - 1 ) {
					locSkladnik.deleteTowar( sel );
					locSkladnikPanel.refreshTable();
				}
				// Runs even when nothing was deleted; removing the last product disables save.
				validate();
			}
		} );

		ctrlPanel.add( btn );
		main.add( ctrlPanel );

		return main;
	}

	/**
	 * Fixed-size panel holding a scrolling, read-only, single-selection table of the ingredient's
	 * products, followed by a trailing placeholder row.
	 */
	private class IngredientPanel extends JPanel {
		private IngredientTableModel model = null;
		private JTable table;
		/**
		 * Header text and preferred width are matched by column index, so COLUMNS and WIDTHS must
		 * keep the same length.
		 */
		public final String[] COLUMNS = new String[] {
			Messages.getInstance().getString( "TVEGastroZestaw.Lp" ),
			Messages.getInstance().getString( "TVEGastroZestaw.Nazwa" )
		};
		public final int[] WIDTHS = new int[] {
				50, 250
		};
		/**
		 * Sum of WIDTHS: 50 + 250 = 300 pixels.
		 */
		private final int width;

		private TableCellRenderer rightAligningCellRenderer = new DefaultTableCellRenderer() {
			{
				setHorizontalAlignment( SwingConstants.RIGHT );
			}
		};
		private TableCellRenderer centerAligningCellRenderer = new DefaultTableCellRenderer() {
			{
				setHorizontalAlignment( SwingConstants.CENTER );
			}
		};

		public IngredientPanel() {
			// The size is fixed before createScrollPanel runs because the scroll pane copies this
			// panel's current width and height, 300 by 200; before setSize both would read 0.
			width = calculateWidth();
			setLayout( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
			setSize( new Dimension( width, TABLE_HEIGHT ) );
			setMinimumSize( new Dimension( width, TABLE_HEIGHT ) );
			setMaximumSize( new Dimension( width, TABLE_HEIGHT ) );
			setPreferredSize( new Dimension( width, TABLE_HEIGHT ) );
			add( createScrollPanel( this ) );
		}

		private Container createScrollPanel( Container aParent ) {
			JPanel result = new JPanel();
			result.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
			JScrollPane pane = new JScrollPane( createTable() );
			// Always showing the vertical bar keeps the viewport width constant as rows are added.
			pane.setVerticalScrollBarPolicy(
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
			int w = pane.getVerticalScrollBar().getPreferredSize().width;
			pane.getVerticalScrollBar().setPreferredSize(
					new Dimension( 0x1e, Integer.MAX_VALUE ) );
			pane.setMinimumSize( new Dimension( aParent.getWidth(), aParent
					.getHeight() ) );
			pane.setMaximumSize( new Dimension( aParent.getWidth(), aParent
					.getHeight() ) );
			pane.setPreferredSize( new Dimension( aParent.getWidth(), aParent
					.getHeight() ) );
			pane.setSize( new Dimension( aParent.getWidth(), aParent
					.getHeight() ) );
			result.add( pane );
			return result;
		}

		private Container createTable() {
			model = new IngredientTableModel();
			table = new JTable( model ) {
				@Override
				public Component prepareRenderer( TableCellRenderer aRenderer,
						int aRowIndex, int aColumnIndex ) {
					// Replaces the colours for every cell: selected cells get white text on blue,
					// all others black text on white.
					Component result = super.prepareRenderer( aRenderer,
							aRowIndex, aColumnIndex );
					if( isCellSelected( aRowIndex, aColumnIndex ) ) {
						result.setBackground( Color.BLUE );
						result.setForeground( Color.WHITE );
					} else {
						result.setBackground( Color.WHITE );
						result.setForeground( Color.BLACK );
					}
					return result;
				}
			};
			for( int i = 0; i < WIDTHS.length; ++i )
				table.getColumnModel().getColumn( i )
						.setPreferredWidth( WIDTHS[i] );
			// Centres the position numbers and the placeholder dots in column 0.
			table.getColumnModel().getColumn( 0 ).setCellRenderer(
					centerAligningCellRenderer );
			table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

			RowFilter<Object, Object> rowFilter = new RowFilter<Object, Object>() {
				@Override
				public boolean include(
						javax.swing.RowFilter.Entry<? extends Object, ? extends Object> aEntry ) {
					return true;
				}
			};
			TableRowSorter<IngredientTableModel> sorter = new TableRowSorter<IngredientTableModel>( model );
			sorter.setRowFilter( rowFilter );
			table.setRowSorter( null );

			return table;
		}

		private int calculateWidth() {
			int count = 0;
			for( int i = 0; i < WIDTHS.length; ++i )
				count += WIDTHS[i]; 
			return count;
		}

		public JTable getTable() {
			return table;
		}

		public AbstractTableModel getModel() {
			return model;
		}

		public void refreshTable() {
			// The model holds no cached rows, so a full data-changed event makes the table re-read
			// the ingredient's list.
			model.fireTableDataChanged();
		}

		class IngredientTableModel extends AbstractTableModel {
			@Override
			public int getColumnCount() {
				return COLUMNS.length;
			}
			
			// one extra row at the end is shown as a "..." placeholder
			@Override
			public int getRowCount() {
				return locSkladnik.getListaTowarow().size() + 1;
			}

			@Override
			public String getColumnName( int aColumnIndex ) {
				return COLUMNS[aColumnIndex];
			}

			@Override
			public Object getValueAt( int aRow, int aColumn ) {
				// The last row shows "..." and an empty name, and other rows show a 1-based
				// position and the product name. With two products, rows 0 and 1 show 1 and 2, and
				// row 2 is the placeholder. Any exception while reading leaves the cell null.
				Object result = null;
				try {
					switch( aColumn ) {
					case 0:
						if( aRow == getRowCount() - 1 )
							result = "...";
						else
							result = aRow + 1;
						break;
					case 1:
						if( aRow == getRowCount() - 1 )
							result = "";
						else
							result = ( (IProduktSkladnikaZestawuEditor) locSkladnik
									.getListaTowarow().get( aRow ) ).getNazwa();
						break;
					}
				} catch( Exception e ) {
				}
				return result;
			}

			@Override
			public Class getColumnClass( int aColumn ) {
				// The class is taken from row 0's value. With an empty list that row is the
				// placeholder, so column 0 reports String; with products it reports Integer from
				// the boxed position. A null value falls back to Object.
				Class result = Object.class;
				if( aColumn >= 0 && aColumn < getColumnCount() && getValueAt(
						0, aColumn ) != null ) {
					result = getValueAt( 0, aColumn ).getClass();
				}
				return result;
			}

			@Override
			public boolean isCellEditable( int aRow, int aColumn ) {
				// Cells are read-only; the list changes only through the add and remove buttons.
				return false;
			}

			@Override
			public void setValueAt( Object aValue, int aRow, int aColumn ) {
			}
		}
	}

}
