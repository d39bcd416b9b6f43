/*
 * Keeps the PowiazanieUz link between a user and the id of the document that opened the user's
 * day, and gathers the user's shift documents from Dok. A link with rodzajpow 1 is written by
 * writePowiazanieUz, read back by readDokid through readPowiazanieByUzid, moved to rodzajpow 2 or
 * deleted by closeDay, and removed by usunPowiazanie. The shift methods run a TPcmDok query, load
 * each returned dokid as a Pcm72Dok and append the documents they keep to lists owned by the
 * caller. All methods are static and share no state; those taking try2Lock release dbRes in a
 * finally block, the others leave it untouched.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Comparator;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Klasa realizująca powiązanie użytkownika z aktualną datą
 * 
 * 
 * W tabeli PowiazanieUz znajduje się wartośc id, która oznacza id dokumentu otwarcia dnia
 * i rodzaj powiązania równy 1
 * Jeśli wartość równa się -1 oznacza, że dzień dla użytkownika jest nie otwarty.
 */
public class TPcmPowiazanieUz {

  /**
   * Orders documents newest date first by negating the date comparison. For the same date the
   * document with the larger param3 comes first: param3 5 sorts before param3 3, because o1 < o2
   * yields 1.
   */
  public static final class DateParam3Pcm72DokComparator implements Comparator<Pcm72Dok> {

    @Override
    public int compare(Pcm72Dok o1, Pcm72Dok o2) {

      int result = (o1.getData().compareTo(o2.getData()) * -1);
      if (result == 0)
        result = o1.getParam3() < o2.getParam3()?1:-1;
      return result;
    }
  }

  /**
   * Zapisuje powiązanie użytkownika z otwartym dniem
   */
  public static void writePowiazanieUz(int uzid, int rodzajpow, int id, ISqlDbResource dbRes,String _do, boolean try2Lock)
          throws ESqlDbException, UdrException {
    try {
      ArrayList zapytanie = TSqlDbFactory.createEmptyParamList();
      zapytanie.add(TSqlDbFactory.createParam(1, uzid));

      // Looks up the existing rodzajpow 1 link before the role check, because that lookup decides
      // between insert and update.
      UdrStruct powiazanie = TSqlDbFactory.readStructOrNullWithRowConv(dbRes,
         "Select id "
              +" FROM PowiazanieUz Where uzid =? and rodzajpow=1",
              zapytanie, null, false);

      // Nothing is written unless TPcmUzytkownik.isCashierOrSupervisor returns true for uzid. For
      // other users the method only releases the resource when try2Lock is set.
      if(TPcmUzytkownik.isCashierOrSupervisor(uzid, dbRes, false)){
          // There is no rodzajpow 1 row yet, so a new row is inserted with the caller's rodzajpow,
          // which need not be 1.
          if (powiazanie == null) {
            zapytanie = TSqlDbFactory.createEmptyParamList();
            zapytanie.add(TSqlDbFactory.createParam(1, rodzajpow));
            zapytanie.add(TSqlDbFactory.createParam(2, id));
            zapytanie.add(TSqlDbFactory.createParam(3, uzid));
            TSqlDbFactory.write(dbRes,
                    "\n Insert Into PowiazanieUz(rodzajpow,id,uzid) Values(?,?,?) \n",
                    zapytanie, "", false);
          } else {
            // An existing row only gets its id replaced. The caller's rodzajpow is ignored and the
            // row stays at rodzajpow 1.
            zapytanie = TSqlDbFactory.createEmptyParamList();
            zapytanie.add(TSqlDbFactory.createParam(1, id));
            zapytanie.add(TSqlDbFactory.createParam(2, uzid));
            TSqlDbFactory.write(dbRes,
                    "UPDATE PowiazanieUz SET id = ?  WHERE uzid = ? and rodzajpow=1",
                    zapytanie, "", false);
          }
      }

    } finally {
      // With try2Lock true this method releases dbRes on every exit, including after an exception.
      // It does not acquire the resource itself.
      if (try2Lock) {
        dbRes.release();
      }
    }
  }

