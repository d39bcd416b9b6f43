/*
 * Sends a finished sale to the ProfitCard server through the service's comm client and turns the
 * JSON reply into a points result. It then acts on the callbacks in that reply, which can confirm
 * awards and print coupons. waitForAnswer must run first; until it has stored a result, getPoints
 * throws. A loyalty exception from the server is replaced by a zero-points result and skips the
 * callbacks. Any other failure is rethrown as an ELoyaltyException. The inner TPointsInfo reads
 * the reply fields, adds up the transaction points and balance, and builds the messages for the
 * printer and displays.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TProfitCardLoyPointsSession implements ILoyaltyPointsSession {

    private final TProfitCardLoyService service;
    private final ISaleTransactionInfo trInfo;
    /**
     * Stays null until waitForAnswer stores either a parsed reply or a zeroed result.
     */
    private TPointsInfo points;
    private TProfitCardCardInfo cardInfo;

    TProfitCardLoyPointsSession(final TProfitCardLoyService service,
           final ISaleTransactionInfo trInfo, final TProfitCardCardInfo cardInfo) {
        this.service = service;
        this.trInfo = trInfo;
        this.cardInfo = cardInfo;
    }

    /**
     * Wysyła punkty transakcji do serwera lojalnościowego i wykonuje zwrócone polecenia.
     * Czas oczekiwania nie jest używany.
     */
    @Override
    public void waitForAnswer(final long timeMillisec) throws ELoyaltyException {

        // Points are only sent when there is no card lookup result or it returned 0 or -1. For
        // any other code nothing is sent, points stays null and getPoints() throws.
        if (cardInfo == null || cardInfo.getResponseCode()==0 || cardInfo.getResponseCode()==-1) {

            try {
                
                // funAddPoints may throw EProfitCardLoyException, which is turned into a zeroed
                // result below instead of a failure.
                JSONObject jsonAddPoints = service.commClient.funAddPoints(trInfo);

                // The constructor catches and logs its own parse failures instead of throwing.
                // Fields it could not read stay null, and errorMsg then names the field that
                // failed.
                points = new TPointsInfo(jsonAddPoints);
                
                // The amount is formatted with two decimals and the points with none; the total is
                // the prior balance plus this transaction's points.
                String info = String.format("Naliczono punkty."
                        + " karta: %s, par: %s, kwota: %s, pkt.: %s, razem pkt.: %s",
                        trInfo.getCustomerCard(),
                        trInfo.getSystemNumber(),
                        trInfo.getTransactionValue().toStringFormatted("0.00"),
                        points.getTransactionPoints().toStringFormatted("0"),
                        points.getAccountBalance().toStringFormatted("0")
                );
                
                service.log.logEvent(Level.INFO, info);

            } catch(EProfitCardLoyException e) {
                // Replaces any earlier result with all-zero points, so getPoints reports zero. The
                // return skips the callbacks, since there is no reply to act on.
                points = new TPointsInfo(e);
                
                String info = String.format("Błąd. \"%s\"", e.getMessage());
                service.log.logEvent(Level.SEVERE, info, e);
                return;
            } catch (Throwable e) {
                String info = String.format("Błąd typu Throwable. \"%s\"", e.getMessage());
                service.log.logEvent(Level.SEVERE, info, e);
                
                throw new ELoyaltyException("Nie powiodło się wysłanie punktów do serwera lojalnościowego", e);
            }

            // Runs only after a reply was parsed, so awards are confirmed only for a sale that
            // reached the server.
            doCallbacks();
        }
    }

    /**
     * Podaje dane o punktach z transakcji.
     *
     * @return Dane o przyznanych punktach.
     * @throws ELoyaltyException Brak informacji o punktach
     */
    @Override
    public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
        // Still null if waitForAnswer was never called, if the card response code skipped sending,
        // or if the call failed before a result was stored.
        if (points == null) {
            throw new ELoyaltyException("Brak informacji o przyznanych punktach");
        }
        return points;
    }

    /**
     * Czy ma być wykonany zapis w lokalnym rejestrze dodanych punktów.
     *
     * @return True zapisywać false nie
     */
    @Override
    public boolean isSavePointsLocal() {
        // Points are kept only on the server; nothing is written to the local register.
        return false;
    }

    @Override
    public void completed() {
    }

    private void doCallbacks() {

        if (points != null) {
            for (TProfitCardLoyCallbackInfo info : points.getCallbackList()) {
                // Only AwardConfirm commands are acted on; every other command is ignored.
                switch (info.getCommand()) {
                    case AwardConfirm:
                        this.awardConfirm(info);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Confirms one award with the server and prints its coupons, but only when a coupon printer is
     * set up and available. Every failure is logged and swallowed, so one bad award does not stop
     * the rest of the callback list.
     */
    private void awardConfirm(TProfitCardLoyCallbackInfo callbackInfo) {

        try {

            if (service.couponsPrinter != null && service.couponsPrinter.isCouponPrinterAvailable()) {

                JSONObject jsonAddPoints = service.commClient.funAwardConfirm(callbackInfo);

                // optLong returns 0 when the barcode is missing, so the identifier becomes "0"
                // rather than causing a failure.
                String awardIdentifier = Long.toString(jsonAddPoints.optLong("barcode"));
                INumber awardQuantity = TNumbersFactory.createNumber(callbackInfo.getAwardQuantity());
                // getString throws if either validity date is missing, and the catch below then
                // drops the whole award.
                IDateTime awardValidFrom = TDateTimeFactory.createDateTime("yyyy-MM-dd", jsonAddPoints.getString("coupon_valid_from"));
                IDateTime awardValidTo = TDateTimeFactory.createDateTime("yyyy-MM-dd", jsonAddPoints.getString("coupon_valid_to"));
                // Missing point counts default to 0 through optInt and are used only in the log
                // line.
                String pointsRedeemed = Integer.toString(jsonAddPoints.optInt("points_redeemed"));
                String pointsBeforeTrx = Integer.toString(jsonAddPoints.optInt("points_before_trx"));

                String info = String.format("Wydanie bonu. Odjęto punkty."
                        + " karta: %s, par: %s, kwota: %s, pkt.: %s, pkt. przed odj.: %s",
                        trInfo.getCustomerCard(),
                        trInfo.getSystemNumber(),
                        trInfo.getTransactionValue().toStringFormatted("0.00"),
                        pointsRedeemed,
                        pointsBeforeTrx
                );

                service.log.logEvent(Level.INFO, info);

                // Every award entry shares the identifier, quantity and validity dates read above;
                // only the award id and symbol come from each entry.
                JSONArray jsonAwardsArray = jsonAddPoints.getJSONArray("awards");

                for (int i = 0; i < jsonAwardsArray.length(); i++) {
                    // Entries that are not JSON objects are skipped, not treated as errors.
                    JSONObject jsonAward = jsonAwardsArray.optJSONObject(i);

                    if (jsonAward != null) {

                        String awardDefId = Integer.toString(jsonAward.getInt("award_id"));
                        String promotionDefId = jsonAward.getString("award_symbol");
                        IDateTime printedAt = TDateTimeFactory.createDateTime();

                        ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(
                                awardIdentifier, awardQuantity, awardValidFrom, awardValidTo,
                                awardDefId, true, promotionDefId, printedAt, null, null);

                        // The service's POS number is passed to the printer as a string.
                        service.couponsPrinter.printCoupon(coupon, Integer.toString(service.posNumber));

                    }
                }
            }

        } catch(Throwable t) {
            service.log.logEvent(Level.SEVERE, t.getMessage(), t);
        }
    }

    /**
     * Holds the points figures, messages and callbacks from one server reply, or zero values when
     * the server call failed.
     */
    class TPointsInfo implements ILoyaltyPointsInfo {

        private INumber pointsBefore;
        private INumber pointsAwarded;
        private INumber pointsPromotionsAwarded;
        private String marketingMsg;
        private String errorMsg;
        private ArrayList<TProfitCardLoyCallbackInfo> callbackList = new ArrayList<>();

        TPointsInfo(JSONObject jsonAddPoints) throws EProfitCardLoyException {
            // Tracks the field being read so that a failure message names it; a missing "callback"
            // array, for example, yields an error naming "callback".
            String jsonField = "";
            try {
                jsonField = "points_before";
                pointsBefore = TNumbersFactory.createNumber(jsonAddPoints.getInt(jsonField));

                jsonField = "points_awarded";
                pointsAwarded = TNumbersFactory.createNumber(jsonAddPoints.getInt(jsonField));
                
                jsonField = "points_promotions_awarded";
                pointsPromotionsAwarded = TNumbersFactory.createNumber(jsonAddPoints.getInt(jsonField));

                jsonField = "marketing_msg";
                // A missing marketing message stays null, so getMessage adds no marketing entry.
                marketingMsg = jsonAddPoints.optString(jsonField, null);

                jsonField = "response_code";
                // A positive response code makes the error text required; zero or negative codes
                // leave no error message.
                if(jsonAddPoints.getInt(jsonField) > 0) {
                    jsonField = "error";
                    errorMsg = jsonAddPoints.getString(jsonField);
                } else
                    errorMsg = null;

                jsonField = "callback";
                JSONArray jsonArrayCallback = jsonAddPoints.getJSONArray(jsonField);
                for (int i = 0; i < jsonArrayCallback.length(); i++) {
                    JSONObject jsonCallbackObj = jsonArrayCallback.optJSONObject(i);
                    if(jsonCallbackObj != null)
                        callbackList.add(new TProfitCardLoyCallbackInfo(jsonCallbackObj, trInfo.getCustomerCard()));
                }

            } catch (Throwable i) {

                // Overwrites any earlier error text, so getMessage shows the parse failure on the
                // POS display.
                errorMsg = String.format("Błąd pola \"%s\". %s", jsonField, i.getMessage());
                EProfitCardLoyException e = new EProfitCardLoyException(errorMsg, i);

                service.log.logEvent(Level.SEVERE, e.getMessage(), e );
            }
        }

        /**
         * The exception is not read; the result has zero points, no messages and an empty callback
         * list.
         */
        TPointsInfo(EProfitCardLoyException exception) {
            pointsBefore = TNumbersFactory.ZERO;
            pointsAwarded = TNumbersFactory.ZERO;
            pointsPromotionsAwarded = TNumbersFactory.ZERO;
            marketingMsg = null;
            errorMsg = null;
        }

        @Override
        public INumber getTransactionPoints() {
            // Adds awarded and promotion points; for example, 10 awarded plus 5 from promotions
            // gives 15, and with 100 points before, getAccountBalance returns 115.
            return pointsAwarded.add(pointsPromotionsAwarded);
        }

        @Override
        public UdrStruct getTransactionPointsDetails() {
            return new TBasicUdrStruct();
        }

        @Override
        public INumber getAccountBalance() {
            return pointsBefore.add(this.getTransactionPoints());
        }

        @Override
        public pl.com.galnolix.retail.loyalty.ILoyaltyMessage[] getMessage() {

            // The marketing message, if any, comes first and goes to the printer and both
            // displays; the error, if any, follows and goes only to the POS display. With neither,
            // the array is empty.
            ArrayList<ILoyaltyMessage> messages = new ArrayList<>();

            if (marketingMsg != null) {
                messages.add(new ILoyaltyMessage() {
                    @Override
                    public String[] getMessage() {
                        return new String[]{marketingMsg};
                    }

                    @Override
                    public boolean isForPrinter() {
                        return true;
                    }

                    @Override
                    public boolean isForCustomerDisplay() {
                        return true;
                    }

                    @Override
                    public boolean isForPosDisplay() {
                        return true;
                    }
                });
            }

            if (errorMsg != null) {
                messages.add(new ILoyaltyMessage() {
                    @Override
                    public String[] getMessage() {
                        return new String[]{errorMsg};
                    }

                    @Override
                    public boolean isForPrinter() {
                        return false;
                    }

                    @Override
                    public boolean isForCustomerDisplay() {
                        return false;
                    }

                    @Override
                    public boolean isForPosDisplay() {
                        return true;
                    }
                });
            }

            return messages.toArray(new ILoyaltyMessage[messages.size()]);
        }

        @Override
        public boolean isCalculatedZeroPoints() {
            return false;
        }

        @Override
        public INumber getTransactionPointsOnAccountMother() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionIncomePoints() {
            return TNumbersFactory.ZERO;
        }
        
        @Override
        public INumber getTransactionOutcomePoints() {
            return TNumbersFactory.ZERO;
        }

        /**
         * Returns the live list, not a copy, so changes made by a caller show up in doCallbacks.
         */
        ArrayList<TProfitCardLoyCallbackInfo> getCallbackList() {
            return callbackList;
        }
    }
}
