/*
 * Public entry points of the barcode package. createBarcode hands back the encoder through
 * IBarcode1D, and createBcdComponent hands back the package-private panel as a plain JComponent,
 * so callers never see either concrete class.
 */
package pl.com.galnolix.bcdencode;

import java.awt.Color;

import javax.swing.JComponent;

public class TBcdEncodeFactory
{
  /*-------------------------------------------------------------------------------------------------------------------------
   * Metoda statyczna tworzy obiekt dostępu do kodu kreskowego.
   */
  public                static IBarcode1D      createBarcode             (TBarcodeDef.Barcode1DType type, String code) throws Exception
  {
    // Encoding runs in the TBarcode1D constructor, so any exception it throws for the given type
    // and code reaches the caller here.
    return new TBarcode1D(type, code);
  }
  
  /*---------------------------------------------------------------------------------------------------------------------
   * Metoda tworzy komponent wizualny reprezentująy kod kreskowy.
   */
  public                static JComponent      createBcdComponent        (TBarcodeDef.Barcode1DType type,
                                                                          String bcdText,
                                                                          int height,
                                                                          int multiplier,
                                                                          boolean showFooter,
                                                                          Color foregroundColor,
                                                                          Color backgroundColor) throws Exception
  {
    // The panel sets its own preferred size from the encoded stripe count, so it can be added to a
    // layout as is.
    return new TBcdComponent(type, bcdText, height, multiplier, showFooter, foregroundColor, backgroundColor);
  }
}
