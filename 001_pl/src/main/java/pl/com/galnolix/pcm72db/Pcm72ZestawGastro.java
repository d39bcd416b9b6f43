/*
 * Reads and writes gastronomy set definitions in the ZestawGastro table together with their
 * product rows. readZestawGastroById streams set rows ordered by Kolejny. Its converter turns each
 * row into a seven-slot array whose last slot is a table of product rows, read through the same
 * database resource. writeZestawGastro inserts the set row and then hands each entry of its
 * Produkty table to pcm72ZestawGastroTowar, optionally inside a transaction. clearZestawGastro
 * deletes both the set rows and the product rows for one set id, and the loc helpers wrap the
 * resource's transaction calls, translating or printing their exceptions.
 */
package pl.com.galnolix.pcm72db;

import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.kk20db.EDbNoneTransactionException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72ZestawGastro {

	/**
	 * Both start failures of the resource become EDbNoneTransactionException with the original
	 * kept as its cause, so callers handle a single checked type.
	 */
	private static void locStartTransaction(ISqlDbResource rs) throws EDbNoneTransactionException {
		try {
			rs.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Commit errors are only printed; nothing is thrown to the caller.
	 */
	private static void locCommitTransaction(ISqlDbResource rs)
	{
		try {
			rs.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rollback errors are only printed, so a failing rollback inside writeZestawGastro's catch
	 * blocks does not replace the exception being handled there.
	 */
	private static void locRollbackTransaction(ISqlDbResource rs)
	{
		try {
			rs.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a closable iterator over converted rows. closeDbResource is passed through, so the
	 * factory decides when dbRes is released, while each converted row triggers a nested product
	 * read on the same dbRes.
	 */
	public static UdrClosableIterator readZestawGastroById(int id_zestaw, ISqlDbResource dbRes, boolean closeDbResource) throws ESqlDbException {

		String selectQuery = "Select * from ZestawGastro where ZestawGastroId =:ZestawId order by Kolejny";

		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

		params.add(TSqlDbNamedFactory.createParam("zestawId", id_zestaw));

		return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, selectQuery, params, new ZestawGastroConverter(dbRes), closeDbResource);
	}

	private static class ZestawGastroConverter implements UdrRowConverter {

		/**
		 * Kept so that convertRow can run the nested product query on the same resource that
		 * serves the outer query.
		 */
		ISqlDbResource dbRes = null;

		ZestawGastroConverter(ISqlDbResource dbRes)
		{
			this.dbRes = dbRes;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
			columns = UdrFactory.createColumnMap();

			columns.put("ZestawGastroId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columns.put("Kolejny", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			columns.put("Typ", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			columns.put("Cena", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
			columns.put("Ilosc", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
			columns.put("Nazwa", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
			columns.put("ZesawGastroTowar", new TUdrColumnMapItem(6, UdrStruct.FieldType.TABLE));

			return columns;
		}

		@Override
		public Object[] convertRow(UdrColumnMap cols, Object[] row) throws UdrException {
			
			// Kolejny is parsed once up front because it is stored in slot 1 and is also the
			// second key of the product lookup; a driver value of 3 becomes the string 3 and then
			// the int 3.
			int kolejny = TNumbersFactory.createNumber(row[cols.get("Kolejny").getColumnNumber()].toString()).asInt();
			
			Object[] objects = new Object[7];
			
			// ZestawGastroId, Kolejny, Typ and Nazwa must be present, since toString is called on
			// each of them; only Cena and Ilosc may be missing.
			objects[0] = UdrFactory.getKeyIdAsInt(row[cols.get("ZestawGastroId").getColumnNumber()]);
			objects[1] = kolejny;
			objects[2] = TNumbersFactory.createNumber(row[cols.get("Typ").getColumnNumber()].toString()).asInt();

			// Both the column mapping and the value are checked, so a null price leaves slot 3
			// null rather than zero, and the same holds for Ilosc in slot 4.
			if (cols.get("Cena") != null && row[cols.get("Cena").getColumnNumber()] != null) {
				objects[3] = TNumbersFactory.createNumber(row[cols.get("Cena").getColumnNumber()].toString()).asBigDecimal();
			}
			if (cols.get("Ilosc") != null && row[cols.get("Ilosc").getColumnNumber()] != null) {
				objects[4] = TNumbersFactory.createNumber(row[cols.get("Ilosc").getColumnNumber()].toString()).asBigDecimal();
			}
			objects[5] = row[cols.get("Nazwa").getColumnNumber()].toString();

			// Each set row gets its own table of product structs, filled from the nested query
			// keyed by the set id and Kolejny.
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			try {
				// Passing false keeps dbRes open, because the outer iterator is still reading from
				// it.
				UdrClosableIterator iter = pcm72ZestawGastroTowar.readZestawGastroTowarById(
						TNumbersFactory.createNumber(row[cols.get("ZestawGastroId").getColumnNumber()].toString()).asInt(),
						kolejny, dbRes, false);
				try {
					while (iter.next()) {
						table.addElement(iter.getCurrentValue());
					}
				} finally {
					// The nested iterator is closed even if adding a row to the table throws.
					iter.close();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ESqlDbException e) {
				e.printStackTrace();
			}

			objects[6] = table;

			return objects;
		}
	}

	public static boolean checkIfExists(ISqlDbResource dbRes, boolean closeDbResource) {

		// The result is true when the select executes and false when it throws ESqlDbException;
		// the returned iterator is never read, so an empty table still gives true.
		String selectSql = "select 1 from ZestawGastro";
		try {
			TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, selectSql,
					TSqlDbNamedFactory.createEmptyParamList(),
					null,
					false);
			return true;

		} catch (ESqlDbException e) {
			return false;
		} finally {
			if (closeDbResource)
				dbRes.release();
		}
	}

	public static void clearZestawGastro(UdrStruct obj, ISqlDbResource rs, boolean closeDbResource) throws ESqlDbException {
		try {
			String deleteZestawQuery = "delete from ZestawGastro where ZestawGastroId = :zestawId";
			String deleteTowarQuery = "delete from ZestawGastroTowar where ZestawGastroId = :zestawId";

			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			// Both deletes share this one parameter, the set id read as BigDecimal from
			// GastroSetProductId.
			params.add(TSqlDbNamedFactory.createParam("zestawId", obj.getFieldBigDecimalValue("GastroSetProductId")));

			// Set rows are deleted before product rows; neither write releases rs, since release
			// is left to the finally block.
			TSqlDbNamedFactory.write(rs, deleteZestawQuery, params, "", false);
			TSqlDbNamedFactory.write(rs, deleteTowarQuery, params, "", false);
		} catch (UdrException e) {
			// A UdrException from reading obj is rethrown as ESqlDbException that carries only its
			// message.
			throw new ESqlDbException(e.getMessage());
		} finally {
			if (closeDbResource)
				rs.release();
		}
	}

	/**
	 * Inserts one ZestawGastro row, then one product row per element of Produkty. A transaction is
	 * started only when isTrans is set. Transaction-start errors trigger a rollback and are
	 * printed, not rethrown. Udr errors trigger a rollback and are rethrown as ESqlDbException.
	 * ESqlDbException from the writes propagates to the caller.
	 */
	public static void writeZestawGastro(UdrStruct obj, ISqlDbResource rs, boolean isTrans, boolean closeDbResource) throws ESqlDbException {
		try {
			if (isTrans)
				locStartTransaction(rs);

			String query = "insert into ZestawGastro (ZestawGastroId, Kolejny, Typ, Cena, Ilosc, Nazwa) " +
					"values(:zestawId, :kolejny, :typ, :cena, :ilosc, :nazwa)";

			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("zestawId", obj.getFieldBigDecimalValue("GastroSetProductId")));
			params.add(TSqlDbNamedFactory.createParam("kolejny", obj.getFieldIntegerValue("ordinal")));
			params.add(TSqlDbNamedFactory.createParam("typ", obj.getFieldIntegerValue("Type")));
			params.add(TSqlDbNamedFactory.createParam("cena", obj.getFieldBigDecimalValue("Price")));
			params.add(TSqlDbNamedFactory.createParam("ilosc", obj.getFieldBigDecimalValue("Quantity")));
			params.add(TSqlDbNamedFactory.createParam("nazwa", obj.getFieldStringValue("name")));

			TSqlDbNamedFactory.write(rs, query, params, "", false);

			// Each Produkty element must be a UdrStruct. Every product entry gets the parent's
			// GastroSetProductId, stored under the key GastroSetProductid.
			UdrTable table = obj.getFieldTableValue("Produkty");
			for (int i = 0; i < table.getCount(); i++) {
				UdrStruct tab = (UdrStruct) table.getValue(i);

				TBasicUdrStruct initStr = new TBasicUdrStruct();
				initStr.addIntegerValue("Ordinal", tab.getFieldIntegerValue("Ordinal"));
				initStr.addBigDecimalValue("ElementProductId", tab.getFieldBigDecimalValue("ElementProductId"));
				initStr.addBigDecimalValue("GastroSetProductid", obj.getFieldBigDecimalValue("GastroSetProductId"));
				initStr.addIntegerValue("ListOrdinal", tab.getFieldIntegerValue("ListOrdinal"));
				initStr.addStringValue("ExternalId", tab.getFieldStringValue("ExternalId"));
				initStr.addBigDecimalValue("Price", tab.getFieldBigDecimalValue("Price"));
				initStr.addBigDecimalValue("Quantity", tab.getFieldBigDecimalValue("Quantity"));

				// Passing false keeps rs open for the next product and for the final release; for
				// example, a Produkty table with three entries gives one set insert followed by
				// three calls here.
				pcm72ZestawGastroTowar.insertOrUpdateZestawGastroTowar(initStr, rs, false);
			}
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(rs);
			e.printStackTrace();
		} catch (UdrException e) {
			locRollbackTransaction(rs);
			throw new ESqlDbException(e.getMessage());
		} finally {

			// Runs after the success path and after both rollback paths, so rs is released here
			// once when closeDbResource is set.
			if (closeDbResource)
				rs.release();
		}
	}
}
