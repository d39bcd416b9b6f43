package pl.com.galnolix.notfiscalsprinter;

import java.util.HashMap;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormatSaving;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.retail.currency.ICurrency;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Fabryka obsługi typowych drukarek stosowanych w sprzedaży detalicznej.
 */
public class TFactoryNotFiscalPrinter {

    /**
     * Zwraca obiekt od interfejsu IPrepaidPrinter.
     *
     * @param printer obiekt od interfejsu IDocumentPrinter
     * @param matrixPrinter obiekt typu TMatrixPrinter
     * @param formatPrepaid szablon wydruku na dużej drukarce
     * @param formatPrepaid57mm szablon wydruku na 57mm drukarce
     * @param matrixFormatPrepaid szablon wydruku na matrycówce
     * @param matrixFormatPrepaid57mm szablon wydruku na matrycówce 57mm
     * @param printCopyPrepaid true jeśli drukować dwie kopie do raportu
     * @param useMatrixPrinter true jeśli kod dostępu do doładowania wysyłać na
     * matrycową drukarkę
     * @param printCopy true jeśli drukować kopie zeneptru
     *
     * @return obiekt od interfejs IPrepaidPrinter
     */
    public static IPrepaidPrinter createPrinterPrepaid(
            IDocumentPrinter printer,
            TMatrixPrinter matrixPrinter,
            IDocumentFormat formatPrepaid,
            IDocumentFormat formatPrepaid57mm,
            TMatrixFormat matrixFormatPrepaid,
            TMatrixFormat matrixFormatPrepaid57mm,
            boolean printCopyPrepaid,
            boolean useMatrixPrinter,
            boolean printCopy) {
        
        // Parameters are passed straight through; choosing between matrix and document printers
        // and handling copies happens inside TNotFiscalPrepaidPrinter.
        return new TNotFiscalPrepaidPrinter(printer, matrixPrinter,
                formatPrepaid, formatPrepaid57mm,
                matrixFormatPrepaid, matrixFormatPrepaid57mm,
                printCopyPrepaid, useMatrixPrinter,
                printCopy);
    }

    /**
     * Zwraca obiekt od intrefejsu ICardPaymentPrinter drukujący zapłaty
     * kartami, czekami na drukarce paragonowej.
     *
     * @param printer obiekt od interfejsu IDocumentPrinter
     * @param matrixPrinter obiekt typu TMatrixPrinter
     * @param format szablon formatu na dużą drukarkę
     * @param matrixFormat szablon formatu matrycy
     * @param fitToPageWidth true jeśli dopasować wydruk do szerokości strony
     * @param useMatrixPrinter true jeśli wydruki na matrycówce
     * @return obiekt implementujący ICardPaymentPrinter
     */
    public static ICardPaymentPrinter createPrinterCardPayment(
            IDocumentPrinter printer,
            TMatrixPrinter matrixPrinter,
            IDocumentFormat format,
            TMatrixFormat matrixFormat,
            boolean fitToPageWidth,
            boolean useMatrixPrinter) {

        // Parameters are passed straight through, and the flags decide later which printer is
        // used.
        return new TNotFiscalCardPaymentPrinter(printer, matrixPrinter,
                format, matrixFormat, fitToPageWidth, useMatrixPrinter);
    }

    /**
     * Zwraca obiekt implementujący IFiskalPrinter do wydruków na drukarce
     * paragonowej.
     *
     * Wydruki nie fiskalne.
     *
     * @param printer obiekt implementujący interfas IDocumentPrinter
     * @param formats mapa szablonów wydruku dla wydruków niefiskalnych
     * @param showForeignCurrencies true jeśli wyświetlać waluty obce w wydruku
     * @param shopInfo obiekt typu IShopInfo z  danymi o sklepie
     * @return obiekt implementujący IFiscalPrinter
     */
    public static IFiscalPrinter createPrinterFiscalSystem(
            IDocumentPrinter printer,
            HashMap<String, IDocumentFormat> formats,
            boolean showForeignCurrencies,
            IShopInfo shopInfo) {
        
        // Builds the document-printer variant, using IDocumentFormat templates keyed by name.
        return new TNotFiscalFiscalPrinter(printer, formats, showForeignCurrencies, shopInfo);
    }

    /**
     * Zwraca obiekt implementujący IFiscalPrinter drukujący na drukarce
     * matrycowej z wykorzystaniem szablonów.
     *
     * @param printer obiekt typu TMatrixPrinter
     * @param formats mapa obiektów typu TMatrixFormat
     * @param shopInfo obiekt typu IShopInfo z  danymi o sklepie
     * @return obiekt implementujący IFiscalPrinter
     */
    public static IFiscalPrinter createPrinterFiscalMatrix(
            TMatrixPrinter printer,
            HashMap<String, TMatrixFormat> formats,
            IShopInfo shopInfo) {
        
        // Builds the matrix-printer variant; it takes no showForeignCurrencies argument.
        return new TNotFiscalFiscalPrinter(printer, formats, shopInfo);
    }

