/*
 * Reuses the TFiscalPrinterDuoPro310 driver but changes two steps: cancelling clears the receipt
 * list before sending the cancel command with a second argument of 2000, and createAdditionalLines
 * builds no lines.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;

//
// Obsluga drukarki Duo Pro (NIE Duo)
//
class TFiscalPrinterDuoPro302 extends TFiscalPrinterDuoPro310 implements IFiscalPrinter
{
  TFiscalPrinterDuoPro302( IEventJournal eventJournal, IFiscalPrintersConfig fiscalPrintersConfig ) throws EFiscalPrinterException
  {
    super( eventJournal, fiscalPrintersConfig );
  }


  @Override
  public void cancelReceipt() throws EFiscalPrinterException
  {
    resetReceipt(); // kasuj listę
    sendAndCheck( calculateChecksum( "\33P0$e" ), 2000 );
  }


  @Override
  protected String createAdditionalLines( IFPTransactionExtInfo[] extInfo )
  {
    return "";
  }
  
}
