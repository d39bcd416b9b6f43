/*
 * Runs a modal Swing dialog over a list of POS stations or devices held by an IPosListEditor. It
 * works in one of two modes, chosen by the constructor. In list-editing mode, rows can be added,
 * edited, deleted, or given product group assignments. In picking mode, the selected row's index
 * is stored into a property definition. create builds the widgets and must run before any action,
 * because the actions use tbl, locCont and locContext. accept and cancel close the container,
 * dispose the list editor, set it to null and clear the keyboard context, so nothing that uses the
 * list editor may run after either one.
 */
package pl.com.galnolix.retail.posui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.Selection;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVESelectBox;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.pos.EPosNameConflict;
import pl.com.galnolix.retail.pos.IPosEditor;
import pl.com.galnolix.retail.pos.IPosListEditor;
import pl.com.galnolix.retail.pos.IPosPropertyDef;
import pl.com.galnolix.retail.pos.PosPrinterActionException;
import pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * One instance drives one dialog, because accept and cancel dispose the list editor it holds and
 * leave the field null.
 */
class TVEPosPrinterListEditor  implements IVisualEditor {

	private Font tableFont = null;
	/**
	 * The list-editing keys below are set to null by the picking-mode constructor, and create then
	 * skips the side button column.
	 */
	private IVirtualKey locListInsert = null;
	private IVirtualKey locListDelete = null;
	private IVirtualKey locListEditItem = null;
	private IVirtualKey locListPgEditItem = null; // Asortymenty
	private IVirtualKey locStdCancel = null;
	private IVirtualKey locStdOk = null;
	private IVirtualKey locCursorUp = null;    
	private IVirtualKey locCursorDown  = null;
	private IVirtualKey locStdAcceptAll = null;
	
	/**
	 * On a double-click, picking mode runs accept as the Save button does. Otherwise a station
	 * list opens the item editor and a device list opens the product group selection, both on the
	 * selected row. getSelectedRow gives -1 when no row is selected, and that index is passed on
	 * as is.
	 */
	private class TTabMouseListener implements MouseListener {

		public void mouseClicked( MouseEvent e ) {
			// Only a click count of exactly 2 acts, so single clicks just move the selection.
			if( e.getClickCount() == 2 ) {
				if( TVEPosPrinterListEditor.this.locPosPropertyDef != null ) {
					TVEPosPrinterListEditor.this.accept();
				} else {
					if( !TVEPosPrinterListEditor.this.poslEditor.isForDevice() ) {
						TVEPosPrinterListEditor.this.edit( TVEPosPrinterListEditor.this.tbl.getSelectedRow() );
					} else {
						TVEPosPrinterListEditor.this.editPosProductGroup( TVEPosPrinterListEditor.this.tbl.getSelectedRow() );
					}
				}
			}
		}

		public void mousePressed( MouseEvent e ) {
		}

		public void mouseReleased( MouseEvent e ) {
		}

		public void mouseEntered( MouseEvent e ) {
		}

		public void mouseExited( MouseEvent e ) {
		}
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Set by create and set back to null after closing; accept and cancel close it only when it is
	 * non-null.
	 */
	private IVisualEditorContainer locCont = null;

	/**
	 * Source of the table rows and target of every edit; set by both constructors, then disposed
	 * and set to null by accept or cancel.
	 */
	private IPosListEditor poslEditor = null;
	/**
	 * Non-null only in picking mode, where it receives the chosen row index instead of the list
	 * being committed.
	 */
	private IPosPropertyDef locPosPropertyDef = null;
	private JTable tbl = null;
	private TIconedKeyButton okBtn = null;

	// Ikony
	private IVirtualIcon locIconYes = null;
	private IVirtualIcon locIconCancel = null;
	private IVirtualIcon locIconAdd = null;
	private IVirtualIcon locIconRemove = null;
	private IVirtualIcon locIconEdit = null;

	// czcionki
	private Font locLblFont = null;
	private Font locTxtFont = null;

	private IUiToolkit locUiToolkit = null;

	/**
	 * Created in create and holding every button's key binding, so setKeyboardContext does nothing
	 * before create has run.
	 */
	private TKbdContext locContext;
	
