/*
 * Converts between SQL rows, named statement parameters and UDR structures, and builds SQL text
 * for tables described by lists of field definitions. A field definition (IFieldDefinition, made
 * by the getFieldDefinition family) holds a database column name, a UDR name, an SQL parameter
 * type and a UDR field type. getUpdateAndInsertString, getSelectByZmiana, JConverter and getParam
 * all read the same list. Row converters come in two kinds: createRowConverterByList replaces
 * nulls with type defaults, while JConverter keeps nulls and converts values by UDR type. getParam
 * goes the other way, turning a UdrStruct field into a named parameter, and HelperDbConfig reads
 * and writes per-identifier configuration text through TDbLibConfigTableId.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds static helpers only; the only state lives inside the converter instances and
 * HelperDbConfig objects it creates.
 */
public class DbFactory {

    /**
     * Przydatne, gdy nado wygenerować
     * instrukcję warunku dla list: SELECT
     * .... WHERE ID IN (1,2,3,4,5)
     *
     * tablica liczb typu [1,2,3,4,5]
     *
     */
    public static String getInSqlString (Integer[] integerList){
        // Builds " IN (a,b,c) " with a leading and a trailing space so it can follow a column name
        // directly. For example {1,2,3} gives " IN (1,2,3) ", an empty array gives " IN () ", and
        // a null element is written as the text null.
        StringBuilder sqlStringList = new StringBuilder();
        sqlStringList.append(" IN (");
        for (int i=0; i<integerList.length;i++){
            sqlStringList.append(""+integerList[i]);

            // A comma follows every element except the last, so no separator has to be trimmed
            // afterwards.
            if (i!=integerList.length-1){
                sqlStringList.append(",");
            }
        }
        sqlStringList.append(") ");
        return sqlStringList.toString();
    }

    /**
     * Przydatne, gdy nado wygenerować
     * instrukcję warunku dla list: SELECT
     * .... WHERE ID IN (1,2,3,4,5)
     *
     * tablica liczb postaci int [1,2,3,4,5]
     *
     */
    public static String getInSqlString (int[] integerList){
        // Produces the same text as the Integer[] overload for primitive ints; {7} gives " IN (7)
        // ".
        StringBuilder sqlStringList = new StringBuilder();
        sqlStringList.append(" IN (");
        for (int i=0; i<integerList.length;i++){
            sqlStringList.append(""+integerList[i]);

            if (i!=integerList.length-1){
                sqlStringList.append(",");
            }
        }
        sqlStringList.append(") ");
        return sqlStringList.toString();
    }

    /**
     * Przydatne gdy nado wygenerować
     * instrukcję warunku dla list: SELECT
     * .... WHERE ID IN (1,2,3,4,5)
     *
     * tablica identyfikatorów typu UdrIdentifier
     * UTWORZONYCH przez dostawcę UdrIdFactory
     *
     */
    public static String getInSqlString(IUdrIdFactory idFactory, List<UdrIdentifier> idList){
        // Each identifier is turned into its database int by idFactory.getIntFromId, so the
        // identifiers must be ones that this factory can convert.
        StringBuilder sqlStringList = new StringBuilder();
        sqlStringList.append(" IN (");
        for (int i=0; i<idList.size();i++){
            try {
                sqlStringList.append(""+idFactory.getIntFromId(idList.get(i)));
                if (i!=idList.size()-1){
                    sqlStringList.append(",");
                }
            } catch (UdrException e) {
                // An identifier the factory rejects is printed and left out, and the loop goes on
                // with the rest, so the IN list can hold fewer values than idList.
                e.printStackTrace();
            }
        }
        sqlStringList.append(") ");
        return sqlStringList.toString();
    }




    /**
     * Szybkie pobieranie kolumny z cursora <p>
     *     UWAGA: metoda przechodzi przez wszystkie
     *     wiersze cursora i go zamyka!
     * @param iterator
     * @param columnName
     * @return
     * @throws UdrException
     */
    public static List<Integer> getIdListByName(UdrClosableIterator iterator,
                                         String columnName) throws UdrException {
        // Reads columnName as an Integer from every remaining row, keeping the cursor's order.
        List<Integer> ids = new ArrayList<>();
        try{
            while (iterator.next()){
                ids.add(iterator.getCurrentValue().getFieldIntegerValue(columnName));
            }
        }finally {
            // The cursor is closed in finally, also when reading a value throws, so the caller
            // must not use the iterator afterwards.
            iterator.close();
        }
        return ids;
    }

    public static UdrRowConverter createRowConverterByList (final List<String> udrName,
                                                           final List<FieldType> udrType){

        // Each SQL type is derived from the UDR type at the same index: IDENTIFIER becomes
        // INTEGER, so such a column comes out as a plain int, and TABLE or STRUCT throw
        // UnsupportedOperationException.
        List<ParamType> paramTypeList = new ArrayList<>();
        for (int i=0;i<udrType.size();i++) {
            paramTypeList.add(getParamTypeByFieldType(udrType.get(i)));
        }
        return createRowConverterByList(
                udrName,
                udrName,
                udrType,
                paramTypeList);
    }

