/*
 * Contract for a test deciding whether one sale line, described by its storno flag, product, code,
 * assortment and price state, counts for a rule.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IPCLProductCheck {

    boolean check( boolean isStorno, UdrIdentifier product, String code, UdrIdentifier assort, boolean priceNotClosed );

}
