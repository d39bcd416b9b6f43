/*
 * Static entry point that builds the package's operator implementations and hands them out as
 * their interfaces, so callers outside the package never name the concrete classes. It also holds
 * one process-wide password listener: initializePwd stores it and getPwd returns it, null until
 * initializePwd has been called. The buffer, table view and table model chain together, since
 * createOperatorTableView takes a buffer and createOperatorTableModel takes a view.
 */
package pl.com.galnolix.retail.operators;

import java.util.concurrent.ExecutorService;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.pos.IPosListEditor;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public class TOperatorsFactory {

	/**
	 * The field is static, so each call replaces the listener for every caller and the last call
	 * wins.
	 */
	public static void initializePwd(IPwdListener _locListener) {
		TOperatorsFactory.locListener = _locListener;
	}
	
	public static IPwdListener getPwd() {
		return locListener;
	}
	
	private static IPwdListener locListener = null;
	
	/**
	 * Password callback: encodePassword turns a password, together with the operator id and login,
	 * into a string, and verifyPassword compares a typed password with the value read from the
	 * database. Both may throw any Exception.
	 */
	public interface IPwdListener {
		public String encodePassword(UdrIdentifier id, String password, String operatorLogin) throws Exception;
		public boolean verifyPassword(UdrIdentifier userid, String userLogin, String password, String passwordFromDb) throws Exception;
	}
	
	/**
	 * Tworzy nowego operatora
	 * 
	 * @return nowy operator
	 */
	public static IOperator createOperator() {
		return new TOperator();
	}
	
	/**
	 * Tworzy edytor listy
	 * @throws EOperatorEditingException 
	 */
	public static IOperatorListEditor createOperatorListEditor(IOperatorDataSource mgr, IEventJournal eventJournal, IPosListEditor posListEditor) throws EOperatorEditingException {
		return new TOperatorListEditor(mgr, eventJournal, posListEditor);
	}
	
	/**
	 * Same as the three-argument overload, passing null for the POS list editor.
	 */
	public static IOperatorListEditor createOperatorListEditor(IOperatorDataSource mgr, IEventJournal eventJournal) throws EOperatorEditingException {
		return new TOperatorListEditor(mgr, eventJournal, null);
	}
	
	/**
	 * Tworzy edytor listy, bez wylistowania rekordow, znaczy tylko z tymi operatorami
	 * ktorzy maja role zgodna z role podana w parametrach
	 * 
	 * @throws EOperatorEditingException
	 */
	public static IOperatorListEditor createFilteredOperatorListEditor (IOperatorDataSource mgr, IPrivilegeController.AccessRole minAccess) throws EOperatorEditingException {
		return new TOperatorListEditor(mgr,minAccess);
	}
	
	/**
	 * Tworzy i inicjuje edytor operatora
	 */
	public static IOperatorEditor createOperatorEditor(IOperator operDb, IOperatorDataSource mgr, IPosListEditor posListEditor) {
		return new TOperatorEditor(operDb, mgr, posListEditor);
	}
	
	/**
	 * Tworzy nowego operatora inicjujaca go z stuktury
	 */
	public static IOperator createOperator(UdrStruct locOperators) {
		return new TOperator(locOperators);
	}
	/**
	 * Tworzy i inicjuje zmiane operatora
	 */
	public static IOperatorShift createOperatorShift(UdrStruct locOperators) {
		return new TOperatorShift(locOperators);
	}
	
	public static IPropertyOperatorDef createPropertyCachierLogOutDef(IOperator locOperator, IOperatorDataSource locMgr, IEventJournal eventJournal, IPosListEditor posListEditor) {
		return new TPropertyCashierLogOutDef(locOperator, locMgr, eventJournal, posListEditor);
	}
	
	/**
	 * The executor and journal go straight to the buffer; the returned buffer is what
	 * createOperatorTableView expects as its data source.
	 */
	public static IOperatorBuffer createOperatorBuffer(ExecutorService notifyProcessor, IEventJournal eventJournal) {
		return new TOperatorBuffer(notifyProcessor, eventJournal);
	}
		
	public static IOperatorTableView createOperatorTableView(IOperatorBuffer dataSource) {
		return new TOperatorTableView(dataSource);
	}
	
	public static TOperatorTableModel createOperatorTableModel(IOperatorTableView dataSource) {
		return new TOperatorTableModel(dataSource);
	}
	
	/**
	 * Returns an adapter around an existing view instead of a new view over a buffer.
	 */
	public static IOperatorTableView createNonDisposableTableViewAdapter(IOperatorTableView dataSource) {
		return new TNonDisposableOperatorTableViewAdapter(dataSource);
	}
	
}
