/*
 * Provides static database helpers for the package, all working through an ISqlDbResource (the
 * "locker") that hands out JDBC statements. They read and write configuration values in the Konfig
 * table, including values split across several numbered rows, and run caller-supplied insert,
 * update, delete and select statements whose parameters come from lists of TWartoscPola. They also
 * convert times between seconds and a minutes.seconds decimal, and toggle identity inserts or
 * resync sequences for SQL Server and PostgreSQL. Some methods release the locker in a finally
 * block, some only on failure, and the udrRead family passes the locker and its open statement on
 * to TSimpleResultSet. Parameter lists given to save and the methods built on it are emptied as a
 * side effect.
 */
package pl.com.galnolix.clps.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDbLib {

    static final String KONF_PREFIX = "PcPos7Conf";
    /**
     * The same separator that configValueRead, configValueWrite and configValueDelete write
     * literally between a parameter name and its fragment number, as in "Abc|0".
     */
    static final String KONF_LACZNIK = "|";
    /**
     * Largest number of characters configValueWrite stores in one Konfig row; longer values are
     * split into several rows of at most this many characters.
     */
    private static final int maxParWartoscLenght = 250;

    /**
     * Metoda łączy listę pól danych z listą nowych pól danych przypisaną do obiektu
     * @param listToAdd Lista nowych dodawanych pól do zapisu
     * @param listToMerge Lista polami stworzone do zapisu. Obejk bedzie poszerzony o pola z listToAdd
     * @return Połączona lista z uwzgleniem brzystości 
     */
    static ArrayList<TWartoscPola> merge2List(ArrayList<TWartoscPola> listToAdd, ArrayList<TWartoscPola> listToMerge) {

        // listToMerge is copied first, so its entries always win when both lists carry the same
        // index.
        ArrayList<TWartoscPola> result = new ArrayList<TWartoscPola>();
        for (int i = 0; i < listToMerge.size(); i++) {
            result.add(listToMerge.get(i));
        }
        for (int i = 0; i < listToAdd.size(); i++) {
            TWartoscPola mWartoscPola = listToAdd.get(i);
            boolean isExists = true;
            // The search runs over result, which grows as entries are added, so a later entry of
            // listToAdd whose index repeats an earlier one is also dropped. For example, merging
            // add=[idx 2, idx 3, idx 3] into merge=[idx 2] gives [idx 2 from merge, first idx 3].
            for (int j = 0; j < result.size(); j++) {
                if (result.get(j).getIndeks() == mWartoscPola.getIndeks()) {
                    isExists = false;
                    break;
                }

            }
            // isExists is true only when no entry with the same index was found, so only new
            // indexes are appended.
            if (isExists) {
                result.add(mWartoscPola);
            }
        }


        return result;
    }

    /**
     * Metoda konwertuje BigDecimal na sekundy
     * @param toConvert Czas w postaci BigDecimal
     * @return czas w sekundach
     */
    static BigDecimal decimalToSek(BigDecimal toConvert) {
        BigDecimal result = BigDecimal.ZERO;

        // The input is read as minutes.seconds, the same form sekToDecimal produces. After the
        // point is moved, division by 100 splits it into whole minutes and seconds. For example,
        // 12.34 gives 12 minutes and 34 seconds, so 12*60+34 = 754.
        INumber n = TNumbersFactory.createNumber(toConvert);
        n = n.moveDecimalPoint(2);
        INumber[] calkowiteCzesci = n.divideAndRemainder(TNumbersFactory.createNumber(100));
        result = calkowiteCzesci[0].multiply(TNumbersFactory.createNumber(60)).asBigDecimal();
        // A seconds part above 59 is clamped to 59, so 12.75 yields 12*60+59 = 779 rather than
        // 795.
        if (calkowiteCzesci[1].asInteger().intValue() > 59) {
            result = result.add(new BigDecimal(59));
        }
        else {
            result = result.add(calkowiteCzesci[1].asBigDecimal());
        }



        return result;
    }

      /**
     * Metoda konwertuje sekundy na BigDecimal
     * @param toConvert Czas w sekundach 
     * @return Czas w postaci BigDecimal
     */
    static BigDecimal sekToDecimal(BigDecimal toConvert ) {
        BigDecimal result = BigDecimal.ZERO;
       
        INumber n = TNumbersFactory.createNumber(toConvert);
        // Splits the seconds into whole minutes and leftover seconds. The seconds are appended as
        // hundredths: 754 gives 12 remainder 34, so 12 + 0.34 = 12.34. This is the inverse of
        // decimalToSek for remainders 0 to 59.
        INumber[] c = n.divideAndRemainder(TNumbersFactory.createNumber(60));

        result = result.add(c[0].asBigDecimal());
        result = result.add(c[1].asBigDecimal().movePointLeft(2));

        return result;
    }

    /**
     * pobiera że wartości w sekunach godziny
     */
    static Integer getGodziny(Integer sekundy) {

        // Takes two integer divisions by 60. For example, 3725 seconds gives 62 minutes, then 1
        // hour. A null argument fails on intValue.
        INumber sek = TNumbersFactory.createNumber(sekundy.intValue());
        INumber mnut = TNumbersFactory.createNumber(sek.divideAndRemainder(TNumbersFactory.createNumber(60))[0]);
        INumber godziny = mnut.divideAndRemainder(TNumbersFactory.createNumber(60))[0];
        return godziny.asInt();
    }

    /**
     * pobiera że wartości w sekunach minuty
     */
    static Integer getMinuty(Integer sekundy) {

        // Uses the remainder of the second division, so it gives minutes within the hour. For
        // example, 3725 seconds gives 62 minutes, and 62 mod 60 = 2.
        INumber sek = TNumbersFactory.createNumber(sekundy.intValue());
        INumber mnut = TNumbersFactory.createNumber(sek.divideAndRemainder(TNumbersFactory.createNumber(60))[0]);
        INumber minuty = mnut.divideAndRemainder(TNumbersFactory.createNumber(60))[1];
        return minuty.asInt();
    }

    /**
     * pobiera że wartości w sekunach sekunda
     */
    static Integer getSekundy(Integer sekundy) {

        INumber sek = TNumbersFactory.createNumber(sekundy.intValue());
        // The remainder after dividing by 60 is the seconds within the minute. For example, 3725
        // gives 5.
        INumber mnut = sek.divideAndRemainder(TNumbersFactory.createNumber(60))[1];
        return mnut.asInt();
    }

    static IDateTime getServerTime(ISqlDbResource locker) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:getServerTime] Niepoprawny locker");
        }

        // getdate() is the SQL Server function for the server's current date and time. The single
        // column is read by position.
        String sqlText = "Select getdate() as BiezacyCzas";
        // This default is always replaced on success. The no-row branch throws instead of
        // returning it.
        IDateTime result = TDateTimeFactory.createDateTime();
        Statement stmt = null;
        ResultSet rset = null;

        try {
            stmt = locker.createStatement();
            rset = stmt.executeQuery(sqlText);

            if (rset.next()) {


                // Converts the JDBC Timestamp to epoch milliseconds before building the IDateTime.
                // The server clock, not the local one, ends up in the result.
                result = TDateTimeFactory.createDateTime(rset.getTimestamp(1).getTime());
            }
            else {
                stmt.close();

                // This exception is not one of the two types caught below, so it reaches the
                // caller unwrapped. The locker is not released anywhere in this method.
                throw new EDbCLPSControllerException("[TDbLib:getServerTime] Wystąpił błąd podczas pobierania bieżacego czasu z serwera");
            }

            stmt.close();
            rset = null;
        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:getServerTime] Wystąpił błąd podczas pobierania bieżacego czasu z serwera", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:getServerTime] Wystąpił błąd braku zasobów podczas pobierania bieżacego czasu z serwera", e);
        }

        return result;
    }

    /**
     * Przygotowanie nazwy grupy parametru
     *
     * @param name nowa nazwa
     * @return tworzona nazwa
     */
    private static String createParGrupaForKonfig(String name) {

        // Returns the group name unchanged as a new string. Every Konfig method that uses a group
        // name passes it through here.
        StringBuffer nName = new StringBuffer(name);
        return (nName.toString());
    }

    /**
     * przygotowanie nazwy parametru dla systemu odczytu i zapisu do konfiml
     * @param separator separator /lącznik/ znookow
     *
     * 
     * */
    private static String createParNazwaForKonfig(String separator, String name, String postfix) {
        // Joins name, separator and postfix. For example, ("|", "Abc", "%") gives "Abc|%", a LIKE
        // pattern that matches every numbered fragment row of parameter Abc.
        StringBuffer nName = new StringBuffer(name).append(separator).append(postfix);
        return nName.toString();
    }

    /**
     *  przygotowanie nazwy parametru jak poprzednio ale od razu Wszystkie
     * */
    private static String createParNazwaForKonfig(String name) {


        // Returns a copy of the name with no separator. configValueDelete appends "%" to it to
        // match every name that starts with it.
        return new String(name);
    }

    /**
     * Rebuilds a value that configValueWrite stored in fragments. It selects every row named
     * "name|n" in the group, places each value at index n, and concatenates them in index order.
     * It throws EDbCLPSObjectNotFoundException when no fragment exists. The locker is always
     * released in the finally block.
     */
    static String configValueRead(ISqlDbResource locker, String grupa, String nazwaParametru) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException{
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:configValueRead] Niepoprawny locker");
        }

        String nGrupa = createParGrupaForKonfig(grupa);
        String nNazwa = createParNazwaForKonfig("|", nazwaParametru, "%");
        String result = "";
        // ORDER BY ParNazwa sorts as text, so "Abc|10" comes before "Abc|2". That is why the
        // fragments are placed by the number parsed from the name, not by row order.
        String sqlString = "Select ParNazwa, ParWartosc From Konfig Where ParGrupa=? And ParNazwa like ? Order by ParNazwa";
	ResultSet rset = null;
	PreparedStatement pStmn = null;
        // Holds one fragment: nr is the number after the separator in ParNazwa, and val is the
        // trimmed ParWartosc.
        class locStruct {
            int nr = 0;
            String val = "";
        }
        ArrayList<locStruct> pVList = new ArrayList<locStruct>();
        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, nGrupa);
            pStmn.setString(2, nNazwa);


            rset = pStmn.executeQuery();

            while (rset.next()) {
                locStruct lStruct = new locStruct();

                // The name is split on a literal "|" (escaped because split takes a regex). A name
                // with no separator keeps nr = 0, and a non-numeric suffix makes new Integer throw
                // NumberFormatException.
                String ss[] = rset.getString(1).trim().split("\\|");
                if (ss.length >=2){
                    lStruct.nr = new Integer(ss[1]);
                }

                lStruct.val = rset.getString(2).trim();
                pVList.add(lStruct);
            }


            pStmn.close();
            pStmn = null;
            rset = null;
            // This throw is outside the inner try, so it reaches the caller as
            // EDbCLPSObjectNotFoundException rather than being wrapped.
            if (pVList.size()==0)
            {
            
            	throw new EDbCLPSObjectNotFoundException("[TDbLib:configValueRead] Brak parametru w bazie: "+nazwaParametru);
 
            }
            
                try {
                    // The array has one slot per row found, so the numbers must run from 0 to
                    // count-1. For example, rows "Abc|0"="ab" and "Abc|1"="cd" give "abcd". A
                    // number at or above the row count causes an index error, which is reported as
                    // a controller exception below.
                    String sArr[] = new String[pVList.size()];

                    // fragmenty wartosci ukladane wg numeru z nazwy parametru
                    for (int i = 0; i < pVList.size(); i++) {
                        sArr[pVList.get(i).nr] = pVList.get(i).val ;
                    }
                    for (int i = 0; i < sArr.length; i++) {
                        result += sArr[i];
                    }
                } catch (Exception ex) {
                    throw new EDbCLPSControllerException("[TDbLib:configValueRead] Błąd odczytu parametru z bazy: "+nazwaParametru);
                }

                
           
                

        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:configValueRead] Błąd podczas odczytu parametrów konfiguracyjnych", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:configValueRead] Błąd braku zasobów podczas odczytu parametrów konfiguracyjnych", e);
        }
        finally{
            // Runs on every path, so the locker is released whether the read succeeded or threw.
            pVList.clear();
            locker.release();
        }

        return result;


    }

    /**
     * Kasowanie danych w bazie
     * @param locker połączenie SQL
     * @param grupa nazwa grupy (tylko grupy)
     * @throws EDbCLPSControllerException
     */
    static void configDelete(ISqlDbResource locker, String grupa)
            throws EDbCLPSControllerException {

        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:configDelete] Niepoprawny locker");
        }

        try {

            String nGrupa = createParGrupaForKonfig(grupa);
            // ParGrupa is compared with LIKE, so "%" or "_" in the group name act as wildcards and
            // can remove several groups.
            PreparedStatement pStmn = locker.prepareStatement("Delete From Konfig Where ParGrupa like ?");
            pStmn.setString(1, nGrupa);
            pStmn.executeUpdate();

        }
        catch (SQLException eSql) {
            eSql.printStackTrace();
            // The locker is released only on these failure paths. After a successful delete it
            // stays with the caller.
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:configDelete] Błąd podczas usuwania danych z bazy");
        }
        catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();

            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:configDelete] Błąd braku zasobów podczas usuwania danych z bazy");
        }

    }

    static void konfigDelete(ISqlDbResource locker, String grupa, String nazwaParametru) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:konfigDelete] Niepoprawny locker");
        }
        // Exact match on both group and name, so exactly that row is removed and fragment rows
        // such as "name|0" are not.
        String sqlString = "Delete From Konfig Where ParGrupa=? And ParNazwa=?";
	PreparedStatement pStmn = null;
        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, grupa);
            pStmn.setString(2, nazwaParametru);

            pStmn.executeUpdate();

            pStmn.close();
            pStmn = null;


        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:konfigDelete] Błąd kasowania parametrów konfiguracji");
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:konfigDelete] Błąd braku zasobów podczas kasowania parametrów konfiguracji");
        }

    }

    static UdrTable konfigReadParNazwa(ISqlDbResource locker, String grupa) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:konfigReadParNazwa] Niepoprawny locker");
        }
        // Collects every ParNazwa of the group, in whatever order the database returns them, into
        // a one-column table of strings. A group with no rows gives an empty table, not an
        // exception.
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        String sqlString = "Select ParNazwa From Konfig Where ParGrupa=? ";
	ResultSet rset = null;
	PreparedStatement pStmn = null;

        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, grupa);
            rset = pStmn.executeQuery();
            while (rset.next()) {
                String s = rset.getString(1);
                result.addElement(s);
            }

            pStmn.close();
            rset = null;

        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd odczytu parametru konfiguracji");
        }
        catch (UdrException e) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd odczytu parametru konfiguracji");
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd braku zasobów podczas odczytu parametru konfiguracji");
        }
        finally {
            // Closes the statement again and ignores any error, so a statement left open by an
            // early exception is still closed before the locker is released.
            try {
                if (pStmn != null) {
                    pStmn.close();
                }
            }
            catch (SQLException e) {

            }
            locker.release();
        }


        return result;
    }

    static String konfigRead(ISqlDbResource locker, String grupa, String nazwaParametru) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:konfigRead] Niepoprawny locker");
        }
        String result;
        // Exact-name lookup. Unlike configValueRead, it reads a single row and does not join
        // fragments.
        String sqlString = "Select ParWartosc From Konfig Where ParGrupa=? And ParNazwa=?";
	ResultSet rset = null;
	PreparedStatement pStmn = null;

        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, grupa);
            pStmn.setString(2, nazwaParametru);


            rset = pStmn.executeQuery();

            // Only the first row is used. A missing row raises EDbCLPSControllerException, and the
            // finally block still releases the locker.
            if (rset.next()) {
                result = rset.getString(1);
            }
            else {
                pStmn.close();
                throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Brak parametru konfiguracji");
            }

            pStmn.close();
            pStmn = null;
            rset = null;

        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd odczytu parametru konfiguracji");
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd braku zasobów podczas odczytu parametru konfiguracji");
        }
        finally {
            locker.release();
        }


        return result;
    }

    /**
     * Inserts one row into DokPunkty. The document identifier is turned into its integer key by
     * dokIdFactory, and kiedy is bound as a Timestamp from its epoch milliseconds. The locker is
     * not released here.
     */
    static void balanceWrite(ISqlDbResource locker, UdrIdentifier id, int typ, IDateTime kiedy, INumber kwota, IUdrIdFactory dokIdFactory) throws EDbCLPSControllerException {

        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:balanceWrite] Niepoprawny locker");
        }
        String sqlString = "Insert Into DokPunkty(DokId,Typ,Kiedy,Kwota) Values(?,?,?,?)";
	PreparedStatement pStmn = null;
        try {

            pStmn = locker.prepareStatement(sqlString);
            pStmn.setInt(1, new Integer(dokIdFactory.getIntFromId(id)));
            pStmn.setInt(2, typ);
            pStmn.setTimestamp(3, new Timestamp(kiedy.getTime().getTime()));
            pStmn.setBigDecimal(4, kwota.asBigDecimal());
            pStmn.executeUpdate();


            pStmn.close();
            pStmn = null;
        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:balanceWrite] Błąd zapisu punktów lojalnościowych");
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:balanceWrite] Błąd zapisu punktów lojalnościowych");
        }
        catch (UdrException e) {
            throw new EDbCLPSControllerException("[TDbLib:balanceWrite] Błąd zapisu punktów lojalnościowych");
        }
    }

    /**
     * Replaces a single Konfig row by deleting the exact group and name first and then inserting
     * the new value. It returns true whenever neither statement throws, and the locker is not
     * released.
     */
    static Boolean konfigWrite(ISqlDbResource locker, String grupa, String nazwaParametru, String wartoscParametru) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:konfigRead] Niepoprawny locker");
        }
        String sqlString = "Delete From Konfig Where ParGrupa=? And ParNazwa=?";
	PreparedStatement pStmn = null;
        PreparedStatement pStmnInsert = null;
        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, grupa);
            pStmn.setString(2, nazwaParametru);


            // The delete runs before the insert and is not undone if the insert then fails. The
            // old row is already gone by the time that error is reported.
            pStmn.executeUpdate();

            pStmn.close();
            pStmn = null;


            sqlString = "Insert Into Konfig(ParWartosc,ParGrupa,ParNazwa) Values(?,?,?)";
            pStmnInsert = locker.prepareStatement(sqlString);
            pStmnInsert.setString(1, wartoscParametru);
            pStmnInsert.setString(2, grupa);
            pStmnInsert.setString(3, nazwaParametru);
            pStmnInsert.executeUpdate();

            if (pStmnInsert != null) pStmnInsert.close();
            pStmnInsert = null;


        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd zapisu parametru konfiguracji");
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:konfigWrite] Błąd braku zasobów podczas zapisu parametru konfiguracji");
        }

        return true;
    }

    /**
     * Stores a value of any length as rows named "name|0", "name|1" and so on, each holding up to
     * maxParWartoscLenght characters, in the form configValueRead reassembles. All old fragments
     * of the name are deleted first.
     */
    static void configValueWrite(ISqlDbResource locker, String grupa, String nazwaParametru, String wartoscParametru) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:configValueRead] Niepoprawny locker");
        }


        String nGrupa = createParGrupaForKonfig(grupa);
        String nNazwa = createParNazwaForKonfig("|", nazwaParametru, "%");


        String sqlString = "Delete From Konfig Where ParGrupa=? And ParNazwa like ?";

        // The fragment count is the length divided by 250, rounded up. For example, 600 characters
        // gives 2 remainder 100, so 3 fragments: [0,250), [250,500) and [500,600). Exactly 500
        // characters gives 2 fragments, and an empty value gives 0.
        INumber n = TNumbersFactory.createNumber(wartoscParametru.length());
        INumber[] c = n.divideAndRemainder(TNumbersFactory.createNumber(maxParWartoscLenght));

        int size = c[0].asInt();
        if (c[1].asInt() != 0) {
            size++;
        }
        String sArray[] = new String[size];
        for (int i = 0; i < sArray.length; i++) {
            int startOffset = i * maxParWartoscLenght;
            int endOffset = startOffset + maxParWartoscLenght;
            // Clamping keeps the last fragment within the string, so substring never runs past its
            // end.
            if (endOffset >  wartoscParametru.length()) endOffset = wartoscParametru.length() ;
            if (startOffset > wartoscParametru.length()) startOffset = wartoscParametru.length() ;
            sArray[i] = wartoscParametru.substring(startOffset, endOffset);
        }


        
	PreparedStatement pStmn = null;
        PreparedStatement pStmnInsert = null;
        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, nGrupa);
            pStmn.setString(2, nNazwa);


            // The LIKE delete removes every old fragment, so a value that now needs fewer rows
            // leaves no stale trailing fragments for configValueRead to pick up. With an empty
            // value nothing is inserted afterwards, and a later configValueRead reports the
            // parameter as missing.
            pStmn.executeUpdate();

            pStmn.close();
            pStmn = null;


            for (Integer i = 0; i < sArray.length; i++) {
                // The Integer loop counter supplies the fragment number through toString, giving
                // names such as "Abc|2".
                String nazwa = createParNazwaForKonfig("|", nazwaParametru, i.toString());
                
                sqlString = "Insert Into Konfig(ParWartosc,ParGrupa,ParNazwa) Values(?,?,?)";
                pStmnInsert = locker.prepareStatement(sqlString);
                pStmnInsert.setString(1, sArray[i]);
                pStmnInsert.setString(2, nGrupa);
                // Names longer than 40 characters are cut to their first 40 before insertion.
                if (nazwa.length()>40)
                {
                    nazwa = new StringBuffer(nazwa).delete(40,nazwa.length()).toString();
                }
                pStmnInsert.setString(3, nazwa);
                pStmnInsert.executeUpdate();

                if (pStmnInsert != null) pStmnInsert.close();
                pStmnInsert = null;
            }

        }
        catch (SQLException eSql) {
            eSql.printStackTrace();
            throw new EDbCLPSControllerException("[TDbLib:configValueWrite] Błąd podczas zapisu parametrów konfiguracyjnych", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
            throw new EDbCLPSControllerException("[TDbLib:configValueWrite] Błąd braku zasobów podczas zapisu parametrów konfiguracyjnych", e);
        }
    }


    /**
     * Kasowanie danych w bazie
     * @param locker połączenie SQL
     * @param grupa nazwa grupy
     * @param nazwaParametru nazwa parametru
     * @param deleateAll true - kasowanie wszystkich parametrów, których nazwa zaczyna się od nazwaParametru
     * @throws EDbCLPSControllerException
     */
    static void configValueDelete(ISqlDbResource locker, String grupa, String nazwaParametru, Boolean deleateAll)
            throws EDbCLPSControllerException {

        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:configValueDelete] Niepoprawny locker");
        }
        // With deleateAll false the pattern is "name|%", so only that parameter's fragments go.
        // With true it is "name%", so for "Abc" the rows of "AbcDef|0" also go. deleateAll is
        // unboxed and must not be null.
        String sqlString = "Delete From Konfig Where ParGrupa=? And ParNazwa";
        String nazwa = createParNazwaForKonfig("|", nazwaParametru, "%");

        if (deleateAll){
            nazwa = createParNazwaForKonfig(nazwaParametru) + "%";
        }
        sqlString += " like ?";

        String nGrupa = createParGrupaForKonfig(grupa);
        PreparedStatement pStmn = null;
        try {

            pStmn = locker.prepareStatement(sqlString);

            pStmn.setString(1, nGrupa);
            pStmn.setString(2, nazwa);

            pStmn.executeUpdate();
            pStmn.close();
            pStmn = null;


        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:configValueDelete] Błąd podczas usuwania parametrów konfiguracyjnych", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:configValueDelete] Błąd braku zasobów podczas usuwania parametrów konfiguracyjnych", e);
        }

    }

    static UdrClosableIterator udrRead(ISqlDbResource locker, String sqlString, UdrRowConverter converter) throws EDbCLPSControllerException {

        // Both overloads differ only in the converter type. Each wraps the open result set in a
        // closable iterator that converts rows lazily.
        TSimpleResultSet rs = locUdrRead(locker, sqlString);
        UdrClosableIterator result = UdrFactory.createUdrClosableIterator(rs, converter);

        return result;
    }

    static UdrClosableIterator udrRead(ISqlDbResource locker, String sqlString, UdrVerticalConverter converter) throws EDbCLPSControllerException {
        TSimpleResultSet rs = locUdrRead(locker, sqlString);
        UdrClosableIterator result = UdrFactory.createUdrClosableIterator(rs, converter);

        return result;
    }

    /**
     * Runs the query and returns the live result set without reading it. On success the statement,
     * its result set and the locker are all handed to TSimpleResultSet, and nothing is closed or
     * released here. The locker is released only when preparing or executing fails.
     */
    private static TSimpleResultSet locUdrRead(ISqlDbResource locker, String sqlString) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:udrRead1] Niepoprawny locker");
        }
        TSimpleResultSet result = null;
	ResultSet rset = null;
	PreparedStatement pStmn = null;

        try {
            pStmn = locker.prepareStatement(sqlString);

            rset = pStmn.executeQuery();

            result = new TSimpleResultSet(rset, locker, pStmn);




        }
        catch (SQLException eSql) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrRead1] Błąd odczytu danych z bazy", eSql);
        }
        catch (UdrException e) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrRead1] Błąd odczytu danych z bazy", e);
        }
        catch (SqlDbOutOfResourcesException e) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrRead1] Błąd braku zasobów podczas odczytu danych z bazy", e);
        }

        return result;
    }

    static UdrStruct udrReadById(ISqlDbResource locker, String sqlString, UdrRowConverter converter, String msg) throws EDbCLPSControllerException {
        // If locUdrReadById throws, the iterator is never created and the finally block below is
        // not reached.
        UdrClosableIterator rs = UdrFactory.createUdrClosableIterator(locUdrReadById(locker, sqlString), converter);
        UdrStruct result = null;
        try {

            // Only the first converted row is returned. Extra rows are ignored, and an empty
            // result throws with the caller's msg unchanged.
            if (rs.next()) {
                result = rs.getCurrentValue();

            }
            else {

                throw new EDbCLPSControllerException(msg);
            }

        }
        catch (UdrException e) {
            throw new EDbCLPSControllerException("[TDbLib:udrReadById] Błąd odczytu danych z bazy", e);
        }
        finally {
            // Closing the iterator happens on success and failure alike, including when msg is
            // thrown for a missing row.
            rs.close();
        }

        return result;
    }

    static UdrStruct udrReadById(ISqlDbResource locker, String sqlString, UdrVerticalConverter converter, String msg) throws EDbCLPSControllerException {
        UdrClosableIterator rs = UdrFactory.createUdrClosableIterator(locUdrReadById(locker, sqlString), converter);
        UdrStruct result = null;
        try {

            if (rs.next()) {
                result = rs.getCurrentValue();

            }
            else {

                // This overload prefixes msg with its own tag, unlike the row-converter overload,
                // which throws msg as given.
                throw new EDbCLPSControllerException("[TDbLib:udrReadById1] " + msg);
            }

        }
        catch (UdrException e) {
            throw new EDbCLPSControllerException("[TDbLib:udrReadById1] Błąd odczytu danych z bazy", e);
        }
        finally {
            rs.close();
        }

        return result;
    }

    /**
     * Identical in behaviour to locUdrRead apart from the tags in its error messages.
     */
    private static TSimpleResultSet locUdrReadById(ISqlDbResource locker, String sqlString) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:udrReadById] Niepoprawny locker");
        }
        TSimpleResultSet result = null;
	ResultSet rset = null;
	PreparedStatement pStmn = null;

        try {
            pStmn = locker.prepareStatement(sqlString);

            rset = pStmn.executeQuery();

            result = new TSimpleResultSet(rset, locker, pStmn);

        }
        catch (SQLException eSql) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrReadById] Błąd odczytu danych z bazy", eSql);
        }
        catch (UdrException e) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrReadById] Błąd odczytu danych z bazy", e);
        }
        catch (SqlDbOutOfResourcesException e) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrReadById] Błąd braku zasobów podczas odczytu danych z bazy", e);
        }

        return result;
    }

    /**
     * Runs any update statement without parameters and always closes it, ignoring close errors. It
     * returns true whenever no exception occurred, regardless of how many rows were affected. The
     * caller must supply a non-null locker because none is checked here.
     */
    private static boolean delete(ISqlDbResource locker, String deleteSQL) throws EDbCLPSControllerException {


        PreparedStatement psmt = null;
        try {
            psmt = locker.prepareStatement(deleteSQL);
            psmt.executeUpdate();

        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:delete] Błąd podczas usuwania danych z bazy", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:delete] Błąd podczas usuwania danych z bazy", e);
        }
        finally {
            try {
                if (psmt != null) {
                    psmt.close();
                }
                
            }
            catch (SQLException e) {
            }

        }
        return true;
    }

    /**
     * Zapisywanie listy pol danych
     * @param locker połączenie SQL
     * @param saveSQL szablon zapyania SQL
     * @param listDataToSQL lista zawiera slowiki danych, do wstawika.
     * @throws EDbCLPSControllerException
     */
    private static boolean save(ISqlDbResource locker, String saveSQL, ArrayList<TWartoscPola> listDataToSQL) throws EDbCLPSControllerException {


        PreparedStatement psmt = null;
        // loopNo is never changed, so the messages always report LoopNo: 0.
        int loopNo = 0 ;
        try {
            psmt = locker.prepareStatement(saveSQL);
            fillPreparedStatement(listDataToSQL, psmt);

            psmt.executeUpdate();
            psmt.close();
            
           
        }
        catch (SQLException eSql) {
            eSql.printStackTrace();
            // The dump is built before the list is cleared; in the other order the message would
            // show no data.
            String str = wartoscListToString(listDataToSQL);
            listDataToSQL.clear();
            String msg = "Zapytanie:"+saveSQL+" Dane:"+str + " LoopNo: "+loopNo;

            System.out.println(msg);
            throw new EDbCLPSControllerException("[TDbLib:save] Błąd zapisu do bazy danych, polecenie SQL: "+msg);
        }
        catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
            String str = wartoscListToString(listDataToSQL);
            listDataToSQL.clear();
            String msg = "Zapytanie:"+saveSQL+" Dane:"+str+ " LoopNo: "+loopNo;
            System.out.println(msg);
            throw new EDbCLPSControllerException("[TDbLib:save] Błąd braku zasobów podczas zapisu do bazy danych, polecenie SQL: "+msg);
        }

        listDataToSQL.clear();

        return true;


    }

    /**
     * Formats each entry as "W:value,T:type,P:index,I:position|". For example, a STRING "x" at
     * parameter 1 in first place gives "W:x,T:STRING,P:1,I:0|".
     */
    private static String wartoscListToString(ArrayList<TWartoscPola> listDataToSQL) {
        String str = "";
        for (int i = 0; i < listDataToSQL.size(); i++) {
            TWartoscPola n = listDataToSQL.get(i);
            str += String.format("%s%s,%s%s,%s%d,%s%d","W:",n.getWartosc().toString(),"T:",n.getTyp().toString(),"P:",n.getIndeks(),"I:",i);
            str+="|";
        }
        return str;
    }

    private static void fillPreparedStatement(ArrayList<TWartoscPola> listDataToSQL, PreparedStatement psmt) throws SQLException {

        INumber n = null;

        // getIndeks is the 1-based JDBC parameter position, so list order does not matter, only
        // the indexes. Types without a case are skipped, which leaves their placeholder unbound.
        for (int i = 0; i < listDataToSQL.size(); i++) {
            TWartoscPola wp = listDataToSQL.get(i);
            switch (wp.getTyp()) {
                case STRING:
                    psmt.setString(wp.getIndeks(), (String) wp.getWartosc());
                    break;
                case INTEGER:
                    psmt.setInt(wp.getIndeks(), (Integer) wp.getWartosc());
                    break;
                case BIGDECIMAL:
                    n = TNumbersFactory.createNumber((BigDecimal) wp.getWartosc());
                    // After round(4), an integral value is bound as an int and anything else as a
                    // BigDecimal. For example, 7 goes through setInt and 2.5 through
                    // setBigDecimal.
                    n = n.round(4);
                    if (n.isIntegral())
                    {
                        psmt.setInt(wp.getIndeks(), n.asInt());
                    }
                    else
                    {
                        psmt.setBigDecimal(wp.getIndeks(), n.asBigDecimal());
                    }
                    break;
                case DATE:
                    // The value must be a java.sql.Date (the imported type), or the cast throws
                    // ClassCastException. It is bound as a Timestamp so the time of day is kept.
                    psmt.setTimestamp(wp.getIndeks(), new Timestamp(((Date) wp.getWartosc()).getTime()));
                    break;

                default:
            }

        }
    }

    /**
     * Sends SQL Server's "SET IDENTITY_INSERT table" with stateSQL (for example ON or OFF) for one
     * table, or for several when ALL is given, so rows can be inserted with explicit identity
     * values. The locker is released in the finally block.
     */
    static void insertWithIdForMSDE(ISqlDbResource locker, ICLPSDbController.TableName tableNames, String stateSQL, int maxDokumentId) throws EDbCLPSControllerException {

        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:insertWhitIdForPosgreSql] Niepoprawny locker");
        }
        String SQL = "";
        
        try {
            int maxLoop = 1;
            // For ALL, the loop visits the enum constants at positions 1 through maxDokumentId,
            // skipping the constant at position 0. maxDokumentId must therefore not exceed the
            // number of constants minus one, or values()[j + 1] runs past the array.
            if (tableNames == ICLPSDbController.TableName.ALL) {
                maxLoop = maxDokumentId;
            }
            for (int j = 0; j < maxLoop; j++) {
                if (maxLoop > 1) {
                    tableNames = ICLPSDbController.TableName.values()[j + 1];
                }
                switch (tableNames) {
                    case ASORTYMENT:
                        SQL = "SET IDENTITY_INSERT Asort " + stateSQL;
                        break;
                    case JEDNOSTKA_MIARY:
                        SQL = "SET IDENTITY_INSERT Jm " + stateSQL;
                        break;
                    case KASA:
                        SQL = "SET IDENTITY_INSERT Kasa " + stateSQL;
                        break;
                    case KODWAZONY:
                        SQL = "SET IDENTITY_INSERT KodWazony " + stateSQL;
                        break;
                    case KONTRAHENT:
                        SQL = "SET IDENTITY_INSERT  Kontrahent " + stateSQL;
                        break;
                    case SESJA:
                        SQL = "SET IDENTITY_INSERT  Sesja " + stateSQL;
                        break;
                    case TOWAR:
                        SQL = "SET IDENTITY_INSERT  Towar " + stateSQL;
                        break;
                    case UZYTKOWNIK:
                        SQL = "SET IDENTITY_INSERT  Uzytkownik " + stateSQL;
                        break;
                    case WALUTA:
                        SQL = "SET IDENTITY_INSERT Waluta " + stateSQL;
                        break;
                    case KATEGORIA:
                        SQL = "SET IDENTITY_INSERT Parametr " + stateSQL;
                        break;
                    case STOCK:
                        SQL = "SET IDENTITY_INSERT Magazyn " + stateSQL;
                        break;

                }

                // A new Statement is created and closed for each table, and each table is switched
                // in its own round.
                Statement stmt = locker.createStatement();
                stmt.executeUpdate(SQL);
                stmt.close();
            }
        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:insertWhitIdForMSDE] Błąd zapisu do bazy danych." + SQL, eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:insertWhitIdForMSDE] Błąd zapisu do bazy danych." + SQL,e);
        }
        finally {
            locker.release();
        }


    }

    /**
     * For PostgreSQL, moves each table's id sequence to the table's current maximum id with
     * setval. Ids generated later then continue above rows inserted with explicit ids. Table
     * selection follows the same ALL loop as insertWithIdForMSDE, and the locker is released in
     * the finally block.
     */
    static void clearInsertWithIdForPosgreSql(ISqlDbResource locker, ICLPSDbController.TableName tableNames, int maxDokumentId) throws EDbCLPSControllerException {

        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:clearInsertWhitIdForPosgreSql] Niepoprawny locker");
        }
        String SQL = "";
        try {
            int maxLoop = 1;
            if (tableNames == ICLPSDbController.TableName.ALL) {
                maxLoop = maxDokumentId;
            }
            for (int j = 0; j < maxLoop; j++) {
                if (maxLoop > 1) {
                    tableNames = ICLPSDbController.TableName.values()[j + 1];
                }
                switch (tableNames) {

                    
                    case ASORTYMENT:
                    // ALL shares the Asort statement, so a call with ALL that never enters the
                    // reassigning loop (maxDokumentId of 1) still resyncs Asort.
                    case ALL:    
                        SQL = "SELECT setval('asort_asid_seq', max(asid)) FROM Asort";
                        break;
                    case JEDNOSTKA_MIARY:
                        SQL = "SELECT setval('jm_jmid_seq', max(jmid)) FROM Jm";
                        break;
                    case KASA:
                        SQL = "SELECT setval('kasa_kasaid_seq', max(kasaid)) FROM Kasa";
                        break;
                    case KODWAZONY:
                        SQL = "SELECT setval('kodwazony_kwid_seq', max(kwid)) FROM KodWazony";
                        break;
                    case KONTRAHENT:
                        SQL = "SELECT setval('kontrahent_kontrid_seq', max(kontrid)) FROM Kontrahent";
                        break;
                    case SESJA:
                        SQL = "SELECT setval('sesja_sesjaid_seq', max(sesjaid)) FROM Sesja";
                        break;
                    case TOWAR:
                        SQL = "SELECT setval('towar_towid_seq', max(towid)) FROM Towar";
                        break;
                    case UZYTKOWNIK:
                        SQL = "SELECT setval('uzytkownik_uzid_seq', max(uzid)) FROM Uzytkownik";
                        break;
                    case WALUTA:
                        SQL = "SELECT setval('waluta_walid_seq', max(walid)) FROM Waluta";
                        break;
                    case KATEGORIA:
                        SQL = "SELECT setval('parametr_parid_seq', max(parid)) FROM Parametr";
                        break;
                    case STOCK:
                        SQL = "SELECT setval('magazyn_magid_seq', max(magid)) FROM Magazyn";
                        break;

                }

                PreparedStatement pStmn = locker.prepareStatement(SQL);
                // setval is called from a SELECT, so the statement returns a row and is run with
                // executeQuery; the row is not read.
                pStmn.executeQuery();
                pStmn.close();
            }
        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:clearInsertWhitIdForPosgreSql] Błąd zapisu do bazy danych." + SQL, eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:clearInsertWhitIdForPosgreSql] Błąd zapisu do bazy danych." + SQL, e);
        }
        finally {
            locker.release();
        }


    }

    static String updateFiscalPrintInfo(ISqlDbResource locker, UdrIdentifier f1, String sqlString, ArrayList<TWartoscPola> listDataToSQL) throws EDbCLPSControllerException{
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:updateFiscalPrintInfo] Niepoprawny locker");
        }
        String nrDok = "";
        PreparedStatement pStmn = null;
        try
        {

            // Runs the caller's update through save, which empties listDataToSQL. If save fails,
            // its exception reaches the caller unwrapped.
            save(locker, sqlString, listDataToSQL);
            // Reads the document number after the update. A document that is not found leaves the
            // result as "". The locker is not released here.
            pStmn = locker.prepareStatement("Select NrDok From Dok Where DokId=?");
            pStmn.setString(1, f1.toString());
            ResultSet rset = pStmn.executeQuery();
            if (rset.next()) {
                nrDok = rset.getString(1);
            }
        } catch (SQLException eSql){
            throw new EDbCLPSControllerException("[TDbLib:updateFiscalPrintInfo] Błąd podczac uaktualniania dokumentu ["+f1.toString()+"]", eSql);

        }
        catch (SqlDbOutOfResourcesException e){
            throw new EDbCLPSControllerException("[TDbLib:updateFiscalPrintInfo] Błąd podczac uaktualniania dokumentu ["+f1.toString()+"]",e);
        }
        finally{
            try {
                if (pStmn != null) {
                    pStmn.close();
                }
            } catch (SQLException e) {
            }
        }
        
        return nrDok;

        
    }
    /**
     * Returns true when the query, whose only parameter is bound to the identifier's text, returns
     * at least one row. No row data is read, and the locker is left to the caller.
     */
    static Boolean checkObjectById(ISqlDbResource locker, String sqlString, UdrIdentifier id, String errorMsg) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:checkObjectById] Niepoprawny locker");
        }
        Boolean result = false;
	PreparedStatement pStmn = null;

        try {
            pStmn = locker.prepareStatement(sqlString);
            pStmn.setString(1, id.toString());
            ResultSet rset = pStmn.executeQuery();

            if (rset.next()) {
                result = true;
                pStmn.close();
            }
            else {
                result = false;
                pStmn.close();
            }

            pStmn.close();
            
        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:checkObjectById] Błąd podczas pobierania sprawdzania danych", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:checkObjectById] Błąd podczas pobierania sprawdzania danych", e);
        }
        finally {
            try {

                if (pStmn != null) {
                    pStmn.close();
                }
            }
            catch (SQLException e) {
            }

        }


        return result;
    }

    /**
     * Like checkObjectById, but the parameters come from listDataToSQL, which is emptied in the
     * finally block whatever the outcome.
     */
    static Boolean checkObjectByList(ISqlDbResource locker, String sqlString, ArrayList<TWartoscPola> listDataToSQL) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:checkObjectById] Niepoprawny locker");
        }
        Boolean result = false;
	PreparedStatement pStmn = null;

        try {
            pStmn = locker.prepareStatement(sqlString);
            fillPreparedStatement(listDataToSQL, pStmn);
            ResultSet rset = pStmn.executeQuery();

            if (rset.next()) {
                result = true;
                pStmn.close();
            }
            else {
                result = false;
                pStmn.close();
            }

            pStmn.close();
            
        }
        catch (SQLException eSql) {
            throw new EDbCLPSControllerException("[TDbLib:checkObjectById] Błąd podczas pobierania sprawdzania danych", eSql);
        }
        catch (SqlDbOutOfResourcesException e) {
            throw new EDbCLPSControllerException("[TDbLib:checkObjectById] Błąd podczas pobierania sprawdzania danych", e);
        }
        finally {
            listDataToSQL.clear();
            try {

                if (pStmn != null) {
                    pStmn.close();
                }
            }
            catch (SQLException e) {
            }

        }


        return result;
    }

    /**
     * Saves myStruck's data through save. When newIdNative is set and the struct's id field is
     * null, it also runs nativeIdSQL to fetch the database-generated key and returns a combined
     * struct carrying that id. In every other case myStruck itself is returned.
     */
    static UdrStruct udrSaveObject(ISqlDbResource locker, UdrStruct myStruck, String sqlString, ArrayList<TWartoscPola> listDataToSQL, String idFieldName, String nativeIdSQL, IUdrIdFactory idFactory, boolean newIdNative) throws EDbCLPSControllerException {
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:udrSaveObject] Niepoprawny locker");
        }
        Statement stmt = null;
        int id = -1;
        UdrIdentifier fId = null;

        try {
            save(locker, sqlString, listDataToSQL);
            if (newIdNative) {
                fId = myStruck.getFieldIdentifierValue(idFieldName);
                if (fId.isNull()) {
                    stmt = locker.createStatement();

                    ResultSet rset = stmt.executeQuery(nativeIdSQL);
                    if (rset.next()) {
                        // If nativeIdSQL returns no row, id keeps -1 and that is the value passed
                        // to idFactory.createFromInt below.
                        id = rset.getBigDecimal(1).intValue();
                    }
                    stmt.close();

                }
            }
        }
        catch (SQLException eSql) {
            locker.release();
            listDataToSQL.clear();
            throw new EDbCLPSControllerException("[TDbLib:udrSaveObject] Błąd zapisu do bazy danych", eSql);
        }
        catch (Exception eSql) {
            eSql.printStackTrace();

            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrSaveObject] Błąd zapisu do bazy danych", eSql);
        }
        finally {

            listDataToSQL.clear();
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (SQLException e) {
            }


        }

        if (newIdNative) {
            if (fId.isNull()) {
                // The new id is carried in a separate struct combined with the original, so the
                // caller receives both the saved fields and the generated identifier.
                TBasicUdrStruct bourObj = new TBasicUdrStruct();
                bourObj.addIdentifierValue(idFieldName, idFactory.createFromInt(id));
                UdrStruct result = UdrFactory.combineUdrStruct(myStruck, bourObj);
                return result;
            }
            else
            {
                return myStruck;
            }
        }

        return myStruck;

    }

    /**
     * Deletes only when checkString returns no rows. Any row means dependent data exists, and the
     * method throws with errorMsg. On success it returns a struct with the id under idFieldName
     * and IsDeleted set to what delete returned, which is true whenever no exception occurred.
     */
    static UdrStruct udrDeleteWithCheck(ISqlDbResource locker, UdrIdentifier id, String idFieldName, String sqlString, String checkString, String errorMsg) throws EDbCLPSControllerException {
        PreparedStatement pStmn = null;


        boolean stan = false;

        TBasicUdrStruct bourObj = new TBasicUdrStruct();
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:udrDeleteWithCheck] Niepoprawny locker");
        }


        try {
            //sprawdzanie czi coś jest w bazie
            pStmn = locker.prepareStatement(checkString);
            ResultSet rset = pStmn.executeQuery();

            if (rset.next()) {
                pStmn.close();
                locker.release();
                throw new EDbCLPSControllerException("[TDbLib:udrDeleteWithCheck] " + errorMsg);
            }


            // delete runs on the same locker. Its failures, like the errorMsg refusal above, are
            // caught by the next block and rewrapped with this method's tag.
            stan = delete(locker, sqlString);

        }
        catch (EDbCLPSControllerException eSql) {
            locker.release();

            throw new EDbCLPSControllerException("[TDbLib:udrDeleteWithCheck] ", eSql);
        }
        catch (SQLException eSql) {
            locker.release();


            throw new EDbCLPSControllerException("[TDbLib:udrDeleteWithCheck] ", eSql);
        }

        catch (SqlDbOutOfResourcesException e) {
            locker.release();
            throw new EDbCLPSControllerException("[TDbLib:udrDeleteWithCheck] ", e);
        }
        finally {
            try {
                if (pStmn != null) {

                    pStmn.close();
                }

            }
            catch (SQLException e) {
            }
        }
        bourObj.addIdentifierValue(idFieldName, id.duplicateUdr());
        bourObj.addBooleanValue("IsDeleted", new Boolean(stan));
        return bourObj;
    }

     /**
      * Runs the caller's statement through save with the given parameters, so listDataToSQL is
      * emptied. On success it returns CustomerId and IsDeleted. The locker is released only if
      * save fails.
      */
     static UdrStruct customerDelete(ISqlDbResource locker, UdrIdentifier newId, String sqlString, ArrayList<TWartoscPola> listDataToSQL) throws EDbCLPSControllerException {
        boolean stan = false;

        TBasicUdrStruct bourObj = new TBasicUdrStruct();
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:customerDelete] Niepoprawny locker");
        }


        try {

            //do delete - usuwanie klienta z bazy danych
            stan  = save(locker, sqlString, listDataToSQL);

        }
        catch (EDbCLPSControllerException eSql) {
            locker.release();

            throw new EDbCLPSControllerException("[TDbLib:customerDelete] Błąd podczas usuwania danych z bazy", eSql);
        }

        bourObj.addIdentifierValue("CustomerId", newId.duplicateUdr());
        bourObj.addBooleanValue("IsDeleted", new Boolean(stan));
        return bourObj;
    }
     
     
     /**
      * Same as customerDelete, but the id is stored under idFieldName, and the wrapped exception
      * does not keep its cause.
      */
     static UdrStruct udrDelete(ISqlDbResource locker, UdrIdentifier newId, String sqlString, ArrayList<TWartoscPola> listDataToSQL, String idFieldName) throws EDbCLPSControllerException {
        boolean stan =false;

        TBasicUdrStruct bourObj = new TBasicUdrStruct();
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:udrDelete] Niepoprawny locker");
        }


        try {

            
            stan  = save(locker, sqlString, listDataToSQL);

        }
        catch (EDbCLPSControllerException eSql) {
            locker.release();


            throw new EDbCLPSControllerException("[TDbLib:udrDelete] Błąd podczas usuwania danych z bazy");
        }

        bourObj.addIdentifierValue(idFieldName, newId.duplicateUdr());
        bourObj.addBooleanValue("IsDeleted", new Boolean(stan));
        return bourObj;
    }

    /**
     * Runs the statement through delete, with no parameters, and returns the id under idFieldName
     * with IsDeleted true on success. On failure the locker is released and the cause is printed
     * but not attached.
     */
    static UdrStruct udrDelete(ISqlDbResource locker, UdrIdentifier id, String sqlString, String idFieldName) throws EDbCLPSControllerException {
        boolean stan =false;

        TBasicUdrStruct bourObj = new TBasicUdrStruct();
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:udrDelete1] Niepoprawny locker");
        }


        try {

            
            stan = delete(locker, sqlString);

        }
        catch (EDbCLPSControllerException eSql) {
            locker.release();

            eSql.printStackTrace();
            throw new EDbCLPSControllerException("[TDbLib:udrDelete1] Błąd podczas usuwania danych z bazy");
        }

        bourObj.addIdentifierValue(idFieldName, id.duplicateUdr());
        bourObj.addBooleanValue("IsDeleted", new Boolean(stan));
        return bourObj;
    }

    /**
     * Reads the first row of the caller's query into a struct by column position, so the query
     * must return its 13 columns in exactly this order. No row gives
     * EDbCLPSObjectNotFoundException, and the locker is always released in the finally block.
     */
    static UdrStruct getFirstNotExportedDocument(ISqlDbResource locker, String sqlString, IUdrIdFactory idFactory) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException {
        if (locker == null) {
           throw new EDbCLPSControllerException("[TDbLib:getFirstNotExportedDocument] Niepoprawny locker");
        }

        TBasicUdrStruct result = new TBasicUdrStruct();
        try
        {

            
            PreparedStatement pStmn = locker.prepareStatement(sqlString);
            ResultSet rset = pStmn.executeQuery();
            if (!rset.next()){
                pStmn.close();
                throw new EDbCLPSObjectNotFoundException("[TDbLib:getFirstNotExportedDocument] Brak dokumentów do eksportu");

            }
            

            // The first column is read as a BigDecimal and truncated to int before becoming an
            // identifier, while column 5 is read directly as an int.
            result.addIdentifierValue("DocumentId", idFactory.createFromInt(rset.getBigDecimal(1).intValue()));
            result.addIntegerValue("Type", new Integer(rset.getInt(2)));
            result.addIntegerValue("Opcja2", new Integer(rset.getInt(3)) );
            result.addIntegerValue("Opcja3", new Integer(rset.getInt(4)) );
            result.addIdentifierValue("OperatorId", idFactory.createFromInt(rset.getInt(5)));
            result.addBigDecimalValue("Czas", TNumbersFactory.createNumber(rset.getBigDecimal(6)).asBigDecimal());
            // Both dates go from the JDBC Timestamp through epoch milliseconds into IDateTime and
            // then back to a date value. A NULL in either column fails at getTime.
            result.addDateValue("Data", TDateTimeFactory.createDateTime(rset.getTimestamp(7).getTime()).getTime());
            result.addDateValue("DataDod", TDateTimeFactory.createDateTime(rset.getTimestamp(8).getTime()).getTime());
            result.addIntegerValue("Param3", new Integer(rset.getInt(9)));
            result.addIntegerValue("Param4", new Integer(rset.getInt(10)) );
            result.addBigDecimalValue("Razem", TNumbersFactory.createNumber(rset.getBigDecimal(11)).asBigDecimal());
            result.addIntegerValue("Param1", new Integer(rset.getInt(12)));
            result.addIntegerValue("Aktywny", new Integer(rset.getInt(13)));

            pStmn.close();
        }
        catch (SQLException eSql) {

            throw new EDbCLPSControllerException("[TDbLib:getFirstNotExportedDocument] Błąd podczas pobierania dokumentu z bazy", eSql);

        }
        catch (SqlDbOutOfResourcesException e) {
            
            throw new EDbCLPSControllerException("[TDbLib:getFirstNotExportedDocument] Błąd podczas pobierania dokumentu z bazy", e);
        }
        finally{
            locker.release();
        }
        return result;
    }

    /**
     * Binds listDataToSQL into the query and turns the first column of the first row into an
     * identifier through UdrFactory.getKeyIdAsInt. No row gives EDbCLPSObjectNotFoundException.
     * The list is not cleared here, and the locker is always released.
     */
    static UdrIdentifier readID(ISqlDbResource locker, String sqlString, ArrayList<TWartoscPola> listDataToSQL, IUdrIdFactory idFactory) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException {
        int id = -1;
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:readID] Niepoprawny locker");
        }


        try {
            PreparedStatement pStmn = locker.prepareStatement(sqlString);
            fillPreparedStatement(listDataToSQL, pStmn);


            ResultSet rset = pStmn.executeQuery();
            if (rset.next()) {
                id = UdrFactory.getKeyIdAsInt(rset.getObject(1));
            }
            else {
                pStmn.close();
                throw new EDbCLPSObjectNotFoundException("[TDbLib:readID] Nie ma towaru w bazie dla podanego kodu");
            }

            pStmn.close();

        }
        catch (SQLException eSql) {

            throw new EDbCLPSControllerException("[TDbLib:readID] Błąd podczas odczytu identyfikatora", eSql);

        }
        catch (SqlDbOutOfResourcesException e) {
            
            throw new EDbCLPSControllerException("[TDbLib:readID] Błąd podczas odczytu identyfikatora", e);
        }
        finally{
            locker.release();
        }
        return idFactory.createFromInt(id);
    }

    /**
     * The query's first two parameters are bound to timeStart and then timeEnd as Timestamps. The
     * first column of the first row becomes the returned identifier, and an empty result gives
     * EDbCLPSObjectNotFoundException. The locker is always released in the finally block.
     */
    static UdrIdentifier finedIDFromDate(ISqlDbResource locker, String sqlString, IDateTime timeStart, IDateTime timeEnd, IUdrIdFactory idFactory) throws EDbCLPSControllerException, EDbCLPSObjectNotFoundException {
        int id = -1;
        if (locker == null) {
            throw new EDbCLPSControllerException("[TDbLib:finedIDFromDate] Niepoprawny locker");
        }


        try {
            PreparedStatement pStmn = locker.prepareStatement(sqlString);
            pStmn.setTimestamp(1,new Timestamp(timeStart.getTime().getTime()));
            pStmn.setTimestamp(2,new Timestamp(timeEnd.getTime().getTime()));

            ResultSet rset = pStmn.executeQuery();
            if (rset.next()) {
                id = UdrFactory.getKeyIdAsInt(rset.getObject(1));
            }
            else {
                pStmn.close();
                throw new EDbCLPSObjectNotFoundException("[TDbLib:finedIDFromDate] Nie ma obiektu w bazie dla podanego Id");
            }

            pStmn.close();

        }
        catch (SQLException eSql) {

            throw new EDbCLPSControllerException("[TDbLib:finedIDFromDate] Błąd podczas odczytu identyfikatora", eSql);

        }
        catch (SqlDbOutOfResourcesException e) {

            throw new EDbCLPSControllerException("[TDbLib:finedIDFromDate] Błąd podczas odczytu identyfikatora", e);
        }
        finally{
            locker.release();
        }
        return idFactory.createFromInt(id);
    }
}
