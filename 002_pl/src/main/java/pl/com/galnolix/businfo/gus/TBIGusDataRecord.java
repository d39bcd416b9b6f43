package pl.com.galnolix.businfo.gus;

import pl.com.galnolix.businfo.ABIDataRecord;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;

/**
 * Dane podmiotu z pełnego raportu GUS. Pola raportu mają przedrostek "praw_" (osoba prawna)
 * lub "fiz_" (osoba fizyczna). Dla działalności osoby fizycznej imię, nazwisko i NIP pochodzą
 * z raportu o osobie (base).
 */
class TBIGusDataRecord extends ABIDataRecord {

    TBIGusDataRecord(IXMLElement root, AXMLHandler xmlHandler, IXMLElement dane, String prefix, IBIDataRecord base) {
        this.xmlRoot = root;
        this.handler = xmlHandler;

        nip = value(dane, prefix + "nip");
        regon = value(dane, prefix + "regon9");
        nameFirst = value(dane, prefix + "imie1");
        nameLast = value(dane, prefix + "nazwisko");
        nameFirm = value(dane, prefix + "nazwa");
        if (base != null) {
            if (nip.isEmpty())
                nip = base.getNip();
            nameFirst = base.getNameFirst();
            nameLast = base.getNameLast();
        }

        email = value(dane, prefix + "adresEmail");
        www = value(dane, prefix + "adresStronyinternetowej");
        phoneNo = value(dane, prefix + "numerTelefonu");
        faxNo = value(dane, prefix + "numerFaksu");

        addrCity = value(dane, prefix + "adSiedzMiejscowosc_Nazwa");
        addrPostalCode = value(dane, prefix + "adSiedzKodPocztowy");
        addrPostal = value(dane, prefix + "adSiedzMiejscowoscPoczty_Nazwa");
        addrStreet = value(dane, prefix + "adSiedzUlica_Nazwa");
        addrBuildingNo = value(dane, prefix + "adSiedzNumerNieruchomosci");
        addrApartmentNo = value(dane, prefix + "adSiedzNumerLokalu");
        addrGmina = value(dane, prefix + "adSiedzGmina_Nazwa");
        addrPowiat = value(dane, prefix + "adSiedzPowiat_Nazwa");
        addrWojewodztwo = value(dane, prefix + "adSiedzWojewodztwo_Nazwa");

        addrCorrCity = value(dane, prefix + "adKorMiejscowosc_Nazwa");
        addrCorrPostalCode = value(dane, prefix + "adKorKodPocztowy");
        addrCorrPostal = value(dane, prefix + "adKorMiejscowoscPoczty_Nazwa");
        addrCorrStreet = value(dane, prefix + "adKorUlica_Nazwa");
        addrCorrBuildingNo = value(dane, prefix + "adKorNumerNieruchomosci");
        addrCorrApartmentNo = value(dane, prefix + "adKorNumerLokalu");
        addrCorrGmina = value(dane, prefix + "adKorGmina_Nazwa");
        addrCorrPowiat = value(dane, prefix + "adKorPowiat_Nazwa");
        addrCorrWojewodztwo = value(dane, prefix + "adKorWojewodztwo_Nazwa");

        // podmiot bez daty zakończenia działalności jest aktywny
        isActive = value(dane, prefix + "dataZakonczeniaDzialalnosci").isEmpty();
    }

    private static String value(IXMLElement e, String name) {
        String v = e.getSubelementValueNoThrow(name);
        return v == null ? "" : v.trim();
    }
}
