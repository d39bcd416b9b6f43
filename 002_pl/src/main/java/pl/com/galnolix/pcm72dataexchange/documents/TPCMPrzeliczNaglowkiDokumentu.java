/*
 * Recomputes a document's header totals from its line items and checks them against stored values.
 * obliczNaglowkiDok first resets every field through init. For each item it then computes base,
 * retail and warehouse net and tax, and groups the base and retail values by tax rate: one map
 * holds all items, a second holds only type-2 items. Warehouse values are summed straight into the
 * fields. A second pass may recompute the tax of each rate group, then adds it into the header
 * totals; only groups from the all-items map go into rozbicieDok. The two compare methods read
 * those results, so they must run after the calculation; each throws an Exception holding every
 * difference found.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obliczone wartości nagłówka dokumentu
 * 
 */
public class TPCMPrzeliczNaglowkiDokumentu {

    /**
     * The twelve totals have no initializer and the constructor does not set them, so they stay
     * null until init runs from obliczNaglowkiDok.
     */
    private INumber netto;           // Wartość netto
    private INumber podatek;         // Wartość podatku
    private INumber nettoUslugi;     // Wartość netto usługi
    private INumber podatekUslugi;   // Wartość podatku usługi
    private INumber nettoMag;        // Wartość netto mag
    private INumber podatekMag;      // Wartość podatku mag
    private INumber nettoMagUslugi;  // Wartość netto mag usługi
    private INumber podatekMagUslugi; // Wartość podatku mag usługi
    private INumber nettoDet;        // Wartość netto detaliczna
    private INumber podatekDet;      // Wartość podatku detalicznej
    private INumber nettoDetUslugi;  // Wartość netto detaliczna usługi
    private INumber podatekDetUslugi; // Wartość podatku detalicznej usługi

    /**
     * Holds only the rate groups built from all items; rate groups built from type-2 items never
     * enter this list.
     */
    private ArrayList<Pcm72RozbicieDok> rozbicieDok = new ArrayList<>();

    /**
     * Leaves every total null, so getters and compare(Pcm72Dok) need obliczNaglowkiDok to run
     * first; otherwise compareTo on a null field throws NullPointerException.
     */
    public TPCMPrzeliczNaglowkiDokumentu() {
        super();
    }

    /**
     * Zeroes all twelve totals and swaps in a new list rather than clearing the old one. A list
     * fetched earlier through getRozbicieDok keeps the previous run's entries, while the next
     * calculation starts from zero.
     */
    private void init() {
        netto = TNumbersFactory.ZERO;
        podatek = TNumbersFactory.ZERO;
        nettoUslugi = TNumbersFactory.ZERO;
        podatekUslugi = TNumbersFactory.ZERO;
        nettoDet = TNumbersFactory.ZERO;
        podatekDet = TNumbersFactory.ZERO;
        nettoDetUslugi = TNumbersFactory.ZERO;
        podatekDetUslugi = TNumbersFactory.ZERO;
        nettoMag = TNumbersFactory.ZERO;
        podatekMag = TNumbersFactory.ZERO;
        nettoMagUslugi = TNumbersFactory.ZERO;
        podatekMagUslugi = TNumbersFactory.ZERO;
        rozbicieDok = new ArrayList<>();

    }

