/*
 * Stores and reads the dashboard filter choices in one configuration section, each filter as a
 * single string under its own key. Values are lists joined by the | character: the write methods
 * take the already-joined string and the read methods split it back. The city, shop group, server
 * name and shop type readers drop blank entries and return a set. The application type and
 * communication status readers return the raw split array.
 */
package pl.com.galnolix.retail.storechainstatus.dashboard.config;

import java.util.HashSet;
import java.util.Set;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;

public class TConfigScStatusFiltr {

	private ISIngleSectionConfigParams config = null;

	public TConfigScStatusFiltr(ISIngleSectionConfigParams configParams) {
		config = configParams;
	}

	// Zapis parametrów filtra
	public void writeFiltrCity(String city) {
		// A failed write is only printed, so the caller gets no exception and no result and cannot
		// tell that the filter was not saved.
		try {
			config.writeParamAsString("City", city);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	public Set<String> readFiltrCity() {
		Set<String> miasta = new HashSet<String>();
		// The regex [|] matches a literal bar. Example: "A| |A|B" splits to A, blank, A, B; the
		// blank is skipped and the duplicate A collapses, giving {A, B}. Entries are not trimmed,
		// so " A" and "A" stay distinct.
		String[] mStr = (config.readParamAsStringWithDefault("City", "")).split("[|]");
		for (int t = 0; t < mStr.length; t++)
			if (mStr[t].trim().length() > 0) {
				miasta.add(new String(mStr[t]));
			}
		return miasta;
	}
	
	public void writeFiltrShopGroups(String groups) {
		try {
			config.writeParamAsString("ShopGroup", groups);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	public Set<String> readFiltrShopGroups() {
		Set<String> groups = new HashSet<String>();
		String[] mStr = (config.readParamAsStringWithDefault("ShopGroup", "")).split("[|]");
		for (int t = 0; t < mStr.length; t++) {
			if (mStr[t].trim().length() > 0) {
				groups.add(new String(mStr[t]));
			}
		}
		return groups;
	}
	
	public void writeFiltrAppType(String city) {
		try {
			config.writeParamAsString("AplicationType", city);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the set readers, this keeps blanks: with nothing stored, the default "" splits to a
	 * one-element array holding an empty string, not an empty array.
	 */
	public String[] readFiltrAppType() {
		String[] mStr = (config.readParamAsStringWithDefault("AplicationType", "")).split("[|]");
		return mStr;
	}
	
	public void writeFiltrCommunicationStatus(String status) {
		try {
			config.writeParamAsString("CommunicationStatus", status);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	public String[] readFiltrCommunicationStatus() {
		String[] mStr = (config.readParamAsStringWithDefault("CommunicationStatus", "")).split("[|]");
		return mStr;
	}
	
	public void writeFiltrScServerName(String city) {
		try {
			config.writeParamAsString("ScServerName", city);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	public Set<String> readFiltrScServerName() {
		Set<String> serNames = new HashSet<String>();
		String[] mStr = (config.readParamAsStringWithDefault("ScServerName", "")).split("[|]");
		for (int t = 0; t < mStr.length; t++)
			if (mStr[t].trim().length() > 0) {
				serNames.add(new String(mStr[t]));
			}
		return serNames;
	}

	public void writeFiltrShopType(String city) {
		try {
			config.writeParamAsString("ShopType", city);
		} catch (EAppConfigException e) {
			e.printStackTrace();
		}
	}

	public Set<Integer> readFiltrShopType() {
		Set<Integer> typesNames = new HashSet<Integer>();
		String[] mStr = (config.readParamAsStringWithDefault("ShopType", "")).split("[|]");
		for (int t = 0; t < mStr.length; t++)
			if (mStr[t].trim().length() > 0) {
				// Each non-blank entry must parse as an integer; an entry such as "x" or "1 "
				// makes new Integer throw NumberFormatException out of this method.
				typesNames.add(new Integer(mStr[t]));
			}
		return typesNames;
	}

}
