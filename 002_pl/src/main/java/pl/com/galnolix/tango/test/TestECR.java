/*
 * Starts the engine by hand. It opens a native serial port at 9600 baud with 8 data bits, one stop
 * bit and no parity, and opens a TCP/IP server port. It then fills the FTP manager options and
 * builds a TTangoEngine with a listener and one TTestJournal passed for two parameters. Finally it
 * enables communication. Any exception along the way is caught and its stack trace printed.
 */
package pl.com.galnolix.tango.test;

import java.util.BitSet;

import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.tango.TTangoEngine;
import pl.com.galnolix.tango.engine.ftpmanager.TTangoFTPManagerOptions;

public class TestECR {

    public static void main(String[] args) {
        
        try {
        ISerialPort port = SerialPortFactory.createSerialPortNative("C:\\Program Files\\Vendor\\PC-Petrol\\pcpetrolpos\\TNativeSerialPort.dll");
        port.open("", ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);

        ISerialPort port2 = SerialPortFactory.createSerialPortTCPIPServer();
        // The server port receives only its first argument; the speed, data bits, stop bits and
        // parity are passed as null.
        port2.open("5001", null, null, null, null);

        TTangoFTPManagerOptions option = new TTangoFTPManagerOptions();
                option.cfgConfigAddress = "ftp.vendor.example";
                option.cfgConfigPort = 21;
                 option.cfgConfigLogin = "test";
                option.cfgConfigPassword = "<password>";
                option.cfgConfigDirectory = "";
                option.cfgOptionsUseRECREQ = true;
                option.cfgOptionsChangeTaskFileName = true;
                option.cfgScheduleInterval = 1;
                option.cfgScheduleStart = "00:00";
                option.cfgScheduleStop = "23:59";
                // This one BitSet, with bits 20 and 24 set, is assigned to both the export and
                // report schedules, so changing it later affects both.
                BitSet forTest = new BitSet();
                forTest.set(24);
                forTest.set(20);
                option.cfgScheduleExport = forTest;
                option.cftScheduleReport = forTest;
        
      TestListener testListener = new TestListener();
      
       TTestJournal journal = new TTestJournal();
       
     // The engine gets the options object only after every field has been set.
     TTangoEngine engine = new TTangoEngine(testListener, journal, journal, option, "");
     
     engine.enableCommunication();   
        } catch (Exception e) {
        e.printStackTrace();
        }
    }


}
