package unnamed;

/**
 * Tworzenie informacji o wersji aplikacji.
 */
public class c {

	public static d a(int major, int minor, int release, int build) {
		return new d(major, minor, release, build);
	}
}
