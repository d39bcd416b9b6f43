/*
 * Maps the ProductCategoryValue link table, whose rows pair a ProductId with a CategoryValueId and
 * hold no other columns. Static methods read all links of one product, delete one pair, or delete
 * every link between a category's values and the products of a catalog group. store inserts a
 * pair, optionally after checking that it is not already there. A true commit flag releases the
 * resource in finally.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ProductCategoryValue extends SqlDbTable implements Cloneable {

	/**
	 * Collects every link of one product, or returns an empty list when it has none. After a
	 * normal close the iterator is set to null, so finally does not close it a second time. If
	 * reading fails, finally closes it instead.
	 */
	static public ArrayList<Pos72ProductCategoryValue> wczytajWgProductId(ISqlDbResource rsrc, int productId, boolean commit)
			throws Exception {
		ArrayList<Pos72ProductCategoryValue> result = new ArrayList<Pos72ProductCategoryValue>();

		UdrClosableIterator it=null;
		try {

			String clause = "select * from ProductCategoryValue where ProductId = :dProductId";

			ArrayList<ISqlDbStatementNamedParam> pl = TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dProductId", productId));
			it = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, clause, pl, null, false);

			while (it.next()) {
				Pos72ProductCategoryValue pcv=new Pos72ProductCategoryValue(it.getCurrentValue());
				result.add(pcv);
			}
			it.close();
			it=null;
		} catch (ESqlDbException ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if(it!=null){
				it.close();
			}
			
			if (commit) {
				rsrc.release();
			}
		}
		return result;
	}

	/**
	 * Any Throwable, not only a database error, is rethrown as an Exception with the class and
	 * method name prefixed to the message.
	 */
	static public void usun(ISqlDbResource rsrc, int productId, int categoryValueId, boolean commit)
			throws Exception {
		try {
			String clause = "delete from ProductCategoryValue"
					+ " where ProductId = :dProductId and CategoryValueId = :dCategoryValueId";

			ArrayList<ISqlDbStatementNamedParam> pl = TSqlDbNamedFactory.createEmptyParamList();

			pl.add(TSqlDbNamedFactory.createParam("dProductId", productId));
			pl.add(TSqlDbNamedFactory.createParam("dCategoryValueId", categoryValueId));

			TSqlDbNamedFactory.write(rsrc, clause, pl, "", false);
		} catch (Throwable ex) {
			throw new Exception("[Pos72ProductCategoryValue.usun] " + ex.getMessage(), ex);
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	/**
	 * The two ids are written into the SQL text with Integer.toString, which yields only digits
	 * and a sign, and the statement runs through writeStatic without parameters. It deletes links
	 * whose value belongs to category categoryId and whose product has CatGroupId catGroupId. For
	 * example, categoryId 4 and catGroupId 9 remove that category's values from every product of
	 * group 9.
	 */
	static public void usunWszystkieDlaParametru(ISqlDbResource rsrc, int catGroupId, int categoryId, boolean commit)
			throws Exception {
		try {
			String clause = "delete from ProductCategoryValue"
					+ " where CategoryValueId in (select CategoryValueId from CategoryValue where CategoryId="
					+ Integer.toString(categoryId) + ")" + " and ProductId in (select ProductId from Product"
					+ " where CatGroupId=" + Integer.toString(catGroupId) + ")";

			TSqlDbNamedFactory.writeStatic(rsrc, clause, "", false);
		} catch (Throwable ex) {
			throw new Exception("[Pos72ProductCategoryValue.usun] " + ex.getMessage(), ex);

		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	/**
	 * No fields are passed as timestamp fields to the insert builder.
	 */
	private String[] tsFlds = new String[] {};
	private String[] idFlds = new String[] { "ProductId", "CategoryValueId" }; // Pola
																				// identyfikacyjne
																				// rekordu.
	private String[] tsFldsUpdate = new String[] {};
	private String tableName = "ProductCategoryValue"; // Tabela na która
														// zapisujemy dane.

	public Pos72ProductCategoryValue() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72ProductCategoryValue(UdrStruct aStruct) {
		super();
		updateStructure(aStruct);
	}

	public void setProductId(Integer p) {
		setInteger("ProductId", p);
	}

	public Integer getProductId() {
		return getInteger("ProductId");
	}

	public void setCategoryValueId(Integer p) {
		setInteger("CategoryValueId", p);
	}

	public Integer getCategoryValueId() {
		return getInteger("CategoryValueId");
	}

	private void updateStructure(UdrStruct udr) {
		elements = new HashMap<>();
		putInteger("ProductId", udr);
		putInteger("CategoryValueId", udr);
		super.setChangeFlag();
	}

	/**
	 * With updateMode false the pair is inserted without a lookup, so storing an existing pair
	 * goes straight to the database.
	 */
	public void store(boolean updateMode, ISqlDbResource rsrc, boolean commit) throws ESqlDbException {
		try {
			boolean exists = false;
			if (updateMode) {
				List<Object[]> dbParams = prepareParams(true);
				String existenceQuery = "select ProductId from " + tableName
						+ " where ProductId = :dProductId and CategoryValueId = :dCategoryValueId";

				exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, existenceQuery, dbParams, null, false) !=null;
				
				// The record consists only of key fields, so an existing one needs no update.
				if (!exists) {
					String insertQuery = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);

					TSqlDbNamedFactory.write(rsrc, insertQuery, prepareParams(false), "", false);
				}
			} else {
				String insertQuery = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);

				TSqlDbNamedFactory.write(rsrc, insertQuery, prepareParams(false), "", false);
			}
			// Reached only when the lookup and any insert succeed.
			clearChangeFlag();
		} finally {
			if (commit) {
				rsrc.release();
			}
		}
	}

	@Override
	public Object clone() {
		// Copies the field map into a fresh empty instance through copyTo instead of rebuilding it
		// from a UdrStruct.
		Pos72ProductCategoryValue clone = new Pos72ProductCategoryValue();
		super.copyTo(clone.elements);
		return clone;
	}
}
