/*
 * Fills user-defined fields of a text document through an office connection and exports the result
 * as PDF. It loads the document hidden and as a template, sets the Content property of the field
 * master named for each map key, and refreshes the text fields so they show the new values. It
 * then stores a PDF copy, disposes the document and disconnects. Each exception is printed and the
 * closing message is always printed.
 */
package test;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.XEnumerationAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.util.XRefreshable;

import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.utilities.openoffice.IOoConnector;
import pl.com.galnolix.utilities.openoffice.TOoUtilitiesFactory;

public class TTestOpenOffice {
    public static void main(String[] args){
        try{
            IOoConnector connector = TOoUtilitiesFactory.createOoConnector(null);
            // Connects on port 8001 using the given office executable path.
            connector.connect("/Applications/OpenOffice.org.app/Contents/MacOS/soffice.bin", "localhost", 8001, true);


            // Hidden keeps the window off screen; AsTemplate opens an untitled copy, so the source
            // file stays unchanged by this run.
            PropertyValue[] properties = new PropertyValue[2];
            properties[0] = new PropertyValue();
            properties[0].Name = "Hidden";
            properties[0].Value = new Boolean(true);
            properties[1] = new PropertyValue();
            properties[1].Name = "AsTemplate";
            properties[1].Value = new Boolean(true);

            // Target "_blank" opens the document in a new frame; search flags 0 apply no frame
            // search.
            XComponent document = connector.getComponentLoader().loadComponentFromURL("file://localhost/Users/user1/Desktop/TestFormularza.odt", "_blank", 0, properties);

            XTextFieldsSupplier xTFSupplier = UnoRuntime.queryInterface(XTextFieldsSupplier.class, document);
            XNameAccess xNameAccess = xTFSupplier.getTextFieldMasters();
            XEnumerationAccess fieldEnum = xTFSupplier.getTextFields();

            // A raw HashMap does not keep insertion order, so fields are set in an unspecified
            // order, which does not matter here because each key is independent.
            HashMap fields = new HashMap();
            fields.put("Nazwa", "Jan Kowalski");
            fields.put("Adres", "ul. Kowalska 345a/43, 00-000 Kowalskowo");
            fields.put("Dodatki", "Telefon komórkowy Nokia Cx\nPakiet darmowych minut: 1000 minut\nŁadowarka do telefonu");

            Iterator iter = fields.keySet().iterator();
            while(iter.hasNext()){
                String fieldName = (String) iter.next();
                // Field masters of user fields are looked up by the
                // com.sun.star.text.fieldmaster.User. prefix plus the field name; a missing field
                // throws a UNO exception that the matching catch below prints.
                Object xFieldMaster = xNameAccess.getByName("com.sun.star.text.fieldmaster.User." + fieldName);
                XPropertySet xFieldProperties = UnoRuntime.queryInterface(XPropertySet.class, xFieldMaster);
                xFieldProperties.setPropertyValue("Content", fields.get(fieldName));
            }

            // Without the refresh, fields already placed in the text may still show their old
            // content when exported.
            XRefreshable xRefreshable = UnoRuntime.queryInterface( XRefreshable.class,  fieldEnum);
            xRefreshable.refresh();

            // storeToURL with the writer_pdf_Export filter writes a PDF copy and leaves the loaded
            // document's own location unchanged.
            XStorable storeble = UnoRuntime.queryInterface( XStorable.class, document );
            PropertyValue[] props2 = new PropertyValue[]{new PropertyValue()};
            props2[0].Name = "FilterName";
            props2[0].Value = "writer_pdf_Export";
            storeble.storeToURL( "file://localhost/Users/user1/Desktop/TestFormularza1.pdf", props2 );

            // Skipped when an exception is thrown, in which case the document stays open and the
            // connection stays up.
            document.dispose();
            connector.disconnect();
        } catch(IOException e){
            e.printStackTrace();
        } catch (com.sun.star.lang.IllegalArgumentException e){
            e.printStackTrace();
        } catch (com.sun.star.uno.Exception e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        System.out.println("Wyjście z funkcji main()");
    }
}
