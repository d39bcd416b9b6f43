/*
 * Opens a magnetic stripe reader that talks through a native serial port library and is configured
 * from the MagneticStripeReader section, with no event journal. An anonymous listener prints all
 * four tracks for each read during a 100-second wait, after which the reader is disconnected. Any
 * exception, including an interrupted sleep, is printed and main returns.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.msrreader.TMsrReaderFactory;
import pl.com.galnolix.serialport.SerialPortFactory;

public class TTestMsrReader {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            ISIngleSectionConfigParams cfgParams = AppConfigFactory.createSingleSectionParams(
                    AppConfigFactory.createConfigParamController("C:\\Program Files\\Galnolix\\Pcpos7\\pcpos7.conf", "MagneticStripeReader", ""), "MagneticStripeReader");

            // The null third argument means no journal is passed to the reader.
            IMsrReader msr = TMsrReaderFactory.createMsrReaderToshiba(SerialPortFactory.createSerialPortNative("D:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll"), cfgParams, null);

            msr.connect();
            
            msr.registerMsrListener(new IMsrListener(){

                public void notifyTrackRead(String newTrack1, String newTrack2, String newTrack3, String newTrack4) {
                    // Each track is wrapped in quotes so empty or whitespace-only tracks stay
                    // visible in the output.
                    System.out.println("Track1: \"" + newTrack1 + "\"");
                    System.out.println("Track2: \"" + newTrack2 + "\"");
                    System.out.println("Track3: \"" + newTrack3 + "\"");
                    System.out.println("Track4: \"" + newTrack4 + "\"");
                }
                
            });
            
            // 100000 ms keeps the reader connected for 100 seconds before disconnecting.
            Thread.sleep(100000L);
            
            msr.disconnect();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
