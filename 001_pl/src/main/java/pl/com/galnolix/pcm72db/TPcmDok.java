/*
 * Reads and writes rows of the Dok table and of several tables joined to it, using only static
 * methods. Most SQL is built as text here, with parameters bound either by position through
 * TSqlDbFactory or by name through TSqlDbNamedFactory. Rows come back through row converters as
 * UdrStruct values or as closable iterators. Every database method takes an ISqlDbResource and a
 * close flag, and it either hands that flag to the factory call or releases the resource in a
 * finally block, so a caller that chains several reads passes false and releases once at the end.
 * The two import methods find or create a day header for a cash register, then attach its
 * positions, text lines, tax breakdown and currency rows to it. A pair of helpers turns five fuel
 * batch attributes into a semicolon-separated string and back.
 */
package pl.com.galnolix.pcm72db;

import static pl.com.galnolix.udr.UdrFactory.combineUdrStruct;
import static pl.com.galnolix.udr.UdrFactory.createColumnMap;
import static pl.com.galnolix.udr.UdrFactory.getKeyIdAsInt;
import static pl.com.galnolix.udr.UdrFactory.getValueAsInteger;
import static pl.com.galnolix.udr.UdrStruct.FieldType.STRUCT;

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
 * Has no fields of any kind, so the result of every call depends only on its arguments and on the
 * state of the database behind the passed resource.
 */
public class TPcmDok {


    /**
     * Positional query with a single placeholder for dokid. It ends with Zmiana and is paired with
     * TDokUdrRowConverter(true), whose convertRow looks each value up by column name. The order of
     * columns in this text therefore does not have to match the output positions used by the
     * converter.
     */
    private static String selectDok() {
        return "Select dokid,UzId,MagId,Data,KolejnyWDniu,DataDod,DataPom,NrDok,TypDok,Aktywny,Opcja1,Opcja2,Opcja3,Opcja4,"
                + "CenyZakBrutto,CenySpBrutto,FormaPlat,TerminPlat,PoziomCen,RabatProc,Netto,Podatek,NettoUslugi,"
                + "PodatekUslugi,NettoDet,PodatekDet,NettoDetUslugi,PodatekDetUslugi,NettoMag,PodatekMag,"
                + "NettoMagUslugi,PodatekMagUslugi,Razem,DoZaplaty,Zaplacono,Kwota1,Kwota2,Kwota3,Kwota4,Kwota5,"
                + "Kwota6,Kwota7,Kwota8,Kwota9,Kwota10,Kwota11,Kwota12, Param1,Param2,Param3,Param4,Param5,Param6,"
                + "EksportFK,Zmiana from dok where dokid=?";
    }


    /**
     * Counts assortment ids that are used by the positions of document :dokId but are not assigned
     * to register :kasaId, which is the EXCEPT of the two id sets. A result of zero means every
     * product on the document is assigned. IfAllProductsInPosConverter turns any count of zero or
     * less into true.
     */
    private static String selectIfAllProductsInPos() {
        return "select count(Asort.asId) as AllProductInPos from Asort where Asort.asId in(select asId from towar where towId in(select towId from PozDok where PozDok.DokId=:dokId) "
                + "except "
                + "select AsId from Przydzial where KasaId= :kasaId)";
    }

    /**
     * Same column list as selectDok except that Zmiana is left out, so readDokRecordByNrDok pairs
     * it with TDokUdrRowConverter(false). If the converter were given the Zmiana flag, it would
     * try to read a column this query does not return.
     */
    private static String selectDokByNrDok() {
        return "Select dokid,UzId,MagId,Data,KolejnyWDniu,DataDod,DataPom,NrDok,TypDok,Aktywny,Opcja1,Opcja2,Opcja3,Opcja4,"
                + "CenyZakBrutto,CenySpBrutto,FormaPlat,TerminPlat,PoziomCen,RabatProc,Netto,Podatek,NettoUslugi,"
                + "PodatekUslugi,NettoDet,PodatekDet,NettoDetUslugi,PodatekDetUslugi,NettoMag,PodatekMag,"
                + "NettoMagUslugi,PodatekMagUslugi,Razem,DoZaplaty,Zaplacono,Kwota1,Kwota2,Kwota3,Kwota4,Kwota5,"
                + "Kwota6,Kwota7,Kwota8,Kwota9,Kwota10,Kwota11,Kwota12, Param1,Param2,Param3,Param4,Param5,Param6,EksportFK from dok where nrDok=?";
    }

    /**
     * A null dokId selects an INSERT that lists 54 columns. Zmiana is filled by getdate(), so 53
     * placeholders remain. A non-null dokId selects an UPDATE with 52 SET placeholders plus the
     * DokId in the WHERE clause, again 53 in total. KolejnyWDniu appears only in the INSERT.
     * writeDok binds its values in exactly this column order, so a column added or moved here has
     * to be moved in writeDok too.
     */
    private static String saveOrUpdateDok(Integer dokId) {
        if (dokId == null) {
            return "\n" +
                    "Insert Into Dok(UzId,MagId,Data,KolejnyWDniu,DataDod,DataPom,NrDok,TypDok,Aktywny,\n" +
                    "Opcja1,Opcja2,Opcja3,Opcja4,CenyZakBrutto,CenySpBrutto,FormaPlat,TerminPlat,PoziomCen,RabatProc,\n" +
                    "Netto,Podatek,NettoUslugi,PodatekUslugi,NettoDet,PodatekDet,NettoDetUslugi,PodatekDetUslugi,NettoMag,PodatekMag,\n" +
                    "NettoMagUslugi,PodatekMagUslugi,Razem,DoZaplaty,Zaplacono,Kwota1,Kwota2,Kwota3,Kwota4,Kwota5,\n" +
                    "Kwota6,Kwota7,Kwota8,Kwota9,Kwota10,Param1,Param2,Param3,Param4,EksportFK,\n" +
                    "Zmiana,Kwota11,Kwota12,Param5,Param6\n" +
                    ") Values(?,?,?,?,?,?,?,?,?,\n" +
                    "?,?,?,?,?,?,?,?,?,?,\n" +
                    "?,?,?,?,?,?,?,?,?,?,\n" +
                    "?,?,?,?,?,?,?,?,?,?,\n" +
                    "?,?,?,?,?,?,?,?,?,?,\n" +
                    "getdate(),?,?,?,?)\n";
        } else
            return "Update Dok set UzId=?,MagId=?,Data=?,DataDod=?,DataPom=?,NrDok=?,TypDok=?," +
                    "Aktywny=?,Opcja1=?,Opcja2=?,Opcja3=?,Opcja4=?,CenyZakBrutto=?,CenySpBrutto=?," +
                    "FormaPlat=?,TerminPlat=?,PoziomCen=?,RabatProc=?,Netto=?,Podatek=?," +
                    "NettoUslugi=?,PodatekUslugi=?,NettoDet=?,PodatekDet=?,NettoDetUslugi=?,PodatekDetUslugi=?," +
                    "NettoMag=?,PodatekMag=?,NettoMagUslugi=?,PodatekMagUslugi=?,Razem=?,DoZaplaty=?," +
                    "Zaplacono=?,Kwota1=?,Kwota2=?,Kwota3=?,Kwota4=?,Kwota5=?,Kwota6=?,Kwota7=?,Kwota8=?,Kwota9=?," +
                    "Kwota10=?,Param1=?,Param2=?,Param3=?,Param4=?,EksportFK=?,Kwota11=?,Kwota12=?,Param5=?,Param6=?,Zmiana = getdate() " +
                    " Where DokId=?";
    }

    /**
     * Builds an UPDATE that assigns only the columns whose labels are present in dataToUpdate.
     * Each label serves both as the column name and as the named parameter, so a field that is
     * absent leaves its column untouched, while a field that is present but null is written as
     * null. Integer and date fields are bound as read. Every BigDecimal passes through a
     * TSqlDataTruncation check with the event journal before it is bound: the 10_4 variant for
     * RabatProc and the 15_4 variant for the other amounts.
     */
    public static void updateDok(UdrStruct dataToUpdate, ISqlDbResource db, boolean closeDb, IEventJournal eventJournal) throws ESqlDbException {

        try {

            String uzidLabel = "uzid";
            String magidLabel = "magid";
            String dataLabel = "data";
            String kolejnyWDniuLabel = "KolejnyWDniu";
            String dataDodLabel = "DataDod";
            String dataPomLabel = "DataPom";
            String nrDokLabel = "NrDok";
            String typDokLabel = "TypDok";
            String aktywnyLabel = "Aktywny";
            String opcja1Label = "Opcja1";
            String opcja2Label = "Opcja2";
            String opcja3Label = "Opcja3";
            String opcja4Label = "Opcja4";
            String cenyZakBruttoLabel = "CenyZakBrutto";
            String cenySpBruttoLabel = "CenySpBrutto";
            String formaPlatLabel = "FormaPlat";
            String terminPlatLabel = "TerminPlat";
            String poziomCenLabel = "PoziomCen";
            String rabatProcLabel = "RabatProc";
            String nettoLabel = "Netto";
            String podatekLabel = "Podatek";
            String nettoUslugiLabel = "NettoUslugi";
            String podatekUslugiLabel = "PodatekUslugi";
            String nettoDetLabel = "NettoDet";
            String podatekDetLabel = "PodatekDet";
            String nettoDetUslugiLabel = "NettoDetUslugi";
            String podatekDetUslugiLabel = "PodatekDetUslugi";
            String nettoMagLabel = "NettoMag";
            String podatekMagLabel = "PodatekMag";
            String nettoMagUslugiLabel = "NettoMagUslugi";
            String podatekMagUslugiLabel = "PodatekMagUslugi";
            String razemLabel = "Razem";
            String doZaplatyLabel = "DoZaplaty";
            String zaplaconoLabel = "Zaplacono";
            String kwota1Label = "Kwota1";
            String kwota2Label = "Kwota2";
            String kwota3Label = "Kwota3";
            String kwota4Label = "Kwota4";
            String kwota5Label = "Kwota5";
            String kwota6Label = "Kwota6";
            String kwota7Label = "Kwota7";
            String kwota8Label = "Kwota8";
            String kwota9Label = "Kwota9";
            String kwota10Label = "Kwota10";
            String kwota11Label = "Kwota11";
            String kwota12Label = "Kwota12";
            String param1Label = "Param1";
            String param2Label = "Param2";
            String param3Label = "Param3";
            String param4Label = "Param4";
            String param5Label = "Param5";
            String param6Label = "Param6";
            String eksportFKLabel = "EksportFK";

            // Zmiana is always refreshed by the server clock. Every clause that follows ends in ",
            // ", and the cleanup after the field checks relies on that trailing separator.
            String sql = "UPDATE Dok SET Zmiana = Getdate(), ";

            // Grows in step with sql. Each clause appended to the text adds exactly one named
            // parameter here, so an empty list means no field clause was appended.
            ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

            // This field check and all those after it follow the same pattern, and they add
            // clauses in a fixed order. The order does not matter to the database, because
            // parameters are matched by name and not by position.
            if (dataToUpdate.hasField(uzidLabel)) {
                Integer uzid = dataToUpdate.getFieldIntegerValue(uzidLabel);
                sql = sql + uzidLabel + " = :" + uzidLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(uzidLabel, uzid));
            }

            if (dataToUpdate.hasField(magidLabel)) {
                Integer magid = dataToUpdate.getFieldIntegerValue(magidLabel);
                sql = sql + magidLabel + " = :" + magidLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(magidLabel, magid));
            }

