/*
 * Maps one row of an imported price list to the cennikImportPoz table and carries the native SQL
 * that matches, checks and applies those rows in bulk. Rows arrive with cku, nipDostawcy, nr and
 * imposed prices. The NSQL_FIND_TOW_* updates fill towId. The NSQL_INITIAL_* updates write
 * RekordStatus codes into status, while the NSQL_VERIFY_* and mark updates write TWeryfikacja
 * codes into weryfikacja. Many strings hold textual tokens such as ?sklepyCondition, ?typIdent,
 * ?main or ?5 that must be replaced before the SQL can run. The getters expose the stored codes
 * and prices as enum, TBoolean and INumber views, and their @ALabel annotations also feed
 * createParamName2DbColumn.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TVatRate;
import eu.galnolix.pcmwin.modyfikatory.TPCMMarza;
import eu.galnolix.pcmwin.modyfikatory.TPCMModyfikator;
import eu.galnolix.pcutils.TObjectUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

@Entity
@Table(name = "cennikImportPoz")
public class TCennikImportPoz extends TEntity {

    private static final long serialVersionUID = 1L;
    public static final String P_PRIMARY_KEY = "primaryKey";
    /**
     * Path that crosses the cennikImport association to reach the parent import's id.
     */
    public static final String P_PRIMARY_KEY_CENNIK_IMPORT_ID = "cennikImport.cennikImportId";
    public static final String P_CKU = "cku";
    public static final String P_STATUS_OPIS = "statusOpis";
    public static final String P_NARZ_CENA_ZAK = "narzCenaZak";
    public static final String P_NARZ_CENA_ZAK_AS_INUMBER = "narzCenaZakAsINumber";
    public static final String P_NARZ_CENA_DET = "narzCenaDet";
    public static final String P_NARZ_CENA_DET_AS_INUMBER = "narzCenaDetAsINumber";
    public static final String P_NARZ_CENA_HURT = "narzCenaHurt";
    public static final String P_NARZ_CENA_HURT_AS_INUMBER = "narzCenaHurtAsINumber";
    public static final String P_NARZ_CENA_NOC = "narzCenaNoc";
    public static final String P_NARZ_CENA_NOC_AS_INUMBER = "narzCenaNocAsINumber";
    public static final String P_NARZ_CENA_DOD = "narzCenaDod";
    public static final String P_NARZ_CENA_DOD_AS_INUMBER = "narzCenaDodAsINumber";
    public static final String P_NARZ_CENA_OTWARTA = "narzCenaOtwarta";
    public static final String P_NARZ_CENA_OTWARTA_AS_ENUM = "narzCenaOtwartaAsEnum";
    public static final String P_CENNIK_IMPORT = "cennikImport";
    public static final String P_BLOK_CENY_ZAK = "blokCenyZak";
    public static final String P_BLOK_CEN_SP = "blokCenSp";
    public static final String P_WERYFIKACJA_AS_ENUM = "weryfikacjaAsEnum";
    public static final String P_WERYFIKACJA_OPIS = "weryfikacjaOpis";
    public static final String P_OPIS_BLEDU = "cennikiErr.sklepId";
    public static final String P_SKLEPY = "sklepy";
    public static final String P_MARZA_W_100 = "marzaW100";
    public static final String P_MARZA_OD_100 = "marzaOd100";
    public static final String P_NARZUT = "narzut";
    public static final String P_ID = "cennikImportPozId";
    public static final String P_NIP_DOSTAWCY = "nipDostawcy";
    /**
     * P_KONTRAHENT and P_TOWAR end with a dot, so a property of the joined entity is appended
     * directly after them.
     */
    public static final String P_KONTRAHENT = "kontrahent.";
    public static final String P_OPIS = "opis";
    public static final String P_OPIS2 = "opis2";
    public static final String P_STATUS_ZAM = "statusZam";
    public static final String P_STATUS_ZAM_AS_ENUM = "statusZamAsEnum";
    public static final String P_DO_KIEDY_PRZYJECIE = "doKiedyPrzyjecie";
    public static final String P_STATUS_AS_ENUM = "statusAsEnum";
    public static final String P_SKLEP_NAZWA = "sklep.nazwa";
    public static final String P_TOWAR = "towar.";
    /**
     * Textual tokens that are not valid SQL as written. ?main prefixes towId and stawka in the
     * NSQL_STAWKA_* suffixes. ?sklepyCondition is appended at the end of a subquery's WHERE, so
     * when it is not empty it must begin with AND. ?typIdent names the Towar column compared with
     * cku. The start/stop pairs wrap each price column in the czasowy insert and update.
     */
    public static final String PARAM_UPDATE_TABLE = "?main";
    public static final String PARAM_SKLEPY_CONDITION = "?sklepyCondition";
    public static final String PARAM_TYP_IDENT = "?typIdent";
    public static final String PARAM_START_ZAK_BRUTTO = "?startZakBrutto";
    public static final String PARAM_STOP_ZAK_BRUTTO = "?stopZakBrutto";
    public static final String PARAM_START_SPRZED_BRUTTO = "?startSprzedBrutto";
    public static final String PARAM_STOP_SPRZED_BRUTTO = "?stopSprzedBrutto";
    /**
     * This prefix, followed by a price column and one of the NSQL_STAWKA_* suffixes, forms a
     * complete call such as dbo.cNetto( cp.NarzCenaZak ,(?main.stawka)). The suffix supplies
     * stawka as the second argument and closes the open parenthesis.
     */
    public static final String NSQL_C_NETTO_START = "dbo.cNetto( ";
    /**
     * Looks stawka up in Towar by ?main.towId through a scalar subquery. The _CZASOWY suffix below
     * instead reads ?main.stawka directly from the prefixed table.
     */
    public static final String NSQL_STAWKA_FOR_TOW_ID_WITH_SUBQUERY = ",(select max(stawka) from Towar t where t.towId = ?main.towId))";
    public static final String NSQL_STAWKA_FOR_TOW_ID_CZASOWY = ",(?main.stawka))";
    public static final String P_BLOK_CEN_SP_AS_BOOLEAN = "blokCenSpAsBoolean";
    public static final String P_BLOK_CENY_ZAK_AS_BOOLEAN = "blokCenyZakAsBoolean";
    /**
     * ?1 stands for the list of cennikImportPozId values to remove.
     */
    public static final String NSQL_DELETE_SELECTED = " DELETE FROM CennikImportPoz WHERE cennikImportPozId IN (?1) ";
    /**
     * Removes rows only of listed imports whose CennikImport.uzId equals ?2, so one user cannot
     * clear another user's import. The _ADMIN variant keeps the existence test but drops the uzId
     * check.
     */
    public static final String NSQL_DELETE_BY_CENNIK_IMPORT = " delete from CennikImportPoz WHERE  EXISTS(select 1 from CennikImport ci where ci.cennikImportId = CennikImportPoz.cennikImportId  and ci.uzId = ?2) AND cennikImportId IN(?1) ";
    public static final String NSQL_DELETE_BY_CENNIK_IMPORT_ADMIN = " delete from CennikImportPoz WHERE  EXISTS(select 1 from CennikImport ci where ci.cennikImportId = CennikImportPoz.cennikImportId)  AND cennikImportId IN(?1) ";
    /**
     * Adds one CennikTowar row per towId of import ?2 that is not yet in cennik ?1. Duplicate
     * import rows of a product are collapsed by GROUP BY with max(). For example, retail prices 10
     * and 12 on two rows yield 12, before the start/stop wrapping. Zak and Det prices count only
     * when above zero, while Hurt, Noc and Dod also accept zero; anything else becomes NULL.
     * ZmianaCen is always set to 1.
     */
    public static final String NSQL_INSERT_INTO_CZASOWY = "INSERT INTO CennikTowar (towId, stawka, cennikId, cenaEw, cenaDet, cenaHurt, cenaNoc, cenaDod, ZmianaCen, Aktywny) "
            + "SELECT t.towId, "
            + "max(t.stawka),"
            + "max(?1),"
            + "max(case when cp.NarzCenaZak IS NOT NULL AND cp.NarzCenaZak > 0.0 THEN ?startZakBrutto cp.NarzCenaZak ?stopZakBrutto ELSE NULL END),"
            + "max(case when cp.NarzCenaDet IS NOT NULL AND cp.NarzCenaDet > 0.0 THEN  ?startSprzedBrutto cp.NarzCenaDet ?stopSprzedBrutto ELSE NULL END) ,"
            + "max(case when cp.NarzCenaHurt IS NOT NULL AND cp.NarzCenaHurt >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaHurt ?stopSprzedBrutto ELSE NULL END) ,"
            + "max(case when cp.NarzCenaNoc IS NOT NULL AND cp.NarzCenaNoc >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaNoc ?stopSprzedBrutto ELSE NULL END) ,"
            + "max(case when cp.NarzCenaDod IS NOT NULL AND cp.NarzCenaDod >= 0.0 THEN  ?startSprzedBrutto  cp.NarzCenaDod ?stopSprzedBrutto ELSE NULL END),"
            + "max(1), "
            + " max(t.Aktywny) FROM  Towar t, "
            + "\tCennikImportPoz cp WHERE  "
            + "\tcp.cennikImportId = ?2 and t.towId = cp.towid "
            + "\tand not exists (select 1 from CennikTowar ct where ct.towId = cp.towId  and ct.cennikId = ?1) group by  t.towId";
    /**
     * Moves rows of import ?1 that are still POPRAWNY (1) to ZAKTUALIZOWANY (2). It leaves
     * weryfikacjaOpis untouched.
     */
    public static final String NSQL_MARK_UPDATED_CZASOWY = "UPDATE CennikImportPoz SET weryfikacja = 2 WHERE weryfikacja = 1 AND cennikImportId = ?1 ";
    /**
     * Overwrites prices of existing active CennikTowar rows of cennik ?1 from import ?2, and each
     * CASE keeps the old value when the import price is unusable. Zero behaves differently per
     * column: a NarzCenaDet of 0 keeps the old CenaDet, but a NarzCenaHurt of 0 overwrites
     * CenaHurt with 0. Every joined row gets ZmianaCen = 1, even when no price changed.
     */
    public static final String NSQL_UPDATE_CZASOWY = " UPDATE CennikTowar set CenaEw = case when cp.NarzCenaZak IS NOT NULL AND cp.NarzCenaZak > 0.0 THEN ?startZakBrutto cp.NarzCenaZak ?stopZakBrutto ELSE ct.CenaEw END,"
            + "CenaDet = case when cp.NarzCenaDet IS NOT NULL AND cp.NarzCenaDet > 0.0 THEN  ?startSprzedBrutto cp.NarzCenaDet ?stopSprzedBrutto ELSE ct.CenaDet END,"
            + "CenaHurt = case when cp.NarzCenaHurt IS NOT NULL AND cp.NarzCenaHurt >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaHurt ?stopSprzedBrutto ELSE ct.CenaHurt END ,"
            + "CenaNoc =  case when cp.NarzCenaNoc IS NOT NULL AND cp.NarzCenaNoc >= 0.0 THEN ?startSprzedBrutto cp.NarzCenaNoc ?stopSprzedBrutto ELSE ct.CenaNoc END ,"
            + "CenaDod = case when cp.NarzCenaDod IS NOT NULL AND cp.NarzCenaDod >= 0.0 THEN  ?startSprzedBrutto  cp.NarzCenaDod ?stopSprzedBrutto ELSE ct.CenaDod END,"
            + "ZmianaCen = 1 FROM CennikTowar ct, CennikImportPoz cp WHERE ct.cennikId = ?1 and cp.cennikImportId = ?2 and ct.towid = cp.towid  and ct.Aktywny = 1";
    /**
     * Sets status to 0 (RekordStatus.BRAK_TOWARU_W_CENNIKU) on rows of import ?1 whose CKU matches
     * no Towar column named by ?typIdent. The matching Towar must have a non-blank cku and a
     * CennikPodstTow row in CennikPodstId 1 that also satisfies ?sklepyCondition.
     */
    public static final String NSQL_VERIFY_BRAK_TOWARU_W_CENNIKU_FAST = "update CennikImportPoz\r\n"
            + "set status = 0, statusOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand not exists(select 1 from Towar t, CennikPodstTow cp \r\n"
            + "\t\twhere t.towId = cp.towId \r\n"
            + "\t\tand t.cku is not null and t.cku<>'' \r\n"
            + "\t\tand cp.CennikPodstId = 1\r\n"
            + "\t\tand t.?typIdent=cip.CKU\t"
            + "\t?sklepyCondition) \r\n";
    /**
     * Same check as the string above, but without requiring Towar.cku to be non-null and
     * non-blank.
     */
    public static final String NSQL_VERIFY_BRAK_TOWARU_W_CENNIKU_FAST_PCM7 = "update CennikImportPoz\r\n"
            + "set status = 0, statusOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand not exists(select 1 from Towar t, CennikPodstTow cp \r\n"
            + "\t\twhere t.towId = cp.towId \r\n"
            + "\t\tand cp.CennikPodstId = 1\r\n"
            + "\t\tand t.?typIdent=cip.CKU\t"
            + "\t?sklepyCondition) \r\n";
    /**
     * Sets weryfikacja to 0 using the towId already resolved on the row rather than the CKU text.
     * This means rows with a NULL towId always fail the EXISTS and are marked.
     */
    public static final String NSQL_VERIFY_BRAK_TOWARU_W_CENNIKU = "update CennikImportPoz\r\n"
            + "set weryfikacja = 0, WeryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip \r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand not exists(select 1 from CennikPodstTow cp, Towar t    "
            + "\t\twhere cip.towId = cp.towId and cip.towId = t.towId    "
            + "\t\tand t.cku is not null and t.cku<>''   "
            + "\t\tand cp.CennikPodstId = 1 "
            + "\t\t?sklepyCondition) \r\n";
    /**
     * Same as the non-FAST check above, without the non-blank Towar.cku condition.
     */
    public static final String NSQL_VERIFY_BRAK_TOWARU_W_CENNIKU_PCM7 = "update CennikImportPoz\r\n"
            + "set weryfikacja = 0, WeryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip \r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand not exists(select 1 from CennikPodstTow cp, Towar t    "
            + "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
            + "\t\tand cp.CennikPodstId = 1 "
            + "\t\t?sklepyCondition) \r\n";

    /**
     * Sets weryfikacja to -8 (TOWAR_W_PROMOCJI) with a fixed Polish description. A row is marked
     * when its product is listed in a Cennik with Status 3 and typ 2 that has an active
     * CennikSklep entry for the row's own sklepId. The CASE yields 1 or 0, which is then compared
     * with 1.
     */
    public static final String NSQL_VERIFY_TOWAR_W_PROMOCJI_FASTIMPORT_PCM7 = "update CennikImportPoz \r\n"
            + "\t\t\t\t\tset weryfikacja = -8, WeryfikacjaOpis = 'Nie można edytować towaru który znajduje się w promocji'\r\n"
            + "\t\t\t\t\tfrom \r\n"
            + "\t\t\t\t\tCennikImportPoz cip \r\n"
            + "\t\t\t\t\twhere \r\n"
            + "\t\t\t\t\tcip.cennikImportId = ?1\r\n"
            + "\t\t\t\t\tand (select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n"
            + "\t\t\t\t\texists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n"
            + "\t\t\t\t\tand ct.TowId = cip.towId)\r\n"
            + "\t\t\t\t\tand exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n"
            + "\t\t\t\t\tand cs.SklepId = cip.sklepId and cs.aktywny=1)) then 1 else 0 end) = 1";

    public static final String NSQL_VERIFY_TOWAR_W_PROMOCJI_PCM7 = "update CennikImportPoz \r\n"
            + "\t\t\t\t\tset weryfikacja = -8, WeryfikacjaOpis = 'Nie można edytować towaru który znajduje się w promocji'\r\n"
            + "\t\t\t\t\tfrom \r\n"
            + "\t\t\t\t\tCennikImportPoz cip \r\n"
            + "\t\t\t\t\twhere \r\n"
            + "\t\t\t\t\tcip.cennikImportId = ?1\r\n"
            + "\t\t\t\t\tand (select case when exists (select 1 from Cennik c WHERE c.Status = 3 and c.typ = 2 and\r\n"
            + "\t\t\t\t\texists (select 1 from CennikTowar ct WHERE ct.CennikId = c.CennikId\r\n"
            + "\t\t\t\t\tand ct.TowId = cip.towId)\r\n"
            + "\t\t\t\t\tand exists (select 1 from CennikSklep cs WHERE cs.CennikId = c.cennikId \r\n "
            + "\t\t\t\t\tand cs.aktywny=1 ";

    /**
     * Sets weryfikacja to 4 (NIEPRZYDZIELONY) when the product has CennikPodstTow rows passing
     * ?sklepyCondition but none of them has poprzaktywny = 1. Neither EXISTS restricts
     * CennikPodstId, and ?sklepyCondition is inserted twice, so the token is replaced in both
     * places at once.
     */
    public static final String NSQL_VERIFY_NIE_PRZYDZIELONY = "update CennikImportPoz\r\n"
            + "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "\t\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
            + "where cip.towId = cp.towId and cip.towId = t.towId   "
            + "and t.cku is not null and t.cku<>''   "
            + "?sklepyCondition"
            + ")\r\n"
            + "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
            + "where cip.towId = cp.towId and cip.towId = t.towId "
            + "\tand t.cku is not null and t.cku<>''  and cp.poprzaktywny = 1 ?sklepyCondition)";

    /**
     * Same as NSQL_VERIFY_NIE_PRZYDZIELONY, without the non-blank Towar.cku conditions.
     */
    public static final String NSQL_VERIFY_NIE_PRZYDZIELONY_PCM7 = "update CennikImportPoz\r\n"
            + "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "\t\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
            + "where cip.towId = cp.towId and cip.towId = t.towId   "
            + "?sklepyCondition"
            + ")\r\n"
            + "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
            + "where cip.towId = cp.towId and cip.towId = t.towId "
            + " and cp.poprzaktywny = 1 ?sklepyCondition)";

    /**
     * Same as NSQL_VERIFY_NIE_PRZYDZIELONY, except the second test uses the current aktywny flag
     * instead of poprzaktywny.
     */
    public static final String NSQL_VERIFY_NIE_PRZYDZIELONY_W_EDYCJI = "update CennikImportPoz\r\n"
            + "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "\t\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
            + "where cip.towId = cp.towId and cip.towId = t.towId   "
            + "and t.cku is not null and t.cku<>''   "
            + "?sklepyCondition"
            + ")\r\n"
            + "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
            + "where cip.towId = cp.towId and cip.towId = t.towId "
            + "\tand t.cku is not null and t.cku<>''  and cp.aktywny = 1 ?sklepyCondition)";
    public static final String NSQL_VERIFY_NIE_PRZYDZIELONY_W_EDYCJI_PCM7 = "update CennikImportPoz\r\n"
            + "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "\t\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
            + "where cip.towId = cp.towId and cip.towId = t.towId   "
            + "?sklepyCondition"
            + ")\r\n"
            + "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
            + "where cip.towId = cp.towId and cip.towId = t.towId "
            + " and cp.aktywny = 1 ?sklepyCondition)";
    /**
     * Same as NSQL_VERIFY_NIE_PRZYDZIELONY, but only rows whose own aktywny is NULL are
     * considered. Rows that carry an explicit assignment flag are therefore left to
     * NSQL_VERIFY_AKTYWNY_OFF_FAST and the withdrawn/not-allocated updates.
     */
    public static final String NSQL_VERIFY_NIE_PRZYDZIELONY_FAST = "update CennikImportPoz\r\n"
            + "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "\t\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + " AND    cip.aktywny IS NULL  "
            + "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
            + "where cip.towId = cp.towId and cip.towId = t.towId   "
            + "and t.cku is not null and t.cku<>''   "
            + "?sklepyCondition"
            + ")\r\n"
            + "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
            + "where cip.towId = cp.towId and cip.towId = t.towId "
            + "\tand t.cku is not null and t.cku<>''  and cp.poprzaktywny = 1 ?sklepyCondition)";
    public static final String NSQL_VERIFY_NIE_PRZYDZIELONY_FAST_PCM7 = "update CennikImportPoz\r\n"
            + "set weryfikacja = 4, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "\t\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + " AND    cip.aktywny IS NULL  "
            + "\tand exists(select 1 from CennikPodstTow cp, Towar t   "
            + "where cip.towId = cp.towId and cip.towId = t.towId   "
            + "?sklepyCondition"
            + ")\r\n"
            + "\tand not exists (select 1 from Towar t, CennikPodstTow cp   "
            + "where cip.towId = cp.towId and cip.towId = t.towId "
            + " and cp.poprzaktywny = 1 ?sklepyCondition)";
    /**
     * Sets weryfikacja to -1 (NIE_W_EDYCJI) when any CennikPodstTow row of the product passing
     * ?sklepyCondition belongs to a user other than ?2. isnull maps a NULL UzId to -1, so with ?2
     * = 7 a row with UzId NULL compares -1 <> 7 and is marked.
     */
    public static final String NSQL_VERIFY_NIE_W_EDYCJI = "update CennikImportPoz\r\n"
            + "set weryfikacja = -1, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand exists (select 1 from Towar t, CennikPodstTow cp    "
            + "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
            + "\t\tand t.cku is not null and t.cku<>''   "
            + "\t\tand isnull(cp.UzId,-1) <> ?2   "
            + "\t\t ?sklepyCondition)";
    /**
     * Same as NSQL_VERIFY_NIE_W_EDYCJI, without the non-blank Towar.cku condition.
     */
    public static final String NSQL_VERIFY_NIE_W_EDYCJI_PCM7 = "update CennikImportPoz\r\n"
            + "set weryfikacja = -1, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand exists (select 1 from Towar t, CennikPodstTow cp    "
            + "\t\twhere cip.towId = cp.towId and cip.towId = t.towId   "
            + "\t\tand isnull(cp.UzId,-1) <> ?2   "
            + "\t\t ?sklepyCondition)";
    /**
     * Here ?1 is the CennikPodstId and ?2 the import id, the reverse of most strings in this
     * class. A row is marked 5 (STAN_NIEZEROWY) when it sets aktywny = 0 for a product and shop
     * that is currently assigned (poprzaktywny 1 or NULL) and whose CennikPodstPozExt stan is
     * non-zero. NSQL_UPDATE_STATUS_FOR_WITHDRAWN handles the stan = 0 case.
     */
    public static final String NSQL_VERIFY_AKTYWNY_OFF_FAST = "update CennikImportPoz\r\n"
            + "set weryfikacja = 5, weryfikacjaOpis = ''\r\n"
            + "from \r\n"
            + "\tCennikImportPoz cip\r\n"
            + "where \r\n"
            + "\tcip.cennikImportId = ?2\r\n"
            + " \tand exists (select 1 from CennikPodstTow cp \t\t\t"
            + "join CennikPodstPozExt si on (cp.sklepid = si.sklepid and cp.towid = si.towid)   "
            + "\t\twhere   "
            + "\t\t\tcp.CennikPodstId = ?1  "
            + "\t\t\tand cip.towId = cp.towId  "
            + "\t\t\tand cip.sklepId = cp.sklepId  "
            + "\t\t\tand (cp.poprzaktywny = 1 OR cp.poprzAktywny IS NULL) and cip.aktywny = 0  "
            + "\t\t\tand si.stan <> 0) ";

    /**
     * Holds six columns but only four value slots, so ?4 must expand to three comma-separated
     * values covering the ?5 column, nr and status. '?3' sits inside quotes, so it is replaced as
     * text rather than bound.
     */
    public static final String NSQL_INSERT_PARAM_FIRST_PART = "INSERT INTO CennikImportPoz(cennikImportId,sklepId,cku,?5,nr,status) values";
    /**
     * Several of these tuples can follow the VALUES of NSQL_INSERT_PARAM_FIRST_PART to insert many
     * rows in one statement.
     */
    public static final String NSQL_INSERT_PARAM_SECOND_PART = "(?1,?2,'?3',?4)";
    public static final String NSQL_INSERT_PARAM = NSQL_INSERT_PARAM_FIRST_PART + NSQL_INSERT_PARAM_SECOND_PART;
    /**
     * Updates a single column, named by ?5, of the row identified by import, shop and cku text; ?3
     * is quoted here too.
     */
    public static final String NSQL_UPDATE_PARAM = "UPDATE CennikImportPoz SET ?5 = ?4 WHERE cennikImportId = ?1 AND sklepId =?2 AND cku='?3'";
    /**
     * Derived by text replacement into INSERT INTO
     * CennikImportParamPoz(cennikImportId,sklepId,cku,?5) values, so each staging tuple needs
     * exactly four values.
     */
    public static final String NSQL_INSERT_PARAM_FIRST_PART_TMP = NSQL_INSERT_PARAM_FIRST_PART.replace("CennikImportPoz", "CennikImportParamPoz").replace(",nr,status", "");
    /**
     * Copies staged values into CennikImportPoz by matching cennikImportId, sklepId and cku. ?1 is
     * the target column and ?2 the source expression. Staging rows stay in CennikImportParamPoz
     * until NSQL_TRUNCATE_CENNIK_IMPORT_PARAM_POZ removes them, and any rows still present for the
     * import are matched as well.
     */
    public static final String NSQL_UPDATE_CENNIK_IMPORT_POZ_FROM_TMP = "UPDATE CennikImportPoz SET ?1 = ?2 FROM CennikImportParamPoz  "
            + "WHERE CennikImportPoz.cennikImportId = CennikImportParamPoz.cennikImportId AND  "
            + "CennikImportPoz.sklepId = CennikImportParamPoz.sklepId AND  "
            + "CennikImportPoz.cku = CennikImportParamPoz.cku  ";
    public static final String NSQL_TRUNCATE_CENNIK_IMPORT_PARAM_POZ = "DELETE FROM CennikImportParamPoz where cennikImportId = ?1";
    /**
     * Resolves towId by comparing cku with Towar.indeks1. When several Towar rows share the same
     * value, UPDATE ... FROM in SQL Server does not define which towid is kept.
     */
    public static final String NSQL_FIND_TOW_BY_SWW = "update CennikImportPoz set towid = t.towid "
            + " from Towar t,  CennikImportPoz c "
            + "where c.cku = t.indeks1 and c.cennikImportId = ?1";
    /**
     * Same resolution as NSQL_FIND_TOW_BY_SWW, but compares cku with Towar.kod.
     */
    public static final String NSQL_FIND_TOW_BY_KOD = "update CennikImportPoz set towid = t.towid "
            + " from Towar t,  CennikImportPoz c "
            + "where c.cku = t.kod and c.cennikImportId = ?1  ";
    /**
     * Same resolution again, but matches cku against the KodDod.kod codes and takes their towid.
     */
    public static final String NSQL_FIND_TOW_BY_KOD_DOD = "update CennikImportPoz set towid = kd.towid "
            + "from CennikImportPoz c, KodDod kd where c.cku = kd.kod and c.cennikImportId = ?1  ";
    /**
     * Sets weryfikacja to -7 (BLOKADA_NARZDOST) when the product belongs, in some shop, to an
     * assortment with PoprzBlokDostawcow = 1. The description appends that CennikPodstTow SklepId.
     * Because cip is joined with every CennikPodstTow row of the product, several shops can match,
     * and the update then keeps one of them.
     */
    public static final String NSQL_VERYIF_BLOK_NARZDOST = "update CennikImportPoz\r\n"
            + "set weryfikacja = -7, WeryfikacjaOpis = ('Problem dotyczy towaru w sklepie: ' + cast(c.SklepId as varchar))"
            + "from \r\n"
            + "\tCennikImportPoz as cip , CennikPodstTow as c \r\n"
            + " where \r\n"
            + "\tcip.cennikImportId = ?1\r\n"
            + "\tand c.TowId = cip.towId\r\n"
            + "\tand cip.towId IN (SELECT tow.TowId FROM CennikPodstAsort as asort JOIN Towar as tow ON tow.AsId = asort.AsId   "
            + "JOIN CennikPodstTow as cp ON cp.TowId = tow.TowId AND cp.SklepId = Asort.SklepId  WHERE  asort.PoprzBlokDostawcow = 1  "
            + "\t  and cip.cennikImportId = ?1 and cp.SklepId = c.SklepId "
            + "\t?sklepyCondition) \r\n";
    /**
     * Sets status to -5 when no Kontrahent nip equals nipDostawcy after both values pass through
     * dbo.udf_GetNumeric. This initial variant writes status; NSQL_VERYIF_NO_DOST writes
     * weryfikacja.
     */
    public static final String NSQL_INITIAL_VERYIF_NO_DOST = "update CennikImportPoz set status = -5 , statusOpis = 'Brak Kontrahenta' where "
            + "NOT EXISTS (SELECT * FROM Kontrahent WHERE dbo.udf_GetNumeric(Kontrahent.nip) = dbo.udf_GetNumeric(CennikImportPoz.nipDostawcy)) "
            + "and cennikImportId = ?1";
    public static final String NSQL_VERYIF_NO_DOST = "update CennikImportPoz set weryfikacja = -5 , weryfikacjaOpis = 'Brak Kontrahenta' where "
            + "NOT EXISTS (SELECT * FROM Kontrahent WHERE dbo.udf_GetNumeric(Kontrahent.nip) = dbo.udf_GetNumeric(CennikImportPoz.nipDostawcy)) "
            + "and cennikImportId = ?1";
    /**
     * Collects each (nipDostawcy, towId) pair that occurs more than once in import ?1 into a table
     * variable, then marks every row of those pairs with status -6. For example, three rows with
     * towId 10 and the same nip are all marked, not just two. Rows with a NULL towId or nip are
     * never marked.
     */
    public static final String NSQL_INITIAL_VERY_DUPLICATED_POZ = "DECLARE @TowIds TABLE\r\n"
            + "(nipDostawcy VARCHAR(40) , towId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
            + "INSERT INTO @TowIds\r\n"
            + "SELECT nipDostawcy,towId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
            + "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
            + "\t\t\t\t\t AND towId IS NOT NULL\r\n"
            + " \t\t\t\t\t AND nipDostawcy IS NOT NULL\r\n"
            + " \t\t\t\t\t GROUP BY towId , nipDostawcy \r\n"
            + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
            + "UPDATE CennikImportPoz SET  status = -6, statusOpis = '' WHERE  cennikImportId = ?1 \r\n"
            + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId AND cte.nipDostawcy = CennikImportPoz.nipDostawcy ) ";
    /**
     * Same duplicate check as the initial variant, written into weryfikacja.
     */
    public static final String NSQL_VERY_DUPLICATED_POZ = "DECLARE @TowIds TABLE\r\n"
            + "(nipDostawcy VARCHAR(40) , towId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
            + "INSERT INTO @TowIds\r\n"
            + "SELECT nipDostawcy,towId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
            + "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
            + "\t\t\t\t\t AND towId IS NOT NULL\r\n"
            + " \t\t\t\t\t AND nipDostawcy IS NOT NULL\r\n"
            + " \t\t\t\t\t GROUP BY towId , nipDostawcy \r\n"
            + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
            + "UPDATE CennikImportPoz SET  weryfikacja = -6, weryfikacjaOpis = '' WHERE  cennikImportId = ?1 \r\n"
            + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId AND cte.nipDostawcy = CennikImportPoz.nipDostawcy ) ";
    /**
     * Sets status to 0 on rows where no NSQL_FIND_TOW_* update found a product.
     */
    public static final String NSQL_INITIAL_VERYIF_MARK_NO_TOW = "update CennikImportPoz set status = 0, statusOpis = '' where towid is null and cennikImportId = ?1";
    /**
     * Marks with status -2 every row whose towId occurs more than once in the import, regardless
     * of shop or supplier.
     */
    public static final String NSQL_INITIAL_VERIF_MARK_DUPLICATED_TOW = "DECLARE @TowIds TABLE\r\n"
            + "(towId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
            + "INSERT INTO @TowIds\r\n"
            + "SELECT towId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
            + "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
            + "\t\t\t\t\t AND towId IS NOT NULL\r\n"
            + "\t\t\t\t\t GROUP BY towId \r\n"
            + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
            + "UPDATE CennikImportPoz SET  status = -2, statusOpis = '' WHERE  cennikImportId = ?1 \r\n"
            + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId) ";
    /**
     * Counts duplicates per (towId, sklepId), so one product may appear once per shop without
     * being marked.
     */
    public static final String NSQL_INITIAL_VERIF_MARK_DUPLICATED_TOW_FAST = "DECLARE @TowIds TABLE\r\n"
            + "(towId NUMERIC(9,0),sklepId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
            + "INSERT INTO @TowIds\r\n"
            + "SELECT towId,sklepId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
            + "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
            + "\t\t\t\t\t AND towId IS NOT NULL AND sklepId IS NOT NULL\r\n"
            + "\t\t\t\t\t GROUP BY towId,sklepId \r\n"
            + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
            + "UPDATE CennikImportPoz SET  status = -2, statusOpis = 'Zduplikowana pozycja' WHERE  cennikImportId = ?1 \r\n"
            + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId AND cte.sklepId = CennikImportPoz.sklepId) ";
    /**
     * String.replace swaps every status for weryfikacja. Because statusOpis begins with status,
     * the first replace already turns it into weryfikacjaOpis.
     */
    public static final String NSQL_VERIF_MARK_DUPLICATED_TOW = NSQL_INITIAL_VERIF_MARK_DUPLICATED_TOW
            .replace("status", "weryfikacja")
            .replace("statusOpis", "weryfikacjaOpis");
    public static final String NSQL_VERIF_MARK_DUPLICATED_TOW_FAST = NSQL_INITIAL_VERIF_MARK_DUPLICATED_TOW_FAST
            .replace("status", "weryfikacja")
            .replace("statusOpis", "weryfikacjaOpis");
    /**
     * Sets rows in state 1, 5, 6 or 4 to ZAKTUALIZOWANY (2). A row qualifies when CennikPodstTow
     * of cennik ?2 holds, for user ?3, the same product and shop with FIstotne or FCeny set. This
     * must run before NSQL_MARK_NOT_UPDATED, which turns every remaining 1 into 3, a state this
     * update no longer picks up.
     */
    public static final String NSQL_MARK_UPDATED = " UPDATE CennikImportPoz SET weryfikacja = 2, "
            + "weryfikacjaOpis = ''  WHERE (weryfikacja = 1 OR weryfikacja = 5 OR weryfikacja = 6 OR weryfikacja = 4) "
            + "\r\n AND cennikImportId = ?1  \r\n  "
            + "AND EXISTS (SELECT 1 FROM CennikPodstTow ct WHERE ct.cennikPodstId = ?2 \r\n "
            + "AND ct.uzId = ?3 \r\n "
            + "AND (ct.FIstotne = 1 OR ct.FCeny = 1) \r\n "
            + " AND CennikImportPoz.towId = ct.towId \r\n "
            + "AND CennikImportPoz.sklepId = ct.sklepId) \r\n ";
    public static final String NSQL_MARK_NOT_UPDATED = " UPDATE CennikImportPoz SET weryfikacja = 3 , weryfikacjaOpis= 'Pozycja nie zaktualizowana z powodu braku zmian' "
            + " WHERE weryfikacja = 1 AND cennikImportId = ?1 ";
    /**
     * Template that resets the chosen status column to 1 and its description to empty for a whole
     * import. ?status and ?opis are replaced by the public constants below.
     */
    private static final String NSQL_CLEAR_STATUS = "update CennikImportPoz set ?status = 1, ?opis = '' where cennikImportId = ?1";

    /**
     * JPQL over the entity rather than native SQL. ???. is left in the text to stand for the outer
     * query's alias. The IN list selects the states NIE_W_EDYCJI, NIEPRZYDZIELONY, STAN_NIEZEROWY
     * and WYCOFANY_ZE_SKLEPOW.
     */
    private static final String SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED = " SELECT poz.cennikImportPozId FROM TCennikImportPoz poz "
            + "WHERE poz.?pozId = ???.?id "
            + "AND  poz.weryfikacja IN (-1, 4 , 5 , 6)  AND poz.cennikImport.cennikImportId = ?1 ";
    /**
     * Becomes poz.towId = ???.towId.
     */
    public static final String SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_TOWAR = SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED
            .replace("?id", "towId")
            .replace("?pozId", "towId");
    /**
     * Becomes poz.sklepId = ???.kontrId, matching the join of sklepId to the shop's kontrId used
     * by getSklep.
     */
    public static final String SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_SKLEP = SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED
            .replace("?id", "kontrId")
            .replace("?pozId", "sklepId");

    public static final String NSQL_CLEAR_VERIFICATION_STATUS = NSQL_CLEAR_STATUS
            .replace("?status", "weryfikacja")
            .replace("?opis", "weryfikacjaOpis");
    public static final String NSQL_CLEAR_INITIAL_VERIFICATION_STATUS = NSQL_CLEAR_STATUS
            .replace("?status", "status")
            .replace("?opis", "statusOpis");
    /**
     * Replacing ?1 gives ... where cennikImportId = ?1 AND weryfikacja IN(-1,4). Only NIE_W_EDYCJI
     * and NIEPRZYDZIELONY rows go back to 1.
     */
    public static final String NSQL_CLEAR_NOT_ALLOCATED_AND_NOT_EDIT_VERIFICATION = NSQL_CLEAR_VERIFICATION_STATUS
            .replace("?1", "?1 AND weryfikacja IN(-1,4)");
    /**
     * Sets weryfikacja to USUNIETY (-4) on rows whose status is 4.
     */
    public static final String NSQL_SET_VERIFICATION_FOR_DELETED = "Update CennikImportPoz set weryfikacja=-4, weryfikacjaOpis='' where status=4 and cennikImportId=?1";
    /**
     * These two count rows of import ?1 whose weryfikacja is, or is not, in the list given as ?2.
     */
    public static final String NSQL_VERIF_COUNT = "select count(*) from CennikImportPoz where cennikImportId = ?1 and weryfikacja IN ( ?2 )";
    public static final String NSQL_VERIF_NOT_COUNT = "select count(*) from CennikImportPoz where cennikImportId = ?1 and weryfikacja NOT IN ( ?2 )";
    /**
     * Returns one row per distinct status in ascending order; SQL Server places a NULL status
     * group first.
     */
    public static final String NSQL_SELECT_STATUS_AND_COUNT = "SELECT status, COUNT(*) as ilosc FROM CennikImportPoz \r\n"
            + "WHERE cennikImportId = ?1 \r\n"
            + "GROUP BY status \r\n"
            + "ORDER BY status ";
    public static final String NSQL_DELETE_FROM_ERRDETAIL = "delete from CennikImportPozErrDetail where cennikImportId = ?1";
    /**
     * Sets weryfikacja to 4 when the CennikPodstId 1 row for the same product and shop is inactive
     * (aktywny = 0) or has a NULL poprzaktywny.
     */
    public static final String NSQL_UPDATE_STATUS_FOR_NOT_ALLOCATED = "update cennikimportpoz set weryfikacja=4, weryfikacjaOpis='' from cennikimportpoz cip where cip.cennikImportId=?1 and exists (select * from cennikpodsttow cpt where cpt.towid=cip.towid and cpt.cennikpodstid=1 and cpt.sklepid=cip.sklepid and (cpt.aktywny=0 or cpt.poprzaktywny is NULL)) ";
    /**
     * Sets weryfikacja to 6 (WYCOFANY_ZE_SKLEPOW) when the row withdraws a currently assigned
     * product (cip.aktywny = 0, poprzaktywny = 1) whose stan is 0. The non-zero stan case becomes
     * 5 in NSQL_VERIFY_AKTYWNY_OFF_FAST.
     */
    public static final String NSQL_UPDATE_STATUS_FOR_WITHDRAWN = "update cennikimportpoz set weryfikacja=6, weryfikacjaOpis='' from cennikimportpoz cip where cip.cennikImportId=?1 and exists (select * from cennikpodsttow as cpt JOIN CennikPodstPozEXT as p ON cip.TowId = p.TowId AND cip.SklepId = p.SklepId where cpt.towid=cip.towid and cpt.cennikpodstid=1 and cpt.sklepid=cip.sklepid and cpt.poprzaktywny=1 AND cip.aktywny = 0 AND p.stan = 0) ";

    /**
     * Codes stored in weryfikacja, each with the Polish label shown to users. Each value equals
     * the number that the SQL strings above write, so changing one requires changing the matching
     * SQL.
     */
    public enum TWeryfikacja implements IEnumType {

        POPRAWNY((short) 1, "Poprawny"),
        BRAK_TOWARU_W_CENNIKU((short) 0, "Brak towaru w wykazie"),
        NIE_W_EDYCJI((short) -1, "Pozycja nieprzejęta do edycji"),
        ZDUPLIKOWANY_KOD_TOWARU((short) -2, "Zduplikowany kod towaru"),
        NIEPRZYDZIELONY((short) 4, "Nieprzydzielony do sklepów"),
        ZAKTUALIZOWANY((short) 2, "Pozycja zaktualizowana w cenniku"),
        NIEZAKTUALIZOWANY((short) 3, "Brak zmian"),
        USUNIETY((short) -4, "Towar usunięty z wykazu"),
        STAN_NIEZEROWY((short) 5, "Niezerowy stan towaru"),
        WYCOFANY_ZE_SKLEPOW((short) 6, "Wycofany ze sklepów"),
        BRAK_DOSTAWCY((short) -5, "Brak dostawcy w wykazie"),
        ZDUPLIKOWANA_POZYCJA((short) -6, "Zduplikowana pozycja"),
        BLOKADA_NARZDOST((short) -7, "Blokada narzucenia dostawców"),
        TOWAR_W_PROMOCJI((short) -8, "Towar w promocji");

        /**
         * Per-mode selections of codes for verification and summary lists. Only the PCM7 variants
         * include TOWAR_W_PROMOCJI, and only the NarzDost lists include BRAK_DOSTAWCY and
         * BLOKADA_NARZDOST.
         */
        private static final TWeryfikacja[] verificationValuesForPodstawowy
                = new TWeryfikacja[]{POPRAWNY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI,
                    ZDUPLIKOWANY_KOD_TOWARU, NIEPRZYDZIELONY, USUNIETY};
        private static final TWeryfikacja[] verificationValuesForPodstawowyPCM7
                = new TWeryfikacja[]{POPRAWNY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI,
                    ZDUPLIKOWANY_KOD_TOWARU, NIEPRZYDZIELONY, USUNIETY, TOWAR_W_PROMOCJI};
        private static final TWeryfikacja[] verificationValuesForNarzDost
                = new TWeryfikacja[]{POPRAWNY, BRAK_TOWARU_W_CENNIKU, BRAK_DOSTAWCY,
                    NIE_W_EDYCJI, ZDUPLIKOWANA_POZYCJA, NIEPRZYDZIELONY, USUNIETY, BLOKADA_NARZDOST};
        private static final TWeryfikacja[] summaryValuesForNarzDost
                = new TWeryfikacja[]{NIEZAKTUALIZOWANY, BRAK_TOWARU_W_CENNIKU, BRAK_DOSTAWCY, NIE_W_EDYCJI, NIEPRZYDZIELONY,
                    ZAKTUALIZOWANY, WYCOFANY_ZE_SKLEPOW, USUNIETY};

        private static final TWeryfikacja[] verificationValuesForPodstawowyFast
                = new TWeryfikacja[]{POPRAWNY, WYCOFANY_ZE_SKLEPOW, STAN_NIEZEROWY,
                    NIEPRZYDZIELONY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI, ZDUPLIKOWANY_KOD_TOWARU, USUNIETY};
        private static final TWeryfikacja[] verificationValuesForPodstawowyFastPCM7
                = new TWeryfikacja[]{POPRAWNY, WYCOFANY_ZE_SKLEPOW, STAN_NIEZEROWY,
                    NIEPRZYDZIELONY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI, ZDUPLIKOWANY_KOD_TOWARU, USUNIETY, TOWAR_W_PROMOCJI};
        private static final TWeryfikacja[] verificationValuesForCzasowy
                = new TWeryfikacja[]{POPRAWNY, BRAK_TOWARU_W_CENNIKU, ZDUPLIKOWANY_KOD_TOWARU, USUNIETY};
        private static final TWeryfikacja[] summaryValuesForPodstawowy
                = new TWeryfikacja[]{NIEZAKTUALIZOWANY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI, ZDUPLIKOWANY_KOD_TOWARU, NIEPRZYDZIELONY,
                    ZAKTUALIZOWANY, USUNIETY};
        private static final TWeryfikacja[] summaryValuesForPodstawowyPCM7
                = new TWeryfikacja[]{NIEZAKTUALIZOWANY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI, ZDUPLIKOWANY_KOD_TOWARU, NIEPRZYDZIELONY,
                    ZAKTUALIZOWANY, USUNIETY, TOWAR_W_PROMOCJI};
        private static final TWeryfikacja[] summaryValuesForPodstawowyFast
                = new TWeryfikacja[]{NIEZAKTUALIZOWANY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI, ZDUPLIKOWANY_KOD_TOWARU, NIEPRZYDZIELONY,
                    ZAKTUALIZOWANY, STAN_NIEZEROWY, WYCOFANY_ZE_SKLEPOW, USUNIETY};
        private static final TWeryfikacja[] summaryValuesForPodstawowyFastPCM7
                = new TWeryfikacja[]{NIEZAKTUALIZOWANY, BRAK_TOWARU_W_CENNIKU, NIE_W_EDYCJI, ZDUPLIKOWANY_KOD_TOWARU, NIEPRZYDZIELONY,
                    ZAKTUALIZOWANY, STAN_NIEZEROWY, WYCOFANY_ZE_SKLEPOW, USUNIETY, TOWAR_W_PROMOCJI};

        private static final TWeryfikacja[] summaryValuesForCzasowy
                = new TWeryfikacja[]{POPRAWNY, BRAK_TOWARU_W_CENNIKU, ZDUPLIKOWANY_KOD_TOWARU, ZAKTUALIZOWANY, USUNIETY};

        /**
         * Fixed at construction; value is the database code and stringValue the display text.
         */
        private short value;
        private String stringValue;

        private TWeryfikacja(short value,
                String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        /**
         * Returns the code boxed as Short, which lets it be passed straight to setWeryfikacja.
         */
        @Override
        public Short getValue() {
            return value;
        }

        /**
         * Returns the Polish label instead of the constant name, so string conversion in the UI
         * shows the label.
         */
        @Override
        public String toString() {
            return stringValue;
        }

        /**
         * These getters return the shared static arrays themselves rather than copies. Every
         * caller sees the same array, so none may modify its elements.
         */
        public static TWeryfikacja[] getSummaryValuesForCzasowy() {
            return summaryValuesForCzasowy;
        }

        public static TWeryfikacja[] getVerificationValuesForPodstawowy() {
            return verificationValuesForPodstawowy;
        }

        public static TWeryfikacja[] getVerificationValuesForPodstawowy_PCM7() {
            return verificationValuesForPodstawowyPCM7;
        }

        public static TWeryfikacja[] getVerificationValuesForNarzDost() {
            return verificationValuesForNarzDost;
        }

        public static TWeryfikacja[] getVerificationValuesForPodstawowyFast() {
            return verificationValuesForPodstawowyFast;
        }

        public static TWeryfikacja[] getVerificationValuesForPodstawowyFast_PCM7() {
            return verificationValuesForPodstawowyFastPCM7;
        }

        public static TWeryfikacja[] getVerificationValuesForCzasowy() {
            return verificationValuesForCzasowy;
        }

        public static TWeryfikacja[] getSummaryValuesForPodstawowy() {
            return summaryValuesForPodstawowy;
        }

        public static TWeryfikacja[] getSummaryValuesForPodstawowy_PCM7() {
            return summaryValuesForPodstawowyPCM7;
        }

        public static TWeryfikacja[] getSummaryValuesForPodstawowyFast() {
            return summaryValuesForPodstawowyFast;
        }

        public static TWeryfikacja[] getSummaryValuesForPodstawowyFast_PCM7() {
            return summaryValuesForPodstawowyFastPCM7;
        }

        public static TWeryfikacja[] getSummaryValuesForNarzDost() {
            return summaryValuesForNarzDost;
        }

        /**
         * Linear scan of values() that unboxes each code for comparison. For example, -8 gives
         * TOWAR_W_PROMOCJI, while an unknown code such as 7 gives null.
         */
        public static TWeryfikacja findbyValue(short v) {
            for (TWeryfikacja e : values()) {
                if (v == e.getValue()) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Codes stored in status by the NSQL_INITIAL_* updates. USUNIETY uses -3 here, while
     * TWeryfikacja.USUNIETY uses -4.
     */
    public enum RekordStatus implements IEnumType {

        POPRAWNY((short) 1, "Poprawny"),
        BRAK_TOWARU_W_CENNIKU((short) 0, "Brak towaru w wykazie"),
        ZDUPLIKOWANY_KOD_TOWARU((short) -2, "Zduplikowany kod towaru"),
        USUNIETY((short) -3, "Towar usunięty z wykazu"),
        BRAK_DOSTAWCY((short) -5, "Brak dostawcy w wykazie"),
        ZDUPLIKOWANA_POZYCJA((short) -6, "Zduplikowana pozycja");

        private final short value;
        private final String stringValue;

        RekordStatus(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    public static Map<String, String> createParamName2DbColumn() {
        Map<String, String> paramName2DbColumn = new HashMap<String, String>();
        for (Method method : TCennikImportPoz.class.getDeclaredMethods()) {
            // Skips static getters such as the TWeryfikacja array accessors and keeps only
            // instance get* methods.
            if ((method.getName().startsWith("get")) && (!Modifier.isStatic(method.getModifiers()))) {
                for (Annotation annotation : method.getDeclaredAnnotations()) {
                    // Only a bare @ALabel is read. Getters annotated with @ALabels, such as
                    // getKontrahent and getSklep, add no entry. When two getters share a label,
                    // the one reached later in getDeclaredMethods order, which the JDK leaves
                    // unspecified, decides the value.
                    if (ALabel.class.equals(annotation.annotationType()) && !TObjectUtil.nullOrEmpty(method.getDeclaredAnnotations())) {
                        ALabel label = (ALabel) annotation;
                        paramName2DbColumn.put(label.viewColumnLabel().toLowerCase(), label.dbColumnName());
                    }
                }
            }
        }
        return paramName2DbColumn;
    }

    public static final String P_AKTYWNY = "aktywny";
    public static final String P_BLOK_DOST = "blokDost";
    public static final String P_BLOK_ZMIAN = "blokZmian";
    public static final String P_AKTYWNY_BOOL = "aktywnyAsBoolean";
    public static final String P_BLOK_DOSTAWCOW_BOOL = "blokDostAsBoolean";
    public static final String P_BLOK_INNYCH_ZMIAN_BOOL = "blokZmianAsBoolean";
    /**
     * Clears every resolved towId of import ?1, so that the NSQL_FIND_TOW_* updates can be run
     * again.
     */
    public static final String NSQL_CLEAR_TOW_ID = " UPDATE CennikImportPoz SET towId = NULL WHERE cennikImportId = ?1 ";

    public static final String P_NR = "nr";

    /**
     * aktywny, blokDost and blokZmian hold flags that the *AsBoolean views map to TBoolean values;
     * aktywny may stay NULL, which the FAST not-allocated check relies on.
     */
    private Short aktywny;
    private Short blokDost;
    private Short blokZmian;
    private Short narzCenaOtwarta;
    private Long cennikImportPozId;
    /**
     * Plain column values. The towar and sklep associations read the same columns but are declared
     * insertable = false and updatable = false, so only these fields are written.
     */
    private Long towId;
    private Long sklepId;
    private Long nr;
    private TTowar towar;
    private TSklep sklep;
    private TCennikImport cennikImport;
    /**
     * Product identifier exactly as imported. The NSQL_FIND_TOW_* updates compare it with
     * Towar.indeks1, kod or KodDod.kod.
     */
    private String cku;
    private Short blokCenyZak;
    private Short blokCenSp;
    /**
     * Imposed prices are stored with scale 2 by their setters.
     */
    private BigDecimal narzCenaZak;
    private BigDecimal narzCenaDet;
    private BigDecimal narzCenaHurt;
    private BigDecimal narzCenaNoc;
    private BigDecimal narzCenaDod;
    /**
     * Narzucenie statusu zamówień TStatusZam
     */
    private Short statusZam;

    /**
     * przy przyjęciach - data do której dzozwolone jest przyjecie wyprzedaży
     */
    private Date doKiedyPrzyjecie;

    /**
     * status holds RekordStatus codes from the initial checks, and weryfikacja holds TWeryfikacja
     * codes from the later verification. Each has its own description column.
     */
    private Short status;
    private String statusOpis;
    /**
     * status weryfikacji
     */
    private Short weryfikacja;
    /**
     * Opis błędu weryfikacji
     */
    private String weryfikacjaOpis;

    /**
     * Supplier tax number as imported. It also serves as the join column for kontrahent.
     */
    private String nipDostawcy;
    private TKontrahent kontrahent;

    /**
     * Shares label P and column aktywny with getAktywnyAsBoolean, so both produce the same map
     * entry.
     */
    @ALabel(viewColumnLabel = "P",
            dbColumnName = "aktywny",
            filterLabel = "Aktywny",
            formFieldLabel = "Aktywny")
    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    @ALabel(viewColumnLabel = "D",
            dbColumnName = "blokDost",
            filterLabel = "Blokada dostawców",
            formFieldLabel = "Blokada dostawców")
    public Short getBlokDost() {
        return blokDost;
    }

    public void setBlokDost(Short blokDost) {
        this.blokDost = blokDost;
    }

    @ALabel(viewColumnLabel = "I",
            dbColumnName = "blokZmian",
            filterLabel = "Blokada zmian",
            formFieldLabel = "Blokada zmian")
    public Short getBlokZmian() {
        return blokZmian;
    }

    public void setBlokZmian(Short blokZmian) {
        this.blokZmian = blokZmian;
    }

    public Short getNarzCenaOtwarta() {
        return narzCenaOtwarta;
    }

    public void setNarzCenaOtwarta(Short narzCenaOtwarta) {
        this.narzCenaOtwarta = narzCenaOtwarta;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
    @ALabel(formFieldLabel = "Narzucona cena sprzedazy otwarta",
            viewColumnLabel = "PS",
            viewColumnTooltip = "Przy sprzedaży: O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty",
            dbColumnName = "narzCenaOtwarta")
    public TCennikPodstEnum.TNarzCenaOtwarta getNarzCenaOtwartaAsEnum() {
        // Returns null when no value is stored; otherwise it looks the code up among
        // TNarzCenaOtwarta values through getEnumValue.
        return narzCenaOtwarta != null
                ? getEnumValue(TCennikPodstEnum.TNarzCenaOtwarta.values(),
                narzCenaOtwarta)
                : null;
    }

    /**
     * A null argument leaves the stored value unchanged instead of clearing it, unlike
     * setStatusZamAsEnum.
     */
    public void setNarzCenaOtwartaAsEnum(TCennikPodstEnum.TNarzCenaOtwarta v) {
        if (v == null) {
            return;
        }
        setNarzCenaOtwarta(v.getValue());
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.aktywny")
    @ALabel(formFieldLabel = "Przydzielony",
            filterLabel = "Przydzielony",
            viewColumnLabel = "P",
            viewColumnTooltip = "Czy towar przydzielony do sklepu",
            dbColumnName = "aktywny")
    public TBoolean getAktywnyAsBoolean() {
        // The filter expression ???.aktywny lets the UI filter this view on the stored column.
        return getEnumValue(TBoolean.values(), getAktywny());
    }

    /**
     * Calls value.getValue() without checking for null, so a null argument throws a
     * NullPointerException. The other *AsBoolean and *AsEnum setters, apart from the two that test
     * for null, behave the same way.
     */
    public void setAktywnyAsBoolean(TBoolean value) {
        setAktywny(value.getValue());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.blokDost")
    @ALabel(formFieldLabel = "Blok. dost.",
            filterLabel = "Narzucony dostawca",
            viewColumnLabel = "D",
            viewColumnTooltip = "Blokada listy dostawców",
            dbColumnName = "blokDost")
    public TBoolean getBlokDostAsBoolean() {
        return getEnumValue(TBoolean.values(), getBlokDost());
    }

    public void setBlokDostAsBoolean(TBoolean value) {
        setBlokDost(value.getValue());
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.blokZmian")
    @ALabel(formFieldLabel = "Blok zmian w karcie towaru",
            filterLabel = "Blokada zmian",
            viewColumnLabel = "I",
            viewColumnTooltip = "Blokada innych zmian",
            dbColumnName = "blokZmian")
    public TBoolean getBlokZmianAsBoolean() {
        return getEnumValue(TBoolean.values(), getBlokZmian());
    }

    public void setBlokZmianAsBoolean(TBoolean value) {
        setBlokZmian(value.getValue());
    }

    /**
     * Joins on the nip text as stored. The NSQL_*NO_DOST checks instead compare both values
     * through dbo.udf_GetNumeric, so the two tests need not agree.
     */
    @ManyToOne
    @JoinColumn(name = "nipDostawcy", referencedColumnName = "nip",
            insertable = false, updatable = false, nullable = true)
    @ALabels(labels = {
        @ALabel(propId = "nazwa",
                viewColumnLabel = "Kontrahent",
                formFieldLabel = "Kontrahent",
                filterLabel = "Kontrahent")
    })
    public TKontrahent getKontrahent() {
        return kontrahent;
    }

    public void setKontrahent(TKontrahent kontrahent) {
        this.kontrahent = kontrahent;
    }

    @ALabel(formFieldLabel = "Nip Dostawcy",
            viewColumnLabel = "Nip Dostawcy",
            filterLabel = "Nip Dostawcy")
    public String getNipDostawcy() {
        return nipDostawcy;
    }

    public void setNipDostawcy(String nipDostawcy) {
        this.nipDostawcy = nipDostawcy;
    }

    /**
     * Not stored. It reads the property nazwa from the property provider, keyed by this entity's
     * primary key.
     */
    @Transient
    @ALabel(formFieldLabel = "Opis statusu",
            viewColumnLabel = "Opis statusu",
            filterLabel = "Opis statusu")
    public String getSklepy() {
        return (String) getPropertyProvider().getPropertyValue(getPK(), "nazwa");
    }

    /**
     * The database assigns the id on insert, so it stays null until the entity is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikImportPozId() {
        return cennikImportPozId;
    }

    public void setCennikImportPozId(Long cennikImportPozId) {
        this.cennikImportPozId = cennikImportPozId;
    }

    /**
     * The only writable association: the cennikImportId column is written through this reference,
     * and all the SQL above filters on that column.
     */
    @ManyToOne
    @JoinColumn(name = "cennikImportId")
    public TCennikImport getCennikImport() {
        return cennikImport;
    }

    public void setCennikImport(TCennikImport cennikImport) {
        this.cennikImport = cennikImport;
    }

    /**
     * Read-only link from sklepId to the shop's kontrId; sklepId alone controls the stored column.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId",
            insertable = false, updatable = false, nullable = true)
    @ALabels(labels = {
        @ALabel(propId = "nazwa",
                viewColumnLabel = "Sklep",
                formFieldLabel = "Sklep",
                filterLabel = "Sklep")
    })
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    @ALabel(formFieldLabel = "Identyfikator towaru",
            viewColumnLabel = "Id towaru",
            filterLabel = "Identyfikator towaru")
    public String getCku() {
        return cku;
    }

    public void setCku(String cku) {
        this.cku = cku;
    }

    @ALabel(formFieldLabel = "Narzucona cena zakupu",
            viewColumnLabel = "Narz. Zak.",
            viewColumnTooltip = "Narzucona cena zakupu netto",
            dbColumnName = "narzCenaZak")
    public BigDecimal getNarzCenaZak() {
        return narzCenaZak;
    }

    /**
     * Rounds to two decimals half-up, so 12.345 becomes 12.35 and -12.345 becomes -12.35. A null
     * value clears the price. The other price setters follow the same rule.
     */
    public void setNarzCenaZak(BigDecimal narzCenaZak) {
        if (narzCenaZak == null) {
            this.narzCenaZak = null;
        } else {
            this.narzCenaZak = narzCenaZak.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * INumber view over the same column. Writing through it still goes through the rounding
     * setter.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaZak")
    @ALabel(formFieldLabel = "Narzucona cena zakupu",
            viewColumnLabel = "Narz. Zak.",
            viewColumnTooltip = "Narzucona cena zakupu netto",
            dbColumnName = "narzCenaZak")
    public INumber getNarzCenaZakAsINumber() {
        return nullOrINumber(getNarzCenaZak());
    }

    public void setNarzCenaZakAsINumber(INumber value) {
        setNarzCenaZak(nullOrBigDecimal(value));
    }

    @ALabel(formFieldLabel = "Narzucona Cena Detaliczna",
            viewColumnLabel = "Narz. det.",
            viewColumnTooltip = "Narzucona cena detaliczna brutto",
            dbColumnName = "narzCenaDet")
    public BigDecimal getNarzCenaDet() {
        return narzCenaDet;
    }

    public void setNarzCenaDet(BigDecimal narzCenaDet) {
        if (narzCenaDet == null) {
            this.narzCenaDet = null;
        } else {
            this.narzCenaDet = narzCenaDet.setScale(2, RoundingMode.HALF_UP);
        }
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaDet")
    @ALabel(formFieldLabel = "Narzucona Cena Detaliczna",
            viewColumnLabel = "Narz. det.",
            viewColumnTooltip = "Narzucona cena detaliczna brutto",
            dbColumnName = "narzCenaDet")
    public INumber getNarzCenaDetAsINumber() {
        return nullOrINumber(getNarzCenaDet());
    }

    public void setNarzCenaDetAsINumber(INumber value) {
        setNarzCenaDet(nullOrBigDecimal(value));
    }

    @ALabel(formFieldLabel = "Narzucona cena hurtowa",
            viewColumnLabel = "Narz. hurt.",
            viewColumnTooltip = "Narzucona cena hurtowa brutto",
            dbColumnName = "narzCenaHurt")
    public BigDecimal getNarzCenaHurt() {
        return narzCenaHurt;
    }

    public void setNarzCenaHurt(BigDecimal narzCenaHurt) {
        if (narzCenaHurt == null) {
            this.narzCenaHurt = null;
        } else {
            this.narzCenaHurt = narzCenaHurt.setScale(2, RoundingMode.HALF_UP);
        }

    }

    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaHurt")
    @ALabel(formFieldLabel = "Narzucona cena hurtowa",
            viewColumnLabel = "Narz. hurt.",
            viewColumnTooltip = "Narzucona cena hurtowa brutto",
            dbColumnName = "narzCenaHurt")
    public INumber getNarzCenaHurtAsINumber() {
        return nullOrINumber(getNarzCenaHurt());
    }

    public void setNarzCenaHurtAsINumber(INumber number) {
        setNarzCenaHurt(nullOrBigDecimal(number));
    }

    @ALabel(formFieldLabel = "Narzucona cena nocna",
            viewColumnLabel = "Narz. noc.",
            viewColumnTooltip = "Narzucona cena nocna brutto",
            dbColumnName = "narzCenaNoc")
    public BigDecimal getNarzCenaNoc() {
        return narzCenaNoc;
    }

    public void setNarzCenaNoc(BigDecimal narzCenaNoc) {
        if (narzCenaNoc == null) {
            this.narzCenaNoc = null;
        } else {
            this.narzCenaNoc = narzCenaNoc.setScale(2, RoundingMode.HALF_UP);
        }
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaNoc")
    @ALabel(formFieldLabel = "Narzucona cena nocna",
            viewColumnLabel = "Narz. noc.",
            viewColumnTooltip = "Narzucona cena nocna brutto",
            dbColumnName = "narzCenaNoc")
    public INumber getNarzCenaNocAsINumber() {
        return nullOrINumber(getNarzCenaNoc());
    }

    public void setNarzCenaNocAsINumber(INumber number) {
        setNarzCenaNoc(nullOrBigDecimal(number));
    }

    @ALabel(formFieldLabel = "Narzucona cena dodatkowa",
            viewColumnLabel = "Narz. dod.",
            viewColumnTooltip = "Narzucona cena dodatkowa brutto",
            dbColumnName = "narzCenaDod")
    public BigDecimal getNarzCenaDod() {
        return narzCenaDod;
    }

    public void setNarzCenaDod(BigDecimal narzCenaDod) {
        if (narzCenaDod == null) {
            this.narzCenaDod = null;
        } else {
            this.narzCenaDod = narzCenaDod.setScale(2, RoundingMode.HALF_UP);
        }
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaDod")
    @ALabel(formFieldLabel = "Narzucona cena dodatkowa",
            viewColumnLabel = "Narz. dod.",
            viewColumnTooltip = "Narzucona cena dodatkowa brutto",
            dbColumnName = "narzCenaDod")
    public INumber getNarzCenaDodAsINumber() {
        return nullOrINumber(getNarzCenaDod());
    }

    public void setNarzCenaDodAsINumber(INumber number) {
        setNarzCenaDod(nullOrBigDecimal(number));
    }

    /**
     * Helpers that carry null across the BigDecimal and INumber conversions instead of creating a
     * number from it.
     */
    @Transient
    private INumber nullOrINumber(BigDecimal value) {
        return value != null ? TNumbersFactory.createNumber(value) : null;
    }

    @Transient
    private BigDecimal nullOrBigDecimal(INumber value) {
        return value != null ? value.asBigDecimal() : null;
    }

    @ALabel(formFieldLabel = "Blok ceny zak.",
            filterLabel = "Blok ceny zak.",
            viewColumnLabel = "Z",
            viewColumnTooltip = "Blokada ceny zakupu",
            dbColumnName = "blokCenyZak")
    public Short getBlokCenyZak() {
        return blokCenyZak;
    }

    public void setBlokCenyZak(Short blokCenyZak) {
        this.blokCenyZak = blokCenyZak;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.blokCenyZak")
    @ALabel(formFieldLabel = "Blok ceny zak.",
            filterLabel = "Blok ceny zak.",
            viewColumnLabel = "Z",
            viewColumnTooltip = "Blokada ceny zakupu",
            dbColumnName = "blokCenyZak")
    public TBoolean getBlokCenyZakAsBoolean() {
        return getEnumValue(TBoolean.values(),
                getBlokCenyZak());
    }

    public void setBlokCenyZakAsBoolean(TBoolean value) {
        setBlokCenyZak(value.getValue());
    }

    @ALabel(formFieldLabel = "Blok ceny sprz.",
            filterLabel = "Blok ceny sprz.",
            viewColumnLabel = "S",
            viewColumnTooltip = "Blokada cen sprzedaży",
            dbColumnName = "blokCenSp")
    public Short getBlokCenSp() {
        return blokCenSp;
    }

    public void setBlokCenSp(Short blokCenSp) {
        this.blokCenSp = blokCenSp;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.blokCenSp")
    @ALabel(formFieldLabel = "Blok ceny sprz.",
            filterLabel = "Blok ceny sprz.",
            viewColumnLabel = "S",
            viewColumnTooltip = "Blokada cen sprzedaży",
            dbColumnName = "blokCenSp")
    public TBoolean getBlokCenSpAsBoolean() {
        return getEnumValue(TBoolean.values(),
                getBlokCenSp());
    }

    public void setBlokCenSpAsBoolean(TBoolean value) {
        setBlokCenSp(value.getValue());
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.status")
    @ALabel(viewColumnLabel = "Status",
            filterLabel = "Status",
            formFieldLabel = "Status")
    public RekordStatus getStatusAsEnum() {
        // Converts the stored status code to RekordStatus through getEnumValue.
        return getEnumValue(RekordStatus.values(), getStatus());
    }

    public void setStatusAsEnum(RekordStatus status) {
        setStatus(status.getValue());
    }

    @ALabel(formFieldLabel = "Opis błędu")
    public String getStatusOpis() {
        return statusOpis;
    }

    public void setStatusOpis(String statusOpis) {
        this.statusOpis = statusOpis;
    }

    public Short getWeryfikacja() {
        return weryfikacja;
    }

    public void setWeryfikacja(Short weryfikacja) {
        this.weryfikacja = weryfikacja;
    }

    /**
     * Shares viewColumnLabel Status with getStatusAsEnum.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.weryfikacja")
    @ALabel(viewColumnLabel = "Status",
            filterLabel = "Status",
            formFieldLabel = "Status")
    public TWeryfikacja getWeryfikacjaAsEnum() {
        return getEnumValue(TWeryfikacja.values(), getWeryfikacja());
    }

    public void setWeryfikacjaAsEnum(TWeryfikacja v) {
        setWeryfikacja(v.getValue());
    }

    @ALabel(formFieldLabel = "Opis błędu")
    public String getWeryfikacjaOpis() {
        return weryfikacjaOpis;
    }

    public void setWeryfikacjaOpis(String weryfikacjaOpis) {
        this.weryfikacjaOpis = weryfikacjaOpis;
    }

    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    /**
     * Read-only association. Changing the product requires setTowId, and the margin getters read
     * the VAT rate from this association.
     */
    @ManyToOne
    @JoinColumn(name = "towId", referencedColumnName = "towId",
            insertable = false, updatable = false, nullable = true)
    public TTowar getTowar() {
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * These three always return an empty string and are not persisted.
     */
    @Transient
    public String getIcon() {
        return "";
    }

    @Transient
    public String getOpis() {
        return "";
    }

    @Transient
    public String getOpis2() {
        return "";
    }

    /**
     * Row number within the imported file, written by the NSQL_INSERT_PARAM statements.
     */
    @ALabel(filterLabel = "Numer wiersza",
            viewColumnLabel = "NR",
            formFieldLabel = "Numer wiersza",
            viewColumnTooltip = "Określa numer wiersza z zaimportowanego pliku")
    public Long getNr() {
        return nr;
    }

    public void setNr(Long nr) {
        this.nr = nr;
    }

    /**
     * Gives null unless both prices are non-zero and both cennikImport and towar are loaded. The
     * purchase price is converted to net unless the import marks it as net. The retail price is
     * converted only when the import marks sales prices as gross. TPCMMarza then computes the
     * margin, which is scaled by 100. The filter expression divides the stored columns with no VAT
     * step, so for 80 and 100 it gives (1 - 0.8) * 100 = 20.
     */
    @Transient
    @AJpql(propertyFilterExpression = "(1.0 - ???.narzCenaZak / ???.narzCenaDet)*100.0")
    @ALabel(viewColumnTooltip = "Marża liczona w 100")
    public INumber getMarzaW100() {
        if (getNarzCenaZak() != null && getNarzCenaZak().compareTo(BigDecimal.ZERO) != 0 &&
            getNarzCenaDet() != null && getNarzCenaDet().compareTo(BigDecimal.ZERO) != 0) {
            if (getCennikImport() == null) {
                return null;
            }
            if (getTowar() == null) {
                return null;
            }
            TVatRate stawka = getTowar().getStawkaVat();
            INumber cenaZak = TNumbersFactory.createNumber(getNarzCenaZak());
            if (!TBoolean.toBoolean(getCennikImport().getCzyCenaZakNettoAsBoolean())) {
                cenaZak = stawka.computeNettoFrom(cenaZak);
            }
            INumber cenaDet = TNumbersFactory.createNumber(getNarzCenaDet());
            if (TBoolean.toBoolean(getCennikImport().getCzyCenySprzedBruttoAsBoolean())) {
                cenaDet = stawka.computeNettoFrom(cenaDet);
            }
            TPCMMarza m = new TPCMMarza(TPCMModyfikator.TPCMRachunek.rachW100);
            m.obliczMarze(cenaZak, cenaDet);
            return m.getWartosc().multiply(TNumbersFactory.HUNDRED);
        }
        return null;
    }

    /**
     * Same guards and VAT handling as getMarzaW100, but TPCMMarza uses rachOd100. The filter
     * expression computes ((zak / det) - 1) * 100 from the stored columns.
     */
    @Transient
    @AJpql(propertyFilterExpression = "((???.narzCenaZak / ???.narzCenaDet) - 1) * 100.0")
    @ALabel(viewColumnTooltip = "Marża liczona od 100")
    public INumber getMarzaOd100() {
        if (getNarzCenaZak() != null && getNarzCenaZak().compareTo(BigDecimal.ZERO) != 0 &&
            getNarzCenaDet() != null && getNarzCenaDet().compareTo(BigDecimal.ZERO) != 0) {
            if (getCennikImport() == null) {
                return null;
            }
            if (getTowar() == null) {
                return null;
            }
            TVatRate stawka = getTowar().getStawkaVat();
            INumber cenaZak = TNumbersFactory.createNumber(getNarzCenaZak());
            if (!TBoolean.toBoolean(getCennikImport().getCzyCenaZakNettoAsBoolean())) {
                cenaZak = stawka.computeNettoFrom(cenaZak);
            }
            INumber cenaDet = TNumbersFactory.createNumber(getNarzCenaDet());
            if (TBoolean.toBoolean(getCennikImport().getCzyCenySprzedBruttoAsBoolean())) {
                cenaDet = stawka.computeNettoFrom(cenaDet);
            }
            TPCMMarza m = new TPCMMarza(TPCMModyfikator.TPCMRachunek.rachOd100);
            m.obliczMarze(cenaZak, cenaDet);
            return m.getWartosc().multiply(TNumbersFactory.HUNDRED);
        }
        return null;
    }

    /**
     * Only the purchase price must be non-zero, so a retail price of 0 yields -100. The result is
     * computed in double arithmetic after the same VAT handling. For example, 80 and 100 give (100
     * / 80 - 1) * 100 = 25.
     */
    @Transient
    @AJpql(propertyFilterExpression = "((???.narzCenaDet / ???.narzCenaZak) - 1)*100.0")
    @ALabel(viewColumnTooltip = "Narzut liczony w 100")
    public INumber getNarzut() {
        if (getNarzCenaZak() != null && getNarzCenaZak().compareTo(BigDecimal.ZERO) != 0 &&
            getNarzCenaDet() != null) {
            if (getCennikImport() == null) {
                return null;
            }
            if (getTowar() == null) {
                return null;
            }
            TVatRate stawka = getTowar().getStawkaVat();
            INumber cenaZak = TNumbersFactory.createNumber(getNarzCenaZak());
            if (!TBoolean.toBoolean(getCennikImport().getCzyCenaZakNettoAsBoolean())) {
                cenaZak = stawka.computeNettoFrom(cenaZak);
            }
            INumber cenaDet = TNumbersFactory.createNumber(getNarzCenaDet());
            if (TBoolean.toBoolean(getCennikImport().getCzyCenySprzedBruttoAsBoolean())) {
                cenaDet = stawka.computeNettoFrom(cenaDet);
            }
            INumber i = TNumbersFactory.createNumber(((cenaDet.asDouble() / cenaZak.asDouble()) - 1.0) * 100.0);
            return i;
        }
        return null;
    }

    /**
     * Column statusZam holds the database value of TCennikPodstEnum.TStatusZam.
     */
    @Basic
    @ALabel(dbColumnName = "statusZam")
    public Short getStatusZam() {
        return statusZam;
    }

    public void setStatusZam(Short statusZam) {
        this.statusZam = statusZam;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.statusZam")
    @ALabel(formFieldLabel = "Status do zamówień",
            viewColumnLabel = "Status do zam.",
            viewColumnTooltip = "Status do zamówień do dostawców",
            dbColumnName = "statusZam")
    public TCennikPodstEnum.TStatusZam getStatusZamAsEnum() {
        // Delegates the code lookup to findByDbValuesForAsort; how a null statusZam is handled
        // there is up to that method.
        return TCennikPodstEnum.TStatusZam.findByDbValuesForAsort(statusZam);
    }

    /**
     * A null argument clears the column; otherwise the enum's database value is stored.
     */
    public void setStatusZamAsEnum(TCennikPodstEnum.TStatusZam v) {
        if (v == null) {
            setStatusZam(null);
        } else {
            setStatusZam(v.getDbValue());
        }
    }

    /**
     * Stored with both date and time (TIMESTAMP).
     */
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Do kiedy przyjęcie",
            filterLabel = "Do kiedy przyjęcie",
            viewColumnLabel = "Do kiedy przyjęcie",
            viewColumnTooltip = "Data, do której dozwolone jest przyjęcie dostawy przy wyprzedaży",
            dbColumnName = "doKiedyPrzyjecie")
    public Date getDoKiedyPrzyjecie() {
        return doKiedyPrzyjecie;
    }

    public void setDoKiedyPrzyjecie(Date doKiedyPrzyjecie) {
        this.doKiedyPrzyjecie = doKiedyPrzyjecie;
    }

}
