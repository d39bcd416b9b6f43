package pl.com.galnolix.retail.operators;

/**
 * Interfejs obecnego operatora.
 *  
 */
public interface IPropertyOperatorDef extends IOperatorLoginVerifier
{
  /**
   * Edytor operatorów.
   * Uwaga: Wywołanie tej metody ma sens tylko wtedy,
   * gdy edytor został wcześniej ustawiony.
   * 
   * @return edytor operatorów
   */
  public IOperatorListEditor getOperatorListEditor();

  /**
   * Operator, który utworzył lub zatwierdził obecny dokument.
   *  
   * @return obecny operator
   */
  public IOperator getValueAsOperator();
  
  /**
   * Identyfikator obecnego operatora w liście operatorów.
   * 
   * @return identyfikator obecnego operatora
   */
  public int getValueAsListIndex();
  /**
   * Ustawia nowy identyfikator obecnego operatora.
   * Wywołanie tej metody ma sens tylko wtedy,
   * gdy edytor wcześniej został ustawiony.
   * 
   * @param pnValue - nowy identyfikator operatora
   */
  public void setValueAsListIndex(int pnValue);

  /**
   * Obecny operator dokumentu.
   *  
   * @param poValue - ustawiany operator dokumentu
   */
  public void setValueAsOperator(IOperator poValue);

  /**
   * Sprawdza czy obecnie nie wybrano operatora.
   * 
   * @return prawda jeśli obecnie nie wybrano operatora.
   */
  public boolean isNullValue();

  /**
   * Ustawia brak wybranego operatora.
   */
  public void setNullValue();
}
