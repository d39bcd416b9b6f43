/*
 * Holds the new-product handling options and a data-source subtype of IDocumentEdiData with no
 * added members.
 */
package pl.com.galnolix.retail.documentimport;

public interface IEdiModuleDataSource {
   
    enum EdiNewProductOnDocument{
        Reject,
        Accept,
        OperatorAccept;
    }
    
    
    
    public interface IDocumentEdiDataSource extends IDocumentEdiData{

        
    }
}