    /**
     * Przelicza wartości na podstawie listy pozycji dokumentu<br>
     *
     * Na podstawie przekazanych wartości przelicza<br>
     * Wartości rozbicia usług i towarów<br>
     * Wartości nagłówka<br>
     * Rozbicie dokumentu
     *
     * @param pozycje Pozycje dokumentu PCM72
     * @param parametry Parametry zapisu dokumentu PCM72
     */
    public void obliczNaglowkiDok(ArrayList<Pcm72PozDok> pozycje,
            TPCMParametryZapisuDokumentu parametry) {

        // Must come first, because every total below is built by adding onto the current field
        // value; without it a second call would add onto the first call's sums.
        init();
        // Przyporządkowanie tabel mieszczących wartości netto i podatku dla stawek podatku
        Map<Integer, Pcm72RozbicieDok> mapaStawek = new HashMap<>(); // Dla każdej pozycji Netto i Podatek
        // Type-2 items land in both maps, so their values count in the all-items rate groups and
        // again, separately, in the service groups; both maps are keyed by the item's stawka.
        Map<Integer, Pcm72RozbicieDok> mapaStawekUslugi = new HashMap<>(); // Dla usług 
        // The base and retail modes are compared later to choose how tax is recomputed per rate;
        // the warehouse mode is only passed to the per-item calculation.
        TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek jlpPodst = parametry.jakLiczycPodatekOdcenyPodstawowej();
        TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek jlpDet = parametry.jakLiczycPodatekOdCenyDetalicznej();
        TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek jlpMag = parametry.jakLiczycPodatekOdCenyMagazynowej();
        int precyzjaPodst = parametry.getPrecyzjaPodst();

        // Precyzja sumowania wartości magazynowych
        int zaokraglenieMag = (parametry.isZaokraglacMag()) ? 2 : 6;

        for (Pcm72PozDok poz : pozycje) {

            // Base values use the price chosen by getwKtorejCeniePoRab and retail values the price
            // chosen by getwKtorejCenieDet; both are worked out for every item, whatever its type.
            TPCMPNettoIPodatek nettoPodatekPodst = TPCMObliczPodatek.obliczWartoscNettoIPodatku(poz, poz.getMetoda(),
                    jlpPodst, parametry.getwKtorejCeniePoRab(), true);
            TPCMPNettoIPodatek nettoPodatekDet = TPCMObliczPodatek.obliczWartoscNettoIPodatku(poz, poz.getMetoda(),
                    jlpDet, parametry.getwKtorejCenieDet(), true);
            TPCMPNettoIPodatek nettoPodatekMag = null;

            // With batch handling on, an item that carries both its own netto and podatek uses
            // those values for warehouse totals as they are; if either is null, the values are
            // calculated like the others, passing the warehouse rounding flag.
            if (parametry.isObslugaPartiiTowarow() && poz.getNetto() != null && poz.getPodatek() != null) {
                // Mamy podane dane w obsłudze partii
                nettoPodatekMag = new TPCMPNettoIPodatek(poz.getNetto(), poz.getPodatek());
            } else {
                nettoPodatekMag = TPCMObliczPodatek.obliczWartoscNettoIPodatku(poz, poz.getMetoda(),
                        jlpMag, parametry.getwKtorejCenieMag(), parametry.isZaokraglacMag());
            }

            // The same variable is reused for the service group below, so after the first map
            // update it no longer points at the all-items entry.
            Pcm72RozbicieDok rozbicie;
            // Wypełniamy Netto i Podatki po stawkach bez przeliczania ich (to nastąpi później)
            if (mapaStawek.containsKey(poz.getStawka())) {
                // The entry is changed in place through its setters, so the map keeps the updated
                // object without another put.
                rozbicie = mapaStawek.get(poz.getStawka());
                rozbicie.setNetto(rozbicie.getNetto().add(nettoPodatekPodst.getNetto()).round(precyzjaPodst));
                rozbicie.setPodatek(rozbicie.getPodatek().add(nettoPodatekPodst.getPodatek()).round(precyzjaPodst));
                rozbicie.setNettoDet(rozbicie.getNettoDet().add(nettoPodatekDet.getNetto()).round(precyzjaPodst));
                rozbicie.setPodatekDet(rozbicie.getPodatekDet().add(nettoPodatekDet.getPodatek()).round(precyzjaPodst));

            } else {
                // A new group starts from this item's values, each rounded to precyzjaPodst,
                // including the retail ones.
                rozbicie = new Pcm72RozbicieDok();
                rozbicie.setStawka(poz.getStawka());
                rozbicie.setNetto(nettoPodatekPodst.getNetto().round(precyzjaPodst));
                rozbicie.setPodatek(nettoPodatekPodst.getPodatek().round(precyzjaPodst));
                rozbicie.setNettoDet(nettoPodatekDet.getNetto().round(precyzjaPodst));
                rozbicie.setPodatekDet(nettoPodatekDet.getPodatek().round(precyzjaPodst));
                mapaStawek.put(poz.getStawka(), rozbicie);
            }

            // Przeliczamy wartości
            this.podatekMag = this.podatekMag.add(nettoPodatekMag.getPodatek()).round(zaokraglenieMag);
            this.nettoMag = this.nettoMag.add(nettoPodatekMag.getNetto()).round(zaokraglenieMag);
            // Przeliczamy wartości usług jeżeli jest to usługa
            if (poz.getTypTowaru() == 2) {
                // Service warehouse totals follow the same rounding as the all-items warehouse
                // totals above.
                this.podatekMagUslugi = this.podatekMagUslugi.add(nettoPodatekMag.getPodatek()).round(zaokraglenieMag);
                this.nettoMagUslugi = this.nettoMagUslugi.add(nettoPodatekMag.getNetto()).round(zaokraglenieMag);
                // Mirrors the all-items grouping, but into the service map, so a service item's
                // values sit in two separate group objects.
                if (mapaStawekUslugi.containsKey(poz.getStawka())) {
                    rozbicie = mapaStawekUslugi.get(poz.getStawka());
                    rozbicie.setNetto(rozbicie.getNetto().add(nettoPodatekPodst.getNetto().round(precyzjaPodst)));
                    rozbicie.setPodatek(rozbicie.getPodatek().add(nettoPodatekPodst.getPodatek()).round(precyzjaPodst));
                    rozbicie.setNettoDet(rozbicie.getNettoDet().add(nettoPodatekDet.getNetto()).round(precyzjaPodst));
                    rozbicie.setPodatekDet(rozbicie.getPodatekDet().add(nettoPodatekDet.getPodatek()).round(precyzjaPodst));

                } else {
                    rozbicie = new Pcm72RozbicieDok();
                    rozbicie.setStawka(poz.getStawka());
                    rozbicie.setNetto(nettoPodatekPodst.getNetto().round(precyzjaPodst));
                    rozbicie.setPodatek(nettoPodatekPodst.getPodatek().round(precyzjaPodst));
                    rozbicie.setNettoDet(nettoPodatekDet.getNetto().round(precyzjaPodst));
                    rozbicie.setPodatekDet(nettoPodatekDet.getPodatek().round(precyzjaPodst));
                    mapaStawekUslugi.put(poz.getStawka(), rozbicie);
                }
            }
        }

        // Zaokrąglanie wartości magazynowych do 4 miejsc
        if (!parametry.isZaokraglacMag()) {
            this.podatekMag = this.podatekMag.round(4);
            this.nettoMag = this.nettoMag.round(4);
            this.podatekMagUslugi = this.podatekMagUslugi.round(4);
            this.nettoMagUslugi = this.nettoMagUslugi.round(4);
        }

        // These flags decide whether tax is recomputed from each rate group's summed values or the
        // item-level sums are kept.
        boolean przeliczacVatPodst = parametry.isPrzeliczacVatPodst();
        boolean przeliczacVatDet = parametry.isPrzeliczacVatDet();

        // Sumowanie rozliczeń dla towarów
        for (Map.Entry<Integer, Pcm72RozbicieDok> e : mapaStawek.entrySet()) {
            Pcm72RozbicieDok r = e.getValue();
            int stawka = r.getStawka();
            // The zero starting values are always overwritten by one of the branches below.
            INumber nettoMogaPodst = TNumbersFactory.ZERO;
            INumber podatekMogaPodst = TNumbersFactory.ZERO;
            INumber nettoMogaDet = TNumbersFactory.ZERO;
            INumber podatekMogaDet = TNumbersFactory.ZERO;
            // Base values are rounded to precyzjaPodst and retail values to a fixed 2 places,
            // whatever the base precision.
            INumber nettoPodst = r.getNetto().round(precyzjaPodst);
            INumber podatekPodst = r.getPodatek().round(precyzjaPodst);
            INumber nettoDet = r.getNettoDet().round(2);
            INumber podatekDet = r.getPodatekDet().round(2);
            // In net mode the summed net is kept and the tax is recomputed from it at the group's
            // rate. In gross mode the gross (net plus tax) is kept, the tax is recomputed from it,
            // and the net becomes the gross minus the new tax. E.g. net 100.00 and tax 23.01 give
            // gross 123.01; if the recomputed tax is 23.00, the net becomes 100.01. In any other
            // case the item sums pass through unchanged.
            if (przeliczacVatPodst && jlpPodst == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciNetto) {
                podatekMogaPodst = TPCMObliczPodatek.podatekZNetto(TNumbersFactory.createNumber(stawka), nettoPodst).round(precyzjaPodst);
                nettoMogaPodst = nettoPodst;
            } else if (przeliczacVatPodst && jlpPodst == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciBrutto) {
                podatekMogaPodst = TPCMObliczPodatek.podatekZBrutto(TNumbersFactory.createNumber(stawka),
                        nettoPodst.add(podatekPodst)).round(precyzjaPodst);
                nettoMogaPodst = nettoPodst.add(podatekPodst).subtract(podatekMogaPodst);
            } else {
                nettoMogaPodst = nettoPodst;
                podatekMogaPodst = podatekPodst;
            }
            // Same choice for retail values, driven by the retail flag and mode, always at 2
            // places.
            if (przeliczacVatDet && jlpDet == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciNetto) {
                podatekMogaDet = TPCMObliczPodatek.podatekZNetto(TNumbersFactory.createNumber(stawka), nettoDet).round(2);
                nettoMogaDet = nettoDet;
            } else if (przeliczacVatDet && jlpDet == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciBrutto) {
                podatekMogaDet = TPCMObliczPodatek.podatekZBrutto(TNumbersFactory.createNumber(stawka),
                        nettoDet.add(podatekDet)).round(2);
                nettoMogaDet = nettoDet.add(podatekDet).subtract(podatekMogaDet);
            } else {
                nettoMogaDet = nettoDet;
                podatekMogaDet = podatekDet;
            }

            // Header totals are sums of the per-rate results, so with recalculation on, tax is
            // rounded once per rate rather than once per item.
            this.netto = this.netto.add(nettoMogaPodst).round(precyzjaPodst);
            this.podatek = this.podatek.add(podatekMogaPodst).round(precyzjaPodst);
            this.nettoDet = this.nettoDet.add(nettoMogaDet).round(2);
            this.podatekDet = this.podatekDet.add(podatekMogaDet).round(2);

            // Overwrites the group's item-level sums with the adjusted values; this same object is
            // what goes into rozbicieDok and what compare(List) checks.
            r.setNetto(nettoMogaPodst);
            r.setPodatek(podatekMogaPodst);
            r.setNettoDet(nettoMogaDet);
            r.setPodatekDet(podatekMogaDet);
            // Each rate appears once here, because the map holds one entry per stawka.
            rozbicieDok.add(r);
        }
        // Sumowanie rozliczeń dla usług

        for (Map.Entry<Integer, Pcm72RozbicieDok> e : mapaStawekUslugi.entrySet()) {
            Pcm72RozbicieDok r = e.getValue();
            int stawka = r.getStawka();
            INumber nettoMogaUslug = TNumbersFactory.ZERO;
            INumber podatekMogaUslug = TNumbersFactory.ZERO;
            INumber nettoMogaDet = TNumbersFactory.ZERO;
            INumber podatekMogaDet = TNumbersFactory.ZERO;
            // Service values are rounded to precyzjaPodst and their retail counterparts to 2
            // places, as in the all-items pass.
            INumber nettoUslug = r.getNetto().round(precyzjaPodst);
            INumber podatekUslug = r.getPodatek().round(precyzjaPodst);
            INumber nettoDet = r.getNettoDet().round(2);
            INumber podatekDet = r.getPodatekDet().round(2);

            // Uses the base flag and mode for service values too; there is no separate setting for
            // services.
            if (przeliczacVatPodst && jlpPodst == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciNetto) {
                podatekMogaUslug = TPCMObliczPodatek.podatekZNetto(TNumbersFactory.createNumber(stawka),
                        nettoUslug).round(precyzjaPodst);
                nettoMogaUslug = nettoUslug;
            } else if (przeliczacVatPodst && jlpPodst == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciBrutto) {
                podatekMogaUslug = TPCMObliczPodatek.podatekZBrutto(TNumbersFactory.createNumber(stawka),
                        nettoUslug.add(podatekUslug)).round(precyzjaPodst);
                nettoMogaUslug = nettoUslug.add(podatekUslug).subtract(podatekMogaUslug);
            } else {
                nettoMogaUslug = nettoUslug;
                podatekMogaUslug = podatekUslug;
            }

            // Retail service values follow the retail flag and mode, at 2 places.
            if (przeliczacVatDet && jlpDet == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciNetto) {
                podatekMogaDet = TPCMObliczPodatek.podatekZNetto(TNumbersFactory.createNumber(stawka), nettoDet).round(2);
                nettoMogaDet = nettoDet;
            } else if (przeliczacVatDet && jlpDet == TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciBrutto) {
                podatekMogaDet = TPCMObliczPodatek.podatekZBrutto(TNumbersFactory.createNumber(stawka),
                        nettoDet.add(podatekDet)).round(2);
                nettoMogaDet = nettoDet.add(podatekDet).subtract(podatekMogaDet);
            } else {
                nettoMogaDet = nettoDet;
                podatekMogaDet = podatekDet;
            }

            // Each rate's adjusted values are added into the running service totals, rounded the
            // same way as the header totals.
            this.nettoUslugi = this.nettoUslugi.add(nettoMogaUslug).round(precyzjaPodst);
            this.podatekUslugi = this.podatekUslugi.add(podatekMogaUslug).round(precyzjaPodst);
            this.nettoDetUslugi = this.nettoDetUslugi.add(nettoMogaDet).round(2);
            this.podatekDetUslugi = this.podatekDetUslugi.add(podatekMogaDet).round(2);

        }
    }

