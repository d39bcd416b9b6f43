/*
 * Builds the data printed on a card payment receipt from two sources: the transaction editor and
 * the tags of the terminal's response. The constructor seeds the single TEFTPrintableData held in
 * pd from the editor. setData then walks the response tags, overwriting or filling its fields and
 * deriving date, contactless marking and DCC amount after the loop. getObjectAsPrintableData
 * returns that same object, masking the PAN in place when asked, so it should follow setData.
 */
package pl.com.galnolix.cardpayment.firstdata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa implementująca informacje o transakcji wydrukowane na potwierdzeniu
 * @see ICardPaymentPrinter.IEFTPrintableData
 *
 */
public class TFirstDataPrintableData {
    /**
     * Only this one mutable instance is ever filled and handed out; callers get a reference to it,
     * not a copy.
     */
    TEFTPrintableData pd = new TEFTPrintableData();//!< Przechowuje informacje o transakcji wykorzystywane do wydruku potwierdzenia

    /**
     * Tworzy obiekt klasy na podstawie obiektu danych edytora transakcji
     * @param editor obiekt danych edytora transakcji
     */
    TFirstDataPrintableData(ICardPaymentEditor editor) {
        // Amount is converted to minor units: 12.34 × 100 = 1234, formatted with zero decimals and
        // parsed to int; tag 40706 in setData may later replace it.
        pd.setAmountTransaction(Integer.parseInt(editor.getAmount().multiply(TNumbersFactory.HUNDRED).toStringFormattedNoTrailingZeros(0)));
        pd.setPOSCashierName(Integer.toString(editor.getCashierNumber()));
        pd.setPOSNumber(editor.getPOSNumber());
        pd.setPOSShopInfo(editor.getShopInfo());
        pd.setPOSTransactionNumber(editor.getPOSTransactionNumber());
        // Only the refund direction yields "R"; every other direction is printed as a sale "S".
        pd.setTransactionType(editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund ? "R" : "S");
    }

