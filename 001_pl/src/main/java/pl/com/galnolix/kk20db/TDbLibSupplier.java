/*
 * Maintains the Supplier table, which links a CustomerId to a ProductId with an IsActive flag,
 * through TSqlDbNamedFactory. No statement here deletes rows: deleteSupplier and
 * removeAllProductsOfSupplier set IsActive to 0. addSupplier either reactivates an existing row or
 * inserts a new active one, depending on a lookup. The read methods return only active rows,
 * filtered by customer or by product, converted by SupplierRowConverter back into identifiers.
 * Each public method takes a release flag that it passes to TSqlDbNamedFactory and also checks in
 * a finally block.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class TDbLibSupplier {

	private static String selectAll() {
		return "SELECT * FROM Supplier";
	}
	
	/**
	 * Both read queries build on this one, so they only ever see rows with IsActive=1.
	 */
	private static String selectAllActive() {
		return selectAll() + " WHERE IsActive=1";
	}
	
	private static String selectOfSupplier() {
		return selectAllActive() + " AND CustomerId=:CustomerId";
	}
	
	private static String selectSuppliersOfProduct() {
		return selectAllActive() + " AND ProductId=:ProductId";
	}

	/**
	 * Returns active Supplier rows for one customer, each converted to CustomerId, ProductId,
	 * IsActive, LastUpdate and Creation.
	 */
	public static UdrClosableIterator readProductsOfSupplier(
			UdrIdentifier customerId, IUdrIdFactory idFactory, ISqlDbResource dbResource, 
			boolean release) throws ESqlDbException, UdrException {
		try {
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, 
					selectOfSupplier(), params, new SupplierRowConverter(idFactory), release);
		}
		finally {
			if (release) {
				dbResource.release();
			}
		}
	}
	
	/**
	 * Same as readProductsOfSupplier but filtered by ProductId, returning the active links of one
	 * product.
	 */
	public UdrClosableIterator readSuppliersOfProduct(
			UdrIdentifier productId, IUdrIdFactory idFactory, ISqlDbResource dbResource, 
			boolean release) throws ESqlDbException, UdrException {
		try {
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, 
					selectSuppliersOfProduct(), params, new SupplierRowConverter(idFactory), release);
		}
		finally {
			if (release) {
				dbResource.release();
			}
		}
	}
	
	/**
	 * Matches a link whatever its IsActive value, so addSupplier finds inactive rows too and
	 * reactivates them instead of inserting the pair again.
	 */
	private static String readIsSelect() {
		return "SELECT * FROM Supplier " +
			   "WHERE CustomerId=:CustomerId AND ProductId=:ProductId";
	}
	
	private static String insertIntoSupplier() {
		return "INSERT INTO Supplier"
				+ "(CustomerId,ProductId,IsActive,LastUpdate,Creation) "
				+ "Values "
				+ "(:CustomerId,:ProductId,:IsActive,"
				+ "getDate(),"
				+ "getdate())";	
	}
	
	/**
	 * Shared by addSupplier (IsActive 1) and deleteSupplier (IsActive 0). It changes every row for
	 * the customer and product pair and refreshes LastUpdate.
	 */
	private static String updateSupplier() {
		return "Update Supplier SET "
				+ "IsActive=:IsActive,"
				+ "LastUpdate=GetDate() "
				+ "WHERE "
				+ "CustomerId=:CustomerId AND ProductId=:ProductId";	
	}
	
	/**
	 * Deactivates every link of the customer in one statement, leaving the rows in place for
	 * addSupplier to reactivate later.
	 */
	private static String setInactiveOnAllSupplierProductsForCustomer() {
		return "UPDATE Supplier SET IsActive=0,LastUpdate=getDate()" + 
			   " WHERE CustomerId=:CustomerId";	
	}
	
	/**
	 * Soft-removes all products linked to the customer: the rows stay with IsActive=0 and no
	 * longer appear in the active reads.
	 */
	public static void removeAllProductsOfSupplier(
			UdrIdentifier customerId, 
			IUdrIdFactory idFactory, 
			ISqlDbResource dbResource, 
			boolean release) 
			throws UdrException, ESqlDbException {
		
		try {
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
			TSqlDbNamedFactory.write(dbResource, 
					setInactiveOnAllSupplierProductsForCustomer(), 
					params, "", release);
		}
		finally {
			if (release) {
				dbResource.release();
			}
		}	
	}
	
	/**
	 * Makes a customer-product link active. A single lookup decides between an UPDATE of the
	 * existing row and an INSERT of a new one.
	 */
	public static void addSupplier(
			UdrIdentifier customerId, 
			UdrIdentifier productId, 
			IUdrIdFactory idFactory, 
			ISqlDbResource dbResource, 
			boolean release) 
			throws UdrException, ESqlDbException {
		
		try {
			boolean exists = false;
			// a failed lookup means the supplier row does not exist yet
			try {
				ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
				params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
				params.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
				// false keeps the resource open for the write that follows; no row converter is
				// given because the returned value is discarded.
				TSqlDbNamedFactory.readStructWithRowConv(dbResource, 
						readIsSelect(), 
						params, 
						null, "", false);
				// Reached only when the lookup did not throw.
				exists = true;
			}
			catch (ESqlDbException e) {
				exists = false;
			}
			
			if (exists) {
				ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
				params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
				params.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
				// Example: an inactive row for customer 5 and product 9 that the lookup finds is
				// set back to IsActive=1 here rather than inserted again.
				params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
				TSqlDbNamedFactory.write(dbResource, updateSupplier(), 
						params, "", release);				
			}
			else {
				ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
				params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
				params.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
				params.add(TSqlDbNamedFactory.createParam("IsActive", 1));
				TSqlDbNamedFactory.write(dbResource, insertIntoSupplier(), params, "", release);
			}
		}
		finally {
			if (release) {
				dbResource.release();
			}
		}
	}
	
	/**
	 * Deactivates one customer-product link through the same UPDATE addSupplier uses. When no row
	 * exists for the pair, no row is changed.
	 */
	public static void deleteSupplier(
			UdrIdentifier customerId, 
			UdrIdentifier productId, 
			IUdrIdFactory idFactory, 
			ISqlDbResource dbResource, 
			boolean release) 
			throws UdrException, ESqlDbException {
		
		try {
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
			params.add(TSqlDbNamedFactory.createParam("CustomerId", idFactory.getIntFromId(customerId)));
			params.add(TSqlDbNamedFactory.createParam("IsActive", 0));
			TSqlDbNamedFactory.write(dbResource, 
					updateSupplier(), params, "", release);				
		}
		finally {
			if (release) {
				dbResource.release();
			}
		}	
	}
	
	/**
	 * Converts a Supplier row into a 5-slot array in the fixed map's order: CustomerId 0,
	 * ProductId 1, IsActive 2, LastUpdate 3, Creation 4.
	 */
	private static class SupplierRowConverter implements UdrRowConverter {
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap map) {
			UdrColumnMap newMap = UdrFactory.createColumnMap();
			int idx = 0;
			newMap.put("CustomerId",new TUdrColumnMapItem(idx++,UdrStruct.FieldType.IDENTIFIER));
			newMap.put("ProductId", new TUdrColumnMapItem(idx++,UdrStruct.FieldType.IDENTIFIER));			
			newMap.put("IsActive", 	new TUdrColumnMapItem(idx++,UdrStruct.FieldType.INTEGER));
			newMap.put("LastUpdate",new TUdrColumnMapItem(idx++,UdrStruct.FieldType.DATE));
			newMap.put("Creation",  new TUdrColumnMapItem(idx++,UdrStruct.FieldType.DATE));
			return newMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] dbValues) throws UdrException {
			// The size 5 must equal the number of entries in convertColumnMap.
			Object[] rowData = new Object[5];
			int idx = 0;
			// Id columns are read as int keys and rebuilt into identifiers by the factory passed
			// to the constructor.
			rowData[idx++] = _idFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbValues[columnMap.get("CustomerId").getColumnNumber()]));
			rowData[idx++] = _idFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbValues[columnMap.get("ProductId").getColumnNumber()]));
			rowData[idx++] = (Integer)dbValues[columnMap.get("IsActive").getColumnNumber()];
			rowData[idx++] = (Date)dbValues[columnMap.get("LastUpdate").getColumnNumber()];
			rowData[idx++] = (Date)dbValues[columnMap.get("Creation").getColumnNumber()];
			return rowData;
		}
		
		IUdrIdFactory _idFactory = null;
		
		SupplierRowConverter(IUdrIdFactory idFactory) {
			_idFactory = idFactory;
		}
		
	}

}
