/*
 * Opens a serial port through a native library at 9600 baud with 8 data bits, 1 stop bit and no
 * parity. It then sets a timeout, reads three bytes, queries the received byte count and closes
 * the port; any port error is printed.
 */
package test;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

public class TTestSerialPort {

    public static void main(String[] args) {
        new TTestSerialPort().run();
    }

    private void run() {
        try {
            
            ISerialPort serialPort = SerialPortFactory.createSerialPortNative("c:\\Java_workspaces\\!Main_workspace\\Utilities\\additional\\serialdll\\embarcadero_version");

            serialPort.open("COM2", ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            
            serialPort.setTimeout(5000);
            
            
            // Asks for exactly three bytes, bounded by the timeout set just before.
            serialPort.readBytes(3);
            
            serialPort.bytesReceived();
            
            
            int i = 0;
            
            serialPort.close();
        } catch (ESerialPortException ex) {
            ex.printStackTrace();
        }          
        
    }
}
