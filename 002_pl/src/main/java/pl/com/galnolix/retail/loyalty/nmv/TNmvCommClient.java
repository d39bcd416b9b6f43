/*
 * Exports loyalty transactions to a remote REST server as an IUnsentTransactionExporter.
 * sendTransaction first ensures a bearer token through doAuthIfNeeded and funAuth, then adds,
 * deletes or updates the transaction depending on whether it already has a remote id and a
 * positive gross total, and marks newly added ones as paid. Each private fun method makes one HTTP
 * call through the shared TXMLCommClient and turns transport, parsing and unexpected-status
 * failures into ENmvCommException types, which sendTransaction converts to abort, retry or fail
 * levels.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import static pl.com.galnolix.unsent.EUnsentException.EUnsentErrorLevel.ueAbort;
import static pl.com.galnolix.unsent.EUnsentException.EUnsentErrorLevel.ueFail;
import static pl.com.galnolix.unsent.EUnsentException.EUnsentErrorLevel.ueRetry;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.nmv.ENmvCommException.ENmvErrorType;
import pl.com.galnolix.unsent.EUnsentException;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.unsent.IUnsentTransactionExporter;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

class TNmvCommClient implements IUnsentTransactionExporter {

  /**
   * Token lifetime: 1000 × 3600 = 3,600,000 ms, one hour.
   */
  private final long cfgAuthTokenRespawnMs = 1000l * 3600l;
  private final String cfgApiKey;

  private String authToken = "";
  /**
   * Zero makes the first doAuthIfNeeded call fetch a token, since any current clock time exceeds 0
   * plus one hour.
   */
  private long authTokenTimeMs = 0l;

  private final TXMLCommClient client; 

  private String funAuth(String api_key) throws ENmvCommException
  {
    Gson gson = new Gson();

    // The key is put between the quotes as is, giving a body such as {"api_key":"abc"}; this call
    // sends no Authorization header.
    String input = String.format("{\"api_key\":\"%s\"}", api_key);
    int[] successCodes = {};

    String body;
    try {
      TXMLCommClient.THTTPResponse response = client.sendAndReceivePlain("/transactions_receiver/auth", input, new TXMLCommProperty[0], successCodes, "POST");
      body = response.body;
    } catch (EXMLCommException e) {
      throw new ENmvCommException(ENmvErrorType.Socket, e.getMessage());
    }

    try {
      TNmvJsonAuth out = gson.fromJson(body, TNmvJsonAuth.class);
      // Gson returns null for an empty body, so this check turns an empty reply into the same
      // XML-type error as malformed JSON.
      if (out == null)
        throw new ENmvCommException(ENmvErrorType.XML, "Błędna odpowiedź JSON z serwera NMV: " + body);
      return out.token;
    } catch (JsonSyntaxException e) {
      throw new ENmvCommException(ENmvErrorType.XML, "Błędna odpowiedź JSON z serwera NMV: " + body);
    }

  }

  private String funAddTransaction(String token, TNmvTransaction Transaction) throws ENmvCommException
  {
    TXMLCommProperty http_headers[] =
    {
        new TXMLCommProperty("Authorization", "Bearer " + token)
    };

    String input = Transaction.toJson();

    Gson gson = new Gson();
    // 409 is listed beside 201, yet only 201 yields an id; any other code reaching the check
    // below, 409 included, becomes a Native error carrying the server's code and body.
    int[] successCodes = {201, 409};

    TXMLCommClient.THTTPResponse response;
    try {
      response = client.sendAndReceivePlain("/transactions_receiver/transactions", input, http_headers, successCodes, "POST");
    } catch (EXMLCommException e) {
      throw new ENmvCommException(ENmvErrorType.Socket, e.getMessage());
    }

    if(response.respCode != 201)
      throw new ENmvCommException(ENmvErrorType.Native, response.respCode, response.body);

    try {
      TNmvJsonAddTransaction out = gson.fromJson(response.body, TNmvJsonAddTransaction.class);
      return out.transaction_id;
    } catch (JsonSyntaxException e) {
      throw new ENmvCommException(ENmvErrorType.XML, "Błędna odpowiedź JSON z serwera NMV: " + response.body);
    }

  }

  private void funUpdateTransaction(String token, TNmvTransaction Transaction, String transaction_id) throws ENmvCommException
  {
    // The PATCH verb goes out together with an X-HTTP-Method-Override header naming PATCH; only
    // 204 counts as success.
    TXMLCommProperty http_headers[] = {
        new TXMLCommProperty("Authorization", "Bearer " + token),
        new TXMLCommProperty("X-HTTP-Method-Override", "PATCH")
    };

    String url = "/transactions_receiver/transactions/" + transaction_id;
    String input = Transaction.toJson();

    int[] successCodes = {204};

    TXMLCommClient.THTTPResponse response;
    try {
      response = client.sendAndReceivePlain(url, input, http_headers, successCodes, "PATCH");
    } catch (EXMLCommException e) {
      throw new ENmvCommException(ENmvErrorType.Socket, e.getMessage());
    }

    switch(response.respCode)
    {
      case 204 : break;
      default : throw new ENmvCommException(ENmvErrorType.Native, response.respCode, response.body);
    }

  }

  private void funDeleteTransaction(String token, String transaction_id) throws ENmvCommException
  {
    TXMLCommProperty http_headers[] =
    {
        new TXMLCommProperty("Authorization", "Bearer " + token)
    };

    String url = "/transactions_receiver/transactions/" + transaction_id;
    String input = "";

    int[] successCodes = {204,400};

    TXMLCommClient.THTTPResponse response;
    try {
      response = client.sendAndReceivePlain(url, input, http_headers, successCodes, "DELETE");
    } catch (EXMLCommException e) {
      throw new ENmvCommException(ENmvErrorType.Socket, e.getMessage());
    }

    switch(response.respCode)
    {
    case 204  : break;
    case 400  : break; // 400 traktuj jako sukces
    default : throw new ENmvCommException(ENmvErrorType.Native, response.respCode, response.body);
    }
  }

  private void funMarkAsPaid(String token, String transaction_id) throws ENmvCommException
  {
    TXMLCommProperty http_headers[] =
    {
        new TXMLCommProperty("Authorization", "Bearer " + token)
    };

    // Called only from sendTransaction, right after a successful add, with the id that add
    // returned.
    String url = "/transactions_receiver/transactions/" + transaction_id + "/mark_as_paid";
    String input = "";

    int[] successCodes = {204, 400};

    TXMLCommClient.THTTPResponse response;
    try {
      response = client.sendAndReceivePlain(url, input, http_headers, successCodes, "POST");
    } catch (EXMLCommException e) {
      throw new ENmvCommException(ENmvErrorType.Socket, e.getMessage());
    }

    switch(response.respCode)
    {
    case 204  : break;
    case 400  : break; // 400 traktuj jako sukces
    default : throw new ENmvCommException(ENmvErrorType.Native, response.respCode, response.body);
    }
  }

  private void doAuthIfNeeded() throws ENmvCommException
  {
    // Example: a token fetched at time T is reused up to T + 3,600,000 ms; the first call after
    // that fetches a new one and restarts the hour from its own start time.
    long now = System.currentTimeMillis();
    if(now > authTokenTimeMs + cfgAuthTokenRespawnMs)
    {
      // If funAuth throws, neither field changes, so the next send tries to authenticate again.
      authToken = funAuth(cfgApiKey);
      authTokenTimeMs = now;
    }
  }

  TNmvCommClient(int connectTimeoutMs, int readTimeoutMs, String authLogin, String authPassword, String sessionKey, IEventJournal devLog, String apiKey) throws ENmvCommException
  {
    cfgApiKey = apiKey;
    try {
      // The base address is fixed here; any startup failure of the underlying client is rethrown
      // as an Unknown-type error with the original cause kept.
      client = new TXMLCommClient("https://api.staging.mam.to", connectTimeoutMs, readTimeoutMs, authLogin, authPassword, sessionKey, devLog, new TXMLHandlerCreator());
    } catch (EXMLCommException e) {
      throw new ENmvCommException(ENmvErrorType.Unknown, "Lojalność NMV: błąd uruchomienia klienta komunikacyjnego", e);
    }
  }

  @Override
  synchronized public void sendTransaction(IUnsentTransaction transactionToExport, boolean exportLeader) throws EUnsentException {

    // Any other IUnsentTransaction implementation is refused at the abort level before any network
    // call.
    if(!(transactionToExport instanceof TNmvTransaction))
      throw new EUnsentException(ueAbort);

    TNmvTransaction transaction = (TNmvTransaction) transactionToExport;

    String newTransactionId = "";
    try {
      doAuthIfNeeded();
    } catch (ENmvCommException e) {
      // Authentication failures of every type map to abort, unlike the per-type mapping used for
      // the transaction calls below.
      throw new EUnsentException(ueAbort, e);
    }

    try {
      // No remote id means the transaction was never added, so it is created; with an id, a gross
      // total of zero or less deletes it, otherwise its JSON replaces the remote one.
      if (transaction.getNmvTransactionId().isEmpty()) {
        newTransactionId = funAddTransaction(authToken, transaction);
        // The transaction keeps the new id; only one built from a receipt also passes it on to
        // the receipt.
        transaction.setNmvTransactionId(newTransactionId);
      } else if(transaction.isEmpty()) {
        funDeleteTransaction(authToken, transaction.getNmvTransactionId());
      } else {
        funUpdateTransaction(authToken, transaction, transaction.getNmvTransactionId());
      }
    } catch (ENmvCommException e) {
      // XML and Unknown become retry, Socket becomes abort, Native (an unexpected HTTP status)
      // becomes fail.
      switch(e.getErrorType())
      {
        case XML : throw new EUnsentException(ueRetry, e);
        case Unknown : throw new EUnsentException(ueRetry, e);
        case Socket : throw new EUnsentException(ueAbort, e);
        case Native : throw new EUnsentException(ueFail, e);
      }
    }

    // Runs only after a fresh add; the new id is already stored on the transaction, so if this
    // call fails, the next send of that object takes the update or delete branch rather than
    // adding it again.
    if(!newTransactionId.isEmpty())
    {
      try {
        funMarkAsPaid(authToken, newTransactionId);
      } catch (ENmvCommException e) {
        throw new EUnsentException(ueFail, e);
      }
    }

  }

}
