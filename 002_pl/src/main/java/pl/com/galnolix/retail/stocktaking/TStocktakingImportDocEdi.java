/*
 * Holds the items read from a stocktaking terminal's transfer file and exposes them through the
 * EDI document interface. Items arrive through the constructors or addItem, and pack can merge
 * items that share a barcode. Readers then walk them with getItemCount and getItem. Nearly all
 * header getters return null, an empty string, false or a null identifier, so the document carries
 * only its items, its type and a fresh last-update time.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.retail.documentimport.EDocumentEdiException;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;
import pl.com.galnolix.retail.documentimport.IDocumentEdiItem;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Dokument odczytany z pliku transferowego terminala inwentaryzacyjnego.
 */
class TStocktakingImportDocEdi implements IDocumentEdiData {
	/**
	 * Backing list for getItem and getItemCount; pack replaces it with a new list.
	 */
	private ArrayList<TStocktakingImportDocEdiItem> docItems = null;

	/**
	 * Konstruktor.
	 */
	TStocktakingImportDocEdi(TStocktakingImportDocEdiItem... items) {
		// Arrays.asList gives a fixed-size view, so copying it into an ArrayList lets addItem
		// append later.
		docItems = new ArrayList<>(Arrays.asList(items));
	}
	
	/**
	 * Konstruktor.
	 */
	TStocktakingImportDocEdi() {
		this.docItems = new ArrayList<>();
	}

	/**
	 * Usuwa identyczne pozycje zwiększając ich ilości w pozostałej pozycji.
	 */
	synchronized void pack() {
		// Maps each barcode to the last item seen with it; a null barcode is also a valid HashMap
		// key, so such items are merged too.
		Map<String, TStocktakingImportDocEdiItem> itemsMap = new HashMap<>();
		for ( TStocktakingImportDocEdiItem item: this.docItems ) {
			// The earlier item's total is added to the current item, so the newest item carries
			// the running sum. For barcodes A(2), B(1), A(3), A's second item ends at 5 and B
			// stays at 1.
			TStocktakingImportDocEdiItem oldItem = itemsMap.get(item.getBarcode());
			if ( oldItem != null )
				item.addQuantity(oldItem.getQuantity());
			itemsMap.put(item.getBarcode(), item);
		}
		// The new order follows HashMap iteration, not the order items were added.
		List<TStocktakingImportDocEdiItem> newItems = new ArrayList<>(itemsMap.values().size());
		// addAll returns false only when the map is empty; the list is then already empty and is
		// left as is.
		if (newItems.addAll(itemsMap.values() ) )
			this.docItems = (ArrayList) newItems;
	}
	
	/**
	 * Dodaje pozycję.
	 * <p>
	 * @param aItem 
	 */
	void addItem(TStocktakingImportDocEdiItem aItem) {
		this.docItems.add(aItem);
	}

	@Override
	public void close() {
	}

	/**
	 * Header getters from here on return null because the object holds no header data.
	 */
	@Override
	public String getClearedDocumentNumber() {
		return null;
	}

	@Override
	public IDateTime getDocumentDate() {
		return null;
	}

	@Override
	public IDateTime getDeliveryDateTime() {
		return null;
	}

	@Override
	public Integer getPriceLevel() {
		return null;
	}

	@Override
	public IDateTime getIssueDate() {
		return null;
	}

	@Override
	public String getDocumentNumber() {
		return null;
	}

	@Override
	public String getEdiOrginalClearedDocumentNumber() {
		return null;
	}

	@Override
	public IDateTime getLastUpdateTime() {
		// A new date-time object is built on every call, so two calls may return different values.
		return TDateTimeFactory.createDateTime(); // data dokonania ostatnich korekt
	}

	@Override
	public IDateTime getPaymentDate() {
		return null;
	}

	@Override
	public IPaymentForm.PaymentType getPaymentType() {
		return null;
	}

	@Override
	public String getRecipientBankingAccount() {
		return null;
	}

	@Override
	public String getRecipientName() {
		return null;
	}

	@Override
	public String getRecipientPhoneNumber() {
		return null;
	}

	@Override
	public String getRecipientPostalCode() {
		return null;
	}

	@Override
	public String getRecipientStoreChainNuber() {
		return null;
	}

	@Override
	public String getRecipientStreet() {
		return null;
	}

	@Override
	public String getRecipientTown() {
		return null;
	}

	@Override
	public String getSenderBankingAccount() {
		return null;
	}

	@Override
	public String getSenderName() {
		return null;
	}

	@Override
	public String getSenderPhoneNumber() {
		return null;
	}

	@Override
	public String getSenderPostalCode() {
		return null;
	}

	@Override
	public String getSenderStoreChainNuber() {
		return null;
	}

	@Override
	public String getSenderStreet() {
		return null;
	}

	@Override
	public String getSenderTown() {
		return null;
	}

	@Override
	public EdiDocumentType getType() {
		// The type marks the document as coming from a stocktaking terminal, unlike the other EDI
		// document kinds.
		return EdiDocumentType.edtInwentaryzator;
	}

	@Override
	public IDocumentEdiItem getItem(int aItemIndex) throws EDocumentEdiException {
		try {
			// An out-of-range index surfaces as IndexOutOfBoundsException, which is turned into
			// the interface's checked exception with the original as its cause.
			return this.docItems.get(aItemIndex);
		}
		catch( IndexOutOfBoundsException e ) {
			throw new EDocumentEdiException(
				Messages.getInstance().getString("TStocktakingImportDocEdi.Brak_pozycji_dokumentu_inwentaryzatora"),
				e
			);
		}
	}

	@Override
	public int getItemCount() {
		return this.docItems.size();
	}

	@Override
	public String getRecipientNip() {
		return null;
	}

	@Override
	public String getSenderNip() {
		return null;
	}

	@Override
	public boolean isChangedByFifo() {
		return false;
	}

	@Override
	public UdrIdentifier getCustomerId() {
		// A null-identifier object is returned rather than null, unlike most other getters here.
		return UdrFactory.createNullIdentifier();
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String getAuthorExternalId() {
		return "";
	}

	@Override
	public String getDocumentDescription() {
		return "";
	}

	@Override
	public boolean isSourcePurchaseValueBrutto() {
		return false;
	}

	@Override
	public boolean isSourceRetailValueBrutto() {
		return false;
	}

	@Override
	public Integer getPriceRetailPurchase() {
		return null;
	}

	@Override
	public HashMap<Integer, String> getDescriptions() {
		return null;
	}

	@Override
	public UdrIdentifier getDocumentId() {
		return null;
	}

}
