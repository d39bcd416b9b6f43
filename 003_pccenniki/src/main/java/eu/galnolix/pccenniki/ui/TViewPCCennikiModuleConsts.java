/*
 * Lists the integer IDs of this module's views, forms and lookups, so any class implementing the
 * interface can use them unqualified. Like all interface fields, they are implicitly public static
 * final. Each value is distinct within this list. A new ID must avoid every value already used
 * here, because nothing in the language checks for duplicates.
 */
package eu.galnolix.pccenniki.ui;

import eu.galnolix.ui.IViewModuleConsts;

// ID widoków i formatek w tym module
public interface TViewPCCennikiModuleConsts extends IViewModuleConsts {

    /**
     * The three lookup IDs start at 0. The view IDs follow from 3.
     */
    int ASORT_LOOKUP_FOR_CENNIK = 0;
    int SKLEP_LOOKUP_FOR_CENNIK = 1;
    int TOWAR_LOOKUP_FOR_CENNIK = 2;
    int VIEW_ASORT_TOWARY = 3;
    int VIEW_ASORTY = 4;
    int VIEW_CENNIK_EMBEDDED = 5;
    int VIEW_CENNIK_HISTORIA_ZMIAN = 6;
    int VIEW_CENNIK_HISTORIA_ZMIAN_TOWARY = 7;
    int VIEW_CENNIKI = 8;
    
    /**
     * The IDs need not be contiguous. The list skips 11 here and 32 to 34 after
     * VIEW_SKLEPY_BEZ_CENNIKA.
     */
    int VIEW_CENNIK_PODST_OBOW_NARZ_DOST = 9;
    int VIEW_CENNIK_PODST_ASORT = 10;
    int VIEW_CENNIK_PODST_OBOW_POZ = 12;
    int VIEW_CENNIK_PODST_POZ = 13;    
    int VIEW_CENNIK_PODST_POZ_OBOW_DLA_SKLEPU = 14;
    int VIEW_CENNIK_PODST_POZ_OBOW_DLA_TOW = 15;
    int VIEW_CENNIK_PODST_POZ_ROB = 16;
    int VIEW_CENNIK_PODST_POZ_ROB_DLA_SKLEPU = 17;
    int VIEW_CENNIK_PODST_POZ_ROB_DLA_TOW = 18;
    int VIEW_CENNIK_PODST_ROB = 19;

    int VIEW_CENNIK_PODST_ROB_ASORT = 20;
    int VIEW_CENNIK_PODST_ROB_ASORT_DLA_ASORTU = 21;
    int VIEW_CENNIK_PODST_ROB_ASORT_DLA_SKLEPU = 22;
    int VIEW_CENNIK_PODST_NARZ_DOST_TMP_MAIN = 23;
    int VIEW_CENNIK_SKLEPY = 24;
    int VIEW_CENNIK_TOWARY = 25;
    
    int VIEW_CENNIK_UPR_ASORT = 26;
    int VIEW_CENNIK_UPR_SKLEP = 27;
    int VIEW_KATEGORIE = 28;
    int VIEW_KONTRAHENCI = 29;
    int VIEW_SKLEPY = 30;
    int VIEW_SKLEPY_BEZ_CENNIKA = 31;
    int VIEW_TOWARY = 35;
    int VIEW_UZYTKOWNICY = 36;
    int VIEW_WALUTY = 37;
    
    int VIEW_CENNIK_PODST_OBOW_ASORT = 38;
    
    /**
     * These four price-list views are numbered consecutively, from 39 to 42.
     */
    int VIEW_CENNIKI_OBOWIAZUJACE = 39;
    int VIEW_CENNIKI_ZATWIERDZONE = 40;    
    int VIEW_CENNIKI_W_PRZYGOTOWANIU = 41;    
    int VIEW_CENNIKI_WYCOFANE = 42;    
    
    int VIEW_CENNIK_PODST_POZ_OBOWO_DLA_SKLEPU = 43;
    int VIEW_CENNIK_PODST_POZ_OBOWO_DLA_TOW = 44;
    int VIEW_CENNIK_PODST_OBOW_ASORT_DLA_ASORTU = 45;
    int VIEW_CENNIK_PODST_OBOW_ASORT_DLA_SKLEPU = 46;
    int VIEW_CENNIK_TOWARY_POZ_EXT = 47;
    int VIEW_TOWARY_PART_LOOKUP = 48;
    int VIEW_ASORTY_PART_LOOKUP = 49;
    int VIEW_SKLEPY_PART_LOOKUP = 50;
    int VIEW_CENNIK_PODST_ASORT_DLA_SKLEPU_MAIN = 51;
    int VIEW_CENNIK_PODST_ASORT_DLA_ASORTU_MAIN = 52;
    int VIEW_CENNIK_PODST_TOW_DLA_TOW_MAIN = 53;
    int VIEW_CENNIK_PODST_TOW_DLA_SKLEPU_MAIN = 54;
    int VIEW_CENNIK_PODST_ARCH_MAIN = 55;
    int VIEW_KONTRAHENCI_LOOKUP = 56;
    int VIEW_CENNIK_IMPORT_POZ = 57;
    int VIEW_CENNIK_IMPORT = 58;
    int VIEW_CENNIK_IMPORT_FULL = 59;
    int VIEW_CENNIK_IMPORT_WERYFIKACJA = 60;
    int VIEW_CENNIK_IMPORT_WERYFIKACJA_FULL = 61;

    int VIEW_CENNIK_PARAMS = 62;    
    
    /**
     * This is currently the highest ID, so the next free value above the list is 64.
     */
    int VIEW_RAP_ZM_CEN = 63;
}
