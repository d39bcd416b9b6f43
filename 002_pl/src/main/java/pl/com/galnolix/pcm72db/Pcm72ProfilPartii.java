/*
 * Holds one profile's settings and converts them between three forms: a UdrStruct record, a list
 * of Pcm72Konfig name/value entries, and this object's fields. The no-argument constructor and
 * ustawDomyslne set the defaults. The UdrStruct constructor and fromKonfig fill the fields, and
 * toUdr, toKonfig and save write them out again. Configuration entry names carry the profile index
 * as a prefix such as "A03_", which toKonfig writes and fromKonfig parses back. The three nested
 * enums map each choice to a stored integer, and their parsers fall back to the first member on
 * unknown input.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72ProfilPartii {
    /**
     * These initial values repeat the ones assigned in ustawDomyslne, so a change to one default
     * has to be made in both places to keep the constructors consistent.
     */
    private String locNazwa = "Domyślny";
    private boolean locNarzuconyZCentrali = false;
    private boolean locPartieWOkresieOtwartym = false;
    private TPCMWyborFormatkiPartii locFormatkaNowejPartii = TPCMWyborFormatkiPartii.wfpNie;
    /**
     * The default here is unrpOstrzezenie, while TPCMUnikalnyNrPrt's parsers return
     * unrpNieSprawdzac for unknown input, so the default and the parse fallback differ.
     */
    private TPCMUnikalnyNrPrt locUnikalnyNrPartii = TPCMUnikalnyNrPrt.unrpOstrzezenie;
    private String locDodOpisPartii1 = "";
    private String locDodOpisPartii2 = "";
    private String locDodOpisPartii3 = "";
    private String locDodOpisPartii4 = "";
    private boolean locWyborPartiiNaKorekcieDostawy = false;
    /**
     * This is the only boolean that defaults to true.
     */
    private boolean locWyborPartiiNaKorekcieOdbiorcy = true;
    private TPCMWyborPartiiNaRozchodzie locWyborPartiiNaParagonieDF = TPCMWyborPartiiNaRozchodzie.wpnrNie;
    private TPCMWyborPartiiNaRozchodzie locWyborPartiiNaDokRozchodowym = TPCMWyborPartiiNaRozchodzie.wpnrNie;
    private TPCMWyborPartiiNaRozchodzie locWyborPartiiNaFaktOdb = TPCMWyborPartiiNaRozchodzie.wpnrNie;
    /**
     * Used by toKonfig as the two-digit group number in every entry name; it is not compared by
     * equalsTo.
     */
    private int locIndeks = 0;

    public Pcm72ProfilPartii() {
        ustawDomyslne();
    }

    /**
     * Reads every field by the same names that toUdr writes, so a toUdr result fed back here
     * rebuilds an equal profile. Integer codes outside an enum's range become that enum's first
     * member through fromInt, so a stored 7 for FormatkaNowejPartii loads as wfpNie.
     */
    public Pcm72ProfilPartii(UdrStruct aUdr) throws UdrException {
        locIndeks = aUdr.getFieldIntegerValue("Indeks");
        locNazwa = aUdr.getFieldStringValue("Nazwa");
        locDodOpisPartii1 = aUdr.getFieldStringValue("DodOpisPartii1");
        locDodOpisPartii2 = aUdr.getFieldStringValue("DodOpisPartii2");
        locDodOpisPartii3 = aUdr.getFieldStringValue("DodOpisPartii3");
        locDodOpisPartii4 = aUdr.getFieldStringValue("DodOpisPartii4");
        locNarzuconyZCentrali = aUdr.getFieldBooleanValue("NarzuconyZCentrali");
        locPartieWOkresieOtwartym = aUdr.getFieldBooleanValue("PartieWOkresieOtwartym");
        locWyborPartiiNaKorekcieDostawy = aUdr.getFieldBooleanValue("WyborPartiiNaKorekcieDostawy");
        locWyborPartiiNaKorekcieOdbiorcy = aUdr.getFieldBooleanValue("WyborPartiiNaKorekcieOdbiorcy");
        locFormatkaNowejPartii = TPCMWyborFormatkiPartii.fromInt(aUdr.getFieldIntegerValue("FormatkaNowejPartii"));
        locUnikalnyNrPartii = TPCMUnikalnyNrPrt.fromInt(aUdr.getFieldIntegerValue("UnikalnyNrPartii"));
        locWyborPartiiNaParagonieDF = TPCMWyborPartiiNaRozchodzie.fromInt(aUdr.getFieldIntegerValue("WyborPartiiNaParagonieDF"));
        locWyborPartiiNaDokRozchodowym = TPCMWyborPartiiNaRozchodzie.fromInt(aUdr.getFieldIntegerValue("WyborPartiiNaDokRozchodowym"));
        locWyborPartiiNaFaktOdb = TPCMWyborPartiiNaRozchodzie.fromInt(aUdr.getFieldIntegerValue("WyborPartiiNaFaktOdb"));
    }

    /**
     * Fills fields from entries named like "A03_Nazwa". Fields are not reset first, so any
     * parameter missing from the list keeps its current value, and names this method does not
     * recognise are skipped.
     */
    public void fromKonfig(ArrayList<Pcm72Konfig> aKonfig) {
        for (int i = 0; i < aKonfig.size(); i++) {
            Pcm72Konfig konf = aKonfig.get(i);
            // The split keeps only names with exactly one underscore. "A03_Nazwa" gives ["A03",
            // "Nazwa"], while a name with no underscore or with two underscores is skipped.
            String[] fileds = konf.getParNazwa().split("[_]");
            if (fileds.length == 2) {
                // Drops the first character of the prefix and parses the rest, so "A03" gives 3.
                // This runs for every accepted entry, so the index of the last entry wins. A
                // prefix whose remainder is not an integer throws NumberFormatException, which
                // stops the whole load part way through.
                locIndeks = Integer.parseInt(fileds[0].substring(1));
                String param = fileds[1];
                String value = "";

                // A null value is read as an empty string, so the string fields never become null
                // here, and the boolean checks below treat the entry as true.
                if (konf.getParWartosc() != null) {
                    value = konf.getParWartosc();
                }

                if (param.equalsIgnoreCase("Nazwa")) {
                    locNazwa = value;
                } else if (param.equalsIgnoreCase("DodOpisPartii1")) {
                    locDodOpisPartii1 = value;
                } else if (param.equalsIgnoreCase("DodOpisPartii2")) {
                    locDodOpisPartii2 = value;
                } else if (param.equalsIgnoreCase("DodOpisPartii3")) {
                    locDodOpisPartii3 = value;
                } else if (param.equalsIgnoreCase("DodOpisPartii4")) {
                    locDodOpisPartii4 = value;
                } else if (param.equalsIgnoreCase("NarzuconyZCentrali")) {
                    // Only the exact text "0" means false, so "1", "" or any other text all give
                    // true; toKonfig writes only "1" or "0".
                    locNarzuconyZCentrali = !value.equalsIgnoreCase("0");
                } else if (param.equalsIgnoreCase("PartieWOkresieOtwartym")) {
                    locPartieWOkresieOtwartym = !value.equalsIgnoreCase("0");
                } else if (param.equalsIgnoreCase("WyborPartiiNaKorekcieDostawy")) {
                    locWyborPartiiNaKorekcieDostawy = !value.equalsIgnoreCase("0");
                } else if (param.equalsIgnoreCase("WyborPartiiNaKorekcieOdbiorcy")) {
                    locWyborPartiiNaKorekcieOdbiorcy = !value.equalsIgnoreCase("0");
                } else if (param.equalsIgnoreCase("FormatkaNowejPartii")) {
                    // The enum parsers match only the exact decimal digits that toKonfig writes;
                    // "01" or " 1" falls back to the enum's first member.
                    locFormatkaNowejPartii = TPCMWyborFormatkiPartii.fromString(value);
                } else if (param.equalsIgnoreCase("UnikalnyNrPartii")) {
                    locUnikalnyNrPartii = TPCMUnikalnyNrPrt.fromString(value);
                } else if (param.equalsIgnoreCase("WyborPartiiNaParagonieDF")) {
                    locWyborPartiiNaParagonieDF = TPCMWyborPartiiNaRozchodzie.fromString(value);
                } else if (param.equalsIgnoreCase("WyborPartiiNaDokRozchodowym")) {
                    locWyborPartiiNaDokRozchodowym = TPCMWyborPartiiNaRozchodzie.fromString(value);
                } else if (param.equalsIgnoreCase("WyborPartiiNaFaktOdb")) {
                    locWyborPartiiNaFaktOdb = TPCMWyborPartiiNaRozchodzie.fromString(value);
                }
            }
        }
    }

    /**
     * Produces 15 entries in a fixed order, one per setting, each named with the index prefix.
     * Booleans are written as "1"/"0" and enums as their integer code, which is the format
     * fromKonfig reads back.
     */
    public ArrayList<Pcm72Konfig> toKonfig() {
        ArrayList<Pcm72Konfig> konfig = new ArrayList<>();
        // %02d pads to at least two digits: index 3 gives "A03_" and index 123 gives "A123_". Both
        // forms parse back in fromKonfig because it reads everything after the first character.
        String grpIndex = String.format("A%02d_", locIndeks);

        Pcm72Konfig part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "Nazwa");
        part.setParWartosc(locNazwa);
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "DodOpisPartii1");
        part.setParWartosc(locDodOpisPartii1);
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "DodOpisPartii2");
        part.setParWartosc(locDodOpisPartii2);
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "DodOpisPartii3");
        part.setParWartosc(locDodOpisPartii3);
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "DodOpisPartii4");
        part.setParWartosc(locDodOpisPartii4);
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "NarzuconyZCentrali");
        part.setParWartosc((locNarzuconyZCentrali ? "1" : "0"));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "PartieWOkresieOtwartym");
        part.setParWartosc((locPartieWOkresieOtwartym ? "1" : "0"));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "WyborPartiiNaKorekcieDostawy");
        part.setParWartosc((locWyborPartiiNaKorekcieDostawy ? "1" : "0"));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "WyborPartiiNaKorekcieOdbiorcy");
        part.setParWartosc((locWyborPartiiNaKorekcieOdbiorcy ? "1" : "0"));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "FormatkaNowejPartii");
        part.setParWartosc(Integer.toString(locFormatkaNowejPartii.getVal()));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "UnikalnyNrPartii");
        part.setParWartosc(Integer.toString(locUnikalnyNrPartii.getVal()));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "WyborPartiiNaParagonieDF");
        part.setParWartosc(Integer.toString(locWyborPartiiNaParagonieDF.getVal()));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "WyborPartiiNaDokRozchodowym");
        part.setParWartosc(Integer.toString(locWyborPartiiNaDokRozchodowym.getVal()));
        konfig.add(part);

        part = new Pcm72Konfig();
        part.setParNazwa(grpIndex + "WyborPartiiNaFaktOdb");
        part.setParWartosc(Integer.toString(locWyborPartiiNaFaktOdb.getVal()));
        konfig.add(part);

        return konfig;
    }

    /**
     * Writes the same 15 values as toKonfig, with the same field names the UdrStruct constructor
     * reads, keeping booleans as booleans and enums as integer codes.
     */
    public UdrStruct toUdr() {
        TBasicUdrStruct udr = new TBasicUdrStruct();

        udr.addIntegerValue("Indeks", locIndeks);
        udr.addStringValue("Nazwa", locNazwa);
        udr.addStringValue("DodOpisPartii1", locDodOpisPartii1);
        udr.addStringValue("DodOpisPartii2", locDodOpisPartii2);
        udr.addStringValue("DodOpisPartii3", locDodOpisPartii3);
        udr.addStringValue("DodOpisPartii4", locDodOpisPartii4);
        udr.addBooleanValue("NarzuconyZCentrali", locNarzuconyZCentrali);
        udr.addBooleanValue("PartieWOkresieOtwartym", locPartieWOkresieOtwartym);
        udr.addBooleanValue("WyborPartiiNaKorekcieDostawy", locWyborPartiiNaKorekcieDostawy);
        udr.addBooleanValue("WyborPartiiNaKorekcieOdbiorcy", locWyborPartiiNaKorekcieOdbiorcy);
        udr.addIntegerValue("FormatkaNowejPartii", locFormatkaNowejPartii.getVal());
        udr.addIntegerValue("UnikalnyNrPartii", locUnikalnyNrPartii.getVal());
        udr.addIntegerValue("WyborPartiiNaParagonieDF", locWyborPartiiNaParagonieDF.getVal());
        udr.addIntegerValue("WyborPartiiNaDokRozchodowym", locWyborPartiiNaDokRozchodowym.getVal());
        udr.addIntegerValue("WyborPartiiNaFaktOdb", locWyborPartiiNaFaktOdb.getVal());

        return udr;
    }

    /**
     * Restores the defaults given in the field initialisers, including index 0, the name
     * "Domyślny" and the one true flag, WyborPartiiNaKorekcieDostawy stays false while
     * WyborPartiiNaKorekcieOdbiorcy is true.
     */
    public void ustawDomyslne() {
        locIndeks = 0;
        locNazwa = "Domyślny";
        locNarzuconyZCentrali = false;
        locPartieWOkresieOtwartym = false;
        locFormatkaNowejPartii = TPCMWyborFormatkiPartii.wfpNie;
        locUnikalnyNrPartii = TPCMUnikalnyNrPrt.unrpOstrzezenie;
        locDodOpisPartii1 = "";
        locDodOpisPartii2 = "";
        locDodOpisPartii3 = "";
        locDodOpisPartii4 = "";
        locWyborPartiiNaKorekcieDostawy = false;
        locWyborPartiiNaKorekcieOdbiorcy = true;
        locWyborPartiiNaParagonieDF = TPCMWyborPartiiNaRozchodzie.wpnrNie;
        locWyborPartiiNaDokRozchodowym = TPCMWyborPartiiNaRozchodzie.wpnrNie;
        locWyborPartiiNaFaktOdb = TPCMWyborPartiiNaRozchodzie.wpnrNie;
    }

    /**
     * Compares only the 12 settings below; locIndeks, locNazwa and locNarzuconyZCentrali are not
     * checked, so two profiles that differ only in those fields count as equal. A null aProfil, or
     * a null description on this side, throws NullPointerException.
     */
    public boolean equalsTo(Pcm72ProfilPartii aProfil) {
        if (locPartieWOkresieOtwartym != aProfil.locPartieWOkresieOtwartym) {
            return false;
        }
        // Enum constants are singletons, so != compares them by identity.
        if (locFormatkaNowejPartii != aProfil.locFormatkaNowejPartii) {
            return false;
        }
        if (locUnikalnyNrPartii != aProfil.locUnikalnyNrPartii) {
            return false;
        }
        // Descriptions are compared ignoring case, so "abc" and "ABC" count as equal.
        if (!locDodOpisPartii1.equalsIgnoreCase(aProfil.locDodOpisPartii1)) {
            return false;
        }
        if (!locDodOpisPartii2.equalsIgnoreCase(aProfil.locDodOpisPartii2)) {
            return false;
        }
        if (!locDodOpisPartii3.equalsIgnoreCase(aProfil.locDodOpisPartii3)) {
            return false;
        }
        if (!locDodOpisPartii4.equalsIgnoreCase(aProfil.locDodOpisPartii4)) {
            return false;
        }
        if (locWyborPartiiNaKorekcieDostawy != aProfil.locWyborPartiiNaKorekcieDostawy) {
            return false;
        }
        if (locWyborPartiiNaKorekcieOdbiorcy != aProfil.locWyborPartiiNaKorekcieOdbiorcy) {
            return false;
        }
        if (locWyborPartiiNaParagonieDF != aProfil.locWyborPartiiNaParagonieDF) {
            return false;
        }
        if (locWyborPartiiNaDokRozchodowym != aProfil.locWyborPartiiNaDokRozchodowym) {
            return false;
        }
        if (locWyborPartiiNaFaktOdb != aProfil.locWyborPartiiNaFaktOdb) {
            return false;
        }

        return true;
    }

    /**
     * Writes each entry from toKonfig under the group "ProfilePrtMag". The method joins a
     * transaction the caller already has open, and starts, commits or rolls back its own only when
     * none is active.
     */
    public void save(ISqlDbResource aDb, boolean aRealease) throws Exception {
        boolean transaction = false;

        try {
            // The transaction flag records whether this call opened the transaction. Commit and
            // rollback are tied to that flag, so a caller's outer transaction is left for the
            // caller to finish.
            if (!aDb.isInTransaction()) {
                aDb.startTransaction();
                transaction = true;
            }

            ArrayList<Pcm72Konfig> konfig = this.toKonfig();
            for (int i = 0; i < konfig.size(); i++) {
                Pcm72Konfig nowaKonf = konfig.get(i);
                // The group is set on each entry here because toKonfig sets only names and values.
                nowaKonf.setParGrupa("ProfilePrtMag");
                nowaKonf.store(true, aDb, false);
            }

            if (transaction) {
                aDb.commitTransaction();
            }

        } catch (Throwable ex) {
            if (transaction) {
                aDb.rollbackTransaction();
            }
            throw new Exception(ex.getMessage(), ex);
        } finally {
            // Release runs in finally, after the commit or rollback, on both success and failure,
            // whenever the caller passed true.
            if (aRealease) {
                aDb.release();
            }
        }
    }

    /**
     * Builds a default instance and then overwrites all 15 fields, so the copy equals this profile
     * field by field. String and enum references are shared, which is harmless because both types
     * are immutable.
     */
    public Pcm72ProfilPartii duplicate() {
        Pcm72ProfilPartii dup = new Pcm72ProfilPartii();

        dup.locIndeks = this.locIndeks;
        dup.locNazwa = this.locNazwa;
        dup.locNarzuconyZCentrali = this.locNarzuconyZCentrali;
        dup.locPartieWOkresieOtwartym = this.locPartieWOkresieOtwartym;
        dup.locFormatkaNowejPartii = this.locFormatkaNowejPartii;
        dup.locUnikalnyNrPartii = this.locUnikalnyNrPartii;
        dup.locDodOpisPartii1 = this.locDodOpisPartii1;
        dup.locDodOpisPartii2 = this.locDodOpisPartii2;
        dup.locDodOpisPartii3 = this.locDodOpisPartii3;
        dup.locDodOpisPartii4 = this.locDodOpisPartii4;
        dup.locWyborPartiiNaKorekcieDostawy = this.locWyborPartiiNaKorekcieDostawy;
        dup.locWyborPartiiNaKorekcieOdbiorcy = this.locWyborPartiiNaKorekcieOdbiorcy;
        dup.locWyborPartiiNaParagonieDF = this.locWyborPartiiNaParagonieDF;
        dup.locWyborPartiiNaDokRozchodowym = this.locWyborPartiiNaDokRozchodowym;
        dup.locWyborPartiiNaFaktOdb = this.locWyborPartiiNaFaktOdb;

        return dup;
    }

    public String getNazwa() {
        return locNazwa;
    }

    public void setNazwa(String aNazwa) {
        locNazwa = aNazwa;
    }

    public boolean getNarzuconyZCentrali() {
        return locNarzuconyZCentrali;
    }

    public void setNarzuconyZCentrali(boolean aNarzuconyZCentrali) {
        locNarzuconyZCentrali = aNarzuconyZCentrali;
    }

    public boolean getPartieWOkresieOtwartym() {
        return locPartieWOkresieOtwartym;
    }

    public void setPartieWOkresieOtwartym(boolean aPartieWOkresieOtwartym) {
        locPartieWOkresieOtwartym = aPartieWOkresieOtwartym;
    }

    /**
     * Both accessors pass the enum reference through unchecked; a null set here would make
     * toKonfig and toUdr throw NullPointerException when they call getVal.
     */
    public TPCMWyborFormatkiPartii getFormatkaNowejPartii() {
        return locFormatkaNowejPartii;
    }

    public void setFormatkaNowejPartii(TPCMWyborFormatkiPartii aFormatkaNowejPartii) {
        locFormatkaNowejPartii = aFormatkaNowejPartii;
    }

    public TPCMUnikalnyNrPrt getUnikalnyNrPartii() {
        return locUnikalnyNrPartii;
    }

    public void setUnikalnyNrPartii(TPCMUnikalnyNrPrt aUnikalnyNrPartii) {
        locUnikalnyNrPartii = aUnikalnyNrPartii;
    }

    /**
     * No null check is made; a null description would make equalsTo throw when this profile is the
     * one it is called on.
     */
    public String getDodOpisPartii1() {
        return locDodOpisPartii1;
    }

    public void setDodOpisPartii1(String aDodOpisPartii1) {
        locDodOpisPartii1 = aDodOpisPartii1;
    }

    public String getDodOpisPartii2() {
        return locDodOpisPartii2;
    }

    public void setDodOpisPartii2(String aDodOpisPartii2) {
        locDodOpisPartii2 = aDodOpisPartii2;
    }

    public String getDodOpisPartii3() {
        return locDodOpisPartii3;
    }

    public void setDodOpisPartii3(String aDodOpisPartii3) {
        locDodOpisPartii3 = aDodOpisPartii3;
    }

    public String getDodOpisPartii4() {
        return locDodOpisPartii4;
    }

    public void setDodOpisPartii4(String aDodOpisPartii4) {
        locDodOpisPartii4 = aDodOpisPartii4;
    }

    public boolean getWyborPartiiNaKorekcieDostawy() {
        return locWyborPartiiNaKorekcieDostawy;
    }

    public void setWyborPartiiNaKorekcieDostawy(boolean aWyborPartiiNaKorekcieDostawy) {
        locWyborPartiiNaKorekcieDostawy = aWyborPartiiNaKorekcieDostawy;
    }

    public boolean getWyborPartiiNaKorekcieOdbiorcy() {
        return locWyborPartiiNaKorekcieOdbiorcy;
    }

    public void setWyborPartiiNaKorekcieOdbiorcy(boolean aWyborPartiiNaKorekcieOdbiorcy) {
        locWyborPartiiNaKorekcieOdbiorcy = aWyborPartiiNaKorekcieOdbiorcy;
    }

    public TPCMWyborPartiiNaRozchodzie getWyborPartiiNaParagonieDF() {
        return locWyborPartiiNaParagonieDF;
    }

    public void setWyborPartiiNaParagonieDF(TPCMWyborPartiiNaRozchodzie aWyborPartiiNaParagonieDF) {
        locWyborPartiiNaParagonieDF = aWyborPartiiNaParagonieDF;
    }

    public TPCMWyborPartiiNaRozchodzie getWyborPartiiNaDokRozchodowym() {
        return locWyborPartiiNaDokRozchodowym;
    }

    public void setWyborPartiiNaDokRozchodowym(TPCMWyborPartiiNaRozchodzie aWyborPartiiNaDokRozchodowym) {
        locWyborPartiiNaDokRozchodowym = aWyborPartiiNaDokRozchodowym;
    }

    public TPCMWyborPartiiNaRozchodzie getWyborPartiiNaFaktOdb() {
        return locWyborPartiiNaFaktOdb;
    }

    public void setWyborPartiiNaFaktOdb(TPCMWyborPartiiNaRozchodzie aWyborPartiiNaFaktOdb) {
        locWyborPartiiNaFaktOdb = aWyborPartiiNaFaktOdb;
    }

    public int getIndeks() {
        return locIndeks;
    }

    /**
     * The index becomes the two-digit prefix in toKonfig, so values from 0 to 99 keep the "A" plus
     * two digits shape.
     */
    public void setIndeks(int aIndeks) {
        locIndeks = aIndeks;
    }

    /**
     * Each constant carries the integer code that is stored in configuration entries and UdrStruct
     * records.
     */
    public static enum TPCMUnikalnyNrPrt {
        unrpNieSprawdzac(0), //Nie sprawdzać
        unrpOstrzezenie(1), //Ostrzeżenie
        unrpBlokada(2); //Blokada
        private int locVal;

        TPCMUnikalnyNrPrt(int aVal) {
            locVal = aVal;
        }

        public int getVal() {
            return locVal;
        }

        /**
         * Accepts only "0", "1" or "2"; any other text gives unrpNieSprawdzac. A null argument
         * throws NullPointerException because equalsIgnoreCase is called on it.
         */
        public static TPCMUnikalnyNrPrt fromString(String aVal) {
            if (aVal.equalsIgnoreCase("0")) {
                return unrpNieSprawdzac;
            } else if (aVal.equalsIgnoreCase("1")) {
                return unrpOstrzezenie;
            } else if (aVal.equalsIgnoreCase("2")) {
                return unrpBlokada;
            }

            return unrpNieSprawdzac;
        }

        /**
         * Same mapping as fromString for integer input; codes outside 0..2, such as -1 or 3, give
         * unrpNieSprawdzac.
         */
        public static TPCMUnikalnyNrPrt fromInt(int aVal) {
            switch (aVal) {
                case 0:
                    return unrpNieSprawdzac;
                case 1:
                    return unrpOstrzezenie;
                case 2:
                    return unrpBlokada;
            }
            return unrpNieSprawdzac;
        }

    }

    /**
     * Codes run from 0 to 4 in declaration order, and each code equals the constant's position.
     */
    public static enum TPCMWyborFormatkiPartii {
        wfpNie(0), //Nie
        wfpTak(1), //Tak
        wfpDataWaznosci(2),
        wfpTakObowiazkowo(3),
        wfpDataWazObowiazkowo(4);
        private int locVal;

        TPCMWyborFormatkiPartii(int aVal) {
            locVal = aVal;
        }

        public int getVal() {
            return locVal;
        }

        /**
         * Accepts only the digits "0" to "4"; anything else, including "", gives wfpNie. A null
         * argument throws NullPointerException.
         */
        public static TPCMWyborFormatkiPartii fromString(String aVal) {
            if (aVal.equalsIgnoreCase("0")) {
                return wfpNie;
            } else if (aVal.equalsIgnoreCase("1")) {
                return wfpTak;
            } else if (aVal.equalsIgnoreCase("2")) {
                return wfpDataWaznosci;
            } else if (aVal.equalsIgnoreCase("3")) {
                return wfpTakObowiazkowo;
            } else if (aVal.equalsIgnoreCase("4")) {
                return wfpDataWazObowiazkowo;
            }

            return wfpNie;
        }

        /**
         * Codes outside 0..4 return wfpNie, the same fallback fromString uses, so both load paths
         * agree on bad input.
         */
        public static TPCMWyborFormatkiPartii fromInt(int aVal) {
            switch (aVal) {
                case 0:
                    return wfpNie;
                case 1:
                    return wfpTak;
                case 2:
                    return wfpDataWaznosci;
                case 3:
                    return wfpTakObowiazkowo;
                case 4:
                    return wfpDataWazObowiazkowo;
            }
            return wfpNie;
        }

    }

    /**
     * Shared by the three outgoing-document settings; the default for all three is wpnrNie, code
     * 0.
     */
    public static enum TPCMWyborPartiiNaRozchodzie {
        wpnrNie(0), //Nie
        wpnrPokaz(1),
        wpnrNaZadanie(2);
        private int locVal;

        TPCMWyborPartiiNaRozchodzie(int aVal) {
            locVal = aVal;
        }

        public int getVal() {
            return locVal;
        }

        /**
         * Only "0", "1" and "2" are recognised; other text, such as "3", gives wpnrNie.
         */
        public static TPCMWyborPartiiNaRozchodzie fromString(String aVal) {
            if (aVal.equalsIgnoreCase("0")) {
                return wpnrNie;
            } else if (aVal.equalsIgnoreCase("1")) {
                return wpnrPokaz;
            } else if (aVal.equalsIgnoreCase("2")) {
                return wpnrNaZadanie;
            }

            return wpnrNie;
        }

        /**
         * Integer counterpart used by the UdrStruct constructor; out-of-range codes give wpnrNie.
         */
        public static TPCMWyborPartiiNaRozchodzie fromInt(int aVal) {
            switch (aVal) {
                case 0:
                    return wpnrNie;
                case 1:
                    return wpnrPokaz;
                case 2:
                    return wpnrNaZadanie;
            }
            return wpnrNie;
        }

    }
}
