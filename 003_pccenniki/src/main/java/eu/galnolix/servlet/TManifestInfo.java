package eu.galnolix.servlet;

import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/** Informacje o aplikacji z pliku META-INF/MANIFEST.MF aplikacji webowej. */
public class TManifestInfo {

	private static Attributes attributes;

	private static synchronized Attributes getAttributes() {
		if (attributes == null) {
			attributes = new Attributes();
			try (InputStream in = TServletGlobals.getResourceAsStream("/META-INF/MANIFEST.MF")) {
				if (in != null) {
					attributes = new Manifest(in).getMainAttributes();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return attributes;
	}

	private static String get(String name, String def) {
		String v = getAttributes().getValue(name);
		return v == null ? def : v;
	}

	public static String getAppName() {
		return get("Implementation-Title", "PC Cenniki");
	}

	public static String getVersion() {
		return get("Implementation-Version", "");
	}

	public static String getAppVendor() {
		return get("Implementation-Vendor", "");
	}

	/** Data zbudowania aplikacji w postaci YYYYMMDD. */
	public static String getAppDateYYYYMMDD() {
		return get("Build-Date", "");
	}
}
