package pl.com.galnolix.configurable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;

class TFileDeviceConfigProviderTest {

    @Test
    void readingDevicesTwiceDoesNotRepeatStoredIds() throws Exception {
        Map<String, Object> section = new HashMap<>();
        section.put("Devices", new String[]{"pl.Scale:1"});
        section.put("Counter", 1);
        ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISIngleSectionConfigParams.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("read")) {
                        return section.getOrDefault((String) args[0], args[1]);
                    }
                    section.put((String) args[0], args[1]);
                    return null;
                });
        TFileDeviceConfigProvider provider = new TFileDeviceConfigProvider(cfg, null);

        provider.getDevices(IDeviceConfigProvider.DeviceType.LabelScale);
        provider.getDevices(IDeviceConfigProvider.DeviceType.LabelScale);
        provider.insertParams("pl.Scale", "Scale", new ISingleParamDef[0]);

        assertArrayEquals(new String[]{"pl.Scale:1:2"}, (String[]) section.get("Devices"));
    }
}
