package pl.com.galnolix.kk20db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TDbLibShopImportTest {

    @Test
    void writeImportToShopStoresImportsInDayInNumberAndImportNumberInNumberInDay() throws Exception {
        Map<Integer, Object> ints = new HashMap<>();
        PreparedStatement stm = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
                new Class<?>[] { PreparedStatement.class }, (p, m, a) -> {
                    if (m.getName().equals("setInt")) ints.put((Integer) a[0], a[1]);
                    return m.getReturnType() == int.class ? 1 : null;
                });
        ISqlDbResource db = (ISqlDbResource) Proxy.newProxyInstance(ISqlDbResource.class.getClassLoader(),
                new Class<?>[] { ISqlDbResource.class }, (p, m, a) -> {
                    if (m.getName().equals("prepareStatement")) return stm;
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : r == String.class ? "" : null;
                });
        IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
        IDateTime none = null;

        TDbLibShopImport.writeImportToShop(idFactory.createFromInt(7), none, none, none, "1", "", 3, 2,
                idFactory, "", db, false);

        // Placeholders: ShopId, ImportType, DayDate, ImportDate, ExportDate, Version, Description, Number, NumberInDay
        assertEquals(3, ints.get(8), "Number");
        assertEquals(2, ints.get(9), "NumberInDay");
    }
}
