/*
 * Console program that tries several TTangoTools helpers, a BitSet conversion, string splitting
 * and an ECR status report packet, printing each result. Everything in main sits in one try block
 * with a single catch at the end, so the first exception skips all later steps and is printed as a
 * stack trace. bitSetToInt packs the low bits of a BitSet into an int.
 */
package pl.com.galnolix.tango.test;

import java.util.BitSet;
import java.util.LinkedList;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.packets.programming.TDType_p_ECRStatusReport;

public class Test {

    /**
     * Copies bits 0 to 31 into the matching int bits and ignores higher bits. Example: with bits 1
     * to 5 set, the result is 2+4+8+16+32 = 62. Setting bit 31 makes the result negative.
     */
    public static int bitSetToInt(BitSet scheduleExport) {
        int ret = 0;
        for (int i = 0; i < Integer.SIZE; i++) {
            if (scheduleExport.get(i)) {
                ret |= (1 << i);
            }
        }
        return ret;
    }

    public static void main(String[] args) {
        try {
                         System.out.println("" + TTangoTools.getLinesNumber(""));
            BitSet scheduleExport = new BitSet();
                        scheduleExport.set(1);
            scheduleExport.set(2);
            scheduleExport.set(3);
            scheduleExport.set(4);
            scheduleExport.set(5);
                                String string[] = "".split("");
                     System.out.println(string[0]);
                     System.out.println(string[1]);
                     System.out.println(string[2]);

            // The FTP_MANAGER layout of this report is printed further down, once the hex parse
            // has run.
            TDType_p_ECRStatusReport report = new TDType_p_ECRStatusReport(0, 360000.0, 1, 2, "", "", "", "", "");
            System.out.println("" + Integer.parseInt("", 16));
        
        System.out.println(report.getPacket(ITangoEngine.TANGO_TYPE.FTP_MANAGER).getPacketAsString());

            LinkedList<String> linkedList = new LinkedList();
            linkedList.add("");
            linkedList.add("");
            linkedList.add("");
            linkedList.add("");
            linkedList.add("");
            

            // addStringToList returns a list, which replaces the local reference, so the list
            // printed next is the returned one.
            linkedList = TTangoTools.addStringToList(linkedList, "");
            System.out.println(linkedList);
            
            // This BitSet is filled but not read afterwards in main.
            BitSet bitSet = new BitSet();
            
            bitSet.set(0);
            bitSet.set(2);
            bitSet.set(4);
            bitSet.set(5);
            
            String text = "";
            int integer = 1;
            long longer = 2L;
            double doubler = 2.23;
            String rozmiar = "";
            
          System.out.println(
          rozmiar.substring(3,rozmiar.length() - 4 ));

            String pins = "";
            pins = pins.replaceAll("", "");
            
        System.out.println(TTangoTools.timeInRange("",""));
        } catch (Exception e) {
            // Reached by the first exception from any step above; the steps after it do not run.
            e.printStackTrace();
        }
    }
};
