/*
 * Marker subtype of ILoyaltyPointsRule that declares no members.
 */
package pl.com.galnolix.retail.loyalty;

public interface ILoyaltyPointsNoPointsRule extends ILoyaltyPointsRule{
    
}
