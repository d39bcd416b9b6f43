package unnamed;

/**
 * Numer wersji aplikacji: major.minor.release.build.
 */
public class VersionInfo {

	private final int major;
	private final int minor;
	private final int release;
	private final int build;

	VersionInfo(int major, int minor, int release, int build) {
		this.major = major;
		this.minor = minor;
		this.release = release;
		this.build = build;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + release + "." + build;
	}
}
