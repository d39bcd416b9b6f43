/*
 * Static helpers for the cashier-facing steps of a voucher sale. The prompt helpers ask for a
 * product code, a price, or a choice from a product list through the visual editor listener. Each
 * prompt turns a CANCEL answer into EPrepaidException, so the caller's operation is aborted.
 * printEVouchers prints the customer receipt and then the merchant copy through printEVoucher,
 * whose loop repeats a failed print until it succeeds or the cashier declines another try.
 */
package pl.com.galnolix.prepaid.devices.epay;

import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Komunikacja z serwisem ePay - narzędzia pomocnicze.
 */
public class EEPayTools {
	
	/**
	 * Pobieranie kodu produktu ePay od kasjera.
	 */
	protected static String getProductCode(IPrepaidVisualEditorListener visualEditorListener) throws EPrepaidException {
		IPrepaidVisualEditorListener.IEditAnswer answer;
		answer = visualEditorListener.getAnswerText("Podaj kod produktu", false);
		if (answer.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL)
			throw new EPrepaidException("Anulowano podczas podawania kodu produktu");
		// The answer text is returned as entered, with no format or emptiness check.
		return answer.getAsText();
	}

	/**
	 * Pobieranie ceny eVouchera od kasjera.
	 */
	protected static INumber getProductPrice(IPrepaidVisualEditorListener visualEditorListener, TEPayProductList.TEPayProduct product) throws EPrepaidException {
		IPrepaidVisualEditorListener.IEditAnswer answer;
		String question = "Podaj cenę produktu";
		if (product != null) {
			// Nazwa produktu i dozwolony zakres ceny w pytaniu
			question+="\n"+product.getTitle();
			// Each amount is formatted with two decimals and passed to strPadRight with width 10
			// and a space fill, so the two range lines line up.
			question+="\nWartość minimalna: "+TTools.strPadRight(product.getMinValue().toStringFormatted("0.00"), 10, ' ');
			question+="\nWartość maksymalna:"+TTools.strPadRight(product.getMaxValue().toStringFormatted("0.00"), 10, ' ');
		}
		answer = visualEditorListener.getAnswerNumber(question, false);
		if (answer.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL)
			throw new EPrepaidException("Anulowano podczas podawania ceny produktu");
		// The number is returned without checking it against the product's minimum or maximum; the
		// range is only shown in the question.
		return answer.getAsNumber();
	}
	
	/**
	 * Wybieranie produktu ePay z listy przez kasjera.
	 *
	 * @param productList lista produktów
	 * @return wybrany produkt lub null, gdy lista jest pusta
	 */
	protected static TEPayProductList.TEPayProduct getProduct(IPrepaidVisualEditorListener visualEditorListener, List<TEPayProductList.TEPayProduct> productList) throws EPrepaidException {
		IPrepaidVisualEditorListener.IEditAnswer answer;
		TEPayProductList.TEPayProduct product = null;	
		// For an empty list the cashier is not asked at all and null is returned, so callers must
		// handle null.
		if (!productList.isEmpty()) {
			// Pobieranie kodu produktu z listy
			String[] names = new String[productList.size()];
			for (int i=0; i<productList.size(); i++) {
				// A zero value adds no amount to the label. For example, title Topup, value 10 and
				// code ABC give the label "Topup 10.00 [ABC]".
				String suffix = productList.get(i).getValue().isZero() ? "" : " "+productList.get(i).getValue().toStringFormatted("0.00");
				names[i] = productList.get(i).getTitle()+suffix+" ["+productList.get(i).getProduct()+"]";
			}
			answer = visualEditorListener.selectItem("Wybierz produkt", names);
			if (answer.getAnswer()==IPrepaidVisualEditorListener.EditAnswer.CANCEL)
				throw new EPrepaidException("Anulowano podczas wybierania produktu");
			String s = answer.getAsText();
			// Recovers the product code from the chosen label: it takes the text from two
			// characters after the first " [" up to, but not including, the last character. "Topup
			// 10.00 [ABC]" yields ABC.
			s = s.substring(s.indexOf(" [")+2, s.length()-1);
			System.out.println(s);
			// The loop has no break, so when codes repeat the last match is kept; if nothing
			// matches, null is returned.
			for (TEPayProductList.TEPayProduct p : productList) {
				if (s.equals(p.getProduct())) {
					product = p;
				}
			}
		}
		return product;
	}

	/**
	 * Drukowanie pokwitowań po sprzedaży eVouchera
	 *
	 * @param eVoucher obiekt eVouchera
	 */
	protected static void printEVouchers(TEPayEVoucher eVoucher, IPrepaidVisualAcceptanceListener visualListener, IEventJournal logEvent, IPrepaidPrinter printer){
		// A voucher that was not processed produces no prints and no prompts.
		if (!eVoucher.isProcessed())
			return;
		// Drukowanie pokwitowania 
		visualListener.showMessage("\"ePay\" - drukowanie pokwitowań...");
		try {
			printEVoucher(printer, eVoucher.getReceiptCustomer(), eVoucher.getCustomerEAN13(), visualListener);
		} catch (EPrepaidPrinterException e) {
			logEvent.logEvent(Level.SEVERE, "Błąd przy próbie wydruku oryginału  pokwitowania.", e);
			visualListener.waitForOk("Uwaga!!! Nie udało się wydrukować pokwitowania");
		}
		// Waits for the cashier before the merchant copy, so the customer receipt can be torn off
		// first.
		visualListener.waitForOk("\"ePay\": Oderwij wydruk dla klienta");

		// Drukowanie kopii pokwitowania 
		try {
			printEVoucher(printer, eVoucher.getReceiptMerchant(), eVoucher.getMerchantEAN13(), visualListener);
		} catch (EPrepaidPrinterException e) {
			// A failed merchant copy is only logged; the cashier gets no prompt.
			logEvent.logEvent(Level.SEVERE, "Błąd przy próbie wydruku kopii pokwitowania.", e);
		}
	}

	/**
	 * Drukowanie eVouchera, z możliwością ponowienia po błędzie.
	 */
	protected static void printEVoucher(IPrepaidPrinter printer, String[] textLines, String ean13, IPrepaidVisualAcceptanceListener acceptLisener) throws EPrepaidPrinterException {
		// Any Throwable from the printer leads to a yes/no question. Yes starts another attempt.
		// No throws EPrepaidPrinterException with the original error as its cause.
		while (true) {
			acceptLisener.showMessage("Trwa wydruk pokwitowania...");
			try {
				printer.printEVoucher(textLines, ean13);
				return;
			} catch (Throwable e) {
				if (!acceptLisener.getYesNo("Błąd podczas wydruku.\n"+e.getMessage()+"\n\nCzy powtórzyć próbę?"))
					throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania", e);
			}
		}
	}
}
