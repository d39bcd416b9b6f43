/*
 * Encodes commands for the ResourceScsStatusInfo resource and the client type code, reads response
 * structs, and converts exceptions and timestamped exception records to and from UDR structs and
 * tables. Every member is static and no state is shared. A request starts with createUdr, which
 * stores the wire command name under Function. A response is checked with isResultOK, then read
 * through getParams or turned into a thrown EStoreServerDsException by generateException. The
 * exception converters match those in TBaseCommWorker, which this class does not extend, and
 * rebuilt records use its own two private holder classes.
 */
package pl.com.galnolix.retail.storechainworker;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusDataSource;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusListener;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TStoreChainStatusWorker {

// ----------------------------------------------------------------------------

    public enum SCSStatusCommandType {
        statusReadInfoByTime,
        statusReadPosList,
        statusReadServerTime,
        statusReadServerConfig,
        statusReadShopGroup,
        statusReadShopList
    }

// ----------------------------------------------------------------------------
    public static IUdrIdFactory createIdFactory() {
        // Goes straight to TUdrIdFactory.createIdFactory, so whether instances are shared is
        // decided there.
        return TUdrIdFactory.createIdFactory();
    }

// ----------------------------------------------------------------------------
    public static String getScsStatusResourceName() {
        return "ResourceScsStatusInfo";
    }

// ----------------------------------------------------------------------------
    public static int encodeClientType(ICommunicationStatusListener.ClientType pClientType) {
        // Pos encodes as 0 and Sklep as 1. Any other constant falls through to 0, the same code as
        // Pos, and a null argument throws NullPointerException in the switch.
        switch (pClientType) {
            case Pos:
                return 0;
            case Sklep:
                return 1;
        }
        return 0;
    }

// ----------------------------------------------------------------------------
    public static ICommunicationStatusListener.ClientType decodeClientType(int pClientTypeCode) {
        // Lenient decoder: any code other than 1 yields Pos. So 7 or -1 decode as Pos and
        // re-encode as 0.
        if (pClientTypeCode == 0) {
            return ICommunicationStatusListener.ClientType.Pos;
        } else if (pClientTypeCode == 1) {
            return ICommunicationStatusListener.ClientType.Sklep;
        }
        return ICommunicationStatusListener.ClientType.Pos;
    }

// ----------------------------------------------------------------------------
    static String getCommandName(SCSStatusCommandType pCommand)
            throws EStoreServerConfigException {
        // The first four wire names start with a capital letter and the last two with a lowercase
        // one. getCommandByName accepts either casing for all of them.
        switch (pCommand) {
            case statusReadInfoByTime:
                return new String("StatusReadInfoByTime");
            case statusReadPosList:
                return new String("StatusReadPosList");
            case statusReadServerTime:
                return new String("StatusReadServerTime");
            case statusReadServerConfig:
                return new String("StatusReadServerConfig");
            case statusReadShopGroup:
                return new String("statusReadShopGroup");
            case statusReadShopList:
                return new String("statusReadShopList");
        }
        // Reached only for a constant with no case above; it is reported as a config exception.
        throw new EStoreServerConfigException("Nieprawidłowy typ rozkazu");
    }

// ----------------------------------------------------------------------------
    public static SCSStatusCommandType getCommandByName(String pCommandName)
            throws EStoreServerConfigException {
        // Comparisons ignore case, so "statusreadposlist" and "STATUSREADPOSLIST" both give
        // statusReadPosList. A null name throws NullPointerException at the first comparison, and
        // an unknown one throws a config exception naming it.
        if (pCommandName.compareToIgnoreCase("StatusReadInfoByTime") == 0) {
            return SCSStatusCommandType.statusReadInfoByTime;
        } else if (pCommandName.compareToIgnoreCase("StatusReadPosList") == 0) {
            return SCSStatusCommandType.statusReadPosList;
        } else if (pCommandName.compareToIgnoreCase("StatusReadServerTime") == 0) {
            return SCSStatusCommandType.statusReadServerTime;
        } else if (pCommandName.compareToIgnoreCase("StatusReadServerConfig") == 0) {
            return SCSStatusCommandType.statusReadServerConfig;
        } else if (pCommandName.compareToIgnoreCase("statusReadShopGroup") == 0) {
            return SCSStatusCommandType.statusReadShopGroup;
        } else if (pCommandName.compareToIgnoreCase("statusReadShopList") == 0) {
            return SCSStatusCommandType.statusReadShopList;
        } else {
            throw new EStoreServerConfigException("Nieprawidłowa nazwa rozkazu: " + pCommandName);
        }
    }

// ----------------------------------------------------------------------------
    static public TBasicUdrStruct createUdr(SCSStatusCommandType pCommandType)
            throws EStoreServerConfigException {
        // Function is the only field set here. An exception from getCommandName propagates before
        // any struct is returned.
        TBasicUdrStruct rUDR = new TBasicUdrStruct();
        rUDR.addStringValue("Function", getCommandName(pCommandType));
        return rUDR;
    }

// ----------------------------------------------------------------------------
    public static boolean isResultOK(UdrStruct udrResponseAsUdrStruct) {
        // A true Result gives true. Any UdrException raised while reading it is swallowed and
        // reported as false, so an unreadable response counts as failed.
        try {
            return udrResponseAsUdrStruct.getFieldBooleanValue("Result");
        } catch (UdrException e) {
        }
        return false;
    }

// ----------------------------------------------------------------------------
    public static UdrStruct getParams(UdrStruct udrResponseAsUdrStruct)
            throws UdrException {
        // Read failures are not swallowed here: the UdrException reaches the caller.
        return udrResponseAsUdrStruct.getFieldStructValue("Params");
    }

// ----------------------------------------------------------------------------
    public static void generateException(UdrStruct udrResponseAsUdrStruct)
            throws EStoreServerDsException {
        // Throws only when the nested Exception struct carries a Message. With no Message, or when
        // a read raises UdrException, the method returns normally and the caller carries on.
        UdrStruct exception = null;
        String message = null;
        String causeMessage = null;
        try {
            exception = udrResponseAsUdrStruct.getFieldStructValue("Exception");
            if (exception.hasField("Message")) {
                message = exception.getFieldStringValue("Message");
            }
            if (exception.hasField("CauseMessage")) {
                causeMessage = exception.getFieldStringValue("CauseMessage");
            }
            // CauseMessage alone is ignored. For example, Message "Timeout" with CauseMessage
            // "Socket closed" throws EStoreServerDsException("Timeout") with a plain
            // Exception("Socket closed") as its cause.
            if (message != null) {
                if (causeMessage != null) {
                    throw new EStoreServerDsException(message, new Exception(causeMessage));
                } else {
                    throw new EStoreServerDsException(message);
                }
            }
        } catch (UdrException e) {
        }
    }

// ----------------------------------------------------------------------------
    public static UdrStruct generateUdrStructFromExceptionInfo(
            ICommunicationStatusDataSource.IStoreChainServerExceptionInfo pExc)
            throws UdrException {
        // Builds a struct with an Exception sub-struct from generateUdrFromException and a Time
        // date. A null time is handed to addDateValue as null rather than skipped.
        TBasicUdrStruct rDataFlow = new TBasicUdrStruct();
        rDataFlow.addStructValue("Exception",
                generateUdrFromException(pExc.getException()));
        rDataFlow.addDateValue("Time",
                ((pExc.getTime() != null) ? pExc.getTime().getTime() : null));
        return rDataFlow;
    }

// ----------------------------------------------------------------------------
    public static ICommunicationStatusDataSource.IStoreChainServerExceptionInfo
            generateServerExceptionInfoFromUdrStruct(UdrStruct udrRecordStruct)
            throws Exception {
        // A null Time date yields a null IDateTime without calling the factory. The exception may
        // be null when the Exception sub-struct lacks a Message.
        IDateTime dt = ((udrRecordStruct.getFieldDateValue("Time") != null)
                ? TDateTimeFactory.createDateTime(udrRecordStruct.getFieldDateValue("Time")) : null);
        Exception ex = generateExceptionFromUdr(
                udrRecordStruct.getFieldStructValue("Exception"));
        return new TLocServerExceptionInfo(dt, ex);
    }

// ----------------------------------------------------------------------------
    public static UdrStruct generateUdrFromException(Exception pException) {
        TBasicUdrStruct rErrorFlow = new TBasicUdrStruct();
        // Only causeMessage needs the empty start, since it is appended to. messageStr is replaced
        // at once by getMessage(), which may be null.
        String messageStr = new String();
        String causeMessage = new String();
        messageStr = pException.getMessage();
        if (pException.getCause() != null) {
            // Walks the whole cause chain. With causes A("disk") then B("io") the text is "disk",
            // separator, "io", separator, using the platform line separator. A cause without a
            // message adds the text null, by Java string concatenation.
            for (Throwable th = pException.getCause(); th != null; th = th.getCause()) {
                causeMessage += th.getMessage();
                causeMessage += System.getProperty("line.separator");
            }
        }
        rErrorFlow.addStringValue("Message", messageStr);
        // CauseMessage is written only when some cause existed. generateExceptionFromUdr relies on
        // its absence to build an exception without a cause.
        if (causeMessage.length() > 0) {
            rErrorFlow.addStringValue("CauseMessage", causeMessage);
        }
        return rErrorFlow;
    }

// ----------------------------------------------------------------------------
    public static UdrStruct generateUdrFromThrowable(Throwable pThrowable) {
        // Same encoding as generateUdrFromException, but it accepts any Throwable; both info-table
        // writers use this one.
        TBasicUdrStruct rErrorFlow = new TBasicUdrStruct();
        String messageStr = new String();
        String causeMessage = new String();
        messageStr = pThrowable.getMessage();
        if (pThrowable.getCause() != null) {
            for (Throwable th = pThrowable.getCause(); th != null; th = th.getCause()) {
                causeMessage += th.getMessage();
                causeMessage += System.getProperty("line.separator");
            }
        }
        rErrorFlow.addStringValue("Message", messageStr);
        if (causeMessage.length() > 0) {
            rErrorFlow.addStringValue("CauseMessage", causeMessage);
        }
        return rErrorFlow;
    }

// ----------------------------------------------------------------------------
    public static UdrTable generateUdrTabFromException(Exception[] pExceptions)
            throws UdrException {
        // The elements are STRUCTs, one Message/CauseMessage struct per input, in order. An empty
        // array gives an empty table, and a null element throws NullPointerException on
        // getMessage.
        TBaseUdrTable rExceptions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < pExceptions.length; i++) {
            rExceptions.addElement(generateUdrFromException(pExceptions[i]));
        }
        return rExceptions;
    }

