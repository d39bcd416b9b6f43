/*
 * Manages the lifecycle of temporary price lists (TCennik) over JPA sessions: copying and
 * numbering them, validating, scheduling activation, activating, cancelling and removing them, and
 * writing a TCennikLog entry at each transition. Except for activateCennik, which opens, commits
 * and closes its own session, every method works inside a session the caller supplies and leaves
 * commit and rollback to the caller. Native SQL pushes one-off price changes into the rows of base
 * price list 1. Promotions hand their assigned goods back through the base-list task tools, which
 * run as a fixed system user id.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikNumberFormatData;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools_Likwidacja;
import eu.galnolix.pccenniki.pcm.data.THzc;
import eu.galnolix.pccenniki.rapzmcen.data.TRapZmCenTools;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikSklep;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.pcmdb.model.TNumDok;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;

/**
 * Holds only static helpers and constants, with no instance state.
 */
public class TCennikTools implements Serializable {

	private static final long serialVersionUID = -6410149144173051129L;

	/**
	 * Derived table giving one row per product and shop of a price list, with its five prices; ?1
	 * is the price list id. The update statements below join it as zc.
	 */
	private static final String cennikDetailsTable = "( select ct.towid towid, cs.sklepid sklepid, \n\r" +
		"\t\tct.CenaEw as cenaZak, \n\r" +
		"\t\tct.CenaDet as cenaDet, \n\r" +
		"\t\tct.CenaDod as cenaDod, \n\r" +
		"\t\tct.CenaHurt as cenaHurt, \n\r" +
		"\t\tct.CenaNoc as cenaNoc\n\r" +
		"\t\tfrom cenniktowar ct, cenniksklep cs\n\r" +
		"\t\twhere ct.cennikid = cs.cennikid\n\r" +
		"\t\tand ct.cennikid = ?1)";

	/**
	 * Like cennikDetailsTable but without the shop join, so it gives one row per product only.
	 */
	private static final String cennikDetailsTableZak_PCM7 = "( select ct.towid towid , \n\r" +
		"\t\tct.CenaEw as cenaZak, \n\r" +
		"\t\tct.CenaDet as cenaDet, \n\r" +
		"\t\tct.CenaDod as cenaDod, \n\r" +
		"\t\tct.CenaHurt as cenaHurt, \n\r" +
		"\t\tct.CenaNoc as cenaNoc\n\r" +
		"\t\tfrom cenniktowar ct \n\r" +
		"\t\twhere ct.cennikid = ?1)";

	/**
	 * Copies a list's four sale prices into the Poprz* columns of matching base-list rows. It also
	 * copies them into the Narz* columns, but only where uzid is null; otherwise the current Narz*
	 * value is kept. Rows must match on product and shop and have PoprzAktywny = 1 and
	 * PoprzBlokCenSp = 1.
	 */
	private static final String sqlUpdateCenySprzedazy = "update CennikPodstTow set \n\r" +
		"PoprzNarzCenaDet = zc.CenaDet,\n\r" +
		"PoprzNarzCenaHurt = zc.CenaHurt,\n\r" +
		"PoprzNarzCenaNoc = zc.CenaNoc,\n\r" +
		"PoprzNarzCenaDod = zc.CenaDod,\n\r" +
		"NarzCenaDet = case when uzid is null then zc.CenaDet else narzCenaDet end,\n\r" +
		"NarzCenaHurt = case when uzid is null then zc.CenaHurt else narzCenaHurt end,\n\r" +
		"NarzCenaNoc = case when uzid is null then zc.CenaNoc else narzCenaNoc end,\n\r" +
		"NarzCenaDod = case when uzid is null then zc.CenaDod else narzCenaDod end\n\r" +
		"from CennikPodstTow cpt, " + cennikDetailsTable + " zc\n\r" +
		"where \n\r" +
		"\tcpt.CennikPodstId = 1 \n\r" +
		"\tand cpt.TowId = zc.towid \n\r" +
		"\tand cpt.sklepId = zc.sklepid\n\r" +
		"\tand cpt.PoprzAktywny = 1\n\r" +
		"\tand cpt.PoprzBlokCenSp = 1";

