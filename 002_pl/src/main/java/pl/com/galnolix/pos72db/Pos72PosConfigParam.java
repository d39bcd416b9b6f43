/*
 * Stores configuration parameters in the PosConfigParam table, one row per key of PosGroupId,
 * ParamGroup, ParamName and Ordinal. writeParam splits a value into pieces of up to 255 characters
 * and stores each piece under its ordinal through store. It then calls delete for the old ordinals
 * that the new value no longer uses, all within one transaction. store looks up the keyed row and
 * issues an update or an insert. It builds both from the field values that updateStructure loads
 * into the inherited element map. Each database method releases the connection in finally when its
 * endSqlDbResource flag is set.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72PosConfigParam extends SqlDbTable implements Cloneable {

	/**
	 * Cuts t into consecutive pieces of at most elementMaxLen characters; the piece count is the
	 * quotient, plus one when the remainder is non-zero. For a 600-character text and 255 this
	 * gives 2 remainder 90, so three pieces covering 0-255, 255-510 and 510-600. An empty text
	 * gives an empty array.
	 */
	private static String[] splitStringToTab(String t, int elementMaxLen) {
		
		//rozbijamy tekst 
		INumber[] reszDr= TNumbersFactory.createNumber(t.length()).divideAndRemainder(TNumbersFactory.createNumber(elementMaxLen));
		int ilEl = reszDr[0].asInt();
		if (reszDr[1].asInt()!=0)
			ilEl++;
		String tablica[] = new String[ilEl];
		for (int i=0; i<ilEl; i++) {
			int s = elementMaxLen*i;
			int e = elementMaxLen*i+elementMaxLen;
			// The last piece is clamped to the end of the text so that substring stays in range.
			if (e>t.length())
				e = t.length();
			if (s>t.length())
				s = t.length(); 
			tablica[i] = t.substring(s,e);
		}
		
		return tablica;
	}	
	
	/**
	 * Removes the one row matched by all four key columns. It neither starts nor commits a
	 * transaction, so writeParam runs it inside its own. Any Throwable is rethrown as Exception
	 * with the same message.
	 */
	public static void delete (ISqlDbResource connection, int posGroupId, String paramGroup, String paramName, int ordinal, boolean endSqlDbResource) throws Exception {
		try {	
			String sqlDelete = 
				"delete from PosConfigParam where PosGroupId = :dPosGroupId and ParamGroup = :dParamGroup and ParamName = :dParamName and Ordinal = :dOrdinal";
	
			ArrayList params = new ArrayList();			
			params.add(TSqlDbNamedFactory.createParam("dPosGroupId", posGroupId));
			params.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup));
			params.add(TSqlDbNamedFactory.createParam("dParamName", paramName));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			
			TSqlDbNamedFactory.write(connection, sqlDelete, params, "", false);
			
		} catch (Throwable e) {
			throw new Exception (e.getMessage(),e);	
		} finally {
			if (endSqlDbResource)
				connection.release();				
		}
	}	
	public static void writeParam(ISqlDbResource connection, int posGroupId, String paramGroup, String paramName, String paramValue, boolean endSqlDbResource) throws Exception {
		boolean endTransaction = false;
		Map currentOrdinales = new HashMap(); 
		
		try {	
			// A transaction is opened only when the caller has none, and endTransaction records
			// that. Commit and rollback then happen here only in that case, and an outer
			// transaction is left to its owner.
			if (!connection.isInTransaction()) {	
				connection.startTransaction();
				endTransaction = true;
			}
			
			//------------------------------------------------------------------------------------------------------
			//pobierz istniejące rekordy i zapamiętaj ordinale
			String sqlSelect = 
				"select Ordinal from PosConfigParam where PosGroupId = :dPosGroupId and ParamGroup = :dParamGroup and ParamName = :dParamName";
	
			ArrayList params = new ArrayList();			
			params.add(TSqlDbNamedFactory.createParam("dPosGroupId", posGroupId));
			params.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup));
			params.add(TSqlDbNamedFactory.createParam("dParamName", paramName));
			
			UdrClosableIterator iterator = 
				TSqlDbNamedFactory.readIteratorWithRowConv(connection,
						sqlSelect,
						params,
						null,
						false);			
			
			// Existing ordinals are kept as map keys, and the value is only a placeholder.
			while (iterator.next()) {
				UdrStruct curr = iterator.getCurrentValue();
				currentOrdinales.put(curr.getFieldIntegerValue("Ordinal"), "");
			}
			iterator.close();
			
			
			//przygotowanie wartości rozbitej na podelementy
			String[] splitedValue = splitStringToTab(paramValue,255);
			
			//dla każdego podelementu zapis (wstawienie lub aktualizacja)
			for (int item=0; item<splitedValue.length; item++) {
				Pos72PosConfigParam param = new Pos72PosConfigParam();
					
				param.setPosGroupId(posGroupId);
				param.setParamGroup(paramGroup);
				param.setParamName(paramName);
				param.setOrdinal(item);
				param.setParamValue(splitedValue[item]);
					
				// store with update true overwrites an existing row with this ordinal or inserts a
				// new one, and it does not release the connection.
				param.store (true, connection, false);
				
				//zapisany ordinal nie będzie kasowany
				currentOrdinales.remove(new Integer(item));
			} 
			
			//pozostałe ordinale są do skasowania
			Set parametryDoSkasowania = currentOrdinales.keySet(); 
			Iterator itPD = parametryDoSkasowania.iterator();
			while (itPD.hasNext()) {
				int currentOrdinal = ((Integer)itPD.next()).intValue();
				delete(connection, posGroupId, paramGroup, paramName, currentOrdinal, false);
			}
			
			if (endTransaction)
				connection.commitTransaction();			
				
		} catch (Throwable e) {
			if (endTransaction)
				connection.rollbackTransaction();				
			throw new Exception (e.getMessage(),e);	
		} finally {
			if (endSqlDbResource)
				connection.release();				
		}
	}
	
	//pola z czasem
	private String[] tsFlds = {"LastUpdate", "Creation"};
	
	//pola numeru identyfikacyjnego
	private String[] idFlds = 
	{"PosGroupId", "ParamGroup", "ParamName", "Ordinal"};

	
	private String tableName = "PosConfigParam";

	public Pos72PosConfigParam() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72PosConfigParam(UdrStruct newStruct) {
		updateStructure(newStruct);
	}

	public void setPosGroupId(int posGroupId) {
		setInteger("PosGroupId", posGroupId);
	}
	public int getPosGroupId() {
		return getInteger("PosGroupId");
	}

	public void setParamGroup(String paramGroup) {
		setString("ParamGroup", paramGroup);
	}
	public String getParamGroup() {
		return getString("ParamGroup");
	}

	public void setParamName(String paramName) {
		setString("ParamName", paramName);
	}
	public String getParamName() {
		return getString("ParamName");
	}

	public void setOrdinal(int ordinal) {
		setInteger("Ordinal", ordinal);
	}
	public int getOrdinal() {
		return getInteger("Ordinal");
	}

	public void setParamValue(String paramValue) {
		setString("ParamValue", paramValue);
	}
	public String getParamValue() {
		return getString("ParamValue");
	}

	public void setCreation(IDateTime creation) {
		setDateTime("Creation", creation);
	}
	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	public void setLastUpdate(IDateTime lastUpdate) {
		setDateTime("LastUpdate", lastUpdate);
	}
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	
	
	//aktualizacja struktury
	private void updateStructure (UdrStruct newStruct) {
		// Rebuilds the element map from newStruct with the seven columns of this table, then sets
		// the change flag through the base class.
		elements = new HashMap  ();

		putInteger("PosGroupId", newStruct);
		putString("ParamGroup", newStruct);
		putString("ParamName", newStruct);
		putInteger("Ordinal", newStruct);
		putString("ParamValue", newStruct);
		putDateTime("Creation", newStruct);
		putDateTime("LastUpdate", newStruct);

		super.setChangeFlag();
	}
	
	/**
	 * With update true, the row is looked up by its four key columns and updated if found,
	 * otherwise inserted; with update false it is inserted directly. The update reuses the
	 * parameters from prepareParams(true), while inserts use prepareParams(false). Change flags
	 * are cleared only after a successful write.
	 */
	public void store(boolean update, ISqlDbResource connection, boolean endSqlDbResource) throws ESqlDbException {
		try {	
			if (update) {
				ArrayList params = prepareParams(true);
				
				//sprawdzenie czy istnieje taki rekord jak ten który chcesz wstawić
				String selectSql = 
					"select PosGroupId from " +
					tableName +
					" where PosGroupId = :dPosGroupId and ParamGroup = :dParamGroup and Ordinal = :dOrdinal and ParamName = :dParamName";
				UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, selectSql, params, null, false);
				boolean udpate = result!=null;
							
				if (udpate) {
					// Creation is marked unchanged before the update SQL is built, so the existing
					// row keeps its creation stamp out of the changed fields.
					super.clearChangeFlag("Creation");
					TSqlDbNamedFactory.write(connection, super.prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
				} else {
					TSqlDbNamedFactory.write(connection, super.prepareInsertSql(tableName, this.tsFlds), prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(connection, super.prepareInsertSql(tableName, this.tsFlds), prepareParams(false), "", false);
			}	
			
			//reset flagi zmian
			super.clearChangeFlag();				
								
		} finally {
			if (endSqlDbResource)
				connection.release();				
		}
	}
	
    @Override
    public Object clone() {    	
    	Pos72PosConfigParam newObject = new Pos72PosConfigParam();    	
    	// The copy starts as an empty object, and this object's fields are then copied into its
    	// element map.
    	super.copyTo(newObject.elements);
		return newObject;
	}

}
