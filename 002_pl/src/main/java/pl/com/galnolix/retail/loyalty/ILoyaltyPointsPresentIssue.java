/*
 * Marker subtype of ILoyaltyPointsRule with no methods of its own.
 */
package pl.com.galnolix.retail.loyalty;

public interface ILoyaltyPointsPresentIssue extends ILoyaltyPointsRule {

}
