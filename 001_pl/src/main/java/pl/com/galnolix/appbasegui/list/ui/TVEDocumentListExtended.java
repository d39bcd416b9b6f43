/*
 * Shows the rows of an IList in a table with a one-row totals strip underneath. It adds filter
 * panels built from the data source's constraints, navigation and check buttons, and a search
 * field that jumps to matching rows. create builds the buttons, filters, table and listeners, then
 * calls initView to lay everything out in the container, so create must run before anything that
 * uses tbl. The selected row is remembered by key in selectedRow, not by index, so it can be found
 * again after the model changes. In embedded mode the data source's blocking progress appears as
 * an overlay inside the list instead of a separate dialog.
 */
package pl.com.galnolix.appbasegui.list.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualBlockingProgressProvider;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.Selection;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appbasegui.TVEDatePeriod;
import pl.com.galnolix.appbasegui.TVESelectBox;
import pl.com.galnolix.appbasegui.list.AbstractDataBuffer;
import pl.com.galnolix.appbasegui.list.DataBufferWorker;
import pl.com.galnolix.appbasegui.list.IDataCoinstraint;
import pl.com.galnolix.appbasegui.list.IList;
import pl.com.galnolix.appbasegui.list.IListConfig;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDatePeriod;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellNumberEditor;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.Utility;
import pl.com.galnolix.utilities.swing.table.JTableComposite;
import pl.com.galnolix.utilities.swing.table.JTableExtended;

/**
 * As the buffer overflow listener it shows or hides infoPanel. As the blocking progress adapter
 * and provider, the constructor registers it with the data source, which can then send its
 * progress through showProgress, hideProgress and the setters below.
 */
public class TVEDocumentListExtended implements IVisualEditor, AbstractDataBuffer.IBufferOverflowListener, BlockingListenerUiAdapter, IVisualBlockingProgressProvider {
	protected static final long serialVersionUID = 1l;
	
	/**
	 * Ready-made buttons from additionalButton. initView places them on the button panel, so only
	 * those added before create are shown.
	 */
	private ArrayList<TIconedKeyButton> addDefBtns = new ArrayList<TIconedKeyButton>();
	/**
	 * Button definitions that initView turns into real buttons with locContext. Like addDefBtns,
	 * these must be added before create.
	 */
	private ArrayList<IButtonDefinition> addButtons = new ArrayList<IButtonDefinition>();
	private DataBufferWorker dataSource = null;
	/**
	 * Picks one of two layouts. When true there is a layered pane with a progress overlay, no size
	 * hint, an OK button and a bottom row of navigation buttons. When false there is a plain main
	 * layer, an Esc button and a side column that also holds the check buttons.
	 */
	private boolean embeddedPosAdmin = false;
	/**
	 * Filter panels keyed by virtual key name. Insertion order is kept, so initView lays them out
	 * in the order the constraints came. The clickShcutKxx methods and the filter dialogs look
	 * panels up here.
	 */
	private LinkedHashMap<String, FiltrPanel> filtrMap = new LinkedHashMap<String, FiltrPanel>();
	private JPanel filtrPanel;
	private JPanel infoPanel = new JPanel();
	/**
	 * Steps the data source's cursor down or up when the buffer holds fewer rows than the query
	 * matched.
	 */
	private JButton scrollDownOverloadBuffer;
	private JButton scrollUpOverloadBuffer;
	/**
	 * Check state that cancel puts back when the list uses checks and this is not null.
	 */
	protected UdrIdentifier[] firstCheckedItems = null;
	protected IList List = null;
	protected IListConfig listCfg = null;
	protected IVisualEditorContainer locCont = null;
	protected TKbdContext locContext = null;
	protected IUiToolkit locUiToolkit = null;
	protected TIconedKeyButton okBtn;
	protected TIconedKeyButton escBtn;
	protected TIconedKeyButton configBtn;
	protected TIconedKeyButton checkAll;
	protected TIconedKeyButton checkNone;
	protected TIconedKeyButton check;
	protected TIconedKeyButton pgUpBtn;
	protected TIconedKeyButton pgDownBtn;
	protected TIconedKeyButton arrowUpBtn;
	protected TIconedKeyButton arrowDownBtn = null;
	protected JPanel panBtns = null;
	protected TSummaryTable sumModel = null;
	/**
	 * Key of the last selected row. It is stored as a key so that setSelection and the navigation
	 * buttons can find the row again after sorting or reloading shifts the indexes.
	 */
	protected UdrIdentifier selectedRow = null;
	protected JTableExtended tbl = null;
	protected JTableComposite composit = null;
	/**
	 * When true, cancel disposes the data source. Set it to false when the data source outlives
	 * this editor.
	 */
	private boolean disposeDataSource = true;

	/**
	 * layeredPane, mainLayer, popupLayer and progress are used only by the embedded layout.
	 * popupLayer holds the progress panel above mainLayer while data loads.
	 */
	protected JLayeredPane layeredPane = new JLayeredPane();
	protected JPanel mainLayer = new JPanel(new BorderLayout());
	protected JPanel popupLayer = new JPanel(new GridBagLayout());
	protected ProgressPanel progress = new ProgressPanel();

	private JTextField finderField = null;

	/**
	 * Only stores its arguments and registers itself as the data source's progress provider. List
	 * must not be null, because its config is read here. The UI is built later by create.
	 */
	public TVEDocumentListExtended(DataBufferWorker dataSource, IUiToolkit locUiToolkit, IList List) {
		this.List = List;
		this.listCfg = this.List.getListConfig();
		this.locUiToolkit = locUiToolkit;
		this.dataSource = dataSource;
		this.dataSource.setVbProgressProvider(this);
	}

