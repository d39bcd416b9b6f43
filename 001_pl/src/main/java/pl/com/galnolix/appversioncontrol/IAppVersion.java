/*
 * Contract for a four-part version number that can be compared, flagged as null or test, and
 * converted to UDR, text or an int array.
 */
package pl.com.galnolix.appversioncontrol;

import pl.com.galnolix.udr.UdrStruct;

public interface IAppVersion extends Comparable<IAppVersion> {


	int getBaseAppVersion();
	int getMajorVersion();
	int getMinorVersion();
	int getPatchVersion();
	int compareTo(IAppVersion AVTest);
	UdrStruct asUdr();
	boolean isNull();
	public boolean isTestVersion();
    String toStringFormatted();
	int[] asIntTab();

}
