package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.List;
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
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Static helpers that build SQL text and read receipt data into UDR structures. The
 * closeResourceOnEnd flag is passed unchanged to every read call.
 */
public class TDbLibReceipt {

//zamienia kolumnę OperatorId na identyfikator ExtOperatorId
private static class TAdditionalReceiptOperatorConverter implements UdrRowConverter {

	@Override
	public UdrColumnMap convertColumnMap(UdrColumnMap inColMap) {
		// The input column map is ignored. The output always has one IDENTIFIER column at index 0,
		// which must match the one-element row built in convertRow.
		UdrColumnMap colMap = UdrFactory.createColumnMap();
		colMap.put("ExtOperatorId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
		return colMap;
	}

	@Override
	public Object[] convertRow(UdrColumnMap inColMap, Object[] row) throws UdrException {
		Object[] outRow = new Object[1];
		// The cell goes through toString, then a number, then an int, so a text or decimal
		// OperatorId is accepted. A null cell throws NullPointerException.
		outRow[0] = getIdFactory().createFromInt(TNumbersFactory.createNumber(row[inColMap.get("OperatorId").getColumnNumber()].toString()).asInt());
		return outRow;
	}
	
}

private static UdrStruct getAddReceiptOperator(UdrIdentifier shift, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	// The shift identifier is split into an int array. Its first two elements bind to positional
	// parameters 1 and 2, so the array must hold at least two values.
	final int id[] = getIdFactory().getIntTabFromId(shift);
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbFactory.createParam(1, id[0]));
	paramList.add(TSqlDbFactory.createParam(2, id[1]));
	// The row converter keeps only the operator id, so the returned struct carries just
	// ExtOperatorId.
	return TSqlDbFactory.readStructOrNullWithRowConv(resource, selectAddReceiptOperatorQuery(), paramList, new TAdditionalReceiptOperatorConverter(), closeResourceOnEnd);
}

//KitchenOrderNumber - informacja o numerze zamówienia zapisanym w opisie paragonu
private static UdrStruct getKitchenOrderNumber(UdrIdentifier receipt, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	// Description 11 takes priority. The three-part fallback below is read only when it is null or
	// empty.
	String kitchenOrderNumber = TDbLibDocument.receiptDescriptionRead(resource, receipt, 11, getIdFactory(), closeResourceOnEnd);
	if (kitchenOrderNumber == null || kitchenOrderNumber.isEmpty()) {
		//brak numeru - składany z trzech innych opisów paragonu
		final String billIdTxt = TDbLibDocument.receiptDescriptionRead(resource, receipt, 39, getIdFactory(), closeResourceOnEnd);
		final String serverTxt = TDbLibDocument.receiptDescriptionRead(resource, receipt, 40, getIdFactory(), closeResourceOnEnd);
		final String tableNbrTxt = TDbLibDocument.receiptDescriptionRead(resource, receipt, 41, getIdFactory(), closeResourceOnEnd);
		// All three parts must be non-empty, or no number is built. For example, "12", "3" and "7"
		// give "12;3;7".
		if (billIdTxt != null && serverTxt != null && tableNbrTxt != null && !billIdTxt.isEmpty() && !serverTxt.isEmpty() && !tableNbrTxt.isEmpty()) {
			kitchenOrderNumber = String.format("%s;%s;%s", billIdTxt, serverTxt, tableNbrTxt);
		}
	}
	
	TBasicUdrStruct kitchenOrderNumberStruct = null;
	// When neither source yields text, null is returned rather than an empty struct, so callers
	// must check for null.
	if (kitchenOrderNumber != null && kitchenOrderNumber.length() > 0) {
		kitchenOrderNumberStruct = new TBasicUdrStruct();
		kitchenOrderNumberStruct.addStringValue("KitchenOrderNumber", kitchenOrderNumber);
	}
	return kitchenOrderNumberStruct;
}

public static UdrTable getReceiptDoc(UdrIdentifier shiftId, IDateTime startDate, IDateTime endTime, String infoDataFilter, boolean withPayFormActive, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List params = new ArrayList<>();
	boolean withoutShift = true;
	// Placeholder positions depend on whether a shift is given. With a shift, 1 is the shift id
	// and 2 and 3 are the dates. Without one, 1 and 2 are the dates. withoutShift must reach
	// selectReceiptDoc so the query text has the matching placeholders. Both dates are
	// dereferenced in either branch, so they must not be null.
	if(shiftId != null){
		withoutShift = false;
		params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(shiftId)));
		params.add(TSqlDbFactory.createParam(2, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(3, endTime.getTime()));
	}
	else{
		params.add(TSqlDbFactory.createParam(1, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(2, endTime.getTime()));
	}
	
	UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, selectReceiptDoc(infoDataFilter, withPayFormActive, withoutShift), params, new TReceiptDocUdrRowConverter(), closeResourceOnEnd);
	TBaseUdrTable retTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	// The iterator is drained fully into memory, so the table holds every matching row once the
	// method returns.
	while(it.next()){
		retTable.addElement(it.getCurrentValue());
	}
	it.close();
	
