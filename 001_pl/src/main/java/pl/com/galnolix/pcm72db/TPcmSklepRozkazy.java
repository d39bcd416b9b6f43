/*
 * Creates orders addressed to shops in the SklepRozkazy table and tracks whether each was sent and
 * received. writeOrderExportPeriod inserts an order with both status columns at 0; writeOrdersSent
 * and writeOrderReceived later set one status to 1 with an UPDATE keyed by RozkazId. The read
 * methods filter by shop, by sent status or by order id and convert rows through
 * OrderDataRowConverter into an 11-slot layout with English names. The autoRelese flag decides
 * whether these methods or the returned iterator release the resource.
 */
package pl.com.galnolix.pcm72db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPcmSklepRozkazy {

	/**
	 * Value stored in TypRozkazu; it is the only order type defined here.
	 */
	public static int ORDER_TYPE_EXPORT_DATA_PERIOD = 0;
	
	/**
	 * Values of StatusWyslania; readNotSentOrdersForShop selects rows still at NOT_SENT.
	 */
	public static int ORDER_SENT_STATUS_NOT_SENT  = 0;
	public static int ORDER_SENT_STATUS_SENT      = 1;
	
	/**
	 * Values of StatusOdbioru, set to REC by writeOrderReceived.
	 */
	public static int ORDER_RECEIVE_STATUS_NOT_REC  = 0;
	public static int ORDER_RECEIVE_STATUS_REC      = 1;
	

	private static String getInsertOrder() {
		// RozkazId is not supplied, and the two timestamp columns come from getDate(); Start and
		// Koniec receive the period bounds.
		return 	"INSERT INTO SklepRozkazy(SklepId,TypRozkazu,Start,Koniec,DataRozkazu,StatusWyslania,StatusOdbioru,Opis,OstatniaZmiana,Utworzenie) " +
				"Values (:ShopId,:OrderType,:StartDate,:EndDate,:OrderDate,:SentStatus,:ReceiveStatus,:Description,getDate(),getDate())";
	}
	
	private static String getUpdateOrderSentStatus() {
		// Changes only StatusWyslania of one order; OstatniaZmiana is not set by this statement.
		return 	"UPDATE SklepRozkazy set StatusWyslania=:SentStatus WHERE RozkazId=:OrderId";
	}
	
	private static String getUpdateOrderReceiveStatus() {
		return 	"UPDATE SklepRozkazy set StatusOdbioru=:ReceiveStatus WHERE RozkazId=:OrderId";
	}

	private static String getReadAllOrders() {
		return "SELECT * FROM SklepRozkazy";
	}

	private static String getReadOrdersForShop() {
		return getReadAllOrders()+" WHERE SklepId=:ShopId";
	}

	private static String getReadOrdersForShopWithSentParam() {
		// Expands to SELECT * FROM SklepRozkazy WHERE SklepId=:ShopId AND
		// StatusWyslania=:SentStatus.
		return getReadOrdersForShop()+" AND StatusWyslania=:SentStatus";
	}
	
	private static String getReadOrdersByOrderId() {
		return getReadAllOrders()+" WHERE RozkazId=:OrderId";
	}

	/**
	 * A new export order starts as NOT_SENT and NOT_REC (both 0), so it shows up in
	 * readNotSentOrdersForShop until writeOrdersSent marks it.
	 */
	public static int writeOrderExportPeriod(UdrIdentifier shopId, IDateTime startDate, IDateTime endDate, IDateTime orderDate, String description, String errorDesc, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		return writeOrder(ORDER_TYPE_EXPORT_DATA_PERIOD, shopId, startDate, endDate, orderDate, ORDER_SENT_STATUS_NOT_SENT, ORDER_RECEIVE_STATUS_NOT_REC, description, errorDesc, resource, autoRelese, idFactory);
	}
	
	/**
	 * Binds the eight named parameters of getInsertOrder, with status going to SentStatus;
	 * autoRelese is passed to TSqlDbNamedFactory.write, which handles the release.
	 */
	private static int writeOrder(int typeRozkazu, UdrIdentifier shopId, IDateTime startDate, IDateTime endDate, IDateTime orderDate, int status, int receiveStatus, String description, String errorDesc, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
		params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
		params.add(TSqlDbNamedFactory.createParam("OrderType", typeRozkazu));
		params.add(TSqlDbNamedFactory.createParam("StartDate", startDate));
		params.add(TSqlDbNamedFactory.createParam("EndDate", endDate));
		params.add(TSqlDbNamedFactory.createParam("OrderDate", orderDate));
		params.add(TSqlDbNamedFactory.createParam("SentStatus", status));
		params.add(TSqlDbNamedFactory.createParam("ReceiveStatus", receiveStatus));
		params.add(TSqlDbNamedFactory.createParam("Description", description));

		return TSqlDbNamedFactory.write(resource, getInsertOrder(), params, errorDesc, autoRelese);
	}
	

	/**
	 * Each order is updated in its own write call with autoRelese false, so the shared resource
	 * stays open for the whole loop and is released once in the finally block. If one update
	 * throws, later ids are not updated but the resource is still released when autoRelese is
	 * true; an empty list releases it without any update.
	 */
	public static void writeOrdersSent(List<UdrIdentifier> ordersToReset, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		try {
			for(int i=0; i<ordersToReset.size(); i++) {
				writeOrderSent(ordersToReset.get(i), resource, false, idFactory);
			}
		} finally {
			if(autoRelese) {
				resource.release();
			}
		}
	}
	
	/**
	 * Sets StatusOdbioru to ORDER_RECEIVE_STATUS_REC for one order id, passing an empty error
	 * description to the write.
	 */
	public static void writeOrderReceived(UdrIdentifier orderId, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
		params.add(TSqlDbNamedFactory.createParam("OrderId", idFactory.getIntFromId(orderId)));
		params.add(TSqlDbNamedFactory.createParam("ReceiveStatus", ORDER_RECEIVE_STATUS_REC));
		TSqlDbNamedFactory.write(resource, getUpdateOrderReceiveStatus(), params, "", autoRelese);
	}

	/**
	 * Single-order step of writeOrdersSent; sets StatusWyslania to ORDER_SENT_STATUS_SENT.
	 */
	private static void writeOrderSent(UdrIdentifier orderId, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
		params.add(TSqlDbNamedFactory.createParam("OrderId", idFactory.getIntFromId(orderId)));
		params.add(TSqlDbNamedFactory.createParam("SentStatus", ORDER_SENT_STATUS_SENT));
		TSqlDbNamedFactory.write(resource, getUpdateOrderSentStatus(), params, "", autoRelese);
	}

	/**
	 * it stays null only if building the iterator throws; then the finally block releases the
	 * resource when autoRelese is true, otherwise the returned iterator, given autoRelese, is left
	 * open for the caller.
	 */
	public static UdrClosableIterator readAllOrdersForShop(UdrIdentifier shopId, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
		UdrClosableIterator it = null;
		try {
			final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadOrdersForShop(), params, new OrderDataRowConverter(idFactory), autoRelese);
			return it;
		} finally {
			if(autoRelese && it == null) {
				resource.release();
			}
		}
	}

	/**
	 * Same resource handling as readAllOrdersForShop, restricted to orders whose StatusWyslania is
	 * ORDER_SENT_STATUS_NOT_SENT.
	 */
	public static UdrClosableIterator readNotSentOrdersForShop(UdrIdentifier shopId, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
		UdrClosableIterator it = null;
		try {
			final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			params.add(TSqlDbNamedFactory.createParam("SentStatus", ORDER_SENT_STATUS_NOT_SENT));
			it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadOrdersForShopWithSentParam(), params, new OrderDataRowConverter(idFactory), autoRelese);
			return it;
		} finally {
			if(autoRelese && it == null) {
				resource.release();
			}
		}
	}
	
	/**
	 * Returns the first row matching the order id, or null after closing the iterator when none
	 * matches; with autoRelese the finally block releases the resource on every path, including a
	 * thrown exception.
	 */
	public static UdrStruct readSklepRozkazyById(UdrIdentifier orderId, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
		try {
			UdrClosableIterator it = null;
			final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("OrderId", idFactory.getIntFromId(orderId)));
			it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadOrdersByOrderId(), params, new OrderDataRowConverter(idFactory), autoRelese);
			if(it.next()) {
				return it.getCurrentValue();
			}
			it.close();
			return null;
		} finally {
			if(autoRelese) {
				resource.release();
			}
		}
	}

	/**
	 * Turns a raw SklepRozkazy row into an 11-slot row under English names; the order of puts in
	 * convertColumnMap fixes the indexes convertRow fills.
	 */
	private static class OrderDataRowConverter implements UdrRowConverter {

		private IUdrIdFactory idFactory = null;
		
		public OrderDataRowConverter(IUdrIdFactory idFactory) {
			this.idFactory = idFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap originalColumnMap) {
			final UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
			
			int colNewPosPointer = 0;
			// Positions run from OrderId at 0 to Creation at 10.
			newColumnMap.put("OrderId", new TUdrColumnMapItem(colNewPosPointer++, FieldType.IDENTIFIER));
			newColumnMap.put("ShopId", new TUdrColumnMapItem(colNewPosPointer++, FieldType.IDENTIFIER));
			newColumnMap.put("OrderType", new TUdrColumnMapItem(colNewPosPointer++, FieldType.INTEGER));
			newColumnMap.put("StartDate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("EndDate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("OrderDate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("SentStatus", new TUdrColumnMapItem(colNewPosPointer++, FieldType.INTEGER));
			newColumnMap.put("ReceiveStatus", new TUdrColumnMapItem(colNewPosPointer++, FieldType.INTEGER));
			newColumnMap.put("Description", new TUdrColumnMapItem(colNewPosPointer++, FieldType.STRING));
			newColumnMap.put("LastUpdate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("Creation", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			return newColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap newColumnMap, Object[] row) throws UdrException {
			int colNewPosPointer = 0;
			// Length matches the 11 entries of convertColumnMap.
			final Object[] newRow = new Object[11];
			// Source cells are looked up by their Polish column names; the two keys are converted
			// to ints by UdrFactory.getKeyIdAsInt and rebuilt into identifiers by idFactory.
			newRow[colNewPosPointer++] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[newColumnMap.get("RozkazId").getColumnNumber()]));
			newRow[colNewPosPointer++] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[newColumnMap.get("SklepId").getColumnNumber()]));
			newRow[colNewPosPointer++] = (Integer)row[newColumnMap.get("TypRozkazu").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("Start").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("Koniec").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("DataRozkazu").getColumnNumber()];
			// Statuses are kept as Integer values holding the 0/1 codes of the status constants.
			newRow[colNewPosPointer++] = (Integer)row[newColumnMap.get("StatusWyslania").getColumnNumber()];
			newRow[colNewPosPointer++] = (Integer)row[newColumnMap.get("StatusOdbioru").getColumnNumber()];
			newRow[colNewPosPointer++] = (String)row[newColumnMap.get("Opis").getColumnNumber()];
			// Null cells pass through these casts as null; a value of another type makes the cast
			// throw ClassCastException.
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("OstatniaZmiana").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("Utworzenie").getColumnNumber()];
			
			return newRow;
		}
		
	}
}
