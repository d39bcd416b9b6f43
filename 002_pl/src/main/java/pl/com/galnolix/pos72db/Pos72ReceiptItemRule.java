/*
 * Maps one row of the ReceiptItemRule table onto a record of named fields held in the inherited
 * elements map, with typed getters and setters that read and write those fields by column name.
 * Both constructors build the field set through updateStructure from a UdrStruct and mark the
 * record as changed. wczytajListe loads the rows for one receipt, rule and points ordinal into a
 * table, while store writes the current record as an update or an insert and then clears the
 * change flag. Both methods release the database resource at the end when their releaseResource
 * flag is set.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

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

public class Pos72ReceiptItemRule extends SqlDbTable implements Cloneable {

	public static int znDiscount = 0;
	public static int znTrigger = 1;
	public static int znDiscountByCompensation = 2;
	
	/**
	 * Empty list passed to both SQL builders in store, so they receive no extra field names.
	 */
	private String[] tsFlds = {};
	private String[] idFlds = { "RuleId", "PosId", "ReceiptItemId","ReceiptId",  "Type" };
	/**
	 * Used in the existence query and in both generated update and insert statements.
	 */
	private String tableName = "ReceiptItemRule";
	
	public Pos72ReceiptItemRule() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72ReceiptItemRule(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}
		
	public void setRuleId(int value) {
		setInteger("RuleId", value);
	}
	
	public int getRuleId() {
		return getInteger("RuleId");
	}
	
	public void setPosId(int value) {
		setInteger("PosId", value);
	}
	
	public int getPosId() {
		return getInteger("PosId");
	}
	
	public void setReceiptItemId(int value) {
		setInteger("ReceiptItemId", value);
	}
	
	public int getReceiptItemId() {
		return getInteger("ReceiptItemId");
	}
	
	public void setReceiptId(int value) {
		setInteger("ReceiptId", value);
	}
	
	public int getReceiptId() {
		return getInteger("ReceiptId");
	}
	
	public void setType(int value) {
		setInteger("Type", value);
	}
	
	public int getType() {
		return getInteger("Type");
	}
		
	public void setNumber1(INumber value) {
		setDecimal("Number1", value);
	}
	
	public INumber getNumber1() {
		return getDecimal("Number1");
	}
	
	public void setNumber2(INumber value) {
		setDecimal("Number2", value);
	}
	
	public INumber getNumber2() {
		return getDecimal("Number2");
	}
	
	public void setNumber3(INumber value) {
		setDecimal("Number3", value);
	}
	
	public INumber getNumber3() {
		return getDecimal("Number3");
	}
	
	public void setNumber4(INumber value) {
		setDecimal("Number4", value);
	}
	
	public INumber getNumber4() {
		return getDecimal("Number4");
	}

	public void setInt1(Integer value) {
		setInteger("Int1", value);
	}
	
	public Integer getInt1() {
		return getInteger("Int1");
	}

	public void setInt2(Integer value) {
		setInteger("Int2", value);
	}
	
	public Integer getInt2() {
		return getInteger("Int2");
	}

	public void setStr1(String value) {
		setString("Str1", value);
	}
	
	public String getStr1() {
		return getString("Str1");
	}

	public void setReceiptPointsOrdinal(int value) {
		setInteger("ReceiptPointsOrdinal", value);
	}
	
	public Integer getReceiptPointsOrdinal() {
		return getInteger("ReceiptPointsOrdinal");
	}

	/**
	 * Replaces the elements map outright, so any values set earlier are dropped. Each put call
	 * registers one column, and the getters and setters only work for names listed here.
	 */
	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<>();
		putInteger("RuleId", udrStruct);
		putInteger("PosId", udrStruct);
		putInteger("ReceiptItemId", udrStruct);
		putInteger("ReceiptId", udrStruct);
		putInteger("Type", udrStruct);
		putInteger("ReceiptPointsOrdinal", udrStruct);
		putDecimal("Number1", udrStruct);
		putDecimal("Number2", udrStruct);
		putDecimal("Number3", udrStruct);
		putDecimal("Number4", udrStruct);
		putInteger("Int1", udrStruct);
		putInteger("Int2", udrStruct);
		putString("Str1", udrStruct);
		// The record counts as changed from construction until store succeeds and clears the flag.
		super.setChangeFlag();
	}
	
	/**
	 * Returns rows that match all four filters, ordered by ReceiptItemId, and returns an empty
	 * table when none match. ESqlDbException is rethrown as a plain Exception that keeps the
	 * message and cause.
	 */
	public static UdrTable wczytajListe(ISqlDbResource sqlDb,int posId, int receiptId, int ruleId, int receiptPointsOrdinal, boolean releaseResource) throws Exception {
		UdrClosableIterator iterator = null;
		try {
			String sql = "SELECT ReceiptItemRule.* "
					+ " FROM ReceiptItemRule "
					+ " WHERE PosId = :dPosId AND ReceiptId = :dReceiptId AND  RuleId =:dRuleId"
					+ " AND ReceiptPointsOrdinal=:dReceiptPointsOrdinal "
					+ " ORDER BY ReceiptItemId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptPointsOrdinal", receiptPointsOrdinal));
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDb, sql, params, null, false);
			TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// Copies every row into memory before returning, so the iterator can be closed in the
			// finally block.
			while (iterator.next()) {
				udrTable.addElement(iterator.getCurrentValue());
			}
			return udrTable;
		}
		catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			// The resource is released before the iterator is closed, and only when the caller
			// asks for it.
			if (releaseResource)
				sqlDb.release();
			if (iterator != null)
				iterator.close();
		}
	}
	
	private static String skipRuleType() {
		StringBuffer sb = new StringBuffer();
		sb.append(" (");
		sb.append(2065);
		sb.append(") ");
		return sb.toString();
	}
	
	/**
	 * With check false this always inserts. With check true it looks up the six key columns and
	 * updates the row if it is found, otherwise it inserts.
	 */
	public void store(boolean check, ISqlDbResource sqlDb, boolean releaseResource) throws ESqlDbException {
		try {
			boolean exist = false;
			if(check){
				// These parameters are built with the true flag and reused for the update, while
				// inserts build theirs with false.
				ArrayList params = prepareParams(true);
				String exst = "select RuleId from " + tableName + " where RuleId = :dRuleId and PosId = :dPosId and ReceiptItemId = :dReceiptItemId and ReceiptId = :dReceiptId and Type = :dType and ReceiptPointsOrdinal = :dReceiptPointsOrdinal";
				Object kSql = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, exst, params, null, false);
				if(kSql != null){
					exist = true;
				}
				if(exist){
					// ReceiptPointsOrdinal is part of the key here, so rows that differ only in
					// ordinal are updated separately.
					String[] updIdFlds = { "RuleId", "PosId", "ReceiptItemId", "ReceiptId", "Type", "ReceiptPointsOrdinal" };
					String sql = prepareUpdateSql(true, tableName, updIdFlds, tsFlds);
					TSqlDbNamedFactory.write(sqlDb, sql, params, "", false);
				}
				else{
					String sql = prepareInsertSql(tableName, tsFlds);
					ArrayList paramsCreate = prepareParams(false);
					TSqlDbNamedFactory.write(sqlDb, sql, paramsCreate, "", false);
				}
			}
			else{
				String sql = prepareInsertSql(tableName, tsFlds);
				ArrayList paramsCreate = prepareParams(false);
				TSqlDbNamedFactory.write(sqlDb, sql, paramsCreate, "", false);
			}
			// Reached only when the write did not throw, so a failed store leaves the record
			// marked as changed.
			clearChangeFlag();
		} finally {
			if (releaseResource)
				sqlDb.release();
		}
	}

	@Override
	public Object clone() {
		// The new object starts with a fresh field set and the change flag raised, and then this
		// record's values are copied into its map.
		Pos72ReceiptItemRule obj = new Pos72ReceiptItemRule();
		super.copyTo(obj.elements);
		return obj;
	}

}