	/**
	 * Purchase-price counterpart of sqlUpdateCenySprzedazy, limited to rows with PoprzBlokCenyZak
	 * = 1.
	 */
	private static final String sqlUpdateCenyZakupu = "update CennikPodstTow set \n\r" +
		"PoprzNarzCenaZak = zc.CenaZak,\n\r" +
		"NarzCenaZak = case when uzid is null then zc.CenaZak else narzCenaZak end\n\r" +
		"from CennikPodstTow cpt, " + cennikDetailsTable + " zc\n\r" +
		"where \n\r" +
		"\tcpt.CennikPodstId = 1 \n\r" +
		"\tand cpt.TowId = zc.towid \n\r" +
		"\tand cpt.sklepId = zc.sklepid\n\r" +
		"\tand cpt.PoprzAktywny = 1\n\r" +
		"\tand cpt.PoprzBlokCenyZak = 1";

	/**
	 * Matches on product only, so every shop row of that product in base list 1 receives the same
	 * purchase price.
	 */
	private static final String sqlUpdateCenyZakupu_PCM7 = "update CennikPodstTow set \n\r" +
		"PoprzNarzCenaZak = zc.CenaZak,\n\r" +
		"NarzCenaZak = case when uzid is null then zc.CenaZak else narzCenaZak end\n\r" +
		"from CennikPodstTow cpt, " + cennikDetailsTableZak_PCM7 + " zc\n\r" +
		"where \n\r" +
		"\tcpt.CennikPodstId = 1 \n\r" +
		"\tand cpt.TowId = zc.towid \n\r" +
		"\tand cpt.PoprzAktywny = 1\n\r" +
		"\tand cpt.PoprzBlokCenyZak = 1";

	/**
	 * The new header must be inserted first, because both named queries need its generated id to
	 * copy the product and shop rows from the source list. Dates that do not fit the list type are
	 * cleared before the insert.
	 */
	public static TCennik copyCennik(TJPASession se, TCennik c, Long uzId) throws TPCCennikiException {

		TCennik c_new = new TCennik(c);
		nullAppriopriateDates(c_new);
		se.insertEntity(c_new);
		se.executeNamedQuery("TCennikTowar.copyFromCennik", c_new.getCennikId(), c.getCennikId(), uzId);
		se.executeNamedQuery("TCennikSklep.copyFromCennik", c_new.getCennikId(), c.getCennikId(), uzId);
		return c_new;
	}

	/**
	 * Dependent rows are deleted before the price list they reference, and log details before log
	 * headers, so no row is left pointing at a removed parent.
	 */
	private static void removeCennik(TJPASession se, TCennik cennik) {

		//delete all dependant objects
		se.executeNamedQuery("TCennikHarm.deleteByCennikId", cennik.getPK());
		se.executeNamedQuery("TCennikSklep.deleteByCennikId", cennik.getPK());
		se.executeNamedQuery("TCennikTowar.deleteByCennikId", cennik.getPK());
		se.executeNamedQuery("TCennikLogDetail.deleteByCennikId", cennik.getPK());
		se.executeNamedQuery("TCennikLog.deleteByCennikId", cennik.getPK());
		se.removeEntity(cennik);
	}

	/**
	 * Only NOWY, ZATWIERDZONY and ZAKONCZONY lists may be removed; any other status throws. For an
	 * approved list, its schedule entries are deactivated first.
	 */
	public static void removeWorkingCopy(TJPASession se, TCennik c) throws TPCCennikiException {

		if (c.getStatusAsEnum().equals(TCennik.TStatus.NOWY) ||
				c.getStatusAsEnum().equals(TCennik.TStatus.ZATWIERDZONY) ||
				c.getStatusAsEnum().equals(TCennik.TStatus.ZAKONCZONY))
		{
			if (c.getStatusAsEnum() == TCennik.TStatus.ZATWIERDZONY) {
				setHzcStatus(se, c, TEntity.TBoolean.NIE);
			}
			removeCennik(se, c);
		} else {
			throw new TPCCennikiException("Nie można usuwać cennika o statusie %s", c.getStatusAsEnum().toString());
		}
	}

	/**
	 * Loads the schedule entries linked to the list and sets their active flag and change time. A
	 * null or empty result returns without any update.
	 */
	public static void setHzcStatus(final TJPASession se, final TCennik c, TEntity.TBoolean status) {

		IJPQLFilter filter = TJPQLFilterFactory.equal(THarmWpis.class, "cennikHarm.cennikId", c.getCennikId());

		List<THarmWpis> harms = se.getEntityList(THarmWpis.class, filter, null);

		if (harms == null || harms.size() == 0) {
			return;
		}

		for (THarmWpis harm : harms) {

			harm.setAktywnyAsBoolean(status);
			harm.setZmiana(new Date());
			se.updateEntity(harm);
		}
	}