	/**
	 * List-editing constructor: takes every key and icon needed for the Add, Edit, Delete and
	 * product group buttons, and no property definition, so accept commits the whole list.
	 */
	TVEPosPrinterListEditor( IUiToolkit locUiToolkit, IPosListEditor aPoslEditor,
			IVirtualKey aStdAcceptAll, IVirtualKey aStdCancel, IVirtualKey aStdOk,
			IVirtualKey aListInsert, IVirtualKey aListDelete,
			IVirtualKey aListEditItem, IVirtualKey aListPgEditItem, IVirtualKey aCursorUp,
			IVirtualKey aCursorDown, Font aTableFont,
			IVirtualIcon aIconYes, IVirtualIcon aIconCancel,
			IVirtualIcon aIconAdd, IVirtualIcon aIconRemove, IVirtualIcon aIconEdit,
			Font aLblFont, Font aTxtFont ) {
		super();
		poslEditor = aPoslEditor;
		this.locUiToolkit = locUiToolkit; 
		
		locStdAcceptAll = aStdAcceptAll;
		locStdCancel = aStdCancel;
		locStdOk = aStdOk;
		locCursorUp = aCursorUp;
		locCursorDown = aCursorDown;
		locListInsert = aListInsert;
		locListDelete = aListDelete;
		locListEditItem = aListEditItem;
		locListPgEditItem = aListPgEditItem;
		tableFont = aTableFont;

		locIconYes = aIconYes;
		locIconCancel = aIconCancel;
		locIconAdd = aIconAdd;
		locIconRemove = aIconRemove;
		locIconEdit = aIconEdit;

		locLblFont = aLblFont;
		locTxtFont = aTxtFont;
	}

	/**
	 * Picking-mode constructor: the list editor comes from the property definition, and the
	 * list-editing keys and icons are nulled so create builds only Save and Cancel.
	 */
	TVEPosPrinterListEditor( IUiToolkit locUiToolkit, IPosPropertyDef aPosPropertyDef,
			IVirtualKey aStdAcceptAll, IVirtualKey aStdCancel, IVirtualKey aStdOk,
			IVirtualKey aCursorUp, IVirtualKey aCursorDown, Font aTableFont,
			IVirtualIcon aIconYes, IVirtualIcon aIconCancel,
			Font aLblFont, Font aTxtFont ) {
		super();
		locPosPropertyDef = aPosPropertyDef;
		poslEditor = aPosPropertyDef.getPosListEditor();
		this.locUiToolkit = locUiToolkit; 
		
		locStdAcceptAll = aStdAcceptAll;
		locStdCancel = aStdCancel;
		locStdOk = aStdOk;
		locCursorUp = aCursorUp;
		locCursorDown = aCursorDown;
		locListInsert = null;
		locListDelete = null;
		locListEditItem = null;
		locListPgEditItem = null;
		tableFont = aTableFont;

		locIconYes = aIconYes;
		locIconCancel = aIconCancel;
		locIconAdd = null;
		locIconRemove = null;
		locIconEdit = null;

		locLblFont = aLblFont;
		locTxtFont = aTxtFont;
	}

	/**
	 * Opens a modal editor on a fresh item from the list editor. It then revalidates and repaints,
	 * so the table reads its row count and values from the list editor again.
	 */
	private void add() {
		try {
			IVisualEditor ve = createPosEditorDialog( poslEditor.createNewItemEditor() );
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose( ve, true );
			tbl.revalidate();
			tbl.repaint();
		}
		catch( PosPrinterInvalidParameterException e ) {
			locUiToolkit.showErrorMessage(			
					Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
					e.getMessage() );
		}

	}

	/**
	 * Builds the question from the message text plus the row's name and " ?", and deletes only on
	 * YES. An invalid index reported by the list editor, while reading the name or while deleting,
	 * is shown as an error.
	 */
	private void del( int aIdx ) {
		try {
			String s = Messages.getInstance().getString( "TVEPosPrinterListEditor.Czy_na_pewno_usunac_stanowisko" );
			s += poslEditor.getNameAt( aIdx );
			s += " ?";
			if( 
					locUiToolkit
							.showQuestion( Messages.getInstance().getString( "TVEPosPrinterListEditor.Pytanie" ), s ) != IUiToolkit.AnswerType.YES ) return;
			poslEditor.deleteItem( aIdx );
			tbl.revalidate();
			tbl.repaint();
		}
		catch( PosPrinterInvalidParameterException e ) {
			locUiToolkit
					.showErrorMessage( Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
							e.getMessage() );
		}
	}

