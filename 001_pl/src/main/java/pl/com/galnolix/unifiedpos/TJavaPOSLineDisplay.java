/*
 * Keeps an in-memory copy of the customer display's rows and sends it to a JavaPOS LineDisplay
 * whenever it differs from what was last sent. initialize opens the device and sizes both row
 * buffers from the reported geometry, so it must run before any call that touches rows. gotoXY,
 * print, clear and clearLine edit the buffer, then printBufferredText compares it with
 * lastPrintedLines and rewrites every row if at least one differs. The device is claimed only for
 * each write and released right after, so it is not held between updates.
 */
package pl.com.galnolix.unifiedpos;

import java.util.ArrayList;
import java.util.logging.Level;

import jpos.JposException;
import jpos.LineDisplay;

import pl.com.galnolix.customerdisplay.ECustomerDisplayException;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

public class TJavaPOSLineDisplay implements ICustomerDisplay {

  private final static int CLAIM_TIMEOUT=5000;

  private final LineDisplay lineDisplay;
  private final IEventJournal log;
  private final String deviceName;
  /**
   * getRowCount and getColumnCount report these defaults of 2 rows by 20 columns until initialize
   * replaces them with the device's own values.
   */
  private int deviceRows=2;
  private int deviceColumns=20;
  private String emptyLine="";
  private final ArrayList<StringBuilder> lines=new ArrayList<StringBuilder>();
  private final ArrayList<StringBuilder> lastPrintedLines=new ArrayList<StringBuilder>();
  /**
   * Cursor position used by print: curX is the column offset into the row and curY the row index.
   * gotoXY sets both without range checks.
   */
  int curX=0;
  int curY=0;


  TJavaPOSLineDisplay(String deviceName, IEventJournal log) throws EUnifiedPosException {
    this.deviceName=deviceName;
    this.log=EventJournalFactory.createTypeDependentEventJournal("DSP", log);
    this.lineDisplay=new LineDisplay();
  }

  
  @Override
  public void initialize() throws ECustomerDisplayException {
    try {
      lineDisplay.open(deviceName);
      deviceColumns=lineDisplay.getDeviceColumns();
      deviceRows=lineDisplay.getDeviceRows();
      // Builds a row of deviceColumns spaces, for example 20 spaces on a 20-column display, used
      // to fill and reset rows.
      StringBuilder builder=new StringBuilder();
      for (int i=0 ; i<deviceColumns ; i++) {
        builder.append(' ');
      }
      emptyLine=builder.toString();
      
      for (int i=0 ; i<deviceRows ; i++) {
        lines.add(new StringBuilder(emptyLine));
        lastPrintedLines.add(new StringBuilder(emptyLine));
      }
      
      // The finally block releases the claim even if one of the setters throws.
      lineDisplay.claim(CLAIM_TIMEOUT);
      try {
        lineDisplay.setDeviceEnabled(true);
        lineDisplay.setCursorUpdate(true);
        lineDisplay.setCursorType(0);
      } finally {
        lineDisplay.release();
      }
      
    } catch (JposException e) {
      String msg="Błąd inicjacji wyświetlacza klienta przez sterownik JavaPOS";
      log.logEvent(Level.SEVERE, msg, e);
      throw new ECustomerDisplayException(msg, e);
    } catch (Throwable e) {
      String msg="Błąd krytyczny inicjacji wyświetlacza klienta przez sterownik JavaPOS";
      log.logEvent(Level.SEVERE, msg, e);
      throw new ECustomerDisplayException(msg, e);
    }
  }


  @Override
  public void dispose() {
    try {
      lineDisplay.close();
    } catch (JposException e) {
      log.logEvent(Level.WARNING, "Błąd podczas niszczenia obiektu wyświetlacza klienta przez sterownik JavaPOS", e);
    }
  }
  

  @Override
  public int getColumnCount() {
    return deviceColumns;
  }


  @Override
  public int getRowCount() {
    return deviceRows;
  }


  @Override
  public void clearLine(int row) {
    lines.set(row, new StringBuilder(emptyLine));
    printBufferredText();
  }


  @Override
  public void clear() {
    for (int i=0 ; i<lines.size() ; i++) {
      lines.set(i, new StringBuilder(emptyLine));
    }
    printBufferredText();
  }


  @Override
  public void gotoXY(int x, int y) {
    curX=x;
    curY=y;
  }


  @Override
  public void print(String value) {
    value=TTools.convertPl(value, TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);
    // StringBuilder.replace clamps the end to the row length, so with 20 columns, curX=18 and
    // "ABCD" the row grows to 22 characters. A curX past the row end, or a curY outside the rows,
    // throws instead.
    lines.get(curY).replace(curX, curX+value.length(), value);
    printBufferredText();
  }

  
  private void printBufferredText() {
    boolean needsRefresh=false;
    for (int i=0 ; i<lines.size() ; i++) {
      if (!lines.get(i).toString().equals(lastPrintedLines.get(i).toString())) {
        needsRefresh=true;
        break;
      }
    }

    if (needsRefresh) {
      try {
        lineDisplay.claim(CLAIM_TIMEOUT);
        try {
          lineDisplay.setDeviceEnabled(true);
          for (int i=0 ; i<lines.size() ; i++) {
            lineDisplay.displayTextAt(i, 0, lines.get(i).toString(), 0);
            // Stores a copy rather than the same builder, so later edits to lines do not change
            // the snapshot used for comparison.
            lastPrintedLines.set(i, new StringBuilder(lines.get(i)));
          }
        } finally {
          lineDisplay.release();
        }
      } catch (JposException e) {
        // On failure the error is only logged, and rows already written keep their new snapshots,
        // so a later call rewrites the display only if some row still differs.
        log.logEvent(Level.WARNING, "Błąd obsługi wyświetlacza klienta przez sterownik JavaPOS", e);
      }
    }
  }


}
