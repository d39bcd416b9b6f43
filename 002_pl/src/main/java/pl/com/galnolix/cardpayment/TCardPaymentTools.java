/*
 * Static helpers used around a card payment. processCashback asks the operator, through the visual
 * listener, whether to pay out cash and how much. The print overloads turn a PRINT_MODE into a
 * sequence of original and copy printouts. Plain text tickets go through printCardPaymentDocument,
 * with null or empty arrays skipped. Structured EFT data is routed by PRINT_TYPE to the printer's
 * matching report method, with a flag telling it whether it is printing the copy. In SCO mode the
 * structured overloads send the original to the separate SCO printer and the copy to the main one.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_TYPE;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.firstdata.TFirstDataPrintableData;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa udostępnia narzędzia do obsługi płatności kartą,
 * w tym CashBack i drukowanie wydruków
 */
public class TCardPaymentTools {

    /**
     * Metoda obsługująca CashBack
     * @param aVisual
     * @param aEditor
     * @param aCardPaymentCashbackAllowed
     * @return 
     */
    public static INumber processCashback(ICardPaymentVisualEditorListener aVisual,
            ICardPaymentEditor aEditor, boolean aCardPaymentCashbackAllowed ) {
        // null is returned in every case where no cashback is taken: not allowed, not a sale, a
        // manual sale, the operator answering no, or the amount dialog ending in Cancel or null.
        INumber lCashbackAmount = null;

        // Zapytaj, czy klient chce wypłaty gotówki
        if (aCardPaymentCashbackAllowed
                && aEditor.getDirection() == CP_Direction.CPD_Sale
                && !aEditor.getManualSale()
                && aVisual.getYesNo( Messages.getInstance().getString(
                        "TCardPaymentTools.Czy_zaplata_z_wyplata_gotowki_CashBack" ) ) ) { //$NON-NLS-1$ 
            // Reached only when cashback is allowed, the direction is a sale, the sale is not
            // manual and the operator confirmed. The && chain short-circuits, so the yes/no
            // question is shown only when the first three conditions hold.
            IVEExtInfo lExtInfo = null;
            // The amount dialog is repeated until it returns Ok, Cancel or Yes, or returns null;
            // any other dialog result shows it again.
            do {
                lExtInfo = aVisual.getExtInfo(
                        EVEDialogType.OkCancel, // Przyciski
                        Messages.getInstance().getString(
                                "TCardPaymentTools.Platnosc_karta" ), // Tytuł //$NON-NLS-1$
                        Messages.getInstance().getString(
                                "TCardPaymentTools.Podaj_kwote_wyplaty_CashBack" ), // Pytanie //$NON-NLS-1$
                        EVEInputMode.Amount, // Tryb wprowadzania
                        7,
                        30,
                        EVEAuthorityLevel.OPERATOR, // Poziom uprawnień
                        null
                );
            } while (lExtInfo != null
                    && lExtInfo.getDialogResult() != EVEDialogResult.Ok
                    && lExtInfo.getDialogResult() != EVEDialogResult.Cancel
                    && lExtInfo.getDialogResult() != EVEDialogResult.Yes);

            // Ok and Yes both accept the entered text, which TNumbersFactory turns into the
            // amount; Cancel or null leaves the result null.
            if (lExtInfo != null
                    && (lExtInfo.getDialogResult() == EVEDialogResult.Ok || lExtInfo.getDialogResult() == EVEDialogResult.Yes))
                lCashbackAmount = TNumbersFactory.createNumber( lExtInfo.getResultText() );
        }
        return lCashbackAmount;
    }

