/*
 * Shows a modal Swing dialog that lists currencies from an ICurrencyListEditor, where the operator
 * can add, edit and delete entries and then save or discard the whole list. create builds the
 * table and the buttons. Each button is bound to a virtual key in a keyboard context owned by this
 * editor, and the buttons and a table double-click lead to add, edit, del, accept and cancel.
 * Single items are changed through item editors shown in nested TVECurrency dialogs. Audit events
 * for those changes wait in monEvents and go to monitoring only when the list is saved. create
 * must run before any action, and both accept and cancel close the container and drop the list
 * editor.
 */
package pl.com.galnolix.retail.currencyui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.currency.CurrencyActionException;
import pl.com.galnolix.retail.currency.CurrencyInvalidParameterException;
import pl.com.galnolix.retail.currency.ICurrencyEditor;
import pl.com.galnolix.retail.currency.ICurrencyListEditor;
import pl.com.galnolix.retail.currency.TRetailCurrencyFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVECurrencyList implements IVisualEditor {
	/**
	 * Container set by create; it is null before then and again after accept or cancel, which is
	 * why each use checks it before repaint or close.
	 */
	private IVisualEditorContainer locCont = null;
	private ICurrencyListEditor currEditor = null;
	private JTable tbl = null;
	private TIconedKeyButton okBtn = null;
	private IVirtualKey locStdCancel = null;
	private IVirtualKey locStdOk = null;
	private IVirtualKey locStdAll = null;
	private IVirtualKey locListInsert = null;
	private IVirtualKey locListDelete = null;
	private IVirtualKey locListEditItem = null;
	private IVirtualKey locKeyUp = null;
	private IVirtualKey locKeyDown = null;
	private IUiToolkit locUiToolkit = null;
	private IVirtualIcon locIconYes = null;
	private IVirtualIcon locIconCancel = null;
	private IVirtualIcon locIconAdd = null;
	private IVirtualIcon locIconRemove = null;
	private IVirtualIcon locIconEdit = null;
	private Font locLblFont = null;
	private Font locTxFont = null;
	private Font locTableFont = null;
	/**
	 * Separate from the list editor's read-only flag: this one makes add, delete and save show a
	 * message instead of acting, while isListReadOnly disables buttons in create.
	 */
	private boolean isEditable = true;
	/**
	 * Keyboard context in which every button registers its virtual key; it is created in create,
	 * so it is null before that.
	 */
	private TKbdContext locContext;
	private IMonitoring locMonitoring = null;
	/**
	 * Audit events queued by add, edit and del; only accept sends and clears them, and cancel
	 * leaves them in place.
	 */
	private ArrayList<IMonEvent> monEvents = null;
	private TIconedKeyButton addBtn = null;
	private TIconedKeyButton delBtn = null;
	private TIconedKeyButton editBtn = null;

	public TVECurrencyList(IUiToolkit locUiToolkit, ICurrencyListEditor currEditor, IVirtualKey locStdAll, IVirtualKey locStdCancel, IVirtualKey locStdOk, IVirtualKey locListInsert, IVirtualKey locListDelete, IVirtualKey locListEditItem, IVirtualKey locKeyUp,
			IVirtualKey locKeyDown, IVirtualIcon locIconYes, IVirtualIcon locIconCancel, IVirtualIcon locIconAdd, IVirtualIcon locIconRemove, IVirtualIcon locIconEdit, Font locLblFont, Font locTxFont, Font locTableFont, boolean isEditable, IMonitoring locMonitoring) {
		this.locUiToolkit = locUiToolkit;
		this.currEditor = currEditor;
		this.locStdCancel = locStdCancel;
		this.locStdOk = locStdOk;
		this.locStdAll = locStdAll;

		this.locListInsert = locListInsert;
		this.locListDelete = locListDelete;
		this.locListEditItem = locListEditItem;
		this.locKeyUp = locKeyUp;
		this.locKeyDown = locKeyDown;
		this.locIconYes = locIconYes;
		this.locIconCancel = locIconCancel;
		this.locIconAdd = locIconAdd;
		this.locIconRemove = locIconRemove;
		this.locIconEdit = locIconEdit;
		this.locLblFont = locLblFont;
		this.locTxFont = locTxFont;
		this.locTableFont = locTableFont;
		this.isEditable = isEditable;
		this.locMonitoring = locMonitoring;
		// The queue exists even without monitoring, though events are only appended when
		// locMonitoring is set.
		monEvents = new ArrayList<IMonEvent>();
	}

	/** Dodaj walute do listy */
	private void add() {
		// Sprawdz czy lista otwarta do edycji
		if (!isEditable) {
			showNotEditableMessage();
			return;
		}

		try {
			ICurrencyEditor currEdit = currEditor.createNewItemEditor();
			// No change set is passed for a new item, so the add event carries only the currency
			// name.
			IVisualEditor ve = createCurrencyEditorDialog(currEdit, null);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
			// An event is queued only when the item editor reports a change, so closing the add
			// dialog untouched records nothing.
			if (locMonitoring!=null && currEdit.isModified()) {
				try {
					monEvents.add(TFactoryMonitoring.createEvent(locMonitoring.getPosId(), locMonitoring.getOperatorId(), locMonitoring.getApplicationType(), TMonConstants.TMonModuleTypes.undef, TVECurrencyFactory.TMonCurrencyOperationTypes.CurrencyAdd, currEdit.getName()));
				} catch (EMonitoringException ex) {
					// A monitoring failure is only logged, so it does not interrupt adding the
					// currency.
					locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			// Revalidate lets the table pick up rows changed through the list editor, which backs
			// the table model built in create.
			tbl.revalidate();
			if (locCont != null)
				locCont.repaint();
		} catch (CurrencyActionException ex) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrencyList.Blad"), ex.getMessage(), ex);
		}
	}

	/** Usun walute z listy */
	private void del(int row) {
		// Sprawdz czy lista otwarta do edycji
		if (!isEditable) {
			showNotEditableMessage();
			return;
		}

		try {
			// row is the table index passed in by the delete button; the name is read first so the
			// question shows which currency will go.
			String info = Messages.getInstance().getString("TVECurrencyList.Czy_na_pewno_usunac_walute") + currEditor.getNameAt(row) + "\" ?"; //$NON-NLS-2$
			if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECurrencyList.Pytanie"), info) == IUiToolkit.AnswerType.YES) {
				if (locMonitoring != null) {
					try {
						// The event is built before deleteItem because getIdAt needs the row to
						// still hold this currency; after deletion the same index would point at
						// the next row or past the end. It records the ID and an empty
						// description, unlike add, which records the name.
						monEvents.add(TFactoryMonitoring.createEvent(locMonitoring.getPosId(), locMonitoring.getOperatorId(), locMonitoring.getApplicationType(), TMonConstants.TMonModuleTypes.undef, currEditor.getIdAt(row), TVECurrencyFactory.TMonCurrencyTableTypes.Currency,
								TVECurrencyFactory.TMonCurrencyOperationTypes.CurrencyDelete, ""));
					} catch (EMonitoringException ex) {
						locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
					}
				}
				// Deletion only changes the list editor's working state; the list is saved by
				// acceptChanges in accept.
				currEditor.deleteItem(row);
				tbl.revalidate();
				if (locCont != null)
					locCont.repaint();
			}
		} catch (CurrencyInvalidParameterException ex) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrencyList.Blad"), ex.getMessage(), ex);
		}
	}

	/** Edytuj walute w liscie */
	private void edit(int row) {
		try {
			// Unlike add and del, there is no isEditable check here; whether the nested dialog can
			// change anything comes from the flag that createCurrencyEditorDialog derives from the
			// list editor.
			ICurrencyEditor currEdit = currEditor.getItemEditor(row, false);
			// The change set is handed to the nested dialog and later attached to the change
			// event, so the event carries what the dialog recorded in it.
			TMonChangeSet monChangeSet = new TMonChangeSet();
			IVisualEditor ve = createCurrencyEditorDialog(currEdit, monChangeSet);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
			if (locMonitoring!=null && currEdit.isModified()) {
				try {
					monEvents.add(TFactoryMonitoring.createEvent(locMonitoring.getPosId(), locMonitoring.getOperatorId(), locMonitoring.getApplicationType(), TMonConstants.TMonModuleTypes.undef, currEditor.getIdAt(row), TVECurrencyFactory.TMonCurrencyTableTypes.Currency, TVECurrencyFactory.TMonCurrencyOperationTypes.CurrencyChange, "", monChangeSet));
				} catch (CurrencyInvalidParameterException ex) {
					// A failure to read the ID is only logged as a warning: the edit itself
					// stands, and only its audit event is lost.
					locUiToolkit.getLog().logEvent(Level.WARNING, "Monitoring: Niepowodzenie podczas pobierania ID", ex);
				} catch (EMonitoringException ex) {
					locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
				}
			}
			tbl.revalidate();
			if (locCont != null)
				locCont.repaint();
		} catch (CurrencyInvalidParameterException ex) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrencyList.Blad"), ex.getMessage(), ex);
		}

	}

	/** Akceptuj zmiane listy */
	private void accept() {
		// Sprawdz czy lista otwarta do edycji
		if (!isEditable) {
			showNotEditableMessage();
			return;
		}

		String info = Messages.getInstance().getString("TVECurrencyList.Czy_na_pewno_zapisac_liste_walut"); //$NON-NLS-2$
		if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECurrencyList.Pytanie"), info) == IUiToolkit.AnswerType.YES) {
			try {
				// Events are sent even if the later acceptChanges fails, since they are cleared
				// before it runs.
				if (locMonitoring != null) {
					// Audit events are sent only here, after the user confirms the save. Add, edit
					// and delete just queue them, so a cancelled session reports nothing. They go
					// out once, before acceptChanges, so a retry after a failed save does not send
					// them again.
					for (IMonEvent monEvent : monEvents) {
						locMonitoring.putEvent(monEvent);
					}
					monEvents.clear();
				}
				currEditor.acceptChanges();
			} catch (CurrencyActionException ex) {
				locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrencyList.Blad"), ex.getMessage(), ex);
				// Returning here keeps the dialog open with the list editor intact, so the
				// operator can try to save again or cancel.
				return;
			}

			// After a successful save the dialog closes and both references are dropped, so they
			// are not reused.
			if (locCont != null)
				locCont.close();
			currEditor = null;
			locCont = null;
			// The keyboard context is cleared so the keys bound for this editor are no longer
			// active once it closes.
			clearKeyboardContext();
		}
	}

	@Override
	public void cancel(boolean silentMode) throws EVisualEditingException {
		boolean cancelOk = true;
		// The question is asked only when the list has unsaved changes; an unmodified list closes
		// at once, and answering anything but YES keeps the dialog open.
		if (currEditor.isModified()) {
			String info = Messages.getInstance().getString("TVECurrencyList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_walut"); //$NON-NLS-2$
			if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECurrencyList.Pytanie"), info) == IUiToolkit.AnswerType.YES) {
				cancelOk = true;
			} else {
				cancelOk = false;
			}
		}

		if (cancelOk) {
			// Queued audit events are not sent here, and the changes they describe are discarded
			// by cancelChanges.
			currEditor.cancelChanges();
			if (locCont != null)
				locCont.close();
			currEditor = null;
			locCont = null;
			clearKeyboardContext();
		}
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// No size hint is given; the call always throws.
		throw new EVisualEditingException("");
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	@Override
	public Point getHintLocation() {
		return null;
	}

	@Override
	public void create(IVisualEditorContainer parent) throws EVisualEditingException {
		// The context must exist before the buttons below, since each setVirtualKey call registers
		// its key in it.
		locContext = new TKbdContext();
		locCont = parent;
		// Lay out the text controls
		locCont.getContentPane().setLayout(new BorderLayout());

		JPanel bottomButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVECurrencyList.Zapisz")); //$NON-NLS-2$
		okBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				accept();
			}
		});
		bottomButtonPanel.add(okBtn);
		TIconedKeyButton cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVECurrencyList.Anuluj")); //$NON-NLS-2$
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// An exception from cancel is swallowed so the button press never passes it on.
				try {
					cancel(false);
				} catch (EVisualEditingException e) {
				}
			}
		});
		bottomButtonPanel.add(cancelBtn);
		locCont.getContentPane().add(bottomButtonPanel, BorderLayout.SOUTH);

		JPanel currendyTablePanel = new JPanel(new SpringLayout());
		// The model is built over the list editor itself, so edits made through currEditor show in
		// the table after revalidate.
		TableModel currencyTableModel = TRetailCurrencyFactory.createCurrencyListTableModel(currEditor, "", Messages.getInstance().getString("TVECurrencyList.Waluta"), Messages.getInstance().getString("TVECurrencyList.Kurs"), Messages.getInstance().getString("TVECurrencyList.Domyslna"));
		tbl = new JTable(currencyTableModel);
		tbl.setPreferredScrollableViewportSize(new Dimension(350, 250));
		tbl.setFont(locTableFont);
		// Row height follows the table font plus 6 pixels: a 12-point font gives 18-pixel rows.
		tbl.setRowHeight(locTableFont.getSize() + 6);
		// Single selection keeps getSelectedRow, used by edit and delete, pointing at one currency
		// at a time.
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.getTableHeader().setFont(locTableFont);
		tbl.getTableHeader().setReorderingAllowed(false);
		tbl.addMouseListener(new TTabMouseListener());
		tbl.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent ev) {
			}

			@Override
			public void focusGained(FocusEvent ev) {
				// Repaints the container when the table gains focus; losing focus does nothing.
				if (tbl == ev.getSource())
					locCont.repaint();
			}
		});

		// Column indexes 0 to 2 are used directly, so the model must have at least three columns;
		// column 1 is right-aligned through TCellRenderer.
		TableColumnModel tabCol = tbl.getColumnModel();
		tabCol.getColumn(0).setPreferredWidth(90);
		tabCol.getColumn(1).setPreferredWidth(90);
		tabCol.getColumn(2).setPreferredWidth(50);
		tabCol.getColumn(1).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));

		JScrollPane po = new JScrollPane(tbl);
		po.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		currendyTablePanel.add(po);
		// One cell, with 10 pixels of margin and padding around the scroll pane.
		TSpringUtilities.makeCompactGrid(currendyTablePanel, 1, 1, 10, 10, 10, 10);
		locCont.getContentPane().add(currendyTablePanel, BorderLayout.CENTER);

		// Prepare the panel with list control buttons.
		JPanel controlButtonPanel = new JPanel(new SpringLayout());
		addBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
		addBtn.setText(Messages.getInstance().getString("TVECurrencyList.Dodaj")); //$NON-NLS-2$
		addBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				TVECurrencyList.this.add();
			}
		});
		editBtn = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
		editBtn.setText(Messages.getInstance().getString("TVECurrencyList.Edytuj")); //$NON-NLS-2$
		editBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// JTable returns -1 from getSelectedRow when no row is selected, and that value is
				// passed to edit unchanged.
				TVECurrencyList.this.edit(tbl.getSelectedRow());
			}
		});
		delBtn = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
		delBtn.setText(Messages.getInstance().getString("TVECurrencyList.Usun")); //$NON-NLS-2$
		delBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				TVECurrencyList.this.del(tbl.getSelectedRow());
			}
		});

		// Add the buttons
		controlButtonPanel.add(addBtn);
		controlButtonPanel.add(editBtn);
		controlButtonPanel.add(delBtn);

		// Lay out the panel.
		TSpringUtilities.makeCompactGrid(controlButtonPanel, 3, 1, // rows, cols
				10, 10, // x, y
				10, 10); // xPad, yPad

		locCont.getContentPane().add(controlButtonPanel, BorderLayout.EAST);
		locCont.setTitle(Messages.getInstance().getString("TVECurrencyList.Lista_walut")); //$NON-NLS-2$
		
		// Runs last, after every button exists, so a read-only list disables save, add and delete
		// and relabels edit.
		enableDisable(!currEditor.isListReadOnly());
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public void setKeyboardContext() {
		// Before create runs locContext is null and nothing is set.
		if (locContext != null)
			locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	/** Obsluga zdarzen myszy */
	private class TTabMouseListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent ev) {
			// A double click opens the selected row the same way the edit button does.
			if (ev.getClickCount() == 2) {
				edit(tbl.getSelectedRow());
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	// Tworzenie okna edycji waluty
	private IVisualEditor createCurrencyEditorDialog(ICurrencyEditor currEditor, TMonChangeSet monChangeSet) {
		// The parameter shadows the field, so this.currEditor supplies the list's read-only flag
		// while the item editor goes to the dialog; the dialog gets true for editing only when the
		// list is not read-only.
		return new TVECurrency(locUiToolkit, currEditor, locStdAll, locStdCancel, locKeyUp, locKeyDown, locIconYes, locIconCancel, locLblFont, locTxFont, !this.currEditor.isListReadOnly(), monChangeSet);
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public void onVisibilitySet(boolean visibility) {
	}

	private void showNotEditableMessage() {
		// Used by add, del and accept when isEditable is false.
		locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECurrencyList.Edycja_zablokowana"), Messages.getInstance().getString("TVECurrencyList.Nie_mozna_edytowac_listy_walut")); //$NON-NLS-2$
	}

	private void enableDisable(boolean enable) {
		if (okBtn != null) okBtn.setEnabled(enable);
		if (addBtn != null) addBtn.setEnabled(enable);
		if (delBtn != null) delBtn.setEnabled(enable);
		// The edit button stays enabled for a read-only list and is only relabelled, because its
		// dialog then opens read-only; calling with true leaves the label as it is.
		if (editBtn != null)
			if (!enable)
				editBtn.setText(Messages.getInstance().getString("TVECurrencyList.Podglad"));
	}
	
}
