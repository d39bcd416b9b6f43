/*
 * Configuration handed to the monitoring browser; it supplies one icon object through
 * getIconSetTime.
 */
package pl.com.galnolix.monitoring.ui;

import pl.com.galnolix.appbasegui.IVirtualIcon;

public interface IVEMonBrowserConfig {

    IVirtualIcon getIconSetTime();

}
