/*
 * Describes an editor over a positional list of barcode formats, where each item is addressed by
 * index i. Item editors and deletions become pending changes. isModified reports whether any
 * exist, acceptChanges commits them, and cancelChanges drops them. isListReadOnly lets callers
 * find out before offering edits, and dispose frees the editor's resources.
 */
package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Interfejs edytora listy
 * 
 */
public interface IBarcodeFormatListEditor {

	/**
	 * Daje edytor obiektu na indeksie i
	 * 
	 * @param asNew
	 *            true jeżeli ma to być nowy obiekt
	 */
	public IBarcodeFormatEditor getItemEditor(int i, boolean asNew)
			throws EBarcodeException;

	/**
	 * Usuwa element z listy
	 */
	public void deleteItem(int i) throws EBarcodeException;

	/**
	 * ID elementu
	 */
	public UdrIdentifier getIdAt(int i) throws EBarcodeException;

	/**
	 * Ilość obiektów w kolekcji
	 */
	public int getCount();

	/**
	 * These per-index text accessors feed a list display and, like the other indexed methods, may
	 * throw EBarcodeException for the given index.
	 */
	public String getNameAt(int i) throws EBarcodeException;

	public String getDisplayFormatAt(int i) throws EBarcodeException;

	public String getWeighedPartInterpretationAt(int i)
			throws EBarcodeException;

	public String getWeighedPartPrecisionAt(int i) throws EBarcodeException;

	/**
	 * Zwraca edytor nowy edytor obiektu, nie powoduje jeszcze dopisania do listy
	 */
	public IBarcodeFormatEditor createNewItemEditor() throws EBarcodeException;
	/**
	 * Czy lista była zmodyfikowana?
	 */
	public boolean isModified();

	/**
	 * Akceptuje wprowadzone zmiany
	 * 
	 */
	public void acceptChanges() throws EBarcodeException;

	/**
	 * Porzuca wprowadzone zmiany
	 * 
	 */
	public void cancelChanges();

	/**
	 * Zwalnia zasoby 
	 */
	public void dispose();
	
	/**
	 * Czy lista jest tylko do odczytu
	 */
	public boolean isListReadOnly();

}
