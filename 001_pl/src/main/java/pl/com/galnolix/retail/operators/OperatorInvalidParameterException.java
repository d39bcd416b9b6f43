/*
 * Checked exception declared by operator table methods such as the index-based getters of
 * IOperatorTableView; the constructors pass only the message and, where given, the cause on to
 * Exception.
 */
package pl.com.galnolix.retail.operators;

public class OperatorInvalidParameterException extends Exception
{
  private static final long serialVersionUID = 1L;

  public OperatorInvalidParameterException(String message, String fields)
  {
    super(message);
  }

  public OperatorInvalidParameterException(String message)
  {
    super(message);
  }

  public OperatorInvalidParameterException(String message, String fields, Throwable cause)
  {
    super(message, cause);
  }

  public OperatorInvalidParameterException(String message, Throwable cause)
  {
    super(message, cause);
  }

}
