/*
 * Connects to a magnetic stripe reader through JavaPOS and passes the four tracks of each swipe to
 * the registered IMsrListener objects. connect opens and claims the device, attaches an inner
 * TDataListener, and enables data events and the device. The inner listener reads the track data
 * on each data event and hands it to callMsrListeners, which runs under the same lock as listener
 * registration and removal.
 */
package pl.com.galnolix.unifiedpos;

import java.util.ArrayList;
import java.util.logging.Level;

import jpos.JposException;
import jpos.MSR;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.msrreader.EMsrReaderException;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;

public class TJavaPOSMsrReader implements IMsrReader {
  private static final int CLAIM_TIMEOUT=5000;
  private final MSR msrReader;
  private final IEventJournal log;
  private final String deviceName;
  private ArrayList<IMsrListener> listeners = new ArrayList<IMsrListener>();



  public TJavaPOSMsrReader(String deviceName, IEventJournal log) throws EUnifiedPosException {
    this.log=EventJournalFactory.createTypeDependentEventJournal("MSR", log);
    this.msrReader=new MSR();
    this.deviceName=deviceName;
  }

  
  @Override
  public void connect() throws EMsrReaderException {
    try {
      msrReader.open(deviceName);
      // The claim stays in place until disconnect closes the device, so the reader stays reserved
      // for this object while it is connected.
      msrReader.claim(CLAIM_TIMEOUT);
      msrReader.addDataListener(new TDataListener(msrReader));
      msrReader.setDataEventEnabled(true);
      msrReader.setDeviceEnabled(true);
    } catch (JposException e) {
      String msg="Błąd przy próbie uruchomienia czytnika MSR przez sterownik JavaPOS";
      log.logEvent(Level.SEVERE, msg, e);
      throw new EMsrReaderException(msg, e);
    } catch (Throwable e) {
      String msg="Błąd krytyczny przy próbie uruchomienia czytnika MSR przez sterownik JavaPOS";
      log.logEvent(Level.SEVERE, msg, e);
      throw new EMsrReaderException(msg, e);
    }
  }


  @Override
  public void disconnect() {
    try {
      msrReader.close();
    } catch (JposException e) {
      log.logEvent(Level.WARNING, "Błąd podczas niszczenia obiektu czytnika MSR przez sterownik JavaPOS", e);
    }
  }

  
  /**
   * A listener must not register or remove listeners from inside notifyTrackRead, because this
   * loop would then see the list change while iterating.
   */
  private synchronized void callMsrListeners(String firstTrack, String secondTrack, String thirdTrack, String track4) {
    for (IMsrListener ln : listeners) {
      ln.notifyTrackRead(firstTrack, secondTrack, thirdTrack, track4);
    }
  }
  

  @Override
  public synchronized void registerMsrListener(IMsrListener ln) {
    listeners.add(ln);
  }

  
  @Override
  public synchronized void removeAllMsrListeners() {
    listeners.clear();
  }


  @Override
  public synchronized void removeMsrListener(IMsrListener ln) {
    listeners.remove(ln);
  }
  


  private class TDataListener implements DataListener {

    private final MSR msr;
    private TDataListener(MSR msr) {
      this.msr=msr;
    }

    @Override
    public void dataOccurred(DataEvent event) {
      try {
        // Each track's bytes are turned into text with the platform default charset.
        String firstTrack=new String(msr.getTrack1Data());
        String secondTrack=new String(msr.getTrack2Data());
        String thirdTrack=new String(msr.getTrack3Data());
        String track4=new String(msr.getTrack4Data());
        callMsrListeners(firstTrack, secondTrack, thirdTrack, track4);
        // JavaPOS turns DataEventEnabled off when it delivers a data event, so it is switched back
        // on here to receive the next swipe. If reading a track throws, listeners are not called
        // and events stay disabled.
        msr.setDataEventEnabled(true);
      } catch (JposException e) {
        e.printStackTrace();
      }
    }
  }

 
}
