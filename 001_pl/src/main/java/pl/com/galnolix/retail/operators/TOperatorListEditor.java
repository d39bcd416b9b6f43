/*
 * Edits the operator list held by an IOperatorDataSource. The table view is taken from the data
 * source once, at construction. The index-based methods turn a row index into an id through that
 * view, then read, delete or open an editor on the operator through the data source. Both role
 * filters put the ids of operators whose role key differs from the wanted one into operatorList.
 * They then give the table an OperatorFilter that reads that field on every check. Operator
 * editors get a TNonDispWrapper instead of the POS list editor itself, so those editors cannot
 * dispose it; dispose here does.
 */
package pl.com.galnolix.retail.operators;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.Selection;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.pos.EPosNameConflict;
import pl.com.galnolix.retail.pos.IPosEditor;
import pl.com.galnolix.retail.pos.IPosListEditor;
import pl.com.galnolix.retail.pos.PosPrinterActionException;
import pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Implementacja obiektu zawierającego informację o operatorach 
 * oraz za pomoca którego mozliwa jest edycja listy operatorów
 *
 */
class TOperatorListEditor implements IOperatorListEditor {

	/**
	 * Ids handed to the table's exclusion filter: the operators whose role key differs from the
	 * requested one. OperatorFilter reads this field on each containsId call, so assigning a new
	 * list changes what an installed filter matches.
	 */
	private List<UdrIdentifier> operatorList = null;
	/**
	 * Source of the table view and of every operator read, delete and read-only check; both
	 * constructors reject null, so it is never null afterwards.
	 */
	private IOperatorDataSource	locOperatorMgr = null;
	/**
	 * Taken once from locOperatorMgr. getCashierList, getListDefinition and every index-based
	 * method work on this same object, so a role filter applied to it is seen by all holders.
	 */
	private IOperatorTableView locOperatorTable = null;
	/**
	 * Set only by the first constructor; the role constructor leaves it null.
	 */
	private IEventJournal	 locLog = null;
	/**
	 * May be null; dispose and TNonDispWrapper test for null before each use.
	 */
	private IPosListEditor locPosListEd = null;
	
    
    /**
     * Tworzy nowy edytor listy Operatorów.
     * 
     * @param locOperatorMgr obiekt udostępniący dostęp do listy Operatorów
     * @param locLog obiekt abstrakcji rejestrowania zdarzeń
     * @param locPosListEd główny edytor listy kas fiskalnych
     * 
     * @throws EOperatorEditingException
     */
    public TOperatorListEditor(IOperatorDataSource locOperatorMgr, IEventJournal locLog, 
    		IPosListEditor locPosListEd) throws EOperatorEditingException {
    	super();
    	
    	// Checked first because every other method dereferences locOperatorMgr, directly or
    	// through the table taken from it.
    	if(locOperatorMgr == null)
    		throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_MANAGER_MUST_BE_SET);    	
    	this.locOperatorMgr = locOperatorMgr;
    	this.locOperatorTable = this.locOperatorMgr.getOperatorTable();
    	
