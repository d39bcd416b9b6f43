/*
 * Holds a promotion schedule id, a flag written as C or S, and four prices, and persists them as
 * one semicolon-separated text in a Pcm72Notatki note, keyed by the given TowId and the
 * kolnotStareCeny order value. wczytajStareCeny clears the state, reads the note and decodes it,
 * zapiszStareCeny encodes and stores it, and usunStareCeny deletes it. Each of these rethrows any
 * failure as an Exception with its own message and the original cause.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72TowStareCeny
{
  /**
   * -1, set by wyczysc, means no promotion; any value of 0 or more counts as an active one.
   */
  private int     locHarmId;
  private boolean locCentrHarm;
  private INumber locCenaDet;
  private INumber locCenaHurt;
  private INumber locCenaDod;
  private INumber locCenaNoc;

  public boolean czyTrwaPromocja()
  {
    if (locHarmId < 0)
      return false;
    return true;
  }

  public boolean czyPromocjaCentralna()
  {
    return locCentrHarm;
  }

  public Pcm72TowStareCeny()
  {
    wyczysc();
  }

  public void wyczysc()
  {
    locHarmId     = -1;
    locCentrHarm  = false;
    locCenaDet    = TNumbersFactory.ZERO;
    locCenaHurt   = TNumbersFactory.ZERO;
    locCenaDod    = TNumbersFactory.ZERO;
    locCenaNoc    = TNumbersFactory.ZERO;
  }

  public void setCenaDet(INumber locCenaDet)
  {
    this.locCenaDet = locCenaDet;
  }

  public void setCenaHurt(INumber locCenaHurt)
  {
    this.locCenaHurt = locCenaHurt;
  }

  public void setCenaDod(INumber locCenaDod)
  {
    this.locCenaDod = locCenaDod;
  }

  public void setCenaNoc(INumber locCenaNoc)
  {
    this.locCenaNoc = locCenaNoc;
  }

  public String zakodujTekstNotatki()
  {
    String txt = "";
    // With no active promotion the text is empty, so zapiszStareCeny then stores an empty note.
    // For example, id 12 with the flag set gives 12;C; followed by the Det, Hurt, Dod and Noc
    // prices, each formatted with the pattern 0.0000.
    if (locHarmId < 0)
      return "";
    txt += Integer.toString(locHarmId);
    txt += ";";
    if (locCentrHarm)
      txt += "C";
    else
      txt += "S";
    txt += ";";
    txt += locCenaDet.toStringFormatted("0.0000");
    txt += ";";
    txt += locCenaHurt.toStringFormatted("0.0000");
    txt += ";";
    txt += locCenaDod.toStringFormatted("0.0000");
    txt += ";";
    txt += locCenaNoc.toStringFormatted("0.0000");
    return txt;
  }

  public boolean dekodujTekstNotatki(String tekstNotatki)
    throws Exception
  {
    try
    {
      // Absent fields keep their current values, and locCentrHarm is only ever set to true here,
      // so decoding should start from wyczysc, as wczytajStareCeny does. A text of just 7 sets the
      // id and returns true; an empty first field makes parseInt throw.
      String[] wartosci = tekstNotatki.split("[;]");

      if (wartosci.length > 0)
        locHarmId = Integer.parseInt(wartosci[0]);
      if (wartosci.length > 1)
      {
        if (wartosci[1].equalsIgnoreCase("C"))
          locCentrHarm = true;
      }
      if (wartosci.length > 2)
        locCenaDet = TNumbersFactory.createNumber(wartosci[2]);
      if (wartosci.length > 3)
        locCenaHurt = TNumbersFactory.createNumber(wartosci[3]);
      if (wartosci.length > 4)
        locCenaDod = TNumbersFactory.createNumber(wartosci[4]);
      if (wartosci.length > 5)
        locCenaNoc = TNumbersFactory.createNumber(wartosci[5]);
      return czyTrwaPromocja();
    }
    catch (Throwable e)
    {
      throw new Exception(e.getMessage(), e);
    }
  }

  public boolean wczytajStareCeny(ISqlDbResource resorce, int iTowId, boolean autoClose)
    throws Exception
  {
    wyczysc();
    try
    {
      Pcm72Notatki notatka = new Pcm72Notatki();
      notatka.read(resorce, iTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc(), autoClose);
      String s = notatka.getTekst();
      // A blank note means no saved prices: the object stays cleared and false is returned.
      if (s.trim().length() == 0)
        return false;
      return dekodujTekstNotatki(s);
    }
    catch (Throwable e)
    {
      throw new Exception("Błąd odczytu starych cen towaru", e);
    }
  }

  public void zapiszStareCeny(ISqlDbResource resorce, int iTowId, boolean autoClose)
    throws Exception
  {
    try
    {
      Pcm72Notatki notatka = new Pcm72Notatki();
      notatka.setTowId(iTowId);
      notatka.setKolejnosc(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc());
      notatka.setTekst(zakodujTekstNotatki());
      notatka.setKoniecLinii(0);
      notatka.store(true, resorce, autoClose);
    }
    catch (Throwable e)
    {
      throw new Exception("Błąd zapisu starych cen towaru", e);
    }
  }

  public void usunStareCeny(ISqlDbResource resorce, int iTowId, boolean autoClose)
    throws Exception
  {
    try
    {
      Pcm72Notatki.delete(resorce, iTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc(), autoClose);
    }
    catch (Throwable e)
    {
      throw new Exception("Błąd usunięcia starych cen towaru", e);
    }
  }
}
