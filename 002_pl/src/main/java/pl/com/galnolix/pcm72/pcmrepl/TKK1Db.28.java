package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepKthTypOs;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Reads contact-party data for replication to a shop in pages of 500 rows. Each page is keyed by
 * the last id already sent, and the CzyOstatnia flag in the result tells the caller whether to ask
 * for another page.
 */
public class TKK1Db {
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private Pcm72KontrahentReplikowanePola locPolaKontr =null;
    private ISqlDatabase locDb=null;
    
      /**
     * Odczytuje dane numerów rejestracyjnych kontrahentów.
     * @param OstKontrId Id ostatniego wysłanego rekordu
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrStruct odczytajNrRej( IDateTime TimeStampRepl,
                                    int OstKontrId,
                                    int SklepId) throws ESqlDbException {

       // Without the NrRej table there is nothing to send. The result is an empty table flagged as
       // the last page, so the caller stops asking.
       if( !Pcm72NrRej.isExistsTable() ){
            TBasicUdrStruct struct = new TBasicUdrStruct();
            TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
            struct.addBooleanValue( "CzyOstatnia", true );
            struct.addTableValue( "KontrNrRej", table );
            return struct; 
        }
        // The page size is used twice. It limits the SQL, and it ends the read loop below. The
        // nested subqueries use the same limit so that child rows cover the same parent ids as the
        // main page.
        int iiListSize = 500;
        UdrClosableIterator udrCIterator = null;
        ISqlDbResource res = null;
        try {
            res = this.locDb.getSingleResource();
            String sfSelectKontr = "select K.KontrId from Kontrahent K ";
            String sfOrderByKontr = " order by KontrId ";
            String sfOrderByKontrNrFormat = " order by KontrId, NrFormat ";
            String sfSql1 = "";
            // Rows must be changed after the replication time stamp and must have an id above the
            // last one sent. Because ids ascend, paging by the last id is stable only while every
            // query orders by KontrId.
            String sfCondition = " Zmiana > :dZmiana and KontrId > :dOstKontrId ";
            String sfSql2 = "select * from NrRej N where exists (";
            String sfSql3 = "select * from NrRejKarta N where exists (";

            // This correlated prefix is completed with the same filter and limit as the main
            // query, so NrRej and NrRejKarta rows are read only for the contact parties of the
            // current page.
            String sfSqlTmp = "select KontrId from Kontrahent K where N.KontrId=K.KontrId and ";

            // The blocking mode narrows the set of contact parties sent to the shop. Any other
            // value leaves every SQL string unfinished (sfSql1 stays empty and sfSql2/sfSql3 end
            // in an open "exists ("), so the reads below would fail and surface as
            // ESqlDbException.
            switch (this.locKonfigCentr.czyBlokadaReplikacjiKth()) {
                case BezBlokady:
                                sfSql1 = sfSelectKontr +
                                            " where " + sfCondition +
                                             sfOrderByKontr;

                                sfSql2 = sfSql2 + 
                                            TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                     sfCondition + 
                                                                     sfOrderByKontr ) +
                                 ") " + sfOrderByKontrNrFormat;

                                sfSql3 = sfSql3 + 
                                            TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp +
                                                                     sfCondition +
                                                                     sfOrderByKontr ) +
                                 ") " + sfOrderByKontrNrFormat;
                            break;
                case TylkoNarzucaniDostawcy:
                                // When czyNrSklepu is set, contact parties whose id appears as a
                                // SklepId in Sklep are also sent, alongside the suppliers imposed
                                // on this shop.
                                if( this.locPolaKontr.czyNrSklepu() ){
                                    sfSql1 = sfSelectKontr +
                                                " where " + sfCondition +
                                                " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) " +
                                                 sfOrderByKontr;

                                    String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                sfCondition + 
                                                                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KontrId in (select SklepId from Sklep)) order by K.KontrId") ;


                                    sfSql2 = sfSql2 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                    sfSql3 = sfSql3 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                } else {
                                    sfSql1 = sfSelectKontr +
                                                " where " + sfCondition +
                                                " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " +
                                                 sfOrderByKontr;

                                    String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                    sfCondition + 
                                                                    " and K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by K.KontrId");

                                    sfSql2 = sfSql2 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                    sfSql3 = sfSql3 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                }

                            break;
                // This mode also sends any contact party with a non-empty KodKarty, in addition to
                // the imposed suppliers.
                case NarzucaniDostawcyIStaliKlienci:
                            if( this.locPolaKontr.czyNrSklepu() ){
                                sfSql1 = sfSelectKontr +
                                            " where " + sfCondition +
                                            " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep))" +
                                             sfOrderByKontr;

                                String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                   sfCondition + 
                                                                   " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' or K.KontrId in (select SklepId from Sklep)) order by K.KontrId");

                                sfSql2 = sfSql2 + 
                                            sfSqlTmp2 +
                                        ") " + sfOrderByKontrNrFormat;

                                sfSql3 = sfSql3 + sfSqlTmp2 +
                                ") " + sfOrderByKontrNrFormat;

                            } else {
                                sfSql1 = sfSelectKontr +
                                            " where " + sfCondition +
                                            " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" +
                                             sfOrderByKontr;

                                String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                   sfCondition + 
                                                                   " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'') order by K.KontrId") ;
                                sfSql2 = sfSql2 + 
                                            sfSqlTmp2 +
                                        ") " + sfOrderByKontrNrFormat;

                                sfSql3 = sfSql3 + 
                                            sfSqlTmp2 +
                                ") " + sfOrderByKontrNrFormat;

                            }
                            break;
                default:
                    break;
            }

            String[] tblPKeyKontr = {"KontrId"};
            TMultisetRowConverter conv = new TMultisetRowConverter();
            conv.setKeyFields(tblPKeyKontr);

            // Child rows are matched by KontrId plus NrFormat. The ORDER BY clauses above use the
            // same key order, which the multiset converter relies on when it merges the streams.
            String[] tblPKeyNrRej = {"KontrId","NrFormat"};
            TMultisetRowConverter convNrRej = new TMultisetRowConverter();
            convNrRej.setKeyFields(tblPKeyNrRej);

            // One parameter list serves all three queries. A parameter a query does not reference,
            // such as dSklepId in BezBlokady mode, is simply left unused there.
            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dZmiana", TimeStampRepl.getTime()) );
            aParams.add( TSqlDbNamedFactory.createParam("dOstKontrId", OstKontrId) );
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", SklepId) );

            // NrRejKarta rows are nested under each NrRej row, and NrRej rows under each contact
            // party. Each child stream gets its own resource; only res is released in finally.
            convNrRej.addExtIterator("NrRejKarta", TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql3, aParams, null, true));

            conv.addExtIterator("NrRej", TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, convNrRej , true));

            // The main query runs on res without the final true flag that the child streams get.
            // Only this iterator is closed explicitly here.
            udrCIterator = TSqlDbNamedFactory.readIteratorWithRowConv(res, TSqlDbNamedFactory.limitSql(res, iiListSize, sfSql1), aParams, conv, false);

            TBasicUdrStruct struct = new TBasicUdrStruct();
            TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
            while (udrCIterator.next()) {
                table.addElement(udrCIterator.getCurrentValue());

                // The loop stops at the page size even if the SQL limit did not cap the rows.
                if (table.getCount() >= iiListSize) {
                    break;
                }
            }
            udrCIterator.close();
            udrCIterator = null;

            boolean czyOstatnia = false;
            // A page shorter than 500 rows means no more data. A page of exactly 500 rows is
            // reported as not last, so one extra, possibly empty, request follows.
            if (table.getCount() < iiListSize) {
                czyOstatnia = true;
            }

            struct.addBooleanValue("CzyOstatnia", czyOstatnia);
            struct.addTableValue( "KontrNrRej", table );

            return struct;

        } catch (Throwable Err) {
            throw new ESqlDbException(Err.getMessage(), Err);
        } finally {
            // This close is reached only on error. The normal path closes the iterator and nulls
            // it before returning.
            if (udrCIterator != null) {
                udrCIterator.close();
            }
            if (res != null) {
                res.release();
            }
        }
    }

       /**
     * Odczytuje dane Osoby kontrahentów.
     * @param sklepId Sklep
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
       public UdrClosableIterator odczytajKorektyOsobaKontrahentow(int sklepId ) throws ESqlDbException {
        try {
            // If either table lacks the Osoba column, an empty iterator is returned instead of
            // running SQL against a field that does not exist.
            if( !Pcm72Kontrahent.isFieldOsoba() ||
                !Pcm72SklepKontrahent.isFieldOsoba() ) {
                return( UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<>()) );
            }

            String sfSql0 = "select k.KontrId, SklepKontrId, k.Osoba from SklepKontr sk join Kontrahent k on (sk.KontrId=k.kontrId) " +
                            "where SklepId = :dSklepId ";

            String sfSql1 = sfSql0 +
                        "and   ((sk.Osoba is null and k.Osoba is not null) or " +
                        "      (sk.Osoba is not null and k.Osoba is not null and sk.Osoba <> k.Osoba))";

            String sfSql2 = sfSql1 + 
                            "order by SklepId, SklepKontrId";

            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId) );

            // The caller owns the returned iterator and must close it. It is not closed or
            // released here.
            return TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true ); 


        } catch (ESqlDbException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        } catch (SqlDbOutOfResourcesException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        }
    }
    
            /**
     * Odczytuje dane nieprzekazanych korekt danych kontrahentów.
     * @param sklepId Sklep
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrClosableIterator odczytajKorektyKontrahentow(int sklepId) throws ESqlDbException {
        try {
            String sfSql0 = "select KontrId, SklepKontrId from SklepKontr " +
                            "where SklepId = :dSklepId ";

            String sfSql1 = sfSql0 +
                            "and   ((CentrKontrId is null and KontrId is not null) or " + 
                                   "       (CentrKontrId is not null and KontrId is null) or " +
                                   "       (CentrKontrId is not null and KontrId is not null and KontrId <> CentrKontrId)) ";
            // sfSql1 ends with a space, so the ORDER BY is appended cleanly.
            String sfSql2 = sfSql1 + 
                            "order by SklepId, SklepKontrId";

            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId) );

            return TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true ); 

        } catch (ESqlDbException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        } catch (SqlDbOutOfResourcesException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        }
    }
    
    /**
     * Odczytuje dane Kont Lojalnościowych.
     * @param OstKontoId Id ostatniego wysłanego rekordu
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrStruct odczytajKontoLoj( IDateTime TimeStampRepl,
                                     int OstKontoId,
                                     int SklepId,
                                     boolean czyKompatybilnoscArkonM3  ) throws ESqlDbException {
        int iiListSize = 500;
        UdrClosableIterator udrCIterator = null;
        ISqlDbResource res = null;
        try {
            res = this.locDb.getSingleResource();
            String sfTmpSql0 = "select KT.*, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            // In compatibility mode an extra column StarePktLoj is added. It is the sum of Stan
            // over the contact party's accounts, taken only when the current account is active.
            if( czyKompatybilnoscArkonM3 ){
                sfTmpSql0 = "select KT.*, (select sum(Stan) from KontoLoj where KontrId = KT.KontrId and KT.Aktywne=1) as StarePktLoj, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            }

            String sfTmpSql1 = " order by KontoId ";

            String sfSql1 = "";
            String sfSql2 = "";
            String sfSql3 = "";
            String sfSql4 = "";
            String sfSql5 = "";

            // An account is resent when either its data or its balance changed after the time
            // stamp. Both parameters receive the same time value below.
            String sfTmpSql4 = " (KT.Zmiana > :dZmiana or KT.ZmianaStanu > :dZmianaStanu) and KT.KontoId > :dOstKontoId ";
            switch (this.locKonfigCentr.czyBlokadaReplikacjiKth()) {
                // NarzucaniDostawcyIStaliKlienci shares the unfiltered BezBlokady query here:
                // unlike the other read methods, no KodKarty filter is applied for loyalty
                // accounts.
                case BezBlokady:
                case NarzucaniDostawcyIStaliKlienci:
                            sfSql1 = sfTmpSql0 + 
                                         " where " + sfTmpSql4 + 
                                          sfTmpSql1;

                            // Cards are limited to the accounts of the current page. They use the
                            // same filter, order and limit as the main query.
                            sfSql2 = "select * from KartaLoj KL where exists (" + 
                                           TSqlDbNamedFactory.limitSql(res, iiListSize, "select KontoId from KontoLoj KT where KL.KontoId=KT.KontoId and " + 
                                                                    sfTmpSql4 + 
                                                                    sfTmpSql1) +
                                     ") order by KontoId, KartaId";

                            // PowKontLoj rows are linked by NoweKontoId, which is aliased as
                            // KontoId so that the converter's key matches the parent account.
                            sfSql3 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + 
                                           TSqlDbNamedFactory.limitSql(res, iiListSize, "select KontoId from KontoLoj KT where pkl.NoweKontoId=KT.KontoId and " + 
                                                                    sfTmpSql4 + 
                                                                    sfTmpSql1) +
                                     ") order by NoweKontoId, RodzajPow";
                            break;
                case TylkoNarzucaniDostawcy:
                                if( this.locPolaKontr.czyNrSklepu() ){
                                    String sfTmpSql2 = " where " + sfTmpSql4 + 
                                                    " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) ";
                                    // The correlation alias differs between these subqueries: KR
                                    // here refers to KartaLoj and pkl to PowKontLoj. Each must
                                    // match the outer query it is embedded in.
                                    String sfTmpSql3 = " select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and KR.KontoId=KT.KontoId   and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) " + sfTmpSql1;
                                    String sfTmpSql5 = " select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and pkl.NoweKontoId=KT.KontoId  and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) " + sfTmpSql1;


                                    String sfSqlTmpParam = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql3);
                                    String sfSqlTmpParam2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql5);

                                    sfSql1 = sfTmpSql0 + sfTmpSql2 + sfTmpSql1 ;
                                    sfSql2 = "select KR.* from KartaLoj KR where exists ("+ sfSqlTmpParam +") order by KR.KontoId, KR.KartaId";
                                    sfSql3 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + sfSqlTmpParam2 + ") order by pkl.NoweKontoId, pkl.RodzajPow";

                                } else {
                                    String sfTmpSql2 = " where " + sfTmpSql4 + 
                                                    " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) ";
                                    String sfTmpSql3 = "select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and KR.KontoId=KT.KontoId and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + sfTmpSql1;
                                    String sfTmpSql5 = "select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and pkl.NoweKontoId=KT.KontoId and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + sfTmpSql1;

                                    String sfSqlTmpParam3 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql3);
                                    String sfSqlTmpParam2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql5);

                                    sfSql1 = sfTmpSql0 + sfTmpSql2 + sfTmpSql1 ;
                                    // This branch uses IN instead of EXISTS, yet the subquery
                                    // still references the outer KR. It keeps the same row set,
                                    // provided the limit wrapper accepts a correlated subquery.
                                    sfSql2 = "select KR.* from KartaLoj KR where KR.KontoId in ("+ sfSqlTmpParam3 +") order by KR.KontoId, KR.KartaId";
                                    sfSql3 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where pkl.NoweKontoId in (" + sfSqlTmpParam2 + ") order by pkl.NoweKontoId, pkl.RodzajPow";

                                }
                            break;
                default:
                    break;
            }

            String[] tblPKey2 = {"KontoId"};
            TMultisetRowConverter conv = new TMultisetRowConverter();
            conv.setKeyFields(tblPKey2);

            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dZmiana", TimeStampRepl.getTime()) );
            aParams.add( TSqlDbNamedFactory.createParam("dZmianaStanu", TimeStampRepl.getTime()) );

            aParams.add( TSqlDbNamedFactory.createParam("dOstKontoId", OstKontoId) );
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", SklepId) );

            String slLoj;
            // A child stream is attached only when its SQL was built. With an unlisted blocking
            // mode, sfSql1 stays empty as well.
            if( !sfSql2.equals("") ){
               slLoj = "KartaLoj";  
               conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true));
            }

            if( !sfSql3.equals("") ){
               slLoj = "PowKontLoj";
               conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql3, aParams, null, true));
            }


            udrCIterator =  TSqlDbNamedFactory.readIteratorWithRowConv(res, TSqlDbNamedFactory.limitSql(res, iiListSize, sfSql1), aParams, conv, false);

            TBasicUdrStruct struct = new TBasicUdrStruct();
            TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

            while (udrCIterator.next()) {
                table.addElement( udrCIterator.getCurrentValue() ); 
                if( table.getCount() >= iiListSize ) 
                    break;
            }

            udrCIterator.close();
            udrCIterator = null;

            boolean czyOstatnia = false;
            // As above, a full page of exactly 500 rows produces one more request.
            if( table.getCount() < iiListSize ) 
                czyOstatnia = true;

            struct.addBooleanValue( "CzyOstatnia", czyOstatnia );
            struct.addTableValue( "KontoLoj", table );

            return struct;

        } catch (Throwable Err) {
            throw new ESqlDbException(Err.getMessage(), Err);
        } finally {
            if (udrCIterator != null) {
                udrCIterator.close();
            }
            if (res != null) {
                res.release();
            }
        }
    }
    
        /**
     * Odczytuje dane Sklepowych Kontrahentów.
     * @param OstKontrId Id ostatniego wysłanego rekordu
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrStruct odczytajSklepKontrahentow( int SklepId,
                                                int OstKontrId ) throws ESqlDbException {
    
       int iiListSize = 500;
       UdrClosableIterator udrCIterator = null;
       ISqlDbResource res = null;
       try {

           res = this.locDb.getSingleResource();

           // Unlike the other methods, the limit is applied when this query is built, not when it
           // is run.
           String sfSql1 = TSqlDbNamedFactory.limitSql(res, iiListSize, "select K.* from SklepKontr K where SklepId = :dSklepId and SklepKontrId > :dOstKontrId order by SklepKontrId");
           // The inner subquery uses its own parameter dSklepId1, bound to the same value as
           // dSklepId. This keeps named parameters distinct between the outer query and the nested
           // one.
           String sfSql2 = "select SKO.* from SklepKontrOpis SKO  join SklepKontr SK on (SK.SklepId=SKO.SklepId and SK.SklepKontrId=SKO.SklepKontrId) " + 
                                    " where SKO.SklepId = :dSklepId and exists (" + TSqlDbNamedFactory.limitSql(res, iiListSize, "select SklepKontrId from SklepKontr SK1 where SKO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1 and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId")
                                    + ")  order by SKO.SklepKontrId" ;


           String sfSql3 = "select STO.* from SklepKthTypOs STO  join SklepKontr SK on (SK.SklepId=STO.SklepId and SK.SklepKontrId=STO.SklepKontrId) " +
                                    " where STO.SklepId = :dSklepId and exists (" + TSqlDbNamedFactory.limitSql(res, iiListSize, "select SklepKontrId from SklepKontr SK1 where STO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1 and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId")
                                    + ")  order by STO.SklepKontrId" ;

           // Child rows are grouped under the parent by SklepKontrId alone. That is correct
           // because every query is restricted to a single SklepId.
           String[] aPKey = {"SklepKontrId"};
           TMultisetRowConverter conv = new TMultisetRowConverter();
           conv.setKeyFields(aPKey);

           ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
           aParams.add( TSqlDbNamedFactory.createParam("dOstKontrId", OstKontrId) );
           aParams.add( TSqlDbNamedFactory.createParam("dSklepId", SklepId) );
           aParams.add( TSqlDbNamedFactory.createParam("dSklepId1", SklepId) );

           String slLoj;
           slLoj = "KontrOpis";
           conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true));

           // KthTypOs is attached only if the SklepKthTypOs table exists, so shops on databases
           // without it get rows without that nested table.
           if ( Pcm72SklepKthTypOs.isExistsTable() ) {
               slLoj = "KthTypOs";
               conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql3, aParams, null, true));
           }

           udrCIterator =  TSqlDbNamedFactory.readIteratorWithRowConv(res, sfSql1, aParams, conv, false);

           TBasicUdrStruct struct = new TBasicUdrStruct();
           TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

           while (udrCIterator.next()) {
               table.addElement(udrCIterator.getCurrentValue()); 
               if( table.getCount() >= iiListSize ) 
                   break;
           }

           udrCIterator.close();
           udrCIterator = null;

           boolean czyOstatnia = false;
           if( table.getCount() < iiListSize ) 
               czyOstatnia = true;

           struct.addBooleanValue( "CzyOstatnia", czyOstatnia );
           struct.addTableValue( "Kontrahenci", table );

           return struct;

       } catch ( Throwable err ) {
           throw new ESqlDbException(err.getMessage(), err);
       } finally {
           if (udrCIterator != null) {
               udrCIterator.close();
           }
           if (res != null) {
               res.release();
           }
       }
   }
    
}
