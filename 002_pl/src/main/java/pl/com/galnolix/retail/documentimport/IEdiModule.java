/*
 * Groups contracts for an EDI module: releasing resources, an error callback, an indexed list of
 * pending documents that can be sorted by column, summary data for each document, and a lookup
 * between linked documents and their items.
 */
package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IEdiModule {
    
    /** Zwalnia wszystkie wykorzystywane zasoby
     */
    
    void dispose();
    
    /**
     * Callers receive errors as message text only, not as exceptions.
     */
    public interface IEdiModuleListener
    {
	public void notifyError( String message);
    }
    
    public interface IEdiPendingDocumentData{
	
	int getPendingDocCount();
	
	/**
	 * Reads one pending document by position and may throw EDocumentEdiException.
	 */
	IEdiDocumentInfo getDocInfo( int index) throws EDocumentEdiException;
	
	/** Sortuje wartosci po nazwie kolumny
	 * 
	 * @param columnName - nazwa kolumny
	 * @param direction - kierunek sortowania
	 */
	void sortByColumn( String columnName, boolean direction);
    }
    
    public interface IEdiDocumentInfo{
	
	public UdrIdentifier getDocId();
	public String getSenderName();
	public String getDocType();
	public IDateTime getDocDate();
	public String getStatus();
	public String getExternalDocNumber();
	public IDateTime getLastUpdate();
	
	public String getDocNr();
	public String getDocDesc();
	public int getUpdateType();
	public String getComment();
	
	public int getShopNumber();
	
	public INumber getTotalRetailNetto();
	public INumber getTotalRetailBrutto();
	public String getOperatorName();
	
	public String getText1();
	public String getText2();
	public String getText3();
	public String getText4();
    }
    
    public interface IConnectedMpMwInfo
    {
	public UdrIdentifier getConnectedMpItemIdForMw( UdrIdentifier mwItemTmUdrId);
	public UdrIdentifier getConnectedMpId();
	public String getMpDocNumber();
    }
}