// ----------------------------------------------------------------------------
    public static UdrTable generateUdrTabFromException(Throwable[] pExceptions)
            throws UdrException {
        // Overload for Throwable arrays. An Exception[] argument binds to the Exception[] version
        // as the more specific one.
        TBaseUdrTable rExceptions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < pExceptions.length; i++) {
            rExceptions.addElement(generateUdrFromThrowable(pExceptions[i]));
        }
        return rExceptions;
    }

// ----------------------------------------------------------------------------
    public static UdrTable generateUdrTabFromExceptionInfo(
            IStoreChainClientService.IStoreChainClientExceptionInfo[] pExceptionInfoArray)
            throws UdrException {
        // Each record holds Exception and Time. getTime() is dereferenced without a null check, so
        // each client info needs a non-null time.
        TBaseUdrTable rErrorInfoTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < pExceptionInfoArray.length; i++) {
            TBasicUdrStruct record = new TBasicUdrStruct();
            record.addStructValue("Exception",
                    generateUdrFromThrowable(pExceptionInfoArray[i].getThrowable()));
            record.addDateValue("Time",
                    pExceptionInfoArray[i].getTime().getTime());
            rErrorInfoTab.addElement(record);
        }
        return rErrorInfoTab;
    }

// ----------------------------------------------------------------------------
    public static UdrTable generateUdrTabFromExceptionInfo(
            ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] pExceptionInfoArray)
            throws UdrException {
        // Server variant of the writer above, with the same record layout: an Exception
        // sub-struct, then Time.
        TBaseUdrTable rErrorInfoTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < pExceptionInfoArray.length; i++) {
            TBasicUdrStruct record = new TBasicUdrStruct();
            record.addStructValue("Exception",
                    generateUdrFromThrowable(pExceptionInfoArray[i].getException()));
            // As in generateUdrStructFromExceptionInfo, a null time is written as null.
            record.addDateValue("Time",
                    ((pExceptionInfoArray[i].getTime() != null)
                            ? pExceptionInfoArray[i].getTime().getTime() : null));
            rErrorInfoTab.addElement(record);
        }
        return rErrorInfoTab;
    }

