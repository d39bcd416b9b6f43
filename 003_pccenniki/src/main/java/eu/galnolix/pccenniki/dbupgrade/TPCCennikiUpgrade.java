/*
 * Builds the ordered list of database upgrade steps for this module: each step pairs a short
 * version number with SQL text that getScriptFromFiles produces from script files under the
 * scripts root. The constants below hold each file's path relative to that root, mostly as a uNN/
 * folder plus a file name. The only method, getDefinedUpgrades, joins getRealPathToScripts() to
 * those relative paths and wraps the result in one TUpgradeDescription per version, in ascending
 * order from 20201 to 20293. Some steps give alternative script lists in the second or third
 * constructor argument, built from files whose names end in PCM7 or MYSQL.
 */
package eu.galnolix.pccenniki.dbupgrade;

import eu.galnolix.pcmdb.upgrade.TAbstractUpgrade;
import eu.galnolix.pcmdb.upgrade.TUpgradeDescription;

/**
 * klasa obsługująca operację aktualizacji bazy na bieżącą wersje
 *
 *
 */
public class TPCCennikiUpgrade extends TAbstractUpgrade {

    /**
     * Folder prefix shared by the five 20201 scripts below; it ends with a slash so the file name
     * can be appended directly.
     */
    private static final String UPGRADE01 = "u01/";
    /**
     * Runs first in both 20201 lists, in the first and in the second constructor argument.
     */
    private static final String TABLES_01 = UPGRADE01 + "01pccenniki_tab.sql";
    /**
     * Second file of the first 20201 list; the second list uses PROCEDURES_01_PCM7 in this
     * position instead.
     */
    private static final String PROCEDURES_01 = UPGRADE01 + "02pccenniki_proc.sql";
    /**
     * Replaces PROCEDURES_01 in the second 20201 list, keeping the order tables, procedures,
     * triggers, changes.
     */
    private static final String PROCEDURES_01_PCM7 = UPGRADE01 + "02pccenniki_procPCM7.sql";
    /**
     * Third file in both 20201 lists, after the procedures.
     */
    private static final String TRIGGERS_01 = UPGRADE01 + "03pccenniki_triggers.sql";
    /**
     * Last of the four files in the first 20201 list.
     */
    private static final String OTHERS_01 = UPGRADE01 + "04pccenniki_zmiany.sql";
    /**
     * Takes the place of OTHERS_01 in the second 20201 list, where it is fourth of five.
     */
    private static final String OTHERS_01_PCM7 = UPGRADE01 + "04pccenniki_zmianyPCM7.sql";
    /**
     * Appears only in the second 20201 list, as its fifth and last file, so the two 20201 lists
     * differ in length (four against five).
     */
    private static final String AKTYWNY_W_SKLEP_FLAGI_01 = UPGRADE01 + "20201aktywny_w_sklepflagi.sql";
    /**
     * Folder prefix for the three 20202 scripts.
     */
    private static final String UPGRADE02 = "u02/";
    /**
     * First file of the first 20202 list.
     */
    private static final String TABLES_02 = UPGRADE02 + "20202upgrade.sql";
    /**
     * First file of the second 20202 list, in place of TABLES_02; the other two files are shared
     * by both lists.
     */
    private static final String TABLES_02_PCM7 = UPGRADE02 + "20202upgradePCM7.sql";
    /**
     * Shared by both 20202 lists, in second position; here triggers come before procedures, the
     * opposite order to 20201.
     */
    private static final String TRIGGERS_02 = UPGRADE02 + "20202upgrade_triggers.sql";
    /**
     * Last file of both 20202 lists.
     */
    private static final String PROCEDURES_02 = UPGRADE02 + "20202upgrade_proc.sql";
    /**
     * From here on single-file steps store folder and file name in one constant; this one is the
     * sole script of 20203.
     */
    private static final String UPGRADE03 = "u03/" + "20203import.sql";
    /**
     * Sole script of 20204; for the single-file steps up to 20217 the version is 20200 plus the
     * folder number, so u04 runs at 20204.
     */
    private static final String UPGRADE04 = "u04/" + "20204inx.sql";
    /**
     * Sole script of 20205 (20200 + 5).
     */
    private static final String UPGRADE05 = "u05/" + "20205tow_update_trigger.sql";
    /**
     * Sole script of 20206.
     */
    private static final String UPGRADE06 = "u06/" + "20206importupdate.sql";
    /**
     * Sole script of 20207.
     */
    private static final String UPGRADE07 = "u07/" + "spid.sql";
    /**
     * Sole script of 20208; the same file name towarview.sql reappears in folder u68 as
     * UPGRADE_68, a separate file because the folder differs.
     */
    private static final String UPGRADE08 = "u08/" + "towarview.sql";
    /**
     * Sole script of 20209.
     */
    private static final String UPGRADE09 = "u09/" + "towarview_zm01.sql";
    /**
     * Sole script of 20210.
     */
    private static final String UPGRADE10 = "u10/" + "20210import_formaty.sql";
    /**
     * Sole script of 20211.
     */
    private static final String UPGRADE11 = "u11/" + "20211triggers_all.sql";
    /**
     * Sole script of 20212.
     */
    private static final String UPGRADE12 = "u12/" + "20212podst_tow_asort_aktywny_status.sql";
    /**
     * Sole script of 20213.
     */
    private static final String UPGRADE13 = "u13/" + "20213obs_cenn_czas.sql";
    /**
     * Sole script of 20214.
     */
    private static final String UPGRADE14 = "u14/" + "20214opt_proc_dostawy.sql";
    /**
     * Sole script of 20215.
     */
    private static final String UPGRADE15 = "u15/" + "20215narz_dost_trigger_poz_ext_view.sql";
    /**
     * Sole script of 20216.
     */
    private static final String UPGRADE16 = "u16/" + "modul_konfig_napr.sql";
    /**
     * Sole script of 20217.
     */
    private static final String UPGRADE17 = "u17/" + "20217import_tow_id.sql";
    /**
     * Folder prefix for the two 20218 scripts.
     */
    private static final String UPGRADE18 = "u18/";
    /**
     * First file of 20218.
     */
    private static final String PROCEDURES_18 = UPGRADE18 + "procedures_18.sql";
    /**
     * Second file of 20218, after the procedures.
     */
    private static final String TRIGGERS_18 = UPGRADE18 + "triggers_18.sql";
    /**
     * Sole script of 20219.
     */
    private static final String UPGRADE19 = "u19/" + "cennik_import_cols.sql";
    /**
     * Sole script of 20220, and also the first of two files at 20236, so a change to this file
     * affects both entries.
     */
    private static final String UPGRADE20 = "u20/" + "cennik_import.sql";
    /**
     * Folder prefix for the four 20221 scripts.
     */
    private static final String UPGRADE21 = "u21/";
    /**
     * First file of 20221.
     */
    private static final String TABLES_21 = UPGRADE21 + "tables_21.sql";
    /**
     * Second file of 20221, after the tables.
     */
    private static final String PROCEDURES_21 = UPGRADE21 + "procedures_21.sql";
    /**
     * Third file of 20221, after the procedures.
     */
    private static final String VIEWS_21 = UPGRADE21 + "views_21.sql";
    /**
     * Fourth and last file of 20221.
     */
    private static final String TRIGGERS_21 = UPGRADE21 + "triggers_21.sql";
    /**
     * Folder prefix for the 20222 scripts, including the variant trigger file.
     */
    private static final String UPGRADE22 = "u22/";
    /**
     * First file of both 20222 lists.
     */
    private static final String TABLES_22 = UPGRADE22 + "tables_22.sql";
    /**
     * Second file of the first 20222 list.
     */
    private static final String TRIGGERS_22 = UPGRADE22 + "triggers_22.sql";
    /**
     * Second file of the second 20222 list, in place of TRIGGERS_22.
     */
    private static final String TRIGGERS_22_PCM7 = UPGRADE22 + "triggers_22PCM7.sql";
    /**
     * Folder prefix for the 20223 script.
     */
    private static final String UPGRADE23 = "u23/";
    /**
     * Sole script of 20223.
     */
    private static final String TABLES_23 = UPGRADE23 + "tables_23.sql";
    /**
     * Folder prefix for three of the four 20224 files; the fourth, the literal "sklepy_klas.sql"
     * listed second in that step, has no folder prefix and is resolved directly under the scripts
     * root.
     */
    private static final String UPGRADE24 = "u24/";
    /**
     * First file of 20224; the path is used exactly as written, file name and folder included.
     */
    private static final String INDEKSY_24 = UPGRADE24 + "indeksy_30.sql";
    /**
     * Third file of 20224, after the unprefixed "sklepy_klas.sql".
     */
    private static final String TOWAR_VIEW_ZM_24 = UPGRADE24 + "towar_view_zm.sql";
    /**
     * Fourth and last file of 20224; unlike its neighbours its name carries no _24 suffix.
     */
    private static final String RAP_ZM_CEN = UPGRADE24 + "rap_zm_cen.sql";
    /**
     * Sole script of 20225.
     */
    private static final String UPGRADE25 = "u25/" + "rap_zm_cen2.sql";
    /**
     * Sole script of 20226.
     */
    private static final String UPGRADE26 = "u26/" + "przejm_silowe_param.sql";
    /**
     * Sole script of 20227.
     */
    private static final String UPGRADE27 = "u27/" + "cennik_podst_tow_triggers.sql";
    /**
     * Folder prefix for the two 20228 scripts.
     */
    private static final String UPGRADE28 = "u28/";
    /**
     * First file of 20228.
     */
    private static final String OKRES_OPOZ_28 = UPGRADE28 + "okres_opoz_bledy_na_sk.sql";
    /**
     * Second file of 20228.
     */
    private static final String SKLEP_TOWAR_VIEW_28 = UPGRADE28 + "sklep_towar_view.sql";
    /**
     * First of the two 20229 files.
     */
    private static final String UPGRADE_29 = "u29/" + "narz_dost_zmiany.sql";
    /**
     * Second file of 20229; it repeats the literal "u29/" rather than sharing a prefix constant,
     * so moving the folder means editing both this line and UPGRADE_29.
     */
    private static final String TAB_PARAM_29 = "u29/" + "tab_param.sql";
    /**
     * Sole script of 20230.
     */
    private static final String UPGRADE30 = "u30/" + "proc_daneZPZ.sql";
    /**
     * Folder prefix for the two 20231 scripts.
     */
    private static final String UPGRADE31 = "u31/";
    /**
     * First file of 20231.
     */
    private static final String UPGRADE31_PARAM = UPGRADE31 + "narzdostparam.sql";
    /**
     * Second file of 20231, after the parameter script.
     */
    private static final String UPGRADE31_INX = UPGRADE31 + "inx_cennikpozext.sql";
    /**
     * Sole script of 20232.
     */
    private static final String UPGRADE_32 = "u32/" + "cennik_import_nr.sql";
    /**
     * Sole file of the first 20233 list.
     */
    private static final String UPGRADE_33 = "u33/" + "daneZPZ.sql";
    /**
     * Sole file of the second 20233 list, written as one literal with its folder.
     */
    private static final String UPGRADE_33_PCM7 = "u33/daneZPZPCM7.sql";
    /**
     * Folder prefix for the three 20234 scripts.
     */
    private static final String UPGRADE_34 = "u34/";
    /**
     * First file of 20234.
     */
    private static final String UPGRADE_34_CENNIK_CZAS = UPGRADE_34 + "vat_cennikczas.sql";
    /**
     * Second file of 20234.
     */
    private static final String UPGRADE_34_CENNIK_PODST = UPGRADE_34 + "vat_cennik_podst.sql";
    /**
     * Third file of 20234; a file with the same name in folder u42 forms
     * UPGRADE_42_CENNIK_PODST_EXT, a separate path.
     */
    private static final String UPGRADE_34_CENNIK_PODST_EXT = UPGRADE_34 + "vat_cennik_podst_ext.sql";
    /**
     * Sole script of both 20235 and 20237; the same path is listed at both versions, so edits to
     * this file change both steps.
     */
    private static final String UPGRADE_35 = "u35/" + "error_detail.sql";
    /**
     * Second file of 20236, run after UPGRADE20.
     */
    private static final String UPGRADE_36 = "u36/" + "sklep_param_change_trigger.sql";
    /**
     * First file of both 20238 and 20239, each of which lists this file and then
     * UPGRADE_37_FISTOTNE in the same order.
     */
    private static final String UPGRADE_37_FCENY = "u37/" + "FCenyUpdate.sql";
    /**
     * Second file of both 20238 and 20239.
     */
    private static final String UPGRADE_37_FISTOTNE = "u37/" + "FIstotneUpdate.sql";
    /**
     * Sole script of 20240; same file name as UPGRADE_37_FISTOTNE but in folder u40, so it is a
     * different path.
     */
    private static final String UPGRADE_40_FISTOTNE = "u40/" + "FIstotneUpdate.sql";
    /**
     * Sole script of 20241.
     */
    private static final String UPGRADE_41_TRIGGERS = "u41/" + "triggers_41.sql";
    /**
     * Sole script of 20242.
     */
    private static final String UPGRADE_42_CENNIK_PODST_EXT = "u42/" + "vat_cennik_podst_ext.sql";
    /**
     * Sole script of 20243.
     */
    private static final String UPGRADE_43_TRIGGERS = "u43/" + "triggers_43.sql";
    /**
     * Sole script of 20244.
     */
    private static final String UPGRADE_44_TRIGGERS = "u44/" + "triggers_44.sql";
    /**
     * Sole script of 20245.
     */
    private static final String UPGRADE_45_CENNIK = "u45/" + "alterCennik.sql";
    /**
     * Sole script of 20246, although it lives in folder u45; find a step by its array entry rather
     * than its folder number.
     */
    private static final String UPGRADE_45_CENNIK_PODST = "u45/" + "alterCennikPodst.sql";
    /**
     * Sole file of the first 20247 list.
     */
    private static final String UPGRADE_47 = "u47/drop_status_trigger.sql";
    /**
     * Sole file of the second 20247 list.
     */
    private static final String UPGRADE_47_PCM7 = "u47/drop_status_triggerPCM7.sql";
    /**
     * Sole script of 20248.
     */
    private static final String UPGRADE_48 = "u48/views_48.sql";
    /**
     * Sole script of 20250; although declared first here, it runs one version after
     * UPGRADE_49_ASORTTRIGGER.
     */
    private static final String UPGRADE_49_RAPPARAM = "u49/deleteFromRapParam.sql";
    /**
     * Sole script of 20249, so it runs before UPGRADE_49_RAPPARAM.
     */
    private static final String UPGRADE_49_ASORTTRIGGER = "u49/updateAsort200.sql";
    /**
     * Sole script of 20251; from 20249 to 20256 the version is one above the folder number, for
     * example u50 runs at 20251.
     */
    private static final String UPGRADE_50 = "u50/rapparam_autoprzydzial.sql";
    /**
     * Sole script of 20252.
     */
    private static final String UPGRADE_51 = "u51/alter_CennikPodstPozExt.sql";
    /**
     * Sole script of 20253.
     */
    private static final String UPGRADE_52 = "u52/" + "setTypAplikacjiNull.sql";
    /**
     * Sole script of 20254.
     */
    private static final String UPGRADE_53 = "u53/" + "setWyzwalanieInMissingTowarTask.sql";
    /**
     * Sole script of 20255.
     */
    private static final String UPGRADE_54 = "u54/alterRapZmCen.sql";
    /**
     * Sole script of 20256.
     */
    private static final String UPGRADE_55 = "u55/alterCennikImport.sql";
    /**
     * Sole file of the first 20257 list; from here the version again equals 20200 plus the folder
     * number.
     */
    private static final String UPGRADE_57 = "u57/cpext_rotacja.sql";
    /**
     * Sole file of the second 20257 list.
     */
    private static final String UPGRADE_57_PCM7 = "u57/cpext_rotacjaPCM7.sql";
    /**
     * Sole script of 20258.
     */
    private static final String UPGRADE_58 = "u58/paramOkresRotacji.sql";
    /**
     * Sole script of 20259.
     */
    private static final String UPGRADE_59 = "u59/addMissingParameters.sql";
    /**
     * Sole script of 20260.
     */
    private static final String UPGRADE_60 = "u60/addAllMissingParameters.sql";
    /**
     * Sole script of 20261.
     */
    private static final String UPGRADE_61 = "u61/recreateDBViews.sql";
    /**
     * Sole file of the first 20262 list.
     */
    private static final String UPGRADE_62 = "u62/u62.sql";
    /**
     * Sole file of the second 20262 list.
     */
    private static final String UPGRADE_62_PCM7 = "u62/u62PCM7.sql";
    /**
     * Sole script of 20263.
     */
    private static final String UPGRADE_63 = "u63/u63.sql";
    /**
     * Sole script of 20264.
     */
    private static final String UPGRADE_64 = "u64/u64.sql";
    /**
     * Sole script of 20265.
     */
    private static final String UPGRADE_65 = "u65/u65.sql";
    /**
     * Sole script of 20266.
     */
    private static final String UPGRADE_66 = "u66/cennikindex.sql";
    /**
     * Sole script of 20267.
     */
    private static final String UPGRADE_67 = "u67/import_ps.sql";
    /**
     * Sole script of 20268.
     */
    private static final String UPGRADE_68 = "u68/towarview.sql";
    /**
     * First file of 20269.
     */
    private static final String UPGRADE_69_TAB = "u69/cennikarchtab.sql";
    /**
     * Declared before UPGRADE_69_TRIG but listed after it, so at 20269 it runs third and last,
     * once the table and trigger scripts are in place.
     */
    private static final String UPGRADE_69_INIT = "u69/cennikarchinit.sql";
    /**
     * Second file of 20269, between the table script and the init script.
     */
    private static final String UPGRADE_69_TRIG = "u69/cennikpodsttrigg.sql";
    /**
     * Sole script of 20270.
     */
    private static final String UPGRADE_70 = "u70/tasklogindeks.sql";
    /**
     * Sole script of 20271.
     */
    private static final String UPGRADE_71 = "u71/cennikindeksy.sql";
    /**
     * Sole script of 20272.
     */
    private static final String UPGRADE_72 = "u72/dostawcainx.sql";
    /**
     * Sole script of 20273.
     */
    private static final String UPGRADE_73 = "u73/upr_params.sql";
    /**
     * Sole script of 20274.
     */
    private static final String UPGRADE_74 = "u74/auxtextfilter.sql";
    /**
     * Sole script of 20275.
     */
    private static final String UPGRADE_75 = "u75/nowyasortps.sql";
    /**
     * Sole script of 20276.
     */
    private static final String UPGRADE_76 = "u76/TowDoLikwidacji.sql";
    /**
     * Sole script of 20277.
     */
    private static final String UPGRADE_77 = "u77/CennikImportFormatNarzDost.sql";
    /**
     * Sole script of 20278.
     */
    private static final String UPGRADE_78 = "u78/CennikImportPozUpdate.sql";
    /**
     * Sole script of 20279.
     */
    private static final String UPGRADE_79 = "u79/CennikImportFormatNarzDostDomyslny.sql";
    /**
     * Sole script of 20280.
     */
    private static final String UPGRADE_80 = "u80/udf_GetNumeric.sql";
    /**
     * Sole script of 20281.
     */
    private static final String UPGRADE_81 = "u81/narzut.sql";
    /**
     * At 20282 this one file is passed as both the first and the third constructor argument; the
     * second argument is null.
     */
    private static final String UPGRADE_82 = "u82/rename_task.sql";
    /**
     * First argument of 20283; its _MYSQL counterpart below is the third argument.
     */
    private static final String UPGRADE_83 = "u83/CennikArchParams.sql";
    /**
     * Third argument of 20283.
     */
    private static final String UPGRADE_83_MYSQL = "u83/CennikArchParams_MYSQL.sql";
    /**
     * First argument of 20284.
     */
    private static final String UPGRADE_84 = "u84/insert_into_rapparam.sql";
    /**
     * Third argument of 20284.
     */
    private static final String UPGRADE_84_MYSQL = "u84/insert_into_rapparam_MYSQL.sql";
    /**
     * First argument of 20285.
     */
    private static final String UPGRADE_85 = "u85/createCennikTowPrzydzial.sql";
    /**
     * Third argument of 20285.
     */
    private static final String UPGRADE_85_MYSQL = "u85/createCennikTowPrzydzial_MYSQL.sql";
    /**
     * First argument of 20286; this pair uses hyphens, and its alternative ends in -mysql rather
     * than _MYSQL.
     */
    private static final String UPGRADE_86 = "u86/cenniki-statuszam.sql";
    /**
     * Third argument of 20286.
     */
    private static final String UPGRADE_86_MYSQL = "u86/cenniki-statuszam-mysql.sql";
    /**
     * First file of 20287.
     */
    private static final String UPGRADE_87_TR = "u87/cennikpodst-triggers.sql";
    /**
     * Second file of 20287, run after the trigger script.
     */
    private static final String UPGRADE_87_UPD = "u87/cennikasort-update.sql";
    /**
     * Sole script of 20288.
     */
    private static final String UPGRADE_88_TAB = "u88/cennikimport-altertab.sql";
    /**
     * Sole script of 20289.
     */
    private static final String UPGRADE_89_TAB = "u89/cenniktowext-datapz.sql";
    /**
     * Sole script of 20290.
     */
    private static final String UPGRADE_90_OMNIBUS = "u90/cenniktowar-omnibus.sql";
    /**
     * Sole script of 20291; the two later steps, 20292 and 20293, use inline file names with no
     * constant and no folder prefix.
     */
    private static final String UPGRADE_91_NEW_PARAMS = "u91/newparams.sql";

