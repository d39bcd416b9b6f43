/*
 * A mutable record of one receipt item taking part in a rule: its position index, the quantity
 * involved, and its UUID.
 */
package pl.com.galnolix.retail.loyalty.pcl.calculate;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPozycjaDoRabWyzw {

    /**
     * The index can go stale after items are split or cancelled, so callers re-resolve it from the
     * UUID, which has no setter and serves as the stable key.
     */
    private int index = 0;
    /**
     * Defaults to zero; extra items appended to a value discount also start at zero.
     */
    private INumber quantity = TNumbersFactory.ZERO;
    private UUID uuid;

    public TPozycjaDoRabWyzw(int index, INumber quantity, UUID uuid) {
        this.index = index;
        this.quantity = quantity;
        this.uuid = uuid;
    }
    
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public INumber getQuantity() {
        return quantity;
    }

    public void setQuantity(INumber quantity) {
        this.quantity = quantity;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Prints to standard output, with data used as a prefix.
     */
    public void debug(String data) {
        System.out.println(data + "index =" + index + " quantity=" + quantity + " uuid =" + uuid);
    }
}
