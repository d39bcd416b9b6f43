/*
 * Presents an EFT card payment receipt as printable document data for one of six form types chosen
 * at construction. getField resolves each named text from the wrapped IEFTPrintableData, and the
 * header text depends on the form type. getSectionRepetitionY decides per form type which sections
 * print, and shows each EMV section only when its value is non-empty. Repeated fields are not
 * used, so getFieldRepeatable only echoes the name with a "$" prefix.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.Calendar;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adapta ICardPaymentPrinter.IEFTPrintableData do IDocumentPrintData, żeby można było go wydrukować.
 * <p/>
 * The class TAdapterCardPayment is an adapter that allows printing an
 * <code>ICardPaymentPrinter.IEFTPrintableData</code> object as IDocumentPrintData.
 *
 */
final class TAdapterCardPayment implements IDocumentPrintData {

    /**
     * Form type chosen by the caller. The first three constants share the transaction heading and
     * the last three the cancellation heading, and each constant selects its own set of sections
     * in getSectionRepetitionY.
     */
    enum ECardPaymentPrintType {
        pt_RTAS,
        pt_RTAP,
        pt_RTAN,
        pt_RTC,
        pt_RTD,
        pt_RTE;
    }
    /**
     * Source of all receipt values, read again on each field lookup.
     */
    private final ICardPaymentPrinter.IEFTPrintableData printable;
    private final ECardPaymentPrintType type;
    /**
     * True prints "KOPIA" for uf_Copy, false prints "ORYGINAŁ".
     */
    private final boolean copy;

    /**
     * Konstruktor adaptera.
     *
     * @param printable obiekt drukowalny
     * @param type      typ wydrukowanego formularza
     * @param copy      czy wydruk ma mieć napis KOPIA?
     */
    TAdapterCardPayment(ICardPaymentPrinter.IEFTPrintableData printable, ECardPaymentPrintType type, boolean copy) {
        this.printable = printable;
        this.type = type;
        this.copy = copy;
    }

