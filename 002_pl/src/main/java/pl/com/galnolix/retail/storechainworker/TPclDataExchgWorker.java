/*
 * Maps the PclDataExchg resource's commands between enum constants and their wire names, and
 * starts a request struct that carries the chosen name in its Function field. The resource name
 * and server type are fixed strings, and the exception and response helpers are inherited from
 * TBaseCommWorker.
 */
package pl.com.galnolix.retail.storechainworker;

import pl.com.galnolix.udr.TBasicUdrStruct;

public class TPclDataExchgWorker
        extends TBaseCommWorker {

// ----------------------------------------------------------------------------

    public enum PclDataExchgCmdType {
        pcldxSendReceipt, pcldxSendAndReadTime, pcldxStartDbxSessionAsPrinter, pcldxStopDbxSession
    }

// ----------------------------------------------------------------------------

    static public String getResourceName() {
        return "PclDataExchg";
    }

// ----------------------------------------------------------------------------

    static public String getServerType() {
        return "RemoteDataSource";
    }

// ----------------------------------------------------------------------------

    static public String getCommandName(PclDataExchgCmdType pCommandByte) throws EStoreServerDsException {
        // Each wire name equals the constant's own identifier. The default branch throws for a
        // constant with no case, and a null argument fails in the switch itself with
        // NullPointerException.
        switch (pCommandByte) {
            case pcldxSendReceipt:
                return new String("pcldxSendReceipt");
            case pcldxSendAndReadTime:
                return new String("pcldxSendAndReadTime");
            case pcldxStartDbxSessionAsPrinter:
                return new String("pcldxStartDbxSessionAsPrinter");
            case pcldxStopDbxSession:
                return new String("pcldxStopDbxSession");
            default:
                throw new EStoreServerDsException("Nieprawidłowy typ rozkazu");
        }
    }

// ----------------------------------------------------------------------------

    static public PclDataExchgCmdType getCommandByName(String commandName) throws EStoreServerConfigException {
        // Matching ignores case, so "PCLDXSENDRECEIPT" yields pcldxSendReceipt. An unknown name
        // throws a config exception naming it, and a null name throws NullPointerException at the
        // first comparison.
        if (commandName.compareToIgnoreCase("pcldxSendReceipt") == 0) {
            return PclDataExchgCmdType.pcldxSendReceipt;
        } else if (commandName.compareToIgnoreCase("pcldxSendAndReadTime") == 0) {
            return PclDataExchgCmdType.pcldxSendAndReadTime;
        } else if (commandName.compareToIgnoreCase("pcldxStartDbxSessionAsPrinter") == 0) {
            return PclDataExchgCmdType.pcldxStartDbxSessionAsPrinter;
        } else if (commandName.compareToIgnoreCase("pcldxStopDbxSession") == 0) {
            return PclDataExchgCmdType.pcldxStopDbxSession;
        } else {
            throw new EStoreServerConfigException("Nieprawidłowa nazwa rozkazu: " + commandName);
        }
    }

// ----------------------------------------------------------------------------

    static public TBasicUdrStruct createUdr(PclDataExchgCmdType pCommandType) throws EStoreServerDsException {
        // Function is the only field set here. A bad command type propagates getCommandName's
        // exception before any struct is returned.
        TBasicUdrStruct rUDR = new TBasicUdrStruct();
        rUDR.addStringValue("Function", getCommandName(pCommandType));
        return rUDR;
    }

// ----------------------------------------------------------------------------

}