    /**
     * Getters return the field references as they are; before obliczNaglowkiDok every one of them
     * is null.
     */
    public INumber getNetto() {
        return netto;
    }

    public INumber getPodatek() {
        return podatek;
    }

    public INumber getNettoDet() {
        return nettoDet;
    }

    public INumber getPodatekDet() {
        return podatekDet;
    }

    public INumber getNettoUslugi() {
        return nettoUslugi;
    }

    public INumber getPodatekUslugi() {
        return podatekUslugi;
    }

    public INumber getNettoDetUslugi() {
        return nettoDetUslugi;
    }

    public INumber getPodatekDetUslugi() {
        return podatekDetUslugi;
    }

    public INumber getNettoMag() {
        return nettoMag;
    }

    public INumber getPodatekMag() {
        return podatekMag;
    }

    public INumber getNettoMagUslugi() {
        return nettoMagUslugi;
    }

    public INumber getPodatekMagUslugi() {
        return podatekMagUslugi;
    }

    /**
     * Returns the live list, not a copy; compare(List) later sorts this same list in place.
     */
    public ArrayList<Pcm72RozbicieDok> getRozbicieDok() {
        return rozbicieDok;
    }

    /**
     * Prints to standard output the base, service and warehouse totals, then each rate entry's
     * rate and its four values; the retail header totals are not printed here.
     */
    public void debug() {
        System.out.println("netto: " + this.netto);
        System.out.println("podatek: " + this.podatek);
        System.out.println("nettoUslugi: " + this.nettoUslugi);
        System.out.println("podatekUslugi: " + this.podatekUslugi);
        System.out.println("nettoMag: " + this.nettoMag);
        System.out.println("podatekMag: " + this.podatekMag);
        System.out.println("nettoMagUslugi: " + this.nettoMagUslugi);
        System.out.println("podatekMagUslugi: " + this.podatekMagUslugi);

        System.out.println("nettoMag: " + this.nettoMag);
        System.out.println("podatekMag: " + this.podatekMag);
        System.out.println("nettoMagUslugi: " + this.nettoMagUslugi);
        System.out.println("podatekMagUslugi: " + this.podatekMagUslugi);
        System.out.println("Rozbicie dok");
        for (Pcm72RozbicieDok r : this.rozbicieDok) {
            System.out.println("stawka: " + r.getStawka());
            System.out.println("netto: " + r.getNetto());
            System.out.println("podatek: " + r.getPodatek());
            System.out.println("nettoDet: " + r.getNettoDet());
            System.out.println("podatekDet: " + r.getPodatekDet());

        }
    }

