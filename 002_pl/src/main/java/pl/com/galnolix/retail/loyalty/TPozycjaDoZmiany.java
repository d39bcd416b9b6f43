/*
 * Records one planned receipt change: the position index and UUID it applies to, the target
 * quantity, and whether that quantity becomes a new position split off from the original (true) or
 * replaces the original's quantity (false).
 */
package pl.com.galnolix.retail.loyalty;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPozycjaDoZmiany {

    public int index = 0;
    public INumber quantity = TNumbersFactory.ZERO;
    public boolean isWydzielonaJakoNowa = false;
    public UUID uuid;

    public TPozycjaDoZmiany(int index, UUID aUuid, INumber aQuantity, boolean aIsWydzielonaJakoNowa) {
        this.index = index;
        this.uuid = aUuid;
        quantity = aQuantity;
        isWydzielonaJakoNowa = aIsWydzielonaJakoNowa;
    }

    public void setUUid(UUID aUuid) {
        uuid = aUuid;
    }
    
}
