/*
 * Shows product groups in a table with Add, Edit, Delete and Exit buttons, and edits them through
 * an IProductGroupListEditor. The constructor stores its dependencies, and create() builds the
 * Swing layout once the container exists. Each button starts a private action: add() and edit()
 * open a modal TVEProductGroup dialog, and del() asks for confirmation first. The list editor
 * calls updateData() on the registered listener, which repaints the table. cancel() tears the view
 * down, so the instance should not be reused after it.
 */
package pl.com.galnolix.retail.productui;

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

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.product.IProductGroupEditor;
import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.TProductGroupTableModel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Implements IVisualEditor, so the hosting container creates, shows and closes it through that
 * interface.
 */
public class TVEProductGroupList implements IVisualEditor {

	IVirtualKey locStdAcceptAll = null;
	IVirtualKey locStdCancel = null;
	IVirtualKey locStdOk = null;
	IVirtualKey locListInsert = null;
	IVirtualKey locListDelete = null;
	IVirtualKey locKeyUp = null;
	IVirtualKey locKeyDown = null;
	private IVirtualKey locListEditItem = null;
	private IVisualEditorContainer locCont = null;
	private IProductGroupListEditor pglEditor = null;
	private JTable tbl = null;
	private IVirtualIcon locIconCancel = null;
	private IVirtualIcon locIconAdd = null;
	private IVirtualIcon locIconEdit = null;
	private IVirtualIcon locIconRemove = null;
	private IVirtualIcon locIconYes = null;
	private TIconedKeyButton exitBtn = null;
	private Font locTableFont = null;
	private Font locLabelFont = null;
	private Font locTextFieldFont = null;
	private IUiToolkit locUiToolkit = null;
	private TKbdContext locContext;
	/**
	 * Checked only by add() and del(). Button enablement follows pglEditor.isListReadOnly()
	 * instead, so the two conditions are tested separately.
	 */
	private boolean isEditable = true; // czy mo¿na zmieniaæ liste asortymentów
	private IMonitoring locMonitoring = null;

	private TIconedKeyButton locAddBtn = null;
	private TIconedKeyButton locDelBtn = null;
	private TIconedKeyButton locEditBtn = null;

	/**
	 * @param locStdOk
	 *            - nie u¿ywany
	 */
	public TVEProductGroupList(IUiToolkit locUiToolkit,
			IProductGroupListEditor pglEditor, IVirtualKey locStdAcceptAll,
			IVirtualKey locStdCancel, IVirtualKey locStdOk,
			IVirtualKey locListInsert, IVirtualKey locListDelete,
			IVirtualKey locListEditItem, IVirtualIcon locIconCancel,
			IVirtualIcon locIconAdd, IVirtualIcon locIconEdit,
			IVirtualIcon locIconRemove, Font locTableFont, IVirtualKey locKeyUp,
			IVirtualKey locKeyDown, Font locLabelFont, Font locTextFieldFont,
			IVirtualIcon locIconYes, boolean isEditable,
			IMonitoring locMonitoring) {

		this.locMonitoring = locMonitoring;
		this.locUiToolkit = locUiToolkit;
		this.locStdAcceptAll = locStdAcceptAll;
		this.locStdCancel = locStdCancel;
		this.locStdOk = locStdOk;

		this.locIconCancel = locIconCancel;
		this.locIconAdd = locIconAdd;
		this.locIconEdit = locIconEdit;
		this.locIconRemove = locIconRemove;
		this.locIconYes = locIconYes;

		this.locKeyDown = locKeyDown;
		this.locKeyUp = locKeyUp;

		this.locTableFont = locTableFont;

		this.locListInsert = locListInsert;
		this.locListDelete = locListDelete;
		this.locListEditItem = locListEditItem;

		this.locLabelFont = locLabelFont;
		this.locTextFieldFont = locTextFieldFont;

		this.pglEditor = pglEditor;
		// The listener touches tbl, which is only assigned in create(), so change notifications
		// are handled by the table built there.
		this.pglEditor
				.setChangeListener(new IProductGroupListEditor.IProductGroupListChangeListener() {
					@Override
					public void updateData() {
						tbl.revalidate();
						tbl.repaint();
					}
				});
		this.isEditable = isEditable;
	}

	private void add() {
		// Blocks insertion before any editor object is created, so a non-editable list never gets
		// a new item editor.
		if (!isEditable) {
			showNotEditableMessage();
			return;
		}
		try {
			IProductGroupEditor ple = pglEditor.createNewItemEditor();
			// A new group gets a null change set but the live monitoring instance. This is the
			// reverse of edit(), which collects changes itself and logs them afterwards.
			TVEProductGroup veg = new TVEProductGroup(locUiToolkit, ple,
					locStdAcceptAll, locStdCancel, locKeyUp, locKeyDown,
					locIconYes, locIconCancel, locLabelFont, locTextFieldFont,
					isEditable, null, locMonitoring);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(veg, true);
		} catch (ProductEditingException e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProductGroupList.Blad"), e.getMessage(), e);
		}
	}