    /**
     * Wypełnia pola obiektu danymi o transakcji na podstawie odpowiedzi terminala
     * @param tagList lista elementów odpowiedzi o transackji
     */
    public void setData(ArrayList<TFirstDataTag[]> tagList) {
        // Date and time arrive in separate tags in any order, so they are collected here and
        // combined only after the loop.
        String lLocalTransactionDate = "";	/*!< lokalna data transakcji*/
        String lLocalTransactionTime = "";	/*!< lokalna czas transakcji*/
        boolean lContactless = false;		/*!< opisuje czy transackja wykonana byla zbliżeniowo*/
        boolean lEMV_TCSuppressed = false;	/*!< opisuje czy transackja wymaga wyłączenia informaji o kodzie TC*/
        // A zero default means the DCC amount is set only when the terminal sends a nonzero value.
        INumber lDCC_CurrencyAmount = TNumbersFactory.ZERO;	/*!< opisuje kwotę w walucie DCC*/
        // Default exponent of 2 applies when tag 0x1C07 is absent.
        int lDCC_Currencyexponent = 2;	/*!< opisuje wykładnik przeliczenia w walucie DCC*/

        // Tags from all response messages are processed in sequence, so a later tag overwrites an
        // earlier one for the same field, e.g. EMV_TC from 40742 or 6921 and the PAN from 6661,
        // 6670 or 6928.
        for (TFirstDataTag[] l : tagList)
            for (TFirstDataTag i : l) {
                switch (i.getTag()) {
                    case 79:
                        pd.setEMV_AID(i.getValuesAsHexString());
                        break;
                    case 154:
                        // wartość BCD bez zer wiodących, uzupełniana do 6 cyfr
                        lLocalTransactionDate = String.format("%06d", i.getValueAsNumber());
                        break;
                    case 40706:
                        // The terminal amount is BCD already in minor units, so unlike the
                        // constructor it is not multiplied by 100.
                        pd.setAmountTransaction(Integer.parseInt(TNumbersFactory.createNumber(i.getValueAsNumber()).toStringFormattedNoTrailingZeros(0)));
                        break;
                    case 40707:
                        // Cashback comes in minor units and is scaled to currency: 1500 becomes
                        // 15.00.
                        pd.setCashbackAmountAuthorized(TNumbersFactory.createNumber(i.getValueAsNumber()).divideStd(TNumbersFactory.HUNDRED, 2));
                        break;
                    case 40737:
    					// Padded like the date so the combined string has the fixed width the
    					// parser expects: BCD 93015 becomes "093015".
    					lLocalTransactionTime = String.format("%06d", i.getValueAsNumber());
                        break;
                    case 40742:
                        pd.setEMV_TC(i.getValuesAsHexString());
                        break;	//EMV_TC
                    case 40758:
                        pd.setEMV_ATC(i.getValuesAsHexString());
                        break;	// EMV_ATC
                    case 6913:
                        pd.setTransactionNumber(Integer.parseInt(i.getValueAsString()));
                        break; //TransactionNumber
                    case 6915:
                        pd.setMessageReceipt(i.getValueAsString());
                        break; //MessageReceipt
                    case 6920: { //EMVInformations
                        String emvInformations = i.getValueAsString();
                        // The length check guards charAt(6); the flag at index 6 wins over index
                        // 5, so "0000011" gives MOBILE, "0000010" gives BLIK, and any other value
                        // leaves the method unchanged.
                        if ((emvInformations != null) && (emvInformations.length() >= 7)) {
                            if (emvInformations.charAt(6) == '1')
                                pd.setAuthorizationMethod(ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.MOBILE);
                            else if (emvInformations.charAt(5) == '1')
                                pd.setAuthorizationMethod(ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.BLIK);
                        }
                        break;
                    }
                    case 6921:
                        pd.setEMV_TC(i.getValueAsString());
                        break;
                    case 6660:
                        pd.setCardName(i.getValueAsString());
                        break;	//CardName
                    case 6661:
                        pd.setPrimaryAccountNumber_Receipt(i.getValueAsString());
                        break;
                    case 6670:
                        pd.setPrimaryAccountNumber_Receipt(i.getValueAsString());
                        break;
                    case 6928:
                        pd.setPrimaryAccountNumber_Receipt(i.getValueAsString());
                        break;
                    case 6664:
                        pd.setApprovalCode(i.getValueAsString());
                        break; //CODE
                    case 6663:
                        pd.setAuthorizationSourceCode(i.getValueAsString());
                        break; //AuthorizationSourceCode
                    case 6687:
                        pd.setCardAcceptorIdentificationCodeMID(i.getValueAsString());
                        break; //CardAcceptorIdentificationCodeMID
                    case 6688:
                        pd.setCardAcceptorTerminalIdentification(i.getValueAsString());
                        break; //CardAcceptorTerminalIdentification
                    case 6662:
                        pd.setCardDataInputModeIndicator(i.getValueAsString());
                        // "A" marks both contactless and TC suppression, "M" only contactless, "C"
                        // and "F" only suppression; tag 6929 sets the same field but leaves both
                        // flags untouched.
                        lContactless = (i.getValueAsString().equals("A") || i.getValueAsString().equals("M"));
                        lEMV_TCSuppressed = (i.getValueAsString().equals("A") || i.getValueAsString().equals("C") || i.getValueAsString().equals("F"));
                        break;	//CardDataInputModeIndicator
                    case 6929:
                        pd.setCardDataInputModeIndicator(i.getValueAsString());
                        break;	//CardDataInputModeIndicator
                    case 0x1C05:
                        pd.setAuthorizationText(i.getValueAsString());
                        break;	//AuthorizationText
                    case 0x1A0A:	//DCC_ConversionRate
                        // Parse failures are swallowed, so a malformed value leaves the field as
                        // it was.
                        try {
                            pd.setDCC_ConversionRate(TNumbersFactory.createNumber(i.getValueAsString()));
                        } catch (Exception ex) {
                        }
                        break;
                    case 0x1A0B:	//DCC_CurrencyShortcut
                        try {
                            pd.setDCC_CurrencyShortcut(i.getValueAsString());
                        } catch (Exception ex) {
                        }
                        break;
                    case 0x1A0C: //DCC_CurrencyAmount
                        try {
                            lDCC_CurrencyAmount = TNumbersFactory.createNumber(i.getValueAsString());
                        } catch (Exception ex) {
                        }
                        break;
                    case 0x1C07:	//Wykładnik przeliczenia
                        // The exponent is applied only after the loop, so it does not matter
                        // whether this tag comes before or after the DCC amount.
                        lDCC_Currencyexponent = TTools.parseInt(i.getValueAsString(), 1);
                        break;
                    case 0x1A14: {
                        try {
                            // Commission arrives in hundredths and is divided by 100 to two
                            // decimals.
                            pd.setDCC_ConversionCommision(TNumbersFactory.createNumber(i.getValueAsString()).divideStd(TNumbersFactory.HUNDRED, 2));
                        } catch (Exception ex) {
                        }
                        break;	//DCC_ConversionCommision
                    }
                    case 0x1A15:
                        pd.setDCC_Statement(i.getValueAsString());
                        break; //DCC_Statement
                }
            }
        
        // The expiration date is always a fixed value parsed from a constant string, independent
        // of the response.
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMddHHmmss");
        try {
            pd.setDateExpiration(sdf.parse ("20000101120000"));
        } catch (ParseException e) {
        }
        
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");

        //Przeparsowanie daty z potwierdzenia
        try {
			// Six date digits plus six time digits fill the twelve characters of the pattern; if
			// either tag was missing the string is too short, parsing fails silently and the
			// transaction date stays unset.
			pd.setDateTimeTransaction(df.parse(lLocalTransactionDate + lLocalTransactionTime));
        } catch (ParseException e) {
        }

        //Rozszerzenie nazwy karty o oznaczenie transakcji zbliżeniowej
        if (lContactless) {
            // Done after the loop so the suffix is added whether the card name tag came before or
            // after the input mode tag.
            String lS = pd.getCardName();
            pd.setCardName(lS + " Contactless");
        }

        //Ustalenie waluty DCC
        if (lDCC_CurrencyAmount.isZero() == false) {
            try {
                // The raw amount is scaled by 10^exponent: 12345 with exponent 2 gives 123.45,
                // rounded to two decimals.
                pd.setDCC_CurrencyAmount(lDCC_CurrencyAmount.divideStd(TNumbersFactory.createNumber(Math.pow(10, lDCC_Currencyexponent)), 2));
            } catch (Exception ex) {
            }
        }

        // Cleared after the loop so it removes a TC set by either 40742 or 6921, whatever their
        // order.
        if (lEMV_TCSuppressed)
            pd.setEMV_TC("");

        // These fixed values overwrite anything the tags may have set.
        pd.setDCC_Service("FirstData");
        pd.setBatchNumber(0);
        pd.setCommercialCode(""); //CommercialCode
        pd.setResponseCode("");	//ResponseCode
    }

