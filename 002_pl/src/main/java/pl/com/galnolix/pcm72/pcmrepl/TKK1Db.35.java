package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepFormZgod;
import pl.com.galnolix.pcm72db.Pcm72SklepTypOs;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TKK1Db {
    private HashMap<Integer,TRecMapaSklepow> locMapaSklepow = null;
    private ISqlDatabase locDb = null;
    private HashMap<String,Integer> locSklepNrSerMap = new HashMap<String, Integer>();

    /**
     * Reads one page of changed products for the given shop serial numbers. Each product carries
     * its per-shop rows (Sklepy) and, when it has a producer, the producer's per-shop rows
     * (ProducentTab).
     */
    public UdrStruct odczytajCentralaCentralTowaryPelneDane(IDateTime aOstZmiana, int aOstTowId, UdrTable aSklepIdTab) throws ESqlDbException {
        UdrClosableIterator towIter = null;
        int nStrona = 500;

        try {
            // An empty shop list returns null rather than an empty page, so callers must handle
            // null.
            if( aSklepIdTab.getCount() == 0 )
                return null;

            String sIdSklepow = "";
            for( int n=0;n<aSklepIdTab.getCount();n++ ) {
                String sSklepNrSer = (String)aSklepIdTab.getValue(n);

                // Serial number to SklepId lookups are cached in locSklepNrSerMap across calls.
                // Unknown serial numbers are not cached, so they are looked up again on every
                // call.
                Integer iSklepId = locSklepNrSerMap.get(sSklepNrSer);
                if( iSklepId == null ) {
                    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), sSklepNrSer, true);
                    if( sklep != null ) {
                        iSklepId = sklep.getSklepId();
                        locSklepNrSerMap.put(sSklepNrSer,iSklepId);
                    }
                }
                if( iSklepId != null ) {
                    if( sIdSklepow.length() > 0 )
                        sIdSklepow += ",";

                    sIdSklepow += Integer.toString(iSklepId);
                }
            }

            // If no serial number resolves to a shop, this yields "()". That is an empty IN list,
            // which many SQL dialects reject, and the resulting exception comes back as
            // ESqlDbException.
            sIdSklepow = "("+sIdSklepow+")";

            // The paging key is (change time, id). Rows with an id at or below aOstTowId are
            // skipped even if they changed later, so a pass has to start with a low aOstTowId.
            String sWarunkiZm = " Zmiana > :dZmiana and TowId > :dOstTowId ";
            if( Pcm72SklepFlagi.isFieldZmianaTylkoCen() )
                sWarunkiZm = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";

            String sqlTowary = "select t.*, (select Nazwa from JM where JM.JMId = t.JMId) as JmNazwa from Towar t where"+sWarunkiZm+" and t.CKU<>'' and t.TowId in (select TowId from SklepTowar st where st.SklepId in "+sIdSklepow+" and st.TowId is not null)  order by TowId";
            // This query repeats the Towar filter using plain Zmiana even when ZmianaIstotna is
            // selected above. When the two columns differ, the Sklepy rows and the Towary rows can
            // cover different sets of product ids.
            String sqlSklepy  = "select TowId, SklepTowId, (select NrSeryjny from Sklep s where s.SklepId=st.SklepId) as NrSeryjny  from SklepTowar st where st.SklepId in "+sIdSklepow+" and st.TowId in (select t.TowId from Towar t where t.Zmiana > :dZmiana and t.TowId > :dOstTowId and t.CKU<>'') order by TowId, SklepId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstTowId",aOstTowId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "TowId";

            TMultisetRowConverter towRowConverter = new TMultisetRowConverter();
            towRowConverter.setKeyFields(aKeyFields);
            // The Sklepy side iterator is merged on TowId. It must be ordered by TowId, like the
            // main query, for its rows to attach to the matching product.
            towRowConverter.addExtIterator("Sklepy",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlSklepy,parametry,null,true));

            towIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlTowary,parametry,towRowConverter,true);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable towaryTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( towIter.next() ) {
                TBasicUdrStruct towarUdr = UdrFactory.asBasicUdrStruct(towIter.getCurrentValue());
                // For each product with a Producent, the producer's per-shop rows are fetched with
                // one extra query per product. This runs up to 500 queries per page.
                if( towarUdr.hasField("Producent") && towarUdr.getFieldObjectValue("Producent") != null ) {
                    TBaseUdrTable producenci = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                    Integer iKontrId = UdrFactory.getKeyIdAsInt (towarUdr.getFieldObjectValue("Producent"));

                    // sIdSklepow contains only integers taken from SklepId, so concatenating it
                    // into the SQL adds no text supplied by the caller.
                    String sqlKontrSklepy  = "select SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny  from SklepKontr sk where sk.SklepId in "+sIdSklepow+" and sk.KontrId=:dKontrId order by SklepId";;
                    ArrayList pkontr = TSqlDbNamedFactory.createEmptyParamList();
                    pkontr.add(TSqlDbNamedFactory.createParam("dKontrId",iKontrId));

                    UdrClosableIterator kontrIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlKontrSklepy,pkontr,null,true);

                    while( kontrIter.next() ) {
                        producenci.addElement(kontrIter.getCurrentValue());
                    }

                    kontrIter.close();

                    towarUdr.addTableValue("ProducentTab",producenci);
                }

                towaryTab.addElement(towarUdr);

                // The page holds at most nStrona (500) products. The caller resumes by passing the
                // last TowId it received as aOstTowId, which works because rows are ordered by
                // TowId.
                if( towaryTab.getCount() >= nStrona )
                    break;

            } // while

            towIter.close();
            towIter = null;

            boolean bOstatnia = false;

            // A short page means no more data, so CzyOstatnia is set. The serial number cache is
            // cleared only then, which keeps shop ids stable across the pages of one pass and lets
            // the next pass see shop changes. A full page of exactly 500 is reported as not last,
            // and the following call returns an empty last page.
            if( towaryTab.getCount() < nStrona ) {
                bOstatnia = true;
                locSklepNrSerMap.clear();
            }

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("Towary",towaryTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( towIter != null )
                towIter.close();
        }
    } // odczytajCentralaCentralTowaryPelneDane


    /**
     * Reads one page of changed customers, with their per-shop rows, for the given shop serial
     * numbers. Paging and caching follow the product read above.
     */
    public UdrStruct odczytajCentralaCentralKontrahentPelneDane(IDateTime aOstZmiana, int aOstKontrId, UdrTable aSklepIdTab) throws ESqlDbException {
        UdrClosableIterator iter = null;
        // Only customers with Staly=3 are sent. The shop list query repeats that filter, so the
        // side iterator and the main query cover the same set of customer ids.
        int nStrona = 500;

        try {
            if( aSklepIdTab.getCount() == 0 )
                return null;

            String sIdSklepow = "";
            for( int n=0;n<aSklepIdTab.getCount();n++ ) {
                String sSklepNrSer = (String)aSklepIdTab.getValue(n);

                Integer iSklepId = locSklepNrSerMap.get(sSklepNrSer);
                if( iSklepId == null ) {
                    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), sSklepNrSer, true);
                    if( sklep != null ) {
                        iSklepId = sklep.getSklepId();
                        locSklepNrSerMap.put(sSklepNrSer,iSklepId);
                    }
                }
                if( iSklepId != null ) {
                    if( sIdSklepow.length() > 0 )
                        sIdSklepow += ",";

                    sIdSklepow += Integer.toString(iSklepId);
                }
            }

            sIdSklepow = "("+sIdSklepow+")";
            String sWarunkiZm = " Staly=3 and Zmiana > :dZmiana and KontrId > :dOstKontrId ";

            String sqlKontraheci  = "select k.* from Kontrahent k where"+sWarunkiZm+" and k.KontrId in (select KontrId from SklepKontr sk where sk.SklepId in "+sIdSklepow+" and sk.KontrId is not null)  order by KontrId";
            String sqlSklepy      = "select KontrId, SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny  from SklepKontr sk where sk.SklepId in "+sIdSklepow+" and sk.KontrId in (select k.KontrId from Kontrahent k where k.Zmiana > :dZmiana and k.KontrId > :dOstKontrId and k.Staly=3) order by KontrId, SklepId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstKontrId",aOstKontrId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "KontrId";

            TMultisetRowConverter kontrRowConverter = new TMultisetRowConverter();
            kontrRowConverter.setKeyFields(aKeyFields);
            kontrRowConverter.addExtIterator("Sklepy",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlSklepy,parametry,null,true));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlKontraheci,parametry,kontrRowConverter,true);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable kontrahenciTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                kontrahenciTab.addElement(UdrFactory.asBasicUdrStruct(iter.getCurrentValue()));

                if( kontrahenciTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( kontrahenciTab.getCount() < nStrona ) {
                bOstatnia = true;
                locSklepNrSerMap.clear();
            }

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("Kontrahenci",kontrahenciTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        finally {
            if( iter != null )
                iter.close();
        }
    } // odczytajCentralaCentralKontrahentPelneDane


    public UdrStruct odczytajTypOs(IDateTime aOstZmiana, int aOstId) throws ESqlDbException {
        ISqlDbResource res = null;

        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            // limitSql caps the query at nStrona rows. The FormZgod subquery is capped the same
            // way, so that only forms belonging to types on this page are returned.
            String sSQLTypOs = TSqlDbNamedFactory.limitSql(res,nStrona,"select *  from TypOs where Zmiana > :dZmiana and TypOsId > :dOstId order by TypOsId");
            String sSQLFormZgod = "select *  from FormZgod FZ where exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select TypOsId from TypOs where TypOsId=FZ.TypOsId and Zmiana > :dZmiana and FZ.TypOsId > :dOstId order by FZ.TypOsId")+") order by TypOsId, ZgId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "TypOsId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("FormZgod",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLFormZgod,parametry,null,true));

            // The iterator from readIteratorWithRowConv is never closed in finally. If an
            // exception is thrown before it is closed, only res is released.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(res,sSQLTypOs,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable typOsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                typOsTab.addElement(iter.getCurrentValue());

                if( typOsTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            // With the row limit already applied in SQL, a page of exactly nStrona rows is
            // reported as not last. The next call then returns an empty page with CzyOstatnia set.
            if( typOsTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("TypOs",typOsTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();
        }
    } // odczytajTypOs


    public UdrStruct odczytajSklepTypOs(int aSklepId, int aOstId) throws ESqlDbException {
        UdrClosableIterator iter = null;
        ISqlDbResource res = null;
        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            String sSQLTypOs = TSqlDbNamedFactory.limitSql(res,nStrona,"select *  from SklepTypOs where SklepId = :dSklepId and SklepTypOsId > :dOstId order by SklepTypOsId");
            // The outer filter and the inner filter each need a shop id parameter. They are bound
            // under separate names, dSklepId1 and dSklepId, both given the same aSklepId value.
            String sSQLFormZgod = "select *  from SklepFormZgod SFZ where SFZ.SklepId=:dSklepId1 and exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select SklepTypOsId from SklepTypOs where SFZ.SklepTypOsId=SklepTypOsId and SklepId = :dSklepId and SklepTypOsId > :dOstId order by SklepTypOsId")+") order by SklepTypOsId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId",aSklepId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId1",aSklepId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "SklepTypOsId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("SklepFormZgod",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLFormZgod,parametry,null,true));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLTypOs,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable sklepTypOsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                sklepTypOsTab.addElement(iter.getCurrentValue());

                if( sklepTypOsTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( sklepTypOsTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("SklepTypOs",sklepTypOsTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();

            if( iter != null )
                iter.close();
        }
    } // odczytajSklepTypOs

    /**
     * Stores a person type sent from a shop, together with its consent forms, in one transaction.
     * It does nothing when the SklepTypOs table does not exist.
     */
    public void zapiszTypOsZeSklepu(int aSklepId, UdrStruct aTypOsStruct) throws Exception {
        if( !Pcm72SklepTypOs.isExistsTable() )
            return;

        ISqlDbResource res = locDb.getSingleResource();
        try {
            int iSklepId;

            // A SklepId inside the struct takes precedence over aSklepId, but only when the shop
            // map has been loaded. Without the map, the argument is used.
            Integer iSkIdPoints = getIntFieldSafe(aTypOsStruct,"SklepId");
            if( iSkIdPoints != null && locMapaSklepow != null ) {
                iSklepId = getSklepWgSklepu(iSkIdPoints).getSklepId();
            }
            else {
                iSklepId = aSklepId;
            }

            UdrTable formZgodTab = aTypOsStruct.getFieldTableValue("FormZgod");

            Pcm72SklepTypOs sklepTypOs = new Pcm72SklepTypOs(aTypOsStruct);
            sklepTypOs.setSklepId(iSklepId);
            sklepTypOs.setSklepTypOsId(UdrFactory.getKeyIdAsInt(aTypOsStruct.getFieldObjectValue("TypOsId")));

            if( aTypOsStruct.hasField("CentrTypOsId") && aTypOsStruct.getFieldObjectValue("CentrTypOsId") != null )
                sklepTypOs.setTypOsId(UdrFactory.getKeyIdAsInt(aTypOsStruct.getFieldObjectValue("CentrTypOsId")));
            else
                sklepTypOs.setTypOsId(null);

            // If the row already exists, its existing TypOsId mapping is kept and the value sent
            // by the shop is discarded.
            Pcm72SklepTypOs sklepTypOsStare = Pcm72SklepTypOs.wczytaj(res,sklepTypOs.getSklepId(),sklepTypOs.getSklepTypOsId(),false);

            if( sklepTypOsStare != null )
                sklepTypOs.setTypOsId(sklepTypOsStare.getTypOsId());

            // The lookup above runs before the transaction starts. Only the writes are atomic, so
            // the type and all its forms are stored together or rolled back together.
            res.startTransaction();

            sklepTypOs.store(true,res,false);

            // If formZgodTab is null, this line throws after the type row has been stored. The
            // transaction is then rolled back.
            for( int i=0;i<formZgodTab.getCount();i++ ) {
                UdrStruct formZgodStruct = (UdrStruct)formZgodTab.getValue(i);

                Pcm72SklepFormZgod formZgod = new Pcm72SklepFormZgod(formZgodStruct);
                formZgod.setSklepId(iSklepId);
                // The form's SklepTypOsId comes from its own TypOsId field, not from the parent
                // row's. The two are expected to match.
                formZgod.setSklepTypOsId(UdrFactory.getKeyIdAsInt(formZgodStruct.getFieldObjectValue("TypOsId")));
                formZgod.setSklepZgId(UdrFactory.getKeyIdAsInt(formZgodStruct.getFieldObjectValue("ZgId")));

                formZgod.store(true,res,false);
            } // for

            res.commitTransaction();
        } catch( Throwable e ) {
            if( res.isInTransaction() )
                res.rollbackTransaction();

            throw new Exception(e.getMessage(),e);
        } finally {
            res.release();
        }
    } // zapiszTypOsZeSklepu

    public UdrStruct odczytajZgoda(IDateTime aOstZmiana, int aOstId) throws ESqlDbException {
        ISqlDbResource res = null;

        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            // This picks the Narzucac value of one person type, limited to a single row, that
            // imposes this consent. The result is null when none imposes it.
            String sSQLNarzucac = "select tos.Narzucac from FormZgod fz join TypOs tos on (fz.TypOsId=tos.TypOsId) where (tos.Narzucac<>0 and tos.Narzucac is not null) and fz.ZgId = zg.ZgId";
            // The closing parenthesis and alias are appended after limitSql. This is because the
            // subquery is embedded in the select list of sSQLZgoda, which opens the matching
            // parenthesis.
            sSQLNarzucac        = TSqlDbNamedFactory.limitSql(res,1,sSQLNarzucac)+") as Narzucac";

            // The Narzucac subquery refers to zg from this outer query, so it cannot be run on its
            // own.
            String sSQLZgoda      = TSqlDbNamedFactory.limitSql(res,nStrona,"select zg.*, ("+sSQLNarzucac+" from Zgoda zg where Zmiana > :dZmiana and ZgId > :dOstId order by ZgId");
            String sSQLTekstZgody = "select *  from TekstZgody TZ where exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select ZgId from Zgoda Z where TZ.ZgId=Z.ZgId and Zmiana > :dZmiana and ZgId > :dOstId order by Z.ZgId")+") order by ZgId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "ZgId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("TekstZgody",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLTekstZgody,parametry,null,true));

            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(res,sSQLZgoda,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable zgodaTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                zgodaTab.addElement(iter.getCurrentValue());

                if( zgodaTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( zgodaTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("Zgoda",zgodaTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();
        }
    } // odczytajZgoda

    /**
     * Reads one page of a shop's own consents, with their texts, keyed by SklepZgId. This method
     * does not filter on change time, so each call returns all ids above aOstId.
     */
    public UdrStruct odczytajSklepZgoda(int aSklepId, int aOstId) throws ESqlDbException {
        UdrClosableIterator iter = null;
        ISqlDbResource res = null;
        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            String sSQLSklepZgoda = TSqlDbNamedFactory.limitSql(res,nStrona,"select *  from SklepZgoda where SklepId = :dSklepId and SklepZgId > :dOstId order by SklepZgId");
            String sSQLSklepTekst = "select *  from SklepTekstZgody STZ where SklepId=:dSklepId1 and exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select SklepZgId from SklepZgoda where STZ.SklepZgId=SklepZgId and SklepId = :dSklepId and SklepZgId > :dOstId order by SklepZgId")+") order by SklepZgId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId",aSklepId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId1",aSklepId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "SklepZgId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("SklepTekstZgody",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLSklepTekst,parametry,null,true));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLSklepZgoda,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable sklepZgodaTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                sklepZgodaTab.addElement(iter.getCurrentValue());

                if( sklepZgodaTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( sklepZgodaTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("SklepZgoda",sklepZgodaTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();

            if( iter != null )
                iter.close();
        }
    } // odczytajSklepZgoda
}
