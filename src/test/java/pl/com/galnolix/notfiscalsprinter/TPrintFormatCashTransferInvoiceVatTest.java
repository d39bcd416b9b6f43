package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

class TPrintFormatCashTransferInvoiceVatTest {

    @Test
    void podpisyMieszczaSieWSekcji() {
        for (IDocumentFormatSection section : TPrintFormatCashTransferInvoiceVat.getInstance().getSections()) {
            if (section.getSectionType() != IDocumentFormatSection.ESectionType.Basic)
                continue;
            for (IDocumentFormatFieldBase field : section.getFields())
                assertTrue(section.getHeight() > field.getPosition().y,
                        "section height " + section.getHeight() + ", field at y=" + field.getPosition().y);
        }
    }
}