    /**
     * Funkcja zwracająca referencję na obiekt danych do wydruku potwierdzeń
     * @param cfgMascPAN czy zasłaniać numer PAN karty
     * @return referencja na obiekt potwierdzeń
     */
    public ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData(boolean cfgMascPAN) {
        // pd_out aliases pd, so masking below changes the stored object itself, not just the
        // returned view.
        TEFTPrintableData pd_out = pd;

        // Masking needs the config flag and applies only to card payments: not BLIK, not MOBILE,
        // and not a card name containing "BLIK" in any letter case.
        if ((pd.getAuthorizationMethod() != ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.BLIK) && (pd.getAuthorizationMethod() != ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.MOBILE) && (pd.getCardName().toUpperCase().contains("BLIK") == false) && cfgMascPAN) {
            String lPAN = pd_out.getPrimaryAccountNumber_Receipt();

            // A PAN of four characters or fewer is kept as is; longer ones keep their last four
            // characters and fill the rest of the original length with '*'.
            if (lPAN.length() > 4) {
                String lLast4Digits = lPAN.substring(lPAN.length() - 4);
                lPAN = TTools.strPadRight(lLast4Digits, lPAN.length(), '*');
            }
            pd_out.setPrimaryAccountNumber_Receipt(lPAN);
        }

        return pd_out;
    }
}
