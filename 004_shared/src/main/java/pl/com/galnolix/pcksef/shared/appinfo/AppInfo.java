package pl.com.galnolix.pcksef.shared.appinfo;

/**
 * Klasa przechowująca informacje o wersji aplikacji
 */
public class AppInfo {

	private static unnamed.VersionInfo buildInfo = unnamed.VersionInfoFactory.create(7, 9, 132, 0); // 7.9.132.0
	private static int year = 2026;
	private static int month = 11;
	private static int day = 1;

	public static unnamed.VersionInfo getBuildInfo() {
		return buildInfo;
	}

	/**
	 * Builds a new value on each call and never updates the field returned by getBuildInfo; any
	 * exception falls back to the no-argument BuildDateInfoFactory.create().
	 */
	public static BuildDateInfo loadBuildInfo() {
		BuildDateInfo buildInfo;

		try {
			buildInfo = BuildDateInfoFactory.create(year, month, day);
		}
		catch (Exception e) {
			e.printStackTrace();
			buildInfo = BuildDateInfoFactory.create();
		}

		return buildInfo;
	}
}
