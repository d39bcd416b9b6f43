/*
 * Scheduled job that adds goods from dbo.Towar to price list 1 for every shop whose
 * CennikPodstAsort row matches the goods' asid, then fills SklepFlagi and CennikPodstPozExt for
 * price-list-1 rows that still lack them. processJob first runs a lookup query read from an SQL
 * file, chosen by db.isCentrala(), and returns SUCCESS at once when that lookup finds nothing.
 * Otherwise it runs three inserts in one transaction, logs each id the lookup returned, and turns
 * the transaction outcome into SUCCESS or FAILURE.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pcmdb.model.TTask;

import java.util.Collection;

/**
 * TInsertMissingTowar -> JobThread Dodaje jednostkę handlową do cennika i do
 * flagi sklepu 1. Czyta dane z tabeli Towar i CennikPodstAsort (towary z
 * kodami kreskowymi, które nie występują jeszcze w cennikPodstTow)
 */
public class TInsertMissingTowar extends TSystemJobThread {

    /**
     * Dodaje brakujące jednostki handlowe do cennika
     */
    static final String SQL_INSERT_MISSING_TOWAR_INTO_CENNIKPODSTTOW
            = "insert into dbo.CennikPodstTow( cennikpodstid,sklepId,TowId,Aktywny,BlokDostawcow,BlokCenyZak,BlokCenSp,BlokZmian,NarzCenaOtwarta,NarzCenaDet,NarzCenaZak,NarzCenaDod,NarzCenaHurt,NarzCenaNoc,PoprzAktywny,PoprzBlokDostawcow,PoprzBlokCenyZak,PoprzBlokCenSp,PoprzBlokZmian,PoprzNarzCenaOtwarta,PoprzNarzCenaDet,PoprzNarzCenaZak,PoprzNarzCenaDod,PoprzNarzCenaHurt,PoprzNarzCenaNoc,UzId,przejData,Zmiana,ZmianaIstotna,ZmianaTylkoCen,stawka)"
            + "select 1,cpa.sklepId,t.towId,case when ?setAutoPrzydzial = 1 then 1 when cpa.aktywny = 0 then null else cpa.aktywny end,cpa.blokDostawcow,cpa.BlokCenyZak, cpa.BlokCenSp, cpa.BlokZmian, case when cpa.NarzCenaOtwarta = -1 then t.cenaotwarta else cpa.NarzcenaOtwarta end,0,0,0,0,0,case when ?setAutoPrzydzial = 1 then 1 when cpa.aktywny = 0 then null else cpa.aktywny end,cpa.blokDostawcow,cpa.BlokCenyZak, cpa.BlokCenSp, cpa.BlokZmian, case when cpa.NarzCenaOtwarta = -1 then t.cenaotwarta else cpa.NarzcenaOtwarta end,0,0,0,0,0,cpa.UzId,cpa.przejData,GETDATE(),GETDATE(),GETDATE(),t.stawka "
            + "from dbo.Towar t, dbo.CennikPodstAsort cpa where t.cku is not null and t.cku <> '' and not exists (select * from dbo.CennikPodstTow where dbo.CennikPodstTow.towid = t.towid and cpa.sklepid = CennikPodstTow.sklepid) "
            + "and cpa.asid = t.asid and cpa.CennikPodstId = 1 ";

