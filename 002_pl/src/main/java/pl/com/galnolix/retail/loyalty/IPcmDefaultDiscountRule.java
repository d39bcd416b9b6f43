/*
 * Default discount rule read through readPCMDiscountDefaultRules, with an identifier, integer type
 * and settable active flag.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IPcmDefaultDiscountRule {

    public UdrIdentifier getId();

    public IPcmDefaultDiscountRule duplicate();

    public int getRuleType();

    public boolean isActive();
    public void setIsActive(boolean active);
}
