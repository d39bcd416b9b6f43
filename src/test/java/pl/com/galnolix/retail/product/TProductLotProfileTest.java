package pl.com.galnolix.retail.product;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBasicUdrStruct;

/**
 * Profil partii z rekordu, w ktorym jest tylko pierwszy opis: brakujace opisy daja null.
 */
class TProductLotProfileTest {

    @Test
    void missingDescriptionGivesNull() {
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addStringValue("description1", "Data waznosci");
        assertNull(new TProductLotProfile(s).getDescription2());
    }
}
