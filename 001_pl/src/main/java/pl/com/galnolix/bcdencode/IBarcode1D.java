package pl.com.galnolix.bcdencode;

/**
 * One-dimensional barcode seen as a row of stripes. Per TBcdComponent, a stripe value of 1 is
 * drawn in the foreground colour and any other value is left as background.
 */
public interface IBarcode1D
{
  /*
   * Metoda zwraca liczbie pasków kodu.
   */
  public                int                   getStripesCount           ();

  /*-------------------------------------------------------------------------------------------------------------------------
   * Metoda zwraca kolor pzrekazanego paska.
   */
  public                int                   getStripe                 (int nStripeIndex) throws Exception;
  
  /*-------------------------------------------------------------------------------------------------------------------------
   * Metoda zwraca tekst zakodowany przez bieżący obiekt.
   */
  public                String                getBcdText                ();
  
  /*-------------------------------------------------------------------------------------------------------------------------
   * Metoda eksportuje zakodowany kod do postaci obrazka.
   */
  public                void                  exportImage               (String sImagePath, int width, int height, boolean footer) throws Exception;
}
