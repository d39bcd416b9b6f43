/*
 * Carries a reply's result code, error number and message, and mirrors them into its own JSON keys
 * code, errorNo and message, with the code written as the text ok, error or exception.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import org.json.JSONObject;

class TFBResult extends JSONObject {

    final TFBCommPacket.EResultCode resultCode;
    final int errorNo;
    final String message;

    TFBResult(TFBCommPacket.EResultCode resultCode, int errorNo, String message) {
        this.resultCode = resultCode;
        this.errorNo = errorNo;
        this.message = message;
        setThisJson();
    }

    TFBResult(JSONObject pack) {
        this.resultCode = cnvResultCode(pack.getString("code"));
        this.errorNo = pack.getInt("errorNo");
        this.message = pack.getString("message");
        setThisJson();
    }

    private void setThisJson() {
        put("code", cnvResultCode(resultCode));
        put("errorNo", errorNo);
        put("message", message);
    }

    /**
     * Converts the enum to wire text; the default branch also yields exception.
     */
    private String cnvResultCode(TFBCommPacket.EResultCode resultCode) {
        switch (resultCode) {
            case Ok:
                return "ok";
            case Error:
                return "error";
            case Exception:
                return "exception";
            default:
                return "exception";
        }
    }

    /**
     * Any text other than ok or error, for example a capitalised "OK", is read as Exception, so an
     * unknown code still makes throwIfErrorPacket throw EFBIOException.
     */
    private TFBCommPacket.EResultCode cnvResultCode(String sResultCode) {
        if (sResultCode.equals("ok")) {
            return TFBCommPacket.EResultCode.Ok;
        } else if (sResultCode.equals("error")) {
            return TFBCommPacket.EResultCode.Error;
        } else if (sResultCode.equals("exception")) {
            return TFBCommPacket.EResultCode.Exception;
        } else {
            return TFBCommPacket.EResultCode.Exception;
        }
    }

}
