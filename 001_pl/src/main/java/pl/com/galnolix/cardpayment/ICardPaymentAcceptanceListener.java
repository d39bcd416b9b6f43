package pl.com.galnolix.cardpayment;

/**
 * Callback through which a card payment asks the caller to take the funds, or to back out.
 * Implementations may abort startCardPayment by throwing from onAcceptance.
 */
public interface ICardPaymentAcceptanceListener
{
  /**
   * 
   * Opis zachowania:<br />
   * 
   * 1. Metoda ta ma za zadanie potwierdzić operację płatności, to znaczy rozpocząć fizyczne pobranie środków płatniczych (np. pobrać odpowiednią kwotę)<br />
   * 
   * 2. Wszystko co powinno zostać wykonane po akceptacji, jeśli powiedzie się - powinno być wykonane poza tą metodą (w miejscu gdzie jest wywoływana).<br />
   * 
   * 3. Ta metoda może przerwać wykonywanie startCardPayment jeśli wystąpi problem z kontynuacją operacji<br />
   * 
   * 4. Podanie manualSale=true spowoduje wymuszenie blokowania URZ
   * @param trxRef
   * @throws ECardPaymentException 
   */
  public void   onAcceptance    (String trxRef, boolean manualSale ) throws ECardPaymentException;

  
  /**
   * 
   * Opis zachowania:<br />
   * 
   * 1. Ta metoda ma za zadanie "anulować" operację. Niekoniecznie zrobić faktyczną anulację operacji,<br />
   * jeśli taka istnieje to oczywiście tak, jeśli nie to jej nie ma. <br />
   * 
   * 2. Standardowo blokada URZ ma być zdjęta<br />
   * 5. Cancelance po faktycznej akceptacji (np. po tym jak http pool wróci) powinien zgłosić mimo wszystko przerwanie usług<br />
   */
  public void   onCancellance    ( );

}