	/**
	 * Passing true to getNewCennikNumber consumes a counter value. Lifecycle fields are then
	 * reset, so the copy starts as a fresh NOWY list created by uzId. The CREATED history entry
	 * reuses the creation date just set.
	 */
	public static TCennik createNewCennikFrom(TJPASession se, TCennik c, long uzId) throws TPCCennikiException {

		TCennik c_new = copyCennik(se, c, uzId);
		c_new.setNumer(getNewCennikNumber(se, true));
		c_new.setStatusAsEnum(TCennik.TStatus.NOWY);
		c_new.setUtworzony(new Date());
		c_new.setAktywowany(null);
		c_new.setWycofany(null);
		c_new.setUtworzyl(se.getEntity(TUzytkownik.class, uzId));
		c_new.setWycofal(null);
		c_new.setZatwierdzil(null);
		se.updateEntity(c_new);
		saveCennikHistory(se, c_new, c_new.getUtworzony(), uzId, TCennikLog.Typ.CREATED);
		se.executeNamedQuery("TCennikTowar.setZmianaCenByCennikId", c_new.getCennikId());
		return c_new;
	}

	/**
	 * The counter is always raised on the loaded entity, but updateEntity is called only when incr
	 * is true. For example, with a stored counter of 41 both calls format the number from 42, but
	 * only incr = true asks the session to store 42.
	 */
	public static String getNewCennikNumber(TJPASession se, boolean incr) {

		TNumDok nm = se.getEntity(TNumDok.class, TNumDok.TD_CENNIK);
		nm.setLicznik(nm.getLicznik() + 1);
		if (incr) {
			se.updateEntity(nm);
		}
		return TDocumentNumberFormatter.createDocumentNumber(nm.getFormat(), new TCennikNumberFormatData(nm));
	}

	public static void validateCennik(TJPASession se, TCennik c) throws TPCCennikiException {

		List<TCennikSklep> sklepy = se.getNamedQueryResultList("TCennikSklep.ByCennikId", c.getCennikId());
		// A list without shops is rejected only in the central database; a list without products
		// is rejected everywhere.
		if (se.getDatabase().isCentrala() && sklepy.size() == 0) {
			throw new TPCCennikiException("Cennik %s nie został przypisany do żadnego sklepu", c.getNumer());
		}

		IJPQLFilter filter = TJPQLFilterFactory.equal(TCennikTowar.class, "cennikTowarPK.cennikId", c.getCennikId());
		// Only the ids are fetched, since just the count matters.
		Collection<?> towary = se.getEntityIdList(TCennikTowar.class, filter, null);
		if (towary.size() == 0) {
			throw new TPCCennikiException("Cennik %s nie ma przydzielonych żadnych towarów", c.getNumer());
		}
	}

	/**
	 * Stamps the modification time. NOWY becomes ZATWIERDZONY, and any other status becomes
	 * AKTYWNY.
	 */
	private static void changeToActive(TCennik c, Date scheduleDate) {
		c.setModyfikowany(new Date());
		if (c.getStatusAsEnum() == TCennik.TStatus.NOWY) {
			c.setStatusAsEnum(TCennik.TStatus.ZATWIERDZONY);
		} else {
			c.setStatusAsEnum(TCennik.TStatus.AKTYWNY);
		}
	}

	private static void removeNonactiveElements(TJPASession se, TCennik c) {

		// Runs the deleteDeleted named queries for the list's product rows and shop rows.
		se.executeNamedQuery("TCennikTowar.deleteDeletedByCennikId", c.getCennikId());
		se.executeNamedQuery("TCennikSklep.deleteDeletedByCennikId", c.getCennikId());
	}

