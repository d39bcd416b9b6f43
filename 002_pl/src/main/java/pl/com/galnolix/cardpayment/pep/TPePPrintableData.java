/*
 * Collects transaction data into a TEFTPrintableData object for receipt printing. The constructor
 * seeds it from the payment editor, and setData then walks the tags of a terminal response packet
 * and overwrites or fills fields. The online flag decides which tags count: tags 79, 80, 0x9F26
 * and 0x9F27 are read only offline, most response tags only online, and amount, cashback and DCC
 * tags in both modes. setMessageReceipt must be called after setData, because setData clears the
 * receipt message. getObjectAsPrintableData hands out the wrapped object itself, so later setter
 * calls change what the printer sees.
 */
package pl.com.galnolix.cardpayment.pep;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa do przekazywania danych transakcji do drukowania
 *
 *
 */
public class TPePPrintableData {

    /**
     * Single backing object for all setters and for getObjectAsPrintableData.
     */
    TEFTPrintableData printableData = new TEFTPrintableData();

    /**
     * Konstruktor klasy
     * 
     * @param paymentEditor
     */
    TPePPrintableData(ICardPaymentEditor paymentEditor) {
        // Converts the editor amount to minor units: 12.34 times 100 is formatted with no decimals
        // as "1234" and parsed to 1234.
        printableData.setAmountTransaction(Integer.parseInt(paymentEditor.getAmount().multiply(TNumbersFactory.HUNDRED).toStringFormattedNoTrailingZeros(0)));
        // The cashier number, not a name, is stored as the cashier name text.
        printableData.setPOSCashierName(Integer.toString(paymentEditor.getCashierNumber()));
        printableData.setPOSNumber(paymentEditor.getPOSNumber()); 
        printableData.setPOSShopInfo(paymentEditor.getShopInfo());
        printableData.setPOSTransactionNumber(paymentEditor.getPOSTransactionNumber());
        // Only CPD_Sale maps to "S"; every other direction becomes "R".
        printableData.setTransactionType(paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale ? "S" : "R");
    }

