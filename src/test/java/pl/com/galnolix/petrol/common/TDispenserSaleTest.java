package pl.com.galnolix.petrol.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;

class TDispenserSaleTest {

    private static TDispenserSale sale(String id, long fuelStartMs) throws Exception {
        TBasicUdrStruct fuel = new TBasicUdrStruct();
        fuel.addStringValue("name", "ON");
        fuel.addStringValue("barcode", "1001");
        fuel.addBigDecimalValue("price", new BigDecimal("6.50"));
        fuel.addIntegerValue("number", 1);
        TBasicUdrStruct udr = new TBasicUdrStruct();
        udr.addStructValue("fuel", fuel);
        udr.addBigDecimalValue("amount", new BigDecimal("10"));
        udr.addBigDecimalValue("payment", new BigDecimal("65"));
        udr.addBigDecimalValue("temperature", BigDecimal.ZERO);
        udr.addBooleanValue("isTempCorrect", false);
        udr.addStringValue("tankCode", "1");
        udr.addStringValue("hoseCode", "1");
        udr.addBigDecimalValue("timeFuelStart", BigDecimal.valueOf(fuelStartMs));
        udr.addBigDecimalValue("timeSaleStart", BigDecimal.valueOf(fuelStartMs));
        udr.addStringValue("id", id);
        udr.addStringValue("posid", "");
        udr.addBooleanValue("isTemporary", false);
        udr.addStringValue("status", "LOCK");
        return new TDispenserSale(udr);
    }

    @Test
    void salesWithDifferentIdsSortNewestFuelStartFirst() throws Exception {
        TDispenserSale older = sale("1:1", 3000);
        TDispenserSale newer = sale("1:2", 5000);
        List<TDispenserSale> sales = new ArrayList<>(Arrays.asList(older, newer));

        Collections.sort(sales);

        assertEquals(Arrays.asList(newer, older), sales);
        assertEquals(1, Integer.signum(older.compareTo(newer)));
    }
}
