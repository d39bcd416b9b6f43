package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import pl.com.galnolix.pcm72db.Pcm72SklepRegula;
import pl.com.galnolix.pcm72db.Pcm72SklepZasob;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Reads loyalty-program dictionaries of a single shop (branch) in batches. Every method pages by
 * key: it returns rows whose id is greater than the last id the caller received, ordered by that
 * id, and at most rowLimit of them.
 */
public class TKK1Db {

    /**
     * Every query in this class opens its resources through this database.
     */
    private ISqlDatabase locDb = null;

  
    
    /**
     * Pobiera ze sklepu następną porcję kont programu lojalnościowego
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostKontoId -- ostatnio odczytany identyfikator konta
     * @return UdrStruct { boolean CzyOstatnia ; KontaLoj : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepKonta(int sklepId, int ostKontoId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ISqlDbResource DBRes = null;
        ArrayList params;
        String sql;
        try {
            DBRes = locDb.getSingleResource();
            // The condition "SklepKontoId > :dOstKontoId" together with "order by SklepKontoId"
            // gives key-based paging. The caller passes the largest SklepKontoId from the previous
            // batch, or a value below every id for the first call.
            sql = TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select K.* from SklepKontoLoj K where SklepId = :dSklepId and SklepKontoId > :dOstKontoId order by SklepKontoId");
            // The exists sub-select repeats the main query's filter, order and limit, so only
            // cards of the same accounts (at most 500) are read. Keep the two in step, or child
            // rows will not match their parents.
            String sub_KartaLoj = "select SKL.* from SklepKartaLoj SKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=SKL.SklepId and SK.SklepKontoId=SKL.SklepKontoId) "
                    + " where SKL.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepKontoId from SklepKontoLoj SK1 where SKL.SklepKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId")
                    + ") "
                    + " order by SKL.SklepKontoId";
            // SklepNoweKontoId is aliased as SklepKontoId so that the row converter can match
            // these rows on its key field.
            String sub_PowKontLoj = "select PKL.SklepNoweKontoId as SklepKontoId, PKL.* from SklepPowKontLoj PKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=PKL.SklepId and SK.SklepKontoId=PKL.SklepNoweKontoId) "
                    + " where PKL.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepKontoId from SklepKontoLoj SK1 where PKL.SklepNoweKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId")
                    + ") "
                    + " order by PKL.SklepNoweKontoId, PKL.RodzajPow";
            // This key field joins each main row with its child rows. Every sub-query must expose
            // a column with this name and be sorted by it.
            String[] empty_fld_lst = {"SklepKontoId",};
            TMultisetRowConverter rowConv = new TMultisetRowConverter();
            rowConv.setKeyFields(empty_fld_lst);
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstKontoId", ostKontoId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            // The sub-selects use :dSklepId1 as a separate parameter name, bound to the same shop
            // id as :dSklepId.
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
            // The child iterators must be registered before the main iterator is created from
            // rowConv. They are read in step with the main rows, so their order by the key is
            // required.
            rowConv.addExtIterator("KartaLoj", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_KartaLoj, params, null, true));
            rowConv.addExtIterator("PowKontLoj", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_PowKontLoj, params, null, true));            
            // Each main row arrives with attached child tables named KartaLoj and PowKontLoj.
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sql, params, rowConv, false);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                // The loop stops at rowLimit no matter how many rows the SQL returns.
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            // Closing here and setting the field to null keeps the finally block from closing the
            // iterator a second time.
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // A batch with fewer than rowLimit rows means no more data. Example: 1200 accounts
            // come back as 500, 500, then 200 with CzyOstatnia true. With exactly 1000, the third
            // call returns 0 rows with CzyOstatnia true.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("KontaLoj", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
            // Releases only the resource held in DBRes.
            if (DBRes != null) {
                DBRes.release();
            }
        }
    }
    
    
    /**
     * Pobiera ze sklepu następną porcję artykułów sklepowych programu lojalnościowego
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostArtId -- ostatnio odczytany identyfikator artykułu
     * @return UdrStruct { boolean CzyOstatnia ; Artykuly : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepArtykuly(int sklepId, int ostArtId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepArtId. The caller passes the largest id it has already
            // received.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SA.* from SklepArtykul SA where SA.SklepId = :dSklepId and SA.SklepArtId > :dOstArtId order by SA.SklepArtId");
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstArtId", ostArtId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // Fewer than rowLimit rows means the last batch. A full batch of 500 makes the caller
            // ask again, and that call may return an empty batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Artykuly", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    
    /**
     * Pobiera ze sklepu następną porcję walut stosowanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostWalId -- ostatnio odczytany identyfikator waluty
     * @return UdrStruct { boolean CzyOstatnia ; Waluty : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepWaluty(int sklepId, int ostWalId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepWalId, the same as the other dictionaries.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SW.* from SklepWaluta SW where SW.SklepId = :dSklepId and SW.SklepWalId > :dOstWalId order by SW.SklepWalId");
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstWalId", ostWalId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // A batch of 500 rows is never marked as last. Only a short or empty batch is.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Waluty", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }    
    
    
    /**
     * Pobiera ze sklepu następną porcję reguł stosowanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostRegulaId -- ostatnio odczytany identyfikator reguly
     * @return UdrStruct { boolean CzyOstatnia ; Reguly : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepReguly(int sklepId, int ostRegulaId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // The result is built before the table check, so the method always returns a struct.
            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            
            // If the rule table does not exist, no query runs. The result is an empty Reguly table
            // with CzyOstatnia true, which ends the caller's paging at once.
            if(Pcm72SklepRegula.isExistsTable()) { //czy istnieje tabela Pcm72SklepRegula
                sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SR.* from SklepRegula SR where SR.SklepId = :dSklepId and SR.SklepRegulaId > :dOstRegulaId order by SR.SklepRegulaId");

                // The exists sub-select applies the same filter and limit as the main rule query,
                // so parameters are read only for the rules in this batch.
                String sub_Param = "select SRP.* from SklepRegulaParam SRP "
                    + " join SklepRegula SR on (SR.SklepId=SRP.SklepId and SR.SklepRegulaId=SRP.SklepRegulaId) "
                    + " where SRP.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SklepRegulaId from SklepRegula SR1 where SRP.SklepRegulaId=SR1.SklepRegulaId and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                    + ") "
                    + " order by SRP.SklepRegulaId";

                // Goods linked to rules are limited to the rule ids of this batch in the same way.
                String sub_Towar = "select SRT.* from SklepRegulaTowar SRT "
                    + " join SklepRegula SR on (SR.SklepId=SRT.SklepId and SR.SklepRegulaId=SRT.SklepRegulaId) "
                    + " where SRT.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SklepRegulaId from SklepRegula SR1 where SRT.SklepRegulaId=SR1.SklepRegulaId and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                    + ") "
                    + " order by SRT.SklepRegulaId";

                params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dOstRegulaId", ostRegulaId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
                
                TMultisetRowConverter rowConv = new TMultisetRowConverter();
                // Child rows are matched to rules on SklepRegulaId. Both sub-queries are sorted by
                // it for that reason.
                rowConv.setKeyFields(new String[]{"SklepRegulaId",});
                rowConv.addExtIterator("RegulaParam", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Param, params, null, true));
                rowConv.addExtIterator("RegulaTowar", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Towar, params, null, true));
            
                // Each rule row carries child tables named RegulaParam and RegulaTowar.
                rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, rowConv, true);

                while (rIt.next()) {
                    subTable.addElement(rIt.getCurrentValue());
                    if (subTable.getCount() >= rowLimit) {
                        break;
                    }
                }
                rIt.close();
                rIt = null;
            }
            boolean CzyOstatnia = false;
            // Also true when the table does not exist, because subTable is empty then.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Reguly", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    /**
     * Pobiera ze sklepu następną porcję definicji ról/uprawnien.
     */
    public UdrStruct odczytajSklepRole(int sklepId, int ostRolaId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        ISqlDbResource DBRes = null;
        UdrClosableIterator rIt = null;

        ArrayList params;
        String sql;
        try {
            DBRes = locDb.getSingleResource();
            // Key-based paging on SklepRolaId. There are no child tables.
            sql = TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SR.* from SklepRola SR where SR.SklepId = :dSklepId and SR.SklepRolaId > :dOstRolaId order by SR.SklepRolaId");
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstRolaId", ostRolaId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));            
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, false);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            // The result table is named SklepRola, not a plural like the other methods.
            rStruct.addTableValue("SklepRola", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            // The resource is released before the iterator is closed. On the normal path rIt is
            // already null here.
            if (DBRes != null) {
                DBRes.release();
            }
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    /**
     * Pobiera ze sklepu następną porcję pracowników wykorzystywanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostUzId -- Ostatnio odczytany identyfikator pracownika
     * @return UdrStruct { boolean CzyOstatnia ; SklepUzytkownicy : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepUzytkownicy(int sklepId, int ostUzId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        ISqlDbResource DBRes = null;
        UdrClosableIterator rIt = null;

        ArrayList params;
        String sql;
        try {
            DBRes = locDb.getSingleResource();
            // Key-based paging on SklepUzId. The sub-queries below limit their rows to the same
            // users with the same filter and limit.
            sql = TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SU.* from SklepUzytkownik SU where SU.SklepId = :dSklepId and SU.SklepUzId > :dOstUzId order by SU.SklepUzId"); 

                    // Each sub-query is sorted by SklepUzId so that the row converter can attach
                    // its rows to the matching user.
                    String sub_SklepUprawnienia = "select *  from SklepUprawnienie SUU where SUU.SklepId = :dSklepId and exists ("
                            + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepUzId from SklepUzytkownik where SUU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId")
                            + ") order by SklepUzId";
                    String sub_SklepPowiazanieUz = "select *  from SklepPowiazanieUz SPU where  SPU.SklepId = :dSklepId and exists ("
                            + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepUzId from SklepUzytkownik where SPU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId")
                            + ") order by SklepUzId";
                    // SklepZasob rows are restricted to Tabela=1067, and Id is aliased as
                    // SklepUzId so that they share the user key.
                    String sub_SklepZasob = "select Id as SklepUzId, SZ.*  from SklepZasob SZ where Tabela=1067 and  SklepId = :dSklepId and exists ("
                            + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepUzId from SklepUzytkownik where SZ.Id=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId")
                            + ") order by Id";
                    params = TSqlDbNamedFactory.createEmptyParamList();
                    params.add(TSqlDbNamedFactory.createParam("dOstUzId", ostUzId));
                    params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                    params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));                    
                    String[] empty_fld_lst = {"SklepUzId",};
                    TMultisetRowConverter rowConv = new TMultisetRowConverter();
                    // Child rows are matched on SklepUzId.
                    rowConv.setKeyFields(empty_fld_lst);
                    rowConv.addExtIterator("SklepUprawnienie", TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sub_SklepUprawnienia, params, null, false));
                    rowConv.addExtIterator("SklepPowiazanieUz", TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sub_SklepPowiazanieUz, params, null, false));
                    // The SklepZasob child table is added only when that table exists. Otherwise
                    // users come without that table.
                    if(Pcm72SklepZasob.isExistsTable()) {rowConv.addExtIterator("SklepZasob", TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sub_SklepZasob, params, null, false));}
                    
                    // Each user row carries child tables named SklepUprawnienie and
                    // SklepPowiazanieUz, plus SklepZasob when present.
                    rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, rowConv, false);
            

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // Fewer than rowLimit users means the last batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("SklepUzytkownicy", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (DBRes != null) {
                DBRes.release();
            }
            if (rIt != null) {
                rIt.close();
            }
        }
    }

    
    /**
     * Pobiera ze sklepu następną porcję towarów wykorzystywanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostTowId -- Ostatnio odczytany identyfikator towaru
     * @return UdrStruct { boolean CzyOstatnia ; Towary : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepTowary(int sklepId, int ostTowId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        String sql;
        ArrayList params;
        UdrClosableIterator rIt = null;

        try {
            // Key-based paging on SklepTowId.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select ST.* from SklepTowar ST where ST.SklepId = :dSklepId and ST.SklepTowId > :dOstTowId order by ST.SklepTowId"); 
            // This sub-select is shared by the three sub-queries below. It refers to the alias
            // STK, so each of them must name its table STK.
            String existsSql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SklepTowId from SklepTowar ST1 where STK.SklepTowId=ST1.SklepTowId and ST1.SklepId = :dSklepId1 and ST1.SklepTowId>:dOstTowId order by ST1.SklepTowId");
            // Product codes are limited to the products of this batch and sorted by SklepTowId to
            // match the key.
            String sub_TowKod = "select STK.* from SklepTowKod STK "
                    + " join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId) "
                    + " where STK.SklepId = :dSklepId and exists ("
                    + existsSql
                    + ") "
                    + " order by STK.SklepTowId";
            // Notes go through the same shared sub-select, so the STK alias is needed here as
            // well.
            String sub_Notatki = "select STK.* from SklepNotatki STK "
                    + " join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId) "
                    + " where STK.SklepId = :dSklepId and exists ("
                    + existsSql
                    + ") "
                    + " order by STK.SklepTowId";
            // The Istw rows are limited and sorted in the same way as the other two child tables.
            String sub_Istw = "select STK.* from SklepIstw STK "
                    + " join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId) "
                    + " where STK.SklepId = :dSklepId and exists ("
                    + existsSql
                    + ") "
                    + " order by STK.SklepTowId";            
            String[] empty_fld_lst = {"SklepTowId",};
            TMultisetRowConverter rowConv = new TMultisetRowConverter();
            // Child rows are matched to products on SklepTowId.
            rowConv.setKeyFields(empty_fld_lst);
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstTowId", ostTowId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
            rowConv.addExtIterator("TowKod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_TowKod, params, null, true));
            rowConv.addExtIterator("Notatki", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Notatki, params, null, true));  
            rowConv.addExtIterator("Istw", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Istw, params, null, true));            
            // Each product row carries child tables named TowKod, Notatki and Istw.
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, rowConv, true);

            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            
            boolean CzyOstatnia = false;
            // Fewer than rowLimit products means the last batch. A batch of exactly 500 leads to
            // one more, empty, call.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            
            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Towary", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }    
    
    
    /**
     * Pobiera ze sklepu następną porcję słownika Magazyny
     */
    public UdrStruct odczytajSklepMagazyny(int sklepId, int ostMagId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepMagId. There are no child tables.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select * from SklepMagazyn where SklepId = :dSklepId and SklepMagId > :dOstMagId order by SklepMagId");

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstMagId", ostMagId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            
            boolean CzyOstatnia = false;
            // Fewer than rowLimit warehouses means the last batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Magazyny", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    } 
    
    
    /**
     * Pobiera ze sklepu następną porcję słownika Kasy
     */
    public UdrStruct odczytajSklepKasa(int sklepId, int ostKasaId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepKasaId. There are no child tables.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select * from SklepKasa where SklepId = :dSklepId and SklepKasaId > :dOstKasaId order by SklepKasaId");

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstKasaId", ostKasaId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            
            boolean CzyOstatnia = false;
            // Fewer than rowLimit cash registers means the last batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Kasy", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }    
    } 
    
}