    /**
     * Locals gather values that depend on several tags, so they are combined after the loop and
     * tag order within the packet does not matter.
     */
    public void setData(TPePTerminal.TPePPacket szefRS232Packet, boolean online) {

        String approvalCode = "";
        String cardOnlineAuthorized = "";
        String cardOfflineAuthorized = "";
        String cardAuthorizationSourceCode = "";
        String fieldEMV55 = "";
        int emvTag = 0;
        INumber amountTransaction = TNumbersFactory.ZERO;
        INumber amountCashback = TNumbersFactory.ZERO;
        INumber DCC_AmountAuthorized = TNumbersFactory.ZERO;
        int DCC_FractionalPart = 0;
        String DCC_CurrencyName = "";
        INumber DCC_CurrencyRate = TNumbersFactory.ZERO;
        String DCC_Currency = "";
        String DCC_Date = "";
        
        // Tags not listed in the switch are ignored; a repeated tag overwrites the value from its
        // earlier occurrence.
        for (TTag tag : szefRS232Packet._05tags) {
            switch (tag.getField()) {        
                case 79: //EMV AID
                    if (!online) {
                        try {
                            // Conversion errors in these offline-only tags are swallowed, leaving
                            // the field unchanged.
                            printableData.setEMV_AID(tag.getValueAsN());
                        } catch (Exception e) {}
                    }
                    break;
                case 80: //card name
                    if (!online) {
                        try {
                            printableData.setCardName(tag.getValueAsAN());
                        } catch (Exception e) {}
                    }
                    break;
                case 0x9F26:    //EMV data
                    if (!online) {
                        try {
                            fieldEMV55 = tag.getValueAsN();
                        } catch (Exception e) {}
                    }
                    break;
                case 0x9F27:    //EMV TAG
                    if (!online) {
                        try {
                            // This value later chooses which EMV cryptogram setter receives the
                            // 0x9F26 data.
                            emvTag = tag.getValueAsBCDI();
                        } catch (Exception e) {}
                    }
                    break;
                   case 0xDF02:  //SZEF response amount
                    // Kept here and used after the loop to recompute the printed amount with
                    // cashback removed.
                    amountTransaction = tag.getValueAsBCD();
                    break;                   
                case 0xDF03:    //SZEF response RRN, STAN 
                    if (online) {
                        // The same BCD value is stored as both STAN and transaction number.
                        printableData.setSTAN(tag.getValueAsBCDI());
                        printableData.setTransactionNumber(tag.getValueAsBCDI());
                    }
                    break;
                case 0xDF04:    //SZEF response Authorization Code
                    if (online) {
                        approvalCode = tag.getValueAsAN();
                        // This approval code is overwritten after the loop by the combined code
                        // string.
                        printableData.setApprovalCode(tag.getValueAsAN());
                    }
                    break;
                case 0xDF07:    //SZEF response Date/time
                    // A parse failure leaves the transaction date unset without any error reaching
                    // the caller.
                    SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmss");
                    try {
                        if (online)
                            printableData.setDateTimeTransaction(dateParser.parse(tag.getValueAsN()));
                    } catch (ParseException ex) {
                    }
                    break;
                case 0xDF08:    //SZEF response TID   
                    if (online)
                        printableData.setCardAcceptorTerminalIdentification(Integer.toString(tag.getValueAsBCDI()));
                    break;
                case 0xDF09:    //SZEF response LPAN
                    if (online)
                        printableData.setPrimaryAccountNumber_Receipt(tag.getValueAsAN());
                    break;       
                case 0xDF0C:  //SZEF response CashBack
                    // Stored for the printout and also subtracted from the response amount after
                    // the loop.
                    amountCashback = tag.getValueAsBCD();
                    printableData.setCashbackAmountAuthorized(tag.getValueAsBCD());
                    break;                                    
                case 0xDF50:    //SZEF response Online PIN verification
                    if (online)
                        cardOnlineAuthorized = tag.getValueAsAN();
                    break;        
                case 0xDF51:    //SZEF response Card data input mode
                    if (online)
                        printableData.setCardDataInputModeIndicator(tag.getValueAsAN());
                    break;                    
                case 0xDF52:    //SZEF response Offline PIN verification
                    if (online)
                        cardOfflineAuthorized = tag.getValueAsAN();
                    break;
                case 0xDF53:    //SZEF response Authorization response code
                    // Captured in both modes for the combined approval code, but set as the source
                    // code only online.
                    cardAuthorizationSourceCode = tag.getValueAsAN();
                    if (online)
                        printableData.setAuthorizationSourceCode(tag.getValueAsAN());
                    break;
                case 0xDF55:    //SZEF response ApplicationLabel
                    if (online)
                        if(printableData.getCardName().isEmpty()){
                            printableData.setCardName(tag.getValueAsAN());
                        }
                    break;
                case 0xDF56:  //SZEF response MID
                    if (online)
                        printableData.setCardAcceptorIdentificationCodeMID(tag.getValueAsAN());
                    break; 
                case 0xDF58:   // Referance Code
                    if (online)
                        printableData.setReferenceCode(tag.getValueAsAN());
                    break;     
                case 0xDF90:    //SZEF response DCC amount
                    // Raw integer amount; it is scaled by the 0xDF91 fractional digits after the
                    // loop.
                    DCC_AmountAuthorized = TNumbersFactory.createNumber(tag.getValueAsN());
                    break;        
                case 0xDF91:    //SZEF response DCC fractional part
                    DCC_FractionalPart = tag.getValueAsBCDI();
                    break;                     
                case 0xDF92:    //SZEF response DCC currency name
                    DCC_CurrencyName = tag.getValueAsAN();
                    printableData.setDCC_CurrencyShortcut(tag.getValueAsAN());
                    break;
                case 0xDF93:    //SZEF response DCC currency rate
                    // The first digit gives the decimal places and the remaining digits the value:
                    // 43751 gives 4 places and "3751", so the rate is 3751 / 10^4 = 0.3751.
                    String amount = Integer.toString(tag.getValueAsBCDI());
                    
                    int fractionalPart = Integer.parseInt(amount.substring(0,1));
                    amount = amount.substring(1,amount.length());
                    
                    INumber numberTotal = TNumbersFactory.createNumber(amount);
                    numberTotal = numberTotal.divideStd(TNumbersFactory.createNumber(Math.pow(10,fractionalPart)),fractionalPart);
                    printableData.setDCC_ConversionRate(numberTotal);
                    break;                                                                                    
                case 0xDF94:    //SZEF response DCC currency rate mark-up 
                    printableData.setDCC_ConversionMarkUp(tag.getValueAsAN());
                    break;
                case 0xDF95:    //SZEF response DCC date
                    try {
                        // Reformats yyyyMMdd digits to dd.MM.yyyy; on failure DCC_Date stays empty
                        // and the service line ends with "at ".
                        DCC_Date = TDateTimeFactory.createDateTime("yyyyMMdd", tag.getValueAsN()).toStringFormatted("dd.MM.yyyy");
                    } catch (Exception ex) {
                        //ignore
                    }
                    break;
            }
        }
        
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // The expiration date is always set to 2000-01-01 12:00:00, whatever the packet holds.
            printableData.setDateExpiration(dateParser.parse("20000101120000"));
        } catch (ParseException ex) {
        }
        
