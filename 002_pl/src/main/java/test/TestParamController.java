/*
 * Opens a configuration file through AppConfigFactory, reads one string parameter with a fallback
 * default, then writes an int and a boolean into two other sections; any EAppConfigException is
 * printed.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;

public class TestParamController {

    public static void main(String[] args) {
        IConfigParamController controller = AppConfigFactory
                .createConfigParamController("/Users/testuser/test.cfg");
        try {
            // The returned value is discarded; this call only exercises the read-with-default
            // path.
            controller.readParamAsStringWithDefault("Sekcja3",
                    "Nazwa", "ala");

            controller.writeParamAsInt("Sekcja1", "IntParam", 3);
            controller.writeParamAsBoolean("Sekcja2", "BoolParam", false);
        } catch (EAppConfigException e) {
            e.printStackTrace();
        }
    }

}
