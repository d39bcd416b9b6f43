/*
 * Computes the net value and tax of a document line in static, stateless methods.
 * obliczWartoscNettoIPodatku picks a unit price and a quantity from the line according to
 * ktorejCenie, then chooses a path: price-based modes go to obliczNettoIPodatekOdCeny; the basic
 * price for document kinds 2, 4, 5 or 8 is worked out inline from the line's stored value; the
 * other cases go to obliczPodatekOdWartosci. The helpers below convert between net, gross and tax
 * amounts. Results are rounded to 2 decimals when rounding to the grosz and to 6 otherwise.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMObliczPodatek {

    public static TPCMPNettoIPodatek obliczWartoscNettoIPodatku(Pcm72PozDok dok, int rodzajDok, TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek jakLiczycPodatek, TPCMParametryNettoIPodatek.TPCMKtorejCenie ktorejCenie, boolean zaokragleniePLN) {
        INumber cena = null;
        // The price group is chosen by the constant family: Podst uses the price after discount,
        // Det the retail price and Mag the warehouse price.
        if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodst || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodstPlus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodstMinus) {
            cena = dok.getCenaPoRab();
        } else if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpDet || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpDetPlus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpDetMinus) {
            cena = dok.getCenaDet();
        } else if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMag || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMagPlus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMagMinus) {
            cena = dok.getCenaMag();
        }
        INumber zeroWartosc = TNumbersFactory.ZERO;
        INumber ilosc;
        // Plus variants take the incoming quantity and Minus variants the outgoing one; the others
        // take the difference, so plus 10 and minus 3 give 7.
        if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodstPlus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpDetPlus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMagPlus) {
            ilosc = dok.getIloscPlus();
        } else if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodstMinus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpDetMinus || ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMagMinus) {
            ilosc = dok.getIloscMinus();
        } else {
            ilosc = dok.getIloscPlus().subtract(dok.getIloscMinus());
        }
        // Price-based modes always pass true for rounding, so they use 2 decimals whatever
        // zaokragleniePLN says.
        if (jakLiczycPodatek == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdCenyBrutto || jakLiczycPodatek == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdCenyNetto) {
            return obliczNettoIPodatekOdCeny(cena, TNumbersFactory.createNumber(dok.getStawka()), ilosc, jakLiczycPodatek == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdCenyBrutto, true);
        } else {
            // For these document kinds, price and quantity are ignored and the line's stored value
            // is taken as the net amount.
            if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodst && (rodzajDok == 2 || rodzajDok == 4 || rodzajDok == 5)) {
                INumber localNet;
                INumber localVat;
                INumber net = dok.getWartosc();
                INumber vat = zeroWartosc;
                if (jakLiczycPodatek == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciNetto) {
                    localNet = net;
                    localVat = podatekZNetto(TNumbersFactory.createNumber(dok.getStawka()), localNet);
                    localVat = localVat.round(zaokragleniePLN ? 2 : 6);
                } else {
                    localNet = nettoDoBrutto(TNumbersFactory.createNumber(dok.getStawka()), net);
                    localNet = localNet.round(zaokragleniePLN ? 2 : 6);
                    localVat = podatekZBrutto(TNumbersFactory.createNumber(dok.getStawka()), localNet);
                    localVat = localVat.round(zaokragleniePLN ? 2 : 6);
                    localNet = localNet.subtract(localVat);
                }
                return new TPCMPNettoIPodatek(localNet, localVat);
            } else if (ktorejCenie == TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodst && rodzajDok == 8) {
                INumber localNet;
                INumber localVat;
                // Quantity is divided by ileWZgrzewce to 4 decimals and then multiplied by the
                // stored value: 24 units with 12 per pack and a value of 5.00 give a net of 10.00.
                INumber localQty = ilosc.divideStd(dok.getIleWZgrzewce(), 4);
                INumber net = zeroWartosc;
                INumber vat = zeroWartosc;
                if (jakLiczycPodatek == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciNetto) {
                    localNet = obliczWartoscNetto(localQty, dok.getWartosc().round(zaokragleniePLN ? 2 : 6)).round(zaokragleniePLN ? 2 : 6);
                    localVat = podatekZNetto(TNumbersFactory.createNumber(dok.getStawka()), localNet).round(zaokragleniePLN ? 2 : 6);
                } else {
                    localNet = nettoDoBrutto(TNumbersFactory.createNumber(dok.getStawka()), dok.getWartosc());
                    localNet = obliczWartoscNetto(localQty, localNet.round(zaokragleniePLN ? 2 : 6));
                    localNet = localNet.round(zaokragleniePLN ? 2 : 6);
                    localVat = podatekZBrutto(TNumbersFactory.createNumber(dok.getStawka()), localNet);
                    localVat = localVat.round(zaokragleniePLN ? 2 : 6);
                    localNet = localNet.subtract(localVat);
                }
                return new TPCMPNettoIPodatek(localNet, localVat);
            } else {
                // Everything else works from the total value rather than the unit price.
                return obliczPodatekOdWartosci(cena, TNumbersFactory.createNumber(dok.getStawka()), ilosc, jakLiczycPodatek == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciBrutto, ktorejCenie, zaokragleniePLN);
            }
        }
    }

    /**
     * Tax is worked out per unit, rounded, and then multiplied by the quantity. Gross example:
     * price 10.00, stawka 2300, quantity 3 gives a gross price of 12.30 and a unit tax of 2.30, so
     * vat is 6.90 and net is 36.90 − 6.90 = 30.00.
     */
    public static TPCMPNettoIPodatek obliczNettoIPodatekOdCeny(INumber cena, INumber stawkaPodatku, INumber ilosc, boolean brutto, boolean zaokrajacDoGrosza) {
        int precision = (zaokrajacDoGrosza ? 2 : 6);
        INumber zeroWartosc = TNumbersFactory.ZERO;
        INumber vat = zeroWartosc;
        INumber net = zeroWartosc;
        if (brutto) {
            INumber localCena = nettoDoBrutto(stawkaPodatku, cena);
            localCena = localCena.round(precision);
            vat = podatekZBrutto(stawkaPodatku, localCena);
            vat = vat.round(precision);
            vat = obliczWartoscNetto(ilosc, vat);
            vat = vat.round(precision);
            net = obliczWartoscNetto(ilosc, localCena);
            net = net.subtract(vat);
            net = net.round(precision);
        } else {
            INumber localCena = cena;
            localCena = localCena.round(precision);
            vat = podatekZNetto(stawkaPodatku, localCena);
            vat = vat.round(precision);
            vat = obliczWartoscNetto(ilosc, vat);
            vat = vat.round(precision);
            net = obliczWartoscNetto(ilosc, localCena);
            net = net.round(precision);
        }
        return new TPCMPNettoIPodatek(net, vat);
    }

    /**
     * Unlike obliczNettoIPodatekOdCeny, tax is taken once from the line total, so the per-unit
     * rounding of tax does not add up over the quantity.
     */
    public static TPCMPNettoIPodatek obliczPodatekOdWartosci(INumber cena, INumber stawkaPodatku, INumber ilosc, boolean brutto, TPCMParametryNettoIPodatek.TPCMKtorejCenie ktorejCenie, boolean zaokrajacDoGrosza) {
        INumber zeroWartosc = TNumbersFactory.ZERO;
        INumber vat = zeroWartosc;
        INumber net = zeroWartosc;
        int precision = (zaokrajacDoGrosza ? 2 : 6);
        if (brutto) {
            // The gross unit price is rounded before it is multiplied by the quantity; net is the
            // rounded total minus the rounded tax, so it is not rounded again.
            INumber localCena = obliczWartoscNetto(ilosc, nettoDoBrutto(stawkaPodatku, cena).round(precision));
            localCena = localCena.round(precision);
            vat = podatekZBrutto(stawkaPodatku, localCena);
            vat = vat.round(precision);
            net = localCena.subtract(vat);
        } else {
            INumber localCena = cena;
            // Warehouse-price variants skip rounding the unit price, so the price is multiplied at
            // its full precision.
            if (ktorejCenie != TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMag && ktorejCenie != TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMagPlus && ktorejCenie != TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpMagMinus) {
                localCena = localCena.round(precision);
            }
            net = obliczWartoscNetto(ilosc, localCena);
            net = net.round(precision);
            vat = podatekZNetto(stawkaPodatku, net);
            vat = vat.round(precision);
        }
        return new TPCMPNettoIPodatek(net, vat);
    }

    /**
     * A zero or negative rate returns net unchanged. Otherwise net is multiplied by 1 +
     * stawka/10000, with the quotient taken to 2 decimals: a stawka of 2300 gives a factor of
     * 1.23, so 100 becomes 123.
     */
    public static INumber nettoDoBrutto(INumber stawkaPodatku, INumber net) {
        if (stawkaPodatku.isNegative() || stawkaPodatku.isZero()) {
            return net;
        }
        return net.multiply(stawkaPodatku.divideStd(TNumbersFactory.createNumber(10000), 2).add(TNumbersFactory.ONE));
    }

    /**
     * Extracts tax from a gross amount as gross·r/(1+r) to 6 decimals, where r = stawka/10000 to 2
     * decimals: 123 at stawka 2300 gives 23. A zero or negative rate gives zero.
     */
    public static INumber podatekZBrutto(INumber stawkaPodatku, INumber brutto) {
        if (stawkaPodatku.isNegative() || stawkaPodatku.isZero()) {
            return TNumbersFactory.ZERO;
        }
        INumber scale = stawkaPodatku.divideStd(TNumbersFactory.createNumber(10000), 2);
        return brutto.multiply(scale).divideStd(scale.add(TNumbersFactory.ONE), 6);
    }

    /**
     * A plain product of quantity and price, with no rounding; callers round the result.
     */
    public static INumber obliczWartoscNetto(INumber ilosc, INumber cena) {
        return ilosc.multiply(cena);
    }

    /**
     * Net times r, with r taken the same way as in nettoDoBrutto; a zero or negative rate gives
     * zero tax.
     */
    public static INumber podatekZNetto(INumber stawkaPodatku, INumber net) {
        if (stawkaPodatku.isNegative() || stawkaPodatku.isZero()) {
            return TNumbersFactory.ZERO;
        }
        return net.multiply(stawkaPodatku.divideStd(TNumbersFactory.createNumber(10000), 2));
    }
}
