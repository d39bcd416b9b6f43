/*
 * Maps one price-list row for a single towar in a single sklep onto the CENNIKPODSTTOWVIEW view,
 * and holds the query text used to claim, check and release such rows for a user. The native
 * UPDATE strings claim rows: they write the user into UzId, stamp przejData, copy most Poprz*
 * columns back into their working columns and zero FCeny and FIstotne. The check strings report
 * whether rows in a chosen scope are held by another user, and the clear strings zero FCeny and
 * FIstotne on the caller's own rows. The JPQL fragments select rows for one towar or sklep that
 * are either not assigned (aktywny IS NULL) or flagged as modified by a given user. The accessors
 * shown here only call the superclass, so each override exists to attach JPA mappings and AJpql,
 * ALabel and ALabels metadata to an inherited property.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmwin.TVatRate;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import pl.com.galnolix.utilities.numbers.INumber;

@Entity
@Table(name = "CENNIKPODSTTOWVIEW")
public class TCennikPodstTow extends TCennikPodstPoz {

	private static final long serialVersionUID = 1L;

	// extra condition limiting rows to those not taken by any user
	public static final String NSQL_NOT_TAKEN_PART = "AND CennikPodstTow.UzId IS NULL";

	/**
	 * Claims each untaken row of price list ?4 for user ?1 that the permission tables allow. The
	 * first EXISTS needs a CennikUprAsort row of Typ 2 for user ?2 covering the towar's
	 * assortment; the second needs a CennikUprSklep row of Typ 2 for user ?3 and the row's sklep.
	 * UzId IS NULL leaves rows held by anyone else untouched, so a repeated run claims nothing
	 * new. Each claimed row has its working columns replaced by the Poprz values. The selected
	 * towar, sklep and asort variants reuse this SET list and add IN filters numbered from ?5; the
	 * asort ones reach towIds through Towar.asId.
	 */
	public static final String NSQL_TAKE_TO_EDIT_ALL
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 ";

	/**
	 * Same SET list with neither permission EXISTS, so ?2 and ?3 do not occur in the text and only
	 * ?1 and ?4 are bound. Every untaken row of the price list goes to user ?1, whatever that
	 * user's CennikUprAsort or CennikUprSklep entries say.
	 */
	public static final String NSQL_TAKE_TO_EDIT_ALL_BY_TASK
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 ";

	// parameter position 5 = list of sklepId
	// parameter position 6 = list of towId
	public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_TOWAR_AND_SKLEP
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.SklepId IN (?5) "
			+ " AND CennikPodstTow.TowId IN (?6) ";

	/**
	 * Permission-free form of the towar-and-sklep claim, bound as ?1 user, ?4 price list, ?5
	 * sklepId list and ?6 towId list. A row is claimed only when its sklep is in the ?5 list and
	 * its towar is in the ?6 list, and only if no one holds it yet.
	 */
	public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_TOWAR_AND_SKLEP_BY_TASK
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.SklepId IN (?5) "
			+ " AND CennikPodstTow.TowId IN (?6) ";

	// parameter position 5 = list of towId
	public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_TOWAR
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.TowId IN (?5) ";

	// parameter position 5 = list of sklepId
	public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_SKLEP
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.SklepId IN (?5)";

	// parameter position 5 = list of sklepId
	// parameter position 6 = list of asId
	public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_ASORT_AND_SKLEP
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.SklepId IN (?5)"
			+ " AND CennikPodstTow.TowId IN (select tow.towId From Towar tow WHERE tow.asId IN(?6)) ";

	// parameter position 5 = list of asId
	public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_ASORT
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.TowId IN (select tow.towId From Towar tow WHERE tow.asId IN(?5)) ";

	/**
	 * Claims only rows whose Aktywny IS NULL. This is the same test the not-connected JPQL filters
	 * and the not-connected check and clear strings use. The WHERE is checked against each row as
	 * it was before the update. Because Aktywny is one of the columns copied from PoprzAktywny, a
	 * claimed row may no longer satisfy the not-connected test afterwards. No ?5 is used here.
	 */
	public static final String NSQL_TAKE_TO_EDIT_NOT_CONNECTED
			= "Update CennikPodstTow SET CennikPodstTow.UzId = ?1, CennikPodstTow.przejData = CURRENT_TIMESTAMP, CennikPodstTow.BlokDostawcow = CennikPodstTow.PoprzBlokDostawcow, CennikPodstTow.BlokCenyZak = CennikPodstTow.PoprzBlokCenyZak,"
			+ " CennikPodstTow.BlokCenSp = CennikPodstTow.PoprzBlokCenSp, CennikPodstTow.BlokZmian = CennikPodstTow.PoprzBlokZmian, CennikPodstTow.NarzCenaZak = CennikPodstTow.PoprzNarzCenaZak,"
			+ " CennikPodstTow.NarzCenaDet = CennikPodstTow.PoprzNarzCenaDet,  CennikPodstTow.NarzCenaHurt = CennikPodstTow.PoprzNarzCenaHurt,  CennikPodstTow.NarzCenaNoc = CennikPodstTow.PoprzNarzCenaNoc,"
			+ " CennikPodstTow.NarzCenaDod = CennikPodstTow.PoprzNarzCenaDod,  CennikPodstTow.NarzCenaOtwarta = CennikPodstTow.PoprzNarzCenaOtwarta,  CennikPodstTow.StatusZam = CennikPodstTow.PoprzStatusZam, "
			+ " CennikPodstTow.DoKiedyPrzyjecie = CennikPodstTow.PoprzDoKiedyPrzyjecie,  CennikPodstTow.ZmianaTylkoCen = CennikPodstTow.PoprzZmianaTylkoCen, CennikPodstTow.ZmianaIstotna = CennikPodstTow.PoprzZmianaIstotna, "
			+ " CennikPodstTow.Zmiana = CennikPodstTow.PoprzZmiana,  CennikPodstTow.Aktywny = CennikPodstTow.PoprzAktywny,  CennikPodstTow.FCeny = 0,  CennikPodstTow.FIstotne = 0 "
			+ " FROM CennikPodstTow WHERE"
			+ " exists( select 1 from CennikUprAsort,Towar t  where CennikUprAsort.AsId = t.AsId  and CennikUprAsort.Typ=2 and CennikUprAsort.UzId=?2  and t.towId = CennikPodstTow.towId )"
			+ " AND exists(select 1 from CennikUprSklep where CennikUprSklep.SklepId = CennikPodstTow.SklepId and CennikUprSklep.Typ =2 and CennikUprSklep.UzId=?3) AND CennikPodstTow.UzId IS NULL\r\n"
			+ " AND CennikPodstTow.CennikPodstId = ?4 "
			+ " AND CennikPodstTow.Aktywny IS NULL";

	/**
	 * Shared head of the per-towar JPQL filters. ??? is not valid JPQL and must be replaced with
	 * an alias before the string is parsed. Once replaced, cpt is limited to rows whose towar has
	 * the same towId as the row behind that alias.
	 */
	private static final String SQ_QUERY_PART
			= "SELECT cpt FROM TCennikPodstTow cpt WHERE cpt.towar.towId = ???.towId ";

	/**
	 * Keeps rows held by user ?1 that carry FCeny = 1 or FIstotne = 1. Every claim writes 0 to
	 * both flags and the clear strings zero them again. A row whose flags are null and 0 fails
	 * both comparisons and drops out.
	 */
	private static final String SQ_FCENY_FISTOTNE_PART
			= " AND (cpt.FCeny = 1 OR cpt.FIstotne = 1) AND cpt.uzytkownik.uzId = ?1 ";

	/**
	 * Binds to ?2, so it has to follow a fragment that already uses ?1. The not-connected towar
	 * filter does this, with ?1 as the user whose sklep rights are checked.
	 */
	public static final String SQ_SKLEP_AKTYWNY_CHECK
			= " AND cpt.sklep.aktywny = ?2 ";

	/**
	 * Towar counterpart of the sklep check, also bound at ?2. It is appended in the not-connected
	 * sklep filter, whose ?1 is the user checked against TCentralaUprAsort through the towar's
	 * asort.
	 */
	public static final String SQ_TOWAR_AKTYWNY_CHECK
			= " AND cpt.towar.aktywny = ?2 ";

	/**
	 * Create SQL query which return only not connected items - when towar is not
	 * connected to the sklep
	 */
	public static final String SQ_NOT_CONNECTED_FILTER_FOR_TOWAR = SQ_QUERY_PART
			+ " AND cpt.aktywny IS NULL "
			+ SQ_SKLEP_AKTYWNY_CHECK
			+ " AND EXISTS (SELECT cus FROM TCentralaUprSklep cus "
			+ " WHERE cus.centralaUprSklepPK.uzId = ?1 AND cus.typ <> 0 "
			+ " AND cus.centralaUprSklepPK.sklepId = cpt.primaryKey.sklepId) ";

	/**
	 * Create SQL query which return only not connected items - when sklep is not
	 * connected to the towar
	 */
	public static final String SQ_NOT_CONNECTED_FILTER_FOR_SKLEP = " SELECT cpt FROM TCennikPodstTow cpt "
			+ "WHERE cpt.sklep.kontrId = ???.kontrId "
			+ " AND cpt.aktywny IS NULL "
			+ SQ_TOWAR_AKTYWNY_CHECK
			+ " AND EXISTS (SELECT cua FROM TCentralaUprAsort cua "
			+ " WHERE cua.centralaUprAsortPK.uzId = ?1 AND cua.typ <> 0 "
			+ " AND cua.centralaUprAsortPK.asId = cpt.towar.asort.asId) ";

	/**
	 * Rows of one towar that user ?1 holds and has flagged. It is built by concatenation, so it
	 * carries the same ??? placeholder as SQ_QUERY_PART and needs the same substitution.
	 */
	public static final String SQ_MODIFIED_BY_USER_FOR_TOW_FILTER = SQ_QUERY_PART
			+ SQ_FCENY_FISTOTNE_PART;

	/**
	 * The sklep-keyed version of the modified filter. It compares cpt.sklep.kontrId with
	 * ???.kontrId because the sklep association joins this row's sklepId to the sklep's kontrId,
	 * not to a column called sklepId.
	 */
	public static final String SQ_MODIFIED_BY_USER_FOR_SKLEP_FILTER = "SELECT cpt FROM TCennikPodstTow cpt "
			+ "WHERE cpt.sklep.kontrId = ???.kontrId "
			+ SQ_FCENY_FISTOTNE_PART;

	//
	// Native SQL for user clear and set
	//

	/**
	 * Check if exists row taken by another uzId than parameter
	 *
	 * ?1 = CennikPodstId
	 * ?2 list of towId or sklepId
	 * ?3 uzId
	 */
	public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS
			= "SELECT CASE WHEN EXISTS (SELECT 1 FROM CennikPodstTow "
			+ " WHERE cennikPodstId =?1 AND ?id IN (?2) AND uzId IS NOT NULL AND uzId <> ?3) THEN 1 ELSE 0 END ";

	/**
	 * Fills the ?id slot of the check string with a column name, giving cennikPodstId =?1 AND
	 * towId IN (?2) AND uzId IS NOT NULL AND uzId <> ?3. The result is 1 when some row of list ?1
	 * with a towId from ?2 is held by a user other than ?3, else 0. Rows with no holder, and rows
	 * held by ?3, never count.
	 */
	public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_TOWAR
			= NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "towId");

	/**
	 * Sklep form of the check: the ?2 list carries sklepIds instead of towIds, and ?1 and ?3 keep
	 * their positions.
	 */
	public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_SKLEP
			= NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "sklepId");

	/**
	 * The slot receives a whole predicate, giving sklepId IN (?4) AND towId  IN (?2). Here ?2 is
	 * the towId list, the new ?4 is the sklepId list and ?3 stays the user. The claim strings bind
	 * sklep before towar at ?5 and ?6, and the clear strings bind them at ?3 and ?4, so each
	 * string needs its own binding order.
	 */
	public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_TOWAR_AND_SKLEP
			= NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "sklepId IN (?4) AND towId ");

	/**
	 * Drops the list filter. ?id becomes 1 and ?2 becomes 1, so the test reads 1 IN (1), which
	 * always holds; then ?3 is renumbered to ?2, so the user becomes the second parameter. The
	 * order matters: renaming ?3 to ?2 before the ?2 replacement would turn the user parameter
	 * into the literal 1. Result: cennikPodstId =?1 AND 1 IN (1) AND uzId IS NOT NULL AND uzId <>
	 * ?2.
	 */
	public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ALL
			= NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "1").
			replace("?2", "1").replace("?3", "?2");

	/**
	 * Same renumbering as the ALL form, with aktywny IS NULL placed in front of the constant test.
	 * Result: cennikPodstId =?1 AND  aktywny IS NULL AND 1  IN (1) AND uzId IS NOT NULL AND uzId
	 * <> ?2. This matches the scope of the not-connected claim, so it can be run before that claim
	 * with the price list and the user.
	 */
	public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_NOT_CONNECTED
			= NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", " aktywny IS NULL AND 1 ").
			replace("?2", "1").replace("?3", "?2");

	/**
	 * Clear flags FIstotne, FCeny
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY
			= " UPDATE CennikPodstTow SET FIstotne = 0, FCeny = 0 WHERE "
			+ "uzId = ?1 AND cennikPodstId = ?2 ";

	/**
	 * Clear flags FIstotne, FCeny for selectedTowar
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId,
	 * ?3 list of towId
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY_FOR_SELECTED_TOWAR
			= NSQL_CLEAR_FISTOTNE_AND_FCENY + " AND towId IN(?3) ";

	/**
	 * Clear flags FIstotne, FCeny for selectedSklep
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId,
	 * ?3 list of sklepId
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY_FOR_SELECTED_SKLEP
			= NSQL_CLEAR_FISTOTNE_AND_FCENY + " AND sklepId IN(?3) ";

	/**
	 * Clear flags FIstotne, FCeny for selectedTowar and selectedSklep
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId,
	 * ?3 list of sklepId
	 * ?4 list of towId
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY_FOR_SELECTED_TOWAR_AND_SKLEP
			= NSQL_CLEAR_FISTOTNE_AND_FCENY + " AND towId IN(?4) AND sklepId IN(?3) ";

	/**
	 * Clear flags FIstotne, FCeny for selectedAsort and selectedSklep
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId,
	 * ?3 list of sklepId
	 * ?4 list of asId
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY_FOR_SELECTED_SKLEP_AND_ASORT
			= NSQL_CLEAR_FISTOTNE_AND_FCENY + " AND towId IN (SELECT t.towID FROM Towar t WHERE t.asID IN (?4)) AND sklepId IN(?3) ";

	/**
	 * Clear flags FIstotne, FCeny for selectedAsort
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId,
	 * ?3 list of asId
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY_FOR_SELECTED_ASORT
			= NSQL_CLEAR_FISTOTNE_AND_FCENY + " AND towId IN (SELECT t.towID FROM Towar t WHERE t.asID IN (?3)) ";

	/**
	 * Clear flags FIstotne, FCeny for not connected ITEMS
	 *
	 * ?1 uzId,
	 * ?2 CennikPodstId,
	 */
	public static final String NSQL_CLEAR_FISTOTNE_AND_FCENY_FOR_NOT_CONNECTED
			= NSQL_CLEAR_FISTOTNE_AND_FCENY + " AND aktywny IS NULL ";

	@Override
	@EmbeddedId
	public TCennikPodstTowPK getPrimaryKey() {
		return super.getPrimaryKey();
	}

	@Override
	public void setPrimaryKey(TCennikPodstTowPK primaryKey) {
		super.setPrimaryKey(primaryKey);
	}

	/**
	 * Uzytkownik, ktory przejal rekord do edycji
	 */
	@OneToOne
	@ASimpleLookup
	@JoinColumn(name = "uzId"
			, referencedColumnName = "uzId"
			, insertable = false
			, updatable = false)
	@ALabels(labels
			= @ALabel(propId = "nazwisko",
					formFieldLabel = "Kto przejął",
					viewColumnLabel = "Kto przejął",
					viewColumnTooltip = "Nazwisko osoby która przejęła rekord do edycji"))
	@Override
	public TUzytkownik getUzytkownik() {
		// Read-only link to the user who claimed the row. The uzId join column is neither
		// insertable nor updatable, so the claim updates set UzId directly in SQL. The ALabels
		// entry shows the holder's nazwisko under "Kto przejął".
		return super.getUzytkownik();
	}

	@Override
	public void setUzytkownik(TUzytkownik uzytkownik) {
		// Changing the user through this setter affects only the object in memory. With the join
		// column read-only, no uzId value is written for this association on flush.
		super.setUzytkownik(uzytkownik);
	}

	/**
	 * Short flag column. The claim and clear strings write 0 to it, and the modified-row filters
	 * look for 1.
	 */
	@Override
	@Basic()
	public Short getFCeny() {
		return super.getFCeny();
	}

	@Override
	public void setFCeny(Short v) {
		super.setFCeny(v);
	}

	/**
	 * Transient boolean view of FCeny. Its AJpql expression points filters at the stored FCeny
	 * column, because the boolean form has no column of its own.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.FCeny")
	public TEntity.TBoolean getFCenyAsBoolean() {
		return super.getFCenyAsBoolean();
	}

	@Override
	public void setFCenyAsBoolean(TEntity.TBoolean v) {
		super.setFCenyAsBoolean(v);
	}

	/**
	 * Second modification flag. It is reset together with FCeny by every claim and clear string,
	 * and combined with FCeny in the Zmodyfikowany expression.
	 */
	@Override
	@Basic()
	public Short getFIstotne() {
		return super.getFIstotne();
	}

	@Override
	public void setFIstotne(Short v) {
		super.setFIstotne(v);
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.FIstotne")
	public TEntity.TBoolean getFIstotneAsBoolean() {
		return super.getFIstotneAsBoolean();
	}

	@Override
	public void setFIstotneAsBoolean(TEntity.TBoolean v) {
		super.setFIstotneAsBoolean(v);
	}

	/**
	 * Previous copy of FIstotne. Unlike most Poprz columns it is not read by the claim updates,
	 * which set FIstotne straight to 0.
	 */
	@Override
	@Basic
	public Short getPoprzFIstotne() {
		return super.getPoprzFIstotne();
	}

	@Override
	public void setPoprzFIstotne(Short poprzFIstotne) {
		super.setPoprzFIstotne(poprzFIstotne);
	}

	// =====================RELATIONS======================

	@ManyToOne
	@JoinColumn(name = "towId", referencedColumnName = "towId"
			, nullable = false
			, insertable = false
			, updatable = false)
	@ALabels(labels = {@ALabel(propId = "nazwa",
					formFieldLabel = "Nazwa towaru"),
				@ALabel(propId = "towId",
						formFieldLabel = "ID towaru")})
	@Override
	public TTowar getTowar() {
		// Many-to-one on towId, marked non-null, neither insertable nor updatable. The towar
		// reference is therefore only read, and reassigning it on the object writes nothing. The
		// labels expose the towar's nazwa and towId as form fields.
		return super.getTowar();
	}

	@ManyToOne
	@JoinColumn(name = "sklepId", referencedColumnName = "kontrId"
			, nullable = false
			, insertable = false
			, updatable = false)
	@ALabels(labels = {@ALabel(propId = "nazwa",
					formFieldLabel = "Nazwa sklepu"),
				@ALabel(propId = "nrSklepu",
						formFieldLabel = "Nr sklepu",
						viewColumnLabel = "NR",
						viewColumnTooltip = "Numer sklepu"),
				@ALabel(propId = "kontrId",
						formFieldLabel = "ID sklepu")})
	@Override
	public TSklep getSklep() {
		// Joins this row's sklepId to the sklep's kontrId, which is why the JPQL filters compare
		// cpt.sklep.kontrId. Like the towar link it is read-only, and its labels add the sklep's
		// nazwa, number and kontrId.
		return super.getSklep();
	}

	/**
	 * The extension row is matched on both sklepId and towId, so it belongs to this exact sklep
	 * and towar pair. Both join columns are read-only. The Akt* and last-PZ filter expressions
	 * reach their columns through ???.extension along this join.
	 */
	@OneToOne
	// relacja poprzez pare sklepId + towId
	@JoinColumns({
		@JoinColumn(name = "sklepId", referencedColumnName = "sklepId"
				, insertable = false
				, updatable = false)
		,
		@JoinColumn(name = "towId", referencedColumnName = "towId"
				, insertable = false
				, updatable = false)})
	@Override
	public TCennikPodstPozExt getExtension() {
		return super.getExtension();
	}

	/**
	 * Transient net form. Filters compare the stored narzCenaZak rounded to 2 places with the
	 * database ROUND function, so a stored 4.567 is matched as 4.57.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.narzCenaZak ,2)")
	@ALabel(formFieldLabel = "Narzucona cena zakupu",
			viewColumnLabel = "Narz. Zak.",
			viewColumnTooltip = "Narzucona cena zakupu netto",
			dbColumnName = "narzCenaZak")
	public INumber getNarzCenaZakNetto() {
		return super.getNarzCenaZakNetto();
	}

	@Override
	public void setNarzCenaZakNetto(INumber v) {
		super.setNarzCenaZakNetto(v);
	}

	/**
	 * Not an override: the Java getter returns null. Its value appears only in the filter
	 * expression, which is poprzNarzCenaZak rounded to 2 places.
	 */
	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.poprzNarzCenaZak ,2)")
	public INumber getPoprzNarzCenaZakNetto() {
		return null;
	}

	/**
	 * The gross filter value is net times (10000 + stawka) / 10000, without rounding. With
	 * narzCenaZak 10.00 and stawka 2300 this gives 10.00 * 12300 / 10000 = 12.30; with stawka 800
	 * the same net gives 10.80. The label names narzCenaZak as its column, the same as the net
	 * property.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.narzCenaZak * (10000 + ???.stawka)/10000")
	@ALabel(formFieldLabel = "Narz cena zakupu",
			viewColumnLabel = "Narz. Zak.",
			viewColumnTooltip = "Narzucona cena zakupu brutto",
			dbColumnName = "narzCenaZak")
	public INumber getNarzCenaZakBrutto() {
		return super.getNarzCenaZakBrutto();
	}

	@Override
	public void setNarzCenaZakBrutto(INumber v) {
		super.setNarzCenaZakBrutto(v);
	}

	/**
	 * Same gross formula, but rounded to 2 places in the database. A stored 9.99 at stawka 2300
	 * gives 9.99 * 1.23 = 12.2877, which filters as 12.29.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND',???.narzCenaDet * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Narzucona Cena Detaliczna",
			viewColumnLabel = "Narz. det.",
			viewColumnTooltip = "Narzucona cena detaliczna brutto",
			dbColumnName = "narzCenaDet")
	public INumber getNarzCenaDetBrutto() {
		return super.getNarzCenaDetBrutto();
	}

	@Override
	public void setNarzCenaDetBrutto(INumber v) {
		super.setNarzCenaDetBrutto(v);
	}

	/**
	 * The Java getter returns null. For filtering, the previous detal price is converted to gross
	 * with the same rounded formula as the current one.
	 */
	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND',???.poprzNarzCenaDet * (10000 + ???.stawka)/10000, 2)")
	public INumber getPoprzNarzCenaDetBrutto() {
		return null;
	}

	/**
	 * Rounded to 2 places like the detal price. The nocna and dodatkowa gross forms below are not
	 * rounded, so their filters compare full-precision products such as 12.2877.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND',???.narzCenaHurt * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Narzucona cena hurtowa",
			viewColumnLabel = "Narz. hurt.",
			viewColumnTooltip = "Narzucona cena hurtowa brutto",
			dbColumnName = "narzCenaHurt")
	public INumber getNarzCenaHurtBrutto() {
		return super.getNarzCenaHurtBrutto();
	}

	@Override
	public void setNarzCenaHurtBrutto(INumber v) {
		super.setNarzCenaHurtBrutto(v);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND',???.poprzNarzCenaHurt * (10000 + ???.stawka)/10000, 2)")
	public INumber getPoprzNarzCenaHurtBrutto() {
		return null;
	}

	/**
	 * Unrounded gross nocna price. The stawka comes from this row's own column, not from the
	 * towar's.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.narzCenaNoc * (10000 + ???.stawka)/10000")
	@ALabel(formFieldLabel = "Narzucona cena nocna",
			viewColumnLabel = "Narz. noc.",
			viewColumnTooltip = "Narzucona cena nocna brutto",
			dbColumnName = "narzCenaNoc")
	public INumber getNarzCenaNocBrutto() {
		return super.getNarzCenaNocBrutto();
	}

	@Override
	public void setNarzCenaNocBrutto(INumber v) {
		super.setNarzCenaNocBrutto(v);
	}

	/**
	 * The Java getter returns null. The filter applies the same unrounded gross formula to
	 * poprzNarzCenaNoc.
	 */
	@Transient
	@AJpql(propertyFilterExpression = "???.poprzNarzCenaNoc * (10000 + ???.stawka)/10000")
	public INumber getPoprzNarzCenaNocBrutto() {
		return null;
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.narzCenaDod * (10000 + ???.stawka)/10000")
	@ALabel(formFieldLabel = "Narzucona cena dodatkowa",
			viewColumnLabel = "Narz. dod.",
			viewColumnTooltip = "Narzucona cena dodatkowa brutto",
			dbColumnName = "narzCenaDod")
	public INumber getNarzCenaDodBrutto() {
		return super.getNarzCenaDodBrutto();
	}

	@Override
	public void setNarzCenaDodBrutto(INumber v) {
		super.setNarzCenaDodBrutto(v);
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.poprzNarzCenaDod * (10000 + ???.stawka)/10000")
	public INumber getPoprzNarzCenaDodBrutto() {
		return super.getNarzCenaDodBrutto();
	}

	/**
	 * Transient and labelled, but it has no AJpql expression, unlike the price properties around
	 * it.
	 */
	@Override
	@Transient
	@ALabel(formFieldLabel = "Narzucona lista dostawcow",
			viewColumnLabel = "Narz. dostawcy",
			viewColumnTooltip = "Narzucona lista dostawców")
	public String getNarzDostawcy() {
		return super.getNarzDostawcy();
	}

	/**
	 * This property and the next three last-PZ ones read their filter values through the extension
	 * relation. Rows with no matching sklep and towar extension therefore have no value to match.
	 */
	@Override
	@Transient
	@ALabel(formFieldLabel = "Ilość z ostaniego PZ",
			viewColumnLabel = "Ost. PZ - ilość",
			viewColumnTooltip = "Ilość towaru na ostatnim PZ")
	@AJpql(propertyFilterExpression = "???.extension.iloscOstPZ")
	public INumber getIloscOstPZ() {
		return super.getIloscOstPZ();
	}

	@Override
	@Transient
	@ALabel(formFieldLabel = "Cena z ostaniego PZ",
			viewColumnLabel = "Ost. PZ - cena",
			viewColumnTooltip = "Cena zakupu z ostatniego PZ")
	@AJpql(propertyFilterExpression = "???.extension.cenaOstPZ")
	public INumber getCenaOstPZ() {
		return super.getCenaOstPZ();
	}

	@Override
	@Transient
	@ALabel(formFieldLabel = "Dostawca z ostaniego PZ",
			viewColumnLabel = "Ost. PZ - dostawca",
			viewColumnTooltip = "Dostawca towaru na ostatnim PZ")
	@AJpql(propertyFilterExpression = "???.extension.dostawcaOstPZ")
	public String getDostawcaOstPZ() {
		return super.getDostawcaOstPZ();
	}

	@Override
	@Transient
	@ALabel(formFieldLabel = "Data ostaniego PZ",
			viewColumnLabel = "Ost. PZ - data",
			viewColumnTooltip = "Data ostatniego PZ")
	@AJpql(propertyFilterExpression = "???.extension.dataOstPZ")
	public Date getDataOstPZ() {
		return super.getDataOstPZ();
	}

	/**
	 * The net purchase price is taken from the extension as stored. The gross Akt forms below
	 * multiply by the towar's stawka, not by the row's own stawka column used by the Narz
	 * properties.
	 */
	@Override
	@Transient
	@ALabel(formFieldLabel = "Aktualna cena zakupu",
			viewColumnLabel = "Akt. Zak.",
			viewColumnTooltip = "Aktualna cena zakupu netto w sklepie")
	@AJpql(propertyFilterExpression = "???.extension.cenaZak")
	public INumber getAktCenaZakNetto() {
		return super.getAktCenaZakNetto();
	}

	/**
	 * Worked value: an extension cenaZak of 5.00 with towar.stawka 500 filters as 5.00 * 10500 /
	 * 10000 = 5.25, unrounded.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.cenaZak * (10000 + ???.towar.stawka)/10000")
	@ALabel(formFieldLabel = "Aktualna cena zakupu brutto ",
			viewColumnLabel = "Akt. Zak. Brutto",
			viewColumnTooltip = "Aktualna cena zakupu brutto w sklepie")
	public INumber getAktCenaZakBrutto() {
		return super.getAktCenaZakBrutto();
	}

	/**
	 * Divides the extension's own stawka by 100 for the percent column, so a stored 2300 shows as
	 * 23. The Akt gross prices use the towar's stawka instead.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.stawka/100")
	@ALabel(formFieldLabel = "Aktualna Stawka VAT [%]",
			viewColumnLabel = "Akt. VAT [%]")
	public TVatRate getAktStawkaVat() {
		return super.getAktStawkaVat();
	}

	/**
	 * Among the Akt gross prices, only this detal one is rounded to 2 places. The hurt, nocna and
	 * dodatkowa forms below are left at full precision.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.extension.cenaDet * (10000 + ???.towar.stawka)/10000 ,2)")
	@ALabel(formFieldLabel = "Aktualna cena detaliczna",
			viewColumnLabel = "Akt. Det.",
			viewColumnTooltip = "Aktualna cena detaliczna brutto w sklepie")
	public INumber getAktCenaDetBrutto() {
		return super.getAktCenaDetBrutto();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.cenaHurt * (10000 + ???.towar.stawka)/10000")
	@ALabel(formFieldLabel = "Aktualna cena hurtowa",
			viewColumnLabel = "Akt. Hurt.",
			viewColumnTooltip = "Aktualna cena hurtowa brutto w sklepie")
	public INumber getAktCenaHurtBrutto() {
		return super.getAktCenaHurtBrutto();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.cenaNoc * (10000 + ???.towar.stawka)/10000")
	@ALabel(formFieldLabel = "Aktualna cena nocna",
			viewColumnLabel = "Akt. Noc.",
			viewColumnTooltip = "Aktualna cena nocna brutto w sklepie")
	public INumber getAktCenaNocBrutto() {
		return super.getAktCenaNocBrutto();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.cenaDod * (10000 + ???.towar.stawka)/10000")
	@ALabel(formFieldLabel = "Aktualna cena dodatkowa",
			viewColumnLabel = "Akt. Dod.",
			viewColumnTooltip = "Aktualna cena dodatkowa brutto w sklepie")
	public INumber getAktCenaDodBrutto() {
		return super.getAktCenaDodBrutto();
	}

	/**
	 * This property and the following margin, markup, rotation, outflow and stock properties each
	 * map one extension column directly, with no conversion.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.marza")
	@ALabel(formFieldLabel = "Marża",
			viewColumnLabel = "Marża",
			viewColumnTooltip = "Aktualna marża uzyskiwana na towarze w sklepie")
	public INumber getAktMarza() {
		return super.getAktMarza();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.narzut")
	@ALabel(formFieldLabel = "Narzut",
			viewColumnLabel = "Narzut",
			viewColumnTooltip = "Aktualny narzut uzyskiwany na towarze w sklepie")
	public INumber getAktNarzut() {
		return super.getAktNarzut();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.rotacja")
	@ALabel(formFieldLabel = "Rotacja",
			viewColumnLabel = "Rotacja",
			viewColumnTooltip = "Aktualna rotacja towaru w sklepie")
	public INumber getAktRotacja() {
		return super.getAktRotacja();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.rozchod")
	@ALabel(formFieldLabel = "Rozchód",
			viewColumnLabel = "Rozchód",
			viewColumnTooltip = "Dodatkowy rozchód towaru w sklepie (MW,RW)")
	public INumber getAktRozchod() {
		return super.getAktRozchod();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.extension.stan")
	@ALabel(formFieldLabel = "Stan",
			viewColumnLabel = "Stan",
			viewColumnTooltip = "Aktualny stan towaru w sklepie")
	public INumber getAktStan() {
		return super.getAktStan();
	}

	/**
	 * Stored Short flag, restored from PoprzBlokDostawcow by every claim update.
	 */
	@Override
	@Basic
	public Short getBlokDostawcow() {
		return super.getBlokDostawcow();
	}

	/**
	 * The boolean view filters on the same blokDostawcow column and is shown as column D. The
	 * Poprz copy carries the same D view label.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.blokDostawcow")
	@ALabel(formFieldLabel = "Blok. dost.",
			filterLabel = "Narzucony dostawca",
			viewColumnLabel = "D",
			viewColumnTooltip = "Blokada listy dostawców",
			dbColumnName = "blokDostawcow")
	public TEntity.TBoolean getBlokDostawcowAsBoolean() {
		return super.getBlokDostawcowAsBoolean();
	}

	@Override
	public void setBlokDostawcowAsBoolean(TEntity.TBoolean v) {
		super.setBlokDostawcowAsBoolean(v);
	}

	/**
	 * Stored purchase-price lock, restored from PoprzBlokCenyZak on each claim.
	 */
	@Override
	@Basic()
	public Short getBlokCenyZak() {
		return super.getBlokCenyZak();
	}

	/**
	 * Boolean view shown as column Z; its filter expression reads blokCenyZak directly.
	 */
	@Override
	@Transient
	@ALabel(formFieldLabel = "Blok ceny zak.",
			filterLabel = "Narzucona c. zak.",
			viewColumnLabel = "Z",
			viewColumnTooltip = "Blokada ceny zakupu",
			dbColumnName = "blokCenyZak"
	)
	@AJpql(propertyFilterExpression = "???.blokCenyZak")
	public TEntity.TBoolean getBlokCenyZakAsBoolean() {
		return super.getBlokCenyZakAsBoolean();
	}

	@Override
	public void setBlokCenyZakAsBoolean(TEntity.TBoolean v) {
		super.setBlokCenyZakAsBoolean(v);
	}

	/**
	 * Sales-price lock. Claims restore it from PoprzBlokCenSp.
	 */
	@Override
	@Basic()
	public Short getBlokCenSp() {
		return super.getBlokCenSp();
	}

	@Override
	public void setBlokCenSp(Short v) {
		super.setBlokCenSp(v);
	}

	/**
	 * Pole informuje, czy dana pozycja towaru jest na liscie aktywnych promocji.
	 */
	@Override
	@Transient
	@ALabel(formFieldLabel = "Aktywna promocja",
			filterLabel = " Aktywna promocja ",
			viewColumnLabel = "AP",
			viewColumnTooltip = "Określa czy pozycja znajduje się na liście aktywnych promocji")
	public TEntity.TBoolean getWPromocjiAsBoolean() {
		// Labelled as column AP, but no AJpql expression is given, unlike the lock flags around
		// it.
		return super.getWPromocjiAsBoolean();
	}

	@Override
	@Transient
	@ALabel(formFieldLabel = "Blok ceny sprz.",
			filterLabel = "Narzucona c. sprzed.",
			viewColumnLabel = "S",
			viewColumnTooltip = "Blokada cen sprzedaży",
			dbColumnName = "blokCenSp")
	@AJpql(propertyFilterExpression = "???.blokCenSp")
	public TEntity.TBoolean getBlokCenSpAsBoolean() {
		return super.getBlokCenSpAsBoolean();
	}

	@Override
	public void setBlokCenSpAsBoolean(TEntity.TBoolean v) {
		super.setBlokCenSpAsBoolean(v);
	}

	/**
	 * Lock on other changes to the towar card. Claims restore it from PoprzBlokZmian, and its
	 * boolean view is shown as column I.
	 */
	@Override
	@Basic()
	public Short getBlokZmian() {
		return super.getBlokZmian();
	}

	@Override
	public void setBlokZmian(Short v) {
		super.setBlokZmian(v);
	}

	@Override
	@Transient
	@ALabel(formFieldLabel = "Blok zmian w karcie towaru",
			filterLabel = "Blokada zmian",
			viewColumnLabel = "I",
			viewColumnTooltip = "Blokada innych zmian",
			dbColumnName = "blokZmian")
	@AJpql(propertyFilterExpression = "???.blokZmian")
	public TEntity.TBoolean getBlokZmianAsBoolean() {
		return super.getBlokZmianAsBoolean();
	}

	@Override
	public void setBlokZmianAsBoolean(TEntity.TBoolean v) {
		super.setBlokZmianAsBoolean(v);
	}

	/**
	 * The stored net prices from here to NarzCenaDod are the values the Narz gross and net filter
	 * expressions read. Each claim overwrites them from the matching Poprz column.
	 */
	@Override
	@Basic()
	public BigDecimal getNarzCenaZak() {
		return super.getNarzCenaZak();
	}

	@Override
	public void setNarzCenaZak(BigDecimal v) {
		super.setNarzCenaZak(v);
	}

	@Override
	@Basic()
	public BigDecimal getNarzCenaDet() {
		return super.getNarzCenaDet();
	}

	@Override
	public void setNarzCenaDet(BigDecimal v) {
		super.setNarzCenaDet(v);
	}

	@Override
	@Basic()
	public BigDecimal getNarzCenaHurt() {
		return super.getNarzCenaHurt();
	}

	@Override
	public void setNarzCenaHurt(BigDecimal v) {
		super.setNarzCenaHurt(v);
	}

	@Override
	@Basic()
	public BigDecimal getNarzCenaNoc() {
		return super.getNarzCenaNoc();
	}

	@Override
	public void setNarzCenaNoc(BigDecimal v) {
		super.setNarzCenaNoc(v);
	}

	@Override
	@Basic()
	public BigDecimal getNarzCenaDod() {
		return super.getNarzCenaDod();
	}

	@Override
	public void setNarzCenaDod(BigDecimal v) {
		super.setNarzCenaDod(v);
	}

	/**
	 * Short code stored in the column and restored from PoprzNarzCenaOtwarta on each claim. The
	 * enum form below is what the PS column shows.
	 */
	@Override
	@Basic()
	public Short getNarzCenaOtwarta() {
		return super.getNarzCenaOtwarta();
	}

	@Override
	public void setNarzCenaOtwarta(Short v) {
		super.setNarzCenaOtwarta(v);
	}

	/**
	 * Filters compare the raw stored narzCenaOtwarta code, while the view shows the enum. The
	 * tooltip describes its O, Z and R meanings.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
	@ALabel(formFieldLabel = "Narzucona cena sprzedazy otwarta",
			viewColumnLabel = "PS",
			viewColumnTooltip = "Przy sprzedaży: O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty"
			, dbColumnName = "narzCenaOtwarta")
	public TCennikPodstEnum.TNarzCenaOtwarta getNarzCenaOtwartaAsEnum() {
		return super.getNarzCenaOtwartaAsEnum();
	}

	@Override
	public void setNarzCenaOtwartaAsEnum(TCennikPodstEnum.TNarzCenaOtwarta v) {
		super.setNarzCenaOtwartaAsEnum(v);
	}

	/**
	 * Last change timestamp. Claims reset it from PoprzZmiana, as they reset ZmianaIstotna and
	 * ZmianaTylkoCen from their own Poprz copies.
	 */
	@Override
	@Basic()
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@ALabel(viewColumnLabel = "Ostatnia zmiana",
			viewColumnTooltip = "Data ostatniej zmiany na towarze")
	public Date getZmiana() {
		return super.getZmiana();
	}

	@Override
	public void setZmiana(Date zmiana) {
		super.setZmiana(zmiana);
	}

	@Override
	@Basic()
	@javax.persistence.Temporal(javax.persistence.TemporalType.TIMESTAMP)
	public Date getZmianaIstotna() {
		return super.getZmianaIstotna();
	}

	@Override
	public void setZmianaIstotna(Date zmianaIstotna) {
		super.setZmianaIstotna(zmianaIstotna);
	}

	@Override
	@Basic()
	@javax.persistence.Temporal(javax.persistence.TemporalType.TIMESTAMP)
	public Date getZmianaTylkoCen() {
		return super.getZmianaTylkoCen();
	}

	@Override
	public void setZmianaTylkoCen(Date zmianaTylkoCen) {
		super.setZmianaTylkoCen(zmianaTylkoCen);
	}

	/**
	 * Null marks a towar not assigned to the sklep: the not-connected JPQL filters and the
	 * not-connected check, claim and clear strings all test aktywny IS NULL. A claim overwrites it
	 * with PoprzAktywny.
	 */
	@Override
	@Basic()
	public Short getAktywny() {
		return super.getAktywny();
	}

	@Override
	public void setAktywny(Short v) {
		super.setAktywny(v);
	}

	/**
	 * Column P, "Przydzielony". Filtering on it reads the same aktywny column whose null value
	 * defines a not-connected row.
	 */
	@Override
	@Transient
	@ALabel(formFieldLabel = "Przydzielony",
			filterLabel = "Przydzielony",
			viewColumnLabel = "P",
			viewColumnTooltip = "Czy towar przydzielony do sklepu",
			dbColumnName = "aktywny")
	@AJpql(propertyFilterExpression = "???.aktywny")
	public TEntity.TBoolean getAktywnyAsBoolean() {
		return super.getAktywnyAsBoolean();
	}

	@Override
	public void setAktywnyAsBoolean(TEntity.TBoolean v) {
		super.setAktywnyAsBoolean(v);
	}

	/**
	 * The Poprz getters from here on hold the values the claim updates copy back into the working
	 * columns. Their short view labels match the working columns they restore, D here for
	 * BlokDostawcow. The native strings name these columns directly, so the mapped column names
	 * have to stay in step with that SQL.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "D")
	public Short getPoprzBlokDostawcow() {
		return super.getPoprzBlokDostawcow();
	}

	@Override
	public void setPoprzBlokDostawcow(Short poprzBlokDostawcow) {
		super.setPoprzBlokDostawcow(poprzBlokDostawcow);
	}

	/**
	 * Copied into BlokCenyZak on claim, and shown under the same Z label.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "Z")
	public Short getPoprzBlokCenyZak() {
		return super.getPoprzBlokCenyZak();
	}

	@Override
	public void setPoprzBlokCenyZak(Short poprzBlokCenyZak) {
		super.setPoprzBlokCenyZak(poprzBlokCenyZak);
	}

	@Override
	@Basic
	@ALabel(viewColumnLabel = "I")
	public Short getPoprzBlokZmian() {
		return super.getPoprzBlokZmian();
	}

	@Override
	public void setPoprzBlokZmian(Short poprzBlokZmian) {
		super.setPoprzBlokZmian(poprzBlokZmian);
	}

	/**
	 * Source of NarzCenaZak when a row is claimed. The Poprz net getter above exposes it only
	 * through its filter expression.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "Narz. Zak.")
	public BigDecimal getPoprzNarzCenaZak() {
		return super.getPoprzNarzCenaZak();
	}

	@Override
	public void setPoprzNarzCenaZak(BigDecimal poprzNarzCenaZak) {
		super.setPoprzNarzCenaZak(poprzNarzCenaZak);
	}

	/**
	 * Source of NarzCenaDet on claim. The Poprz detal gross getter filters on it with the rounded
	 * stawka formula.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "Narz. Det.")
	public BigDecimal getPoprzNarzCenaDet() {
		return super.getPoprzNarzCenaDet();
	}

	@Override
	public void setPoprzNarzCenaDet(BigDecimal poprzNarzCenaDet) {
		super.setPoprzNarzCenaDet(poprzNarzCenaDet);
	}

	/**
	 * Source of NarzCenaHurt on claim, also filtered in gross form with rounding to 2 places.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "Narz. Hurt.")
	public BigDecimal getPoprzNarzCenaHurt() {
		return super.getPoprzNarzCenaHurt();
	}

	@Override
	public void setPoprzNarzCenaHurt(BigDecimal poprzNarzCenaHurt) {
		super.setPoprzNarzCenaHurt(poprzNarzCenaHurt);
	}

	/**
	 * Source of NarzCenaNoc on claim. Its gross filter form is not rounded.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "Narz. Noc.")
	public BigDecimal getPoprzNarzCenaNoc() {
		return super.getPoprzNarzCenaNoc();
	}

	@Override
	public void setPoprzNarzCenaNoc(BigDecimal poprzNarzCenaNoc) {
		super.setPoprzNarzCenaNoc(poprzNarzCenaNoc);
	}

	@Override
	@Basic
	@ALabel(viewColumnLabel = "Narz. Dod.")
	public BigDecimal getPoprzNarzCenaDod() {
		return super.getPoprzNarzCenaDod();
	}

	@Override
	public void setPoprzNarzCenaDod(BigDecimal poprzNarzCenaDod) {
		super.setPoprzNarzCenaDod(poprzNarzCenaDod);
	}

	/**
	 * Copied into NarzCenaOtwarta on claim, labelled PS like the working value.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "PS")
	public Short getPoprzNarzCenaOtwarta() {
		return super.getPoprzNarzCenaOtwarta();
	}

	@Override
	public void setPoprzNarzCenaOtwarta(Short poprzNarzCenaOtwarta) {
		super.setPoprzNarzCenaOtwarta(poprzNarzCenaOtwarta);
	}

	@Override
	@Basic
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	public Date getPoprzZmianaTylkoCen() {
		return super.getPoprzZmianaTylkoCen();
	}

	@Override
	public void setPoprzZmianaTylkoCen(Date poprzZmianaTylkoCen) {
		super.setPoprzZmianaTylkoCen(poprzZmianaTylkoCen);
	}

	@Override
	@Basic
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	public Date getPoprzZmianaIstotna() {
		return super.getPoprzZmianaIstotna();
	}

	@Override
	public void setPoprzZmianaIstotna(Date poprzZmianaIstotna) {
		super.setPoprzZmianaIstotna(poprzZmianaIstotna);
	}

	@Override
	@Basic
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	public Date getPoprzZmiana() {
		return super.getPoprzZmiana();
	}

	@Override
	public void setPoprzZmiana(Date poprzZmiana) {
		super.setPoprzZmiana(poprzZmiana);
	}

	/**
	 * Copied into Aktywny on claim, so after a claim the row's assignment state comes from this
	 * column, not from what Aktywny held before.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "P")
	public Short getPoprzAktywny() {
		return super.getPoprzAktywny();
	}

	@Override
	public void setPoprzAktywny(Short poprzAktywny) {
		super.setPoprzAktywny(poprzAktywny);
	}

	/**
	 * Like PoprzFIstotne, it is not read by the claim updates, which zero FCeny directly.
	 */
	@Override
	@Basic
	public Short getPoprzFCeny() {
		return super.getPoprzFCeny();
	}

	@Override
	public void setPoprzFCeny(Short poprzFCeny) {
		super.setPoprzFCeny(poprzFCeny);
	}

	/**
	 * Written with CURRENT_TIMESTAMP by each claim update, at the database's clock and in the same
	 * statement that sets UzId.
	 */
	@Override
	@Basic()
	@javax.persistence.Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Data przęjęcia",
			viewColumnLabel = "Data przęjęcia",
			dbColumnName = "przejData")
	public Date getPrzejData() {
		return super.getPrzejData();
	}

	@Override
	public void setPrzejData(Date przejData) {
		super.setPrzejData(przejData);
	}

	/**
	 * Copied into BlokCenSp on claim, labelled S like the working lock.
	 */
	@Override
	@Basic
	@ALabel(viewColumnLabel = "S")
	public Short getPoprzBlokCenSp() {
		return super.getPoprzBlokCenSp();
	}

	@Override
	public void setPoprzBlokCenSp(Short poprzBlokCenSp) {
		super.setPoprzBlokCenSp(poprzBlokCenSp);
	}

	/**
	 * Raw status column. The TTypRekord enum getter below filters on this same stored status
	 * value.
	 */
	@Override
	@Basic()
	public Short getStatus() {
		return super.getStatus();
	}

	@Override
	public void setStatus(Short status) {
		super.setStatus(status);
	}

	@Override
	public Short getTowAktywny() {
		return super.getTowAktywny();
	}

	@Override
	public void setTowAktywny(Short towAktywny) {
		super.setTowAktywny(towAktywny);
	}

	/**
	 * Filters read the joined sklep's aktywny, while the label names sklepAktywny as its column.
	 * The two agree only if the view column reflects the sklep's own flag.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.sklep.aktywny")
	@ALabel(formFieldLabel = "Aktywny",
			filterLabel = "Aktywny",
			viewColumnLabel = "A",
			viewColumnTooltip = "Sklep aktywny/usuniety",
			dbColumnName = "sklepAktywny")
	public TEntity.TBoolean getSklepAktywnyAsBoolean() {
		return super.getSklepAktywnyAsBoolean();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.towar.aktywny")
	@ALabel(formFieldLabel = "Aktywny",
			filterLabel = "Aktywny",
			viewColumnLabel = "A",
			viewColumnTooltip = "Towar aktywny/usuniety",
			dbColumnName = "towAktywny")
	public TEntity.TBoolean getTowAktywnyAsBoolean() {
		return super.getTowAktywnyAsBoolean();
	}

	/**
	 * Folds the two flags into one 0/1 value. 1 + 1 = 2 maps to 1, 1 + 0 and 0 + 1 stay 1, and 0 +
	 * 0 stays 0. If either flag is null, the sum is null, the WHEN does not match and the ELSE
	 * yields null.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression
			= "( CASE WHEN ???.FCeny + ???.FIstotne = 2 THEN 1 ELSE ???.FCeny + ???.FIstotne END  )")
	@ALabel(formFieldLabel = "Zmodyfikowany",
			filterLabel = "Zmodyfikowany",
			viewColumnLabel = "ZM",
			viewColumnTooltip = "Określa czy pozycja została zmodyfikowana")
	public TEntity.TBoolean getZmodyfikowanyAsBoolean() {
		return super.getZmodyfikowanyAsBoolean();
	}

	/**
	 * Stored sklep activity flag; its boolean view above filters through the sklep relation
	 * instead.
	 */
	@Override
	@Basic
	public Short getSklepAktywny() {
		return super.getSklepAktywny();
	}

	@Override
	public void setSklepAktywny(Short sklepAktywny) {
		super.setSklepAktywny(sklepAktywny);
	}

	@Override
	public Integer getStawka() {
		return super.getStawka();
	}

	@Override
	public void setStawka(Integer stawka) {
		super.setStawka(stawka);
	}

	/**
	 * Filters divide stawka by 100, so a stored 2300 compares as 23, the same scaling as the Akt
	 * VAT column.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.stawka/100")
	@ALabel(formFieldLabel = "Stawka VAT [%]",
			viewColumnLabel = "VAT [%]")
	public TVatRate getStawkaVat() {
		return super.getStawkaVat();
	}

	@Override
	public void setStawkaVat(TVatRate stawka) {
		super.setStawkaVat(stawka);
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.status")
	@ALabel(formFieldLabel = "Status",
			viewColumnLabel = "Status",
			viewColumnTooltip = "Status rekordu",
			dbColumnName = "status")
	public TCennikPodstEnum.TTypRekord getTypRekordAsEnum() {
		return super.getTypRekordAsEnum();
	}

	/**
	 * Restored from PoprzStatusZam on each claim. The enum getter below filters on the stored
	 * statusZam code.
	 */
	@Override
	@Basic()
	public Short getStatusZam() {
		return super.getStatusZam();
	}

	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.statusZam")
	@ALabel(formFieldLabel = "Status do zamówień",
			filterLabel = "Status do zamówień",
			viewColumnLabel = "Status do zam.",
			viewColumnTooltip = "Status do zamówień do dostawców",
			dbColumnName = "statusZam")
	public TCennikPodstEnum.TStatusZam getStatusZamAsEnum() {
		return super.getStatusZamAsEnum();
	}

	@Override
	public void setStatusZamAsEnum(TCennikPodstEnum.TStatusZam v) {
		super.setStatusZamAsEnum(v);
	}

	/**
	 * Restored from PoprzDoKiedyPrzyjecie on each claim, like the other working columns.
	 */
	@Override
	@Basic()
	@Temporal(javax.persistence.TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Do kiedy przyjęcie",
			filterLabel = "Do kiedy przyjęcie",
			viewColumnLabel = "Do kiedy przyjęcie",
			viewColumnTooltip = "Data, do której dozwolone jest przyjęcie dostawy przy wyprzedaży",
			dbColumnName = "doKiedyPrzyjecie")
	public Date getDoKiedyPrzyjecie() {
		return super.getDoKiedyPrzyjecie();
	}

	@Override
	public void setDoKiedyPrzyjecie(Date doKiedyPrzyjecie) {
		super.setDoKiedyPrzyjecie(doKiedyPrzyjecie);
	}

	/**
	 * Transient enum view of PoprzStatusZam, with a filter on that column and no label of its own.
	 */
	@Override
	@Transient
	@AJpql(propertyFilterExpression = "???.poprzStatusZam")
	public TCennikPodstEnum.TStatusZam getPoprzStatusZamAsEnum() {
		return super.getPoprzStatusZamAsEnum();
	}

	@Override
	@Basic
	@ALabel(viewColumnLabel = "Status do zam.")
	public Short getPoprzStatusZam() {
		return super.getPoprzStatusZam();
	}

	@Override
	public void setPoprzStatusZam(Short poprzStatusZam) {
		super.setPoprzStatusZam(poprzStatusZam);
	}

	/**
	 * Source for DoKiedyPrzyjecie when a row is claimed. It carries the same view label as the
	 * working date.
	 */
	@Override
	@Basic
	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(viewColumnLabel = "Do kiedy przyjęcie")
	public Date getPoprzDoKiedyPrzyjecie() {
		return super.getPoprzDoKiedyPrzyjecie();
	}

	@Override
	public void setPoprzDoKiedyPrzyjecie(Date poprzDoKiedyPrzyjecie) {
		super.setPoprzDoKiedyPrzyjecie(poprzDoKiedyPrzyjecie);
	}
}