  /**
   * Zwraca identyfikator dokumentu otwarcia dnia dla podanego operatora
   * identyfikator -1 oznacza że dzień jest zamknięty
   */
  public static int readDokid(int uzid, ISqlDbResource dbRes, boolean try2Lock)
          throws ESqlDbException {
    int result = -1;
    try {
      // Reads max(id) over the user's rodzajpow 1 rows, so when there are several such rows only
      // the largest id is checked.
      UdrStruct wpisPowiazania = readPowiazanieByUzid(uzid, dbRes);
      if (wpisPowiazania != null) {
        result = (int) wpisPowiazania.getFieldIntegerValue("id");
        //jesli dokument nie istnieje lub nie jest dokumentem zmiany to ignorujemy nasz wpis z ID
        if (!TPcmDok.isDokRecordExistAndIsShiftState(result, dbRes, false)) {
          // A stored id whose document is missing or not in shift state counts as a closed day.
          // For example, a row with id 120 whose Dok record no longer exists yields -1.
          result = -1;
        }
      }
    } catch (UdrException ex) {
      // Field read failures are rewrapped, so callers only have to handle ESqlDbException.
      throw new ESqlDbException("Nie nozna znaleźć powiązania w tablicy powiązanieuz", ex);
    } finally {
      if (try2Lock) {
        dbRes.release();
      }
    }

    return result;
  }

  /**
   * Appends to shiften without clearing it. Only documents with typDok 70 or 54 are added; see
   * addShiftDocs.
   */
  public static void getShiftDocumentsForDate(int uzid, ISqlDbResource dbRes, IDateTime date, ArrayList<Pcm72Dok> shiften) throws ESqlDbException, UdrException {

    UdrClosableIterator shifts = TPcmDok.readDokCashierShiftForDate(date, uzid, dbRes, false);
    addShiftDocs(dbRes, shiften, shifts);
  }

  /**
   * Collects documents the same way as getShiftDocumentsForDate. The rows come from
   * TPcmDok.readDokCashierMagKasaShiftBeforeDate, with kasaid and magid passed on to it.
   */
  public static void getShiftDocumentsBeforeDate(int uzid, int magid, int kasaid, ISqlDbResource dbRes, IDateTime date,
          ArrayList<Pcm72Dok> shiften) throws ESqlDbException, UdrException {

    UdrClosableIterator shifts = TPcmDok.readDokCashierMagKasaShiftBeforeDate(date, uzid, kasaid, magid, dbRes, false);
    addShiftDocs(dbRes, shiften, shifts);

  }

  /**
   * First loads every dokid from the iterator as a full Pcm72Dok and closes the iterator, and only
   * then filters. Documents of any other typDok are dropped, and the kept ones are appended in
   * iterator order.
   */
  private static void addShiftDocs(ISqlDbResource dbRes, ArrayList<Pcm72Dok> shiften, UdrClosableIterator shifts) throws UdrException, ESqlDbException {

    ArrayList<Pcm72Dok> shiftList = new ArrayList<Pcm72Dok>();
    Pcm72Dok dok;
    while (shifts.next()) {
      dok = Pcm72Dok.selectDok(shifts.getCurrentValue().getFieldIntegerValue("dokid").intValue(), dbRes, false);
      shiftList.add(dok);
    }
    shifts.close();
    for (Pcm72Dok d : shiftList) {
      if (d.getTypDok() == 70) {
        shiften.add(d);
      } else if (d.getTypDok() == 54) {
        shiften.add(d);
      }
    }
  }

  /**
   * Splits the user's shift documents. TypDok 70 goes to openShifts, and typDok 54 goes to
   * tempClosedShifts only when opcja3 is 2. Every other document is skipped, including typDok 54
   * with opcja3 3 as set by markShiftCleared. Both lists are appended to, not cleared.
   */
  public static void getOpenAndTemporaryClosedShifts(int uzid, ISqlDbResource dbRes, IDateTime date,
          ArrayList<Pcm72Dok> openShifts, ArrayList<Pcm72Dok> tempClosedShifts)
          throws ESqlDbException, UdrException {

    UdrClosableIterator shifts = TPcmDok.readDokCashierShift(date, uzid, dbRes, false);
    ArrayList<Pcm72Dok> shiftList = new ArrayList<Pcm72Dok>();
    Pcm72Dok dok;
    while (shifts.next()) {
      dok = Pcm72Dok.selectDok(shifts.getCurrentValue().getFieldIntegerValue("dokid").intValue(), dbRes, false);
      shiftList.add(dok);
    }
    shifts.close();
    for (Pcm72Dok d : shiftList) {
      if (d.getTypDok() == 70) {
        openShifts.add(d);
      } else if ((d.getTypDok() == 54) && (d.getOpcja3() == 2)) {
        tempClosedShifts.add(d);
      }
    }
  }

  /**
   * Returns the row of the max(id) query over rodzajpow 1 links, converted to a single integer
   * field id. It does not release dbRes.
   */
  public static UdrStruct readPowiazanieByUzid(int uzid, ISqlDbResource dbRes) throws ESqlDbException {
    ArrayList zapytanie = TSqlDbFactory.createEmptyParamList();
    zapytanie.add(TSqlDbFactory.createParam(1, uzid));

    UdrStruct wpisPowiazania = TSqlDbFactory.readStructOrNullWithRowConv(dbRes,
            "Select max(id) as id"
            + " FROM PowiazanieUz "
            + "Where uzid =? and rodzajpow=1",
            zapytanie,
            TSqlDbNamedFactory.createOneIntUdrRowConverter("id", "id"), false);
    return wpisPowiazania;

  }

