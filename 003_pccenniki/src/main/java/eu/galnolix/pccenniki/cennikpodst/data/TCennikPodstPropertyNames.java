/*
 * Collects string property paths, one nested group per persistent type, so that query and sort
 * code can name fields of the Naglowek, TowarSklep, AsortSklep and supplier-link rows without
 * inline literals. A dotted value such as "towar.asort.nazwa" walks associations from the root
 * entity. Several groups build key paths by joining "primaryKey" with the same leaf names that the
 * matching PK group lists on its own. Every value must stay a compile-time constant: the groups
 * are inner, not static, classes, and before Java 16 those may declare static fields only as
 * constant variables.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

/**
 * Holds no state, so no instance is needed; values are read statically, as in
 * TCennikPodstPropertyNames.TowarSklep.P_TOW_NAZWA.
 */
public class TCennikPodstPropertyNames {

    /**
     * The entries ending in ".nazwisko" reach through the wlasciciel, wycofal and zatwierdzil
     * associations to a nazwisko property, while the C_ entries are bare names with no dot.
     */
    public class Naglowek {

		/*Nazwa składowej z danymi właściciela*/
        public static final String P_WLASCICIEL = "wlasciciel.nazwisko";
        /** Enum - status cennika */
        public static final String P_STATUS_AS_ENUM = "statusAsEnum";
        /*** status jako liczba*/
        public static final String P_STATUS = "status";
        /** Data utworzenia */
        public static final String P_UTWORZONY = "utworzony";
        /** Data zatwierdzenia */
        public static final String P_ZATWIERDZONY = "zatwierdzony";

        /** Nazwisko wycofującego */
        public static final String P_WYCOFAL = "wycofal.nazwisko";
        /** Nazwisko zatwierdzającego */
        public static final String P_ZATWIERDZIL = "zatwierdzil.nazwisko";
        /**
         * Uses the same wlasciciel association as P_WLASCICIEL but ends at uzId, so a filter on it
         * compares ids while P_WLASCICIEL compares the nazwisko text.
         */
        public static final String P_WLASCICIEL_ID = "wlasciciel.uzId";
        public static final String P_OPIS = "opis";
        /**
         * P_DATA_ZATW ("dataZatw") and P_ZATWIERDZONY ("zatwierdzony") are distinct strings, so
         * they address two different properties and are not aliases of one.
         */
        public static final String P_DATA_ZATW = "dataZatw";
        public static final String P_DATA_WYC = "dataWyc";
        /**
         * Although named P_CENNIK_ID, this points at cennikArchId, not at the cennikPodstId leaf
         * that the key groups below use.
         */
        public static final String P_CENNIK_ID = "cennikArchId";
        /**
         * These C_ values are single names with no association prefix, separate from the dotted
         * zatwierdzil, wycofal and wlasciciel paths above.
         */
        public static final String C_ZATW_UZID = "zatwUzId";
        public static final String C_UZID = "uzId";
        public static final String C_WYC_UZID = "wycUzId";
    }

    /**
     * Leaf names of the TowarSklep composite key; TowarSklep.P_PK_* repeats these strings after
     * "primaryKey." rather than referencing them, so renaming a key property means editing both
     * groups.
     */
    public class TowarSklepPK {
        public static final String P_CENNIKID = "cennikPodstId";
        public static final String P_SKLEPID = "sklepId";
        public static final String P_TOWID = "towId";

    }