    /**
     * Prints each computed total beside the matching value stored on dok, then delegates each rate
     * entry's output to its own debug method; reading dok's fields needs a non-null dok.
     */
    public void debug(Pcm72Dok dok) {
        System.out.println("Dokument:"+dok.getDokid() + " Nr dok: "+dok.getNrDok());
        System.out.println("netto: " + this.netto + "  Dok.Netto:"+dok.getNetto() );
        System.out.println("podatek: " + this.podatek+ "  Dok.Podatek:"+dok.getPodatek());
        System.out.println("nettoUslugi: " + this.nettoUslugi+ "  Dok.NettoUsl:"+dok.getNettoUslugi());
        System.out.println("podatekUslugi: " + this.podatekUslugi+ "  Dok.PodatekUsl:"+dok.getPodatekUslugi());

        System.out.println("nettoMag: " + this.nettoMag+ "  Dok.Netto:"+dok.getNettoMag());
        System.out.println("podatekMag: " + this.podatekMag+ "  Dok.PodatekMag:"+dok.getPodatekMag());
        System.out.println("nettoMagUslugi: " + this.nettoMagUslugi+ "  Dok.NettoMagUslugi:"+dok.getNettoMagUslugi());
        System.out.println("podatekMagUslugi: " + this.podatekMagUslugi+ "  Dok.PodatekMagUslugi:"+dok.getPodatekMagUslugi());
        System.out.println("nettoDet: " + this.nettoDet+ "  Dok.NettoDet:"+dok.getNettoDet());
        System.out.println("podatekDet: " + this.podatekDet+ "  Dok.PodatekDet:"+dok.getPodatekDet());
        System.out.println("nettoDetUslugi: " + this.nettoDetUslugi+ "  Dok.NettoDetUslugi:"+dok.getNettoDetUslugi());
        System.out.println("podatekDetUslugi: " + this.podatekDetUslugi+ "  Dok.PodatekDetUslugi:"+dok.getPodatekDetUslugi());
        System.out.println("Rozbicie dok Nowe");
        for (Pcm72RozbicieDok r : this.rozbicieDok) {
            r.debug();
        }
    }

