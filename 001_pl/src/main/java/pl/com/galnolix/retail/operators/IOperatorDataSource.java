package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Źródło danych reprezentujące operatorów
 */
public interface IOperatorDataSource {

  /**
   * Zglasza true jezeli lista operatorow jest read-only
   */
  public boolean isOperatorListReadOnly();

  /**
   * Zwroca obiekt ktory dostarcza informacje o operatorach
   */
  public IOperatorTableView getOperatorTable();

  /**
   * Wczytaj operatora
   * 
   * @param idOperator identyfikator operatora
   * @return dowolna implementacja operatora
   */
  public IOperator readOperatorById(UdrIdentifier idOperator) throws EOperatorDbException, EOperatorNotFoundException;

  /**
   * Usuń operatora
   * 
   * @param idOperator identyfikator operatora
   */
  public void deleteOperator(UdrIdentifier idOperator) throws EOperatorDbException;

  /**
   * Zapisz zmiany operatora
   * 
   * @param operator dowolna implementacja IOperator
   */
  public void writeOperator(IOperator operator) throws EOperatorDbException;

  /**
   * Zwroc tablice dostępnych ról
   */
  public IPrivilegeController.AccessRole[] getAvilablesRoles();

  /**
   * Zwraca true jeżeli dane moga posiadac external id
   */
  public boolean isExternalIdSupported();

  /**
   * Profiles offered when assigning an operator profile.
   */
  public IOperatorProfile[] getAvailablesProfile();
    
  /**
   * Groups a name, an access role and an id.
   */
  public interface IOperatorProfile {

    public String getProfileName();
   
    /**
     * Zwroc uprawnienia dla profilu uzytkownika
     */
    public IPrivilegeController.AccessRole getAccesRole();
    
    /**
     * Zwroc id profilu uzytkownika
     */
    public UdrIdentifier getId();
    
    
  }

}
