/*
 * Maps one PointsRuleProduct row, keyed by RuleId, ProductId and Type, onto the inherited elements
 * map. A constructor fills that map through updateStructure, and the accessors read and write it.
 * store writes the record back as an insert or, when asked to check first, as an update of the row
 * with the same key. The static delete removes rows by rule without an instance, and clone builds
 * a new record holding the same values.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72PointsRuleProduct extends SqlDbTable implements Cloneable {

	/**
	 * Columns that together identify a row; store uses them as the key of the update and passes
	 * them to the insert builder.
	 */
	private String[] idFlds = new String[] { "RuleId", "ProductId", "Type" };
	private static String tableName = "PointsRuleProduct";

	public Pos72PointsRuleProduct() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72PointsRuleProduct(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setRuleId(int value) {
		setInteger("RuleId", value);
	}

	public int getRuleId() {
		return getInteger("RuleId");
	}

	public void setProductId(Integer value) {
		setInteger("ProductId", value);
	}

	public int getProductId() {
		return getInteger("ProductId");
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

	public void setParam1(int value) {
		setInteger("Param1", value);
	}

	public int getParam1() {
		return getInteger("Param1");
	}

	private void updateStructure(UdrStruct struct) {
		// A fresh map is built on each call, so nothing registered earlier survives; each column
		// is taken from struct, which is empty for the no-argument constructor.
		elements = new HashMap<>();
		putInteger("RuleId", struct);
		// ProductId is registered as an integer, matching its accessors setInteger and
		// getInteger.
		putInteger("ProductId", struct);
		putInteger("Type", struct);
		putDecimal("Quantity", struct, true);
		putDecimal("Price", struct, true);
		putInteger("Param1", struct, true);
		super.setChangeFlag();
	}

	/**
	 * Removes every row of the rule whatever its ProductId and Type; the resource is not released
	 * here, so the caller keeps it.
	 */
	public static void delete(ISqlDbResource sqlDb, final Integer ruleId) throws ESqlDbException {
		String file_sql = "DELETE FROM " + tableName + " WHERE ruleId = :dRuleId";
		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
		TSqlDbNamedFactory.write(sqlDb, file_sql, params, "", false);
	}

	public void store(boolean checkExisting, ISqlDbResource sqlDb, boolean releaseResource) throws ESqlDbException {
		try {
			// With checkExisting false the row is taken as new and always inserted.
			if (checkExisting) {
				ArrayList nparams = prepareParams(true);
				String file_sql = "SELECT RuleId FROM " + tableName + " WHERE RuleId = :dRuleId AND ProductId =:dProductId AND Type = :dType";

				UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, file_sql, nparams, null, false);
				boolean exists = res != null;
				if (exists) {
					// The update reuses nparams, the list built for the lookup, while the insert
					// builds its own list with prepareParams(false).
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

			// Reached only after a successful write; on an exception the flag is left as it was,
			// though the finally block still releases the resource when asked.
			super.clearChangeFlag();
		} finally {
			if (releaseResource) {
				sqlDb.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pos72PointsRuleProduct copy = new Pos72PointsRuleProduct();
		super.copyTo(copy.elements);
		return copy;
	}

}