    /**
     * Porównanie obliczonych wartości nagłówkowych dokumentu<br>
     * z wartościami podanymi w dokumencie
     *
     * @param dok Dokument PCM72
     * @return true jeżeli wartości są poprawnie obliczone
     * @throws Exception wyjątek zawiera komunikat błędu
     */
    public boolean compare(Pcm72Dok dok) throws Exception {
        // Compares all twelve totals with dok through compareTo and collects three message lines
        // per mismatch. It never returns false: any difference leads to a thrown Exception, so
        // callers treat a normal return as a match.
        ArrayList<String> komunikaty = new ArrayList<>();
        if (this.netto.compareTo(dok.getNetto()) != 0) {
            komunikaty.add("Różnica w polu Dok.Netto: ");
            komunikaty.add("   Wartość zapisana : " + dok.getNetto());
            komunikaty.add("   Wartość obliczona: " + this.netto);
        }
        if (this.podatek.compareTo(dok.getPodatek()) != 0) {
            komunikaty.add("Różnica w polu Dok.Podatek: ");
            komunikaty.add("   Wartość zapisana : " + dok.getPodatek());
            komunikaty.add("   Wartość obliczona: " + this.podatek);
        }
        if (this.nettoUslugi.compareTo(dok.getNettoUslugi()) != 0) {
            komunikaty.add("Różnica w polu Dok.NettoUslugi: ");
            komunikaty.add("   Wartość zapisana : " + dok.getNettoUslugi());
            komunikaty.add("   Wartość obliczona: " + this.nettoUslugi);
        }
        if (this.podatekUslugi.compareTo(dok.getPodatekUslugi()) != 0) {
            komunikaty.add("Różnica w polu Dok.PodatekUslugi: ");
            komunikaty.add("   Wartość zapisana : " + dok.getPodatekUslugi());
            komunikaty.add("   Wartość obliczona: " + this.podatekUslugi);
        }
        if (this.nettoDet.compareTo(dok.getNettoDet()) != 0) {
            komunikaty.add("Różnica w polu Dok.NettoDet: ");
            komunikaty.add("   Wartość zapisana : " + dok.getNettoDet());
            komunikaty.add("   Wartość obliczona: " + this.nettoDet);
        }
        if (this.podatekDet.compareTo(dok.getPodatekDet()) != 0) {
            komunikaty.add("Różnica w polu Dok.PodatekDet: ");
            komunikaty.add("   Wartość zapisana : " + dok.getPodatekDet());
            komunikaty.add("   Wartość obliczona: " + this.podatekDet);
        }
        if (this.nettoDetUslugi.compareTo(dok.getNettoDetUslugi()) != 0) {
            komunikaty.add("Różnica w polu Dok.NettoDetUslugi: ");
            komunikaty.add("   Wartość zapisana : " + dok.getNettoDetUslugi());
            komunikaty.add("   Wartość obliczona: " + this.nettoDetUslugi);
        }
        if (this.podatekDetUslugi.compareTo(dok.getPodatekDetUslugi()) != 0) {
            komunikaty.add("Różnica w polu Dok.PodatekDetUslugi: ");
            komunikaty.add("   Wartość zapisana : " + dok.getPodatekDetUslugi());
            komunikaty.add("   Wartość obliczona: " + this.podatekDetUslugi);
        }
        if (this.nettoMag.compareTo(dok.getNettoMag()) != 0) {
            komunikaty.add("Różnica w polu Dok.NettoMag: ");
            komunikaty.add("   Wartość zapisana : " + dok.getNettoMag());
            komunikaty.add("   Wartość obliczona: " + this.nettoMag);
        }
        if (this.podatekMag.compareTo(dok.getPodatekMag()) != 0) {
            komunikaty.add("Różnica w polu Dok.PodatekMag:  ");
            komunikaty.add("   Wartość zapisana : " + dok.getPodatekMag());
            komunikaty.add("   Wartość obliczona: " + this.podatekMag);
        }
        if (this.nettoMagUslugi.compareTo(dok.getNettoMagUslugi()) != 0) {
            komunikaty.add("Różnica w polu Dok.NettoMagUslugi: ");
            komunikaty.add("   Wartość zapisana : " + dok.getNettoMagUslugi());
            komunikaty.add("   Wartość obliczona: " + this.nettoMagUslugi);
        }
        if (this.podatekMagUslugi.compareTo(dok.getPodatekMagUslugi()) != 0) {
            INumber podatekMagUslugi = dok.getPodatekMagUslugi();

            System.out.println(podatekMagUslugi);
            komunikaty.add("Różnica w polu Dok.podatekMagUslugi: ");
            komunikaty.add("   Wartość zapisana : " + dok.getPodatekMagUslugi());
            komunikaty.add("   Wartość obliczona: " + this.podatekMagUslugi);
        }
        // Every message line is followed by " \n", so one mismatch yields a three-line message
        // whose lines are the field name, the stored value and the computed value.
        if (komunikaty.size() > 0) {
            String komunikat = "";
            for (String k : komunikaty) {
                komunikat += k + " \n";
            }
            // A plain Exception carries the joined text; callers tell the failure apart only by
            // the message.
            throw new Exception(komunikat);
        }
        return true;
    }

