/*
 * Wraps a parsed JSON reply from the KAS client. It answers status, bank-account, subaccount and
 * error queries by walking result.subject with the opt accessors, so missing keys do not throw.
 * getStatus maps the statusVat string onto ETaxPayerStatus, and isActive and getVatStatus build on
 * it. A reply that carries a code field counts as an error.
 */
package pl.com.galnolix.businfo.kas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.businfo.ABIDataRecord;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;

public class TBIKasIsActiveTaxPayerVATRecord extends ABIDataRecord implements IBIIsActiveTaxPayerVATRecord, IBIDataRecord {
    public enum ETaxPayerStatus {
        Czynny, Zwolniony, Niezarejestrowany;

        /**
         * Returns null for any string that is not exactly an enum constant name, including the
         * empty text that optString gives for a missing key.
         */
        static ETaxPayerStatus getValue(String value) {
            try {
                return valueOf(value);
            }
            catch(Exception e) {
                return null;
            }
        }
    };
    private JSONObject data;

    TBIKasIsActiveTaxPayerVATRecord(JSONObject data) {
        this.data = data;
    }

    @Override
    public boolean isActive() {
        if( getStatus() == ETaxPayerStatus.Czynny )
            return true;
        return false;
    }

    @Override
    public boolean isError() {
        // Only the presence of code matters, not its value.
        if( data.has("code"))
            return true;
        return false;
    }

    public String getErrorMessage() {
        String code= data.optString("code");
        String message= data.optString("message");
        // Produces the code, a newline, then the message, and a missing key becomes empty text.
        return String.format("Kod błędu: %s\n%s", code, message);
    }

    public ETaxPayerStatus getStatus() {
        JSONObject result= data.optJSONObject("result");
        if(result != null) {
            JSONObject subject= result.optJSONObject("subject");
            if(subject != null ) {
                // optString yields empty text when statusVat is absent, and getValue turns that
                // into null.
                String status= subject.optString("statusVat");
                return ETaxPayerStatus.getValue(status);
            }
        }
        return null;
    }

    @Override
    public List<String> getBankAccounts() {
        ArrayList<String> bankAccounts= new ArrayList<>();
        JSONObject result= data.optJSONObject("result");
        if(result != null) {
            JSONObject subject= result.optJSONObject("subject");
            if(subject != null ) {
                JSONArray accountNumbers= subject.optJSONArray("accountNumbers");
                if( accountNumbers != null )
                    for(int i=0; i<accountNumbers.length(); ++i)
                        if( !accountNumbers.optString(i).isEmpty() )
                            bankAccounts.add( accountNumbers.optString(i) );
            }
        }
        return bankAccounts;
    }

    @Override
    public String isBankSubaccount() {
        JSONObject result= data.optJSONObject("result");
        // Returns the accountAssigned text, which is empty if the key is absent, or null when
        // there is no result object.
        if(result != null)
            return result.optString("accountAssigned");
        return null;
    }

    @Override
    public String toString() {
        if( data == null )
            return "";
        return data.toString();
    }

    @Override
    public String getInfo() {
        String message= data.optString("message");
        // A reply without a message reads as the fixed success text.
        if( message.isEmpty())
            return "Zadanie ukończono pomyślnie.";
        return message;
    }

    @Override
    public TBIVatService.VatStatus getVatStatus() {
        ETaxPayerStatus status= getStatus();
        // A null status, from an unknown or missing statusVat, falls through to NieZarejestrowany,
        // the same as Niezarejestrowany.
        if( status != null )
            switch(status) {
                case Czynny: return TBIVatService.VatStatus.ZarejestrowanyJakoCzynny;
                case Zwolniony: return TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony;
                case Niezarejestrowany: return TBIVatService.VatStatus.NieZarejestrowany;
                }
        return TBIVatService.VatStatus.NieZarejestrowany;
    }

}
