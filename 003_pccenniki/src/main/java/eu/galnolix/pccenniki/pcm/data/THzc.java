/*
 * Builds and saves a price schedule for one price list (TCennik): a sale-price entry and/or a
 * purchase-price entry (THarmWpis), with their shop lists and per-product prices. The constructor
 * loads the list's active entries or, if there are none, creates new ones from the list's dates
 * and types. getTypHzcAsEnum decides which of the two entries are kept. save then inserts or
 * updates the entries, rewrites their HarmSklepy rows and refills HarmCeny from CennikTowar. The
 * helpers read harmId from the entries, so save must write the entries before the shop and price
 * steps run.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pccenniki.cennikczas.data.TCennikHarm;
import eu.galnolix.pccenniki.cennikczas.data.THarmSklepy;
import eu.galnolix.pccenniki.cennikczas.data.THarmSklepyPK;
import eu.galnolix.pccenniki.cennikczas.data.THarmWpis;
import eu.galnolix.pccenniki.cennikczas.data.THarmWpis.THarmTyp;
import eu.galnolix.pccenniki.ui.TPCCennikiException;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennik.TTyp;
import eu.galnolix.pcmdb.model.TCennik.TTypHzc;
import eu.galnolix.pcmdb.model.TPolityka;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class THzc implements Serializable {

	private static final long	serialVersionUID	= -753223258277440358L;
	/**
	 * Chunks of joined shop ids are kept strictly shorter than this value. It is public and not
	 * final, so changing it changes the chunking for every later save.
	 */
	public static int			MAX_SKLEPYIDS_LIST_LENGTH	= 255;

	protected TCennik			cennik;
	protected THarmWpis			sprzedaz;
	protected THarmWpis			zakup;

	protected TJPASession		se;

	/**
	 * True when the constructor found no active entry for the list. In that case save inserts
	 * instead of updating, and saveHarmSklepy skips deleting old rows.
	 */
	private boolean				isNew				= true;

	public THzc(final TJPASession se, final TCennik c) throws TPCCennikiException {

		this.cennik = c;
		this.se = se;

		// Only entries linked to this list and marked active (TAK) are loaded. An empty result
		// means the schedule is new.
		@SuppressWarnings("unchecked")
		final List<THarmWpis> harmList = se.getEntityList(THarmWpis.class,
			TJPQLFilterFactory.and(new IJPQLFilter[] {
				TJPQLFilterFactory.equal(THarmWpis.class, "cennikHarm.cennikId", getActiveCennikPK()),
				TJPQLFilterFactory.equal(THarmWpis.class, "aktywny", TEntity.TBoolean.TAK.getValue()) }),
			null);

		if (harmList.size() == 0) {
			this.isNew = true;

			// A purchase-only list gets no sale entry and a sale-only list gets no purchase entry.
			// Any other TTypHzc gets both.
			if (c.getTypHzcAsEnum() != TTypHzc.CENY_ZAKUPU) {
				sprzedaz = new THarmWpis(c);
				sprzedaz.setWaznyOd(c.getDataPoczCenySp());

				// A one-off price change is a single-day window, with start and end both set to
				// the start date. Otherwise the entry is a promotion that runs to the end date.
				if (c.getTypAsEnum().equals(TTyp.JEDNORAZOWA_ZMIANA_CEN)) {
					sprzedaz.setHarmTypAsEnum(THarmTyp.ZMIANA_CEN);
					sprzedaz.setWaznyDo(c.getDataPoczCenySp());
				} else {
					sprzedaz.setHarmTypAsEnum(THarmTyp.PROMOCJA);
					sprzedaz.setWaznyDo(c.getDataKoncCenySp());
				}
			}

			if (c.getTypHzcAsEnum() != TTypHzc.CENY_SPRZEDAZY) {
				zakup = new THarmWpis(c);
				zakup.setWaznyOd(c.getDataPoczCenaZak());

				if (c.getTypAsEnum().equals(TTyp.JEDNORAZOWA_ZMIANA_CEN)) {
					zakup.setHarmTypAsEnum(THarmTyp.ZMIANA_CEN_ZAK);
					zakup.setWaznyDo(c.getDataPoczCenaZak());
				} else {
					zakup.setHarmTypAsEnum(THarmTyp.PROMOCJA_ZAK);
					zakup.setWaznyDo(c.getDataKoncCenaZak());
				}
			}
		} else {
			this.isNew = false;

			// Each loaded entry is sorted by type into sprzedaz or zakup, and its dates are
			// refreshed from the list. If several entries share a side, the last one in the list
			// wins.
			for (THarmWpis w : harmList) {
				if (w.getHarmTypAsEnum().equals(THarmTyp.PROMOCJA) || w.getHarmTypAsEnum().equals(THarmTyp.ZMIANA_CEN)) {
					sprzedaz = w;
					sprzedaz.setWaznyOd(c.getDataPoczCenySp());

					// If the list now covers only purchase prices, the sale entry is marked
					// inactive on the object and the field is cleared. save then neither updates
					// nor refills it.
					if (c.getTypHzcAsEnum() == TTypHzc.CENY_ZAKUPU) {
						sprzedaz.setAktywnyAsBoolean(TBoolean.NIE);
						sprzedaz = null;
						continue;
					}

					if (c.getTypAsEnum().equals(TTyp.JEDNORAZOWA_ZMIANA_CEN)) {
						sprzedaz.setWaznyDo(c.getDataPoczCenySp());
					} else {
						sprzedaz.setWaznyDo(c.getDataKoncCenySp());
					}
				} else if (w.getHarmTypAsEnum().equals(THarmTyp.PROMOCJA_ZAK)
						|| w.getHarmTypAsEnum().equals(THarmTyp.ZMIANA_CEN_ZAK)) {
					zakup = w;
					zakup.setWaznyOd(c.getDataPoczCenaZak());

					// Mirror case: a sale-only list drops the purchase entry in the same way.
					if (c.getTypHzcAsEnum() == TTypHzc.CENY_SPRZEDAZY) {
						zakup.setAktywnyAsBoolean(TBoolean.NIE);
						zakup = null;
						continue;
					}

					if (c.getTypAsEnum().equals(TTyp.JEDNORAZOWA_ZMIANA_CEN)) {
						zakup.setWaznyDo(c.getDataPoczCenaZak());
					} else {
						zakup.setWaznyDo(c.getDataKoncCenaZak());
					}
				}
			}
		}
	}

	private Long getActiveCennikPK() {
		return this.cennik.getCennikId();
	}

	/**
	 * Always returns 0, so insertHarmCeny copies every CennikTowar row whose ZmianaCen is at least
	 * 0.
	 */
	private Short getCennikTowarFiltrValue() {
		return 0;
	}

	private boolean isNew() {
		return this.isNew;
	}

	/**
	 * Writes one HarmSklepy row keyed by the entry id plus "Sklepy" and the chunk number, e.g.
	 * "Sklepy0", "Sklepy1", so chunks of the same entry get distinct keys.
	 */
	private void insertHarmSklepy(final Long harmId, final int recCount, final String strSklepyIds) {

		final THarmSklepyPK pk = new THarmSklepyPK();
		pk.setId(harmId);
		pk.setTyp("Sklepy" + String.valueOf(recCount));

		final THarmSklepy e = new THarmSklepy();
		e.setHarmSklepyId(pk);
		e.setSklepyIds(strSklepyIds);
		se.insertEntity(e);
	}

	private void saveHarmSklepy() {
		final List<?> sklepyIds = se.getNamedQueryResultList("TCennikSklep.SklepIdByCennikId",
			new Object[] { cennik.getCennikId() });

		// Old shop rows of an existing entry are removed first, so the chunks below replace them
		// instead of adding to them.
		if (!isNew()) {
			if (sprzedaz != null)
				se.executeNamedQuery("THarmSklepy.deleteByHarmId", new Object[] { sprzedaz.getHarmId() });
			if (zakup != null)
				se.executeNamedQuery("THarmSklepy.deleteByHarmId", new Object[] { zakup.getHarmId() });
		}

		String strSklepyIds = "";
		int recCount = 0;

		for (final Object sId : sklepyIds) {
			final int sIdLength = sId.toString().length();
			final int strSklepyIdsLength = strSklepyIds.length();
			// The +1 reserves room for a separator even before the first id. Example: with 250
			// characters collected, a 3-character id gives 254 < 255 and is appended. The next
			// 3-character id gives 258, so the 254-character chunk is written and that id starts a
			// new chunk.
			if (strSklepyIdsLength + sIdLength + 1 < MAX_SKLEPYIDS_LIST_LENGTH) {
				if (!strSklepyIds.isEmpty())
					strSklepyIds = strSklepyIds.concat(";");
				strSklepyIds = strSklepyIds.concat(sId.toString());
			} else {
				// insert to database
				if (sprzedaz != null)
					insertHarmSklepy(sprzedaz.getHarmId(), recCount, strSklepyIds);

				// Shop rows for the purchase entry are written only when the database reports
				// isCentrala. Rows for the sale entry are written in every case.
				if (zakup != null && se.getDatabase().isCentrala()) {
					insertHarmSklepy(zakup.getHarmId(), recCount, strSklepyIds);
				}
				strSklepyIds = "";

				if (!strSklepyIds.isEmpty())
					strSklepyIds = strSklepyIds.concat(";");

				strSklepyIds = strSklepyIds.concat(sId.toString());

				// recCount numbers the next chunk, so each flushed chunk gets its own key suffix.
				recCount++;
			}
		}

		// Writes the last partial chunk under the current recCount. With no shops at all, nothing
		// is written.
		if (!strSklepyIds.isEmpty()) {
			// insert to database
			if (sprzedaz != null) {
				insertHarmSklepy(sprzedaz.getHarmId(), recCount, strSklepyIds);
			}

			if (zakup != null && se.getDatabase().isCentrala()) {
				insertHarmSklepy(zakup.getHarmId(), recCount, strSklepyIds);
			}
		}
	}

	/**
	 * Stamps the change time and inserts the entry. It then links the entry to the list through a
	 * TCennikHarm row that uses the harmId read back from the inserted entry.
	 */
	private void insertHarmWpis(final THarmWpis hw) {
		hw.setZmiana(new Date());
		se.insertEntity(hw);

		final TCennikHarm ch = new TCennikHarm();
		ch.setCennikId(getActiveCennikPK());
		ch.setHarmId(hw.getHarmId());
		se.insertEntity(ch);

		// CzyBrutto is set only if the HarmWpis table has that column. Purchase types get 0 and
		// all other types get 1.
		String sql = "SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE [TABLE_NAME] = 'HarmWpis' AND [COLUMN_NAME] = 'CzyBrutto'";
		final Object stawkaExists = se.getNativeQuerySingleResult(sql, new Object[] {});
		if (stawkaExists != null) {
			switch (hw.getHarmTypAsEnum()) {
			case PROMOCJA_ZAK:
			case ZMIANA_CEN_ZAK:
				sql = "update HarmWpis set CzyBrutto = 0 where HarmId = ?1";
				break;
			default:
				sql = "update HarmWpis set CzyBrutto = 1 where HarmId = ?1";
				break;
			}
			se.executeNativeQuery(sql, new Object[] { hw.getHarmId() });
		}
	}

	private void insertHarmCeny(final THarmWpis hw) {
		// Existing price rows for the entry are deleted first, so a repeated save leaves one set
		// of rows rather than duplicates.
		se.executeNativeQuery("DELETE FROM HarmCeny WHERE harmId = ?1", new Object[] { hw.getHarmId() });

		// Both branches build the same INSERT ... SELECT. The #stawka# and #CT.stawka# markers
		// become a stawka column and its CennikTowar source when HarmCeny has that column, and are
		// removed otherwise.
		String sql = "SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE [TABLE_NAME] = 'HarmCeny' AND [COLUMN_NAME] = 'stawka'";
		final boolean stawkaExists = null != se.getNativeQuerySingleResult(sql, new Object[] {});
		if (stawkaExists) {
			// For harmTyp codes 2 and 3, only CenaDet is filled, from CT.CenaEw, and the other
			// price columns are null. For codes 0 and 1, the retail, wholesale, extra and night
			// prices, their minimum prices (into Cena5 to Cena8) and CenaOtwarta are copied. Any
			// other code leaves all of them null.
			sql = ""
					+ "insert into HarmCeny(harmId, TowId, CenaDet, CenaHurt, CenaDod, CenaNoc, Cena5, Cena6, Cena7, Cena8,"
					+ " ProgPromocji, CenaOtwarta, Inne #stawka# )"
					+ "select H.harmId,CT.TowId, "
					+ "case H.harmTyp\twhen 2 then CT.CenaEw\twhen 3 then CT.CenaEw \twhen 0 then CT.CenaDet \twhen 1 then CT.CenaDet \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.CenaHurt\twhen 1 then CT.CenaHurt\telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.CenaDod\twhen 1 then CT.CenaDod \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.CenaNoc\twhen 1 then CT.CenaNoc \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaDet\twhen 1 then CT.MinCenaDet \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaHurt\twhen 1 then CT.MinCenaHurt \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaDod\twhen 1 then CT.MinCenaDod \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaNoc\twhen 1 then CT.MinCenaNoc \telse null end, "
					+ "null,"
					+ "case H.harmTyp \twhen 2 then null\twhen 3 then null\twhen 0 then T.CenaOtwarta\twhen 1 then T.CenaOtwarta\telse null end,"
					+ " ''  #CT.stawka# from CennikTowar CT, Towar T, HarmWpis H "
					+ " where CT.cennikId = ?1 and H.harmId = ?2 and CT.ZmianaCen >= ?3 and CT.towId = T.towId";
			sql = sql.replace("#stawka#", ",stawka");
			sql = sql.replace("#CT.stawka#", ",CT.stawka");
		} else {
			sql = ""
					+ "insert into HarmCeny(harmId, TowId, CenaDet, CenaHurt, CenaDod, CenaNoc, Cena5, Cena6, Cena7, Cena8,"
					+ " ProgPromocji, CenaOtwarta, Inne #stawka# )"
					+ "select H.harmId,CT.TowId, "
					+ "case H.harmTyp\twhen 2 then CT.CenaEw\twhen 3 then CT.CenaEw \twhen 0 then CT.CenaDet \twhen 1 then CT.CenaDet \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.CenaHurt\twhen 1 then CT.CenaHurt\telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.CenaDod\twhen 1 then CT.CenaDod \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.CenaNoc\twhen 1 then CT.CenaNoc \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaDet\twhen 1 then CT.MinCenaDet \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaHurt\twhen 1 then CT.MinCenaHurt \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaDod\twhen 1 then CT.MinCenaDod \telse null end, "
					+ "case H.harmTyp\twhen 2 then null\twhen 3 then null\twhen 0 then CT.MinCenaNoc\twhen 1 then CT.MinCenaNoc \telse null end, "
					+ "null,"
					+ "case H.harmTyp \twhen 2 then null\twhen 3 then null\twhen 0 then T.CenaOtwarta\twhen 1 then T.CenaOtwarta\telse null end,"
					+ " ''  #CT.stawka# from CennikTowar CT, Towar T, HarmWpis H "
					+ " where CT.cennikId = ?1 and H.harmId = ?2 and CT.ZmianaCen >= ?3 and CT.towId = T.towId";
			sql = sql.replace("#stawka#", "");
			sql = sql.replace("#CT.stawka#", "");
		}

		// Parameters bind in order: ?1 is the list id, ?2 the entry id and ?3 the lower bound for
		// ZmianaCen.
		se.executeNativeQuery(sql, new Object[] { getActiveCennikPK(), hw.getHarmId(), getCennikTowarFiltrValue() });
	}

	/**
	 * The passed session inserts the TPolityka and updates existing entries. The helpers called
	 * here use the session given to the constructor.
	 */
	public void save(final TJPASession se, final TBoolean aktywny) {
		if (isNew()) {
			// A new schedule with both sides gets one shared TPolityka. A single side is saved
			// without one.
			if ((sprzedaz != null) && (zakup != null)) {
				final TPolityka p = new TPolityka();
				se.insertEntity(p);

				sprzedaz.setPolityka(p);
				sprzedaz.setAktywnyAsBoolean(aktywny);
				insertHarmWpis(sprzedaz);

				zakup.setPolityka(p);
				zakup.setAktywnyAsBoolean(aktywny);
				insertHarmWpis(zakup);
			} else {
				if (sprzedaz != null) {
					sprzedaz.setPolityka(null);
					sprzedaz.setAktywnyAsBoolean(aktywny);
					insertHarmWpis(sprzedaz);
				}
				if (zakup != null) {
					zakup.setPolityka(null);
					zakup.setAktywnyAsBoolean(aktywny);
					insertHarmWpis(zakup);
				}
			}
		} else {
			// Existing entries are only stamped, flagged and updated, because the constructor has
			// already refreshed their dates.
			if (sprzedaz != null) {
				sprzedaz.setZmiana(new Date());
				sprzedaz.setAktywnyAsBoolean(aktywny);
				se.updateEntity(sprzedaz);
			}

			if (zakup != null) {
				zakup.setZmiana(new Date());
				zakup.setAktywnyAsBoolean(aktywny);
				se.updateEntity(zakup);
			}
		}

		// Shop and price rows are written after the entries because both steps use each entry's
		// harmId.
		saveHarmSklepy();

		if (sprzedaz != null) {
			insertHarmCeny(sprzedaz);
		}

		if (zakup != null) {
			insertHarmCeny(zakup);
		}
	}
}