    /**
     * Many flags and prices appear here twice, as an AsBoolean or AsEnum name beside the raw
     * property, and the poprz-prefixed block repeats many of the narz and blok names.
     */
    public class TowarSklep {
        /**
         * Each of these five AsBoolean paths has a raw counterpart further down, e.g.
         * blokZmianAsBoolean and blokZmian; pick the form whose type matches the value being
         * compared.
         */
        public static final String P_AKTYWNY_BOOL = "aktywnyAsBoolean";
        public static final String P_BLOK_DOSTAWCOW_BOOL = "blokDostawcowAsBoolean";
        public static final String P_BLOK_CENY_ZAK_BOOL = "blokCenyZakAsBoolean";
        public static final String P_BLOK_CEN_SP_BOOL = "blokCenSpAsBoolean";
        public static final String P_BLOK_ZMIAN_BOOL = "blokZmianAsBoolean";
        public static final String P_NARZ_CENA_OTW = "narzCenaOtwarta";
        public static final String P_NARZ_CENA_OTW_ENUM = "narzCenaOtwartaAsEnum";
        /**
         * Only the Zak price is listed in both Brutto and Netto form; the Det, Hurt, Noc and Dod
         * prices appear as Brutto plus a plain name such as narzCenaDet.
         */
        public static final String P_NARZ_CENA_ZAK_BRUTTO = "narzCenaZakBrutto";
        public static final String P_NARZ_CENA_ZAK_NETTO = "narzCenaZakNetto";
        public static final String P_NARZ_CENA_DET_BRUTTO = "narzCenaDetBrutto";
        public static final String P_NARZ_CENA_HURT_BRUTTO = "narzCenaHurtBrutto";
        public static final String P_NARZ_CENA_NOC_BRUTTO = "narzCenaNocBrutto";
        public static final String P_NARZ_CENA_DOD_BRUTTO = "narzCenaDodBrutto";
        public static final String P_STATUS_ZAM_ENUM = "statusZamAsEnum";
        public static final String P_STATUS_ZAM = "statusZam";
        public static final String P_DO_KIEDY_PRZYJECIE = "doKiedyPrzyjecie";
        public static final String P_AKTYWNY = "aktywny";
        public static final String P_BLOK_DOSTAWCOW = "blokDostawcow";
        public static final String P_BLOK_CENY_ZAK = "blokCenyZak";
        public static final String P_BLOK_CEN_SP = "blokCenSp";
        public static final String P_BLOK_ZMIAN = "blokZmian";
        public static final String P_NARZ_CENA_ZAK = "narzCenaZak";
        public static final String P_NARZ_CENA_DET = "narzCenaDet";
        public static final String P_NARZ_CENA_HURT = "narzCenaHurt";
        public static final String P_NARZ_CENA_NOC = "narzCenaNoc";
        public static final String P_NARZ_CENA_DOD = "narzCenaDod";
        public static final String P_ZMIANA = "zmiana";

        /**
         * P_TOWAR is the bare association; the towar.* paths below navigate through it, so a query
         * that uses any of them reaches into the towar entity.
         */
        public static final String P_TOWAR = "towar";
        /**
         * Despite the ZAK in their names, these two read towar.cenaEwNetto and towar.cenaEwBrutto,
         * properties of towar rather than the row's own narzCenaZak values.
         */
        public static final String P_TOW_CENA_ZAK_NETTO = "towar.cenaEwNetto";
        public static final String P_TOW_CENA_ZAK_BRUTTO = "towar.cenaEwBrutto";
        public static final String P_TOW_CENA_DET_BRUTTO = "towar.cenaDetBrutto";
        public static final String P_TOW_CENA_HURT_BRUTTO = "towar.cenaHurtBrutto";
        /**
         * This path reads the night gross price, so a filter or sort on it acts on
         * "cenaNocBrutto".
         */
        public static final String P_TOW_CENA_NOC_BRUTTO = "towar.cenaNocBrutto";
        /**
         * This path reads the additional gross price, "towar.cenaDodBrutto".
         */
        public static final String P_TOW_CENA_DOD_BRUTTO = "towar.cenaDodBrutto";
        /**
         * Two levels deep, towar then asort, ending at asId; P_TOW_ASORT_NAZWA walks the same
         * chain but ends at nazwa.
         */
        public static final String P_TOW_ASORT_ID = "towar.asort.asId";
        public static final String P_TOW_NAZWA = "towar.nazwa";
        public static final String P_TOW_ASORT_NAZWA = "towar.asort.nazwa";
		/*real id value*/
        public static final String P_TOW_ID = "towar.towId";
        public static final String P_TOW_KOD = "towar.kod";
        public static final String P_TOW_CKU = "towar.cku";
        /**
         * Named SWW, but the path ends at towar.indeks1.
         */
        public static final String P_TOW_SWW = "towar.indeks1";
        /**
         * A three-step path through towar and producent to nazwa.
         */
        public static final String P_PRODUCENT = "towar.producent.nazwa";

