/*
 * Prepares the save of a PZ document from udrFromMM by specialising the hooks of
 * TPCMPrzygotujZapisDokumentu. It sets the header total, records a dependency on the first
 * connected document and computes each line's prices into a TPCMPrzygotujCenyPozycji. It also
 * writes acceptance text records for this document and, in shop role 1, for connected documents of
 * type 1024. The isFromWZ flag, fixed in the constructor, switches line pricing to the old retail
 * price and CenaEw-based values. After the save, getDanePoZapisaniu reports the stored ids and
 * line order back as a UDR structure.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMPrzygotujZapisDokumentuPZ extends TPCMPrzygotujZapisDokumentu {

    /**
     * Chooses the WZ-based pricing branch in przygotujCenyPozycjiDokumentu.
     */
    private boolean isFromWZ = false;

    public TPCMPrzygotujZapisDokumentuPZ(int typDokId,
            UdrStruct udrFromMM, UdrStruct udrPozycja,
            HashMap<Integer, UdrStruct> udrCenyHM,
            HashMap<Integer, UdrStruct> udrMagazynHM,
            PcmMmDocAspects asp, boolean isFromWZ) {
        // This document type always passes false for monoAsortymentowa.
        super(typDokId, udrFromMM, udrPozycja, udrCenyHM, udrMagazynHM, asp, false);
        this.isFromWZ = isFromWZ;
    }

    @Override
    public void przygotujDanePodstawowe() throws UdrException {
        super.przygotujDanePodstawowe();
    }

    @Override
    protected void przygotujZapisDokumentu() throws Exception {
        super.przygotujZapisDokumentu();
        // The total is net plus tax; unlike the invoice, the amount due and payment fields are not
        // touched here.
        INumber razem = insupdDok.getNetto().add(insupdDok.getPodatek());
        insupdDok.setRazem(razem);
    }

    @Override
    protected void przygotujZapisZaleznosc() throws UdrException {
        String propertyName = "ConnectedDocumentTable";
        if (!this.udrFromMM.hasField(propertyName)) {
            return;
        }
        // Only the first connected document becomes the predecessor; a missing field or an empty
        // table adds no dependency.
        UdrTable dokZalezneTab = this.udrFromMM.getFieldTableValue(propertyName);
        if (dokZalezneTab.getCount() == 0) {
            return;
        }
        UdrStruct dokZalezneStruct = (UdrStruct) dokZalezneTab.getValue(0);
        Pcm72Zaleznosc tmpZaleznosc = new Pcm72Zaleznosc();
        tmpZaleznosc.setPoprzedniDokId(Integer.valueOf(dokZalezneStruct.getFieldStringValue("DocId")));
        this.tmpZaleznoscListUzupDokId.add(tmpZaleznosc);
    }

    @Override
    protected TPCMPrzygotujCenyPozycji przygotujCenyPozycjiDokumentu(UdrStruct pozycjaUdr, UdrStruct cenyUdr,
            UdrStruct magUdr, int calcType, int magId) throws UdrException {
        INumber hundred = TNumbersFactory.HUNDRED;

        // The line price level is copied from the header, so the header must be prepared before
        // any line.
        int poziomCen = this.insupdDok.getPoziomCen();

        int metodaWprowadzania = 1;
        BigDecimal cenaMag;
        INumber cenaDet = TNumbersFactory.ZERO;
        INumber ilosc = TNumbersFactory.ZERO;
        INumber cennikowe = TNumbersFactory.ZERO;
        INumber wartosc = TNumbersFactory.ZERO;
        INumber rabatProc = TNumbersFactory.ZERO;
        INumber cenaPrzedRabatem = TNumbersFactory.ZERO;
        INumber cenaDomyslna = TNumbersFactory.ZERO;

        // The warehouse price is cenamag from the stock data when it is present, otherwise cenaew
        // from the price data.
        if (magUdr != null) {
            cenaMag = magUdr.getFieldBigDecimalValue("cenamag");
        } else {
            cenaMag = cenyUdr.getFieldBigDecimalValue("cenaew");
        }

        ilosc = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("correcteddeliveryquantity"));
        // val001 is VAT plus 100, so 23 becomes 123, and it is the divisor for every gross-to-net
        // step below.
        INumber val001 = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("VatRateValue"));
        val001 = val001.add(hundred);
        // For example, a gross retail price of 12.30 at 23% gives 1230 / 123 = 10.0000 as the net
        // retail price.
        cennikowe = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("RetailPriceBrutto"));
        // cena brutto * 100 / (vat + 100)
        cennikowe = cennikowe.multiply(hundred).divideStd(val001, 4);
        cenaDomyslna = TNumbersFactory.createNumber(cenyUdr.getFieldBigDecimalValue("CenaEw"));
        cenaDet = cennikowe;
        cenaPrzedRabatem = TNumbersFactory.ZERO;
        wartosc = TNumbersFactory.ZERO;
        rabatProc = TNumbersFactory.ZERO;

        // The method is 3 for WZ-based lines, 8 for calcType 3, 2 for calcType 1 and 1 otherwise;
        // calcType is read from the line structure, not from the parameter.
        if (this.isFromWZ) {
            metodaWprowadzania = 3;
            // The old retail price replaces the current one as the retail price, and the value is
            // CenaEw times quantity, rounded to 4 places.
            cennikowe = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("Oldretailpricebrutto"));
            cennikowe = cennikowe.multiply(hundred).divideStd(val001, 4);
            cenaDet = cennikowe;
            cenaPrzedRabatem = TNumbersFactory.createNumber(cenyUdr.getFieldBigDecimalValue("CenaEw"));
            wartosc = cenaPrzedRabatem.multiply(ilosc).round(4);
        } else {
            if (pozycjaUdr.getFieldIntegerValue("calcType").intValue() == 3) {
                metodaWprowadzania = 8;
                // The gross purchase price, made net to 2 places, is taken as the whole line
                // value, and the unit price is that value divided by the pack quantity: 123.00 at
                // 23% gives 100.00, and a pack of 24 gives 4.1667.
                INumber purchackeqruantitybrutto = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("PurchasePriceBrutto"));
                purchackeqruantitybrutto = purchackeqruantitybrutto.multiply(hundred).divideStd(val001, 2);
                INumber quantityinbullpack = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("quantityinbullpack"));
                INumber priceea = purchackeqruantitybrutto.divideStd(quantityinbullpack, 4);
                cenaPrzedRabatem = priceea;
                wartosc = purchackeqruantitybrutto;
            } else {
                if (pozycjaUdr.getFieldIntegerValue("calcType").intValue() == 1) {
                    metodaWprowadzania = 2;
                    // Gross input is made net with (1 + vat/100). At zero or negative VAT the
                    // gross value is used as it is. A zero quantity leaves the unit price at
                    // zero instead of dividing.
                    if (this.insupdDok.getCenyZakBrutto() == 1) {
                        INumber brutto = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("correctedtotalpurchasebrutto"));
                        INumber vat = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("vatratevalue"));
                        if (vat.isPositive()) {
                            // oneAddVat is 1 + VAT/100, for example 1.23, so a gross 246 gives a
                            // net 200.0000, and a quantity of 4 gives a unit price of 50.0000.
                            INumber oneAddVat = vat.multiply(TNumbersFactory.createNumber(0.01)).add(TNumbersFactory.ONE);
                            INumber netto = TNumbersFactory.createNumber(brutto).divideStd(oneAddVat, 4);
                            wartosc = netto;
                            if (!ilosc.isZero()) {
                                INumber ewCena = netto.divideStd(ilosc, 4);
                                cenaPrzedRabatem = (ewCena);
                            }
                        } else {
                            wartosc = brutto;
                            if (!ilosc.isZero()) {
                                INumber ewCena = brutto.divideStd(ilosc, 4);
                                cenaPrzedRabatem = (ewCena);
                            }
                        }
                    } else {
                        // The net total is taken as given; with a zero quantity the unit price
                        // stays zero.
                        wartosc = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("CorrectedTotalPurchaseNetto"));
                        if (!ilosc.isZero()) {
                            cenaPrzedRabatem = (wartosc.divideStd(ilosc, 4));
                        }
                    }

                } else {
                    // The unit gross purchase price is made net to 2 places, and the value is that
                    // price times quantity, rounded to 4 places.
                    cennikowe = TNumbersFactory.createNumber(pozycjaUdr.getFieldBigDecimalValue("PurchasePriceBrutto"));
                    cennikowe = cennikowe.multiply(hundred).divideStd(val001, 2);
                    cenaPrzedRabatem = cennikowe;
                    wartosc = cenaPrzedRabatem.multiply(ilosc).round(4);
                }
            }
        }

        // No discount is applied: the after-discount price equals the before-discount one, and
        // rabatProc stays zero.
        INumber cenaPoRabacie = cenaPrzedRabatem;

        TPCMPrzygotujCenyPozycji ceny = new TPCMPrzygotujCenyPozycji();
        ceny.metodaWprowadzania = metodaWprowadzania;
        ceny.poziomCen = poziomCen;
        ceny.rabatProc = rabatProc;
        ceny.cenaPrzedRab = TNumbersFactory.createNumber(cenaPrzedRabatem);
        ceny.cenaPoRab = cenaPoRabacie;
        ceny.wartosc = wartosc;
        ceny.cenaDet = cenaDet;
        // The warehouse price is converted from BigDecimal only here, at the end.
        ceny.cenaMag = TNumbersFactory.createNumber(cenaMag);
        ceny.cenaDomyslna = cenaDomyslna;
        return ceny;
    }

    @Override
    public TBasicUdrStruct getDanePoZapisaniu(int dokTyp) throws UdrException {

        // DocId and ExtDokId both carry the saved dokid, and each prepared line adds one DocItems
        // entry whose ExtId is its order number as text.
        TBasicUdrStruct udrResponse = new TBasicUdrStruct();
        udrResponse.addIntegerValue("Aktywny", this.insupdDok.getAktywny());
        udrResponse.addStringValue("DocId", String.valueOf(this.insupdDok.getDokid()));
        udrResponse.addStringValue("ExtDokId", String.valueOf(this.insupdDok.getDokid()));
        udrResponse.addIntegerValue("TypDok", dokTyp);
        TBaseUdrTable docItemsUdrTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (TPCMPozycjaDokumentu dokPoz : this.insupdPozycjaDokumentu) {
            TBasicUdrStruct item = new TBasicUdrStruct();
            item.addStringValue("ExtId", String.valueOf(dokPoz.pozDok.getKolejnosc()));
            // The line's integer receipt item id is converted to a UDR identifier.
            item.addIdentifierValue("ReceiptItemId", TUdrIdFactory.createIdFactory().createFromInt(dokPoz.pozDok.getReceiptItemId()));
            item.addIntegerValue("Kolejnosc", dokPoz.pozDok.getKolejnosc());
            docItemsUdrTab.addElement(item);
        }

        udrResponse.addTableValue("DocItems", docItemsUdrTab);
        return udrResponse;

    }

    @Override
    protected TPCMPozycjaDokumentu createPozycjaDokumentu(UdrStruct pozycjaUdr, UdrStruct cenyUdr,
            UdrStruct magUdr, int calcType, int magId) throws UdrException {
        // The incoming magId is ignored and 1 is passed for every PZ line.
        return super.createPozycjaDokumentu(pozycjaUdr, cenyUdr, magUdr, calcType, 1);
    }
    
    @Override
    protected void przygotujZapisTekstDok() throws UdrException {
        super.przygotujZapisTekstDok();

        // DocNumber, when present, is stored as meaning 28 after the base text records.
        if (this.udrFromMM.hasField("DocNumber")) {
            Pcm72TekstDok tekstDok = new Pcm72TekstDok();
            tekstDok.setZnaczenie(28);
            tekstDok.setTekst(this.udrFromMM.getFieldStringValue("DocNumber"));
            this.tmpTekstDokList.add(tekstDok);
        }

    }

    /**
     * Left empty, so this hook adds no contractor text records for a PZ document.
     */
    @Override
    protected void przygotujZapisTekstDokDaneKontrahenta() throws UdrException {
    }

    @Override
    protected void przygotujZapisTekstDokAkceptacjaDokumentu() throws UdrException {
        // This document's acceptance state is stored under meaning 119.
        Pcm72TekstDok tekstDok = new Pcm72TekstDok();
        tekstDok.setZnaczenie(119);
        tekstDok.setTekst(getAkceptacjaDokumentuVal());
        this.tmpTekstDokList.add(tekstDok);
    }

    @Override
    protected void przygotujZapisTekstDokDoInnychDokumentow() throws UdrException {
        // zapis dla powiazanego dokumentu
        if (this.asp.getRolaSklepu() == 1) {
            String propertyName = "ConnectedDocumentTable";
            if (this.udrFromMM.hasField(propertyName)) {
                UdrTable dokPowiazane = this.udrFromMM.getFieldTableValue(propertyName);
                for (int i = 0; i < dokPowiazane.getCount(); i++) {
                    UdrStruct dokPowiazaneUdrStruct = (UdrStruct) dokPowiazane.getValue(i);
                    if (dokPowiazaneUdrStruct.getFieldIntegerValue("DocumentType").intValue()
                            == 1024) {
                        Integer powiazanyDokId = Integer.valueOf(dokPowiazaneUdrStruct.getFieldStringValue("DocId"));
                        Pcm72TekstDok tekstDok = new Pcm72TekstDok();
                        tekstDok.setDokid(powiazanyDokId);
                        tekstDok.setZnaczenie(119);
                        tekstDok.setTekst(getAkceptacjaDokumentuVal());
                        this.tmpTekstDokPowiazanyDokumentList.add(tekstDok);
                    }
                }
            }
        }
    }

    private String getAkceptacjaDokumentuVal() throws UdrException {
        // IsPending values 0, 2 and 4 map to "1", and any other value maps to "0", so 1 gives "0".
        int akceptacjaKwerunkowaId = this.udrFromMM.getFieldIntegerValue("IsPending");
        if (akceptacjaKwerunkowaId != 0
                && akceptacjaKwerunkowaId != 2
                && akceptacjaKwerunkowaId != 4) {
            return "0";
        } else {
            return "1";
        }
    }
}
