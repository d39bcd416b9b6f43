/*
 * Shows a modal dialog in which the user ticks rows of a table of keys supplied by an
 * ISelectableDataModel, and on OK writes the resulting Selection back to that model. The selection
 * is kept compactly as one of four types (ALL, NONE, ALMOST_ALL, ALMOST_NONE). The two ALMOST
 * types hold only the exception keys in a collection. The inner TableModel reads this selection to
 * draw the check column and rewrites it on each toggle, and the bulk buttons and a private
 * keyboard context (up, down, space) drive the same model. create must run before the keyboard
 * context is used, because its actions work on the table built there; isAccept tells the caller
 * whether OK was pressed.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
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

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVESelectBox implements IVisualEditor {

	private TIconedKeyButton btnOk = null, btnCancel = null, btnAll = null, btnNone = null;
	private IVisualEditorContainer composite = null;
	/**
	 * Built at field initialisation, so its cursor and space actions exist before create; they act
	 * on tbl and must only fire after create has built it. create also registers the four button
	 * keys in it through setVirtualKey.
	 */
	private TLocContext context = new TLocContext();
	private ISelectableDataModel dataModel = null;
	private IVirtualIcon iconAll = null, iconNone = null;
	/**
	 * Set to true only in onCommit; closing through cancel leaves it false.
	 */
	private boolean isAccept = false;
	private IProgrammableKeyboard keyboard = null;
	private TableModel model = null;
	private IVirtualKey ok = null, cancel = null, all = null, none = null;
	/**
	 * Working selection, taken from the data model in the constructor and replaced or changed by
	 * TableModel; it is handed back to dataModel only in TableModel.commit.
	 */
	private Selection selection = null;
	private Font tableFont = null;
	private JTable tbl = null;
	private String title = null;
	private IUiToolkit uiToolkit = null;

	public TVESelectBox(ISelectableDataModel dataModel, String title, Font tableFont, IVirtualKey cancel, IVirtualKey ok,
			IVirtualKey all, IVirtualKey none, IVirtualIcon iconAll, IVirtualIcon iconNone, IUiToolkit uiToolkit,
			IProgrammableKeyboard keyboard) {
		super();

		this.dataModel = dataModel;
		this.title = title;
		this.tableFont = tableFont;
		this.cancel = cancel;
		this.ok = ok;
		this.all = all;
		this.none = none;
		this.iconAll = iconAll;
		this.iconNone = iconNone;
		this.uiToolkit = uiToolkit;
		this.keyboard = keyboard;
		selection = dataModel.getSelection();
	}

	@Override
	public void cancel(boolean canwarn) throws EVisualEditingException {
		if (canwarn && composite != null) {
			composite.close();
		}
	}

	@Override
	public void clearKeyboardContext() {
		keyboard.clearContext();

	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		int i = 0, colWidth = 0;

		composite = container;
		composite.getContentPane().setLayout(new BorderLayout());
		composite.setTitle(title);

		model = new TableModel();
		tbl = new JTable(model);
		tbl.setFont(tableFont);
		tbl.setRowHeight(tableFont.getSize() + 6);
		// Column 0 is the check column at a fixed 50; data column i is table column i+1, and
		// totalWidth adds up all widths, e.g. data widths 100 and 80 give 230.
		int totalWidth = 50;
		tbl.getColumnModel().getColumn(0).setPreferredWidth(50);
		for (i = 0; i < dataModel.getColumnCount(); i++) {
			colWidth = dataModel.getColumnWidth(i);
			totalWidth += colWidth;
			tbl.getColumnModel().getColumn(i + 1).setPreferredWidth(colWidth);
			tbl.getColumnModel().getColumn(i + 1).setCellRenderer(new TCellRenderer(dataModel.getColumnJustify(i)));
		}
		tbl.getColumnModel().getColumn(1).setPreferredWidth(totalWidth);
		tbl.getTableHeader().setResizingAllowed(false);
		tbl.getTableHeader().setReorderingAllowed(false);
		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// The viewport is totalWidth wide and tall enough for getVisibleRowCount rows; a 12-point
		// font gives 18-pixel rows, so 10 visible rows ask for 180 pixels.
		Dimension tableSize = new Dimension(totalWidth, tbl.getRowHeight() * dataModel.getVisibleRowCount());
		tbl.setPreferredScrollableViewportSize(tableSize);

		/*
		 * prepare table
		 */
		JScrollPane tblpane = new JScrollPane();
		tblpane.setViewportView(tbl);
		tblpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		tblpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		/*
		 * prepare buttons
		 */
		JPanel pnlButtons = new JPanel(new SpringLayout());
		btnAll = uiToolkit.createIconedKeyButton(iconAll, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnAll.setText("Zaznacz wszystko");
		btnAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both bulk actions replace the selection outright and repaint every row through
				// fireTableDataChanged.
				model.checkAll();

			}
		});
		// Registers the key in the local context so it triggers this button while that context is
		// installed.
		btnAll.setVirtualKey(all.getKeyDefinitions(), context, all.getKeyText());

		btnNone = uiToolkit.createIconedKeyButton(iconNone, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnNone.setText("Odznacz wszystko");
		btnNone.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.checkNone();

			}
		});
		btnNone.setVirtualKey(none.getKeyDefinitions(), context, none.getKeyText());

		btnCancel = uiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnCancel.setText("Anuluj");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});
		btnCancel.setVirtualKey(cancel.getKeyDefinitions(), context, cancel.getKeyText());

		btnOk = uiToolkit.createIconedKeyButton(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnOk.setText("Ok");
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onCommit();
			}
		});
		btnOk.setVirtualKey(ok.getKeyDefinitions(), context, ok.getKeyText());

		pnlButtons.add(btnAll);
		pnlButtons.add(btnNone);
		// Stacks the two bulk buttons as 2 rows by 1 column with 5-pixel padding and gaps.
		TSpringUtilities.makeCompactGrid(pnlButtons, 2, 1, 5, 5, 5, 5);
		/*
		 * prepare buttons row
		 */
		JPanel pnlButtonsOkCancel = new JPanel();
		pnlButtonsOkCancel.add(btnOk);
		pnlButtonsOkCancel.add(btnCancel);

		composite.getContentPane().add(tblpane, BorderLayout.CENTER);
		composite.getContentPane().add(pnlButtons, BorderLayout.EAST);
		composite.getContentPane().add(pnlButtonsOkCancel, BorderLayout.SOUTH);

	}

	/**
	 * Moves one row down and wraps from the last row back to row 0; with no selected row it starts
	 * at row 0, and an empty table is left as is.
	 */
	private void cursor_down() {

		int maxRow = tbl.getRowCount();
		int currentRow = tbl.getSelectedRow();

		if (currentRow > -1) {
			if (currentRow + 1 < maxRow) {
				currentRow++;
				setRow(currentRow);
			} else {
				setRow(0);
			}
		} else if (maxRow > 0) {
			setRow(0);
		}

	}

	/**
	 * Mirror of cursor_down: from row 0 it wraps to the last row (maxRow - 1), and with nothing
	 * selected it goes to row 0.
	 */
	private void cursor_up() {

		int maxRow = tbl.getRowCount();
		int currentRow = tbl.getSelectedRow();

		if (currentRow > -1) {
			if (currentRow - 1 > -1) {
				currentRow--;
				setRow(currentRow);
			} else {
				currentRow = maxRow - 1;
				setRow(currentRow);
			}
		} else if (maxRow > 0) {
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
	 * @return the isAccept
	 */
	public boolean isAccept() {
		return isAccept;
	}

	private void onCancel() {

		try {
			// cancel closes the container only because true is passed here; any
			// EVisualEditingException is swallowed.
			this.cancel(true);
		} catch (EVisualEditingException e) {

		}

	}

	private void onCommit() {

		// The selection is written to the data model and isAccept is set before the container is
		// closed, so both are in place once it closes.
		model.commit();
		isAccept = true;
		try {
			this.cancel(true);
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

	private void setRow(int row) {

		// Scrolls the row's check cell into view and moves the selection anchor and lead to that
		// row; cursor_up, cursor_down and space then read the row back through getSelectedRow.
		tbl.scrollRectToVisible(tbl.getCellRect(row, TableModel.COL_CHECK, true));
		tbl.getSelectionModel().setAnchorSelectionIndex(row);
		tbl.getSelectionModel().setLeadSelectionIndex(row);

	}

	public void space() {

		int row = tbl.getSelectedRow();
		if (row > -1) {
			// Goes through the JTable to TableModel.setValueAt, which updates the selection; view
			// column 0 is model column 0 because reordering is disabled.
			Object o = tbl.getValueAt(row, 0);
			if (o instanceof Boolean) {
				boolean b = (Boolean) o;
				tbl.setValueAt(!b, row, 0);
				model.fireTableCellUpdated(row, TableModel.COL_CHECK);
			}
		}

	}

	/**
	 * Adapts dataModel to JTable: column 0 shows whether the row's key is ticked under the current
	 * Selection, and the other columns show dataModel values; only column 0 is editable.
	 */
	private class TableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public static final int COL_CHECK = 0;

		/**
		 * Maps each row index to its key, filled once in the constructor in getKeyTable order.
		 */
		private HashMap<Integer, String> map = new HashMap<Integer, String>();

		private TableModel() {

			int i = 0;
			for (String k : dataModel.getKeyTable()) {
				map.put(new Integer(i++), k);
			}

		}

		void checkAll() {
			selection = new Selection();
			fireTableDataChanged();
		}

		void checkNone() {
			selection = new Selection(Selection.SelectionType.NONE);
			fireTableDataChanged();

		}

		void commit() {
			dataModel.setSelection(selection);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex == 0) {
				return Boolean.class;
			} else {
				return String.class;
			}
		}

		@Override
		public int getColumnCount() {

			// One extra column for the check boxes in front of the data columns.
			return dataModel.getColumnCount() + 1;
		}

		@Override
		public String getColumnName(int column) {
			if (column == 0) {
				return "";
			} else {
				return dataModel.getColumnName(column - 1);
			}
		}

		@Override
		public int getRowCount() {
			// The row count is read from getKeyTable on every call, while keys come from map; a
			// row with no map entry shows unticked with empty text.
			return dataModel.getKeyTable().length;
		}

		@Override
		public Object getValueAt(int rowIndex, int colIndex) {

			String key = map.get(rowIndex);
			if (key == null) {
				if (colIndex == 0) {
					return Boolean.valueOf(false);
				} else {
					return "";
				}
			}
			if (colIndex == 0) {
				boolean b = false;
				// The tick follows from the type: ALL ticks every row and NONE ticks none;
				// ALMOST_ALL ticks keys not in the collection, and ALMOST_NONE ticks keys that are
				// in it.
				switch (selection.getType()) {
				case ALL: {
					b = true;
					break;
				}
				case ALMOST_ALL: {
					b = !selection.getCollecttion().contains(key);
					break;
				}
				case ALMOST_NONE: {
					b = selection.getCollecttion().contains(key);
					break;
				}
				case NONE: {
					b = false;
					break;
				}
				}
				return b;
			} else {
				// Shifted by one because column 0 is the check column.
				return dataModel.getValue(key, colIndex - 1);
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {

			return columnIndex == 0;
		}

		@Override
		public void setValueAt(Object value, int rowIndex, int colIndex) {

			String key = map.get(rowIndex);
			// Only a Boolean written to the check column of a row with a known key changes the
			// selection; any other write is ignored.
			if (colIndex == COL_CHECK && value instanceof Boolean && key != null) {

				boolean b = (Boolean) value;
				// the collection always holds the smaller group; switch to the inverse form past half of the keys
				switch (selection.getType()) {
				case ALL: {
					if (dataModel.getKeyTable().length == 1) {
						selection = new Selection(Selection.SelectionType.NONE);
						break;
					}
					// Unticking one key from ALL gives ALMOST_ALL with that key as its only
					// exception; ticking is a no-op.
					if (!b) {
						selection = new Selection(Selection.SelectionType.ALMOST_ALL);
						selection.add(key);
					}
					break;
				}
				case ALMOST_ALL: {
					if (b) {
						selection.remove(key);
						if (selection.getCollecttion().size() == 0) {
							// No exceptions are left, so every key is ticked and the no-argument
							// Selection that checkAll also uses takes over.
							selection = new Selection();
						}
					} else {
						selection.add(key);
						// With 10 keys, unticking a sixth key makes the exception count 6, which
						// exceeds 5.0, so the selection becomes ALMOST_NONE listing the 4 keys
						// still ticked.
						if (selection.getCollecttion().size() > (0.50 * (double) dataModel.getKeyTable().length)) {
							Selection newSelection = new Selection(Selection.SelectionType.ALMOST_NONE);
							newSelection.getCollecttion().addAll(Arrays.asList(dataModel.getKeyTable()));
							newSelection.getCollecttion().removeAll(selection.getCollecttion());
							selection = newSelection;
						}
					}
					break;
				}
				case ALMOST_NONE: {
					if (b) {
						selection.add(key);
						// Same threshold in reverse: with 10 keys, ticking a sixth key gives
						// ALMOST_ALL holding the 4 unticked keys.
						if (selection.getCollecttion().size() > (0.50 * (double) dataModel.getKeyTable().length)) {
							Selection newSelection = new Selection(Selection.SelectionType.ALMOST_ALL);
							newSelection.getCollecttion().addAll(Arrays.asList(dataModel.getKeyTable()));
							newSelection.getCollecttion().removeAll(selection.getCollecttion());
							selection = newSelection;

						}
					} else {
						selection.remove(key);
						if (selection.getCollecttion().size() == 0) {
							// The last ticked key was removed, so the selection collapses to NONE.
							selection = new Selection(Selection.SelectionType.NONE);
						}
					}
					break;
				}
				case NONE: {
					if (b) {
						// The first tick from NONE starts an ALMOST_NONE selection holding just
						// that key.
						selection = new Selection(Selection.SelectionType.ALMOST_NONE);
						selection.add(key);
					}
					break;
				}
				}
			}

		}
	}

	/**
	 * Key bindings for the editor: cursor up, cursor down and space, each posted to the event
	 * queue with invokeLater so it runs later on the event dispatch thread.
	 */
	private class TLocContext extends TBaseKbdContext {

		TLocContext() {

			addAction(TCommonVirtualKeys.Std_CursorUp.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component command, int ID, KeyEvent modifiers) {
					// The row is moved only on KEY_RELEASED, but true is returned for every event
					// ID, including presses that do nothing.
					if (ID == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							@Override
							public void run() {
								cursor_up();
							}
						});
					}
					return true;
				}
			});
			addAction(TCommonVirtualKeys.Std_CursorDown.getKeyDefinitions(), new IExternalAction() {
				@Override
				public boolean executeAction(Component command, int ID, KeyEvent modifiers) {
					if (ID == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							@Override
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
				public boolean executeAction(Component command, int ID, KeyEvent modifiers) {
					if (ID == KeyEvent.KEY_RELEASED) {
						EventQueue.invokeLater(new Runnable() {
							@Override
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
		public boolean consumeTypedEvent(KeyEvent ke, Component component) {

			// Returns true for every typed key event, whatever the component.
			return true;
		}

	}

}
