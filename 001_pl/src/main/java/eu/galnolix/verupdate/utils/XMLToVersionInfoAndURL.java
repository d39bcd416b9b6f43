/*
 * Reads a version string and a download URL from a small XML manifest. getVersionInfoAndURL parses
 * the file, requires exactly one item element anywhere in it and copies that element's wersja and
 * url attributes into the caller's builders. The two getters wrap that method, and each one parses
 * the whole file again.
 */
package eu.galnolix.verupdate.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class XMLToVersionInfoAndURL {
	
	public static final String TAGNAME = "item";
	public static final String ATTRNAMEVER = "wersja";
	public static final String ATTRNAMEURL = "url";

	public static String getVersionInfoStr(File subject) throws Exception {
		String ver;
		{
			StringBuilder verStr = new StringBuilder();
			StringBuilder urlStr = new StringBuilder();
			getVersionInfoAndURL(subject, verStr, urlStr);
			ver = verStr.toString();
		}
		return ver;
	}

	public static String getURLStr(File subject) throws Exception {
		String url;
		{
			StringBuilder verStr = new StringBuilder();
			StringBuilder urlStr = new StringBuilder();
			getVersionInfoAndURL(subject, verStr, urlStr);
			url = urlStr.toString();
		}
		return url;
	}


	public static void getVersionInfoAndURL(
			File subject, StringBuilder verStr, StringBuilder urlStr) 
	throws Exception {
		
		DocumentBuilderFactory dbf =
			DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved from the manifest
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		// Settings on the factory apply only to builders created after them, so they must be set
		// before this call.
		DocumentBuilder builder = dbf.newDocumentBuilder();
		Document doc = builder.parse(subject);
		NodeList nl = doc.getElementsByTagName(TAGNAME);
		// Both zero and several item elements are errors, because the manifest must name exactly
		// one version.
		if (nl.getLength() < 1) {
			throw new Exception("Brak informacji o wersji/url w pliku manifestu wersji");
		}
		if (nl.getLength() > 1) {
			throw new Exception("Brak jednoznacznej informacji o wersji/url w pliku manifestu wersji");
		}
		
		NamedNodeMap attrs = nl.item(0).getAttributes();
		// Replaces each builder's whole contents. A missing attribute makes getNamedItem return
		// null, and the call then fails with a NullPointerException.
		verStr.replace(0, verStr.length(), attrs.getNamedItem(ATTRNAMEVER).getNodeValue());
		urlStr.replace(0, urlStr.length(), attrs.getNamedItem(ATTRNAMEURL).getNodeValue());

	}
}
