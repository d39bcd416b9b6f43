package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.pos.IPosPropertyDef;

/**
 * Interfejs obecnego operatora z Pos transakcji.
 *  
 */
public interface IPropertyOperatorPosDef extends IPosPropertyDef
{
  /**
   * Pobiera nazwę atrybutu POS zawierającego dane operatora z Pos transakcji offline.
   * 
   * @return nazwa atrybutu POS zawierającego kod operatora 
   */
  public String getPosName();
  
  /**
   * Sprawdza czy obecnie dane operatora zostały wczytane z Pos transakcji offline. 
   * 
   * @return prawda jeśli obecnie dane operatora zostały wczytane z Pos transakcji offline 
   */
  public boolean isOffline();
}