	/**
	 * Receives tbl.getSelectedRow(), which is -1 when nothing is selected. That value is passed
	 * unchanged to the editor's getNameAt, getIdAt and deleteItem.
	 */
	private void del(int i) {
		if (!isEditable) {
			showNotEditableMessage();
			return;
		}
		try {

			String s = Messages
					.getInstance()
					.getString(
							"TVEProductGroupList.Czy_na_pewno_usunac_grupe_towarowa");
			// The localized question text is followed directly by the group name and " ?", so the
			// prefix must carry its own trailing spacing.
			s += pglEditor.getNameAt(i) + " ?";
			// Any answer other than YES, including a closed dialog, aborts the deletion.
			if (locUiToolkit.showQuestion(Messages.getInstance().getString(
					"TVEProductGroupList.Pytanie"), s) != IUiToolkit.AnswerType.YES)
				return;
			// The event is recorded before deleteItem, while index i still refers to the group
			// being removed, so getIdAt returns that group's id.
			if (locMonitoring != null)
				locMonitoring.putEvent(
						TMonConstants.TMonModuleTypes.undef,
						pglEditor.getIdAt(i),
						TVEProductFactory.TMonProductTableTypes.productGroup,
						TVEProductFactory.TMonProductOperationTypes.groupDelete,
						"");

			pglEditor.deleteItem(i);

		} catch (ProductEditingException e) {
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProductGroupList.Blad"), e.getMessage(), e);
		} catch (ProductGroupInvalidParameterException e) {
			e.printStackTrace();
			locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProductGroupList.Blad"), e.getMessage(), e);
		}

	}