    	this.locLog = locLog;
    	// Neither value is null-checked here; a null POS list editor makes the wrapper answer with
    	// empty values or throw.
    	this.locPosListEd = locPosListEd;
    }
    
    /**
     * Narrows the shared table to operators whose role key equals roleKey, ignoring case, and
     * returns that same table object, not a copy. Example: with operator roles CASHIER, ADMIN and
     * cashier and roleKey "Cashier", only the ADMIN id goes into operatorList.
     */
    @Override
    public  IOperatorTableView getCashierList(String roleKey) {
    
    	// Shadows the field but refers to the same view, so filtering it filters the editor's own
    	// table.
    	IOperatorTableView locOperatorTable = this.locOperatorTable;
        
	    //Sprawdzenie typu Operatora, filtrowanie
	    this.operatorList = new ArrayList<UdrIdentifier>();
	    
	    // Old id filters are cleared first, so the loop sees every operator and the exclusion list
	    // replaces any earlier selection instead of adding to it.
	    locOperatorTable.clearDbIdFilter();
	    for(int i=0; i<locOperatorTable.getCount(); i++){
	
	    	try {
	    		// Any failure, such as a missing operator or a null role, is only printed to
	    		// standard error. That row then stays off the exclusion list.
	    		if(!this.locOperatorMgr.readOperatorById(locOperatorTable.getIdAt(i)).getRole().getRoleKey().equalsIgnoreCase(roleKey)){
	    			this.operatorList.add(locOperatorTable.getIdAt(i));
	    		}
	    	}catch (Exception e) {
				e.printStackTrace();
			}    		
	    }
	    
	    // The filter holds no snapshot; it reaches operatorList through the outer instance each
	    // time the table asks about an id.
	    OperatorFilter filter = new OperatorFilter();
	    locOperatorTable.excludeIds(filter);
	    return locOperatorTable;
	    
    }
    /**
     * Tworzy nowa liste Operatorow.
     * 
     * @param locOperatorMgr obiekt udostępniający dostęp do listy Operatorów
     * @param role rola operatora
     * 
     * @throws EOperatorEditingException
     */
    public TOperatorListEditor(IOperatorDataSource locOperatorMgr, IPrivilegeController.AccessRole role) throws EOperatorEditingException {
    	super();
    	
    	if(locOperatorMgr == null)
    		throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_MANAGER_MUST_BE_SET);    	
    	
    	this.locOperatorMgr = locOperatorMgr;
    	this.locOperatorTable = this.locOperatorMgr.getOperatorTable();
    	
    	//Sprawdzenie typu Operatora, filtrowanie
	    this.operatorList = new ArrayList<UdrIdentifier>();
	    
	    for(int i=0; i<locOperatorTable.getCount(); i++){
	
	    	try {
	    		if(!this.locOperatorMgr.readOperatorById(locOperatorTable.getIdAt(i)).getRole().getRoleKey().equalsIgnoreCase(role.getRoleKey())){
	    			this.operatorList.add(locOperatorTable.getIdAt(i));
	    		}
	    	}catch (Exception e) {
				e.printStackTrace();
			}    		
	    }
	    
	    // Here the id filter is cleared only after the scan, just before the new exclusion filter
	    // is installed.
	    locOperatorTable.clearDbIdFilter();
	    OperatorFilter filter = new OperatorFilter();
	    locOperatorTable.excludeIds(filter);
    }
    
    
	/**
	 * Returns the live view; any role filter set by getCashierList or the role constructor applies
	 * to it.
	 */
	@Override
	public IOperatorTableView getListDefinition() {
		return this.locOperatorTable;
	}

	/**
	 * The checks run in a fixed order: whole list read-only, then row read-only, then index range,
	 * each raising its own exception type. A read or editor-creation failure of the three caught
	 * kinds is logged at INFO and the method returns null, so callers must handle a null editor.
	 */
	@Override
	public IOperatorEditor getItemEditor(int index, boolean copy) throws EOperatorEditingException {
		IOperatorEditor locResult = null;
		IOperator locOperator = null;
		
		if(this.isListReadOnly())
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_LIST_IS_READ_ONLY);
			
		if(this.isObjectReadOnly(index))
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_IS_READ_ONLY);
			
		if(index >= 0 && index < locOperatorTable.getCount()){
			try {
				locOperator = locOperatorMgr.readOperatorById(locOperatorTable.getIdAt(index));
				// Any dispose call the created editor makes on the TNonDispWrapper does nothing,
				// so the shared POS list editor survives it.
				locResult = TOperatorsFactory.createOperatorEditor(locOperator, locOperatorMgr, 
						new TNonDispWrapper());
			} catch (EOperatorDbException e) {
				locLog.logEvent(Level.INFO, "", e);
			} catch (EOperatorNotFoundException e) {
				locLog.logEvent(Level.INFO, "", e);
			} catch (OperatorInvalidParameterException e) {
				locLog.logEvent(Level.INFO, "", e);
			}
		}else{
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.NO_OPERATOR_IS_SELECTED);
		}
		return locResult;
		
	}

	/**
	 * Deletes the operator whose id sits at the given row, after the same read-only and range
	 * checks as getItemEditor. Any exception from the data source is logged, then rethrown as
	 * DB_DELETE_ERROR with the original exception as its cause.
	 */
	@Override
	public void deleteItem(int index) throws EOperatorEditingException {

		if(this.isListReadOnly())
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_LIST_IS_READ_ONLY);
			
		if(this.isObjectReadOnly(index))
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_IS_READ_ONLY);
			
		if(index >= 0 && index < locOperatorTable.getCount()){
			try {
				locOperatorMgr.deleteOperator(locOperatorTable.getIdAt(index));
				
			} catch (Exception e) {
				locLog.logEvent(Level.INFO, "", e);
				throw new EOperatorEditingException(
						EOperatorEditingException.OperatorEditingExceptionType.DB_DELETE_ERROR, e);
			}
		}else{
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.NO_OPERATOR_IS_SELECTED);
		}		
	}

	/**
	 * Reads the operator through the row's id and returns a new String holding its name; no
	 * read-only check applies because nothing is changed. A failed read is logged and reported as
	 * OPERATOR_NAME_READ_ERROR without the cause attached.
	 */
	@Override
	public String getItemName(int index) throws EOperatorEditingException {
		IOperator locOperator = null;
		String locResult = null;
		
		if(index >= 0 && index < locOperatorTable.getCount()){
			try {
				locOperator = locOperatorMgr.readOperatorById(locOperatorTable.getIdAt(index));
			} catch (Exception e) {
				locLog.logEvent(Level.INFO, "", e);
				throw new EOperatorEditingException(
						EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_NAME_READ_ERROR);				
			}
			locResult = new String(locOperator.getName());
		}else{
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.NO_OPERATOR_IS_SELECTED);
		}
		return locResult;
	}

	/**
	 * Returns the result of duplicateUdr rather than the instance the table holds. Failures are
	 * reported with the OPERATOR_NAME_READ_ERROR type.
	 */
	@Override
	public UdrIdentifier getIdAt(int index) throws EOperatorEditingException {
		UdrIdentifier locResultId = null;
		
		if(index >= 0 && index < locOperatorTable.getCount()){
			try {
				locResultId = locOperatorTable.getIdAt(index).duplicateUdr();
			} catch (Exception e) {
				locLog.logEvent(Level.INFO, "", e);
				throw new EOperatorEditingException(
						EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_NAME_READ_ERROR);				
			}
		}else{
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.NO_OPERATOR_IS_SELECTED);
		}
		return locResultId;
	}

	/**
	 * Only the list-level read-only flag is checked. The new, unsaved operator comes from the
	 * factory, and its editor is bound to the same data source and to a TNonDispWrapper.
	 */
	@Override
	public IOperatorEditor createNewItemEditor() throws EOperatorEditingException {
		
		if(this.isListReadOnly())
			throw new EOperatorEditingException(EOperatorEditingException.OperatorEditingExceptionType.OPERATOR_LIST_IS_READ_ONLY);
		
		return TOperatorsFactory.createOperatorEditor(TOperatorsFactory.createOperator(), 
				locOperatorMgr, new TNonDispWrapper());
		
	}

	/**
	 * The listener that TOperatorTableModel may have set is removed before the table is disposed.
	 * The POS list editor is disposed only here, since editors reach it only through the wrapper.
	 */
	@Override
	public void dispose() {
		locOperatorTable.setTableDataChangeListener(null);
	    locOperatorTable.dispose();
		if(locPosListEd != null)
			locPosListEd.dispose();
	}

	@Override
	public boolean isListReadOnly() {
		return locOperatorMgr.isOperatorListReadOnly();
	}


	/**
	 * Forwards each IPosListEditor call to the outer locPosListEd, reading the field at call time.
	 * When the field is null, getCount returns 0 and the flags return false. acceptChanges and
	 * cancelChanges then do nothing, and the other calls throw PosPrinterInvalidParameterException
	 * or PosPrinterActionException.
	 */
	private class TNonDispWrapper implements IPosListEditor{

		@Override
		public void acceptChanges() throws PosPrinterActionException, EPosNameConflict {
			if(TOperatorListEditor.this.locPosListEd != null)
				TOperatorListEditor.this.locPosListEd.acceptChanges();
		}

		@Override
		public void cancelChanges() {
			if(TOperatorListEditor.this.locPosListEd != null)
				TOperatorListEditor.this.locPosListEd.cancelChanges();
		}

		@Override
		public IPosEditor createNewItemEditor() throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.createNewItemEditor();
		}

		@Override
		public void deleteItem(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			TOperatorListEditor.this.locPosListEd.deleteItem(index);
		}

		/**
		 * Does nothing, so a holder of the wrapper cannot dispose the outer POS list editor.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public int getCount() {
			if(TOperatorListEditor.this.locPosListEd == null)
				return 0;
			return TOperatorListEditor.this.locPosListEd.getCount();
		}

		@Override
		public String getDeviceNameAt(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.getDeviceNameAt(index);
		}

		@Override
		public UdrIdentifier getIdAt(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.getIdAt(index);
		}

		@Override
		public IPosEditor getItemEditor(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.getItemEditor(index);
		}

		@Override
		public String getNameAt(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.getNameAt(index);
		}

		@Override
		public int getNumberAt(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.getNumberAt(index);
		}

		@Override
		public ISelectableDataModel getPosProductGroupModel(UdrIdentifier posId) throws PosPrinterActionException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterActionException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.getPosProductGroupModel(posId);
		}

		@Override
		public boolean isForDevice() {
			if(TOperatorListEditor.this.locPosListEd == null)
				return false;
			return TOperatorListEditor.this.locPosListEd.isForDevice();
		}

		@Override
		public boolean isModified() {
			if(TOperatorListEditor.this.locPosListEd == null)
				return false;
			return TOperatorListEditor.this.locPosListEd.isModified();
		}

		@Override
		public boolean isPosReadOnly(int index) throws PosPrinterInvalidParameterException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterInvalidParameterException("Obiekt listy kas nie zdefiniowany");
			return TOperatorListEditor.this.locPosListEd.isPosReadOnly(index);
		}

		@Override
		public boolean isProductGroupEditValid() {
			if(TOperatorListEditor.this.locPosListEd == null)
				return false;
			return TOperatorListEditor.this.locPosListEd.isProductGroupEditValid();
		}

		@Override
		public void writeProductGroupModel(UdrIdentifier posId, Selection gs) throws PosPrinterActionException {
			if(TOperatorListEditor.this.locPosListEd == null)
				throw new PosPrinterActionException("Obiekt listy kas nie zdefiniowany");
			TOperatorListEditor.this.locPosListEd.writeProductGroupModel(posId, gs);
		}
	}

	
	/**
	 * Membership test given to the table's excludeIds: a linear scan of operatorList by
	 * compareUdr, costing one comparison per listed id for each id checked.
	 */
	private class OperatorFilter implements IDbIdDataFilter.IDbIdFilterContainer{


		@Override
		public boolean containsId(UdrIdentifier id) {
			
			for(int index=0; index< TOperatorListEditor.this.operatorList.size(); index++){
				
				// A comparison that throws UdrException counts as no match, and the scan moves on
				// to the next id.
				try {
					if(TOperatorListEditor.this.operatorList.get(index).compareUdr(id) == 0){
						return true;
					}
				}catch (UdrException e) {
					
				}				
			}
			
			return false;
		}
		
	}
	
	/**
	 * Passes the index to the table view unchecked; getItemEditor and deleteItem call this before
	 * their own range test.
	 */
	@Override
	public boolean isObjectReadOnly(int index) {
		return locOperatorTable.isObjectReadOnly(index);
	}

}
