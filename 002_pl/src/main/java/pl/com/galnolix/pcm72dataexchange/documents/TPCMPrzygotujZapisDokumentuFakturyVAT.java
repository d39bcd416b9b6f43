/*
 * Prepares the save of a VAT invoice from the udrFromMM structure by overriding hooks of
 * TPCMPrzygotujZapisDokumentu. The hooks fill the header totals and payment terms, settlement
 * records for connected documents, the payer as an additional contractor, and text records for
 * this invoice and for a linked customer order. The two constructor-held values, zamOdOdbiorcyDok
 * and kasaId, drive the order-linked texts and the register record. uzupelnijDokId runs after the
 * records are prepared and writes the invoice's dokId, number and date into them, so it must come
 * last.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMPrzygotujZapisDokumentuFakturyVAT extends TPCMPrzygotujZapisDokumentu {

    /**
     * Optional linked customer order; when null, no order-linked text records are produced.
     */
    private Pcm72Dok zamOdOdbiorcyDok = null;
    /**
     * Register id copied into insUpdDokKasa; -1 only until the constructor sets it.
     */
    private int kasaId = -1;

    public TPCMPrzygotujZapisDokumentuFakturyVAT(int typDokId,
            UdrStruct udrFromMM, UdrStruct udrPozycja,
            HashMap<Integer, UdrStruct> udrCenyHM,
            HashMap<Integer, UdrStruct> udrMagazynHM,
            PcmMmDocAspects asp, Pcm72Dok zamOdOdbiorcyDok, int kasaId,
            boolean monoAsortymentowa) {
        super(typDokId, udrFromMM, udrPozycja, udrCenyHM, udrMagazynHM, asp, monoAsortymentowa);
        this.zamOdOdbiorcyDok = zamOdOdbiorcyDok;
        this.kasaId = kasaId;
    }

    @Override
    public void przygotujDanePodstawowe() throws UdrException {
        super.przygotujDanePodstawowe();
        // Only while dokId is -1, and only if the flag property exists and is true, are sale
        // prices marked as gross (1).
        if (this.dokId == -1) {
            String propertyName = "InvoiceVatCreatedBySaveAsInvoiceVat";
            if (this.udrFromMM.hasField(propertyName)
                    && this.udrFromMM.getFieldBooleanValue(propertyName)) {
                insupdDok.setCenySpBrutto(1);
            }
        }
    }

    @Override
    protected void przygotujZapisDokumentu() throws Exception {
        super.przygotujZapisDokumentu();
        // Net plus tax becomes both the total and the amount due, and it is also the paid amount
        // for immediate payment types below.
        INumber razem = insupdDok.getNetto().add(insupdDok.getPodatek());
        insupdDok.setRazem(razem);
        insupdDok.setDoZaplaty(razem);
        if (this.udrFromMM.hasField("CurrencyInfo")
                && this.udrFromMM.getFieldTableValue("CurrencyInfo") != null) {
            UdrTable udrCurInfoTab = this.udrFromMM.getFieldTableValue("CurrencyInfo");
            // Payment terms are set only for exactly one currency entry with exactly one payment
            // form; any other count keeps the values set by the base step.
            if (udrCurInfoTab.getCount() == 1) {
                // waluta
                UdrStruct udrCurInfo = (UdrStruct) udrCurInfoTab.getValue(0);
                if (udrCurInfo.getFieldTableValue("paymentforms").getCount() == 1) {
                    // forma platnosci
                    UdrStruct udrPayForm = ((UdrStruct) udrCurInfo.getFieldTableValue("paymentforms").getValue(0)).
                            getFieldStructValue("PaymentForm");

                    // Type 0 gives form 0, no term and fully paid; types 1 and 2 give form 3,
                    // fully paid; type 5 gives form 1 with a term and nothing paid; any other type
                    // leaves the fields unchanged.
                    if (udrPayForm.getFieldIntegerValue("Type").intValue() == 0) {
                        insupdDok.setFormaPlat(0);
                        insupdDok.setTerminPlat(0);
                        insupdDok.setZaplacono(razem);

                    } else if (udrPayForm.getFieldIntegerValue("Type").intValue() != 2
                            && udrPayForm.getFieldIntegerValue("Type").intValue() != 1) {
                        if (udrPayForm.getFieldIntegerValue("Type").intValue() == 5) {
                            insupdDok.setFormaPlat(1);
                            // The term comes from Value1 of the top-level structure, not from the
                            // payment form, and intValue drops any fraction, so 14.0 becomes 14.
                            insupdDok.setTerminPlat(udrFromMM.getFieldBigDecimalValue("Value1").intValue());
                            insupdDok.setZaplacono(TNumbersFactory.ZERO);

                        }
                    } else {
                        insupdDok.setFormaPlat(3);
                        insupdDok.setTerminPlat(0);
                        insupdDok.setZaplacono(razem);
                    }
                }
            }
            // Payment-form text records are built from the whole currency table, whatever its
            // size; their dokid is filled in later by uzupelnijDokId.
            for (Pcm72TekstDok tekstDok : TPcmDbParagon.createTekstDokFormyPlatnosciLista(udrCurInfoTab, asp.getKeyMapping(), false)) {
                this.insTekstDokFormyPlatnosciList.add(tekstDok);
            }

        }

    }

    @Override
    protected void przygotujZapisRozliczaDok() throws UdrException {
        // A fresh list on each call, so repeated preparation does not duplicate settlement
        // records.
        this.tmpRozliczaList = new ArrayList<Pcm72Rozlicza>();
        if (udrFromMM.hasField("ConnectedDocumentTable")) {
            UdrTable dokRozliczaneTab = udrFromMM.getFieldTableValue("ConnectedDocumentTable");
            for (int i = 0; i < dokRozliczaneTab.getCount(); i++) {
                UdrStruct dokRozliczaneStruct = (UdrStruct) dokRozliczaneTab.getValue(i);
                // Connected entries of type 22 are skipped; each other entry becomes a zero-amount
                // settlement with order 1, and a non-numeric DocId throws NumberFormatException.
                if (dokRozliczaneStruct.getFieldIntegerValue("type").intValue() != 22) {
                    Pcm72Rozlicza tmpRozlicza = new Pcm72Rozlicza();
                    tmpRozlicza.setRozliczenie(TNumbersFactory.ZERO);
                    tmpRozlicza.setRozliczanyDokId(Integer.valueOf(dokRozliczaneStruct.getFieldStringValue("DocId")));
                    tmpRozlicza.setKolejnosc(1);
                    this.tmpRozliczaList.add(tmpRozlicza);
                }
            }
        }
    }

    @Override
    protected TPCMPozycjaDokumentu createPozycjaDokumentu(UdrStruct pozycjaUdr, UdrStruct cenyUdr,
            UdrStruct magUdr, int calcType, int magId) throws UdrException {
        // The incoming magId is ignored and 0 is passed for every invoice line.
        return super.createPozycjaDokumentu(pozycjaUdr, cenyUdr, magUdr, calcType, 0);
    }

    @Override
    protected void przygotujZapisDokDodKth() throws UdrException {
        // The payer id is parsed as an int and stored with meaning 1; a non-numeric value throws
        // NumberFormatException.
        String platnikId = udrFromMM.getFieldStringValue("TaxPayerExternalId");
        this.tmpDokDodKth = new Pcm72DokDodKth();
        this.tmpDokDodKth.setZnaczenie(1);
        this.tmpDokDodKth.setKontrId(Integer.valueOf(platnikId));
    }

    @Override
    protected void przygotujZapisTekstDok() throws UdrException {

        Pcm72TekstDok tekstDok = new Pcm72TekstDok();
        String propertyName = "Description";
        // A non-empty Description is stored as meaning 71 and is added before the base text
        // records.
        if (this.udrFromMM.hasField(propertyName)
                && this.udrFromMM.getFieldStringValue(propertyName).length() > 0) {
            tekstDok = new Pcm72TekstDok();
            tekstDok.setZnaczenie(71);
            tekstDok.setTekst(this.udrFromMM.getFieldStringValue(propertyName));
            this.tmpTekstDokList.add(tekstDok);
        }
        super.przygotujZapisTekstDok();
        super.przygotujZapisTekstDokDaneOTankowaniu();
        tekstDok = new Pcm72TekstDok();
        tekstDok.setZnaczenie(186); // data dokumentu
        // The creation timestamp is stored as a 14-digit yyyyMMddHHmmss string under meaning 186.
        tekstDok.setTekst(TDateTimeFactory.createDateTime(
                this.udrFromMM.getFieldDateValue("CreationDateTime")).toStringFormatted("yyyyMMddHHmmss"));
        this.tmpTekstDokList.add(tekstDok);
        // Payer print data arrives as meaning-to-text pairs; entries whose text is null are
        // skipped, so no empty records are written.
        Map<Integer, String> daneKontr
                = TCustomersFactory.danePlatnika2DescPcm(
                        this.udrFromMM.getFieldStructValue("TaxPayerPrintData"));
        for (Map.Entry<Integer, String> daneKontrEntry : daneKontr.entrySet()) {
            if (daneKontrEntry.getValue() == null) {
                continue;
            }
            tekstDok = new Pcm72TekstDok();
            tekstDok.setZnaczenie(daneKontrEntry.getKey());
            tekstDok.setTekst(daneKontrEntry.getValue());
            this.tmpTekstDokList.add(tekstDok);
        }
        // With a linked order, meaning 137 holds the order's dokid and meaning 28 holds its number
        // and date as "number z yyyy-MM-dd".
        if (this.zamOdOdbiorcyDok != null) {
            tekstDok = new Pcm72TekstDok();
            tekstDok.setZnaczenie(137);
            tekstDok.setTekst(String.valueOf(this.zamOdOdbiorcyDok.getDokid()));
            this.tmpTekstDokList.add(tekstDok);
            tekstDok = new Pcm72TekstDok();
            tekstDok.setZnaczenie(28);
            tekstDok.setTekst(this.zamOdOdbiorcyDok.getNrDok()
                    + " z " + this.zamOdOdbiorcyDok.getData().toStringFormatted( "yyyy-MM-dd"));
            this.tmpTekstDokList.add(tekstDok);
        }
    }

    @Override
    protected void przygotujZapisTekstDokDoInnychDokumentow() throws UdrException {

        // These records are written onto the order document itself; their text stays empty here
        // and is filled in uzupelnijDokId.
        if (this.zamOdOdbiorcyDok == null) {
            return;
        }
        // zamowienie od odbiorcy
        Pcm72TekstDok tekstDok = new Pcm72TekstDok();
        tekstDok.setDokid(this.zamOdOdbiorcyDok.getDokid());
        tekstDok.setZnaczenie(28);
        this.tmpTekstDokPowiazanyDokumentList.add(tekstDok);

        tekstDok = new Pcm72TekstDok();
        tekstDok.setDokid(this.zamOdOdbiorcyDok.getDokid());
        tekstDok.setZnaczenie(29);
        this.tmpTekstDokPowiazanyDokumentList.add(tekstDok);
    }

    @Override
    protected void przygotujZapisDokKasa() {
        // The register id comes from the constructor and is used as given.
        insUpdDokKasa.setKasaId(kasaId);
    }

    @Override
    protected void uzupelnijDokId() {
        super.uzupelnijDokId();
        
        // The payment-form records get the dokId only here, after the base step, because it is not
        // known when they are built.
        for (Pcm72TekstDok tekstDok : this.insTekstDokFormyPlatnosciList) {
            tekstDok.setDokid(this.dokId);
        }

        for (Pcm72TekstDok tekstDok : this.tmpTekstDokPowiazanyDokumentList) {
            // Meaning 28 receives this invoice's number and date, and meaning 29 receives its
            // dokId, so the order points back to the invoice; other meanings are left unchanged.
            switch (tekstDok.getZnaczenie()) {
                case 28:
                    tekstDok.setTekst(insupdDok.getNrDok()
                            + " z " + insupdDok.getData().toStringFormatted("yyyy-MM-dd"));
                    break;
                case 29:
                    tekstDok.setTekst(String.valueOf(this.dokId));
                    break;
            }
        }
    }

    /**
     * Returns the header number, which is meaningful only after the header has been prepared.
     */
    public String getNrDok() {
        return insupdDok.getNrDok();
    }
}
