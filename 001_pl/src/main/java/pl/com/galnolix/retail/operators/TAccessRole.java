package pl.com.galnolix.retail.operators;

/**
 * Role value object; both strings default to empty and are replaced by the constructor as given,
 * including null.
 */
class TAccessRole implements IPrivilegeController.AccessRole
{
  private String locKey = "";
  private String locName = "";

  /**
   * Tworzy rolę operatora o podanym kluczu i nazwie wyświetlanej
   * 
   * @param psRoleKey -klucz roli operatora
   * @param psName -nazwa wyświetlana roli
   */
  TAccessRole(String psRoleKey, String psName)
  {
    locName = psName;
    locKey = psRoleKey;
  }

  /**
   * @return nazwę wyświetlaną roli
   */
  public String getName()
  {
    return locName;
  }

  /**
   * @return klucz roli operatora
   */
  public String getRoleKey()
  {
    return locKey;
  }

  /**
   * Porównuje klucze ról bez uwzględnienia wielkości liter
   * @param poIdentifier - rola do porównania
   * @return prawda, jeśli klucze są równe
   */
  public boolean equalsTo(IPrivilegeController.AccessRole poIdentifier)
  {
    // Case-insensitive, so keys "ADMIN" and "admin" are the same role; a null argument throws
    // NullPointerException.
    if (locKey.equalsIgnoreCase(poIdentifier.getRoleKey())) return true;
    return false;
  }

}
