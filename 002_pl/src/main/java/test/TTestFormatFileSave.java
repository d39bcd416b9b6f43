/*
 * Reads a document print format from an XML file and saves it straight back to a second file, a
 * load-and-save round trip. An EDocumentPrintingException from either step is caught and its stack
 * trace printed.
 */
package test;

import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;

public class TTestFormatFileSave {
    public static void main(String[] args) {
        try {
            TDocumentFormatFactory.saveFormatToFile(TDocumentFormatFactory.readFormatFromFile(
                    "d:\\Projects\\PcmWin.Bazy\\klient\\printformats\\FOdb.xml"), 
                "d:\\Projects\\PcmWin.Bazy\\klient\\printformats\\FOdb_test.xml");
            
            Object obj=null;
        } catch (EDocumentPrintingException ex) {
            ex.printStackTrace();
        }
        
    }  
}
