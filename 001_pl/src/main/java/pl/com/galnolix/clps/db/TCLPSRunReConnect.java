/*
 * Background task that keeps the database connection alive. run wakes every 50 ms, and once the
 * configured interval has passed it asks the controller whether its connection is valid,
 * reconnecting if not. The controller supplies both the stop flag (isThreadEnds) and the check and
 * reconnect calls, so the task runs until that flag turns true.
 */
package pl.com.galnolix.clps.db;

import java.sql.Timestamp;
import java.util.logging.Level;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TCLPSRunReConnect implements Runnable {

  private Timestamp lastChange;
  private long nextCheck;
  /**
   * Milliseconds between checks. The only constructor always overwrites it, so this default never
   * takes effect.
   */
  private int howOften = 15000; // Wartosc domyslna, jezeli nie zostanie ustawiona
  private TCLPSDbController dbController = null;
  
  public TCLPSRunReConnect(TCLPSDbController dbController, int howOften) {
    this.dbController = dbController;

    // The interval is passed in seconds and kept in milliseconds, so 15 becomes 15000. The first
    // check falls one interval after construction.
    this.howOften =1000*howOften;
    IDateTime d=TDateTimeFactory.createDateTime();
    lastChange= new Timestamp(d.getTime().getTime());
    this.nextCheck = System.currentTimeMillis();
    this.nextCheck+=this.howOften;

  }

  public void run() {

    // The flag is re-read every 50 ms, so stopping takes up to one sleep plus any reconnect
    // already in progress.
    while (!this.dbController.isThreadEnds()) {
      try {
        Thread.sleep(50);
        long ms = System.currentTimeMillis();
        if (ms>this.nextCheck) {
          reconnectIfNecessary();
          IDateTime d=TDateTimeFactory.createDateTime();
          long d1 = d.getTime().getTime();
          this.lastChange.setTime(d1);
          // The next deadline counts from the time read before the check, so a slow reconnect eats
          // into the following interval. With a 15 s interval and ms = 100000, the next check
          // comes after 115000.
          this.nextCheck=ms;
          this.nextCheck+=this.howOften;
        }
      } catch (InterruptedException e) {
          // An interrupt is only logged; the loop keeps running until the controller's flag ends
          // it.
          TCLPSDbController.getLog().logEvent(Level.INFO,
            "[TCLPSRunReConnect] Błąd sprawdzania połączenia",e);
      }
    }
  }

  /**
   * Metoda sprawdza poprawnosc polaczenia z DB, w przypadku bledu nastepuje proba
   * przywrocenia zerwanego polaczenia
   */
  private void reconnectIfNecessary() {
    boolean success=false;
    // A reconnect is tried only when the controller reports the connection invalid. A failed
    // attempt is logged and tried again at the next interval.
    if (!dbController.isConnectionValid()) {
      try {
          dbController.reconnect();
          success=true;
      } catch (Exception e) {
          TCLPSDbController.getLog().logEvent(Level.INFO,
              "[TCLPSRunReConnect:reconnectIfNecessary] Błąd podczas próby przywrócenia połączenia z bazą danych",e);
      }
      if (success)
        TCLPSDbController.getLog().logEvent(Level.INFO,
              "[TCLPSRunReConnect:reconnectIfNecessary] Uzyskano połączenie z bazą");
    }

  }
}
