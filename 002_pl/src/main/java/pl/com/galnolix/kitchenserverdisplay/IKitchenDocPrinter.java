package pl.com.galnolix.kitchenserverdisplay;

/**
 * Prints a kitchen document; failures come back as EKitchenDocException.
 */
public interface IKitchenDocPrinter {
	/**
	 * Drukowanie dokumentu kuchennego.
	 * 
	 * @param Doc
	 *            dokument do wydruku
	 * @throws EKitchenDocException
	 */
	void printKitchenDoc(IDocDisplay Doc) throws EKitchenDocException;

}