    /**
     * PCM7 INSERT brakujących towarów do cennika podst. tow
     */
    static final String SQL_INSERT_MISSING_TOWAR_INTO_CENNIKPODSTTOW_PCM7
            = "insert into dbo.CennikPodstTow( cennikpodstid,sklepId,TowId,Aktywny,BlokDostawcow,BlokCenyZak,BlokCenSp,BlokZmian,NarzCenaOtwarta,NarzCenaDet,NarzCenaZak,NarzCenaDod,NarzCenaHurt,NarzCenaNoc,PoprzAktywny,PoprzBlokDostawcow,PoprzBlokCenyZak,PoprzBlokCenSp,PoprzBlokZmian,PoprzNarzCenaOtwarta,PoprzNarzCenaDet,PoprzNarzCenaZak,PoprzNarzCenaDod,PoprzNarzCenaHurt,PoprzNarzCenaNoc,UzId,przejData,Zmiana,ZmianaIstotna,ZmianaTylkoCen,stawka)"
            + "select 1,cpa.sklepId,t.towId,1, cpa.blokDostawcow,cpa.BlokCenyZak, cpa.BlokCenSp, cpa.BlokZmian, case when cpa.NarzCenaOtwarta = -1 then t.cenaotwarta else cpa.NarzcenaOtwarta end,0,0,0,0,0,1, cpa.blokDostawcow,cpa.BlokCenyZak, cpa.BlokCenSp, cpa.BlokZmian, case when cpa.NarzCenaOtwarta = -1 then t.cenaotwarta else cpa.NarzcenaOtwarta end,0,0,0,0,0,cpa.UzId,cpa.przejData,GETDATE(),GETDATE(),GETDATE(),t.stawka "
            + "from dbo.Towar t, dbo.CennikPodstAsort cpa where not exists (select * from dbo.CennikPodstTow where dbo.CennikPodstTow.towid = t.towid and cpa.sklepid = CennikPodstTow.sklepid) "
            + "and cpa.asid = t.asid and cpa.CennikPodstId = 1 ";

    /**
     * INSERT brakujących towarów do SklepFlagi
     */
    static final String SQL_INSERT_MISSING_TOWAR_INTO_SKLEPFLAGI
            = "insert into dbo.SklepFlagi( sklepId, TowId, Aktywny,BlokDostawcow,BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta,NarzCenaDet,NarzCenaZak,NarzCenaDod,NarzCenaHurt,NarzCenaNoc,Zmiana,ZmianaIstotna) "
            + "select cpt.sklepId, cpt.towId,cpt.aktywny,ISNULL(cpt.blokDostawcow,0),ISNULL(cpt.BlokCenyZak,0), ISNULL(cpt.BlokCenSp,0), ISNULL(cpt.BlokZmian,0), cpt.NarzCenaOtwarta,0,0,0,0,0,GETDATE(),GETDATE() "
            + "from dbo.CennikPodstTow cpt where cpt.cennikPodstId= 1 and not exists (select * from dbo.SklepFlagi where SklepFlagi.towid = cpt.towId and cpt.sklepid = SklepFlagi.sklepid) ";

    /**
     * PCM7 INSERT brakujących towarów do SklepFlagi
     */
    static final String SQL_INSERT_MISSING_TOWAR_INTO_SKLEPFLAGI_PCM7
            = "insert into dbo.SklepFlagi( sklepId, TowId, Aktywny,BlokDostawcow,BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaOtwarta,NarzCenaDet,NarzCenaZak,NarzCenaDod,NarzCenaHurt,NarzCenaNoc,Zmiana,ZmianaIstotna) "
            + "select cpt.sklepId, cpt.towId,cpt.aktywny,ISNULL(cpt.blokDostawcow,0),ISNULL(cpt.BlokCenyZak,1), ISNULL(cpt.BlokCenSp,1), ISNULL(cpt.BlokZmian,1), cpt.NarzCenaOtwarta,0,0,0,0,0,GETDATE(),GETDATE() "
            + "from dbo.CennikPodstTow cpt where cpt.cennikPodstId= 1 and not exists (select * from dbo.SklepFlagi where SklepFlagi.towid = cpt.towId and cpt.sklepid = SklepFlagi.sklepid) ";

    /**
     * insert brakujących do CennikPodstPozExt
     */
    static final String SQL_INSERT_MISSING_INTO_CENNIKPOZ_EXT
            = "insert into dbo.CennikPodstPozExt(SklepId,TowId,stawka) select cpt.sklepId, cpt.towId,cpt.stawka from dbo.CennikPodstTow cpt where cpt.cennikPodstId = 1 and not exists (select 1 from dbo.CennikPodstPozExt c where c.towId=cpt.towId and cpt.sklepid=c.sklepid) ";

    /**
     * konstruktor
     *
     * @param db
     * @param task
     */
    public TInsertMissingTowar(TJPADatabase db, TTask task) {
        super(db, task);
    }

