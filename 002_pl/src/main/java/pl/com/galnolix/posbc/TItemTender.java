/*
 * Immutable IItemTender built once in its constructor, which derives the line item type from the
 * tender type and sets change and cash back from the type and void flag.
 */
package pl.com.galnolix.posbc;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

final class TItemTender implements IPOSApplication.IItemTender {

    private final INumber amount;
    private final boolean balanceDueSatisfield;
    private final String description;
    private final String lineItemType;
    private final IPOSApplication.ETenderType type;
    private final boolean voidFlag;
    private final INumber change;
    /**
     * Set to ZERO on every path through the constructor, so getCashBackAmount always returns
     * TNumbersFactory.ZERO.
     */
    private final INumber cashBackAmount;

    /**
     * Konstruktor.
     *
     * @param amount Kwota.
     * @param balanceDueSatisfied Czy należność pokryta.
     * @param change Reszta.
     * @param description Opis.
     * @param type Typ.
     * @param voidFlag Flaga anulowania.
     */
    TItemTender(final INumber amount, final boolean balanceDueSatisfied, final INumber change, final String description,
            final IPOSApplication.ETenderType type, final boolean voidFlag) {
        super();
        this.amount = amount;
        this.balanceDueSatisfield = balanceDueSatisfied;
        this.description = description;
        this.type = type;
        this.voidFlag = voidFlag;
        // Cash gives "Cash"; every other type, including null, gives "EPSEFT".
        this.lineItemType = (this.type == IPOSApplication.ETenderType.Cash) ? "Cash" : "EPSEFT";

        // A voided tender reports zero change and zero cash back whatever was passed. When
        // voidFlag is false, type must be non-null, because switching on a null enum throws
        // NullPointerException.
        if (voidFlag) {
            this.cashBackAmount = TNumbersFactory.ZERO;
            this.change = TNumbersFactory.ZERO;
        } else {
            switch (type) {
                case Cash: {
                    this.change = change;
                    this.cashBackAmount = TNumbersFactory.ZERO;
                }
                break;
                // Card tenders drop the passed change: a Credit tender given change 5.00 still
                // reports ZERO.
                case Credit:
                case Debit: {
                    this.change = TNumbersFactory.ZERO;
                    this.cashBackAmount = TNumbersFactory.ZERO;
                }
                break;
                case EBTCash:
                case GiftCard:
                case Misc:
                case EBTFoodStamp: {
                    this.change = change;
                    this.cashBackAmount = TNumbersFactory.ZERO;
                    break;
                }
                // Not reached by the current constants, but required so the compiler sees both
                // final fields assigned on every path.
                default: {
                    this.change = change;
                    this.cashBackAmount = TNumbersFactory.ZERO;
                }
            }
        }
    }

    @Override
    public INumber getAmount() {
        return this.amount;
    }

    @Override
    public boolean getBalanceDueSatisfied() {
        return this.balanceDueSatisfield;
    }

    @Override
    public INumber getCashBackAmount() {
        return this.cashBackAmount;
    }

    @Override
    public INumber getChange() {
        return this.change;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getLineItemType() {
        return this.lineItemType;
    }

    @Override
    public IPOSApplication.ETenderType getType() {
        return this.type;
    }

    @Override
    public boolean getVoidFlag() {
        return this.voidFlag;
    }
}
