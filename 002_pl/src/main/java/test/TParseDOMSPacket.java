/*
 * Turns a packet written as space-separated 0x hex bytes back into text and prints it. The STX,
 * ETX and SOH control characters are replaced by their names from CommunicationConstants, so the
 * framing can be read on the console.
 */
package test;

import pl.com.galnolix.serialport.CommunicationConstants;
import pl.com.galnolix.stela.tools.TTools;

public class TParseDOMSPacket {

  public static void main(String[] args) {
    new TParseDOMSPacket().run();
  }

  private void run() {
    StringBuilder str = new StringBuilder(
                 "0x30 0x31 0x30 0x32 0x30 0x34 0x30 0x31 0x30 0x32 0x30 0x31 0x30 0x32 0x30 0x33 0x30 0x35 0x30 0x34 0x33 0x39 0x30 0x35 0x31 " +
        "0x30 0x30 0x34 0x33 0x39 0x30 0x32 0x30 0x39 0x34 0x33 0x39 0x30 0x35 0x31 0x30 0x30 0x34 0x33 0x39 0x30 0x32 0x30 0x39 0x30 0x03");

    /*usuń znaczniki "0x" */
    int p;
    // indexOf searches from the start again after each delete, because a deletion shifts every
    // later position.
    while ((p = str.indexOf("0x")) != -1){
        str.delete(p, p+2);
    }

      /*usuń spacje */
      while ((p = str.indexOf(" ")) != -1){
          str.deleteCharAt(p);
      }
    
    // After stripping, the builder holds only hex digit pairs joined together, which are turned
    // into bytes and then into a string.
    String p2 = TTools.bytes2String(TTools.hexString2Bytes(str.toString()));
    
    p2 = replaceCommConstants(p2, CommunicationConstants.STX);
    p2 = replaceCommConstants(p2, CommunicationConstants.ETX);
    p2 = replaceCommConstants(p2, CommunicationConstants.SOH);
    
    System.out.println(p2);
  }
  
  private String replaceCommConstants(String str, byte cc){
    // The byte is cast to char to form a one-character pattern, and every occurrence is replaced
    // with the constant's name.
    return str.replaceAll(String.valueOf((char)cc), CommunicationConstants.toString(cc));
  }

}
