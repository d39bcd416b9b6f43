package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibReceipt {
    
    /**
     * Converts one receipt header row into a fixed 33-slot array and fills the item, VAT, currency
     * and coupon slots from child tables of the same PosId/ReceiptId. Any Throwable from a step is
     * rethrown as UdrException, so one bad row fails the whole conversion.
     */
    private static class TReceiptConverterNew implements UdrRowConverter {
        private ISqlDbResource locDbRes;
        //
        // Mapy używane do przetwarzania danych na paragonach.
        //
        private HashMap<String, UdrStruct> pfMap = null;
        /**
         * Keyed by the VAT rate rounded to two places and formatted "0.00" (e.g. 23 gives
         * "23.00"). A rate whose key is absent here gets a null VatRateId and is left out of the
         * VAT summaries.
         */
        private HashMap<String, UdrStruct> vrMap = null;
        /**
         * Keyed by Integer.toString of CurrencyId (e.g. "3"). Currencies missing here are dropped
         * from slot 16.
         */
        private HashMap<String, UdrStruct> currMap = null;
        
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            try {
                // Wczytaj słowniki
                //
                wczytajFormyPlatnosci();
                // pfMap, vrMap and currMap are dereferenced below without null checks, so these
                // loads must leave all three non-null.
                wczytajStawkiVat();
                wczytajWaluty();
                //
                // Przygotuj identyfikatory, zapamiętaj ich lokalną postać
                //
                Object[] result = new Object[33];

                // Slot positions are fixed. Slots 13 and 16–20 are filled only after the child
                // queries. Slot 28 stays null when PrinterNumber is null and the type is not 0x22.
                int dPosId = UdrFactory.getKeyIdAsInt(row[columnMap.get("PosId").getColumnNumber()]);
                int dReceiptId = UdrFactory.getKeyIdAsInt(row[columnMap.get("ReceiptId").getColumnNumber()]);
                result[0] = getIdFactory().createFromTwoInt(dPosId, dReceiptId);
                result[1] = (java.sql.Date)row[columnMap.get("OperationDate").getColumnNumber()];
                result[2] = row[columnMap.get("docCounter").getColumnNumber()] != null ?
                        TNumbersFactory.createNumber(row[columnMap.get("docCounter").getColumnNumber()].toString()).asInteger() : new Integer(0);
                result[3] = row[columnMap.get("DocNr").getColumnNumber()] != null ?
                        row[columnMap.get("DocNr").getColumnNumber()].toString() : "";
                result[4] = getIdFactory().createFromInt(
                        UdrFactory.getKeyIdAsInt(row[columnMap.get("OperatorId").getColumnNumber()]));
                result[5] = row[columnMap.get("CustomerCard").getColumnNumber()] != null ?
                        row[columnMap.get("CustomerCard").getColumnNumber()].toString() : "";
                result[6] = row[columnMap.get("PostalCode").getColumnNumber()] != null ?
                        row[columnMap.get("PostalCode").getColumnNumber()].toString() : "";
                // TotalDiscount, TotalBrutto, TotalNetto, DepositSold, DepositReturned,
                // TotalToPay, TotalPrepaid and TotalBill are read without null checks. A null
                // value fails the row.
                result[7] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalDiscount").getColumnNumber()].toString()).asBigDecimal();
                result[8] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalBrutto").getColumnNumber()].toString()).asBigDecimal();
                result[9] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalNetto").getColumnNumber()].toString()).asBigDecimal();
                result[10] = TNumbersFactory.createNumber(
                        row[columnMap.get("DepositSold").getColumnNumber()].toString()).asBigDecimal();
                result[11] = TNumbersFactory.createNumber(
                        row[columnMap.get("DepositReturned").getColumnNumber()].toString()).asBigDecimal();
                result[12] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalToPay").getColumnNumber()].toString()).asBigDecimal();
                // Header VAT is taken as brutto minus netto, e.g. 123.00 - 100.00 = 23.00.
                result[14] = TNumbersFactory.createNumber(
                        ((BigDecimal)result[8]).subtract((BigDecimal)result[9])).asBigDecimal();
                result[15] = row[columnMap.get("ReceiptId").getColumnNumber()] != null ?
                        TNumbersFactory.createNumber(row[columnMap.get("ReceiptId").getColumnNumber()].toString()).asInteger() : new Integer(0);
                result[21] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalPrepaid").getColumnNumber()].toString()).asBigDecimal();
                result[22] = TNumbersFactory.createNumber(
                        row[columnMap.get("TotalBill").getColumnNumber()].toString()).asBigDecimal();
                // ValueDiscount, DiscountRoundupMethod, CustomerId, IsActive and TaxPayerId are
                // optional columns, each with its own default. The other columns are looked up
                // unconditionally.
                if (columnMap.get("ValueDiscount") != null
                    && row[columnMap.get("ValueDiscount").getColumnNumber()] != null) {
                    result[23] = TNumbersFactory.createNumber(
                            row[columnMap.get("ValueDiscount").getColumnNumber()].toString()).asBigDecimal();
                }
                else {
                    result[23] = TNumbersFactory.ZERO.asBigDecimal();
                }
                if (columnMap.containsKey("DiscountRoundupMethod")
                    && row[columnMap.get("DiscountRoundupMethod").getColumnNumber()] != null) {
                    result[24] = TNumbersFactory.createNumber(
                            row[columnMap.get("DiscountRoundupMethod").getColumnNumber()].toString()).asInteger();
                }
                else {
                    result[24] = new Integer(0);
                }
                if (columnMap.containsKey("CustomerId")
                        && row[columnMap.get("CustomerId").getColumnNumber()] != null) {
                    result[25] = getIdFactory()
                            .createFromInt(UdrFactory.getKeyIdAsInt(
                                    row[columnMap.get("CustomerId").getColumnNumber()]));
                }
                else {
                    result[25] = UdrFactory.createNullIdentifier();
                }
                //
                // Domyślnie paragon jest aktywny
                //
                result[26] = new Integer(1);
                //
                // Jeżeli pole IsActive istnieje w definicji struktur, to wylicz flagę aktywności
                //
                if (columnMap.containsKey("IsActive")) {
                    // The IsActive value is cast directly, so the column must arrive as Integer.
                    result[26] = row[columnMap.get("IsActive").getColumnNumber()] != null ?
                            (Integer)row[columnMap.get("IsActive").getColumnNumber()] : new Integer(1);
                }
                result[27] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Type").getColumnNumber()]);
                //
                // Map z wartościami sprzedaży pogrupowanymi
                // wg. VatRate.
                //
                HashMap<String, VatRateInfo> tmpSalesVat = new HashMap<String, VatRateInfo>();
                //
                // Map z wartościami storna pogrupowanymi
                // wg. VatRate.
                //
                HashMap<String, VatRateInfo> tmpStornoVat = new HashMap<String, VatRateInfo>();
                //
                // Inicjalizuj zmienne potrzebne do wczytania pozycji paragonu
                //
                String s = "select * from ReceiptItem "
                        + "where PosId = :dPosId and ReceiptId = :dReceiptId "
                        + "order by ReceiptItemId";
                // Both queries bind the same parameter list. They share ReceiptItemId as the
                // leading sort key, and the index rows end up in each item's ItemIndex table.
                String sIdx = "select * from ReceiptItemIndex "
                        + "where PosId = :dPosId and ReceiptId = :dReceiptId "
                        + "order by ReceiptItemId, Type, Ordinal";
                TMultisetRowConverter mrc = new TMultisetRowConverter();
                ArrayList lp = TSqlDbNamedFactory.createEmptyParamList();
                lp.add(TSqlDbNamedFactory.createParam("dPosId", dPosId));
                lp.add(TSqlDbNamedFactory.createParam("dReceiptId", dReceiptId));
                UdrClosableIterator ri;
                try {
                    mrc.addExtIterator("ItemIndex",
                            TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, sIdx, lp, null, false));
                    ri = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, s, lp, mrc, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
                //
                // Przygotuj tabele na pozycje sprzedaży i storna.
                //
                TBaseUdrTable items = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                TBaseUdrTable stornoItems = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                //
                // Wczytaj kolejne pozycji paragonu
                //
                while (ri.next()) {
                    UdrStruct us = ri.getCurrentValue();
                    //
                    // Flaga storno
                    //
                    int storno = us.getFieldIntegerValue("IsStorno");
                    //
                    // Stawka VAT jako tekst (klucz map)
                    //
                    String vatRate = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("VatRate"))
                            .round(2).toStringFormatted("0.00");
                    TBasicUdrStruct bus = UdrFactory.asBasicUdrStruct(us);
                    //
                    // Dane o wykorzystanych lotach
                    //
                    int dReceiptItemId = UdrFactory.getKeyIdAsInt(us.getFieldObjectValue("ReceiptItemId"));
                    // LotTab is attached only when at least one lot row exists.
                    ArrayList<UdrStruct> lotyList = Pos72LotClear.wczytajLotIdWgReceiptItemId(
                            locDbRes, dPosId, dReceiptId, dReceiptItemId, false);
                    //
                    // Jeżeli są dane o wykorzystanych lotach, to przetwórz je i dołącz do struktury ..
                    //
                    if (lotyList != null && lotyList.size() > 0) {
                        TBaseUdrTable lotyTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        for (int r=0; r<lotyList.size(); r++) {
                            TBasicUdrStruct lotStruct = UdrFactory.asBasicUdrStruct(lotyList.get(r));
                            //
                            // Ilość przekazywana jako wartość bezwzględna
                            //
                            lotStruct.addIdentifierValue("LotId",
                                    getIdFactory().createFromInt(lotStruct.getFieldIntegerValue("LotId")));
                            // Lot quantities are stored without sign, e.g. -2.5 becomes 2.5.
                            lotStruct.addBigDecimalValue("Quantity",
                                    lotStruct.getFieldBigDecimalValue("Quantity").abs());
                            lotyTab.addElement(lotStruct);
                        }
                        bus.addTableValue("LotTab", lotyTab);
                    }
                    //
                    // Usuń zbędne kolumny i wstaw obecną wartość VatRate
                    //
                    bus.addIntegerValue("Storno", us.getFieldIntegerValue("IsStorno"));
                    bus.removeField("IsStorno");
                    bus.removeField("ItemIndex");
                    // Wartość VatRate
                    bus.addBigDecimalValue("VatRateValue", us.getFieldBigDecimalValue("VatRate"));
                    bus.removeField("VatRate");
                    bus.removeField("ProductId");
                    bus.addIdentifierValue("ProductId",
                        getIdFactory().createFromInt(us.getFieldIntegerValue("ProductId")));
                    // The lookup uses the rounded key, while VatRateValue keeps the unrounded
                    // rate.
                    UdrStruct vr = vrMap.get(vatRate);
                    if (vr != null) {
                        bus.addIdentifierValue("VatRateId", vr.getFieldIdentifierValue("VatRateId"));
                    }
                    else {
                        bus.addIdentifierValue("VatRateId", UdrFactory.createNullIdentifier());
                    }
                    // A negative rate marks the item as tax free.
                    if (bus.getFieldBigDecimalValue("VatRateValue").compareTo(BigDecimal.ZERO) < 0) {
                        bus.addIntegerValue("VatRateTaxFree", new Integer(1));
                    }
                    else {
                        bus.addIntegerValue("VatRateTaxFree", new Integer(0));
                    }
                    //
                    // Sprawdź czy to pozycja paliwowa
                    //
                    boolean isFuel = false;
                    UdrTable ut = us.getFieldTableValue("ItemIndex");
                    String itemIndex = "";
                    for (int j=0; j<ut.getCount(); j++) {
                        UdrStruct us1 = (UdrStruct)ut.getValue(j);
                        // Only index rows of Type 0 are concatenated. They arrive in Ordinal order
                        // and are joined with no separator, so the pieces must carry their own ';'
                        // delimiters.
                        if (us1.getFieldIntegerValue("Type").intValue() == 0) {
                            itemIndex += us1.getFieldStringValue("ItemIndex");
                        }
                    }
                    //
                    // Przeparsuj pozycję indeksu paliw aby wyluskać
                    // dane na temat paliw.
                    //
                    if (itemIndex.length() > 0) {
                        // Any non-empty type-0 index marks the item as fuel, even if no prefix
                        // below matches.
                        isFuel = true;
                        // Each piece is one letter prefix (any case) plus a value. For example,
                        // "D3;Z1;W2;M0;A1" gives NrDystrybutora "3", KodZbiornika "1", KodWeza
                        // "2", SprzedazPozaDystrybutorem false and AutoryzacjaDystrybutora true.
                        // Only the exact text "1" yields true.
                        String[] sa = itemIndex.split("[;]");
                        for (int j=0; j<sa.length; j++) {
                            if (sa[j].toUpperCase().startsWith("D")) {
                                bus.addStringValue("NrDystrybutora", sa[j].substring(1));
                            }
                            if (sa[j].toUpperCase().startsWith("Z")) {
                                bus.addStringValue("KodZbiornika", sa[j].substring(1));
                            }
                            if (sa[j].toUpperCase().startsWith("W")) {
                                bus.addStringValue("KodWeza", sa[j].substring(1));
                            }
                            if (sa[j].toUpperCase().startsWith("M")) {
                                bus.addBooleanValue("SprzedazPozaDystrybutorem",
                                        sa[j].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false));
                            }
                            if (sa[j].toUpperCase().startsWith("A")) {
                                bus.addBooleanValue("AutoryzacjaDystrybutora",
                                        sa[j].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false));
                            }
                        }
                    }
                    bus.addBooleanValue("IsFuel", new Boolean(isFuel));
                    // Sale items are always listed and summed. Storno items are listed only when
                    // both totals are non-null.
                    if (storno == 0) {
                        items.addElement(bus);
                        //
                        // Wylicz wartości VATow wg ich stawki
                        //
                        VatRateInfo vri = tmpSalesVat.get(vatRate);
                        if (vri == null) {
                            vri = new VatRateInfo();
                            vri.brutto = TNumbersFactory.ZERO;
                            vri.netto = TNumbersFactory.ZERO;
                            vri.vat = TNumbersFactory.ZERO;
                        }
                        vri.brutto = vri.brutto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalBrutto")));
                        vri.netto = vri.netto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalNetto")));
                        // VAT is recomputed from the running sums rather than added per item. For
                        // example, 123/100 then 61.50/50 gives 184.50 - 150 = 34.50.
                        vri.vat = vri.brutto.subtract(vri.netto);
                        tmpSalesVat.put(vatRate, vri);
                    }
                    else {
                        //
                        // Wylicz wartości VATow wg ich stawki
                        //
                        VatRateInfo vri = tmpStornoVat.get(vatRate);
                        if (vri == null) {
                            vri = new VatRateInfo();
                            vri.brutto = TNumbersFactory.ZERO;
                            vri.netto = TNumbersFactory.ZERO;
                            vri.vat = TNumbersFactory.ZERO;
                        }
                        if (us.getFieldObjectValue("TotalBrutto") != null
                            && us.getFieldObjectValue("TotalNetto") != null) {
                            vri.brutto = vri.brutto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalBrutto")));
                            vri.netto = vri.netto.add(TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalNetto")));
                            vri.vat = vri.brutto.subtract(vri.netto);
                            tmpStornoVat.put(vatRate, vri);
                            stornoItems.addElement(bus);
                        }
                    }
                }
                ri.close();
                //
                // Zapisz informacje o pozycjach na paragonie
                // oraz o podsumowaniu
                //
                result[17] = items;
                result[18] = stornoItems;
                //
                // Podsumowanie VAT osobno dla sprzedaży i storna
                //
                TBaseUdrTable wk = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                // A rate without a vrMap entry adds no summary row, although its items stay in
                // slots 17/18. Row order follows HashMap iteration and is not fixed.
                for (String s0 : tmpSalesVat.keySet()) {
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    UdrStruct vr = vrMap.get(s0);
                    if (vr != null) {
                        VatRateInfo vri = tmpSalesVat.get(s0);
                        bus.addStructValue("VatRate", vr);
                        bus.addBigDecimalValue("Vat", vri.vat.asBigDecimal());
                        bus.addBigDecimalValue("Brutto", vri.brutto.asBigDecimal());
                        bus.addBigDecimalValue("Netto", vri.netto.asBigDecimal());
                        wk.addElement(bus);
                    }
                }
                result[13] = wk;
                wk = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for (String s0 : tmpStornoVat.keySet()) {
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    UdrStruct vr = vrMap.get(s0);
                    if (vr != null) {
                        VatRateInfo vri = tmpStornoVat.get(s0);
                        bus.addStructValue("VatRate", vr);
                        bus.addBigDecimalValue("Vat", vri.vat.asBigDecimal());
                        bus.addBigDecimalValue("Brutto", vri.brutto.asBigDecimal());
                        bus.addBigDecimalValue("Netto", vri.netto.asBigDecimal());
                        wk.addElement(bus);
                    }
                }
                result[19] = wk;
                //
                // Przygotuj table zawierający par. WALUTY NA PARAGONIE
                // i wczytaj jej wartości.
                //
                HashMap<String, CpInfo> tmpCp = new HashMap<String, CpInfo>();
                // This is an inner join, so a currency without payment rows does not appear. Rate
                // and totals repeat on every payment row of a currency.
                s = "select rc.CurrencyRate, rc.Total, rc.TotalInCurrency, rp.* "
                        + " from ReceiptCurrency rc join ReceiptPayment rp on "
                        + "(rc.PosId=rp.PosId and rc.ReceiptId=rp.ReceiptId and rc.CurrencyId=rp.CurrencyId) "
                        + "where rp.PosId=:dPosId and rp.ReceiptId=:dReceiptId "
                        + "order by rp.CurrencyId, rp.PaymentFormId";
                try {
                    ri = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, s, lp, null, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
                //
                // Wczytaj kolejne pozycji waluty paragonu
                //
                while (ri.next()) {
                    //
                    // Numer waluty i formy platnosci
                    //
                    UdrStruct us = ri.getCurrentValue();
                    int cur = UdrFactory.getKeyIdAsInt(us.getFieldObjectValue("CurrencyId"));
                    int pay = UdrFactory.getKeyIdAsInt(us.getFieldObjectValue("PaymentFormId"));
                    CpInfo cpi = tmpCp.get(Integer.toString(cur));
                    // Rate and totals are taken from the first row of each currency. Later rows
                    // only add payment forms.
                    if (cpi == null) {
                        cpi = new CpInfo();
                        cpi.pfTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        cpi.CurrencyRate = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("CurrencyRate"));
                        cpi.Total = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("Total"));
                        cpi.TotalInCurrency = TNumbersFactory.createNumber(us.getFieldBigDecimalValue("TotalInCurrency"));
                        tmpCp.put(Integer.toString(cur), cpi);
                    }
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    bus.addBigDecimalValue("Value", us.getFieldBigDecimalValue("Value"));
                    bus.addBigDecimalValue("ValueInCurrency", us.getFieldBigDecimalValue("ValueInCurrency"));
                    bus.addBigDecimalValue("Change", us.getFieldBigDecimalValue("Change"));
                    bus.addBigDecimalValue("ChangeInCurrency", us.getFieldBigDecimalValue("ChangeInCurrency"));
                    bus.addStringValue("Description", us.getFieldStringValue("Description"));

                    // pfMap is keyed by Integer.toString of PaymentFormId. Payments with an
                    // unknown form are skipped, but their currency entry still exists.
                    UdrStruct pf = pfMap.get(Integer.toString(pay));
                    if (pf != null) {
                        bus.addStructValue("PaymentForm", pf);
                        cpi.pfTab.addElement(bus);
                    }
                }
                ri.close();
                wk = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                for (String s0 : tmpCp.keySet()) {
                    TBasicUdrStruct bus = new TBasicUdrStruct();
                    UdrStruct cu = currMap.get(s0);
                    if (cu != null) {
                        CpInfo cpi = tmpCp.get(s0);
                        bus.addStructValue("Currency", cu);
                        bus.addBigDecimalValue("CurrencyRate", cpi.CurrencyRate.asBigDecimal());
                        bus.addBigDecimalValue("Total", cpi.Total.asBigDecimal());
                        bus.addBigDecimalValue("TotalInCurrency", cpi.TotalInCurrency.asBigDecimal());
                        bus.addTableValue("PaymentForms", cpi.pfTab);
                        wk.addElement(bus);
                    }
                }
                result[16] = wk;
                // 
                // Wczytaj dodatkowe dane na temat kuponów
                //
                wk = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                s = "select * from ReceiptCoupon "
                        + "where PosId=:dPosId and ReceiptId=:dReceiptId "
                        + "order by CouponId, CouponType";
                try {
                    ri = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, s, lp, null, false);
                } catch (ESqlDbException ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
                while (ri.next()) {
                    wk.addElement(ri.getCurrentValue().getFieldStringValue("CouponNumber"));
                }
                ri.close();
                result[20] = wk;
                // 
                // Numer drukarki
                //
                if (row[columnMap.get("PrinterNumber").getColumnNumber()] != null) {
                    result[28] = TNumbersFactory.createNumber(
                            row[columnMap.get("PrinterNumber").getColumnNumber()].toString()).asInteger();
                }
                //
                // Zapisz ID płatnika
                // 
                if (columnMap.containsKey("TaxPayerId")) {
                    if (row[columnMap.get("TaxPayerId").getColumnNumber()] != null) {
                        result[29] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(
                                row[columnMap.get("TaxPayerId").getColumnNumber()]));
                    }
                    else {
                        result[29] = UdrFactory.createNullIdentifier();
                    }
                }
                else {
                    result[29] = UdrFactory.createNullIdentifier();
                }
                //
                // Dokument typu 0x22 (34): oznacz flagą i wczytaj dodatkowe opisy
                //
                result[30] = Boolean.FALSE;
                if (row[columnMap.get("Type").getColumnNumber()] != null) {
                    int typDokumentu = UdrFactory.getValueAsInteger(
                        row[columnMap.get("Type").getColumnNumber()]).intValue();
                    // For this type, slots 28 and 15 are overwritten by the descriptions read
                    // below. This code must therefore run after the PrinterNumber and ReceiptId
                    // reads. A description that is not an integer fails the row.
                    if (typDokumentu == 0x22) {
                        result[30] = Boolean.TRUE;
                        Pos72ReceiptDescription rd = Pos72ReceiptDescription.wczytaj(locDbRes, dPosId, dReceiptId, 0x73, false);
                        if (rd != null) {
                            result[28] = new Integer(rd.getDescription());
                        }
                        rd = Pos72ReceiptDescription.wczytaj(locDbRes, dPosId, dReceiptId, 0x74, false);
                        if (rd != null) {
                            result[15] = new Integer(rd.getDescription());
                        }
                    }
                }
                // 
                // ID zewnętrzne
                //
                result[31] = null;
                // Slot 31 stays null rather than empty when ExternalId is null.
                if (row[columnMap.get("ExternalId").getColumnNumber()] != null) {
                    result[31] = row[columnMap.get("ExternalId").getColumnNumber()].toString();
                }
                // 
                // Opis o kodzie 0x7D; przy braku opisu pusty tekst
                //
                result[32] = "";
                try {
                	// A null return from wczytaj or any exception here leaves an empty string
                	// instead of failing the row.
                	result[32] = Pos72ReceiptDescription.wczytaj(locDbRes, dPosId, dReceiptId, 0x7D, false).getDescription();
                }
                catch (Exception _ex) {
                	result[32] = "";
                }
                return result;
            } catch (Throwable ex) {
                throw new UdrException(ex.getMessage(), ex);
            }
        }
        
        /**
         * Informacje o płatności w walucie (CurrencyRate, Total, TotalInCurrency, formy płatności)
         */
        private class CpInfo {
            //
            // Total
            //
            INumber Total;
            //
            // Total In Currency
            //
            INumber TotalInCurrency;
            //
            // Kurs waluty
            //
            INumber CurrencyRate;
            //
            // Tabela form płatności dla zadanej waluty
            //
            TBaseUdrTable pfTab;
        }
        
        /**
         * Wartości VAT (Netto, Brutto, Vat)
         */
        private class VatRateInfo {
            //
            // Brutto
            //
            INumber brutto;
            //
            // Netto
            //
            INumber netto;
            //
            // VAT
            //
            INumber vat;
        }
    }
    
}
