package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldBase;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatSection;

class TPrintFormatWZ57mmTest {

    @Test
    void opisDodatkowyZajmujeWlasnaLinie() {
        boolean znaleziona = false;
        for (IDocumentFormatSection section : TPrintFormatWZ57mm.getInstance().getSections()) {
            if (!section.getName().equals("ds_AdditionalDescription"))
                continue;
            znaleziona = true;
            for (IDocumentFormatFieldBase field : section.getFields())
                assertTrue(section.getHeight() > field.getPosition().y,
                        "section height " + section.getHeight() + ", field at y=" + field.getPosition().y);
        }
        assertTrue(znaleziona);
    }
}