	return retTable;
}

public static UdrTable getReceiptDocByOperator(UdrIdentifier shiftId, IDateTime startDate, IDateTime endTime, String infoDataFilter, boolean withPayFormActive, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List params = new ArrayList<>();
	boolean withoutShift = true;
	// Same positional layout as getReceiptDoc: a shift id shifts the date parameters from 1-2 to
	// 2-3.
	if(shiftId != null){
		withoutShift = false;
		params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(shiftId)));
		params.add(TSqlDbFactory.createParam(2, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(3, endTime.getTime()));
	}
	else{
		params.add(TSqlDbFactory.createParam(1, startDate.getTime()));
		params.add(TSqlDbFactory.createParam(2, endTime.getTime()));
	}
	UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, selectReceiptDocByOperator(infoDataFilter, withPayFormActive, withoutShift), params, new TReceiptDocByOperatorUdrRowConverter(), closeResourceOnEnd);
	
	TBaseUdrTable retTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	while(it.next()){
		retTable.addElement(it.getCurrentValue());
	}
	it.close();
	
	return retTable;
}
/**
 * metoda zwraca VAT pogrupowany dla podanych zmian w zakresie dat
 */
public static UdrClosableIterator getGroupedReceiptVat(IDateTime startDate, IDateTime endTime, List<Integer> shiftIdTab, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	// Named parameters are used here. The shift id list is not bound; it is put into the query
	// text by selectGroupedReceiptVat.
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	// The iterator is returned open. The caller owns it and must close it.
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectGroupedReceiptVat(true,shiftIdTab), paramList, new TGroupedReceiptVatUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getReceiptValuesByVatRateForPosGroup(IDateTime startDate, IDateTime endDate, List<UdrIdentifier> posGroupDocumentIds,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	// Reuses the grouped-VAT row converter, so rows come out shaped like getGroupedReceiptVat
	// rows.
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectReceiptValuesByVatRateForPosGroup(true,posGroupDocumentIds), paramList, new TGroupedReceiptVatUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getReceiptItemsValuesByVatRateForPosGroup(IDateTime startDate, IDateTime endDate, List<UdrIdentifier> posGroupDocumentIds,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectReceiptItemsValuesByVatRateForPosGroup(true,posGroupDocumentIds), paramList, new TReceiptItemsGroupedByVatRateUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getSellingSummary(IDateTime startDate, IDateTime endDate, List<UdrIdentifier> posGroupDocumentIds,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	// A null converter passes rows through as the query returns them.
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSellingSummary(posGroupDocumentIds), paramList, null, closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getSellingSummaryPrepaid(IDateTime startDate, IDateTime endDate, UdrIdentifier posDocumentId,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	// The single POS document id goes into the query text; only the two dates are bound.
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSellingSummaryPrepaid(posDocumentId), paramList, null, closeResourceOnEnd);
	return ret;

}

public static UdrClosableIterator getSellingSummaryMojeRachunki(IDateTime startDate, IDateTime endDate, UdrIdentifier posDocumentId,ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endDate.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSellingSummaryMojeRachunki(posDocumentId), paramList, null, closeResourceOnEnd);
	return ret;
	
}

public static UdrClosableIterator getAllOperators(ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	// The parameter list is empty because the operator query has no placeholders.
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAllOperators(), paramList, new TAllOperatorsRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getCashierShiftsWithSessions(UdrIdentifier idCashier, IDateTime startTime, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	// The cashier id is bound as a plain int under operatorId, next to the two date parameters.
	paramList.add(TSqlDbNamedFactory.createParam("operatorId", TUdrIdFactory.createIdFactory().getIntFromId(idCashier)));
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startTime.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierShiftsWithSessions(), paramList, new TCashierShiftsWithSessionsUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getCashierShiftsWithSessionsForCashierList(List<UdrIdentifier> cashierIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierShiftsWithSessionsForCashierList(cashierIdList), paramList, new TCashierShiftsWithSessionsUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getCashierShiftsWithSessionsForPosGroupList(List<UdrIdentifier> posGroupIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectCashierShiftsWithSessionsForPosGroupList(posGroupIdList), paramList, new TCashierShiftsWithSessionsUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getDiscountInfoFromReceipt(UdrIdentifier idCashier, IDateTime startTime, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("operatorId", TUdrIdFactory.createIdFactory().getIntFromId(idCashier)));
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startTime.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getDiscountInfoFromReceipt(true), paramList, new TDiscountInfoFromReceiptUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getDiscountInfoFromReceiptForCashierList(List<UdrIdentifier> cashierIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDiscountInfoFromReceiptForCashierList(cashierIdList, true), paramList, new TDiscountInfoFromReceiptUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getDiscountInfoFromReceiptForPosGroupList(List<UdrIdentifier> posGroupIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDiscountInfoFromReceiptForPosGroupList(posGroupIdList, true), paramList, new TDiscountInfoFromReceiptUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getAddReceiptInfo(UdrIdentifier idCashier, IDateTime startTime, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("operatorId", TUdrIdFactory.createIdFactory().getIntFromId(idCashier)));
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startTime.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAddReceiptInfo(true), paramList, new TAddReceiptInfoUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getAddReceiptInfoForPosGroupList(List<UdrIdentifier> posGroupIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAddReceiptInfoForPosGroupList(true, posGroupIdList), paramList, new TAddReceiptInfoUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getAddReceiptInfoForCashierList(List<UdrIdentifier> cashierIdList, IDateTime startDate, IDateTime endTime, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	paramList.add(TSqlDbNamedFactory.createParam("dataOd", startDate.getTime()));
	paramList.add(TSqlDbNamedFactory.createParam("dataDo", endTime.getTime()));
	// Unlike the single-cashier and POS-group variants, this one uses a separate converter, so its
	// row shape differs.
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectAddReceiptInfoForCashierList(true, cashierIdList), paramList, new TAddReceiptInfoUdrRowConverterToReaportSaleForMoreCashier(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getGroupedReceiptWithDiscountAndReturnData(UdrIdentifier idShift, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {

	List paramList = new ArrayList<>();
	// Only the first element of the shift id array is bound as shiftId.
	paramList.add(TSqlDbNamedFactory.createParam("shiftId", getIdFactory().getIntTabFromId(idShift)[0]));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectGroupedReceiptWithDiscountAndReturnData(true), paramList, new TGroupedReceiptWithDiscountAndReturnDataUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

public static UdrClosableIterator getGroupedCurrencyPaymentFormInfoForShift(UdrIdentifier openShift, ISqlDbResource resource, boolean closeResourceOnEnd) throws UdrException, ESqlDbException {
	List paramList = new ArrayList<>();
	// Here the shift id is bound through getIntFromId, not the first element of getIntTabFromId as
	// in the method above.
	paramList.add(TSqlDbNamedFactory.createParam("shiftId", TUdrIdFactory.createIdFactory().getIntFromId(openShift)));
	UdrClosableIterator ret = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectGroupedCurrencyPaymentFormInfoForShift(true), paramList, new TGroupedCurrencyPaymentFormInfoForShiftUdrRowConverter(), closeResourceOnEnd);
	return ret;
}

private static String readSellDataForPosGroup(){
	StringBuilder sQuery = new StringBuilder();
	// Only active receipts of types 1, 8 and 15 count, and voided items (IsStorno=1) are excluded.
	// The date range is half-open: StartDate is included and EndDate is not, so back-to-back
	// ranges never count a receipt twice.
	sQuery.append("SELECT " +
			"RI.ProductId," +
			"SUM(RI.Quantity) AS Quantity," +
			"SUM(RI.TotalNetto) AS TotalNetto," +
			"SUM(RI.totalBrutto) AS TotalBrutto," +
			"RI.IsReturn," +
			"RI.BasePrice," + 
			"RI.VatRate " +
		"FROM " +
			"Receipt R, " +
			"ReceiptItem RI, Pos P " +
		"WHERE " +
			"P.PosGroupId=:PosGroupId AND " +
			"P.PosId=R.PosId and " +
			"R.PosId=RI.PosId AND " +
			"R.Type In(1,8,15) AND " +
			"R.ReceiptId=RI.ReceiptId AND " +
			"R.IsActive=1 AND " +
			"RI.IsStorno=0 AND " +
			"R.OperationDate>=:StartDate AND " +
			"R.OperationDate<:EndDate ");
	// Grouping also by BasePrice and VatRate gives one product several rows when it was sold at
	// different prices or rates. IsReturn keeps sales and returns apart.
	sQuery.append("GROUP BY RI.IsReturn,RI.ProductId,RI.BasePrice,RI.VatRate ");
	// Ordering by product, then IsReturn, keeps all rows for one product next to each other.
	sQuery.append("Order By RI.ProductId,RI.IsReturn");
    return sQuery.toString();
}	

private static String readProductToProductMoveDataForPosGroup(){
	StringBuilder sQuery = new StringBuilder();
	// Quantities and totals come from ReceiptItem, and original and corrected values come from
	// DocItemExt. Each is summed per group.
	sQuery.append("SELECT " +
			"RI.ProductId," +
			"SUM(RI.Quantity) AS Quantity," +
			
			"SUM(DIE.OriginalQuantity)As OriginalQuantity," +
			
			"SUM(DIE.CorrectedTotalRetailBrutto) AS CorrectedTotalRetailBrutto," +
			"SUM(DIE.CorrectedTotalRetailNetto) AS CorrectedTotalRetailNetto," +
			"SUM(DIE.CorrectedTotalPurchaseBrutto) AS CorrectedTotalPurchaseBrutto," +
			"SUM(DIE.CorrectedTotalPurchaseNetto) AS CorrectedTotalPurchaseNetto," +
			
			"SUM(DIE.OriginalTotalRetailBrutto) AS OriginalTotalRetailBrutto," +
			"SUM(DIE.OriginalTotalRetailNetto) AS OriginalTotalRetailNetto," +
			"SUM(DIE.OriginalTotalPurchaseBrutto) AS OriginalTotalPurchaseBrutto," +
			"SUM(DIE.OriginalTotalPurchaseNetto) AS OriginalTotalPurchaseNetto," +
			
			"SUM(RI.TotalNetto) AS TotalNetto," +
			"SUM(RI.totalBrutto) AS TotalBrutto," +
			"RI.IsReturn," +
			"RI.BasePrice," + 
			"RI.VatRate  ");
	
	// Passing true adds the PosGroupId condition, so :PosGroupId must be bound along with
	// :StartDate and :EndDate.
	sQuery.append(getFromForProductToProductMove(true));
			
	// The leading space keeps GROUP BY apart from the end of the FROM/WHERE text.
	sQuery.append(" GROUP BY RI.IsReturn,RI.ProductId,RI.BasePrice,RI.VatRate ");
	sQuery.append("Order By RI.ProductId,RI.IsReturn");
	
    return sQuery.toString();
}	

private static String getFromForProductToProductMove(boolean addPosGroupPresenceCondition){
	StringBuilder sQuery = new StringBuilder();
	// Only active receipts of type 1013 are read, in the same half-open date range as the sales
	// queries.
	sQuery.append("FROM Receipt R,  Pos P," +
				"ReceiptItem RI LEFT OUTER JOIN DocItemExt DIE ON(RI.PosId=DIE.PosId AND RI.ReceiptId=DIE.ReceiptId AND RI.ReceiptItemId=DIE.ReceiptItemId) "  +
				"WHERE " +
						"P.PosId=R.PosId and R.PosId=RI.PosId AND R.PosId=DIE.PosId AND R.ReceiptId=DIE.ReceiptId AND RI.ReceiptItemId=DIE.ReceiptItemId AND "	+
							"R.Type In(1013) AND "	+
							"R.ReceiptId=RI.ReceiptId AND " +
							"R.IsActive=1 AND " +
							"R.OperationDate>=:StartDate AND " +
							"R.OperationDate<:EndDate ");
	// The group condition is added after the date conditions. When the flag is false, :PosGroupId
	// does not appear and must not be bound.
	sQuery.append(addPosGroupPresenceCondition ? " AND P.PosGroupId=:PosGroupId ": "");
	
	return sQuery.toString();
}

private static String readOrderedSellDataForPosGroup(){
	StringBuilder sQuery = new StringBuilder();
	// Unlike readSellDataForPosGroup, nothing is summed here: each receipt item is its own row and
	// carries its receipt's date and DocCounter.
	sQuery.append("SELECT " +
			"R.OperationDate as OperationDate," +
			"R.DocCounter," +
			"RI.ProductId," +
			"(RI.Quantity) AS Quantity," +
			"(RI.TotalNetto) AS TotalNetto," +
			"(RI.totalBrutto) AS TotalBrutto," +
			"RI.IsReturn," +
			"RI.BasePrice," + 
			"RI.VatRate " +
		"FROM " +
			"Receipt R, " +
			"ReceiptItem RI, Pos P " +
		"WHERE " +
			"P.PosGroupId=:PosGroupId AND " +
			"P.PosId=R.PosId and " +
			"R.PosId=RI.PosId AND " +
			"R.Type In(1,8,15) AND " +
			"R.ReceiptId=RI.ReceiptId AND " +
			"R.IsActive=1 AND " +
			"RI.IsStorno=0 AND " +
			"R.OperationDate>=:StartDate AND " +
			"R.OperationDate<:EndDate ");
	// Ordering by DocCounter first keeps the items of one receipt together and the receipts in
	// counter order.
	sQuery.append("Order By R.DocCounter,RI.ProductId,RI.IsReturn");
	
    return sQuery.toString();
}

}
