/*
 * Contract for printing card terminal receipts. IEFTPrintableData is a read-only view of one
 * transaction record, and each of the five print methods takes such a record for its own receipt
 * kind. ICardPaymentPrintContainer extends this interface and pairs each record with an RTType of
 * the same five names. freePrinter is the only member that takes no record.
 */
package pl.com.galnolix.cardpayment;

import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICardPaymentPrinter
{
  public interface IEFTPrintableData
  {
    public        String          getTransactionType                  ();    
    /**
     * Date and time come as GregorianCalendar, like getDateExpiration below.
     */
    public        GregorianCalendar
                                  getDateTimeTransaction              ();
    public        String          getCardAcceptorTerminalIdentification();
    public        String          getCardAcceptorIdentificationCodeMID();
    public        int             getTransactionNumber                ();
    public        int             getBatchNumber                      ();
    public        int             getSTAN                             ();
    public        String          getCardName                         ();
    public        String          getCommercialCode                   ();
    public        String          getCardDataInputModeIndicator       ();
    public        String          getPrimaryAccountNumber_Receipt     ();
    public        GregorianCalendar 
                                  getDateExpiration                   ();
    /**
     * The transaction amount is an int, while the cashback and DCC amounts are INumber values.
     */
    public        int             getAmountTransaction                ();
    public        String          getCardHolderVerificationIndicator  ();
    public        String          getApprovalCode                     ();
    public        String          getAuthorizationSourceCode          ();
    public        String          getMessageReceipt                   ();
    public        String          getResponseCode                     ();
    public        int             getPOSNumber                        ();
    public        int             getPOSTransactionNumber             ();
    public        String          getPOSCashierName                   ();
    public        IShopInfo       getPOSShopInfo                      ();
    
    /**
     * INumber-valued cashback amount, kept apart from the int transaction amount.
     */
    public        INumber         getCashbackAmountAuthorized         ();
    
    /**
     * The DCC_ getters form one block: currency amount, conversion rate, currency shortcut,
     * commission and mark-up.
     */
    public        INumber         getDCC_CurrencyAmount               ();
    public        INumber         getDCC_ConversionRate               ();
    public        String          getDCC_CurrencyShortcut             ();
    public        INumber         getDCC_ConversionCommision          ();
    public        INumber         getDCC_ConversionMarkUp             ();
    
    /**
     * All four EMV_ values are returned as Strings.
     */
    public        String          getEMV_AID                          ();
    public        String          getEMV_TC                           ();
    public        String          getEMV_AAC                          ();
    public        String          getEMV_ARQC                         (); 
  }
  
  /**
   * Print failures use the printer-specific ECardPaymentPrinterException, not
   * ECardPaymentException.
   */
  public void           printRTAS                   (IEFTPrintableData eftDoc) throws ECardPaymentPrinterException;
  public void           printRTAP                   (IEFTPrintableData eftDoc) throws ECardPaymentPrinterException;
  public void           printRTD                    (IEFTPrintableData eftDoc) throws ECardPaymentPrinterException; 
  public void           printRTE                    (IEFTPrintableData eftDoc) throws ECardPaymentPrinterException;
  public void           printRTC                    (IEFTPrintableData eftDoc) throws ECardPaymentPrinterException;
  
  /**
   * The two force flags and the busy message are the only inputs; no receipt record is passed.
   */
  public void           freePrinter                 (boolean forcePrinted, boolean forceJustOneCopy, String checkerBusyMessage) throws ECardPaymentPrinterException;
  
}
