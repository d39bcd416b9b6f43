package pl.com.galnolix.vendpayment.noatech.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.IConfigParamController;

class TVPaymentConfigurableDeviceNoaTechTest {

    @Test
    void reportedClassNameFindsTheDeviceClass() throws Exception {
        IConfigParamController config = (IConfigParamController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IConfigParamController.class }, (p, m, a) -> a[2]);

        String className = TFactoryVPaymentNoaTech.createConfigurable(config).getCfgClassName();

        assertEquals(TVPaymentDeviceNoaTech.class, Class.forName(className));
    }
}
