/*
 * Maps one row of the ReceiptPointsParam table, keyed by rule, POS, receipt, receipt-points
 * ordinal and parameter type, onto a field map inherited from SqlDbTable, with typed getters and
 * setters over that map. A record is built either empty or from a UdrStruct read from the
 * database. store writes it back, and wczytaj reads it. The first wczytaj loads every parameter
 * row of one receipt-points entry as records. The second returns raw joined ReceiptPoints and
 * PointsRule rows for one receipt and branch.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72ReceiptPointsParam extends SqlDbTable implements Cloneable {

	public static final int WIELOPAK_PRZEDZIAL_1 = 1;
	public static final int WIELOPAK_PRZEDZIAL_2 = 2;
	
	/**
	 * Empty list passed as the extra-column argument to prepareUpdateSql and prepareInsertSql in
	 * store.
	 */
	private String[] tsFlds = new String[] {};
	
	/**
	 * The five key columns, matching the WHERE clause of the existence check in store, passed to
	 * prepareUpdateSql to identify the row to update.
	 */
	private String[] idFlds = new String[] {"RuleId", "PosId", "ReceiptId", "ReceiptPointsOrdinal", "ParamType"};
	
	private String tableName = "ReceiptPointsParam";
	
	// Konstruktory
	// ===========================================================================
	public Pos72ReceiptPointsParam() {
		// Builds the field map from an empty struct, so clone has a target whose elements are then
		// overwritten.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72ReceiptPointsParam(UdrStruct receiptPointsRuleValuStruct) {
		updateStructure(receiptPointsRuleValuStruct);
	}
		
	// Pobieranie, ustawianie wartosci struktury
	// ===========================================================================

	public void setReceiptId(int value){
		setInteger("ReceiptId", value);
	}
	
	public int getReceiptId(){
		return getInteger("ReceiptId");
	}
	
	public void setPosId(int value){
		setInteger("PosId", value);
	}
	
	public int getPosId(){
		return getInteger("PosId");
	}
	
	public void setRuleId(int value){
		setInteger("RuleId", value);
	}
	
	public int getRuleId(){
		return getInteger("RuleId");
	}

	public int getReceiptPointsOrdinal() {
		return getInteger("ReceiptPointsOrdinal");
	}

	public void setReceiptPointsOrdinal(int value) {
		setInteger("ReceiptPointsOrdinal", value);
	}
	
	public int getParamType(){
		return getInteger("ParamType");
	}
	
	public void setParamType(int value){
		setInteger("ParamType", value);
	}

	public void setParam1(int value){
		setInteger("Param1", value);
	}
	
	public int getParam1(){
		return getInteger("Param1");
	}
	
	public void setParam2(INumber value){
		setDecimal("Param2", value);
	}
	
	public INumber getParam2(){
		return getDecimal("Param2");
	}

	public String getParam3(){
		return getString("Param3");
	}
	
	public void setParam3(String value){
		setString("Param3", value);
	}
	
	// Polimorficzne sklonowanie rekordu
	@Override
	public Object clone() {
		// Copies the field values into a fresh instance's elements rather than sharing this
		// record's map.
		Pos72ReceiptPointsParam record = new Pos72ReceiptPointsParam();
		super.copyTo(record.elements);
		return record;
	}
	
	// Metody prywatne
	// ===========================================================================
	private void updateStructure(UdrStruct receiptRuleStruct) {
		// Zamien strukture udr na strukture tabeli. Sledz
		// zmiany wartosci pol.
		elements = new HashMap<>();
		
		// These names are the keys every accessor above reads and writes.
		putInteger("ReceiptId", receiptRuleStruct);
		putInteger("PosId", receiptRuleStruct);
		putInteger("RuleId", receiptRuleStruct);
		putInteger("ReceiptPointsOrdinal", receiptRuleStruct);
		putInteger("ParamType", receiptRuleStruct);
		putInteger("Param1", receiptRuleStruct);
		putDecimal("Param2", receiptRuleStruct);
		putString("Param3", receiptRuleStruct);

		// Set once the whole map is built; store clears it only after a write that did not throw.
		super.setChangeFlag();
	}
	
	public void store(boolean checkExist, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {	
		try {
			if (checkExist) {
				// prepareParams(true) feeds both the lookup and the update, while inserts use
				// prepareParams(false).
				ArrayList params = prepareParams(true);
		
				String cmdSql = "SELECT RuleId FROM " + tableName + " WHERE ReceiptId = :dReceiptId AND PosId = :dPosId AND RuleId = :dRuleId AND ReceiptPointsOrdinal = :dReceiptPointsOrdinal AND ParamType = :dParamType ";
				UdrStruct retValue = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, cmdSql, params, null, false);
				// The row counts as existing when the key lookup returns any struct, null meaning
				// no match.
				Boolean recordExists = (retValue != null);
		
				if (recordExists) {
					cmdSql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
					TSqlDbNamedFactory.write(resource, cmdSql, params, "", false);
				}
				else {
					cmdSql = prepareInsertSql(tableName, tsFlds);
					TSqlDbNamedFactory.write(resource, cmdSql, prepareParams(false), "", false);
				}
			}
			else {	
				// Without checkExist the record is inserted with no lookup first.
				String cmdSql = prepareInsertSql(tableName, tsFlds);
				TSqlDbNamedFactory.write(resource, cmdSql, prepareParams(false), "", false);
			}
			
			// Reached only when the write succeeded, because an exception skips straight to
			// finally.
			super.clearChangeFlag();
		}
		finally {
			// The resource is released even when the lookup or write fails.
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * Loads parameter rows of every ParamType for one receipt-points entry; with no matching rows
	 * the list is empty.
	 */
	public static List<Pos72ReceiptPointsParam> wczytaj(ISqlDbResource resource, int posId, int receiptId, int ruleId, int receiptPointsOrdinal) throws Exception {
		List<Pos72ReceiptPointsParam> result = new ArrayList<Pos72ReceiptPointsParam>();
		
		UdrClosableIterator iterator = null;

		try {
		
			String cmdSql = "SELECT * FROM ReceiptPointsParam WHERE ReceiptId = :dReceiptId AND PosId = :dPosId AND RuleId = :dRuleId AND ReceiptPointsOrdinal = :dReceiptPointsOrdinal";
			
			// Parameters are bound by name to the :d placeholders, so their order here need not
			// follow the SQL.
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptPointsOrdinal", receiptPointsOrdinal));
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, cmdSql, params, null, false);
			
			while (iterator.next()) {
				// Each row becomes its own record through the UdrStruct constructor.
				result.add(new Pos72ReceiptPointsParam(iterator.getCurrentValue()));
			}

			return result;
		}
		catch (ESqlDbException ex) {
			// Keeps the database exception as the cause while widening the thrown type.
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			
			// Closed on both the normal and the error path.
			if (iterator != null)
				iterator.close();
		}
		
	}
	
/**
 * Returns raw ReceiptPoints rows with the rule's ExternalId and Branch added, not
 * ReceiptPointsParam records. Because the WHERE clause tests PointsRule.branch, receipt points
 * with no matching rule give a null branch and are dropped despite the left join.
 */
public static UdrTable wczytaj(ISqlDbResource resource, int posId, int receiptId, int branch, boolean releaseResource) throws Exception {
		
		UdrClosableIterator iterator = null;

		try {
		
			String cmdSql = "select ReceiptPoints.*, PointsRule.ExternalId as ExternalRuleId, PointsRule.Branch  from ReceiptPoints " +
					"left join PointsRule on (ReceiptPoints.RuleId = PointsRule.RuleId) " +
					"where PosId = :dPosId and ReceiptId = :dReceiptId and PointsRule.branch = :dBranch";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dBranch", branch));
			
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, cmdSql, params, null, false);
			
			TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (iterator.next()) {
				result.addElement(iterator.getCurrentValue());
			}
			
			return result;
		}
		catch (ESqlDbException ex) {
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			
			// Unlike the other wczytaj, this one may release the resource, and does so before
			// closing the iterator.
			if (releaseResource)
				resource.release();
			
			if (iterator != null)
				iterator.close();
		}
	}

}