// ----------------------------------------------------------------------------
    public static Exception generateExceptionFromUdr(UdrStruct udr) {
        // Inverse of generateUdrFromException, returning null when Message is absent or a read
        // fails. The cause, if any, is one Exception holding the whole joined CauseMessage text.
        // So a chain A -> B comes back as a single cause whose message is "disk" + sep + "io" +
        // sep.
        String messageStr = null;
        String causeMessage = null;
        try {
            if (udr.hasField("Message")) {
                messageStr = udr.getFieldStringValue("Message");
            }
            if (udr.hasField("CauseMessage")) {
                causeMessage = udr.getFieldStringValue("CauseMessage");
            }
            if (messageStr != null) {
                if (causeMessage != null) {
                    return new Exception(messageStr, new Exception(causeMessage));
                } else {
                    return new Exception(messageStr);
                }
            }
        } catch (UdrException e) {
        }
        return null;
    }

// ----------------------------------------------------------------------------
    public static Exception[] generateExceptionTabFromUdrTable(UdrTable pUdr) {
        // Elements are cast to UdrStruct, so the table must hold structs. Entries lacking a
        // Message become null, keeping array index i matched to table element i.
        Exception[] rExceptionTab = new Exception[pUdr.getCount()];
        for (int i = 0; i < pUdr.getCount(); i++) {
            rExceptionTab[i] = generateExceptionFromUdr((UdrStruct) pUdr.getValue(i));
        }
        return rExceptionTab;
    }

