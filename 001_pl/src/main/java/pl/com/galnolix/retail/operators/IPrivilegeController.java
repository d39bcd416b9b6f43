package pl.com.galnolix.retail.operators;

/**
 * Interfejs standardowego kontrolera uprawnień.
 *
 */
public interface IPrivilegeController 
{
  /**
   * Ustawienie nowego poziomu dostępu dla operacji.
   * W przypadku istnienia już takiego poziomu dla operacji zostanie on nadpisany.
   * 
   * @param poOperation - operacja której ma zostać zmieniony poziom dostępu
   * @param poLevel - nowy poziom dostępu
   */
  public void setAccessLevel(IControlledOperation poOperation, AccessRole poLevel);
  /**
   * Interfejs identyfikatora kontrolowanej operacji. Dodatkowo zawiera 
   * metodę umożliwiającą porównanie identyfikatora operacji.
   * Uwaga: implementacja metody <code>hashcode()</code> powinna zawsze zwracać tą samą wartość co
   * metoda <code>getOperationKey().hashCode()</code>
   *   
   */
  public static interface IControlledOperation
  {
    /**
     * Klucz rozróżniający danę operację.
     * Uwaga: jeśli dwie operacje mają ten sam klucz, to znaczy, że są tą samą operacją.
     * @return - klucz operacji (nigdy <code>null</code>)
     */
    public String getOperationKey();
    
    /**
     * Sprawdźa, czy identyfikatory obu kontrolowanych operacji mają ten sam klucz 
     * (tzn. identyfikują tą samą operację). 
     *  
     * @param poOperation - identyfikator operacji z którym ma nastąpić porównanie
     * @return - prawda, jeśli oba identyfikatory mają ten sam klucz
     */
    public boolean equalsTo(IControlledOperation poOperation); 
  };
  /**
   * Interfejs identyfikatora dostępu operatora.
   * Dodatkowo zawiera 
   * metodę umożliwiającą porównanie identyfikatora dostępu operatora.
   * Uwaga: implementacja metody <code>hashcode()</code> powinna zawsze zwracać tą samą wartość co
   * metoda <code>getRoleKey().hashCode()</code>
   *  
   */
  public static interface AccessRole
  {
    /**
     * Klucz rozróżniający dany poziom dostępu.
     * Uwaga: jeśli dwie role mają ten sam klucz, to znaczy, że identyfikują tą samą rolę.
     * @return - klucz roli (nigdy <code>null</code>)
     */
    public String getRoleKey();
    
    /**
     * Nazwa wyświetlana.
     * @return nazwa wyświetlana (nigdy <code>null</code>)
     */
    public String getName();
    
    /**
     * Sprawdźa, czy identyfikatory obu ról operatorów mają ten sam klucz 
     * (tzn. że identyfikują tą samą rolę). 
     * 
     * @param poRole - identyfikator roli, z którym ma nastąpić porównanie
     * @return - prawda, jeśli oba identyfikatory mają ten sam klucz
     */
    public boolean equalsTo(AccessRole poRole); 
  };
  /**
   * Typ zezwolenia na wykonanie operacji lub jego brak.
   *
   */
  public enum AuthorityType
  {
    /**
     * Brak uprawnienia
     */
    UNAAVAILABLEE, 
    /**
     * Operacja dostępna
     */
    AVAILABLE, 
    /**
     * Operacja wymaga autoryzacji (dostępna po podaniu hasła bądź pinu innego operatora)
     */
    AUTORIZATION; 
  };

  /**
   * Pobiera rodzaj autoryzacji dla operatora. 
   * 
   * @param poOperation - identyfikator kontrolowanej operacji, dla której ma zostać 
   *        uzyskana autoryzacja.
   * @return typ autoryzacji dla operatora.
   */
  public AuthorityType getAuthorityTypeForOperation(IControlledOperation poOperation);
  /**
   * Sprawdza, czy operator autoryzowany dla danej operacji ma do niej prawa.
   * 
   * @param poOperation - identyfikator kontrolowanej operacji
   * @return true jeśli uprawnienie do wykonania operacji istnieje
   */
  public boolean isOperationAllowed(IControlledOperation poOperation);
  /**
   * Sprawdza, czy operator o podanym identyfikatorze ma uprawnienia do 
   * wykonaia danej operacji.
   * 
   * @param poOperation - identyfikator kontrolowanej operacji
   * @param poOperatorCode - obiekt autoryzacyjny identyfikujący operatora
   * 
   * @return true jeśli uprawnienie do wykonania operacji istnieje
   */
  public boolean isOperationAllowed(IControlledOperation poOperation, IAuthorizationProvider poOperatorCode);
    
  /**
   * Obiekt realizujący ten interface musi dostarczyć prawidłowy identyfikator operatora.
   * Wartość identyfikatora musi być przekazana w postaci ciągu znaków, do porównania 
   * z identyfikatorem kodu karty w bazie danych operatorów.
   *   
   */
  public static interface IAuthorizationObject
  {
    /**
     * Pobierz kod karty osoby uprawnionej. Jeśli nie istnieje prawidłowy kod
     * (puste pole karty), to metoda powinna rzucić wyjątek.
     * 
     * @return nigdy <code>null</code> lub pusty ciąg znaków (może być spacja).
     * @throws EAuthorizationException - dowolny wyjątek
     */
    public String getIdCardCode() throws EAuthorizationException;
  }
  
  /**
   * Interfejs obiektu dostarczającego autoryzację kont pracowniko-operatorów.
   *   
   */
  public static interface IAuthorizationProvider
  {
    /**
     * Pobierz obiekt uprawniony.
     * 
     * @return nigdy <code>null</code>.
     */
    public IAuthorizationObject getAuthorizationObject();
  }
}
