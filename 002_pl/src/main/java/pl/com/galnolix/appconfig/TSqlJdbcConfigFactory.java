/*
 * Builds a DbJdbcParams holder with JDBC connection settings from configuration, either from a
 * controller plus section name or from a single-section view. Both overloads read the same five
 * keys with the same defaults, so a TSingleSectionParams over the same section yields the same
 * values.
 */
package pl.com.galnolix.appconfig;

public class TSqlJdbcConfigFactory {


	public static DbJdbcParams getDbJdbcParams(IConfigParamController aParamCtrl, String aSectionName) {
		DbJdbcParams res = new DbJdbcParams();
		res.drivers = aParamCtrl.readParamAsStringWithDefault(aSectionName, "Drivers", "");
		res.connectString = aParamCtrl.readParamAsStringWithDefault(aSectionName, "ConnectString", "");
		res.userName = aParamCtrl.readParamAsStringWithDefault(aSectionName, "UserName", "");
		res.serialNo = aParamCtrl.readParamAsStringWithDefault(aSectionName, "SerialNo", "");
		// Missing entries fall back to empty strings and 50 cursors, the same values as the
		// holder's own field defaults.
		res.maxCursors = aParamCtrl.readParamAsIntWithDefault(aSectionName, "MaxCursors", 50);
		return res;
	}

	public static DbJdbcParams getDbJdbcParams(ISIngleSectionConfigParams aParamCtrl) {
		DbJdbcParams res = new DbJdbcParams();
		res.drivers = aParamCtrl.readParamAsStringWithDefault("Drivers", "");
		res.connectString = aParamCtrl.readParamAsStringWithDefault("ConnectString", "");
		res.userName = aParamCtrl.readParamAsStringWithDefault("UserName", "");
		res.serialNo = aParamCtrl.readParamAsStringWithDefault("SerialNo", "");
		res.maxCursors = aParamCtrl.readParamAsIntWithDefault("MaxCursors", 50);
		return res;
	}
	
	
	public static class DbJdbcParams {
		public String drivers = "";
		public String connectString = "";
		public String userName = "";
		public String serialNo = "";
		public int maxCursors = 50;
		
		/**
		 * True only when every field still equals the default used when reading: blank strings and
		 * maxCursors of 50. A section that sets only MaxCursors to 50 therefore also counts as
		 * empty, while 51 does not.
		 */
		public boolean isEmpty() {
			boolean res = drivers.length() == 0;
			res &= connectString.length() == 0;
			res &= userName.length() == 0;
			res &= serialNo.length() == 0;
			res &= (maxCursors == 50);
			return res;
		}
	}

}
