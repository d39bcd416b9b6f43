/*
 * Looks up UI texts for five languages. At construction, one key=value file per language is loaded
 * from a folder into its own map. getText picks the map for the given TPosNCREngine.UILanguage and
 * returns the entry for the key, or the caller's fallback text when there is none.
 */
package pl.com.galnolix.posncr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import pl.com.galnolix.stela.tools.TTools;

public class TPosNCRi18n {
	private final String FILE_PL="NCR_PL.i18n";
	private final String FILE_EN="NCR_EN.i18n";
	private final String FILE_DE="NCR_DE.i18n";
	private final String FILE_IT="NCR_IT.i18n";
	private final String FILE_FR="NCR_FR.i18n";
	private HashMap<String, String> langPL = new HashMap<>();
	private HashMap<String, String> langEN = new HashMap<>();
	private HashMap<String, String> langDE = new HashMap<>();
	private HashMap<String, String> langIT = new HashMap<>();
	private HashMap<String, String> langFR = new HashMap<>();

    /**
     * Files are read only here; a missing file gives an empty map for that language.
     */
    public TPosNCRi18n(final String dir) {
    	String path = dir + (dir.endsWith(File.separator)?"":File.separator);
    	langPL = readData(path + FILE_PL);
    	langEN = readData(path + FILE_EN);
    	langDE = readData(path + FILE_DE);
    	langIT = readData(path + FILE_IT);
    	langFR = readData(path + FILE_FR);
    }
	
	public String getText(final TPosNCREngine.UILanguage lang, final String key, final String text) {
		String result = null;
		switch(lang) {
			case POLISH : { result = langPL.get(key); break; }
			case ENGLISH: { result = langEN.get(key); break; }
			case GERMAN : { result = langDE.get(key); break; }
			case ITALIAN: { result = langIT.get(key); break; }
			case FRENCH : { result = langFR.get(key); break; }
			default:
				break;
		}
		// If the key is not found, the caller's text is returned, and if that is null as well, an
		// empty string is returned.
		if(result==null) result = text==null ? new String() : text;
		return result;
	}
	
	private HashMap<String, String> readData(final String file) {
		HashMap<String, String> list = new HashMap<>();
	    try (BufferedReader r = new BufferedReader(new FileReader(file))) {
	    	String s = "";
		    while ((s = r.readLine()) != null) {
		    	if (s == null) continue;
		    	if (s.length() == 0) continue;
		    	if(s.startsWith("#")) continue;
		    	if(!s.contains("=")) continue;
		    	// Splits at the first "=", so "A=b=c" gives key "A" and value "b=c". The value is
		    	// converted by TTools.convertPl from the WINDOWS to the UTF8 Polish character set,
		    	// and a key that appears twice keeps its later value.
		    	list.put(s.substring(0, s.indexOf("=")), TTools.convertPl(s.substring(s.indexOf("=") + 1, s.length()),TTools.PlCharSet.WINDOWS, TTools.PlCharSet.UTF8));
		    }
		} catch(Exception e) { }
	    return list;
	}

}
