/*
 * Opens a serial port through a native library, sends two bytes and reads two replies under a
 * timeout. It then prints the elapsed time, the received-byte count and a dump of the second
 * reply. The LINUX constant picks the library file and the port name. Serial-port errors only
 * print a stack trace.
 */
package test;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TNativeSerialPortTest {
  private static final boolean LINUX = false;

  public static void main(String[] args) {    
   String libraryPath =  LINUX ? 
       "/home/tester/workspace/Utilities/additional/serialdll/nativeserialport.so" : 
         "c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll";    
    
   // The port name format differs by platform: a number on Linux, a COM name on Windows.
   String com = LINUX ? "30" : "COM1";
   
    try {
      ISerialPort serPort = SerialPortFactory.createSerialPortNative(libraryPath);
      serPort.open(com, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
          ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_EVEN);
      serPort.setTimeout(5000);
      
      serPort.put((byte)27, false);
      serPort.put((byte)64, false);

      long begin = System.currentTimeMillis();
      // The first 13 bytes are read and thrown away. Only the 14 bytes of the second read are
      // dumped, and the measured time covers both reads.
      byte[] received = serPort.readBytes(13); //clear buffer
      serPort.setTimeout(5000);
      received = serPort.readBytes(14);
      long end = System.currentTimeMillis();
      int rcv = serPort.bytesReceived();

      System.out.println("Time diff: " + (end-begin) + "; Char: ; Recvd: " + rcv);
      TTools.view(received);
      
      serPort.close();
    } 
    catch (ESerialPortException e) {
      e.printStackTrace();
    }
  }
}
