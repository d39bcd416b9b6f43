/*
 * Maps rows of CustomerDescription, keyed by CustomerId, DescType and Ordinal, onto a field map
 * held by SqlDbTable. store chooses between update and insert, both built from the base class SQL
 * helpers, and clears the change flag afterwards. The static readers select only Ordinal 0 rows
 * and return them as maps. The readers pass closeResource to readIteratorWithRowConv rather than
 * releasing the resource themselves, and delete never releases it.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72CustomerDescription extends SqlDbTable implements Cloneable {

	private String[] tsFlds = new String[0];
	/**
	 * Composite key handed to prepareUpdateSql; all three columns identify one description row.
	 */
	private String[] idFlds = { "DescType", "Ordinal", "CustomerId" };

	private String tableName = "CustomerDescription";

	public Pos72CustomerDescription() {
		// pusta struktura
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72CustomerDescription(UdrStruct src) {
		// struktura na podstawie innej struktury
		updateStructure(src);
	}

	/**
	 * Rebuilds the field map with four columns from src and sets the change flag. Because the
	 * method is protected, a subclass may override it, and both constructors would then call the
	 * override.
	 */
	protected void updateStructure(UdrStruct src) {
		elements = new HashMap<>();
		putInteger("CustomerId", src);
		putInteger("DescType", src);
		putInteger("Ordinal", src);
		putString("Description", src);
		super.setChangeFlag();
	}

	public Integer getCustomerId() {
		return getInteger("CustomerId");
	}

	public void setCustomerId(Integer value) {
		setInteger("CustomerId", value);
	}

	public Integer getDescType() {
		return getInteger("DescType");
	}

	public void setDescType(Integer value) {
		setInteger("DescType", value);
	}

	public Integer getOrdinal() {
		return getInteger("Ordinal");
	}

	public void setOrdinal(Integer value) {
		setInteger("Ordinal", value);
	}

	public String getDescription() {
		return getString("Description");
	}

	public void setDescription(final String description) {
		setString("Description", description);
	}

	/**
	 * With checkIfExists, looks the row up by all three key columns and updates or inserts
	 * accordingly; without it, only an insert is attempted. The change flag is cleared only if the
	 * write returns normally, and the resource is released either way.
	 */
	public void store(boolean checkIfExists, ISqlDbResource sqlResource, boolean closeResource) throws ESqlDbException {
		try {
			if (checkIfExists) {
				ArrayList<Object> params = prepareParams(false);
				String sql = "SELECT CustomerId FROM CustomerDescription WHERE CustomerId = :DCustomerId AND Ordinal = :DOrdinal AND DescType =:DDescType";
				boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, params, null, false) != null;
				if (exists)
					update(sqlResource);
				else
					insert(sqlResource);
			} else
				insert(sqlResource);
			clearChangeFlag();
		} finally {
			if (closeResource)
				sqlResource.release();
		}
	}

	public void update(ISqlDbResource sqlResource) throws ESqlDbException {
		TSqlDbNamedFactory.write(sqlResource, prepareUpdateSql(true, tableName, idFlds, tsFlds), prepareParams(false), "", false);
	}

	public void insert(ISqlDbResource sqlResource) throws ESqlDbException {
		ArrayList<Object> params = prepareParams(false);
		TSqlDbNamedFactory.write(sqlResource, prepareInsertSql(tableName, tsFlds), params, "", false);
	}

	/**
	 * Removes every Ordinal of one description type for a customer and leaves the resource open,
	 * so the caller keeps ownership.
	 */
	public static void delete(ISqlDbResource sqlResource, int customerId, int descriptionType) throws ESqlDbException {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(TSqlDbNamedFactory.createParam("customerId", customerId));
		params.add(TSqlDbNamedFactory.createParam("dDescType", descriptionType));
		TSqlDbNamedFactory.write(sqlResource, "delete from CustomerDescription where CustomerId = :customerId and DescType = :dDescType", params, "", false);
	}

	public static HashMap<Integer, Pos72CustomerDescription> readByTypes(ISqlDbResource sqlResource, int customerId, List<Integer> listDescType,
			boolean closeResource) throws ESqlDbException, UdrException {
		// Builds the IN list by appending each type and a comma, then cutting off the last
		// character: [3, 7] gives "3,7," and then "3,7". The list must hold at least one value.
		String listType = new String();
		for (Integer descType : listDescType)
			listType += String.valueOf(descType) + ",";
		listType = listType.substring(0, listType.length() - 1);
		String sql = "select * from CustomerDescription ";
		sql += " WHERE CustomerId = :customerId AND DescType IN (" + listType + ") AND Ordinal = 0";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(TSqlDbNamedFactory.createParam("customerId", customerId));
		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null, closeResource);
		HashMap<Integer, Pos72CustomerDescription> result = new HashMap<Integer, Pos72CustomerDescription>();
		while (iter.next()) {
			Pos72CustomerDescription descr = new Pos72CustomerDescription(iter.getCurrentValue());
			// Keyed by DescType, so a later row with the same DescType would replace an earlier
			// one in the map.
			result.put(descr.getDescType(), descr);
		}
		iter.close();
		return result;
	}

	/**
	 * Returns the Ordinal 0 descriptions of one type for all customers, keyed by CustomerId; a
	 * customer without such a row is simply absent from the map.
	 */
	public static HashMap<Integer, Pos72CustomerDescription> readByType(ISqlDbResource sqlResource, int descType, boolean closeResource) throws ESqlDbException,
			UdrException {
		String sql = "SELECT * FROM CustomerDescription ";
		sql += " WHERE DescType = :descType AND Ordinal = 0 ";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(TSqlDbNamedFactory.createParam("descType", descType));
		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null, closeResource);
		HashMap<Integer, Pos72CustomerDescription> result = new HashMap<Integer, Pos72CustomerDescription>();
		while (iter.next()) {
			Pos72CustomerDescription descr = new Pos72CustomerDescription(iter.getCurrentValue());
			result.put(descr.getCustomerId(), descr);
		}
		return result;
	}

	@Override
	public Object clone() {
		// Starts from an empty description and then has copyTo fill its field map from this one.
		Pos72CustomerDescription destination = new Pos72CustomerDescription();
		super.copyTo(destination.elements);

		return destination;
	}

}
