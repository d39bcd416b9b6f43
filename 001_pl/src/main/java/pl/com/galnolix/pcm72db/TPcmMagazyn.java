/*
 * Reads, writes and deletes rows of the Magazyn table through the SQL factories, returning either
 * one UdrStruct or a UdrClosableIterator over rows. Each SELECT text comes from a small static
 * method and is paired with a row converter. Most queries use the private TMagazynUdrRowConverter
 * for the MagId, Nazwa and Numer fields; the warehouse-and-shop join builds a converter from field
 * definitions instead. Every public method passes its close flag straight through to a single
 * factory call. writeMagazyn picks INSERT or UPDATE depending on whether the struct carries a
 * MagId.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmMagazyn {
    public static String selectByMagId(){
        return " SELECT Nazwa,Numer,MagId FROM Magazyn WHERE MagId=:MagId";
    }
    
    /**
     * Binds MagId to the :MagId placeholder of selectByMagId and reads one row through
     * readStructOrNullWithRowConv, so callers should allow for a null result when no warehouse has
     * that id.
     */
    public static UdrStruct readMagazynbyId(Integer MagId,ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException{
        List<ISqlDbStatementBaseParam> paramList=TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("MagId", MagId));
        UdrRowConverter column=new TMagazynUdrRowConverter(); //parses columnes in the field names
        String cmd=selectByMagId();
        UdrStruct MagazynData=TSqlDbNamedFactory.readStructOrNullWithRowConv(TDataSources,cmd,paramList, (UdrRowConverter)column,zamknij);
        return MagazynData;
    }
    
    /**
     * The parameter name "nazwa" must match the lowercase :nazwa placeholder; the returned
     * iterator yields every warehouse with exactly that name and is the caller's to close.
     */
    public static UdrClosableIterator readMagazynByName(String Nazwa,ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException{
        String cmd="SELECT MagId,Nazwa,Numer FROM Magazyn WHERE Nazwa=:nazwa";
        List<ISqlDbStatementBaseParam> paramList=TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("nazwa", Nazwa));
        UdrClosableIterator Iterator=null;
        UdrRowConverter column=new TMagazynUdrRowConverter(); //parses columnes in the field names
        Iterator=
                TSqlDbNamedFactory.readIteratorWithRowConv(TDataSources, cmd, paramList, (UdrRowConverter)column, zamknij);
               
        return Iterator;
    }
    /**
     * convertColumnMap ignores the incoming map and declares the output fields MagId (integer,
     * position 0), Nazwa (string, 1) and Numer (integer, 2). convertRow fills a three-element
     * array in that same order, so both methods must change together. MagId goes through
     * UdrFactory.getKeyIdAsInt, while Nazwa and Numer are copied as read.
     */
    private static class TMagazynUdrRowConverter implements UdrRowConverter{
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
          //создание колон для структуры и установка значения
            UdrRowConverter.UdrColumnMap result=UdrFactory.createColumnMap();
            result.put("MagId",new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("Nazwa",new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
            result.put("Numer",new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            return result;
            }
        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] os) throws UdrException{
            Object[] result=new Object[3];
            result[0] = UdrFactory.getKeyIdAsInt(os[udrColumnMap.get("MagId").getColumnNumber()]); 
            result[1] = os[udrColumnMap.get("Nazwa").getColumnNumber()];
            result[2] = os[udrColumnMap.get("Numer").getColumnNumber()];
            return result;
        }
    }

    public static String selectAllMagazyn(){
        return "SELECT MagId,Nazwa,Numer FROM Magazyn";
    }
    
    
    /**
     * Lists only warehouses that no Sklep row points to, with no parameters and the shared Magazyn
     * converter.
     */
    public static UdrClosableIterator readNotSklepMagazyn(ISqlDbResource dataSources, boolean closeResurces) throws ESqlDbException{
        List<ISqlDbStatementBaseParam> params=TSqlDbFactory.createEmptyParamList();
        UdrClosableIterator iterator=TSqlDbFactory.readIteratorWithRowConv(dataSources, selectNotSklepMagazyn(), params, new TMagazynUdrRowConverter(), closeResurces);
        return iterator;    
    }
    
    public static String selectNotSklepMagazyn(){
        // The "magid is not null" filter matters: with NOT IN, a single NULL in the subquery makes
        // the test unknown for every warehouse, and the query would return no rows.
        return "SELECT MagId,Nazwa,Numer FROM Magazyn WHERE MagId not In(Select MagId from Sklep where magid is not null)";
    }
    /**
     * The join returns shop columns as well, so a converter is built from seven field definitions;
     * their names must match the column names of selectAllMagazynWithShop.
     */
    public static UdrClosableIterator readAllMagazynWithShops(ISqlDbResource dataSources, boolean closeResurces) throws ESqlDbException{
        List<ISqlDbStatementBaseParam> params=TSqlDbFactory.createEmptyParamList();
        List fieldDefitions=new ArrayList<>();
        fieldDefitions.add(DbFactory.getFieldDefinition("MagId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fieldDefitions.add(DbFactory.getFieldDefinition("Nazwa", ISqlDbStatementBaseParam.ParamType.STRING));
        fieldDefitions.add(DbFactory.getFieldDefinition("Numer", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fieldDefitions.add(DbFactory.getFieldDefinition("SklepId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fieldDefitions.add(DbFactory.getFieldDefinition("NrSklepu", ISqlDbStatementBaseParam.ParamType.INTEGER));
        fieldDefitions.add(DbFactory.getFieldDefinition("NrSeryjny", ISqlDbStatementBaseParam.ParamType.STRING));
        fieldDefitions.add(DbFactory.getFieldDefinition("Rola", ISqlDbStatementBaseParam.ParamType.INTEGER));
        
        UdrRowConverter column=DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fieldDefitions,null);
        UdrClosableIterator iterator=TSqlDbFactory.readIteratorWithRowConv(dataSources, selectAllMagazynWithShop(), params, column, closeResurces);
        return iterator;    
    }
    
    public static String selectAllMagazynWithShop(){
        // The FULL JOIN keeps warehouses without a shop and shops without a warehouse. The WHERE
        // clause keeps rows with no shop, plus shops whose KONTRAHENT row has Zmiana different
        // from ZmianaKk20Synch or a null ZmianaKk20Synch. A shop with no KONTRAHENT row also
        // passes, because the LEFT JOIN leaves K.ZmianaKk20Synch null.
        return "SELECT M.MagId,M.Nazwa,M.Numer,S.NrSklepu,S.NrSeryjny,S.Rola,S.SklepId FROM Magazyn M " 
                +"FULL JOIN SKLEP S ON S.MagId=M.MagId "
                +"LEFT OUTER JOIN KONTRAHENT K ON K.KontrId=S.SklepId "
                +" WHERE (SklepId is NULL OR K.Zmiana<>K.ZmianaKk20Synch OR K.ZmianaKk20Synch is NULL)";
    }
    
    
    public static UdrClosableIterator readAllMagazyn(ISqlDbResource dataSources, boolean closeResurces) throws ESqlDbException{
        List<ISqlDbStatementBaseParam> params=TSqlDbFactory.createEmptyParamList();
        UdrClosableIterator iterator=TSqlDbFactory.readIteratorWithRowConv(dataSources, selectAllMagazyn(), params, new TMagazynUdrRowConverter(), closeResurces);
        return iterator;    
    }
    
    
    /**
     * A null id gives an INSERT that has no MagId column; otherwise an UPDATE keyed by :MagId.
     */
    private static String saveOrUpdateMagazyn(Integer magId) {
        if(magId==null) {
            return "INSERT INTO Magazyn(Nazwa,Numer) Values(:Nazwa,:Numer)";
            
        } else {
            return "UPDATE Magazyn SET Nazwa=:Nazwa,Numer=:Numer WHERE MagId=:MagId";
        }
    }
    
    /**
     * Missing fields take defaults: Nazwa becomes "" and Numer becomes 1. A longer Nazwa is cut to
     * 40 characters, so a 45-character name keeps its first 40. errMessage reaches the factory
     * only on insert, while updates pass "". The factory's write result is returned unchanged.
     */
    public static int writeMagazyn(UdrStruct struct, ISqlDbResource dataSources, String errMessage, boolean closeResurces) throws UdrException, ESqlDbException{
        Integer magId = null; if ( struct.hasField("MagId") ) magId = struct.getFieldIntegerValue("MagId");
        String nazwa = ""; if ( struct.hasField("Nazwa") ) nazwa = struct.getFieldStringValue("Nazwa");
        if (nazwa.length() > 40)
            nazwa = nazwa.substring(0, 40);
        Integer numer = 1; if ( struct.hasField("Numer") ) numer = struct.getFieldIntegerValue("Numer");
        
        List<ISqlDbStatementBaseParam> params=TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("Nazwa", nazwa));
        params.add(TSqlDbNamedFactory.createParam("Numer", numer));
        
        int result;
        // MagId is bound only for the UPDATE, because the INSERT text has no :MagId placeholder.
        if(magId != null) {
            params.add(TSqlDbNamedFactory.createParam("MagId", magId));
            result=TSqlDbNamedFactory.write(dataSources, saveOrUpdateMagazyn(magId), params, "", closeResurces);
        } else {
            result=TSqlDbNamedFactory.write(dataSources, saveOrUpdateMagazyn(magId), params, errMessage, closeResurces);
        }
        return result;
    }
    
    /**
     * The write result is discarded, so deleting an id that matches no row raises no error here.
     */
    public static void deleteMagazyn(Integer magId, ISqlDbResource dataSources, boolean closeResurces) throws ESqlDbException {
        String sql="DELETE FROM Magazyn WHERE MagId=:MagId";
        List<ISqlDbStatementBaseParam> params=TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("MagId", magId));
        TSqlDbNamedFactory.write(dataSources, sql, params, "", closeResurces);
    }
    
    
}
