/*
 * Builds a new Pcm72Dok whose counters, flags, option and parameter slots, payment fields, price
 * level and every monetary amount this method sets start at zero. Integer fields get 0, the price
 * level gets a short 0, and each INumber amount gets TNumbersFactory.ZERO. Fields this method does
 * not set keep whatever the no-argument Pcm72Dok constructor gives them.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Fabryka klasy Pcm72Dok.
 */
public class PCM72DokFactory
{
    /**
     * Utwórz obiekt tylko z wartościami zerowymi i nie nullowymi polami. Nieokreślone pola miały null jako wartość domyślną.
     * @return nowy dokument z wyzerowanymi polami
     */
    public static Pcm72Dok createEmptyDok() {
        // Each call returns a separate document, so callers can change one without affecting
        // another.
        Pcm72Dok dok = new Pcm72Dok();
        dok.setKolejnyWDniu(0);
        dok.setAktywny(0);
        dok.setOpcja1(0);
        dok.setOpcja2(0);
        dok.setOpcja3(0);
        dok.setOpcja4(0);
        dok.setOpcja5(0);
        dok.setOpcja6(0);
        dok.setOpcja7(0);
        dok.setOpcja8(0);
        dok.setCenyZakBrutto(0);
        dok.setCenySpBrutto(0);
        dok.setFormaPlat(0);
        dok.setTerminPlat(0);
        // setPoziomCen takes a short, so the int literal is cast.
        dok.setPoziomCen((short) 0);
        // Discount, the net and tax pairs, totals and Kwota1 to Kwota12 all receive the same ZERO
        // object.
        dok.setRabatProc(TNumbersFactory.ZERO);
        dok.setNetto(TNumbersFactory.ZERO);
        dok.setPodatek(TNumbersFactory.ZERO);
        dok.setNettoUslugi(TNumbersFactory.ZERO);
        dok.setPodatekUslugi(TNumbersFactory.ZERO);
        dok.setNettoDet(TNumbersFactory.ZERO);
        dok.setPodatekDet(TNumbersFactory.ZERO);
        dok.setNettoDetUslugi(TNumbersFactory.ZERO);
        dok.setPodatekDetUslugi(TNumbersFactory.ZERO);
        dok.setNettoMag(TNumbersFactory.ZERO);
        dok.setPodatekMag(TNumbersFactory.ZERO);
        dok.setNettoMagUslugi(TNumbersFactory.ZERO);
        dok.setPodatekMagUslugi(TNumbersFactory.ZERO);
        dok.setRazem(TNumbersFactory.ZERO);
        dok.setDoZaplaty(TNumbersFactory.ZERO);
        dok.setZaplacono(TNumbersFactory.ZERO);
        dok.setKwota1(TNumbersFactory.ZERO);
        dok.setKwota2(TNumbersFactory.ZERO);
        dok.setKwota3(TNumbersFactory.ZERO);
        dok.setKwota4(TNumbersFactory.ZERO);
        dok.setKwota5(TNumbersFactory.ZERO);
        dok.setKwota6(TNumbersFactory.ZERO);
        dok.setKwota7(TNumbersFactory.ZERO);
        dok.setKwota8(TNumbersFactory.ZERO);
        dok.setKwota9(TNumbersFactory.ZERO);
        dok.setKwota10(TNumbersFactory.ZERO);
        dok.setKwota11(TNumbersFactory.ZERO);
        dok.setKwota12(TNumbersFactory.ZERO);
        dok.setParam1(0);
        dok.setParam2(0);
        dok.setParam3(0);
        dok.setParam4(0);
        dok.setParam5(0);
        dok.setParam6(0);
        dok.setEksportFK(0);
        return dok;
    }
}
