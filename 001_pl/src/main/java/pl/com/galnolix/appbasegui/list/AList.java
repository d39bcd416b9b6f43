/*
 * Presents a filtered, sorted view of the rows held in the buffer returned by getBuffer(), as a
 * Swing table model. ViewTab holds index records that point at buffer row numbers and carry a
 * check flag. Filtr rebuilds ViewTab by passing buffer rows through id exclusion, property,
 * category, show-id, column and access-level stages, then sorts by the current sort column and
 * fires a data change. When the cardinal and checks flags are set, an ordinal column and a
 * check-box column are put in front, and columnOffset shifts the remaining view columns onto
 * buffer columns through ListToBufferColumns.
 */
package pl.com.galnolix.appbasegui.list;

import java.awt.Color;
import java.awt.EventQueue;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appbasegui.list.ui.JColumnList;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TNewColumnFiltrTab;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.JBasicColumn;

public abstract class AList extends AbstractTableModel implements IList
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Built lazily by getAvailableColumns from every buffer column name, each with width 100, and
	 * kept after that.
	 */
	protected JColumnList avColList = null;
	protected boolean cardinal = false;
	protected boolean checks = false;
	/**
	 * Maps column names to view column positions, including columnOffset; only setColumns fills
	 * it, so getColumnNrByName returns -1 until that has run.
	 */
	protected Map <String, Integer> colNameToPosition = new HashMap <String, Integer>();
	/**
	 * Number of leading synthetic columns (0, 1 or 2), set by setColumnOffset; view column c at or
	 * past the offset uses mapping key c - columnOffset.
	 */
	protected int columnOffset = 0;	
	/**
	 * View row index of the last checked record, used in single-choice mode; findLastCheckedItem
	 * sets it to -1 when no row is checked.
	 */
	protected int lastCheckedItem = 0;
	/**
	 * Keys are view positions counted after the synthetic columns, values are buffer column
	 * indices; getColumnCount adds its size to columnOffset.
	 */
	protected Map<Integer, Integer> ListToBufferColumns = new HashMap<Integer, Integer>();
	protected boolean listReadOnly = true;
	protected boolean canBeEmptySelection = false;
	protected boolean oneFromMany = false;
		
	/**
	 * Shallow copy: both lists then share the same record objects, so a check set through one list
	 * shows in the other.
	 */
	protected static void copyArrayToArray(List<IIndexRec> lv_dst,
			List<IIndexRec> lv_src) {
		lv_dst.clear();
		for (int i = 0; i < lv_src.size(); i++)
			lv_dst.add(lv_src.get(i));
	}
	
	protected IList.IListChoiceAcceptor acceptor = null;	
	protected ITableDataChangeListener locTableChangeListener = null;
	/**
	 * Keyed by buffer row number, not view position, so checks survive re-filtering and
	 * re-sorting, which both move rows.
	 */
	private Map<Integer, Boolean> tempCheckMap = new HashMap<Integer, Boolean>(); //sprawdzenie co zaznaczone
	/**
	 * Column filters grouped per column; every entry in every group must accept a row for it to
	 * stay visible.
	 */
	protected TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();

	/**
	 * A row whose id is in any of these containers is dropped before any other stage runs.
	 */
	protected List<IDbIdDataFilter.IDbIdFilterContainer> excludeDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
	/**
	 * When non-empty, a row stays only if its id is in at least one container; an empty list
	 * places no restriction.
	 */
	protected List<IDbIdDataFilter.IDbIdFilterContainer> showDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
	
	protected IListConfig locListConfig = null;
	/**
	 * An empty sort column makes getComparator return JDoNothingComparator, so rows keep buffer
	 * order.
	 */
	protected String locSortColumn = "";
	protected boolean locAscending = true;
	protected IUdrIdFactory idFact = null;

	/**
	 * Filtr replaces it with a new list; sortByColumn and the check methods change it in place.
	 */
	protected List<IIndexRec> ViewTab = new ArrayList<IIndexRec>();

	protected AList(IListConfig locListConfig) {
		this.locListConfig = locListConfig;
	}

	protected AList(IListConfig locListConfig, IUdrIdFactory idFact) {
		this.locListConfig = locListConfig;
		this.idFact = idFact;
	}

	public void applyCategoryFilter() {
		Filtr(true, "", null, "", IList.ListFilterType.CATEGORY);
	}

	public void applyPropertyFilter() {
		Filtr(true, "", null, "", IList.ListFilterType.PROPERTY);
	}
	
	/**
	 * The comparator for the column defaults to case-insensitive string order, so numbers compare
	 * as text: value "10" against filter "9" gives cmp < 0, and GT rejects it. CONTAINS skips the
	 * comparator and does an uppercase substring test. A type not handled below returns false.
	 */
	protected boolean isAcceptableValue(String column, String value,
			String filtrValue, ITableColumnFilter.ColumnFilterConditionType type) {
		
		int cmp = this.getComparator(column).compare(value, filtrValue);
		switch (type) {
		case EQ:
			if (cmp == 0) {
				return true;
			}
			break;
		case NOTEQ:
			if (cmp != 0) {
				return true;
			}
			break;
		case GT:
			if (cmp > 0) {
				return true;
			}
			break;
		case GTE:
			if (cmp >= 0) {
				return true;
			}
			break;
		case LT:
			if (cmp < 0) {
				return true;
			}
			break;
		case LTE:
			if (cmp <= 0) {
				return true;
			}
			break;
		case CONTAINS:
			if (value.toUpperCase().contains(filtrValue.toUpperCase())) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Tests one buffer row against the same stages Filtr uses, in this order: exclude ids, active
	 * properties, category, show ids, access level, column filters. It returns false at the first
	 * stage that rejects the row.
	 */
	public boolean CheckByFiltr(int lv_actRecord) {
		UdrIdentifier id = this.getBuffer().getId(lv_actRecord);

		for (int i = 0; i < excludeDbIdFilterTab.size(); i++) {
			if (excludeDbIdFilterTab.get(i).containsId(id))
				return false;
		}	
		
		if (this.isTypeActive()) {
			for (int p=0; p<this.getPropertyFilterList().getPropertyCount(); ++p) {
				ICentralPropertyDef prd = this.getPropertyFilterList().getProperty(p);
				if(prd.isActive())
					if (!this.getBuffer().isPropertyCorrect(lv_actRecord, prd)) return false;
			}
		}

		if(this.isCategoryActive())
			if (!checkByCategory(id)) return false; 		
				
		
		// Any one matching container is enough; an empty or null list skips this test.
		if ((showDbIdFilterTab != null) && (showDbIdFilterTab.size() > 0)) {
			boolean exists = false;
			for (int i = 0; i < showDbIdFilterTab.size(); i++) {
				if (showDbIdFilterTab.get(i).containsId(
						this.getBuffer().getId(lv_actRecord))) {
					exists = true;
					break;
				}
			}
			// jesli nie znaleziono recordu
			if (!exists)
				return false;
		}
		
		if(!this.checkByAccessLevel(id)) return false;
				
		
		// Each entry of each column group must accept the row's value, converted with toString, so
		// filters combine with AND.
		for (int Col = 0; Col < ColumnFiltrTab.getCount(); Col++) {
			for (int Rec = 0; Rec < ColumnFiltrTab.getColumnFiltrByIndex(Col)
					.getCount(); Rec++) {

				String lv_column = "";
				String lv_value = "";
				ITableColumnFilter.ColumnFilterConditionType lv_type = null;

				lv_column = ColumnFiltrTab.getColumnFiltrByIndex(Col)
						.getColumn();
				lv_value = ColumnFiltrTab.getColumnFiltrByIndex(Col)
						.getFiltrRecByIndex(Rec).getValue();
				lv_type = ColumnFiltrTab.getColumnFiltrByIndex(Col)
						.getFiltrRecByIndex(Rec).getType();

				if (!isAcceptableValue(lv_column, this.getBuffer().getValueAt(lv_actRecord, lv_column).toString(),
						lv_value, lv_type))
					return false;

			}
		}

		return true;

	}

	public abstract boolean checkByAccessLevel(UdrIdentifier id);
	
	public abstract boolean checkByCategory(UdrIdentifier id);	

	/**
	 * Hook that runs after Filtr installs the new view, inside the block synchronized on ViewTab;
	 * it does nothing here.
	 */
	protected void checkCorrection()
	{
		//dodatkowe przemiany dzialajace na korekcie	
	}
	
	/**
	 * Returns early when there are no column filters, which avoids a full refilter.
	 */
	public void clearAllColumnFilters() {
		if (ColumnFiltrTab.getCount() == 0)
			return;
		ColumnFiltrTab.clear();
		Filtr(true, "", null, "", IList.ListFilterType.ALL);
	}

	/**
	 * Identity mapping: view column i shows buffer column i.
	 */
	protected void clearColumnMapping() 
	{
		ListToBufferColumns.clear();
		for (int i= 0; i < this.getBuffer().getColumnCount(); i++) {
			ListToBufferColumns.put(i, i);
		}
	}
	
	/**
	 * Maps each available column that exists in the buffer, and diff closes the gaps left by
	 * missing names. Example: available A, X, B with X absent: A goes to key 0, X raises diff to
	 * 1, B at i=2 goes to key 1.
	 */
	public void clearColumnsHiding() {
		ListToBufferColumns.clear();
		int diff = 0;
		for (int i = 0; i < this.getAvailableColumns().getList().size(); i++) {
			int BufferColumnNr = this.getBufferColumnNrByName(this
					.getAvailableColumns().getList().get(i).getName());
			if (BufferColumnNr != -1) {
				ListToBufferColumns.put(i - diff, BufferColumnNr);
			} else
				diff++;
		}
		this.fireTableStructureChanged();
	}

	public void clearDbIdFilter() {
		excludeDbIdFilterTab.clear();
		showDbIdFilterTab.clear();
		Filtr(true, "", null, "", IList.ListFilterType.ALL);
	}

	/**
	 * Refilters only when the column actually had filters to remove.
	 */
	public void clearFiltersForColumn(String _column) {
		if (!ColumnFiltrTab.removeColumn(_column))
			return;
		Filtr(true, "Name", null, "", IList.ListFilterType.ALL);
	}

	/**
	 * Records only the checked rows; a row missing from the map counts as unchecked.
	 */
	protected void copyChecksToTemporaryStore(List<IIndexRec> source) {
		tempCheckMap.clear();
		for (int i = 0; i < source.size(); i++) {
			if (source.get(i).isChecked())
				tempCheckMap.put(source.get(i).getRowNo(), true);
		}
	}
	
	/**
	 * Fires no table event, so the caller must refresh the display.
	 */
	public void deSelectAll() {
		for (int i = 0; i < ViewTab.size(); i++) {
			if (ViewTab.get(i).isChecked()) {
				ViewTab.get(i).setCheck(false);
			}
		}
	}

	/**
	 * Drops the id filters and the listener and unregisters this model from the buffer's change
	 * listeners.
	 */
	public void dispose() {
		excludeDbIdFilterTab.clear();
		showDbIdFilterTab.clear();
		
		locTableChangeListener = null;
		this.getBuffer().removeChangeListener(this);
	}

	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer _container) {
		excludeDbIdFilterTab.add(_container);
		Filtr(true, "", null, "", IList.ListFilterType.EX_ID);
	}

	/**
	 * Every stage copies b into the scratch list bufTab and then rebuilds b from the records it
	 * accepts.
	 */
	protected void Filtr(boolean _applyAllFilters, String _column,
			ITableColumnFilter.ColumnFilterConditionType _type, String _value,
			IList.ListFilterType _filterType) {

		// The entries are filtered through a series of tests,
		// each stage keeps only the records accepted by the previous one

		{
			ArrayList<IIndexRec> bufTab = new ArrayList <IIndexRec>();
			// wszystkie filtry kolumn sa zawsze nakladane od nowa
			boolean applyAllFilters = true;
			// applyAllFilters is fixed to true, so loopStop is the number of column groups and
			// _filterType becomes ALL. Every stage therefore runs, whatever the arguments say.
			int loopStop = 0;

			if (applyAllFilters == false) {
				loopStop = 1;
			} else {
				loopStop = ColumnFiltrTab.getCount();
			}
			if (applyAllFilters == true) {
				_filterType = IList.ListFilterType.ALL;
			}

			List<IIndexRec> b = new ArrayList<IIndexRec>();

			// Captures the current checks before ViewTab is replaced, so each new JIndexRec can
			// take its check from its buffer row number.
			copyChecksToTemporaryStore(ViewTab);
			
			// First stage: every buffer row whose id is in no exclude container, carrying over its
			// previous check.
			for (int i = 0; i < this.getBuffer().getRowCount(); i++) {
				// exclude id filter
				boolean addIt = true;
				for (int j = 0; j < excludeDbIdFilterTab.size(); j++) {
					if (excludeDbIdFilterTab.get(j).containsId(
							this.getBuffer().getId(i))) {
						addIt = false;
						break;
					}
				}
				if (addIt){
					boolean chkmap = false;
					if (tempCheckMap.get(i)!=null) chkmap = true;
					b.add(new JIndexRec(i,chkmap));	
				}
			}

			// The property stage runs only when isTypeActive(); a row survives only if it passes
			// every active property.
			if ((((_filterType == ListFilterType.ALL) || (_filterType == ListFilterType.PROPERTY)) 
				&& (this.isTypeActive()))) {

				copyArrayToArray(bufTab, b);
				b.clear();

				for (int i = 0; i < bufTab.size(); i++) {
					boolean addIt = true;
					for (int p = 0; p < this.getPropertyFilterList().getPropertyCount(); p++) {
						ICentralPropertyDef prd = this.getPropertyFilterList().getProperty(p);
						if (prd.isActive()) 
						if (!this.getBuffer().isPropertyCorrect(bufTab.get(i).getRowNo(),prd)) {
								addIt = false;
								break;
							}
					}
					if (addIt)
						b.add(bufTab.get(i));

				}
			}
			
			// The category stage is handed to the subclass with the scratch and working lists, and
			// it runs for every filter type.
			filtrByCategory(bufTab, b);
			

			if ((showDbIdFilterTab != null) && (showDbIdFilterTab.size() > 0) && 
				((_filterType==ListFilterType.ALL) || (_filterType==ListFilterType.SHOW_ID))) {

				copyArrayToArray(bufTab, b);
				b.clear();

				for (int i = 0; i < bufTab.size(); i++) {
					boolean exists = false;
					for (int j = 0; j < showDbIdFilterTab.size(); j++) {
						if (showDbIdFilterTab.get(j).containsId(
								this.getBuffer().getId(bufTab.get(i).getRowNo()))) {
							exists = true;
							break;
						}
					}
					// jesli znaleziono recordu
					if (exists)
						b.add(bufTab.get(i));
				}
			}

			// Narrows b once for each stored entry of each column group, so two filters on one
			// column, such as GTE "a" and LTE "m", give a range.
			for (int i = 0; i < loopStop; i++) {

				int loopStop1 = 0;

				if (applyAllFilters == false) {
					loopStop1 = 1;
				} else {
					loopStop1 = ColumnFiltrTab.getColumnFiltrByIndex(i)
							.getCount();
				}

				for (int j = 0; j < loopStop1; j++) {

					if (applyAllFilters == true) {
						// The stored filter values overwrite the method's _column, _value and
						// _type arguments.
						_column = ColumnFiltrTab.getColumnFiltrByIndex(i)
								.getColumn();
						_value = ColumnFiltrTab.getColumnFiltrByIndex(i)
								.getFiltrRecByIndex(j).getValue();
						_type = ColumnFiltrTab.getColumnFiltrByIndex(i)
								.getFiltrRecByIndex(j).getType();
					}

					bufTab.clear();
					copyArrayToArray(bufTab, b);
					b.clear();

					for (int k = 0; k < bufTab.size(); k++) {
						if (isAcceptableValue(_column, this.getBuffer().getValueAt(bufTab.get(k).getRowNo(),_column).toString(), _value, _type)) 
							b.add(bufTab.get(k));
					}

				}
			}
			

			// The access-level stage is handed to the subclass, after the column filters.
			this.filtrByAccessLevel(bufTab, b);

			bufTab.clear();

			// Collections.sort is stable, so with an empty sort column the do-nothing comparator
			// keeps the filtered buffer order.
			Collections.sort(b, getComparator(locSortColumn, locAscending));

			// Rows have moved, so in single-choice mode lastCheckedItem must point at the new
			// position of the checked row.
			if (oneFromMany)
				findLastCheckedItem(b);

			// przypisz tablice z danymi
			synchronized (ViewTab) {
				ViewTab = b;
				this.checkCorrection();
			}

			fireTableDataChanged();

		}
	}


	public abstract void filtrByAccessLevel(ArrayList<IIndexRec> userIndexTab, List<IIndexRec> view);
	
	public abstract void filtrByCategory(ArrayList<IIndexRec> userIndexTab, List<IIndexRec> view);
	
	public TVEColumnsEditor.IColumnList getAvailableColumns() {
		if (avColList == null) {
			avColList = new JColumnList();
			for (int i = 0; i < this.getBuffer().getColumnCount(); i++) {
				TVEColumnsEditor.Column column = new TVEColumnsEditor.Column(this.getBuffer().getColumnName(i),
						100);
				avColList.addColumn(column);
			}
		}
		return avColList;
	}

	public Color getBackgroundColor(int value, int _col) {
		return null;
	}

	/**
	 * Header captions for the two synthetic columns; other columns take the mapped buffer column
	 * name.
	 */
	public IBasicColumn getBasicColumn(int column) {
		if (this.cardinal && column == 0) {
			return new JBasicColumn(new ArrayList<>(),new ArrayList<>(),"Lp.",false);
		}

		if (((this.checks && this.cardinal && column == 1) || (this.checks && !this.cardinal && column == 0))) {
			return new JBasicColumn(new ArrayList<>(),new ArrayList<>(),"Wybierz",false);
		}

		String colName = this.getColumnName(column);
		return new JBasicColumn(new ArrayList<>(),new ArrayList<>(),colName,false);
	}

	/**
	 * Case-insensitive linear search over the buffer column names; returns -1 when absent.
	 */
	protected int getBufferColumnNrByName(String column) {
		for (int i = 0; i < this.getBuffer().getColumnCount(); i++) {
			if (this.getBuffer().getColumnName(i).equalsIgnoreCase(column)) return i;
		}
		return -1;
	}

	/**
	 * Ids come out in the current view order.
	 */
	public UdrIdentifier[] getCheckedItems() {		
		UdrIdentifier [] tmp = new UdrIdentifier[0] ;
		return this.getCheckedItemsList().toArray(tmp);
	}

	/**
	 * Always reads buffer column 0, whatever the view column mapping is.
	 */
	public List<String> getCheckedItemsDescription() {		
		List<String> lv_list = new ArrayList<String>();
		for (int lv_counter = 0; lv_counter < ViewTab.size(); lv_counter++) 
		{
			if (ViewTab.get(lv_counter).isChecked())
				lv_list.add(this.getBuffer().getValueAt(ViewTab.get(lv_counter).getRowNo(),0).toString());
		}
		return lv_list;
	}
	
	public List<UdrIdentifier> getCheckedItemsList() {		
		List<UdrIdentifier> lv_list = new ArrayList<UdrIdentifier>();
		for (int lv_counter = 0; lv_counter < ViewTab.size(); lv_counter++) 
		{
			if (ViewTab.get(lv_counter).isChecked())
				lv_list.add(this.getBuffer().getId(ViewTab.get(lv_counter).getRowNo()));
		}
		return lv_list;
	}

	/**
	 * The synthetic columns report fixed types; other columns report the class of their mapped
	 * buffer column.
	 */
	public Class<?> getColumnClass(int column) {
		if (cardinal && column == 0)
			return BigDecimal.class;
		if (((checks && cardinal && column == 1) || 
				(checks && !cardinal && column == 0)))
			return Boolean.class;
		return this.getBuffer().getColumnClass(ListToBufferColumns.get(column-columnOffset));
		
	}

	public int getColumnCount() {
		return columnOffset + ListToBufferColumns.size();
	}

	/**
	 * Returns 1 when the column is the current ascending sort column, -1 when descending, 0
	 * otherwise; names compare case-insensitively.
	 */
	public int getColumnDataOrdering(int column) {
		if (this.getColumnName(column).equalsIgnoreCase(locSortColumn)
				&& locAscending)
			return 1;
		if (this.getColumnName(column).equalsIgnoreCase(locSortColumn)
				&& !locAscending)
			return -1;
		return 0;
	}

	/**
	 * Returns a fixed marker string when a view column has no buffer mapping, instead of failing.
	 */
	public String getColumnName(int column) {
		if (cardinal && column == 0)
			return "Cardinal";
		if (((checks && cardinal && column == 1) || 
				(checks && !cardinal && column == 0)))		
			return "Checks";
		Integer colNr = ListToBufferColumns.get(column - columnOffset);
		if (colNr == null)
			return "bladmapowania";
		return this.getBuffer().getColumnName(colNr);
	}

	public int getColumnNrByName(String _colName) {
		if (colNameToPosition.get(_colName) != null)
			return colNameToPosition.get(_colName);
		return -1;
	}

	/**
	 * Subclasses can return a column-specific order; it is used by the column filters.
	 */
	public Comparator<String> getComparator(String column) {
		return String.CASE_INSENSITIVE_ORDER;
	}

	/**
	 * An empty column name gives a comparator that reports every pair equal.
	 */
	public Comparator<IIndexRec> getComparator(String column,
			boolean ascending) {
		if (column.equalsIgnoreCase(""))
			return new JDoNothingComparator();
		return new JComparator(ascending, column, this.getBuffer());
	}

	public String getCurrentSortColumn() {
		return this.getSortedColumn();
	}

	public int getDatePropertyFilterCount() {
		return 0;
	}

	public String getDatePropertyName(int idx) {
		return null;
	}	
	
	@Override
	public IUdrIdFactory getIdFact() {
		return this.idFact;
	}
	
	/**
	 * Turns a view row index into the buffer id of the record shown there.
	 */
	public UdrIdentifier getKeyByRowNumber(int row) {
		{
			return this.getBuffer().getId(ViewTab.get(row).getRowNo());
		}
	}

	public IListConfig getListConfig() {
		return locListConfig;
	}

	public List<ButtonDefWithAction> getOptionalButtons() {
		List<ButtonDefWithAction> result = new ArrayList<ButtonDefWithAction>();
		return result;
	}
	
	public int getRowCount() {
		return ViewTab.size();
	}

	/**
	 * Linear scan over the view; a UdrException from one row is printed and the scan goes on;
	 * returns -1 when no row matches.
	 */
	public int getRowNumberByKey(UdrIdentifier _key) {
		for (int i = 0; i < ViewTab.size(); i++) {
			try {
				if (this.getBuffer().getId(ViewTab.get(i).getRowNo())
						.compareUdr(_key) == 0)
					return i;
			} catch (UdrException e) {
				e.printStackTrace(System.err);
			}
		}
		return -1;
	}

	public String getSortedColumn() {		
		return locSortColumn;
	}

	public ITableDataChangeListener getTableChangeListener() {
		return locTableChangeListener;
	}
	
	public int getTableHeaderLevel() {

		return 0;
	}
	
	/**
	 * The ordinal is the view row plus 1, so the first visible row shows 1 whatever its buffer
	 * position.
	 */
	public Object getValueAt(int row, int column) {

		if (cardinal && column == 0)
			return row + 1;

		if (((checks && cardinal && column == 1) || 
				(checks && !cardinal && column == 0)))
			return ViewTab.get(row).isChecked();

		
		int cardnr = this.ViewTab.get(row).getRowNo();
		int col = this.ListToBufferColumns.get(column-columnOffset);
		return this.getBuffer().getValueAt(cardnr, col); 
	}
	
	/**
	 * A negative row returns an empty string; the synthetic names match case-insensitively; any
	 * other name is looked up in the buffer by name.
	 */
	public Object getValueAt(int _row, String _colName) {
		if (_row < 0)
			return "";
		if (_colName.equalsIgnoreCase("Cardinal"))
			return _row + 1;

		if (_colName.equalsIgnoreCase("Checks"))
			return this.ViewTab.get(_row).isChecked();

		return this.getBuffer().getValueAt(ViewTab.get(_row).getRowNo(),
				_colName);
	}


	public boolean hasDifferentColorsForRows(int lv_value) {
		return false;
	}

	public boolean hasDifferentEditableForRows() {
		return false;
	}

	protected abstract void initColumnList();

	/**
	 * The check column is always editable and the ordinal column never is; a row past the view
	 * size is not editable.
	 */
	public boolean isCellEditable(int row, int column) {
		if (((this.checks && this.cardinal && column == 1) || (this.checks && !this.cardinal && column == 0)))
		   return true;
		if (this.cardinal && column == 0)
			return false;
		if (ViewTab.size() <= row) return false;
    // Other cells defer to the buffer for the row's buffer number and mapped column.
    return this.getBuffer().isCellEditable(ViewTab.get(row).getRowNo(), ListToBufferColumns.get(column-columnOffset));
	}

	public boolean isChecks() {
		return checks;
	}

	/**
	 * Defers to the buffer when one exists; with no buffer every id counts as active.
	 */
	public boolean isItemActive(UdrIdentifier _id) {
		//jezeli brak bufora to kazdy komponent jest aktywny
		if (this.getBuffer()!=null) 
			return this.getBuffer().isElementActive(_id);
		return true;
	}	//sprawdzenie poprawnosci zbioru przed akceptacja wyboru 

	/**
	 * Without an acceptor, any selection is accepted.
	 */
	public boolean isListChoiceAccepted() {
		if (acceptor != null)
			return acceptor.isSelectedElementsAccepted(this);
		return true;
	}

	public boolean isListReadOnly() {
		return listReadOnly;
	}

	public boolean isOneFromMany() {
		return this.oneFromMany;
	}

	/**
	 * Ignores the ids and refilters everything; Filtr already fires a data change, so a second one
	 * follows.
	 */
	public void notifyChange(long[] _ids) {
		Filtr(true, "", null, "", IList.ListFilterType.ALL);
		fireTableDataChanged();
	}

	/**
	 * Clears the id filters, saved checks and the view, but keeps the column filters.
	 */
	public void notifyClear() {
		excludeDbIdFilterTab.clear();
		showDbIdFilterTab.clear();
		tempCheckMap.clear();
		ViewTab.clear();
		// fireTableDataChanged must run on the event dispatch thread; from any other thread the
		// call blocks until it has run there, and exceptions from invokeAndWait are dropped.
		if (EventQueue.isDispatchThread()) {
			fireTableDataChanged();
		} else {
			try {
				EventQueue.invokeAndWait(new Runnable() {

					public void run() {
						fireTableDataChanged();
					}
				});
			} catch (Exception e) {
			}
		}
	}

	public void removeTableDataChangeListener() {
		locTableChangeListener = null;

	}

	/**
	 * Returns the first view row that matches: case-insensitive equality when equal is true,
	 * otherwise a case-insensitive substring test; -1 if none.
	 */
	public int searchInColumn(String column, String value, boolean equal) {

		int ret = -1;

		for (int i = 0; i < ViewTab.size(); i++) {
			if (equal) { 
				
				if (this.getBuffer().getValueAt(ViewTab.get(i).getRowNo(), column).toString().compareToIgnoreCase(value) == 0) {
					ret = i;
					break;
				}
			} else {
				if (this.getBuffer().getValueAt(ViewTab.get(i).getRowNo(), column).toString().toUpperCase()
						.contains(value.toUpperCase())) {
					ret = i;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * In single-choice mode it stops after checking the first unchecked row; it fires no event and
	 * leaves lastCheckedItem unchanged.
	 */
	public void selectAll() {
		for (int i = 0; i < ViewTab.size(); i++) {
			if (!ViewTab.get(i).isChecked()) {
				ViewTab.get(i).setCheck(true);
				if (this.isOneFromMany())  break;				
			}
		}
	}

	public void setCanBeEmpty(boolean b) {
		this.canBeEmptySelection = b;
	}

	/**
	 * Recomputes columnOffset before firing the structure change so the table rebuilds its
	 * columns; colNameToPosition is not recomputed.
	 */
	public void setCardinal(boolean value) {
		if (value == true)
			this.cardinal = value;
		else
			this.cardinal = value; // false;
		this.setColumnOffset();
		fireTableStructureChanged();
	}

	/**
	 * Sorts the wanted ids so each view row can be binary-searched, which costs about (rows + ids)
	 * times log(ids) comparisons.
	 */
	public void setCheckedItems(UdrIdentifier[] ids) {
		//odznacz wszystkie po kolei
		for (int i = 0; i < ViewTab.size(); i++) {
			if (ViewTab.get(i).isChecked()) {
				ViewTab.get(i).setCheck(false);
			}
		}				
		List<UdrIdentifier> searchTab = new ArrayList<UdrIdentifier>();				
		for (int i = 0; i < ids.length; i++) {
			searchTab.add(ids[i]);
		}
		UdrIdentifierComparator cmp = new UdrIdentifierComparator();
		Collections.sort(searchTab,cmp);		
		
		for (int i = 0; i < ViewTab.size(); i++) {
			int binarysearch = Collections.binarySearch(searchTab,this.getBuffer().getId(ViewTab.get(i).getRowNo()),cmp);
			// A matched id is removed, so it checks at most one view row unless the id was passed
			// more than once; in single-choice mode the first match is recorded and the method
			// returns.
			if (binarysearch >=0) {
				ViewTab.get(i).setCheck(true);
				if (this.oneFromMany) {
					lastCheckedItem = i;
					return;
				}
				searchTab.remove(binarysearch);				
			}
		}								
	}
					
	/**
	 * Toggles the check only for a row inside the view; other indices are ignored.
	 */
	public void changeCheckItem(int row)
	{
		if (ViewTab.size() > row && row > -1) {
			ViewTab.get(row).setCheck(!ViewTab.get(row).isChecked());
		}
	}

	public void setChecks(boolean value) {
		if (value == true)
			this.checks = value;
		else
			this.checks = value;
		this.setColumnOffset();
		fireTableStructureChanged();
	}

	/**
	 * When ColumnFiltrTab.add reports no change, the view is not refiltered.
	 */
	public void setColumnFilter(String _column, ITableColumnFilter.ColumnFilterConditionType _type, String _value) {
		if (!ColumnFiltrTab.add(_column, _type, _value))
			return;
		Filtr(false, _column, _type, _value, IList.ListFilterType.COLUMN);
	}

	/**
	 * Example: with checks and cardinal both on, column 0 is the ordinal, column 1 the check box,
	 * and buffer data starts at column 2.
	 */
	protected void setColumnOffset() {
		if (checks && cardinal)
			columnOffset = 2;
		else if (!checks && !cardinal)
			columnOffset = 0;
		else
			columnOffset = 1;
	}

	/**
	 * Like clearColumnsHiding, but it also skips null entries, records name-to-position pairs that
	 * include the offset, and saves the list to the config. Example with offset 1 and list [A,
	 * null, B]: A goes to key 0 at position 1; null raises diff to 1; B goes to key 1 at position
	 * 1+2-1=2.
	 */
	public void setColumns(TVEColumnsEditor.IColumnList columnList) {
		ListToBufferColumns.clear();
		colNameToPosition.clear();
		int diff = 0;
		for (int i = 0; i < columnList.getList().size(); i++) {
			TVEColumnsEditor.Column column = columnList.getList().get(i);
			if (column == null || column.getName() == null) {
				diff++;
				continue;
			}
			int bufferColumnNr = this.getBufferColumnNrByName(column.getName());
			if (bufferColumnNr != -1) {
				this.ListToBufferColumns.put(i - diff, bufferColumnNr);
				this.colNameToPosition.put(column.getName(), i + columnOffset
						- diff);
			} else
				diff++;
		}
		this.getListConfig().saveColumns(columnList);
		this.fireTableStructureChanged();
	}

	public void setDatePropertyValue(int idx, IDateTime from, IDateTime to, DatePropertyFilter filterTab){}

	public void setExternalListChoiceAcceptor(IListChoiceAcceptor listAcceptor) {
		acceptor = listAcceptor;
	}

	public void setListReadOnly(boolean lche) {
		listReadOnly = lche;
	}

	public void setOneFromMany(boolean ofm) {
		this.oneFromMany = ofm;
	}

	public synchronized void setTableDataChangeListener(
			ITableDataChangeListener _listener) {
		locTableChangeListener = _listener;
	}

	/**
	 * Writes to the check column follow the selection rules; writes to any other column go to the
	 * buffer cell behind the view row.
	 */
	public void setValueAt(Object value, int rowIndex, int column) {
				
		if (((this.checks && this.cardinal && column == 1) || (this.checks && !this.cardinal && column == 0)))
		{
			// An uncheck with empty selection allowed clears lastCheckedItem's row, not
			// necessarily rowIndex.
			if (canBeEmptySelection && !((Boolean) value)) {
				ViewTab.get(this.lastCheckedItem).setCheck(false);				
				this.fireTableCellUpdated(lastCheckedItem, column);
			} else {
				IIndexRec lB = ViewTab.get(rowIndex);
				if (lastCheckedItem != rowIndex) {
					// Single choice: clicking row 5 while lastCheckedItem is 2 unchecks and
					// repaints row 2, then checks row 5 and sets lastCheckedItem to 5. The >= 0
					// guard covers the -1 that findLastCheckedItem leaves.
					if (this.oneFromMany && lastCheckedItem >= 0) {
						ViewTab.get(this.lastCheckedItem).setCheck(false);
						this.fireTableCellUpdated(lastCheckedItem, column);
						}
				}
	
				this.lastCheckedItem = rowIndex;
				// In multi-choice mode a click toggles the row; in single-choice mode it always
				// checks it.
				if (lB.isChecked() && !this.oneFromMany) {
					lB.setCheck(false);
				}
				else
					lB.setCheck(true);
			}
		} else {
			 this.getBuffer().setValueAt(value, ViewTab.get(rowIndex).getRowNo(), ListToBufferColumns.get(column-columnOffset)); 
			}
	}

	/**
	 * Replaces all id filters with this one container, so only its ids stay visible.
	 */
	public void showOnlyIds(IDbIdDataFilter.IDbIdFilterContainer _container) {
		excludeDbIdFilterTab.clear();
		showDbIdFilterTab.clear();
		showDbIdFilterTab.add(_container);
		Filtr(true, "", null, "", IList.ListFilterType.SHOW_ID);
	}

	/**
	 * Sorts the current view in place without refiltering; the synthetic column names are ignored.
	 */
	public void sortByColumn(String _column, boolean _ascending) {

		if (_column.equalsIgnoreCase("Cardinal") || _column.equalsIgnoreCase("checks"))
			return;

		Collections.sort(this.ViewTab, this.getComparator(_column, _ascending));

		if (oneFromMany)
			findLastCheckedItem(ViewTab);

		locAscending = _ascending;
		locSortColumn = _column;
		this.fireTableDataChanged();
	}

	/**
	 * Takes the first checked row in list order, or -1 when none is checked.
	 */
	private void findLastCheckedItem(List<IIndexRec> rows) {
		lastCheckedItem = -1;
		for (int j = 0; j < rows.size(); j++) {
			if (rows.get(j).isChecked()) {
				lastCheckedItem = j;
				break;
			}
		}
	}

	/**
	 * Clicking the current sort column reverses its direction; any other column starts ascending;
	 * synthetic columns are ignored.
	 */
	public void sortByColumnNr(int columnNumber) {
		if (this.cardinal && columnNumber == 0)
			return;

		if (((this.checks && this.cardinal && columnNumber == 1) || (this.checks && !this.cardinal && columnNumber == 0)))
			return;

		if (locSortColumn.equalsIgnoreCase(this.getColumnName(columnNumber)))
			this.sortByColumn(this.getColumnName(columnNumber), !locAscending);
		else
			this.sortByColumn(this.getColumnName(columnNumber), true);

	}
	
	/**
	 * Delegates to the buffer's row comparison on the named column and negates the result when
	 * descending.
	 */
	protected class JComparator implements Comparator<IIndexRec> {

		private boolean Ascending = false;
		private String Column = "";
		private IBuffer locBuffer = null;

		public JComparator(boolean Ascending, String Column, IBuffer cache) {
			this.Ascending = Ascending;
			this.Column = Column;
			this.locBuffer = cache;
		}

		public int compare(IIndexRec i1, IIndexRec i2) {
			int result = 0;

			result = this.locBuffer.compareRows(Column, i1.getRowNo(), i2.getRowNo());
				
			if (!this.Ascending) {
				result *= -1;
			}
			return result;
		}
	}

	/**
	 * Every pair compares equal, so a stable sort leaves the order unchanged.
	 */
	protected class JDoNothingComparator implements Comparator<IIndexRec> {

		public JDoNothingComparator() {
		}

		public int compare(IIndexRec i1, IIndexRec i2) {
			return 0;
		}
	}

}
