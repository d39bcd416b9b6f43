package pl.com.galnolix.businfo.ceidg;

import pl.com.galnolix.businfo.ABIDataRecord;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Wpis CEIDG odczytany z dokumentu WynikWyszukiwania. Gdy dokument zawiera kilka wpisów,
 * brany jest pierwszy aktywny, a gdy takiego nie ma - pierwszy.
 */
class TBICeidgDataRecord extends ABIDataRecord {

    /**
     * @return null, gdy dokument nie zawiera żadnego wpisu
     */
    static TBICeidgDataRecord create(String xml, AXMLHandler xmlHandler) throws EBIException {
        IXMLElement root;
        try {
            root = parseXML(xml, xmlHandler);
        } catch (Exception ex) {
            throw new EBIException("Serwis BI_CEIDG: błąd parsowania danych wpisu", ex);
        }
        IXMLElement wpis = null;
        for (IXMLElement e : root.getSubelements()) {
            if (!e.getName().equals("InformacjaOWpisie"))
                continue;
            if (wpis == null || "Aktywny".equals(e.getSubelementValueNoThrow("StatusDzialalnosci")))
                wpis = e;
            if ("Aktywny".equals(wpis.getSubelementValueNoThrow("StatusDzialalnosci")))
                break;
        }
        if (wpis == null)
            return null;
        return new TBICeidgDataRecord(root, xmlHandler, wpis);
    }

    private TBICeidgDataRecord(IXMLElement root, AXMLHandler xmlHandler, IXMLElement wpis) {
        this.xmlRoot = root;
        this.handler = xmlHandler;

        IXMLElement dp = sub(wpis, "DanePodstawowe");
        nip = value(dp, "NIP");
        regon = value(dp, "REGON");
        nameFirst = value(dp, "Imie");
        nameLast = value(dp, "Nazwisko");
        nameFirm = value(dp, "Firma");

        IXMLElement dk = sub(wpis, "DaneKontaktowe");
        email = value(dk, "AdresPocztyElektronicznej");
        www = value(dk, "AdresStronyInternetowej");
        phoneNo = value(dk, "Telefon");
        faxNo = value(dk, "Faks");

        IXMLElement da = sub(wpis, "DaneAdresowe");
        IXMLElement a = sub(da, "AdresGlownegoMiejscaWykonywaniaDzialalnosci");
        addrCity = value(a, "Miejscowosc");
        addrPostalCode = value(a, "KodPocztowy");
        addrPostal = value(a, "Poczta");
        addrStreet = value(a, "Ulica");
        addrBuildingNo = value(a, "Budynek");
        addrApartmentNo = value(a, "Lokal");
        addrGmina = value(a, "Gmina");
        addrPowiat = value(a, "Powiat");
        addrWojewodztwo = value(a, "Wojewodztwo");

        IXMLElement c = sub(da, "AdresDoDoreczen");
        addrCorrCity = value(c, "Miejscowosc");
        addrCorrPostalCode = value(c, "KodPocztowy");
        addrCorrPostal = value(c, "Poczta");
        addrCorrStreet = value(c, "Ulica");
        addrCorrBuildingNo = value(c, "Budynek");
        addrCorrApartmentNo = value(c, "Lokal");
        addrCorrGmina = value(c, "Gmina");
        addrCorrPowiat = value(c, "Powiat");
        addrCorrWojewodztwo = value(c, "Wojewodztwo");

        isActive = "Aktywny".equals(wpis.getSubelementValueNoThrow("StatusDzialalnosci"));
    }

    private static IXMLElement sub(IXMLElement e, String name) {
        try {
            return e == null ? null : e.getSubelement(name);
        } catch (NoSuchFieldException ex) {
            return null;
        }
    }

    private static String value(IXMLElement e, String name) {
        String v = e == null ? null : e.getSubelementValueNoThrow(name);
        return v == null ? "" : v.trim();
    }
}
