/*
 * Carries one award request, either parsed from a callback JSON or built in code for an award
 * confirmation, and is read by the comm client when it confirms an award. The JSON route sets only
 * the command, award id and quantity, leaving symbol, utn and value null, while the direct route
 * always uses the AwardConfirm command.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;

public class TProfitCardLoyCallbackInfo {
    private TProfitCardLoyTransactionInfo.EProfitCardCommand command;
    private int awardId = -1;
    private int awardQuantity = -1;
    private String cardNumber;
    private String awardSymbol;
    private String utn;
    private INumber awardValue;

    /**
     * The command name comes from "method"; a missing method gives an empty string, which valueOf
     * rejects. Any failure, including a missing "params" object or non-integer award fields, is
     * rethrown as EProfitCardLoyException with the cause attached.
     */
    TProfitCardLoyCallbackInfo(JSONObject json, String cardNumber) throws EProfitCardLoyException {
        this.cardNumber = cardNumber;
        try {
            command = TProfitCardLoyTransactionInfo.EProfitCardCommand.valueOf(json.optString("method"));
            final JSONObject params = json.getJSONObject("params");
            awardId = params.getInt("award_id");
            awardQuantity = params.getInt("award_quantity");
        } catch (Throwable e) {
            throw new EProfitCardLoyException("Błąd obsługi callback ", e);
        }
    }

    public TProfitCardLoyCallbackInfo(int awardId, int awardQuantity, String awardSymbol, String utn, String cardNumber, INumber awardValue) {
        this.command = TProfitCardLoyTransactionInfo.EProfitCardCommand.AwardConfirm;
        this.awardId = awardId;
        this.awardQuantity = awardQuantity;
        this.cardNumber = cardNumber;
        this.awardSymbol = awardSymbol;
        this.utn = utn;
        this.awardValue = awardValue;
    }

    TProfitCardLoyTransactionInfo.EProfitCardCommand getCommand() {
        return command;
    }

    int getAwardId() {
        return awardId;
    }

    int getAwardQuantity() {
        return awardQuantity;
    }

    String getCardNumber() {
        return cardNumber;
    }

    String getAwardSymbol() {
        return awardSymbol;
    }

    String getUtn() {
        return utn;

    }

    INumber getAwardValue() {
        return awardValue;
    }

}
