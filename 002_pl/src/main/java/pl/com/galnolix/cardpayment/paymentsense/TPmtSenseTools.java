/*
 * Static helpers that read fields from parsed JSON responses without failing on absent data. A
 * missing field yields a neutral value: an empty string, 0, an empty list, an empty array or a
 * fixed enum constant. An enum name that no constant matches becomes UNKNOWN. Other helpers
 * collect printable receipt lines, join error messages, tidy constant-style text, write a JSON
 * object into a directory and build file names stamped to the minute.
 */
package pl.com.galnolix.cardpayment.paymentsense;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPmtSenseTools {

    /**
     * Pobierz pole typu String z podanego obiektu.
     */
    public static String getValueAsString(JSONObject jsonResponse, String fieldName) {
        String retValue = new String();

        if (jsonResponse.has(fieldName)) {
            retValue = jsonResponse.getString(fieldName);
        }

        return retValue;
    }

    /**
     * Pobierz pole typu Int z podanego obiektu.
     */
    public static int getValueAsInteger(JSONObject jsonResponse, String fieldName) {
        // An absent field and an actual 0 both return 0, so callers cannot tell them apart.
        int retValue = 0;

        if (jsonResponse.has(fieldName)) {
            retValue = jsonResponse.getInt(fieldName);
        }

        return retValue;
    }

    /**
     * Pobierz pole będące tabelą z podanego obiektu.
     */
    public static List<String> getValueAsStringArray(JSONObject jsonResponse, String fieldTableName) {
        List<String> retValues;

        // The list is empty when the field is absent and otherwise keeps the array's order.
        retValues = new ArrayList();
        if (jsonResponse.has(fieldTableName)) {
            JSONArray states = jsonResponse.getJSONArray(fieldTableName);
            for (int i = 0; i < states.length(); i++) {
                retValues.add(states.getString(i));
            }
        }

        return retValues;
    }

    /**
     * Pobierz pole "notifications" zawierające komunikaty o transakcjach.
     */
    public static List<TPmtSenseResponseTransaction.TRANSACTION_NOTIFICATIONS> getValueAsTransactionNotificationArray(JSONObject jsonResponse, String fieldTableName) {
        List<TPmtSenseResponseTransaction.TRANSACTION_NOTIFICATIONS> retValues;

        retValues = new ArrayList();
        if (jsonResponse.has(fieldTableName)) {
            JSONArray states = jsonResponse.getJSONArray(fieldTableName);
            for (int i = 0; i < states.length(); i++) {
                TPmtSenseResponseTransaction.TRANSACTION_NOTIFICATIONS notificationStatus;

                try {
                    // Any name that is not an exact constant name is caught and stored as UNKNOWN,
                    // so the result always has one entry per array element; for example ["X"]
                    // gives [UNKNOWN].
                    notificationStatus = TPmtSenseResponseTransaction.TRANSACTION_NOTIFICATIONS.valueOf(states.getString(i));
                } catch (Exception e) {
                    notificationStatus = TPmtSenseResponseTransaction.TRANSACTION_NOTIFICATIONS.UNKNOWN;
                }

                retValues.add(notificationStatus);
            }
        }

        return retValues;
    }

    /**
     * Pobierz pole "notifications" zawierające komunikaty o raporcie.
     */
    public static List<TPmtSenseResponseReport.REPORT_NOTIFICATIONS> getValueAsReportNotificationArray(JSONObject jsonResponse, String fieldTableName) {
        List<TPmtSenseResponseReport.REPORT_NOTIFICATIONS> retValues;

        retValues = new ArrayList();
        if (jsonResponse.has(fieldTableName)) {
            JSONArray states = jsonResponse.getJSONArray(fieldTableName);
            for (int i = 0; i < states.length(); i++) {
                TPmtSenseResponseReport.REPORT_NOTIFICATIONS notificationStatus;

                try {
                    // Same mapping as the transaction version, but into the report enum.
                    notificationStatus = TPmtSenseResponseReport.REPORT_NOTIFICATIONS.valueOf(states.getString(i));
                } catch (Exception e) {
                    notificationStatus = TPmtSenseResponseReport.REPORT_NOTIFICATIONS.UNKNOWN;
                }

                retValues.add(notificationStatus);
            }
        }

        return retValues;
    }

    /**
     * Pobierz formatowane linijki obiektu.
     */
    public static String [] getValueAsLines(JSONObject jsonResponse, String fieldObject, String fieldTableName) {
        // This overload first steps into the nested object fieldObject and returns an empty array
        // when that object is absent.
        String [] retValues = new String [] {};

        if (jsonResponse.has(fieldObject)) {
            retValues = getValueAsLines(jsonResponse.getJSONObject(fieldObject), fieldTableName);
        }

        return retValues;
    }

    /**
     * Pobierz formatowane linijki obiektu.
     */
    public static String [] getValueAsLines(JSONObject jsonResponse, String fieldTableName) {
        List<String> list = new ArrayList<>();

        if (jsonResponse.has(fieldTableName)) {
            JSONArray states = jsonResponse.getJSONArray(fieldTableName);
            String type;

            for (int i = 0; i < states.length(); i++) {
                JSONObject stateObject = states.getJSONObject(i);
                // Entries without both "type" and "value" are skipped, and only the four listed
                // types are kept, in order. For example, TEXT "A", an unlisted type with "B", and
                // TICKET_FEED "" give ["A", ""].
                if (stateObject.has("type") && stateObject.has("value")) {
                    type = stateObject.getString("type");
                    if (type.equals("TEXT") ||
                            type.equals("LINE_SEPARATOR_SINGLE") ||
                            type.equals("LINE_SEPARATOR_DOUBLE") ||
                            type.equals("TICKET_FEED")) {
                        list.add(stateObject.getString("value"));
                    }
                }
            }
        }

        return list.toArray(new String [list.size()]);
    }

    /**
     * Pobierz wynik weryfikacji z odpowiedzi.
     */
    public static TPmtSenseResponseTransaction.TRANSACTION_VERIFICATION getValueAsTransactionVerification(JSONObject jsonResponse, String fieldName) {
        // There are three outcomes: null when the field is absent or empty, UNKNOWN when the name
        // does not match, and otherwise the matching constant.
        TPmtSenseResponseTransaction.TRANSACTION_VERIFICATION retValue = null;

        if (getValueAsString(jsonResponse, fieldName).length() > 0) {
            try {
                retValue = TPmtSenseResponseTransaction.TRANSACTION_VERIFICATION.valueOf(getValueAsString(jsonResponse, fieldName));
            } catch (Exception e) {
                retValue = TPmtSenseResponseTransaction.TRANSACTION_VERIFICATION.UNKNOWN;
            }
        }

        return retValue;
    }

    /**
     * Pobierz wynik transakcji z odpowiedzi.
     */
    public static TPmtSenseResponseTransaction.TRANSACTION_RESULT getValueAsTransactionResult(JSONObject jsonResponse, String fieldName) {
        // Unlike the verification helper, an absent or empty field returns EMPTY rather than null,
        // and only an unmatched name gives UNKNOWN.
        TPmtSenseResponseTransaction.TRANSACTION_RESULT retValue = TPmtSenseResponseTransaction.TRANSACTION_RESULT.EMPTY;

        if (getValueAsString(jsonResponse, fieldName).length() > 0) {
            try {
                retValue = TPmtSenseResponseTransaction.TRANSACTION_RESULT.valueOf(getValueAsString(jsonResponse, fieldName));
            } catch (Exception e) {
                retValue = TPmtSenseResponseTransaction.TRANSACTION_RESULT.UNKNOWN;
            }
        }

        return retValue;
    }

    /**
     * Pobierz status raportu z odpowiedzi.
     */
    public static TPmtSenseResponseReport.REPORT_STATUS getValueAsReportStatus(JSONObject jsonResponse, String fieldName) {
        // There is no length check here: an absent field yields "", valueOf throws, and the preset
        // UNKNOWN is kept, so absent and unmatched look the same.
        TPmtSenseResponseReport.REPORT_STATUS retValue = TPmtSenseResponseReport.REPORT_STATUS.UNKNOWN;

        try {
            retValue = TPmtSenseResponseReport.REPORT_STATUS.valueOf(getValueAsString(jsonResponse, fieldName));
        } catch (Exception e) {
        }

        return retValue;
    }

    /**
     * Pobierz status terminala z odpowiedzi.
     */
    public static TPmtSenseResponseTerminal.TERMINAL_STATUS getValueAsTerminalStatus(JSONObject jsonResponse, String fieldName) {
        TPmtSenseResponseTerminal.TERMINAL_STATUS retValue;

        try {
            // As with the report status, an absent field and an unmatched name both end as
            // UNKNOWN.
            retValue = TPmtSenseResponseTerminal.TERMINAL_STATUS.valueOf(getValueAsString(jsonResponse, fieldName));
        } catch (Exception e) {
            retValue = TPmtSenseResponseTerminal.TERMINAL_STATUS.UNKNOWN;
        }

        return retValue;
    }

    /**
     * Turns underscores into spaces, then makes the first character upper case and the rest lower
     * case; for example "PIN_ENTRY" becomes "Pin entry". A one-character string keeps its case
     * because of the length check.
     */
    public static String parseText(String text) {
        String retValue = text;

        retValue = retValue.replaceAll("_", " ");

        // Kapitalizuj
        if (retValue.length() > 1) {
            retValue = retValue.substring(0, 1).toUpperCase() + retValue.substring(1, retValue.length()).toLowerCase();
        }

        return retValue;
    }

    public static String getErrorMessage(JSONObject jsonResponse) {
        String retValue = new String();

        // When "messages" is present it takes precedence, and a missing "error" array then returns
        // empty even if "userMessage" exists.
        if (jsonResponse.has("messages")) {
            JSONObject messages = jsonResponse.getJSONObject("messages");

            if (messages.has("error")) {
                JSONArray errors = messages.getJSONArray("error");

                for (int i = 0; i < errors.length(); i++) {
                    // The errors are joined with no separator, so ["A","B"] gives "AB".
                    retValue += errors.getString(i);
                }
            }
        } else if (jsonResponse.has("userMessage")) {
            retValue = jsonResponse.getString("userMessage");
        }

        return retValue;
    }

    /**
     * Zapisz obiekt JSON do pliku w podanym katalogu.
     */
    public static void save(String path, String name, JSONObject jsonObject) {
        // A separator is added only when path lacks one; for example "/tmp" and "r.txt" give
        // "/tmp/r.txt", and "/tmp/" gives the same.
        String fileName = path + (path.endsWith(File.separator) ? name : File.separator + name);
        try (FileWriter fw = new FileWriter(fileName)) {
            // The JSON is pretty-printed with a two-space indent, and FileWriter replaces any
            // existing file of that name.
            fw.write(jsonObject.toString(2));
        } catch (IOException e) {
            // The failure is printed and not passed on, so the caller cannot tell whether the file
            // was written.
            e.printStackTrace();
        }
    }

    public static String getFileNameReport() {
        IDateTime dateTime = TDateTimeFactory.createDateTime();

        // The timestamp goes only to the minute, so two reports in the same minute get the same
        // name.
        return "report_" + dateTime.toStringFormatted("yyyy.MM.dd_HH.mm") + ".txt";
    }

    public static String getFileNameTransaction() {
        IDateTime dateTime = TDateTimeFactory.createDateTime();

        // Same minute resolution as report names, so names repeat within one minute.
        return "transaction_" + dateTime.toStringFormatted("yyyy.MM.dd_HH.mm") + ".txt";
    }

}