        /**
         * P_SKLEP_ID reads kontrId on the sklep association, while P_PK_SKLEPID reads sklepId
         * inside primaryKey; one goes through the association, the other through the key.
         */
        public static final String P_SKLEP = "sklep";
        public static final String P_SKLEP_NR = "sklep.nrSklepu";
        public static final String P_SKLEP_NAZWA = "sklep.nazwa";
        public static final String P_SKLEP_ID = "sklep.kontrId";
        public static final String P_SKLEP_POTW_EKSPORT = "sklep.potwEksport";

        /**
         * P_NIEZGODNOSC_AS_BOOLEAN and P_AKT_STAWKA_VAT reach through this extension association,
         * while the other akt* paths sit directly on the row.
         */
        public static final String P_POZEXT = "extension";
        public static final String P_NIEZGODNOSC_AS_BOOLEAN = "extension.niezgodnoscAsBoolean";
        public static final String P_AKT_CENA_DET_BRUTTO = "aktCenaDetBrutto";
        public static final String P_AKT_CENA_HURT_BRUTTO = "aktCenaHurtBrutto";
        public static final String P_AKT_CENA_NOC_BRUTTO = "aktCenaNocBrutto";
        public static final String P_AKT_CENA_DOD_BRUTTO = "aktCenaDodBrutto";
        public static final String P_AKT_CENA_ZAK_NETTO = "aktCenaZakNetto";
        public static final String P_AKT_CENA_ZAK_BRUTTO = "aktCenaZakBrutto";
        public static final String P_AKT_MARZA = "aktMarza";
        public static final String P_AKT_NARZUT = "aktNarzut";
        public static final String P_AKT_STAN = "aktStan";
        public static final String P_AKT_ROZCHOD = "aktRozchod";
        public static final String P_AKT_ROTACJA = "aktRotacja";
        /**
         * Named AKT, but these four values (iloscOstPZ, cenaOstPZ, dostawcaOstPZ, dataOstPZ) carry
         * no akt prefix in the path itself.
         */
        public static final String P_AKT_ILOSC_OST_PZ = "iloscOstPZ";
        public static final String P_AKT_CENA_OST_PZ = "cenaOstPZ";
        public static final String P_AKT_DOSTAWCA_OST_PZ = "dostawcaOstPZ";
        public static final String P_AKT_DATA_OST_PZ = "dataOstPZ";
        /**
         * stawkaVat on the row and extension.stawkaVat behind P_AKT_STAWKA_VAT are separate
         * properties despite sharing a leaf name.
         */
        public static final String P_STAWKA_VAT = "stawkaVat";
        public static final String P_AKT_STAWKA_VAT = "extension.stawkaVat";
        public static final String P_NARZ_DOSTAWCY = "narzDostawcy";
        public static final String P_WPROMOCJI_AS_BOOLEAN = "wPromocjiAsBoolean";

        /**
         * Built by concatenating constants, so each P_PK_* is still a compile-time constant;
         * P_PK_TOWID yields "primaryKey.towId".
         */
        public static final String P_PK = "primaryKey";
        public static final String P_PK_TOWID = P_PK + "." + "towId";
        public static final String P_PK_SKLEPID = P_PK + "." + "sklepId";
        public static final String P_PK_CENNIK_ID = P_PK + "." + "cennikPodstId";

