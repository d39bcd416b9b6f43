/*
 * Converts between FunctionNames constants and the string names stored in a command structure's
 * Function field, and between exceptions and the error fields of result structures. createUdr
 * starts a command. isResultOK, generateException and getErrorCode inspect a result's Result flag
 * and its Exception sub-structure, and generateUdrFromException builds a structure with those same
 * error field names. errorCodeToString turns the numeric trade codes declared at the top into
 * Polish descriptions. All members are static.
 */
package pl.com.galnolix.clps.server;

import pl.com.galnolix.clps.client.ENoneDataException;
import pl.com.galnolix.clps.data.ECLPSDataException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TFunctionNamesFactory {

    // Kody handlowe bledow
    public static int Approved_0 = 0;
    /**
     * errorCodeToString matches the literal numbers 111, 112, 109, 904 and 907, not these fields,
     * so reassigning a field does not change which description it returns.
     */
    public static int Invalid_Card_Number_111 = 111;
    public static int Account_is_blocked_112 = 112;
    public static int Invalid_Partner_109 = 109;
    public static int Format_error_904 = 904;
    public static int CLM_technical_problem_causing_offline_mode_907 = 907;

    // Opisy blędów
    public static String str_Invalid_Card_Number_111 = "Identyfikator lojalności (atrubut cardNo) nie "
                        + "spełnia przyjętych schematów numeracji.";
    static String str_Account_is_blocked_112 = "Karta jest zablokowana.";
    public static String str_Invalid_Partner_109 = "Nieprawidłowy kod partnera lub miejsca sprzedaży.";
    public static String str_Format_error_904 = "Niepoprawny format żądania, który nie może zostać przetworzony"
                        + " przez CLM.";
    public static String str_CLM_technical_problem_causing_offline_mode_907 = "Transakcja nie może zostać przetworzona"
                        + " w danej chwili.";

    /**
     * Matches a name to its constant ignoring case, so "sendtransaction" gives SendTransaction.
     * "CheckCardNo" maps to CheckRefresh, mirroring codeFunctionName, so the two round-trip for
     * every constant. An unknown name throws ECLPSDataException with code 0, and a null name
     * throws a NullPointerException.
     */
    static FunctionNames decodeFunctionName(String functionName) throws ECLPSDataException {

        if (functionName.compareToIgnoreCase("GetDiscountRule") == 0) {
            // Reguly punktow lojalnosciowych
            return FunctionNames.GetDiscountRules;
        } else if (functionName.compareToIgnoreCase("CheckCardNo") == 0) {
            return FunctionNames.CheckRefresh;
        } else if (functionName.compareToIgnoreCase("GetAccountBalance") == 0) {
            return FunctionNames.GetAccountBalance;
        } else if (functionName.compareToIgnoreCase("SendTransaction") == 0) {
            return FunctionNames.SendTransaction;
        } else if (functionName.compareToIgnoreCase("GetMessageRules") == 0) {
            return FunctionNames.GetMessageRules;
        } else if (functionName.compareToIgnoreCase("RefreshDiscount") == 0) {
            return FunctionNames.RefreshDiscount;
        } else if (functionName.compareToIgnoreCase("RefreshMessage") == 0) {
            return FunctionNames.RefreshMessage;
        } else if (functionName.compareToIgnoreCase("MaxDiscount") == 0) {
            return FunctionNames.MaxDiscount;
        } else if (functionName.compareToIgnoreCase("RefreshMaxDiscount") == 0) {
            return FunctionNames.RefreshMaxDiscount;
        } else if (functionName.compareToIgnoreCase("RefreshDiscountCard") == 0) {
            return FunctionNames.RefreshDiscountCard;
        } else {
            throw new ECLPSDataException("Błędna nazwa funkcji:" + functionName, 0);
        }
    }

    /**
     * Inverse of decodeFunctionName. All ten constants have a case, so the default is reached only
     * for a constant that lacks one. Passing null throws a NullPointerException from the switch.
     */
    private static String codeFunctionName(FunctionNames functionName) throws ECLPSDataException {

        switch (functionName) {
            case GetDiscountRules: {
                // Reguly punktow lojalnosciowych
                return "GetDiscountRule";
            }
            case CheckRefresh: {
                return "CheckCardNo";
            }
            case GetAccountBalance: {
                return "GetAccountBalance";
            }
            case SendTransaction: {
                return "SendTransaction";
            }
            case GetMessageRules: {
                return "GetMessageRules";
            }
            case RefreshDiscount: {
                return "RefreshDiscount";
            }
            case RefreshMessage: {
                return "RefreshMessage";
            }
            case MaxDiscount: {
                return "MaxDiscount";
            }
            case RefreshDiscountCard: {
                return "RefreshDiscountCard";
            }
            case RefreshMaxDiscount: {
                return "RefreshMaxDiscount";
            }
            default: {
                throw new ECLPSDataException("Błędny typ funkcji:" + functionName.toString(), 0);
            }
        }
    }

    /**
     * Creates a command structure whose only field is Function; for example, CheckRefresh yields
     * Function = "CheckCardNo".
     */
    public static TBasicUdrStruct createUdr(FunctionNames functionName) throws ECLPSDataException {

        TBasicUdrStruct udr = new TBasicUdrStruct();

        udr.addStringValue("Function", codeFunctionName(functionName));
        return udr;
    }

    /**
     * A missing or unreadable Result field counts as failure, so only an explicit true returns
     * true.
     */
    public static boolean isResultOK(UdrStruct udrResult) {

        boolean result;
        try {

            result = udrResult.getFieldBooleanValue("Result");
        } catch (UdrException ex) {
            result = false;
        }

        return result;
    }

    /**
     * Throws only when the result's Exception structure has a Message. Without one the method
     * returns normally, even if an ErrorCode is set.
     */
    public static void generateException(UdrStruct udrResult) throws ECLPSDataException {

        try {
            //
            // W przypadku wystapienia bledu komenda pisze blad do struktury UDR i ustawia jego pole
            // Result na false
            //
            UdrStruct exc;
            String excMessage = null;
            String causeMessage = null;
            int excErrorCode = 0;
            
            // Any UdrException raised while reading is caught, and the method then returns without
            // throwing.
            exc = udrResult.getFieldStructValue("Exception");

            if (exc.hasField("Message")) {
                excMessage = exc.getFieldStringValue("Message");
            }

            if (exc.hasField("CauseMessage")) {
                causeMessage = exc.getFieldStringValue("CauseMessage");
            }
            
            if (exc.hasField("ErrorCode")) {
                excErrorCode = exc.getFieldIntegerValue("ErrorCode");
            }

            if (excMessage != null) {
                ECLPSDataException rde;

                // A CauseMessage takes precedence: it becomes a plain Exception cause and the
                // error code is not passed on. Otherwise the code, which is 0 when absent, goes
                // into the exception.
                if (causeMessage != null) {
                    rde = new ECLPSDataException(excMessage, new Exception(causeMessage));
                } else {
                    rde = new ECLPSDataException(excMessage, excErrorCode);
                }
                throw rde;
            }
        } catch (UdrException e) {

        }
    }
    
    /**
     * Unlike generateException, this returns no default: a missing ErrorCode field or a failed
     * read both throw ENoneDataException.
     */
    public static int getErrorCode(UdrStruct udrResult) throws ENoneDataException {

        try {
            //
            // W przypadku wystapienia bledu komenda pisze blad do struktury UDR i ustawia jego pole
            // Result na false
            //
            UdrStruct exc;
            int excErrorCode = 0;
            
            exc = udrResult.getFieldStructValue("Exception");

            if (exc.hasField("ErrorCode")) {
                excErrorCode = exc.getFieldIntegerValue("ErrorCode");
            } else {
                throw new ENoneDataException("Brak kodu");
            }
            return excErrorCode;
            
        } catch (UdrException e) {
            throw new ENoneDataException("Brak kodu");
        }

    }

    /**
     * Builds a structure with the ErrorCode, Message and CauseMessage fields that
     * generateException and getErrorCode read from a result's Exception sub-structure.
     */
    public static UdrStruct generateUdrFromException(Exception ede, int errorCode) {

        TBasicUdrStruct udr = new TBasicUdrStruct();
        String causeMessages = "";
        Throwable ex;

        udr.addIntegerValue("ErrorCode", errorCode);
        udr.addStringValue("Message", ede.getMessage());
        ex = ede.getCause();

        // Each cause in the chain appends at least a line separator, so CauseMessage is added
        // exactly when ede has a cause. That field holds only the direct cause's message.
        while (ex != null) {
            causeMessages += ex.getMessage();
            causeMessages += System.getProperty("line.separator");

            ex = ex.getCause();
        }
        if (causeMessages.length() > 0) {
            udr.addStringValue("CauseMessage", ede.getCause().getMessage());
        }
        return udr;
    }

    /**
     * The wire strings for these constants are written separately in codeFunctionName and
     * decodeFunctionName, so both must change together when a constant is added.
     */
    public enum FunctionNames {

        GetDiscountRules,
        CheckRefresh,
        GetAccountBalance,
        SendTransaction,
        GetMessageRules,
        RefreshDiscount,
        RefreshMessage,
        MaxDiscount,
        RefreshMaxDiscount,
        RefreshDiscountCard
    }

    /**
     * Returns the description for a trade error code; for example, 904 gives the format-error
     * text. Any other code, including 0, returns an empty string.
     */
    static String errorCodeToString(int errorCode) {

       String res;
       
       switch(errorCode) {
           case 111: {
               res = str_Invalid_Card_Number_111;
               break;
           }
           case 112: {
               res = str_Account_is_blocked_112;
               break;
           }
           case 109: {
               res = str_Invalid_Partner_109;
               break;
           }
           case 904: {
               res = str_Format_error_904;
               break;
           }
           case 907: {
               res = str_CLM_technical_problem_causing_offline_mode_907;
               break;
           }
           default: {
               res = "";
               break;
           }
       }
       return res;
    }
}
