/*
 * Nests the field-only marker EPCLoyaltyFieldCanNull; without @Retention it defaults to CLASS
 * retention, so runtime reflection cannot see it.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public @interface EPCLoyaltyAnnotation 
{
	@Target(ElementType.FIELD)
	public @interface EPCLoyaltyFieldCanNull{};
}
