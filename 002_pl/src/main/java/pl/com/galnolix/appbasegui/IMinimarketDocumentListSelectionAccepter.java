package pl.com.galnolix.appbasegui;

/**
 * Wybór dokumentu na liście zapośredniczony jest obiektem akceptującym
 */
public interface IMinimarketDocumentListSelectionAccepter  extends IDocumentListSelectionAccepter{

    /**
     * True adds a search-by-barcode option to the document list dialog.
     */
    public boolean showSearchByBarcode();

}
