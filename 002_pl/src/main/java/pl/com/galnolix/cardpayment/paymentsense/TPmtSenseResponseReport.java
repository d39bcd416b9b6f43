/*
 * Wraps the JSON body of a report reply in an object whose fields are filled once by the
 * constructor, through static helpers imported from TPmtSenseTools, so the getters only return
 * stored values. It is built by TPmtSenseResponse.getAsReport from the parsed body, which is an
 * empty JSONObject when the reply was not valid JSON, so any key may be absent. Totals and counts
 * stay as strings, reportLines becomes a string array, and the result and notifications become
 * nested enums. REPORT_TYPE runs the other way: TPmtSenseEngine.startReport sends its name as the
 * request's reportType.
 */
package pl.com.galnolix.cardpayment.paymentsense;

import static pl.com.galnolix.cardpayment.paymentsense.TPmtSenseTools.*;

import java.util.List;

import org.json.JSONObject;

/**
 * Odpowiedź na żądanie raportu
 */
public class TPmtSenseResponseReport {

    /**
     * Keys are read from the top level of the reply; changing a constant changes which JSON field
     * fills the matching member.
     */
    private static final String JSON_TOTALAMOUNT = "totalAmount";
    private static final String JSON_TOTALCASHBACKAMOUNT = "totalCashbackAmount";
    private static final String JSON_TOTALCASHBACKCOUNT = "totalCashbackCount";
    private static final String JSON_TOTALGRATUITYAMOUNT = "totalGratuityAmount";
    private static final String JSON_TOTALGRATUITYCOUNT = "totalGratuityCount";
    private static final String JSON_TOTALREFUNDSAMOUNT = "totalRefundsAmount";
    private static final String JSON_TOTALREFUNDSCOUNT = "totalRefundsCount";
    private static final String JSON_TOTALSALESAMOUNT = "totalSalesAmount";
    private static final String JSON_TOTALSALESCOUNT = "totalSalesCount";
    private static final String JSON_TOTALSSINCE = "totalsSince";
    private static final String JSON_REPORTLINES = "reportLines";
    private static final String JSON_REPORTTIME = "reportTime";
    private static final String JSON_REPORTTYPE = "reportType";
    private static final String JSON_REPORTRESULT = "reportResult";
    private static final String JSON_TID = "tid";
    private static final String JSON_REQUESTID = "requestId";
    private static final String JSON_LOCATION = "location";
    private static final String JSON_NOTIFICATIONS = "notifications";
    /**
     * The same JSONObject instance passed in, not a copy, kept so callers can reach keys this
     * class does not map.
     */
    private JSONObject json;
    private String[] balances;
    private String totalAmount;
    private String totalCashbackAmount;
    private String totalCashbackCount;
    private String totalGratuityAmount;
    private String totalGratuityCount;
    private String totalRefundsAmount;
    private String totalRefundsCount;
    private String totalSalesAmount;
    private String totalSalesCount;
    private String totalsSince;
    private String[] waiterTotals;
    private String[] banking;
    private String[] reportLines;
    private String reportTime;
    private String reportType;
    private REPORT_STATUS reportResult;
    private String tid;
    private String requestId;
    private String location;
    private List<REPORT_NOTIFICATIONS> notifications;

    /**
     * Each lookup reads one key on its own and no field depends on another, so the order of these
     * assignments can change freely.
     */
    public TPmtSenseResponseReport(JSONObject json) {
        this.json = json;
        this.totalAmount = getValueAsString(json, JSON_TOTALAMOUNT);
        this.totalCashbackAmount = getValueAsString(json, JSON_TOTALCASHBACKAMOUNT);
        this.totalCashbackCount = getValueAsString(json, JSON_TOTALCASHBACKCOUNT);
        this.totalGratuityAmount = getValueAsString(json, JSON_TOTALGRATUITYAMOUNT);
        this.totalGratuityCount = getValueAsString(json, JSON_TOTALGRATUITYCOUNT);
        this.totalRefundsAmount = getValueAsString(json, JSON_TOTALREFUNDSAMOUNT);
        this.totalRefundsCount = getValueAsString(json, JSON_TOTALREFUNDSCOUNT);
        this.totalSalesAmount = getValueAsString(json, JSON_TOTALSALESAMOUNT);
        this.totalSalesCount = getValueAsString(json, JSON_TOTALSALESCOUNT);
        this.totalsSince = getValueAsString(json, JSON_TOTALSSINCE);
        // The one-key form of getValueAsLines reads a top-level entry, unlike the transaction
        // receipts, which pass a second key to reach inside receiptLines.
        this.reportLines = getValueAsLines(json, JSON_REPORTLINES);
        this.reportTime = getValueAsString(json, JSON_REPORTTIME);
        this.reportType = getValueAsString(json, JSON_REPORTTYPE);
        this.reportResult = getValueAsReportStatus(json, JSON_REPORTRESULT);
        this.tid = getValueAsString(json, JSON_TID);
        this.requestId = getValueAsString(json, JSON_REQUESTID);
        this.location = getValueAsString(json, JSON_LOCATION);
        this.notifications = getValueAsReportNotificationArray(json, JSON_NOTIFICATIONS);
    }

    /**
     * Returns the shared instance; each getAsReport call builds a new wrapper over that same
     * object, so a caller's edits show up in all of them.
     */
    public JSONObject getJSON() {
        return json;
    }

    public String[] getBalances() {
        return balances;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalCashbackAmount() {
        return totalCashbackAmount;
    }

    public String getTotalCashbackCount() {
        return totalCashbackCount;
    }

    public String getTotalGratuityAmount() {
        return totalGratuityAmount;
    }

    public String getTotalGratuityCount() {
        return totalGratuityCount;
    }

    public String getTotalRefundsAmount() {
        return totalRefundsAmount;
    }

    public String getTotalRefundsCount() {
        return totalRefundsCount;
    }

    public String getTotalSalesAmount() {
        return totalSalesAmount;
    }

    public String getTotalSalesCount() {
        return totalSalesCount;
    }

    public String getTotalsSince() {
        return totalsSince;
    }

    public String[] getWaiterTotals() {
        return waiterTotals;
    }

    public String[] getBanking() {
        return banking;
    }

    /**
     * The stored array itself is returned, so writing into it changes what later calls see.
     */
    public String[] getReportLines() {
        return reportLines;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getReportType() {
        return reportType;
    }

    public REPORT_STATUS getReportResult() {
        return reportResult;
    }

    public String getTid() {
        return tid;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Returned without copying, like getReportLines.
     */
    public List<REPORT_NOTIFICATIONS> getNotifications() {
        return notifications;
    }

    /**
     * Typ raportu
     */
    public enum REPORT_TYPE {
        /**
         * startReport sends type.toString(), which for an enum constant is its name, so END_OF_DAY
         * goes out as "END_OF_DAY" and the spelling here must match what the server accepts.
         */
        END_OF_DAY
    }

    /**
     * Status raportu
     */
    enum REPORT_STATUS {
        /**
         * Values getValueAsReportStatus can give reportResult; callers test against these
         * constants rather than the raw text.
         */
        TIMED_OUT,
        COMPLETED,
        UNKNOWN
    }

    /**
     * Powiadomienia raportu
     */
    enum REPORT_NOTIFICATIONS {
        /**
         * Element type of the notifications list; one reply may carry several.
         */
        REPORT_FINISHED,
        REPORT_STARTED,
        UNKNOWN
    }
}
