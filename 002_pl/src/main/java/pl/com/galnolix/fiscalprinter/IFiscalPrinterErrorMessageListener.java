/*
 * Callback set through IFiscalPrinter.setFiscalPrinterErrorMessageListener to show errors and ask
 * boolean-answered questions.
 */
package pl.com.galnolix.fiscalprinter;

public interface IFiscalPrinterErrorMessageListener {

    public void showErrorMessage(String aErrorMessage);

    public void showErrorMessage(String aErrorMessage, boolean aOnPaymentTransaction);

    public boolean showQuestionMessage(String aQuestionMessage);

}