// ----------------------------------------------------------------------------
    public static IStoreChainClientService.IStoreChainClientExceptionInfo[]
            generateExceptionInfoTabFromUdrTable(UdrTable pUdr)
            throws Exception {
        IStoreChainClientService.IStoreChainClientExceptionInfo[] rExceptionInfoTab =
                new IStoreChainClientService.IStoreChainClientExceptionInfo[pUdr.getCount()];
        for (int i = 0; i < pUdr.getCount(); i++) {
            // Time is passed to createDateTime as read, without the null check that
            // generateServerExceptionInfoTabFromUdrTable makes.
            IDateTime dt = TDateTimeFactory.createDateTime(
                    ((UdrStruct) pUdr.getValue(i)).getFieldDateValue("Time"));
            Exception ex = generateExceptionFromUdr(
                    ((UdrStruct) pUdr.getValue(i)).getFieldStructValue("Exception"));
            // The holder's throwable may be null when the element had no Message.
            rExceptionInfoTab[i] = new TLocExceptionInfo(dt, ex);
        }
        return rExceptionInfoTab;
    }

// ----------------------------------------------------------------------------
    public static ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[]
            generateServerExceptionInfoTabFromUdrTable(UdrTable pUdr)
            throws Exception {
        ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] rExceptionInfoTab =
                new ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[pUdr.getCount()];
        for (int i = 0; i < pUdr.getCount(); i++) {
            // A null Time yields a null IDateTime; the field is read twice for each element.
            IDateTime dt = ((((UdrStruct) pUdr.getValue(i)).getFieldDateValue("Time")) != null)
                    ? TDateTimeFactory.createDateTime(
                            ((UdrStruct) pUdr.getValue(i)).getFieldDateValue("Time"))
                    : null;
            Exception ex = generateExceptionFromUdr(
                    ((UdrStruct) pUdr.getValue(i)).getFieldStructValue("Exception"));
            rExceptionInfoTab[i] = new TLocServerExceptionInfo(dt, ex);
        }
        return rExceptionInfoTab;
    }

// ----------------------------------------------------------------------------
    public static int[] generateVersionTabFromUdrTab(UdrTable pUdr) {
        int[] tabV = new int[pUdr.getCount()];
        for (int i = 0; i < pUdr.getCount(); i++) {
            // Each element is unboxed from Integer. A non-Integer element raises
            // ClassCastException, a null one raises NullPointerException, and an empty table gives
            // an empty array.
            tabV[i] = (Integer) pUdr.getValue(i);
        }
        return tabV;
    }

// ----------------------------------------------------------------------------

    private static class TLocExceptionInfo
            implements IStoreChainClientService.IStoreChainClientExceptionInfo {

        /**
         * Immutable pair built by generateExceptionInfoTabFromUdrTable. Both fields are set only
         * here, and the throwable is null when the source struct had no Message.
         */
        public TLocExceptionInfo(IDateTime pTime, Throwable th) {
            locTime = pTime;
            locTh = th;
        }

        @Override
        public Throwable getThrowable() {
            return locTh;
        }

        @Override
        public IDateTime getTime() {
            return locTime;
        }
        /**
         * Set once in the constructor and never reassigned.
         */
        private IDateTime locTime;
        private Throwable locTh;
    }

// ----------------------------------------------------------------------------
    private static class TLocServerExceptionInfo
            implements ICommunicationStatusDataSource.IStoreChainServerExceptionInfo {

        /**
         * Holder for the server-side readers. The time is null when the record's Time was null,
         * and the exception is null when its struct had no Message.
         */
        public TLocServerExceptionInfo(IDateTime pTime, Exception ex) {
            locTime = pTime;
            locException = ex;
        }

        @Override
        public Exception getException() {
            return locException;
        }

        @Override
        public IDateTime getTime() {
            return locTime;
        }
        /**
         * Set once in the constructor and never reassigned.
         */
        private IDateTime locTime;
        private Exception locException;
    }
}