	/**
	 * Same flow as add, but on the existing item's editor at aIdx; the table is refreshed after
	 * the modal dialog closes.
	 */
	private void edit( int aIdx ) {
		try {
			IVisualEditor ve = createPosEditorDialog( poslEditor.getItemEditor( aIdx ) );
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose( ve, true );
			tbl.revalidate();
			tbl.repaint();
		}
		catch( PosPrinterInvalidParameterException e ) {
			locUiToolkit
					.showErrorMessage( Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
							e.getMessage() );
		}

	}

	/**
	 * Edits which product groups belong to the device at aIdx. The change is written only when the
	 * dialog was accepted, the selection differs from before, and the user confirms. Lookup and
	 * write failures are both shown as errors.
	 */
	private void editPosProductGroup( int aIdx ) {
		try {

			UdrIdentifier posid = poslEditor.getIdAt( aIdx );
			ISelectableDataModel dsmodel = poslEditor.getPosProductGroupModel( posid );
			// The copy is taken before the dialog opens so the selection afterwards can be
			// compared with the state before it.
			Selection savedSel = dsmodel.getSelection().duplicate();
			TVESelectBox ve = createPosProductGroupEditorDialog( dsmodel );
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose( ve, true );
			// compareTo returning 0 means no change, so an accepted but unchanged selection asks
			// nothing. A NO answer writes nothing, and nothing here restores the model's
			// selection.
			if( ve.isAccept() && dsmodel.getSelection()
					.compareTo( savedSel ) != 0 ) {
				IUiToolkit ui = locUiToolkit;

				String s = "";
				s = Messages.getInstance().getString( "TVEPosPrinterListEditor.Zapisac_zmiany_w_przydziale_asortymentow" );
				if( ui.showQuestion( "", s ) == IUiToolkit.AnswerType.YES ) {
					poslEditor.writeProductGroupModel( posid, dsmodel.getSelection() );
				}
			}
		}
		catch( PosPrinterInvalidParameterException e ) {
			locUiToolkit
					.showErrorMessage( Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
							e.getMessage() );
		}
		catch( PosPrinterActionException e ) {
			locUiToolkit
					.showErrorMessage( Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
							e.getMessage() );
		}

	}