    /**
     * Porównanie obliczonych wartości w rozbiciu dokumentu<br>
     * z wartościami podanymi w dokumencie (tabela RozbicieDok)
     *
     * @param rozbicieDokZapis Rozbicie dokumentu z tabeli RozbicieDok
     * @return true jeżeli wartości są poprawnie obliczone
     * @throws Exception wyjątek zawiera komunikat błędu
     */
    public boolean compare(List<Pcm72RozbicieDok> rozbicieDokZapis) throws Exception {
        // Posortuj RozbicieDok zapisane
        Collections.sort(rozbicieDokZapis, new Comparator<Pcm72RozbicieDok>() {
            @Override
            public int compare(Pcm72RozbicieDok o1, Pcm72RozbicieDok o2) {
                return o1.getStawka() > o2.getStawka() ? 1 : -1;
            }
        });
        // Posortuj RozbicieDok obliczone
        Collections.sort(this.rozbicieDok, new Comparator<Pcm72RozbicieDok>() {
            @Override
            public int compare(Pcm72RozbicieDok o1, Pcm72RozbicieDok o2) {
                return o1.getStawka() > o2.getStawka() ? 1 : -1;
            }
        });
        // A count mismatch prints both lists and throws at once, before any field is compared,
        // because pairing by index would be meaningless.
        if (this.rozbicieDok.size() != rozbicieDokZapis.size()) {
            System.out.println("RozbicieDok zapisane");
            for (Pcm72RozbicieDok rozb : rozbicieDokZapis) {
                rozb.debug();
            }
            System.out.println("RozbicieDok obliczone");
            for (Pcm72RozbicieDok rozb : this.rozbicieDok) {
                rozb.debug();
            }

            throw new Exception("Zła ilość rekordów w RozbicieDok");
        }
        ArrayList<String> komunikaty = new ArrayList<>();
        // Entries are paired by position; a rate mismatch is reported, and the four values of that
        // pair are still compared and reported.
        for (int i = 0; i < this.rozbicieDok.size(); i++) {
            Pcm72RozbicieDok rozVylicz = this.rozbicieDok.get(i);
            Pcm72RozbicieDok rozbZapis = rozbicieDokZapis.get(i);
            if (rozbZapis.getStawka() != rozVylicz.getStawka()) {
                komunikaty.add("Różnica w polu RozbicieDok.Stawka: ");
                komunikaty.add("   Wartość zapisana : " + rozbZapis.getStawka());
                komunikaty.add("   Wartość obliczona: " + rozVylicz.getStawka());
            }
            if (rozbZapis.getNetto().compareTo(rozVylicz.getNetto()) != 0) {
                komunikaty.add("Różnica w polu RozbicieDok.Netto: ");
                komunikaty.add("   Wartość zapisana : " + rozbZapis.getNetto());
                komunikaty.add("   Wartość obliczona: " + rozVylicz.getNetto());
            }
            if (rozbZapis.getPodatek().compareTo(rozVylicz.getPodatek()) != 0) {
                komunikaty.add("Różnica w polu RozbicieDok.Podatek: ");
                komunikaty.add("   Wartość zapisana : " + rozbZapis.getPodatek());
                komunikaty.add("   Wartość obliczona: " + rozVylicz.getPodatek());
            }
            if (rozbZapis.getNettoDet().compareTo(rozVylicz.getNettoDet()) != 0) {
                komunikaty.add("Różnica w polu RozbicieDok.NettoDet: ");
                komunikaty.add("   Wartość zapisana : " + rozbZapis.getNettoDet());
                komunikaty.add("   Wartość obliczona: " + rozVylicz.getNettoDet());
            }
            if (rozbZapis.getPodatekDet().compareTo(rozVylicz.getPodatekDet()) != 0) {
                komunikaty.add("Różnica w polu RozbicieDok.PodatekDet: ");
                komunikaty.add("   Wartość zapisana : " + rozbZapis.getPodatekDet());
                komunikaty.add("   Wartość obliczona: " + rozVylicz.getPodatekDet());
            }
        }
        // Before throwing, prints the computed entries and then the stored ones, so the output
        // shows both sides next to the message.
        if (komunikaty.size() > 0) {
            for (int i = 0; i < this.rozbicieDok.size(); i++) {
                this.rozbicieDok.get(i).debug();
            }
            for (int i = 0; i < rozbicieDokZapis.size(); i++) {
                rozbicieDokZapis.get(i).debug();
            }
            // Joined the same way as in compare(Pcm72Dok), three lines per differing field.
            String komunikat = "";
            for (String k : komunikaty) {
                komunikat += k + " \n";
            }
            throw new Exception(komunikat);
        }
        return true;
    }
}
