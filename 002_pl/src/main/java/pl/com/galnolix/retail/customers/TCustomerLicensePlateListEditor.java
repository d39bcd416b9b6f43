/*
 * Wraps one ICustomer and passes its license plate list operations through to it, adding lookups
 * of its own: finding a plate's card by id or by code among the customer's cards, checking for
 * duplicate numbers among saved plates, and normalising typed numbers. An edit replaces the row
 * with a new TCustomerLicensePlate. When the edited row was already saved, its first saved form is
 * kept as the old plate, so duplicate checks still see the earlier number. Rows are removed either
 * outright or after being queued as to-remove on the customer, and only licensePlateRemove sets
 * the flag read by isModified.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

/**
 * Klasa realizujaca edycje czesci klienta
 *
 */
public class TCustomerLicensePlateListEditor implements ICustomerLicensePlateListEditor{

	/**
	 * Customer that owns the plate list; every read and write in this class goes through it.
	 */
	private ICustomer cust = null;
	/**
	 * Set only by licensePlateRemove and never cleared in this class, so once true it stays true
	 * for this editor.
	 */
	boolean modified = false;

	public TCustomerLicensePlateListEditor(ICustomer cust) {
		this.cust = cust;
	}

	/**
	 * Zwraca ilosc
	 * @return ilosc
	 */
	@Override
	public int licensePlatesCount() {
		return cust.licensePlatesCount();
	}

	/**
	 * Ustawia numer
	 * @param index
	 * @param licensePlate
	 * @throws ECustomerException
	 */
	@Override
	public void licensePlateSet(int index, String licensePlate) throws ECustomerException {
		cust.licensePlateSet(index, licensePlate);
	}

	/**
	 * Dodaje numery
	 * @param licensePlate
	 */
	@Override
	public void licensePlateAdd(String licensePlate) {
		cust.licensePlateAdd(licensePlate);
	}

	@Override
	public String licensePlateGetNumberOrg(int index) throws ECustomerException {
		return cust.licensePlateGetAsString(index);
	}

	/**
	 * Kasuje numery z listy
	 * @param index
	 * @throws ECustomerException
	 */
	@Override
	public void licensePlateRemove(int index) throws ECustomerException {
		modified = true;
		cust.licensePlateRemove(index);
	}
	
	/**
	 * @param index
	 * @return the customerCardId
	 */
	@Override
	public Integer licensePlateGetCustomerCardId(int index) throws ECustomerException {
		return cust.licensePlateGetCustomerCardId(index);
	}
	
	@Override
	public boolean licensePlateGetIsSaved(int index) throws ECustomerException {
		return cust.licensePlateIsSaved(index);
	}
	
