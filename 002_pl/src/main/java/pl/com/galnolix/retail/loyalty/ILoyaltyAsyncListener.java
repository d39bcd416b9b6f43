/*
 * Callback set through ILoyaltyService.setLoyaltyAsyncListener when a service requests a new
 * session.
 */
package pl.com.galnolix.retail.loyalty;

public interface ILoyaltyAsyncListener {
    void onLoyaltyWantNewSession(String externalIdentifier);
}
