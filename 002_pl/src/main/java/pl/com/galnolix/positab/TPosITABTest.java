/*
 * Drives a point-of-sale command service by hand over a TCP socket to localhost port 25801,
 * printing each line sent with "->" and each line received with "<-". main calls testClient, which
 * opens the socket, stores its writer and reader in two static fields, reads one line, runs one
 * scripted scenario and closes everything. Each scenario is a fixed run of sendResponse calls,
 * each writing one command line, followed by as many getRequest calls as reply lines are expected.
 * Nothing checks the replies, so a wrong read count shifts every later reply onto the wrong
 * command. testRequest only parses sample lines with TPosITABRequest and uses no socket.
 */
package pl.com.galnolix.positab;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Test klasy TPosITAB
 */
public class TPosITABTest {

    /**
     * Shared by every scenario and helper; both stay null until testClient has opened the socket,
     * so no scenario may run before that.
     */
    static BufferedWriter dataOut = null;
    static BufferedReader dataIn = null;

    public static void main(final String[] args) {
        testClient();
    }
    
    public static void testClient() {
        Socket socket;
        try {
            socket = new Socket("localhost", 25801);
            socket.setKeepAlive(true);
            // A read that waits longer than 20 s throws, and getRequest catches it and tries
            // again, so the timeout does not end a scenario.
            socket.setSoTimeout(20 * 1000);

            // OutputStreamWriter and InputStreamReader use the platform default charset here, so
            // non-ASCII text depends on the machine running the test.
            dataOut = new BufferedWriter(new OutputStreamWriter(socket
                    .getOutputStream()));
            dataIn = new BufferedReader(new InputStreamReader(socket
                    .getInputStream()));

            // Reads one line before the first command; the scenario's replies only line up with
            // their commands if the server sends exactly one such line on connect.
            getRequest();
            
            // Only this scenario runs; choosing another one means changing this call.
            testItemWithSubcodes();

            dataOut.close();
            dataIn.close();
            socket.close();
        } catch (Exception e) {
            // Any exception from connecting or from the scenario ends up here and is only printed.
            e.printStackTrace();
        }

    }
    
    /**
     * Same sign-on, open, identify, register, return, close, pay, print and idle sequence as
     * testItemWithSubcodes, but with two 13-digit article codes instead of three short ones.
     */
    private static void testItemWithSubcodes2(){
        System.out.println("-------testItemWithSubcodes");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 5449000000976");       getRequest();
        sendResponse("ARTID 5449000000996");       getRequest();

        // Two reads per ARTREG and per ARTRET: the script expects two reply lines for each of
        // these commands.
        sendResponse("ARTREG 5449000000976");     getRequest();
        getRequest();
        
        sendResponse("ARTREG 5449000000996");     getRequest();
        getRequest();
        
        sendResponse("ARTRET 5449000000996"); getRequest();
        getRequest();
        sendResponse("ARTRET 5449000000976"); getRequest();
        getRequest();

        // Four reads follow CLOSE, so four reply lines are expected before TRANS is sent.
        sendResponse("CLOSE" );        getRequest();
        getRequest();
        getRequest();
        getRequest();
        
        sendResponse("TRANS TM_BANK" );       getRequest();
        
        sendResponse("PRINT 12345678" );               getRequest();
        
        sendResponse("IDLE" );         getRequest();
    }
    /**
     * Runs on one account: the three articles are identified, registered and then each returned
     * again before CLOSE, after which payment is requested with TRANS TM_BANK.
     */
    private static void testItemWithSubcodes(){

        System.out.println("-------testItemWithSubcodes");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 120");       getRequest();
        sendResponse("ARTID 121");       getRequest();
        sendResponse("ARTID 122");       getRequest();

        sendResponse("ARTREG 120");     getRequest();
        getRequest();
        
        sendResponse("ARTREG 121");     getRequest();
        getRequest();
        
        sendResponse("ARTREG 122");     getRequest();
        getRequest();
        
        sendResponse("ARTRET 120"); getRequest();
        getRequest();
        sendResponse("ARTRET 121"); getRequest();
        getRequest();
        sendResponse("ARTRET 122"); getRequest();
        getRequest();

        sendResponse("CLOSE" );        getRequest();
        getRequest();
        getRequest();
        getRequest();
        
        sendResponse("TRANS TM_BANK" );       getRequest();
        
        sendResponse("PRINT 12345678" );               getRequest();
        
        sendResponse("IDLE" );         getRequest();
    }

