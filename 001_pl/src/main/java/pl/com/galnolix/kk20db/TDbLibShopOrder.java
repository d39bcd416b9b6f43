/*
 * Reads and writes rows of the ShopOrder table through TSqlDbNamedFactory, using SQL with :Name
 * placeholders that are matched by name to the parameter lists each method builds. New orders are
 * inserted with both statuses at zero (not sent, not received). Separate updates later set each
 * status to one. Orders are read back by shop, by shop plus unsent status, or by order id.
 * UdrIdentifier keys become database ints through IUdrIdFactory.getIntFromId before binding, and
 * OrderDataRowConverter turns them back into identifiers when rows are read. Every public method
 * takes a closeResource flag that is either passed on to TSqlDbNamedFactory or checked before
 * releasing the ISqlDbResource.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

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
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibShopOrder {
	
	/**
	 * The only order type this class writes, stored in the OrderType column.
	 */
	public static int ORDER_TYPE_EXPORT_DATA_PERIOD = 0;
	
	/**
	 * SentStatus values: new orders start at NOT_SENT (0), writeOrdersSent sets SENT (1), and
	 * readNotSentOrdersForShop filters on NOT_SENT.
	 */
	public static int ORDER_SENT_STATUS_NOT_SENT = 0;
	public static int ORDER_SENT_STATUS_SENT = 1;
	
	/**
	 * ReceiveStatus values: new orders start at NOT_REC (0) and writeOrderReceived sets REC (1).
	 */
	public static int ORDER_RECEIVE_STATUS_NOT_REC = 0;
	public static int ORDER_RECEIVE_STATUS_REC = 1;
	
	/**
	 * Each placeholder name must match a createParam name in writeOrder. LastUpdate and Creation
	 * are filled by the database's getDate(), so callers cannot supply them.
	 */
	private static String getInsertOrder() {
		return 	"INSERT INTO ShopOrder" +
				"(ShopId," +
				"OrderType," +
				"StartDate," +
				"EndDate," +
				"OrderDate," +
				"SentStatus," +
				"ReceiveStatus," +
				"Description," +
				"LastUpdate," +
				"Creation) " +
				"Values " +
				"(:ShopId," + 
				":OrderType," +
				":StartDate," +
				":EndDate," +
				":OrderDate," +
				":SentStatus," +
				":ReceiveStatus," +
				":Description," +
				"getDate()," +
				"getDate())";	
	}
	
	private static String getUpdateOrderSentStatus() {
		return "UPDATE ShopOrder set SentStatus=:SentStatus WHERE OrderId=:OrderId";
	}
	
	private static String getUpdateOrderReceiveStatus() {
		return "UPDATE ShopOrder set ReceiveStatus=:ReceiveStatus WHERE OrderId=:OrderId";
	}
	
	private static String getReadAllOrders() {
		return "SELECT * FROM ShopOrder";
	}
	
	private static String getReadOrdersForShop() {
		return getReadAllOrders() + " WHERE ShopId=:ShopId";
	}
	
	/**
	 * The queries are built by appending to the base SELECT, so this one yields "SELECT * FROM
	 * ShopOrder WHERE ShopId=:ShopId AND SentStatus=:SentStatus".
	 */
	private static String getReadOrdersForShopWithSentParam() {
		return getReadOrdersForShop() + " AND SentStatus=:SentStatus";
	}
	
	private static String getReadOrdersByOrderId() {
		return getReadAllOrders() + " WHERE OrderId=:OrderId";
	}
	
	/**
	 * Inserts an export-period order with sent and receive statuses both at zero; sessionId and
	 * closeResource go straight through to the write.
	 */
	public static int writeOrderExportPeriod(UdrIdentifier shopId, IDateTime startDate, IDateTime endDate, IDateTime orderDate, 
			String description, IUdrIdFactory idFactory, String sessionId, ISqlDbResource sqlDbResource, boolean closeResource) throws UdrException, ESqlDbException {
		
		return writeOrder(ORDER_TYPE_EXPORT_DATA_PERIOD, shopId, startDate, endDate, orderDate, 
						  ORDER_SENT_STATUS_NOT_SENT, ORDER_RECEIVE_STATUS_NOT_REC, description, 
						  idFactory, sessionId, sqlDbResource, closeResource);
	}
	
	private static int writeOrder(int orderType, UdrIdentifier shopId, IDateTime startDate, IDateTime endDate, IDateTime orderDate, 
			int sentStatus, int recStatus, String description, 
			IUdrIdFactory idFactory, String sessionId, ISqlDbResource sqlDbResource, boolean closeResource)
		throws UdrException, ESqlDbException { 
		
		ArrayList params = new ArrayList<>();
		
		// ShopId is bound as the int key the id factory derives from the identifier, while the
		// three dates are bound as the IDateTime objects given.
		params.add(TSqlDbNamedFactory.createParam("ShopId", 		idFactory.getIntFromId(shopId)));
		params.add(TSqlDbNamedFactory.createParam("OrderType", 		orderType));
		params.add(TSqlDbNamedFactory.createParam("StartDate", 		startDate));
		params.add(TSqlDbNamedFactory.createParam("EndDate", 		endDate));
		params.add(TSqlDbNamedFactory.createParam("OrderDate", 		orderDate));
		params.add(TSqlDbNamedFactory.createParam("SentStatus", 	sentStatus));
		params.add(TSqlDbNamedFactory.createParam("ReceiveStatus", 	recStatus));		
		params.add(TSqlDbNamedFactory.createParam("Description", 	description));	
			
		// Returns whatever TSqlDbNamedFactory.write returns for this insert.
		return TSqlDbNamedFactory.write(sqlDbResource, getInsertOrder(), params, sessionId, closeResource);		
	}	
	
	/**
	 * Marks each listed order as sent with one UPDATE per id, in list order; an empty list runs no
	 * statement but still releases the resource when closeResource is true.
	 */
	public static void writeOrdersSent(List<UdrIdentifier> orderIdsList, IUdrIdFactory idFactory, ISqlDbResource sqlDbResource, boolean closeResource)	throws UdrException, ESqlDbException {
		
		try {
			for (int i = 0; i < orderIdsList.size(); ++i) {
				// false keeps the resource open between rows so it is released at most once, in
				// the finally block; if one update throws, the remaining ids are not processed.
				writeOrderSent(orderIdsList.get(i), idFactory, sqlDbResource, false);
			}		
		} 
		finally {
			if (closeResource) {
				sqlDbResource.release();
			}
		}		
	}
	
	/**
	 * Takes the order id already as a database Integer, so no id factory is involved;
	 * closeResource is handed to the write itself.
	 */
	public static void writeOrderReceived(Integer orderId, ISqlDbResource sqlDbResource, boolean closeResource)	throws UdrException, ESqlDbException {
		
		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("OrderId", orderId));
		params.add(TSqlDbNamedFactory.createParam("ReceiveStatus", ORDER_RECEIVE_STATUS_REC));		
		TSqlDbNamedFactory.write(sqlDbResource, getUpdateOrderReceiveStatus(), params, "", closeResource);		
	}	
	
	/**
	 * Converts the identifier to its int key and sets SentStatus to 1 on that row; writeOrdersSent
	 * calls it with closeResource false.
	 */
	private static void writeOrderSent(UdrIdentifier orderId, IUdrIdFactory idFactory, ISqlDbResource sqlDbResource, boolean closeResource)	throws UdrException, ESqlDbException {
		
		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("OrderId", idFactory.getIntFromId(orderId)));
		params.add(TSqlDbNamedFactory.createParam("SentStatus", ORDER_SENT_STATUS_SENT));		
		TSqlDbNamedFactory.write(sqlDbResource, getUpdateOrderSentStatus(), params, "", closeResource);		
	}
	
	/**
	 * With closeResource true the resource is released here only if building the iterator fails;
	 * otherwise it is left to the returned iterator, which is given closeResource.
	 */
	public static UdrClosableIterator readAllOrdersForShop(UdrIdentifier shopId, IUdrIdFactory idFactory, ISqlDbResource sqlDbResource, boolean closeResource)
			throws ESqlDbException, UdrException {
		
		try {
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, getReadOrdersForShop(), params, new OrderDataRowConverter(idFactory), closeResource);			
		}
		catch (ESqlDbException | UdrException | RuntimeException e) {
			if (closeResource) {
				sqlDbResource.release();
			}
			throw e;
		}
	}
	
	/**
	 * Same flow as readAllOrdersForShop with an extra SentStatus=0 filter, so only orders not yet
	 * marked sent are returned.
	 */
	public static UdrClosableIterator readNotSentOrdersForShop(UdrIdentifier shopId, IUdrIdFactory idFactory, ISqlDbResource sqlDbResource, boolean closeResource)
			throws ESqlDbException, UdrException {
		
		try {
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			params.add(TSqlDbNamedFactory.createParam("SentStatus", ORDER_SENT_STATUS_NOT_SENT));
			return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, getReadOrdersForShopWithSentParam(), params, new OrderDataRowConverter(idFactory), closeResource);			
		}
		catch (ESqlDbException | UdrException | RuntimeException e) {
			if (closeResource) {
				sqlDbResource.release();
			}
			throw e;
		}
	}
	
	/**
	 * Returns the converted first row for the order id, or null when the query yields no row.
	 */
	public static UdrStruct readShopOrderById(UdrIdentifier orderId, IUdrIdFactory idFactory, ISqlDbResource sqlDbResource, boolean closeResource)
			throws ESqlDbException, UdrException {
		
		try {
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("OrderId", idFactory.getIntFromId(orderId)));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, getReadOrdersByOrderId(), params, new OrderDataRowConverter(idFactory), closeResource);
			if (it.next()) {
				return it.getCurrentValue();
			}
			else {
				// With no match the iterator is closed here before returning null.
				it.close();
				return null;
			}			
		}
		finally {
			if (closeResource) {
				sqlDbResource.release();
			}
		}
	}
	
	/**
	 * Maps a ShopOrder row to an 11-slot array. Both ids become identifiers through the factory
	 * given at construction, and the other columns are cast to Integer, Date or String.
	 */
	private static class OrderDataRowConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap map) {
			// The incoming map is not consulted; the fixed map built here gives each column a
			// position equal to its index in the array convertRow fills, e.g. OrderId 0, OrderType
			// 2, Description 8, Creation 10.
			UdrColumnMap result = UdrFactory.createColumnMap();
			int i = 0;
			result.put("OrderId", 		new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			result.put("ShopId", 		new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));			
			result.put("OrderType", 	new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			result.put("StartDate", 	new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			result.put("EndDate", 		new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			result.put("OrderDate", 	new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			result.put("SentStatus", 	new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			result.put("ReceiveStatus", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			result.put("Description", 	new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			result.put("LastUpdate", 	new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			result.put("Creation", 		new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] dbValues) throws UdrException {
			// The size 11 must equal the number of entries in convertColumnMap, so adding a column
			// means changing both in the same order.
			Object[] shopData = new Object[11];
			int i = 0;
			// Key columns are read as ints with getKeyIdAsInt and rebuilt by
			// _idFactory.createFromInt.
			shopData[i++] = _idFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbValues[columnMap.get("OrderId").getColumnNumber()]));
			shopData[i++] = _idFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbValues[columnMap.get("ShopId").getColumnNumber()]));
			// Each cast throws ClassCastException if the value in that column is of another type,
			// for example a Long where Integer is expected; null values pass through.
			shopData[i++] = (Integer)dbValues[columnMap.get("OrderType").getColumnNumber()];
			shopData[i++] = (Date)dbValues[columnMap.get("StartDate").getColumnNumber()];
			shopData[i++] = (Date)dbValues[columnMap.get("EndDate").getColumnNumber()];
			shopData[i++] = (Date)dbValues[columnMap.get("OrderDate").getColumnNumber()];
			shopData[i++] = (Integer)dbValues[columnMap.get("SentStatus").getColumnNumber()];
			shopData[i++] = (Integer)dbValues[columnMap.get("ReceiveStatus").getColumnNumber()];
			shopData[i++] = (String)dbValues[columnMap.get("Description").getColumnNumber()];
			shopData[i++] = (Date)dbValues[columnMap.get("LastUpdate").getColumnNumber()];
			shopData[i++] = (Date)dbValues[columnMap.get("Creation").getColumnNumber()];
			return shopData;
		}
		
		/**
		 * Set once by the constructor and read only by convertRow.
		 */
		IUdrIdFactory _idFactory = null;
		
		OrderDataRowConverter(IUdrIdFactory idFactory) {
			_idFactory = idFactory;			
		}
		
	}

}
