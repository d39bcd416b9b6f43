package pl.com.galnolix.clps.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class TRegulaClmTest {

    @Test
    void lookupsFollowProductIdsSetAfterTheFirstLookup() {
        IUdrIdFactory ids = TUdrIdFactory.createIdFactory();
        TRegulaClm rule = new TRegulaClm();
        rule.setTriggerProductId(new UdrIdentifier[] { ids.createFromInt(1) });
        rule.setDiscountedProductId(new UdrIdentifier[] { ids.createFromInt(1) });
        assertTrue(rule.isTriggered(ids.createFromInt(1)));
        assertTrue(rule.isDiscounted(ids.createFromInt(1)));

        rule.setTriggerProductId(new UdrIdentifier[] { ids.createFromInt(2) });
        rule.setDiscountedProductId(new UdrIdentifier[] { ids.createFromInt(2) });

        assertTrue(rule.isTriggered(ids.createFromInt(2)), "new trigger product");
        assertFalse(rule.isTriggered(ids.createFromInt(1)), "old trigger product");
        assertTrue(rule.isDiscounted(ids.createFromInt(2)), "new discounted product");
        assertFalse(rule.isDiscounted(ids.createFromInt(1)), "old discounted product");
    }
}
