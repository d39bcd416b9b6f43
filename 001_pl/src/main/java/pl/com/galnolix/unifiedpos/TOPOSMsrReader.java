/*
 * Magnetic stripe reader backed by native methods: connect calls native initialize with the device
 * name and turns a false result into EMsrReaderException, and disconnect calls native dispatch.
 * Track data arrives through notifyTrackReadCallback, which passes the four strings to every
 * registered listener.
 */
package pl.com.galnolix.unifiedpos;

import java.util.ArrayList;

import pl.com.galnolix.msrreader.EMsrReaderException;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;

class TOPOSMsrReader implements IMsrReader {

  private ArrayList<IMsrListener> locListeners = new ArrayList<IMsrListener>();
  String deviceName=null;

  TOPOSMsrReader(String deviceName) {
    this.deviceName=deviceName;
  }


  private native boolean initialize(String deviceName);
  private native void dispatch();


  @Override
  public void connect() throws EMsrReaderException {
    if (!initialize(deviceName)) throw new EMsrReaderException("Błąd inicjacji czytnika kart magnetycznych (MSR)");
  }


  @Override
  public void disconnect() {
    dispatch();
  }


  @Override
  public synchronized void registerMsrListener(IMsrListener ln) {
    locListeners.add(ln);
  }


  @Override
  public synchronized void removeMsrListener(IMsrListener ln) {
    locListeners.remove(ln);
  }


  @Override
  public synchronized void removeAllMsrListeners() {
    locListeners.clear();
  }


  /**
   * Holds the object's lock for the whole loop, the same lock the register and remove methods
   * take, so another thread cannot change the listener list under it.
   */
  private synchronized void callListeners(String track1, String track2, String track3, String track4) {
    for (IMsrListener ln : locListeners) {
      ln.notifyTrackRead(track1, track2, track3, track4);
    }
  }



  void notifyTrackReadCallback(String track1, String track2, String track3, String track4) {
    System.out.println("back in Java...");
    callListeners(track1, track2, track3, track4);
  }

}