    @Override
    public String getField(String section, String name) {
        // Section is ignored; fields are matched by name only, and the first match wins.
        if (name.equals("uf_Header")) {
            switch (type) {
            case pt_RTAP:
            case pt_RTAS:
            case pt_RTAN:
                return "POTWIERDZENIE TRANSAKCJI";
            case pt_RTC:
            case pt_RTD:
            case pt_RTE:
                return "POTWIERDZENIE UNIEWAŻNIENIA";
            default:
                // None of the six constants reaches this branch, since all of them are listed
                // above.
                return "POKWITOWANIE";
            }
        }
        if (name.equals("uf_Copy")) {
            if (copy) {
                return "KOPIA";
            } else {
                return "ORYGINAŁ";
            }
        }
        if (name.equals("uf_ShopName")) {
            return printable.getPOSShopInfo().getName();
        }
        if (name.equals("uf_ShopAddress1")) {
            return printable.getPOSShopInfo().getUlicaDomLokal();
        }
        if (name.equals("uf_ShopAddress2")) {
            return printable.getPOSShopInfo().getMiastoPoczta();
        }
        if (name.equals("uf_DateTimeTransaction")) {
            // Prints the transaction time as an ISO date followed by 24-hour hour:minute, without
            // seconds.
            return String.format("%1$tF %1$tR", printable.getDateTimeTransaction());
        }
        if (name.equals("uf_Tid")) {
            return printable.getCardAcceptorTerminalIdentification();
        }
        if (name.equals("uf_Mid")) {
            return printable.getCardAcceptorIdentificationCodeMID();
        }
        if (name.equals("uf_POSCashierName")) {
            return printable.getPOSCashierName();
        }
        if (name.equals("uf_POSNumber")) {
            return String.valueOf(printable.getPOSNumber());
        }
        if (name.equals("uf_POSTransactionNumber")) {
            return String.valueOf(printable.getPOSTransactionNumber());
        }
        if (name.equals("uf_TransactionNumber")) return String.valueOf(printable.getTransactionNumber());
        if (name.equals("uf_BatchNumber")) {
            return String.valueOf(printable.getBatchNumber());
        }
        if (name.equals("uf_CardName")) {
            return printable.getCardName();
        }
        if (name.equals("uf_CardDataInputModeIndicator")) {
            // Indicator codes here and below are wrapped in parentheses.
            return "(" + printable.getCardDataInputModeIndicator() + ")";
        }
        if (name.equals("uf_PrimaryAccountNumber")) {
            return printable.getPrimaryAccountNumber_Receipt();
        }
        if (name.equals("uf_DateExpiration")) {
            if (String.format("%02d", printable.getDateExpiration().get(Calendar.YEAR) % 100).equals("00")) {
                return "**/**";
            } else {
                return String.format("%1$tm/%1$ty", printable.getDateExpiration());
            }
        }
        if (name.equals("uf_SaleRefund")) {
            // Only the exact code "R" counts as a refund; any other code, including an empty one,
            // gets the sale label, and a null type would throw.
            if (printable.getTransactionType().equals("R")) {
                return "ZWROT:";
            } else {
                return "SPRZEDAŻ:";
            }
        }
        if (name.equals("uf_AmountTransaction")) {
            // The amount is taken as hundredths and divided by 100 to two decimals, so 12345 is
            // printed as "123.45 zł".
            INumber number = TNumbersFactory.createNumber(printable.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
            return number.toStringFormatted("0.00") + " zł";
        }
        if (name.equals("uf_ApprovalCode")) {
            return printable.getApprovalCode();
        }
        if (name.equals("uf_AuthorizationSourceCode")) {
            return "(" + printable.getAuthorizationSourceCode() + ")";
        }
        if (name.equals("uf_CardHolderVerificationIndicator")) {
            return "(" + printable.getCardHolderVerificationIndicator() + ")";
        }
        if (name.equals("uf_STAN")) {
            // A STAN of -1 marks no value and prints as an empty string; any other number is
            // printed as is.
            return (printable.getSTAN() == -1
                    ? ""
                    : String.valueOf(printable.getSTAN()));
        }
        if (name.equals("uf_MessageReceipt")) return printable.getMessageReceipt();
        if (name.equals("uf_ResponseCode")) return printable.getResponseCode();
        // algorytm drukowania komunikatów EMV
        if (name.equals("uf_EMV_AID")) return printable.getEMV_AID();
        if (name.equals("uf_EMV_TC")) return printable.getEMV_TC();
        if (name.equals("uf_EMV_AAC")) return printable.getEMV_AAC();
        if (name.equals("uf_EMV_ARQC")) return printable.getEMV_ARQC();
        // A null or empty authorization text falls back to the "PODPIS NIEWYMAGANY" notice.
        if (name.equals("uf_AuthorizationText")) return (printable.getAuthorizationText()!=null && printable.getAuthorizationText().length()>0) ? printable.getAuthorizationText() : "PODPIS NIEWYMAGANY";
        // Unknown names return "@" plus the name.
        return "@" + name;
    }

    @Override
    public String getFieldRepeatable(String section, int row, int column, String name) {
        return "$" + name;
    }

    @Override
    public int getSectionRepetitionY(String section) {
        // Bitmaps and header print once for every form type.
        if(section.equals("ds_Bitmaps"  )) return 1;
        if(section.equals("ds_Header"   )) return 1;
        // Each case returns 1 only for its own sections and then breaks to the shared checks
        // below. For example, ds_PinApproval prints for pt_RTAP but gets 0 under pt_RTAS, which
        // uses ds_SignatureApproval instead.
        switch(type) {
               case pt_RTAP:
                    if(section.equals("ds_CardInfo"     )) return 1;
                    if(section.equals("ds_SaleRefund"   )) return 1;
                    if(section.equals("ds_PinApproval"  )) return 1;
                    if(section.equals("ds_Authoriz"     )) return 1;
                    break;
               case pt_RTAS:
                    if(section.equals("ds_CardInfo"     )) return 1;
                    if(section.equals("ds_SaleRefund"   )) return 1;
                    if(section.equals("ds_SignatureApproval"  )) return 1;
                    if(section.equals("ds_Authoriz"     )) return 1;
                    break;
               case pt_RTAN:
                    if(section.equals("ds_CardInfo"     )) return 1;
                    if(section.equals("ds_SaleRefund"   )) return 1;
                    if(section.equals("ds_NoApproval"   )) return 1;
                    if(section.equals("ds_Authoriz"     )) return 1;
                    break;
               case pt_RTC:
                    if(section.equals("ds_CardInfo"     )) return 1;
                    if(section.equals("ds_SaleRefund"   )) return 1;
                    if(section.equals("ds_RTC"          )) return 1;
                    break;
               // pt_RTD and pt_RTE show no card-info or sale sections, only their own section.
               case pt_RTD:
                    if(section.equals("ds_RTD"          )) return 1;
                    break;
               case pt_RTE:
                    if(section.equals("ds_RTE"          )) return 1;
                    break;
        }

        // EMV
        if (section.equals("ds_EMV_AID"  )) { if (printable.getEMV_AID ().length() == 0) return 0; else return 1;}
        if (section.equals("ds_EMV_TC"   )) { if (printable.getEMV_TC  ().length() == 0) return 0; else return 1;}
        if (section.equals("ds_EMV_AAC"  )) { if (printable.getEMV_AAC ().length() == 0) return 0; else return 1;}
        if (section.equals("ds_EMV_ARQC" )) { if (printable.getEMV_ARQC().length() == 0) return 0; else return 1;}
        if(section.equals("ds_Thanks")) return 1;
        // Any section not matched above is skipped, unlike the other adapters, which default to
        // one repetition.
        return 0;
    }

    @Override
    public int getSectionRepetitionX(String section) {
        return 1;

    }

    @Override
    public boolean isSubsectionVisible(String section) {
        return true;  // w ten sposób nie korzystamy
    }

    @Override
    public Image getImage(String section, String field) {
        return null;

    }
}