    /**
     * Drukowanie dokumentów z opcjami types
     * @param aPrintMode
     * @param aPrinter
     * @param aPrnTicket
     * @param aPrnTicketCopy
     * @param aVisual
     * @throws ECardPaymentPrinterException
     */
    public static void print( 
            PRINT_MODE aPrintMode, 
            ICardPaymentPrinter aPrinter, 
            String aPrnTicket[],
            String aPrnTicketCopy[], 
            ICardPaymentVisualEditorListener aVisual ) throws ECardPaymentPrinterException {
        
        // Modes not listed here, such as NONE, print nothing. The private print skips null or
        // empty arrays, so ORIGINAL_AND_COPY with no copy text prints just the original.
        if (aPrintMode == PRINT_MODE.ORIGINAL_AND_COPY) {
            print(aPrinter, aPrnTicket);
            print(aPrinter, aPrnTicketCopy);
        } else if (aPrintMode == PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY) {
            print(aPrinter, aPrnTicket);
            // The operator is asked about a copy only when there is copy text to print.
            if (aPrnTicketCopy != null && aPrnTicketCopy.length > 0 ){
                if ( aVisual.getYesNo( Messages.getInstance().getString( "TCardPaymentTools.Czy_drukowac_kopie" ) ) ) //$NON-NLS-1$
                    print(aPrinter, aPrnTicketCopy);
            }
        } else if (aPrintMode == PRINT_MODE.ORGINAL_ONLY) {
            print(aPrinter, aPrnTicket);
        } else if (aPrintMode == PRINT_MODE.SCO) {
            // SCO prints original and copy on the same printer, the same as ORIGINAL_AND_COPY for
            // text tickets.
            print(aPrinter, aPrnTicket);
            print(aPrinter, aPrnTicketCopy);
        }
    }
    /**
     * Single-ticket variant: NONE prints nothing, and every other mode prints the ticket once,
     * with no copy and no question.
     */
    public static void print(
            PRINT_MODE aPrintMode, 
            ICardPaymentPrinter aPrinter, 
            String aPrnTicket[]
            ) throws ECardPaymentPrinterException{
        
        if ( aPrintMode == PRINT_MODE.NONE  ) {
             // Zignoruj drukowanie dokumentu
            return;
        }

        if ( aPrnTicket != null && aPrnTicket.length > 0  ) {
            // Tryb wydrukuj zawsze
            aPrinter.printCardPaymentDocument(aPrnTicket, null);
        }
    }

    /**
     * Drukowanie dokumentu tekstowego
     * @param aPrinter
     * @param aTransactionEFTData
     * @throws ECardPaymentPrinterException
     */
    private static void print(
            ICardPaymentPrinter aPrinter, 
            String aTransactionEFTData[]
            ) throws ECardPaymentPrinterException {
        
        // Null or empty ticket arrays are skipped without error, and the second argument of
        // printCardPaymentDocument is always null here.
        if ( aTransactionEFTData != null && aTransactionEFTData.length > 0 ) {
            // Tryb wydrukuj zawsze
            aPrinter.printCardPaymentDocument(aTransactionEFTData, null );
        }
    }

    /**
     * 
     * @param aPrintMode
     * @param aRTType
     * @param aPrinter
     * @param aScoPrinter
     * @param aTransactionEFTData
     * @param aVisual
     * @throws ECardPaymentPrinterException
     */
    public static void print(
            PRINT_MODE aPrintMode,
            PRINT_TYPE aRTType,
            ICardPaymentPrinter aPrinter,
            ICardPaymentPrinter aScoPrinter,
            IEFTPrintableData aTransactionEFTData,
            ICardPaymentVisualEditorListener aVisual
            ) throws ECardPaymentPrinterException {
        // Each branch calls the PRINT_TYPE dispatcher with the same data object, differing only in
        // the copy flag; modes outside these four print nothing.
        if (aPrintMode == PRINT_MODE.ORIGINAL_AND_COPY) {
            print(aRTType, aPrinter, aTransactionEFTData, false);
            print(aRTType, aPrinter, aTransactionEFTData, true);
        } else if (aPrintMode == PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY) {
            print(aRTType, aPrinter, aTransactionEFTData, false);
            // Unlike the text-ticket overload, the copy question is asked without checking the
            // data first, since there is no array to test.
            if (aVisual.getYesNo( Messages.getInstance().getString( "TCardPaymentTools.Czy_drukowac_kopie" ) ) ){ //$NON-NLS-1$
                print(aRTType, aPrinter, aTransactionEFTData, true);
            }
        } else if (aPrintMode == PRINT_MODE.ORGINAL_ONLY) {
            print(aRTType, aPrinter, aTransactionEFTData, false);
        } else if (aPrintMode == PRINT_MODE.SCO) {
            // The original goes to the SCO printer and the copy to the main printer; aScoPrinter
            // is used only in this mode.
            print(aRTType, aScoPrinter, aTransactionEFTData, false);
            print(aRTType, aPrinter, aTransactionEFTData, true);
        }
    }

