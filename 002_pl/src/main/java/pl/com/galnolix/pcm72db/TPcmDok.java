/*
 * Reads and writes rows of the Dok table and some linked tables (DokKasa, PozDok, TekstDok,
 * Partia) with SQL run through TSqlDbFactory, which binds positional ? parameters, or
 * TSqlDbNamedFactory, which binds :name parameters. Reads return either a single UdrStruct or a
 * UdrClosableIterator, shaped by the private row converters at the end of the class. Writes build
 * parameter lists whose order or names must match the SQL text exactly. Most methods take an
 * ISqlDbResource and a flag that says whether to release it when done; internal calls pass false,
 * so one resource serves a chain of statements and only the outermost caller releases it. The
 * import builders find or create the single active document of a type for a till and day, number
 * it, link it through DokKasa, then attach child tables. A semicolon-separated string of prefixed
 * values is encoded for, and decoded from, Partia rows.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDataTruncation;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Holds only static members and no state of its own, so every call depends solely on its arguments
 * and the database behind the given resource.
 */
public class TPcmDok {
	
	/**
	 * Positional query for one full Dok row. readDokRecordByDokId maps it by column name through
	 * TDokUdrRowConverter, so the order of columns returned by * does not matter.
	 */
	private static String selectDok(){
		return "Select * from dok where dokid=?";
	}
        
	/**
	 * Returns only the id and type columns. It is read with a null converter, so the resulting
	 * struct keeps the database column names as field names.
	 */
	private static String selectDokForDataExchangeDocument(){
		return "Select dokid,typdok from dok where dokid=?";
	}
        
        /**
         * Counts the Asort ids that belong to products on the document's PozDok rows, after
         * removing the AsId values assigned to the till in Przydzial. A result of 0 means every
         * such assortment is assigned to that till. It uses the named parameters dokId and kasaId,
         * and IfAllProductsInPosConverter turns the count into a boolean.
         */
        private static String selectIfAllProductsInPos(){
                return	
                        "select count(Asort.asId) as AllProductInPos from Asort where Asort.asId in(select asId from towar where towId in(select towId from PozDok where PozDok.DokId=:dokId) except select AsId from Przydzial where KasaId= :kasaId)";
        
        }
        
	/**
	 * Looks a document up by its NrDok text and not by its key.
	 */
	private static String selectDokByNrDok(){
		return "Select * from dok where nrDok=?";		
	}
        
        /**
         * Chooses the statement from DokId: null gives an INSERT, and any value gives an UPDATE
         * that ends with Where DokId=?. The INSERT writes KolejnyWDniu but the UPDATE does not.
         * Both fill Zmiana with getdate() in place of a placeholder. Without the Opcja5 to Opcja8
         * block there are 53 placeholders in each form (the INSERT's 53 include KolejnyWDniu, the
         * UPDATE's include the trailing DokId); with the block there are 57. writeDok must
         * therefore bind under the same flag.
         */
        private static String saveOrUpdateDok(Integer DokId, boolean isOpcja5678Field) {
                
            // INSERT form: the VALUES list ends with getdate() for Zmiana, followed by four ? for
            // Kwota11, Kwota12, Param5 and Param6, keeping it aligned with the column list above.
            if (DokId == null) {
                return  
                        "\n"+
                        "Insert Into Dok(UzId,MagId,Data,KolejnyWDniu,DataDod,DataPom,NrDok,TypDok,Aktywny,\n"+
                        "Opcja1,Opcja2,Opcja3,Opcja4,"+(isOpcja5678Field ? "Opcja5,Opcja6,Opcja7,Opcja8,": "") +"CenyZakBrutto,CenySpBrutto,FormaPlat,TerminPlat,PoziomCen,RabatProc,\n"+
                        "Netto,Podatek,NettoUslugi,PodatekUslugi,NettoDet,PodatekDet,NettoDetUslugi,PodatekDetUslugi,NettoMag,PodatekMag,\n"+
                        "NettoMagUslugi,PodatekMagUslugi,Razem,DoZaplaty,Zaplacono,Kwota1,Kwota2,Kwota3,Kwota4,Kwota5,\n"+
                        "Kwota6,Kwota7,Kwota8,Kwota9,Kwota10,Param1,Param2,Param3,Param4,EksportFK,\n"+
                        "Zmiana,Kwota11,Kwota12,Param5,Param6\n"+
                        ") Values(?,?,?,?,?,?,?,?,?,\n" +
                        "?,?,?,?,"+(isOpcja5678Field ? "?,?,?,?," : "")+"?,?,?,?,?,?,\n" +
                        "?,?,?,?,?,?,?,?,?,?,\n" +
                        "?,?,?,?,?,?,?,?,?,?,\n" +
                        "?,?,?,?,?,?,?,?,?,?,\n" +
                        "getdate(),?,?,?,?)\n"                                
                        ;
            } else {
                // UPDATE form: the column order here, not the INSERT order, is the order
                // writeDok's positional parameters follow when DokId is set, with the DokId for
                // the WHERE clause bound last.
                return  "Update Dok set UzId=?,MagId=?,Data=?,DataDod=?,DataPom=?,NrDok=?,TypDok=?,Aktywny=?,Opcja1=?,Opcja2=?,Opcja3=?,Opcja4=?," +                	
                		(isOpcja5678Field ? "Opcja5=?,Opcja6=?,Opcja7=?,Opcja8=?," : "") +
                		"CenyZakBrutto=?,CenySpBrutto=?,FormaPlat=?,TerminPlat=?,PoziomCen=?," +
                		"RabatProc=?,Netto=?,Podatek=?,NettoUslugi=?,PodatekUslugi=?," +
                		"NettoDet=?,PodatekDet=?,NettoDetUslugi=?,PodatekDetUslugi=?," +
                		"NettoMag=?,PodatekMag=?,NettoMagUslugi=?,PodatekMagUslugi=?,Razem=?," +
                		"DoZaplaty=?,Zaplacono=?,Kwota1=?,Kwota2=?,Kwota3=?,Kwota4=?,Kwota5=?," +
                		"Kwota6=?,Kwota7=?,Kwota8=?,Kwota9=?,Kwota10=?,Param1=?,Param2=?," +
                		"Param3=?,Param4=?,EksportFK=?,Kwota11=?,Kwota12=?,Param5=?,Param6=?," +
                        "Zmiana = getdate() "+
                         " Where DokId=?";
            }
        }

        /**
         * Builds a partial UPDATE that touches only the columns the struct actually carries, so
         * fields the caller leaves out keep their stored values. Zmiana is always set to the
         * server time. For each present field it appends "name = :name, " and adds a named
         * parameter read with the getter for that column's type. If no field is present it returns
         * without running anything. dokid must be present, because it is read for the WHERE clause
         * without a hasField check.
         */
        public static void updateDok(UdrStruct UdrRecDok, ISqlDbResource resource, boolean releaseResource, IEventJournal journal) throws ESqlDbException {
            try{
                String saveUpdateSql = "UPDATE Dok SET Zmiana = Getdate(), ";
                // Named parameters go into this list; with named binding their order does not have
                // to follow the SQL text.
                ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
                
                // The same string serves as the struct field name, the SQL column and the
                // parameter name, so a struct field must be named exactly like the column to be
                // written.
                String dbFieldName = "uzid";
                if(UdrRecDok.hasField(dbFieldName)){
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "magid";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                // Date columns are read with getFieldDateValue; the other non-decimal columns use
                // the integer or string getters shown.
                dbFieldName = "data";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldDateValue(dbFieldName)));
                }
                
