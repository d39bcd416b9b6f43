package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldTextStatic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

class TPrintFormatRefundInvoiceTest {

    /** The field printed right after the "Data wystawienia:" label. */
    private static String dataWystawienia(IDocumentFormat format) {
        String wartosc = null;
        for (IDocumentFormatSection section : format.getSections()) {
            IDocumentFormatFieldBase[] fields = section.getFields();
            for (int i = 0; i + 1 < fields.length; i++)
                if (fields[i] instanceof IDocumentFormatFieldTextStatic
                        && "Data wystawienia:".equals(((IDocumentFormatFieldTextStatic) fields[i]).getFieldValue()))
                    wartosc = fields[i + 1].getFieldDynamicReference();
        }
        return wartosc;
    }

    @Test
    void dataWystawieniaPokazujeDateDokumentu() {
        assertEquals("uf_DocDate", dataWystawienia(TPrintFormatRefundInvoice.getInstance()));
        assertEquals("uf_DocDate", dataWystawienia(TPrintFormatRefundInvoice57mm.getInstance()));
        assertEquals("uf_DocDate", dataWystawienia(TPrintFormatRefundInvoice80mm.getInstance()));
    }
}