  /**
   * Zmienia rodzaj powiązania na 2; jeśli powiązanie z rodzajem 2 już istnieje,
   * usuwa wpis powiązania
   */
  public static void closeDay(int uzid, int id, ISqlDbResource dbRes) throws ESqlDbException {
    // One parameter list of (rodzajpow 2, uzid, id) feeds both the check and the update, so their
    // placeholders must stay in this order.
    ArrayList zapytanie = TSqlDbFactory.createEmptyParamList();
    zapytanie.add(TSqlDbFactory.createParam(1, 2));
    zapytanie.add(TSqlDbFactory.createParam(2, uzid));
    zapytanie.add(TSqlDbFactory.createParam(3, id));

    String sqlShift = "SELECT RodzajPow FROM PowiazanieUz WHERE RodzajPow=? AND UZID=? AND id=?";
    String sqlUpdate = "UPDATE PowiazanieUz SET RodzajPow=? WHERE UZID=? AND id=?";
    String sqlDelete = "DELETE FROM PowiazanieUz WHERE RodzajPow=? AND UZID=? AND id=?";

    UdrStruct result = TSqlDbFactory.readStructOrNullWithRowConv(dbRes, sqlShift, zapytanie, null, false);
    // There is no rodzajpow 2 row yet, so every row for this uzid and id is switched to 2; the
    // update does not filter on RodzajPow.
    if (result == null) {
      TSqlDbFactory.write(dbRes, sqlUpdate, zapytanie, "", false);
    } else {
      zapytanie.add(TSqlDbFactory.createParam(1, 1));
      TSqlDbFactory.write(dbRes, sqlDelete, zapytanie, "", false);
    }
  }

  /**
   * Usuwa powiązanie pracownika z daną datą
   */
  public static void usunPowiazanie(int uzid, int id, ISqlDbResource dbRes) throws ESqlDbException {

    // Removes rows of every rodzajpow that match both uzid and id, not only the open-day link.
    ArrayList zapytanie = TSqlDbNamedFactory.createEmptyParamList();
    zapytanie.add(TSqlDbNamedFactory.createParam("dUzId", uzid));
    zapytanie.add(TSqlDbNamedFactory.createParam("dId", id));
    TSqlDbNamedFactory.write(dbRes, "delete from PowiazanieUz where UzId = :dUzId and Id = :dId",
            zapytanie, "", false);

}
    /**
     * TParamToOpenShiftProvider below has a matching updateCounter method but does not declare
     * this interface.
     */
    public interface IParamToOpenShiftProvider {

    int posNumber();

    IDateTime openTime();

    String lastAddedSql();

    boolean getFromDbNextInDay();

    public IEventJournal getEventJournal();

    boolean updateCounter();

    int getkasaid();

    int getmagid();
  }

  /**
   * Parametry otwarcia zmiany dla zapisu dokumentu: kasa, magazyn i numer kasy.
   */
  public static class TParamToOpenShiftProvider {

    /**
     * Each id defaults to -1 and is overwritten by the constructor. updateCounter starts true and
     * has no setter, though the field is package-private.
     */
    int kasaid = -1, magid = -1, pn = -1;
    boolean updateCounter = true;

    public TParamToOpenShiftProvider(int kasaid, int magid, int pn) {
      this.kasaid = kasaid;
      this.magid = magid;
      this.pn = pn;
    }

    public boolean updateCounter() {
      return updateCounter;
    }
  }

  /**
   * Sets opcja3 to 3 on one Dok row, and only if that row belongs to uzid and has typdok 54; a
   * mismatch updates nothing. After this, getOpenAndTemporaryClosedShifts no longer lists the
   * document as temporarily closed.
   */
  public static void markShiftCleared(int dokid, int uzid, ISqlDbResource dbres, boolean try2lock) throws ESqlDbException {
    ArrayList zapytanie = TSqlDbFactory.createEmptyParamList();
    zapytanie.add(TSqlDbFactory.createParam(1, uzid));
    zapytanie.add(TSqlDbFactory.createParam(2, dokid));
    final String sqlCloseShift = "UPDATE Dok SET opcja3=3 WHERE UZID=? AND dokid=? and typdok = 54";
    try {
      TSqlDbFactory.write(dbres, sqlCloseShift, zapytanie, "", false);
    } finally {
      if (try2lock) {
        dbres.release();
      }
    }
  }

}