	/**
	 * Every step runs in one transaction on a session opened here. Any exception rolls it back and
	 * is rethrown carrying only its message, and the session is closed in all cases.
	 */
	public static TCennik activateCennik(TJPADatabase db, TCennik cennik, long uzId) throws TPCCennikiException {

		TCennik resC = null;
		TCennikLog log = null;

		TJPASession se = db.createJPASession();
		try {

			se.startTransaction();
			try {

				// Row cleanup happens only when the list is still NOWY, before changeToActive
				// changes its status.
				if (cennik.getStatusAsEnum() == TCennik.TStatus.NOWY) {
					removeNonactiveElements(se, cennik);
				}

				changeToActive(cennik, null);
				se.updateEntity(cennik);

				log = saveCennikHistory(se, cennik, new Date(), uzId, TCennikLog.Typ.ACTIVATION);

				// ------ CONTRACTS -----------------
				String sql = "select TowId from CennikTowar ct where ct.CennikId = ?1 and ct.Aktywny=1 ";

				// Each active product gets one TCennikLogDetail row under this activation's log
				// entry.
				List<Object> towIds = se.getSQLResultList(sql, cennik.getCennikId());
				for (Object towId : towIds) {
					List<Object[]> supContracts = se.getNamedQueryResultList("TCennik.touchSuppContracts", cennik.getCennikId(), towId);

					// A product with no touched supplier contracts still gets a detail row, with
					// an empty description.
					if (supContracts.size() == 0) {
						se.executeNamedQuery("TCennikLogDetail.newItem", log.getCennikLogId(), cennik.getCennikId(), towId, "");
						continue;
					}

					String opis = "";

					for (Object[] sc : supContracts) {
						if (!opis.isEmpty()) {
							opis = opis.concat(", ");
						}
						// Column 1 of each contract row goes into a comma-separated list. For
						// example, rows with values A and B give "Aktualizacja kontraktów: A, B".
						opis = opis.concat(sc[1].toString());
					}

					opis = "Aktualizacja kontraktów: " + opis;
					// The description is capped at 255 characters. A 300-character text keeps its
					// first 255, and one of exactly 255 is unchanged.
					if (opis.length() >= 255) {
						opis = opis.substring(0, 255);
					}

					se.executeNamedQuery("TCennikLogDetail.newItem", log.getCennikLogId(), cennik.getCennikId(), towId, opis);
				}

				resC = cennik;

				// Runs once after the per-product loop, with the list id and the activation log
				// id.
				se.executeNamedQuery("TCennik.touchContracts", resC.getCennikId(), log.getCennikLogId());

				se.commit();
			} catch (Exception e) {
				se.rollback();
				throw new TPCCennikiException(e.getMessage());
			}
		} finally {
			se.close();
		}
		return resC;
	}

	public static TCennik scheduleCennikActivation(TJPASession se, TCennik cennik, Date scheduleDate, long uzId) throws TPCCennikiException {

		// Validation runs outside the try, so its exception reaches the caller unchanged; later
		// failures are wrapped into a new TPCCennikiException with the original message.
		validateCennik(se, cennik);

		try {

			changeToActive(cennik, scheduleDate);
			se.updateEntity(cennik);
			THzc hzc = new THzc(se, cennik);
			// A THzc record is saved with TAK, and the SUBMITTED history entry takes the
			// modification time set by changeToActive.
			hzc.save(se, TEntity.TBoolean.TAK);
			saveCennikHistory(se, cennik, cennik.getModyfikowany(), uzId, TCennikLog.Typ.SUBMITTED);

			// handleSubmitCzasowy is called only for a list that has just moved from NOWY to
			// ZATWIERDZONY.
			if (cennik.getStatusAsEnum() == TCennik.TStatus.ZATWIERDZONY) {
				TRapZmCenTools.handleSubmitCzasowy(se, cennik);
			}

			return cennik;
		} catch (Exception e) {
			throw new TPCCennikiException(e.getMessage());
		}
	}

	/**
	 * On any failure the exception goes to the application log and null is returned. Callers that
	 * use the returned log must expect null.
	 */
	public static TCennikLog saveCennikHistory(TJPASession se, TCennik cennik, Date date, long uzId, TCennikLog.Typ typLogu) {

		try {

			TUzytkownik uzytkownik = se.getEntity(TUzytkownik.class, uzId);
			TCennikLog log = new TCennikLog();
			log.setCennik(cennik);
			log.setData(date);
			log.setTyp(typLogu.getValue());
			log.setUzytkownik(uzytkownik);
			se.insertEntity(log);
			return log;
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			return null;
		}
	}

