package pl.com.galnolix.utilities.openoffice;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XRefreshable;
import com.sun.star.view.XPrintable;

import java.util.HashMap;

/**
 * Klasa TOoDocument realizuje pozycje interfejsu IOoDocument.
 *
 * Umożliwia ona przeprowadzenie korekty zawartości dokumentu OpenOffice polegającej
 * na podmianie treści w wybranych polach dokumentu.
 * Działa ona w sposób następujący:
 *
 * 1) Przy wykorzystaniu klasy, która implementuje interfejs IOoConnector i klasy
 *      TOoDocument w kodzie programu powstaje obiekt dokumentu OpenOffice.
 *
 *      new TOoDocument->>>
 *
 * 2) Dokument jest wczytywany z pliku.
 *
 *      TOoDocument.loadFromFile()->>>
 *
 * 3) Przeprowadzana jest korekta treści pól dokumentu OpenOffice;
 *      - obiekt dokumentu OpenOffice otrzymuje nowe treści. Dokument aktualizuje
 *      swoje pola na postawie tej zmiany.
 *
 *      TOoDocument.fillUserFields()->>>
 *
 * 4) Wynikowy dokument jest zapisywany na dysku lub jest wysyłany na wskazaną
 *      drukarkę
 *
 *      TOoDocument.saveToFile() lub TOoDocument.print()  ->>>
 *
 * 5) Zwolnienie okna dokumentu
 *      TOoDocument.close();
 *
 *
 */
class TOoDocument implements IOoDocument {

    private XComponentLoader locCompLoader;
    private XComponent locDoc;

    TOoDocument( XComponentLoader loader ){
        locCompLoader = loader;
        locDoc = null;
    }

    @Override
    public void fillUserFields(HashMap<String,String> UserFields) throws Exception {
        Object oUserfield;
        XPropertySet xUserfield;

        // text fields supplier of the document
        XTextFieldsSupplier xTFS =
                UnoRuntime.queryInterface(XTextFieldsSupplier.class, locDoc);

        // and now the collection of TextFieldMasters
        XNameAccess xFieldMasters =  xTFS.getTextFieldMasters();

        // here: the collection of TextFields
        XEnumerationAccess xEnumTextFields = xTFS.getTextFields();

        for (String key : UserFields.keySet() ) {
            if (!(xFieldMasters.hasByName("com.sun.star.text.fieldmaster.User." + key)) ) {
                continue;
            }

            oUserfield = xFieldMasters.getByName("com.sun.star.text.fieldmaster.User." + key);
            xUserfield = UnoRuntime.queryInterface(XPropertySet.class, oUserfield);
            xUserfield.setPropertyValue("Content", UserFields.get(key));
        }

        // refresh the text fields
        XRefreshable xRefreshable = UnoRuntime.queryInterface(XRefreshable.class, xEnumTextFields);
        xRefreshable.refresh();
    }

    /**
     * <p>Load an document file from disk and open/show it in office frame.</p>
     *
     * @param FileName Path + filename of the document.
     * @param hidden if true, the doc will opened invisible
     * @param asTemplate if true, the doc will opened as template
     * @throws Exception
     */
    @Override
    public void loadFromFile(final String FileName, boolean hidden,
                             boolean asTemplate) throws Exception {
        String sFileWinUrl = "";

        // Backslashes become slashes so a Windows path forms a file URL.
        sFileWinUrl += "file://localhost/" + FileName.replace('\\', '/');

        // define properties for loading mask
        PropertyValue[] loadProps = new PropertyValue[2];
        loadProps[0] = new PropertyValue();
        loadProps[0].Name = "Hidden";
        loadProps[0].Value = new Boolean(hidden);

        loadProps[1] = new PropertyValue();
        loadProps[1].Name = "AsTemplate";
        loadProps[1].Value = new Boolean(asTemplate);

        // "_blank" opens a new frame; the returned component is the document used by all later
        // calls.
        locDoc = locCompLoader.loadComponentFromURL(
                                sFileWinUrl, "_blank", 0, loadProps);
    }

    /**
     * <p>Save the actual instance of the doc to disk.</p>
     *
     * @param FileName Path + filename of the document.
     * @param Format The file Format to save the doc.
     * @throws Exception
     */
    @Override
    public void saveToFile( final String FileName, OoDocumentFileFormat  Format )
                                                            throws Exception {
        XStorable xStorable = UnoRuntime.queryInterface(
                                                XStorable.class, locDoc);
        PropertyValue[] storeProps = null;
        String sFileWinUrl = "file://localhost/" + FileName.replace('\\', '/');

        // Pdf uses storeToURL, which writes a copy and leaves the document's own location
        // unchanged; Odf uses storeAsURL, which moves the document to the new URL.
        switch (Format) {
            case Pdf:
                // choice pdf filter
                storeProps = new PropertyValue[1];

                storeProps[0] = new PropertyValue();
                storeProps[0].Name = "FilterName";
                storeProps[0].Value = "writer_pdf_Export";

                xStorable.storeToURL(sFileWinUrl, storeProps);

                break;
            case Odf:
                storeProps = new PropertyValue[0];
                xStorable.storeAsURL(sFileWinUrl, storeProps);
                break;
        }

    }

    @Override
    public void close( ){
        // Requires a prior successful loadFromFile; locDoc is null otherwise.
        locDoc.dispose();
    }

    @Override
    public void print( final String printerName )throws Exception {

        XPrintable xPrintable = 
                  UnoRuntime.queryInterface(XPrintable.class, locDoc);

        PropertyValue[] printProps = new PropertyValue[1];
        printProps[0] = new PropertyValue();
        printProps[0].Name = "Name";
        printProps[0].Value = printerName;
        xPrintable.setPrinter(printProps);

        PropertyValue[] oPropertyValues = new PropertyValue[1];
        oPropertyValues[0] = new PropertyValue();
        oPropertyValues[0].Name = "Wait";
        // Wait=true makes print block until the job is handed to the printer, so close can follow
        // safely.
        oPropertyValues[0].Value = true;

        xPrintable.print(oPropertyValues);

    }

}