	/**
	 * Returns true at the first plate that is not saved. An index whose lookup throws is printed
	 * and skipped, so false means every readable plate is saved or the list is empty.
	 */
	@Override
	public boolean isExistsLicensePlateNotSaved() {
		boolean result = false;
		
		for (int index = 0; index < cust.licensePlatesCount(); index++) {
			try {
				result = !cust.licensePlateIsSaved(index);
				if (result) {
					return result;
				}
			} catch (ECustomerException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Looks for the card in two passes. The first compares the plate's stored card id with each
	 * card's id converted to an int; the second compares the plate's stored card code with each
	 * card's code. Null comes back when neither pass matches, for example when the plate points to
	 * a card the customer no longer has. A UdrException from the id conversion is rethrown as
	 * ECustomerException carrying only its message.
	 */
	@Override
	public String licensePlateGetCustomerCardCode(int index) throws ECustomerException {
		try {
			Integer cardId = cust.licensePlateGetCustomerCardId(index);
			if (cardId != null) {
				for (int cardIndex = 0; cardIndex < cust.getCardCount(); cardIndex++) {
					UdrIdentifier id = cust.getCard(cardIndex).getId();
					// Cards with a null id, or an id that reports null, cannot be matched by id
					// and are skipped.
					if (id != null && !id.isNull()) {
						if (cardId.compareTo(TUdrIdFactory.createIdFactory().getIntFromId(id)) == 0) {
							return cust.getCard(cardIndex).getCardCode();
						}
					}
				}
			}
			
			// Reached when the card id is null or no card carries it; the stored code counts only
			// if a card with that same code exists.
			String cardCode = cust.licensePlateGetCustomerCardCode(index);
			if (cardCode != null) {
				for (int cardIndex = 0; cardIndex < cust.getCardCount(); cardIndex++) {
					String code = cust.getCard(cardIndex).getCardCode();
					if (cardCode.equals(code)) {
						return code;
					}
				}
			}
			
		} catch (UdrException e) {
			throw new ECustomerException(e.getMessage());
		}
		
		return null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isModified() {
		return modified;
	}
	
	/**
	 * Removes spaces, newlines, carriage returns and tabs anywhere in the text while keeping
	 * letter case, e.g. " WA 123 45\n" becomes "WA12345". A null argument throws
	 * NullPointerException from the String constructor.
	 */
	@Override
	public String formatLicensePlate(String licensePlate) {
		return new String(licensePlate)
				.trim()
				.replace(" ", "")
				.replace("\n", "")
				.replace("\r", "")
				.replace("\t", "");
	}

	/**
	 * Compares the number, ignoring case, with every other saved row's plate and number format,
	 * and with the old plate's two values when there is one. The row at index is skipped so an
	 * edited row is not compared with itself; an index outside the list, such as -1, checks all
	 * rows. Unsaved rows are never compared. Any exception is printed and reported as true, the
	 * same as a duplicate.
	 */
	@Override
	public boolean isExistNumber(String number, int index) {
		boolean result = false;

		try {
			for (int i = 0; i < licensePlatesCount(); i++) {
				if (i != index) {
					ICustomerLicensePlate customerLicensePlate = cust.licensePlateGet(i);
					
					if (customerLicensePlate.isSaved()) {
						if (customerLicensePlate.getLicensePlate().equalsIgnoreCase(number)) {
							return true;
						}
						
						if (customerLicensePlate.getNumberFormat().equalsIgnoreCase(number)) {
							return true;
						}
						
						if (customerLicensePlate.getLicensePlateOld() != null) {
							if (customerLicensePlate.getLicensePlateOld().getLicensePlate().equalsIgnoreCase(number)) {
								return true;
							}
							
							if (customerLicensePlate.getLicensePlateOld().getNumberFormat().equalsIgnoreCase(number)) {
								return true;
							}
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			return true;
		}
		
		return result;
	}

	/**
	 * New plates start unsaved: the last constructor argument is the saved flag, as in
	 * licensePlateSet.
	 */
	@Override
	public void licensePlateAdd(String licensePlate, String numberFormat, int country,
			String description, Integer customerCardId) {
		
		TCustomerLicensePlate customerLicensePlate = new TCustomerLicensePlate(
				licensePlate, numberFormat, country, description, customerCardId, false);
		
		cust.licensePlateAdd(customerLicensePlate);
	}

	/**
	 * Same as the full add, with country 0 and no description or card id.
	 */
	@Override
	public void licensePlateAdd(String licensePlate, String numberFormat) {
		TCustomerLicensePlate customerLicensePlate = new TCustomerLicensePlate(
				licensePlate, numberFormat, 0, null, null, false);
		
		cust.licensePlateAdd(customerLicensePlate);
	}

	/**
	 * Builds a replacement plate that inherits the saved flag of the row at editRowIndex. For a
	 * saved row, the old plate keeps the first saved state: a copy of the row itself on its first
	 * edit, or a copy of its existing old plate on later edits, so repeated edits never lose the
	 * original number. Any failure, including a bad index or a row of another class, is printed
	 * and swallowed.
	 */
	@Override
	public void licensePlateSet(String licensePlate, String numberFormat, int country, String description,
			Integer customerCardId, int editRowIndex) {
		try {
			TCustomerLicensePlate customerLicensePlate = ((TCustomerLicensePlate)cust.licensePlateGet(editRowIndex));
			TCustomerLicensePlate newTCustomerLicensePlate = new TCustomerLicensePlate(
					licensePlate, numberFormat, country, description, customerCardId, customerLicensePlate.isSaved());
			
			if(customerLicensePlate.isSaved()) {
				if(customerLicensePlate.getLicensePlateOld() == null) {
					newTCustomerLicensePlate.setLicensePlateOld((TCustomerLicensePlate)customerLicensePlate.duplicate());
				}else {
					newTCustomerLicensePlate.setLicensePlateOld((TCustomerLicensePlate)customerLicensePlate.getLicensePlateOld().duplicate());
				}
			}
			
			cust.licensePlateSet(newTCustomerLicensePlate, editRowIndex);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The plate is read by index, marked, and handed to the customer's to-remove list before its
	 * index is dropped, so the customer still holds it after it leaves the list. Unlike
	 * licensePlateRemove, this path does not set the modified flag.
	 */
	@Override
	public void licensePlateToRemove(int index) throws ECustomerException {
		TCustomerLicensePlate customerLicensePlate = (TCustomerLicensePlate)cust.licensePlateGet(index);
		
		customerLicensePlate.setToRemove(true);
		cust.licensePlateToRemoveAdd(customerLicensePlate);
		cust.licensePlateRemove(index);
	}

	
}