    public static UdrRowConverter createRowConverterByList (final List<String> udrName,
                                                           final List<FieldType> udrType,
                                                           final List<ParamType> sqlDbTypes){
        // udrName also serves as the SQL column names. sqlDbTypes is read at the same indices and
        // is not checked, so it needs at least as many entries as udrName.
        return createRowConverterByList(
                udrName,
                udrName,
                udrType,
                sqlDbTypes);
    }

    public static UdrRowConverter createSingleFieldRowConverter(
            final String udrFieldName,
            final FieldType udrType){
        // Wraps one field into single-element lists; the resulting converter substitutes type
        // defaults for null, so a null INTEGER column yields 0.
        ArrayList<String> types = new ArrayList<>();
        ArrayList<FieldType> udrTypes = new ArrayList<>();
        types.add(udrFieldName);
        udrTypes.add(udrType);
        return createRowConverterByList(types,udrTypes);
    }

    public static UdrRowConverter createSingleFieldNullRowConverter(
            final String udrFieldName,
            final FieldType udrType){
        ArrayList<IFieldDefinition> types = new ArrayList<>();
        // Unlike createSingleFieldRowConverter, this goes through JConverter without the Creation
        // and LastUpdate columns, so a null column stays null instead of being replaced by a
        // default.
        types.add(new JFieldDefinition(udrFieldName,getParamTypeByFieldType(udrType),udrType));
        return createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(types, null);
    }