    /**
     * Zwraca format paragonu.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatBill() {
        // The format getters return getInstance() results, so repeated calls may share one format
        // object.
        return TPrintFormatBill.getInstance();
    }

    /**
     * Zwraca format paragonu dla drukarki 57 mm.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatBill57mm() {
        return TPrintFormatBill57mm.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla paragonów do
     * doładowań prepaid.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatPrepaid() {
        return TPrintFormatPrepaid.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla paragonów do
     * doładowań na drukarkach 57 mm.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatPrepaid57mm() {
        return TPrintFormatPrepaid57mm.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla paragonów z
     * przeprowadonych zapłat kartami i czekami.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatCardPayment() {
        return TPrintFormatCardPayment.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla paragonów do
     * wydruków potwierdzeń EFT na drukarkach 57 mm.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatCardPayment57mm() {
        return TPrintFormatCardPayment57mm.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla paragonu
     * potwierdzenia zwrotu pieniędzy do klienta.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatReceiptRefund() {
        return TPrintFormatReceiptRefund.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruku stanu
     * kasjerów.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatCashiersStatus() {
        return TPrintFormatCashiersStatus.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * faktury.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatInvoice() {
        return TPrintFormatInvoice.getInstance();
    }

    /**
     * Zwraca obiekt TMatrixFormat czytając szablon z pliku XML zasobu
     * o podanej nazwie.
     *
     * @param resourceName nazwa zasobu w jar
     * @return obiekt TMatrixFormat
     */
    public static TMatrixFormat createMatrixFormat(String resourceName) {
        try {
            // Templates are looked up as XML files under the formats package. The resource name is
            // given without the ".xml" extension, for example "abc" is read from formats/abc.xml.
            return TMatrixFormatSaving.readFormatFromFile("/pl/com/galnolix/notfiscalsprinter/formats/" + resourceName + ".xml");
        } catch (EDocumentPrintingException ex) {
            // A missing or unreadable template is turned into an unchecked exception, and the
            // cause is not kept.
            throw new RuntimeException("Brak pliku " + resourceName + ".xml w repozytorium");
        }
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat czytając szablon z
     * pliku XML zasobu o podanej nazwie.
     *
     * @param resourceName nazwa zasobu w jar
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormat(String resourceName) {
        try {
            // Uses the same path rule as createMatrixFormat, but reads a document format rather
            // than a matrix one.
            return TDocumentFormatFactory.readFormatFromFile("/pl/com/galnolix/notfiscalsprinter/formats/" + resourceName + ".xml");
        } catch (EDocumentPrintingException ex) {
            // As above, any read error is reported as a missing file, and the original exception
            // is dropped.
            throw new RuntimeException("Brak pliku " + resourceName + ".xml w repozytorium");
        }
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * korygujących fakturę.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatRefundInvoice() {
        return TPrintFormatRefundInvoice.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * faktury na drukarce 57 mm.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatInvoice57mm() {
        return TPrintFormatInvoice57mm.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * raportu WZ.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatWZ() {
        return TPrintFormatWZ.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * raportu RW.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatRW() {
        return TPrintFormatRW.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * przyjęcia opakowań.
     *
     * @param formatFileName nazwa pliku xml ze sformatowaniem wydruku
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatPrzyjOpak(String formatFileName) {
        // The printed document depends on the XML file name passed in by the caller.
        return TPrintFormatDokLojalPts.getInstancePrzyjOpak(formatFileName);
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * wydania prezentów.
     *
     * @param formatFileName nazwa pliku xml ze sformatowaniem wydruku
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatWydPrez(String formatFileName) {
        return TPrintFormatDokLojalPts.getInstanceWydPrez(formatFileName);
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków not
     * winietki.
     *
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatNotaWinietki() {
        return TPrintFormatVignetteNote.getInstance();
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * przekazu gotówki.
     *
     * @param currency waluta
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatCashTransfer(ICurrency currency) {
        // The format for a currency and the format for a kind come from two separate getInstance
        // overloads.
        return TPrintFormatCashTransfer.getInstance(currency);
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentFormat dla wydruków
     * przekazu gotówki.
     *
     * @param kind rodzaj przekazu
     * @return obiekt implementujący interfejs IDocumentFormat
     */
    public static IDocumentFormat createPrintFormatCashTransfer(int kind) {
        return TPrintFormatCashTransfer.getInstance(kind);
    }

    /**
     * Zwraca obiekt implementujący interfejs IDocumentPrintData dla wydruków
     * wypłat/wpłat.
     *
     * @return obiekt implementujący interfejs IDocumentPrintData
     */
    public static IDocumentPrintData createAdapterFiscalCashInOut(
            IShopInfo shopInfo,
            IFiscalPrinter.IFPOperator operatorInfo,
            String posName,
            INumber number,
            String headerCashIn,
            String headerCashOut,
            String comment,
            boolean cashIn,
            String optionPrint,
            boolean printLocPointer) {

        // Only forwards its arguments; their meaning is set by TAdapterCardPayment's sibling
        // TAdapterFiscalCashInOut.
        return new TAdapterFiscalCashInOut(
                shopInfo,
                operatorInfo,
                posName,
                number,
                headerCashIn,
                headerCashOut,
                comment,
                cashIn,
                optionPrint,
                printLocPointer);
    }
}