        public static final String P_FISTOTNE_BOOL = "fIstotneAsBoolean";
        public static final String P_FCENY_BOOL = "fCenyAsBoolean";
        public static final String P_ZMODYFIKOWANY_BOOLEAN = "zmodyfikowanyAsBoolean";
        public static final String P_TYP_REKORD_AS_ENUM = "typRekordAsEnum";
        public static final String P_TOW_AKTYWNY_AS_BOOLEAN = "towAktywnyAsBoolean";
        public static final String P_SKLEP_AKTYWNY_AS_BOOLEAN = "sklepAktywnyAsBoolean";
        public static final String P_POPRZ_BLOK_CENY_ZAK = "poprzBlokCenyZak";
        public static final String P_POPRZ_BLOK_CEN_SP = "poprzBlokCenSp";
        public static final String P_POPRZ_BLOK_DOSTAWCOW = "poprzBlokDostawcow";
        public static final String P_POPRZ_BLOK_ZMIAN = "poprzBlokZmian";
        public static final String P_POPRZ_NARZ_CENA_ZAK = "poprzNarzCenaZak";
        public static final String P_POPRZ_NARZ_CENA_DET = "poprzNarzCenaDet";
        public static final String P_POPRZ_NARZ_CENA_HURT = "poprzNarzCenaHurt";
        public static final String P_POPRZ_NARZ_CENA_NOC = "poprzNarzCenaNoc";
        public static final String P_POPRZ_NARZ_CENA_DOD = "poprzNarzCenaDod";
        public static final String P_POPRZ_STATUS_ZAM_ENUM = "poprzStatusZamAsEnum";
        public static final String P_POPRZ_STATUS_ZAM = "poprzStatusZam";
        public static final String P_POPRZ_DO_KIEDY_PRZYJECIE = "poprzDoKiedyPrzyjecie";
        /**
         * These short names have no narz, akt or towar prefix and are distinct strings from the
         * price and stock paths above.
         */
        public static final String P_CENA_ZAK = "cenaZak";
        public static final String P_CENA_DET = "cenaDet";
        public static final String P_CENA_HURT = "cenaHurt";
        public static final String P_CENA_DOD = "cenaDod";
        public static final String P_CENA_NOC = "cenaNoc";
        public static final String P_STAN = "stan";
        public static final String P_STAWKA = "stawka";
        /**
         * These Netto and Brutto poprz entries sit beside the shorter poprzNarzCena* names above
         * as separate properties, just as the narz Netto and Brutto names sit beside narzCena*.
         */
        public static final String P_POPRZ_NARZ_CENA_ZAK_NETTO = "poprzNarzCenaZakNetto";
        public static final String P_POPRZ_NARZ_CENA_DET_BRUTTO = "poprzNarzCenaDetBrutto";
        public static final String P_POPRZ_NARZ_CENA_HURT_BRUTTO = "poprzNarzCenaHurtBrutto";
        public static final String P_POPRZ_NARZ_CENA_NOC_BRUTTO = "poprzNarzCenaNocBrutto";
        public static final String P_POPRZ_NARZ_CENA_DOD_BRUTTO = "poprzNarzCenaDodBrutto";
        public static final String P_POPRZ_NARZ_CENA_OTW = "poprzNarzCenaOtwarta";
        public static final String P_POPRZ_NARZ_CENA_OTW_AS_ENUM = "poprzNarzCenaOtwartaAsEnum";
        public static final String P_POPRZ_AKTYWNY = "poprzAktywny";

		/*Data przejecia*/
        public static final String P_DATA_PRZEJECIA = "przejData";
        /**
         * P_UZYTKOWNIK_NAZWISKO and P_UZ_ID are built from P_UZYTKOWNIK, so renaming the
         * association moves both derived paths ("uzytkownik.nazwisko", "uzytkownik.uzId").
         */
        public static final String P_UZYTKOWNIK = "uzytkownik";
        public static final String P_UZYTKOWNIK_NAZWISKO = P_UZYTKOWNIK + ".nazwisko";
        public static final String P_UZ_ID = P_UZYTKOWNIK + "." + "uzId";
        public static final String CENTRALA = "centrala";
        public static final String REPLIKACJA_STATUSZAM = "replStatusZam"; //pola dla replikacji

    }

    /**
     * Five key leaf names; TowarSklepNarzDost builds primaryKey paths for four of them, and its
     * supplier path P_DOST_ID uses the kontrId leaf.
     */
    public class TowarSklepNarzDostPK {
        public static final String P_CENNIK_ID = "cennikPodstId";
        public static final String P_SKLEP_ID = "sklepId";
        public static final String P_TOW_ID = "towId";
        public static final String P_KONTR_ID = "kontrId";
        public static final String P_UZ_ID = "uzId";
    }

    /**
     * P_CENNIK_ID here is "primaryKey.cennikPodstId", while TowarSklepNarzDostPK.P_CENNIK_ID is
     * the bare leaf, so two constants with the same simple name hold different strings.
     */
    public class TowarSklepNarzDost {
        public static final String P_PK = "primaryKey";
        public static final String P_CENNIK_ID = P_PK + ".cennikPodstId";
        public static final String P_SKLEP_ID = P_PK + ".sklepId";
        public static final String P_TOW_ID = P_PK + ".towId";
        public static final String P_DOST_ID = P_PK + ".kontrId";

