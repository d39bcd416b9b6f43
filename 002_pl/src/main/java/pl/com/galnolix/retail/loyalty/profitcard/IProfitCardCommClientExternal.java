package pl.com.galnolix.retail.loyalty.profitcard;

import org.json.JSONObject;

/**
 * Interfejs zewnętrznych funkcji klienta komunikacji ProfitCard. 
 * Udostępnia niezbędne dodatkowe funkcje w celu komunikacji z serwerem systemu
 * ProfitCard.
 *
 */
public interface IProfitCardCommClientExternal {

    /**
     * Both calls return the server's raw JSON reply and throw on a communication or server error.
     */
    JSONObject funVerifyCoupon(String aCouponNumber) throws EProfitCardLoyException;

    JSONObject funUseCoupon(String aCouponNumber, String aTransactionUtn) throws EProfitCardLoyException;
}
