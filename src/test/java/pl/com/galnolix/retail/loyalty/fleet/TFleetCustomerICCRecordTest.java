package pl.com.galnolix.retail.loyalty.fleet;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ETagException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.cardpayment.TTagCryptedBytes;

/** A card block whose expiry tag holds no real date is not read as a valid card. */
class TFleetCustomerICCRecordTest {

    @Test
    void invalidExpiryDateIsRejectedInsteadOfDefaulting() throws Exception {
	TTagCryptedBytes tc = new TTagCryptedBytes();
	tc.addTag(TTag.createBCDIValue(TFleetCustomerICCRecord.TAG_G6_cardValidUntil, 20241399, 4));
	byte[] block = tc.toCryptedBytes("1234");

	assertThrows(ETagException.class, () -> TFleetCustomerICCRecord.createFromCryptedBytes(block, "1234"));
    }
}
