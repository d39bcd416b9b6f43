package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edits are held until acceptChanges stores them or cancelChanges drops them.
 */
public interface IOperatorEditor {

  /**
   * Pobiera nazwe kasjera
   */
  public String getName();

  /**
   * An empty name is expected to fail acceptance with NAME_MUST_BE_PRESENT.
   */
  public void setName(String name);

  /**
   * Weryfikuje czy przekazane haslo jest poprawne lub nie
   * 
   * @param passwd
   * @return
   * @throws Exception
   */
  public boolean verifyPasswd(String passwd) throws Exception;

  public void setPasswd(String passwd) throws Exception;

  /**
   * Pobiera nazwę użytkownika usługi prepaid.
   *
   * @return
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
   *
   * @return
   */
  public String getPrepaidPassword();

  /**
   * Ustawia nazwę hasła usługi prepaid.
   *
   * @param prepaidPassword
   */
  public void setPrepaidPassword(String prepaidPassword);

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

  /**
   * Role choice is exposed as an enum property, not as an AccessRole.
   */
  public IPropertyEnumDef getRoleProperty();

  /**
   * cofnij wprowadzone zmiany
   */
  public void cancelChanges();

  /**
   * Zaakceptuj wprowadzone zmiany
   */
  public void acceptChanges() throws EOperatorEditingException;

  /**
   * Informuje czy wprowadzono w edytowanym obiekcie jakieś zmiany
   */
  public boolean isModified();

  /**
   * Informuje czy edytowany obiekt odnosi sie do nowego, stworzonego przez te
   * klase obiektu
   */
  public boolean isNewOperator();

  /**
   * pozwala odczytac kod karty identyfikacyjnej kasjera
   */
  public String getIdCardCode() throws EOperatorException;

  public void setIdCardCode(String value);

  /**
   * pozwala odczytac numer kasjera
   */
  public int getCashierNumber() throws EOperatorException;

  /**
   * After this call getCashierNumber is expected not to throw NUMBER_NOT_DEFINED.
   */
  public void setCashierNumber(int number);

  /**
   * zwraca true jeśli obsługiwane jest id zewnętrzne
   */
  public boolean isExternalIdSupported();

  /**
   * Zwroc id zewnetrzne
   */
  public String getExternalId();

  /**
   * Meaningful only when isExternalIdSupported returns true.
   */
  public void setExternalId(String id);

  /**
   * Zwraca liste dostepnych profili
   */
  public IOperatorDataSource.IOperatorProfile[] getOperatorProflieList();

  /**
   * Ustaw profil operatora
   */
  public void setProfile(IOperatorDataSource.IOperatorProfile profile);

  /**
   * Zwroc id aktualnego profilu
   */
  public UdrIdentifier getProflieId();

  /**
   * Zwraca właściwość języka operatora
   */
  public IPropertyEnumDef getLanguageProperty();
  
  /**
   * 
   * Zwraca informację czy operator jest offline czy online
   */
  public IPropertyOperatorPosDef getPosOfflineProperty();
  
}