        if(online)
            printableData.setCardHolderVerificationIndicator(cardOnlineAuthorized + cardOfflineAuthorized);
        
        // Skipped when 0xDF02 was absent or zero, so the constructor amount stays. Otherwise 50.00
        // with 10.00 cashback is stored as 4000.
        if(!amountTransaction.isZero())
            printableData.setAmountTransaction(Integer.parseInt(amountTransaction.subtract(amountCashback).multiply(TNumbersFactory.HUNDRED).toStringFormattedNoTrailingZeros(0)));
        
        // DCC text is only added when a non-zero DCC amount arrived: 12345 with fractional part 2
        // becomes 123.45.
        if (!DCC_AmountAuthorized.isZero()) {                        
            printableData.setDCC_CurrencyAmount(DCC_AmountAuthorized.divideStd(TNumbersFactory.createNumber(Math.pow(10,DCC_FractionalPart)),DCC_FractionalPart));
            printableData.setDCC_Statement(String.format("I accept that I have been given a choice of currencies for payment. I accept the conversion rate, the final amount and that the selected transaction currency is \"%s\".",  DCC_CurrencyName));
            printableData.setDCC_Service(String.format("Polskie ePłatności SA at %s", DCC_Date));
            printableData.setDCC_ConversionCommision(TNumbersFactory.ZERO);
        }

        // Joins the parts as code(source)(online offline), for example "A1B2C3(Y)(1)"; absent
        // parts leave empty brackets.
        printableData.setApprovalCode(String.format("%s(%s)(%s%s)", approvalCode, cardAuthorizationSourceCode, cardOnlineAuthorized, cardOfflineAuthorized));
        if (!(fieldEMV55).isEmpty()) {
            // A BCD value of 40 stores the data as TC, 80 as ARQC, and any other value, including
            // 0 when 0x9F27 was missing, as AAC.
            if (emvTag == 40) {
                printableData.setEMV_TC(fieldEMV55);
            } else if (emvTag == 80) {
                printableData.setEMV_ARQC(fieldEMV55);
            } else {
                printableData.setEMV_AAC(fieldEMV55);
            }
        }
        printableData.setBatchNumber(0);    
        printableData.setCommercialCode("");
        // Clears any earlier message, so setMessageReceipt must follow setData.
        printableData.setMessageReceipt("");
        printableData.setResponseCode("");
    }
    
    public void setMessageReceipt(String message) {
        printableData.setMessageReceipt(message);
    }

    ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {
        return printableData;
    }
      
}
