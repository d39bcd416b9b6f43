/*
 * Holds a loyalty card number together with the outcome of a server lookup: balance, marketing
 * message, response code and error text. It fills the shared ICustomerCardInfo view, where the
 * card number doubles as the customer code and no expiry date or account identifiers are
 * available.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import org.json.JSONObject;

import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TProfitCardCardInfo implements ICustomerCardInfo {

    // Saldo punktów na karcie
    private INumber balance = TNumbersFactory.ZERO;
    // Numer karty
    private String cardCode = "";
    // Kod odpowiedzi z serwera otrzymany podczas autoryzacji 
    private int responseCode = -1;
    // Komunikat błędu otrzymany od serwera
    private String errorMsg;
    // Komunikat otrzymany serwera - informacja marketingowa
    private String marketingMsg;

    TProfitCardCardInfo(String rCardCode) {
        this.cardCode = rCardCode;
    }

    TProfitCardCardInfo(String aCardCode, String aErrorMsg) {
        this.cardCode = aCardCode;
        this.errorMsg = aErrorMsg;
    }

    /**
     * With response_code 0, the balance comes from card_balance and marketing_msg is taken only
     * when it is not JSON null. Any other code keeps a zero balance and stores the error field. A
     * null response leaves the code at -1. A missing key makes org.json throw JSONException.
     */
    TProfitCardCardInfo(String rCardCode, JSONObject rRespCardInfo) {
        this.cardCode = rCardCode;
        if (rRespCardInfo != null) {
            responseCode = rRespCardInfo.getInt("response_code");
            if (responseCode == 0) {
                balance = TNumbersFactory.createNumber(rRespCardInfo.getInt("card_balance"));
                if (!rRespCardInfo.isNull("marketing_msg")) {
                    marketingMsg = rRespCardInfo.getString("marketing_msg");
                }
            } else {
                errorMsg = rRespCardInfo.getString("error");
            }
        }
    }

    @Override
    public String getCardCode() {
        return this.cardCode;
    }

    @Override
    public String getCustomerCode() {
        return this.cardCode;
    }

    @Override
    public IDateTime getValidUntil() {
        return null;
    }

    @Override
    public boolean isValidUntil() {
        return false;
    }

    @Override
    public UdrIdentifier getCustomerAccountId() {
        return null;
    }

    @Override
    public UdrIdentifier getCustomerAccountMotherId() {
        return null;
    }

    INumber getCardBalance() {
        return balance;
    }

    String getErrorMessage() {
        return errorMsg;
    }

    String getMarketingMsg() {
        return marketingMsg;
    }

    int getResponseCode() {
        return responseCode;
    }

}
