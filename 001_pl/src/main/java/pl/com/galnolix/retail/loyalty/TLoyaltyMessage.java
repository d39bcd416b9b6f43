/*
 * Holds message lines together with three flags that say whether the lines go to the customer
 * display, the POS display or the printer. Each getter returns what the constructor received.
 */
package pl.com.galnolix.retail.loyalty;

public class TLoyaltyMessage implements ILoyaltyMessage {

    private final boolean isForCustomerDisplay;
    private final boolean isForPosDisplay;
    private final boolean isForPrinter;
    private final String[] msg;

    public TLoyaltyMessage(boolean customerDisplay, boolean posDisplay, boolean printer, String... messages) {
        isForCustomerDisplay = customerDisplay;
        isForPosDisplay = posDisplay;
        isForPrinter = printer;
        // The varargs array is stored and returned as is, so a caller that passes its own array
        // shares it.
        msg = messages;
    }

    @Override
    public String[] getMessage() {
        return msg;
    }

    @Override
    public boolean isForCustomerDisplay() {
        return isForCustomerDisplay;
    }

    @Override
    public boolean isForPosDisplay() {
        return isForPosDisplay;
    }

    @Override
    public boolean isForPrinter() {
        return isForPrinter;
    }
}
