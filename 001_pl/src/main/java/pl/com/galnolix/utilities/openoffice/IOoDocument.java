/*
 * Operations on one office document: loading it from a file, filling its user fields, saving or
 * printing it, and closing it.
 */
package pl.com.galnolix.utilities.openoffice;

import java.util.HashMap;

public interface IOoDocument {

    /**
     * Selects the output format passed to saveToFile.
     */
    public static enum OoDocumentFileFormat {Odf, Pdf};

    void loadFromFile( final String FileName, final boolean hidden, final boolean asTemplate )
                                                                   throws Exception;

    void saveToFile(final String FileName, final OoDocumentFileFormat Format )
                                                                     throws Exception;

    void print(final String printerName) throws Exception;

    void close();

    void fillUserFields(HashMap<String,String> UserFields) throws Exception;

}
