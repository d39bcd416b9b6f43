/*
 * Reads and updates product lots. The lot queries join LotStore with Receipt and keep only rows
 * whose receipt IsPending is 0, 4 or 2. Their rows are shaped in one of two ways: into one struct
 * holding a "Lots" table, through TLotTabUdrVerticalConverter, or into one struct per row, through
 * TLotConverter. Reservation and settlement methods change a lot's Remaining through Pos72LotStore
 * and record movements as Pos72LotClear rows. Most methods take a connection plus a flag saying
 * whether to release it when done, so a caller chaining several calls on one connection passes
 * false until the last call.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibLot {

	/**
	 * Returns the product's lots with free quantity, ordered by Date, as a single struct whose
	 * "Lots" table has one entry per lot. The vertical converter folds the rows into one value, so
	 * only the first iterator value is taken. When no lot matches, the caller gets a struct with
	 * an empty "Lots" table rather than null.
	 */
	public static UdrStruct readLots(UdrIdentifier aProductId,
			IUdrIdFactory idFactory, ISqlDbResource mainDb,
			boolean releaseAfterWrite) throws ESqlDbException, UdrException {
		UdrStruct result = null;

		// RemainingQuantity is computed in SQL so the converters read free quantity directly; for
		// example, Remaining 10 with Reserved 3 gives 7, and a lot with 10 and 10 is excluded by
		// the filter.
		String query = ""
				+ "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity, R.IsPending "
				+ "from LotStore LS join Receipt R on (LS.PosId=R.PosId and LS.ReceiptId=R.ReceiptId) "
				+ "where ProductId=:ProductId and (Remaining-Reserved)>0 "
				+ "and IsPending in (" + Integer.toString(0)
				+ ", " + Integer.toString(4) + ", "
				+ Integer.toString(2)
				+ ") "
				+ "order by Date";

		try {
			UdrClosableIterator it = TSqlDbNamedFactory
					.readIteratorWithVertConv(mainDb, query,
							TSqlDbNamedFactory.createOneIntIdParamList(
									"ProductId", aProductId, idFactory),
							new TLotTabUdrVerticalConverter(idFactory), false);
			if (it.next()) {
				result = it.getCurrentValue();
			}
			it.close();

			// Keeps the result shape identical for the empty case, so callers can iterate "Lots"
			// without a null check.
			if (result == null) {
				// no lots found: return an empty table
				TBasicUdrStruct resultEmpty = new TBasicUdrStruct();
				resultEmpty.addTableValue("Lots", new TBaseUdrTable(
						UdrStruct.FieldType.STRUCT));
				result = resultEmpty;
			}

			return result;

		} finally {
			// Runs on success and on exception, so the connection is released as requested even
			// when the query or conversion throws.
			if (releaseAfterWrite) {
				mainDb.release();
			}
		}
	}

	/**
	 * Returns the lots tied to one receipt item, in the same "Lots" table shape as readLots.
	 * Unlike readLots it does not filter on Remaining minus Reserved, so lots with no free
	 * quantity are included.
	 */
	public static UdrStruct readLotsForItem(UdrIdentifier aReceiptId,
			UdrIdentifier aItemId, IUdrIdFactory idFactory,
			ISqlDbResource mainDb, boolean releaseAfterWrite)
			throws ESqlDbException, UdrException {
		UdrStruct result = null;

		String query = ""
				+ "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity, R.IsPending "
				+ "from LotStore LS join Receipt R on (LS.PosId=R.PosId and LS.ReceiptId=R.ReceiptId) "
				+ "where LS.PosId=:dPosId and LS.ReceiptId=:dReceiptId and LS.ReceiptItemId=:dReceiptItemId "
				+ "and IsPending in (" + Integer.toString(0)
				+ ", " + Integer.toString(4) + ", "
				+ Integer.toString(2)
				+ ") "
				+ "order by Date";

		try {
			// The receipt identifier is composite: element 0 is the POS id and element 1 the
			// receipt id. For example, a receipt split into [3, 120] binds dPosId=3 and
			// dReceiptId=120.
			int receiptIdTab[] = idFactory.getIntTabFromId(aReceiptId);
			int posId = receiptIdTab[0];
			int receiptId = receiptIdTab[1];
			int receiptItemId = idFactory.getIntFromId(aItemId);

			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			paramList.add(TSqlDbNamedFactory.createParam("dReceiptId",
					receiptId));
			paramList.add(TSqlDbNamedFactory.createParam("dReceiptItemId",
					receiptItemId));

			UdrClosableIterator it = TSqlDbNamedFactory
					.readIteratorWithVertConv(mainDb, query, paramList,
							new TLotTabUdrVerticalConverter(idFactory), false);
			if (it.next()) {
				result = it.getCurrentValue();
			}
			it.close();

			if (result == null) {
				// no lots found: return an empty table
				TBasicUdrStruct resultEmpty = new TBasicUdrStruct();
				resultEmpty.addTableValue("Lots", new TBaseUdrTable(
						UdrStruct.FieldType.STRUCT));
				result = resultEmpty;
			}

			return result;

		} finally {
			if (releaseAfterWrite) {
				mainDb.release();
			}
		}
	}

	/**
	 * Returns an open iterator over LotClear rows updated at or after aLastUpdate, oldest first.
	 * Each row is extended with the external ids of its lot, receipt item and receipt, read
	 * through correlated subqueries that yield NULL when no match exists. The caller is
	 * responsible for closing the iterator.
	 */
	public static UdrClosableIterator readLotClearForExchange(
			ISqlDbResource mainDb, IDateTime aLastUpdate)
			throws ESqlDbException {
		String query = "select *, "
				+ "(select ExternalId from LotStore ls where lc.LotId = ls.LotId) as LotExternalid, "
				+ " "
				+ "(select ExternalId from ReceiptItem ri where lc.PosId = ri.PosId and lc.ReceiptItemId = ri.ReceiptItemId and lc.ReceiptId = ri.ReceiptId) "
				+ "as ItemExternalId, "
				+ "(select ExternalId from Receipt rec where lc.PosId = rec.PosId and lc.ReceiptId = rec.ReceiptId) "
				+ "as ReceiptExternalId " + "from LotClear lc "
				+ "where LastUpdate >= :dLastUpdate "
				+ "order by LastUpdate";

		try {

			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();

			paramList.add(TSqlDbNamedFactory.createParam("dLastUpdate",
					aLastUpdate));

			UdrClosableIterator it = TSqlDbNamedFactory
					.readIteratorWithRowConv(mainDb, query, paramList, null,
							true);

			return it;

		} catch (ESqlDbException e) {
			throw e;
		}

	}

	/**
	 * Finds lots with free quantity that carry the given lot number, across all products, ordered
	 * by product and then date. It returns one struct per lot, built by TLotConverter.
	 */
	public static UdrStruct[] readLotsBySerialNumber(String aSerialNr,
			IUdrIdFactory idFactory, ISqlDbResource mainDb,
			boolean releaseAfterWrite) throws ESqlDbException, UdrException {

		UdrStruct[] resultTab = new UdrStruct[0];
		ArrayList<UdrStruct> resultList = new ArrayList<UdrStruct>();

		String query = ""
				+ "select LS.*, (LS.Remaining-LS.Reserved) as RemainingQuantity, R.IsPending "
				+ "from LotStore LS join Receipt R on (LS.PosId=R.PosId and LS.ReceiptId=R.ReceiptId) "
				+ "where LotNr=:dLotNr and (Remaining-Reserved)>0 "
				+ "and IsPending in (" + Integer.toString(0)
				+ ", " + Integer.toString(4) + ", "
				+ Integer.toString(2)
				+ ") "
				+ "order by ProductId, Date";
		try {
			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dLotNr", aSerialNr));

			UdrClosableIterator it = TSqlDbNamedFactory
					.readIteratorWithRowConv(mainDb, query, paramList,
							new TLotConverter(idFactory), false);

			while (it.next()) {
				resultList.add(it.getCurrentValue());
			}

			it.close();

			// Replaces the initial empty array with one sized to the rows found, so zero matches
			// yields a zero-length array, not null.
			resultTab = new UdrStruct[resultList.size()];
			for (int i = 0; i < resultList.size(); i++) {
				resultTab[i] = resultList.get(i);
			}

			return resultTab;
		} finally {
			if (releaseAfterWrite) {
				mainDb.release();
			}
		}
	}

	public static void checkEmptyLot(UdrIdentifier aLotId,
			IUdrIdFactory idFactory, ISqlDbResource connection,
			TDbLibFIFO.IFifoDocumentInfo aDocumentInfo, String aPaymentId,
			boolean aIsSale, int aProductQuantity, boolean aReleaseConnection)
			throws UdrException, ESqlDbException {
	}

	/**
	 * Subtracts aQuantity from the lot's Remaining after checking that enough is left. For
	 * example, Remaining 5 with a request of 2 leaves 3, while a request of 6 fails with "5.000 <
	 * 6.000". The method opens and commits its own transaction only when the connection is not
	 * already in one; inside a caller's transaction, the read and update join that transaction and
	 * the caller commits.
	 */
	public static void reserveLot(UdrIdentifier aLotId, INumber aQuantity,
			IUdrIdFactory idFactory, ISqlDbResource connection,
			boolean aReleaseConnection) throws Exception {

		boolean inTransaction = false;
		int lotId = idFactory.getIntFromId(aLotId);
		try {
			if ((!connection.isInTransaction())) {
				connection.startTransaction();
				inTransaction = true;
			}

			INumber remaining = Pos72LotStore.wczytajRemaining(connection,
					lotId, false);

			// Compares against Remaining as returned by wczytajRemaining, before the update,
			// within the same transaction.
			if (remaining.compareTo(aQuantity) < 0) {
				throw new Exception("Remaining quantity not enough: "
						+ remaining.toStringFormatted("0.000") + " < "
						+ aQuantity.toStringFormatted("0.000")
						+ " for LotId=" + aLotId.toString());
			}

			Pos72LotStore.zmienRemaining(connection, lotId, aQuantity
					.negate(), false);

			if (inTransaction) {
				connection.commitTransaction();
			}

		} catch (Throwable t) {
			// Any failure, including the insufficient-quantity exception, rolls back only a
			// transaction this method opened. The failure is then rethrown as an Exception
			// carrying the original message and cause.
			if (inTransaction) {
				inTransaction = false;
				connection.rollbackTransaction();
			}

			throw new Exception(t.getMessage(), t);
		} finally {
			if (aReleaseConnection) {
				connection.release();
			}
		}

	}

	/**
	 * Adds aQuantity back to the lot's Remaining, the opposite sign of reserveLot. A null lot
	 * identifier means there is nothing to restore, so only the requested release is performed.
	 * Otherwise, release is left to zmienRemaining through the same flag.
	 */
	public static void reserveLotWidthdraw(UdrIdentifier aLotId,
			INumber aQuantity, IUdrIdFactory idFactory,
			ISqlDbResource connection, boolean aReleaseConnection)
			throws Exception {

		if (aLotId.isNull()) {
			if (aReleaseConnection) {
				connection.release();
			}
			return;
		}

		int lotId = idFactory.getIntFromId(aLotId);
		Pos72LotStore.zmienRemaining(connection, lotId, aQuantity,
				aReleaseConnection);
	}
	
	/**
	 * Records a sale from a lot as a LotClear row with the quantity negated, so selling 2 stores
	 * -2. It leaves the lot's Remaining unchanged.
	 */
	public static void settleLot(ISqlDbResource connection, UdrIdentifier aLotId,
			UdrIdentifier aItemId, INumber aQuantity, IDateTime aDate,
			IUdrIdFactory idFactory, boolean aReleaseConnection)
			throws Exception {

		try {
			// The item identifier is composite: [POS id, receipt id, item id]. Together with the
			// lot id, these locate the movement.
			int itemIdTab[] = idFactory.getIntTabFromId(aItemId);
			int posId = itemIdTab[0];
			int receiptId = itemIdTab[1];
			int itemId = itemIdTab[2];

			int lotId = idFactory.getIntFromId(aLotId);

			Pos72LotClear lotClear = new Pos72LotClear();
			lotClear.setLotId(lotId);
			lotClear.setPosId(posId);
			lotClear.setReceiptId(receiptId);
			lotClear.setReceiptItemId(itemId);
			lotClear.setType(0);
			lotClear.setQuantity(aQuantity.negate());
			lotClear.setDate(aDate);
			lotClear.store(false, connection, false);

		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (aReleaseConnection) {
				connection.release();
			}
		}

	}

	/**
	 * Records a refund: the LotClear row keeps aQuantity with its sign, and the same amount is
	 * added back to Remaining. For example, a refund of 2 stores +2 and raises Remaining by 2. No
	 * transaction is opened here, so atomicity of the two writes depends on the caller's
	 * connection state.
	 */
	public static void settleLotRefund(ISqlDbResource connection, UdrIdentifier aLotId,
			UdrIdentifier aItemId, INumber aQuantity, IDateTime aDate,
			IUdrIdFactory idFactory, boolean aReleaseConnection)
			throws Exception {

		try {
			int itemIdTab[] = idFactory.getIntTabFromId(aItemId);
			int posId = itemIdTab[0];
			int receiptId = itemIdTab[1];
			int itemId = itemIdTab[2];

			int lotId = idFactory.getIntFromId(aLotId);

			Pos72LotClear lotClear = new Pos72LotClear();
			lotClear.setLotId(lotId);
			lotClear.setPosId(posId);
			lotClear.setReceiptId(receiptId);
			lotClear.setReceiptItemId(itemId);
			lotClear.setType(0);
			lotClear.setQuantity(aQuantity);
			lotClear.setDate(aDate);
			lotClear.store(false, connection, false);
			
			// Runs after the LotClear insert; if the insert throws, Remaining is not changed.
			Pos72LotStore.zmienRemaining(connection, lotId, aQuantity, false);

		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (aReleaseConnection) {
				connection.release();
			}
		}

	}
	
	
	/**
	 * Turns one LotStore row into a ten-field struct for readLotsBySerialNumber. Slot i of
	 * convertRow's result matches the index each name gets in convertColumnMap.
	 */
	private static class TLotConverter implements UdrRowConverter {

		private IUdrIdFactory idFactory;

		TLotConverter(IUdrIdFactory aIdFactory) {
			idFactory = aIdFactory;
		}

		public UdrColumnMap convertColumnMap(UdrColumnMap theSourceColumnMap) {

			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

			// These indexes must stay aligned with the result slots in convertRow; changing one
			// side without the other shifts values into the wrong fields.
			resultColumnMap.put("ProductId", TSqlDbFactory.createColumnMapItem(0,
					UdrStruct.FieldType.IDENTIFIER));
			resultColumnMap.put("LotId", TSqlDbFactory.createColumnMapItem(1,
					UdrStruct.FieldType.IDENTIFIER));
			resultColumnMap.put("Quantity", TSqlDbFactory.createColumnMapItem(2,
					UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("SellPrice", TSqlDbFactory.createColumnMapItem(3,
					UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("LotNr", TSqlDbFactory.createColumnMapItem(4,
					UdrStruct.FieldType.STRING));
			resultColumnMap.put("ExpireDate", TSqlDbFactory.createColumnMapItem(5,
					UdrStruct.FieldType.DATE));
			resultColumnMap.put("ProductionDate", TSqlDbFactory
					.createColumnMapItem(6, UdrStruct.FieldType.DATE));
			resultColumnMap.put("Date",
					TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.DATE));
			resultColumnMap.put("DocNr", TSqlDbFactory.createColumnMapItem(8,
					UdrStruct.FieldType.STRING));
			resultColumnMap.put("ProductionNr", TSqlDbFactory
					.createColumnMapItem(9, UdrStruct.FieldType.STRING));

			return resultColumnMap;
		}

		public Object[] convertRow(UdrColumnMap theColumnMap,
				Object[] theSourceObjects) throws UdrException {

			Object[] result = new Object[10];

			// Key columns are read as int and wrapped as identifiers by the id factory passed to
			// the constructor.
			result[0] = idFactory.createFromInt(UdrFactory
					.getKeyIdAsInt(theSourceObjects[theColumnMap.get("ProductId")
							.getColumnNumber()]));
			result[1] = idFactory.createFromInt(UdrFactory
					.getKeyIdAsInt(theSourceObjects[theColumnMap.get("LotId")
							.getColumnNumber()]));

			// The Quantity field carries free quantity (the query's Remaining minus Reserved), not
			// the stored Remaining. A NULL value becomes zero.
			INumber remaining = TNumbersFactory.ZERO;
			if (theSourceObjects[theColumnMap.get("RemainingQuantity")
					.getColumnNumber()] != null) {
				// Going through the string form lets any numeric column type be turned into an
				// INumber.
				remaining = TNumbersFactory
						.createNumber(theSourceObjects[theColumnMap.get(
								"RemainingQuantity").getColumnNumber()]
								.toString());
			}
			result[2] = remaining.asBigDecimal();

			// Optional columns are checked both for presence in the map and for SQL NULL; either
			// case leaves the field null.
			BigDecimal sellprice = null;
			if (theColumnMap.get("SellPrice")!=null && theSourceObjects[theColumnMap.get("SellPrice")
					.getColumnNumber()] != null) {
				sellprice = TNumbersFactory
						.createNumber(theSourceObjects[theColumnMap.get(
								"SellPrice").getColumnNumber()]
								.toString())
								.asBigDecimal();
			}
			result[3] = sellprice;

			// LotNr, DocNr and ProductionNr are cast without a null check; a NULL column simply
			// yields a null field.
			String lotNr = (String)theSourceObjects[theColumnMap.get("LotNr")
					.getColumnNumber()];
			result[4] = lotNr;

			Date expireDate = null;
			if (theColumnMap.get("ExpireDate")!=null &&
					theSourceObjects[theColumnMap.get("ExpireDate")
					.getColumnNumber()] != null) {
				expireDate = (java.sql.Date) theSourceObjects[theColumnMap.get(
						"ExpireDate").getColumnNumber()];
			}
			result[5] = expireDate;

			Date productionDate = null;
			if (theColumnMap.get("ProductionDate")!=null &&
					theSourceObjects[theColumnMap.get("ProductionDate")
					.getColumnNumber()] != null) {
				productionDate = (java.sql.Date) theSourceObjects[theColumnMap.get(
						"ProductionDate").getColumnNumber()];
			}
			result[6] = productionDate;

			Date date = null;
			if (theColumnMap.get("Date")!=null &&
					theSourceObjects[theColumnMap.get("Date")
					.getColumnNumber()] != null) {
				date = (java.sql.Date) theSourceObjects[theColumnMap.get("Date")
						.getColumnNumber()];
			}
			result[7] = date;

			String docNr = (String)theSourceObjects[theColumnMap.get("DocNr")
					.getColumnNumber()];
			result[8] = docNr;

			String prodNr = (String)theSourceObjects[theColumnMap.get("ProductionNr")
					.getColumnNumber()];
			result[9] = prodNr;

			return result;
		}

	}

	/**
	 * Collapses a run of rows into one struct with a single "Lots" table, each element describing
	 * one lot. The run boundary is decided by isNewRow.
	 */
	private static class TLotTabUdrVerticalConverter implements
			UdrVerticalConverter {
		IUdrIdFactory idFactory = null;

		TLotTabUdrVerticalConverter(IUdrIdFactory aIdFactory) {
			idFactory = aIdFactory;
		}

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap theSourceColumnMap) {
			UdrRowConverter.UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

			resultColumnMap.put("Lots", TSqlDbFactory.createColumnMapItem(0,
					UdrStruct.FieldType.TABLE));

			return resultColumnMap;
		}

		public Object[] convertRowList(UdrRowConverter.UdrColumnMap theColumnMap,
				ArrayList<Object[]> theSourceObjectsList) throws UdrException {

			Object[] destObjectTab = new Object[1];

			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

			// Unlike TLotConverter, optional fields are added only when present. Consumers must
			// therefore test for SellPrice, ExpireDate, ProductionDate and ProductionNr before
			// reading them.
			for (int i = 0; i < theSourceObjectsList.size(); i++) {
				TBasicUdrStruct struct = new TBasicUdrStruct();

				// The lot's Date column is exposed under the name LotDate.
				Date date = (Date) theSourceObjectsList.get(i)[theColumnMap.get(
						"Date").getColumnNumber()];
				struct.addDateValue("LotDate", date);

				UdrIdentifier lotId = idFactory.createFromInt(UdrFactory
						.getKeyIdAsInt(theSourceObjectsList.get(i)[theColumnMap
								.get("LotId").getColumnNumber()]));
				struct.addIdentifierValue("LotId", lotId);

				// AvailableQuantity is the free quantity computed by the query, or zero when it is
				// NULL.
				INumber remaining = TNumbersFactory.ZERO;
				if (theSourceObjectsList.get(i)[theColumnMap.get(
						"RemainingQuantity").getColumnNumber()] != null) {
					remaining = TNumbersFactory.createNumber(theSourceObjectsList
							.get(i)[theColumnMap.get("RemainingQuantity")
							.getColumnNumber()].toString());
				}
				struct.addBigDecimalValue("AvailableQuantity", remaining
						.asBigDecimal());

				INumber sellprice = TNumbersFactory.ZERO;
				if (theColumnMap.get("SellPrice")!=null && theSourceObjectsList.get(i)[theColumnMap
						.get("SellPrice").getColumnNumber()] != null) {
					struct.addBigDecimalValue("SellPrice",
							(BigDecimal) theSourceObjectsList.get(i)[theColumnMap
									.get("SellPrice").getColumnNumber()]);
				}

				Date expireDate = null;
				if (theColumnMap.get("ExpireDate")!=null && theSourceObjectsList.get(i)[theColumnMap
						.get("ExpireDate").getColumnNumber()] != null) {
					expireDate = (java.sql.Date) theSourceObjectsList.get(i)[theColumnMap
							.get("ExpireDate").getColumnNumber()];
					struct.addDateValue("ExpireDate", expireDate);
				}

				Date productionDate = null;
				if (theColumnMap.get("ProductionDate")!=null && theSourceObjectsList.get(i)[theColumnMap.get(
						"ProductionDate").getColumnNumber()] != null) {
					productionDate = (java.sql.Date) theSourceObjectsList
							.get(i)[theColumnMap.get("ProductionDate")
							.getColumnNumber()];
					struct.addDateValue("ProductionDate", productionDate);
				}
				
				// DocNr and LotNr are read with toString, so these columns must be non-NULL for
				// every row.
				String docNr = theSourceObjectsList.get(i)[theColumnMap.get("DocNr")
						.getColumnNumber()].toString();
				struct.addStringValue("DocNr", docNr);

				String lotNr = theSourceObjectsList.get(i)[theColumnMap.get("LotNr")
						.getColumnNumber()].toString();
				struct.addStringValue("LotNr", lotNr);
				
				String prodNr = ""; 
				if (theColumnMap.get("ProductionNr")!=null && theSourceObjectsList.get(i)[theColumnMap.get("ProductionNr")
				    .getColumnNumber()] != null) {
					prodNr = theSourceObjectsList.get(i)[theColumnMap.get("ProductionNr")
						.getColumnNumber()].toString();
					struct.addStringValue("ProductionNr", prodNr);
				}
				

				table.addElement(struct);
			}

			destObjectTab[0] = table;

			return destObjectTab;
		}

		/**
		 * Returns true when two consecutive rows have different ProductId values. Ids 15 and 15
		 * keep the rows in the same Lots table, while 15 then 16 marks a boundary.
		 */
		public boolean isNewRow(UdrRowConverter.UdrColumnMap theColumnMap,
				Object[] theFirstRowObjects, Object[] theSecoundRowObjects) {

			UdrRowConverter.UdrColumnMapItem item = theColumnMap.get("ProductId");
			int firstProductId = UdrFactory.getKeyIdAsInt(theFirstRowObjects[item
					.getColumnNumber()]);
			int secoundProductId = UdrFactory.getKeyIdAsInt(theSecoundRowObjects[item
					.getColumnNumber()]);

			if (firstProductId != secoundProductId) {
				return true;
			}

			return false;
		}
	}
}
