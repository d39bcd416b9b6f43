package pl.com.galnolix.kk20db;

class KK20DbDsVersion
{
	KK20DbDsVersion (String versionAsString)
	{
		version = new pl.com.galnolix.kk20db.updates.ReadKK20DbVersion (versionAsString);
	}

	private /*mutable*/ pl.com.galnolix.kk20db.updates.ReadKK20DbVersion version = null;

	private static pl.com.galnolix.kk20db.updates.ReadKK20DbVersion version_2_1_045_139 = new pl.com.galnolix.kk20db.updates.ReadKK20DbVersion ("2.1.045.139");

	boolean ge_2_1_045_139 ()
	{
		// compareTo above -1 means greater than or equal, so the exact version also passes.
		return version.compareTo (version_2_1_045_139) > -1;
	}

	public boolean ge_2_1_047_0 ()
	{
		return version.compareTo (version_2_1_047_0) > -1;
	}

	/**
	 * Static fields initialize in order; version_2_1_047_0 is used only at call time, so its late
	 * position does not matter.
	 */
	private static pl.com.galnolix.kk20db.updates.ReadKK20DbVersion version_2_1_047_0 = new pl.com.galnolix.kk20db.updates.ReadKK20DbVersion ("2.1.047.0");
}