    /**
     * Identifies five article codes one by one after opening an account, without registering any
     * of them.
     */
    private static void testWeighing() {
        System.out.println("-------testCertifiedWeighing");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 1003");       getRequest();
        sendResponse("ARTID 2");       getRequest();
        sendResponse("ARTID 1047");       getRequest();
        sendResponse("ARTID 1050");       getRequest();
        sendResponse("ARTID 1004");       getRequest();
    }

    /**
     * Reads one line more after each pair of ARTREG commands than the two-per-command pattern, and
     * seven lines after CLOSE.
     */
    private static void testErrorPrinter() {
        System.out.println("-------testErrorPrinter");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTREG 5449000000996");    getRequest(); getRequest();
        sendResponse("ARTREG 1046");    getRequest(); getRequest();
        getRequest();
        
        sendResponse("ARTREG 5449000000996");    getRequest(); getRequest();
        sendResponse("ARTREG 1046");    getRequest(); getRequest();
        getRequest();
        
        sendResponse("CLOSE" );        
        getRequest();
        getRequest();
        getRequest();
        getRequest();
        getRequest();
        getRequest();
        getRequest();
    }

    /**
     * Queries CS_SIGN and CS_EVENT before and after SIGNON, and CS_ACCNT before and after
     * registering one article, so the printed state values can be compared across each step.
     */
    private static void testCustomerCard() {
        System.out.println("-------testCustomerCard");
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("SIGNON 1:1");     getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 2400105");       getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("ARTREG 2400105");    getRequest(); getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
    }

    /**
     * Full account cycle ending with TRANS TM_BANK, with GET CS_EVENT and GET CS_ACCNT queries
     * around TRANS and IDLE to show the state after each.
     */
    private static void testErrorPayment() {
        System.out.println("-------testError2");
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("SIGNON 1:1");     getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("OPEN" );         getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("ARTID 5449000000996");       getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("ARTREG 5449000000996");    getRequest(); getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("CLOSE" );        
        getRequest();
        getRequest();
        sendResponse("TRANS TM_BANK" );       getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("IDLE" );         getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
    }

    /**
     * Closes an account that has no articles and settles it with TRANS TM_FLUSH instead of a
     * payment method; only one line is read after CLOSE here.
     */
    private static void testError1() {
        System.out.println("-------testError1");
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("SIGNON 1:1");     getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("OPEN" );         getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("CLOSE" );        
        getRequest();
        sendResponse("TRANS TM_FLUSH" );       getRequest();
        sendResponse("IDLE" );         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
    }

    /**
     * Registers and then returns the same article, flushes the account with TM_FLUSH and queries
     * CS_ACCNT between the steps.
     */
    private static void testError2() {
        System.out.println("-------testError2");
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("SIGNON 1:1");     getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("OPEN" );         getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("ARTID 5449000000996");       getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("ARTREG 5449000000996");    getRequest(); getRequest();
        sendResponse("ARTRET 5449000000996"); getRequest(); getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("CLOSE" );        
        getRequest();
        getRequest();
        sendResponse("TRANS TM_FLUSH" );       getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("IDLE" );         getRequest();
        sendResponse("GET CS_ACCNT");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
    }

