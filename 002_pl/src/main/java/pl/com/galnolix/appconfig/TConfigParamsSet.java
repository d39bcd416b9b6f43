/*
 * Keeps configuration in memory as a two-level map, section name to a map of parameter name to
 * text, and feeds the typed API of AbstractConfigParamController through its two string hooks.
 * Writes create a section on first use and overwrite existing names. Reads, removals and mask
 * removals throw when the section is absent, and reads and single removals also throw when the
 * name is absent. commit does nothing and user parameters are not supported.
 */
package pl.com.galnolix.appconfig;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Klasa przechowująca tymczasowo parametry konfiguracji.
 */

class TConfigParamsSet extends AbstractConfigParamController 
implements IConfigParamController {

  /**
   * podzielone na sekcje
   */
  HashMap<String, HashMap<String,String>> cfgSections = 
     new HashMap<String, HashMap<String,String>>();


  /**
   * Nie realizuje zapisu
   */
  @Override
  public void commit() throws EAppConfigException {
  }
  
  /**
   * A stored null value is treated as missing, because get returns null both for it and for an
   * absent name.
   */
  @Override
  protected String readParamAsStringImpl(String section, String name) 
    throws EAppConfigException {
    String in = getSection(section).get(name);
    if (in == null) {
      throw new EAppConfigException("Nie znaleziono parametru \"" 
          + section + "/" + name + "\"");
    }
    return in;
  }

  @Override
  public String readUserParamAsString(String section, String name,
      String defaultValue) throws EAppConfigException {
    // Always throws, whatever the arguments.
    throw new EAppConfigException("Parametry konfiguracji użytkownika " +
        "nie są obsługiwane");
  }

  @Override
  public void removeParam(String section, String name) 
  throws EAppConfigException {
    // A missing section throws from getSection before remove is tried.
    String value = getSection(section).remove(name);
    if (value == null) {
      throw new EAppConfigException("Nie znaleziono parametru \""+
          section+"/"+name+"\"");
    }
  }

  /**
   * Matches by prefix: mask "col" removes "col1" and "color" but not "Col1". An empty mask removes
   * every parameter in the section.
   */
  @Override
  public void removeParamGroupByMask(String section, String paramNameMask)
      throws EAppConfigException {
    HashMap<String,String> cfgSection = getSection(section);
    Iterator<String> keys = cfgSection.keySet().iterator();
    while (keys.hasNext()) {
      if (keys.next().startsWith(paramNameMask)) {
        // Removing through the iterator avoids ConcurrentModificationException from changing the
        // key set while iterating it.
        keys.remove();
      }
    }
  }

  @Override
  protected void writeParamAsStringImpl(String section, String name, String value) 
  throws EAppConfigException {
    // Unlike getSection, a missing section is created here rather than reported.
    HashMap<String,String> sect = cfgSections.get(section); 
    if (sect == null) {
      sect = new HashMap<String,String>();
      cfgSections.put(section, sect);
    }
    // istniejąca wartość jest nadpisywana
    sect.put(name, value);
  }
  
  /**
   * Odczytuje referencje do sekcji.
   * @param section nazwa sekcji
   * @return referencja do sekcji
   * @throws EAppConfigException gdy podana sekcja nie istnieje
   */
  private HashMap<String,String> getSection(String section) throws EAppConfigException {
    // Read and remove paths go through here, so they share the "section not found" error.
    HashMap sect = cfgSections.get(section); 
    if (sect == null) {
      throw new EAppConfigException("Nie znaleziono sekcji o nazwie \"" 
          + section + "\"");
    }
    return sect;
  }

}
