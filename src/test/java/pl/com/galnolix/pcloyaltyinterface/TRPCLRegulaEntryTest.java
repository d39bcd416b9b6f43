package pl.com.galnolix.pcloyaltyinterface;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

/** Regula lojalnosciowa z XML (TRPCLRegulaEntry.createFromXML). */
class TRPCLRegulaEntryTest {

    private static IXMLElement xml(String text) throws Exception {
        TXMLHandler handler = new TXMLHandler();
        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(text)));
        return handler.getRootElement();
    }

    @Test
    void regulaBezZnacznikaAktywnyJestWczytana() throws Exception {
        IXMLElement regula = xml("<regula><regulaId>5</regulaId><typ>1</typ><nazwa>Promocja</nazwa>"
                + "<regulaTowarItems></regulaTowarItems><regulaParamItems></regulaParamItems></regula>");

        assertNotNull(TRPCLRegulaEntry.createFromXML(regula, true));
    }
}
