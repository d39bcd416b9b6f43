/*
 * Maps one PointsRuleProductCode row, keyed by RuleId, Code and Type, onto the inherited elements
 * map, the same way as the product-based rule table but with a string Code in place of a product
 * id. Static readers return all codes of a rule, either as a list sorted by Code or as a map keyed
 * by getHash. usun deletes one code by its full key, and delete removes all codes of a rule. store
 * inserts the record or, after a lookup, updates the row that has the same key. Every static
 * method except delete releases the resource in a finally block when releaseResource is true.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72PointsRuleProductCode extends SqlDbTable implements Cloneable {

	/**
	 * The key columns, shared by store's lookup and update and by getHash, so the map keys and the
	 * stored key come from the same three fields.
	 */
	private String[] idFlds = new String[] { "RuleId", "Code", "Type" };
	private static String tableName = "PointsRuleProductCode";

	public Pos72PointsRuleProductCode() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72PointsRuleProductCode(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setRuleId(int value) {
		setInteger("RuleId", value);
	}

	public int getRuleId() {
		return getInteger("RuleId");
	}

	public void setCode(String value) {
		setString("Code", value);
	}

	public String getCode() {
		return getString("Code");
	}

	public void setType(int value) {
		setInteger("Type", value);
	}

	public int getType() {
		return getInteger("Type");
	}

	public void setQuantity(INumber value) {
		setDecimal("Quantity", value);
	}

	public INumber getQuantity() {
		return getDecimal("Quantity");
	}

	public void setPrice(INumber value) {
		setDecimal("Price", value);
	}

	public INumber getPrice() {
		return getDecimal("Price");
	}

	/**
	 * Param1 is an Integer here, so a null value can be set and read back without unboxing.
	 */
	public void setParam1(Integer value) {
		setInteger("Param1", value);
	}

	public Integer getParam1() {
		return getInteger("Param1");
	}

	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger("RuleId", struct);
		putString("Code", struct, false);
		putInteger("Type", struct);
		putDecimal("Quantity", struct, true);
		putDecimal("Price", struct, true);
		putInteger("Param1", struct, true);
		super.setChangeFlag();
	}

	public static void delete(ISqlDbResource sqlDb, final Integer ruleId) throws ESqlDbException {
		String file_sql = "DELETE FROM " + tableName + " WHERE ruleId = :dRuleId";
		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
		TSqlDbNamedFactory.write(sqlDb, file_sql, params, "", false);
	}

	/**
	 * Returns an empty list when the rule has no codes. Any Throwable, including errors, is
	 * rethrown as a plain Exception that carries the original message and cause.
	 */
	public static ArrayList<Pos72PointsRuleProductCode> wczytaj(ISqlDbResource resource, int ruleId, boolean releaseResource) throws Exception {

		try {
			ArrayList<Pos72PointsRuleProductCode> codes = new ArrayList<>();

			// ruleId is written into the SQL text, so the iterator is read with an empty parameter
			// list.
			String sql = "select * from " + "PointsRuleProductCode" + " where RuleId=" + Integer.toString(ruleId) + " order by Code";

			UdrClosableIterator udrStruct = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			while (udrStruct.next())
				codes.add(new Pos72PointsRuleProductCode(udrStruct.getCurrentValue()));
			udrStruct.close();

			return codes;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	/**
	 * Builds the same rows as wczytaj but keyed for lookup by getHash. If two rows give the same
	 * key, the one read later replaces the earlier, so the map can hold fewer entries than the
	 * query returned.
	 */
	public static HashMap<String, Pos72PointsRuleProductCode> wczytajAsHashMap(ISqlDbResource resource, int ruleId, boolean releaseResource) throws Exception {

		try {
			HashMap<String, Pos72PointsRuleProductCode> codes = new HashMap<>();

			String sql = "select * from " + tableName + " where RuleId=" + Integer.toString(ruleId) + " order by Code";

			UdrClosableIterator udrStruct = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			while (udrStruct.next()) {
				Pos72PointsRuleProductCode code = new Pos72PointsRuleProductCode(udrStruct.getCurrentValue());
				// The key is computed from the record just built, so it reflects the RuleId, Code
				// and Type values read from the row.
				codes.put(code.getHash(), code);
			}
			udrStruct.close();

			return codes;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	/**
	 * Deletes only the row matching all three key values; a code stored under another Type for the
	 * same rule stays.
	 */
	public static void usun(ISqlDbResource resource, Integer ruleId, String code, int codeType, boolean releaseResource) throws Exception {

		try {
			String sql = "delete from " + tableName + " where RuleId = :dRuleId and Code = :dCode and Type = :dType";

			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
			params.add(TSqlDbNamedFactory.createParam("dCode", code));
			params.add(TSqlDbNamedFactory.createParam("dType", codeType));

			TSqlDbNamedFactory.write(resource, sql, params, "", false);

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	/**
	 * Combines the RuleId, Code and Type values through getIdAsHash; wczytajAsHashMap uses this
	 * string as its map key.
	 */
	public String getHash() {
		return super.getIdAsHash(idFlds);
	}

	public void store(boolean checkExisting, ISqlDbResource sqlDb, boolean releaseResource) throws ESqlDbException {
		try {
			// Without the lookup the record is always inserted.
			if (checkExisting) {
				ArrayList nparams = prepareParams(true);
				String file_sql = "SELECT RuleId FROM " + tableName + " WHERE RuleId = :dRuleId AND Code =:dCode AND Type = :dType";

				UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, file_sql, nparams, null, false);
				boolean exists = res != null;
				if (exists) {
					// The update is sent with nparams, the list built for the lookup, whereas the
					// insert builds a new list with prepareParams(false).
					file_sql = prepareUpdateSql(true, tableName, idFlds, new String[] {});
					TSqlDbNamedFactory.write(sqlDb, file_sql, nparams, "", false);
				} else {
					file_sql = prepareInsertSqlSkipIdentityFields(tableName, new String[] {}, idFlds);
					TSqlDbNamedFactory.write(sqlDb, file_sql, prepareParams(false), "", false);
				}
			} else {
				String file_sql = prepareInsertSqlSkipIdentityFields(tableName, new String[] {}, idFlds);
				TSqlDbNamedFactory.write(sqlDb, file_sql, prepareParams(false), "", false);
			}

			// Cleared only when the write did not throw; the finally block runs either way.
			super.clearChangeFlag();
		} finally {
			if (releaseResource) {
				sqlDb.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pos72PointsRuleProductCode copy = new Pos72PointsRuleProductCode();
		// The copy starts from an empty structure, and copyTo then fills its freshly built map
		// with this record's elements.
		super.copyTo(copy.elements);
		return copy;
	}

}
