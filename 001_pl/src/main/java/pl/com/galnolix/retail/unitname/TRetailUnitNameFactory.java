package pl.com.galnolix.retail.unitname;

import javax.swing.table.TableModel;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Single entry point for creating unit names, their editors, list editors, table models and
 * property definitions.
 */
public class TRetailUnitNameFactory {
	
	/**
	 * Tworzy nową jednostkę miar.
	 * @return jednostka miar.
	 */
	public static IUnitName createUnitName(){
		return new TUnitName();
	}
	
	/**
	 * Tworzy nową jednostkę miar.
	 * @param definition - na podstawie definicji udr.
	 */
	public static IUnitName createUnitName( UdrStruct definition ){
		return new TUnitName( definition );
	}	
	
	/**
	 * Tworzy nową jednostkę miar.
	 * @param itemId - identyfikator jednostki miar
	 * @param itemName - nazwa jednostki miar.
	 * @param afterComma - liczba miejsc po przecinku
	 */
	public static IUnitName createUnitName( UdrIdentifier itemId, String itemName, int afterComma ){
		return new TUnitName( itemId, itemName, afterComma );
	}	
	
	/**
	 * Tworzy edytor obsługi edycji jednostki miar lub pozycji listy jednostki miar.
	 * Tworzenie edytora nie powoduje dokonywnia zmian w liśćie jednostki miar.
	 * Zmiana jest wykonywana podczas wywołania metody acceptChanges.
	 * @param unit - obiekt jednostki miar lub null, jeśli tworzony nowy.
	 * @param readOnly - true - edycja nie możliwa
	 * @return edytor obsługi edycji jednostki miar.
	 */
	public static IUnitNameEditor createUnitNameEditor( IUnitName unit, boolean readOnly ){
		return new TUnitNameEditor( unit, readOnly );
	}
	
	/**
     * Tworzy edytor listy jednostek miar na podstawie iteratora zawierającego ich strukturę
     * w formacie {@link TBasicUdrStruct}.
     * @param udrList lista jednostek miar UDR
     * @param actions interfejs obsługi operacji zapisu i odczytu do bazy
     * @param listReadOnly true wymusza listę jednostek miar bez modyfikacji
     * @param isExternalIdSupported true wymusza obsługę zewnętrznych ID w jednostkach miar
	 * @return edytor listy jednostek miar
	 */
	public static IUnitNameListEditor createUnitNameListEditor( UdrClosableIterator udrList, 
	                                                                      IUnitNameListEditor.UnitNameListActions actions,
	                                                                      boolean listReadOnly,
	                                                                      boolean isExternalIdSupported )
	                                                                          throws UnitNameInvalidParameterException{
		return new TUnitNameListEditor( udrList, actions, listReadOnly, isExternalIdSupported );
	}
	
	/**
	 * Tworzy model tabeli dla edytora jednostki zamówienia.
	 * @param unt - edytor obsługi edycji listy jednostek miar
	 * @param nameTitle - tytuł kolumny, dla nazwy jednostki miar
	 * @param afterCommaTitle - tytuł kolumny dla liczby miejsc po przecinku.
	 * @return model tabeli dla jednostki zamówienia
	 */
	public static TableModel createUnitNameListTableModel( IUnitNameListEditor unt, String nameTitle,
	        String afterCommaTitle ){
		return new TUnitNameListTableModel( unt, nameTitle, afterCommaTitle ); 
	}

	/**
	 * Tworzy definicji własności dla jednostki miar
	 * @param owner posiadacz jednostki miar
	 * @param dataSource obsługa bazy danych jednostki miar
	 * @param nullValueAllowed true jeśli wartość specjalna dopuszczalna
	 * @return definicja własności jednostki miar
	 * @throws UnitNameInvalidParameterException 
	 */
	public static IPropertyUnitNameDef createUnitNamePropertyDef( IPropertyUnitNameDef.IUnitNamePropertyOwner owner,
	        IPropertyUnitNameDef.IPropertyUnitNameDataSource dataSource,
	        boolean nullValueAllowed ) throws UnitNameInvalidParameterException{
		return new TPropertyUnitNameDef( owner, dataSource, nullValueAllowed );
	}	

}
