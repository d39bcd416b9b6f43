/*
 * Round-trips three value types through a config file. It writes a byte array, a boolean and an
 * int into the Product section and prints each value read back. The byte -11 checks that a
 * negative signed byte survives storage.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

public class TestAppConfig {

    public static void main(String[] args) {

            IConfigParamController ctrl = AppConfigFactory.createConfigParamController("c:\\PROJECTS\\Java\\EclipseWorkspace\\utilities.test\\pcpos7_test.conf", "LocalResources", "UserConfigPath");

            try {
                byte [] bajty = {0,-11,127};
                ctrl.writeParamAsByteTab("Product","ConnectString",bajty);
                // bajty now points to the array read back, so the loop prints the stored values,
                // expected to be 0, -11 and 127.
                bajty = ctrl.readParamAsByteTab("Product","ConnectString");
                for (int i=0;i<bajty.length;i++)
                    System.out.println(bajty[i]);
                ctrl.writeParamAsBoolean("Product", "Read", false);
                System.out.println(ctrl.readParamAsBoolean("Product","Read"));
                ctrl.writeParamAsInt("Product", "Count", 123);
                System.out.println(ctrl.readParamAsInt("Product","Count"));
            } catch (EAppConfigException ex) {
                ex.printStackTrace();
            }


    }

}
