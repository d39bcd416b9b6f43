/*
 * Builds a Swing editor panel for a configurable object by wrapping it in a TConfigEditor first.
 */
package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.IConfigurable;

/**
 * Fabryka edytorów konfiguracji
 */
public class TSwingConfigurableFactory {

    public static TVEConfigurableObject createVisualEditor(IConfigurable configurable) {
        TConfigEditor ecfg = new TConfigEditor(configurable);
        return new TVEConfigurableObject(ecfg);
    }

}
