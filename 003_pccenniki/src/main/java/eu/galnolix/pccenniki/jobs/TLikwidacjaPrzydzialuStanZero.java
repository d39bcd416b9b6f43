/*
 * Scheduled job that, for goods queued in TowDoLikwidacji whose CennikPodstPozExt stock is zero
 * and whose CennikPodstTow row has no uzId, sets Aktywny to 0 in CennikPodstTow and removes the
 * queue entry. It first runs cp_zakoncz_edycje.sql with the system code and the ZATWIERDZONY
 * status, then groups the rows it found by cennikArchId. For each group it handles every row
 * through TCennikPodstTools under the system code, then confirms and publishes with the group's
 * archive uzId. Each step commits its own transaction; the first failure stops the loop, runs the
 * SQL file again and makes the job return FAILURE.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * TLikwidacjaPrzydzialuStanZero -> JobThread Zdejmuje przydział towarów
 * zgłoszonych do likwidacji, których stan wynosi zero.
 *
 */
public class TLikwidacjaPrzydzialuStanZero extends TSystemJobThread {

    /**
     * System code passed to the SQL file and to every TCennikPodstTools call in place of a real
     * user id.
     */
    private static final long KODSYSTEMOWY = -10L;

    /**
     * konstruktor
     *
     * @param db baza 
     * @param task zadanie
     */
    public TLikwidacjaPrzydzialuStanZero(TJPADatabase db, TTask task) {
        super(db, task);
    }

    @Override
    public JobStatus processJob() throws Exception {
        boolean error = false;
        String query = TSimpleUtil.readSQLFromFile(TCennikPodstTools.class,
                "cp_zakoncz_edycje.sql");
        //Zabezpieczenie - profilaktyka
        db.executeNativeQuery(query, KODSYSTEMOWY,
                TCennikPodstEnum.TUzStatus.ZATWIERDZONY.getValue());

        Collection<Object[]> tTowDoLikwidacji;
        tTowDoLikwidacji = db.getNativeQueryResultList("Select tdl.towId , tdl.sklepID , tdl.cennikArchId , ca.opis "
                + "FROM TowDoLikwidacji tdl "
                + "join cennikPodstPozExt cpe ON tdl.SklepId = cpe.SklepId AND tdl.TowId = cpe.TowId "
                + " join CennikArch ca ON tdl.cennikArchId = ca.CennikPodstId "
                + "join cennikPodstTow cpt on tdl.SklepId = cpt.SklepId AND tdl.TowId = cpt.TowId "
                + " WHERE tdl.DataUtworzenia <= getDate() AND cpe.Stan = 0 and cpt.uzId is null", 0);

        // With no candidates no session is opened and nothing else runs.
        if (tTowDoLikwidacji.size() == 0) {
            return JobStatus.SUCCESS;
        }
        // Rows are grouped by cennikArchId (column 2) in first-seen order; for example ids 5, 7, 5
        // give keys [5, 7] and groups [[row1, row3], [row2]]. Each key comes from at least one
        // row, so the isEmpty check never drops a group.
        List<List<Object[]>> tTowDoLikwidacji_con = new ArrayList();
        List<Long> tempp = new ArrayList<>();
        for (Object[] t : tTowDoLikwidacji) {
            if (!tempp.contains(Long.valueOf(t[2].toString()))) {
                tempp.add(Long.valueOf(t[2].toString()));
            }
        }
        for (int i = 0; i < tempp.size(); i++) {
            List<Object[]> temp = new ArrayList();
            for (Object[] t : tTowDoLikwidacji) {
                if (Long.valueOf(t[2].toString()).equals(tempp.get(i))) {
                    temp.add(t);
                }
            }
            if (!temp.isEmpty()) {
                tTowDoLikwidacji_con.add(temp);
            }
        }

        TJPASession se = getJpaDatabase().createJPASession();

        try {
            long cennikid = TCennikPodstTools.GLOWNY_CENNIK_ID;
            for (int i = 0; i < tTowDoLikwidacji_con.size(); i++) {
                // One archive uzId is read per group, using the group's first row, and is used in
                // the confirm step after all the group's rows.
                Object uzId = se.getNativeQuerySingleResult("SELECT uzId FROM CennikArch WHERE cennikPodstId = ?1", tTowDoLikwidacji_con.get(i).get(0)[2]);
                for (Object[] t : tTowDoLikwidacji_con.get(i)) {
                    // The zero-stock and null-uzId condition is checked again for each row in this
                    // session, so a row whose state changed since the first query is skipped.
                    Object toEdit = se.getNativeQuerySingleResult("SELECT 1 FROM CennikPodstTow ct JOIN CennikPodstPozExt cp ON ct.TowId = cp.TowId AND ct.sklepId = cp.sklepId "
                            + " WHERE  ct.TowId = ?1 AND ct.sklepId = ?2 AND ct.uzId is null  AND cp.stan = 0", t[0].toString(), t[1].toString());
                    if (!TObjectUtil.isNull(toEdit)) {
                        try {
                            se.startTransaction();
                            // startEditOnlyTowarByTask runs and commits in its own transaction
                            // before the update below.
                            TCennikPodstTools.startEditOnlyTowarByTask(se, KODSYSTEMOWY, cennikid, t[1].toString(), t[0].toString());
                            se.commit();
                        } catch (Exception e) {
                            se.rollback();
                            // The wrapped exception leaves the group loop and reaches the outer
                            // catch; groups handled earlier stay committed.
                            throw new Exception(e);
                        }
                        //Zablokowanie towaru w cenniku 
                        try {
                            se.startTransaction();
                            // Deactivation and removal from the queue commit together, so when
                            // either fails the queue entry stays in place for the next run.
                            se.getEntityManager().createNativeQuery("UPDATE t SET t.Aktywny = 0 "
                                    + " FROM CennikPodstTow as t "
                                    + " WHERE t.TowId = ?1 "
                                    + " AND t.SklepId = ?2")
                                    .setParameter(1, t[0].toString()).setParameter(2, t[1].toString()).executeUpdate();
                            //usunięcie likwidacji
                            se.getEntityManager().createNativeQuery("DELETE FROM TowDoLikwidacji WHERE towId = ?1 AND SklepId = ?2")
                                    .setParameter(1, t[0].toString()).setParameter(2, t[1].toString()).executeUpdate();
                            se.commit();
                        } catch (Exception e) {
                            se.rollback();
                            throw new Exception(e);
                        }
                    }
                }
                try {
                    se.startTransaction();
                    // Runs once per group even when the recheck skipped every row of it; the
                    // description is the archive's opis followed by a fixed suffix.
                    TCennikPodstTools.confirmAndPublishCennikPodstByTask(se, Long.valueOf(uzId.toString()), tTowDoLikwidacji_con.get(i).get(0)[3].toString() + " Zad.Syst - Zdj.Przydziału", KODSYSTEMOWY);
                    se.commit();
                } catch (Exception e) {
                    se.rollback();
                    throw new Exception(e);
                }

            }
        } catch (Exception e) {
            //zabezpieczenie dla pewności, że zawsze gdy pojawi się błęda zresetuje uzdkonta
            db.executeNativeQuery(query, KODSYSTEMOWY,
                    TCennikPodstEnum.TUzStatus.ZATWIERDZONY.getValue());
            // A failure in any group makes the job return FAILURE; the stack trace is printed to
            // standard error only.
            error = true;
            e.printStackTrace();
        } finally {
            // The session is closed on both the normal and the error path.
            se.close();
        }

        return error ? JobStatus.FAILURE : JobStatus.SUCCESS;
    }
}
