package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;

/**
 * Interfejs edytorów jednostek miar.
 */
public interface IUnitNameEditor {
	
	/**
	 * Pobranie nazwy jednostki miar
	 * @return nazwa jednostki miar
	 */
	public String getName();
	
	/**
	 * Ustalenie nazwy jednostki miar
	 * @param s nazwa jednostki miar
	 */
	public void setName( String s );
	
	/**
	 * Pobranie definicji zawierającej liczbę miejsc dziesiętnych
	 * @return definicja zawierającej liczbę miejsc dziesiętnych
	 */
	public IPropertyEnumDef getPrecisionDefinition();
	
	/**
	 * Anulowanie zmian
	 */
	public void cancelChanges();
	
	/**
	 * Akceptacja zmian
	 * @throws UnitNameInvalidParameterException 
	 */
	public void acceptChanges() throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda informująca, czy zmieniono stan
	 * @return true, jeśli zmodyfikowano, false w przeciwnym razie
	 */
	public boolean isModified();
	
	/**
	 * Metoda ustala, czy jednostka miar obsługuje ID zewnętrzne
	 * @return true, jeśli obsługuje, false w przeciwnym razie
	 */
	public boolean isExternalIdSupported();
	
	/**
	 * Metoda zwraca napis ID zewnętrznej jednostki miar
	 * @return napis zawierający ID zewnetrzne
	 */
	public String getExternalId();
	
	/**
	 * Metoda ustala wartość ID zewnętrznego
	 * @param sId wartość ID zewnętrznego.
	 */
	public void setExternalId( String sId );
	
}
