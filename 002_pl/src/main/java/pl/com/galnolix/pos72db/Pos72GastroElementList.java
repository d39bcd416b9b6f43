/*
 * Maps one GastroElementList row, keyed by GastroSetProductId, Ordinal and ListOrdinal, to typed
 * entries in the inherited elements map, which updateStructure builds from a UdrStruct. It follows
 * the same pattern as the GastroElement mapping. store inserts, or with update set looks up the
 * three-part key first and then updates or inserts, and clears the change flag only after the
 * write returns. The static readMap and delete work on the table directly for one element's list,
 * and release the resource in finally when releaseResource is set.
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

public class Pos72GastroElementList extends SqlDbTable implements Cloneable {

	private String idFlds[] = {"GastroSetProductId", "Ordinal", "ListOrdinal"};
	private String tableName = "GastroElementList";

	/**
	 * Collects the ListOrdinal values of one element, given by set id plus ordinal, as map keys
	 * with the placeholder value "0"; an element without list rows yields an empty map. Any
	 * Throwable is rethrown as an Exception with it as cause.
	 */
	public static HashMap<Integer, String> readMap(ISqlDbResource resource, int gastroSetProductId, int ordinal, boolean releaseResource) throws Exception {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		try {
			String SELECT = "select ListOrdinal from GastroElementList where GastroSetProductId=:dId and Ordinal = :dOrdinal";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dId", gastroSetProductId));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, SELECT, params, null, false);
			while (it.next()) {
				UdrStruct row = it.getCurrentValue();
				map.put(row.getFieldIntegerValue("ListOrdinal"), "0");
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
	
	/**
	 * Removes only rows matching all three key parts; other list rows of the same element stay.
	 */
	public static void delete(ISqlDbResource resource, int gastroSetProductId, int ordinal, int listOrdinal, boolean releaseResource) throws Exception {
		
		try {
			String DELETE = "delete from GastroElementList where GastroSetProductId=:dId and Ordinal=:dOrdinal and ListOrdinal=:dListOrdinal";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList(); 
			params.add(TSqlDbNamedFactory.createParam("dId", gastroSetProductId));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			params.add(TSqlDbNamedFactory.createParam("dListOrdinal", listOrdinal));
			TSqlDbNamedFactory.write(resource, DELETE, params, "", false);
			
		} catch (Throwable e) {
				throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	public Pos72GastroElementList() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72GastroElementList(UdrStruct val) {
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
	
	public void setListOrdinal(int value) {
		setInteger("ListOrdinal", value);
	}
	
	public int getListOrdinal() {
		return getInteger("ListOrdinal");
	}
	
	public void setElementProductId(int value) {
		setInteger("ElementProductId", value);
	}
	
	public int getElementProductId() {
		return getInteger("ElementProductId");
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
	
	public Integer getIsDefault() {
		return getInteger("IsDefault");
	}
	
	public void setIsDefault(Integer value) {
		setInteger("IsDefault", value);
	}

	public Integer getIsPriceFromProduct() {
		return getInteger("IsPriceFromProduct");
	}

	public void setIsPriceFromProduct(Integer value) {
		setInteger("IsPriceFromProduct", value);
	}

	/**
	 * Discards any earlier field map and copies the eight fields from val by type;
	 * IsPriceFromProduct is added with the extra true argument, IsDefault without it.
	 */
	private void updateStructure(UdrStruct val) {
		elements = new HashMap<>();
		putInteger("GastroSetProductId", val);
		putInteger("Ordinal", val);
		putInteger("ListOrdinal", val);
		putInteger("ElementProductId", val);
		putDecimal("Price", val);
		putDecimal("Quantity", val);	
		putInteger("IsPriceFromProduct", val, true);
		putInteger("IsDefault", val);
		super.setChangeFlag();
	}

	public void store(boolean update, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			if (update) {
				// prepareParams(true) must supply dGastroSetProductId, dOrdinal and dListOrdinal
				// for the lookup. The same list is reused for the UPDATE, while the INSERT branch
				// builds its own with prepareParams(false).
				ArrayList params = prepareParams(true);
				final String getObjectString = "select GastroSetProductId from " + tableName
						+ " where GastroSetProductId = :dGastroSetProductId and Ordinal = :dOrdinal and ListOrdinal = :dListOrdinal";
				UdrStruct obj = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, getObjectString, params, null, false);
				boolean exists = obj != null;
	
				if (exists)
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tableName, idFlds, new String[]{}), params,
							"", false);
				else
					TSqlDbNamedFactory.write(resource, prepareInsertSql(tableName, new String[]{}), prepareParams(false), "",
							false);
			} else {
				TSqlDbNamedFactory.write(resource, prepareInsertSql(tableName, new String[]{}), prepareParams(false), "",
						false);
			}
			// Reached only if the write returned without throwing, so a failed write leaves the
			// change flag as it was.
			super.clearChangeFlag();		
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	/**
	 * Starts from an instance built over an empty struct, then has the base class copy this
	 * object's entries into the new instance's map.
	 */
	public Object clone() {
		Pos72GastroElementList obj = new Pos72GastroElementList();
	    super.copyTo(obj.elements);
	    return obj;
	}
	
}