        public static final String P_SKLEP = "sklep";
        public static final String P_SKLEP_NAZWA = "sklep.nazwa";
        public static final String P_SKLEP_MIASTO = "sklep.miasto";
        public static final String P_SKLEP_NR = "sklep.nrSklepu";

        public static final String P_DOST = "dostawca";
        public static final String P_DOST_NAZWA = "dostawca.nazwa";
        public static final String P_DOST_MIASTO = "dostawca.miasto";
        public static final String P_DOST_SKROT = "dostawca.skrot";
        public static final String P_DOST_ULICA = "dostawca.ulica";
        public static final String P_DOST_NIP = "dostawca.nip";

        public static final String P_TOW = "towar";
        public static final String P_TOW_NAZWA = "towar.nazwa";
        public static final String P_TOW_ASORT_NAZWA = "towar.asort.nazwa";
        public static final String P_TOW_ASORT_ID = "towar.asort.asId";

        /**
         * Protected, so outside this package these bare names are reachable only from subclasses
         * of this nested class.
         */
        protected static final String C_TOW_ID = "towId";
        protected static final String C_SKLEP_ID = "sklepId";
        protected static final String C_KONTR_ID = "kontrId";
    }

    /**
     * Key leaves for AsortSklep, matching the strings that AsortSklep combines with "primaryKey".
     */
    public class AsortSklepPK {
        public static final String P_CENNIKID = "cennikPodstId";
        public static final String P_SKLEPID = "sklepId";
        public static final String P_ASID = "asId";

    }

    /**
     * This group builds its key paths from its own C_SKLEPID and C_ASID, so changing either C_
     * value also moves P_PK_SKLEPID or P_PK_ASID.
     */
    public class AsortSklep {

        public static final String C_SKLEPID = "sklepId";
        public static final String C_ASID = "asId";
        public static final String P_PK = "primaryKey";
        public static final String P_PK_SKLEPID = P_PK + "." + C_SKLEPID;
        public static final String P_PK_ASID = P_PK + "." + C_ASID;
        public static final String C_UZ_ID = "uzId";

        public static final String P_CORE = "core";
        public static final String P_ASORT = "asort";
        public static final String P_ASORT_NAZWA = P_ASORT + ".nazwa";
        public static final String P_ASORT_ASID = P_ASORT + "." + "asId";
        /**
         * Three steps: asort, then parent, then parentAsId.
         */
        public static final String P_ASORT_PARENTID = P_ASORT + ".parent.parentAsId";

        public static final String P_SKLEP = "sklep";
        public static final String P_SKLEP_NAZWA = P_SKLEP + ".nazwa";
        public static final String P_SKLEP_NR = P_SKLEP + ".nrSklepu";
        public static final String P_SKLEP_MIASTO = P_SKLEP + ".miasto";
        public static final String P_SKLEP_ULICA = P_SKLEP + ".ulica";
        public static final String P_SKLEP_SKROT = P_SKLEP + ".skrot";
        public static final String P_SKLEP_ID = P_SKLEP + "." + "kontrId";

        public static final String P_NARZ_DOSTAWCY = "narzDostawcy";
        /**
         * Each Odp entry sits beside a plain and often an AsBoolean or AsEnum form of the same
         * base name, e.g. aktywnyOdp, aktywny and aktywnyAsBoolean.
         */
        public static final String P_BLOK_DOSTAWCOW_ODP = "blokDostawcowOdp";
        public static final String P_BLOK_CENY_ZAK_ODP = "blokCenyZakOdp";
        public static final String P_BLOK_ZMIAN_ODP = "blokZmianOdp";
        public static final String P_BLOK_CEN_SP_ODP = "blokCenSpOdp";
        public static final String P_AKTYWNY_ODP = "aktywnyOdp";
        public static final String P_NARZ_CENA_OTWARTA_ODP = "narzCenaOtwartaOdp";
        public static final String P_NARZ_CENA_OTWARTA_ENUM = "narzCenaOtwartaAsEnum";
        public static final String P_NARZ_CENA_OTWARTA = "narzCenaOtwarta";
        public static final String P_STATUS_ZAM_ENUM_ODP = "statusZamAsEnumOdp";
        public static final String P_STATUS_ZAM_ENUM = "statusZamAsEnum";
        public static final String P_STATUS_ZAM = "statusZam";
        public static final String P_DO_KIEDY_PRZYJECIE_ODP = "doKiedyPrzyjecieOdp";
        public static final String P_DO_KIEDY_PRZYJECIE = "doKiedyPrzyjecie";
        public static final String P_AKTYWNY_BOOL = "aktywnyAsBoolean";
        public static final String P_AKTYWNY = "aktywny";
        public static final String P_BLOK_DOSTAWCOW_BOOL = "blokDostawcowAsBoolean";
        public static final String P_BLOK_DOSTAWCOW = "blokDostawcow";
        public static final String P_BLOK_CENY_ZAK_BOOL = "blokCenyZakAsBoolean";
        public static final String P_BLOK_CENY_ZAK = "blokCenyZak";
        public static final String P_BLOK_ZMIAN_BOOL = "blokZmianAsBoolean";
        public static final String P_BLOK_ZMIAN = "blokZmian";
        public static final String P_BLOK_CEN_SP_BOOL = "blokCenSpAsBoolean";
        public static final String P_BLOK_CEN_SP = "blokCenSp";
        public static final String P_TYP_REKORD_AS_ENUM = "typRekordAsEnum";

