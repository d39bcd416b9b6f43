package pl.com.galnolix.vendpayment.cashdro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.IConfigParamController;

class TVPaymentConfigurableDeviceCashDroTest {

    @Test
    void reportedClassNameFindsTheDeviceClass() throws Exception {
        IConfigParamController config = (IConfigParamController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IConfigParamController.class }, (p, m, a) -> a[2]);

        String className = TFactoryVPaymentCashDro.createConfigurable(config).getCfgClassName();

        assertEquals(TVPaymentDeviceCashDro.class, Class.forName(className));
    }
}
