/*
 * Builds and drives a Swing window that lists payment forms and lets the user add, edit and delete
 * entries, then save or discard the whole list. create must run first: it takes the container and
 * builds a keyboard context, buttons bound to virtual keys, and a single-selection JTable whose
 * model a factory builds over payEditor. Add and edit open a modal TVEPaymentForm dialog on a
 * per-item editor, then revalidate the table and repaint the container; delete asks for
 * confirmation first. accept and cancel end the session: each asks the user, commits or discards
 * changes in payEditor, closes the container, nulls payEditor and locCont and clears the keyboard
 * context, after which the list actions have no editor to work on.
 */
package pl.com.galnolix.retail.paymentformui;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.paymentform.EPaymentFormEditingException;
import pl.com.galnolix.retail.paymentform.IPaymentFormEditor;
import pl.com.galnolix.retail.paymentform.IPaymentFormListEditor;
import pl.com.galnolix.retail.paymentform.PaymentFormInvalidParameterException;
import pl.com.galnolix.retail.paymentform.TRetailPaymentFormFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Reprezentuje okno edytora listy form płatności.
 *
 */
public class TVEPaymentFormList implements IVisualEditor {
	
/***************************************************************************************************
 * Dodatkowe dane edytora: klawisze i kontener okna.
 * 
 ***************************************************************************************************/	
	IVirtualKey locStdAcceptAll = null;
	/**
	 * Cancel key, bound to the cancel button; it and locStdAcceptAll are also handed on to every
	 * single-form dialog built in createPaymentFormEditorDialog.
	 */
	IVirtualKey locStdCancel = null;
	/**
	 * Key bound to the save button, which triggers accept.
	 */
	IVirtualKey locStdOk = null;
	/**
	 * Key bound to the add button.
	 */
	IVirtualKey locListInsert = null;
	/**
	 * Key bound to the delete button.
	 */
	IVirtualKey locListDelete = null;
	/**
	 * Key bound to the edit button.
	 */
	private IVirtualKey locListEditItem = null;
	/**
	 * Set in create and reset to null by accept and cancel; the null checks before repaint and
	 * close cover calls made outside that span.
	 */
	private IVisualEditorContainer locCont = null;
	
/***************************************************************************************************
 * Kompnenty elementu UI 
 * 
 ***************************************************************************************************/	
	private static final long serialVersionUID = 1L;
	/**
	 * Source of the table model and of every per-item editor; nulled once the list is saved or
	 * cancelled.
	 */
	private IPaymentFormListEditor payEditor = null;
	/**
	 * Created in create; add, edit and del call tbl.revalidate, so they need create to have run.
	 */
	private JTable tbl = null;
	private TIconedKeyButton okBtn = null;
	private TIconedKeyButton cancelBtn = null;
	private IUiToolkit locUiToolkit = null;
	/**
	 * The yes and cancel icons are also reused by the single-form dialog.
	 */
	private IVirtualIcon locIconYes = null;
	private IVirtualIcon locIconCancel = null;
	/**
	 * The add, remove and edit icons are used only by this window's side buttons.
	 */
	private IVirtualIcon locIconAdd = null;
	private IVirtualIcon locIconRemove = null;
	private IVirtualIcon locIconEdit = null;
	/**
	 * Sets both the cell font and the row height, which is the font size plus 6, so a 12-point
	 * font gives 18-pixel rows.
	 */
	private Font locTableFont = null;
	/**
	 * The text and label fonts are not used here; they are only passed on to the single-form
	 * dialog.
	 */
	private	Font locTxtFont = null;
	private	Font locLblFont = null;
	/**
	 * Created fresh in each create call; every button registers its virtual key in it, and
	 * setKeyboardContext does nothing while it is still null.
	 */
	private TKbdContext locContext;
	
/***************************************************************************************************
 * Konstruktor
 * 
 * @param locUiToolkit Interfejs usług platformy (GUI dla Swinga).
 * @param payEditor Edytor danych rekordów listy form płatności.
 * 
 * @param locStdAcceptAll Klawisz akceptacji (w edytorze pojedynczej formy płatności).
 * @param locStdCancel Klawisz "Rezygnuj"
 * @param locStdOk Klawisz "Zapisz"
 * @param locListInsert Klawisz wstawienia nowego rekordu.
 * @param locListDelete Klawisz usunięcia rekordu.
 * @param locLblFont Czcionka etykiet
 * @param locTxtFont Czcionka pól tekstowych
 * @param locTableFont Czcionka tabeli (listy form płatności). 
 * 
 * @param locIconYes Ikona oznaczająca zatwierdzenie, zamknięcie z zapisem, ok.
 * @param locIconCancel Ikona oznaczająca zamknięcie bez zapisu, anulowanie, powrót do nadrzędnego etapu pracy.
 * @param locIconAdd Ikona oznaczająca dodanie, wstawienie.
 * @param locIconRemove Ikona oznaczająca usunięcie.
 * @param locIconEdit Ikona oznaczająca edycję.
 * @param locListEditItem Klawisz edycja rekordu. 
 * 
 ***************************************************************************************************/	
	TVEPaymentFormList(IUiToolkit locUiToolkit, IPaymentFormListEditor payEditor,
										IVirtualKey  locStdAcceptAll,
										IVirtualKey  locStdCancel,
										IVirtualKey  locStdOk,
										IVirtualKey  locListInsert,
										IVirtualKey  locListDelete,
										IVirtualKey  locListEditItem,
										IVirtualIcon locIconYes,
										IVirtualIcon locIconCancel,
										IVirtualIcon locIconAdd,
										IVirtualIcon locIconRemove,
										IVirtualIcon locIconEdit,
										Font locTableFont,
										Font locLblFont,
										Font locTxtFont)
	{
		// Only stores references; no Swing component exists until create is called.
		this.payEditor = payEditor;
		
		this.locStdAcceptAll = locStdAcceptAll;
		this.locStdCancel = locStdCancel; 
		this.locStdOk = locStdOk;
		this.locListInsert = locListInsert;
		this.locListDelete = locListDelete;
						
		this.locUiToolkit = locUiToolkit;
		this.locListEditItem = locListEditItem; 		
		this.locIconYes = locIconYes;
		this.locIconCancel = locIconCancel;
		this.locIconAdd = locIconAdd;
		this.locIconRemove = locIconRemove;
		this.locIconEdit = locIconEdit;		
		this.locTableFont = locTableFont;
		this.locTxtFont = locTxtFont;
		this.locLblFont = locLblFont;					
			
	}
	