	public static void cancelCennik(TJPASession se, TCennik c, String powod, Long uzId) throws TPCCennikiException {

		c.setStatusAsEnum(TCennik.TStatus.ZAKONCZONY);
		// All timestamps, and the log entry, use the server time.
		Date date = se.getServerTime();
		c.setWycofany(date);
		c.setDataKoncCenySp(date);
		c.setPowodWycofany(powod);
		c.setWycofal(se.getEntity(TUzytkownik.class, uzId));
		// This can clear the sale end date just set. For example, a one-off list or a
		// purchase-only list ends up with DataKoncCenySp null.
		nullAppriopriateDates(c);
		se.updateEntity(c);

		saveCennikHistory(se, c, date, uzId, TCennikLog.Typ.CANCELED);

		IJPQLFilter filterHarms = TJPQLFilterFactory.equal(THarmWpis.class, "cennikHarm.cennikId", c.getCennikId());

		List<THarmWpis> harms = se.getEntityList(THarmWpis.class, filterHarms, null);
		// Schedule entries are deactivated directly here, with the same change time as the
		// cancellation.
		if (harms != null) {
			for (THarmWpis harm : harms) {

				harm.setZmiana(date);
				harm.setAktywnyAsBoolean(TEntity.TBoolean.NIE);
				se.updateEntity(harm);
			}
		}
	}

	/**
	 * A one-off change keeps no end dates. A purchase-only list drops its sale dates, and a
	 * sale-only list drops its purchase dates. CENY_OBIE keeps both pairs, unless it is also a
	 * one-off change.
	 */
	private static void nullAppriopriateDates(TCennik c) {

		if (isJednorazowaZmiana(c)) {
			c.setDataKoncCenaZak(null);
			c.setDataKoncCenySp(null);
		}

		if (isZakupuOnly(c)) {
			c.setDataPoczCenySp(null);
			c.setDataKoncCenySp(null);
		} else if (isSprzedazyOnly(c)) {
			c.setDataPoczCenaZak(null);
			c.setDataKoncCenaZak(null);
		}

	}

	private static boolean isJednorazowaZmiana(final TCennik c) {
		return c.getTyp().equals(TCennik.TTyp.JEDNORAZOWA_ZMIANA_CEN.getValue());
	}

	private static boolean isZakupuOnly(final TCennik c) {
		return c.getTypHzcAsEnum() == TCennik.TTypHzc.CENY_ZAKUPU;
	}

	private static boolean isSprzedazyOnly(final TCennik c) {
		return c.getTypHzcAsEnum() == TCennik.TTypHzc.CENY_SPRZEDAZY;
	}

	/**
	 * Returns the ids of active shops that are not assigned to any price list with Typ = 1 and
	 * Status = 3. The query runs on the database directly, without a session.
	 */
	public static List<Object> getSklepyBezCennika(TJPADatabase db) {

		String sql = 
			"select SklepId from Kontrahent k "+
			"join Sklep s on(k.KontrId=s.SklepId) "+
			"where Aktywny=1 "+
			"and SklepId not in (select SklepId from Cennik c "+
												 "join CennikSklep cs on (c.CennikId=cs.CennikId) "+
												 "where Typ = 1 and Status = 3)";
		
		
		List<Object> sklepIds = db.getSQLResultList(sql, (Object[]) null);

		return sklepIds;
	}

	public static List<Object> getTowaryNadmiaroweZCennikaCzasowego(TJPASession se, TCennik cennikPodstawowy, TCennik cennikCzasowy) {

		// ?1 is the temporary list and ?2 the base list. The result is the products of the
		// temporary list that are missing from the base list.
		String sql = "select TowId from CennikTowar "+
			"where CennikId = ?1 and TowId not in"+
			"(select TowId from CennikTowar where CennikId = ?2)";

		List<Object> ids = se.getSQLResultList(sql, cennikCzasowy.getCennikId(), cennikPodstawowy.getCennikId());
		return ids;
	}

	public static TCennikTowar getCennikTowarByCennikIdAndTowId(TJPASession se, long cennikId, long towId) {

		// Both parts of the composite key are matched, so at most one row can fit.
		IJPQLFilter f = TJPQLFilterFactory.and(
			TJPQLFilterFactory.equal(TCennikTowar.class, "cennikTowarPK.cennikId", cennikId),
			TJPQLFilterFactory.equal(TCennikTowar.class, "cennikTowarPK.towId", towId)
			);

		TCennikTowar ct = se.getFirstEntity(TCennikTowar.class, f, null);

		return ct;
	}

