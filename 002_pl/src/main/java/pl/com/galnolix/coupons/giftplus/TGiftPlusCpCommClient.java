/*
 * Sends GiftPlus server requests as form fields plus header properties through one TXMLCommClient
 * and turns the answers into TGiftPlusCpResult objects. Every card or transaction operation first
 * calls getToken in its own round trip. It then hashes its own field values, that token and the
 * secure key into an MD5 hex code, and sends secure, version and token headers with the request.
 * sendAndReceive performs the exchange and picks out the reply element named after the method.
 * Most operations turn a status other than success into EGiftPlusCpNativeException described by
 * responseDescription, while transport and format problems become
 * EGiftPlusCpCommunicationException.
 */
package pl.com.galnolix.coupons.giftplus;

import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/** Klient komunikacyjny do wysylania i odbierania komunikatow */

class TGiftPlusCpCommClient {

    /**
     * Created once in the constructor and shared by every request, so all operations use the same
     * host address and timeouts.
     */
    private final TXMLCommClient comClient;
    /**
     * Used only as the last input of generateSecureCode; it is never placed in a form field or
     * header itself.
     */
    private final String keySecure;

    /**
     * Sent as the version header on every request, including getToken and test.
     */
    private static final String API_VERSION = "0.9";

    /**
     * Each method name goes into the method form field and is also passed to sendAndReceive as the
     * name of the reply element to extract, so it must match the server's element name.
     */
    private static final String METHOD_ACTIVATE = "activate";
    private static final String METHOD_CANCELTRANSACTION = "cancelTransaction";
    private static final String METHOD_GETCARDDETAILS = "getCardDetails";
    private static final String METHOD_GETTOKEN = "getToken";
    private static final String METHOD_PAY = "pay";
    private static final String METHOD_RECHARGE = "recharge";
    private static final String METHOD_TEST = "test";

    /**
     * Stores the key and builds the communication client. A failure to construct TXMLCommClient is
     * wrapped in EGiftPlusCpCommunicationException with the original as cause, so callers handle a
     * single exception type.
     */
    TGiftPlusCpCommClient(final String hostAddress, final String secureKey, final int conTimeout, final int readTimeout, final IEventJournal journal)
            throws EGiftPlusCpCommunicationException {

        keySecure = secureKey;

        try {
            comClient = new TXMLCommClient(hostAddress, conTimeout, readTimeout, null, null, new String[] {}, journal, new TXMLHandlerCreator());
        } catch (final EXMLCommException e) {
            throw new EGiftPlusCpCommunicationException("GiftPlus: błąd uruchomienia klienta komunikacyjnego", e);
        }

    }