	/**
	 * There is no isEditable check here, so a read-only list can still open an item. The dialog's
	 * editability comes from !pglEditor.isListReadOnly().
	 */
	private void edit(int i) {

		try {
			IProductGroupEditor ple = pglEditor.getItemEditor(i, false);
			// Collects the field changes made in the dialog. It is read only after the dialog call
			// returns.
			TMonChangeSet monChanges = new TMonChangeSet();
			TVEProductGroup vep = new TVEProductGroup(locUiToolkit, ple,
					locStdAcceptAll, locStdCancel, locKeyUp, locKeyDown,
					locIconYes, locIconCancel, locLabelFont, locTextFieldFont,
					!pglEditor.isListReadOnly(), monChanges, null);
			// Monitoring is passed as null to the dialog, so this method alone records the edit
			// event, after the dialog closes.
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vep, true);

			// zrejestrowanie zmian w monitoringu
			try {
				// An edit with no recorded changes, such as opening and closing without
				// modification, produces no monitoring event.
				if (locMonitoring != null && monChanges.getChanges().size() > 0)
					locMonitoring
							.putEvent(
									TMonConstants.TMonModuleTypes.undef,
									pglEditor.getIdAt(i),
									TVEProductFactory.TMonProductTableTypes.productGroup,
									TVEProductFactory.TMonProductOperationTypes.groupEdit,
									pglEditor.getNameAt(i), monChanges);
			} catch (ProductGroupInvalidParameterException e) {
				// A failed id lookup is only logged as a warning. The user sees no message,
				// because the edit itself has already been done.
				locUiToolkit
						.getLog()
						.logEvent(
								Level.WARNING,
								"Monitoring: Niepowodzenie podczas pobierania ID asortymentu",
								e);

			}

		} catch (ProductEditingException e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString(
					"TVEProductGroupList.Blad"), e.getMessage(), e);
		}
	}

	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		// Tears down in a fixed order: close the window, detach the change listener, dispose the
		// list editor, drop references, then release the keyboard context.
		if (locCont != null)
			locCont.close();
		// Detached before dispose so the list editor keeps no callback into this view's table.
		pglEditor.setChangeListener(null);
		pglEditor.dispose();
		pglEditor = null;
		locCont = null;
		clearKeyboardContext();

	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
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
	public void create(IVisualEditorContainer vec)
			throws EVisualEditingException {

		// locContext is created here, so setKeyboardContext() does nothing until create() has run.
		locCont = vec;
		locContext = new TKbdContext();

		locCont.getContentPane().setLayout(new BorderLayout());

		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		exitBtn = locUiToolkit.createIconedKeyButton(locIconCancel,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		exitBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		exitBtn.setText(Messages.getInstance().getString(
				"TVEProductGroupList.Wyjscie"));
		exitBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The exit button routes through the same teardown as the container's cancel.
					// Any EVisualEditingException is ignored.
					cancel(false);
				} catch (EVisualEditingException e1) {
					;
				}
			}
		});
		bottomPanel.add(exitBtn);
		locCont.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		// centre panel
		JPanel centerPanel = new JPanel(new SpringLayout());
		// The table model reads directly from pglEditor, which is why the change listener only
		// needs to revalidate and repaint.
		tbl = new JTable(new TProductGroupTableModel(pglEditor));
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.setPreferredScrollableViewportSize(new Dimension(200, 170));
		tbl.setFont(locTableFont);
		// Row height tracks the font with 6 pixels of padding. A 12-point table font gives
		// 18-pixel rows.
		tbl.setRowHeight(locTableFont.getSize() + 6);
		tbl.getTableHeader().setFont(locTableFont);
		tbl.addMouseListener(new TTabMouseListener());

		// Create the scroll pane and add the table to it.
		JScrollPane scrollPane = new JScrollPane(tbl);
		// The scrollbar is shown even when all rows fit, so the viewport width stays the same as
		// the list grows.
		scrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		centerPanel.add(scrollPane);
		// A single 1x1 cell with 10-pixel initial offsets and padding around the scroll pane.
		TSpringUtilities.makeCompactGrid(centerPanel, 1, 1, 10, 10, 10, 10);

		locCont.getContentPane().add(centerPanel, BorderLayout.CENTER);

		// right panel
		JPanel rightPanel = new JPanel(new SpringLayout());
		locAddBtn = locUiToolkit.createIconedKeyButton(locIconAdd,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		locAddBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext,
				locListInsert.getKeyText());
		locAddBtn.setText(Messages.getInstance().getString(
				"TVEProductGroupList.Dodaj"));
		locAddBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				add();
			}
		});

		locEditBtn = locUiToolkit.createIconedKeyButton(locIconEdit,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		locEditBtn.setVirtualKey(locListEditItem.getKeyDefinitions(),
				locContext, locListEditItem.getKeyText());
		locEditBtn.setText(Messages.getInstance().getString(
				"TVEProductGroupList.Edytuj"));
		locEditBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Edit, delete and double-click all act on the current single selection, as set by
				// SINGLE_SELECTION above.
				edit(tbl.getSelectedRow());

			}

		});

		locDelBtn = locUiToolkit.createIconedKeyButton(locIconRemove,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		locDelBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext,
				locListDelete.getKeyText());
		locDelBtn.setText(Messages.getInstance().getString(
				"TVEProductGroupList.Usun"));
		locDelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				del(tbl.getSelectedRow());
			}

		});

		rightPanel.add(locAddBtn);
		rightPanel.add(locEditBtn);
		rightPanel.add(locDelBtn);

		// Stacks Add, Edit and Delete in one column (3 rows, 1 column) with 10-pixel spacing, in
		// the order they were added.
		TSpringUtilities.makeCompactGrid(rightPanel, 3, 1, 10, 10, 10, 10);

		locCont.getContentPane().add(rightPanel, BorderLayout.EAST);

		locCont.setTitle(Messages.getInstance().getString(
				"TVEProductGroupList.Lista_asortymentow"));

		// Called last, after all three buttons exist. The null checks in enableDisable cover calls
		// made before create().
		enableDisable(!pglEditor.isListReadOnly());

	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public void setKeyboardContext() {
		// A no-op before create(), because the context is created there.
		if (locContext != null)
			locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
		// Clears the keyboard's context unconditionally, not only when this editor's context is
		// the one currently set.
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(boolean vis) {
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * Opens the editor on a double-click. Single clicks are left to the table's own selection
	 * handling.
	 */
	private class TTabMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				// The first click of a double-click has already selected the row, so
				// getSelectedRow gives the clicked group.
				edit(tbl.getSelectedRow());
			}
		}

		@Override
		public void mouseEntered(MouseEvent event) {
		}

		@Override
		public void mouseExited(MouseEvent event) {
		}

		@Override
		public void mousePressed(MouseEvent event) {
		}

		@Override
		public void mouseReleased(MouseEvent event) {
		}
	}

	/**
	 * The title and the body text come from two separate message keys.
	 */
	private void showNotEditableMessage() {
		locUiToolkit.showInfoMessage(Messages.getInstance().getString(
				"TVEProductGroupList.Edycja_zablokowana"), Messages
				.getInstance().getString(
						"TVEProductGroupList.Nie_mozna_edytowac_listy_asortymentow"));
	}

	/**
	 * When disabled, Add and Delete are greyed out, but Edit stays enabled and is relabelled as a
	 * preview. This works because edit() opens the dialog as read-only when the list is read-only.
	 */
	private void enableDisable(boolean enabled) {
		if (locAddBtn != null)
			locAddBtn.setEnabled(enabled);
		if (locDelBtn != null)
			locDelBtn.setEnabled(enabled);
		if (locEditBtn != null)
			if (!enabled)
				locEditBtn.setText(Messages.getInstance().getString(
						"TVEProductGroupList.Podglad"));
	}

}