        public static final String P_UZYTKOWNIK = "uzytkownik";
        public static final String P_UZYTKOWNIK_NAZWISKO = P_UZYTKOWNIK + ".nazwisko";
        public static final String P_DATA_PRZEJECIA = "przejData";
        public static final String P_SKLEP_AKTYWNY_AS_BOOLEAN = "sklepAktywnyAsBoolean";
        public static final String P_TYP_MOZLIWOSCI = "typMozliwosci";

    }

    /**
     * Five key leaves; AsortSklepNarzDost builds primaryKey paths for cennikPodstId, sklepId, asId
     * and kontrId.
     */
    public class AsortSklepNarzDostPK {
        public static final String P_CENNIK_ID = "cennikPodstId";
        public static final String P_SKLEP_ID = "sklepId";
        public static final String P_AS_ID = "asId";
        public static final String P_KONTR_ID = "kontrId";
        public static final String P_UZ_ID = "uzId";
    }

    public class AsortSklepNarzDost {
        public static final String P_PK = "primaryKey";
        public static final String P_PK_CENNIK_ID = P_PK + ".cennikPodstId";
        public static final String P_PK_SKLEP_ID = P_PK + ".sklepId";
        public static final String P_PKAS_ID = P_PK + ".asId";
        public static final String P_PK_DOST_ID = P_PK + ".kontrId";


        public static final String P_SKLEP = "sklep";
        public static final String P_SKLEP_NAZWA = "sklep.nazwa";
        public static final String P_SKLEP_MIASTO = "sklep.miasto";
        public static final String P_SKLEP_NR = "sklep.nrSklepu";

        public static final String P_DOST = "dostawca";
        public static final String P_DOST_NAZWA = "dostawca.nazwa";
        public static final String P_DOST_MIASTO = "dostawca.miasto";
        public static final String P_DOST_SKROT = "dostawca.skrot";
        public static final String P_DOST_ULICA = "dostawca.ulica";
        public static final String P_DOST_NIP = "dostawca.nip";

        public static final String P_ASORT = "asort";
        public static final String P_ASORT_NAZWA = "asort.nazwa";

        /**
         * Protected like the matching TowarSklepNarzDost names, so outside this package only
         * subclasses reach them.
         */
        protected static final String C_AS_ID = "asId";
        protected static final String C_SKLEP_ID = "sklepId";
        protected static final String C_KONTR_ID = "kontrId";
    }

    /**
     * Its key paths cover only cennikPodstId and kontrId under primaryKey, with no sklepId, towId
     * or asId part; the dostawca paths repeat those of the NarzDost groups.
     */
    public class TmpNarzDost {
        public static final String P_PK = "primaryKey";
        public static final String P_CENNIK_ID = P_PK + ".cennikPodstId";
        public static final String P_DOST_ID = P_PK + ".kontrId";


        public static final String P_DOST = "dostawca";
        public static final String P_DOST_NAZWA = "dostawca.nazwa";
        public static final String P_DOST_MIASTO = "dostawca.miasto";
        public static final String P_DOST_SKROT = "dostawca.skrot";
        public static final String P_DOST_ULICA = "dostawca.ulica";
        public static final String P_DOST_NIP = "dostawca.nip";
    }
}
