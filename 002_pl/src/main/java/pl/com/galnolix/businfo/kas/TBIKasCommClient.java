/*
 * Calls the KAS web API over HTTPS and wraps each JSON reply in a TBIKasIsActiveTaxPayerVATRecord.
 * Each query method builds a URL from the nip; the bank-account check appends the account after
 * the format. getData then adds a query string, opens the connection with the configured timeouts,
 * reads the body and parses it. Error replies are parsed the same way as successes, so callers
 * look for a code field in the record.
 */
package pl.com.galnolix.businfo.kas;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TBIKasCommClient {
    final int timeoutReadMs;
    final int timeoutConnectMs;
    /**
     * The trailing question mark lets getData append its query directly, and %s takes the nip.
     */
    final String urlFormat= "https://wl-api.mf.gov.pl/api/search/nip/%s?";
    final String urlFormatCheckBankAccountSub= "https://wl-api.mf.gov.pl/api/check/nip/%s/bank-account/";
    final IEventJournal log;

    TBIKasCommClient(int timeoutConnectMs, int timeoutReadMs, IEventJournal log) {
        this.log= log;
        this.timeoutConnectMs= timeoutConnectMs;
        this.timeoutReadMs= timeoutReadMs;
    }

    // https://wl-api.mf.gov.pl/api/search/nip/[NIP]?date=[DATA]
    TBIKasIsActiveTaxPayerVATRecord funSearch(String nip) throws Exception {
        HashMap<String, String> params= new HashMap<>();
        // Asks for the status as of today's date, formatted as yyyy-MM-dd.
        params.put("date", TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd"));
        String url= String.format(urlFormat, nip);
        JSONObject data= getData(url, params);
        return new TBIKasIsActiveTaxPayerVATRecord(data);
    }

    // https://wl-api.mf.gov.pl/api/check/nip/[NIP]/bank-account/[NRB]
    TBIKasIsActiveTaxPayerVATRecord funCheckBankAccountSub(String nip, String bankAccount) throws Exception {
        HashMap<String, String> params= new HashMap<>();
        // With empty params getData appends nothing, so the URL ends with the bank account.
        String url= String.format(urlFormatCheckBankAccountSub, nip) + bankAccount;
        JSONObject data= getData(url, params);
        return new TBIKasIsActiveTaxPayerVATRecord(data);
    }

    private JSONObject getData(String url, HashMap<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        {
            int cnt=0;
            // Joins entries as key=value, with & between entries but not after the last, which cnt
            // counts; for example, a single entry gives date=<value> with no trailing &.
            for(String key: params.keySet()) {
                query.append(key);
                query.append("=");
                query.append(params.get(key));
                ++cnt;
                if(cnt<params.size())
                    query.append("&");
            }
        }
        url+= query.toString();
        log.logEvent(Level.FINEST, url);
        HttpsURLConnection con = (HttpsURLConnection)(new URL(url)).openConnection();
        con.setConnectTimeout(timeoutConnectMs);
        con.setReadTimeout(timeoutReadMs);
        try {
            BufferedInputStream in;
            // A non-200 response is read from the error stream instead, and its JSON body is
            // returned like a normal reply rather than thrown.
            if( con.getResponseCode() == HttpsURLConnection.HTTP_OK )
                in= new BufferedInputStream( con.getInputStream());
            else
                in= new BufferedInputStream( con.getErrorStream());
            String data= readStream(in);
            log.logEvent(Level.FINEST, data);
            JSONObject rootJson= new JSONObject(data);
            return rootJson;
        } finally {
            // The disconnect runs whether parsing succeeds or throws.
            con.disconnect();
        }
    }

    private String readStream(InputStream is) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        int cp;
        // Reads one char at a time until the end of the stream, decoding as UTF-8.
        while ((cp = rd.read()) != -1)
            sb.append((char) cp);
        return sb.toString();
    }

}
