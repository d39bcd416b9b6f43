package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldTextStatic;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

class TPrintFormatRefundInvoice80mmTest {

    @Test
    void dataWystawieniaPokazujeDateDokumentu() {
        String wartosc = null;
        for (IDocumentFormatSection section : TPrintFormatRefundInvoice80mm.getInstance().getSections()) {
            IDocumentFormatFieldBase[] fields = section.getFields();
            for (int i = 0; i + 1 < fields.length; i++)
                if (fields[i] instanceof IDocumentFormatFieldTextStatic
                        && "Data wystawienia:".equals(((IDocumentFormatFieldTextStatic) fields[i]).getFieldValue()))
                    wartosc = fields[i + 1].getFieldDynamicReference();
        }
        assertEquals("uf_DocDate", wartosc);
    }
}