    /**
     * Reads CS_SIGN before SIGNON, after SIGNON and after SIGNOFF, so each change of the signing
     * state is printed.
     */
    private static void testSIGNONSIGNOFF() {
        System.out.println("-------testSIGNONSIGNOFF");
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("SIGNON 1:1");     getRequest();
        sendResponse("GET CS_SIGN");   getRequest();
        sendResponse("SIGNOFF" );        getRequest();
        sendResponse("GET CS_SIGN");         getRequest();
    }

    /**
     * Shortest scenario: one article identified and registered, then CLOSE with a single read and
     * no payment.
     */
    private static void testCheckOutOneArticle() {
        System.out.println("-------testCheckOutOneArticle");
        
        sendResponse("SIGNON 1:1");     getRequest();
        sendResponse("OPEN" );          getRequest();
        
        sendResponse("ARTID 1006");     getRequest();
        sendResponse("ARTREG 1006");    getRequest(); getRequest();
        sendResponse("CLOSE" );        

        getRequest();
    }

    /**
     * Unlike the subcode scenarios, reads only one line after CLOSE before TRANS TM_BANK.
     */
    private static void testCheckOutTwoArticle() {

        System.out.println("-------testCheckOutTwoArticle");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 1001");       getRequest();
        sendResponse("ARTID 1002");       getRequest();

        sendResponse("ARTREG 1001");     getRequest();
        getRequest();
        
        sendResponse("ARTREG 1002");     getRequest();
        getRequest();

        sendResponse("CLOSE" );        getRequest();
        sendResponse("TRANS TM_BANK" );       getRequest();
        
        sendResponse("PRINT 12345678" );               getRequest();
        
        sendResponse("IDLE" );         getRequest();
    }

    private static void testLoyaltyCard() {

        System.out.println("-------testLoyaltyCard");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 1001");       getRequest();

        sendResponse("ARTREG 1001");     getRequest(); getRequest();

        sendResponse("CLOSE" );        getRequest();
        
        // ARTID 2 and ARTREG 2 are sent after CLOSE and before TRANS; ARTID gets two reads and
        // ARTREG one, the reverse of the counts used while the account is open.
        sendResponse("ARTID 2");       getRequest(); getRequest();

        sendResponse("ARTREG 2");     getRequest();
        
        sendResponse("TRANS TM_BANK" );       getRequest();
        
        sendResponse("PRINT 12345678" );               getRequest();
        
        sendResponse("IDLE" );         getRequest();
    }

    private static void testCertifiedWeighing() {
        System.out.println("-------testCertifiedWeighing");
        sendResponse("SIGNON 1:1");     getRequest();
        
        sendResponse("OPEN" );         getRequest();
        
        sendResponse("ARTID 2100060000000");       getRequest();
        sendResponse("ARTID 2100060013400");       getRequest();
        
        // Registers only the second code of each pair, 2100060013400 here and 2210012004020 below,
        // so the ARTRET commands at the end match the three codes that were registered; each
        // ARTRET gets one read, not the two used elsewhere.
        weightBarcode("2100060000000", "2100060013400");
        
        sendResponse("ARTID 2210012004020");       getRequest();
        sendResponse("ARTID 2210012000000");       getRequest();
        
        weightBarcode("2210012000000", "2210012004020");
        
        sendResponse("ARTREG 1001");     getRequest(); getRequest();
        
        sendResponse("ARTRET 2210012004020"); getRequest(); 

        sendResponse("ARTRET 1001");     getRequest();
        sendResponse("ARTRET 2100060013400");     getRequest();

        sendResponse("CLOSE" );        getRequest();
        getRequest();
        getRequest();
        getRequest();
    }

    /**
     * Polls state only, without SIGNON, reading CS_EVENT twice in a row.
     */
    private static void testIdle() {

        System.out.println("-------testIdle");
        sendResponse("GET CS_SIGN");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
        sendResponse("GET CS_EVENT");         getRequest();
    }

