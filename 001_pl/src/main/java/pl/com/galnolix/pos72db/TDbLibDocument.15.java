package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa z procedurami pomocniczymi dla dokumentów
 *
 */
public class TDbLibDocument {
    /**
     * Shared by all static helpers and converters here; getIdFactory and the list converter read
     * it.
     */
    private static IUdrIdFactory locIdFactory = null;

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param posId - poz id
     * @param receiptId - Receipt id
     * @param currencyTable - UDR table with currency detailes
     *
     * Write receipt (sale with rate), sale currency etc. to local log rate for Rate Receipt report (only foreign currencies)
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static void writeReceiptToReceiptRateLog(ISqlDbResource resource, boolean autoRelease, int posId, int receiptId, UdrTable currencyTable) throws ESqlDbException, UdrException{
        try{
            // A table holding only the default currency writes nothing; the loop below also skips
            // default entries, so this is a shortcut for that case.
            if (currencyTable.getCount() == 1 && ((UdrStruct) currencyTable.getValue(0)).getFieldStructValue("Currency").getFieldBooleanValue("IsDefaultCurrency")) {
                return;
            }
            for(int i=0; i<currencyTable.getCount(); i++) {
                UdrStruct item = ((UdrStruct) currencyTable.getValue(i)).getFieldStructValue("Currency");
                if (!item.getFieldBooleanValue("IsDefaultCurrency")) {
                    int currencyId = TDbLibDocument.getIdFactory().getIntFromId(item.getFieldIdentifierValue("CurrencyId"));
                    BigDecimal currencyRate = item.getFieldBigDecimalValue("Rate");
                    Date correctionDate = null;
                    String sellTableNumber = null;
                    // The correction date and sell table number are read only when the entry has a
                    // true HasRateLog field; otherwise both are written as null.
                    if (item.hasField("HasRateLog")) {
                        if (item.getFieldBooleanValue("HasRateLog")){
                            correctionDate = item.getFieldDateValue("Date");
                            sellTableNumber = item.getFieldStringValue("SellTableNumber");
                        }
                    }
                    // Inner writes never release the resource; only the outer finally does, when
                    // autoRelease is set.
                    writeToReceiptRateLog(resource, false, posId, receiptId, currencyId, 0, currencyRate, correctionDate, sellTableNumber);
                }
            }
        } catch (UdrException ue) {
            throw ue;
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param checkAllDates - przy true zapisywana jest tylko pierwsza waluta zwracanego dokumentu, przy false wszystkie
     * @param posId - poz id zwracanego dokumentu
     * @param receiptId - Receipt id zwracanego dokumetnu
     *
     * Write sale refund currency etc. to local log rate for Rate Receipt report (only foreign currencies)
     * @throws ESqlDbException
     * @throws UdrException
     */
    public static void writeReceiptRefoundToReceiptRateLog(ISqlDbResource resource, boolean autoRelease, boolean checkAllDates, int posId, int receiptId) throws ESqlDbException, UdrException{
        try{
            int posId2 = 0;
            int receiptId2 = 0;
            Date correctionDate = null;

            StringBuilder sb = new StringBuilder("");
            sb.append("select PosId2, ReceiptId2 ");
            sb.append("from ReceiptToReceipt ");
            sb.append("where PosId = :PosId and ReceiptId = :ReceiptId ");
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
            // With no ReceiptToReceipt link both ids stay 0, so the later queries look up receipt
            // 0 on POS 0.
            UdrStruct items = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sb.toString(), sqlPars, null, false);
            if (items != null) {
                posId2 = items.getFieldIntegerValue("PosId2");
                receiptId2 = items.getFieldIntegerValue("ReceiptId2");
            }

            sb = new StringBuilder("");
            sb.append("select Creation ");
            sb.append("from Receipt ");
            sb.append("where PosId = :PosId and ReceiptId = :ReceiptId ");
            sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId2));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId2));
            UdrStruct item = TSqlDbNamedFactory.readStructWithRowConv(resource, sb.toString(), sqlPars, null, "", false);
            if (item != null) {
                // The creation date is cut to the date only and moved back one day, e.g. a receipt
                // created on the 10th at 14:00 gives the 9th at 00:00 as the upper bound for
                // RateLog.
                IDateTime creationDate = TTools.asDateOnly(TDateTimeFactory.createDateTime(item.getFieldDateValue("Creation")));
                creationDate.subtractDays(1);
                correctionDate = creationDate.getTime();
            }

            sb = new StringBuilder("");
            sb.append("select RC.CurrencyId as CurrencyId, RC.CurrencyRate as CurrencyRate, C.IsDefault as IsDefault ");
            sb.append("from ReceiptCurrency RC ");
            sb.append("join Currency C on C.CurrencyId = RC.CurrencyId ");
            sb.append("where RC.PosId = :PosId and RC.ReceiptId = :ReceiptId ");
            sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId2));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId2));
            UdrClosableIterator recIterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sb.toString(), sqlPars, null, false);
            UdrStruct recItems = null;
            int currencyId = -1, isDefault = -1;
            BigDecimal currencyRate = null;
            UdrStruct dcnItems = null;
            // With checkAllDates true only the first currency row is handled, and if that row is
            // the default currency nothing is written at all.
            while ((recIterator != null) && recIterator.next()) {
                recItems = recIterator.getCurrentValue();
                currencyId = recItems.getFieldIntegerValue("CurrencyId");
                currencyRate = recItems.getFieldBigDecimalValue("CurrencyRate");
                isDefault = recItems.getFieldIntegerValue("IsDefault");

                // próba pobrania daty wykonania korekty i numeru stołu wykonującego korektę
                sb = new StringBuilder("");
                sb.append("select Date, SellTableNumber ");
                sb.append("from RateLog ");
                sb.append("where CurrencyId = :CurrencyId and Date <= :Date ");
                sb.append("order by Date desc ");

                sqlPars = new ArrayList();
                sqlPars.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
                sqlPars.add(TSqlDbNamedFactory.createParam("Date", correctionDate));
                // The iterators opened here and above are never closed in this method.
                UdrClosableIterator rateIterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sb.toString(), sqlPars, null, false);
                Date rateDate = null;
                String sellTableNumber = null;
                // Only the newest RateLog row on or before the bound is used, thanks to the
                // descending order; with none, date and table number are written as null.
                if ((rateIterator != null) && rateIterator.next()) {
                    dcnItems = rateIterator.getCurrentValue();
                    rateDate = dcnItems.getFieldDateValue("Date");
                    sellTableNumber = dcnItems.getFieldStringValue("SellTableNumber");
                }

                if (isDefault != 1) {
                    writeToReceiptRateLog(resource, false, posId, receiptId, currencyId, 0, currencyRate, rateDate, sellTableNumber);
                }
                if (checkAllDates) return;
            }
        } catch (UdrException ue) {
            throw ue;
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param posId - posId
     * @param receiptId - Receipt Id
     *
     * Write receipt currency rate to ReceiptRateLog
     * @throws ESqlDbException
     */
    public static void writeToReceiptRateLog(ISqlDbResource resource, boolean autoRelease, int posId, int receiptId, int currencyId, int type, BigDecimal rate, Date rateCorrectionDate, String tableNumber) throws ESqlDbException{
        try{
            String sql = "insert into ReceiptRateLog(PosId, ReceiptId, CurrencyId, Type, Rate, Date, TableNumber) values(:PosId, :ReceiptId, :CurrencyId, :Type, :Rate, :Date, :TableNumber)";
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));
            sqlPars.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
            sqlPars.add(TSqlDbNamedFactory.createParam("Type", type));
            sqlPars.add(TSqlDbNamedFactory.createParam("Rate", rate));
            sqlPars.add(TSqlDbNamedFactory.createParam("Date", rateCorrectionDate));
            sqlPars.add(TSqlDbNamedFactory.createParam("TableNumber", tableNumber));

            // The insert uses autoRelease false on the inner call; release is governed by this
            // method's own flag in finally.
            TSqlDbNamedFactory.write(resource, sql, sqlPars, "", false);
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    /**
     * @param resource SQL Resource.
     * @param autoRelease - if resource should be released after use.
     * @param posId - posId of check
     * @param receiptId - Receipt Id
     *
     * Delete receipt currency rate log
     * @throws ESqlDbException
     */
    public static void deleteReceiptRateLog(ISqlDbResource resource, boolean autoRelease, int posId, int receiptId) throws ESqlDbException{
        try{
            ArrayList sqlPars = new ArrayList();
            sqlPars.add(TSqlDbNamedFactory.createParam("PosId", posId));
            sqlPars.add(TSqlDbNamedFactory.createParam("ReceiptId", receiptId));

            // The delete statement text comes from deleteReceiptRateLogQuery and must bind the
            // named parameters PosId and ReceiptId.
            TSqlDbNamedFactory.write(resource, TDbLibDocument.deleteReceiptRateLogQuery(), sqlPars, "", false);
        } catch (ESqlDbException se) {
            throw se;
        } finally {
            if(autoRelease)
                resource.release();
        }
    }

    private static class TDocListRowConverter implements UdrRowConverter{
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            UdrRowConverter.UdrColumnMap ret;
            ret = UdrFactory.createColumnMap();
            int i = 0;

            ret.put("ReceiptId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("PosGroupId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("Id", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("OperationDate", TSqlDbFactory.createColumnMapItem(i++, FieldType.DATE));
            ret.put("LastUpdate", TSqlDbFactory.createColumnMapItem(i++, FieldType.DATE));
            ret.put("Number", TSqlDbFactory.createColumnMapItem(i++, FieldType.STRING));
            ret.put("OperatorId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("CustomerId", TSqlDbFactory.createColumnMapItem(i++, FieldType.IDENTIFIER));
            ret.put("Type", TSqlDbFactory.createColumnMapItem(i++, FieldType.INTEGER));
            ret.put("TotalBrutto", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            ret.put("TotalNetto", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            ret.put("IsActive", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            ret.put("TotalToPay", TSqlDbFactory.createColumnMapItem(i++, FieldType.BIGDECIMAL));
            return ret;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] dbRow) throws UdrException {
            // The row has 14 slots but the column map declares 13 fields, so the last slot is
            // never filled; slot order must match the map order above.
            Object[] row = new Object[14];
            int i = 0;
            row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("ReceiptId").getColumnNumber()].toString()).asInteger());
            row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("PosGroupId").getColumnNumber()].toString()).asInteger());
            // ReceiptId is parsed a second time as a plain int for the composite id; slot 0
            // already holds it as an identifier.
            Integer receiptId = TNumbersFactory.createNumber(dbRow[map.get("ReceiptId").getColumnNumber()].toString()).asInteger();
            Integer posId = TNumbersFactory.createNumber(dbRow[map.get("PosId").getColumnNumber()].toString()).asInteger();
            Integer posGroupId = TNumbersFactory.createNumber(dbRow[map.get("PosGroupId").getColumnNumber()].toString()).asInteger();
            // Composite id built from receipt, POS and POS group ids in that order; reading
            // "PosId" here requires the source query to expose that column even though the output
            // map does not declare it.
            row[i++] = TDbLibDocument.getIdFactory().createFromIntTab(new int[]{receiptId, posId, posGroupId});

            //OperationDate
            row[i++] = dbRow[map.get("OperationDate").getColumnNumber()];
            //LastUpdate
            row[i++] = dbRow[map.get("LastUpdate").getColumnNumber()];

            if (dbRow[map.get("Number").getColumnNumber()]!=null)
                row[i++] = dbRow[map.get("Number").getColumnNumber()];
            else
                row[i++] = "";

            if (dbRow[map.get("OperatorId").getColumnNumber()]!=null)
                row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("OperatorId").getColumnNumber()].toString()).asInteger());
            else
                row[i++] = TDbLibDocument.getIdFactory().createNullIdentifier();

            // A null customer stays null, unlike a null operator, which becomes a null identifier;
            // consumers must handle both forms.
            if (dbRow[map.get("CustomerId").getColumnNumber()]!=null)
                row[i++] = TDbLibDocument.getIdFactory().createFromInt(TNumbersFactory.createNumber(dbRow[map.get("CustomerId").getColumnNumber()].toString()).asInteger());
            else
                row[i++] = null;

            row[i++] = TNumbersFactory.createNumber(dbRow[map.get("Type").getColumnNumber()].toString()).asInteger();

            row[i++] = dbRow[map.get("TotalBrutto").getColumnNumber()];
            row[i++] = dbRow[map.get("TotalNetto").getColumnNumber()];

            // The value is cast to Integer; only exactly 1 means active, any other number means
            // inactive.
            if (dbRow[map.get("IsActive").getColumnNumber()]!=null){
                if (((Integer)dbRow[map.get("IsActive").getColumnNumber()]).intValue()==1)
                    row[i++] = true;
                else
                    row[i++] = false;
            } else {
                row[i++] = true; // brak wartości traktowany jako aktywny
            }
            row[i++] = dbRow[map.get("TotalToPay").getColumnNumber()];

            return row;
        }
    }

	// row converters //

	private static class TVatRatesRowConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;
		TVatRatesRowConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
			UdrColumnMap map = UdrFactory.createColumnMap();
			int i = 0;
			map.put("VatRateId", new TUdrColumnMapItem(i++, FieldType.IDENTIFIER));
			map.put("Percent", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("IsVatFree", new TUdrColumnMapItem(i++, FieldType.BOOLEAN));
			map.put("BruttoBuyPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("NettoBuyPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("NettoSellPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("VatBuyPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("VatSellPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));
			map.put("BruttoSellPriceValue", new TUdrColumnMapItem(i++, FieldType.BIGDECIMAL));

			return map;
		}

		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] dbRow) throws UdrException {
			Object[] udrRow = new Object[9];
			udrRow[1] = (BigDecimal) dbRow[map.get("VatRate").getColumnNumber()];
			// The id is derived from the rate value truncated to an int, so rates 5 and 5.5 share
			// id 5.
			udrRow[0] = udrIdFactory.createFromInt(((BigDecimal) udrRow[1]).intValue());
			// jeśli stawka jest minusowa to VAT jest zwolniony
			if (((BigDecimal) udrRow[1]).compareTo(BigDecimal.ZERO) < 0) {
				udrRow[2] = true;
			} else {
				udrRow[2] = false;
			}

			// Buy and sell values are read from the same columns: netto fills slots 4 and 5, vat 6
			// and 7, brutto 3 and 8.
			udrRow[3] = (BigDecimal) dbRow[map.get("Brutto").getColumnNumber()];
			udrRow[4] = (BigDecimal) dbRow[map.get("Netto").getColumnNumber()];
			udrRow[5] = (BigDecimal) dbRow[map.get("Netto").getColumnNumber()];
			udrRow[6] = (BigDecimal) dbRow[map.get("Vat").getColumnNumber()];
			udrRow[7] = (BigDecimal) dbRow[map.get("Vat").getColumnNumber()];
			udrRow[8] = (BigDecimal) dbRow[map.get("Brutto").getColumnNumber()];
			return udrRow;
		}		
	}		

    private static class JDocumentProductConverter implements UdrRowConverter{
    	IUdrIdFactory udrIdFactory;
		JDocumentProductConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap map) {
            UdrColumnMap m = UdrFactory.createColumnMap();
            m.put("ProductId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            m.put("VatRateId", new TUdrColumnMapItem(1, FieldType.IDENTIFIER));
            m.put("Percent", new TUdrColumnMapItem(2, FieldType.BIGDECIMAL));
            m.put("IsVatFree", new TUdrColumnMapItem(3, FieldType.BOOLEAN));
            m.put("NettoSellPrice", new TUdrColumnMapItem(4, FieldType.BIGDECIMAL));
            m.put("NettoBuyPrice", new TUdrColumnMapItem(5, FieldType.BIGDECIMAL));
            m.put("Count", new TUdrColumnMapItem(6, FieldType.BIGDECIMAL));
            m.put("Position", new TUdrColumnMapItem(7, FieldType.INTEGER));
            m.put("IsPackage", new TUdrColumnMapItem(8, FieldType.BOOLEAN));
            m.put("ShopProductId", new TUdrColumnMapItem(9, FieldType.IDENTIFIER));
            return m;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] dbRow) throws UdrException {
            Object[] ret = new Object[10];

            ret[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbRow[map.get("ProductId").getColumnNumber()]));

            // The rate is cast to BigDecimal, so the database must return this column as a
            // decimal; a null rate fails at compareTo below.
            BigDecimal vatRate = (BigDecimal)dbRow[map.get("VatRate").getColumnNumber()];
			ret[2] = vatRate;
			// The VAT rate id is the integer part of the percent, e.g. 23.00 gives id 23 and -1
			// gives id -1.
			ret[1] = udrIdFactory.createFromInt(((BigDecimal) ret[2]).intValue());

            // jeśli stawka jest minusowa to VAT jest zwolniony
            if (vatRate.compareTo(BigDecimal.ZERO) < 0) {
                ret[3] = true;
            } else {
                ret[3] = false;
            }

            BigDecimal oq = (BigDecimal)dbRow[map.get("OriginalQuantity").getColumnNumber()];
            BigDecimal q = (BigDecimal)dbRow[map.get("Quantity").getColumnNumber()];
			BigDecimal tn = (BigDecimal)dbRow[map.get("TotalNetto").getColumnNumber()];
			BigDecimal otn = (BigDecimal)dbRow[map.get("OriginalTotalRetailNetto").getColumnNumber()];

			// A positive current quantity wins; otherwise the original quantity is used and stored
			// negated, e.g. original 2 gives Count -2 with unit price originalNetto / 2.
			if (q != null && q.compareTo(BigDecimal.ZERO) > 0){
                ret[6] = q;
                if (tn != null){
                    // BigDecimal.divide without a scale or rounding throws ArithmeticException
                    // when the quotient does not terminate, e.g. 10 / 3; 10 / 4 gives 2.5.
                    ret[4] = tn.divide(q);
                    ret[5] = tn.divide(q);
                } else {
                    ret[4] = BigDecimal.ZERO;
                    ret[5] = BigDecimal.ZERO;
                }
            } else {
                if (oq != null && oq.compareTo(BigDecimal.ZERO) > 0){
                    ret[6] = BigDecimal.ZERO.subtract(oq);
                    if(otn != null){
                        ret[4] = otn.divide(oq);
                        ret[5] = otn.divide(oq);
                    } else {
                        ret[4] = BigDecimal.ZERO;
                        ret[5] = BigDecimal.ZERO;
                    }
                } else {
                    // With neither quantity positive, count and both prices are zero, avoiding a
                    // division by zero.
                    ret[6] = BigDecimal.ZERO;
                    ret[4] = BigDecimal.ZERO;
                    ret[5] = BigDecimal.ZERO;
                }
            }

            // Position is taken from LocReceiptItemId, not from a separate position column.
            ret[7] = UdrFactory.getKeyIdAsInt(dbRow[map.get("LocReceiptItemId").getColumnNumber()]);
            // Only ProductType 1 marks a package; a null ProductType throws on unboxing.
            if (((Integer)dbRow[map.get("ProductType").getColumnNumber()]) != 1){
                ret[8] = false;
            } else if(((Integer)dbRow[map.get("ProductType").getColumnNumber()]) == 1){
                ret[8] = true;
            }
            //ShopProductId
            ret[9] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbRow[map.get("ProductId").getColumnNumber()]));

            return ret;
        }
    }

    private static class DocumentListConverter implements UdrRowConverter{

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            UdrRowConverter.UdrColumnMap m = UdrFactory.createColumnMap();
            m.put("ReceiptId",TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            m.put("Creation", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.DATE));
            return m;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] dbRow) throws UdrException {
            Object[] ret = new Object[2];
            // Uses locIdFactory directly rather than getIdFactory(), so it depends on that field
            // having been set before rows are converted; the id holds POS id then receipt id.
            ret[0] = TDbLibDocument.locIdFactory.createFromIntTab(new int[]{UdrFactory.getKeyIdAsInt(dbRow[map.get("PosId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(dbRow[map.get("ReceiptId").getColumnNumber()])});
            ret[1] = dbRow[map.get("Creation").getColumnNumber()];
            return ret;
        }
    }
}