	/**
	 * Ends the editor with a result. In picking mode the selected row index goes to the property.
	 * Otherwise all list changes are committed. A NO answer returns and leaves the editor open. A
	 * failed commit is logged and shown to the user, and the editor stays open for correction.
	 */
	private void accept() {

		if( locPosPropertyDef != null ) {
			String s = Messages.getInstance().getString( "TVEPosPrinterListEditor.Czy_na_pewno_wybrac_wskazana_kase" );
			s += " ?";
			if(
					locUiToolkit
			  			.showQuestion(
			  				Messages.getInstance().getString( "TVEPosPrinterListEditor.Pytanie" ), 
			  				s ) != IUiToolkit.AnswerType.YES ) {
				return; // NO or CANCEL
			}
			
			// getSelectedRow gives -1 when no row is selected, and that value is stored into the
			// property as is.
			locPosPropertyDef.setValueAsListIndex( tbl.getSelectedRow() );
		} else {
			String s = Messages.getInstance().getString( "TVEPosPrinterListEditor.Czy_na_pewno_zapisac_liste_kas" );
			IUiToolkit ui = locUiToolkit;
			if( ui
						.showQuestion( Messages.getInstance().getString( "TVEPosPrinterListEditor.Pytanie" ), s ) != IUiToolkit.AnswerType.YES ) return; // NO
			// or
			// CANCEL
			try {
				poslEditor.acceptChanges();
			}
			catch( PosPrinterActionException e ) {
				locUiToolkit.getLog().logEvent( Level.SEVERE, e.getMessage(), e );
				locUiToolkit
						.showErrorMessage( Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
								e.getMessage(), e );
				return;
			}
			catch( EPosNameConflict e ) {
				locUiToolkit.getLog().logEvent(
						Level.SEVERE,
						e.getMessage()
								+ Messages.getInstance().getString( "TVEPosPrinterListEditor.-_konflikt_nazw" ), e );
				locUiToolkit
						.showInfoMessage( Messages.getInstance().getString( "TVEPosPrinterListEditor.Blad" ),
								"[" + e.getMessage() + "]"
										+ Messages.getInstance().
											getString( "TVEPosPrinterListEditor.wystapil_konflikt_nazw._Bylo_lub_jest_zdefiniowane_takie_stanowisko._Nazwa_kazdego_stanowiska_powinna_byc_unikalna_i_nie_moze_byc_uzywana_wielokrotnie." ) );
				return;
			}
		}
		
		// This teardown runs only after a successful commit or a pick. poslEditor is null after it,
		// so no method that uses the list editor may be called again.
		if( locCont != null ) locCont.close();
		
		poslEditor.dispose();
		poslEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Asks for confirmation only when the list editor reports modifications; an unmodified list
	 * closes at once. On YES, or with no changes, the changes are rolled back and the same
	 * teardown as in accept follows.
	 */
	public void cancel( boolean aUser ) throws EVisualEditingException {
		if( poslEditor.isModified() ) {
			String s = Messages.getInstance().
				getString( "TVEPosPrinterListEditor.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_kas" );
			IUiToolkit ui = locUiToolkit;
			if( 
					ui
							.showQuestion( Messages.getInstance().getString( "TVEPosPrinterListEditor.Pytanie" ), s ) != IUiToolkit.AnswerType.YES ) return; // NO
			// or
			// CANCEL
		}

		poslEditor.cancelChanges();
		
		if( locCont != null ) locCont.close();
		
		poslEditor.dispose();
		poslEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Always throws, so a caller never gets a size hint from this editor.
	 */
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException( "" );
	};

	/**
	 * The dialog always asks to be modal; the next hints ask for a fixed size and leave its
	 * location to the caller (null).
	 */
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	};
	
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	};

	public Point getHintLocation() {
		return null;
	};
	
