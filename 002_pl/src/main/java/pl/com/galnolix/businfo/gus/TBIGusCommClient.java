package pl.com.galnolix.businfo.gus;

import java.net.SocketTimeoutException;

import pl.com.galnolix.businfo.ABIDataRecord;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;

/**
 * Klient SOAP 1.2 usługi GUS BIR1. Sesja: funZaloguj, zapytania (identyfikator sesji w nagłówku
 * HTTP "sid"), funWyloguj.
 */
class TBIGusCommClient {

    private static final String NS = "http://CIS/BIR/PUBL/2014/07";
    private static final String NS_DATA = "http://CIS/BIR/PUBL/2014/07/DataContract";

    /** Nazwy pełnych raportów usługi. */
    enum EGusReport {
        PublDaneRaportFizycznaOsoba,
        PublDaneRaportDzialalnoscFizycznejCeidg,
        PublDaneRaportDzialalnoscFizycznejRolnicza,
        PublDaneRaportDzialalnoscFizycznejPozostala,
        PublDaneRaportDzialalnoscFizycznejWKrupgn,
        PublDaneRaportPrawna
    }

    private final String url;
    private final String key;
    private final TXMLCommClient client;
    private final IXMLHandlerCreator handlerCreator;
    private String sid = "";

    TBIGusCommClient(String url, String key, int connT, int readT,
            IEventJournal comEventJournal, IXMLHandlerCreator handlerCreator) throws EBIException {
        this.url = url;
        this.key = key;
        this.handlerCreator = handlerCreator;
        try {
            client = new TXMLCommClient(url, connT, readT, "", "", "", comEventJournal, handlerCreator);
        } catch (EXMLCommException ex) {
            throw new EBIException("Serwis BI_GUS: błąd uruchomienia klienta komunikacyjnego", ex);
        }
    }

    void funZaloguj() throws EBIException {
        TXMLElement op = new TXMLElement("ns:Zaloguj", "");
        op.addSubElement("ns:pKluczUzytkownika", key);
        sid = sendAndReceive("Zaloguj", op);
        if (sid.isEmpty()) {
            throw new EBIException("Serwis BI_GUS: logowanie nie powiodło się");
        }
    }

    void funWyloguj() throws EBIException {
        TXMLElement op = new TXMLElement("ns:Wyloguj", "");
        op.addSubElement("ns:pIdentyfikatorSesji", sid);
        sendAndReceive("Wyloguj", op);
        sid = "";
    }

    /**
     * @return null, gdy nie znaleziono podmiotu
     */
    TBIGusResultDaneSzukaj funDaneSzukajPoNip(String nip) throws EBIException {
        TXMLElement op = new TXMLElement("ns:DaneSzukaj", "");
        op.addSubElement("ns:pParametryWyszukiwania", "").addSubElement("dat:Nip", nip);
        IXMLElement dane = dane(parse(sendAndReceive("DaneSzukaj", op), handlerCreator.createHandler()));
        if (dane == null || dane.getSubelementValueNoThrow("Regon") == null) {
            return null;
        }
        int silosId = 0;
        try {
            silosId = Integer.parseInt(dane.getSubelementValueNoThrow("SilosID").trim());
        } catch (NullPointerException | NumberFormatException ex) {
        }
        return new TBIGusResultDaneSzukaj(dane.getSubelementValueNoThrow("Regon").trim(),
                String.valueOf(dane.getSubelementValueNoThrow("Typ")).trim(), silosId);
    }

    /**
     * @param base raport o osobie fizycznej, uzupełniający raport o jej działalności; może być null
     * @return null, gdy raport nie zawiera danych
     */
    IBIDataRecord funDanePobierzPelnyRaport(String regon, EGusReport report, IBIDataRecord base) throws EBIException {
        TXMLElement op = new TXMLElement("ns:DanePobierzPelnyRaport", "");
        op.addSubElement("ns:pRegon", regon);
        op.addSubElement("ns:pNazwaRaportu", report.name());
        AXMLHandler handler = handlerCreator.createHandler();
        IXMLElement root = parse(sendAndReceive("DanePobierzPelnyRaport", op), handler);
        IXMLElement dane = dane(root);
        if (dane == null) {
            return null;
        }
        String prefix = report == EGusReport.PublDaneRaportPrawna ? "praw_" : "fiz_";
        return new TBIGusDataRecord(root, handler, dane, prefix, base);
    }

    private IXMLElement parse(String xml, AXMLHandler handler) throws EBIException {
        if (xml.trim().isEmpty()) {
            return null;
        }
        try {
            return ABIDataRecord.parseXML(xml, handler);
        } catch (Exception ex) {
            throw new EBIException("Serwis BI_GUS: błąd parsowania danych", ex);
        }
    }

    /**
     * Element "dane" z dokumentu wyniku; null, gdy go nie ma (brak danych lub błąd usługi).
     */
    private static IXMLElement dane(IXMLElement root) {
        if (root == null) {
            return null;
        }
        try {
            IXMLElement d = root.getSubelement("dane");
            return d.hasSubelement("ErrorCode") ? null : d;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * Wysyła operację i zwraca tekst jej wyniku (element [operacja]Result).
     */
    private String sendAndReceive(String operationName, TXMLElement op) throws EBIException {
        IXMLElement result;
        try {
            TXMLElement envelope = new TXMLElement("soap:Envelope", "");
            envelope.addAttribute("xmlns:soap", "http://www.w3.org/2003/05/soap-envelope");
            envelope.addAttribute("xmlns:ns", NS);
            envelope.addAttribute("xmlns:dat", NS_DATA);
            TXMLElement header = envelope.addSubElement("soap:Header", "");
            header.addAttribute("xmlns:wsa", "http://www.w3.org/2005/08/addressing");
            header.addSubElement("wsa:To", url);
            header.addSubElement("wsa:Action", NS + "/IUslugaBIRzewnPubl/" + operationName);
            envelope.addSubElement("soap:Body", "").addSubElement(op);
            result = client.sendAndReceive(envelope,
                    new TXMLCommProperty("Content-Type", "application/soap+xml; charset=utf-8"),
                    new TXMLCommProperty("sid", sid));
        } catch (SocketTimeoutException e) {
            throw new EBIException(e.getMessage(), e);
        } catch (EXMLCommException e) {
            throw new EBIException(e.getMessage(), e);
        }
        try {
            String v = result.getSubelement("Body", operationName + "Response", operationName + "Result").getValue();
            return v == null ? "" : v;
        } catch (NoSuchFieldException e) {
            throw new EBIException("Serwis BI_GUS: nieprawidłowa odpowiedź serwera", e);
        }
    }
}