    /**
     * Pays from a card, with fields sent as name=value strings. The secure code covers cardNr,
     * pin, value, shopId, recNr, userId, token and key, in that order. The result is returned as
     * parsed, and status and errorCode are left for the caller to check.
     */
    TGiftPlusCpResult executeSale(final String cardNr, final String pin, final String value, final String shopId, final String recNr, final String userId)
            throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_PAY));
        fieldsList.add(String.format("%s=%s", "cardNr", cardNr));
        // Without a PIN an empty string entry takes the pin slot. generateSecureCode skips a null
        // pin and an empty one adds nothing, so the hash is the same either way.
        fieldsList.add(pin != null && pin.length() > 0 ? String.format("%s=%s", "pin", pin) : new String());
        fieldsList.add(String.format("%s=%s", "value", value));
        fieldsList.add(String.format("%s=%s", "shopId", shopId));
        fieldsList.add(String.format("%s=%s", "recNr", recNr));
        fieldsList.add(String.format("%s=%s", "userId", userId));

        // przygotowanie pol nagłowka formularza
        final String token = getToken();
        final String secureCode = generateSecureCode(cardNr, pin, value, shopId, recNr, userId, token, keySecure);
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("secure", secureCode));
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));
        xmlHeaderList.add(new TXMLCommProperty("token", token));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_PAY, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        return new TGiftPlusCpResult(fields);
    }

    /**
     * Uses the same fields and hash order as executeSale but under method recharge. A status other
     * than success becomes EGiftPlusCpNativeException carrying the server's errorCode and its
     * description.
     */
    TGiftPlusCpResult executeTopUp(final String cardNr, final String pin, final String value, final String shopId, final String recNr, final String userId)
            throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_RECHARGE));
        fieldsList.add(String.format("%s=%s", "cardNr", cardNr));
        fieldsList.add(pin != null && pin.length() > 0 ? String.format("%s=%s", "pin", pin) : new String());
        fieldsList.add(String.format("%s=%s", "value", value));
        fieldsList.add(String.format("%s=%s", "shopId", shopId));
        fieldsList.add(String.format("%s=%s", "recNr", recNr));
        fieldsList.add(String.format("%s=%s", "userId", userId));

        // przygotowanie pol nagłowka formularza
        final String token = getToken();
        final String secureCode = generateSecureCode(cardNr, pin, value, shopId, recNr, userId, token, keySecure);
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("secure", secureCode));
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));
        xmlHeaderList.add(new TXMLCommProperty("token", token));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_RECHARGE, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        TGiftPlusCpResult result = new TGiftPlusCpResult(fields);
        // The comparison is exact and case sensitive: a status of Success, for example, is treated
        // as a refusal.
        if (result.status.equals("success"))
            return result;
        else
            throw new EGiftPlusCpNativeException(result.errorCode, responseDescription(result.errorCode));
    }

    /**
     * Activates a card with the same field set and hash order as executeSale, under method
     * activate. Refusals, for example errorCode 701 for an already active card, are thrown with
     * that code.
     */
    TGiftPlusCpResult executeActivate(final String cardNr, final String pin, final String value, final String shopId, final String recNr, final String userId)
            throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_ACTIVATE));
        fieldsList.add(String.format("%s=%s", "cardNr", cardNr));
        fieldsList.add(pin != null && pin.length() > 0 ? String.format("%s=%s", "pin", pin) : new String());
        fieldsList.add(String.format("%s=%s", "value", value));
        fieldsList.add(String.format("%s=%s", "shopId", shopId));
        fieldsList.add(String.format("%s=%s", "recNr", recNr));
        fieldsList.add(String.format("%s=%s", "userId", userId));

        // przygotowanie pol nagłowka formularza
        final String token = getToken();
        final String secureCode = generateSecureCode(cardNr, pin, value, shopId, recNr, userId, token, keySecure);
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("secure", secureCode));
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));
        xmlHeaderList.add(new TXMLCommProperty("token", token));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_ACTIVATE, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        TGiftPlusCpResult result = new TGiftPlusCpResult(fields);
        if (result.status.equals("success"))
            return result;
        else
            throw new EGiftPlusCpNativeException(result.errorCode, responseDescription(result.errorCode));
    }

    /**
     * Reads card details. Only cardNr, pin, token and key are hashed, in that order, and the
     * result carries the saldo, dates, cardStatus and denomination that TGiftPlusCpResult takes
     * from the details element.
     */
    TGiftPlusCpResult executeCheck(final String cardNr, final String pin) throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_GETCARDDETAILS));
        fieldsList.add(String.format("%s=%s", "cardNr", cardNr));
        fieldsList.add(pin != null && pin.length() > 0 ? String.format("%s=%s", "pin", pin) : new String());

        // przygotowanie pol nagłowka formularza
        final String token = getToken();
        final String secureCode = generateSecureCode(cardNr, pin, token, keySecure);
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("secure", secureCode));
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));
        xmlHeaderList.add(new TXMLCommProperty("token", token));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_GETCARDDETAILS, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        TGiftPlusCpResult result = new TGiftPlusCpResult(fields);
        if (result.status.equals("success"))
            return result;
        else
            throw new EGiftPlusCpNativeException(result.errorCode, responseDescription(result.errorCode));

    }

    /**
     * Cancels a transaction by its number, with a hash over transNr, token and key. Nothing is
     * returned on success, and a refusal such as errorCode 997 is thrown with that code.
     */
    void executeReversal(final String transNr) throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_CANCELTRANSACTION));
        fieldsList.add(String.format("%s=%s", "transNr", transNr));

        // przygotowanie pol nagłowka formularza
        final String token = getToken();
        final String secureCode = generateSecureCode(transNr, token, keySecure);
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("secure", secureCode));
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));
        xmlHeaderList.add(new TXMLCommProperty("token", token));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_CANCELTRANSACTION, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        TGiftPlusCpResult result = new TGiftPlusCpResult(fields);
        if (result.status.equals("success"))
            return;
        else
            throw new EGiftPlusCpNativeException(result.errorCode, responseDescription(result.errorCode));

    }

    /**
     * Sends no token or secure code, only the version header, so a test costs a single round trip.
     */
    TGiftPlusCpResult executeTest() throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_TEST));

        // przygotowanie pol nagłowka formularza
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_TEST, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        TGiftPlusCpResult result = new TGiftPlusCpResult(fields);
        if (result.status.equals("success"))
            return result;
        else
            throw new EGiftPlusCpNativeException(result.errorCode, responseDescription(result.errorCode));

    }

    /**
     * Requests a fresh token using only the method field and the version header. It returns the
     * token field of the reply, which is null if the reply has no token element.
     */
    private String getToken() throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {
        // przygotowanie pol formularza
        final List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(String.format("%s=%s", "method", METHOD_GETTOKEN));

        // przygotowanie pol nagłowka formularza
        final List<TXMLCommProperty> xmlHeaderList = new ArrayList<TXMLCommProperty>();
        xmlHeaderList.add(new TXMLCommProperty("version", API_VERSION));

        // wykonanie transakcji
        final IXMLElement fields = sendAndReceive(METHOD_GETTOKEN, fieldsList, xmlHeaderList);

        // zwroc wynik transakcji
        TGiftPlusCpResult result = new TGiftPlusCpResult(fields);
        if (result.status.equals("success"))
            return result.token;
        else
            throw new EGiftPlusCpNativeException(result.errorCode, responseDescription(result.errorCode));
    }

    /** wygeneruj kod dla pol uzywanych w danej transakcji */
    private String generateSecureCode(final String... fields) throws EGiftPlusCpCommunicationException {
        // Concatenates the non-null fields in argument order with no separator, takes the 16-byte
        // MD5 digest and renders it as 32 lowercase hex digits. Any failure, including an
        // unavailable MD5 algorithm, becomes EGiftPlusCpCommunicationException.
        try {

            // przygotowanie zestawu do obliczenia md5
            String secureString = new String();
            // Null arguments are skipped rather than appended as the text null; for example,
            // fields 123, null, tok and key hash as 123tokkey.
            for (String field : fields) {
                if (field != null)
                    secureString += field;
            }

            // uzyskanie skrotu md5
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII field values hash according
            // to that setting.
            final byte[] bytes = md5.digest(secureString.getBytes());

            // konwersja skrotu na string 16-kowy
            final StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1,3) yields a zero-padded
                // byte. For example, 0x0A gives 10a and then 0a, while -1 masked to 255 gives 1ff
                // and then ff.
                hexString.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
            }

            return hexString.toString();
        } catch (Exception e) {
            throw new EGiftPlusCpCommunicationException("Błąd podczas generowania kodu transakcji", e);
        }
    }

    /**
     * Wysyla zadanie przeprowadzenia transakcji do serwera i zwraca odpowiedz
     * serwera
     */
    private IXMLElement sendAndReceive(String actionName, final List<String> dataList, final List<TXMLCommProperty> headersList)
            throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {

        // The lists are turned into arrays for TXMLCommClient, and the reply element named
        // actionName is returned for TGiftPlusCpResult to parse. A socket timeout or any
        // EXMLCommException is rewrapped with its own message as
        // EGiftPlusCpCommunicationException.
        try {
            // przeslij pola wraz z naglowkiem
            final String[] dataArr = dataList.toArray(new String[dataList.size()]);
            final TXMLCommProperty[] headersArr = headersList.toArray(new TXMLCommProperty[headersList.size()]);
            final IXMLElement result = comClient.sendAndReceive(dataArr, headersArr);

            // zwroc wartosci pol w strukturze pol
            return getFields(result, actionName);

        } catch (SocketTimeoutException e) {
            throw new EGiftPlusCpCommunicationException(e.getMessage(), e);
        } catch (final EXMLCommException e) {
            throw new EGiftPlusCpCommunicationException(e.getMessage(), e);
        }

    }

    /**
     * A reply without a subelement named after the method is reported as a communication error
     * rather than as a server refusal.
     */
    private IXMLElement getFields(IXMLElement payload, String actionName) throws EGiftPlusCpCommunicationException, EGiftPlusCpNativeException {
        try {
            return payload.getSubelement(actionName);
        } catch (final NoSuchFieldException e) {
            throw new EGiftPlusCpCommunicationException("Nieprawidłowa struktura odpowiedzi serwera", e);
        }
    }

    /**
     * Maps a server errorCode to the Polish text used as the EGiftPlusCpNativeException message.
     * Any unlisted value, including the 0 that TGiftPlusCpResult keeps when no errorCode arrives,
     * yields the unknown-code text.
     */
    String responseDescription(int responseCode) {
        final String text;
        switch (responseCode) {
        case 1:
            text = "Transakcja wykonana prawidłowo.";
            break;
        case 100:
            text = "Transakcja anulowana.";
            break;
        case 101:
            text = "Transakcja błędna.";
            break;
        case 102:
            text = "Transakcja niedozwolona.";
            break;
        case 103:
            text = "Błędna kwota transakcji.";
            break;
        case 170:
            text = "Błąd ogólny.";
            break;
        case 200:
            text = "Zerowe saldo na karcie. Transakcja nie została przeprowadzona prawidłowo.";
            break;
        case 201:
            text = "Status tylko dla operacji płatności. Liczba dozwolonych transakcji została przekroczona. Transakcja nie została przeprowadzona prawidłowo.";
            break;
        case 202:
            text = "Saldo nie pokrywa należności.";
            break;
        case 601:
            text = "Brak lub błędne parametry przesłane w nagłówku.";
            break;
        case 602:
            text = "Brak lub błędna metoda.";
            break;
        case 700:
            text = "Karta nieaktywna. Transakcja nie została przeprowadzona prawidłowo.";
            break;
        case 701:
            text = "Status tylko dla operacji aktywacji. Próba aktywacji karty już aktywowanej.";
            break;
        case 702:
            text = "Karta anulowana.";
            break;
        case 703:
            text = "Błędny PIN.";
            break;
        case 800:
            text = "Przekroczony termin ważności karty.";
            break;
        case 801:
            text = "Karta oczekuje na aktywację w wyznaczonym terminie (aktywacja z opóźnieniem).";
            break;
        case 997:
            text = "W systemie nie istnieje transakcja o podanym numerze.";
            break;
        case 999:
            text = "W systemie nie istnieje karta o podanym numerze. Transakcja nie została przeprowadzona prawidłowo.";
            break;
        default:
            text = "Nieznany kod odpowiedźi";
        }
        return text;
    }
}