    /**
     * Feeds sample command lines to TPosITABRequest and prints what it parsed, with no connection;
     * the samples cover a bare command, a colon-separated argument list, an empty middle field in
     * "54491014::2" and a line with two words after GET.
     */
    public static void testRequest() {
        TPosITABRequest rq = new TPosITABRequest("QUIT");
        System.out.println(rq.toString());
        System.out.println(rq.getData(0));
        System.out.println(rq.getData(1));
        System.out.println();
        
        rq = new TPosITABRequest("ARTID 2192921004965");
        System.out.println(rq.toString());
        System.out.println();
        
        rq = new TPosITABRequest("TRANS TM_BANK:34.53");
        System.out.println(rq.toString());
        System.out.println(rq.getData(0));
        System.out.println(rq.getData(1));
        System.out.println();
        
        rq = new TPosITABRequest("TRANS TM_BANK");
        System.out.println(rq.toString());
        System.out.println(rq.getData(0));
        System.out.println();
        
        rq = new TPosITABRequest("ARTRET 54491014::2");
        System.out.println(rq.toString());
        System.out.println(rq.getData(0));
        System.out.println(rq.getData(1));
        System.out.println(rq.getData(2));
        System.out.println();
        
        rq = new TPosITABRequest("GET CERTDATA 2395412800000");
        System.out.println(rq.toString());
        System.out.println();
        
        rq = new TPosITABRequest("GET LC_CNTRY");
        System.out.println(rq.toString());
        
    }

    /**
     * Requests certification data for both codes, one reply each, then registers only barcode2 and
     * reads two lines for that ARTREG.
     */
    private static void weightBarcode(final String barcode1,
            final String barcode2) {
        sendResponse("GET CERTDATA " + barcode1);
        getRequest();
        sendResponse("GET CERTDATA " + barcode2);
        getRequest();
        sendResponse("ARTREG " + barcode2); 
        getRequest();
        getRequest();
    }

    /**
     * Polls CS_EVENT until a reply without EV_ERROR arrives: on EV_ERROR it calls TTools.sleep(10
     * * 1000), sends RESUME, reads its reply and polls again. The match is a substring test on the
     * whole reply line.
     */
    private static void getStatus() {
        TTools.sleep(500);
        
        for(;;) {
            sendResponse("GET CS_EVENT");
            String rq = getRequest();
            if(rq.contains("EV_ERROR")) {
                TTools.sleep(10 * 1000);
                sendResponse("RESUME");
                getRequest();
            }
            else {
                break;
            }
        }
    }
    
    /**
     * Same error handling as getStatus with a 5 * 1000 wait, but the loop has no break, so it
     * keeps polling CS_EVENT with a 500 ms pause between rounds until the process is stopped.
     */
    private static void getStatusLoop() {
        TTools.sleep(500);
        
        for(;;) {
            sendResponse("GET CS_EVENT");
            String rq = getRequest();
            if(rq.contains("EV_ERROR")) {
                TTools.sleep(5 * 1000);
                sendResponse("RESUME");
                getRequest();
            }
            TTools.sleep(500);
        }
    }
    
    /**
     * Reads lines until a non-null one arrives; read errors are ignored and retried.
     */
    private static String getRequest() {
        // Unlike sendResponse, this loop prints no errors; with the 20 s socket timeout a quiet
        // server makes it wait through repeated timeouts instead of failing.
        for (;;) {
            String rq;
            try {
                rq = dataIn.readLine();
                if (rq == null) {
                    continue;
                }
                System.out.println( "<- " + rq);
                return rq;
            } catch (Exception e) {
                continue;
            }
        }
    }
    
    /**
     * Writes one command line and flushes at once so the server gets it without waiting for the
     * buffer to fill; newLine adds the platform line separator. A write failure is printed and the
     * scenario goes on with its next step.
     */
    private static void sendResponse(final String rp) {
        try {
            System.out.println("-> " + rp);
            dataOut.write(rp);
            dataOut.newLine();
            dataOut.flush();
            TTools.sleep(200);
        } catch (Exception e) {
            System.out.println("sendResponse: " + e.toString());
        }
    }


}
