/*
 * Static factories returning the package-private spoof importer, and the spoof EDI module, as
 * interfaces.
 */
package pl.com.galnolix.retail.documentimport;

public class DocumentImportFactory {
    public static IDocumentImporter createSpoofImporter(){
        return new TSpoofDocumentImporter();
    }
    public static IEdiModule createSpoofEdiModule(){
        return new TSpoofEdiModule();
    }
}
