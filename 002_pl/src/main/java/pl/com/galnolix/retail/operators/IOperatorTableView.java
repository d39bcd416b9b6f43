package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Lista operatorów narzędziowa dostarczająca danych do interfejsu
 * 
 */
public interface IOperatorTableView extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter
{
	/**
	 * Registers the listener that is told when table data changes.
	 */
	void setTableDataChangeListener(ITableDataChangeListener listener);

	/**
	 * Licba podzbiorów żródła danych obiektu
	 * @return
	 */
	public int getCount();

	/**
	 * The parameter is the row index despite its name.
	 */
	UdrIdentifier getIdAt(int getIdAt) throws OperatorInvalidParameterException;

	String getNameAt(int rowIndex) throws OperatorInvalidParameterException;

	String getFirstNameAt(int rowIndex) throws OperatorInvalidParameterException;

	String getFamilyNameAt(int rowIndex) throws OperatorInvalidParameterException;

	String getDescriptionAt(int rowIndex) throws OperatorInvalidParameterException;

	IPrivilegeController.AccessRole getAccessRoleAt(int rowIndex) throws OperatorInvalidParameterException;

	/**
	 * Funkcja szuka obiektu z podana identyfikatrora
	 * Funkcja skonstruowana jest na potrzeby interfejsu w celu pobrania obiektu z bazy z duej wybranego z listy
	 * Trzeba pamietać, że szukamy tylko w zdefiniowanym zestawie danych
	 * @param id
	 * @return - indeks elementu lub -1 jesli nie ma
	 */
	int getIndexById(UdrIdentifier id) throws OperatorInvalidParameterException;

	/**
	 * Zwraca czy operator jet kierowaca
	 * @param rowIndex
	 * @return
	 */
	boolean isCarDriver(int rowIndex) throws OperatorInvalidParameterException;
	
	
	/**
	 * Czy powiązany obiekt operatora jest dostępny tylko do odczytu
	 * W prypadku gdy nie uzyskamy dostępu do tworzenia edytora operatora, obiekt operatora
	 * zostaje zablokowany tylko do odczytu. (w przypadkh np. braku uprawnień).
	 * Od przyczyny zależy czy edytor danych operatora z bazy bedzie dostępny, lub nie
	 * @param rowIndex
	 * @return
	 */
	boolean isObjectReadOnly(int rowIndex);

	/**
	 * Zwolnij zasoby i wym. wszystkie listenery
	 */
	void dispose();

}
