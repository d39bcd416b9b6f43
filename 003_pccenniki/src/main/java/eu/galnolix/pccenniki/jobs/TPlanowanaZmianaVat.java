/*
 * Runs scheduled VAT rate changes that are stored as documents. processJob selects active
 * documents of type 126 with opcja1 set whose date plus param1 minutes has passed. A document is
 * skipped if it has a tekstdok row with znaczenie 139 or 240, and documents are taken oldest due
 * first. For each one it groups the document's ware ids by stawka into a TGroupVatChangeParams and
 * passes it to TGroupVatChangeTools.handleChange. On success it reloads those wares in the cache
 * and writes a znaczenie 240 row, so the main query never returns that document again.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.pcm.data.TGroupVatChangeParams;
import eu.galnolix.pccenniki.pcm.data.TGroupVatChangeTools;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTowar;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class TPlanowanaZmianaVat extends TSystemJobThread {

	private JDBCEngine engine;

	public TPlanowanaZmianaVat(TJPADatabase db, TTask task) {
		super(db, task);
		engine = new JDBCEngine(db);
	}

	/**
	 * True when any CennikPodstTow row with cennikPodstId 1 has a non-null uzId; the CASE around
	 * EXISTS always returns one row, 1 or 0.
	 */
	protected boolean isCennikPodstInEditState() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = engine.getJDBCConnection().createStatement();
			rs = stmt.executeQuery("SELECT CASE WHEN EXISTS (SELECT 1 FROM CennikPodstTow WHERE uzId IS NOT NULL AND  cennikPodstId = 1 ) THEN 1 ELSE 0 END ");
			if (rs.next() && rs.getInt(1) == 1)
				return true;
			return false;
		} finally {
			rs.close();
			stmt.close();
		}
	}

	/**
	 * True when HarmCeny has a stawka column. Checked once per run, this decides whether the
	 * temporary version is changed too.
	 */
	protected boolean poleStawkaExists() throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = engine.getJDBCConnection().createStatement();
			rs = stmt
					.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE [TABLE_NAME] = 'HarmCeny' AND [COLUMN_NAME] = 'stawka'");
			if (rs.next() && rs.getInt(1) == 1)
				return true;
			return false;
		} finally {
			rs.close();
			stmt.close();
		}
	}

	@Override
	public JobStatus processJob() throws Exception {
		boolean error = false;

		boolean poleStawka = poleStawkaExists();

		// Due-time example: data 10:00 with param1 90 becomes due at 11:30, and the first run
		// after that picks it up.
		String hzvQuery =
				"select d.uzId, d.dokid, d.nrdok, d.cenySpBrutto as cenySpBrutto, d.CenyZakBrutto as cenyZakBrutto "
						+ "from dok d "
						+ " where d.aktywny = 1 "
						+ " and d.opcja1 <> 0"
						+ " and d.typdok=126 "
						+ " and not exists (select * from tekstdok td where td.dokid = d.dokid and znaczenie = 139)"
						+ " and not exists (select * from tekstdok td where td.dokid = d.dokid and znaczenie = 240) "
				+ " and dateadd(mi, d.param1, d.data) < getdate() "
				+ " order by dateadd(mi, d.param1, d.data)";

		JDBCEngine engine = new JDBCEngine(db);
		ResultSet rs = engine.getQueryResultSet(hzvQuery, new Object[0]);
		try {
			while (rs.next()) {
				long uzId = rs.getLong("uzId");
				long dokId = rs.getLong("dokId");
				String nrDok = rs.getString("nrDok");
				short cenySpBrutto = rs.getShort("cenySpBrutto");
				short cenyZakBrutto = rs.getShort("cenyZakBrutto");

				// pomiń dokument, jeśli cennik podstawowy w edycji
				if (isCennikPodstInEditState()) {
					log(nrDok + " cennik podstawowy w edycji");
					// The skipped document gets no 240 row and does not set error, so a later run
					// retries it. Because the check repeats for each document, processing resumes
					// mid-run once editing ends.
					continue;
				}

				TGroupVatChangeParams params = new TGroupVatChangeParams();
				params.setChangeOnlyWithVat(false);
				params.setPurchasePrices(TEntity.getEnumValue(TGroupVatChangeParams.TVatChangeType.values(), cenyZakBrutto));
				params.setSalePrices(TEntity.getEnumValue(TGroupVatChangeParams.TVatChangeType.values(), cenySpBrutto));

				if (poleStawka) {
					params.setTemporary(true); // ustawić wersję tymczasową
					params.setMain(true); // ustawić wersję główną
				} else {
					params.setTemporary(false);
					params.setMain(true); // ustawić wersję główną
				}

				PreparedStatement stmtPoz = null;
				ResultSet rsPoz = null;
				try {
					stmtPoz = engine.getJDBCConnection().prepareStatement("select towid, stawka from pozdok where dokid = ?");
					stmtPoz.setLong(1, dokId);
					rsPoz = stmtPoz.executeQuery();
					while (rsPoz.next()) {
						Long towId = rsPoz.getLong(1);
						int stawka = rsPoz.getInt(2);
						// Groups rows (10, 23), (11, 8), (12, 23) into {23: [10, 12], 8: [11]}. A
						// list is created the first time a rate appears.
						Collection<Object> ts = (Collection<Object>) params.getTowaryWgStatwek().get(stawka);
						if (ts == null) {
							ts = new ArrayList<Object>();
							params.getTowaryWgStatwek().put(stawka, ts);
						}
						ts.add(towId);
					}
					if (stmtPoz != null)
						stmtPoz.close();
					if (rsPoz != null)
						rsPoz.close();
				} catch (Throwable e) {
					// błąd odczytu pozycji - dokument jest pomijany
					if (stmtPoz != null)
						stmtPoz.close();
					if (rsPoz != null)
						rsPoz.close();
					log(nrDok + ": " + e.getMessage());
					error = true;
					// handleChange is not reached, so the document stays unmarked and is selected
					// again next run.
					continue;
				}

				TJPASession.TTransactionInfo info = TGroupVatChangeTools.getInstance().handleChange(params, uzId, db);
				if (!info.isSuccess()) {
					log(nrDok + ": " + info.getMessage());
					error = true;
				} else {
					// Runs only after a successful change: each rate group's ware ids are reloaded
					// in the TTowar cache.
					for (Collection<?> towary : params.getTowaryWgStatwek().values())
						TPcmDbCacheUtil.reloadCache(db, TTowar.class, (Collection<Object>) towary);
					log(nrDok + ": ok");
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					String dateStr = df.format(new Date());
					engine.executeUpdateQuery("insert into tekstdok(dokid, znaczenie,tekst) values(?1,240,'?2')",
							new Object[] { dokId, df.format(new Date()) });
				}
			}
			rs.close();
		} catch (Exception e) {
			// Any exception from the loop, including one from the edit-state check, ends the whole
			// job, and only its message is kept.
			throw new RuntimeException(e.getMessage());
		}

		// FAILURE if at least one document failed; documents skipped for edit state do not count.
		return (error) ? JobStatus.FAILURE : JobStatus.SUCCESS;
	}

}
