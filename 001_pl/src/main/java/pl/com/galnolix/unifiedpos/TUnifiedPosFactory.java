/*
 * Static entry points that choose the point-of-sale backend. createOPOSPos builds a new TOPOSPos,
 * loading its native library on each call. createJavaPOS returns whatever TJavaPOS.getInstance
 * gives, and createCashDrawerCOMPort builds a cash drawer on the given serial port.
 */
package pl.com.galnolix.unifiedpos;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;

public class TUnifiedPosFactory {

  public static IUnifiedPos createOPOSPos(String OPOSFullPathName, ISIngleSectionConfigParams config) throws EUnifiedPosException {
    return new TOPOSPos(OPOSFullPathName, config);
  }

  public static IUnifiedPos createJavaPOS(ISIngleSectionConfigParams config, IEventJournal log) {
    return TJavaPOS.getInstance(config, log);
  }

  
  public static IUnifiedCashDrawer createCashDrawerCOMPort(ISIngleSectionConfigParams config, ISerialPort serialPort, IEventJournal eventJournal) {
    return new TCashDrawerCOMPort(config, serialPort, eventJournal);
  }
  
}
