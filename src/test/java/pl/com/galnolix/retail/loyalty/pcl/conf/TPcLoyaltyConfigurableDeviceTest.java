package pl.com.galnolix.retail.loyalty.pcl.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.ISingleParamDef;

class TPcLoyaltyConfigurableDeviceTest {

    /** Configuration kept in a map: "section/name" to the stored value. */
    private static IConfigParamController config(Map<String, Object> stored) {
        return (IConfigParamController) Proxy.newProxyInstance(IConfigParamController.class.getClassLoader(),
                new Class<?>[] { IConfigParamController.class }, (proxy, m, a) -> {
                    switch (m.getName()) {
                        case "writeParamAsString": case "writeParamAsInt":
                            stored.put(a[0] + "/" + a[1], a[2]);
                            return null;
                        case "readParamAsStringWithDefault": case "readParamAsIntWithDefault":
                            return stored.getOrDefault(a[0] + "/" + a[1], a[2]);
                    }
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : null;
                });
    }

    @Test
    void editedLogLevelIsSaved() {
        Map<String, Object> stored = new HashMap<>();
        TPcLoyaltyConfigurableDevice device = new TPcLoyaltyConfigurableDevice(config(stored), null);
        ISingleParamDef logLevel = null;
        for (ISingleParamDef p : device.getCfgParams()) {
            if (p.getShortName().equals("LogLevel")) {
                logLevel = p;
            }
        }

        logLevel.setValue("INFO");
        device.updateParam(logLevel);

        assertEquals("INFO", stored.get("PCLoyaltyService/LogLevel"));
    }
}
