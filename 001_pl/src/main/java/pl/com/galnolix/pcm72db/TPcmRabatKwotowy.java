/*
 * Spreads a document-level amount discount (ValueDiscount) over the document's sale lines and
 * returns a map from line position in DocItems to the new unit gross price. obliczRabatKwotowy
 * sums TotalBrutto of the lines that take the discount, turns the amount into a percentage, and
 * applies it line by line. It then sorts the lines by price, highest first, and hands them to
 * uzgodnijBrutto and uzgodnijVat. Those two shift cents between lines until the rounded total
 * matches the discounted total and the per-rate totals move toward the document's original VAT
 * split. SourceType decides which field names and encodings the small per-line helpers read.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmRabatKwotowy {

    /**
     * Receipt lines carry integer flags and a VatRateId identifier; the DataExchange kinds carry
     * boolean flags and a string VatRateExtId, see the helpers at the end.
     */
    public enum SourceType {
        Receipt,
        DataExchange_Receipt,
        DataExchange_Refund
    }

    /**
     * Working copy of one discounted line: its position in the DocItems table, unit price,
     * quantity and VAT rate. locPrice is overwritten directly by uzgodnijBrutto and uzgodnijVat,
     * and its final value is what gets returned.
     */
    private static class TLocRabatPozDok {

        private int locNr;
        private INumber locPrice;
        private INumber locQuantity;
        private IVatRate locStVat;

        TLocRabatPozDok(int nr, INumber cena, INumber quantity, IVatRate stvat) {
            locNr = nr;
            locPrice = cena;
            locQuantity = quantity;
            locStVat = stvat;
        }

        public int getNr() {
            return locNr;
        }

        public INumber getPrice() {
            return locPrice;
        }

        public INumber getQuantity() {
            return locQuantity;
        }

        public IVatRate getVatRate() {
            return locStVat;
        }
    }

    /**
     * Algorytm obliczania kwotowego rabatu z UdrStruct
     *
     * @param dok na tagach pole: ValueDiscount, DocItems: IsReturn, ProductType, Storno
     * @return NewCena - wartość ceny po rabacie dla pozycji w dokumencie
     * @throws UdrException
     */
    public static HashMap<Integer, INumber> obliczRabatKwotowy(UdrStruct dok, SourceType source) throws UdrException {
        // The map stays empty, meaning no price changes, when the document has no ValueDiscount,
        // the discount is zero, or no line qualifies.
        HashMap<Integer, INumber> NewCena = new HashMap<>();
        if (!dok.hasField("ValueDiscount")) {
            return NewCena;
        }
        //wyliczenie rabatu dla wszystkich pozycji dokumentu
        INumber ValueDiscount = TNumbersFactory.createNumber(dok.getFieldBigDecimalValue("ValueDiscount"));
        if (ValueDiscount.isZero()) {
            return NewCena;
        }
        UdrTable poz = dok.getFieldTableValue("DocItems");
        // Only lines with storno 0, isReturn 0 and not skipped add to the base. For example, lines
        // of 120.00 and 80.00 plus a returned line give SumBrutto 200.00.
        INumber SumBrutto = TNumbersFactory.ZERO;
        for (int i = 0; i < poz.getCount(); i += 1) {
            UdrStruct pozStruct = (UdrStruct) poz.getValue(i);
            Integer isReturn = isReturn(pozStruct, source);
            boolean POMIJ = czyPomijacPrzyRabacie(pozStruct, source);
            Integer storno = storno(pozStruct, source);
            INumber TotalBrutto = TNumbersFactory.createNumber(pozStruct.getFieldBigDecimalValue("TotalBrutto"));
            if (storno == 0) {
                if (isReturn == 0) {
                    if (!POMIJ) {
                        SumBrutto = SumBrutto.add(TotalBrutto);
                    }
                }
            }
        }
        if (SumBrutto.isZero()) {
            return NewCena;
        }
        // The target total is floored at one cent, so a discount equal to or above the base still
        // leaves 0.01 to pay.
        INumber minimalCena = TNumbersFactory.createNumber("0.01");
        INumber PoRabacie = SumBrutto.subtract(ValueDiscount);
        if (PoRabacie.compareTo(minimalCena) < 0) {
            PoRabacie = minimalCena;
        }
        // Percentage with 2 decimals: base 200.00 and discount 15.00 give PoRabacie 185.00 and
        // (200.00 - 185.00) * 100 / 200.00 = 7.50. Because the percentage and the per-line values
        // are rounded, the discounted lines need not add up exactly to PoRabacie, which
        // uzgodnijBrutto corrects later.
        INumber systDiscount = SumBrutto.subtract(PoRabacie).multiply(TNumbersFactory.HUNDRED).divideStd(SumBrutto, 2);
        INumber SumaNowychPoz = TNumbersFactory.ZERO;
        ArrayList<TLocRabatPozDok> DocItems = new ArrayList<>();
        for (int i = 0; i < poz.getCount(); i += 1) {
            UdrStruct pozStruct = (UdrStruct) poz.getValue(i);
            Integer isReturn = isReturn(pozStruct, source);
            boolean POMIJ = czyPomijacPrzyRabacie(pozStruct, source);
            Integer storno = storno(pozStruct, source);
            // Cancelled (storno) lines, returns and skipped lines get no discounted price.
            if (isReturn == 0 && storno == 0) {
                if (!POMIJ) {
                    // The same percentage is applied to every qualifying line's TotalBrutto; the
                    // rounding of each line value is left to TDiscountRoundup's
                    // DISCOUNT_IN_VALUE_1 method.
                    TDiscountRoundup rabat = TDiscountRoundup.calculateDiscountedBrutto(systDiscount, TNumbersFactory.createNumber(pozStruct.getFieldBigDecimalValue("TotalBrutto")), TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_VALUE_1);
                    INumber DocItemsNetto = rabat.getValueAfterDiscount();
                    INumber QuantitySys = TNumbersFactory.createNumber(pozStruct.getFieldBigDecimalValue("Quantity"));
                    // The new unit price comes from the discounted line value divided by quantity,
                    // to 4 decimals. A zero Quantity gives a zero price.
                    INumber NoweCena = QuantitySys.isZero() ? TNumbersFactory.ZERO : DocItemsNetto.divideStd(QuantitySys, 4);
                    SumaNowychPoz = SumaNowychPoz.add(DocItemsNetto);
                    UdrIdentifier VatRateId = vatIdentifier(pozStruct, source);
                    boolean ZeroVat = vatTaxFree(pozStruct, source);
                    // The rate is built from the line's id, VatRateValue and tax-free flag so
                    // obliczNowyVat can group lines and uzgodnijVat can compare them with the
                    // document's original rates.
                    IVatRate NewStVat = TRetailVatRateFactory.createVatRate(VatRateId, TNumbersFactory.createNumber(pozStruct.getFieldBigDecimalValue("VatRateValue")), ZeroVat);
                    // The index i is stored so that the result key still points at the original
                    // line after sorting.
                    DocItems.add(new TLocRabatPozDok(i, NoweCena, QuantitySys, NewStVat));
                }
            }
        }
        //sortowanie malejąco po cenie
        Collections.sort(DocItems, new Comparator<TLocRabatPozDok>() {
            @Override
            public int compare(TLocRabatPozDok one, TLocRabatPozDok two) {
                return -1 * one.getPrice().compareTo(two.getPrice());
            }
        });

        //weryfikacja brutto
        uzgodnijBrutto(DocItems, PoRabacie);
        // Any failure while reading or reconciling VAT is printed and swallowed; the prices
        // already fixed by uzgodnijBrutto are still returned.
        try {
            //weryfikacja vat
            IVatRateValuesTab orgVAT = obliczOrgVat(dok);
            uzgodnijVat(DocItems, orgVAT, PoRabacie);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        //przepisanie cen z dokitems do wynikowych
        for (int i = 0; i < DocItems.size(); i++) {
            // Returns, storno lines and skipped lines never reach DocItems, so they have no entry
            // in the result.
            NewCena.put(new Integer(DocItems.get(i).getNr()), DocItems.get(i).getPrice());
        }

        return NewCena;
    }

    /**
     * Sums price times quantity rounded to 2 decimals per line. If that sum is above the target,
     * each line in turn loses 0.01 spread over its quantity, and the sum is recomputed after every
     * change, stopping as soon as it is at or below the target. Below the target, lines gain 0.01
     * each until the sum is at or above it. Either way there are at most 1001 passes, and the
     * result tells whether the bound was reached.
     */
    private static boolean uzgodnijBrutto(ArrayList<TLocRabatPozDok> DocItems, INumber PoRabacie) {
        INumber SumaPo = TNumbersFactory.ZERO;
        int ileIteracji = 0;
        for (int ii = 0; ii < DocItems.size(); ii++) {
            SumaPo = SumaPo.add(DocItems.get(ii).getPrice().multiply(DocItems.get(ii).getQuantity()).round(2));
        }
        if (SumaPo.compareTo(PoRabacie) > 0) {
            // Correction of -0.01 per line value. For quantity 3, 0.01/3 at 4 decimals is 0.0033,
            // so a price of 10.0000 becomes 9.9967 and its line value 29.9901 rounds to 29.99.
            INumber korektaBrutto = TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2).negate();
            do {
                for (int ii = 0; ii < DocItems.size(); ii++) {
                    INumber PoKorekcie = DocItems.get(ii).getPrice();
                    INumber quantity = DocItems.get(ii).getQuantity();
                    if (!quantity.isZero()) {
                        PoKorekcie = PoKorekcie.add(korektaBrutto.divideStd(quantity, 4));
                    }
                    // The price is changed in place before the sum is recomputed, so the next
                    // check already sees it.
                    DocItems.get(ii).locPrice = PoKorekcie;
                    SumaPo = TNumbersFactory.ZERO;
                    for (int iii = 0; iii < DocItems.size(); iii++) {
                        SumaPo = SumaPo.add(DocItems.get(iii).getPrice().multiply(DocItems.get(iii).getQuantity()).round(2));
                    }
                    if (SumaPo.compareTo(PoRabacie) <= 0) {
                        break;
                    }
                }
                if (SumaPo.compareTo(PoRabacie) <= 0) {
                    break;
                }
                ileIteracji++;
            } while (ileIteracji <= 1000);
            if (SumaPo.compareTo(PoRabacie) <= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            // An equal sum needs no correction and counts as reconciled.
            if (SumaPo.compareTo(PoRabacie) < 0) {
                INumber korektaBrutto = TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2);
                do {
                    for (int ii = 0; ii < DocItems.size(); ii++) {
                        INumber PoKorekcie = DocItems.get(ii).getPrice();
                        INumber quantity = DocItems.get(ii).getQuantity();
                        if (!quantity.isZero()) {
                            PoKorekcie = PoKorekcie.add(korektaBrutto.divideStd(quantity, 4));
                        }
                        DocItems.get(ii).locPrice = PoKorekcie;
                        SumaPo = TNumbersFactory.ZERO;
                        for (int iii = 0; iii < DocItems.size(); iii++) {
                            SumaPo = SumaPo.add(DocItems.get(iii).getPrice().multiply(DocItems.get(iii).getQuantity()).round(2));
                        }
                        if (SumaPo.compareTo(PoRabacie) >= 0) {
                            break;
                        }
                    }
                    if (SumaPo.compareTo(PoRabacie) >= 0) {
                        break;
                    }
                    ileIteracji++;
                } while (ileIteracji <= 1000);
                if (SumaPo.compareTo(PoRabacie) >= 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Builds per-rate gross totals for the whole document from VatRateInfo as Netto plus Vat,
     * before any discount. An entry whose fields cannot be read (UdrException) is left out without
     * notice.
     */
    private static IVatRateValuesTab obliczOrgVat(UdrStruct dok) throws Exception {
        IVatRateValuesTab result = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
        UdrTable vatTab = dok.getFieldTableValue("VatRateInfo");
        for (int i = 0; i < vatTab.getCount(); i += 1) {
            UdrStruct vatStruct = (UdrStruct) vatTab.getValue(i);
            try {
                result.addVatLevelValue(TRetailVatRateFactory.createVatRate(vatStruct.getFieldStructValue("VatRate")), TNumbersFactory.createNumber(vatStruct.getFieldBigDecimalValue("Netto")).add(TNumbersFactory.createNumber(vatStruct.getFieldBigDecimalValue("Vat"))));
            } catch (UdrException ex) {
            }
        }
        return result;
    }

    /**
     * Groups the current rounded line values, price times quantity to 2 decimals, by each line's
     * VAT rate, in the same gross-based table type as obliczOrgVat, so the two can be compared
     * level by level.
     */
    private static IVatRateValuesTab obliczNowyVat(ArrayList<TLocRabatPozDok> DocItems) throws Exception {
        IVatRateValuesTab result = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
        for (int i = 0; i < DocItems.size(); i++) {
            TLocRabatPozDok doc = DocItems.get(i);
            INumber poz = doc.getPrice().multiply(doc.getQuantity()).round(2);
            result.addVatLevelValue(doc.getVatRate(), poz);
        }
        return result;
    }

    /**
     * Each round recomputes the per-rate totals and looks for one rate whose new gross is below
     * its original gross and one whose gross is above it. If either is missing, the loop ends.
     * Otherwise one cent moves up on the first line at the low rate and down on the first line at
     * the high rate. uzgodnijBrutto then restores the document total, and after 1001 rounds the
     * method gives up.
     */
    private static void uzgodnijVat(ArrayList<TLocRabatPozDok> DocItems, IVatRateValuesTab orgVat, INumber PoRabacie) throws Exception {
        int ileIteracji = 0;
        do {
            IVatRateValuesTab nowyVat = obliczNowyVat(DocItems);
            IVatRate niskaStawka = null;
            IVatRate wysokaStawka = null;
            for (int i = 0; i < nowyVat.getVatLevelsCount(); i++) {
                for (int ii = 0; ii < orgVat.getVatLevelsCount(); ii++) {
                    ISingleVatRateInfo nowaStawka = nowyVat.getVatLevelInfo(i);
                    ISingleVatRateInfo orgStawka = orgVat.getVatLevelInfo(ii);
                    if (nowaStawka.getVatRate().compareTo(orgStawka.getVatRate()) == 0) {
                        // The first matching level in nowyVat order wins for each side; later
                        // levels are ignored in this round.
                        if (nowaStawka.getBrutto().compareTo(orgStawka.getBrutto()) < 0 && niskaStawka == null) {
                            niskaStawka = nowaStawka.getVatRate();
                        }
                        if (nowaStawka.getBrutto().compareTo(orgStawka.getBrutto()) > 0 && wysokaStawka == null) {
                            wysokaStawka = nowaStawka.getVatRate();
                        }
                    }
                    if (niskaStawka != null && wysokaStawka != null) {
                        break;
                    }
                }
                if (niskaStawka != null && wysokaStawka != null) {
                    break;
                }
            }
            // With no rate on one of the two sides there is nothing to trade, so the current
            // prices are kept.
            if (niskaStawka == null || wysokaStawka == null) {
                break;
            }
            INumber korektaBruttoU = TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2);
            INumber korektaBruttoD = TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2).negate();
            int poprawioU = 0;
            int poprawioD = 0;
            for (int i = 0; i < DocItems.size(); i++) {
                INumber PoKorekcie = DocItems.get(i).getPrice();
                INumber quantity = DocItems.get(i).getQuantity();
                // The else-if lets a line take at most one of the two corrections per round. Lines
                // with zero quantity are passed over because the cent cannot be spread over them.
                if (!quantity.isZero() && niskaStawka.compareTo(DocItems.get(i).getVatRate()) == 0 && poprawioU == 0) {
                    PoKorekcie = PoKorekcie.add(korektaBruttoU.divideStd(quantity, 4));
                    DocItems.get(i).locPrice = PoKorekcie;
                    poprawioU = 1;
                } else if (!quantity.isZero() && wysokaStawka.compareTo(DocItems.get(i).getVatRate()) == 0 && poprawioD == 0) {
                    PoKorekcie = PoKorekcie.add(korektaBruttoD.divideStd(quantity, 4));
                    DocItems.get(i).locPrice = PoKorekcie;
                    poprawioD = 1;
                }
                if (poprawioU != 0 && poprawioD != 0) {
                    break;
                }
            }
            // After per-line rounding the up and down cents need not cancel, so the overall total
            // is reconciled again before the next round.
            uzgodnijBrutto(DocItems, PoRabacie);
            ileIteracji++;
            if(ileIteracji > 1000){
                return;
            }
        } while (true);
    }

    /**
     * Returns 0 for a line that takes part in the discount; any non-zero value excludes it.
     * Receipt passes the stored integer through, and DataExchange_Receipt maps true to 1.
     * DataExchange_Refund inverts the flag, so on refund documents the lines flagged isReturn are
     * the ones discounted.
     */
    private static Integer isReturn(UdrStruct pozActive, SourceType source) throws UdrException {
        if (source == SourceType.Receipt) {
            return pozActive.getFieldIntegerValue("IsReturn");
        }
        if (source == SourceType.DataExchange_Receipt) {
            return pozActive.getFieldBooleanValue("isReturn") ? 1 : 0;
        }
        if (source == SourceType.DataExchange_Refund) {
            return pozActive.getFieldBooleanValue("isReturn")?0:1;
        }
        return 0;
    }

    /**
     * For both receipt sources only the PACKAGE product type is skipped; any other or unknown type
     * takes the discount. For refunds the line is skipped when ProductType equals 1.
     */
    private static boolean czyPomijacPrzyRabacie(UdrStruct pozActive, SourceType source) throws UdrException {
        if (source == SourceType.Receipt) {
            int prodType = pozActive.getFieldIntegerValue("ProductType");
            switch (TRetailProductFactory.convertType(prodType)) {
                case ARTICLE: {
                    return false;
                }
                case FUEL: {
                    return false;
                }
                case PACKAGE: {
                    return true;
                }
                case PREPAID: {
                    return false;
                }
                case SERVICE: {
                    return false;
                }
                case VIGNETTE: {
                    return false;
                }
                default:
                    return false;
            }
        }
        if (source == SourceType.DataExchange_Receipt) {
            int prodType = pozActive.getFieldIntegerValue("ProductType");
            switch (TRetailProductFactory.convertType(prodType)) {
                case ARTICLE: {
                    return false;
                }
                case FUEL: {
                    return false;
                }
                case PACKAGE: {
                    return true;
                }
                case PREPAID: {
                    return false;
                }
                case SERVICE: {
                    return false;
                }
                case VIGNETTE: {
                    return false;
                }
                default:
                    return false;
            }
        }
        if (source == SourceType.DataExchange_Refund) {
            int prodType = pozActive.getFieldIntegerValue("ProductType");
            return prodType == 1;
        }
        return false;
    }

    /**
     * Only Receipt lines carry a Storno field; lines from other sources are always treated as not
     * cancelled.
     */
    private static Integer storno(UdrStruct pozActive, SourceType source) throws UdrException {
        if (source == SourceType.Receipt) {
            return pozActive.getFieldIntegerValue("Storno");
        }

        return 0;
    }

    /**
     * Receipt lines hold the identifier directly; other sources supply a string, turned into an
     * identifier by a freshly created id factory.
     */
    private static UdrIdentifier vatIdentifier(UdrStruct pozActive, SourceType source) throws UdrException {
        if (source == SourceType.Receipt) {
            return pozActive.getFieldIdentifierValue("VatRateId");
        }
        TUdrIdFactory factory = TUdrIdFactory.createIdFactory();
        return factory.createFromString(pozActive.getFieldStringValue("VatRateExtId"));
    }

    /**
     * The tax-free flag is stored as an integer on Receipt lines, where any non-zero value means
     * true, and as a boolean elsewhere.
     */
    private static boolean vatTaxFree(UdrStruct pozActive, SourceType source) throws UdrException {
        if (source == SourceType.Receipt) {
            return pozActive.getFieldIntegerValue("VatRateTaxFree") != 0;
        }
        return pozActive.getFieldBooleanValue("VatRateTaxFree");
    }
}
