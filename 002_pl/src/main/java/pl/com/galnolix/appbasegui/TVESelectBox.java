/*
 * Shows a checklist dialog: a table whose first column is a checkbox for each key of the data
 * model and whose other columns show that model's values, with buttons to check all, check none,
 * confirm or cancel. The checked state lives in the shared selection field. The inner TableModel
 * reads it to draw checkboxes and rewrites it on each toggle, the All and None buttons and the
 * Space key. The edited selection goes back to the data model only through OK, after which
 * isAccept reports true. When the type is "type" and the keys match the receipt layout, an extra
 * button opens a second editor that stores a receipt filter on the current selection object.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.Selection.AdditionalParam;
import pl.com.galnolix.appbasegui.Selection.SelectionType;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton.ButtonAlignment;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVESelectBox implements IVisualEditor {


	private TIconedKeyButton btnAll;
	private TIconedKeyButton btnNone;
	private TIconedKeyButton btnOk;
	private TIconedKeyButton btnCancel;
	
	/**
	 * Set by create; while it is still null, cancel has nothing to close.
	 */
	private IVisualEditorContainer composite = null;
	/**
	 * Built at construction and installed only through setKeyboardContext; its actions move and
	 * toggle rows of tbl, so they assume create has already run.
	 */
	private TLocContext context = new TLocContext();

	private ISelectableDataModel dataModel = null;

	private IVirtualIcon iconAll;
	/**
	 * Becomes true only in onCommit; it is never reset, so it reports whether OK was pressed at
	 * any time.
	 */
	private boolean isAccept = false;
	private IProgrammableKeyboard keyboard;
	private TableModel model = null;
	private IVirtualKey ok;
	private IVirtualKey cancel;
	private IVirtualKey all;
	private IVirtualKey none;
		
	
	private TIconedKeyButton btnAdditionalParam;

	/**
	 * Shared by the outer editor, TableModel and TveReceiptDetail; All, None and the
	 * representation switches in setValueAt replace it with a new Selection object instead of
	 * editing it.
	 */
	private Selection selection = null;
	private Font tableFont = null;

	private JTable tbl = null;
	private String title;
	private IUiToolkit uiToolkit = null;

	private IVirtualIcon iconNone;

	/**
	 * Stays empty when the shorter constructor is used, so isShowAdditonalParamReceipt returns
	 * false and the receipt button is never created.
	 */
	private String type = "";

	// The receipt properties button is only active when receipts ("1") are the sole selected entry
	private void setEnableBtnAdditionalParam(boolean enabled) {
		// Passing true can only enable the button and passing false only disables it, so callers
		// that need a fresh result must disable first; nothing happens when the receipt button was
		// not created, so its null field is never touched here.
		if (isShowAdditonalParamReceipt()) {
			if (enabled) {
				// Enables only when the selection is stored as the set of checked keys and that
				// set is exactly {"1"}, for example after checking just row "1" from an
				// all-unchecked state.
				if (selection.getType() == SelectionType.ALMOST_NONE && selection.getCollecttion().size() == 1 && selection.getCollecttion().contains(String.valueOf(1))) {
					btnAdditionalParam.setEnabled(true);
				}
			} else
				btnAdditionalParam.setEnabled(false);
		}
	}

	public TVESelectBox(ISelectableDataModel model, String title, String type, Font fontForTable, IVirtualKey cancel, IVirtualKey ok, IVirtualKey all, IVirtualKey none,
			IVirtualIcon iconAll, IVirtualIcon iconNone, IUiToolkit uiToolkit, IProgrammableKeyboard keyboard) {
		// Delegates all shared setup, then sets type, which must be known before create decides
		// whether to build the receipt button.
		this(model, title, fontForTable, cancel, ok, all, none, iconAll, iconNone, uiToolkit, keyboard);
		this.type = type;
	}

	public TVESelectBox(ISelectableDataModel dataModel, String title, Font fontForTable, IVirtualKey cancel, IVirtualKey ok, IVirtualKey all, IVirtualKey none,
			IVirtualIcon iconAll, IVirtualIcon iconNone, IUiToolkit uiToolkit, IProgrammableKeyboard keyboard) {
		super();

		this.dataModel = dataModel;
		this.title = title;
		this.tableFont = fontForTable;
		this.cancel = cancel;
		this.ok = ok;
		this.all = all;
		this.none = none;
		this.iconAll = iconAll;
		this.iconNone = iconNone;
		this.uiToolkit = uiToolkit;
		this.keyboard = keyboard;

		// Read once here; TableModel edits this selection and commit hands the result back through
		// setSelection.
		selection = dataModel.getSelection();

	}

	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		// A non-forced cancel does nothing, so the dialog closes only through the buttons or a
		// forced call after create.
		if (force && composite != null)
			composite.close();
	}

	@Override
	public void clearKeyboardContext() {
		keyboard.clearContext();
	}

	@Override
	public void create(IVisualEditorContainer composite) throws EVisualEditingException {
		this.composite = composite;

		this.composite.getContentPane().setLayout(new BorderLayout());
		this.composite.setTitle(title);

		model = new TableModel();

		tbl = new JTable(model);
		tbl.setFont(tableFont);
		// Row height follows the font with 6 pixels of padding, e.g. a 12-point font gives
		// 18-pixel rows.
		tbl.setRowHeight(tableFont.getSize() + 6);
		// Column 0 is the checkbox column with a fixed 50-pixel width, so data column i lands at
		// table column i + 1; with data widths 100 and 150, totalWidth becomes 300.
		int fixedColWidth = 50;
		int totalWidth = fixedColWidth;
		tbl.getColumnModel().getColumn(0).setPreferredWidth(fixedColWidth);

		for (int i = 0; i < dataModel.getColumnCount(); i++) {
			int width = dataModel.getColumnWidth(i);
			totalWidth += width;
			tbl.getColumnModel().getColumn(i + 1).setPreferredWidth(width);
			tbl.getColumnModel().getColumn(i + 1).setCellRenderer(new TCellRenderer(dataModel.getColumnJustify(i)));
		}
		// The first data column is then given the whole total as its preferred width, replacing
		// the width the loop set for it.
		tbl.getColumnModel().getColumn(1).setPreferredWidth(totalWidth);


		tbl.getTableHeader().setResizingAllowed(false);
		tbl.getTableHeader().setReorderingAllowed(false);

		// Single selection keeps one current row for the arrow keys and Space to act on.
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The viewport shows getVisibleRowCount rows, e.g. 10 rows of 18 pixels give a 300 by 180
		// area with the widths above.
		Dimension d = new Dimension(totalWidth, tbl.getRowHeight() * dataModel.getVisibleRowCount());

		tbl.setPreferredScrollableViewportSize(d);

		JScrollPane sp = new JScrollPane();
		sp.setViewportView(tbl);
		sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		final JPanel pnlEast = new JPanel(new SpringLayout());
		btnAll = uiToolkit.createIconedKeyButton(iconAll, ButtonAlignment.ICON_ON_LEFT);
		btnAll.setText(Messages.getInstance().getString("TVESelectBox.Zaznacz_wszystko"));
		btnAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				model.checkAll();
			}
		});
		// Binding the button to the virtual key registers it in context, so the key triggers the
		// button while that context is installed.
		btnAll.setVirtualKey(all.getKeyDefinitions(), context, all.getKeyText());
		btnNone = uiToolkit.createIconedKeyButton(iconNone, ButtonAlignment.ICON_ON_LEFT);
		btnNone.setText(Messages.getInstance().getString("TVESelectBox.Odznacz_wszystko"));
		btnNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				model.checkNone();
			}
		});
		btnNone.setVirtualKey(none.getKeyDefinitions(), context, none.getKeyText());
		btnCancel = uiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT);
		btnCancel.setText(Messages.getInstance().getString("TVESelectBox.Anuluj"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				onCancel();
			}
		});
		btnCancel.setVirtualKey(cancel.getKeyDefinitions(), context, cancel.getKeyText());
		btnOk = uiToolkit.createIconedKeyButton(TCommonIconResource.YES, ButtonAlignment.ICON_ON_LEFT);
		btnOk.setText(Messages.getInstance().getString("TVESelectBox.Ok"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				onCommit();
			}
		});
		btnOk.setVirtualKey(ok.getKeyDefinitions(), context, ok.getKeyText());

		pnlEast.add(btnAll);
		pnlEast.add(btnNone);
		// The receipt button starts disabled and setEnableBtnAdditionalParam(true) then turns it
		// on only if the incoming selection already has only receipts checked.
		if (isShowAdditonalParamReceipt()) {
			btnAdditionalParam = uiToolkit.createIconedKeyButton(iconNone, ButtonAlignment.ICON_ON_LEFT);
			btnAdditionalParam.setText("Właściwości paragonu");
			btnAdditionalParam.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					showReceiptDetails();
				}
			});
			btnAdditionalParam.setEnabled(false);
			setEnableBtnAdditionalParam(true);
			pnlEast.add(btnAdditionalParam);
		}

		// Lays out the east panel as one column with one row per button, two or three depending on
		// the receipt button.
		TSpringUtilities.makeCompactGrid(pnlEast, pnlEast.getComponentCount(), 1, 5, 5,
				5, 5);

		final JPanel pnlSouth = new JPanel();
		pnlSouth.add(btnOk);
		pnlSouth.add(btnCancel);

		this.composite.getContentPane().add(sp, BorderLayout.CENTER);
		this.composite.getContentPane().add(pnlEast, BorderLayout.EAST);
		this.composite.getContentPane().add(pnlSouth, BorderLayout.SOUTH);

	}

	private boolean isShowAdditonalParamReceipt() {
		// Requires the literal type "type", exactly seven keys and the value "Paragony" in column
		// 0 of key "1"; any other combination hides the receipt button.
		if (type.equals("type")) {
			if (dataModel.getKeyTable().length == 7) {
				String value = dataModel.getValue("1", 0);
				if (value.equalsIgnoreCase("Paragony")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Moves one row down and wraps from the last row to row 0; with no current row it starts at
	 * row 0 and on an empty table it does nothing.
	 */
	private void cursor_down() {
		int count = this.tbl.getRowCount();
		int row = this.tbl.getSelectedRow();
		if (row > -1) {
			if (row + 1 < count) {
				row++;
				setRow(row);
			} else
				setRow(0);
		} else if (count > 0) {
			setRow(0);
		}
	}

	/**
	 * Moves one row up and wraps from row 0 to the last row; with no current row it starts at row
	 * 0.
	 */
	private void cursor_up() {
		int count = this.tbl.getRowCount();
		int row = this.tbl.getSelectedRow();
		if (row > -1) {
			if (row - 1 > -1) {
				row--;
				setRow(row);
			} else {
				row = count - 1;
				setRow(row);
			}
		} else if (count > 0) {
			setRow(0);
		}
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return tbl;
	}

	@Override
	public Point getHintLocation() {
		return null;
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
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	/**
	 * Meant to be read after the dialog closes.
	 */
	public boolean isAccept() {
		return isAccept;
	}

	private void onCancel() {
		try {
			cancel(true);
		} catch (EVisualEditingException e) {

		}
	}

	/**
	 * The selection is committed before the flag is set and the dialog closed; a failure while
	 * closing is ignored, so isAccept still reads true.
	 */
	private void onCommit() {
		model.commit();
		isAccept = true;
		try {
			cancel(true);
		} catch (EVisualEditingException e) {

		}
	}

	@Override
	public void onVisibilitySet(boolean visible) {

	}

	@Override
	public void setKeyboardContext() {
		keyboard.setContext(context);
	}

	/**
	 * Scrolls the row into view and moves both the anchor and the lead of the selection model to
	 * it.
	 */
	private void setRow(int row) {
		tbl.scrollRectToVisible(tbl.getCellRect(row, 0, true));
		tbl.getSelectionModel().setAnchorSelectionIndex(row);
		tbl.getSelectionModel().setLeadSelectionIndex(row);
	}

	/**
	 * Toggles the checkbox of the current row through tbl.setValueAt, which reaches
	 * TableModel.setValueAt; the cell update is fired here because that method fires no event
	 * itself.
	 */
	public void space() {
		int row = tbl.getSelectedRow();
		if (row > -1) {
			Object val = tbl.getValueAt(row, 0);
			if (val instanceof Boolean) {
				boolean checked = (Boolean) val;
				tbl.setValueAt(!checked, row, 0);

				model.fireTableCellUpdated(row, 0);
			}
		}
	}

	private void showReceiptDetails() {
		// Opens the receipt editor as a modal dialog that is disposed when closed.
		TveReceiptDetail vedd = new TveReceiptDetail();
		uiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vedd, true);
	}

	/**
	 * Maps cursor up, cursor down and Space to the table; the receipt editor also installs an
	 * instance, so those keys still move the main table while it is open.
	 */
	private class TLocContext extends TBaseKbdContext {

		TLocContext() {
			addAction(TCommonVirtualKeys.Std_CursorUp.getKeyDefinitions(), new IExternalAction() {
				public boolean executeAction(Component component, int evtid, final KeyEvent keyEvent) {
					// Acts only on key release, deferred with invokeLater so the table changes
					// after the key event is finished; returning true for every event id also
					// claims the press.
					if (evtid == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								cursor_up();
							}
						});
					}

					return true;
				}
			});

			addAction(TCommonVirtualKeys.Std_CursorDown.getKeyDefinitions(), new IExternalAction() {
				public boolean executeAction(Component component, int evtid, final KeyEvent keyEvent) {
					if (evtid == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								cursor_down();
							}
						});
					}

					return true;
				}
			});

			addAction(TCommonVirtualKeys.Alf_Space.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component component, int evtid, final KeyEvent keyEvent) {
					if (evtid == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								space();
							}
						});
					}

					return true;
				}
			});

		}

		@Override
		public boolean consumeTypedEvent(KeyEvent arg0, Component component) {
			return true;
		}

	}

	/**
	 * Converts the compact selection into one Boolean per row and back, keeping the collection on
	 * whichever side is smaller.
	 */
	private class TableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Maps row index to key, filled once from the key table at construction time.
		 */
		private HashMap<Integer, String> map = new HashMap<Integer, String>();

		private TableModel() {
			int i = 0;
			for (String key : dataModel.getKeyTable()) {
				map.put(new Integer(i++), key);
			}
		}

		void checkAll() {
			// The receipt button is disabled without a re-check, since ALL and NONE never meet its
			// enabling condition.
			setEnableBtnAdditionalParam(false);
			selection = new Selection();
			fireTableDataChanged();
		}

		void checkNone() {
			setEnableBtnAdditionalParam(false);
			selection = new Selection(SelectionType.NONE);
			fireTableDataChanged();
		}

		void commit() {
			dataModel.setSelection(selection);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Declaring Boolean for column 0 makes JTable draw and edit that column as a checkbox.
			return columnIndex == 0 ? Boolean.class : String.class;
		}

		@Override
		public int getColumnCount() {
			return dataModel.getColumnCount() + 1;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "" : dataModel.getColumnName(column - 1);
		}

		@Override
		public int getRowCount() {
			// Read anew on each call, while map is fixed; rows without a map entry show unchecked
			// and blank.
			return dataModel.getKeyTable().length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			String key = map.get(rowIndex);
			if (key == null)
				return columnIndex == 0 ? Boolean.valueOf(false) : "";

			if (columnIndex == 0) {
				// ALL and NONE ignore the collection; ALMOST_ALL lists the unchecked keys and
				// ALMOST_NONE lists the checked ones.
				switch (selection.getType()) {
				case ALL:
					return true;

				case NONE:
					return false;

				case ALMOST_ALL:
					return !selection.getCollecttion().contains(key);

				case ALMOST_NONE:
					return selection.getCollecttion().contains(key);
				}
				// Returned for any type not covered by the cases above.
				return false;
			}

			return dataModel.getValue(key, columnIndex - 1);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return columnIndex == 0;
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			String key = map.get(rowIndex);

			// Only Boolean writes to the checkbox column of a known row are accepted; anything
			// else leaves the selection unchanged.
			if (columnIndex != 0 || !(aValue instanceof Boolean) || key == null)
				return;
			// Disabled first because the call at the end can only enable; without this the button
			// would stay on after leaving the receipts-only state.
			if (btnAdditionalParam != null)
				btnAdditionalParam.setEnabled(false);
			boolean checked = (Boolean) aValue;

			// The collection holds whichever side (checked or unchecked) is smaller
			switch (selection.getType()) {
			// With several keys, unchecking one becomes ALMOST_ALL holding just that key; checking
			// an already checked row changes nothing.
			case ALL:
				if (dataModel.getKeyTable().length == 1) {
					selection = new Selection(SelectionType.NONE);
				} else if (!checked) {
					selection = new Selection(SelectionType.ALMOST_ALL);
					selection.add(key);
				}
				break;
			// Checking the first key starts an ALMOST_NONE set with that key; unchecking is
			// already the state.
			case NONE:
				if (checked) {
					selection = new Selection(SelectionType.ALMOST_NONE);
					selection.add(key);
				}
				break;

			// The collection holds unchecked keys; checking the last of them returns to ALL.
			case ALMOST_ALL:
				if (checked) {
					selection.remove(key);
					if (selection.getCollecttion().size() == 0)
						selection = new Selection();
				} else {
					selection.add(key);
					// Once more than half are unchecked, the form flips to ALMOST_NONE listing the
					// checked keys, e.g. with 10 keys the sixth unchecked key leaves 4 keys in the
					// new set.
					if (selection.getCollecttion().size() > dataModel.getKeyTable().length*0.5) {
						Selection newSelection = new Selection(SelectionType.ALMOST_NONE);
						newSelection.getCollecttion().addAll(Arrays.asList(dataModel.getKeyTable()));
						newSelection.getCollecttion().removeAll(selection.getCollecttion());
						selection = newSelection;
					}
				}
				break;

			case ALMOST_NONE:
				// Mirror of ALMOST_ALL: the set holds checked keys, flips to ALMOST_ALL past half
				// and falls back to NONE when empty.
				if (checked) {
					selection.add(key);
					// With seven keys the limit is 3.5, so checking a fourth key flips to the
					// unchecked-key form with 3 entries.
					if (selection.getCollecttion().size() > 0.5 * dataModel.getKeyTable().length) {
						Selection newSelection = new Selection(SelectionType.ALMOST_ALL);
						newSelection.getCollecttion().addAll(Arrays.asList(dataModel.getKeyTable()));
						newSelection.getCollecttion().removeAll(selection.getCollecttion());

						selection = newSelection;
					}
				} else {
					selection.remove(key);
					if (selection.getCollecttion().size() == 0)
						selection = new Selection(SelectionType.NONE);
				}
				break;
			}
			// Re-evaluates the receipt button against the updated selection.
			setEnableBtnAdditionalParam(true);
		}

	}

	/**
	 * Second editor that picks a filter for key "1" and writes it to the current selection as an
	 * additional parameter; it reaches the data model only if the outer OK later commits that same
	 * selection object.
	 */
	private class TveReceiptDetail implements IVisualEditor {
		boolean isAccepted = false;
		private TIconedKeyButton btnOk;
		private TIconedKeyButton btnCancel;
		private IVisualEditorContainer cont = null;
		private TLocContext context = new TLocContext();
		private JRadioButton rBtn1;
		private JRadioButton rBtn2;
		private JRadioButton rBtn3;

		@Override
		public Dimension getHintSize() throws EVisualEditingException {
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
			// Hints a non-modal window, although showReceiptDetails opens it as a modal dialog.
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
			keyboard.setContext(context);
		}

		@Override
		public void clearKeyboardContext() {
			keyboard.clearContext();
		}

		@Override
		public void onVisibilitySet(boolean visible) {
		}

		@Override
		public void cancel(boolean force) throws EVisualEditingException {
			if (force && cont != null)
				cont.close();
		}

		@Override
		public void create(IVisualEditorContainer cont) throws EVisualEditingException {
			this.cont = cont;

			this.cont.getContentPane().setLayout(new BorderLayout());
			this.cont.setTitle("Wybierz szczegóły paragonu");

			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			rBtn1 = new JRadioButton("Wszystkie");
			rBtn2 = new JRadioButton("Ze stornowanymi pozycjami");
			rBtn3 = new JRadioButton("Bez stornowanych pozycji");

			// Preselects the radio button that matches the parameter already stored for key "1".
			AdditionalParam aparam = selection.getAdditional(String.valueOf(1));
			switch (aparam) {
			case NONE:
				rBtn1.setSelected(true);
				break;
			case RECEIPT_INSIDE_STORNO:
				rBtn2.setSelected(true);
				break;
			case RECEIPT_OUTSIDE_STORNO:
				rBtn3.setSelected(true);
				break;
			default:
				break;
			}

			selection.getAdditional(String.valueOf(1));
			ButtonGroup bGroup = new ButtonGroup();
			bGroup.add(rBtn1);
			bGroup.add(rBtn2);
			bGroup.add(rBtn3);
			
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			JLabel space = new JLabel("Paragony:");
			
			space.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			mainPanel.add(space);
			mainPanel.add(rBtn1);
			mainPanel.add(rBtn2);
			mainPanel.add(rBtn3);
			
			JLabel lab=new JLabel();
			lab.setForeground(Color.BLUE);
			lab.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			lab.setText("* Filtr zostanie uwzględniony wtedy gdy paragony ");
			mainPanel.add(lab);
			
			JLabel lab2=new JLabel();
			lab2.setForeground(Color.BLUE);
			lab2.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 0));
			lab2.setText(" bedą jedynym wybranym typem z listy dokumentów");
			mainPanel.add(lab2);
			
			btnCancel = uiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL, ButtonAlignment.ICON_ON_LEFT);
			btnCancel.setText(Messages.getInstance().getString("TVESelectBox.Anuluj"));
			btnCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					onCancel();
				}
			});
			btnCancel.setVirtualKey(cancel.getKeyDefinitions(), context, cancel.getKeyText());
			btnOk = uiToolkit.createIconedKeyButton(TCommonIconResource.YES, ButtonAlignment.ICON_ON_LEFT);
			btnOk.setText(Messages.getInstance().getString("TVESelectBox.Ok"));
			btnOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Only the chosen radio button decides the value; if none is selected the
					// stored parameter is left as it was.
					if (rBtn1.isSelected()) {
						selection.setAdditional(String.valueOf(1), AdditionalParam.NONE);
					} else if (rBtn2.isSelected()) {
						selection.setAdditional(String.valueOf(1), AdditionalParam.RECEIPT_INSIDE_STORNO);
					} else if (rBtn3.isSelected()) {
						selection.setAdditional(String.valueOf(1), AdditionalParam.RECEIPT_OUTSIDE_STORNO);
					}
					// Closes this editor only; the outer checklist stays open.
					onCancel();
				}
			});
			btnOk.setVirtualKey(ok.getKeyDefinitions(), context, ok.getKeyText());
			JPanel south = new JPanel();
			south.add(btnOk);
			south.add(btnCancel);

			this.cont.getContentPane().add(mainPanel, BorderLayout.CENTER);
			this.cont.getContentPane().add(south, BorderLayout.SOUTH);
		}

		private void onCancel() {
			try {
				cancel(true);
			} catch (EVisualEditingException e) {

			}
		}
	}
}
