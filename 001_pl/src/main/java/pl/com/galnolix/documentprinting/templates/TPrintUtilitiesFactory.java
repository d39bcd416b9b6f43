/*
 * Gives callers an IPrintMesh without exposing the package-private TPrintMesh.
 */
package pl.com.galnolix.documentprinting.templates;

public class TPrintUtilitiesFactory {
    
    public static IPrintMesh createPrintMesh(){
        return new TPrintMesh();
    }
}