	/**
	 * Clicking the button runs the action on the key of the table's selected row, or shows a
	 * message when no row is selected. A DocActionException is shown as an info message. A second
	 * call with the same button skips the list add but still attaches one more listener. The
	 * listener reads tbl when clicked, so create must have run by then.
	 */
	public synchronized void additionalButton(TIconedKeyButton Button, final IDocAction WydrukMiedzyOperacyjny) {
		if (!addDefBtns.contains(Button))
			addDefBtns.add(Button);
		Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selRow = tbl.getSelectedRow();
				if (selRow == -1) {
					locUiToolkit.showInfoMessage("Nie wybrano elementu", "Wybierz element wykazu");
					return;
				}
				try {
					WydrukMiedzyOperacyjny.documentAction(List.getKeyByRowNumber(selRow));
				} catch (IDocAction.DocActionException ex) {
					locUiToolkit.showInfoMessage("", ex.getMessage());
				}
			}
		});
	}

	/**
	 * Duplicate definitions are ignored. The definition becomes a button only in initView, so it
	 * must be added before create.
	 */
	public synchronized void additionalButton(IButtonDefinition ButtonDef) {
		if (!addButtons.contains(ButtonDef))
			addButtons.add(ButtonDef);
	}

	public void clearAllChecks() {
		List.deSelectAll();
	}

	public void setDisposeDataSource(boolean disposeDataSource) {
		this.disposeDataSource = disposeDataSource;
	}

	@Override
	public void cancel(boolean forced) throws EVisualEditingException {
		saveToConfig();
		{
			if (List.isChecks()) {
				if (firstCheckedItems != null)
					List.setCheckedItems(this.firstCheckedItems);
			}
			List.clearColumnsHiding();
			clearKeyboardContext();
			if (locCont != null)
				locCont.close();

			if (disposeDataSource)
				dataSource.dispose();
		}
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	/**
	 * Each clickShcutKxx presses the button of the filter panel bound to that shortcut key, which
	 * opens its filter dialog. It does nothing when no constraint was mapped to that key.
	 */
	public void clickShcutK05() {
		FiltrPanel p = filtrMap.get(TCommonVirtualKeys.Shcut_K05.getKeyName());
		if (p != null)
			p.btn.doClick();
	}

	public void clickShcutK06() {
		FiltrPanel p = filtrMap.get(TCommonVirtualKeys.Shcut_K06.getKeyName());
		if (p != null)
			p.btn.doClick();
	}

	public void clickShcutK07() {
		FiltrPanel p = filtrMap.get(TCommonVirtualKeys.Shcut_K07.getKeyName());
		if (p != null)
			p.btn.doClick();
	}

	public void clickShcutK08() {
		FiltrPanel p = filtrMap.get(TCommonVirtualKeys.Shcut_K08.getKeyName());
		if (p != null)
			p.btn.doClick();
	}

	public void clickShcutK09() {
		FiltrPanel p = filtrMap.get(TCommonVirtualKeys.Shcut_K09.getKeyName());
		if (p != null)
			p.btn.doClick();
	}

	public void clickShcutK10() {
		FiltrPanel p = filtrMap.get(TCommonVirtualKeys.Shcut_K10.getKeyName());
		if (p != null)
			p.btn.doClick();
	}

	@Override
	public void create(IVisualEditorContainer EditorContainer) throws EVisualEditingException {
		if (locContext == null)
			locContext = new TKbdContext();

		this.locCont = EditorContainer;

		okBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getOkBtn());
		escBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getEscBtn());
		configBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getColumnConfigBtn());
		configBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showColumnsConfig();
			}
		});
		arrowUpBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getUpButton());
		arrowUpBtn.setText("Poprzedni");
		arrowUpBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The row is taken from the remembered key. The table's own selection is used only
				// when no key is remembered. On row 0 nothing happens. With no row found (-1) and
				// a non-empty list, row 0 is selected.
				int selRow = -1;
				if (selectedRow != null && List != null)
					selRow = List.getRowNumberByKey(selectedRow);
				else
					selRow = tbl.getSelectedRow();
				if (selRow > 0) {
					setRow(--selRow);
				} else if (selRow == -1 && List.getRowCount() != 0) {
					setRow(0);
				}
			}
		});
		arrowDownBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getDownButton());
		arrowDownBtn.setText("Następny");
		arrowDownBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selRow = -1;
				if (selectedRow != null && List != null)
					selRow = List.getRowNumberByKey(selectedRow);
				else
					selRow = tbl.getSelectedRow();
				// Moves one row down unless already on the last row. For example, in 10 rows, 4
				// moves to 5 and 9 stays. With no row selected, row 0 is selected.
				if (selRow >= 0 && selRow < List.getRowCount() - 1) {
					setRow(++selRow);
				} else if (selRow == -1 && List.getRowCount() != 0) {
					setRow(0);
				}
			}
		});
		pgDownBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getPageDownButton());
		pgDownBtn.setText("Przewiń w dół");
		pgDownBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The page step is the number of visible rows, rounded, minus one, so the old
				// bottom row stays in view. For example, 300 px over 22 px rows gives 13.6, which
				// rounds to 14, for a step of 13. From row 5 of 100 it moves to 18, and it is
				// clamped to the last row. Nothing happens with no selection or when already on
				// the last row.
				float visibletab = ((float) (tbl.getVisibleRect().height)) / ((float) tbl.getRowHeight());
				int rowToSelectInc = Math.round(visibletab) - 1;
				int selRow = -1;
				if (selectedRow != null && List != null)
					selRow = List.getRowNumberByKey(selectedRow);
				else
					selRow = tbl.getSelectedRow();
				if (selRow >= 0 && rowToSelectInc > 0 && selRow != List.getRowCount() - 1) {
					selRow += rowToSelectInc;
					selRow = selRow < List.getRowCount() - 1 ? selRow : List.getRowCount() - 1;
					setRow(selRow);
				}
			}
		});
		pgUpBtn = locUiToolkit.createIconedKeyButton(locContext, listCfg.getPageUpButton());
		pgUpBtn.setText("Przewiń w górę");
		pgUpBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Same step as page down, moving upward and clamped at 0. For example, with a step
				// of 13, row 20 moves to 7 and row 5 moves to 0. Nothing happens on row 0 or with
				// no selection.
				float visibletab = ((float) (tbl.getVisibleRect().height)) / tbl.getRowHeight();
				int rowToSelectInc = Math.round(visibletab) - 1;
				int selRow = -1;
				if (selectedRow != null && List != null)
					selRow = List.getRowNumberByKey(selectedRow);
				else
					selRow = tbl.getSelectedRow();
				if (selRow > 0 && rowToSelectInc > 0) {
					selRow = (selRow - rowToSelectInc < 0) ? 0 : selRow - rowToSelectInc;
					setRow(selRow);
				}
			}
		});

		checkAll = locUiToolkit.createIconedKeyButton(locContext, listCfg.getSelectAllBtn());
		checkAll.setText("Zaznacz wszystko");
		checkAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The repaint redraws the check marks after the List changes its check state.
				List.selectAll();
				tbl.repaint();
			}
		});
		checkNone = locUiToolkit.createIconedKeyButton(locContext, listCfg.getDeSelectAllBtn());
		checkNone.setText("Odznacz wszystko");
		checkNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				List.deSelectAll();
				tbl.repaint();
			}
		});
		check = locUiToolkit.createIconedKeyButton(locContext, listCfg.getAddElementBtn(true));
		check.setText("Wybierz");
		check.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggles the check on the table's selected row index. Nothing happens when no row
				// is selected.
				int rowIdx = -1;
				if (tbl != null)
					rowIdx = tbl.getSelectedRow();
				if (rowIdx > -1) {
					List.changeCheckItem(rowIdx);
					tbl.repaint();
				}
			}
		});
		
		this.scrollDownOverloadBuffer = new JButton("+");
		scrollDownOverloadBuffer.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dataSource.nofityCursorDown();
				
			}
		});
		scrollDownOverloadBuffer.setBorderPainted(false);;
		this.scrollDownOverloadBuffer.setFont(scrollDownOverloadBuffer.getFont().deriveFont(18f));
		
		this.scrollUpOverloadBuffer = new JButton("-");
		scrollUpOverloadBuffer.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				dataSource.nofityCursorUp();
				
			}
		});
		scrollUpOverloadBuffer.setBorderPainted(false);
		this.scrollUpOverloadBuffer.setFont(scrollUpOverloadBuffer.getFont().deriveFont(18f));

		// Constraints are bound to shortcut keys K05 to K10 in turn. The index wraps, so a seventh
		// constraint gets K05 again, and its panel replaces the first one in filtrMap. For
		// example, constraints 0 to 6 get keys 0, 1, 2, 3, 4, 5, 0.
		IVirtualKey[] vkeys = new IVirtualKey[] { TCommonVirtualKeys.Shcut_K05, TCommonVirtualKeys.Shcut_K06,
				TCommonVirtualKeys.Shcut_K07, TCommonVirtualKeys.Shcut_K08, TCommonVirtualKeys.Shcut_K09,
				TCommonVirtualKeys.Shcut_K10, };
		int i = 0;
		for (final IDataCoinstraint dc : dataSource.getDataCoinstraint()) {
			final IVirtualKey vk = vkeys[i++ % vkeys.length];
			if (dc.getCoinstraintType() == IDataCoinstraint.DataCoinstraintType.DATE_PERIOD) {

				FiltrPanel panel = new FiltrPanel(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The date editor changes dc directly. After the modal dialog closes, the
						// description is rebuilt from dc's date period. The panel is looked up by
						// key at click time.
						TVEDatePeriod tveEditor = new TVEDatePeriod("Data", listCfg.getTextFieldFont(),
								listCfg.getEscBtn().getKey(), listCfg.getOkBtn().getKey(), locUiToolkit,
								locUiToolkit.getKeyboard(), dc, dataSource);
						locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveEditor, true);
						setFiltrDescription(dc.getDatePeriod(), filtrMap.get(vk.getKeyName()));

					}
				}, vk, locContext, locUiToolkit);
				panel.setTitle(dc.getTitle());
				panel.setTextFieldFont(listCfg.getTextFieldFont());
				filtrMap.put(vk.getKeyName(), panel);

				// Fills the field with the constraint's current period before any click.
				setFiltrDescription(dc.getDatePeriod(), panel);
			}

			if (dc.getCoinstraintType() == IDataCoinstraint.DataCoinstraintType.SELECTION) {
				FiltrPanel panel = new FiltrPanel(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						
						// A fresh selectable model is built on each click. An empty selection
						// (NONE) is rejected with an error and dc is left unchanged. Only an
						// accepted dialog copies the selection into dc and saves it through the
						// data source.
						ISelectableDataModel selectableModel = dataSource.createSelectableDataModel(dc);

						TVESelectBox tveSelectBox = new TVESelectBox(selectableModel, dc.getTitle(), listCfg
								.getFontTable(), TCommonVirtualKeys.Std_Cancel, TCommonVirtualKeys.Std_Ok,
								TCommonVirtualKeys.Std_AcceptAll, TCommonVirtualKeys.Std_AcceptNone, listCfg
										.getSelectAllBtn().getIcon(), listCfg.getDeSelectAllBtn().getIcon(),
								locUiToolkit, locUiToolkit.getKeyboard());
						locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(tveSelectBox, true);
						if (selectableModel.getSelection().getType() != Selection.SelectionType.NONE) {
							if (tveSelectBox.isAccept()) {
								dc.setSelection(selectableModel.getSelection());
								dataSource.saveCoinstraint(dc);
								setFiltrDescription(selectableModel, filtrMap.get(vk.getKeyName()));
							}
						} else {
							locUiToolkit.showErrorMessage("Wybór", "Musi być zaznaczony przynajmniej jeden element");
						}
					}
				}, vk, locContext, locUiToolkit);
				panel.setTitle(dc.getTitle());
				panel.setTextFieldFont(listCfg.getTextFieldFont());
				filtrMap.put(vk.getKeyName(), panel);
				// The initial text comes from another fresh model, so it shows the selection dc
				// already holds.
				setFiltrDescription(dataSource.createSelectableDataModel(dc), panel);

			}
		}


		// The totals model is built from the List's current rows. The composite shows it under the
		// data table, with its own right-aligned renderer.
		sumModel = new TSummaryTable(getSummaryColumns());
		composit = new JTableComposite(List, sumModel, List.getTableHeaderLevel());
		composit.getSummaryColumnsTable().setDefaultRenderer(Object.class, new TSummaryRenderer());
		tbl = composit.getDataColumnsTable();
		tbl.setOwnSortin(true);
		// The height is set twice, and the second call wins: font size plus 6 px. For example, a
		// 14 pt table font gives 20 px rows, which the page buttons use to count visible rows.
		tbl.setRowHeight(listCfg.getFontTable().getSize());
		tbl.setFont(listCfg.getFontTable());
		tbl.setRowHeight(listCfg.getFontTable().getSize() + 6);

		tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tbl.getTableHeader().setFont(listCfg.getFontTable());
		tbl.addMouseListener(new TTabMouseListener());
		tbl.setRowSelectionPersistent(true);
		// Only a real selection (index of 0 or more) updates selectedRow. Clearing the selection
		// keeps the last key, so setSelection can bring it back.
		tbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int index = tbl.getSelectedRow();
				if (index >= 0 && List != null) {
					selectedRow = List.getKeyByRowNumber(index);
				}
			}
		});

		// After any model change the remembered row is selected again on the event thread. From
		// another thread, invokeAndWait blocks the caller until this is done. Exceptions from the
		// hand-off are ignored.
		List.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				if (EventQueue.isDispatchThread())
					setSelection();
				else {
					try {
						EventQueue.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								setSelection();
							}
						});
					} catch (Exception e2) {
					}
				}
			}
		});

		// Applies the saved columns and sort order before renderers are set, so the loop below
		// sees the final column set.
		applyNewColumnConfig(listCfg.getVisibleColumns(), listCfg.getDefaultSortedColumn());

		tbl.setCellEditingOnEnterRelease();
		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tbl.getTableHeader().setReorderingAllowed(false);

		// Numeric and "Cardinal" columns are right-aligned, others left-aligned. Boolean columns
		// are skipped and keep the table's default renderer. Columns with colors per row get one
		// renderer per cell, but only for rows that exist now. Other columns get one column
		// renderer colored like row 0.
		for (int i1 = 0; i1 < List.getColumnCount(); i1++) {
			boolean isNumeric = listCfg.isColumnNumeric(List.getColumnName(i1));
			TCellRenderer cellRenderer = null;
			if (isNumeric || List.getColumnName(i1).equalsIgnoreCase("Cardinal")) {
				cellRenderer = new TCellRenderer(JLabel.RIGHT);
			} else {
				if (List.getColumnClass(i1) == Boolean.class)
					continue;
				cellRenderer = new TCellRenderer(JLabel.LEFT);
			}

			if (isNumeric)
				tbl.getColumnModel().getColumn(i1).setCellEditor(TCellNumberEditor.createCellNumberEditor());

			if (List.hasDifferentColorsForRows(i1)) {
				for (int row = 0; row < tbl.getRowCount(); row++) {
					cellRenderer = null;
					if (isNumeric || List.getColumnName(i1).equalsIgnoreCase("Cardinal")) {
						cellRenderer = new TCellRenderer(JLabel.RIGHT);
					} else {
						if (List.getColumnClass(i1) == Boolean.class)
							continue;
						cellRenderer = new TCellRenderer(JLabel.LEFT);
					}

					Color cellColor = List.getBackgroundColor(i1, row);
					if (cellColor != null && (cellRenderer.getBackground() == null || !cellRenderer.getBackground().equals(cellColor))) {
						cellRenderer.setBackground(cellColor);
					}
					tbl.setCellRenderer(row, i1, cellRenderer);
				}
			} else {
				if (List.getBackgroundColor(i1, 0) != null) {
					cellRenderer.setBackground(List.getBackgroundColor(i1, 0));
				}

				tbl.getColumnModel().getColumn(i1).setCellRenderer(cellRenderer);
			}
		}

		// When the extended table reports a change, renderers and the totals row are rebuilt on
		// the event thread, blocking a caller on another thread until done.
		tbl.addTableExtendedChangeListner(new JTableExtended.TableExtendedChangeListner() {

			@Override
			public void tableChanged() {
				if (EventQueue.isDispatchThread()) {
					painAllRowsAndCells();
					repaintSummary();
				} else {
					try {
						EventQueue.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								painAllRowsAndCells();
								repaintSummary();
							}
						});
					} catch (Exception e) {
					}
				}

			}
		});

		/*
		 * Akcja zablokowania zmiany pola przez tab
		 */
		AbstractAction Action_tabOut = new AbstractAction() {
			private static final long serialVersionUID = 1L;

			// Tab moves focus to the next component instead of to the next table cell.
			public void actionPerformed(ActionEvent e) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
			}
		};
		/*
		 * Zablokowanie zmiany pola przez tab
		 */
		tbl.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabOut");
		tbl.getActionMap().put("tabOut", Action_tabOut);

		// Keeps each totals column as wide as its data column. Listeners are added only to the
		// columns that exist at this point.
		for (int col = 0; col < tbl.getColumnModel().getColumnCount(); col++) {
			final int column = col;
			tbl.getColumnModel().getColumn(column).addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					composit.getSummaryColumnsTable().getColumnModel().getColumn(column).setPreferredWidth(
							tbl.getColumnModel().getColumn(column).getPreferredWidth());

				}
			});
		}
		// initView needs locCont, set above, and the buttons just created.
		initView();
		tbl.setFocusable(true);
	}

	/**
	 * Adds up the column by parsing each cell's toString through the number factory. An empty list
	 * gives 0. Each cell in the column must hold a value the factory can parse.
	 */
	public INumber sumColumn(int col) {
		INumber wynik = TNumbersFactory.createNumber(0);
		for (int i = 0; i < List.getRowCount(); i++) {
			wynik = wynik.add(TNumbersFactory.createNumber(List.getValueAt(i, col).toString()));
		}
		return wynik;
	}

	/**
	 * One header per List column, in model order. TSummaryTable relies on this order when it
	 * matches names by index.
	 */
	public String[] getSummaryColumns() {
		String[] summaryColumns = new String[List.getColumnCount()];
		for (int i = 0; i < List.getColumnCount(); i++) {
			summaryColumns[i] = List.getColumnName(i);
		}
		return summaryColumns;
	}

	/**
	 * downBtn, enterBtn, pageDownBtn, pageUpBtn and upBtn ignore input while the progress overlay
	 * is visible, so the selection cannot move during a data refresh.
	 */
	public void downBtn() {
		if (progress.isVisible())
			return;
		arrowDownBtn.doClick();
	}

	public void enterBtn() {
		if (progress.isVisible())
			return;
		// Outside embedded mode, initView attaches no listener to okBtn, so this click triggers
		// only listeners added elsewhere.
		okBtn.doClick();

	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Null until create has run.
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
		return true;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		if (embeddedPosAdmin)
			return null;
		else {
			Dimension res = Toolkit.getDefaultToolkit().getScreenSize();
			return new Dimension(res.width > 1024 ? 1024 : res.width, res.height > 800 ? 800 : res.height);
		}
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	public boolean isEmbeddedPosAdmin() {
		return embeddedPosAdmin;
	}

	@Override
	public void notifyEndOverflow() {
		infoPanel.setVisible(false);
	}

	@Override
	public void notifyOverflow() {
		infoPanel.setVisible(true);
	}

	@Override
	public void onVisibilitySet(boolean isShow) {
	}

	public void pageDownBtn() {
		if (progress.isVisible())
			return;
		pgDownBtn.doClick();
	}

	public void pageUpBtn() {
		if (progress.isVisible())
			return;
		pgUpBtn.doClick();
	}

	public void saveToConfig() {
		// Treats view index i and model index i as the same column. That holds only because header
		// reordering is turned off in create.
		for (int modelIndex = 0; modelIndex < tbl.getColumnCount(); modelIndex++) {
			int colW = tbl.getColumnModel().getColumn(modelIndex).getWidth();
			listCfg.saveColumnWidth(tbl.getModel().getColumnName(modelIndex), colW);
		}
	}

	public void saveShowSummary(boolean showSumamry) {
		listCfg.saveShowSummary(showSumamry);
	}

	public boolean readShowSummary() {
		return listCfg.readShowSummary();
	}

	public void setEmbeddedPosAdmin(boolean embeddedPosAdmin) {
		this.embeddedPosAdmin = embeddedPosAdmin;
	}

	public void setHintSize(Dimension dimension) {
	}

	public void setHorizontalSize(int size) {
	}

	@Override
	public void setKeyboardContext() {
		if (locContext != null)
			locUiToolkit.getKeyboard().setContext(locContext);
	}

	public void setPosFiltrActive(boolean isActive) {
	}


	/**
	 * Widths are saved first, so the editor sees the current sizes. After the modal dialog, the
	 * visible columns, sort column and summary flag are read back from the same objects passed to
	 * it, and then applied.
	 */
	public void showColumnsConfig() {
		saveToConfig();
		TVEColumnsEditor.IColumnList available = List.getAvailableColumns();
		TVEColumnsEditor.IColumnList selected = List.getListConfig().getVisibleColumns();
		TVEColumnsEditor.SortBy sortBy = new TVEColumnsEditor.SortBy(List.getListConfig().getDefaultSortedColumn());
		TVEColumnsEditor.ShowSummary showSumamry = new TVEColumnsEditor.ShowSummary(List.getListConfig().readShowSummary());

		TVEColumnsEditor.IColumnsEditorButtonDefinition btnDef = List.getListConfig().getColumnsEditorButtonDefinition();
		TVEColumnsEditor editor = new TVEColumnsEditor(locUiToolkit, "Kolumny", available, selected, sortBy, btnDef);
		editor.setShowSummary(showSumamry);
		locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(editor, true);
		saveShowSummary(showSumamry.getShowSumamry());
		applyNewColumnConfig(selected, sortBy.getString());
	}


	public void upBtn() {
		if (progress.isVisible())
			return;
		arrowUpBtn.doClick();
	}

	/**
	 * Sets the List's columns, then sizes both tables by model index while they are hidden. Names
	 * the List cannot find (index below 0) are skipped. The list is sorted again, and the default
	 * sort saved, only when the sort column changed. The data source is told which columns are
	 * visible, and the totals row is rebuilt.
	 */
	private void applyNewColumnConfig(TVEColumnsEditor.IColumnList selected, String sortByKolumna) {
		List.setColumns(selected);

		TableColumnModel dataColumnModel = tbl.getColumnModel();
		TableColumnModel summaryColumnModel = composit.getSummaryColumnsTable().getColumnModel();
		composit.getDataColumnsTable().setVisible(false);
		composit.getSummaryColumnsTable().setVisible(false);
		/*
		 * Dopasowanie szerokosci kolumn
		 */
		ArrayList<TVEColumnsEditor.Column> selColList = selected.getList();
		for (int i = selColList.size() - 1; i >= 0; i--) {
			int modelIdx = List.getColumnNrByName(selColList.get(i).getName());
			if (modelIdx >= 0) {
				summaryColumnModel.getColumn(modelIdx).setPreferredWidth(selColList.get(i).getRozmiar());
				dataColumnModel.getColumn(modelIdx).setPreferredWidth(selColList.get(i).getRozmiar());
			}
		}
		composit.getDataColumnsTable().setVisible(true);
		composit.getSummaryColumnsTable().setVisible(true);

		setValuesJustification();
		if (!List.getSortedColumn().equalsIgnoreCase(sortByKolumna)) {
			List.sortByColumn(sortByKolumna, false);
			listCfg.setDefaulSortedColumn(sortByKolumna);
		}

		this.dataSource.setVisibleColumns(selected);
		repaintSummary();
	}

	/**
	 * A plain list needs a selected row and shows that item. A list with checks or a single choice
	 * shows nothing here. It only returns early when the choice is not accepted.
	 */
	private void confirm(int rowIdx) {
		if (!(List.isChecks() || List.isOneFromMany())) {
			if (rowIdx == -1) {
				locUiToolkit.showInfoMessage("Nie wybrano elementu", "Wybierz element wykazu");
				return;
			}
			List.showItem(List.getKeyByRowNumber(rowIdx));
		} else {
			if (!List.isListChoiceAccepted())
				return;
		}
	}

	private void initView() {
		/*
		 * Ustawianie laout'u
		 */
		locCont.getContentPane().setLayout(new BorderLayout());
		if (isEmbeddedPosAdmin() && layeredPane.getComponentCount() == 0) {
			locCont.getContentPane().add(layeredPane, BorderLayout.CENTER);
			popupLayer.setOpaque(true);
			popupLayer.setBackground(new Color(0, 0, 0, 162));
			layeredPane.add(mainLayer, 0);
			layeredPane.add(popupLayer, -1);
			// Registering a mouse listener makes the overlay take mouse events, so clicks do not
			// reach the list underneath while it is shown.
			popupLayer.addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {
				}
			});
			popupLayer.add(progress, new GridBagConstraints());
			// JLayeredPane has no layout manager, so both layers are resized by hand to fill it.
			layeredPane.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent evt) {
					mainLayer.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
					popupLayer.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
				}
			});
		} else if (!isEmbeddedPosAdmin()) {
			locCont.getContentPane().add(mainLayer, BorderLayout.CENTER);
		}

		/*
		 * Filtry
		 */

		if(filtrMap.values().size() > 4)
		{
			this.filtrPanel = new JPanel(new GridLayout((int)Math.round(((double)filtrMap.size())/3), 3));
		}
		else
		{
			this.filtrPanel = new JPanel(new GridLayout((int)Math.round(((double)filtrMap.size())/2), 2));
		}

		for (FiltrPanel filtr : filtrMap.values()) {
			filtrPanel.add(filtr);
		}
		final JPanel finder = new JPanel();
		finder.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.BLACK, 1, true), "Wyszukaj"));
		finderField = new JTextField("", 25);
		// The custom document accepts typing only when the text still matches a row.
		finderField.setDocument(new ADocument(finderField));
		finder.add(finderField);

		filtrPanel.add(finder);

		/*
		 * Lista
		 */
		JPanel pan_NULL_One = new JPanel();
		JPanel pan_NULL_Two = new JPanel(new BorderLayout());
		/*
		 * Label z informacja o duzym obciazeniu bufora
		 */
		infoPanel.setBorder(new LineBorder(Color.BLUE, 2, true));
		JLabel title = new JLabel("<html>Na liście jest <b color='blue'>mniej widocznych dokumentów</b> niż pasujących do zapytania<br></html>");
		title.setFont(title.getFont().deriveFont(8));
		infoPanel.add(title);

		pan_NULL_Two.add(infoPanel, BorderLayout.NORTH);
		pan_NULL_Two.add(composit, BorderLayout.CENTER);
		pan_NULL_Two.add(pan_NULL_One, BorderLayout.EAST);

		/*
		 * panel przycisków
		 */
		this.panBtns = new JPanel();
		// Only the embedded layout gets an OK button that confirms the selected row. In lists with
		// checks its label becomes "OK".
		if (okBtn != null && isEmbeddedPosAdmin()) {
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					confirm(tbl.getSelectedRow());
				}
			});
			panBtns.add(okBtn);

			if (List.isChecks())
				okBtn.setText("OK");
		}
		// Only the non-embedded layout gets an Esc button. cancel(false) runs, and its exception
		// is ignored.
		if (escBtn != null && !isEmbeddedPosAdmin()) {
			escBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						cancel(false);
					} catch (EVisualEditingException e1) {
					}
				}
			});
			panBtns.add(escBtn);
		}
		if (configBtn != null)
			panBtns.add(configBtn);

		for (TIconedKeyButton btn : addDefBtns)
			panBtns.add(btn);

		for (IButtonDefinition btn : addButtons) {
			panBtns.add(locUiToolkit.createIconedKeyButton(locContext, btn));
		}

		// Embedded mode puts page and row buttons in the bottom row, with no check buttons.
		// Otherwise a seven-slot column on the east side holds the navigation and check buttons.
		if (isEmbeddedPosAdmin()) {
			JPanel pan_NULL_Down = new JPanel(new GridLayout(2, 1));
			if (pgUpBtn != null)
				pan_NULL_Down.add(pgUpBtn);
			if (pgDownBtn != null)
				pan_NULL_Down.add(pgDownBtn);
			panBtns.add(pan_NULL_Down);
			JPanel pan_NULL_Up = new JPanel(new GridLayout(2, 1));
			if (arrowUpBtn != null)
				pan_NULL_Up.add(arrowUpBtn);
			if (arrowDownBtn != null)
				pan_NULL_Up.add(arrowDownBtn);
			panBtns.add(pan_NULL_Up);
		} else {
			JPanel centPanel_4_opcje = new JPanel(new GridLayout(7, 1, 5, 5));
			if (pgUpBtn != null)
				centPanel_4_opcje.add(pgUpBtn);
			if (arrowUpBtn != null)
				centPanel_4_opcje.add(arrowUpBtn);
			if (arrowDownBtn != null)
				centPanel_4_opcje.add(arrowDownBtn);
			if (pgDownBtn != null)
				centPanel_4_opcje.add(pgDownBtn);
			if (checkAll != null)
				centPanel_4_opcje.add(checkAll);
			if (checkNone != null)
				centPanel_4_opcje.add(checkNone);
			if (check != null)
				centPanel_4_opcje.add(check);
			pan_NULL_One.add(centPanel_4_opcje);
		}

		/*
		 * Zatwierdzenie
		 */
		locCont.setTitle(List.getTitle());
		List.applyPropertyFilter();
		mainLayer.add(filtrPanel, BorderLayout.NORTH);
		mainLayer.add(pan_NULL_Two, BorderLayout.CENTER);
		mainLayer.add(panBtns, BorderLayout.SOUTH);
	}

	/**
	 * Builds a new totals model each time, so the sums follow the current rows. Setting a new
	 * model rebuilds the totals columns, so each width is copied again from the data table. When
	 * the summary is switched off, the strip is only hidden.
	 */
	public void repaintSummary() {
		if (List.getListConfig().readShowSummary()) {
			if (!composit.getSummaryColumnsTable().isVisible())
				composit.getSummaryColumnsTable().setVisible(true);
			sumModel = new TSummaryTable(getSummaryColumns());
			composit.getSummaryColumnsTable().setModel(sumModel);
			for (int col = 0; col < composit.getDataColumnsTable().getColumnModel().getColumnCount(); col++) {
				composit.getSummaryColumnsTable().getColumnModel().getColumn(col).setPreferredWidth(
						composit.getDataColumnsTable().getColumnModel().getColumn(col).getPreferredWidth());
			}
			composit.getSummaryColumnsTable().validate();
			composit.getSummaryColumnsTable().repaint();
		} else
			composit.getSummaryColumnsTable().setVisible(false);

	}

	/**
	 * Like the renderer setup in create, but a cell's renderer is replaced only when its color
	 * differs from the current renderer's background, so unchanged cells keep theirs. Columns
	 * beyond the column model are skipped.
	 */
	private void painAllRowsAndCells() {
		if (List == null)
			return;

		for (int column = 0; column < List.getColumnCount(); column++) {

			boolean isNumeric = listCfg.isColumnNumeric(List.getColumnName(column));
			TCellRenderer cellRenderer = null;
			if (isNumeric || List.getColumnName(column).equalsIgnoreCase("Cardinal")) {
				cellRenderer = new TCellRenderer(JLabel.RIGHT);
			} else {
				if (List.getColumnClass(column) == Boolean.class)
					continue;
				cellRenderer = new TCellRenderer(JLabel.LEFT);
			}

			if (isNumeric
					&& !(tbl.getColumnModel().getColumn(column).getCellEditor() instanceof TCellNumberEditor))
				tbl.getColumnModel().getColumn(column).setCellEditor(TCellNumberEditor.createCellNumberEditor());

			if (List.hasDifferentColorsForRows(column)) {

				for (int row = 0; row < tbl.getRowCount(); row++) {
					cellRenderer = null;

					if (isNumeric || List.getColumnName(column).equalsIgnoreCase("Cardinal")) {
						cellRenderer = new TCellRenderer(JLabel.RIGHT);
					} else {
						if (List.getColumnClass(column) == Boolean.class)
							continue;
						cellRenderer = new TCellRenderer(JLabel.LEFT);
					}

					Color cellColor = List.getBackgroundColor(column, row);
					Color rowColor = null;

					if (tbl.getCellRenderer(row, column) instanceof TCellRenderer)
						rowColor = ((TCellRenderer) tbl.getCellRenderer(row, column)).getBackground();

					if (cellColor != null && (rowColor == null || !rowColor.equals(cellColor))) {
						cellRenderer.setBackground(cellColor);
						tbl.setCellRenderer(row, column, cellRenderer);

					}
				}
			} else {
				if (List.getBackgroundColor(column, 0) != null) {
					cellRenderer.setBackground(List.getBackgroundColor(column, 0));
				}
				if (column < tbl.getColumnModel().getColumnCount())
					tbl.getColumnModel().getColumn(column).setCellRenderer(cellRenderer);

			}
		}
	}

	private void setFiltrDescription(IDatePeriod dp, FiltrPanel filtr) {
		// Each period type gets its own text. Types not listed leave the old text. DAYS_BACK is
		// shown as today's date minus the number of days.
		switch (dp.getPeriodType()) {
		case ALL:
			filtr.setText("<Wszystko>");
			break;
		case BEGIN_AND_END:
			filtr.setText("Od " + dp.startValue().toStringFormatted("yyyy-MM-dd") + " do "
					+ dp.stopValue().toStringFormatted("yyyy-MM-dd"));
			break;
		case DAYS_BACK:
			IDateTime date = TDateTimeFactory.createDateTime();
			date.subtractDays(dp.daysBack());
			filtr.setText("Od " + date.toStringFormatted("yyyy-MM-dd"));
			break;
		case START_DAY:
			filtr.setText("Od " + dp.startValue().toStringFormatted("yyyy-MM-dd"));
			break;
		case TODAY:
			filtr.setText("<Dziś>");
			break;
		}
	}

	private void setFiltrDescription(ISelectableDataModel model, FiltrPanel filtr) {

		// For ALMOST_ALL the collection holds the left-out keys. For example, 50 keys with 3 left
		// out shows "Wybrano: 47". For ALMOST_NONE it holds the chosen keys: a single key shows
		// its value from column 0, any other count shows the number.
		switch (model.getSelection().getType()) {
		case ALL:
			filtr.setText("<Wszystko>");
			break;
		case NONE:
			filtr.setText("<Brak>");
			break;
		case ALMOST_ALL:
			filtr.setText("Wybrano: "
					+ String.valueOf(
							model.getKeyTable().length - model.getSelection().getCollecttion().size()));
			break;
		case ALMOST_NONE:
			if (model.getSelection().getCollecttion().size() != 1) {
				filtr.setText("Wybrano: " + String.valueOf(model.getSelection().getCollecttion().size()));
			} else {

				filtr.setText("Wybrano: "
						+ model.getValue((model.getSelection().getCollecttion().toArray()[0]).toString(), 0));
			}
			break;
		}

	}

	/**
	 * Updates the remembered key, selects the row and scrolls it into view. The row must be
	 * between 0 and the row count minus one.
	 */
	private void setRow(int row) {
		selectedRow = List.getKeyByRowNumber(row);
		tbl.setRowSelectionInterval(row, row);
		tbl.scrollRectToVisible(tbl.getCellRect(row, 0, true));
	}

	/**
	 * Selects the remembered key's row again. If the key has gone and rows remain, row 0 is
	 * selected. With no remembered key the table is left alone.
	 */
	private void setSelection() {

		if (selectedRow != null && List != null) {
			int selRow = List.getRowNumberByKey(selectedRow);
			if (selRow >= 0) {
				tbl.setRowSelectionInterval(selRow, selRow);
				tbl.scrollRectToVisible(tbl.getCellRect(selRow, 0, true));
			} else if (List.getRowCount() > 0) {
				tbl.setRowSelectionInterval(0, 0);
				tbl.scrollRectToVisible(tbl.getCellRect(0, 0, true));
			}
		}
	}

	/**
	 * Read-only text showing the filter's current value, next to a dots button bound to a shortcut
	 * key that opens the filter's dialog.
	 */
	private class FiltrPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private TIconedKeyButton btn = null;
		private JTextField field;
		private IVirtualKey vkey = null;

		FiltrPanel(ActionListener ValueChanged, IVirtualKey vkey, TKbdContext context, IUiToolkit toolkit) {
			this.vkey = vkey;
			this.setLayout(new BorderLayout(2, 2));
			this.setTitle("");
			this.field = new JTextField();
			this.field.setEditable(false);
			this.field.setBackground(new Color(255, 255, 224));
			this.field.setForeground(Color.BLACK);
			this.field.setHorizontalAlignment(JTextField.LEFT);

			this.btn = toolkit.createIconedKeyButton(TCommonIconResource.DOTS_24, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP);
			this.btn.setText("");
			this.btn.addActionListener(ValueChanged);
			this.btn.setVirtualKey(vkey.getKeyDefinitions(), context, vkey.getKeyText());

			this.add(field, BorderLayout.CENTER);
			this.add(btn, BorderLayout.EAST);
		}

		void setText(String text) {
			this.field.setText(text);
		}

		void setTextFieldFont(Font font) {
			this.field.setFont(font);
		}

		void setTitle(String title) {
			// The border title starts with the shortcut's key text, so users see which key opens
			// the filter.
			title = vkey.getKeyText() + " " + title;
			this.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.BLACK, 1, true), title));

		}
	}

	private class TTabMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			// A double click confirms the row, as the OK button does.
			if (e.getClickCount() == 2)
				confirm(tbl.getSelectedRow());
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}
	}

	/**
	 * A single-row model, built at construction. It holds "Razem:" in the first column, totals for
	 * the named money columns with two decimals, and a whole-number total for DocCounter. Names
	 * are matched by index against the List, so the headers must follow the List's column order.
	 */
	protected class TSummaryTable extends DefaultTableModel {
		private static final long serialVersionUID = 1L;
		private String[] cols;

		public TSummaryTable(String[] Kolumny) {
			super(Kolumny, 0);
			Object[] summary = new Object[Kolumny.length];
			for (int i = 0; i < Kolumny.length; i++) {
				if (i == 0) {
					summary[i] = "Razem:";
				} else if ("TotalNetto".equals(List.getColumnName(i))) {
					summary[i] = sumColumn(i).toStringFormatted("0.00");
				} else if ("TotalBrutto".equals(List.getColumnName(i))) {
					summary[i] = sumColumn(i).toStringFormatted("0.00");
				} else if ("TotalToPay".equals(List.getColumnName(i))) {
					summary[i] = sumColumn(i).toStringFormatted("0.00");
				} else if ("DepositSold".equals(List.getColumnName(i))) {
					summary[i] = sumColumn(i).toStringFormatted("0.00");
				} else if ("DepositReturned".equals(List.getColumnName(i))) {
					summary[i] = sumColumn(i).toStringFormatted("0.00");
				} else if ("DocCounter".equals(List.getColumnName(i))) {
					summary[i] = sumColumn(i).toStringFormatted("0");
				} else {
					summary[i] = "";
				}

			}
			this.addRow(summary);
		}

		@Override
		public boolean isCellEditable(int x, int y) {
			return false;
		}

		public void clearData() {
			while (getRowCount() > 0) {
				removeRow(0);
			}
		}

	}

	/**
	 * Renders the totals row right-aligned under the data columns.
	 */
	static class TSummaryRenderer extends DefaultTableCellRenderer {

		static final long serialVersionUID = 1L;

		/**
		 * Prosty konstruktor.
		 */
		public TSummaryRenderer() {

		}

		/**
		 * A BigDecimal is rounded half up to two places and the dot becomes a comma. For example,
		 * 12.345 gives "12,35". Any other value uses toString.
		 */
		public static String convertToString(Object arg) {
			String s;
			if (arg instanceof BigDecimal) {
				BigDecimal v = (BigDecimal) arg;
				s = v.setScale(2, BigDecimal.ROUND_HALF_UP).toString().replace('.', ',');
			} else {
				s = arg.toString();
			}
			return s;
		}

		/**
		 * Ustawia tekst komórki na podstawie wartości.
		 *
		 * @param v
		 *          wartość.
		 */
		@Override
		public void setValue(Object v) {
			setText(v.toString());
		}

		@Override
		public java.awt.Component getTableCellRendererComponent(JTable table, Object Value, boolean isSelected,
				boolean hasFocus, final int row, final int Column) {
			Component c = super.getTableCellRendererComponent(table, Value, isSelected, hasFocus, row, Column);
			((JLabel) c).setHorizontalAlignment(SwingConstants.RIGHT);

			return c;
		}
	}

	/**
	 * Same alignment and color rules as in create, except that a number editor is set on every
	 * column whose row 0 is editable, whether or not it is numeric.
	 */
	private void setValuesJustification() {
		for (int i = 0; i < List.getColumnCount(); i++) {
			boolean isNumeric = listCfg.isColumnNumeric(List.getColumnName(i));
			TCellRenderer cellRenderer = null;
			if (isNumeric || List.getColumnName(i).equalsIgnoreCase("Cardinal")) {
				cellRenderer = new TCellRenderer(JLabel.RIGHT);
			} else {
				if (List.getColumnClass(i) == Boolean.class)
					continue;
				cellRenderer = new TCellRenderer(JLabel.LEFT);
			}

			if (List.isCellEditable(0, i)) {
				tbl.getColumnModel().getColumn(i).setCellEditor(TCellNumberEditor.createCellNumberEditor());
			}
			if (List.hasDifferentColorsForRows(i)) {
				for (int row = 0; row < tbl.getRowCount(); row++) {
					cellRenderer = null;
					if (isNumeric || List.getColumnName(i).equalsIgnoreCase("Cardinal")) {
						cellRenderer = new TCellRenderer(JLabel.RIGHT);
					} else {
						if (List.getColumnClass(i) == Boolean.class)
							continue;
						cellRenderer = new TCellRenderer(JLabel.LEFT);
					}
					Color cellColor = List.getBackgroundColor(i, row);
					if (cellColor != null && (cellRenderer.getBackground() == null || !cellRenderer.getBackground().equals(cellColor))) {
						cellRenderer.setBackground(cellColor);
					}
					tbl.setCellRenderer(row, i, cellRenderer);
				}
			} else {
				if (List.getBackgroundColor(i, 0) != null) {
					cellRenderer.setBackground(List.getBackgroundColor(i, 0));
				}
				tbl.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
			}
		}
	}

	/**
	 * Accepts only this editor's two layers. The move runs through Utility.invokeLater, so when
	 * called from showProgress or hideProgress it happens in a later pass.
	 */
	private void moveLayerToFront(final JComponent layer) {

		Utility.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (layer != null && (mainLayer == layer || popupLayer == layer)) {
					progress.repaint();
					layeredPane.moveToFront(layer);
					layeredPane.repaint();
					layeredPane.revalidate();
				}
			}
		});
	}

	@Override
	public TUiBlockingListener createBlockingProgressAnimDialog(String title, int value, boolean flag) {
		if (isEmbeddedPosAdmin())
			return new TUiBlockingListener(this, value, flag, 0);
		return locUiToolkit.createBlockingProgressAnimDialog(title, value, flag);
	}

	@Override
	public void setAbortListener(BlockingListenerUiAdapter.AbortListener listener) {
		// NOP
	}

	@Override
	public void showProgress() {
		Utility.invokeLater(new Runnable() {
			@Override
			public void run() {
				popupLayer.setVisible(true);
				progress.setVisible(true);
				moveLayerToFront(popupLayer);
				locCont.repaint();
			}
		});

	}

	@Override
	public void hideProgress() {
		Utility.invokeLater(new Runnable() {
			@Override
			public void run() {
				popupLayer.setVisible(false);
				progress.setVisible(false);
				moveLayerToFront(mainLayer);
				locCont.repaint();
			}
		});
	}

	@Override
	public void setProgressValue(ProgressListener.ProgressValueType progressValueType, int value) {
		progress.setCount(value);
	}

	@Override
	public void setProgressMainDescription(String mainDescription) {
		progress.setInfo(mainDescription);
	}

	@Override
	public void setProgressStageDescription(String stageDescription) {

	}

	@Override
	public void addMessage(MessageListener.ProgressMessageLevel level, String message) {

	}

	@Override
	public boolean shouldBreak() {
		return false;
	}

	/**
	 * White text on transparent labels, so the dark popup layer shows through behind the message.
	 */
	private class ProgressPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private JLabel info = new JLabel();
		private JLabel count = new JLabel();

		private ProgressPanel() {

			setLayout(new FlowLayout(FlowLayout.CENTER, 20, 20));

			setOpaque(true);
			setBackground(new Color(0, 0, 0, 0));

			JLabel label = new JLabel("<html><b><u>Trwa aktualizacja danych</u></b></html>");
			label.setOpaque(true);
			label.setBackground(new Color(0, 0, 0, 0));
			label.setForeground(new Color(255, 255, 255));
			label.setFont(label.getFont().deriveFont(20f));

			JPanel temp = new JPanel(new GridBagLayout());
			temp.setOpaque(true);
			temp.setBackground(new Color(0, 0, 0, 0));
			temp.add(label, new GridBagConstraints());

			info.setOpaque(true);
			info.setBackground(new Color(0, 0, 0, 0));
			info.setForeground(new Color(255, 255, 255));
			info.setFont(label.getFont().deriveFont(14f));
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = 1;
			temp.add(info, c);

			count.setOpaque(true);
			count.setBackground(new Color(0, 0, 0, 0));
			count.setForeground(new Color(255, 255, 255));
			count.setFont(label.getFont().deriveFont(14f));
			GridBagConstraints c2 = new GridBagConstraints();
			c2.gridy = 2;
			temp.add(count, c2);

			add(temp);
		}

		private void setCount(final int count) {
			Utility.invokeLater(new Runnable() {
				@Override
				public void run() {
					
				}
			});

		}

		private void setInfo(final String info) {
			Utility.invokeLater(new Runnable() {
				@Override
				public void run() {
					
				}
			});

		}
	}

	/**
	 * Lets the user type only characters that keep the text matching a row in the sorted column,
	 * and selects that row. For example, if "Ko" matches and "Kox" does not, typing x is dropped
	 * and the text stays "Ko". Deletion is not overridden.
	 */
	private class ADocument extends PlainDocument {

		private JTextField field;
		private static final long serialVersionUID = 1L;

		public ADocument(JTextField fld) {
			field = fld;
		}

		public void insertString(int pos, String text, AttributeSet attributeSet) {
			if (text == null) {
				return;
			}

			// The candidate text is built by inserting at pos into the field's current text,
			// before the document changes.
			String oldString = field.getText();
			StringBuffer newString = new StringBuffer(oldString);
			newString.insert(pos, text);

			int row = List.searchInColumn(List.getSortedColumn(), newString.toString(), false);
			if (row == -1)
				return;
			try {
				super.insertString(pos, text, attributeSet);
				setRow(row);

			} catch (BadLocationException e) {
				e.printStackTrace();
				locUiToolkit.getLog().logEvent(Level.INFO, "", e);
			}
		}
	}
	
}
