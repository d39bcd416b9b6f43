/*
 * Callbacks that TCardPaymentTransactionUpos2 implements and registers on TUposEft2Server:
 * closing, info dialogs, approval printing, status text.
 */
package pl.com.galnolix.cardpayment.uposeft2;

interface IUposEft2Callback
{   
    public boolean eftCallbackClose();
    
    public TInfoOutput eftCallbackInfo(TInfoInput infoInput);
    
    public boolean eftCallbackPrintApproval(TPrintApprovalInput approvalInput);

    public void eftCallbackStatus(String string, int code);
}