    /**
     * Obsługa (wydrukuj) RTAS, RTAP
     * @param aPrintMode
     * @param aType
     * @param aPrinter
     * @param aScoPrinter
     * @param aData
     * @param aVisual
     * @throws ECardPaymentPrinterException
     */
    public static void print(//
            PRINT_MODE aPrintMode, //
            PRINT_TYPE aType, //
            ICardPaymentPrinter aPrinter, //
            ICardPaymentPrinter aScoPrinter, //
            TFirstDataPrintableData aData, //
            ICardPaymentVisualEditorListener aVisual //
            ) throws ECardPaymentPrinterException {
        // getObjectAsPrintableData is called once per printout with the copy flag, so the original
        // and the copy can be built as different data objects. The same flag is then passed on to
        // the printer.
        if (aPrintMode == PRINT_MODE.ORIGINAL_AND_COPY) {
            print(aType, aPrinter, aData.getObjectAsPrintableData(false), false);
            print(aType, aPrinter, aData.getObjectAsPrintableData(true), true);
        } else if (aPrintMode == PRINT_MODE.ORIGINAL_AND_ASK_FOR_COPY) {
            print(aType, aPrinter, aData.getObjectAsPrintableData(false), false);
            if (aVisual.getYesNo( Messages.getInstance().getString( "TCardPaymentTools.Czy_drukowac_kopie" ) ) ){ //$NON-NLS-1$
                print(aType, aPrinter, aData.getObjectAsPrintableData(true), true);
            }
        } else if (aPrintMode == PRINT_MODE.ORGINAL_ONLY) {
            print(aType, aPrinter, aData.getObjectAsPrintableData(false), false);
        } else if (aPrintMode == PRINT_MODE.SCO) {
            print(aType, aScoPrinter, aData.getObjectAsPrintableData(false), false);
            print(aType, aPrinter, aData.getObjectAsPrintableData(true), true);
        }
    }

    /**
     * Obsługa (wydrukuj) RTAS, RTAP
     * @param aType
     * @param aPrinter
     * @param aData
     * @param aIsCopy
     * @throws ECardPaymentPrinterException
     */
    public static void print(//
            PRINT_TYPE aType, //
            ICardPaymentPrinter aPrinter, //
            IEFTPrintableData aData, //
            boolean aIsCopy)//
            throws ECardPaymentPrinterException {
        // A null aType throws NullPointerException from the switch, and a type without a case
        // falls to default and prints nothing.
        switch (aType) {
        case SIGNATURE: // RTAS - Raport z transakcji
                        // autoryzowanej podpisem
            aPrinter.printRTAS(aData, aIsCopy);
            break;
        case PIN: // RTAP - Raport z transakcji autoryzowanej PINem
            aPrinter.printRTAP(aData, aIsCopy);
            break;
        case NON_APPROVAL: // RTAN - Raport z transakcji błędnej 
                           //(odrzucenie, autoryzacja nieudana)
            aPrinter.printRTAN(aData, aIsCopy);
            break;
        case CANCEL: // RTC - Raport z potwierdzenia anulowania
            aPrinter.printRTC(aData, aIsCopy);
            break;
        case DECLINE: // RTD - Raport z transakcji odrzuconej
            aPrinter.printRTD(aData, aIsCopy);
            break;
        case ERROR: // RTE - Raport z transakcji zrealizowanej z błędem
            aPrinter.printRTE(aData, aIsCopy);
            break;
        default:
            break;
        }
    }
}
