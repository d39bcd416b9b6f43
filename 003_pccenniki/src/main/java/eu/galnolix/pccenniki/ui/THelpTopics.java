/*
 * Holds the help topic keys as string constants, each prefixed with "pcc_". UI code passes one of
 * these keys when it opens help; THomePage passes UPRAWNIENIA when it builds the permissions
 * editor. Only IMPORT_CEN is declared final.
 */
package eu.galnolix.pccenniki.ui;

public class THelpTopics {
    public final static String IMPORT_CEN = "pcc_import_cen";
    public static String CENNIK = "pcc_cennik";
    public static String CENNIK_DANE_OGOLNE = "pcc_cennik_dane_ogolne";
    public static String CENNIK_PRZEJMIJ = "pcc_cennik_przejmij";
    public static String CENNIK_ARCHIWUM = "pcc_cennik_archiwum";
    public static String DOSTAWCY = "pcc_dostawcy";
    public static String SKLEPY = "pcc_sklepy";
    public static String TOWARY = "pcc_towary";
    public static String UPRAWNIENIA = "pcc_uprawnienia";
    public static String ZADANIA_SYSTEMOWE = "pcc_zadania_systemowe";
    public static String CENNIK_PODSTAWOWY = "pcc_cennik_podstawowy";
    public static String CENNIK_CZASOWY = "pcc_cennik_czasowy";
    public static String PROCEDURA_INSTALACJI = "pcc_procedura_instalacji";
}
