package pl.com.galnolix.retail.operators;

/**
 * Credentials are passed as char arrays so callers can clear them after use.
 */
public interface IOperatorLoginVerifier {

  /**
   * Ustawia credentials operatora
   */
  public OperatorLogInStatus setOperator(String value, char[] passwd);

  /**
   * Przekazuje możliwość logowania operatora poprzez kartę
   */
  public OperatorLogInStatus setOperatorByIdCardCode(char[] idCardCode);

  /**
   * After cancel, isCancel is expected to report true.
   */
  public void cancel();

  /**
   * Zaakceptuj
   * 
   * @throws Exception
   */
  public void accept() throws Exception;

  /**
   * Informacja czy nastąpiło anulowanie
   */
  public boolean isCancel();

  /**
   * Czy operator jest kasjerem
   */
  public boolean isCashier();

  /**
   * Wyczyść operatora
   */
  public void clearOperator();

  /**
   * OK on success, LOGIN_ERROR for bad credentials, ACCESS_ERROR for a valid login without the
   * needed rights.
   */
  enum OperatorLogInStatus {

    OK,
    LOGIN_ERROR,
    ACCESS_ERROR;
  };
}
