/*
 * Extends JTable for a model that must implement ITableModelExtended. The table installs its own
 * MultiRowTableHeader, which builds its preferred height from the per-level heights kept here. An
 * optional header listener turns a single left click into a model sort followed by a rebuild of
 * the header UI. Renderers set for single cells win over column renderers, decimal columns are
 * shown as formatted strings, and writes, model changes and key bindings are adjusted to keep the
 * selection, notify registered listeners and change what Enter and Tab do.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Rozszerzona klasa JTable obslugujaca model ITableModelExtended,
 * <br>
 *               wielopoziomowy naglowek, sortowanie po kliknieciu naglowka
 * <br>
 *               oraz renderery ustawiane dla pojedynczych komorek.
 */
public class JTableExtended extends JTable {

	static final long serialVersionUID = 1;

	/**
	 * Number of header levels above the first; nonstandardheight holds headerlevel + 1 entries,
	 * one per level, where -1 means the level takes an equal share of the default header height.
	 */
	int headerlevel = 0;
	int[] nonstandardheight = null;

	/**
	 * Header listener installed by setOwnSortin; sortedCol holds the model index of the last
	 * sorted column, -1 before any sort.
	 */
	MouseAdapter sorter = null;
	int sortedCol = -1;
	MultiRowTableHeader multiRowTableHeader = null;
	boolean boldForSortedColumn = false;
	boolean disableSortWhenEditing = false;
	Border standardHeaderBorder = null;
	Border sortedHeaderBorder = null;

	/**
	 * Renderers keyed by Point(x = view column, y = view row), looked up before the normal column
	 * renderer.
	 */
	private Map<Point, TableCellRenderer> rowColToRendererMap = null;

	/**
	 * Mozliwosc utrwalenia aktualnie wybranego wiersza mimo zmiany danych,
	 * po zmianie wywoluje setRowSelectionInterval(minIdx, maxIdx).
	 */
	private boolean isRowSelectionPersistent = false;
	
	// Inne komponenty moga dodac sobie ChangeListner, by odswiezac sie po zmianie w tabeli
	private List<TableExtendedChangeListner> changeListners = new ArrayList<TableExtendedChangeListner>();

	// kierunek sortowania do rysowanej strzalki sortowanej kolumny
	private int paintSortDirection = 1;
	
	ISpecialColumnDelimiter columnDelimiter = null;
	
	
	public void setColumnDelimiter(ISpecialColumnDelimiter columnDelimiter) {
		this.columnDelimiter = columnDelimiter;
	}


	public int getPaintSortDirection() {
		return paintSortDirection;
	}


	public void setPaintSortDirection(int paintSortDirection) {
		this.paintSortDirection = paintSortDirection;
	}


	public void setRowSelectionPersistent(boolean isRowSelectionPersistent) {
		this.isRowSelectionPersistent = isRowSelectionPersistent;
	}


	public void pack() {
		getTableHeader().revalidate();
		getTableHeader().repaint();
		revalidate();
		repaint();
	}

	/**
	 * Takes a view column index and converts it to the model index, so the sort still hits the
	 * right data after columns are dragged. Skipped while a cell editor is open if
	 * disableSortWhenEditing is set.
	 */
	public void sortByColAtPoint(int col){
		if (disableSortWhenEditing && isEditing()) return;
		sortedCol = getColumnModel().getColumn(col).getModelIndex();
		((ITableModelExtended) getModel()).sortByColumnNr(sortedCol);
		refreshColumn();
	}

	
	/**
	 * Installs a fresh header UI before revalidating and repainting both header and table.
	 */
	public void refreshColumn(){
		if (multiRowTableHeader != null)
			multiRowTableHeader.updateUI();
		pack();
	}
	
	public JTableExtended() {

		super();
		rowColToRendererMap = new HashMap<Point, TableCellRenderer>();
		this.headerlevel = 0;
		// One header level whose height -1 means the default height is used.
		this.nonstandardheight = new int[1];
		this.nonstandardheight[0] = -1;
		setHeaderBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		setSortedHeaderBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	}

	public JTableExtended(ITableModelExtended dm, int headerlevel) {

		super(dm);
		rowColToRendererMap = new HashMap<Point, TableCellRenderer>();
		this.headerlevel = headerlevel;
		this.nonstandardheight = new int[this.headerlevel + 1];
		setHeaderBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		setSortedHeaderBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		int i;
		for (i = 0; i < this.nonstandardheight.length; i++)
			this.nonstandardheight[i] = -1;

	}

	@Override
	public void setModel(TableModel dataModel) {
		super.setModel(dataModel);
	}

	 /**
	  * The key is Point(column, row), matching the lookup in getCellRenderer; the renderer is
	  * bound to that view position, not to the data, so after a sort it draws whatever row lands
	  * there.
	  */
	 public void setCellRenderer(int destRow, int destColumn, TableCellRenderer cellRenderer) {
		    Point p = new Point(destColumn, destRow);
		    rowColToRendererMap.put(p, cellRenderer);
		  }

