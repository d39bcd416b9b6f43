/*
 * Answers typed questions about central-office replication and enforcement settings, all read from
 * one UDR struct of named values held in locUdr. The public wczytaj builds a fresh struct from
 * single parameters, module licence checks, two optional override tables and every "Centrala"
 * parameter row, then swaps it in as the last step. Getters read it only through the private
 * czytajZMapy* helpers, which return a default when a field is absent. Numeric codes become enum
 * values, and codes outside the listed range fall back to a fixed value. Before wczytaj runs, or
 * without the struct constructor, every getter sees an empty struct and returns its default.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Keeps no state besides locUdr, so callers see the configuration that was loaded or passed in
 * most recently.
 */
public class Pcm72KonfigCentrala {

    /**
     * Starts as an empty struct so getters return their defaults instead of failing before any
     * load; wczytaj replaces it as a whole and does not merge into it.
     */
    private UdrStruct locUdr = new TBasicUdrStruct();

    /**
     * Decides, in a fixed order, whether a product code is replicated. czyStrona equal to 1 wins
     * outright. A weighted code then depends on the weighted flag. A code of at most 7 characters
     * after trimming depends on the short-code mode. A longer code starting with "20" depends on
     * the EAN8 or EAN13 own-code flag. Any other code is replicated: "5901234123457" gives true,
     * while "2012345678901" gives the EAN13 flag.
     */
    public boolean czyKodReplikowany(String kodTowaru, Integer czyStrona) {
        if (czyStrona != null && czyStrona.intValue() == 1) {
            return true;
        } else if (Pcm72KodWazony.czyKodWazony(kodTowaru)) {
            if (czyReplikacjaKodowWazonych()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (kodTowaru.trim().length() <= 7) {
                // Both PelnyZakres and ZakresDlaWazonych give true here, so the min/max range is
                // not applied at this point; the range is checked only by
                // czyKodReplikowanyJakoKrotkiDoWazonego.
                switch (getReplikacjaKodowKrotkich()) {
                    case Nie:
                        return false;
                    case PelnyZakres:
                        return true;
                    case ZakresDlaWazonych:
                        return true;
                }
                // getReplikacjaKodowKrotkich returns one of the three constants, so this return is
                // only there because Java needs one after the switch.
                return true;
            } else {
                // Only the in-store "20" prefix gets the EAN8/EAN13 own-code flags; longer codes
                // without it go on to the final true.
                if (kodTowaru.startsWith("20")) {
                    if (kodTowaru.length() == 8) {
                        if (czyReplikacjaKodowWlasnychEAN8()) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (kodTowaru.trim().length() == 13) {
                        if (czyReplikacjaKodowWlasnychEAN13()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    // A code starting with "20" whose length is neither 8 nor 13 (e.g. 10
                    // characters) is not replicated.
                    return false;
                }
            }
        }

        // Reached only for codes longer than 7 characters that do not start with "20".
        return true;
    }

    /**
     * True only when the trimmed code has at most 7 characters, the short-code mode is
     * ZakresDlaWazonych, and the code parses to an int inside the inclusive min..max range. With
     * min and max both at their load default of 1, only codes like "1" or "0001" qualify.
     */
    public boolean czyKodReplikowanyJakoKrotkiDoWazonego(String kodTowaru) {
        if (kodTowaru.trim().length() <= 7) {
            if (getReplikacjaKodowKrotkich() == ReplikacjaKodowKrotkich.ZakresDlaWazonych) {
                try {
                    // Parses the code without trimming it, so surrounding spaces or non-digits
                    // make parseInt throw; the catch below turns that into false.
                    int iKth = Integer.parseInt(kodTowaru);
                    if (iKth >= getMinKodKrotkiDoWazonego() && iKth <= getMaxKodKrotkiDoWazonego()) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Throwable ex) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Returns a constant; it does not consult the loaded configuration.
     */
    public boolean czyReplikacjaFormatowKodowWazonych() {
        return false;
    }

    public boolean czyNazwa() {
        return czytajZMapy("ReplKthNazwa");
    }

    public boolean czyReplikacjaKodowWlasnychEAN13() {
        return czytajZMapy("ReplikacjaKodowWlasnychEAN13");
    }

    public boolean czyReplikacjaKodowWlasnychEAN8() {
        return czytajZMapy("ReplikacjaKodowWlasnychEAN8");
    }

    public enum ReplikacjaKodowKrotkich {

        Nie, PelnyZakres, ZakresDlaWazonych;
    }

    /**
     * Maps stored code 1 to PelnyZakres and 2 to ZakresDlaWazonych. A missing field reads as 0,
     * and 0 or any other code gives Nie.
     */
    public ReplikacjaKodowKrotkich getReplikacjaKodowKrotkich() {
        int iTmp = czytajZMapyInt("ReplikacjaKodowKrotkich");
        if (iTmp == 1) {
            return ReplikacjaKodowKrotkich.PelnyZakres;
        } else if (iTmp == 2) {
            return ReplikacjaKodowKrotkich.ZakresDlaWazonych;
        } else {
            return ReplikacjaKodowKrotkich.Nie;
        }
    }

    /**
     * When the parameter is empty, wczytaj seeds this value with 1, not 0.
     */
    public int getMinKodKrotkiDoWazonego() {
        return czytajZMapyInt("MinKodKrotkiDoWazonego");
    }

    public int getMaxKodKrotkiDoWazonego() {
        return czytajZMapyInt("MaxKodKrotkiDoWazonego");
    }

    public boolean czyReplikacjaKodowWazonych() {
        return czytajZMapy("ReplikacjaKodowWazonych");
    }

    public boolean czyNarzucacCeneZakZKartyTowaru() {
        return czytajZMapy("NarzucacCeneZakZKartyTowaru");
    }

    public boolean czyNarzucacCeneMagZKartyTowaru() {
        return czytajZMapy("NarzucacCeneMagZKartyTowaru");
    }

    public boolean czyNarzucacCenySpZKartyTowaru() {
        return czytajZMapy("NarzucacCenySpZKartyTowaru");
    }

    public boolean czyPrefixCKU() {
        return czytajZMapy("PrefixCKU");
    }

    public boolean czyZakladanieCKUNaDokDostawy() {
        return czytajZMapy("ZakladanieCKUNaDokDostawy");
    }

    public enum ReplikacjaAsortymentow {

        NoweTowaryZawszeDoDomyslnegoAsortymentu, NoweTowaryZnajdzAsortymentLubWezDomyslny, NoweTowaryZnajdzAsortymentLubDodajBrakujacy, WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy
    }

    /**
     * Codes 0 to 3 map to the constants in declaration order; a missing field (0) and any unknown
     * code both give the first constant.
     */
    public ReplikacjaAsortymentow czyReplikacjaAsortymentowDoCentrali() {
        int iTmp = czytajZMapyInt("ReplikacjaAsortymentowDoCentrali");
        if (iTmp == 0) {
            return ReplikacjaAsortymentow.NoweTowaryZawszeDoDomyslnegoAsortymentu;
        } else if (iTmp == 1) {
            return ReplikacjaAsortymentow.NoweTowaryZnajdzAsortymentLubWezDomyslny;
        } else if (iTmp == 2) {
            return ReplikacjaAsortymentow.NoweTowaryZnajdzAsortymentLubDodajBrakujacy;
        } else if (iTmp == 3) {
            return ReplikacjaAsortymentow.WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy;
        } else {
            return ReplikacjaAsortymentow.NoweTowaryZawszeDoDomyslnegoAsortymentu;
        }

    }

    /**
     * Same code mapping as czyReplikacjaAsortymentowDoCentrali, but read from the shop-direction
     * key.
     */
    public ReplikacjaAsortymentow czyReplikacjaAsortymentowNaSklepy() {
        int iTmp = czytajZMapyInt("ReplikacjaAsortymentowNaSklepy");
        if (iTmp == 0) {
            return ReplikacjaAsortymentow.NoweTowaryZawszeDoDomyslnegoAsortymentu;
        } else if (iTmp == 1) {
            return ReplikacjaAsortymentow.NoweTowaryZnajdzAsortymentLubWezDomyslny;
        } else if (iTmp == 2) {
            return ReplikacjaAsortymentow.NoweTowaryZnajdzAsortymentLubDodajBrakujacy;
        } else if (iTmp == 3) {
            return ReplikacjaAsortymentow.WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy;
        } else {
            return ReplikacjaAsortymentow.NoweTowaryZawszeDoDomyslnegoAsortymentu;
        }
    }

    /**
     * Defaults to 1 when the field is missing, so replication is on unless a 0 is stored. A field
     * that is present but holds no integer reads as 0 and so gives false.
     */
    public boolean czyReplikacjaFormPlatnosciPos7NaSklepy() {
        if (czytajZMapyInt("ReplikacjaPosPaymentForm", 1) == 0) {
            return false;
        } else {
            return true;
        }
    }

    public enum PrzecenyNaSklepach {

        Brak, Zamrozenia, Dokumenty
    }

    /**
     * Code 1 gives Zamrozenia and 2 gives Dokumenty; a missing field and any other code leave
     * Brak.
     */
    public PrzecenyNaSklepach czyPrzecenyNaSklepach() {
        PrzecenyNaSklepach rc = PrzecenyNaSklepach.Brak;
        int iTmp = czytajZMapyInt("PrzecenyNaSklepach");
        if (iTmp == 1) {
            rc = PrzecenyNaSklepach.Zamrozenia;
        } else if (iTmp == 2) {
            rc = PrzecenyNaSklepach.Dokumenty;
        }
        return rc;
    }

    public boolean czyDokumentySklepoweDoMagazynow() {
        return czytajZMapy("DokumentySklepoweDoMagazynow");
    }

    public boolean czyAktualizacjaStanowMagWgSklepow() {
        return czytajZMapy("AktualizacjaStanowMagWgSklepow");
    }

    public boolean czyReplikacjaParagonow() {
        return czytajZMapy("ReplikacjaParagonow");
    }

    public boolean czyOstDostawaWOknieFlag() {
        return czytajZMapy("OstDostawaWOknieFlag");
    }

    public enum PowiazaniaPrzyReplikacjiZeSklepu {

        NieTworzyc, TylkoZIstniejacymi, ZIstniejacymiLubZakladacNowe, ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych;
    }

    /**
     * Only codes 0 to 2 are mapped here. Code 3, which czyPowiazaniaTowWReplu maps to the
     * allowed-codes variant, falls back to NieTworzyc for contractors.
     */
    public PowiazaniaPrzyReplikacjiZeSklepu czyPowiazaniaKthWReplu() {
        int shtmp = czytajZMapyInt("PowiazaniaKthWReplu");
        if (shtmp == 0) {
            return PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        } else if (shtmp == 1) {
            return PowiazaniaPrzyReplikacjiZeSklepu.TylkoZIstniejacymi;
        } else if (shtmp == 2) {
            return PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe;
        } else {
            return PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        }
    }

    /**
     * Any stored value of 1 or more counts as true, so codes 1 and 2 behave the same here.
     */
    public boolean czyPowiazanieSklepKontrPoKodKarty() {
        if (czytajZMapyInt("CCJakUzgadniacKth", 0) >= 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean czyPowiazaniaKthZJednym() {
        return czytajZMapy("PowiazaniaKthZJednym");
    }

    public enum DzialaniaBlokadyMarzy {

        TylkoBlokujeMarze, BlokujeMarzeNarzucaCenySp;
    }

    /**
     * Code 1 gives BlokujeMarzeNarzucaCenySp; 0, a missing field and unknown codes give
     * TylkoBlokujeMarze.
     */
    public DzialaniaBlokadyMarzy jakieDzialanieBlokadyFranszyza() {
        int shtmp = czytajZMapyInt("JakaBlokadaMarzyFranszyza");
        if (shtmp == 0) {
            return DzialaniaBlokadyMarzy.TylkoBlokujeMarze;
        } else if (shtmp == 1) {
            return DzialaniaBlokadyMarzy.BlokujeMarzeNarzucaCenySp;
        } else {
            return DzialaniaBlokadyMarzy.TylkoBlokujeMarze;
        }
    }

    /**
     * Same mapping as jakieDzialanieBlokadyFranszyza, read from the key for own shops.
     */
    public DzialaniaBlokadyMarzy jakieDzialanieBlokadyWlasne() {
        int shtmp = czytajZMapyInt("JakaBlokadaMarzyWlasne");
        if (shtmp == 0) {
            return DzialaniaBlokadyMarzy.TylkoBlokujeMarze;
        } else if (shtmp == 1) {
            return DzialaniaBlokadyMarzy.BlokujeMarzeNarzucaCenySp;
        } else {
            return DzialaniaBlokadyMarzy.TylkoBlokujeMarze;
        }
    }

    public enum BlokadaReplikacjiKth {

        BezBlokady, TylkoNarzucaniDostawcy, NarzucaniDostawcyIStaliKlienci;
    }

    /**
     * Code 3 is not mapped here and falls back to BezBlokady; czyKlienciBezDanychOs gives that
     * code its meaning.
     */
    public BlokadaReplikacjiKth czyBlokadaReplikacjiKth() {
        int byTmp = czytajZMapyInt("BlokadaReplikacjiKth");
        if (byTmp == 0) {
            return BlokadaReplikacjiKth.BezBlokady;
        } else if (byTmp == 1) {
            return BlokadaReplikacjiKth.TylkoNarzucaniDostawcy;
        } else if (byTmp == 2) {
            return BlokadaReplikacjiKth.NarzucaniDostawcyIStaliKlienci;
        } else {
            return BlokadaReplikacjiKth.BezBlokady;
        }
    }

    /**
     * Prefers the explicit KlienciBezDanychOs field. Only when that field is absent does code 3 of
     * BlokadaReplikacjiKth mean true.
     */
    public boolean czyKlienciBezDanychOs() {
        boolean rc = false;
        String sIdent = "KlienciBezDanychOs";
        if (locUdr.hasField(sIdent)) {
            rc = czytajZMapy(sIdent);
        } else {
            if (czytajZMapyInt("BlokadaReplikacjiKth") == 3) {
                rc = true;
            }
        }
        return rc;
    }

    /**
     * Unlike czyPowiazaniaKthWReplu, this maps code 3 to
     * ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych.
     */
    public PowiazaniaPrzyReplikacjiZeSklepu czyPowiazaniaTowWReplu() {
        int iTmp = czytajZMapyInt("PowiazaniaTowWReplu");
        if (iTmp == 0) {
            return PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        } else if (iTmp == 1) {
            return PowiazaniaPrzyReplikacjiZeSklepu.TylkoZIstniejacymi;
        } else if (iTmp == 2) {
            return PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe;
        } else if (iTmp == 3) {
            return PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych;
        } else {
            return PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc;
        }
    }

    public boolean czyPowiazaniaTowZJednym() {
        return czytajZMapy("PowiazaniaTowZJednym");
    }

    public boolean czyPowiazaniaTowPoIndeks1() {
        return czytajZMapy("PowiazaniaTowPoIndeks1");
    }

    public boolean czyPowiazaniaTowPoNazwie() {
        return czytajZMapy("PowiazaniaTowPoNazwie");
    }

    /**
     * Reads the same key as czyUzupelniacKodyDodatkowePrzyReplikacjiDoCentrali, seen as a flag:
     * codes 1 and 2 both give true.
     */
    public boolean czyPowiazaniaTowUzupelniacKodyDod() {
        return czytajZMapy("PowiazaniaTowUzupelniacKodyDod");
    }

    public boolean czyKonsolaPorownTowNaSklStanZIstw() {
        return czytajZMapy("KonsolaPorownTowNaSklStanZIstw");
    }

    public boolean czyKonsolaZamRapSprzedIloscDni() {
        return czytajZMapy("KonsolaZamRapSprzedIloscDni");
    }

    public boolean czyRabatyLojalnoscioweWCentrali() {
        return czytajZMapy("RabatyLojalnoscioweWCentrali");
    }

    public boolean czyRaportyWKarcieTowaruWgSklepow() {
        return czytajZMapy("RaportyWKarcieTowaruWgSklepow");
    }

    public boolean czyUsuwanieTowaruZCKUZeStanemWSklepach() {
        return czytajZMapy("UsuwanieTowaruZCKUZeStanemWSklepach");
    }

    public boolean czyReplikacjaStanowMinMaxNaSklepy() {
        return czytajZMapy("ReplikacjaStanowMinMaxNaSklepy");
    }

    public boolean czyCentralaTowaryBezCKU() {
        return czytajZMapy("CentralaTowaryBezCKU");
    }

    public enum ReplikacjaWzorcowReceptur {

        NieZdefiniowana, Nie, Tak, TakBlokowacWzorceNaSklepie
    }

    /**
     * Uses -1 as the default so a missing field yields NieZdefiniowana, while a stored 0 yields
     * Nie. A field present without an integer reads as 0, which gives Nie.
     */
    public ReplikacjaWzorcowReceptur czyReplikacjaWzorcowReceptur() {
        ReplikacjaWzorcowReceptur rc = ReplikacjaWzorcowReceptur.NieZdefiniowana;
        int iTmp = czytajZMapyInt("ReplikacjaWzorcowReceptur", -1);
        if (iTmp == 0) {
            rc = ReplikacjaWzorcowReceptur.Nie;
        } else if (iTmp == 1) {
            rc = ReplikacjaWzorcowReceptur.Tak;
        } else if (iTmp == 2) {
            rc = ReplikacjaWzorcowReceptur.TakBlokowacWzorceNaSklepie;
        }
        return rc;
    }

    public boolean czyNarzucacWzorceGrupowegoGenReceptur() {
        return czytajZMapy("NarzucacWzorceGrupowegoGenReceptur");
    }

    public boolean czyReplikacjaStalychTekstowDokumentow() {
        return czytajZMapy("ReplikacjaStalychTekstowDokumentow");
    }

    public int getTekstyDodatkowe() {
        return czytajZMapyInt("TekstyDodatkowe");
    }

    public enum ReplikacjaWzorcowPrzesuniec {

        NieZdefiniowana, Nie, Tak, TakBlokowacWzorceNaSklepie
    }

    /**
     * Same -1 default scheme as czyReplikacjaWzorcowReceptur, so "not configured" stays distinct
     * from 0.
     */
    public ReplikacjaWzorcowPrzesuniec czyReplikacjaWzorcowPrzesuniec() {
        ReplikacjaWzorcowPrzesuniec rc = ReplikacjaWzorcowPrzesuniec.NieZdefiniowana;
        int iTmp = czytajZMapyInt("ReplikacjaWzorcowPrzesuniec", -1);
        if (iTmp == 0) {
            rc = ReplikacjaWzorcowPrzesuniec.Nie;
        } else if (iTmp == 1) {
            rc = ReplikacjaWzorcowPrzesuniec.Tak;
        } else if (iTmp == 2) {
            rc = ReplikacjaWzorcowPrzesuniec.TakBlokowacWzorceNaSklepie;
        }
        return rc;
    }

    public enum ReplikacjaWzorcowZbiorczych {

        NieZdefiniowana, Nie, Tak, TakBlokowacWzorceNaSklepie
    }

    /**
     * The stored key is "ReplikacjaWzorcowZbiorczychReceptur", which differs from the method and
     * enum names.
     */
    public ReplikacjaWzorcowZbiorczych czyReplikacjaWzorcowZbiorczych() {
        ReplikacjaWzorcowZbiorczych rc = ReplikacjaWzorcowZbiorczych.NieZdefiniowana;
        int iTmp = czytajZMapyInt("ReplikacjaWzorcowZbiorczychReceptur", -1);
        if (iTmp == 0) {
            rc = ReplikacjaWzorcowZbiorczych.Nie;
        } else if (iTmp == 1) {
            rc = ReplikacjaWzorcowZbiorczych.Tak;
        } else if (iTmp == 2) {
            rc = ReplikacjaWzorcowZbiorczych.TakBlokowacWzorceNaSklepie;
        }
        return rc;
    }

    public enum PrzyZmianieVatZachowajCene {

        Netto, Brutto
    }

    /**
     * For sales prices Brutto is kept unless 0 is stored; a missing field, 1, or any other code
     * all give Brutto.
     */
    public PrzyZmianieVatZachowajCene getPrzyZmianieVatZachowajCeneSp() {
        PrzyZmianieVatZachowajCene rc = PrzyZmianieVatZachowajCene.Brutto;
        int nTmp = czytajZMapyInt("ReplZmianaVatZachowajSpBrutto", -1);
        if (nTmp == 0) {
            rc = PrzyZmianieVatZachowajCene.Netto;
        } else if (nTmp == 1) {
            rc = PrzyZmianieVatZachowajCene.Brutto;
        }
        return rc;

    }

    /**
     * For purchase prices the default is the reverse: Netto unless 1 is stored.
     */
    public PrzyZmianieVatZachowajCene getPrzyZmianieVatZachowajCeneZak() {
        PrzyZmianieVatZachowajCene rc = PrzyZmianieVatZachowajCene.Netto;
        int nTmp = czytajZMapyInt("ReplZmianaVatZachowajZakBrutto", -1);
        if (nTmp == 0) {
            rc = PrzyZmianieVatZachowajCene.Netto;
        } else if (nTmp == 1) {
            rc = PrzyZmianieVatZachowajCene.Brutto;
        }
        return rc;
    }

    public boolean czyDokumentyPrzesuniecTylkoZWzorca() {
        return czytajZMapy("DokumentyPrzesuniecTylkoZWzorca");
    }

    public boolean czyReplikacjaKursowWalut() {
        return czytajZMapy("ReplikacjaKursowWalut");
    }

    public int replikacjaHistoriiKursowWalut() {
        return czytajZMapyInt("ReplikacjaHistoriiKursow");
    }

    public boolean czyCenyDetJakoZakDlaSklepowFranszyzowych() {
        return czytajZMapy("CenyZakDlaSklepowFranszyzowych");
    }

    public boolean czyReplikacjaSzabMenDoWlasnych() {
        return czytajZMapy("ReplikacjaSzabMenDoWlasnych");
    }

    public boolean czyReplikacjaSzabMenDoFranszyzowych() {
        return czytajZMapy("ReplikacjaSzabMenDoFranszyzowych");
    }

    public boolean czyReplikacjaTransakcjiStalychKlientow() {
        return czytajZMapy("ReplikacjaTransakcjiStalychKlientow");
    }

    public boolean czyReplikacjaRegulPunktowych() {
        return czytajZMapy("ReplikacjaRegulPunktowych");
    }

    public boolean czySumowaniePunktowWCentrali() {
        return czytajZMapy("SumowaniePunktowWCentrali");
    }

    public boolean czyNaliczaniePunktowWCentrali() {
        return czytajZMapy("NaliczaniePktLojWCentrali");
    }

    public boolean czyCentralnaObslugaReklamacji() {
        return czytajZMapy("CentralnaObslugaReklamacji");
    }

    public boolean czyNarzucacSklepomBlokadeWydrukuEtykiet() {
        return czytajZMapy("NarzucacSklepomBlokadeWydrukuEtykiet");
    }

    public boolean czyNarzucacSklepomZapasGenZamAsort() {
        return czytajZMapy("NarzucacSklepomZapasGenZamAsort");
    }

    /**
     * Returns a boxed value, never null; a missing field gives 0.
     */
    public Integer czyNarzucacSklepomUzycieZapasuZAsort() {
        return czytajZMapyInt("NarzucacSklepomUzycieZapasuZAsort");
    }

    public boolean czyRegulyRabatowe() {
        return czytajZMapy("RegulyRabatowe");
    }

    public boolean czyModulDodPunktyLojal() {
        return czytajZMapy("ModulDodPunktyLojal");
    }

    /**
     * True only when the licence flag stored by wczytaj is set and the trimmed URLPCCennikow
     * string is not empty.
     */
    public boolean czyModulDodPcCenniki() {
        boolean blnTmp = czytajZMapy("ModulDodPcCenniki");
        if (czytajZMapyString("URLPCCennikow").length() > 0) {
            if (blnTmp) {
                return true;
            }
        }
        return false;
    }

    public boolean czyModulDodCentralaSieci() {
        return czytajZMapy("ModulDodCentralaSieci");
    }

    /**
     * A missing field gives 900 seconds (15*60). wczytaj stores this key already converted from
     * "h:m:s" into seconds.
     */
    public int getKlientOdstepPolaczen() {
        return czytajZMapyInt("JPcmReplKlientOdstepPolaczen", 15 * 60);
    }

    public boolean czyPlikiEdiImport() {
        return czytajZMapy("JPcmReplPlikiEdiImport");
    }

    public boolean czyPlikiEdiEksport() {
        return czytajZMapy("JPcmReplPlikiEdiEksport");
    }

    /**
     * A missing field gives TNumbersFactory.ZERO; a stored integer or string is converted through
     * its toString form.
     */
    public INumber getMarginesBlokCenyZakProc() {
        return czytajZMapyNumber("MarginesProcBlokCenyZak");
    }

    public INumber getMarginesBlokCenyZakPLN() {
        return czytajZMapyNumber("MarginesPLNBlokCenyZak");
    }

    /**
     * Each constant carries the numeric code that czyFranszyzaMniejDanych maps from, so getValue
     * returns 0, 1 or 2.
     */
    public enum CzyFranszyzaMniejDanych {

        Nie(0),
        BezKwotDokTowarowKontrahentow(1),
        BezKwotDokTowarow(2);

        private int locVal;

        private CzyFranszyzaMniejDanych(int iVal) {
            locVal = iVal;
        }

        public int getValue() {
            return locVal;
        }
    }

    /**
     * Codes 1 and 2 give the two reduced-data modes; everything else, including a missing field,
     * gives Nie.
     */
    public CzyFranszyzaMniejDanych czyFranszyzaMniejDanych() {
        int iTmp = czytajZMapyInt("FranszyzaMniejDanych");
        if (iTmp == 1) {
            return CzyFranszyzaMniejDanych.BezKwotDokTowarowKontrahentow;
        } else if (iTmp == 2) {
            return CzyFranszyzaMniejDanych.BezKwotDokTowarow;
        } else {
            return CzyFranszyzaMniejDanych.Nie;
        }
    }

    public boolean czyWyborWSklepachReplikowanychTypowDok() {
        return czytajZMapy("WyborWSklepachReplikowanychTypowDok");
    }

    /**
     * Defaults to true, so shops may add EAN codes unless a 0 is stored; the next two getters
     * follow the same rule.
     */
    public boolean czyWSklepachWolnoDodawacKodyEAN() {
        return czytajZMapy("WSklepachWolnoDodawacKodyEAN", true);
    }

    public boolean czyWSklepachWolnoDodawacKodyWazone() {
        return czytajZMapy("WSklepachWolnoDodawacKodyWazone", true);
    }

    public boolean czyWSklepachWolnoDodawacKodyInne() {
        return czytajZMapy("WSklepachWolnoDodawacKodyInne", true);
    }

    public boolean czyReplikacjaKontrTylkoPrawidlowyNIP() {
        return czytajZMapy("ReplikacjaKontrTylkoPrawidlowyNIP");
    }

    public boolean czyHZCPromocjaWSklepachZnosiBlokadeCenSp() {
        return czytajZMapy("HZCPromocjaWSklepachZnosiBlokadeCenSp");
    }

    public boolean czyNarzucacSklepomStraty() {
        return czytajZMapy("NarzucacSklepomStraty");
    }

    public String getReplikacjaOdDaty() {
        return czytajZMapyString("ReplikacjaOdDaty");
    }

    /**
     * Returns the raw stored code; czyNarzucacUzytkownikowNaSklepy maps the same key to
     * NarzucacRole.
     */
    public int czyNarzucacUzytkownikowNaSklepyInt() {
        return czytajZMapyInt("NarzucacUzytkownikowNaSklepy");
    }

    public enum NarzucacRole {

        Nie, Tak_TylkoNaSklepyWlasne, Tak_TylkoNaSklepyFranszyzowe, Tak_NaWszystkieSklepy
    }

    /**
     * Codes 1 to 3 map to the Tak_ constants in order; any other value leaves Nie. The three other
     * NarzucacRole getters use the same mapping on their own keys.
     */
    public NarzucacRole czyNarzucacUzytkownikowNaSklepy() {
        NarzucacRole rc = NarzucacRole.Nie;
        int iTmp = czytajZMapyInt("NarzucacUzytkownikowNaSklepy");
        if (iTmp == 1) {
            rc = NarzucacRole.Tak_TylkoNaSklepyWlasne;
        } else if (iTmp == 2) {
            rc = NarzucacRole.Tak_TylkoNaSklepyFranszyzowe;
        } else if (iTmp == 3) {
            rc = NarzucacRole.Tak_NaWszystkieSklepy;
        }
        return rc;
    }

    public NarzucacRole czyNarzucacIkonyPaskaNarzNaSklepy() {
        NarzucacRole rc = NarzucacRole.Nie;
        int iTmp = czytajZMapyInt("NarzucacPasekNarzedziowy");
        if (iTmp == 1) {
            rc = NarzucacRole.Tak_TylkoNaSklepyWlasne;
        } else if (iTmp == 2) {
            rc = NarzucacRole.Tak_TylkoNaSklepyFranszyzowe;
        } else if (iTmp == 3) {
            rc = NarzucacRole.Tak_NaWszystkieSklepy;
        }
        return rc;
    }

    public boolean czyCCAktualizacjaTowarow() {
        return czytajZMapy("CCAktualizacjaTowarow");
    }

    public boolean czyCCAktualizacjaKontrahentow() {
        return czytajZMapy("CCAktualizacjaKontrahentow");
    }

    public boolean czyCCAktualizacjaKontraktow() {
        return czytajZMapy("CCAktualizacjaKontraktow");
    }

    public boolean czyCCAktualizacjaHzc() {
        return czytajZMapy("CCAktualizacjaHzc");
    }

    public int getReplikacjaStalychKlientowPod() {
        return czytajZMapyInt("ReplikacjaStalychKlientowPod");
    }

    public enum PowiazaniaTowUzupelniacKodyDod {
        NieModyfikowacJuzIstniejacychTowarowWCentrali,
        TylkoPrzyTworzeniuNowegoPowiazania,
        PrzyKazdejAktualizacjiDanychTowaruZeSklepu;
    }

    /**
     * The -1 default and a stored 0 both give NieModyfikowacJuzIstniejacychTowarowWCentrali, so a
     * missing field behaves as 0.
     */
    public PowiazaniaTowUzupelniacKodyDod czyUzupelniacKodyDodatkowePrzyReplikacjiDoCentrali() {
        PowiazaniaTowUzupelniacKodyDod rc = PowiazaniaTowUzupelniacKodyDod.NieModyfikowacJuzIstniejacychTowarowWCentrali;
        int iTmp = czytajZMapyInt("PowiazaniaTowUzupelniacKodyDod", -1);
        if (iTmp == 0) {
            rc = PowiazaniaTowUzupelniacKodyDod.NieModyfikowacJuzIstniejacychTowarowWCentrali;
        } else if (iTmp == 1) {
            rc = PowiazaniaTowUzupelniacKodyDod.TylkoPrzyTworzeniuNowegoPowiazania;
        } else if (iTmp == 2) {
            rc = PowiazaniaTowUzupelniacKodyDod.PrzyKazdejAktualizacjiDanychTowaruZeSklepu;
        }
        return rc;
    }

    /**
     * Empty unless NarzucacOkresZamknietyNaSklepy was "1" during wczytaj.
     */
    public String getDataOkresuZamknietegoNaSklepach() {
        return czytajZMapyString("KoniecOkresuZamknietegoNaSklepach");
    }

    public String getDataZmianyStawekVat() {
        return czytajZMapyString("DataZmianyStawekVAT");
    }

    public boolean czyNarzucacDomyslnaMarzeNaAsortyment() {
        return czytajZMapy("NarzucacDomyslnaMarzeNaAsortyment");
    }

    public int getNarzucacWymuszanieZmianyHaslaUz() {
        return czytajZMapyInt("NarzucacWymuszanieZmianyHaslaUz");
    }

    public int getNarzucacSklepomKontroleStatusuDoZam() {
        return czytajZMapyInt("NarzucacSklepomKontroleStatusuDoZam");
    }

    public int getNarzucacSklepomCzasAlarmuReplikacji() {
        return czytajZMapyInt("NarzucacSklepomCzasAlarmuReplikacji");
    }

    public boolean czyNarzucacPowodyKorektyDok() {
        return czytajZMapy("NarzucacPowodyKorektyDok");
    }

    public int getNarzucacSklepomUzywanieAlarmuReplikacji() {
        return czytajZMapyInt("NarzucacSklepomUzywanieAlarmuReplikacji");
    }

    public boolean czyNarzucacDodatkiDoWynagrodzen() {
        return czytajZMapy("NarzucacDodatkiDoWynagrodzen");
    }

    public NarzucacRole czyNarzucacRoleUzytkownikow() {
        NarzucacRole rc = NarzucacRole.Nie;
        int iTmp = czytajZMapyInt("NarzucacRoleUzytkownikow");
        if (iTmp == 1) {
            rc = NarzucacRole.Tak_TylkoNaSklepyWlasne;
        } else if (iTmp == 2) {
            rc = NarzucacRole.Tak_TylkoNaSklepyFranszyzowe;
        } else if (iTmp == 3) {
            rc = NarzucacRole.Tak_NaWszystkieSklepy;
        }
        return rc;
    }

    public NarzucacRole czyNarzucacRoleKasjerow() {
        NarzucacRole rc = NarzucacRole.Nie;
        int iTmp = czytajZMapyInt("NarzucacRoleKasjerow");
        if (iTmp == 1) {
            rc = NarzucacRole.Tak_TylkoNaSklepyWlasne;
        } else if (iTmp == 2) {
            rc = NarzucacRole.Tak_TylkoNaSklepyFranszyzowe;
        } else if (iTmp == 3) {
            rc = NarzucacRole.Tak_NaWszystkieSklepy;
        }
        return rc;
    }

    public enum NadpisywanieDatyZmStVat {

        Nigdy, KiedyWSklepieNiewypelniony, KiedyWCentraliUstawiony, Zawsze
    }

    /**
     * The values tested by the separate ifs exclude one another, so at most one assignment
     * happens; other codes keep Nigdy.
     */
    public NadpisywanieDatyZmStVat czyNadpisywanieWSklepieDatyZmStVat() {
        NadpisywanieDatyZmStVat rc = NadpisywanieDatyZmStVat.Nigdy;
        int nTmp = czytajZMapyInt("NadpisywanieDatyZmianyStawekVat");
        if (nTmp == 1) {
            rc = NadpisywanieDatyZmStVat.KiedyWSklepieNiewypelniony;
        }
        if (nTmp == 2) {
            rc = NadpisywanieDatyZmStVat.KiedyWCentraliUstawiony;
        }
        if (nTmp == 3) {
            rc = NadpisywanieDatyZmStVat.Zawsze;
        }
        return rc;
    }

    public enum AutomatyczneDokZmStVat {

        Nie, TakZDataKonfiguracji, TakZDataBiezaca
    }

    /**
     * Code 1 gives TakZDataKonfiguracji and 2 gives TakZDataBiezaca; anything else leaves Nie.
     */
    public AutomatyczneDokZmStVat czyAutomatyczneDokZmianyStVat() {
        AutomatyczneDokZmStVat rc = AutomatyczneDokZmStVat.Nie;
        int nTmp = czytajZMapyInt("AutomatyczneDokZmianyStawekVat");
        if (nTmp == 1) {
            rc = AutomatyczneDokZmStVat.TakZDataKonfiguracji;
        }
        if (nTmp == 2) {
            rc = AutomatyczneDokZmStVat.TakZDataBiezaca;
        }
        return rc;
    }

    public int getOznaczanieKodowCentralnych() {
        return czytajZMapyInt("OznaczanieKodowCentralnych");
    }

    public enum ReplikacjaKonfiktKodowNaSklepie {

        ZostawicStaryNowyZamienic, ZamienicStaryNowyZostawic;
    }

    /**
     * Only code 1 switches to ZamienicStaryNowyZostawic; all other values keep the default.
     */
    public ReplikacjaKonfiktKodowNaSklepie getReplikacjaKonfliktKodowNaSklepie() {
        ReplikacjaKonfiktKodowNaSklepie rc = ReplikacjaKonfiktKodowNaSklepie.ZostawicStaryNowyZamienic;
        int iTmp = czytajZMapyInt("ReplikacjaKonfliktKodowNaSklepie");
        if (iTmp == 1) {
            rc = ReplikacjaKonfiktKodowNaSklepie.ZamienicStaryNowyZostawic;
        }
        return rc;
    }

    public boolean czyNarzucacJmNaSklepy() {
        return czytajZMapy("NarzucacJmNaSklepy");
    }

    /**
     * Defaults to true, unlike most flags, so articles are enforced unless a 0 is stored.
     */
    public boolean czyNarzucacArtykulyNaSklepy() {
        return czytajZMapy("NarzucacArtykuly", true);
    }

    public boolean czyNarzucacBankiIKontaBankowe() {
        return czytajZMapy("NarzucacBankiIKontaBankowe");
    }

    public boolean czyNarzucacProwizjeIOdsetki() {
        return czytajZMapy("NarzucacProwizjeIOdsetki");
    }

    /**
     * Returns an empty array, never null, when no AutoLogout table was loaded. wczytaj stores that
     * table only when the AutoLogout GlobalOverride parameter is non-zero. Each row is cast to
     * UdrStruct, which matches tables built with FieldType.STRUCT.
     */
    public Pcm72Konfig[] getAutoLogout() {
        Pcm72Konfig autoLogout[] = new Pcm72Konfig[0];
        UdrTable udrTab = czytajZMapyTab("AutoLogout");
        if (udrTab != null) {
            autoLogout = new Pcm72Konfig[udrTab.getCount()];
            for (int i = 0; i < udrTab.getCount(); i++) {
                autoLogout[i] = new Pcm72Konfig((UdrStruct) udrTab.getValue(i));
            }
        }
        return autoLogout;
    }

    /**
     * Wraps each row of the UserPwdCfg table the same way as getAutoLogout, and also returns an
     * empty array when the table is absent.
     */
    public Pcm72Konfig[] getUserPwdCfg() {
        Pcm72Konfig userPwdCfg[] = new Pcm72Konfig[0];
        UdrTable udrTab = czytajZMapyTab("UserPwdCfg");
        if (udrTab != null) {
            userPwdCfg = new Pcm72Konfig[udrTab.getCount()];
            for (int i = 0; i < udrTab.getCount(); i++) {
                userPwdCfg[i] = new Pcm72Konfig((UdrStruct) udrTab.getValue(i));
            }
        }
        return userPwdCfg;
    }

    /**
     * wczytaj konfigurację centrali z bazy danych
     *
     * @param aDb - zasób bazy danych
     * @param eventLog - dziennik zdarzeń
     * @param czyDodawacKonfigOgolna - czy dołączyc do konfiguracji ustawienia
     * wspólne
     * @param nazwaSklepu - nazwa sklepu
     * @exception Exception - problemy z odczytem z bazy danych
     */
    public void wczytaj(ISqlDbResource aDb, IEventJournal eventLog, boolean czyDodawacKonfigOgolna, String nazwaSklepu)
            throws Exception {
        // Everything is collected into tmpUdr and assigned to locUdr only at the end. Any
        // exception that escapes therefore leaves the previous configuration in place.
        TBaseUdrTable udrTab = null;
        TBasicUdrStruct tmpUdr = new TBasicUdrStruct();
        // An empty value gives 0. A non-numeric value makes new Integer throw
        // NumberFormatException, which is not caught and aborts the whole load.
        String sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparRegulyRabatowe);
        Integer regulyRabatowe = 0;
        if (sVal.length() > 0) {
            regulyRabatowe = new Integer(sVal);
        }
        tmpUdr.addIntegerValue("RegulyRabatowe", regulyRabatowe);
        sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparMinKodKrotkiDoWazonego);
        // Both range bounds default to 1 when their parameters are empty, so only codes equal to 1
        // count as short weighted codes until real bounds are set.
        Integer nMinKodKrotkiDoWazonego = 1;
        if (sVal.length() > 0) {
            nMinKodKrotkiDoWazonego = Integer.parseInt(sVal);
        }
        tmpUdr.addIntegerValue("MinKodKrotkiDoWazonego", nMinKodKrotkiDoWazonego);
        sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparMaxKodKrotkiDoWazonego);
        Integer nMaxKodKrotkiDoWazonego = 1;
        if (sVal.length() > 0) {
            nMaxKodKrotkiDoWazonego = Integer.parseInt(sVal);
        }
        tmpUdr.addIntegerValue("MaxKodKrotkiDoWazonego", nMaxKodKrotkiDoWazonego);
        sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparTekstyDodatkowe);
        Integer nTekstyDodatkowe = 0;
        if (sVal.length() > 0) {
            nTekstyDodatkowe = Integer.parseInt(sVal);
        }
        tmpUdr.addIntegerValue("TekstyDodatkowe", nTekstyDodatkowe);
        sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparNaliczaniePktLojWCentrali);
        Integer naliczaniePunktowWCentrali = 0;
        if (sVal.length() > 0) {
            naliczaniePunktowWCentrali = Integer.parseInt(sVal);
        }
        tmpUdr.addIntegerValue("NaliczaniePktLojWCentrali", naliczaniePunktowWCentrali);
        // The closing-period date is copied only when enforcement is exactly "1" (compared without
        // case); otherwise an empty string is stored.
        sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparNarzucacOkresZamknietyNaSklepy);
        String sKoniecOkresuZamknietegoNaSklepach = "";
        if (sVal.equalsIgnoreCase("1")) {
            sKoniecOkresuZamknietegoNaSklepach
                    = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparKoniecOkresuZamknietegoNaSklepach);
        }
        tmpUdr.addStringValue("KoniecOkresuZamknietegoNaSklepach", sKoniecOkresuZamknietegoNaSklepach);
        tmpUdr.addStringValue("DataZmianyStawekVAT",
                Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparDataZmianyStawekVAT));
        // A non-zero GlobalOverride loads every UserPWDCfg row into a struct table. A parse
        // failure or any other Throwable is swallowed and the table is simply not added.
        sVal = Pcm72Konfig.getParamWartosc(aDb, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparPasswordGlobalOverride);
        if (sVal.length() > 0) {
            try {
                if (Integer.parseInt(sVal) != 0) {
                    udrTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    UdrClosableIterator udrIt = Pcm72Konfig.wczytajParametry(aDb, "UserPWDCfg", false);
                    while (udrIt.next()) {
                        udrTab.addElement(udrIt.getCurrentValue());
                    }
                    udrIt.close();
                    tmpUdr.addTableValue("UserPWDCfg", udrTab);
                }
            } catch (Throwable ex) {
            }
        }
        // Each module licence is checked against today's date with the time removed. The result is
        // stored as a Boolean, so czytajZMapy returns it directly without an integer conversion.
        boolean czyModulPunktyLojal = Pcm72Konfig.odczytajParametrSerializacji(
                aDb, "PunktyLojal", TDateTimeFactory.createDateTime().asDateOnly());
        tmpUdr.addBooleanValue("ModulDodPunktyLojal", new Boolean(czyModulPunktyLojal));
        boolean czyModulPCCenniki = Pcm72Konfig.odczytajParametrSerializacji(
                aDb, "PCCenniki", TDateTimeFactory.createDateTime().asDateOnly());
        tmpUdr.addBooleanValue("ModulDodPcCenniki", new Boolean(czyModulPCCenniki));
        boolean czyModulCentralaSieci = Pcm72Konfig.odczytajParametrSerializacji(
                aDb, "CentralaSieci", TDateTimeFactory.createDateTime().asDateOnly());
        tmpUdr.addBooleanValue("ModulDodCentralaSieci", new Boolean(czyModulCentralaSieci));
        Pcm72Konfig autoLogoutPodst = null;
        // Uses the same override pattern as UserPWDCfg. A non-zero AutoLogout GlobalOverride value
        // loads all AutoLogout rows as a table, and any failure leaves the table out.
        autoLogoutPodst = Pcm72Konfig.wczytaj(aDb, "AutoLogout", "GlobalOverride", false);
        if (autoLogoutPodst.getParWartosc().length() > 0) {
            try {
                if (Integer.parseInt(autoLogoutPodst.getParWartosc()) != 0) {
                    udrTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    UdrClosableIterator udrIt = Pcm72Konfig.wczytajParametry(aDb, "AutoLogout", false);
                    while (udrIt.next()) {
                        udrTab.addElement(udrIt.getCurrentValue());
                    }
                    udrIt.close();
                    tmpUdr.addTableValue("AutoLogout", udrTab);
                }
            } catch (Throwable ex) {
            }
        }
        // The general "Centrala" rows are read last, optionally together with the shared settings;
        // the private wczytaj closes this iterator.
        UdrClosableIterator udrIt = Pcm72Konfig.wczytajParametry(aDb, "Centrala", czyDodawacKonfigOgolna);
        wczytaj(udrIt, eventLog, nazwaSklepu, tmpUdr);
        locUdr = tmpUdr;
    }

    /**
     * Returns the live struct rather than a copy, so changes made through it affect every getter.
     */
    public UdrStruct asUdr() {
        return locUdr;
    }

    /**
     * Turns each parameter row into one typed field of tmpUdr. Name and value are trimmed first.
     * Rows with an empty value are skipped, and the connection-interval key gets its own time
     * parsing. The iterator is closed in finally even when parsing throws.
     */
    private void wczytaj(UdrClosableIterator udrIt, IEventJournal eventLog, String nazwaSklepu,
            TBasicUdrStruct tmpUdr) throws Exception {
        try {
            while (udrIt.next()) {
                UdrStruct udrRekord = udrIt.getCurrentValue();
                String sIdent = udrRekord.getFieldStringValue("ParNazwa").trim();
                String sVal = udrRekord.getFieldStringValue("ParWartosc").trim();
                // Reset for every row, so interval seconds never carry over from one row to the
                // next.
                Integer nVal = new Integer(0);
                if (sIdent.equalsIgnoreCase("JPcmReplKlientOdstepPolaczen")) {
                    if (sVal.length() > 0) {
                        // Reads the parts right to left as seconds, minutes and hours; parts
                        // beyond the third from the right are ignored. "1:30:00" gives 0 + 30*60 +
                        // 1*3600 = 5400, and "90" gives 90. ":30" yields an empty part, so
                        // parseInt throws and the exception ends the whole load.
                        String aStr[] = sVal.split("[:]");
                        int nPosition = 0;
                        for (int zz = (aStr.length - 1); zz >= 0; zz--) {
                            if (nPosition == 0) {
                                // sekundy
                                nVal += Integer.parseInt(aStr[zz]);
                            } else if (nPosition == 1) {
                                // minuty
                                nVal += 60 * Integer.parseInt(aStr[zz]);
                            } else if (nPosition == 2) {
                                // godziny
                                nVal += 3600 * Integer.parseInt(aStr[zz]);
                            }
                            nPosition++;
                        }
                        tmpUdr.addIntegerValue(sIdent, nVal);
                    }
                } else {
                    // An empty value stores nothing, so the matching getter returns its own
                    // default.
                    if (sVal.length() == 0) {
                        continue;
                    } else {
                        boolean czyIntValue = false;
                        // A value that parses as an Integer, such as "12", is stored as an
                        // integer. Anything else, such as "1.5" or text, is stored as a string;
                        // czytajZMapyNumber and czytajZMapyString can still read those.
                        try {
                            tmpUdr.addIntegerValue(sIdent, new Integer(sVal));
                            czyIntValue = true;
                        } catch (Throwable ex) {

                        }
                        if (!czyIntValue) {
                            tmpUdr.addStringValue(sIdent, sVal);
                        }
                    }
                }
            }
        } finally {
            // Closing here covers both normal completion and an exception from parsing a row.
            if (udrIt != null) {
                udrIt.close();
            }
        }
    }

    /**
     * A missing field gives false. A Boolean value, as the licence flags are stored, is used
     * directly; any other value is read as an integer, and non-zero means true. A UdrException is
     * printed and the result stays false.
     */
    private boolean czytajZMapy(String sIdent) {
        boolean czyTrue = false;
        if (locUdr.hasField(sIdent)) {
            try {
                Object tmpVal = locUdr.getFieldObjectValue(sIdent);
                if (tmpVal != null) {
                    if (tmpVal instanceof Boolean) {
                        czyTrue = (Boolean) tmpVal;
                    } else {
                        Integer tmpInt = locUdr.getFieldIntegerValue(sIdent);
                        if (tmpInt == null) {
                            czyTrue = false;
                        }
                        if (tmpInt.intValue() == 0) {
                            czyTrue = false;
                        } else {
                            czyTrue = true;
                        }
                    }
                }
            } catch (UdrException udrException) {
                udrException.printStackTrace();
            }
        }
        return czyTrue;
    }

    /**
     * Works like czytajZMapy(String), but a missing or null field returns the given default
     * instead of false.
     */
    private boolean czytajZMapy(String sIdent, boolean czyTrue) {
        boolean retVal = czyTrue;
        if (locUdr.hasField(sIdent)) {
            try {
                Object tmpVal = locUdr.getFieldObjectValue(sIdent);
                if (tmpVal != null) {
                    if (tmpVal instanceof Boolean) {
                        retVal = (Boolean) tmpVal;
                    } else {
                        Integer tmpInt = locUdr.getFieldIntegerValue(sIdent);
                        if (tmpInt == null) {
                            retVal = czyTrue;
                        }
                        if (tmpInt.intValue() == 0) {
                            retVal = false;
                        } else {
                            retVal = true;
                        }
                    }
                }
            } catch (UdrException udrException) {
                udrException.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Returns null when the field is missing or is not a table; getAutoLogout and getUserPwdCfg
     * check for that.
     */
    private UdrTable czytajZMapyTab(String sIdent) {
        UdrTable retVal = null;
        if (locUdr.hasField(sIdent)) {
            try {
                Object tmpVal = locUdr.getFieldObjectValue(sIdent);
                if (tmpVal != null) {
                    if (tmpVal instanceof UdrTable) {
                        retVal = (UdrTable) tmpVal;
                    }
                }
            } catch (UdrException udrException) {
                udrException.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Never returns null: a missing field gives "", a non-string value is converted with toString,
     * and the result is always trimmed.
     */
    private String czytajZMapyString(String sIdent) {
        String retVal = "";
        if (locUdr.hasField(sIdent)) {
            try {
                Object tmpVal = locUdr.getFieldObjectValue(sIdent);
                if (tmpVal != null) {
                    if (tmpVal instanceof String) {
                        retVal = (String) tmpVal;
                    } else {
                        retVal = tmpVal.toString();
                    }
                }
            } catch (UdrException udrException) {
                udrException.printStackTrace();
            }
        }
        return retVal.trim();
    }

    /**
     * Reuses a stored INumber as it is; any other value is parsed from its text, so an integer 5
     * becomes the number 5.
     */
    private INumber czytajZMapyNumber(String sIdent) {
        INumber retVal = TNumbersFactory.ZERO;
        if (locUdr.hasField(sIdent)) {
            try {
                Object tmpVal = locUdr.getFieldObjectValue(sIdent);
                if (tmpVal != null) {
                    if (tmpVal instanceof INumber) {
                        retVal = (INumber) tmpVal;
                    } else {
                        retVal = TNumbersFactory.createNumber(tmpVal.toString());
                    }
                }
            } catch (UdrException udrException) {
                udrException.printStackTrace();
            }
        }
        return retVal;
    }

    private int czytajZMapyInt(String sIdent) {
        return czytajZMapyInt(sIdent, 0);
    }

    /**
     * The default applies only when the field is missing. A field that is present but holds no
     * integer gives 0, not the default, and a UdrException keeps the default.
     */
    private int czytajZMapyInt(String sIdent, int defaultValue) {
        int nVal = defaultValue;
        if (locUdr.hasField(sIdent)) {
            try {
                Integer nTmp = locUdr.getFieldIntegerValue(sIdent);
                if (nTmp == null) {
                    nVal = 0;
                } else {
                    nVal = nTmp;
                }
            } catch (UdrException udrException) {
                udrException.printStackTrace();
            }
        }
        return nVal;
    }

    /**
     * Reads the given struct directly without loading from the database, so all getters answer
     * from aUdr.
     */
    public Pcm72KonfigCentrala(UdrStruct aUdr) {
        super();
        this.locUdr = aUdr;
    }

    /**
     * Leaves the empty struct in place, so every getter returns its default until wczytaj is
     * called.
     */
    public Pcm72KonfigCentrala() {
        super();
    }

}
