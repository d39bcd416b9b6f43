package unnamed;

/**
 * Tworzenie informacji o wersji aplikacji.
 */
public class VersionInfoFactory {

	public static VersionInfo create(int major, int minor, int release, int build) {
		return new VersionInfo(major, minor, release, build);
	}
}