	public TableCellRenderer getCellRenderer(int row, int column) {
		TableCellRenderer tr = null;
		Point p = new Point(column, row);
		tr = rowColToRendererMap.get(p);
		if (tr != null) {
			return tr;
		}
		return super.getCellRenderer(row, column);
	}

	
	// wlacza lub wylacza wlasne sortowanie po kliknieciu w naglowek
	public void setOwnSortin(boolean showOwnSorting){
		// Each true call creates and adds a new listener and keeps only the newest in sorter, so
		// false removes just that one.
		if (showOwnSorting) {
			sorter = new LocMouseAdapter();
			getTableHeader().addMouseListener(sorter);
		} else //usuwa tylko gdy sortowanie bylo ustawione
			if (sorter != null)
				getTableHeader().removeMouseListener(sorter);
	}
	
	public void repaint() {
		super.repaint();

	}

	public void revalidate() {
		super.revalidate();
	}

	/**
	 * Replaces JTable's default header with a MultiRowTableHeader linked back to this table, so it
	 * can read header levels and heights.
	 */
	protected JTableHeader createDefaultTableHeader() {
		multiRowTableHeader = new MultiRowTableHeader(columnModel);
		multiRowTableHeader.setTable(this);
		return multiRowTableHeader;
	}

	/**
	 * level must lie between 0 and headerlevel; a value >= 0 fixes that level's height in pixels,
	 * and -1 restores the equal share.
	 */
	public void setNonStandardHeaderHeight(int height, int level) {
		nonstandardheight[level] = height;
	}

	public int getNonStandardHeaderHeight(int level) {
		return nonstandardheight[level];
	}

	/**
	 * The column index goes unchanged to the model, both for the decimal check and for the read.
	 * For a decimal column a BigDecimal comes back formatted with the pattern ###,##0.00, any
	 * other non-null value as its toString(), and only null falls through to the normal JTable
	 * lookup.
	 */
	public Object getValueAt(int row, int column) {

		if (((ITableModelExtended)getModel()).getBasicColumn(column).isDecimalSeparator()) {
			Object obj = getModel().getValueAt(row, column);
			String retStr = null;
			if (obj != null) {
				retStr = obj.toString();
				if (obj instanceof BigDecimal) {
					retStr = TNumbersFactory.createNumber((BigDecimal) obj).toStringFormatted("###,##0.00");
				}
			}
			if (retStr != null)
				return retStr;
		}

		return super.getValueAt(row, column);
	}

	/**
	 * Keeps the selection across the write. The old row is restored only if it still exists, and
	 * the column falls back to the edited one when none was selected: editing cell (3, 2) with
	 * nothing selected leaves column 2 selected.
	 */
	public void setValueAt(Object val, int row, int column) {
		
		int selectedRow = getSelectedRow();
		int selectedColumn = getSelectedColumn();
		
		if (selectedColumn==-1)
			selectedColumn = column;
		
		super.setValueAt(val, row, column);
		
		if (selectedRow >= 0 && getModel().getRowCount()>selectedRow)
			setRowSelectionInterval(selectedRow, selectedRow);

		if (getModel().getColumnCount()>selectedColumn)
			setColumnSelectionInterval(selectedColumn, selectedColumn);
		
	}

	/**
	 * Resets every level's custom height to -1, so heights set earlier are lost and must be set
	 * again after this call.
	 */
	public void setHeaderlevel(int headerlevel) {
		this.headerlevel = headerlevel;
		this.nonstandardheight = new int[this.headerlevel + 1];
		for (int i = 0; i < this.nonstandardheight.length; i++)
			this.nonstandardheight[i] = -1;
	}

	public int getHeaderlevel() {
		return this.headerlevel;
	}

	public void setBoldForSorted(boolean ss) {
		boldForSortedColumn = ss;
		pack();
	}

	public void setHeaderBorder(Border b) {
		standardHeaderBorder = b;
	}

	public void setSortedHeaderBorder(Border b) {
		sortedHeaderBorder = b;
	}
	
	public boolean isDisableSortingWhenEditing() {
		return disableSortWhenEditing;
	}

	public void setDisableSortingWhenEditing(boolean disableSortWhenEditing) {
		this.disableSortWhenEditing = disableSortWhenEditing;
	}

	public void setCellEditingOnEnterRelease() {
		setCellEditingOnEnterRelease(null);
	}

