package eu.galnolix.servlet;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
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

	/** Data zbudowania aplikacji w postaci YYYYMMDD (bez Build-Date w manifeście: data skompilowania klas aplikacji). */
	public static String getAppDateYYYYMMDD() {
		String d = get("Build-Date", "");
		if (d.isEmpty()) {
			try {
				long t = TManifestInfo.class.getResource("TManifestInfo.class").openConnection().getLastModified();
				if (t > 0) {
					d = new SimpleDateFormat("yyyyMMdd").format(new Date(t));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}
}
