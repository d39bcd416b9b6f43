/*
 * Static helpers that build the label-scale controller from configuration and map the three
 * supported scale class names to display names.
 */
package pl.com.galnolix.labelscale;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.eventlog.IEventJournal;

public class TLabelScaleFactory {

    public static ILabelScaleController createLabelScaleService(
            ISIngleSectionConfigParams cfgSection
            , IDeviceConfigProvider ideviceProvider
            , ILabelScaleProperties properties
            , ILabelScaleDataSource dataSource
            , String workingDir
            , IEventJournal externalLog
    ) throws ELabelScaleException {
        return new TLabelScaleController(
                cfgSection,
                ideviceProvider,
                properties,
                dataSource,
                workingDir,
                externalLog
        );
    }

    /**
     * Returns an empty string for any class name other than the three listed, which are the same
     * strings that getAvailableDevices returns.
     */
    public static String getDeviceName(String className) {
	String deviceName = "";
	if (className.equals("pl.com.galnolix.labelscale.TLabelScale_CASCL5000")) {
	    deviceName = "CAS CL 5000";
	} else if (className
		.equals("pl.com.galnolix.labelscale.TLabelScale_DibalK")) {
	    deviceName = "Dibal Seria K";
	} else if (className
		.equals("pl.com.galnolix.labelscale.TLabelScale_MedesaBasic")) {
	    deviceName = "Medesa Basic USB";
	}
	return deviceName;
    }

}
