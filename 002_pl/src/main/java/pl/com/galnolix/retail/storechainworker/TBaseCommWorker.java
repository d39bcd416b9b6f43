/*
 * Converts exceptions and timestamped exception records to and from UDR structs and tables, and
 * reads the Result, Params and Exception fields of a response struct. The writers turn an
 * exception into a struct with a Message field, plus a CauseMessage field when it has causes. The
 * table helpers apply the per-item writers in array order. The readers reverse this, but fold the
 * whole cause chain into a single cause. Rebuilt time and exception pairs live in two private
 * holder classes. Every member is static and no state is shared, and subclasses such as
 * TPclDataExchgWorker inherit these helpers.
 */
package pl.com.galnolix.retail.storechainworker;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusDataSource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

// To ma być wspólna klasa bazowa

public class TBaseCommWorker {

// ----------------------------------------------------------------------------

    public static IUdrIdFactory createIdFactory() {
        // Each call goes straight to TUdrIdFactory.createIdFactory, so whether instances are
        // shared is decided there.
        return TUdrIdFactory.createIdFactory();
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
        // Unlike isResultOK, a read failure is not swallowed here: the UdrException reaches the
        // caller.
        return udrResponseAsUdrStruct.getFieldStructValue("Params");
    }

// ----------------------------------------------------------------------------

    public static void generateException(UdrStruct udrResponseAsUdrStruct)
            throws EStoreServerDsException {
        // Throws only when the nested Exception struct carries a Message. With no Message, or when
        // any read raises UdrException, the method returns normally and the caller carries on.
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
            // "Socket closed" throws EStoreServerDsException("Timeout"), whose cause is a plain
            // Exception("Socket closed").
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
        // Lays out the pair as an Exception sub-struct built by generateUdrFromException plus a
        // Time date. A null time is handed to addDateValue as null rather than skipped.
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
        // Time is read twice, and a null date yields a null IDateTime without calling the factory.
        // The exception may be null when the Exception sub-struct lacks a Message.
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
            // Walks the whole cause chain, appending each message followed by the platform line
            // separator. With causes A("disk") then B("io") the text is "disk", separator, "io",
            // separator. A cause without a message adds the text null, by Java string
            // concatenation.
            for (Throwable th = pException.getCause(); th != null; th = th.getCause()) {
                causeMessage += th.getMessage();
                causeMessage += System.getProperty("line.separator");
            }
        }
        rErrorFlow.addStringValue("Message", messageStr);
        // CauseMessage is written only when at least one cause existed. generateExceptionFromUdr
        // relies on its absence to build an exception without a cause.
        if (causeMessage.length() > 0) {
            rErrorFlow.addStringValue("CauseMessage", causeMessage);
        }
        return rErrorFlow;
    }

// ----------------------------------------------------------------------------

    public static UdrStruct generateUdrFromThrowable(Throwable pThrowable) {
        // Same encoding as generateUdrFromException, but it accepts any Throwable; the info-table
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
        // because that one is more specific.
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
        // every client info needs a non-null time.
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
        // Server variant of the writer above, with the same record layout. A null time is written
        // as null, as in generateUdrStructFromExceptionInfo.
        TBaseUdrTable rErrorInfoTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < pExceptionInfoArray.length; i++) {
            TBasicUdrStruct record = new TBasicUdrStruct();
            record.addStructValue("Exception",
                    generateUdrFromThrowable(pExceptionInfoArray[i].getException()));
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
        // Message become null, which keeps array index i matched to table element i.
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
        // Each element is unboxed from Integer. A non-Integer element raises ClassCastException, a
        // null one raises NullPointerException, and an empty table gives an empty array.
        int[] tabV = new int[pUdr.getCount()];
        for (int i = 0; i < pUdr.getCount(); i++) {
            tabV[i] = (Integer) pUdr.getValue(i);
        }
        return tabV;
    }

// ----------------------------------------------------------------------------

    private static class TLocExceptionInfo
            implements IStoreChainClientService.IStoreChainClientExceptionInfo {

        /**
         * Immutable pair built by generateExceptionInfoTabFromUdrTable. The throwable is null when
         * the source struct had no Message.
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

// ----------------------------------------------------------------------------
} // koniec klasy
