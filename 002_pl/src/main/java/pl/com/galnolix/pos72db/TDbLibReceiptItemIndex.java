/*
 * Stores free text for receipt items in the ReceiptItemIndex table and reads it back. Writing
 * splits the text into chunks of up to 40 characters, one row per chunk, numbered by Ordinal from
 * 0. Reading orders rows by Ordinal and joins the chunks again, either directly or through the
 * vertical converters at the end of the class. Other queries list rows that share a stored value,
 * list dispenser transactions over a date range, and find the item linked to a given value. Every
 * public method releases the shared ISqlDbResource in a finally block when doRelease is true;
 * inner calls pass false so several statements can run on one resource before a single release.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.util.ArrayList;
import java.util.Objects;

import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceiptItemIndex {
	/**
	 * Ordering by Ordinal puts the 40-character chunks back in the order they were written.
	 */
	private static String selectReceiptItemIndexQuery = "SELECT * FROM ReceiptItemIndex " +
			"WHERE posid = :posid and receiptid = :receiptid and receiptItemId = :receiptItemId and Type = :type  ORDER BY Ordinal";
	/**
	 * Matches rows by type and exact stored value across all receipts, and adds each parent
	 * receipt's IsActive flag and its type (returned as ReceiptType) through the join.
	 */
	private static String selectReceiptItemIndexQueryByItemIndex =
			"SELECT " +
					"ri.PosId, ri.ReceiptItemId, ri.ReceiptId, ri.Type, ri.Ordinal, ri.ItemIndex, r.IsActive, r.Type as ReceiptType " +
					"FROM ReceiptItemIndex ri " +
					  "JOIN Receipt r ON ri.ReceiptId = r.ReceiptId AND ri.PosId = r.PosId " +
					"WHERE " +
						"ri.Type = :type " +
						"AND ri.ItemIndex = :ItemIndex " +
					"ORDER BY ri.Ordinal";

	/**
	 * The named parameter Index feeds the ItemIndex column, so callers bind the chunk text under
	 * "Index".
	 */
	private static String insertNewParamQuery(){
		return "INSERT INTO ReceiptItemIndex (PosId, ReceiptItemId, ReceiptId, Type, Ordinal, ItemIndex) "
				+ " VALUES(:PosId, :ReceiptItemId, :ReceiptId, :Type, :Ordinal, :Index)";
	}

	private static String selectReceiptItemIndex(){
		return "SELECT * FROM ReceiptItemIndex WHERE PosId = :PosId "
				+ " AND ReceiptId= :ReceiptId AND ReceiptItemId= :ReceiptItemId "
				+ " AND Type= :Type order by Ordinal";
	}

	/**
	 * ReceiptId is left out of the filter, so rows for the same item id and type on any receipt of
	 * that POS match.
	 */
	private static String selectReceiptItemIndexWithReceiptItemId(){
		return "SELECT * FROM ReceiptItemIndex WHERE PosId = :PosId "
				+ " AND  ReceiptItemId= :ReceiptItemId "
				+ " AND Type= :Type order by Ordinal";
	}


	/**
	 * The WHERE clause ends in "AND " on purpose: readDispenserTransactionsList must always append
	 * one more condition before the ORDER BY. The clause keeps only Type 0 index rows on active
	 * receipts whose type is not 2.
	 */
	private static String selectDispenserTransactions(){
		return "SELECT "
					+ "r1.ItemIndex, r5.Name, r3.Quantity, r3.TotalBrutto, r2.DocNr, r4.FamilyName, r2.OperationDate "
				+ "FROM ReceiptItemIndex r1 "
					+ "LEFT JOIN Receipt r2 ON r1.ReceiptId = r2.ReceiptId AND r1.PosId = r2.PosId "
					+ "LEFT JOIN ReceiptItem r3 ON r1.ReceiptItemId = r3.ReceiptItemId AND r1.PosId = r3.PosId "
					+ "LEFT JOIN Operator r4 ON r2.OperatorId = r4.OperatorId "
					+ "LEFT JOIN Product r5 ON r3.ProductId = r5.ProductId "
				+ "WHERE "
					+ "r1.Type = 0 AND r2.IsActive = 1 AND r2.Type <> 2 AND ";

	}

	/**
	 * Removes every chunk of one item and type at once, whatever the number of Ordinal rows.
	 */
	private static String deleteItemIndexQuery() {
		return "DELETE FROM ReceiptItemIndex WHERE PosId=:PosId AND ReceiptItemId=:ReceiptItemId AND ReceiptId=:ReceiptId AND Type=:Type";
	}

	/**
	 * Releasing the resource is left to TSqlDbNamedFactory.write through the doRelease flag.
	 */
	public static void delete(int type, int posId, int receiptId, int receiptItemId, ISqlDbResource dbres, boolean doRelease)
			throws UdrException, ESqlDbException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("PosId", posId));
		params.add(TSqlDbNamedFactory.createParam("ReceiptItemId", receiptItemId));
		params.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
		params.add(TSqlDbNamedFactory.createParam("Type", type));
		TSqlDbNamedFactory.write(dbres, deleteItemIndexQuery(), params, "", doRelease);
	}

	/**
	 * The receipt identifier is split by the factory into two ints: element 0 is PosId and element
	 * 1 is ReceiptId. The item identifier becomes a single int. Example: a 95-character text is
	 * inserted as three rows with Ordinal 0, 1 and 2 and lengths 40, 40 and 15. An empty string
	 * inserts nothing, and a null string throws before any insert.
	 */
	public static void receiptItemIndexWrite(String str, int type, UdrIdentifier receiptRecordId, UdrIdentifier receiptItemRecordId, ISqlDbResource dbres, IUdrIdFactory fact, boolean doRelease) throws UdrException, ESqlDbException { // Zapis opisu do ReceiptItemIndex
		try {
			int i = 0;
			String str1 = "";
			// Each pass cuts the next chunk off the front of str, so the loop ends once the
			// remainder is empty.
			while (str.length() > 0) {
				if (str.length() > 40) {  // czesc opisu
					str1 = str.substring(0, 40);
					str = str.substring(40);
				} else {
					str1 = str.substring(0);
					str = "";
				}
				ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
				int[] receiptId = fact.getIntTabFromId(receiptRecordId);

				params.add(TSqlDbNamedFactory.createParam("PosId", receiptId[0]));
				params.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId[1]));
				params.add(TSqlDbNamedFactory.createParam("ReceiptItemId", fact.getIntFromId(receiptItemRecordId)));
				params.add(TSqlDbNamedFactory.createParam("Type", type));
				params.add(TSqlDbNamedFactory.createParam("Ordinal", i));
				params.add(TSqlDbNamedFactory.createParam("Index", str1));
				// Passing false keeps the resource open for the next chunk. The single release
				// happens in the finally block below.
				TSqlDbNamedFactory.write(dbres, insertNewParamQuery(), params,"",   false);
				i++;
			}
		} finally {
			if (doRelease) {
				dbres.release();
			}
		}
	}

	/**
	 * The old rows are deleted before the new text is written. Without the delete, the new chunks
	 * would be added next to the old ones, and a read would join both texts. Both calls pass
	 * false, so the resource is released only once, here.
	 */
	public static void receiptItemIndexUpdate(String str, int type, int pos, int receiptId, int receiptItemId, ISqlDbResource dbres, boolean doRelease) throws UdrException, ESqlDbException { 			// Zapis opisu do ReceiptItemIndex
		try {
			delete(type, pos, receiptId, receiptItemId, dbres, false);
			write(str, type, pos, receiptId, receiptItemId, dbres, false);
		} finally {
			if (doRelease) {
				dbres.release();
			}
		}
	}



	/**
	 * The vertical converter folds all rows of one Type into a single struct holding the joined
	 * text. Because the query filters on one type, the loop normally sees at most one struct. The
	 * result is an empty string when no rows exist.
	 */
	public static String readReceiptItemIndex( ISqlDbResource dbres, int type, UdrIdentifier receiptId, UdrIdentifier receiptItemId, IUdrIdFactory fact, boolean doRelease ) throws ESqlDbException, UdrException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		int[] id = fact.getIntTabFromId(receiptId);
		params.add( TSqlDbNamedFactory.createParam("PosId", id[0]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptId",   id[1]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptItemId", fact.getIntFromId(receiptItemId)));
		params.add(TSqlDbNamedFactory.createParam("Type", type));

		// When doRelease is true, the resource is released by the read helper, not by this method.
		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithVertConv(dbres, selectReceiptItemIndex(), params, new TReceiptItemIndexVerticalConverter(),  doRelease);
		String sret = "";
		while (iter.next()){
			sret = sret + iter.getCurrentValue().getFieldStringValue("value");
		}
		iter.close();
		return sret;
	}

	// Wszystkie idxy dla tabeli receipt - typ 16
	public static ArrayList<UdrStruct> readReceiptItemIndex( ISqlDbResource dbres, UdrIdentifier receiptId, IUdrIdFactory fact, boolean doRelease ) throws ESqlDbException, UdrException {
		// Returns one struct per item of the receipt that has ItemRelatedInfo text. Only the
		// Ordinal 0 row is selected, so each item appears once. TUdrRowConverter then runs a
		// nested read for each row to gather that item's full text.
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		int[] id = fact.getIntTabFromId(receiptId);
		params.add( TSqlDbNamedFactory.createParam("PosId", id[0]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptId",   id[1]));
		params.add(TSqlDbNamedFactory.createParam("Type", TDbConstants.ReceiptItemIndexType.ItemRelatedInfo));

		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbres,
			"SELECT * FROM ReceiptItemIndex " +
				" WHERE PosId = :PosId  AND ReceiptId= :ReceiptId AND Type= :Type  AND Ordinal = 0 ", params, new TUdrRowConverter(dbres),  doRelease);

		ArrayList<UdrStruct> sret = new ArrayList<>();
		while (iter.next()){
			sret.add(iter.getCurrentValue());
		}
		iter.close();
		return sret;
	}


	/**
	 * The receipt is not part of the filter, unlike the other read. The loop overwrites sret, so
	 * only the last struct's value is returned, or an empty string when nothing matches.
	 */
	public static String readReceiptItemIndex( ISqlDbResource dbres, int type, int pos, UdrIdentifier receiptItemId, IUdrIdFactory fact, boolean doRelease ) throws ESqlDbException, UdrException {
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		params.add( TSqlDbNamedFactory.createParam("PosId", pos));
		params.add(TSqlDbNamedFactory.createParam("ReceiptItemId", fact.getIntFromId(receiptItemId)));
		params.add(TSqlDbNamedFactory.createParam("Type", type));

		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithVertConv(dbres, selectReceiptItemIndexWithReceiptItemId(), params, new TReceiptItemIndexVerticalConverter(),  doRelease);
		String sret = "";
		while (iter.next()){
			sret = iter.getCurrentValue().getFieldStringValue("value");
		}
		iter.close();
		return sret;
	}

	/**
	 * Uses the same 40-character chunking as receiptItemIndexWrite, but takes plain int keys
	 * instead of identifiers that need decoding. receiptItemIndexUpdate relies on this method
	 * after its delete.
	 */
	public static void write(String str, int type, int pos, int receiptId, int receiptItemId, ISqlDbResource dbres, boolean doRelease) throws UdrException, ESqlDbException { 			// Zapis opisu do ReceiptItemIndex
		try {
			int i = 0;
			String str1 = "";
			while (str.length() > 0) {
				if (str.length() > 40) {  // czesc opisu
					str1 = str.substring(0, 40);
					str = str.substring(40);
				} else {
					str1 = str.substring(0);
					str = "";
				}
				ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
				params.add( TSqlDbNamedFactory.createParam("PosId", pos));
				params.add(TSqlDbNamedFactory.createParam("ReceiptId",   receiptId));
				params.add(TSqlDbNamedFactory.createParam("ReceiptItemId", receiptItemId));
				params.add(TSqlDbNamedFactory.createParam("Type", type));
				params.add(TSqlDbNamedFactory.createParam("Ordinal", i));
				params.add(TSqlDbNamedFactory.createParam("Index", str1));
				TSqlDbNamedFactory.write(dbres, insertNewParamQuery(), params,"",   false);
				i++;
			}
		} finally {
			if (doRelease) {
				dbres.release();
			}
		}
	}


	/**
	 * Zwraca string -  opis pozycji
	 * @param dbres
	 * @param pos
	 * @param receiptId
	 * @param receiptItemId
	 * @param type
	 * @param doRelease
	 * @return
	 * @throws ESqlDbException
	 */
	public static String receiptReceiptItemIndexRead(ISqlDbResource dbres, int pos, int receiptId, int receiptItemId, int type, boolean doRelease) throws ESqlDbException{ // Czytanie uniwersalne z tabeli ReceiptItemIndex
		// Reads with doRelease false and releases in its own finally block. That way the resource
		// stays open while the iterator is drained, even when the caller asks for a release.
		UdrClosableIterator iter;
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

		try {
			params.add(TSqlDbNamedFactory.createParam("PosId", pos));
			params.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("ReceiptItemId", receiptItemId));
			params.add(TSqlDbNamedFactory.createParam("Type", type));

			// This converter also keeps the Type column, but only the joined ItemIndex text is
			// used here. No rows gives an empty string.
			iter =   TSqlDbNamedFactory.readIteratorWithVertConv(dbres, selectReceiptItemIndexQuery, params, new TReceiptReceiptItemIndexVerticalConverter(), false);

			String sret = "";
			while (iter.next()){
				UdrStruct rec = iter.getCurrentValue();
				sret = sret + rec.getFieldStringValue("ItemIndex");
			}
			iter.close();
			return sret;
		} catch (UdrException e) {
			// Both catch blocks rethrow one ESqlDbException with a fixed message and pass on only
			// the cause. The caught exception's own message is not kept.
			throw new ESqlDbException("Błąd podczas odczytu dodatkowych informacji o pozycji dokumentu", e.getCause());
		} catch (ESqlDbException e) {
			throw new ESqlDbException("Błąd podczas odczytu dodatkowych informacji o pozycji dokumentu", e.getCause());
		} finally {
			if (doRelease) {
				dbres.release();
			}

		}
	}

	/**
	 * Zwraca iterator wpisow o podanym typie i wartosci indeksu
	 * @param dbres
	 * @param Type
	 * @param itemIndex
	 * @param doRelease
	 * @return
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator receiptItemIndexRead(ISqlDbResource dbres, int Type, String itemIndex, boolean doRelease) throws ESqlDbException{ // Czytanie uniwersalne z tabeli ReceiptItemIndex
		// The open iterator goes back to the caller, who must drain and close it. When doRelease
		// is true, the resource is released in the finally block as soon as this method returns.
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		try {
			params.add(TSqlDbNamedFactory.createParam("Type", Type));
			params.add(TSqlDbNamedFactory.createParam("ItemIndex", itemIndex));
			return   TSqlDbNamedFactory.readIteratorWithVertConv(dbres, selectReceiptItemIndexQueryByItemIndex, params, null, false);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("Błąd podczas odczytu dodatkowych informacji o pozycji dokumentu", e.getCause());
		} finally {
			if (doRelease) {
				dbres.release();
			}
		}
	}

	/**
	 * Completes the dangling "AND " of the base query with one date condition chosen from which
	 * bounds are non-null.
	 */
	public static UdrClosableIterator readDispenserTransactionsList(ISqlDbResource dbres, IDateTime dateFrom, IDateTime dateTo, boolean doRelease) throws ESqlDbException {
		String sql = selectDispenserTransactions();
		// Capacity 2 is the largest number of parameters any branch adds.
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>(2);
		try {
			// parametry do zapytania
			if( dateFrom != null && dateTo != null ) {
				// With both bounds given, standard SQL BETWEEN includes both endpoints.
				sql += "r2.OperationDate BETWEEN :Start AND :Stop ";
				params.add(TSqlDbNamedFactory.createParam("Start", dateFrom));
				params.add(TSqlDbNamedFactory.createParam("Stop", dateTo));
			} else if( dateFrom != null) {
				// With only one bound, the comparison is strict, so a transaction at exactly that
				// moment is left out.
				sql += "r2.OperationDate > :Start ";
				params.add(TSqlDbNamedFactory.createParam("Start", dateFrom));
			} else if( dateTo != null) {
				sql += "r2.OperationDate < :Stop ";
				params.add(TSqlDbNamedFactory.createParam("Stop", dateTo));
			} else {
				// With no bounds, this always-true term closes the trailing AND so the SQL stays
				// valid and every matching row is returned.
				sql += "1 = 1 ";
			}
			// Rows are listed newest first, and TDispenserTransactionsRowConverter renames the
			// columns.
			return	TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql + "ORDER BY r2.OperationDate DESC", params, new TDispenserTransactionsRowConverter(), false);
		} finally {
			if (doRelease) {
				dbres.release();
			}
		}
	}

	/**
	* Wyszukiwanie pozycji po powiazanym z nia elemencie
	* @param dbres
	* @param fact
	* @param receiptRecId
	* @param connectedItemIndex
	* @param doRelease
	* @throws ESqlDbException
	 */
	public static UdrStruct readReceiptItemByConnectedItem(ISqlDbResource dbres, IUdrIdFactory fact, UdrIdentifier receiptRecId, int connectedItemIndex, boolean doRelease) throws ESqlDbException  {
		// Finds the item on this receipt whose Ordinal 0 row of type PowiazaniePoz holds the given
		// value. The join with ReceiptItem adds that item's ProductId and ExternalId. The result
		// is null when no row matches, and also when a UdrException occurs, because that exception
		// is only printed.
		UdrStruct udritem = null;
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();

		try {
			final String sql = "select ReceiptItemIndex.ItemIndex, ReceiptItemIndex.ReceiptItemId,ReceiptItem.ProductId,ReceiptItem.ExternalId from ReceiptItemIndex join ReceiptItem"
							   + " on (ReceiptItemIndex.ReceiptId=ReceiptItem.ReceiptId and ReceiptItemIndex.PosId=ReceiptItem.PosId AND ReceiptItemIndex.ReceiptItemId=ReceiptItem.ReceiptItemId )"

							   + " where  ReceiptItemIndex.PosId= :PosId AND  ReceiptItemIndex.ReceiptId= :ReceiptId"
							   + " AND ReceiptItemIndex.Ordinal= :Ordinal AND  ReceiptItemIndex.Type= :Type  AND  ReceiptItemIndex.ItemIndex=:ItemIndex ";
			int pos;
			int rec;
			// Element 0 of the decoded receipt identifier is the POS id and element 1 is the
			// receipt id, the same as in the other methods.
			int[] id = fact.getIntTabFromId(receiptRecId);

			pos = id[0];
			rec = id[1];



			params.add(TSqlDbNamedFactory.createParam("PosId", pos));
			params.add(TSqlDbNamedFactory.createParam("ReceiptId",   rec));
			params.add(TSqlDbNamedFactory.createParam("Ordinal",   0));
			params.add(TSqlDbNamedFactory.createParam("Type", TDbConstants.ReceiptItemIndexType.PowiazaniePoz));
			params.add(TSqlDbNamedFactory.createParam("ItemIndex", connectedItemIndex));
			udritem = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false);
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (doRelease) {
				dbres.release();
			}
		}
		return(udritem);
	}

	/**
	 * Row converter for the per-receipt read. It turns each Ordinal 0 row into a pair of item id
	 * and full text, and runs a nested query on the same resource for each row.
	 */
	private static class TUdrRowConverter implements UdrRowConverter {
		ISqlDbResource dbRes = null;

		TUdrRowConverter(ISqlDbResource dbres) {
			dbRes = dbres;
		}


		/**
		 * The output has two fields: receiptitemid at position 0 and ItemIndex at position 1,
		 * matching the array built in convertRow.
		 */
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inrowmap) {
			UdrRowConverter.UdrColumnMap udricm2 = UdrFactory.createColumnMap();
			udricm2.put("receiptitemid", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			udricm2.put("ItemIndex", TSqlDbFactory.createColumnMapItem(1,  UdrStruct.FieldType.STRING));
			return udricm2;

		}

		/**
		 * The keys are parsed with TNumbersFactory from their string forms, so the column value
		 * needs only a numeric text form, not an Integer.
		 */
		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowmap, Object[] row) throws UdrException {
			int posid = TNumbersFactory.createNumber(row[rowmap.get("posId").getColumnNumber()].toString()).asInt();
			int receiptId = TNumbersFactory.createNumber(row[rowmap.get("receiptId").getColumnNumber()].toString()).asInt();
			int receiptItemId = TNumbersFactory.createNumber(row[rowmap.get("receiptitemid").getColumnNumber()].toString()).asInt();
			int type = TNumbersFactory.createNumber(row[rowmap.get("type").getColumnNumber()].toString()).asInt();
			Object[] rr = new Object[2];
			rr[0] = receiptItemId;
			// The empty default is replaced by the nested read's result. If that read throws, the
			// exception is rethrown as UdrException with only its message.
			rr[1] = "";
			IUdrIdFactory fact = TUdrIdFactory.createIdFactory();
			try {
				// doRelease is false so the nested read cannot release the resource while the
				// outer iterator is still reading from it.
				rr[1] = TDbLibReceiptItemIndex.readReceiptItemIndex(dbRes, type, fact.createFromTwoInt(posid, receiptId), fact.createFromInt(receiptItemId), fact, false);
			} catch (Exception e) {
				throw new UdrException(e.getMessage());
			}
			return(rr);
		}
	}

	/**
	 * Renames the dispenser query's SQL columns (Name, Quantity, TotalBrutto, DocNr, FamilyName)
	 * to the output names FuelName, FuelQuantity, FuelValue, DocNumber and OperatorName.
	 */
	private static class TDispenserTransactionsRowConverter implements UdrRowConverter {
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
			UdrRowConverter.UdrColumnMap m = UdrFactory.createColumnMap();
			m.put("ItemIndex",new TUdrColumnMapItem(0,UdrStruct.FieldType.STRING) );
			m.put("FuelName",new TUdrColumnMapItem(1,UdrStruct.FieldType.STRING) );
			m.put("FuelQuantity",new TUdrColumnMapItem(2,UdrStruct.FieldType.BIGDECIMAL) );
			m.put("FuelValue",new TUdrColumnMapItem(3,UdrStruct.FieldType.BIGDECIMAL) );
			m.put("DocNumber",new TUdrColumnMapItem(4,UdrStruct.FieldType.STRING) );
			m.put("OperatorName",new TUdrColumnMapItem(5,UdrStruct.FieldType.STRING) );
			m.put("OperationDate",new TUdrColumnMapItem(6,UdrStruct.FieldType.DATE) );
			return m;
		}

		@Override
		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMap, Object[] row) throws UdrException {
			// The seven slots follow the positions set in convertColumnMap.
			Object[] rec = new Object[7];
			rec[0] = row[rowMap.get("ItemIndex").getColumnNumber()].toString();
			// Product and operator come from LEFT JOINs and can be null, so they fall back to an
			// empty string. The other columns are converted without a null check.
			rec[1] = Objects.toString(row[rowMap.get("Name").getColumnNumber()], "");
			rec[2] = TNumbersFactory.createNumber(row[rowMap.get("Quantity").getColumnNumber()].toString()).asBigDecimal();
			rec[3] =  TNumbersFactory.createNumber(row[rowMap.get("TotalBrutto").getColumnNumber()].toString()).asBigDecimal();
			rec[4] = row[rowMap.get("DocNr").getColumnNumber()].toString();
			rec[5] = Objects.toString(row[rowMap.get("FamilyName").getColumnNumber()], "");
			rec[6] = row[rowMap.get("OperationDate").getColumnNumber()];
			return rec;
		}
	}

	/**
	 * Vertical converter that folds consecutive rows into one struct with a single Value field.
	 */
	private static class TReceiptItemIndexVerticalConverter implements UdrVerticalConverter {
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inrowmap) {
			UdrRowConverter.UdrColumnMap udricm2 = UdrFactory.createColumnMap();
			udricm2.put("Value", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
			return udricm2;
		}
		/**
		 * Joins the ItemIndex text of every row in the group in row order. Example: chunks "A…" of
		 * 40 characters and "tail" give one 44-character value.
		 */
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap rowmap, ArrayList<Object[]> rowlist) throws UdrException {
			Object[] rr = new Object[1];
			String s = new String();
			for (int i = 0; i < rowlist.size(); i++)
				s += (String) rowlist.get(i)[rowmap.get("ItemIndex").getColumnNumber()];
			rr[0] = s;
			return rr;
		}
		/**
		 * A new group starts only when the Type column changes. The queries filter on a single
		 * type, so all rows form one group. The column must hold an Integer, because of the cast.
		 */
		public boolean isNewRow(UdrRowConverter.UdrColumnMap rowmap, Object[] newrow, Object[] lastrow) {
			UdrRowConverter.UdrColumnMapItem cmapitem = rowmap.get("Type");
			int newRowOrdinal = ((Integer) newrow[cmapitem.getColumnNumber()]).intValue();
			int lastRowOrdinal = ((Integer) lastrow[cmapitem.getColumnNumber()]).intValue();
			return (newRowOrdinal != lastRowOrdinal);
		}
	}



	/**
	 * Same grouping as the converter above, but it also returns the group's Type, taken from the
	 * first row.
	 */
	private static class TReceiptReceiptItemIndexVerticalConverter implements UdrVerticalConverter {
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inrowmap) {
			UdrRowConverter.UdrColumnMap udricm2 = UdrFactory.createColumnMap();
			udricm2.put("ItemIndex", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
			udricm2.put("Type", TSqlDbFactory.createColumnMapItem(1,  UdrStruct.FieldType.INTEGER));
			return udricm2;
		}
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap rowmap, ArrayList<Object[]> rowlist) throws UdrException {
			Object[] rr = new Object[2];
			String s = "";
			// Rows with a null ItemIndex are skipped rather than adding the text "null".
			for (int i = 0; i < rowlist.size(); i++)
				if (rowlist.get(i)[rowmap.get("ItemIndex").getColumnNumber()] != null)
					s += rowlist.get(i)[rowmap.get("ItemIndex").getColumnNumber()].toString();
			rr[0] = s;
			rr[1] = TNumbersFactory.createNumber(rowlist.get(0)[rowmap.get("Type").getColumnNumber()].toString()).asInteger();
			return rr;
		}
		public boolean isNewRow(UdrRowConverter.UdrColumnMap rowmap, Object[] newrow, Object[] lastrow) {
			UdrRowConverter.UdrColumnMapItem cmapitem = rowmap.get("Type");
			// Type is compared through its string form parsed by TNumbersFactory, so any numeric
			// column class works here.
			int newRowOrdinal = TNumbersFactory.createNumber(newrow[cmapitem.getColumnNumber()].toString()).asInt();
			int lastRowOrdinal = TNumbersFactory.createNumber(lastrow[cmapitem.getColumnNumber()].toString()).asInt();
			return (newRowOrdinal != lastRowOrdinal);
		}
	}

}