    @Override
    protected JobStatus processJob() throws Exception {

        // The parameter counts as on only when it reads exactly "1"; any other value, null
        // included, gives false, because equals is called on the literal.
        final boolean autoPrzydzial
                = "1".equals(TParamUtil.readValue(getJpaDatabase(), TParamUtil.TParamEnum.cennikTowaryNoweKKAutoPrzydzial));

        // These ids serve only for the empty check and the log lines below; the insert statements
        // find the missing rows again by themselves.
        final Collection<?> towIds;

        // identyfikatory towarów z kodami kreskowymi, które nie 
        // występują w cennikPodstTow
        // centrala
        if (db.isCentrala()) {
            // Both lookups run with no bind values; the SQL file is picked by the same
            // db.isCentrala() test that picks the insert set inside the transaction.
            towIds = getJpaDatabase().getNativeQueryResultList(readSQLFromFile("query_missing_towar.sql"), new Object[0]);
        } else {
            // PCM7 query        
            towIds = getJpaDatabase().getNativeQueryResultList(readSQLFromFile("query_missing_towar_PCM7.sql"), new Object[0]);
        }

        // A null or empty result ends the job before any transaction is opened, so nothing is
        // written.
        if (towIds == null || towIds.size() == 0) {
            return JobStatus.SUCCESS;
        }

        // dodawanie brakujących towarów
        TJPASession.TTransactionInfo info = getJpaDatabase().runInTransaction(new TJPASession.ITransactionCode() {
            @Override
            public void runCode(TJPASession se) throws Exception {
                // In the other branch the CennikPodstTow insert has no cku filter and always sets
                // Aktywny and PoprzAktywny to 1, and the SklepFlagi insert turns null BlokCenyZak,
                // BlokCenSp and BlokZmian into 1 instead of 0; the CennikPodstPozExt insert is the
                // same in both branches.
                if (db.isCentrala()) {
                    // The placeholder is replaced as text, not bound: with the parameter on,
                    // Aktywny and PoprzAktywny are 1 for every new row; with it off, an assortment
                    // Aktywny of 0 becomes null and any other value is copied. An assortment
                    // NarzCenaOtwarta of -1 is replaced by the goods' cenaotwarta. Only goods with
                    // a non-null, non-empty cku are taken, and the not exists check skips shop and
                    // goods pairs already present, so a rerun adds nothing twice. This insert runs
                    // first because the two statements after it read CennikPodstTow rows with
                    // cennikPodstId 1 and so pick up the rows just added.
                    se.executeNativeQuery(SQL_INSERT_MISSING_TOWAR_INTO_CENNIKPODSTTOW.replace("?setAutoPrzydzial", autoPrzydzial ? "1" : "0"), new Object[]{null});
                    //Ustawienie tabeli flagowej
                    se.executeNativeQuery(new String[]{
                            SQL_INSERT_MISSING_TOWAR_INTO_SKLEPFLAGI,
                            SQL_INSERT_MISSING_INTO_CENNIKPOZ_EXT}, new Object[0]);
                } else {
                    // PCM7 INSERT brakujących towarów do cennika podst. tow                
                    se.executeNativeQuery(SQL_INSERT_MISSING_TOWAR_INTO_CENNIKPODSTTOW_PCM7, new Object[]{null});
                    // PCM7 INSERT brakujących towarów do flagowej SklepFlagi
                    se.executeNativeQuery(new String[]{SQL_INSERT_MISSING_TOWAR_INTO_SKLEPFLAGI_PCM7,
                            SQL_INSERT_MISSING_INTO_CENNIKPOZ_EXT}, new Object[0]);

                }

            }
        }, "");

        // Ids are logged after the transaction whatever its outcome; a line reads for example
        // "Dodanie towaru id = 42 - aktualizacja cennika (s)".
        for (Object id : towIds) {
            log(String.format("Dodanie towaru id = %s", id.toString()).concat(" - aktualizacja cennika (s)"));
        }

        if (info.isSuccess()) {
            return JobStatus.SUCCESS;
        } else {
            // The transaction's message goes to the job log only on failure, right before FAILURE
            // is returned.
            log(info.getMessage());
            return JobStatus.FAILURE;
        }
    }
}