	/**
	 * Wstawia nowy rekord listy form płatności, przez utworzenie dla niego nowego 
	 * wpisu na liście, i otwarcie okna edytora do edycji danych tego wpisu.
	 *
	 */
	private void add() {

		try {
					
			// The new entry's editor is obtained from payEditor before the dialog opens.
			IVisualEditor locV = createPaymentFormEditorDialog(payEditor.createNewItemEditor());
			
			// The dialog is modal, so the refresh below runs only after it closes and shows
			// whatever it changed.
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locV,true);
			tbl.revalidate();			
			if (locCont != null) locCont.repaint();
		
		} catch (EPaymentFormEditingException e) {

			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), e.getMessage(), e); //$NON-NLS-1$

		}
		
	}

	/**
	 * Usuwa zaznaczoną pozycję z listy form płatności. 
	 * @param i -1 nie zaznaczono pozycji listy
	 */
	private void del(int i) {
		
			try								
			{
				// An EPaymentFormEditingException or PaymentFormInvalidParameterException from
				// reading the name or from deleting lands in the handlers below; both show an
				// error under the same title.
				String locS = Messages.getInstance().getString("TVEPaymentFormList.Czy_na_pewno_usunac_forme_platnosci"); //$NON-NLS-1$
														
				 locS += payEditor.getNameAt(i)+"\" ?"; //$NON-NLS-1$
								
				// Only a YES answer continues; any other answer returns with the list untouched.
				if 	(locUiToolkit.showQuestion(Messages.getInstance().getString("TVEPaymentFormList.Pytanie"), locS)==IUiToolkit.AnswerType.YES) { //$NON-NLS-1$
				} else {	
				 	return; 
				}				

				// The index is the table's selected row, passed in by the delete button.
				payEditor.deleteItem(i);
				tbl.revalidate();
				if (locCont != null) locCont.repaint();
					
			}
				
			catch(EPaymentFormEditingException e)
			{
		  		locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), e.getMessage(), e); //$NON-NLS-1$
			}
			
			catch(PaymentFormInvalidParameterException e)
			{
		 		locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), e.getMessage(), e); //$NON-NLS-1$
			}
				
	}
	
	/**
	 * Wywołuje edytor rekordu listy form płatności. 
	 * @param i -1 nie zaznaczono pozycji listy
	 */
	private void edit(int i) {
			
		try {
				
			// The row index comes from the edit button or a double click, both reading
			// tbl.getSelectedRow at that moment.
			IVisualEditor locV = createPaymentFormEditorDialog(payEditor.getItemEditor(i));
			// Modal, so the table refresh below waits for the dialog to close.
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(locV,true);		
			tbl.revalidate();
			if (locCont != null) locCont.repaint(); 
		
		} catch(EPaymentFormEditingException e) {
	 		locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), e.getMessage(), e); //$NON-NLS-1$
		}

	}

	/**
	 * Zatwierdza operację i zamyka edytor z zapamiętaniem wprowadzonych zmian.
	 *
	 */
	private void accept()
	{
		String locS = Messages.getInstance().getString("TVEPaymentFormList.Czy_na_pewno_zapisac_liste_form_platnosci"); //$NON-NLS-1$
													
		 // Same confirmation pattern as in del: anything other than YES leaves the list open and
		 // unsaved.
		 if 	(locUiToolkit.showQuestion(Messages.getInstance().getString("TVEPaymentFormList.Pytanie"), locS)==IUiToolkit.AnswerType.YES) { //$NON-NLS-1$
		} else {	
		 	return; 
		}

		try {
								 
			payEditor.acceptChanges();
		
		} catch (EPaymentFormEditingException e) {

			// This is the only handler that also writes to the toolkit log, at SEVERE, before
			// showing the error.
			locUiToolkit.getLog().logEvent(Level.SEVERE, e.getMessage(), e);
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), e.getMessage(), e); //$NON-NLS-1$
			return;

		}
		
		// The window is closed and the editor released only after acceptChanges succeeded; a
		// failed save is logged and reported, and the user stays in the list.
		if (locCont!=null) locCont.close();
		
		// References are dropped only after the container is closed.
		payEditor = null;
		locCont = null;
		
		// Detaches the keys registered in locContext so they stop acting on this window.
		clearKeyboardContext();
			
	} 

	/**
	 * The question appears only when payEditor reports modifications; an unmodified list is
	 * discarded and closed at once. The cancel button calls this with false.
	 */
	public void cancel(boolean force) throws EVisualEditingException {
		
		if (payEditor.isModified()) {
			String locS = Messages.getInstance().getString("TVEPaymentFormList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_form_platnosci");  //$NON-NLS-1$
															
			if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEPaymentFormList.Pytanie"), locS)==IUiToolkit.AnswerType.YES) { //$NON-NLS-1$
			} else return;
		}
		
		// Runs whether or not anything was modified, once the user has agreed or nothing was
		// changed.
		payEditor.cancelChanges();
	
		if (locCont!=null)	locCont.close();
  		
		payEditor = null;
		locCont = null;
					
		clearKeyboardContext();
			
	}
	
	/**
	 * Gives no size hint; it always throws EVisualEditingException with an empty message.
	 */
	public Dimension getHintSize() throws EVisualEditingException {
		
		throw new EVisualEditingException(""); //$NON-NLS-1$
	}

	/**
	 * The list is always requested as a modal window.
	 */
	public boolean getHintModal() throws EVisualEditingException {

		return true;
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintUndecorated()
	 */
	public boolean getHintUndecorated() { return false; }

	/**
	 * The window is requested as not resizable.
	 */
	public boolean getHintResizable() throws EVisualEditingException {	
		
		return false;
	}
	
	public Point getHintLocation() {
		
		return null;
	}

	public void onVisibilitySet(boolean locV) {		
	}
	
	/**
	 * Lays out three areas in the container: save and cancel buttons at the bottom, the table in
	 * the centre and the add, edit and delete buttons on the right.
	 */
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException
	{		
		// A new context on each call, so keys registered by an earlier create do not carry over.
		locContext = new TKbdContext();
		
		this.locCont = locCont;
		
		this.locCont.getContentPane().setLayout(new BorderLayout());
				
		JPanel locBtnPan = new JPanel(new FlowLayout(FlowLayout.CENTER));

		okBtn = locUiToolkit.createIconedKeyButton(locIconYes, ButtonAlignment.ICON_ON_LEFT);
		// Registers the save key in locContext with its key text.
		okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());	
		okBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Zapisz")); //$NON-NLS-1$
		okBtn.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(ActionEvent e) { accept(); }
		});
		locBtnPan.add(okBtn);
		
		cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());	
		cancelBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Anuluj")); //$NON-NLS-1$
		cancelBtn.addActionListener(new java.awt.event.ActionListener() { 
			public void actionPerformed(ActionEvent e)
			{try {cancel(false);} catch (EVisualEditingException ve) {}}
		});
		locBtnPan.add(cancelBtn);

		this.locCont.getContentPane().add(locBtnPan, BorderLayout.SOUTH);

		JPanel locTabPan = new JPanel(new SpringLayout());	
		
		// The three localized header strings are handed to the factory together with payEditor,
		// which backs the rows.
		tbl = new JTable(TRetailPaymentFormFactory.createPaymentFormListTableModel(
					payEditor,
					Messages.getInstance().getString("TVEPaymentFormList.Nazwa"),  		//$NON-NLS-1$
					Messages.getInstance().getString("TVEPaymentFormList.Typ"), 			//$NON-NLS-1$
					Messages.getInstance().getString("TVEPaymentFormList.Reszta") 		//$NON-NLS-1$
																		
		));

		// The scroll pane sizes itself to a 300 by 250 pixel viewport.
		tbl.setPreferredScrollableViewportSize(new Dimension(300, 250));
		// Column index 2 is the third header passed to the factory above.
		tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
		tbl.setFont(locTableFont);
		tbl.setRowHeight(locTableFont.getSize()+6);
		// With single selection, getSelectedRow names the one row that edit and delete act on.
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.getTableHeader().setFont(locTableFont);
		tbl.getTableHeader().setReorderingAllowed(false);
		// A double click on a row is routed to edit.
		tbl.addMouseListener(new TTabMouseListener());	// Przyjmowanie zdarzenia "two click" na tabeli listy.	
		
		JScrollPane scrl = new JScrollPane(tbl);
		// The vertical scrollbar is shown even when all rows fit.
		scrl.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		locTabPan.add(scrl);

		// One cell grid holding only the scroll pane.
		TSpringUtilities.makeCompactGrid(locTabPan, 1, 1, 10, 10, 10, 10);
				
		this.locCont.getContentPane().add(locTabPan, BorderLayout.CENTER);
		
		JPanel locCtrlPan = new JPanel(new SpringLayout());
		
		TIconedKeyButton btnInsert = locUiToolkit.createIconedKeyButton(locIconAdd, ButtonAlignment.ICON_ON_LEFT);
		btnInsert.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());	
		btnInsert.setText(Messages.getInstance().getString("TVEPaymentFormList.Dodaj")); //$NON-NLS-1$
		btnInsert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
		{ add(); }});		
	
								
		TIconedKeyButton locEdtBtn = locUiToolkit.createIconedKeyButton(locIconEdit, ButtonAlignment.ICON_ON_LEFT);
		locEdtBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());	
		locEdtBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Edytuj")); //$NON-NLS-1$
		locEdtBtn.addActionListener(new ActionListener() {
			// Reads the selection when clicked; with no row selected getSelectedRow returns -1,
			// and that value is passed on unchanged.
			public void actionPerformed(ActionEvent e) { edit(tbl.getSelectedRow()); } 
		});		
		
	    TIconedKeyButton btnDelete = locUiToolkit.createIconedKeyButton(locIconRemove, ButtonAlignment.ICON_ON_LEFT);
		btnDelete.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
		btnDelete.setText(Messages.getInstance().getString("TVEPaymentFormList.Usun")); //$NON-NLS-1$
		btnDelete.addActionListener(new ActionListener() {
			// Same selection rule as the edit button.
			public void actionPerformed(ActionEvent e) { del(tbl.getSelectedRow()); } 
		});	
					
		locCtrlPan.add(btnInsert);
		locCtrlPan.add(locEdtBtn);
		locCtrlPan.add(btnDelete);
		// Three rows and one column, so the buttons stand stacked in the order added.
		TSpringUtilities.makeCompactGrid(locCtrlPan, 3, 1, 10, 10, 10, 10);
				
		this.locCont.getContentPane().add(locCtrlPan, BorderLayout.EAST);
			
		// Title comes from the localized message table like every other caption here.
		this.locCont.setTitle(Messages.getInstance().getString("TVEPaymentFormList.Lista_form_platnosci")); //$NON-NLS-1$
	}

	/**
	 * Names no component to focus; it always throws EVisualEditingException.
	 */
	public Component getFocusedComponent() throws EVisualEditingException {

		throw new EVisualEditingException("");		 //$NON-NLS-1$
	}


	/**
	 * TTabMouseListener - inner class.
	 * Przy dwukrotnym kliknięciu myszka otwiera lub pozwala edytować zaznaczoną pozycję listy form płatności.
	 */	
	@SuppressWarnings("synthetic-access")
	private class TTabMouseListener implements MouseListener {

		public void mouseClicked(MouseEvent locM) {

			// Only a click count of exactly 2 opens the editor; a triple click reports 3 and is
			// ignored. JTable changes the selection on press, before mouseClicked fires, so
			// getSelectedRow already gives the clicked row.
			if (locM.getClickCount() == 2) {	
				edit(tbl.getSelectedRow());					
			}	

		}

		/**
		 * Only clicks are used; the other mouse events are empty.
		 */
		public void mouseEntered(MouseEvent locM) {

			
		}

		public void mouseExited(MouseEvent locM) {

			
		}

		public void mousePressed(MouseEvent locM) {

			
		}

		public void mouseReleased(MouseEvent locM) {
		
			
		}
		
	}


	// ////////////////////////////////////////////////////////////////////////////////////////////
	// Wbudowywanie klawiszy
	// ////////////////////////////////////////////////////////////////////////////////////////////

	
	public void setKeyboardContext() {
		// Before create, locContext is null and the keyboard is left as it is.
		if (locContext != null) locUiToolkit.getKeyboard().setContext(locContext);
	}


	public void clearKeyboardContext() {
		// Clears without checking whether this window's context is the active one.
		locUiToolkit.getKeyboard().clearContext();
	}	


	/**
	 * Tworzy edytor typu dialog z edytora pojedynczej formy płatności.
	 * @param editor Edytor formy płatności.
	 * @return Gotowy edytor formy płatności.
	 */
	private IVisualEditor createPaymentFormEditorDialog(IPaymentFormEditor editor) {
		
		// The dialog gets the accept-all and cancel keys, the yes and cancel icons and the label
		// and text fonts; the table font is not passed.
		IVisualEditor retEditor = new TVEPaymentForm(locUiToolkit, editor, 
																								locStdAcceptAll, 
																								locStdCancel, 
																								locIconYes, 
																								locIconCancel, 
																								locLblFont,
																								locTxtFont
																								); 

		return retEditor;		
		
	}

	@Override
	public Component getHintStickyComponent() {
		// No sticky component is offered for placing the window.
		return null;
	}			

}
