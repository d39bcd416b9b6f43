/*
 * Spreads a document-level value discount over the document's items and returns a new unit price
 * for each discounted item, keyed by the item's position in DocItems. Helper accessors read each
 * item's flags, VAT id and product type, with field names and value types chosen per SourceType.
 * The main method sums the brutto of eligible items and derives a target total and a discount
 * percentage, then applies that percentage to each item. It then sorts the discounted items by
 * unit price, highest first, and calls uzgodnijBrutto to make the rounded line values add up to
 * the target. Next, uzgodnijVat moves single 0.01 steps between VAT rates, calling uzgodnijBrutto
 * again after each move. Both adjusters rewrite the prices held in one shared list of
 * TLocRabatPozDok, and the result map is built from that list.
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
     * Selects how items are read: Receipt uses integer IsReturn, Storno and VatRateTaxFree fields
     * and a VatRateId identifier, while both DataExchange kinds use boolean flags and a
     * VatRateExtId string.
     */
    public enum SourceType {
        Receipt,
        DataExchange_Receipt,
        DataExchange_Refund
    }
    
    /**
     * Returns an empty map when ValueDiscount is missing or zero or when eligible items sum to
     * zero brutto. Otherwise there is one entry per discounted item. Returned, stornoed and
     * skipped items get no entry. A UdrException from reading fields propagates to the caller, but
     * any failure in the VAT step is only printed.
     */
    public static HashMap<Integer, INumber> obliczRabatKwotowy(UdrStruct dane,
            SourceType srcType) throws UdrException {
        
        HashMap<Integer, INumber>  wynik = new HashMap<>();

        if (!dane.hasField("ValueDiscount"))
            return wynik;
        
        INumber kwotaRabatu = 
                TNumbersFactory.createNumber(dane.getFieldBigDecimalValue("ValueDiscount"));
        if (kwotaRabatu.isZero())
            return wynik;

        
        // Brutto of skipped items whose AllowValueDiscount is false; only its sign is used below,
        // to choose the minimum the discounted items may fall to.
        INumber uSumaBruttoDoKtorejNieRabatowanych = TNumbersFactory.ZERO;


        // DocItems is read without a hasField check, so a document with a discount but no item
        // table fails here with the accessor's exception.
        UdrTable Pozycje = dane.getFieldTableValue("DocItems");
        INumber SumaBrutto = TNumbersFactory.ZERO;
        for (int i=0; i<Pozycje.getCount(); i++) {
            UdrStruct Pozycja = (UdrStruct) Pozycje.getValue(i);
            Integer czyIsReturn = isReturn(Pozycja, srcType);
            boolean czyPomijacPrzyRabacie = czyPomijacPrzyRabacie(Pozycja, srcType);
            boolean cenaZamknieta = czyCenaZamknieta(Pozycja, srcType);
            INumber wartoscPozycjiBrutto = 
                    TNumbersFactory.createNumber(Pozycja.getFieldBigDecimalValue("TotalBrutto"));

            // The sum counts only items that are neither storno nor return. The second loop skips
            // the same items, so a storno item gets no new price.
            if (storno(Pozycja, srcType) == 0) {
                // A skipped item adds to the closed-price sum only when AllowValueDiscount is
                // false; an item skipped for its product type alone, such as a package, adds to
                // neither sum.
                if (czyIsReturn == 0) {
                    if (!czyPomijacPrzyRabacie) 
                        SumaBrutto = SumaBrutto.add(wartoscPozycjiBrutto);
                    else
                    if (cenaZamknieta)
                        uSumaBruttoDoKtorejNieRabatowanych = 
                                uSumaBruttoDoKtorejNieRabatowanych.add(wartoscPozycjiBrutto);
                }
            }
        }

        // With no discountable brutto there is nothing to spread, and the percentage below would
        // divide by zero.
        if (SumaBrutto.isZero()) 
            return wynik;
        
        // doliczanie minimalnej wartosci paragonu po opoucie wynosi mniej niz
        // minimalna suma pozycji na paragonie
        INumber dopuszczalnyPoOpustMinimum = TNumbersFactory.createNumber("0.01");
        // If closed-price items already carry value, the discounted items may drop to 0; otherwise
        // they keep a floor of 0.01.
        if (uSumaBruttoDoKtorejNieRabatowanych.isPositive())
            dopuszczalnyPoOpustMinimum = TNumbersFactory.ZERO;

        // Example: discountable brutto 40.00 and a discount of 10.00 give a target of 30.00 and a
        // percentage of (40.00 - 30.00) * 100 / 40.00 = 25.00; a discount of 50.00 would give
        // -10.00, raised to the floor of 0.01 or 0.
        INumber szukanaKwotaKoncowaDoRabatowanych = 
                SumaBrutto.subtract(kwotaRabatu);
        if (szukanaKwotaKoncowaDoRabatowanych.compareTo(dopuszczalnyPoOpustMinimum) < 0)
            szukanaKwotaKoncowaDoRabatowanych = dopuszczalnyPoOpustMinimum;

        
        // wyliczam procent opustu jako roznica podzielona przez kwote aby potem korzystaajc z metody liczacej opust kwotowy
        // wyliczyc wartosc po rabacie dla rabatowanych
        INumber ProcentRabatu = 
                SumaBrutto.subtract(szukanaKwotaKoncowaDoRabatowanych)
                        .multiply(TNumbersFactory.HUNDRED).divideStd(SumaBrutto, 2);
        

        // sprawdzam czy liczba daje sie zrealizowac przez wyliczenie przez ktorej rabatowane pozycje robia
        // lacznie kwote jakiej sie spodziewam
        
        INumber sumaKoncowaDlaRabatowanych = TNumbersFactory.ZERO;
        // Holds each discounted item's index, unit price, quantity and VAT rate; the two adjusters
        // change the prices in this list in place.
        ArrayList<TLocRabatPozDok> listaRabatowanychPozycji = new ArrayList<>();
        
        for (int i=0; i<Pozycje.getCount(); i++) {
            UdrStruct Pozycja = (UdrStruct) Pozycje.getValue(i);
            Integer czyIsReturn = isReturn(Pozycja, srcType);
            boolean czyPomijacPrzyRabacie = czyPomijacPrzyRabacie(Pozycja, srcType);
            // Selects the same items as the SumaBrutto loop, so the percentage and target are
            // applied to exactly the set they were computed from.
            if ((czyIsReturn == 0) && (storno(Pozycja, srcType) == 0) && (!czyPomijacPrzyRabacie)) {
                // Each item is discounted on its own, so these values need not add up to the
                // target; uzgodnijBrutto later closes the gap on the unit prices.
                INumber wartoscPozycjiPoRabacie = 
                        TDiscountRoundup.calculateDiscountedBrutto(
                                ProcentRabatu, 
                                TNumbersFactory.createNumber(Pozycja.getFieldBigDecimalValue("TotalBrutto")),
                                TDiscountRoundup.DiscountRoundupMethod.DISCOUNT_IN_VALUE_1)
                                .getValueAfterDiscount(); 
                INumber ilosc = TNumbersFactory.createNumber(Pozycja.getFieldBigDecimalValue("Quantity"));
                // Unit price to 4 decimals. A zero Quantity gives a zero price, and the later
                // steps skip zero-quantity items.
                INumber cenaPozycjiPoRabacie = ilosc.isZero() ? TNumbersFactory.ZERO : wartoscPozycjiPoRabacie.divideStd(
                        ilosc, 4);
                sumaKoncowaDlaRabatowanych = sumaKoncowaDlaRabatowanych.add(wartoscPozycjiPoRabacie);


                // The rate is built from the item's own id, rate value and tax-free flag;
                // uzgodnijVat groups items by comparing these rates.
                UdrIdentifier vatRateId = vatIdentifier(Pozycja, srcType);
                boolean vatRateWolnyOdPodatku = vatTaxFree(Pozycja, srcType);
                
                IVatRate vatRates =
                        TRetailVatRateFactory.createVatRate(vatRateId,
                                TNumbersFactory.createNumber(Pozycja.getFieldBigDecimalValue("VatRateValue")),
                                vatRateWolnyOdPodatku);

                
                listaRabatowanychPozycji.add(
                        new TLocRabatPozDok(
                                i, 
                                cenaPozycjiPoRabacie, 
                                ilosc,
                                vatRates));
            }
        }
        
        
        // sortowanie malejaco
        Collections.sort(listaRabatowanychPozycji, new Comparator<TLocRabatPozDok>() {

            // Negating the comparison orders prices from highest to lowest, so both adjusters
            // change the highest-priced items first.
            @Override
            public int compare(TLocRabatPozDok o1, TLocRabatPozDok o2) {
                return -1*o1.getPrice().compareTo(o2.getPrice());
            }
        });
        

        // spr aby suma cen rabatowanych sie rownala zakladanej wartosci ktora nalezy utrzymac po rabacie
        uzgodnijBrutto(listaRabatowanychPozycji, szukanaKwotaKoncowaDoRabatowanych);
        
        // A failure here is printed and swallowed; the map is still built from the prices as the
        // adjusters left them.
        try {
            uzgodnijVat(listaRabatowanychPozycji, obliczOrgVat(dane), szukanaKwotaKoncowaDoRabatowanych);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // tworzenie wyniku
        for (int i=0; i<listaRabatowanychPozycji.size(); i++) {
            // Keys are positions in DocItems and values are unit prices to 4 decimals; items not
            // in the list have no key.
            wynik.put(new Integer(listaRabatowanychPozycji.get(i).getNr()), listaRabatowanychPozycji.get(i).getPrice());
        }
        
        return wynik;
    }

    
    
    /**
     * Moves unit prices in steps worth 0.01 of line value until the sum of rounded line values
     * (price times quantity to 2 decimals) crosses the target from the side it started on: from
     * above it stops at or below the target, from below at or above it. Returns false if the pass
     * limit runs out; the callers ignore the result.
     */
    private static boolean uzgodnijBrutto(
            ArrayList<TLocRabatPozDok> lista,
            INumber szukanaKwotaKoncowaDoRabatowanych) {
        
        INumber SumaBruttoRabatowanychPozycji = TNumbersFactory.ZERO;
        // Pass counter for whichever direction runs; the do-while allows at most 1001 passes
        // before giving up.
        int iter = 0;
        int czyZnalezionoPoprawenaLiczbe;
        
        // biore cene otrzymana
        // licze ile stad otrzymuje brutto pomnozone przez ilosc (moze byc czesc ulamkowa)
        // jesli wartosc jescze jest wieksza niz szukany wynik brutto to zwiekszam lub zmiejszam
        // wartosc pozycji o 0,01 az do kompletu
        // jesli nie uzyskam w 1000 krokow kompletu to wywalam bez komunikatu
        for (int i=0; i<lista.size(); i++)
            SumaBruttoRabatowanychPozycji = SumaBruttoRabatowanychPozycji.add(
                    lista.get(i).getPrice().multiply(lista.get(i).getQuantity()).round(2));

        
        if (SumaBruttoRabatowanychPozycji.compareTo(szukanaKwotaKoncowaDoRabatowanych) > 0) {
            // A line step of -0.01, divided by quantity to 4 decimals to get a unit-price step.
            // Example: quantity 2 gives -0.005 per unit, exactly -0.01 on the line; when the
            // division does not end within 4 decimals, the line moves by slightly more or less
            // than 0.01 and its rounded value may not change on a step.
            INumber iiInterval = 
                    TNumbersFactory.ONE.divideStd(
                            TNumbersFactory.HUNDRED, 2).negate();
            
            do {
                czyZnalezionoPoprawenaLiczbe = 0;

                // Changes one item at a time in list order and rechecks the whole sum after each
                // change, so a pass ends as soon as the target is crossed; items with zero
                // quantity keep their price and add nothing to the sum.
                for (int i=0; i<lista.size(); i++) {
                    INumber locPrice = lista.get(i).getPrice();
                    INumber locQuantity = lista.get(i).getQuantity();

                    if (!locQuantity.isZero())
                        locPrice = locPrice.add(
                                iiInterval.divideStd(locQuantity, 4));
                    // The field is written directly, so later sums, uzgodnijVat and the result map
                    // all see the new price.
                    lista.get(i).locPrice = locPrice;
                    
                    SumaBruttoRabatowanychPozycji = TNumbersFactory.ZERO;
                    for (int j=0; j<lista.size(); j++) {
                        SumaBruttoRabatowanychPozycji = 
                                SumaBruttoRabatowanychPozycji.add(
                                        lista.get(j).getPrice().
                                            multiply(lista.get(j).getQuantity()).round(2));
                    }

                    
                    if (SumaBruttoRabatowanychPozycji.compareTo(szukanaKwotaKoncowaDoRabatowanych) <= 0)
                    {
                        czyZnalezionoPoprawenaLiczbe = 1;
                        break;
                    }
                }

                
                if (SumaBruttoRabatowanychPozycji.compareTo(szukanaKwotaKoncowaDoRabatowanych) <= 0)
                    czyZnalezionoPoprawenaLiczbe = 1;

            } while ((czyZnalezionoPoprawenaLiczbe == 0) && (++iter <= 1000));

            return czyZnalezionoPoprawenaLiczbe != 0;
        }
        else
        if (SumaBruttoRabatowanychPozycji.compareTo(szukanaKwotaKoncowaDoRabatowanych) < 0) {
            INumber iiInterval = 
                    TNumbersFactory.ONE.divideStd(
                            TNumbersFactory.HUNDRED, 2);

            do {
                czyZnalezionoPoprawenaLiczbe = 0;

                for (int i=0; i<lista.size(); i++) {
                    INumber locPrice = lista.get(i).getPrice();
                    INumber locQuantity = lista.get(i).getQuantity();

                    if (!locQuantity.isZero())
                        locPrice = locPrice.add(
                                iiInterval.divideStd(locQuantity, 4));
                    lista.get(i).locPrice = locPrice;
                    
                    SumaBruttoRabatowanychPozycji = TNumbersFactory.ZERO;
                    for (int j=0; j<lista.size(); j++) {
                        SumaBruttoRabatowanychPozycji = 
                                SumaBruttoRabatowanychPozycji.add(lista.get(j).getPrice()
                                .multiply(lista.get(j).getQuantity()).round(2));
                    }
                    
                    if (SumaBruttoRabatowanychPozycji.compareTo(szukanaKwotaKoncowaDoRabatowanych) >= 0)
                    {
                        czyZnalezionoPoprawenaLiczbe = 1;
                        break;
                    }
                }

                if (SumaBruttoRabatowanychPozycji.compareTo(szukanaKwotaKoncowaDoRabatowanych) >= 0)
                    czyZnalezionoPoprawenaLiczbe = 1;
                
            } while ((czyZnalezionoPoprawenaLiczbe == 0) && (++iter <= 1000));

            return czyZnalezionoPoprawenaLiczbe != 0;
        }

        // The sum already equals the target, so no price changes.
        return true;
    }
    
    
    
    /**
     * Builds the reference per-rate brutto from the document's VatRateInfo rows as Netto plus Vat.
     * A row that raises UdrException while being read is skipped, and any other exception
     * propagates to obliczRabatKwotowy, where it is printed.
     */
    private static IVatRateValuesTab obliczOrgVat(UdrStruct dane) throws Exception {
        IVatRateValuesTab valuesArray =
                TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();

        UdrTable VatRateTabela = dane.getFieldTableValue("VatRateInfo");
        for (int i=0; i<VatRateTabela.getCount(); i++) {
            UdrStruct VatRateDef = (UdrStruct)VatRateTabela.getValue(i);
            try {
                valuesArray.addVatLevelValue(
                        TRetailVatRateFactory.createVatRate(
                                VatRateDef.getFieldStructValue("VatRate")
                        ),
                        TNumbersFactory.createNumber(VatRateDef.getFieldBigDecimalValue("Netto")).add(
                             TNumbersFactory.createNumber(VatRateDef.getFieldBigDecimalValue("Vat"))
                        ));
            } catch (UdrException e) {
                continue;
            }
        }
        
        return valuesArray;
    }
    
    
    /**
     * Per-rate brutto of the discounted items at their current prices, with each line rounded to 2
     * decimals as in uzgodnijBrutto, so both methods measure the same sum.
     */
    private static IVatRateValuesTab obliczNowyVat(ArrayList<TLocRabatPozDok> lista) throws Exception {
        IVatRateValuesTab valuesArray =
                TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();

        for (int i=0; i<lista.size(); i++) {
            TLocRabatPozDok poz = lista.get(i);
            
            INumber sumaBrutto = poz.getPrice().multiply(poz.getQuantity()).round(2);
            
            valuesArray.addVatLevelValue(poz.getVatRate(), sumaBrutto);
        }
        
        return valuesArray;
    }

    /**
     * Each round finds one rate whose new brutto is below the reference and one whose brutto is
     * above it. It raises the line of the first item with the lower rate by 0.01 and lowers the
     * first item with the higher rate by 0.01, then lets uzgodnijBrutto restore the total. Ends
     * when no rate is below, none is above, or after 1001 rounds.
     */
    private static void uzgodnijVat(
            ArrayList<TLocRabatPozDok> lista,
            IVatRateValuesTab wartosciOrginalne,
            INumber szukanaKwotaKoncowaDoRabatowanych) throws Exception {
        
        int iter = 0;
        
        do {
            // Recomputed every round because the previous round and uzgodnijBrutto both changed
            // prices.
            IVatRateValuesTab wartosciPoZmianie =
                    obliczNowyVat(lista);


            IVatRate nizszaWartoscOdOryginalnej = null;
            IVatRate wyzszaWartoscOdOryginalnej = null;
            
            // znajidz pierwszy vat dla ktorego wartosc brutto jest mniejsza niz wartosc przed
            // zmiana cen rabatem aby dodac z cena do innych
            // lub wyzsza aby zabrac z ceny poprawic wartosci uzyskane
            for (int i=0; i<wartosciPoZmianie.getVatLevelsCount(); i++) 
                for (int j=0; j<wartosciOrginalne.getVatLevelsCount(); j++) {
                    ISingleVatRateInfo vatPoZmianie =
                            wartosciPoZmianie.getVatLevelInfo(i);
                    ISingleVatRateInfo vatOrginalny =
                            wartosciOrginalne.getVatLevelInfo(j);
                    // Rates are matched by compareTo, so a rate present in only one table is never
                    // chosen. The break leaves only the inner loop, and the null checks keep the
                    // first lower and first higher rate from being replaced.
                    if (vatPoZmianie.getVatRate().compareTo(vatOrginalny.getVatRate()) == 0) {
                        if ((vatPoZmianie.getBrutto().compareTo(vatOrginalny.getBrutto()) < 0) &&
                                (nizszaWartoscOdOryginalnej == null))
                            nizszaWartoscOdOryginalnej = vatPoZmianie.getVatRate();

                        if ((vatPoZmianie.getBrutto().compareTo(vatOrginalny.getBrutto()) > 0) &&
                                (wyzszaWartoscOdOryginalnej == null))
                            wyzszaWartoscOdOryginalnej = vatPoZmianie.getVatRate();
                    }

                    if ( nizszaWartoscOdOryginalnej != null &&
                            wyzszaWartoscOdOryginalnej != null )
                        break;
                }
            
            // Value can only move between two rates, so a missing side ends the balancing.
            if (nizszaWartoscOdOryginalnej == null) break;
            if (wyzszaWartoscOdOryginalnej == null) break;


            INumber iiInterval = 
                    TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2);
            INumber iiInterval_neg = 
                    TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2).negate();
            
            // These flags limit each round to one item per side, the first of that rate in the
            // sorted order.
            int czyDodanoAlikwotaDoNizszej = 0;
            int czyDodanoAlikwotaDoWyzszej = 0;
            for (int i=0; i<lista.size(); i++) {
                INumber locPrice = lista.get(i).getPrice();
                INumber locQuantity = lista.get(i).getQuantity();

                // Zero-quantity items are passed over because the step is divided by quantity.
                if (!locQuantity.isZero() && 
                        nizszaWartoscOdOryginalnej.compareTo(lista.get(i).getVatRate()) == 0 &&
                        (czyDodanoAlikwotaDoNizszej == 0))
                {
                    locPrice = locPrice.add(iiInterval.divideStd(locQuantity, 4));
                    lista.get(i).locPrice = locPrice;

                    czyDodanoAlikwotaDoNizszej = 1;
                }
                else
                if (!locQuantity.isZero() && 
                    wyzszaWartoscOdOryginalnej.compareTo(lista.get(i).getVatRate()) == 0 &&
                    (czyDodanoAlikwotaDoWyzszej == 0))
                {
                    locPrice = locPrice.add(iiInterval_neg.divideStd(locQuantity, 4));
                    lista.get(i).locPrice = locPrice;

                    czyDodanoAlikwotaDoWyzszej = 1;
                }
                
                if ( czyDodanoAlikwotaDoNizszej != 0 &&
                        czyDodanoAlikwotaDoWyzszej != 0 )
                    break;
                    
            }

            // The +0.01 and -0.01 line steps cancel only when both divisions are exact, so the
            // total is matched to the target again before the next round.
            uzgodnijBrutto(lista, szukanaKwotaKoncowaDoRabatowanych);
            
        } while (++iter <= 1000);
    }
    
    
    
    /**
     * Returns 1 for an item treated as a return and 0 otherwise; for Receipt the stored integer is
     * passed through, so any non-zero value excludes the item. For DataExchange_Refund the flag is
     * inverted: an item marked isReturn counts as a regular item, and every other item counts as a
     * return.
     */
    private static Integer isReturn(UdrStruct dane, SourceType srcType) throws UdrException {
        if (srcType == SourceType.Receipt)
            return dane.getFieldIntegerValue("IsReturn");
        else
        if (srcType == SourceType.DataExchange_Receipt)
            return (dane.getFieldBooleanValue("isReturn")) ? 1 : 0;
        else
        if (srcType == SourceType.DataExchange_Refund)
            return (dane.getFieldBooleanValue("isReturn")) ? 0 : 1;
        
        return 0;
    }
    
    
    /**
     * True for items kept out of the discount. On both receipt kinds, PACKAGE items always are;
     * the five listed kinds are only when AllowValueDiscount is present and false; other kinds
     * never are. On refunds, ProductType 1 always is, and any other type only when
     * AllowValueDiscount is present and false. A missing field allows the discount.
     */
    private static boolean czyPomijacPrzyRabacie(UdrStruct dane, SourceType srcType) throws UdrException {
        if ((srcType == SourceType.Receipt) ||
                (srcType == SourceType.DataExchange_Receipt)) {
            int productType = dane.getFieldIntegerValue("ProductType");
            
            switch (TRetailProductFactory.convertType(productType)) {
                case ARTICLE:
                case SERVICE:
                case PREPAID:
                case FUEL:
                case VIGNETTE:
                    if (dane.hasField("AllowValueDiscount"))
                        if (!dane.getFieldBooleanValue("AllowValueDiscount"))
                            return true;
                    return false;
                    
                case PACKAGE:
                    return true;
                    
                default:
                    break;
            }
        }
        else
        if (srcType == SourceType.DataExchange_Refund) {
            if (dane.getFieldIntegerValue("ProductType") == 1)
                return true;
            else
                if (dane.hasField("AllowValueDiscount"))
                    if (!dane.getFieldBooleanValue("AllowValueDiscount"))
                        return true;
        }
        
        return false;
    }
    
    /**
     * True when AllowValueDiscount is present and false, for any SourceType; the first loop uses
     * it to tell closed-price items from items skipped for their type alone.
     */
    private static boolean czyCenaZamknieta(UdrStruct dane, SourceType srcType) throws UdrException {
        if ((srcType == SourceType.Receipt) ||
                (srcType == SourceType.DataExchange_Receipt) ||
                (srcType == SourceType.DataExchange_Refund)) {
            if (dane.hasField("AllowValueDiscount"))
                if (!dane.getFieldBooleanValue("AllowValueDiscount"))
                    return true;
            
        }
        
        return false;
    }
    
    
    /**
     * Only receipts carry a Storno field; items of both data-exchange kinds always count as not
     * stornoed.
     */
    private static Integer storno(UdrStruct dane, SourceType srcType) throws UdrException {
        if (srcType == SourceType.Receipt)
            return dane.getFieldIntegerValue("Storno");
        
        return 0;
    }
    
    
    /**
     * Receipts hold the rate identifier directly; both data-exchange kinds carry it as a string in
     * VatRateExtId, turned into an identifier through the id factory.
     */
    private static UdrIdentifier vatIdentifier(UdrStruct dane, SourceType srcType) throws UdrException {
        if (srcType == SourceType.Receipt)
            return dane.getFieldIdentifierValue("VatRateId");
        
        return TUdrIdFactory.createIdFactory().
                createFromString(dane.getFieldStringValue("VatRateExtId"));
    }
    
    /**
     * The same VatRateTaxFree field is read as an integer on receipts, where any non-zero value
     * means tax-free, and as a boolean otherwise.
     */
    private static boolean vatTaxFree(UdrStruct dane, SourceType srcType) throws UdrException {
        if (srcType == SourceType.Receipt)
            return dane.getFieldIntegerValue("VatRateTaxFree") != 0;
        
        return dane.getFieldBooleanValue("VatRateTaxFree");
    }
    
    
    /**
     * One discounted item: its index in DocItems, its unit price (which the outer methods
     * overwrite through the field), its quantity and its VAT rate.
     */
    private static class TLocRabatPozDok {
        private int locNr;
        private INumber locPrice;
        private INumber locQuantity;
        private IVatRate locStVat;
        
        TLocRabatPozDok(int nr, INumber price, INumber quantity, IVatRate stVat) {
            super();
            
            this.locNr = nr;
            this.locPrice = price;
            this.locQuantity = quantity;
            this.locStVat = stVat;
        }
        
        public int getNr() {
            return this.locNr;
        }
        
        public INumber getPrice() {
            return this.locPrice;
        }
        
        public INumber getQuantity() {
            return this.locQuantity;
        }
        
        public IVatRate getVatRate() {
            return this.locStVat;
        }
    }
}