    /**
     * konstruktor
     *
     * @param rootFolder katalog główny
     */
    public TPCCennikiUpgrade(String rootFolder) {
        // Passes the root folder straight to the base class; this class adds no state of its own,
        // and every path it builds later comes from getRealPathToScripts().
        super(rootFolder);
    }

    /**
     * Funkcja zwracajaca listę ewolucji bazy
     *
     * @return lista ewolucji
     */
    public TUpgradeDescription[] getDefinedUpgrades() { //NOI18N
        // Each element holds a short version, a script built from a list of paths, and three
        // further arguments. The second argument is set only at 20201, 20202, 20222, 20233, 20247,
        // 20257 and 20262, always from PCM7 files. The third is set only from 20282 to 20286, and
        // the fourth is null in every entry. Each path is getRealPathToScripts() joined to a
        // relative name with no separator added, so for root R the first file of 20201 is R +
        // "u01/01pccenniki_tab.sql". The array initializer runs left to right, so
        // getScriptFromFiles is called in version order, and any exception leaves the method at
        // once.
        TUpgradeDescription[] upgrades = new TUpgradeDescription[]{
            new TUpgradeDescription((short) 20201,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_01,
                        getRealPathToScripts() + PROCEDURES_01,
                        getRealPathToScripts() + TRIGGERS_01,
                        getRealPathToScripts() + OTHERS_01}),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_01,
                        getRealPathToScripts() + PROCEDURES_01_PCM7,
                        getRealPathToScripts() + TRIGGERS_01, 
                        getRealPathToScripts() + OTHERS_01_PCM7,
                        getRealPathToScripts() + AKTYWNY_W_SKLEP_FLAGI_01}),
                    null, null), //NOI18N
            new TUpgradeDescription((short) 20202,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_02,
                        getRealPathToScripts() + TRIGGERS_02,
                        getRealPathToScripts() + PROCEDURES_02}),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_02_PCM7,
                        getRealPathToScripts() + TRIGGERS_02,
                        getRealPathToScripts() + PROCEDURES_02}),
                    null, null),
            new TUpgradeDescription((short) 20203,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE03}),
                    null, null, null),
            new TUpgradeDescription((short) 20204,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE04}),
                    null, null, null),
            new TUpgradeDescription((short) 20205,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE05}),
                    null, null, null),
            new TUpgradeDescription((short) 20206,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE06}),
                    null, null, null),
            new TUpgradeDescription((short) 20207,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE07}),
                    null, null, null),
            new TUpgradeDescription((short) 20208,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE08}),
                    null, null, null),
            new TUpgradeDescription((short) 20209,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE09}),
                    null, null, null),
            new TUpgradeDescription((short) 20210,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE10}),
                    null, null, null),
            new TUpgradeDescription((short) 20211,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE11}),
                    null, null, null),
            new TUpgradeDescription((short) 20212,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE12}),
                    null, null, null),
            new TUpgradeDescription((short) 20213,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE13}),
                    null, null, null),
            new TUpgradeDescription((short) 20214,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE14}),
                    null, null, null),
            new TUpgradeDescription((short) 20215,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE15}),
                    null, null, null),
            new TUpgradeDescription((short) 20216,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE16}),
                    null, null, null),
            new TUpgradeDescription((short) 20217,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE17}),
                    null, null, null),
            new TUpgradeDescription((short) 20218,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + PROCEDURES_18,
                        getRealPathToScripts() + TRIGGERS_18}),
                    null, null, null),
            new TUpgradeDescription((short) 20219,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE19}),
                    null, null, null),
            new TUpgradeDescription((short) 20220,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE20}),
                    null, null, null),
            new TUpgradeDescription((short) 20221,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_21,
                        getRealPathToScripts() + PROCEDURES_21,
                        getRealPathToScripts() + VIEWS_21,
                        getRealPathToScripts() + TRIGGERS_21}),
                    null, null, null),
            new TUpgradeDescription((short) 20222,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_22,
                        getRealPathToScripts() + TRIGGERS_22
                    }),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_22,
                        getRealPathToScripts() + TRIGGERS_22_PCM7
                    }),
                    null, null),
            new TUpgradeDescription((short) 20223,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + TABLES_23}),
                    null, null, null),
            new TUpgradeDescription((short) 20224,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + INDEKSY_24,
                        getRealPathToScripts() + "sklepy_klas.sql",
                        getRealPathToScripts() + TOWAR_VIEW_ZM_24,
                        getRealPathToScripts() + RAP_ZM_CEN}),
                    null, null, null),
            new TUpgradeDescription((short) 20225,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE25}),
                    null, null, null),
            new TUpgradeDescription((short) 20226,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE26}),
                    null, null, null),
            new TUpgradeDescription((short) 20227,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE27}),
                    null, null, null),
            new TUpgradeDescription((short) 20228,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + OKRES_OPOZ_28,
                        getRealPathToScripts() + SKLEP_TOWAR_VIEW_28
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20229,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_29,
                        getRealPathToScripts() + TAB_PARAM_29
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20230,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE30
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20231,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE31_PARAM,
                        getRealPathToScripts() + UPGRADE31_INX
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20232,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_32
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20233,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_33
                    }),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_33_PCM7
                    }),
                    null, null),
            new TUpgradeDescription((short) 20234,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_34_CENNIK_CZAS,
                        getRealPathToScripts() + UPGRADE_34_CENNIK_PODST,
                        getRealPathToScripts() + UPGRADE_34_CENNIK_PODST_EXT
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20235,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_35
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20236,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE20,
                        getRealPathToScripts() + UPGRADE_36
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20237,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_35
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20238,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_37_FCENY,
                        getRealPathToScripts() + UPGRADE_37_FISTOTNE
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20239,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_37_FCENY,
                        getRealPathToScripts() + UPGRADE_37_FISTOTNE
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20240,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_40_FISTOTNE
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20241,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_41_TRIGGERS
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20242,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_42_CENNIK_PODST_EXT
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20243,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_43_TRIGGERS
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20244,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_44_TRIGGERS
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20245,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_45_CENNIK
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20246,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_45_CENNIK_PODST
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20247,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_47
                    }),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_47_PCM7
                    }),
                    null, null),
            new TUpgradeDescription((short) 20248,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_48
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20249,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_49_ASORTTRIGGER
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20250,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_49_RAPPARAM
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20251,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_50
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20252,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_51
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20253,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_52
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20254,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_53
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20255,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_54
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20256,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_55
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20257,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_57
                    }),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_57_PCM7
                    }),
                    null, null),
            new TUpgradeDescription((short) 20258,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_58
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20259,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_59
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20260,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_60
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20261,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_61
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20262,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_62
                    }),
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_62_PCM7
                    }),
                    null, null),
            new TUpgradeDescription((short) 20263,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_63
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20264,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_64
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20265,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_65
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20266,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_66
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20267,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_67
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20268,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_68
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20269,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_69_TAB,
                        getRealPathToScripts() + UPGRADE_69_TRIG,
                        getRealPathToScripts() + UPGRADE_69_INIT
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20270,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_70
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20271,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_71
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20272,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_72
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20273,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_73
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20274,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_74
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20275,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_75
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20276,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_76
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20277,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_77
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20278,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_78
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20279,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_79
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20280,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_80
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20281,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_81
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20282,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_82
                    }),
                    null, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_82
                    }), null),
            new TUpgradeDescription((short) 20283,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_83
                    }),
                    null, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_83_MYSQL
                    }), null),
            new TUpgradeDescription((short) 20284,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_84
                    }),
                    null, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_84_MYSQL
                    }), null),
            new TUpgradeDescription((short) 20285,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_85
                    }),
                    null, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_85_MYSQL
                    }), null),
            new TUpgradeDescription((short) 20286,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_86
                    }),
                    null, getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_86_MYSQL
                    }), null),
            new TUpgradeDescription((short) 20287,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_87_TR,
                        getRealPathToScripts() + UPGRADE_87_UPD
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20288,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_88_TAB
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20289,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_89_TAB
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20290,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_90_OMNIBUS
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20291,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + UPGRADE_91_NEW_PARAMS
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20292,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + "u092_mark_hzv_completed.sql"
                    }),
                    null, null, null),
            new TUpgradeDescription((short) 20293,
                    getScriptFromFiles(new String[]{
                        getRealPathToScripts() + "u093_cenniktowar_pole_inne.sql"
                    }),
                    null, null, null),
        };

        // Returns a new array on every call, with 93 entries numbered 20201 to 20293, each one
        // higher than the last. A new step must be added at the end as 20294 to keep that order.
        // The (short) cast holds the version exactly up to 32767; a larger literal would wrap to a
        // negative value, for example 32768 becomes -32768.
        return upgrades;
    }
}
