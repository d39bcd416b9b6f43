/*
 * Static helpers for a BillBird payment flow that drive the operator dialog and receipt printing.
 * The catalog pickers narrow a product tree to selectable leaf entries and return the chosen one.
 * getReguiredParameters then asks for each catalog parameter not already supplied and turns the
 * answers into TransactionParameter values, and showProductInfoAndConfirm gets a final yes/no.
 * Amounts travel as strings in hundredths: parseAmount formats them for display, and the money
 * inputs strip the decimal point back out. The print methods print an original and then a customer
 * copy, each through a retry loop that asks the operator whether to try again.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.prepaid.devices.billbird2.client.Catalog;
import pl.com.galnolix.prepaid.devices.billbird2.client.Parameter;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductCatalogInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionParameter;
import pl.com.galnolix.prepaid.devices.billbird2.client.Value;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TBillBird2Tools {

	/**
	 * Free-text prompt. Cancelling throws EPrepaidException instead of returning, so the caller
	 * gets the answer text only when the operator confirmed it.
	 */
	protected static String getProductCode(IPrepaidVisualEditorListener userEditor) throws EPrepaidException {
		IPrepaidVisualEditorListener.IEditAnswer answer = userEditor.getAnswerText(
				"Podaj kod", false);
		if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
			throw new EPrepaidException("Anulowano podczas podawania numeru rachunku");
		}
		return answer.getAsText();
	}

	/**
	 * Offers the direct children of filteredCatalog that have no sub-catalog of their own, and
	 * returns the barcode parameter value of the chosen one. The choice is matched back by name,
	 * so with duplicate names the first listed entry wins. A null catalog, or an answer matching
	 * no name, ends in the "Brak produktów" exception rather than a null return.
	 */
	protected static String getPaySafeCardProductCode(IPrepaidVisualEditorListener userEditor, Catalog filteredCatalog) throws EPrepaidException {
		List<Catalog> productList = new ArrayList<Catalog>();
		
		if (filteredCatalog != null ) {
			for (Catalog product : filteredCatalog.getCatalog()) {
				if (product.getCatalog() != null && product.getCatalog().size() > 0) 
						continue;
				productList.add(product);
			}
			
			String[] productNames = new String[productList.size()];
			for(int i=0; i<productList.size(); i++)
					productNames[i] = productList.get(i).getName();
					
			IPrepaidVisualEditorListener.IEditAnswer answer = userEditor.selectItem(
					"Wybierz produkt", productNames);
			if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) 
				throw new EPrepaidException("Anulowano podczas wybierania produktu");
	
			for(Catalog product : productList)
				if (answer.getAsText().equals(product.getName())) return product.getParameters().getBarcode().getValue();
				
		}
			throw new EPrepaidException("Brak produktów");
	}

	/**
	 * Builds a flat pick list from the top-level catalogs and returns the chosen Catalog. It
	 * returns null when there are no catalogs or the answer matches no name.
	 */
	protected static Catalog getProductCatalog(IPrepaidVisualEditorListener userEditor, ProductCatalogInfo  pci) throws EPrepaidException {
		List<Catalog> productList = new ArrayList<Catalog>();
		
		if (pci.getCatalogs() != null ) {
			for (Catalog product : pci.getCatalogs().getCatalog()) {
				// pomijamy pewne produkty
					if (product.getName().equals("Doładowania") || product.getName().equals("Raporty")) continue;
					
					// PaySafeCard entries nested under "Wirtualne Karty" are added to the list
					// even if they have children of their own. The parent itself is then dropped
					// by the leaf check below, because it has children.
					if (product.getName().equals("Wirtualne Karty") && product.getCatalog() != null && product.getCatalog().size() > 0) {
						for(Catalog paySafeCardProduct : product.getCatalog()) {
							if (paySafeCardProduct.getName().equals("PaySafeCard")) {
								productList.add(paySafeCardProduct);
							}
						}
					}
					
					// Only leaf entries are selectable: any catalog that has sub-catalogs is
					// skipped.
					if (product.getCatalog() != null && product.getCatalog().size() > 0) 
						continue;
					
					productList.add(product);
				}
			
			String[] productNames = new String[productList.size()];
			for(int i=0; i<productList.size(); i++)
					productNames[i] = productList.get(i).getName();
				
			IPrepaidVisualEditorListener.IEditAnswer answer = userEditor.selectItem(
					"Wybierz produkt", productNames);
			if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) 
				throw new EPrepaidException("Anulowano podczas wybierania produktu");

			for(Catalog product : productList)
				if (answer.getAsText().equals(product.getName())) return product;
		}
		return null;
	}

	/**
	 * Prompts once for each parameter of the catalog whose name is not already in
	 * existingParameters, and returns only the newly gathered ones. The input branch is chosen in
	 * this order: a value list, then the IBAN name, then type N, then type M, else free text. A
	 * cancel on an optional parameter still adds the TransactionParameter with whatever value the
	 * answer carried.
	 */
	protected static List<TransactionParameter> getReguiredParameters(IPrepaidVisualEditorListener userEditor, 
			Catalog catalog, List<TransactionParameter> existingParameters, boolean required, String productCode, String newPayment) throws EPrepaidException {
		List<TransactionParameter> reguiredParametersList = new ArrayList<TransactionParameter>();
		
		// A null catalog yields an empty list, not null.
		if (catalog == null) return reguiredParametersList;
		
		if (catalog.getParameters() != null)
			for (Parameter p : catalog.getParameters().getParameter()) {
				if (checkIfExist(existingParameters, p.getName())) continue;
				
				String prompt = null;
				prompt="";
				boolean obligatoryParameter = false;
				// The required argument makes every parameter mandatory, whatever its own flag
				// says.
				if ((p.getRequired() != null && p.getRequired().equals("M")) || required) {
					obligatoryParameter = true;
					prompt +="PARAMETR WYMAGANY\n";
				}
		
				prompt += p.getLabel();

				if (verifyString(p.getFormat()))
					prompt+="\n"+"Format: "+p.getFormat();
				
	
				TransactionParameter tp = new TransactionParameter();
				tp.setName(p.getName());
	
				IPrepaidVisualEditorListener.IEditAnswer answer;
				if (p.getValuesList() != null) {
					String type = p.getType();
					List<Value> valuesList = p.getValuesList().getValueOption();
					String[] tabValueOptions = new String[valuesList.size()];
					// For money-type lists the options are shown as decimal amounts, e.g. "2500"
					// is displayed as "25.00".
					for(int i=0; i<valuesList.size(); i++) {
						if (p.getType() != null && p.getType().equals("M")) 
    						tabValueOptions[i] = parseAmount(valuesList.get(i).getValue());
                        else tabValueOptions[i] = valuesList.get(i).getValue();
                    }
					answer = userEditor.selectItem(prompt, tabValueOptions);
					// The chosen "25.00" is stored back as "2500" by dropping the dot.
					if (p.getType() != null && p.getType().equals("M"))
						tp.setValue(answer.getAsText().replace(".", ""));
					else tp.setValue(answer.getAsText());
				} else if(p.getType() != null && p.getName().equals("IBAN")) {
					answer = userEditor.getIBAN("Wprowadź numer rachunku bankowego");
					tp.setValue(TTools.strDelAnyOtherChar(answer.getAsText(), TTools.DIGITS));
					if (!TTools.checkNRB(answer.getAsText())) throw new EPrepaidException("Błędny numer rachunku bankowego");
				} else if(p.getType() != null && p.getType().equals("N")) {
					
					if (verifyString(p.getMinValue())) prompt+="\n"+"Wartość minimalna: "+p.getMinValue();
					if (verifyString(p.getMaxValue())) prompt+="\n"+"Wartość maksymalna: "+p.getMaxValue();
					
					answer = userEditor.getAnswerNumber(prompt, false);
					tp.setValue(answer.getAsNumber().toStringFormatted("0.").replace(".", ""));
				} else if (p.getType() != null && p.getType().equals("M")) {

					// When newPayment is "false" (in any case) and the parameter carries no error
					// text, the money parameter is neither asked for nor added to the result.
					if (verifyString(newPayment) && (newPayment.toLowerCase().equals("false")) && (p.getError().length() == 0)) continue;
					
					// kwota do wpłaty
					if (p.getName().toLowerCase().equals("amt"))
					{
						// productCode is mentioned in the prompt only for amt, but it is passed as
						// the editor's preset value for every money parameter.
						if (productCode != null) prompt+="\nWartość domyślna: "+productCode;
					}
					// Limits arrive in hundredths and are shown through parseAmount, so "500"
					// appears as "5.00".
					if (verifyString(p.getMinValue())) prompt+="\n"+"Wartość minimalna: "+parseAmount(p.getMinValue());
					if (verifyString(p.getMaxValue())) prompt+="\n"+"Wartość maksymalna: "+parseAmount(p.getMaxValue());
					answer = userEditor.getAnswerNumber(prompt, false, productCode);
					// Stored in hundredths: 12.5 formats as "12.50" and is stored as "1250".
					tp.setValue(answer.getAsNumber().toStringFormatted("0.00").replace(".", ""));
					
				} else {

					answer = userEditor.getAnswerText(
							prompt, false);
					tp.setValue(answer.getAsText());
				}
				
				// Cancel is checked only after the value has already been taken from the answer.
				// It aborts the whole collection only for mandatory parameters.
				if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
					if (obligatoryParameter == true)
						throw new EPrepaidException("Anulowano podczas podawania wymaganego parametru");
				}
			
				reguiredParametersList.add(tp);
			}

		return reguiredParametersList;
	}

	/**
	 * Trims and ignores case, so " Amt" and "AMT" count as the same name. A null list or a null
	 * name means not found.
	 */
	protected static boolean checkIfExist(List<TransactionParameter> transactionParameterList, String name) {
		
		if (transactionParameterList == null || name == null)
			return false;
		
		for (TransactionParameter tp : transactionParameterList)
			if (tp.getName().trim().toLowerCase().equals(name.trim().toLowerCase()))
				return true;
		
		return false;
	}

	/**
	 * Shows provider, product and amounts, and requires an explicit OK; any other answer throws.
	 * Service 3201 returns before any check, including the VAT check.
	 */
	protected static void showProductInfoAndConfirm(
			IPrepaidVisualEditorListener vel, ProductInfo productInfo) throws EPrepaidException {
		
		String prompt = null;
		prompt ="";
		
		// nie pokazujemy potwierdzenia dla usługi 3201
		if (productInfo.getServiceId() == 3201) 
				return;

		// rachunki z podatkiem nie są obsługiwane
		if (productInfo.getPriceVatPercentage() != null && !productInfo.getPriceVatPercentage().trim().toLowerCase().equals("0")) 
		{
			// Any VAT percentage other than exactly "0" after trimming rejects the bill, so "0.00"
			// is rejected as well.
			throw new EPrepaidException("Błąd! Rachunek z podatkiem.");
		}
		
		// dostawca usługi, nazwa produktu

		if (verifyString(productInfo.getServiceProviderName()) || verifyString(productInfo.getProductName()))
			prompt += "Dostawca usługi: "+productInfo.getServiceProviderName()+"\n";
		if (verifyString(productInfo.getProductName()))	
			prompt += "Nazwa produktu: "+productInfo.getProductName()+"\n";
		
		// kwota i prowizja
		if (!parseAmount(productInfo.getTotalAmount()).equals("0.00")) {
			// The amount block appears only when the total parses to a nonzero value. An
			// unparsable total reads as "0.00" and hides the block.
			if (verifyString(productInfo.getCommission()) || verifyString(productInfo.getAmount()))
				prompt += "Prowizja + Kwota: "+parseAmount(productInfo.getCommission())+" + "+parseAmount(productInfo.getAmount())+"\n";
			if (verifyString(productInfo.getTotalAmount()))
				prompt += "Kwota całkowota: "+parseAmount(productInfo.getTotalAmount())+"\n";
		}		
		
		prompt += "Czy kontynuować operację?";
		
		IPrepaidVisualEditorListener.IEditAnswer answer = vel.getAnswerYesNo(
				prompt
				);

		if (answer.getAnswer() != IPrepaidVisualEditorListener.EditAnswer.OK) {
			throw new EPrepaidException("Anulowano operację");
		}
	}

	/**
	 * True for any non-null, non-empty string. A whitespace-only string counts as present.
	 */
	protected static boolean verifyString(String stringValue) {
		if(stringValue == null || stringValue.length() <=0) return false;
		return true;
	}

	/**
	 * Converts an amount in hundredths to a two-decimal string, e.g. "1999" becomes "19.99". Any
	 * exception during parsing or division yields "0.00".
	 */
	protected static String parseAmount(String amount) {
		try {
			return TNumbersFactory.createNumber(amount).divideStd(TNumbersFactory.HUNDRED, 2).toStringFormatted("0.00");
		}  catch (Exception ex) {
			return "0.00";
		}
	}

	/**
	 * Prints nothing unless the item was processed. vdl is used here without a null check, so it
	 * must be supplied. A failed original is logged and holds the operator at a message, which
	 * shows the code when one exists. The customer copy is printed afterwards, and its failure is
	 * only logged.
	 */
	protected static void printPrepaids(TBillBird2ItemPrepaid prepaid, IPrepaidVisualAcceptanceListener vdl, IEventJournal pJournal, IPrepaidPrinter printer) {
				
		if (!prepaid.isProcessed())
			return;
		
		vdl.showMessage("\"BillBird\" - drukowanie pokwitowań...");
		try {
			printPrepaid(printer, prepaid.getOriginal(), vdl, false);
		} catch (EPrepaidPrinterException ex) {
			if (prepaid.getCode() == null) {
				pJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku oryginału  pokwitowania.", ex);
				vdl.waitForOk("Uwaga!!! Nie udało się wydrukować pokwitowania");
			} else {
				pJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku oryginału  pokwitowania. TELEKOD: " + prepaid.getCode(), ex);
				vdl.waitForOk("Uwaga!!! Nie udało się wydrukować TELEKODU!\n\nOdpisz TELEKOD: " + prepaid.getCode());
			}
		}
		
		// Runs even after a failed original, so the copy is still attempted.
		vdl.waitForOk("\"BillBird\": Oderwij wydruk dla klienta");
		try {
			printPrepaid(printer, prepaid.getCopy(), vdl, true);
		} catch (EPrepaidPrinterException ex) {    		
			pJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku kopii pokwitowania.", ex);
		}
	}
			
	/**
	 * Same flow as printPrepaids, but it tolerates a null vdl. A bill that carries a prepaid
	 * prints the prepaid's printable data instead of its own.
	 */
	protected static void printBills(TBillBird2ItemBill bill, IPrepaidVisualAcceptanceListener vdl, IEventJournal pJournal, IPrepaidPrinter printer) {
		
		if (!bill.isProcessed())
			return;
		
		if (vdl != null)
			vdl.showMessage("\"BillBird\" - drukowanie pokwitowań...");
		
		try {
			if (bill.getPrepaid() != null)
				printPrepaid(printer, bill.getPrepaid().getOriginal(), vdl, false);
			else
				printBill(printer, bill.getOriginal(), vdl, false);
				
			
		} catch (EPrepaidPrinterException ex) {
			pJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku oryginału pokwitowania.", ex);
			if (vdl != null) 
				vdl.waitForOk("Uwaga!!! Nie udało się wydrukować pokwitowania");
		}
		
		if (vdl != null) 
			vdl.waitForOk("\"BillBird\": Oderwij wydruk dla klienta");
		
		// The second print is made only for ACCEPT_BILL headers; other header types get just the
		// original.
		if (bill.getHeaderType() == IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
			try {
				if (bill.getPrepaid() != null)
					printPrepaid(printer, bill.getPrepaid().getCopy(), vdl, true);
				else
					printBill(printer, bill.getCopy(), vdl, true);
			} catch (EPrepaidPrinterException ex) {    		
				pJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku kopii pokwitowania.", ex);
			}    		
		}
	}
	
	
	/**
	 * Retries until the print succeeds or the operator declines, with no limit on attempts.
	 * Without vdl there is nobody to ask, so the first failure is wrapped and thrown. Any
	 * Throwable is caught, not just printer exceptions.
	 */
	protected static void printPrepaid(IPrepaidPrinter printer, IPrepaidPrintableData prepaid, IPrepaidVisualAcceptanceListener vdl, boolean isCopy)
    	throws EPrepaidPrinterException {

		for (;;) {
		    if (vdl != null)
		        vdl.showMessage("Trwa wydruk pokwitowania...");
			try {
				printer.printPrepaid(prepaid, isCopy);
				break;
			} catch (Throwable ex) {
		        if (vdl == null || !vdl.getYesNo("Błąd podczas wydruku.\n" + ex.getMessage() + "\n\nCzy powtórzyć próbę?"))
		            throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania",ex);
			}
		}
    }

	/**
	 * Bill counterpart of printPrepaid, with the same retry rule and the same handling of a null
	 * vdl.
	 */
	protected static void printBill(IPrepaidPrinter printer, IBillPrintableData bill, IPrepaidVisualAcceptanceListener vdl, boolean isCopy)
    	throws EPrepaidPrinterException {

		for (;;) {
			if (vdl != null)
				vdl.showMessage("Trwa wydruk pokwitowania...");	
			
			try {
				printer.printBill(bill, isCopy);
				
				break;
			} catch (Throwable ex) {
				if (vdl != null) {
					if (!vdl.getYesNo("Błąd podczas wydruku.\n" + ex.getMessage() + "\n\nCzy powtórzyć próbę?"))
						throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania",ex);
				} else
					throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania",ex);
			}
		}
    }
	
}