	public static void aktualizujCennikPodstawowy(TJPASession se, TCennik cennik) {

		// Only one-off price changes are written into the base list. CENY_OBIE runs the sale
		// update and then the purchase update.
		if (!cennik.getTypAsEnum().equals(TCennik.TTyp.JEDNORAZOWA_ZMIANA_CEN)) {
			return;
		}

		switch (cennik.getTypHzcAsEnum()) {
		case CENY_OBIE:
			se.executeNativeQuery(sqlUpdateCenySprzedazy, cennik.getCennikId());

			// The central database matches rows by product and shop, while the other variant
			// matches by product alone.
			String sql = se.getDatabase().isCentrala() ? sqlUpdateCenyZakupu : sqlUpdateCenyZakupu_PCM7;
			se.executeNativeQuery(sql, cennik.getCennikId());
			break;
		case CENY_SPRZEDAZY:
			se.executeNativeQuery(sqlUpdateCenySprzedazy, cennik.getCennikId());
			break;
		case CENY_ZAKUPU:

			String sql2 = se.getDatabase().isCentrala() ? sqlUpdateCenyZakupu : sqlUpdateCenyZakupu_PCM7;
			se.executeNativeQuery(sql2, cennik.getCennikId());

			break;
		}
	}

	/**
	 * Applies only to promotions. For each product and shop assigned to the promotion, it
	 * deactivates the row in base list 1 and republishes that base list as the system task user.
	 */
	public static void sciagnijTowaryPrzydzieloneWRamachCennika(TJPASession se, TCennik cennik, int mode) {

		if (!cennik.getTypAsEnum().equals(TCennik.TTyp.PROMOCJA)) {
			return;
		}

		//Pobier towary przydzielone w sklepach
		List<TCennikTowPrzydzial> towPrzydzialCol = se.getEntityList(
			TCennikTowPrzydzial.class,
			TJPQLFilterFactory.equal(TCennikTowPrzydzial.class, "pk.cennikId", cennik.getCennikId()),
			null);

		if (TObjectUtil.nullOrEmpty(towPrzydzialCol)) {
			return;
		}

		// Distinct product and shop ids are collected for the editing task. Duplicates are skipped
		// with contains, and first-seen order is kept.
		Collection<Long> allTowIds = new ArrayList<>();
		Collection<Long> allSklepIds = new ArrayList<>();
		
		for (TCennikTowPrzydzial ctp: towPrzydzialCol) {			
			if (!allTowIds.contains(ctp.getPk().getTowId())) {
				allTowIds.add(ctp.getPk().getTowId());
			}
			
			if (!allSklepIds.contains(ctp.getPk().getSklepId())) {
				allSklepIds.add(ctp.getPk().getSklepId());
			}			
		}

		Date nowDate = new Date();
		Long taskUzId = -11L;

		String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_zakoncz_edycje.sql");
		// Pending edits of the task user are closed as approved before a new edit is started for
		// these shops and products.
		se.executeNativeQuery(query, taskUzId, TCennikPodstEnum.TUzStatus.ZATWIERDZONY.getValue());

		TCennikPodstTools.startEditOnlyTowarByTask(se, taskUzId, TCennikPodstTools.GLOWNY_CENNIK_ID, TObjectUtil.getElementsSeparatedByComa(allSklepIds), TObjectUtil.getElementsSeparatedByComa(allTowIds));

		// Each assigned product and shop pair is switched off individually in base list 1.
		for (TCennikTowPrzydzial ctp : towPrzydzialCol) {
			//zmiana w cennikPodstTow pole aktywny na 0
			se.executeNativeQuery("UPDATE CennikPodstTow SET aktywny = 0 WHERE sklepId = ?1 and towId = ?2 and cennikPodstId = 1", ctp.getPk().getSklepId(), ctp.getPk().getTowId());
		}

		// Both liquidation calls format the same nowDate as yyyy-MM-dd, so they refer to the same
		// day.
		TCennikPodstTools_Likwidacja.TowDoLikwidacji_Prepare(se, new SimpleDateFormat("yyyy-MM-dd").format(nowDate), taskUzId, 1L, 0L, mode);

		// Confirmation is done on behalf of the promotion's creator, with the promotion's name in
		// the description.
		TCennikArch c = TCennikPodstTools.confirmAndPublishCennikPodstByTask(se, cennik.getUtworzyl().getUzId(),
				"Zad.Systemowe obsługa cenników czasowych - zdjęcie przydziału towarom przydzielonym przy tworzeniu promocji: " + cennik.getNazwa(),
				taskUzId);

		// The liquidation update needs the id of the base list just published, so it must run
		// after confirmAndPublishCennikPodstByTask.
		TCennikPodstTools_Likwidacja.TowDoLikwidacji_Update(se, new SimpleDateFormat("yyyy-MM-dd").format(nowDate), taskUzId, 1L, c.getCennikPodstId());
	}
}