	/**
	 * Przechwycenie entera na JTable: wcisniecie entera nie robi nic, a jego puszczenie konczy edycje.
	 * Jezeli akcja nie jest podana, to podstawiana jest akcja konczaca edycje komorki.
	 * 
	 */
	public void setCellEditingOnEnterRelease(Action overrideFinishAction) {
		// Both bindings go into the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, where JTable keeps its
		// own Enter action, so mapping the press to an empty action replaces that default instead
		// of adding to it.
		String hackjustenter = "PustaAkcja";
		String finishEditAction = "KoniecEdit";
		getActionMap().put(hackjustenter, new AbstractAction() {

			private static final long serialVersionUID = 1L;
			// pusta akcja, wylacza tylko domyslna akcje
			public void actionPerformed(ActionEvent e) {
			}
		});
		// Podstawienie akcji pustej pod wcisniecie Entera z klawiatury
		getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), hackjustenter);
		
		if (overrideFinishAction!=null){
			getActionMap().put(finishEditAction, overrideFinishAction);
		}else{
			// akcja domyslna: zakonczenie edycji komorki
			getActionMap().put(finishEditAction, new AbstractAction() {
	
				private static final long serialVersionUID = 1L;
	
				public void actionPerformed(ActionEvent e) {
	
					// getCellEditor() is null when no cell is being edited, so releasing Enter
					// then does nothing.
					if (getCellEditor() != null)
						getCellEditor().stopCellEditing();
				}
			});
		}
		// true selects the key-release stroke, paired with the press binding above.
		getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), finishEditAction);
	}
	

	class LocMouseAdapter extends MouseAdapter {

		public void mouseClicked(MouseEvent e) {

			// Double clicks are ignored so that one click sorts once; columnAtPoint gives -1 when
			// the click lies past the last column.
			if (e.getClickCount() > 1)
				return;
			else
				switch (e.getButton()) {
				case MouseEvent.BUTTON1: {
					int col = columnAtPoint(e.getPoint());
					if (col != -1)
						sortByColAtPoint(col);
					break;
				}
				}
		}
	}
	
	// zachowuje zaznaczenie wiersza i kolumny po zmianie danych w modelu
	@Override
	public void tableChanged(TableModelEvent e) {
		// curRow and curCol become the lowest and highest selected row indices (curCol is a row,
		// not a column). With persistence off both stay 0, so neither restore branch acts and the
		// last-row fallback cannot trigger.
		int curRow=0;
		int curCol=0;
		int colSelected = getSelectedColumn();
		
		if (isRowSelectionPersistent) {
			
			 curRow = getSelectionModel().getMinSelectionIndex();
			 curCol = getSelectionModel().getMaxSelectionIndex();
		}
	 	
		super.tableChanged(e);
		// changeListners can still be null here, because JTable's constructor calls setModel,
		// which calls tableChanged before this class's field initializers run.
		if (changeListners != null)
			notifyTableExtendedChangeListners();
		
		// Example with persistence on: rows 5..7 are selected and a deletion leaves 6 rows, so 7
		// is out of range and the last row, 5, is selected. An empty selection gives -1 for both,
		// so no row is restored.
		if (getRowCount()>curRow && getRowCount()>curCol){
			if (isRowSelectionPersistent && curRow >= 0 && curCol >= 0) 
				setRowSelectionInterval(curRow, curCol);
			if (isRowSelectionPersistent && (colSelected >= 0) && (colSelected <getModel().getColumnCount()))
				setColumnSelectionInterval(colSelected, colSelected);
		} else //usuniete a trzeba cos zaznaczyc to zaznacz ostatni
			if (getRowCount()!=0)
				setRowSelectionInterval(getRowCount()-1, getRowCount()-1);
	}
	
	/**
	 * Klawisz TAB przenosi fokus do nastepnego komponentu poza tabela.
	 */
	public void setTabAsExitFromTable(){
			// Bound in WHEN_FOCUSED only, so Tab leaves the table only while the table itself has
			// focus; focus moves in the current traversal order.
			final AbstractAction tabAction = new AbstractAction() {				
				public void actionPerformed(ActionEvent e) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
				}
			};
			getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tabOut");
			getActionMap().put("tabOut", tabAction);
		
	}
	
	/**
	 * Powiadamia wszystkich zarejestrowanych sluchaczy (patrz addTableExtendedChangeListner) o zmianie w tabeli
	 */
	private void notifyTableExtendedChangeListners(){
		// Listeners are called in registration order, after JTable has processed the model event.
		for (TableExtendedChangeListner fl : changeListners )
			fl.tableChanged( );
	}
	
	/**
	 * Duplicates are allowed: a listener added twice is called twice, and one remove call drops
	 * only its first occurrence.
	 */
	public void addTableExtendedChangeListner(TableExtendedChangeListner newTableChangedListner ){
		changeListners.add(newTableChangedListner);
	}

	public void removeTableExtendedChangeListner(TableExtendedChangeListner newTableChangedListner ){
		changeListners.remove(newTableChangedListner);
	}

	public interface TableExtendedChangeListner{
		public void tableChanged();
	}
	
	/**
	 * Asks the delimiter about the view column's header name; without a delimiter no column is
	 * special. MultiRowTableHeader forwards its own queries here.
	 */
	public boolean isColumnSpecialDelimiter(int col){
		if (columnDelimiter != null)
			return columnDelimiter.isColumnSpecial(getColumnName(col));
		else
			return false;
	}
	
	public static interface ISpecialColumnDelimiter {
		boolean isColumnSpecial(String columnName);
	}
}
