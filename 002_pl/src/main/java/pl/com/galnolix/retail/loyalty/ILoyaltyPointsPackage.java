/*
 * Marker subtype of ILoyaltyPointsRule that adds no methods.
 */
package pl.com.galnolix.retail.loyalty;

public interface ILoyaltyPointsPackage extends ILoyaltyPointsRule {

}