	/**
	 * Lays out Save and Cancel along the bottom, the table in the centre, and, in list-editing
	 * mode, a column of action buttons on the right. The title depends on whether the list holds
	 * devices or stations.
	 */
	public void create( final IVisualEditorContainer aCont ) throws EVisualEditingException {
		// A new context is made on each create; every button registers its virtual key in it.
		locContext = new TKbdContext();
		locCont = aCont;
		locCont.getContentPane().setLayout( new BorderLayout() );

		JPanel pnl = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
		okBtn = locUiToolkit.createIconedKeyButton( locIconYes,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );

		okBtn.setVirtualKey( locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText() );
		// The label reads Save in both modes, but in picking mode accept chooses the row instead
		// of saving.
		okBtn.setText( Messages.getInstance().getString( "TVEPosPrinterListEditor.Zapisz" ) );
		ActionListener al = new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				accept();
			}
		};
		okBtn.addActionListener( al );
		pnl.add( okBtn );

		TIconedKeyButton cancelBtn = locUiToolkit.createIconedKeyButton( locIconCancel,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
		cancelBtn.setVirtualKey( locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText() );
		cancelBtn.setText( Messages.getInstance().getString( "TVEPosPrinterListEditor.Anuluj" ) );
		al = new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				try {
					// cancel is passed false here, and an EVisualEditingException from it is
					// caught and ignored, so the button action never throws.
					cancel( false );
				}
				catch( EVisualEditingException e1 ) {
				}
			}
		};
		cancelBtn.addActionListener( al );
		pnl.add( cancelBtn );

		locCont.getContentPane().add( pnl, BorderLayout.SOUTH );

		JPanel middle = new JPanel( new SpringLayout() );
		// The model keeps no copy of the rows and reads from poslEditor on every call.
		TPosListTableModel ptlm = new TPosListTableModel( poslEditor );
		tbl = new JTable( ptlm );
		tbl.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		tbl.setFont( this.tableFont );
		// The row height is the font size plus 6, e.g. a 14-point font gives 20-pixel rows.
		tbl.setRowHeight( tableFont.getSize() + 6 );
		tbl.getTableHeader().setFont( this.tableFont );

		TTabMouseListener tml = new TTabMouseListener();
		tbl.addMouseListener( tml );

		// The viewport is 250 wide and ten rows tall, e.g. 200 pixels with 20-pixel rows.
		tbl.setPreferredScrollableViewportSize( new Dimension( 250, tbl.getRowHeight() * 10 ) );

		// Column order and widths are fixed, and the preferred widths come from the model; with
		// one column only the 50-pixel width of column 0 applies.
		tbl.getTableHeader().setReorderingAllowed( false );
		for( int x = 0; x < ptlm.getColumnCount(); x++ ) {
			tbl.getColumnModel().getColumn( x ).setResizable( false );
			tbl.getColumnModel().getColumn( x ).setPreferredWidth( ptlm.getColumnWidth( x ) );
		}

		JScrollPane scp = new JScrollPane( tbl );
		// The vertical scrollbar is always shown, even for short lists.
		scp.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
		middle.add( scp );

		// A 1×1 spring grid puts 10-pixel margins and padding around the scroll pane.
		TSpringUtilities
				.makeCompactGrid( middle, 1, 1, 10, 10, 10, 10 );

		locCont.getContentPane().add( middle, BorderLayout.CENTER );

		// The side panel is built only when every list-editing key and icon was supplied, which
		// the picking-mode constructor never does.
		if(
				locIconAdd != null 
				&& locListInsert != null
				&& locIconEdit != null 
				&& locListEditItem != null
				&& locIconRemove != null 
				&& locListDelete != null
				&& locIconEdit != null 
				&& locListPgEditItem != null
		) {

			JPanel right = new JPanel( new SpringLayout() );

			TIconedKeyButton addBtn = locUiToolkit.createIconedKeyButton( locIconAdd,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			addBtn
					.setVirtualKey( locListInsert.getKeyDefinitions(), locContext,
							locListInsert.getKeyText() );
			addBtn.setText( Messages.getInstance().getString( "TVEPosPrinterListEditor.Dodaj" ) );
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					add();
				}
			};
			addBtn.addActionListener( al );

			TIconedKeyButton editBtn = locUiToolkit.createIconedKeyButton( locIconEdit,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			editBtn.setVirtualKey(
					locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText()
			  );
			editBtn.setText( Messages.getInstance().getString( "TVEPosPrinterListEditor.Edytuj" ) );
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					edit( tbl.getSelectedRow() );
				}
			};
			editBtn.addActionListener( al );

			TIconedKeyButton delBtn = locUiToolkit.createIconedKeyButton( locIconRemove,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			delBtn.setVirtualKey( locListDelete.getKeyDefinitions(), locContext, locListDelete
					.getKeyText() );
			delBtn.setText( Messages.getInstance().getString( "TVEPosPrinterListEditor.Usun" ) );
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					del( tbl.getSelectedRow() );
				}
			};
			delBtn.addActionListener( al );

			TIconedKeyButton plEditBtn = locUiToolkit.createIconedKeyButton( locIconEdit,
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			plEditBtn.setVirtualKey(
					locListPgEditItem.getKeyDefinitions(), locContext, locListPgEditItem.getKeyText()
			  );
			plEditBtn.setText( Messages.getInstance().getString( "TVEPosPrinterListEditor.Asortymenty" ) );
			al = new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					editPosProductGroup( tbl.getSelectedRow() );
				}
			};
			plEditBtn.addActionListener( al );

			// A station list gets Add, Edit and Delete. A device list gets only the product group
			// button, and only when the list editor allows product group editing. btncnt counts
			// the added buttons so the grid gets one row per button, e.g. 3 for a station list.
			int btncnt = 0;
			if( !poslEditor.isForDevice() ) {
				btncnt++;
				right.add( addBtn );
			}
			if( !poslEditor.isForDevice() ) {
				right.add( editBtn );
				btncnt++;
			}
			if( !poslEditor.isForDevice() ) {
				btncnt++;
				right.add( delBtn );
			}
			if( poslEditor.isProductGroupEditValid() && poslEditor.isForDevice() ) {
				btncnt++;
				right.add( plEditBtn );
			}

			TSpringUtilities.makeCompactGrid( right, btncnt, 1, 10, 10, 10, 10 );

			locCont.getContentPane().add( right, BorderLayout.EAST );
		}

		String t = poslEditor.isForDevice() ? Messages.getInstance().getString( 
				"TVEPosPrinterListEditor.Urzadzenia" ) : 
			Messages.getInstance().getString( "TVEPosPrinterListEditor.Lista_stanowisk_w_sieci_kas" );
		locCont.setTitle( t );
	}
	
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}
	
	/**
	 * Activates this editor's key bindings on the shared keyboard; does nothing before create.
	 */
	public void setKeyboardContext() {
		if( locContext != null ) {
			locUiToolkit.getKeyboard().setContext( locContext );
		}
	}
	
	/**
	 * accept and cancel call this after closing, so the keys bound here stop acting once the
	 * dialog is gone.
	 */
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	public void onVisibilitySet( boolean value ) {
		/* do nothing */
	};

	public boolean getHintUndecorated() {
		return false;
	}

	public Component getHintStickyComponent() {
		return null;
	}
	
	/**
	 * A read-through model: the row count and every cell come from the list editor at call time.
	 * The actions above therefore refresh the table with revalidate and repaint and fire no table
	 * events.
	 */
	private class TPosListTableModel extends AbstractTableModel {

		private IPosListEditor noVisualListEditor = null;
		
		private static final long serialVersionUID = 1L;
		
		TPosListTableModel( IPosListEditor anoVisualListEditor ) {
			super();
			noVisualListEditor = anoVisualListEditor;
		}
		
		public int getRowCount() {
			return noVisualListEditor.getCount();
		}

		public int getColumnCount() {
			return 1;
		}

		/**
		 * A device list shows the device name in every column. A station list shows the number in
		 * column 0 and the name in other columns, so with one column it shows only numbers. An
		 * invalid row reported by the list editor gives an empty cell instead of an error.
		 */
		public Object getValueAt( int rowIndex, int columnIndex ) {

			String s = "";
			try {
				if( noVisualListEditor.isForDevice() ) {
					s = noVisualListEditor.getDeviceNameAt( rowIndex );
				} else {
					s = columnIndex == 0 ? "" + noVisualListEditor.getNumberAt( rowIndex )
							: noVisualListEditor.getNameAt( rowIndex );
				}
			}
			catch( PosPrinterInvalidParameterException e ) {
				s = "";
			}

			return s;
		}

		/**
		 * Column 0 is titled Number and every other index Name.
		 */
		public String getColumnName( int columnIndex ) {
			return columnIndex == 0 ? Messages.getInstance().getString( "TVEPosPrinterListEditor.Numer" ) : Messages.getInstance().getString( "TVEPosPrinterListEditor.Nazwa" );
		}

		/**
		 * Preferred pixel widths: 50 for column 0, 200 for column 1, and 1 for any other index.
		 */
		public int getColumnWidth( int columnIndex ) {
			switch( columnIndex ) {
				case 0:
					return 50;
				case 1:
					return 200;
			}
			return 1;
		}
	}

	/**
	 * The same item editor serves new and existing items, sharing this editor's accept-all, cancel
	 * and cursor keys, icons and fonts.
	 */
	private IVisualEditor createPosEditorDialog( IPosEditor ped ) {
		return new TVEPosPrinter( locUiToolkit, ped, locStdAcceptAll, locStdCancel, locCursorUp,
				locCursorDown, locIconYes, locIconCancel, locLblFont, locTxtFont );
	}

	/**
	 * Product group selection box. It reuses the add and remove icons and passes the OK key, the
	 * accept-all key and the standard accept-none key for its choices.
	 */
	private TVESelectBox createPosProductGroupEditorDialog( ISelectableDataModel aDSM ) {
		return new TVESelectBox( aDSM,
			Messages.getInstance().getString( "TVEPosPrinterListEditor.Asortymenty" ),
			  tableFont, locStdCancel, locStdOk, locStdAcceptAll, TCommonVirtualKeys.Std_AcceptNone,
			  locIconAdd, locIconRemove, locUiToolkit, locUiToolkit.getKeyboard() );
	}

}
