/*
 * Supplies the ordered list of central database update steps, plus an enum of the plain numeric
 * versions 50 to 53. getVersionList creates one instance of each step class, all sharing the given
 * resource, journal and database name, in the order the updater applies them. DB_VERSION lets the
 * updater decide whether a stored version number is one it recognises, and it treats any other
 * number as unknown.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDbResource;

public class JCentralDbVersionList {
	/**
	 * Only these numbers are recognised. Any other integer maps to UNSPECIFIED, the same result
	 * that -1 gives.
	 */
	public enum DB_VERSION{
		UNSPECIFIED (-1),
		FIFTY (50),
		FIFTY_ONE (51),
		FIFTY_TWO (52),
		FIFTY_THREE (53);

		private DB_VERSION(int numberValue){
			this.numberValue = numberValue;
		}

		/**
		 * The field initialiser runs before the constructor body, so the value assigned in the
		 * constructor is the one kept, and 0 is never seen by callers.
		 */
		private int numberValue = 0;

		/**
		 * Gives the bare number as text: FIFTY_THREE becomes "53" and UNSPECIFIED becomes "-1".
		 */
		@Override
		public String toString(){
			return numberValue+""; 
		}

		public int getNumberVersion(){
			return numberValue;
		}

		/**
		 * Scans values() in declaration order and returns the constant whose number is equal. When
		 * nothing matches it returns UNSPECIFIED, never null.
		 */
		public static DB_VERSION getVersionName(int numberValue){
			DB_VERSION[] versions = DB_VERSION.values();
			for(DB_VERSION oneVersion : versions){
				if(numberValue == oneVersion.getNumberVersion()){
					return oneVersion;
				}
			}
			return DB_VERSION.UNSPECIFIED;
		}
	}

	/**
	 * Each call builds a new list with new step instances. Order matters: the updater runs every
	 * entry after the one matching the stored version, so a new step must sit at the position
	 * where it should run. JCentralDbUpdater puts its own no-op "0.0" entry before all of these.
	 */
	public static List<ADbUpdater.IDatabaseVersion> getVersionList(ISqlDbResource dbResource, IEventJournal journal, String dbName){
		List<ADbUpdater.IDatabaseVersion> versionsList = new ArrayList<ADbUpdater.IDatabaseVersion>();
			
		versionsList.add( (new DbVersion_2_0_017_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_018_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_019_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_019_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_021_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_021_2(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_021_3(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_025_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_026_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_026_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_026_2(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_027_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_028_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_029_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_029_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_030_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_031_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_031_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_037_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_039_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_039_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_039_2(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_040_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_040_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_041_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_042_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_047_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_055_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_057_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_069_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_0_070_0(dbResource, journal, dbName)));

		versionsList.add( (new DbVersion_2_1_045_139(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_047_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_047_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_047_2(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_047_3(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_047_4(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_047_5(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_048_0(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_048_1(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_048_4(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_2_1_048_5(dbResource, journal, dbName)));

		versionsList.add( (new DbVersion_50(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_51(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_52(dbResource, journal, dbName)));
		versionsList.add( (new DbVersion_53(dbResource, journal, dbName)));
		return versionsList;
	}
}
