/*
 * Holds one selected operator as a property value and converts between that operator and its
 * position in the data source's operator table view. The table view is fetched from the data
 * source once in the constructor, while the list editor is created lazily on first request. Lookup
 * failures are logged rather than thrown, leaving the previous value in place.
 */
package pl.com.galnolix.retail.operators;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.pos.IPosListEditor;
import pl.com.galnolix.udr.UdrIdentifier;

class TPropertyCashierLogOutDef implements IPropertyOperatorDef {
	
	private IOperatorDataSource locMgr;
	private IOperator locOperator;
	private IOperatorListEditor locListEditor = null;
	private IOperatorTableView locOperatorTable = null;
	private IEventJournal locLog = null;
	private IPosListEditor locPosListEd = null;
		
	TPropertyCashierLogOutDef(IOperator locOperator, IOperatorDataSource mgr, 
			IEventJournal eventJournal, IPosListEditor posListEditor) {
		this.locMgr = mgr;
		this.locOperator = locOperator;
		locLog = eventJournal;
		locOperatorTable = mgr.getOperatorTable();
		locPosListEd = posListEditor;
	}
	
	@Override
	public IOperatorListEditor getOperatorListEditor() {
		try {
			// Created once and cached; if creation fails the error is logged, null is returned and
			// the next call tries again.
			if(locListEditor == null) {
				locListEditor = TOperatorsFactory.createOperatorListEditor(locMgr, locLog, locPosListEd);
			}
		} catch (EOperatorEditingException e) {
			locLog.logEvent(Level.SEVERE,"Błąd podczas utworzenia edytora listy operatorów",e);
		}
		return locListEditor;
	}

	@Override
	public IOperator getValueAsOperator() {
		return locOperator;
	}

	@Override
	public int getValueAsListIndex() {
		// Stays -1 when the operator's id is not found in the table view, for example because a
		// filter hides it.
		int result = -1;
		try {
			UdrIdentifier id = locOperator.getId();
			result = locOperatorTable.getIndexById(id);
		} catch (OperatorInvalidParameterException e) {
			locLog.logEvent(Level.INFO,"",e);
		}
		
		return result;
	}

	@Override
	public boolean isNullValue() {
		if(locOperator.getId().isNull())
			return true;
		return false;
	}

	@Override
	public void setNullValue() {
		
	}

	@Override
	public void setValueAsListIndex(int index) {
		try {
			// Takes the id at the view position, then rereads the full operator from the data
			// source; on any of the caught failures locOperator keeps its earlier value.
			locOperator = locMgr.readOperatorById(
					locOperatorTable.getIdAt(index));
		} catch (EOperatorDbException e) {
			locLog.logEvent(Level.INFO,"",e);
		} catch (EOperatorNotFoundException e) {
			locLog.logEvent(Level.INFO,"Brak operatora",e);
		} catch (OperatorInvalidParameterException e) {
			locLog.logEvent(Level.INFO,"",e);
		}
	}

	@Override
	public void setValueAsOperator(IOperator operator) {
		// Stores the result of duplicate(true), not the passed instance itself.
		locOperator = operator.duplicate(true);
	}

	@Override
	public void accept() throws Exception {
	
	}

	@Override
	public boolean isCashier() {
		return false;
	}

	@Override
	public boolean isCancel() {
		return false;
	}

	@Override
	public void cancel() {

	}

	@Override
	public IOperatorLoginVerifier.OperatorLogInStatus setOperator(String login, char[] password) {
		return null;
	}

	@Override
	public void clearOperator() {

	}

	@Override
	public IOperatorLoginVerifier.OperatorLogInStatus setOperatorByIdCardCode(char[] IdCardCode) {
		return null;
	}
}
