package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Implementacja niektorych metod moze zglaszac wyjatek operatora
 */
public interface IOperator {

  /**
   * Identyfikator obiektu typu IOperator
   */
  public UdrIdentifier getId();

  /**
   * Informacja o tym, czy obiekt reprezentuje operatora usuniętego logicznie
   */
  public boolean isDeleted();

  /**
   * Zglaszana gdy operator pochodzi z listy operatorow ktora jest read-only. W
   * tej sytuacji operator nie moze byc modyfikowany
   */
  public boolean isReadOnly();

  /**
   * Tworzy kopie operatora
   * 
   * @param readOnly operator kopiowany i pochodzacy z listy read-only moze
   * byc powielany bez mozliwosci modyfikacji
   */
  public IOperator duplicate(boolean readOnly);

  /**
   * Umozliwa serializacje do postaci udr
   */
  public UdrStruct asUdr();

  /**
   * Umozliwa deserializacje operatora
   * 
   * @param result cialo udr
   * @throws pl.com.galnolix.udr.UdrException
   */
  public void setWriteResult(UdrStruct result) throws UdrException;

  /**
   * Pobiera nazwe kasjera
   */
  public String getName();

  /**
   * Writes are only meaningful when isReadOnly is false.
   */
  public void setName(String name);

  /**
   * Pobiera nazwę użytkownika usługi prepaid.
   */
  public String getPrepaidUser();

  /**
   * Ustawia nazwę użytkownika usługi prepaid.
   *
   * @param prepaidUser
   */
  public void setPrepaidUser(String prepaidUser);

  /**
   * Pobiera nazwę hasła usługi prepaid.
   */
  public String getPrepaidPassword();

  /**
   * Ustawia nazwę hasła usługi prepaid.
   *
   * @param prepaidPassword
   */
  public void setPrepaidPassword(String prepaidPassword);

  /**
   * Weryfikuje czy przekazane haslo jest poprawne lub nie
   * 
   * @param passwd
   * @return
   * @throws Exception
   */
  public boolean verifyPasswd(String passwd) throws Exception;

  /**
   * Stores the password used later by verifyPasswd.
   */
  public void setPasswd(String passwd) throws Exception;

  /**
   * Pobiera imie kasjera
   */
  public String getFirstName();

  public void setFirstName(String value);

  /**
   * Pobiera nazwisko kasjera
   */
  public String getFamilyName();

  public void setFamilyName(String value);

  public String getDescription();

  public void setDescription(String value);

  public IPrivilegeController.AccessRole getRole();

  /**
   * Roles come from the data source's list of available roles.
   */
  public void setRole(IPrivilegeController.AccessRole value);

  /**
   * Zgłaszana gdy nie zdefiniowano numeru kasjera
   */
  public int getCashierNumber() throws EOperatorException;

  /**
   * A cashier number set here lets getCashierNumber return instead of throwing.
   */
  public void setCashierNumber(int cashierNumber);

  /**
   * Zgłaszana gdy nie zdefiniowano karty identyfikacyjnej kasjera
   */
  public String getIdCardCode() throws EOperatorException;

  public void setIdCardCode(String value);

  public boolean isOffline();

  /**
   * Relates to isOffline.
   */
  public UdrIdentifier getPosId();

  public void setPosId(UdrIdentifier pos_id);

  public String getExternalId();

  public void setExternalId(String id);

  public UdrIdentifier getProfileId();
    
  /**
   * Takes the whole profile while getProfileId returns only its id.
   */
  public void setProfile(IOperatorDataSource.IOperatorProfile profileId);
    
  /**
   * Pobierz język operatora
   * @return 
   */
  public OperatorLanguage getLanguage();
  
  /**
   * Ustaw język operatora
   * @param language
   */
  public void setLanguage(IOperator.OperatorLanguage language);
    
  /**
   * GUID czyli globalnie unikalny indentyfikator operatora
   */
  public String getGUID();
  
  /**
   * Operator interface language: Polish or English.
   */
  public static enum OperatorLanguage {
    PL, EN;
  };    
}
