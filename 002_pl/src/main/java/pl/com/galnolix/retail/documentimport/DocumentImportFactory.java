/*
 * Static factory returning a new TSpoofDocumentImporter as an IDocumentImporter on each call.
 */
package pl.com.galnolix.retail.documentimport;

public class DocumentImportFactory {
    
    public static IDocumentImporter createSpoofImporter(){
        return (new TSpoofDocumentImporter());
    }
}
