/*
 * Loads a matrix printer format from XML. A SAX reader fills a TXMLHandler, which serves as both
 * content and error handler, and TMatrixFormat.createFromXML builds the format from the handler's
 * root element.
 */
package pl.com.galnolix.documentprinting.matrixprinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TMatrixFormatSaving {

    /**
     * Paths starting with "/pl/com/galnolix" load from the classpath, anything else from disk; the
     * stream is always closed in finally.
     */
    public static TMatrixFormat readFormatFromFile(String fileName) throws EDocumentPrintingException {
        InputStream is = null;
        TXMLHandler handler = new TXMLHandler();
        try {
            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            // Both external entity features are switched off, so the parser does not load external
            // entities referenced by the XML.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setContentHandler(handler);
            xmlReader.setErrorHandler(handler);
            if (fileName.startsWith("/pl/com/galnolix")) {
                is = new TMatrixFormatSaving().getClass().getResourceAsStream(fileName);
            } else {
                is = new FileInputStream(new File(fileName));
            }
            xmlReader.parse(new InputSource(is));
            return TMatrixFormat.createFromXML(handler.getRootElement());
        } catch (EDocumentPrintingException e) {
            throw e;
        } catch (Exception e) {
            throw new EDocumentPrintingException("Błąd podczas odczytu formatu wydruku z pliku " + fileName, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
