/*
 * Builds and reads the UdrStruct messages exchanged with the server named "PetrolServer". A
 * request carries a "Function" string taken from a PSCommandType constant name, and
 * getCommandByName maps that string back to the constant. A reply is judged by its boolean
 * "Result" field. Its optional "Exception" struct, holding "Message" and "CauseMessage", is turned
 * into an EPetrolUdrServer either thrown or returned. generateUdrFromException builds that same
 * struct from a caught exception, so the reading and writing sides must agree on these key names.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

public class TPetrolCommonWorker {

    public static IUdrIdFactory createIdFactory() {
        return TUdrIdFactory.createIdFactory();
    }

    public static String getPetrolServerName() {
        return "PetrolServer";
    }

    public static String getPetrolServerType() {
        return "RemoteDataSource";
    }

    /**
     * The constant's declared name is the text stored under "Function", so renaming a constant
     * changes what is sent and what getCommandByName accepts.
     */
    static String getCommandName(PSCommandType aType) throws EPetrolUdrServer {
        return aType.name();
    }

    /**
     * valueOf is case-sensitive and fails on null or unknown names; catching Throwable turns every
     * such failure into EPetrolUdrServer, e.g. "Tanks" gives Tanks but "tanks" throws.
     */
    public static PSCommandType getCommandByName(String aName) throws EPetrolUdrServer {
        try {
            return (PSCommandType.valueOf(aName));
        } catch (Throwable Exc) {
            throw new EPetrolUdrServer("Nieprawidłowa nazwa rozkazu: " + aName);
        }
    }

    public static TBasicUdrStruct createUdr(PSCommandType aType) throws EPetrolUdrServer {
        TBasicUdrStruct lUdr = new TBasicUdrStruct();
        lUdr.addStringValue("Function", getCommandName(aType));
        return (lUdr);
    }

    /**
     * A reply whose "Result" cannot be read (UdrException) counts as failed, the same as an
     * explicit false.
     */
    public static boolean isResultOK(UdrStruct aResult) {
        try {
            return aResult.getFieldBooleanValue("Result");
        } catch (UdrException Exc) {
        }
        return false;
    }

    /**
     * Throws only when the "Exception" struct has a "Message"; a "CauseMessage" is attached as a
     * plain Exception cause. With no Message, or when reading throws UdrException, it returns
     * normally.
     */
    public static void generateException(UdrStruct aResult) throws EPetrolUdrServer {
        try {
            EPetrolUdrServer Exc = null;
            String lMessage = null;
            String lCause = null;
            UdrStruct lExc = aResult.getFieldStructValue("Exception");
            if (lExc.hasField("Message")) {
                lMessage = lExc.getFieldStringValue("Message");
            }
            if (lExc.hasField("CauseMessage")) {
                lCause = lExc.getFieldStringValue("CauseMessage");
            }
            if (lMessage != null) {
                if (lCause != null) {
                    Exc = new EPetrolUdrServer(lMessage, new Exception(lCause));
                } else {
                    Exc = new EPetrolUdrServer(lMessage);
                }
                throw Exc;
            }
        } catch (UdrException Exc2) {
        }
    }

    /**
     * Reads the same fields as generateException but returns the exception instead, giving null
     * when there is no Message or reading fails.
     */
    public static EPetrolUdrServer getException(UdrStruct aResult) {
        EPetrolUdrServer Exc = null;
        try {
            String lMessage = null;
            String lCause = null;
            UdrStruct lExc = aResult.getFieldStructValue("Exception");
            if (lExc.hasField("Message")) {
                lMessage = lExc.getFieldStringValue("Message");
            }
            if (lExc.hasField("CauseMessage")) {
                lCause = lExc.getFieldStringValue("CauseMessage");
            }
            if (lMessage != null) {
                if (lCause != null) {
                    Exc = new EPetrolUdrServer(lMessage, new Exception(lCause));
                } else {
                    Exc = new EPetrolUdrServer(lMessage);
                }
            }
        } catch (UdrException Exc2) {
        }
        return (Exc);
    }

    public static UdrStruct generateUdrFromException(Exception aExc) {
        TBasicUdrStruct lUdr = new TBasicUdrStruct();
        String lCauseMsg = null;
        String lMsg = "";

        lUdr.addStringValue("Message", aExc.getMessage());
        Throwable Cause = aExc.getCause();
        // The whole cause chain is joined only to test whether any cause exists; the stored
        // "CauseMessage" is just the direct cause's message, e.g. A caused by B caused by C stores
        // A's message and B's message.
        while (Cause != null) {
            lMsg += Cause.getMessage();
            lMsg += System.getProperty("line.separator");
            Cause = Cause.getCause();
        }
        if (lMsg.length() > 0) {
            lUdr.addStringValue("CauseMessage", aExc.getCause().getMessage());
        }
        return (lUdr);
    }

    /**
     * Constant names, spelling included (BoookSale), are the exact "Function" values matched by
     * name on both sides.
     */
    public static enum PSCommandType {

        BookDispenser,
        BoookSale,
        DensityOfFuelInTank,
        Dispensers,
        DispensersTotalizer,
        DispensersStatus,
        ChangeServerMode,
        ForceLockAllDispenser,
        ForceLockDispenser,
        ForceUnlockAllDispenser,
        ForceUnlockDispenser,
        FuelPriceChange,
        FuelPriceChangeManual,
        Fuels,
        FuelTanksTotalizer,
        FreeDispenser,
        FreeSale,
        ProgrammingDispenser,
        Tanks,
        TanksVolumeTables,
        UnbookAll,
        SalesQueueAndStatus
    }
}