            if (dataToUpdate.hasField(dataLabel)) {
                Date data = dataToUpdate.getFieldDateValue(dataLabel);
                sql = sql + dataLabel + " = :" + dataLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(dataLabel, data));
            }

            if (dataToUpdate.hasField(kolejnyWDniuLabel)) {
                Integer kolejnyWDniu = dataToUpdate.getFieldIntegerValue(kolejnyWDniuLabel);
                sql = sql + kolejnyWDniuLabel + " = :" + kolejnyWDniuLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kolejnyWDniuLabel, kolejnyWDniu));
            }

            if (dataToUpdate.hasField(dataDodLabel)) {
                Date dataDod = dataToUpdate.getFieldDateValue(dataDodLabel);
                sql = sql + dataDodLabel + " = :" + dataDodLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(dataDodLabel, dataDod));
            }

            if (dataToUpdate.hasField(dataPomLabel)) {
                Date dataPom = dataToUpdate.getFieldDateValue(dataPomLabel);
                sql = sql + dataPomLabel + " = :" + dataPomLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(dataPomLabel, dataPom));
            }

            // NrDok is the only text field handled here. It is bound without any truncation check,
            // so its length is left to the database column.
            if (dataToUpdate.hasField(nrDokLabel)) {
                String nrDok = dataToUpdate.getFieldStringValue(nrDokLabel);
                sql = sql + nrDokLabel + " = :" + nrDokLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nrDokLabel, nrDok));
            }

            if (dataToUpdate.hasField(typDokLabel)) {
                Integer typDok = dataToUpdate.getFieldIntegerValue(typDokLabel);
                sql = sql + typDokLabel + " = :" + typDokLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(typDokLabel, typDok));
            }

            if (dataToUpdate.hasField(aktywnyLabel)) {
                Integer aktywny = dataToUpdate.getFieldIntegerValue(aktywnyLabel);
                sql = sql + aktywnyLabel + " = :" + aktywnyLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(aktywnyLabel, aktywny));
            }

            if (dataToUpdate.hasField(opcja1Label)) {
                Integer opcja1 = dataToUpdate.getFieldIntegerValue(opcja1Label);
                sql = sql + opcja1Label + " = :" + opcja1Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(opcja1Label, opcja1));
            }

            if (dataToUpdate.hasField(opcja2Label)) {
                Integer opcja2 = dataToUpdate.getFieldIntegerValue(opcja2Label);
                sql = sql + opcja2Label + " = :" + opcja2Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(opcja2Label, opcja2));
            }

            if (dataToUpdate.hasField(opcja3Label)) {
                Integer opcja3 = dataToUpdate.getFieldIntegerValue(opcja3Label);
                sql = sql + opcja3Label + " = :" + opcja3Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(opcja3Label, opcja3));
            }

            if (dataToUpdate.hasField(opcja4Label)) {
                Integer opcja4 = dataToUpdate.getFieldIntegerValue(opcja4Label);
                sql = sql + opcja4Label + " = :" + opcja4Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(opcja4Label, opcja4));
            }

            if (dataToUpdate.hasField(cenyZakBruttoLabel)) {
                Integer cenyZakBrutto = dataToUpdate.getFieldIntegerValue(cenyZakBruttoLabel);
                sql = sql + cenyZakBruttoLabel + " = :" + cenyZakBruttoLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(cenyZakBruttoLabel, cenyZakBrutto));
            }

            if (dataToUpdate.hasField(cenySpBruttoLabel)) {
                Integer cenySpBrutto = dataToUpdate.getFieldIntegerValue(cenySpBruttoLabel);
                sql = sql + cenySpBruttoLabel + " = :" + cenySpBruttoLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(cenySpBruttoLabel, cenySpBrutto));
            }

            if (dataToUpdate.hasField(formaPlatLabel)) {
                Integer formaPlat = dataToUpdate.getFieldIntegerValue(formaPlatLabel);
                sql = sql + formaPlatLabel + " = :" + formaPlatLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(formaPlatLabel, formaPlat));
            }

            if (dataToUpdate.hasField(terminPlatLabel)) {
                Integer terminPlat = dataToUpdate.getFieldIntegerValue(terminPlatLabel);
                sql = sql + terminPlatLabel + " = :" + terminPlatLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(terminPlatLabel, terminPlat));
            }

            if (dataToUpdate.hasField(poziomCenLabel)) {
                Integer poziomCen = dataToUpdate.getFieldIntegerValue(poziomCenLabel);
                sql = sql + poziomCenLabel + " = :" + poziomCenLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(poziomCenLabel, poziomCen));
            }

            // RabatProc uses the 10_4 check, while every other decimal in this method uses the
            // 15_4 check. writeDok applies the same split, so the two write paths treat the same
            // values alike.
            if (dataToUpdate.hasField(rabatProcLabel)) {
                BigDecimal rabatProc = dataToUpdate.getFieldBigDecimalValue(rabatProcLabel);
                sql = sql + rabatProcLabel + " = :" + rabatProcLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(rabatProcLabel, TSqlDataTruncation.checkBigDecimal_10_4(rabatProc, eventJournal)));
            }

            if (dataToUpdate.hasField(nettoLabel)) {
                BigDecimal netto = dataToUpdate.getFieldBigDecimalValue(nettoLabel);
                sql = sql + nettoLabel + " = :" + nettoLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nettoLabel, TSqlDataTruncation.checkBigDecimal_15_4(netto, eventJournal)));
            }

            if (dataToUpdate.hasField(podatekLabel)) {
                BigDecimal podatek = dataToUpdate.getFieldBigDecimalValue(podatekLabel);
                sql = sql + podatekLabel + " = :" + podatekLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(podatekLabel, TSqlDataTruncation.checkBigDecimal_15_4(podatek, eventJournal)));
            }

            if (dataToUpdate.hasField(nettoUslugiLabel)) {
                BigDecimal nettoUslugi = dataToUpdate.getFieldBigDecimalValue(nettoUslugiLabel);
                sql = sql + nettoUslugiLabel + " = :" + nettoUslugiLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nettoUslugiLabel, TSqlDataTruncation.checkBigDecimal_15_4(nettoUslugi, eventJournal)));
            }

            if (dataToUpdate.hasField(podatekUslugiLabel)) {
                BigDecimal podatekUslugi = dataToUpdate.getFieldBigDecimalValue(podatekUslugiLabel);
                sql = sql + podatekUslugiLabel + " = :" + podatekUslugiLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(podatekUslugiLabel, TSqlDataTruncation.checkBigDecimal_15_4(podatekUslugi, eventJournal)));
            }

            if (dataToUpdate.hasField(nettoDetLabel)) {
                BigDecimal nettoDet = dataToUpdate.getFieldBigDecimalValue(nettoDetLabel);
                sql = sql + nettoDetLabel + " = :" + nettoDetLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nettoDetLabel, TSqlDataTruncation.checkBigDecimal_15_4(nettoDet, eventJournal)));
            }

            if (dataToUpdate.hasField(podatekDetLabel)) {
                BigDecimal podatekDet = dataToUpdate.getFieldBigDecimalValue(podatekDetLabel);
                sql = sql + podatekDetLabel + " = :" + podatekDetLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(podatekDetLabel, TSqlDataTruncation.checkBigDecimal_15_4(podatekDet, eventJournal)));
            }

            if (dataToUpdate.hasField(nettoDetUslugiLabel)) {
                BigDecimal NettoDetUslugi = dataToUpdate.getFieldBigDecimalValue(nettoDetUslugiLabel);
                sql = sql + nettoDetUslugiLabel + " = :" + nettoDetUslugiLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nettoDetUslugiLabel, TSqlDataTruncation.checkBigDecimal_15_4(NettoDetUslugi, eventJournal)));
            }

            if (dataToUpdate.hasField(podatekDetUslugiLabel)) {
                BigDecimal PodatekDetUslugi = dataToUpdate.getFieldBigDecimalValue(podatekDetUslugiLabel);
                sql = sql + podatekDetUslugiLabel + " = :" + podatekDetUslugiLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(podatekDetUslugiLabel, TSqlDataTruncation.checkBigDecimal_15_4(PodatekDetUslugi, eventJournal)));
            }

            if (dataToUpdate.hasField(nettoMagLabel)) {
                BigDecimal nettoMag = dataToUpdate.getFieldBigDecimalValue(nettoMagLabel);
                sql = sql + nettoMagLabel + " = :" + nettoMagLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nettoMagLabel, TSqlDataTruncation.checkBigDecimal_15_4(nettoMag, eventJournal)));
            }

            if (dataToUpdate.hasField(podatekMagLabel)) {
                BigDecimal podatekMag = dataToUpdate.getFieldBigDecimalValue(podatekMagLabel);
                sql = sql + podatekMagLabel + " = :" + podatekMagLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(podatekMagLabel, TSqlDataTruncation.checkBigDecimal_15_4(podatekMag, eventJournal)));
            }

            if (dataToUpdate.hasField(nettoMagUslugiLabel)) {
                BigDecimal nettoMagUslugi = dataToUpdate.getFieldBigDecimalValue(nettoMagUslugiLabel);
                sql = sql + nettoMagUslugiLabel + " = :" + nettoMagUslugiLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(nettoMagUslugiLabel, TSqlDataTruncation.checkBigDecimal_15_4(nettoMagUslugi, eventJournal)));
            }

            if (dataToUpdate.hasField(podatekMagUslugiLabel)) {
                BigDecimal podatekMagUslugi = dataToUpdate.getFieldBigDecimalValue(podatekMagUslugiLabel);
                sql = sql + podatekMagUslugiLabel + " = :" + podatekMagUslugiLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(podatekMagUslugiLabel, TSqlDataTruncation.checkBigDecimal_15_4(podatekMagUslugi, eventJournal)));
            }

            if (dataToUpdate.hasField(razemLabel)) {
                BigDecimal razem = dataToUpdate.getFieldBigDecimalValue(razemLabel);
                sql = sql + razemLabel + " = :" + razemLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(razemLabel, TSqlDataTruncation.checkBigDecimal_15_4(razem, eventJournal)));
            }

            if (dataToUpdate.hasField(doZaplatyLabel)) {
                BigDecimal doZaplaty = dataToUpdate.getFieldBigDecimalValue(doZaplatyLabel);
                sql = sql + doZaplatyLabel + " = :" + doZaplatyLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(doZaplatyLabel, TSqlDataTruncation.checkBigDecimal_15_4(doZaplaty, eventJournal)));
            }

            if (dataToUpdate.hasField(zaplaconoLabel)) {
                BigDecimal zaplacono = dataToUpdate.getFieldBigDecimalValue(zaplaconoLabel);
                sql = sql + zaplaconoLabel + " = :" + zaplaconoLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(zaplaconoLabel, TSqlDataTruncation.checkBigDecimal_15_4(zaplacono, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota1Label)) {
                BigDecimal kwota1 = dataToUpdate.getFieldBigDecimalValue(kwota1Label);
                sql = sql + kwota1Label + " = :" + kwota1Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota1Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota1, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota2Label)) {
                BigDecimal kwota2 = dataToUpdate.getFieldBigDecimalValue(kwota2Label);
                sql = sql + kwota2Label + " = :" + kwota2Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota2Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota2, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota3Label)) {
                BigDecimal kwota3 = dataToUpdate.getFieldBigDecimalValue(kwota3Label);
                sql = sql + kwota3Label + " = :" + kwota3Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota3Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota3, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota4Label)) {
                BigDecimal kwota4 = dataToUpdate.getFieldBigDecimalValue(kwota4Label);
                sql = sql + kwota4Label + " = :" + kwota4Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota4Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota4, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota5Label)) {
                BigDecimal kwota5 = dataToUpdate.getFieldBigDecimalValue(kwota5Label);
                sql = sql + kwota5Label + " = :" + kwota5Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota5Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota5, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota6Label)) {
                BigDecimal kwota6 = dataToUpdate.getFieldBigDecimalValue(kwota6Label);
                sql = sql + kwota6Label + " = :" + kwota6Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota6Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota6, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota7Label)) {
                BigDecimal kwota7 = dataToUpdate.getFieldBigDecimalValue(kwota7Label);
                sql = sql + kwota7Label + " = :" + kwota7Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota7Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota7, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota8Label)) {
                BigDecimal kwota8 = dataToUpdate.getFieldBigDecimalValue(kwota8Label);
                sql = sql + kwota8Label + " = :" + kwota8Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota8Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota8, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota9Label)) {
                BigDecimal kwota9 = dataToUpdate.getFieldBigDecimalValue(kwota9Label);
                sql = sql + kwota9Label + " = :" + kwota9Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota9Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota9, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota10Label)) {
                BigDecimal kwota10 = dataToUpdate.getFieldBigDecimalValue(kwota10Label);
                sql = sql + kwota10Label + " = :" + kwota10Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota10Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota10, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota11Label)) {
                BigDecimal kwota11 = dataToUpdate.getFieldBigDecimalValue(kwota11Label);
                sql = sql + kwota11Label + " = :" + kwota11Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota11Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota11, eventJournal)));
            }

            if (dataToUpdate.hasField(kwota12Label)) {
                BigDecimal kwota12 = dataToUpdate.getFieldBigDecimalValue(kwota12Label);
                sql = sql + kwota12Label + " = :" + kwota12Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(kwota12Label, TSqlDataTruncation.checkBigDecimal_15_4(kwota12, eventJournal)));
            }

            // The Param fields and EksportFK are integers and are bound without any check, just
            // like the Opcja and price flag fields above.
            if (dataToUpdate.hasField(param1Label)) {
                Integer param1 = dataToUpdate.getFieldIntegerValue(param1Label);
                sql = sql + param1Label + " = :" + param1Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(param1Label, param1));
            }

            if (dataToUpdate.hasField(param2Label)) {
                Integer param2 = dataToUpdate.getFieldIntegerValue(param2Label);
                sql = sql + param2Label + " = :" + param2Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(param2Label, param2));
            }

            if (dataToUpdate.hasField(param3Label)) {
                Integer param3 = dataToUpdate.getFieldIntegerValue(param3Label);
                sql = sql + param3Label + " = :" + param3Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(param3Label, param3));
            }

            if (dataToUpdate.hasField(param4Label)) {
                Integer param4 = dataToUpdate.getFieldIntegerValue(param4Label);
                sql = sql + param4Label + " = :" + param4Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(param4Label, param4));
            }

            if (dataToUpdate.hasField(param5Label)) {
                Integer param5 = dataToUpdate.getFieldIntegerValue(param5Label);
                sql = sql + param5Label + " = :" + param5Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(param5Label, param5));
            }

            if (dataToUpdate.hasField(param6Label)) {
                Integer param6 = dataToUpdate.getFieldIntegerValue(param6Label);
                sql = sql + param6Label + " = :" + param6Label + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(param6Label, param6));
            }

            if (dataToUpdate.hasField(eksportFKLabel)) {
                Integer eksportFK = dataToUpdate.getFieldIntegerValue(eksportFKLabel);
                sql = sql + eksportFKLabel + " = :" + eksportFKLabel + ", ";
                sqlParams.add(TSqlDbNamedFactory.createParam(eksportFKLabel, eksportFK));
            }

            // Returning here skips the write when no known field was present. Because the return
            // sits inside the try, the finally block still releases db when closeDb is set. The
            // dokid key alone does not count, since it is added only after this point.
            if (sqlParams.isEmpty()) {
                return;
            }

            // Trimming removes the trailing space so that the last character is the comma.
            // Example: "UPDATE Dok SET Zmiana = Getdate(), Netto = :Netto, " becomes "...:Netto,"
            // and then "...:Netto " with the comma overwritten. The WHERE clause is appended after
            // that.
            sql = sql.trim();

            if (sql.endsWith(",")) {
                char[] charArray = sql.toCharArray();
                charArray[charArray.length-1] = ' ';
                sql = new String(charArray);
            }

            // dokid is read only for the WHERE clause, so this method never updates the key
            // itself. A struct without dokid fails in the accessor, and that failure is reported
            // as ESqlDbException by the catch below.
            sql = sql + " WHERE dokid = :dokid";
            sqlParams.add(TSqlDbNamedFactory.createParam("dokid", dataToUpdate.getFieldIntegerValue("dokid")));

            // The close flag passed to write is false, because the finally block below handles the
            // release. Passing closeDb here as well would release the resource twice.
            TSqlDbNamedFactory.write(db, sql, sqlParams, "", false);
        } catch (UdrException e) {
            // Failures from the struct accessors are wrapped so that callers handle a single
            // exception type. The original exception is kept as the cause.
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDb) {
                db.release();
            }
        }
    }

    /**
     * Sets Aktywny to 1 and refreshes Zmiana for a single document, matched by id. A dokId with no
     * matching row simply updates nothing. The release in the finally block also checks that db is
     * non-null.
     */
    public static void activateDokById(Integer dokId, ISqlDbResource db, boolean closeDb) throws ESqlDbException {


        try {

            String sql = "Update Dok set Zmiana=GETDATE(), Aktywny = 1 where dokid =:dokId";

            ArrayList sqlParams = new ArrayList();
            sqlParams.add(TSqlDbNamedFactory.createParam("dokId", dokId));


            TSqlDbNamedFactory.write(db, sql, sqlParams, "", false);
        } finally {
            if (closeDb && db != null) {
                db.release();
            }
        }
    }

    /**
     * Binds dokId as positional parameter 1. Because the result comes from readStructOrNull,
     * callers should expect null when no document has that id. The returned struct includes
     * Zmiana.
     */
    public static UdrStruct readDokRecordByDokId(Integer dokId, ISqlDbResource db, boolean closeDb) throws ESqlDbException {

        ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();
        sqlParams.add(TSqlDbFactory.createParam(1, dokId));

        return TSqlDbFactory.readStructOrNullWithRowConv(db, selectDok(), sqlParams, new TDokUdrRowConverter(true), closeDb);

    }

    /**
     * When TPcmTowar.isDrukfiskPrzydzialAsortymentow reports false, this method answers true
     * without running the count query. Because that path never reaches a factory call, it has to
     * release db itself when closeDb is set. Otherwise the count query runs and its close flag is
     * forwarded to the factory.
     */
    public static UdrStruct readIfAllProductInPos(ISqlDbResource db, int kasaId, int dokId, boolean closeDb) throws ESqlDbException {
        if (!TPcmTowar.isDrukfiskPrzydzialAsortymentow(db, false)) {
            if (closeDb) {
                db.release();
            }
            TBasicUdrStruct basicUdrStruct = new TBasicUdrStruct();
            basicUdrStruct.addBooleanValue("AllProductInPos", true);
            return basicUdrStruct;
        }

        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("kasaId", kasaId));
        sqlParams.add(TSqlDbNamedFactory.createParam("dokId", dokId));

        return TSqlDbNamedFactory.readStructOrNullWithRowConv(db, selectIfAllProductsInPos(), sqlParams, new IfAllProductsInPosConverter(), closeDb);
    }


    /**
     * Looks a document up by its number with positional parameter 1. The struct it returns has no
     * Zmiana field, unlike the struct returned by readDokRecordByDokId.
     */
    public static UdrStruct readDokRecordByNrDok(String nrDok, ISqlDbResource db, boolean closeDb) throws ESqlDbException {
        ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();
        sqlParams.add(TSqlDbFactory.createParam(1, nrDok));
        return TSqlDbFactory.readStructOrNullWithRowConv(db, selectDokByNrDok(), sqlParams, new TDokUdrRowConverter(false), closeDb);
    }

    /**
     * Finds the document whose Zmiana equals dateNow exactly, so the caller must pass the very
     * value that was stored. The result is unboxed to int from the dokid field of the row that was
     * read.
     */
    public static int lastaddDokid(Date dateNow, ISqlDbResource db, boolean closeDb) throws ESqlDbException, UdrException {

        String sqlSelect = "Select dokid from Dok Where zmiana = ?";

        ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();
        sqlParams.add(TSqlDbFactory.createParam(1, dateNow));

        UdrStruct doc = TSqlDbFactory.readStructOrNullWithRowConv(db, sqlSelect, sqlParams, null, closeDb);
        return doc.getFieldIntegerValue("dokid");

    }


    /**
     * Returns the next per-day sequence number for rows whose Data equals the given value. An
     * aggregate without GROUP BY always yields one row, so the case of no documents shows up as a
     * null maximum and gives 0. Example: stored values 0, 1 and 2 give 3, and a day with no
     * documents gives 0.
     */
    public static int nowyKolejnyWDniu(IDateTime dateNow, ISqlDbResource db, boolean closedb) throws ESqlDbException, UdrException {
        String sqlSelect = "Select MAX(kolejnywdniu) as max from Dok WHERE Data=?";
        ArrayList sqlParams1 = TSqlDbFactory.createEmptyParamList();
        sqlParams1.add(TSqlDbFactory.createParam(1, dateNow));

        Integer kolejnyWDniuNumber = TSqlDbFactory.readStructOrNullWithRowConv(db, sqlSelect, sqlParams1, null, closedb).getFieldIntegerValue("max");
        if (kolejnyWDniuNumber == null) {
            return 0;
        } else {
            return ++kolejnyWDniuNumber;
        }

    }

    /**
     * Used only by isDokRecordExistAndIsShiftState. The row matches only when it exists and its
     * typdok is 70 or 54.
     */
    private static String selectDokShift() {
        return "SELECT dokid FROM Dok WHERE dokid = ? and ( typdok=70 OR typdok=54)";
    }

    /**
     * Positional query: parameter 1 is the lower date bound, which is inclusive, and parameter 2
     * is the user id. readDokCashierShift binds them in that order.
     */
    private static String selectDokCashierShift() {
        return "SELECT dokid FROM Dok WHERE data >= ? and uzid = ? and ( typdok=70 OR typdok=54)";
    }

    /**
     * Joins through dokkasa so that a row is returned only for documents linked to the given
     * register and warehouse. The Date bound is strict, which excludes documents dated exactly at
     * the passed value.
     */
    private static String selectDokCashierMagKasaShiftBeforeDate() {
        return "SELECT d.dokid FROM Dok d,dokkasa dk WHERE d.dokid=dk.dokid AND dk.kasaid=:kasaId AND d.magid=:magid " +
                "AND data <:Date AND uzid = :UzId AND ( typdok=70 OR typdok=54)";
    }

    /**
     * The correlated subquery drops documents that have no DokKasa row. Only documents dated
     * strictly after :Date are returned.
     */
    private static String selectDokCashierShiftAfterDate() {
        return "SELECT D.dokid FROM Dok D WHERE D.data >:Date and D.uzid = :UzId and ( D.typdok=70 OR D.typdok=54) " +
                "and (select KasaId from DokKasa where DokId = D.DokId) is not null";
    }

    /**
     * Same filter as the after-date query, but Data must equal :Date exactly, so the time part of
     * the passed value takes part in the match.
     */
    private static String selectDokCashierShiftForDate() {
        return "SELECT D.dokid FROM Dok D WHERE D.data =:Date and D.uzid = :UzId and ( D.typdok=70 OR D.typdok=54) " +
                "and (select KasaId from DokKasa where DokId = D.DokId) is not null";
    }

    /**
     * Returns an open iterator whose rows each hold a single integer field named dokid. The caller
     * must close it after use, whatever value closeUdrDb had.
     */
    public static UdrClosableIterator readDokCashierShift(IDateTime dateTime, Integer uzId, ISqlDbResource udrDb, boolean closeUdrDb) throws ESqlDbException {
        ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();
        sqlParams.add(TSqlDbFactory.createParam(1, dateTime));
        sqlParams.add(TSqlDbFactory.createParam(2, uzId));
        return TSqlDbFactory.readIteratorWithRowConv(udrDb, selectDokCashierShift(),
                sqlParams, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeUdrDb);
    }

    /**
     * The four parameters are bound by name, so their order in the list does not matter. Each row
     * of the resulting iterator carries only dokid.
     */
    public static UdrClosableIterator readDokCashierMagKasaShiftBeforeDate(IDateTime dateTime, Integer uzId, Integer kasaId, Integer magId, ISqlDbResource udrDb, boolean closeUdrDb) throws ESqlDbException {
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

        sqlParams.add(TSqlDbNamedFactory.createParam("Date", dateTime));
        sqlParams.add(TSqlDbNamedFactory.createParam("UzId", uzId));
        sqlParams.add(TSqlDbNamedFactory.createParam("MagId", magId));
        sqlParams.add(TSqlDbNamedFactory.createParam("KasaId", kasaId));

        return TSqlDbNamedFactory.readIteratorWithRowConv(udrDb, selectDokCashierMagKasaShiftBeforeDate(),
                sqlParams, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeUdrDb);
    }

    /**
     * Returns only documents that are linked to some register, for the given user and dated
     * strictly after dateTime.
     */
    public static UdrClosableIterator readDokCashierShiftAfterDate(IDateTime dateTime, Integer uzId, ISqlDbResource udrDb, boolean closeUdrDb) throws ESqlDbException {
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("Date", dateTime));
        sqlParams.add(TSqlDbNamedFactory.createParam("UzId", uzId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(udrDb, selectDokCashierShiftAfterDate(),
                sqlParams, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeUdrDb);
    }

    public static UdrClosableIterator readDokCashierShiftForDate(IDateTime dateTime, Integer uzId, ISqlDbResource udrDb, boolean closeUdrDb) throws ESqlDbException {
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("Date", dateTime));
        sqlParams.add(TSqlDbNamedFactory.createParam("UzId", uzId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(udrDb, selectDokCashierShiftForDate(),
                sqlParams, TSqlDbFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeUdrDb);
    }

    /**
     * An empty row converter is enough here, because only whether a row came back matters. The
     * result is true only when the id exists and its typdok is 70 or 54.
     */
    public static boolean isDokRecordExistAndIsShiftState(Integer dokId, ISqlDbResource db, boolean closeDb) throws ESqlDbException {

        ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();
        sqlParams.add(TSqlDbFactory.createParam(1, dokId));

        UdrStruct data = TSqlDbFactory.readStructOrNullWithRowConv(db, selectDokShift(), sqlParams, TSqlDbFactory.createEmptyUdrRowConverter(), closeDb);

        if (data == null)
            return false;
        return true;
    }


    /**
     * Inserts a new document when udrStruct has no DokId, otherwise updates the row with that id.
     * Missing fields fall back to defaults: UzId 1, MagId 1, the three dates set to now, Aktywny
     * 1, CenySpBrutto 1, PoziomCen 1, and zero for the rest. The nrDok argument always supplies
     * the number, whatever NrDok the struct holds. selectDok uses the int returned by the factory
     * write as the id of the new document.
     */
    public static int writeDok(UdrStruct udrStruct, String nrDok, ISqlDbResource udrDb,
                               String whoInfoDescription, boolean closeUdrDb, IEventJournal eventJournal) throws UdrException, ESqlDbException {

        Integer dokId = null;
        if (udrStruct.hasField("DokId")) {
            dokId = udrStruct.getFieldIntegerValue("DokId");
        }

        Integer uzId = 1;
        if (udrStruct.hasField("UzId")) {
            uzId = udrStruct.getFieldIntegerValue("UzId");
        }

        Integer magId = 1;
        if (udrStruct.hasField("MagId")) {
            magId = udrStruct.getFieldIntegerValue("MagId");
        }

        // Each date default is built from a separate call for the current time, so when all three
        // fall back, the three values may differ slightly. A Date field that is present replaces
        // its default, even if it holds null.
        Date data = new Timestamp(TDateTimeFactory.createDateTime().getTime().getTime());
        if (udrStruct.hasField("Data")) {
            data = udrStruct.getFieldDateValue("Data");
        }

        Date dataDod = new Timestamp(TDateTimeFactory.createDateTime().getTime().getTime());
        if (udrStruct.hasField("DataDod")) {
            dataDod = udrStruct.getFieldDateValue("DataDod");
        }

        Date dataPom = new Timestamp(TDateTimeFactory.createDateTime().getTime().getTime());
        if (udrStruct.hasField("DataPom")) {
            dataPom = udrStruct.getFieldDateValue("DataPom");
        }

        String nrDokumentu = nrDok;

        // The int locals unbox the Integer read from the struct, so a field that is present must
        // hold a non-null value.
        int typDok = 0;
        if (udrStruct.hasField("TypDok")) {
            typDok = udrStruct.getFieldIntegerValue("TypDok");
        }

        int aktywny = 1;
        if (udrStruct.hasField("Aktywny")) {
            aktywny = udrStruct.getFieldIntegerValue("Aktywny");
        }

        int opcja1 = 0;
        if (udrStruct.hasField("Opcja1")) {
            opcja1 = udrStruct.getFieldIntegerValue("Opcja1");
        }

        int opcja2 = 0;
        if (udrStruct.hasField("Opcja2")) {
            opcja2 = udrStruct.getFieldIntegerValue("Opcja2");
        }

        int opcja3 = 0;
        if (udrStruct.hasField("Opcja3")) {
            opcja3 = udrStruct.getFieldIntegerValue("Opcja3");
        }

        int opcja4 = 0;
        if (udrStruct.hasField("Opcja4")) {
            opcja4 = udrStruct.getFieldIntegerValue("Opcja4");
        }

        int cenyZakBrutto = 0;
        if (udrStruct.hasField("CenyZakBrutto")) {
            cenyZakBrutto = udrStruct.getFieldIntegerValue("CenyZakBrutto");
        }

        int cenySpBrutto = 1;
        if (udrStruct.hasField("CenySpBrutto")) {
            cenySpBrutto = udrStruct.getFieldIntegerValue("CenySpBrutto");
        }

        int formaPlat = 0;
        if (udrStruct.hasField("FormaPlat")) {
            formaPlat = udrStruct.getFieldIntegerValue("FormaPlat");
        }

        int terminPlat = 0;
        if (udrStruct.hasField("TerminPlat")) {
            terminPlat = udrStruct.getFieldIntegerValue("TerminPlat");
        }

        int poziomCen = 1;
        if (udrStruct.hasField("PoziomCen")) {
            poziomCen = udrStruct.getFieldIntegerValue("PoziomCen");
        }

        // Decimal values are checked at read time with the same 10_4 and 15_4 variants that
        // updateDok uses. Missing decimals are bound as BigDecimal.ZERO rather than null.
        BigDecimal rabatProc = BigDecimal.ZERO;
        if (udrStruct.hasField("RabatProc")) {
            rabatProc = TSqlDataTruncation.checkBigDecimal_10_4(udrStruct.getFieldBigDecimalValue("RabatProc"), eventJournal);
        }

        BigDecimal netto = BigDecimal.ZERO;
        if (udrStruct.hasField("Netto")) {
            netto = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Netto"), eventJournal);
        }

        BigDecimal podatek = BigDecimal.ZERO;
        if (udrStruct.hasField("Podatek")) {
            podatek = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Podatek"), eventJournal);
        }

        BigDecimal nettoUslugi = BigDecimal.ZERO;
        if (udrStruct.hasField("NettoUslugi")) {
            nettoUslugi = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("NettoUslugi"), eventJournal);
        }

        BigDecimal podatekUslugi = BigDecimal.ZERO;
        if (udrStruct.hasField("PodatekUslugi")) {
            podatekUslugi = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("PodatekUslugi"), eventJournal);
        }

        BigDecimal nettoDet = BigDecimal.ZERO;
        if (udrStruct.hasField("NettoDet")) {
            nettoDet = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("NettoDet"), eventJournal);
        }

        BigDecimal podatekDet = BigDecimal.ZERO;
        if (udrStruct.hasField("PodatekDet")) {
            podatekDet = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("PodatekDet"), eventJournal);
        }

        BigDecimal nettoDetUslugi = BigDecimal.ZERO;
        if (udrStruct.hasField("NettoDetUslugi")) {
            nettoDetUslugi = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("NettoDetUslugi"), eventJournal);
        }

        BigDecimal podatekDetUslugi = BigDecimal.ZERO;
        if (udrStruct.hasField("PodatekDetUslugi")) {
            podatekDetUslugi = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("PodatekDetUslugi"), eventJournal);
        }

        BigDecimal nettoMag = BigDecimal.ZERO;
        if (udrStruct.hasField("NettoMag")) {
            nettoMag = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("NettoMag"), eventJournal);
        }

        BigDecimal podatekMag = BigDecimal.ZERO;
        if (udrStruct.hasField("PodatekMag")) {
            podatekMag = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("PodatekMag"), eventJournal);
        }

        BigDecimal nettoMagUslugi = BigDecimal.ZERO;
        if (udrStruct.hasField("NettoMagUslugi")) {
            nettoMagUslugi = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("NettoMagUslugi"), eventJournal);
        }

        BigDecimal podatekMagUslugi = BigDecimal.ZERO;
        if (udrStruct.hasField("PodatekMagUslugi")) {
            podatekMagUslugi = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("PodatekMagUslugi"), eventJournal);
        }

        BigDecimal razem = BigDecimal.ZERO;
        if (udrStruct.hasField("Razem")) {
            razem = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Razem"), eventJournal);
        }

        BigDecimal doZaplaty = BigDecimal.ZERO;
        if (udrStruct.hasField("DoZaplaty")) {
            doZaplaty = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("DoZaplaty"), eventJournal);
        }

        BigDecimal zaplacono = BigDecimal.ZERO;
        if (udrStruct.hasField("Zaplacono")) {
            zaplacono = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Zaplacono"), eventJournal);
        }

        BigDecimal kwota1 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota1")) {
            kwota1 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota1"), eventJournal);
        }

        BigDecimal kwota2 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota2")) {
            kwota2 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota2"), eventJournal);
        }

        BigDecimal kwota3 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota3")) {
            kwota3 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota3"), eventJournal);
        }

        BigDecimal kwota4 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota4")) {
            kwota4 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota4"), eventJournal);
        }

        BigDecimal kwota5 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota5")) {
            kwota5 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota5"), eventJournal);
        }

        BigDecimal kwota6 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota6")) {
            kwota6 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota6"), eventJournal);
        }

        BigDecimal kwota7 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota7")) {
            kwota7 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota7"), eventJournal);
        }

        BigDecimal kwota8 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota8")) {
            kwota8 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota8"), eventJournal);
        }

        BigDecimal kwota9 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota9")) {
            kwota9 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota9"), eventJournal);
        }

        BigDecimal kwota10 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota10")) {
            kwota10 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota10"), eventJournal);
        }

        int param1 = 0;
        if (udrStruct.hasField("Param1")) {
            param1 = udrStruct.getFieldIntegerValue("Param1");
        }

        int param2 = 0;
        if (udrStruct.hasField("Param2")) {
            param2 = udrStruct.getFieldIntegerValue("Param2");
        }

        Integer param3 = 0;
        if (udrStruct.hasField("Param3")) {
            param3 = udrStruct.getFieldIntegerValue("Param3");
        }

        int param4 = 0;
        if (udrStruct.hasField("Param4")) {
            param4 = udrStruct.getFieldIntegerValue("Param4");
        }

        int param5 = 0;
        if (udrStruct.hasField("Param5")) {
            param5 = udrStruct.getFieldIntegerValue("Param5");
        }

        int param6 = 0;
        if (udrStruct.hasField("Param6")) {
            param6 = udrStruct.getFieldIntegerValue("Param6");
        }

        int eksportFK = 0;
        if (udrStruct.hasField("EksportFK")) {
            eksportFK = udrStruct.getFieldIntegerValue("EksportFK");
        }


        // KolejnyWDniu is read even on update, but it is bound only on insert, because the UPDATE
        // text has no column for it.
        int kolejnyWDniu = 0;
        if (udrStruct.hasField("KolejnyWDniu")) {
            kolejnyWDniu = udrStruct.getFieldIntegerValue("KolejnyWDniu");
        }

        BigDecimal kwota11 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota11")) {
            kwota11 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota11"), eventJournal);
        }

        BigDecimal kwota12 = BigDecimal.ZERO;
        if (udrStruct.hasField("Kwota12")) {
            kwota12 = TSqlDataTruncation.checkBigDecimal_15_4(udrStruct.getFieldBigDecimalValue("Kwota12"), eventJournal);
        }

        ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();

        // Positions are counted from 1 and must follow the column order in saveOrUpdateDok. On
        // insert, KolejnyWDniu takes position 4, which gives 53 values. On update it is skipped
        // and dokId is bound last, which also gives 53 values.
        int paramNumber = 1;

        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, uzId));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, magId));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, data));
        if (dokId == null) {
            sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kolejnyWDniu));
        }
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, dataDod));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, dataPom));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, nrDokumentu));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, typDok));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, aktywny));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, opcja1));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, opcja2));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, opcja3));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, opcja4));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, cenyZakBrutto));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, cenySpBrutto));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, formaPlat));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, terminPlat));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, poziomCen));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, rabatProc));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, netto));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, podatek));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, nettoUslugi));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, podatekUslugi));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, nettoDet));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, podatekDet));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, nettoDetUslugi));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, podatekDetUslugi));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, nettoMag));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, podatekMag));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, nettoMagUslugi));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, podatekMagUslugi));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, razem));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, doZaplaty));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, zaplacono));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota1));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota2));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota3));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota4));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota5));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota6));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota7));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota8));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota9));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota10));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, param1));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, param2));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, param3));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, param4));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, eksportFK));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota11));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, kwota12));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, param5));
        sqlParams.add(TSqlDbFactory.createParam(paramNumber++, param6));

        // The id goes last because the UPDATE text places DokId=? in its WHERE clause, after all
        // the SET placeholders.
        if (dokId != null) {
            sqlParams.add(TSqlDbFactory.createParam(paramNumber++, dokId));
        }

        // Dodanie dokumentu do bazy lub aktualizacja
        return TSqlDbFactory.write(udrDb, saveOrUpdateDok(dokId), sqlParams, whoInfoDescription, closeUdrDb);
    }


    /**
     * Gets or creates the active type 20 header for the register and day through selectDok. It
     * then copies every PozDok row of that document into a table stored under "towary" and merges
     * that table into the header struct. Inner calls pass false as their close flag, and this
     * method alone releases udrDb in finally when closeUdrDb is set. Both database and struct
     * errors are wrapped in EPcmSalesImport.
     */
    public static UdrStruct createDocSalesImport(int kasaId, IDateTime dateTime, ISqlDbResource udrDb,
                                                 String whoInfoDescription, boolean closeUdrDb, IEventJournal eventJournal) throws EPcmSalesImport {
        try {
            // Odczyt naglowka dokumentu utargu
            UdrStruct udrStruct = selectDok(20, kasaId, dateTime, true, udrDb, whoInfoDescription, eventJournal);

            TBaseUdrTable pozDok = new TBaseUdrTable(STRUCT);
            {
                int dokid = udrStruct.getFieldIntegerValue("dokid");
                // The positions iterator is opened with close flag false because udrDb is still
                // needed by the caller. The iterator is closed only after the loop has read all
                // rows.
                UdrClosableIterator towary = TPcmPozDok.readPozDok(dokid, udrDb, false);
                while (towary.next()) {
                    UdrStruct towar = towary.getCurrentValue();
                    pozDok.addElement(towar);
                }
                towary.close();
            }

            TBasicUdrStruct towary = new TBasicUdrStruct();
            towary.addTableValue("towary", pozDok);

            return combineUdrStruct(udrStruct, towary);
        } catch (ESqlDbException e) {
            throw new EPcmSalesImport(e.getMessage(), e);
        } catch (UdrException e) {
            throw new EPcmSalesImport(e.getMessage(), e);
        } finally {
            if (closeUdrDb) {
                udrDb.release();
            }
        }
    }

    /**
     * Gets or creates the active type 52 header for the register and day. It then adds three
     * tables to that header. The first holds text rows stored under indexes 40 to 63. The second
     * is the tax-rate breakdown from TPcmRozbicieDok. The third holds every currency row of the
     * document. The result is the header struct combined with these three tables, and failures are
     * wrapped in EPcmFiscalImport.
     */
    public static UdrStruct createDocFiscalImport(int kasaId, IDateTime dateTime, ISqlDbResource udrDb,
                                                  String whoInfoDescription, boolean closeUdrDb, IEventJournal eventJournal) throws EPcmFiscalImport {
        try {
            // Odczyt naglowka dokumentu utargu
            UdrStruct dokDocUdrStruct = selectDok(52, kasaId, dateTime, true, udrDb, whoInfoDescription, eventJournal);

            int dokId = dokDocUdrStruct.getFieldIntegerValue("dokid");

            TBaseUdrTable koszyki = new TBaseUdrTable(STRUCT);

            // Reads 24 consecutive text indexes starting at 40. Each index that has text becomes
            // an entry whose godzina is the offset from 40, so index 45 gives godzina 5 and index
            // 63 gives godzina 23. Indexes without text are skipped, so the table can have fewer
            // than 24 entries.
            int startTekstDokRawSpecyfic = 40;
            for (int index = startTekstDokRawSpecyfic; index < (startTekstDokRawSpecyfic + 24); index++) {
                UdrStruct tekstDokUdrStruct = TPcmTekstDok.readTextDok(dokId, index, udrDb, false);

                if (tekstDokUdrStruct != null) {
                    TBasicUdrStruct koszyk = new TBasicUdrStruct();
                    koszyk.addStringValue("tekst", tekstDokUdrStruct.getFieldStringValue("tekst"));
                    koszyk.addIntegerValue("godzina", index - startTekstDokRawSpecyfic);

                    koszyki.addElement(koszyk);
                }
            }

            //odczyt stawek vat dla dokumentu dokId
            UdrTable stawkiVat = TPcmRozbicieDok.selectRozbicieDoc(dokId, udrDb, false);


            //odczyt info o walutach dla dokumentu
            TBaseUdrTable waluty = new TBaseUdrTable(STRUCT);
            {
                // Every currency row is copied into the table as it arrives, and the iterator is
                // closed only after the last one.
                UdrClosableIterator rozbicieWalutIter = TPcmDokWaluta.readDokWalutaAll(dokId, udrDb, false);
                while (rozbicieWalutIter.next()) {
                    UdrStruct currentWaluta = rozbicieWalutIter.getCurrentValue();
                    waluty.addElement(currentWaluta);
                }
                rozbicieWalutIter.close();
            }

            TBasicUdrStruct udrStructBasic = new TBasicUdrStruct();
            udrStructBasic.addTableValue("koszyki", koszyki);
            udrStructBasic.addTableValue("stawkiVat", stawkiVat);
            udrStructBasic.addTableValue("waluty", waluty);

            return combineUdrStruct(dokDocUdrStruct, udrStructBasic);
        } catch (ESqlDbException e) {
            throw new EPcmFiscalImport(e.getMessage(), e);
        } catch (UdrException e) {
            throw new EPcmFiscalImport(e.getMessage(), e);
        } finally {
            if (closeUdrDb) {
                udrDb.release();
            }
        }
    }

    /**
     * Returns the earliest Data among documents changed at or after zmiana. The aggregate yields a
     * null MinDate when no document matches, and that case, like a missing row, is returned as
     * null instead of a date object.
     */
    public static IDateTime getDokMinDataByZmiana(IDateTime zmiana, ISqlDbResource udrDb, boolean closeUdrDb) throws ESqlDbException, UdrException {
        String sql = "SELECT MIN(Data) AS MinDate FROM Dok WHERE Zmiana >= :zmiana";
        ArrayList sqlParams = new ArrayList();
        sqlParams.add(TSqlDbNamedFactory.createParam("zmiana", zmiana));

        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(udrDb, sql, sqlParams, null, closeUdrDb);
        if (udrStruct == null) {
            return null;
        }

        java.util.Date dTime = udrStruct.getFieldDateValue("MinDate");
        if (dTime == null) {
            return null;
        }
        return TDateTimeFactory.createDateTime(dTime);
    }

    /**
     * Finds or creates the single document of the given type for a register on a given day. Every
     * matching row is counted while the last one is kept. No rows leads to the creation of a new
     * document. Exactly one row is returned as is. More than one row raises ESqlDbException with
     * the date formatted as dd.MM.yyyy. The onlyAktywByDay flag narrows only the lookup, never the
     * creation.
     */
    private static UdrStruct selectDok(int typDok, int kasaId, IDateTime dateTime, boolean onlyAktywByDay,
                                       ISqlDbResource udrDb, String whoInfoDescription, IEventJournal eventJournal) throws ESqlDbException, UdrException {

        String sqlText = "SELECT * from dok D join dokkasa K ON (K.dokid=D.dokid) WHERE D.data = :data AND  D.typDok = :typdok AND kasaid = :kasaid";
        if (onlyAktywByDay) {
            sqlText = sqlText + " AND D.Aktywny = 1";
        }

        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("data", dateTime));
        sqlParams.add(TSqlDbNamedFactory.createParam("typdok", typDok));
        sqlParams.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));

        // All rows are read instead of only the first, because the count decides between creating,
        // returning and failing. The converter without Zmiana means that a document found here
        // lacks that field.
        UdrClosableIterator udrIter = TSqlDbNamedFactory.readIteratorWithRowConv(udrDb, sqlText, sqlParams, new TDokUdrRowConverter(false), false);

        int counter = 0;
        UdrStruct resultDok = null;

        while (udrIter.next()) {
            resultDok = udrIter.getCurrentValue();
            counter++;
        }
        udrIter.close();

        // Creation needs an active POS premium register with this id. Its magid, Numer and
        // stanowisko feed the document number, and its magid also becomes the warehouse of the new
        // document.
        if (counter == 0) {
            // stworzenie nowego dokumentu utargu
            UdrStruct docKasaUdrStruct = TPcmKasa.readPosPremiumById(kasaId, udrDb, false);
            if (docKasaUdrStruct == null) {
                throw new ESqlDbException("Brak aktywnej kasy pos premium o identyfikatorze " + kasaId);
            }

            String nrDok = getNrDokUpdateCounter(udrDb, typDok, docKasaUdrStruct.getFieldIntegerValue("magid"), dateTime,
                    docKasaUdrStruct.getFieldIntegerValue("Numer"), docKasaUdrStruct.getFieldStringValue("stanowisko"), 0);

            // Only sequence number, dates, type, warehouse and user are set, and everything else
            // takes writeDok defaults, including Aktywny 1. That default is what lets the
            // active-only lookup find this document on the next call. The user is the lowest UzId
            // reported by TPcmUzytkownik.
            TBasicUdrStruct newDok = new TBasicUdrStruct();
            newDok.addIntegerValue("KolejnyWDniu", nowyKolejnyWDniu(dateTime, udrDb, false));
            newDok.addDateValue("Data", dateTime.getTime());
            newDok.addDateValue("DataDod", dateTime.getTime());
            newDok.addDateValue("DataPom", dateTime.getTime());
            newDok.addIntegerValue("TypDok", typDok);
            newDok.addIntegerValue("magid", docKasaUdrStruct.getFieldIntegerValue("magid"));
            newDok.addIntegerValue("uzid", TPcmUzytkownik.minUzid(udrDb, false));

            // The struct has no DokId, so writeDok inserts. The linking row in dokkasa is written
            // next, and the join in the lookup query depends on that row to find this document
            // again.
            int dokid = writeDok(newDok, nrDok, udrDb, whoInfoDescription, false, eventJournal);

            // Zapis dokumentu w tabeli dokkasa
            TPcmDokKasa.writeDokKasa(kasaId, dokid, udrDb, false);

            // Reads the new row back by id with the Zmiana-including converter, so this path
            // returns one more field than the path where the document already existed.
            return readDokRecordByDokId(dokid, udrDb, false);
        }
        if (counter == 1) {
            return resultDok;
        }
        throw new ESqlDbException("W bazie jest więcej niż jeden dokument typu " + typDok + " wystawiony w dniu " +
                dateTime.toStringFormatted("dd.MM.yyyy"));
    }

    /**
     * Builds a document number from the format and the counters that
     * TPcmNumDok.readFormatAndCounter returns for the type and warehouse. The general counter, the
     * per-warehouse counter, the date, the register number, the station comment and the receipt
     * system number are all set on the format data first. The formatter then expands the stored
     * format string with them.
     */
    private static String getNrDokUpdateCounter(ISqlDbResource db, int typDok, int magId, IDateTime data, int posNumber, String posComment, int receiptSystemNumber) throws ESqlDbException, UdrException {
        UdrStruct udrStruct = TPcmNumDok.readFormatAndCounter(db, typDok, magId, true, false);

        IDocumentNumberFormatData docNumberData = TDocumentNumberFormatter.createDocumentFormatData();
        docNumberData.setDocumentCounter(udrStruct.getFieldIntegerValue("counter"));
        docNumberData.setDocumentCounterByMag(udrStruct.getFieldIntegerValue("countermag"));
        docNumberData.setDocumentDate(data);


        docNumberData.setPosNumber(posNumber);
        docNumberData.setComment(posComment);
        docNumberData.setReceiptSystemNumber(receiptSystemNumber);

        return TDocumentNumberFormatter.createDocumentNumber(udrStruct.getFieldStringValue("format"), docNumberData);
    }

    /**
     * Reads the Partia row for a document and position order. The result has no raw columns, only
     * the five values that TReadPartiaPaliwaUdrConverter decodes from Cecha1, and it is null when
     * no row matches.
     */
    public static UdrStruct readPartiePaliwa(ISqlDbResource udrDb, int dokId, int kolejnosc, boolean closeUdrDb) throws ESqlDbException {
        String sqlText = "select * from Partia where DokId = :dDokId and Kolejnosc = :dKolejnosc";

        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        sqlParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

        return TSqlDbNamedFactory.readStructOrNullWithRowConv(udrDb, sqlText, sqlParams, new TReadPartiaPaliwaUdrConverter(), closeUdrDb);
    }

    /**
     * Converts a Partia row into five fields using the same parsing rules as odkodujPartiePaliwa.
     * Output positions 0 to 4 in convertColumnMap must stay aligned with the array indexes that
     * convertRow fills.
     */
    private static class TReadPartiaPaliwaUdrConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMapSource) {
            UdrColumnMap udrColumnMap = createColumnMap();
            udrColumnMap.put("NrDystrybutora", new TUdrColumnMapItem(0, FieldType.STRING));
            udrColumnMap.put("KodZbiornika", new TUdrColumnMapItem(1, FieldType.STRING));
            udrColumnMap.put("KodWeza", new TUdrColumnMapItem(2, FieldType.STRING));
            udrColumnMap.put("SprzedazPozaDystrybutorem", new TUdrColumnMapItem(3, FieldType.BOOLEAN));
            udrColumnMap.put("AutoryzacjaDystrybutora", new TUdrColumnMapItem(4, FieldType.BOOLEAN));
            return udrColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] udrRow) throws UdrException {
            // Defaults stay in place when Cecha1 is null or lacks a segment: empty strings for the
            // three codes and false for the two flags.
            Object[] valueCollection = new Object[5];
            valueCollection[0] = "";//NrDystrybutora
            valueCollection[1] = "";//KodZbiornika
            valueCollection[2] = "";//KodWeza
            valueCollection[3] = new Boolean(false);//SprzedazPozaDystrybutorem
            valueCollection[4] = new Boolean(false);//AutoryzacjaDystrybutora

            // Segments are split on ';' and recognised by their first letter, ignoring case.
            // Example: "D3;Z12;W2;M0;A1" gives "3", "12", "2", false and true. A later segment
            // with the same letter overwrites an earlier one. The M and A flags are true only when
            // the rest of the segment is exactly "1".
            String val = (String) udrRow[udrColumnMap.get("Cecha1").getColumnNumber()];
            if (val != null) {
                String[] v = val.split("[;]");

                for (int i = 0; i < v.length; i++) {
                    if (v[i].toUpperCase().startsWith("D")) {
                        valueCollection[0] = v[i].substring(1);
                    }
                    if (v[i].toUpperCase().startsWith("Z")) {
                        valueCollection[1] = v[i].substring(1);
                    }
                    if (v[i].toUpperCase().startsWith("W")) {
                        valueCollection[2] = v[i].substring(1);
                    }
                    if (v[i].toUpperCase().startsWith("M")) {
                        valueCollection[3] = ((v[i].substring(1)).compareTo("1") == 0) ? new Boolean(true) : new Boolean(false);
                    }
                    if (v[i].toUpperCase().startsWith("A")) {
                        valueCollection[4] = ((v[i].substring(1)).compareTo("1") == 0) ? new Boolean(true) : new Boolean(false);
                    }
                }
            }
            return valueCollection;
        }
    }

    /**
     * Builds the string that the decoders read back. Example: ("3", "12", "2", false, true) gives
     * "D3;Z12;W2;M0;A1". The values are concatenated without escaping, so a value that contains
     * ';' splits into an extra segment when decoded. A null string argument is appended as the
     * text "null".
     */
    public static String zakodujPartiePaliwa(String nrDystrybutora, String kodZbiornika, String kodWeza, boolean sprzedazPozaDystrybutorem, boolean autoryzacjaDz) {
        String targetPartiaString = "";
        targetPartiaString = targetPartiaString + "D" + nrDystrybutora + ";";
        targetPartiaString = targetPartiaString + "Z" + kodZbiornika + ";";
        targetPartiaString = targetPartiaString + "W" + kodWeza + ";";
        targetPartiaString = targetPartiaString + "M" + (sprzedazPozaDystrybutorem ? "1" : "0") + ";";
        targetPartiaString = targetPartiaString + "A" + (autoryzacjaDz ? "1" : "0");

        return targetPartiaString;
    }

    /**
     * Standalone form of the Cecha1 parsing, returning the same five-element array. Indexes 0 to 2
     * hold String values and indexes 3 and 4 hold Boolean values. A null input returns the
     * defaults: three empty strings and two false flags.
     */
    public static Object[] odkodujPartiePaliwa(String partiaString) {
        Object[] valueCollection = new Object[5];
        valueCollection[0] = "";//NrDystrybutora
        valueCollection[1] = "";//KodZbiornika
        valueCollection[2] = "";//KodWeza
        valueCollection[3] = new Boolean(false);//SprzedazPozaDystrybutorem
        valueCollection[4] = new Boolean(false);//AutoryzacjaDystrybutora

        if (partiaString != null) {
            String[] v = partiaString.split("[;]");

            for (int i = 0; i < v.length; i++) {
                if (v[i].toUpperCase().startsWith("D")) {
                    valueCollection[0] = v[i].substring(1);
                }
                if (v[i].toUpperCase().startsWith("Z")) {
                    valueCollection[1] = v[i].substring(1);
                }
                if (v[i].toUpperCase().startsWith("W")) {
                    valueCollection[2] = v[i].substring(1);
                }
                if (v[i].toUpperCase().startsWith("M")) {
                    valueCollection[3] = ((v[i].substring(1)).compareTo("1") == 0) ? new Boolean(true) : new Boolean(false);
                }
                if (v[i].toUpperCase().startsWith("A")) {
                    valueCollection[4] = ((v[i].substring(1)).compareTo("1") == 0) ? new Boolean(true) : new Boolean(false);
                }
            }
        }

        return valueCollection;
    }

    /**
     * Returns NrDok of the document with the highest DokId of that type. When no document has the
     * type, the subquery is null, the equality matches no row, and the method returns null.
     */
    public static String getLastNrDokForTypDok(int typDok, ISqlDbResource checkDb, boolean closeDb) throws ESqlDbException, UdrException {
        String sql = "SELECT NrDok FROM Dok WHERE DokId=(SELECT MAX(DokId) FROM Dok WHERE TypDok=:typDok)";
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

        sqlParams.add(TSqlDbNamedFactory.createParam("typDok", typDok));

        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(checkDb, sql, sqlParams, null, closeDb);

        if (udrStruct == null) {
            return null;
        }

        return udrStruct.getFieldStringValue("NrDok");
    }

    /**
     * Maps the Dok column set to fixed output positions 0 to 53. KolejnyWDniu sits at 53, after
     * the other columns, even though it comes early in the SQL text. Zmiana gets position 54 only
     * when the flag is set. The array size in convertRow has to grow and shrink with that flag, or
     * the positions would no longer fit the map.
     */
    private static class TDokUdrRowConverter implements UdrRowConverter {

        private boolean withZmianaField;

        TDokUdrRowConverter(boolean withZmianaField) {
            this.withZmianaField = withZmianaField;
        }

        public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMapSource) {
            UdrColumnMap udrColumnMap = createColumnMap();
            udrColumnMap.put("DokId", new TUdrColumnMapItem(0, FieldType.INTEGER));
            udrColumnMap.put("UzId", new TUdrColumnMapItem(1, FieldType.INTEGER));
            udrColumnMap.put("MagId", new TUdrColumnMapItem(2, FieldType.INTEGER));
            udrColumnMap.put("Data", new TUdrColumnMapItem(3, FieldType.DATE));
            udrColumnMap.put("DataDod", new TUdrColumnMapItem(4, FieldType.DATE));
            udrColumnMap.put("DataPom", new TUdrColumnMapItem(5, FieldType.DATE));
            udrColumnMap.put("NrDok", new TUdrColumnMapItem(6, FieldType.STRING));
            udrColumnMap.put("TypDok", new TUdrColumnMapItem(7, FieldType.INTEGER));
            udrColumnMap.put("Aktywny", new TUdrColumnMapItem(8, FieldType.INTEGER));
            udrColumnMap.put("Opcja1", new TUdrColumnMapItem(9, FieldType.INTEGER));
            udrColumnMap.put("Opcja2", new TUdrColumnMapItem(10, FieldType.INTEGER));
            udrColumnMap.put("Opcja3", new TUdrColumnMapItem(11, FieldType.INTEGER));
            udrColumnMap.put("Opcja4", new TUdrColumnMapItem(12, FieldType.INTEGER));
            udrColumnMap.put("CenyZakBrutto", new TUdrColumnMapItem(13, FieldType.INTEGER));
            udrColumnMap.put("CenySpBrutto", new TUdrColumnMapItem(14, FieldType.INTEGER));
            udrColumnMap.put("FormaPlat", new TUdrColumnMapItem(15, FieldType.INTEGER));
            udrColumnMap.put("TerminPlat", new TUdrColumnMapItem(16, FieldType.INTEGER));
            udrColumnMap.put("PoziomCen", new TUdrColumnMapItem(17, FieldType.INTEGER));
            udrColumnMap.put("RabatProc", new TUdrColumnMapItem(18, FieldType.BIGDECIMAL));
            udrColumnMap.put("Netto", new TUdrColumnMapItem(19, FieldType.BIGDECIMAL));
            udrColumnMap.put("Podatek", new TUdrColumnMapItem(20, FieldType.BIGDECIMAL));
            udrColumnMap.put("NettoUslugi", new TUdrColumnMapItem(21, FieldType.BIGDECIMAL));
            udrColumnMap.put("PodatekUslugi", new TUdrColumnMapItem(22, FieldType.BIGDECIMAL));
            udrColumnMap.put("NettoDet", new TUdrColumnMapItem(23, FieldType.BIGDECIMAL));
            udrColumnMap.put("PodatekDet", new TUdrColumnMapItem(24, FieldType.BIGDECIMAL));
            udrColumnMap.put("NettoDetUslugi", new TUdrColumnMapItem(25, FieldType.BIGDECIMAL));
            udrColumnMap.put("PodatekDetUslugi", new TUdrColumnMapItem(26, FieldType.BIGDECIMAL));
            udrColumnMap.put("NettoMag", new TUdrColumnMapItem(27, FieldType.BIGDECIMAL));
            udrColumnMap.put("PodatekMag", new TUdrColumnMapItem(28, FieldType.BIGDECIMAL));
            udrColumnMap.put("NettoMagUslugi", new TUdrColumnMapItem(29, FieldType.BIGDECIMAL));
            udrColumnMap.put("PodatekMagUslugi", new TUdrColumnMapItem(30, FieldType.BIGDECIMAL));
            udrColumnMap.put("Razem", new TUdrColumnMapItem(31, FieldType.BIGDECIMAL));
            udrColumnMap.put("DoZaplaty", new TUdrColumnMapItem(32, FieldType.BIGDECIMAL));
            udrColumnMap.put("Zaplacono", new TUdrColumnMapItem(33, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota1", new TUdrColumnMapItem(34, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota2", new TUdrColumnMapItem(35, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota3", new TUdrColumnMapItem(36, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota4", new TUdrColumnMapItem(37, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota5", new TUdrColumnMapItem(38, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota6", new TUdrColumnMapItem(39, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota7", new TUdrColumnMapItem(40, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota8", new TUdrColumnMapItem(41, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota9", new TUdrColumnMapItem(42, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota10", new TUdrColumnMapItem(43, FieldType.BIGDECIMAL));
            udrColumnMap.put("Param1", new TUdrColumnMapItem(44, FieldType.INTEGER));
            udrColumnMap.put("Param2", new TUdrColumnMapItem(45, FieldType.INTEGER));
            udrColumnMap.put("Param3", new TUdrColumnMapItem(46, FieldType.INTEGER));
            udrColumnMap.put("Param4", new TUdrColumnMapItem(47, FieldType.INTEGER));
            udrColumnMap.put("EksportFK", new TUdrColumnMapItem(48, FieldType.INTEGER));
            udrColumnMap.put("Kwota11", new TUdrColumnMapItem(49, FieldType.BIGDECIMAL));
            udrColumnMap.put("Kwota12", new TUdrColumnMapItem(50, FieldType.BIGDECIMAL));
            udrColumnMap.put("Param5", new TUdrColumnMapItem(51, FieldType.INTEGER));
            udrColumnMap.put("Param6", new TUdrColumnMapItem(52, FieldType.INTEGER));
            udrColumnMap.put("KolejnyWDniu", new TUdrColumnMapItem(53, FieldType.INTEGER));
            if (withZmianaField) {
                udrColumnMap.put("Zmiana", new TUdrColumnMapItem(54, FieldType.DATE));
            }

            return udrColumnMap;
        }

        public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] udrRow) throws UdrException {
            // 55 slots with Zmiana and 54 without it. Each index written below must match the
            // position given to the same name in convertColumnMap.
            Object[] valueCollection = withZmianaField ? new Object[55] : new Object[54];

            // The three id columns are normalised through getKeyIdAsInt, while every other value
            // is copied exactly as the driver returned it.
            valueCollection[0] = getKeyIdAsInt(udrRow[udrColumnMap.get("dokid").getColumnNumber()]);
            valueCollection[1] = getKeyIdAsInt(udrRow[udrColumnMap.get("UzId").getColumnNumber()]);
            valueCollection[2] = getKeyIdAsInt(udrRow[udrColumnMap.get("MagId").getColumnNumber()]);
            valueCollection[3] = udrRow[udrColumnMap.get("Data").getColumnNumber()];
            valueCollection[4] = udrRow[udrColumnMap.get("DataDod").getColumnNumber()];
            valueCollection[5] = udrRow[udrColumnMap.get("DataPom").getColumnNumber()];
            valueCollection[6] = udrRow[udrColumnMap.get("NrDok").getColumnNumber()];
            valueCollection[7] = udrRow[udrColumnMap.get("TypDok").getColumnNumber()];
            valueCollection[8] = udrRow[udrColumnMap.get("Aktywny").getColumnNumber()];
            valueCollection[9] = udrRow[udrColumnMap.get("Opcja1").getColumnNumber()];
            valueCollection[10] = udrRow[udrColumnMap.get("Opcja2").getColumnNumber()];
            valueCollection[11] = udrRow[udrColumnMap.get("Opcja3").getColumnNumber()];
            valueCollection[12] = udrRow[udrColumnMap.get("Opcja4").getColumnNumber()];
            valueCollection[13] = udrRow[udrColumnMap.get("CenyZakBrutto").getColumnNumber()];
            valueCollection[14] = udrRow[udrColumnMap.get("CenySpBrutto").getColumnNumber()];
            valueCollection[15] = udrRow[udrColumnMap.get("FormaPlat").getColumnNumber()];
            valueCollection[16] = udrRow[udrColumnMap.get("TerminPlat").getColumnNumber()];
            valueCollection[17] = udrRow[udrColumnMap.get("PoziomCen").getColumnNumber()];
            valueCollection[18] = udrRow[udrColumnMap.get("RabatProc").getColumnNumber()];
            valueCollection[19] = udrRow[udrColumnMap.get("Netto").getColumnNumber()];
            valueCollection[20] = udrRow[udrColumnMap.get("Podatek").getColumnNumber()];
            valueCollection[21] = udrRow[udrColumnMap.get("NettoUslugi").getColumnNumber()];
            valueCollection[22] = udrRow[udrColumnMap.get("PodatekUslugi").getColumnNumber()];
            valueCollection[23] = udrRow[udrColumnMap.get("NettoDet").getColumnNumber()];
            valueCollection[24] = udrRow[udrColumnMap.get("PodatekDet").getColumnNumber()];
            valueCollection[25] = udrRow[udrColumnMap.get("NettoDetUslugi").getColumnNumber()];
            valueCollection[26] = udrRow[udrColumnMap.get("PodatekDetUslugi").getColumnNumber()];
            valueCollection[27] = udrRow[udrColumnMap.get("NettoMag").getColumnNumber()];
            valueCollection[28] = udrRow[udrColumnMap.get("PodatekMag").getColumnNumber()];
            valueCollection[29] = udrRow[udrColumnMap.get("NettoMagUslugi").getColumnNumber()];
            valueCollection[30] = udrRow[udrColumnMap.get("PodatekMagUslugi").getColumnNumber()];
            valueCollection[31] = udrRow[udrColumnMap.get("Razem").getColumnNumber()];
            valueCollection[32] = udrRow[udrColumnMap.get("DoZaplaty").getColumnNumber()];
            valueCollection[33] = udrRow[udrColumnMap.get("Zaplacono").getColumnNumber()];
            valueCollection[34] = udrRow[udrColumnMap.get("Kwota1").getColumnNumber()];
            valueCollection[35] = udrRow[udrColumnMap.get("Kwota2").getColumnNumber()];
            valueCollection[36] = udrRow[udrColumnMap.get("Kwota3").getColumnNumber()];
            valueCollection[37] = udrRow[udrColumnMap.get("Kwota4").getColumnNumber()];
            valueCollection[38] = udrRow[udrColumnMap.get("Kwota5").getColumnNumber()];
            valueCollection[39] = udrRow[udrColumnMap.get("Kwota6").getColumnNumber()];
            valueCollection[40] = udrRow[udrColumnMap.get("Kwota7").getColumnNumber()];
            valueCollection[41] = udrRow[udrColumnMap.get("Kwota8").getColumnNumber()];
            valueCollection[42] = udrRow[udrColumnMap.get("Kwota9").getColumnNumber()];
            valueCollection[43] = udrRow[udrColumnMap.get("Kwota10").getColumnNumber()];
            valueCollection[44] = udrRow[udrColumnMap.get("Param1").getColumnNumber()];
            valueCollection[45] = udrRow[udrColumnMap.get("Param2").getColumnNumber()];
            valueCollection[46] = udrRow[udrColumnMap.get("Param3").getColumnNumber()];
            valueCollection[47] = udrRow[udrColumnMap.get("Param4").getColumnNumber()];
            valueCollection[48] = udrRow[udrColumnMap.get("EksportFK").getColumnNumber()];
            valueCollection[49] = udrRow[udrColumnMap.get("Kwota11").getColumnNumber()];
            valueCollection[50] = udrRow[udrColumnMap.get("Kwota12").getColumnNumber()];
            valueCollection[51] = udrRow[udrColumnMap.get("Param5").getColumnNumber()];
            valueCollection[52] = udrRow[udrColumnMap.get("Param6").getColumnNumber()];
            valueCollection[53] = udrRow[udrColumnMap.get("KolejnyWDniu").getColumnNumber()];
            if (withZmianaField) {
                valueCollection[54] = udrRow[udrColumnMap.get("Zmiana").getColumnNumber()];
            }

            return valueCollection;
        }
    }

    /**
     * Assembles a query for DokId and Zmiana. A magId greater than zero adds a warehouse filter. A
     * non-empty type array adds an OR group of TypDok0, TypDok1 and so on, followed by the Zmiana
     * filter. Example: magId 3 and types {21, 20} give "WHERE MagId =:MagId AND ( TypDok =
     * :TypDok0 OR TypDok = :TypDok1 ) AND Zmiana > :odDaty". The odDaty parameter is always bound,
     * but the Zmiana condition appears only when types are given.
     */
    public static UdrClosableIterator readDokIdByZmiana(ISqlDbResource checkDb, int magId, int[] typDocArray, IDateTime odDaty, boolean closeDb) throws ESqlDbException {

        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("odDaty", odDaty));

        String sqlText = "SELECT DokId,Zmiana FROM Dok ";

        boolean noWhere = true;
        if (magId > 0) {
            sqlText = sqlText + " WHERE MagId =:MagId ";
            sqlParams.add(TSqlDbNamedFactory.createParam("MagId", magId));
            noWhere = false;
        }

        if (typDocArray != null && typDocArray.length > 0) {
            if (!noWhere) {
                sqlText = sqlText + " AND ";
            } else {
                sqlText = sqlText + " WHERE ";
            }

            // zIndex becomes 1 only on the first pass of the loop, so the parenthesis is opened
            // once and closed once after the loop.
            int zIndex = 0;
            for (int i = 0; i < typDocArray.length; i++) {
                String parName = "TypDok" + i;
                if (i == 0) {
                    zIndex++;
                    sqlText = sqlText + " ( ";
                }
                if (i > 0) {
                    sqlText = sqlText + " OR ";
                }
                sqlText = sqlText + "TypDok = :" + parName;
                sqlParams.add(TSqlDbNamedFactory.createParam(parName, typDocArray[i]));
            }

            if (zIndex == 1) {
                sqlText = sqlText + " ) ";
            }
            sqlText = sqlText + " AND Zmiana > :odDaty ";
        }

        return TSqlDbNamedFactory.readIteratorWithRowConv(checkDb, sqlText, sqlParams, new TDokIdUdrRowConverter(), closeDb);
    }

    /**
     * Reads Zmiana for one document through the two-field converter. A missing row gives null,
     * while a row that is found is wrapped in a new IDateTime.
     */
    public static IDateTime readZmianaTimeByDokId(ISqlDbResource checkDb, int dokId, boolean closeDb) throws ESqlDbException, UdrException {
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

        String sqlText = "SELECT DokId,Zmiana FROM Dok WHERE DokId =:DokId ";
        sqlParams.add(TSqlDbNamedFactory.createParam("DokId", dokId));

        UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(checkDb, sqlText, sqlParams, new TDokIdUdrRowConverter(), closeDb);
        if (udrStruct == null) {
            return null;
        }

        return TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));
    }


    /**
     * Produces DokId and Zmiana at positions 0 and 1. The id is normalised through getKeyIdAsInt
     * and the date is copied as returned.
     */
    private static class TDokIdUdrRowConverter implements UdrRowConverter {
        public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMapSource) {
            UdrColumnMap udrColumnMap = createColumnMap();
            udrColumnMap.put("DokId", new TUdrColumnMapItem(0, FieldType.INTEGER));
            udrColumnMap.put("Zmiana", new TUdrColumnMapItem(1, FieldType.DATE));
            return udrColumnMap;
        }

        public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] udrRow) throws UdrException {
            Object[] valueCollection = new Object[2];
            valueCollection[0] = getKeyIdAsInt(udrRow[udrColumnMap.get("dokid").getColumnNumber()]);
            valueCollection[1] = udrRow[udrColumnMap.get("Zmiana").getColumnNumber()];
            return valueCollection;
        }
    }


    /**
     * Turns the count of unassigned products into a single boolean, true when the count is zero or
     * less. A struct that readIfAllProductInPos builds without querying uses the same field name.
     */
    private static class IfAllProductsInPosConverter implements UdrRowConverter {
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMapSource) {
            UdrColumnMap udrColumnMap = createColumnMap();
            udrColumnMap.put("AllProductInPos", new TUdrColumnMapItem(0, FieldType.BOOLEAN));
            return udrColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] udrRow) throws UdrException {
            Object[] valueCollection = new Object[1];
            valueCollection[0] = (getValueAsInteger(udrRow[udrColumnMap.get("AllProductInPos").getColumnNumber()]) <= 0) ? true : false;
            return valueCollection;
        }
    }


    /**
     * Counts type 21 documents whose Data falls between 00:00:00 and 23:59:59 of the given day.
     * The bounds are set on duplicates, so the caller's value is left unchanged. Example: a value
     * at 14:30 gives the bounds 00:00:00 and 23:59:59 of that same day. A failure in setTime is
     * only printed, and the query then runs with whatever the copies hold.
     */
    public static int getParCountByDay(ISqlDbResource udrDb, IDateTime dateTime, boolean closeUdrDb) throws ESqlDbException, UdrException {

        IDateTime dateTimeAs00 = dateTime.duplicate();
        IDateTime dateTimeAs23 = dateTime.duplicate();
        try {
            dateTimeAs00.setTime(0, 0, 0);
            dateTimeAs23.setTime(23, 59, 59);
        } catch (EInvalidDateTimeException e) {
            e.printStackTrace();
        }

        String sql = " SELECT Count(*) AS DocCount FROM Dok WHERE Dok.TypDok = 21 AND (Dok.Data >= :dataOd AND Dok.Data <= :dataDo)";
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("dataOd", dateTimeAs00));
        sqlParams.add(TSqlDbNamedFactory.createParam("dataDo", dateTimeAs23));

        // The non-null read variant is used, since an aggregate without GROUP BY always returns
        // one row.
        return TSqlDbNamedFactory.readStructWithRowConv(udrDb, sql, sqlParams, null, "", closeUdrDb).getFieldIntegerValue("DocCount");
    }

    /**
     * Uses the same day bounds as getParCountByDay, but returns one grouped entry per type 21
     * document. The LEFT JOINs produce one SQL row per position and repeat the header columns on
     * each of them. A document without positions still yields a row, with null position columns.
     */
    public static UdrClosableIterator getParIterByDay(ISqlDbResource udrDb, IDateTime dateTime, boolean closeUdrDb) throws ESqlDbException {
        IDateTime dateTimeAs00 = dateTime.duplicate();
        IDateTime dateTimeAs23 = dateTime.duplicate();
        try {
            dateTimeAs00.setTime(0, 0, 0);
            dateTimeAs23.setTime(23, 59, 59);
        } catch (EInvalidDateTimeException e) {
            e.printStackTrace();
        }

        // ORDER BY DokId is required because the vertical converter starts a new entry whenever
        // DokId changes between consecutive rows. Rows of one document spread across the result
        // would be split into several entries.
        String sql = "SELECT d.DokId AS DokId, d.NrDok AS NrDok, d.Razem AS Razem, d.Kwota3 AS RabatBrutto, d.Kwota4 AS KwotaCzek," +
                " d.Kwota5 AS KwotaKarta, d.Kwota6 AS KwotaBon, d.Kwota7 AS KwotaEuroWPLN," +
                " d.Kwota10 AS KwotaInna, d.Kwota11 AS KwotaPrzelew, d.Zmiana AS Zmiana," +
                " k.Numer AS NumerKasy, u.NrKasjera AS NumerKasjera," +
                " pd.TowId AS TowId, pd.Stawka AS PozycjaStawka, pd.IloscPlus AS PozycjaIlosc, pd.CenaMag AS PozycjaCenaMag, pd.CenaPoRab AS PozycjaCenaSprzNetto" +
                " FROM Dok d" +
                " LEFT JOIN DokKasa dk ON (d.DokId = dk.DokId)" +
                " LEFT JOIN Kasa k ON (dk.KasaId = k.KasaId)" +
                " LEFT JOIN Uzytkownik u ON (d.UzId = u.UzId)" +
                " LEFT JOIN PozDok pd ON (d.DokId = pd.DokId)" +
                " WHERE d.TypDok = 21 AND (d.Data >= :dataOd AND d.Data <= :dataDo)" +
                " ORDER BY DokId";

        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("dataOd", dateTimeAs00));
        sqlParams.add(TSqlDbNamedFactory.createParam("dataDo", dateTimeAs23));

        return TSqlDbNamedFactory.readIteratorWithVertConv(udrDb, sql, sqlParams, new TParByDayVerticalConferter(), closeUdrDb);
    }

    /**
     * Collapses consecutive rows that share a DokId into one entry. The header values 0 to 12 come
     * from the first row of the group, and position 13 holds a table with one struct per row of
     * the group.
     */
    private static class TParByDayVerticalConferter implements UdrVerticalConverter {
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMap) {
            UdrColumnMap udrColumnMapVertical = createColumnMap();
            udrColumnMapVertical.put("DokId", new TUdrColumnMapItem(0, FieldType.INTEGER));
            udrColumnMapVertical.put("NrDok", new TUdrColumnMapItem(1, FieldType.STRING));
            udrColumnMapVertical.put("Razem", new TUdrColumnMapItem(2, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("RabatBrutto", new TUdrColumnMapItem(3, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("KwotaCzek", new TUdrColumnMapItem(4, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("KwotaKarta", new TUdrColumnMapItem(5, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("KwotaBon", new TUdrColumnMapItem(6, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("KwotaEuroWPLN", new TUdrColumnMapItem(7, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("KwotaInna", new TUdrColumnMapItem(8, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("KwotaPrzelew", new TUdrColumnMapItem(9, FieldType.BIGDECIMAL));
            udrColumnMapVertical.put("Zmiana", new TUdrColumnMapItem(10, FieldType.DATE));
            udrColumnMapVertical.put("NumerKasy", new TUdrColumnMapItem(11, FieldType.INTEGER));
            udrColumnMapVertical.put("NumerKasjera", new TUdrColumnMapItem(12, FieldType.INTEGER));
            udrColumnMapVertical.put("PozycjePar", new TUdrColumnMapItem(13, FieldType.TABLE));

            return udrColumnMapVertical;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap udrColumnMapVertical, ArrayList<Object[]> valueCollectionVertical) throws UdrException {
            Object[] valueCollection = new Object[14];
            valueCollection[0] = getKeyIdAsInt(valueCollectionVertical.get(0)[udrColumnMapVertical.get("DokId").getColumnNumber()]);
            valueCollection[1] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("NrDok").getColumnNumber()];
            valueCollection[2] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("Razem").getColumnNumber()];
            valueCollection[3] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("RabatBrutto").getColumnNumber()];
            valueCollection[4] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("KwotaCzek").getColumnNumber()];
            valueCollection[5] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("KwotaKarta").getColumnNumber()];
            valueCollection[6] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("KwotaBon").getColumnNumber()];
            valueCollection[7] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("KwotaEuroWPLN").getColumnNumber()];
            valueCollection[8] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("KwotaInna").getColumnNumber()];
            valueCollection[9] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("KwotaPrzelew").getColumnNumber()];
            valueCollection[10] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("Zmiana").getColumnNumber()];
            valueCollection[11] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("NumerKasy").getColumnNumber()];
            valueCollection[12] = valueCollectionVertical.get(0)[udrColumnMapVertical.get("NumerKasjera").getColumnNumber()];

            // Each row of the group adds an item holding TowarId, rate, quantity, warehouse price
            // and net sale price. The position values are cast to Integer or BigDecimal directly,
            // without conversion.
            TBaseUdrTable table = new TBaseUdrTable(STRUCT);
            for (int i = 0; i < valueCollectionVertical.size(); i++){
                TBasicUdrStruct struct = new TBasicUdrStruct();
                struct.addIntegerValue("TowarId", getKeyIdAsInt(valueCollectionVertical.get(i)[udrColumnMapVertical.get("TowId").getColumnNumber()]));
                struct.addIntegerValue("PozycjaStawka", (Integer)valueCollectionVertical.get(i)[udrColumnMapVertical.get("PozycjaStawka").getColumnNumber()]);
                struct.addBigDecimalValue("PozycjaIlosc", (BigDecimal)valueCollectionVertical.get(i)[udrColumnMapVertical.get("PozycjaIlosc").getColumnNumber()]);
                struct.addBigDecimalValue("PozycjaCenaMag", (BigDecimal)valueCollectionVertical.get(i)[udrColumnMapVertical.get("PozycjaCenaMag").getColumnNumber()]);
                struct.addBigDecimalValue("PozycjaCenaSprzNetto", (BigDecimal)valueCollectionVertical.get(i)[udrColumnMapVertical.get("PozycjaCenaSprzNetto").getColumnNumber()]);
                table.addElement(struct);
            }
            valueCollection[13] = table;
            return valueCollection;
        }

        /**
         * Signals a group boundary when the DokId of the current row differs from that of the
         * previous row. The comparison only works because the query sorts by DokId.
         */
        @Override
        public boolean isNewRow(UdrColumnMap udrColumnMapVertical, Object[] valueCollection, Object[] valueCollectionPrevious) {
            UdrColumnMapItem udrColumnMapItem = udrColumnMapVertical.get("DokId");
            if (UdrFactory.getKeyIdAsInt(valueCollection[udrColumnMapItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(valueCollectionPrevious[udrColumnMapItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }

    /**
     * Lists document ids of one type in ascending order. A non-null uzid limits the list to that
     * user. A non-null dokidFrom keeps only ids strictly greater than it, so passing the last id
     * already seen continues from the next one. Each row holds only the dokid integer.
     */
    public static UdrClosableIterator readDokidIterator(int typDok, Integer uzid, Integer dokidFrom, ISqlDbResource db, boolean closeDb) throws ESqlDbException {
        ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
        sqlParams.add(TSqlDbNamedFactory.createParam("typdok", typDok));

        String sql = "SELECT dokid FROM Dok WHERE typdok = :typdok";

        if (uzid != null) {
            sql = sql + " AND uzid = :uzid";
            sqlParams.add(TSqlDbNamedFactory.createParam("uzid", uzid));
        }

        if (dokidFrom != null) {
            sql = sql + " AND dokid > :dokid";
            sqlParams.add(TSqlDbNamedFactory.createParam("dokid", dokidFrom));
        }

        sql = sql + " ORDER BY dokid";
        return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, sqlParams,
                TSqlDbNamedFactory.createOneIntUdrRowConverter("dokid", "dokid"), closeDb);

    }
}