    public static UdrRowConverter createRowConverterByList (final List<String> sqlName,
                                                           final List<String> udrName,
                                                           final List<FieldType> udrType,
                                                           final List<ParamType> sqlDbTypes){
        // The name and type lists must be non-null and of equal length, because one index ties
        // sqlName, udrName, udrType and sqlDbTypes together for each output column.
        if (sqlName==null ||
                udrType==null ||
                udrName==null ||
                sqlName.size()!=udrType.size() ||
                udrName.size()!=sqlName.size()) {
            throw new UnsupportedOperationException("Nie zgodne parametry wywołania");
        }
        return new UdrRowConverter() {
            @Override
            public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                // The incoming map is ignored: output column z is named udrName[z] with type
                // udrType[z], the same positions convertRow writes.
                UdrColumnMap outMap = UdrFactory.createColumnMap();
                for (int z=0;z<udrName.size(); z++) {
                    outMap.put(udrName.get(z),new TUdrColumnMapItem(z,udrType.get(z)));
                }
                return outMap;
            }


            @Override
            public Object[] convertRow(UdrColumnMap inColumnMap,
                                       Object[] inRow) throws UdrException {
                // For each position i the input value is found by sqlName[i] in inColumnMap and
                // written to position i, using the null default of sqlDbTypes[i].
                Object[] outRow = new Object[sqlName.size()];
                for (int i=0;i<sqlName.size();i++) {
                    fillDataWithDefaultIfNull(outRow,inRow,i,sqlName.get(i),sqlDbTypes.get(i),inColumnMap);
                }
                return outRow;
            }
        };
    }

    public static void fillDataWithDefaultIfNullIdentifier(
            Object[] outRow, ArrayList<Object[]> data,int pos, String udrFieldName,
            UdrColumnMap inMap, IUdrIdFactory idFactory
    ){
        // Only the first row of data is read, so data must hold at least one row. A null column
        // becomes the factory's null identifier; otherwise the value is turned into an int by
        // UdrFactory.getKeyIdAsInt and wrapped by createFromInt.
        if (data.get(0)[ (inMap).get(udrFieldName).getColumnNumber() ] == null){
            outRow[pos] = idFactory.createNullIdentifier(); // jest null --> przypisz null
        }else if (data.get(0)[ (inMap).get(udrFieldName).getColumnNumber() ] != null){
            outRow[pos] = idFactory.createFromInt(
                    UdrFactory.getKeyIdAsInt(
                            data.get(0)[ (inMap).get(udrFieldName).getColumnNumber() ]
                    )
            );
        }else {
            outRow[pos] = idFactory.createNullIdentifier();
        }
    }

    /**
     * Pobierz obiekt z wiersza danych z domyślną zawrtością dla nulli
     * @param data
     * @param udrFieldName
     * @param type
     * @param inMap
     */
    public static Object getDataWithDefaultIfNull(
            Object[] data,
            String udrFieldName,
            ParamType type,
            UdrColumnMap inMap
    ){
        // The column index is looked up in inMap by udrFieldName. A null value gets a default per
        // type: INTEGER 0, BOOLEAN false, NUMBER BigDecimal.ZERO, STRING the empty string,
        // TIMESTAMP the result of TDateTimeFactory.createDateTime().getTime(). Any other ParamType
        // ends at the final return null.
        if (data[ (inMap).get(udrFieldName).getColumnNumber() ] == null){
            // dane zawierają nulla --> trzeba przypisać bezpieczny null (jaki kowiek być typ)
            if (type == ParamType.INTEGER){
                return 0;
            }
            if (type == ParamType.BOOLEAN){
                return false;
            }
            if (type == ParamType.NUMBER){
                return BigDecimal.ZERO;
            }
            if (type == ParamType.STRING){
                return "";
            }
            if (type == ParamType.TIMESTAMP) {
                return TDateTimeFactory.createDateTime().getTime();
            }
        }else{
            // A non-null INTEGER goes through UdrFactory.getKeyIdAsInt rather than a plain cast.
            if (type == ParamType.INTEGER){
                return UdrFactory.getKeyIdAsInt(
                        data[(inMap).get(udrFieldName).getColumnNumber()]
                );
            }
            if (type == ParamType.BOOLEAN){
                // w bazie wartość logiczna zapisana jako 1/0
                if ( ((Integer)data[ (inMap).get(udrFieldName).getColumnNumber() ]) ==1 ){
                    return true;
                }else{
                    return false;
                }
            }
            if (type == ParamType.NUMBER){
                // NUMBER, STRING and TIMESTAMP are plain casts, so the value read must already be
                // a BigDecimal, a String or a java.util.Date.
                return (BigDecimal)data[ (inMap).get(udrFieldName).getColumnNumber() ];
            }
            if (type == ParamType.STRING){
                return (String)data[ (inMap).get(udrFieldName).getColumnNumber() ];
            }
            if (type == ParamType.TIMESTAMP) {
                return (Date)data[ (inMap).get(udrFieldName).getColumnNumber() ];
            }
        }
        return null;
    }

    public static void fillDataWithDefaultIfNull(
            Object[] outRow,
            Object[] data,
            int pos,
            String udrFieldName,
            ParamType type,
            UdrColumnMap inMap
    ){
        // outRow must have at least pos+1 entries.
        outRow[pos] = getDataWithDefaultIfNull(data, udrFieldName, type, inMap);
    }

    public static void fillDataWithDefaultIfNull(
            Object[] outRow, ArrayList<Object[]> data,int pos, String udrFieldName,
            ParamType type, UdrColumnMap inMap
    ){
        // Only the first row of data is used; a later row is never read.
        fillDataWithDefaultIfNull(outRow,data.get(0),pos,udrFieldName,type,inMap);
    }

    /**
     * Tak samo jak w TSqlDbNamedFactory.createParam() ale dla pl.com.galnolix.udr.UdrStruct <p>
     * @param struct
     * @param name
     * @return ISqlDbStatementNamedParam
     * @throws UdrException
     */
    public static ISqlDbStatementNamedParam getParam (
            UdrStruct struct,
            IFieldDefinition name,
            IUdrIdFactory idFactory
    ) throws UdrException {
        ISqlDbStatementNamedParam outParam = null;
        String fieldName = name.getName();
        // A field counts as missing both when the struct lacks it and when its value is null; both
        // cases go to the else branch and produce a typed null parameter.
        if (      struct.hasField(fieldName) &&
                struct.getFieldObjectValue(fieldName) != null){  // null - id danej kolumny jest puste

            // The parameter is named after the field, so the SQL must use :fieldName. A UDR type
            // with no case below leaves outParam null, and null is returned.
            switch (name.getUdrType()){
                case BOOLEAN:
                    // Booleans are sent as 1 or 0, the same encoding getDataWithDefaultIfNull and
                    // JConverter read back.
                    if (struct.getFieldBooleanValue(fieldName)){
                        outParam = TSqlDbNamedFactory.createParam(fieldName, 1);
                    }else{
                        outParam = TSqlDbNamedFactory.createParam(fieldName, 0);
                    }
                    break;
                case STRING:
                    outParam = TSqlDbNamedFactory.createParam(
                            fieldName,
                            struct.getFieldStringValue(fieldName));
                    break;
                case INTEGER:
                    outParam = TSqlDbNamedFactory.createParam(
                            fieldName,
                            struct.getFieldIntegerValue(fieldName));
                    break;
                case DATE:
                    outParam = TSqlDbNamedFactory.createParam(
                            fieldName,
                            struct.getFieldDateValue(fieldName) );
                    break;
                case BIGDECIMAL:
                    outParam = TSqlDbNamedFactory.createParam(
                            fieldName,
                            struct.getFieldBigDecimalValue(fieldName) );
                    break;
                case IDENTIFIER:
                    // Identifier w bazie to zwykły Integer
                    outParam = TSqlDbNamedFactory.createParam(
                            fieldName,
                            idFactory.getIntFromId(struct.getFieldIdentifierValue(fieldName)) );
                    break;
            }
        }else{ // null (nie ma danej kolumny ale trzeba jakiegoś zamiennika dać ...

            // For TABLE or STRUCT this mapping throws UnsupportedOperationException, so such a
            // missing field never yields a parameter.
            ParamType type = getParamTypeByFieldType(name.getUdrType());
            return TSqlDbNamedFactory.createNullParam(fieldName, type);
        }
        return outParam;
    }

    private static FieldType getFieldTypeByParamType(ParamType type){

        // Maps the five scalar ParamTypes back to UDR types; any other value falls back to STRING.
        // Only getFieldDefinition(String, ParamType) uses it.
        switch (type){
            case BOOLEAN:
                return FieldType.BOOLEAN;
            case STRING:
                return FieldType.STRING;
            case INTEGER:
                return FieldType.INTEGER;
            case TIMESTAMP: // pl.com.galnolix.utilities.datetime.IDateTime
                return FieldType.DATE;
            case NUMBER:
                return FieldType.BIGDECIMAL;
        }
        return FieldType.STRING;

    }

    private static ParamType getParamTypeByFieldType(FieldType type){
        // IDENTIFIER maps to INTEGER, so mapping back through getFieldTypeByParamType gives
        // INTEGER, not IDENTIFIER. A value with no case falls back to STRING.
        switch (type){
            case BOOLEAN:
                return ParamType.BOOLEAN;
            case STRING:
                return ParamType.STRING;
            case INTEGER:
                return ParamType.INTEGER;
            case BIGDECIMAL:
                return ParamType.NUMBER;
            case DATE: // pl.com.galnolix.utilities.datetime.IDateTime
                return ParamType.TIMESTAMP;
            case IDENTIFIER:
                return ParamType.INTEGER; // uwaga pobierane z bd to jest integer
            case TABLE:
            case STRUCT:
                throw new UnsupportedOperationException("Nie zgodne parametry wywołania" + " - " + type.name());
        }
        return ParamType.STRING;
    }

    /**
     * Ze stringa zrób UDRField
     * @param fieldName - to coś compis server object id (np. przedstawione jako String)
     * @return
     */
    public static IFieldDefinition getFieldDefinition(String fieldName, ParamType paramType ){
        // The UDR type is derived from paramType, so this overload never yields IDENTIFIER; the
        // three-argument form is needed for identifier fields. The UDR name equals fieldName.
        return new JFieldDefinition(fieldName,paramType,getFieldTypeByParamType(paramType));
    }
    public static IFieldDefinition getFieldDefinition(String fieldName, ParamType paramType, FieldType fieldTyep ){
        return new JFieldDefinition(fieldName,paramType,fieldTyep);
    }
    public static IFieldDefinition getIdFieldDefinition(String fieldName, ParamType paramType, FieldType fieldTyep ){
        // The primary-key flag puts the field into the key SELECT and the WHERE clauses of
        // getUpdateAndInsertString and keeps it out of the UPDATE SET list.
        return new JFieldDefinition(fieldName,paramType,fieldTyep,true,false);
    }
    public static IFieldDefinition getIdAutoIncFieldDefinition(String fieldName, ParamType paramType, FieldType fieldTyep ){
        // Primary key plus auto-increment: besides the key handling, the field is left out of both
        // the INSERT column list and its VALUES list.
        return new JFieldDefinition(fieldName,paramType,fieldTyep,true,true);
    }

    public static IFieldDefinition getFieldDefinition(String dbName, String idName, ParamType paramType, FieldType fieldTyep ){
        // dbName is used in SQL and to read input rows, while idName becomes the UDR name that
        // keys converter output maps.
        return new JFieldDefinition(dbName,idName,paramType,fieldTyep);
    }
    public static IFieldDefinition getIdFieldDefinition(String dbName, String idName, ParamType paramType, FieldType fieldTyep ){
        return new JFieldDefinition(dbName,idName,paramType,fieldTyep,true,false);
    }
    public static IFieldDefinition getIdAutoIncFieldDefinition(String dbName, String idName, ParamType paramType, FieldType fieldTyep ){
        return new JFieldDefinition(dbName,idName,paramType,fieldTyep,true,true);
    }

    private static String removeLastElement (String inString){
        // Drops the final character, the trailing comma left by getPKIds; an empty string is
        // returned unchanged.
        if (inString.length() >0){
            inString = inString.substring(0, inString.length()-1);
        }
        return  inString;
    }

    private static String getPKIds (List<IFieldDefinition> fieldDefs){
        String outString="";
        // Key fields ID and Code give "ID,Code"; a list with no keys gives the empty string.
        for (int i=0;i<fieldDefs.size();i++){
            if (fieldDefs.get(i).isPrimaryKey()){
                outString =  outString + fieldDefs.get(i).getName() +",";
            }
        }
        return removeLastElement(outString) ;
    }

    private static String getPKIdsWithParams (List<IFieldDefinition> fieldDefs){
        String outString="";
        for (int i=0;i<fieldDefs.size();i++){
            if (fieldDefs.get(i).isPrimaryKey()){
                // Each key becomes name=:name, with the parameter named after the column, joined
                // by " AND ".
                outString =  outString +
                        fieldDefs.get(i).getName() +
                        "=:"+
                        fieldDefs.get(i).getName()  +
                        " AND ";
            }
        }

        if (outString.length() >0){

            // Cutting four characters removes "AND " but keeps the space before it, so keys ID and
            // Code give "ID=:ID AND Code=:Code " with one trailing space.
            outString = outString.substring(0, outString.length()-4);

        }

        return  outString ;
    }

    public static String[] getUpdateAndInsertString(List<IFieldDefinition> fieldDefs, String tableName){
        // Result order: 0 INSERT, 1 UPDATE, 2 SELECT of key columns, 3 UPDATE setting IsActive=0,
        // 4 UPDATE setting IsActive=1, 5 SELECT of all columns. The table must have IsActive,
        // Creation and LastUpdate columns, and getdate() is evaluated by the database.
        String[] outStrings = new String[6];
        String sqlInsert="INSERT INTO "+tableName+"(";
        String sqlUpdate="UPDATE " + tableName + " SET ";
        String sqlSelectId="SELECT "+getPKIds(fieldDefs)+" FROM " + tableName;
        String sqlDelete = "UPDATE "+tableName+" SET IsActive=0,LastUpdate=getdate() WHERE "+getPKIdsWithParams(fieldDefs);
        String sqlActive = "UPDATE "+tableName+" SET IsActive=1,LastUpdate=getdate() WHERE "+getPKIdsWithParams(fieldDefs);
        String sqlSelectAll = "SELECT "+tableName+".* FROM " + tableName;
        // With ID (key, auto-increment) and Name on table T, the result is "INSERT INTO
        // T(Name,Creation,LastUpdate) VALUES(:Name,getDate(),getDate())" and "UPDATE T SET
        // Name=:Name,LastUpdate=getDate() WHERE ID=:ID ".
        for (int i=0;i<fieldDefs.size();i++){
            IFieldDefinition fd=fieldDefs.get(i);
            if (!fd.isAutoIncrement()){ // dodaj
                sqlInsert = sqlInsert + fd.getName();
                sqlInsert = sqlInsert + ",";
                // Primary keys are insert columns but are never assigned in the UPDATE. They
                // select the row in the WHERE clause appended below.
                if (!fd.isPrimaryKey()) { // nie dodawaj
                    sqlUpdate = sqlUpdate + fd.getName() + "=:" + fd.getName() ;
                    sqlUpdate = sqlUpdate + ",";
                }
            }
        }
        // Both strings end with the comma added after the last field, and dropping it keeps the
        // appended ",Creation,LastUpdate" and ",LastUpdate=getDate()" well formed.
        sqlInsert = sqlInsert.substring(0,sqlInsert.length()-1);
        sqlUpdate = sqlUpdate.substring(0,sqlUpdate.length()-1);
        sqlInsert=sqlInsert+",Creation,LastUpdate) VALUES(";
        // The second pass writes a :name placeholder for each inserted column in the same order as
        // the column list, so both loops must skip the same fields.
        for (int i=0;i<fieldDefs.size();i++){
            IFieldDefinition fd=fieldDefs.get(i);
            if (!fd.isAutoIncrement()){ // dodaj
                sqlInsert = sqlInsert + ":" + fd.getName();
                sqlInsert = sqlInsert + ",";
            }
        }
        // Creation and LastUpdate are set by the database on insert, never taken from parameters.
        sqlInsert = sqlInsert + "getDate(),getDate())";
        sqlUpdate = sqlUpdate + ",LastUpdate=getDate() WHERE " + getPKIdsWithParams(fieldDefs);

        outStrings[0] = sqlInsert;
        outStrings[1] = sqlUpdate;
        outStrings[2] = sqlSelectId;
        outStrings[3] = sqlDelete;
        outStrings[4] = sqlActive;
        outStrings[5] = sqlSelectAll;
        return outStrings;


    }

    /**
     *
     * @param fieldDefs - pola dla tabeli
     * @param tableName - nazwa dla tabeli
     * @return String wyciągania do warunku Zmiana>=:Zmiana
     */
    public static String getSelectByZmiana(List<IFieldDefinition> fieldDefs, String tableName){
        // Fields A and B on table T give "SELECT A,B FROM T WHERE Zmiana>=:Zmiana"; the caller
        // binds Zmiana.
        String sql = getSelectFromTable(fieldDefs, tableName);
        sql += " WHERE Zmiana>=:Zmiana";
        return sql;
    }

    private static String getSelectFromTable(List<IFieldDefinition> fieldDefs, String tableName){
        String selectStatement="SELECT ";
        // Lists the database name of every field, key and auto-increment ones included, in list
        // order and comma-separated.
        for (int i=0;i<fieldDefs.size();i++){
            IFieldDefinition fd=fieldDefs.get(i);
            selectStatement = selectStatement + fd.getName();
            if (i!=(fieldDefs.size()-1)) selectStatement = selectStatement + ",";
        }
        selectStatement = selectStatement+" FROM "+tableName;
        return selectStatement;
    }

    public static UdrClosableIterator readTableByZmiana(IDateTime zmiana,
                                                        List<IFieldDefinition> fieldDefs,
                                                        String tableName,ISqlDbResource connection,
                                                        boolean unbuffered) throws ESqlDbException {
        // Selects rows whose Zmiana is at or after zmiana. The converter has no Creation and
        // LastUpdate columns, matching the SELECT, which lists only the defined fields, and it
        // keeps nulls as null.
        ArrayList<ISqlDbStatementNamedParam> sqlParam =
                TSqlDbNamedFactory.createOneDateTimeParamList("Zmiana", zmiana);
        return TSqlDbNamedFactory.readIteratorWithRowConv(connection,
                getSelectByZmiana(fieldDefs,tableName),
                sqlParam,
                DbFactory.createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(fieldDefs, null),
                unbuffered
        );
    }

    public static UdrRowConverter createUdrRowConverterByFieldDefinition(final List<IFieldDefinition> locTableFields, IUdrIdFactory udrIdFactory ){
        // Output rows start with Creation and LastUpdate, so the query must return those two
        // columns as well.
        return new JConverter(locTableFields,udrIdFactory);
    }
    public static UdrRowConverter createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(final List<IFieldDefinition> locTableFields, IUdrIdFactory udrIdFactory ){
        return new JConverter(locTableFields,udrIdFactory,true);
    }
    public static UdrRowConverter createUdrRowConverterWithSingleIdField(String idName){
        List<IFieldDefinition> locTableFields = new ArrayList<>();
        // One INTEGER field whose database and UDR names are both idName, without the date
        // columns.
        locTableFields.add(DbFactory.getFieldDefinition(idName,ISqlDbStatementBaseParam.ParamType.INTEGER, FieldType.INTEGER));
        return createUdrRowConverterByFieldDefinitionWithoutCreationLastUpdate(locTableFields, null);
    }


    /**
     * Input columns are found by database name, output positions are fixed when the converter is
     * built, and each non-null value is converted by its UDR type while null stays null.
     */
    private static class JConverter implements UdrRowConverter {

        protected List<IFieldDefinition> locTableFields = null;
        protected UdrRowConverter.UdrColumnMap outMap = null;
        protected IUdrIdFactory udrIdFactory = null;
        private boolean withoutCreationAndLastUpdate = false;
        /**
         * Number of leading date columns in every output row: 2 with Creation and LastUpdate, else
         * 0.
         */
        protected int offSet = 0;

        private JConverter(final List<IFieldDefinition> locTableFields,
                           IUdrIdFactory udrIdFactory){
            this.locTableFields = locTableFields;
            this.udrIdFactory = udrIdFactory;
            initValues();
        }

        private JConverter(final List<IFieldDefinition> locTableFields,
                           IUdrIdFactory udrIdFactory,
                           boolean withoutCreationAndLastUpdate){
            // The flag must be set before initValues, which reads it to decide whether the two
            // date columns and their offset exist.
            this.withoutCreationAndLastUpdate = withoutCreationAndLastUpdate;
            this.locTableFields = locTableFields;
            this.udrIdFactory = udrIdFactory;


            initValues();
        }

        private void initValues(){
            // Two fields with the date columns give Creation 0, LastUpdate 1 and the fields at 2
            // and 3; without them the fields sit at 0 and 1. offSet is incremented, never reset,
            // so initValues must run only once per instance.
            outMap = UdrFactory.createColumnMap();
            if (!withoutCreationAndLastUpdate){
                outMap.put("Creation", new TUdrColumnMapItem(offSet, FieldType.DATE));
                offSet++;

                outMap.put("LastUpdate", new TUdrColumnMapItem(offSet, FieldType.DATE));
                offSet++;
            }
            for (int i=0;i<locTableFields.size();i++){
                IFieldDefinition locDbFieldDef = locTableFields.get(i);
                outMap.put(
                        locDbFieldDef.getUdrName(),
                        new TUdrColumnMapItem(i+offSet,locDbFieldDef.getUdrType())
                );
            }
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // The same map built at construction is returned each time; the incoming map is not
            // read.
            return outMap;
        }



        @Override
        public Object[] convertRow(UdrColumnMap inColumnMap, Object[] inRow) throws UdrException {
            // startPos ends equal to offSet, so field i lands at i+offSet, matching the positions
            // in outMap.
            Object[] outArray = new Object[ locTableFields.size() + offSet ];
            int startPos=0;
            if (!withoutCreationAndLastUpdate){ // przesunięcie bo są kolumny Creation i LastUpdate
                // The date columns are taken from the input by name, so the input must include
                // them.
                outArray[startPos++] = (Date) inRow[inColumnMap.get("Creation").getColumnNumber()];
                outArray[startPos++] = (Date) inRow[inColumnMap.get("LastUpdate").getColumnNumber()];
            }
            for (int i=0;i<locTableFields.size();i++){
                int index;
                index = i+startPos;
                IFieldDefinition locDbFieldDef = locTableFields.get(i);
                // The input is looked up by getName, the database name, while the output map is
                // keyed by getUdrName.
                Object inputObj = inRow[inColumnMap.get(locDbFieldDef.getName()).getColumnNumber()];
                Object missignObject = null;
                try {
                    if (inputObj != null) { // bo jak w bazie pole jest puste to ustawiaj po prostu nulla
                        switch (locDbFieldDef.getUdrType()) {
                            case STRING:
                                missignObject = (String) inputObj;
                                break;
                            case BIGDECIMAL:
                                missignObject = (BigDecimal) inputObj;
                                break;
                            case BOOLEAN:
                                // Only an Integer equal to 1 gives true; a value of another class
                                // throws ClassCastException.
                                missignObject = ((Integer) inputObj) == 1 ? new Boolean(true) : new Boolean(false);
                                break;
                            case DATE:
                                missignObject = (Date) inputObj;
                                break;
                            case INTEGER:
                                missignObject = UdrFactory.getKeyIdAsInt(inputObj);
                                break;
                            case IDENTIFIER:
                                // Needs a non-null udrIdFactory; the value goes through
                                // getKeyIdAsInt before createFromInt.
                                missignObject = udrIdFactory.createFromInt(
                                        UdrFactory.getKeyIdAsInt(
                                                inRow[inColumnMap.get(locDbFieldDef.getName()).getColumnNumber()]
                                        )
                                );
                                break;
                        }
                    }
                }catch (ClassCastException e){
                    // The field name is printed and the same exception is rethrown, so a value of
                    // the wrong type still stops the conversion.
                    System.out.println("Błąd rzutowania dla pola o nazwie:"+locDbFieldDef.getName());
                    throw e; // w końcu to na niego czekamy
                }

                outArray[index] = missignObject;
            }
            return outArray;

        }
    }


    /**
     * Binds the resource, table name, id column name, identifier and id factory once, so each read
     * or write passes only a module and a parameter name.
     */
    public static class HelperDbConfig{
        UdrIdentifier id = null;
        IUdrIdFactory idFactory = null;
        ISqlDbResource dbResource = null;
        String tableName=null;
        String idName = null;

        /**
         * @param id            --> np. identyfikator panduk
         * @param tableName     --> np. kk20_conf
         * @param configIdName  --> np. konfID (to tylko id kategorii moduł, nie zaś samej konfiguracji)
         */
        public HelperDbConfig(UdrIdentifier id, IUdrIdFactory idFactory,
                              ISqlDbResource dbResource,
                              String tableName, String configIdName){
            this.id = id;
            this.idFactory = idFactory;
            this.dbResource = dbResource;
            this.tableName = tableName;
            this.idName = configIdName;
        }

        String readParamAsString (String moduleConf, String projPutName)
                throws ESqlDbException, UdrException {
            // Reads the stored text for the module and parameter name under this.id.
            return TDbLibConfigTableId.readParam(
                    getResource(),
                    tableName,
                    idName,
                    moduleConf,
                    projPutName,
                    this.id,
                    getIdFactory(),
                    false
            );
        }

        void writeParamAsString (String moduleConf, String projPutName, String value)
                throws ESqlDbException, UdrException, EDbNoneTransactionException {
            TDbLibConfigTableId.paramWriteSaveMethod(
                    getResource(),
                    tableName,
                    idName,
                    moduleConf,
                    projPutName,
                    value,
                    id,
                    getIdFactory(),
                    false,
                    false
            );
        }

        /**
         * Pod bazę danych spodziewamy Y N
         * Pod flagę spdziewamy true false
         */
        void writeParam (String moduleConf, String projPutName, boolean value)
                throws ESqlDbException, UdrException, EDbNoneTransactionException {
            // Stores lowercase "y" or "n"; readParamAsBoolean compares ignoring case, so "Y"
            // written elsewhere reads the same.
            String setValue = "n";
            if (value){
                setValue = "y";
            }
            TDbLibConfigTableId.paramWriteSaveMethod(
                    getResource(),
                    tableName,
                    idName,
                    moduleConf,
                    projPutName,
                    setValue,
                    id,
                    getIdFactory(),
                    false,
                    false
            );
        }

        boolean readParamAsBoolean (String moduleConf, String projPutName)
                throws ESqlDbException, UdrException {
            String sqlParam = TDbLibConfigTableId.readParam(
                    getResource(),
                    tableName,
                    idName,
                    moduleConf,
                    projPutName,
                    this.id,
                    getIdFactory(),
                    false
            );
            // True only for "y" or "Y"; null or any other text gives false.
            boolean result = false;
            if (sqlParam!=null){
                if (sqlParam.equalsIgnoreCase("y")){
                    result = true;
                }
            }
            return result;
        }

        IUdrIdFactory getIdFactory(){
            return this.idFactory;
        }

        ISqlDbResource getResource (){
            return this.dbResource;
        }
    }

    /**
     * Interfejs definiujący
     * wlasciwosci z pomca ktorych 'wyklada' na pole bazodanowe
     */
    public static interface IFieldDefinition {
        /**
         * getName is the database column used in SQL and to read input rows, getUdrName keys
         * converter output, getType is the SQL parameter type and getUdrType drives value
         * conversion.
         */
        public ParamType getType();
        public FieldType getUdrType();
        public String getName();
        public String getUdrName();

        public boolean isPrimaryKey();
        public boolean isAutoIncrement();
    }

    public static class JFieldDefinition implements IFieldDefinition {
        /**
         * Fields default to not key and not auto-increment; constructors without a separate UDR
         * name copy name into udrName.
         */
        private String name = "";
        private String udrName = "";
        private ParamType type = null;
        private FieldType udrType = null;
        private boolean isPk = false;
        private boolean isAutoInc = false;

        public JFieldDefinition(String name, ParamType type, FieldType fieldType){
            this.name = name;
            this.udrName = name;
            this.type = type;
            this.udrType = fieldType;
        }

        public JFieldDefinition(String name, ParamType type, FieldType fieldType, boolean isPk, boolean isAutoInc){
            this.name = name;
            this.udrName = name;
            this.type = type;
            this.udrType = fieldType;
            this.isPk = isPk;
            this.isAutoInc = isAutoInc;
        }

        @Override
        public String getUdrName() {
            return udrName;
        }

        public JFieldDefinition(String name, String udrName, ParamType type, FieldType udrtype){
            this.name = name;
            this.udrName = udrName;
            this.type = type;
            this.udrType = udrtype;
        }

        public JFieldDefinition(String name, String udrName, ParamType type, FieldType udrtype, boolean isPk, boolean isAutoInc){
            this.name = name;
            this.udrName = udrName;
            this.type = type;
            this.udrType = udrtype;
            this.isPk = isPk;
            this.isAutoInc = isAutoInc;
        }

        @Override
        public String getName() {
            return name;
        }
        public ParamType getType(){
            return type;
        }
        public FieldType getUdrType(){
            return udrType;
        }

        @Override
        public boolean isPrimaryKey() {
            return isPk;
        }

        @Override
        public boolean isAutoIncrement() {
            return isAutoInc;
        }
    }

    /**
     * Tekstowa postać wartości według typu parametru SQL
     */
    public static String getFieldValueByParamType(ParamType type, Object value){
        // Null gives the empty string. STRING expects a String, BOOLEAN a Boolean written as Y or
        // N, NUMBER an INumber formatted by toStringFormattedNoTrailingZeros(4), TIMESTAMP an
        // IDateTime in yyyy-MM-dd HH:mm. A mismatched class throws ClassCastException, and a type
        // without a case returns "".
        String stringItem = "";
        if (value == null){ // bezpieczeńśtwo pw
            return "";
        }
        switch (type){
            case STRING:
                stringItem = (String)value;
                break;
            case BOOLEAN:
                if ( ((Boolean)value) ){
                    stringItem = "Y";
                }else{
                    stringItem = "N";
                }
                break;
            case NUMBER:
                stringItem = ((INumber)value).toStringFormattedNoTrailingZeros(4);
                break;
            case INTEGER:
                // The value goes through UdrFactory.getKeyIdAsInt before toString rather than a
                // direct cast.
                stringItem = ((Integer) UdrFactory.getKeyIdAsInt(value)).toString();
                break;
            case TIMESTAMP:
                String format = "yyyy-MM-dd HH:mm";
                stringItem = ((IDateTime)value).toStringFormatted(format);
                break;

        }
        return stringItem;
    }

    /**
     * Do pola udrowego
     * @param udrType
     * @param value
     * @return
     */
    public static String getFieldValueByFieldType(FieldType udrType, Object value){
        // Unlike getFieldValueByParamType, null gives null. BIGDECIMAL expects a
        // java.math.BigDecimal wrapped by TNumbersFactory, DATE a java.util.Date, INTEGER an
        // Integer, and IDENTIFIER always gives the empty string.
        String outString = "";
        if (value == null){ // bezpieczeńśtwo pw
            return null;
        }
        switch (udrType){
            case STRING:
                outString = (String)value;
                break;
            case BOOLEAN:
                if ( ((Boolean)value) ){
                    outString = "Y";
                }else{
                    outString = "N";
                }
                break;
            case BIGDECIMAL:
                outString = TNumbersFactory.createNumber((BigDecimal)value).toStringFormattedNoTrailingZeros(4);
                break;
            case IDENTIFIER:
                outString = "";
                break;
            case INTEGER:
                outString = ((Integer)value).toString();
                break;
            case DATE:
                String format = "yyyy-MM-dd HH:mm";
                outString = TDateTimeFactory.createDateTime((Date)value).toStringFormatted(format);
                break;
        }
        return outString;
    }

}
