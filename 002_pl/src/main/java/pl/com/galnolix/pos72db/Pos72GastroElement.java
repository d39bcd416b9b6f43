/*
 * Maps one GastroElement row, keyed by GastroSetProductId and Ordinal, to typed entries in the
 * inherited elements map, which updateStructure builds from a UdrStruct. store writes an instance:
 * it inserts, or when asked to update it first looks up the key and then updates or inserts, and
 * it clears the change flag after the write. The static methods act on the table directly: readMap
 * lists the ordinals of one set, delete removes one element together with its GastroElementList
 * rows, and gastroElementCountSinceLastUpdate counts rows against a date. Methods taking
 * releaseResource release the resource in finally, whether or not the work succeeded.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72GastroElement extends SqlDbTable implements Cloneable {

	private String idFlds[] = {"GastroSetProductId", "Ordinal"};
	private String tableName = "GastroElement";
	
	/**
	 * Four distinct int codes, 0 to 3; nothing in this class checks Type against them.
	 */
	public final static int gtManyOblig = 0;
	public final static int gtOne = 1;
	public final static int gtOneOblig = 2;
	public final static int gtMany = 3;

	/**
	 * Returns the ordinals of the given set as map keys. The value "0" is a placeholder, so only
	 * the key set carries meaning and a repeated ordinal appears once. Any Throwable, including an
	 * Error, is rethrown as a checked Exception that keeps it as cause.
	 */
	public static HashMap<Integer, String> readMap(ISqlDbResource resource, int gastroSetProductId, boolean releaseResource) throws Exception {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		
		try {
			String SELECT = "select GastroSetProductId, Ordinal from GastroElement where GastroSetProductId=:dId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList(); 
			params.add(TSqlDbNamedFactory.createParam("dId", gastroSetProductId));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, SELECT, params, null, false);
			while (it.next()) {
				UdrStruct row = it.getCurrentValue();
				map.put(row.getFieldIntegerValue("Ordinal"), "0");
			}
			it.close();
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
		return map;
	}
	
	public static void delete(ISqlDbResource resource, int gastroSetProductId, int ordinal, boolean releaseResource) throws Exception {
		
		try {
			String DELETE = "delete from GastroElement where GastroSetProductId=:dId and Ordinal=:dOrdinal";
			String DELETE_ELEMENT_LIST = "delete from GastroElementList where GastroSetProductId=:dId and Ordinal=:dOrdinal";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList(); 
			params.add(TSqlDbNamedFactory.createParam("dId", gastroSetProductId));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			// List rows with the same set id and ordinal are deleted before the element itself, so
			// no GastroElementList row is left for a removed element.
			TSqlDbNamedFactory.write(resource, DELETE_ELEMENT_LIST, params, "", false);
			
			// The second statement gets a newly built list holding the same two values.
			params = TSqlDbNamedFactory.createEmptyParamList(); 
			params.add(TSqlDbNamedFactory.createParam("dId", gastroSetProductId));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			TSqlDbNamedFactory.write(resource, DELETE, params, "", false);
			
		} catch (Throwable e) {
				throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	public Pos72GastroElement() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72GastroElement(UdrStruct val) {
		updateStructure(val);
	}

	public void setGastroSetProductId(int value) {
		setInteger("GastroSetProductId", value);
	}
	
	public int getGastroSetProductId() {
		return getInteger("GastroSetProductId");
	}

	public void setOrdinal(int value) {
		setInteger("Ordinal", value);
	}
	
	public int getOrdinal() {
		return getInteger("Ordinal");
	}
	
	public void setName(String value) {
		setString("Name", value);
	}
	
	public String getName() {
		return getString("Name");
	}

	public void setType(int value) {
		setInteger("Type", value);
	}
	
	public int getType() {
		return getInteger("Type");
	}

	public void setPrice(INumber value) {
		setDecimal("Price", value);
	}
	
	public INumber getPrice() {
		return getDecimal("Price");
	}

	public void setQuantity(INumber value) {
		setDecimal("Quantity", value);
	}
	
	public INumber getQuantity() {
		return getDecimal("Quantity");
	}
	
	public void setIsDifferentPrice(Integer value) {
		setInteger("IsDifferentPrice", value);
	}
	
	public Integer getIsDifferentPrice() {
		return getInteger("IsDifferentPrice");
	}
	
	public void setGastroElementOrdinal(int value) {
		setInteger("GastroElementOrdinal", value);
	}

	public int getGastroElementOrdinal() {
		return getInteger("GastroElementOrdinal");
	}

	
	
	/**
	 * Discards any earlier field map and copies the eight fields from val by type; only the last
	 * two are added with the extra true argument.
	 */
	private void updateStructure(UdrStruct val) {
		elements = new HashMap<>();
		putInteger("GastroSetProductId", val);
		putInteger("Ordinal", val);
		putString("Name", val);	
		putInteger("Type", val);
		putDecimal("Price", val);
		putDecimal("Quantity", val);	
		putInteger("IsDifferentPrice", val, true);
		putInteger("GastroElementOrdinal", val, true);
		super.setChangeFlag();
	}
	
	/**
	 * Uses a positional ? parameter, so it is run through TSqlDbFactory rather than the
	 * named-parameter factory. Because of the LEFT JOIN, an element without a matching Product row
	 * gets NULL for Product columns. If LastUpdate is one of them, NULL >= ? is not true and that
	 * element is not counted.
	 */
	public static String getCountSelectSindLastUpdate() {
		StringBuilder s = new StringBuilder();
		s.append("SELECT Count(*) as Ile FROM GastroElement ");
		s.append("LEFT JOIN Product ");
		s.append(" ON (GastroElement.GastroSetProductId=Product.ProductId) ");
		s.append(" Where LastUpdate>=? ");
		return s.toString();
	}

	/**
	 * Maps the Ile column to a field named Count and returns it. On a read or conversion error the
	 * trace is printed and 0 comes back, so 0 can mean either no rows or a failure.
	 */
	public static int gastroElementCountSinceLastUpdate(ISqlDbResource conn, IDateTime value) {
		try {
			UdrStruct row = TSqlDbFactory.readStructWithRowConv(conn, getCountSelectSindLastUpdate(), 
					TSqlDbFactory.createOneDateTimeParamList(value), 
					TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
			return row.getFieldIntegerValue("Count");
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public void store(boolean update, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			if (update) {
				ArrayList params = prepareParams(true);
				// The lookup binds :dGastroSetProductId and :dOrdinal from prepareParams(true), so
				// that list must hold parameters with those names; the same list then feeds the
				// UPDATE.
				final String getObjectString = "select GastroSetProductId from " + tableName + " where GastroSetProductId = :dGastroSetProductId and Ordinal = :dOrdinal";
				UdrStruct obj = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, getObjectString, params, null, false);
				boolean exists = obj != null;
	
				if (exists)
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tableName, idFlds, new String[]{}), params,
							"", false);
				else
					TSqlDbNamedFactory.write(resource, prepareInsertSql(tableName, new String[]{}), prepareParams(false), "",
							false);
			} else {
				// With update false no lookup is made, so an existing key is left to the
				// database's handling of a duplicate insert.
				TSqlDbNamedFactory.write(resource, prepareInsertSql(tableName, new String[]{}), prepareParams(false), "",
						false);
			}
			super.clearChangeFlag();		
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	public Object clone() {
		Pos72GastroElement obj = new Pos72GastroElement();
	    super.copyTo(obj.elements);
	    return obj;
	}
	
}