                dbFieldName = "KolejnyWDniu";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "DataDod";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldDateValue(dbFieldName)));
                }
                
                dbFieldName = "DataPom";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldDateValue(dbFieldName)));
                }
                
                // NrDok is the only text column in this update, so it is the only one read with
                // getFieldStringValue.
                dbFieldName = "NrDok";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldStringValue(dbFieldName)));
                }
                
                dbFieldName = "TypDok";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Aktywny";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Opcja1";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Opcja2";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Opcja3";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Opcja4";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                // CenyZakBrutto and CenySpBrutto are bound as integers here, in the same way
                // writeDok treats them.
                dbFieldName = "CenyZakBrutto";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "CenySpBrutto";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "FormaPlat";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "TerminPlat";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "PoziomCen";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                // RabatProc goes through TSqlDataTruncation.checkBigDecimal_10_4 with the journal
                // before binding, while the amount columns below use checkBigDecimal_15_4.
                dbFieldName = "RabatProc";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_10_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));                    
                }
                
                // Every amount column from Netto through Kwota12 follows the same pattern: the
                // struct value passes through checkBigDecimal_15_4 with the journal, and the
                // returned value is what gets bound.
                dbFieldName = "Netto";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }

                dbFieldName = "Podatek";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "NettoUslugi";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "PodatekUslugi";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "NettoDet";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "PodatekDet";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "NettoDetUslugi";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "PodatekDetUslugi";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "NettoMag";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "PodatekMag";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "NettoMagUslugi";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "PodatekMagUslugi";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Razem";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "DoZaplaty";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Zaplacono";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota1";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota2";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota3";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota4";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota5";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota6";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota7";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota8";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota9";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota10";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota11";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                dbFieldName = "Kwota12";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, TSqlDataTruncation.checkBigDecimal_15_4(UdrRecDok.getFieldBigDecimalValue(dbFieldName), journal)));
                }
                
                // Param1 to Param6 and EksportFK are bound as integers, read directly from the
                // struct without a truncation check.
                dbFieldName = "Param1";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Param2";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Param3";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Param4";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Param5";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "Param6";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                dbFieldName = "EksportFK";
                if (UdrRecDok.hasField(dbFieldName)) {
                    saveUpdateSql += dbFieldName + " = :" + dbFieldName + ", ";
                    parameters.add(TSqlDbNamedFactory.createParam(dbFieldName, UdrRecDok.getFieldIntegerValue(dbFieldName)));
                }
                
                // With no field present the string would still end with the Zmiana assignment and
                // a comma, so it returns early instead. The finally block still releases the
                // resource when releaseResource is true.
                if (parameters.isEmpty())
                    return;
                
                // Every appended assignment ends with ", ", so after trim the text ends in a
                // comma. Replacing that last character with a space leaves valid SQL; for example
                // "UPDATE Dok SET Zmiana = Getdate(), uzid = :uzid," becomes "... uzid = :uzid "
                // before the WHERE clause is added.
                saveUpdateSql = saveUpdateSql.trim();
                if (saveUpdateSql.endsWith(","))
                {
                    char[] charArr = saveUpdateSql.toCharArray();
                    charArr[charArr.length - 1] = ' ';
                    saveUpdateSql = new String(charArr);
                }
                // The key is added last. Its name is lower-case dokid both in the SQL and in the
                // struct lookup.
                saveUpdateSql += " WHERE dokid = :dokid";
                parameters.add(TSqlDbNamedFactory.createParam("dokid", UdrRecDok.getFieldIntegerValue("dokid")));
                // Runs the statement with an empty description. Releasing the resource is left to
                // the finally block below rather than to write.
                TSqlDbNamedFactory.write(resource, saveUpdateSql, parameters, "", false);
            }catch (UdrException exception) {
                    throw new ESqlDbException(exception.getMessage(), exception);
            }finally {
                    if (releaseResource)
                        resource.release();
            }
        }

        /**
         * Gives the document the next sequence number among documents with the same Data, sets
         * Aktywny to 1 and refreshes Zmiana, then returns that number. For example, if the highest
         * KolejnyWDniu stored for that date is 7, the document gets 8. The number is read and then
         * written as two separate statements on the same resource. Any Throwable is rethrown as
         * ESqlDbException with a method-name prefix.
         */
        public static int activateDokById(Integer dokId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
            try {
                // Passes false so the resource stays open for the UPDATE that follows. The
                // document's own current KolejnyWDniu counts toward the MAX, because its Data is
                // the date searched.
                int nowyKolejnyWDniu = TPcmDok.nowyKolejnyWDniu(dokId.intValue(), resource, false);

                String updateSql = "Update Dok set KolejnyWDniu=:dKolejnyWDniu, Zmiana=GETDATE(), Aktywny = 1 where dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", dokId));
                parameters.add(TSqlDbNamedFactory.createParam("dKolejnyWDniu", nowyKolejnyWDniu));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);

                // Returns the number just stored, so the caller does not need to read the row
                // back.
                return nowyKolejnyWDniu;
            } catch (Throwable th) {
                throw new ESqlDbException("[TPcmDok.activateDokById] " + th.getMessage(), th);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }

        /**
         * Sets Aktywny to 1 and refreshes Zmiana but keeps the stored KolejnyWDniu. It returns
         * that stored value by reading the document back through Pcm72Dok.selectDok on the same,
         * still open, resource.
         */
        public static int activateDokByIdBezKolejnyWdniu(Integer dokId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
            try {
                String updateSql = "Update Dok set Zmiana=GETDATE(), Aktywny = 1 where dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", dokId));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);

                return Pcm72Dok.selectDok(dokId, resource, false).getKolejnyWDniu();
            } catch (Throwable th) {
                throw new ESqlDbException("[TPcmDok.activateDokById] " + th.getMessage(), th);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }
        
        /**
         * Stores a sequence number chosen by the caller instead of computing one, refreshes
         * Zmiana, and returns the argument unchanged.
         */
        public static int updateKolejnyWDniu(Integer dokId, int kolejnyWDniu, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
            try {
                String updateSql = "Update Dok SET KolejnyWDniu=:dKolejnyWDniu, Zmiana=GETDATE() WHERE dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", dokId));
                parameters.add(TSqlDbNamedFactory.createParam("dKolejnyWDniu", kolejnyWDniu));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);

                return kolejnyWDniu;
            } catch (Throwable th) {
                throw new ESqlDbException("[TPcmDok.activateDokById] " + th.getMessage(), th);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }

        /**
         * Changes only UzId. Unlike the methods above, it leaves Zmiana alone and has no catch, so
         * ESqlDbException from write propagates as thrown.
         */
        public static void updateDokUzIdById(Integer DokId, Integer UzId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
            try {
                String updateSql = "Update Dok set UzId=:uzId where dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", DokId));
                parameters.add(TSqlDbNamedFactory.createParam("uzId", UzId));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }

        /**
         * Touches only Zmiana, with the server time, so the document appears as changed to the
         * Zmiana-based readers further down without any other column being altered.
         */
        public static void updateDokZmianaById(Integer dokId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
            try {
                String updateSql = "Update Dok set Zmiana=GETDATE() where dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", dokId));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }

        /**
         * Sets DataDod to the given date and refreshes Zmiana in a single statement.
         */
        public static void updateDokDataOdWithZmianaById(Integer dokId, Date ImportDate, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
            try {
                String updateSql = "UPDATE Dok SET DataDod=:dataDod,Zmiana=GETDATE() WHERE dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", dokId));
                parameters.add(TSqlDbNamedFactory.createParam("dataDod", ImportDate));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }

        /**
         * Replaces NrDok with the given text and leaves Zmiana unchanged.
         */
        public static void updateDokNrById(Integer dokId, ISqlDbResource resource, String newFlagNr, boolean releaseResource) throws ESqlDbException {
            try {
                String updateSql = "Update Dok set NrDok=:dokNr where dokid =:dokId";
                ArrayList parameters = new ArrayList();
                parameters.add(TSqlDbNamedFactory.createParam("dokId", dokId));
                parameters.add(TSqlDbNamedFactory.createParam("dokNr", newFlagNr));
                TSqlDbNamedFactory.write(resource, updateSql, parameters, "", false);
            } finally {
                if (releaseResource && resource != null)
                    resource.release();
            }
        }
	/**
	 * Funkcja pobiera dokument po dokid
	 * @param dokid
	 * @param resource
	 * @param release
	 * @return strukture opisująca dokument
	 * @throws ESqlDbException
	 */
	public static UdrStruct readDokRecordByDokId(Integer dokid,ISqlDbResource resource,boolean release)throws ESqlDbException{
		// Positional list: the parameter index 1 matches the single ? in selectDok().
		ArrayList w=TSqlDbFactory.createEmptyParamList();
		w.add(TSqlDbFactory.createParam(1, dokid));
		// Uses the converter built with Zmiana, so the result has 61 fields (Zmiana at index 60),
		// where readDokRecordByNrDok and the private selectDok return 60.
		return TSqlDbFactory.readStructOrNullWithRowConv(resource,selectDok()
				,w,new TDokUdrRowConverter(true),release);
	}

	/**
	 * Funkcja pobiera dokid i typdok dokumentu po dokid
	 * @param dokid
	 * @param resource
	 * @param release
	 * @return strukture opisująca dokument
	 * @throws ESqlDbException
	 */
	public static UdrStruct readDokRecordForExchangeDocument(Integer dokid,ISqlDbResource resource,boolean release)throws ESqlDbException{
		ArrayList w=TSqlDbFactory.createEmptyParamList();
		w.add(TSqlDbFactory.createParam(1, dokid));
		// The null converter keeps the raw column names dokid and typdok as field names.
		return TSqlDbFactory.readStructOrNullWithRowConv(resource,selectDokForDataExchangeDocument()
				,w,null,release);
	}
	
	/**
	 * Funkcja zwraca dokid i typdok aktywnych dokumentow danego typu
	 * @param resource
	 * @param typDok
	 * @param release
	 * @return
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator readDokByType(ISqlDbResource resource,
			Integer typDok, boolean release)throws ESqlDbException{
		ArrayList p=TSqlDbFactory.createEmptyParamList();
		p.add(TSqlDbFactory.createParam(1, typDok));
		
		// Only rows whose aktywny is 1 are returned, one dokid and typdok pair per row.
		String sql="Select dokid, typdok from dok where typDok = ? and aktywny=1";
		
		return TSqlDbFactory.readIteratorWithRowConv(resource,sql,p,null,release);
	}
        
        /**
         * When TPcmTowar.isDrukfiskPrzydzialAsortymentow reports false, it returns a struct with
         * AllProductInPos set to true without querying the assignment tables. That shortcut path
         * releases the resource itself when asked, because it never reaches a call that would do
         * so.
         */
        public static UdrStruct readIfAllProductInPos(ISqlDbResource resource, int kasaId,int dokId, boolean release) throws ESqlDbException {
                if(!TPcmTowar.isDrukfiskPrzydzialAsortymentow(resource, false)) {
                    if(release) resource.release();
                    TBasicUdrStruct bStruct = new TBasicUdrStruct();
                    bStruct.addBooleanValue("AllProductInPos", true);
                    return bStruct;
                }
            
                // Named list: kasaId and dokId match :kasaId and :dokId in the query text.
                ArrayList p=TSqlDbNamedFactory.createEmptyParamList();
                p.add(TSqlDbNamedFactory.createParam("kasaId", kasaId));
                p.add(TSqlDbNamedFactory.createParam("dokId", dokId));

                // A COUNT query always yields exactly one row, so on this path the result is a
                // struct, not null.
                return TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectIfAllProductsInPos(), p, new IfAllProductsInPosConverter(), release);
         
        }

	/**
	 * Funkcja pobiera dokument po numerze nrDok
	 * @param nrDok
	 * @param resource
	 * @param release
	 * @return strukture opisująca dokument
	 * @throws ESqlDbException
	 */
	public static UdrStruct readDokRecordByNrDok(String nrDok, ISqlDbResource resource,boolean release)throws ESqlDbException{
		// Binds the text of nrDok to the single positional parameter.
		ArrayList w=TSqlDbFactory.createEmptyParamList();
		w.add(TSqlDbFactory.createParam(1, nrDok));
                
		// Built without Zmiana, so the struct holds 60 fields, one fewer than
		// readDokRecordByDokId.
		return TSqlDbFactory.readStructOrNullWithRowConv(resource,selectDokByNrDok()
				,w,new TDokUdrRowConverter(false),release);
	}
	
	/**
	 * Finds a document by exact equality on Zmiana, so the date must match the stored value to the
	 * same precision. The dokid of the returned row is unboxed to int.
	 */
	public static int lastaddDokid(Date data,ISqlDbResource resource,boolean release)throws ESqlDbException, UdrException{
		String sql = "Select dokid from Dok Where zmiana = ?";
		ArrayList w = TSqlDbFactory.createEmptyParamList();
		w.add(TSqlDbFactory.createParam(1, data));
		return TSqlDbFactory.readStructOrNullWithRowConv(resource,sql,w,null,release).
					getFieldIntegerValue("dokid");
	}
	
	/**
	 * Computes the next KolejnyWDniu for the given Data as MAX + 1. MAX over no rows yields null,
	 * which maps to 1; for example, documents numbered 1, 2 and 3 on that date give 4.
	 */
	public static int nowyKolejnyWDniu(IDateTime data,ISqlDbResource resource,boolean release)throws ESqlDbException, UdrException{
		String sql = "Select MAX(kolejnywdniu) as max from Dok WHERE Data=?";
		ArrayList w = TSqlDbFactory.createEmptyParamList();
		w.add(TSqlDbFactory.createParam(1, data));
		Integer max=TSqlDbFactory.readStructOrNullWithRowConv(resource,sql,w,null,release).
				getFieldIntegerValue("max");
		// The null case covers a date that has no documents yet, so the first document of a day
		// always gets 1.
		return (max==null ? 1 : max+1);
	}	
	
	/**
	 * Same MAX + 1 rule, but the date comes from the given document through a subquery, so the
	 * caller does not need to know the document's Data.
	 */
	public static int nowyKolejnyWDniu(int dokid,ISqlDbResource resource,boolean release)throws ESqlDbException, UdrException{
		String sql = "Select MAX(kolejnywdniu) as max from Dok WHERE Data=(select Data from Dok where DokId=:dDokId)";
		ArrayList w = TSqlDbNamedFactory.createEmptyParamList();
		w.add(TSqlDbNamedFactory.createParam("dDokId", dokid));
		Integer max=TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,sql,w,null,release).
				getFieldIntegerValue("max");
		return (max==null ? 1 : max+1);
	}
	
	/**
	 * Matches a document only when it has one of the type codes 70 or 54. The same pair appears in
	 * every shift query below, so changing it in one place leaves the others matching different
	 * types.
	 */
	private static String selectDokShift(){
		return "SELECT dokid FROM Dok WHERE dokid = ? and ( typdok=70 OR typdok=54)";
	}
        
        private static String selectDokCashierShift(){
            // Selects shift-type documents of one user whose data is on or after the given day.
            return "SELECT dokid FROM Dok WHERE data >= ? and uzid = ? and ( typdok=70 OR typdok=54)";
        }

        /**
         * The one-int converter keeps only dokid, so each iterator element carries just that
         * field.
         */
        public static UdrClosableIterator readDokCashierShift(IDateTime day, Integer uzId, ISqlDbResource resource, boolean closeResource) throws ESqlDbException {
            ArrayList parameters = TSqlDbFactory.createEmptyParamList();
            parameters.add(TSqlDbFactory.createParam(1, day));
            parameters.add(TSqlDbFactory.createParam(2, uzId));
            return TSqlDbFactory.readIteratorWithRowConv(resource, selectDokCashierShift(), parameters, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeResource);
        }
        
	/**
	 * Joins DokKasa to restrict results to one till and one MagId, and keeps shift documents of
	 * the user strictly before the given date.
	 */
	private static String selectDokCashierMagKasaShiftBeforeDate(){
		return "SELECT d.dokid FROM Dok d,dokkasa dk WHERE d.dokid=dk.dokid AND dk.kasaid=:kasaId AND d.magid=:magid AND data <:Date AND uzid = :UzId AND ( typdok=70 OR typdok=54)";
	}
        
        /**
         * Shift documents of the user strictly after the date that have a DokKasa row. The scalar
         * subquery is accepted as long as each document has at most one DokKasa row.
         */
        private static String selectDokCashierShiftAfterDate() {
            return "SELECT D.dokid FROM Dok D WHERE D.data >:Date and D.uzid = :UzId and ( D.typdok=70 OR D.typdok=54) and "+
                    "(select KasaId from DokKasa where DokId = D.DokId) is not null";
        }
        
        /**
         * Same as the query above but with the date matching exactly.
         */
        private static String selectDokCashierShiftForDate() {
            return "SELECT D.dokid FROM Dok D WHERE D.data =:Date and D.uzid = :UzId and ( D.typdok=70 OR D.typdok=54) and "+
                   "(select KasaId from DokKasa where DokId = D.DokId) is not null";
        }
        
        /**
         * Binds by name, so the order of the four parameters below is irrelevant.
         */
        public static UdrClosableIterator readDokCashierMagKasaShiftBeforeDate(IDateTime day, Integer uzId,Integer kasaId,Integer magId,
                ISqlDbResource resource, boolean closeResource) throws ESqlDbException{          
            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("Date", day));
            parameters.add(TSqlDbNamedFactory.createParam("UzId", uzId));
            parameters.add(TSqlDbNamedFactory.createParam("MagId", magId));
            parameters.add(TSqlDbNamedFactory.createParam("KasaId", kasaId));            
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDokCashierMagKasaShiftBeforeDate(), parameters, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeResource);
        }
		
        /**
         * Iterates over the dokid of the user's till-linked shift documents dated after day.
         */
        public static UdrClosableIterator readDokCashierShiftAfterDate(IDateTime day, Integer uzId,
               ISqlDbResource resource, boolean closeResource) throws ESqlDbException {
            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("Date", day));
            parameters.add(TSqlDbNamedFactory.createParam("UzId", uzId));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDokCashierShiftAfterDate(), parameters, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeResource);
        }
        
        /**
         * Iterates over the dokid of the user's till-linked shift documents dated exactly on day.
         */
        public static UdrClosableIterator readDokCashierShiftForDate(IDateTime day, Integer uzId,
                ISqlDbResource resource, boolean closeResource) throws ESqlDbException {
            ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
            parameters.add(TSqlDbNamedFactory.createParam("Date", day));
            parameters.add(TSqlDbNamedFactory.createParam("UzId", uzId));
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectDokCashierShiftForDate(), parameters, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeResource);
        }
        
        /**
         * Returns true only when a row exists with the given dokid and one of the shift type
         * codes. The empty converter is used only to test whether a row exists, and null means
         * there is none.
         */
        public static boolean isDokRecordExistAndIsShiftState(Integer dokid, ISqlDbResource resource, boolean release) throws ESqlDbException
        {        
            ArrayList w = TSqlDbFactory.createEmptyParamList();
            w.add(TSqlDbFactory.createParam(1, dokid));
            if(TSqlDbFactory.readStructOrNullWithRowConv(resource, selectDokShift(), w, TSqlDbFactory.createEmptyUdrRowConverter(), release) == null)
                return false;
            return true;
        }
	
        /**
         * Inserts a new Dok row or updates an existing one from a struct. A missing field takes a
         * default: 1 for UzId, MagId, Aktywny, CenySpBrutto and PoziomCen, the current time for
         * the three dates, and zero for the other numbers and amounts. The parameters are then
         * bound positionally in the exact column order of saveOrUpdateDok. NrDok always comes from
         * the nrDok argument. The private selectDok uses the value returned for an insert as the
         * new DokId.
         */
        public static int writeDok(UdrStruct dok,String nrDok,ISqlDbResource resource,
                        String description,boolean release,IEventJournal journal)throws UdrException, ESqlDbException{
                
                // The presence of DokId decides between INSERT (field absent) and UPDATE (field
                // present) for the rest of the method.
                Integer dokId = null;
                if(dok.hasField("DokId")){
                    dokId=dok.getFieldIntegerValue("DokId");		
                }
                Integer uzId = 1;
                if(dok.hasField("UzId")){
                    uzId = dok.getFieldIntegerValue("UzId");
                }
                Integer magId = 1;
                if(dok.hasField("MagId")){
                    magId = dok.getFieldIntegerValue("MagId");
                }
                // Each default date is the current moment from TDateTimeFactory, wrapped in a
                // Timestamp so the time of day is kept when bound.
                Date data = new Timestamp(TDateTimeFactory.createDateTime().getTime().getTime());
                if(dok.hasField("Data")){
                    data = dok.getFieldDateValue("Data");		
                }		
                Date dataDod = new Timestamp(TDateTimeFactory.createDateTime().getTime().getTime());
                if(dok.hasField("DataDod")){
                    dataDod = dok.getFieldDateValue("DataDod");		
                }
                Date dataPom = new Timestamp(TDateTimeFactory.createDateTime().getTime().getTime());
                if(dok.hasField("DataPom")){
                    dataPom = dok.getFieldDateValue("DataPom");		
                }
                // Any NrDok field in the struct is ignored; the number written is always the nrDok
                // argument.
                String nrDokTekst=nrDok;
                int typDok = 0;
                if(dok.hasField("TypDok")){
                    typDok = dok.getFieldIntegerValue("TypDok");		
                }
                int aktywny = 1;
                if(dok.hasField("Aktywny")){
                    aktywny = dok.getFieldIntegerValue("Aktywny");		
                }						
                int opcja1 = 0;
                if(dok.hasField("Opcja1")){
                    opcja1 = dok.getFieldIntegerValue("Opcja1");		
                }
                int opcja2 = 0;
                if(dok.hasField("Opcja2")){
                    opcja2 = dok.getFieldIntegerValue("Opcja2");		
                }
                int opcja3 = 0;
                if(dok.hasField("Opcja3")){
                    opcja3 = dok.getFieldIntegerValue("Opcja3");		
                }						
                int opcja4 = 0;
                if(dok.hasField("Opcja4")){
                    opcja4 = dok.getFieldIntegerValue("Opcja4");		
                }
                // For Opcja5 to Opcja8, Param5 and Param6, and Kwota11 and Kwota12, a present
                // field holding null also falls back to the default. For the other fields a
                // present value is used as read.
                int opcja5 = 0;
                if (dok.hasField("Opcja5") && dok.getFieldObjectValue("Opcja5") != null) {
                    opcja5 = dok.getFieldIntegerValue("Opcja5");		
                }
                int opcja6 = 0;
                if (dok.hasField("Opcja6") && dok.getFieldObjectValue("Opcja6") != null) {
                    opcja6 = dok.getFieldIntegerValue("Opcja6");		
                }
                int opcja7 = 0;
                if (dok.hasField("Opcja7") && dok.getFieldObjectValue("Opcja7") != null) {
                    opcja7 = dok.getFieldIntegerValue("Opcja7");		
                }
                int opcja8 = 0;
                if (dok.hasField("Opcja8") && dok.getFieldObjectValue("Opcja8") != null) {
                    opcja8 = dok.getFieldIntegerValue("Opcja8");		
                }
                int cenyZakBrutto = 0 ;
                if(dok.hasField("CenyZakBrutto")){
                    cenyZakBrutto = dok.getFieldIntegerValue("CenyZakBrutto");		
                }
                int cenySpBrutto = 1;
                if(dok.hasField("CenySpBrutto")){
                    cenySpBrutto = dok.getFieldIntegerValue("CenySpBrutto");		
                }
                int formaPlat = 0;
                if(dok.hasField("FormaPlat")){
                    formaPlat = dok.getFieldIntegerValue("FormaPlat");		
                }
                int terminPlat = 0;
                if(dok.hasField("TerminPlat")){
                    terminPlat = dok.getFieldIntegerValue("TerminPlat");		
                }
                int poziomCen = 1;
                if(dok.hasField("PoziomCen")){
                    poziomCen = dok.getFieldIntegerValue("PoziomCen");		
                }
                // Decimal values pass through the same truncation checks as in updateDok: 10_4 for
                // RabatProc and 15_4 for the amounts, with the journal passed along.
                BigDecimal rabatProc = BigDecimal.ZERO;
                if(dok.hasField("RabatProc")){		
                    rabatProc = TSqlDataTruncation.checkBigDecimal_10_4(dok.getFieldBigDecimalValue("RabatProc"), journal);		
                }
                BigDecimal netto = BigDecimal.ZERO;
                if(dok.hasField("Netto")){
                    netto = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Netto"), journal);		
                }
                BigDecimal podatek = BigDecimal.ZERO;
                if(dok.hasField("Podatek")){
                    podatek = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Podatek"), journal);		
                }
                BigDecimal nettoUslugi = BigDecimal.ZERO;
                if(dok.hasField("NettoUslugi")){
                    nettoUslugi = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("NettoUslugi"), journal);		
                }
                BigDecimal podatekUslugi = BigDecimal.ZERO;
                if(dok.hasField("PodatekUslugi")){
                    podatekUslugi = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("PodatekUslugi"), journal);		
                }
                BigDecimal nettoDet = BigDecimal.ZERO;
                if(dok.hasField("NettoDet")){
                    nettoDet = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("NettoDet"), journal);		
                }
                BigDecimal podatekDet = BigDecimal.ZERO;
                if(dok.hasField("PodatekDet")){
                    podatekDet = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("PodatekDet"), journal);		
                }
                BigDecimal nettoDetUslugi = BigDecimal.ZERO;
                if(dok.hasField("NettoDetUslugi")){
                    nettoDetUslugi = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("NettoDetUslugi"), journal);		
                }
                BigDecimal podatekDetUslugi = BigDecimal.ZERO;
                if(dok.hasField("PodatekDetUslugi")){
                    podatekDetUslugi = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("PodatekDetUslugi"), journal);		
                }
                BigDecimal nettoMag = BigDecimal.ZERO;
                if(dok.hasField("NettoMag")){
                    nettoMag = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("NettoMag"), journal);		
                }
                BigDecimal podatekMag = BigDecimal.ZERO;
                if(dok.hasField("PodatekMag")){
                    podatekMag = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("PodatekMag"), journal);		
                }
                BigDecimal nettoMagUslugi = BigDecimal.ZERO;
                if(dok.hasField("NettoMagUslugi")){
                    nettoMagUslugi = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("NettoMagUslugi"), journal);		
                }
                BigDecimal podatekMagUslugi = BigDecimal.ZERO;
                if(dok.hasField("PodatekMagUslugi")){
                    podatekMagUslugi = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("PodatekMagUslugi"), journal);		
                }
                BigDecimal razem = BigDecimal.ZERO;
                if(dok.hasField("Razem")){
                    razem = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Razem"), journal);		
                }
                BigDecimal doZaplaty = BigDecimal.ZERO;
                if(dok.hasField("DoZaplaty")){
                    doZaplaty = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("DoZaplaty"), journal);		
                }
                BigDecimal zaplacono = BigDecimal.ZERO;
                if(dok.hasField("Zaplacono")){
                    zaplacono = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Zaplacono"), journal);		
                }
                BigDecimal kwota1 = BigDecimal.ZERO;
                if(dok.hasField("Kwota1")){		
                    kwota1 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota1"), journal);		
                }
                BigDecimal kwota2 = BigDecimal.ZERO;
                if(dok.hasField("Kwota2")){		
                    kwota2 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota2"), journal);		
                }
                BigDecimal kwota3 = BigDecimal.ZERO;
                if(dok.hasField("Kwota3")){		
                    kwota3 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota3"), journal);		
                }
                BigDecimal kwota4 = BigDecimal.ZERO;
                if(dok.hasField("Kwota4")){					
                    kwota4 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota4"), journal);		
                }
                BigDecimal kwota5 = BigDecimal.ZERO;
                if(dok.hasField("Kwota5")){			
                    kwota5 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota5"), journal);		
                }
                BigDecimal kwota6 = BigDecimal.ZERO;
                if(dok.hasField("Kwota6")){		
                    kwota6 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota6"), journal);		
                }
                BigDecimal kwota7 = BigDecimal.ZERO;
                if(dok.hasField("Kwota7")){		
                    kwota7 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota7"), journal);		
                }
                BigDecimal kwota8 = BigDecimal.ZERO;
                if(dok.hasField("Kwota8")){		
                    kwota8 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota8"), journal);		
                }
                BigDecimal kwota9 = BigDecimal.ZERO;
                if(dok.hasField("Kwota9")){		
                    kwota9 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota9"), journal);		
                }
                BigDecimal kwota10 = BigDecimal.ZERO;
                if(dok.hasField("Kwota10")){		
                    kwota10 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota10"), journal);		
                }
                int param1 = 0;
                if(dok.hasField("Param1")){
                    param1 = dok.getFieldIntegerValue("Param1");		
                }
                int param2 = 0;
                if(dok.hasField("Param2")){
                    param2 = dok.getFieldIntegerValue("Param2");		
                }
                Integer param3 = 0;
                if(dok.hasField("Param3")){
                    param3 = dok.getFieldIntegerValue("Param3");			
                }
                int param4 = 0;
                if(dok.hasField("Param4")){
                    param4 = dok.getFieldIntegerValue("Param4");		
                }
                int param5 = 0;
                if(dok.hasField("Param5") && dok.getFieldObjectValue("Param5") != null){
                    param5 = dok.getFieldIntegerValue("Param5");		
                }
                int param6 = 0;
                if(dok.hasField("Param6") && dok.getFieldObjectValue("Param6") != null){
                    param6 = dok.getFieldIntegerValue("Param6");		
                }
                int eksportFK = 0;
                if(dok.hasField("EksportFK")){
                    eksportFK = dok.getFieldIntegerValue("EksportFK");		
                }
                // KolejnyWDniu defaults to 0 and is bound only on insert; an update never changes
                // it.
                int kolejnyWDniu = 0;
                if(dok.hasField("KolejnyWDniu")){
                    kolejnyWDniu = dok.getFieldIntegerValue("KolejnyWDniu");		
                }
                BigDecimal kwota11 = BigDecimal.ZERO;
                if(dok.hasField("Kwota11") && dok.getFieldObjectValue("Kwota11") != null){						
                    kwota11 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota11"), journal);			
                }
                BigDecimal kwota12 = BigDecimal.ZERO;
                if(dok.hasField("Kwota12") && dok.getFieldObjectValue("Kwota12") != null){								
                    kwota12 = TSqlDataTruncation.checkBigDecimal_15_4(dok.getFieldBigDecimalValue("Kwota12"), journal);		
                }

                // Positional list: each createParam takes the next index from i, so adding or
                // removing a parameter shifts every later position.
                ArrayList parameters = TSqlDbFactory.createEmptyParamList();	
                // Starts at 1 because positional parameters are numbered from one.
                int i=1;
                //UzId
                parameters.add(TSqlDbFactory.createParam(i++,uzId));
                //MagId
                parameters.add(TSqlDbFactory.createParam(i++,magId));
                //Data
                parameters.add(TSqlDbFactory.createParam(i++,data));	
                //KolejnyWDniu
                if (dokId==null){
                    // On update there is no KolejnyWDniu placeholder, so every later parameter on
                    // an update sits one position lower than on an insert.
                    parameters.add(TSqlDbFactory.createParam(i++,kolejnyWDniu));
                }
                //DataDod
                parameters.add(TSqlDbFactory.createParam(i++,dataDod));
                //DataPom
                parameters.add(TSqlDbFactory.createParam(i++,dataPom));
                //NrDok
                parameters.add(TSqlDbFactory.createParam(i++,nrDokTekst));
                //TypDok
                parameters.add(TSqlDbFactory.createParam(i++,typDok));
                //Aktywny	
                parameters.add(TSqlDbFactory.createParam(i++,aktywny));
                //Opcja1
                parameters.add(TSqlDbFactory.createParam(i++,opcja1));
                //Opcja2
                parameters.add(TSqlDbFactory.createParam(i++,opcja2));
                //Opcja3
                parameters.add(TSqlDbFactory.createParam(i++,opcja3));
                //Opcja4
                parameters.add(TSqlDbFactory.createParam(i++,opcja4));	
                //Opcja5
                boolean isOpcja5678 = Pcm72Dok.isFieldOpcja5678();
                if (isOpcja5678) {
                    parameters.add(TSqlDbFactory.createParam(i++,opcja5));	
                    //Opcja6
                    parameters.add(TSqlDbFactory.createParam(i++,opcja6));	
                    //Opcja7
                    parameters.add(TSqlDbFactory.createParam(i++,opcja7));	
                    //Opcja8
                    parameters.add(TSqlDbFactory.createParam(i++,opcja8));	
                }
                //CenyZakBrutto
                parameters.add(TSqlDbFactory.createParam(i++,cenyZakBrutto));
                //CenySpBrutto	
                parameters.add(TSqlDbFactory.createParam(i++,cenySpBrutto));
                //FormaPlat
                parameters.add(TSqlDbFactory.createParam(i++,formaPlat));
                //TerminPlat
                parameters.add(TSqlDbFactory.createParam(i++,terminPlat));
                //PoziomCen
                parameters.add(TSqlDbFactory.createParam(i++,poziomCen));
                //RabatProc
                parameters.add(TSqlDbFactory.createParam(i++,rabatProc));	
                //Netto
                parameters.add(TSqlDbFactory.createParam(i++,netto));	
                //Podatek	
                parameters.add(TSqlDbFactory.createParam(i++,podatek));	
                //NettoUslugi
                parameters.add(TSqlDbFactory.createParam(i++,nettoUslugi));	
                //PodatekUslugi	
                parameters.add(TSqlDbFactory.createParam(i++,podatekUslugi));	
                //NettoDet	
                parameters.add(TSqlDbFactory.createParam(i++,nettoDet));	
                //PodatekDet	
                parameters.add(TSqlDbFactory.createParam(i++,podatekDet));	
                //NettoDetUslugi
                parameters.add(TSqlDbFactory.createParam(i++,nettoDetUslugi));	
                //PodatekDetUslugi	
                parameters.add(TSqlDbFactory.createParam(i++,podatekDetUslugi));
                //NettoMag	
                parameters.add(TSqlDbFactory.createParam(i++,nettoMag));		
                //PodatekMag		
                parameters.add(TSqlDbFactory.createParam(i++,podatekMag));	
                //NettoMagUslugi	
                parameters.add(TSqlDbFactory.createParam(i++,nettoMagUslugi));	
                //PodatekMagUslugi
                parameters.add(TSqlDbFactory.createParam(i++,podatekMagUslugi));	
                //Razem
                parameters.add(TSqlDbFactory.createParam(i++,razem));	
                //DoZaplaty	
                parameters.add(TSqlDbFactory.createParam(i++,doZaplaty));	
                //Zaplacono
                parameters.add(TSqlDbFactory.createParam(i++,zaplacono));
                //Kwota1	
                parameters.add(TSqlDbFactory.createParam(i++,kwota1));	
                //Kwota2	
                parameters.add(TSqlDbFactory.createParam(i++,kwota2));	
                //Kwota3	
                parameters.add(TSqlDbFactory.createParam(i++,kwota3));	
                //Kwota4	
                parameters.add(TSqlDbFactory.createParam(i++,kwota4));	
                //Kwota5	
                parameters.add(TSqlDbFactory.createParam(i++,kwota5));	
                //Kwota6	
                parameters.add(TSqlDbFactory.createParam(i++,kwota6));	
                //Kwota7	
                parameters.add(TSqlDbFactory.createParam(i++,kwota7));	
                //Kwota8	
                parameters.add(TSqlDbFactory.createParam(i++,kwota8));	
                //Kwota9	
                parameters.add(TSqlDbFactory.createParam(i++,kwota9));	
                //Kwota10	
                parameters.add(TSqlDbFactory.createParam(i++,kwota10));
                //Param1
                parameters.add(TSqlDbFactory.createParam(i++,param1));	
                //Param2
                parameters.add(TSqlDbFactory.createParam(i++,param2));	
                //Param3
                parameters.add(TSqlDbFactory.createParam(i++,param3));	
                //Param4
                parameters.add(TSqlDbFactory.createParam(i++,param4));			
                //EksportFK
                parameters.add(TSqlDbFactory.createParam(i++,eksportFK));	
                //Kwota11
                parameters.add(TSqlDbFactory.createParam(i++,kwota11));
                //Kwota12
                parameters.add(TSqlDbFactory.createParam(i++,kwota12));
                //Param5
                parameters.add(TSqlDbFactory.createParam(i++, param5));
                //Param6
                parameters.add(TSqlDbFactory.createParam(i++, param6));
                // On update the key goes last, matching the trailing Where DokId=?; for example,
                // without Opcja5 to Opcja8 it lands at index 53.
                if (dokId!=null) {
                    // dokid
                    parameters.add(TSqlDbFactory.createParam(i++,dokId));
                }
                // The SQL is built only here, with the same dokId and flag used for binding, so
                // the placeholder count and parameter count agree (53 or 57).
                return TSqlDbFactory.write(resource, saveOrUpdateDok(dokId, isOpcja5678),parameters,description,release);
	}
        
        /**
         * Returns the active type-20 document for the till and day, creating it if none exists,
         * merged with a "towary" table holding its PozDok rows. SQL and Udr errors are wrapped in
         * EPcmSalesImport, and the resource is released in finally only when closeConnection is
         * true.
         */
        public static UdrStruct createDocSalesImport(int kasaId, IDateTime time, ISqlDbResource resource,
			String description,boolean closeConnection, IEventJournal journal)
					throws EPcmSalesImport {
                
            try {
                // Passes true for onlyActive; inactive documents of the same day are not found, so
                // a new one may be created.
                UdrStruct dok = selectDok(20, kasaId, time, true, resource, description, journal);

                TBaseUdrTable pozDokTable = new TBaseUdrTable(FieldType.STRUCT);
                // Reads the positions on the same, still open, resource by the dokid of the found
                // or created document.
                UdrClosableIterator iter = TPcmPozDok.readPozDok(dok.getFieldIntegerValue("dokid").intValue(),
                        resource, false);
                while(iter.next()) { 
                    pozDokTable.addElement(iter.getCurrentValue());
                } 
                // The iterator is closed once all its rows have been copied into the table.
                iter.close();

                TBasicUdrStruct additionalStruct = new TBasicUdrStruct();
                additionalStruct.addTableValue("towary", pozDokTable);

                // Combines the document fields with the extra table into a single struct for the
                // caller.
                return UdrFactory.combineUdrStruct(dok, additionalStruct);
            } catch (ESqlDbException e) {
                throw new EPcmSalesImport(e.getMessage(), e);
            }  catch(UdrException e) {
                throw new EPcmSalesImport(e.getMessage(), e);
            } finally {
                if (closeConnection)
                   resource.release();
            }
        }
        
	/**
	 * Returns the active type-52 document for the till and day, creating it if needed, combined
	 * with three tables: "koszyki" from TekstDok entries, "stawkiVat" from TPcmRozbicieDok when
	 * rozbicie is true, and "waluty" from TPcmDokWaluta. Errors are wrapped in EPcmFiscalImport.
	 */
	public static UdrStruct createDocFiscalImport(int kasaId, IDateTime time, boolean rozbicie, 
			ISqlDbResource resource,String description,boolean closeConnection, IEventJournal journal)
					throws EPcmFiscalImport {

            try {
                UdrStruct dok = selectDok(52, kasaId, time, true, resource, description, journal);
                int dokId = dok.getFieldIntegerValue("dokid");

                TBaseUdrTable koszykiTable = new TBaseUdrTable(FieldType.STRUCT);
                // Probes the 24 codes 40 to 63 in turn. Each entry found is stored with godzina
                // reduced by 40, so the entry under 47 is stored with godzina 7; codes that have
                // no entry are skipped.
                for(int godzina=40;godzina<40+24;++godzina)
                {
                    UdrStruct td = TPcmTekstDok.readTextDok(dokId, godzina, resource, false);
                    if(td != null) {
                        TBasicUdrStruct bs = new TBasicUdrStruct();
                        bs.addStringValue("tekst", td.getFieldStringValue("tekst"));
                        bs.addIntegerValue("godzina", godzina-40);
                        koszykiTable.addElement(bs);
                    }
                }

                // Starts as an empty table so the "stawkiVat" key is present even when rozbicie is
                // false.
                UdrTable stawkiVatTable = new TBaseUdrTable(FieldType.STRUCT);
                if(rozbicie) {
                    stawkiVatTable = TPcmRozbicieDok.selectRozbicieDoc(dokId, resource, false);
                }

                 TBaseUdrTable dokWalutaTable = new TBaseUdrTable(FieldType.STRUCT);
                // Every currency row of the document is copied, then the iterator is closed.
                UdrClosableIterator iter = TPcmDokWaluta.readDokWalutaAll(dokId, resource, false);
                while(iter.next()) { 
                    dokWalutaTable.addElement(iter.getCurrentValue());
                } 
                iter.close();

                TBasicUdrStruct additionalStruct = new TBasicUdrStruct();
                additionalStruct.addTableValue("koszyki", koszykiTable);
                additionalStruct.addTableValue("stawkiVat", stawkiVatTable);
                additionalStruct.addTableValue("waluty", dokWalutaTable);

                return UdrFactory.combineUdrStruct(dok, additionalStruct);
            } catch (ESqlDbException e) {
                throw new EPcmFiscalImport(e.getMessage(), e);
            }  catch(UdrException e) {
                throw new EPcmFiscalImport(e.getMessage(), e);
            } finally {
                if (closeConnection)
                   resource.release();
            }
	}
	
        /** Znajduje minimalną datę sprzedaży wśrod dokumentów znajdujących się w tabeli Dok,
         * których data zmiany jest rowna >= minDZmiana
         * @param minDZmiana - dolna granica daty zmiany
         */
        public static IDateTime getDokMinDataByZmiana(IDateTime minDZmiana, ISqlDbResource resource,boolean closeConnection)
                throws ESqlDbException, UdrException 
        {
            // MIN over no matching rows gives a null MinDate, which the method maps to a null
            // result, the same as a missing row.
            String sql = "SELECT MIN(Data) AS MinDate FROM Dok WHERE Zmiana >= :zmiana";
            ArrayList pL = new ArrayList();

            pL.add(TSqlDbNamedFactory.createParam("zmiana", minDZmiana));
            UdrStruct dok = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, pL, null, closeConnection);
            if(dok == null) 
                return null;
            
            Date minDate = dok.getFieldDateValue("MinDate");
            if(minDate == null)
                return null;

            return TDateTimeFactory.createDateTime(minDate);
        }
	
	/**
	 * Collects the documents joined to DokKasa that have the given date, type and till, optionally
	 * only active ones. With none it creates one, with more than one it throws, and with exactly
	 * one it returns that one. A document found here has 60 fields, while a newly created one is
	 * read back with Zmiana and has 61.
	 */
	private static UdrStruct selectDok(int typDok, int kasaId, IDateTime time, boolean onlyActive, ISqlDbResource resource,
            String description, IEventJournal journal) throws ESqlDbException, UdrException
	{
            // The type and till are named parameters; only the Aktywny condition is added as
            // literal text.
            String sql = "SELECT * from dok D join dokkasa K ON (K.dokid=D.dokid) WHERE D.data = :data AND  D.typDok = "+
                    ":typdok AND kasaid = :kasaid";
            if(onlyActive)
                sql += " AND D.Aktywny = 1";

            ArrayList pL = TSqlDbNamedFactory.createEmptyParamList();
            pL.add(TSqlDbNamedFactory.createParam("data", time));
            pL.add(TSqlDbNamedFactory.createParam("typdok", typDok));
            pL.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));

            // Passes false so the resource stays open for the create path below.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, pL, new TDokUdrRowConverter(false), false);

            int cnt = 0;
            UdrStruct dok = null;
            // Walks all rows to count them; dok ends up as the last row seen, which is the only
            // row when exactly one matches.
            while(iter.next())
            {
                dok = iter.getCurrentValue();
                ++cnt;
            }
            iter.close();

            // Create path: reads the till record, formats a new document number, computes
            // KolejnyWDniu, writes the Dok row, links it in DokKasa, then reads it back with
            // readDokRecordByDokId.
            if(cnt == 0)
            {
                //dodanie dokumentu
                UdrStruct posPremiumKasa = TPcmKasa.readPosPremiumById(kasaId, resource, false);
                // Throws when TPcmKasa.readPosPremiumById finds no till with that id, before
                // anything is written.
                if(posPremiumKasa == null)
                        throw new ESqlDbException("Brak aktywnej kasy pos premium o identyfikatorze " + kasaId);
                // The number uses the till's magid, Numer and stanowisko with 0 for the fiscal
                // type, and takes its counters from TPcmNumDok for this type and MagId.
                String nrDok = getNrDokUpdateCounter(resource, typDok, posPremiumKasa.getFieldIntegerValue("magid"), time, posPremiumKasa.getFieldIntegerValue("Numer"), posPremiumKasa.getFieldStringValue("stanowisko"), 0);
                TBasicUdrStruct dokStruct = new TBasicUdrStruct();

                //KolejnyWDniu
                dokStruct.addIntegerValue("KolejnyWDniu", TPcmDok.nowyKolejnyWDniu(time, resource, false));
                //Data
                dokStruct.addDateValue("Data",time.getTime());	
                //DataDod
                dokStruct.addDateValue("DataDod",time.getTime());
                //DataPom
                dokStruct.addDateValue("DataPom",time.getTime());

                dokStruct.addIntegerValue("TypDok", typDok);
                dokStruct.addIntegerValue("magid", posPremiumKasa.getFieldIntegerValue("magid"));
                // The user id comes from TPcmUzytkownik.minUzid.
                dokStruct.addIntegerValue("uzid", TPcmUzytkownik.minUzid(resource, false));

                // The insert result is used as the new DokId for the DokKasa link and the
                // read-back.
                int dokId = writeDok(dokStruct, nrDok, resource, description, false, journal);
                TPcmDokKasa.writeDokKasa(kasaId, dokId, resource, false);
                dok =  readDokRecordByDokId(dokId, resource, false);
            }
            else if(cnt > 1)
            {
                    throw new ESqlDbException("W bazie jest więcej niż jeden dokument typu "+typDok+" wystawiony w dniu "+
                            time.toStringFormatted("dd.MM.yyyy"));
            }

            return dok;
	}

        /**
         * Reads the format text and the two counters for the type and MagId from TPcmNumDok, puts
         * them into the formatter data together with the date, till number, stanowisko and
         * typFiskalny, and returns the formatted number.
         */
        private static String getNrDokUpdateCounter(ISqlDbResource resource, int typDok, int magId, IDateTime date, int kasaNumer, String kasaStanowisko, int typFiskalny) throws ESqlDbException, UdrException
        {
            UdrStruct fsc = TPcmNumDok.readFormatAndCounter(resource, typDok, magId, true, false);
            IDocumentNumberFormatData dnd = TDocumentNumberFormatter.createDocumentFormatData();
            dnd.setDocumentCounter(fsc.getFieldIntegerValue("counter"));
            dnd.setDocumentCounterByMag(fsc.getFieldIntegerValue("countermag"));
            dnd.setDocumentDate(date);
            dnd.setPosNumber(kasaNumer);
            dnd.setComment(kasaStanowisko);
            dnd.setReceiptSystemNumber(typFiskalny);

            return TDocumentNumberFormatter.createDocumentNumber(fsc.getFieldStringValue("format"), dnd);
        }

        /**
         * Reads the Partia row for a document and a Kolejnosc, and returns the five values decoded
         * from its Cecha1 column, or null when no row matches.
         */
        public static UdrStruct readPartiePaliwa(ISqlDbResource resource, int dokId, int kolejnosc, boolean closeConnection)
                throws ESqlDbException {

            String sql = "select * from Partia where DokId = :dDokId and Kolejnosc = :dKolejnosc";
            ArrayList pL = TSqlDbNamedFactory.createEmptyParamList();
            pL.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            pL.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

            return TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, pL, new TReadPartiaPaliwaUdrConverter(), closeConnection);
        }

    /**
     * Converts a Partia row into five named fields by parsing Cecha1 with the same rules as
     * odkodujPartiePaliwa; the output map lists those five fields at positions 0 to 4.
     */
    private static class TReadPartiaPaliwaUdrConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) {
                UdrColumnMap map = UdrFactory.createColumnMap();
                map.put("NrDystrybutora", new TUdrColumnMapItem(0, FieldType.STRING));
                map.put("KodZbiornika", new TUdrColumnMapItem(1, FieldType.STRING));
                map.put("KodWeza", new TUdrColumnMapItem(2, FieldType.STRING));
                map.put("SprzedazPozaDystrybutorem", new TUdrColumnMapItem(3, FieldType.BOOLEAN));
                map.put("AutoryzacjaDystrybutora", new TUdrColumnMapItem(4, FieldType.BOOLEAN));
                
                return map;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row)
                        throws UdrException {
                // Defaults apply when Cecha1 is null or a prefix is missing: empty strings for the
                // three texts and false for the two flags.
                Object[] ret = new Object[5];
                ret[0] = "";
                ret[1] = "";
                ret[2] = "";
                ret[3] = new Boolean(false);
                ret[4] = new Boolean(false);
                
                // The source column map resolves Cecha1 even though it is not among the output
                // fields, since convertRow works on the raw selected row.
                String cecha1 = (String)row[map.get("Cecha1").getColumnNumber()];
                if(cecha1 != null)
                {                    
                    // Segments are split on ';'. Prefix letters match regardless of case, and a
                    // later segment with the same prefix overwrites an earlier one;
                    // "D3;Z12;W1;M1;A0" gives "3", "12", "1", true, false.
                    String[] values = cecha1.split("[;]");
                    for(int i=0; i<values.length; ++i)
                    {
                        if(values[i].toUpperCase().startsWith("D"))
                        {
                            ret[0] = values[i].substring(1);
                        }
                        if(values[i].toUpperCase().startsWith("Z"))
                        {
                            ret[1] = values[i].substring(1);
                        }
                        if(values[i].toUpperCase().startsWith("W"))
                        {
                            ret[2] = values[i].substring(1);
                        }
                        if(values[i].toUpperCase().startsWith("M"))
                        {
                            // Only the exact text "1" after the prefix gives true; "0", "01" or an
                            // empty value give false.
                            ret[3] = values[i].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false);
                        }
                        if(values[i].toUpperCase().startsWith("A"))
                        {
                            ret[4] = values[i].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false);
                        }
                    }
                }
                
                return ret;
        }
    }

    /**
     * Builds the string that the Partia decoders parse: D, Z and W followed by the texts, then M
     * and A followed by 1 or 0, joined with ';'. For example ("3","12","1",true,false) gives
     * "D3;Z12;W1;M1;A0". A text containing ';' would split into extra segments when decoded, and a
     * null text is written as "null" by string concatenation.
     */
    public static String zakodujPartiePaliwa(	String nrDystrybutora,
                                                String kodZbiornika,
                                                String kodWeza,
                                                boolean sprzedazPozaDystrybutorem,
                                                boolean autoryzacjaDystrybutora) {
            
        String ret = "D" + nrDystrybutora + ";";
        ret += "Z" + kodZbiornika + ";";
        ret += "W" + kodWeza + ";";
        ret += "M" + (sprzedazPozaDystrybutorem ? "1" : "0") + ";";
        ret += "A" + (autoryzacjaDystrybutora ? "1" : "0");
        
        return ret;
    }
    
    /**
     * Zwraca wektor wartości:
     * 1. Wartosc Nr Dystrybutora-
     * 2. Wartosc Kod Zbiornika-
     * 3. Wartosc Kod Weza-
     * 4. Sprzedaz poza dystrybutorem-
     * 5. Autoryzacja dystrybutora-
     * @param cecha
     * @return
     */
    public static Object[] odkodujPartiePaliwa(String cecha) {
        
        // Same defaults as the converter: three empty strings and two false flags, kept whenever
        // cecha is null or lacks a prefix.
        Object[] ret = new Object[5];
        ret[0] = "";
        ret[1] = "";
        ret[2] = "";
        ret[3] = new Boolean(false);
        ret[4] = new Boolean(false);
        
        if(cecha != null)
        {
            // The parsing matches TReadPartiaPaliwaUdrConverter.convertRow step by step, so a
            // change to the format has to be made in both places.
            String[] values = cecha.split("[;]");
            for(int i=0; i<values.length; ++i)
            {
                if(values[i].toUpperCase().startsWith("D"))
                {
                    ret[0] = values[i].substring(1);
                }
                if(values[i].toUpperCase().startsWith("Z"))
                {
                    ret[1] = values[i].substring(1);
                }
                if(values[i].toUpperCase().startsWith("W"))
                {
                    ret[2] = values[i].substring(1);
                }
                if(values[i].toUpperCase().startsWith("M"))
                {
                    ret[3] = values[i].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false);
                }
                if(values[i].toUpperCase().startsWith("A"))
                {
                    ret[4] = values[i].substring(1).compareTo("1") == 0 ? new Boolean(true) : new Boolean(false);
                }
            }
        }
        
        return ret;

    }
	
	/**
	 * Returns the NrDok of the row with the highest DokId of the type. When the type has no rows,
	 * MAX yields null, no row matches, and the method returns null.
	 */
	public static String getLastNrDokForTypDok(int typDok, ISqlDbResource resource, boolean closeConnection) throws ESqlDbException, UdrException
	{
            String sql = "SELECT NrDok FROM Dok WHERE DokId=(SELECT MAX(DokId) FROM Dok WHERE TypDok=:typDok)";
            ArrayList pl = TSqlDbNamedFactory.createEmptyParamList();
            pl.add(TSqlDbNamedFactory.createParam("typDok", typDok));
            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql,
				pl, null, closeConnection);

            if(res == null)
                return null;
            return res.getFieldStringValue("NrDok");
	}

        /**
         * Iterates over DokId and Zmiana of documents changed after date that belong, through
         * DokKontr, to a contractor that is a Sklep with the given NrSklepu. Each entry of TypDoc
         * adds its own "and TypDok =" condition. The start date bound and the magCheck filter on
         * Sklep.rola are added only in the cases shown.
         */
        public static UdrClosableIterator readDokByZmianaAndShopNumber(ISqlDbResource resource, int NrSklepu, int[] TypDoc,IDateTime date, IDateTime startWymianyDanych, Pcm72Sklep.MagazynCentralnyCheck magCheck, boolean closeConnection) throws ESqlDbException {
            ArrayList p=TSqlDbNamedFactory.createEmptyParamList();
            p.add(TSqlDbNamedFactory.createParam("odDaty",date));
            p.add(TSqlDbNamedFactory.createParam("NrSklepu",NrSklepu));
            
            StringBuffer sql = new StringBuffer("Select DokId, Zmiana From Dok ");
            sql.append(" Where Zmiana > :odDaty ");
            // The parameter names are numbered (TypDok0, TypDok1 and so on) so that each array
            // entry binds to its own placeholder.
            for(int i=0;i<TypDoc.length;i++){
                sql.append(" and TypDok = :TypDok"+i);
                p.add(TSqlDbNamedFactory.createParam("TypDok"+i,TypDoc[i]));
            }
            sql.append(" and " );
            sql.append(" dokId in (select DokId from DokKontr where KontrId in ( ");
            sql.append(" select SklepId from Sklep where NrSklepu = :NrSklepu))");
            String rolaOperator = null;
            // Requires a non-null start earlier than date and a first type of 6 or 49; TypDoc[0]
            // is evaluated only when the first two tests pass, so TypDoc must have an entry in
            // that case.
            if(startWymianyDanych!=null && date.compareTo(startWymianyDanych) > 0 && (TypDoc[0] == 6 || TypDoc[0] == 49)){
                try {
                    p.add(TSqlDbNamedFactory.createParam("StartPierwszejWymianyDanych",startWymianyDanych.asDateOnly()));
                    sql.append(" AND dok.Data >=:StartPierwszejWymianyDanych ");
                } catch (EInvalidDateTimeException e) {
                    e.printStackTrace();
                }
            }
            // DIFFERENT limits results to MagIds of Sklep rows whose rola is not 2, ONLY to those
            // whose rola is 2, and any other value adds no MagId filter.
            if(magCheck == Pcm72Sklep.MagazynCentralnyCheck.DIFFERENT)
                rolaOperator = "<>2";
            else if(magCheck == Pcm72Sklep.MagazynCentralnyCheck.ONLY)
                rolaOperator = "=2";
            
            if(rolaOperator != null){
                sql.append(" and magid in ");
                sql.append("(select magid from Sklep where rola"+rolaOperator+") ");
            }
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,sql.toString(),p,new TDokIdUdrRowConverter(),
                            closeConnection);
    }

    /**
     * Iterates over DokId and Zmiana of documents changed after zmiana, optionally limited to one
     * MagId when magId is positive. If any requested type is 9, only type-9 documents are
     * returned, and then only those without a TekstDok row having Znaczenie 119 and Tekst '0'.
     * Otherwise the requested types are combined with OR.
     */
    public static UdrClosableIterator readDokIdByZmiana(ISqlDbResource resource, int magId, int[] typdoc, IDateTime zmiana, IDateTime startWymianyDanych, boolean closeConnection) throws ESqlDbException {
            ArrayList p=TSqlDbNamedFactory.createEmptyParamList();

            p.add(TSqlDbNamedFactory.createParam("odDaty", zmiana));

            boolean bTypDoc9 = false;
            // Scans the whole array, so a 9 in any position switches to the type-9 query and the
            // other types are ignored.
            for(int i=0; i<typdoc.length; i++)
            {
                if(typdoc[i] == 9)
                    bTypDoc9 = true;
            }
            StringBuilder sql = new StringBuilder();
            if(bTypDoc9)
            {
                // The LEFT JOIN yields one result row for each matching TekstDok row, and a single
                // row when the document has none.
                sql.append("SELECT Dok.dokId, Zmiana FROM Dok ");
                sql.append("LEFT JOIN TekstDok on (Dok.DokId = TekstDok.DokId) ");
                sql.append("WHERE Zmiana > :odDaty ");

                if(magId > 0)
                {
                    sql.append("AND Dok.MagId =:MagId ");
                    p.add(TSqlDbNamedFactory.createParam("MagId", magId));
                }

                sql.append(" and ( Dok.TypDok = 9 ");
                sql.append(" ) and (not  exists (select * from TekstDok where Znaczenie=119 and Tekst='0' and TekstDok.DokId = Dok.DokId)) ");
            }
            else
            {
                sql.append("SELECT DokId,Zmiana FROM Dok ");
                sql.append("WHERE ");
                boolean needAND = true;
                sql.append(" Zmiana > :odDaty ");  //присутствует всегда

                if(magId > 0)
                {
                    sql.append(" AND MagId =:MagId ");
                    p.add(TSqlDbNamedFactory.createParam("MagId", magId));
                    needAND = true;
                }
                // With an empty or null array no type condition is added, and every document
                // changed after zmiana (within the MagId filter) is returned.
                if((typdoc != null) && (typdoc.length > 0))
                {
                    if(needAND) 
                        sql.append(" AND ");
                    // Builds "( TypDok = :TypDok0 OR TypDok = :TypDok1 ... )"; for example {2,3,6}
                    // gives three alternatives in one parenthesised group.
                    for(int i=0;i<typdoc.length;i++)
                    {
                        if(i == 0)
                        {
                            sql.append(" ( ");
                        }
                        if(i > 0)
                        {
                            sql.append(" OR ");
                        }
                        sql.append("TypDok = :TypDok"+i);
                        p.add(TSqlDbNamedFactory.createParam("TypDok"+i,typdoc[i]));
                    }
                    sql.append(" ) ");
                    //проверим, есть ли такой "комплект"
                    if(startWymianyDanych!=null && zmiana.compareTo(startWymianyDanych) > 0 && 
                            (typdoc[0] == 16 || typdoc[0] == 4 || 
                                    ( typdoc.length == 3 && (typdoc[0] == 2 && typdoc[1] == 3 && typdoc[2] == 6))))
                    {
                        try 
                        {
                            p.add(TSqlDbNamedFactory.createParam("StartPierwszejWymianyDanych",startWymianyDanych.asDateOnly()));
                            sql.append(" AND dok.Data >=:StartPierwszejWymianyDanych ");
                        } 
                        catch (EInvalidDateTimeException e) 
                        {
                            // If the conversion fails, the stack trace is printed and the query
                            // runs without the Data bound.
                            e.printStackTrace();
                        }
                    }
                }
	    }
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource,sql.toString(),p,new TDokIdUdrRowConverter(), closeConnection);
    }
    
    /**
     * Returns the Zmiana of one document as an IDateTime, or null when no row has that DokId.
     */
    public static IDateTime readZmianaTimeByDokId(ISqlDbResource resource, int dokId, boolean closeConnection) throws ESqlDbException, UdrException {
            ArrayList p=TSqlDbNamedFactory.createEmptyParamList();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT DokId,Zmiana FROM Dok ");
            sql.append("WHERE DokId =:DokId ");

            p.add(TSqlDbNamedFactory.createParam("DokId", dokId));
            // Reuses the DokId and Zmiana converter, so the date is read from the field named
            // Zmiana.
            UdrStruct ds = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,sql.toString(),p,new TDokIdUdrRowConverter(), closeConnection);
            if(ds == null)
                return null;
            Date date = ds.getFieldDateValue("Zmiana");
            return TDateTimeFactory.createDateTime(date);
    }


    /**
     * Counts type-21 documents whose Data falls between 00:00:00 and 23:59:59 of the given day.
     * The bounds are set on copies made by duplicate, so the caller's date object is not changed.
     */
    public static int getParCountByDay(ISqlDbResource resource, IDateTime date, 
            boolean closeConnection) throws ESqlDbException, UdrException 
    {
        IDateTime dateOd = date.duplicate();
        IDateTime dateDo = date.duplicate();
        try 
        {
            // If setting a time fails, the stack trace is printed and that bound keeps the
            // original time of date.
            dateOd.setTime(0, 0, 0);
            dateDo.setTime(23, 59, 59);
        } 
        catch (EInvalidDateTimeException e) 
        {
            e.printStackTrace();
        }

        String sql = " SELECT Count(*) AS DocCount FROM Dok WHERE Dok.TypDok = 21 AND (Dok.Data >= :dataOd AND Dok.Data <= :dataDo)";

        ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
        p.add(TSqlDbNamedFactory.createParam("dataOd", dateOd));
        p.add(TSqlDbNamedFactory.createParam("dataDo", dateDo));

        // A COUNT query always returns one row, so the non-OrNull reader is used and the field can
        // be read directly.
        UdrStruct rec = TSqlDbNamedFactory.readStructWithRowConv(resource, sql, p,null,"", closeConnection);

        return rec.getFieldIntegerValue("DocCount");
    }


    /**
     * Returns one struct per type-21 document of the day, with its totals, the Kasa Numer, the
     * user's NrKasjera and a PozycjePar table holding one entry per PozDok row. The LEFT JOINs
     * keep a document even when it has no till, user or position link.
     */
    public static UdrClosableIterator getParIterByDay(
            ISqlDbResource resource, IDateTime date,
            boolean closeConnection) throws ESqlDbException 
    {
        IDateTime dateOd = date.duplicate();
        IDateTime dateDo = date.duplicate();
        try 
        {
            dateOd.setTime(0, 0, 0);
            dateDo.setTime(23, 59, 59);
        } 
        catch (EInvalidDateTimeException e) 
        {
            e.printStackTrace();
        }

        String sql = "SELECT d.DokId AS DokId, d.NrDok AS NrDok, d.Razem AS Razem, d.Kwota3 AS RabatBrutto, ";
        sql += "d.Kwota4 AS KwotaCzek, d.Kwota5 AS KwotaKarta, d.Kwota6 AS KwotaBon, d.Kwota7 AS KwotaEuroWPLN, ";
        sql += "d.Kwota10 AS KwotaInna, d.Kwota11 AS KwotaPrzelew, d.Zmiana AS Zmiana, k.Numer AS NumerKasy, ";
        sql += "u.NrKasjera AS NumerKasjera, pd.TowId AS TowId, pd.Stawka AS PozycjaStawka, ";
        sql += "pd.IloscPlus AS PozycjaIlosc, pd.CenaMag AS PozycjaCenaMag, pd.CenaPoRab AS PozycjaCenaSprzNetto ";
        sql += "FROM Dok d LEFT JOIN DokKasa dk ON (d.DokId = dk.DokId) LEFT JOIN Kasa k ON (dk.KasaId = k.KasaId) ";
        sql += "LEFT JOIN Uzytkownik u ON (d.UzId = u.UzId) LEFT JOIN PozDok pd ON (d.DokId = pd.DokId) ";
        // ORDER BY DokId keeps each document's rows consecutive, which the vertical converter
        // relies on to group them.
        sql += "WHERE d.TypDok = 21 AND (d.Data >= :dataOd AND d.Data <= :dataDo) ORDER BY DokId";

        ArrayList w = TSqlDbNamedFactory.createEmptyParamList();
        w.add(TSqlDbNamedFactory.createParam("dataOd", dateOd));
        w.add(TSqlDbNamedFactory.createParam("dataDo", dateDo));

        // The vertical converter folds each run of rows with the same DokId into one struct.
        return TSqlDbNamedFactory.readIteratorWithVertConv(resource,sql,w,new TParByDayVerticalConferter(),
                        closeConnection);
    }

    /**
     * Iterates over the dokid values of one type in ascending order, optionally for one user and
     * only above odDokId. Passing the last id seen as odDokId continues from where a previous pass
     * stopped; for example, 100 yields 101 and higher.
     */
    public static UdrClosableIterator readDokidIterator(int typDok, Integer uzId, Integer odDokId,
            ISqlDbResource resource, boolean closeConnection) throws ESqlDbException
    {
        ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
        p.add(TSqlDbNamedFactory.createParam("typdok", typDok));
        String sql = "SELECT dokid FROM Dok WHERE typdok = :typdok";
        if(uzId != null)
        {
            sql += " AND uzid = :uzid";
            p.add(TSqlDbNamedFactory.createParam("uzid", uzId));
        }
        if(odDokId != null)
        {
            sql += " AND dokid > :dokid";
            p.add(TSqlDbNamedFactory.createParam("dokid", odDokId));
        }
        sql += " ORDER BY dokid";
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, p,
                TSqlDbNamedFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeConnection);
    }

	/**
	 * Maps a row to two output fields: DokId as an integer at index 0 and Zmiana as a date at
	 * index 1.
	 */
	private static class TDokIdUdrRowConverter implements UdrRowConverter {
		
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) {
			UdrColumnMap map=UdrFactory.createColumnMap();
			
			map.put("DokId",new TUdrColumnMapItem(0,FieldType.INTEGER));
			map.put("Zmiana",new TUdrColumnMapItem(1,FieldType.DATE));
			
			return map;
		}

		public Object[] convertRow(UdrColumnMap map, Object[] row)
			throws UdrException {
				Object[] ret = new Object[2];
				// The id goes through UdrFactory.getKeyIdAsInt, while Zmiana is copied as read.
				ret[0]=UdrFactory.getKeyIdAsInt(row[map.get("dokid").getColumnNumber()]);
				ret[1]=row[map.get("Zmiana").getColumnNumber()];

				return ret;
		}
	}
        
        /**
         * Turns the count from selectIfAllProductsInPos into one boolean AllProductInPos field.
         */
        private static class IfAllProductsInPosConverter implements UdrRowConverter 
        {  	
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) 
                {
                    UdrColumnMap map = UdrFactory.createColumnMap();

                    map.put("AllProductInPos",new TUdrColumnMapItem(0,FieldType.BOOLEAN));

                    return map;
		}
		
		public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException 
                {
                    Object[] ret = new Object[1];
                    
                    // The flag is true when the count is zero or less; for example, a count of 2
                    // (two assortments not assigned to the till) gives false.
                    ret[0] = UdrFactory.getValueAsInteger(row[map.get("AllProductInPos").getColumnNumber()]).intValue()<=0;
                    return ret;
                }
      }
        /**
         * Maps a full Dok row to 60 output fields, or 61 when withZmianaField adds Zmiana at index
         * 60. Each index in convertColumnMap must equal the slot that convertRow fills, so adding
         * a column means changing both methods and the array size.
         */
        private static class TDokUdrRowConverter implements UdrRowConverter {

        /**
         * Fixed at construction: true in readDokRecordByDokId, and false in readDokRecordByNrDok
         * and the private selectDok.
         */
        private boolean withZmianaField;

        TDokUdrRowConverter(boolean withZmianaField) {
            this.withZmianaField = withZmianaField;
        }

        public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) {
            UdrColumnMap map = UdrFactory.createColumnMap();

            map.put("DokId", new TUdrColumnMapItem(0, FieldType.INTEGER));
            map.put("UzId", new TUdrColumnMapItem(1, FieldType.INTEGER));
            map.put("MagId", new TUdrColumnMapItem(2, FieldType.INTEGER));
            map.put("Data", new TUdrColumnMapItem(3, FieldType.DATE));
            map.put("DataDod", new TUdrColumnMapItem(4, FieldType.DATE));
            map.put("DataPom", new TUdrColumnMapItem(5, FieldType.DATE));
            map.put("NrDok", new TUdrColumnMapItem(6, FieldType.STRING));
            map.put("TypDok", new TUdrColumnMapItem(7, FieldType.INTEGER));
            map.put("Aktywny", new TUdrColumnMapItem(8, FieldType.INTEGER));
            map.put("Opcja1", new TUdrColumnMapItem(9, FieldType.INTEGER));
            map.put("Opcja2", new TUdrColumnMapItem(10, FieldType.INTEGER));
            map.put("Opcja3", new TUdrColumnMapItem(11, FieldType.INTEGER));
            map.put("Opcja4", new TUdrColumnMapItem(12, FieldType.INTEGER));
            map.put("CenyZakBrutto", new TUdrColumnMapItem(13, FieldType.INTEGER));
            map.put("CenySpBrutto", new TUdrColumnMapItem(14, FieldType.INTEGER));
            map.put("FormaPlat", new TUdrColumnMapItem(15, FieldType.INTEGER));
            map.put("TerminPlat", new TUdrColumnMapItem(16, FieldType.INTEGER));
            map.put("PoziomCen", new TUdrColumnMapItem(17, FieldType.INTEGER));
            map.put("RabatProc", new TUdrColumnMapItem(18, FieldType.BIGDECIMAL));
            map.put("Netto", new TUdrColumnMapItem(19, FieldType.BIGDECIMAL));
            map.put("Podatek", new TUdrColumnMapItem(20, FieldType.BIGDECIMAL));
            map.put("NettoUslugi", new TUdrColumnMapItem(21, FieldType.BIGDECIMAL));
            map.put("PodatekUslugi", new TUdrColumnMapItem(22, FieldType.BIGDECIMAL));
            map.put("NettoDet", new TUdrColumnMapItem(23, FieldType.BIGDECIMAL));
            map.put("PodatekDet", new TUdrColumnMapItem(24, FieldType.BIGDECIMAL));
            map.put("NettoDetUslugi", new TUdrColumnMapItem(25, FieldType.BIGDECIMAL));
            map.put("PodatekDetUslugi", new TUdrColumnMapItem(26, FieldType.BIGDECIMAL));
            map.put("NettoMag", new TUdrColumnMapItem(27, FieldType.BIGDECIMAL));
            map.put("PodatekMag", new TUdrColumnMapItem(28, FieldType.BIGDECIMAL));
            map.put("NettoMagUslugi", new TUdrColumnMapItem(29, FieldType.BIGDECIMAL));
            map.put("PodatekMagUslugi", new TUdrColumnMapItem(30, FieldType.BIGDECIMAL));
            map.put("Razem", new TUdrColumnMapItem(31, FieldType.BIGDECIMAL));
            map.put("DoZaplaty", new TUdrColumnMapItem(32, FieldType.BIGDECIMAL));
            map.put("Zaplacono", new TUdrColumnMapItem(33, FieldType.BIGDECIMAL));
            map.put("Kwota1", new TUdrColumnMapItem(34, FieldType.BIGDECIMAL));
            map.put("Kwota2", new TUdrColumnMapItem(35, FieldType.BIGDECIMAL));
            map.put("Kwota3", new TUdrColumnMapItem(36, FieldType.BIGDECIMAL));
            map.put("Kwota4", new TUdrColumnMapItem(37, FieldType.BIGDECIMAL));
            map.put("Kwota5", new TUdrColumnMapItem(38, FieldType.BIGDECIMAL));
            map.put("Kwota6", new TUdrColumnMapItem(39, FieldType.BIGDECIMAL));
            map.put("Kwota7", new TUdrColumnMapItem(40, FieldType.BIGDECIMAL));
            map.put("Kwota8", new TUdrColumnMapItem(41, FieldType.BIGDECIMAL));
            map.put("Kwota9", new TUdrColumnMapItem(42, FieldType.BIGDECIMAL));
            map.put("Kwota10", new TUdrColumnMapItem(43, FieldType.BIGDECIMAL));
            map.put("Param1", new TUdrColumnMapItem(44, FieldType.INTEGER));
            map.put("Param2", new TUdrColumnMapItem(45, FieldType.INTEGER));
            map.put("Param3", new TUdrColumnMapItem(46, FieldType.INTEGER));
            map.put("Param4", new TUdrColumnMapItem(47, FieldType.INTEGER));
            map.put("EksportFK", new TUdrColumnMapItem(48, FieldType.INTEGER));
            map.put("Kwota11", new TUdrColumnMapItem(49, FieldType.BIGDECIMAL));
            map.put("Kwota12", new TUdrColumnMapItem(50, FieldType.BIGDECIMAL));
            map.put("Param5", new TUdrColumnMapItem(51, FieldType.INTEGER));
            map.put("Param6", new TUdrColumnMapItem(52, FieldType.INTEGER));
            map.put("KolejnyWDniu", new TUdrColumnMapItem(53, FieldType.INTEGER));
            // Kurs and Opcja5 to Opcja8 are read without a presence check, so the source query
            // must return these columns.
            map.put("Kurs", new TUdrColumnMapItem(54, FieldType.BIGDECIMAL));
            map.put("Opcja5", new TUdrColumnMapItem(55, FieldType.INTEGER));
            map.put("Opcja6", new TUdrColumnMapItem(56, FieldType.INTEGER));
            map.put("Opcja7", new TUdrColumnMapItem(57, FieldType.INTEGER));
            map.put("Opcja8", new TUdrColumnMapItem(58, FieldType.INTEGER));
            // CentrDokId always has a slot in the output, though convertRow fills it only when the
            // source has that column.
            map.put("CentrDokId", new TUdrColumnMapItem(59, FieldType.INTEGER));
                    
            if (withZmianaField)
                map.put("Zmiana", new TUdrColumnMapItem(60, FieldType.DATE));
            
            return map;
        }

        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            // The array size follows the same flag as the map, so the two stay in step.
            Object[] ret = withZmianaField ? new Object[61] : new Object[60];
            
            // The three key columns go through UdrFactory.getKeyIdAsInt; the remaining values are
            // copied from the row as they are.
            ret[0] = UdrFactory.getKeyIdAsInt(row[map.get("dokid").getColumnNumber()]);
            ret[1] = UdrFactory.getKeyIdAsInt(row[map.get("UzId").getColumnNumber()]);
            ret[2] = UdrFactory.getKeyIdAsInt(row[map.get("MagId").getColumnNumber()]);
            ret[3] = row[map.get("Data").getColumnNumber()];
            ret[4] = row[map.get("DataDod").getColumnNumber()];
            ret[5] = row[map.get("DataPom").getColumnNumber()];
            ret[6] = row[map.get("NrDok").getColumnNumber()];
            ret[7] = row[map.get("TypDok").getColumnNumber()];
            ret[8] = row[map.get("Aktywny").getColumnNumber()];
            ret[9] = row[map.get("Opcja1").getColumnNumber()];
            ret[10] = row[map.get("Opcja2").getColumnNumber()];
            ret[11] = row[map.get("Opcja3").getColumnNumber()];
            ret[12] = row[map.get("Opcja4").getColumnNumber()];
            ret[13] = row[map.get("CenyZakBrutto").getColumnNumber()];
            ret[14] = row[map.get("CenySpBrutto").getColumnNumber()];
            ret[15] = row[map.get("FormaPlat").getColumnNumber()];
            ret[16] = row[map.get("TerminPlat").getColumnNumber()];
            ret[17] = row[map.get("PoziomCen").getColumnNumber()];
            ret[18] = row[map.get("RabatProc").getColumnNumber()];
            ret[19] = row[map.get("Netto").getColumnNumber()];
            ret[20] = row[map.get("Podatek").getColumnNumber()];
            ret[21] = row[map.get("NettoUslugi").getColumnNumber()];
            ret[22] = row[map.get("PodatekUslugi").getColumnNumber()];
            ret[23] = row[map.get("NettoDet").getColumnNumber()];
            ret[24] = row[map.get("PodatekDet").getColumnNumber()];
            ret[25] = row[map.get("NettoDetUslugi").getColumnNumber()];
            ret[26] = row[map.get("PodatekDetUslugi").getColumnNumber()];
            ret[27] = row[map.get("NettoMag").getColumnNumber()];
            ret[28] = row[map.get("PodatekMag").getColumnNumber()];
            ret[29] = row[map.get("NettoMagUslugi").getColumnNumber()];
            ret[30] = row[map.get("PodatekMagUslugi").getColumnNumber()];
            ret[31] = row[map.get("Razem").getColumnNumber()];
            ret[32] = row[map.get("DoZaplaty").getColumnNumber()];
            ret[33] = row[map.get("Zaplacono").getColumnNumber()];
            ret[34] = row[map.get("Kwota1").getColumnNumber()];
            ret[35] = row[map.get("Kwota2").getColumnNumber()];
            ret[36] = row[map.get("Kwota3").getColumnNumber()];
            ret[37] = row[map.get("Kwota4").getColumnNumber()];
            ret[38] = row[map.get("Kwota5").getColumnNumber()];
            ret[39] = row[map.get("Kwota6").getColumnNumber()];
            ret[40] = row[map.get("Kwota7").getColumnNumber()];
            ret[41] = row[map.get("Kwota8").getColumnNumber()];
            ret[42] = row[map.get("Kwota9").getColumnNumber()];
            ret[43] = row[map.get("Kwota10").getColumnNumber()];
            ret[44] = row[map.get("Param1").getColumnNumber()];
            ret[45] = row[map.get("Param2").getColumnNumber()];
            ret[46] = row[map.get("Param3").getColumnNumber()];
            ret[47] = row[map.get("Param4").getColumnNumber()];
            ret[48] = row[map.get("EksportFK").getColumnNumber()];
            ret[49] = row[map.get("Kwota11").getColumnNumber()];
            ret[50] = row[map.get("Kwota12").getColumnNumber()];
            ret[51] = row[map.get("Param5").getColumnNumber()];
            ret[52] = row[map.get("Param6").getColumnNumber()];
            ret[53] = row[map.get("KolejnyWDniu").getColumnNumber()];
            ret[54] = row[map.get("Kurs").getColumnNumber()];
            ret[55] = row[map.get("Opcja5").getColumnNumber()];
            ret[56] = row[map.get("Opcja6").getColumnNumber()];
            ret[57] = row[map.get("Opcja7").getColumnNumber()];
            ret[58] = row[map.get("Opcja8").getColumnNumber()];
            // Defaults to null, and gets a value only when the source has a centrdokid column
            // holding a non-null value.
            ret[59] = null;
			if (map.containsKey("centrdokid"))
				if (row[map.get("centrdokid").getColumnNumber()] != null)
					ret[59] = UdrFactory.getKeyIdAsInt(row[map.get("centrdokid").getColumnNumber()]);
            
            if (withZmianaField)
                ret[60] = row[map.get("Zmiana").getColumnNumber()];
            
            return ret;
        }
    }

    /**
     * Groups the joined rows of getParIterByDay into one struct per document: 13 header fields
     * taken from the group's first row and, at index 13, the PozycjePar table built from every row
     * of the group.
     */
    private static class TParByDayVerticalConferter implements UdrVerticalConverter 
    {

        public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap)
        {
            UdrColumnMap map = UdrFactory.createColumnMap();

            map.put("DokId",new TUdrColumnMapItem(0,FieldType.INTEGER));
            map.put("NrDok",new TUdrColumnMapItem(1,FieldType.STRING));
            map.put("Razem",new TUdrColumnMapItem(2,FieldType.BIGDECIMAL));
            map.put("RabatBrutto",new TUdrColumnMapItem(3,FieldType.BIGDECIMAL));
            map.put("KwotaCzek",new TUdrColumnMapItem(4,FieldType.BIGDECIMAL));
            map.put("KwotaKarta",new TUdrColumnMapItem(5,FieldType.BIGDECIMAL));
            map.put("KwotaBon",new TUdrColumnMapItem(6,FieldType.BIGDECIMAL));
            map.put("KwotaEuroWPLN",new TUdrColumnMapItem(7,FieldType.BIGDECIMAL));
            map.put("KwotaInna",new TUdrColumnMapItem(8,FieldType.BIGDECIMAL));
            map.put("KwotaPrzelew",new TUdrColumnMapItem(9,FieldType.BIGDECIMAL));
            map.put("Zmiana",new TUdrColumnMapItem(10,FieldType.DATE));
            map.put("NumerKasy",new TUdrColumnMapItem(11,FieldType.INTEGER));
            map.put("NumerKasjera", new TUdrColumnMapItem(12,FieldType.INTEGER));
            map.put("PozycjePar",new TUdrColumnMapItem(13,FieldType.TABLE));

            return map;
        }

        public Object[] convertRowList(UdrColumnMap map, ArrayList<Object[]> rows)
                throws UdrException
        {
            // The header values are the same on every row of a group, so the first row supplies
            // them.
            Object[] res = new Object[14];
            res[0]=UdrFactory.getKeyIdAsInt(rows.get(0)[map.get("DokId").getColumnNumber()]);
            res[1]=rows.get(0)[map.get("NrDok").getColumnNumber()];
            res[2]=rows.get(0)[map.get("Razem").getColumnNumber()];
            res[3]=rows.get(0)[map.get("RabatBrutto").getColumnNumber()];
            res[4]=rows.get(0)[map.get("KwotaCzek").getColumnNumber()];
            res[5]=rows.get(0)[map.get("KwotaKarta").getColumnNumber()];
            res[6]=rows.get(0)[map.get("KwotaBon").getColumnNumber()];
            res[7]=rows.get(0)[map.get("KwotaEuroWPLN").getColumnNumber()];
            res[8]=rows.get(0)[map.get("KwotaInna").getColumnNumber()];
            res[9]=rows.get(0)[map.get("KwotaPrzelew").getColumnNumber()];
            res[10]= rows.get(0)[map.get("Zmiana").getColumnNumber()];
            res[11] = rows.get(0)[map.get("NumerKasy").getColumnNumber()];
            res[12] = rows.get(0)[map.get("NumerKasjera").getColumnNumber()];

            TBaseUdrTable table = new TBaseUdrTable(FieldType.STRUCT);

            // Each row of the group becomes one position holding TowarId, PozycjaStawka,
            // PozycjaIlosc, PozycjaCenaMag and PozycjaCenaSprzNetto, all looked up by the aliases
            // in the SQL.
            for(int cnt=0;cnt<rows.size();++cnt)
            {
                TBasicUdrStruct p = new TBasicUdrStruct();

                p.addIntegerValue("TowarId", UdrFactory.getKeyIdAsInt(rows.get(cnt)[map.get("TowId").getColumnNumber()]));
                // The casts require the driver to return an Integer for PozycjaStawka and
                // BigDecimal values for the three amounts.
                p.addIntegerValue("PozycjaStawka", (Integer)rows.get(cnt)[map.get("PozycjaStawka").getColumnNumber()]);
                p.addBigDecimalValue("PozycjaIlosc", (BigDecimal)rows.get(cnt)[map.get("PozycjaIlosc").getColumnNumber()]);
                p.addBigDecimalValue("PozycjaCenaMag", (BigDecimal)rows.get(cnt)[map.get("PozycjaCenaMag").getColumnNumber()]);
                p.addBigDecimalValue("PozycjaCenaSprzNetto", (BigDecimal)rows.get(cnt)[map.get("PozycjaCenaSprzNetto").getColumnNumber()]);

                table.addElement(p);
            }

            res[13] = table;

            return res;
        }

        /**
         * Starts a new group whenever DokId differs between consecutive rows, which produces
         * correct groups only because the query is ordered by DokId.
         */
        public boolean isNewRow(UdrColumnMap map, Object[] prevValue,Object[] newValue)
        {
            UdrColumnMapItem item = map.get("DokId");
            if(UdrFactory.getKeyIdAsInt(prevValue[item.getColumnNumber()])!=UdrFactory.getKeyIdAsInt(newValue[item.getColumnNumber()]))
                    return true;

            return false;
        }
    }
}
