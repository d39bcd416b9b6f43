package pl.com.galnolix.cardpayment;

import pl.com.galnolix.progress.ProgressListener;

public interface ICardPaymentPrintContainer extends ICardPaymentPrinter
{
  /**
   * Receipt kinds matching the printRTAP, printRTAS, printRTC, printRTD and printRTE methods of
   * ICardPaymentPrinter.
   */
  public enum RTType {rt_rtap, rt_rtas, rt_rtc, rt_rtd, rt_rte}
  
  public interface IEFTPrintableDataEx
  {
    public RTType                     getType                 ();
    
    public IEFTPrintableData          getPrintable            ();
  }
  
  /**
   * 
   * @param showProgress
   * @param listener
   * @return If returned value is greater than zero - it means the amount of printed receipt - if it is 0 or less - it means an error has occured
   * @throws ECardPaymentPrinterException
   */
  public int printAllCollectedReceipts(boolean showProgress, ProgressListener listener) throws ECardPaymentPrinterException;
  
}
