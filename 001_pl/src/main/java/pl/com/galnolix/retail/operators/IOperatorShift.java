package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * A session record for one operator.
 */
public interface IOperatorShift {

  /**
   * Identyfikator sesji
   */
  public UdrIdentifier getShiftId();

  /**
   * Identyfikator operatora
   */
  public UdrIdentifier getOperatorId();

  /**
   * Nazwa operatora
   */
  public String getOperatorName();

  /**
   * Zglaszana wartosc true gdy zmiana jest otwarta
   */
  public Boolean isOpen();

  /**
   * Czas rozpoczecia zmiany
   */
  public IDateTime getSessionOpenTime();
}
