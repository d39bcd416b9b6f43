/*
 * Turns an ePay reply XML tree into typed fields. The constructor climbs to the topmost element
 * and reads TYPE and MODE from its attributes. It then walks that element's direct children by
 * name, converting the numbers, the server time, the amount, the PIN credentials and the merchant
 * and customer receipt lines. Parsing ends by checking that the reply's txID equals the one sent,
 * so a reply to another request is rejected. Afterwards callers use throwException or getResult to
 * react to a non-zero service result, and read the rest through the getters.
 */
package pl.com.galnolix.prepaid.devices.epay;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TEPayResponse {
    
    private TEPayCommunicationClient.TYPE type;
    private TEPayCommunicationClient.MODE mode;
    private IDateTime serverDateTime;
    private int terminalID;
    private int txID;
    private String hostTxID = "";
    private int txnError;
    private int result;
    private String resultText = "";
    private String currency = "";
    private INumber amount;
    private String pin = "";
    private String serial = "";
    private String validTo = "";
    private List<String> receiptMerchant = new ArrayList<>();
    private List<String> receiptCustomer = new ArrayList<>();
    private String merchantEAN13;
    private String customerEAN13;
    
    public TEPayResponse(IXMLElement element, int requestTxID) throws EEPayCommunicationException{
        IXMLElement root = element;
        // Any node of the reply may be passed in; the walk makes the parse start from the root
        // either way.
        while(root.getParent() != null){
            root = root.getParent();
        }
        
        try{
            this.type = TEPayCommunicationClient.TYPE.valueOf(root.getAttributes().getValue("TYPE"));
            this.mode = TEPayCommunicationClient.MODE.valueOf(root.getAttributes().getValue("MODE"));
        }catch(Exception e){
            // An absent or unknown TYPE or MODE value makes valueOf fail; the cause is not kept,
            // only this fixed message.
            throw new EEPayCommunicationException("Błąd podczas parsowania typu pakietu.");
        }
        
        
        // Children whose names are not listed below are ignored, and one failing child aborts the
        // whole parse, wrapped with its cause.
        for(IXMLElement subelement : root.getSubelements()){
            try{
                String elmName = subelement.getName();

                // Integer fields use TTools.parseInt with -1 as second argument, and fields whose
                // element is absent keep Java's default 0. AMOUNT is divided by 100, so 2550
                // becomes 25.5.
                if(elmName.equals(RESPONSE_ELEMENT.SERVERDATETIME.toString()))
                     this.serverDateTime = TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss", subelement.getValue());
                else if(elmName.equals(RESPONSE_ELEMENT.TERMINALID.toString()))
                     this.terminalID = TTools.parseInt(subelement.getValue(), -1);
                else if(elmName.equals(RESPONSE_ELEMENT.TXID.toString()))
                     this.txID = TTools.parseInt(subelement.getValue(), -1);
                else if(elmName.equals(RESPONSE_ELEMENT.HOSTTXID.toString()))
                     this.hostTxID = subelement.getValue();
                else if(elmName.equals(RESPONSE_ELEMENT.TXNERROR.toString()))
                     this.txnError = TTools.parseInt(subelement.getValue(), -1);
                else if(elmName.equals(RESPONSE_ELEMENT.RESULT.toString()))
                     this.result = TTools.parseInt(subelement.getValue(), -1);
                else if(elmName.equals(RESPONSE_ELEMENT.RESULTTEXT.toString()))
                     this.resultText = subelement.getValue();
                else if(elmName.equals(RESPONSE_ELEMENT.CURRENCY.toString()))
                     this.currency = subelement.getValue();
                else if(elmName.equals(RESPONSE_ELEMENT.AMOUNT.toString()))
                     this.amount = TNumbersFactory.createNumber(subelement.getValue()).divideStd(TNumbersFactory.HUNDRED, 2);
                else if(elmName.equals(RESPONSE_ELEMENT.PINCREDENTIALS.toString())){
                    // Only PIN, SERIAL and VALIDTO are taken; other credential children are
                    // skipped, and missing ones leave an empty string.
                    for(IXMLElement elm : subelement.getSubelements()){
                        String cfgName = elm.getName();
                        if(cfgName.equals(RESPONSE_SUBELEMENT.PIN.toString()))
                           this.pin = elm.getValue();
                        else if(cfgName.equals(RESPONSE_SUBELEMENT.SERIAL.toString()))
                           this.serial = elm.getValue();
                        else if(cfgName.equals(RESPONSE_SUBELEMENT.VALIDTO.toString()))
                           this.validTo = elm.getValue();

                    }
                }
                else if(elmName.equals(RESPONSE_ELEMENT.RECEIPT.toString())){
                      // Inside RECEIPT only the MERCHANT and CUSTOMER groups are read, and every
                      // child of a group counts as a receipt line whatever its name.
                      for(IXMLElement elm : subelement.getSubelements()){
                         String cfgName = elm.getName();
                         if(cfgName.equals(RESPONSE_SUBELEMENT.MERCHANT.toString())){
                             for(IXMLElement line : elm.getSubelements()){
                                 // When several lines carry an EAN13 marker, the last one wins;
                                 // the line itself is still added to the receipt with its markers
                                 // removed, so the code is also kept as text.
                                 if(parseEAN13(line.getValue()).length() > 0)
                                      merchantEAN13 = parseEAN13(line.getValue());
                                 
                                 receiptMerchant.add(parseText(line.getValue()));
                             }
                         }
                         else if(cfgName.equals(RESPONSE_SUBELEMENT.CUSTOMER.toString())){
                             for(IXMLElement line : elm.getSubelements()){
                                 if(parseEAN13(line.getValue()).length() > 0)
                                      customerEAN13 = parseEAN13(line.getValue());
                                 
                                 receiptCustomer.add(parseText(line.getValue()));
                             }
                         }
                      }
                }
            }catch(Exception e){
               throw new EEPayCommunicationException("Błąd podczas parsowania pakietu.", e);
            }
        }
        
        // A TXID absent from the reply leaves txID at 0, so only a request id of 0 would pass this
        // check.
        if(this.txID != requestTxID)
            throw new EEPayCommunicationException("Pakiet odpowiedzi o innym txID.");
    }
    
    public void throwException() throws EEPayNativeException{
        // A result of 0 is treated as success; any other value throws with the service's text and
        // code.
        if(this.result != 0){
            throw new EEPayNativeException("Błąd zwrócony przez serwis: " + this.resultText + " [" + result + "]");
        }
    }
    
    /**
     * Builds the same message as throwException without throwing, for callers that report the
     * error rather than abort.
     */
    public String getExceptionDescription(){
        return "Błąd zwrócony przez serwis: " + this.resultText + " [" + result + "]";
    }
    
    public TEPayCommunicationClient.TYPE getType() {
        return type;
    }

    public TEPayCommunicationClient.MODE getMode() {
        return mode;
    }

    public IDateTime getServerDateTime() {
        return serverDateTime;
    }

    public int getTerminalID() {
        return terminalID;
    }

    public int getTxID() {
        return txID;
    }

    public String getHostTxID() {
        return hostTxID;
    }

    public int getTxnError() {
        return txnError;
    }

    public int getResult() {
        return result;
    }

    public String getResultText() {
        return resultText;
    }

    public String getCurrency() {
        return currency;
    }

    public INumber getAmount() {
        return amount;
    }

    public String getPin() {
        return pin;
    }

    public String getSerial() {
        return serial;
    }

    public String getValidTo() {
        return validTo;
    }

    /**
     * The internal lists are returned directly, so changes made by a caller alter this response.
     */
    public List<String> getReceiptMerchant() {
        return receiptMerchant;
    }

    public List<String> getReceiptCustomer() {
        return receiptCustomer;
    }

    public String getMerchantEAN13() {
        return merchantEAN13;
    }

    public String getCustomerEAN13() {
        return customerEAN13;
    }

    public String parseText(String text){
        // Strips the EAN13 and EAN128 markers and trims the rest, so "{EAN13}12345{/EAN13}" gives
        // "12345". An empty result becomes one space, so a blank receipt line still counts as a
        // line. A null text throws NullPointerException.
        String value = text.replace("{EAN13}", "").replace("{/EAN13}", "").replace("{EAN128}", "").replace("{/EAN128}", "").trim();
        if(value.length() == 0){
            value = " ";
        }
        return value;
    }
    
    public String parseEAN13(String text){
        String barcode = "";
        // Null text, or text lacking either marker, yields an empty string.
        if(text != null && text.contains("{EAN13}") && text.contains("{/EAN13}")){
            try{
                // Takes the text between the first opening marker and the first closing marker, 7
                // being the opening marker's length; if the closing marker comes first, substring
                // throws and an empty string is returned.
                barcode = text.substring(text.indexOf("{EAN13}") + 7, text.indexOf("{/EAN13}"));
            }catch(Exception e){
                // brak ean
            }
        }
        return barcode;
    }
    
    @Override
    public String toString() {
        return "TEPayResponse [type=" + type + ", mode=" + mode + ", serverDateTime=" + serverDateTime + ", terminalID=" + terminalID + ", txID=" + txID + ", hostTxID=" + hostTxID + ", txnError="
                + txnError + ", result=" + result + ", resultText=" + resultText + ", currency=" + currency + ", amount=" + amount + ", pin=" + pin + ", serial=" + serial + ", validTo=" + validTo
                + ", receiptMerchant=" + receiptMerchant + ", receiptCustomer=" + receiptCustomer + "]";
    }

    enum RESPONSE_SUBELEMENT{
        PIN,
        SERIAL,
        VALIDTO,
        MERCHANT,
        CUSTOMER,
        LINE;
    }
    
    enum RESPONSE_ELEMENT{
        SERVERDATETIME,
        TERMINALID,
        TXID,
        HOSTTXID,
        TXNERROR,
        RESULT,
        RESULTTEXT,
        CURRENCY,
        AMOUNT,
        PINCREDENTIALS,
        RECEIPT;
    }
}
