/*
 * Reads one weight from a CAT17 scale on a native serial port and prints it, while a registered
 * listener prints any measurements the scale pushes. main picks Linux or Windows paths with lx,
 * creates an event journal and the port, and builds the scale from the config file's
 * ElectronicScales section. It then reads once and closes the scale. Setup failures propagate out
 * of main, while a failed read only prints a stack trace.
 */
package test;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.posscale.EPosScaleException;
import pl.com.galnolix.posscale.IPosScale;
import pl.com.galnolix.posscale.IPosScaleMeasurementListener;
import pl.com.galnolix.posscale.TPosScaleFactory;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.utilities.numbers.INumber;

public class TPosScaleTest {

  public static void main(String[] args) throws EPosScaleException, EEventLogException, ESerialPortException {
    // true selects the Linux library, log and config paths.
    boolean lx = true;
    
    String dll;
    String log, conf;
    
    if (!lx){
       dll = "c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll";
       log = "scale.log";
       conf= "c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf";
    } else {
      dll = "/home/tester/workspace/Utilities/additional/serialdll/nativeserialport.so";
      log = "/home/tester/!/scale/scale.log";
      conf= "/home/tester/!/scale/scale.conf";
    }

    
    IEventJournal eventJournal = EventJournalFactory.createEventJournal(
        "log", log, 1024, 5, Level.INFO);

    ISerialPort serPort = SerialPortFactory.createSerialPortNative(dll);
    
    // CONFIG_SECTION_NAME names both the section the controller reads and the single section the
    // params expose.
    IPosScale posScale = TPosScaleFactory.createCAT17PosScale(
        
        AppConfigFactory.createSingleSectionParams(
            AppConfigFactory.createConfigParamController(conf,
                CONFIG_SECTION_NAME, ""),
                CONFIG_SECTION_NAME),
                serPort,
      
        eventJournal
    );
    
    try {
      // TMeasurmentListener is an inner, non-static class, so an outer instance is needed to
      // create it.
      TPosScaleTest scaleTest = new TPosScaleTest();
      posScale.addMeasurementListener(scaleTest.new TMeasurmentListener());
      System.out.println("Weight (main): " + posScale.getWeight());
    } catch (EPosScaleException e) {
      e.printStackTrace();
    }
    
    // This line is reached even when getWeight failed, because that exception is caught above.
    posScale.close();
  }

  /**
   * The "(thrd)" label tells pushed measurements apart from the direct read printed in main.
   */
  public class TMeasurmentListener implements IPosScaleMeasurementListener{
    @Override
    public void notifyMeasurement(INumber measurement) {
      System.out.println("Weight (thrd): " + measurement);
    }
  }
  
  private static final String CONFIG_SECTION_NAME = "ElectronicScales";
}
