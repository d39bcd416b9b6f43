/*
 * Defines the packet types of the remote-resource protocol and static helpers that build and read
 * each packet's UdrStruct payload under fixed field names. It also keeps a registry of open result
 * iterators keyed by generated ids. The sender registers an iterator with addUdrIteratorToList and
 * passes the id to the peer. Each request then pulls at most maxCount rows through
 * getUdrTableFormStructIteratorListById until the iterator runs dry and is closed. A UdrException
 * raised on one side is packed by createPacketUdrException and thrown again from the packet by
 * generateUdrExceptionFromPacket.
 */
package pl.com.galnolix.remoteresources.transmtypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TResourceTransmTypes {
    /**
     * Converted to and from wire names by typeToString and typeFromString.
     */
    public enum PacketType {
        None,
        RegisterResource,
        PingRequest,
        PingResponse,
        LockResource,
        ReleaseResource,
        UdrData,
        CloseConnection,
        Result,
        Response,
        Message,
        IteratorData,
        NextIteratorData,
        IteratorResponse,
        StopServer
    }

    /**
     * Shared by all iterator registrations; it starts at 0, so the first generated id is 1.
     */
    private static Long locIteratorId = new Long( 0 );

    /**
     * Every type maps to its enum name except ReleaseResource, which yields "releaseResource";
     * unlisted cases fall through to toString. A null type throws NullPointerException at the
     * switch.
     */
    public static String typeToString( PacketType type ){
        switch( type ){
            case RegisterResource : return "RegisterResource";
            case PingRequest : return "PingRequest";
            case PingResponse : return "PingResponse";
            case LockResource : return "LockResource";
            case ReleaseResource : return "releaseResource";
            case UdrData : return "UdrData";
            case CloseConnection : return "CloseConnection";
            case StopServer: return "StopServer";
            default: return type.toString();
        }
    }
    /**
     * The case-insensitive comparison makes both "releaseResource" and "ReleaseResource" resolve.
     * A null argument throws NullPointerException, and an unknown name throws a plain Exception.
     */
    public static PacketType typeFromString( String type ) throws Exception {
        for( int i = 0; i < PacketType.values().length; i++ ){
            if( type.equalsIgnoreCase(typeToString(PacketType.values()[i])) )
                return PacketType.values()[i];
        }
        throw new Exception( "Nierozpoznany typ danych: "+type );
    }

    /**
     * Reuses the register-resource field names, so packetRegisterResourceGetName and
     * packetRegisterResourceGetType both return "StopServer" for this packet.
     */
    public static UdrStruct createPacketStopServer(){
        TBasicUdrStruct locStruct = new TBasicUdrStruct();
        locStruct.addStringValue("ResourceName", "StopServer");
        locStruct.addStringValue("ResourceType", "StopServer");
        return locStruct;
    }

    /**
     * The AppVersion field is written only when appversion is non-null; the timeout is stored as
     * an integer field.
     */
    public static UdrStruct createPacketRegisterResource( String locResourceType, String locResourceName,
            int locResourceConnectionTimeout, IAppVersion appversion ) {
    	TBasicUdrStruct locStruct = new TBasicUdrStruct();
        locStruct.addStringValue("ResourceName", locResourceName);
        locStruct.addStringValue("ResourceType", locResourceType);
        locStruct.addIntegerValue("ResourceTimeout", locResourceConnectionTimeout);
        if( appversion != null )
        	locStruct.addStructValue("AppVersion",appversion.asUdr());
        return locStruct;
    }
    /**
     * Returns null both when AppVersion is absent and when converting it throws anything.
     */
    public static IAppVersion packetRegisterResourceGetAppVersion( UdrStruct st ){
    	IAppVersion ver = null;
    	if( st.hasField("AppVersion") ){
    		try {
    			ver = TAppVersionFactory.createAppVersion(st.getFieldStructValue("AppVersion"));
            } catch (Throwable e) {}
    	}
    	return ver;
    }

    public static String packetRegisterResourceGetType(UdrStruct packet) throws UdrException {
        return packet.getFieldStringValue(("ResourceType"));
    }
    public static String packetRegisterResourceGetName(UdrStruct packet) throws UdrException {
        return packet.getFieldStringValue(("ResourceName"));
    }
    /**
     * Reads the field as a plain object and parses its string form, with 60000 passed to
     * TTools.parseInt as the fallback; a missing or null field returns 60000 directly.
     */
    public static int packetRegisterResourceGetTimeout(UdrStruct packet) throws UdrException {
        int defaultTimeout = 60000;
        if( packet.hasField("ResourceTimeout") ){
           Object rt =  packet.getFieldObjectValue("ResourceTimeout");
           if( rt != null )
               return TTools.parseInt(rt.toString(), defaultTimeout);
        }
        return defaultTimeout;
    }

    /**
     * The same Message field name is also used by message packets, so packetResultGetMessage and
     * packetMessageGetMessage read the same key.
     */
    public static UdrStruct createPacketResult(boolean b, String error) {
        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        locPacket.addBooleanValue("IsSuccess", new Boolean(b));
        locPacket.addStringValue("Message", error);
        return locPacket;
    }

    public static UdrStruct createPacketPingRequest() {
        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        // The current time in milliseconds, as a string, serves as the ping id;
        // createPacketPingResponse echoes it back under OrgId.
        locPacket.addStringValue("Id", Long.toString(System.currentTimeMillis()));
        return locPacket;
    }
    public static UdrStruct createPacketPingResponse(String orgId) {
        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        locPacket.addStringValue("OrgId", new String(orgId));
        return locPacket;
    }
    public static UdrStruct createPacketMessage(String message, boolean needAnswer ) {
        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        locPacket.addStringValue("Message", new String(message));
        locPacket.addBooleanValue("NeedAnswer", new Boolean(needAnswer));
        return locPacket;
    }
    public static String packetMessageGetMessage(UdrStruct packet) throws UdrException {
        return packet.getFieldStringValue("Message");
    }
    public static Boolean packetMessageIsAswerNeeded(UdrStruct packet) throws UdrException {
        return packet.getFieldBooleanValue("NeedAnswer");
    }
    public static Boolean packetResultIsSuccess(UdrStruct packet) throws UdrException {
        return packet.getFieldBooleanValue("IsSuccess");
    }
    public static String packetResultGetMessage(UdrStruct packet) throws UdrException {
        return packet.getFieldStringValue("Message");
    }

    /**
     * Close-connection, lock-resource and release-resource packets carry no fields at all.
     */
    public static UdrStruct createPacketCloseConnection() {
        return new TBasicUdrStruct();
    }

    public static UdrStruct createPacketLockResource() {
        return new TBasicUdrStruct();
    }

    /**
     * The id goes on the wire as a BigDecimal and packetResultGetIteratorId turns it back into a
     * long. IsSuccess is always true here.
     */
    public  static UdrStruct createPacketForIterator( Long id, Integer maxCount, UdrTable table ){
        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        locPacket.addBigDecimalValue("IteratorId", new BigDecimal(id.longValue()) );
        locPacket.addIntegerValue("MaxCount", new Integer(maxCount.intValue()) );
        locPacket.addTableValue("Data", table );
        locPacket.addBooleanValue("IsSuccess", new Boolean( true ) );
        return locPacket;
    }

    /**
     * Requests the next batch for an iterator already registered on the peer; only the id is sent.
     */
    public static UdrStruct createPacketForNextIterator(Long id) {
        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        locPacket.addBigDecimalValue("IteratorId", new BigDecimal(id.longValue()));
        return locPacket;
    }
    public static Integer packetResultMaxCount(UdrStruct packet) throws UdrException {
        return packet.getFieldIntegerValue("MaxCount");
    }
    public static Long packetResultGetIteratorId(UdrStruct packet) throws UdrException {
        return packet.getFieldBigDecimalValue("IteratorId").longValue();
    }
    public static UdrTable packetResultGetData(UdrStruct packet) throws UdrException {
        return packet.getFieldTableValue("Data");
    }

    /**
     * Shaped like the iterator packet, without Data and with an Exception struct added. The loop
     * appends a line separator for each cause, so str is non-empty whenever the exception has a
     * cause at all. In that case CauseMessage gets only the direct cause's message, not the whole
     * chain.
     */
    public static UdrStruct createPacketUdrException(Long iteratorId, UdrException exception) {
        // Tworze pakiet zawierający komunikat o wyjątku UdrException:
        TBasicUdrStruct locExceptionStr = new TBasicUdrStruct();
        Throwable th = null;
        String str = "";
        locExceptionStr.addStringValue("Message", exception.getMessage());

        th = exception.getCause();
        while (th != null) {
            str = str + th.getMessage();
            str = str + System.getProperty("line.separator");
            th = th.getCause();
        }
        if( str.length() > 0 )
            locExceptionStr.addStringValue("CauseMessage", exception.getCause().getMessage());

        TBasicUdrStruct locPacket = new TBasicUdrStruct();
        locPacket.addBigDecimalValue("IteratorId", new BigDecimal(iteratorId.longValue()));
        locPacket.addIntegerValue("MaxCount", new Integer(0));
        locPacket.addStructValue("Exception", locExceptionStr);
        locPacket.addBooleanValue("IsSuccess", new Boolean(true));

        return locPacket;
    }

    /**
     * Throws only when the Exception struct has a Message; otherwise it returns normally. The
     * cause comes back as a plain Throwable carrying only the message text, so the original
     * exception type is not restored.
     */
    public static void generateUdrExceptionFromPacket(UdrStruct packet) throws UdrException {
        UdrStruct procException = null;
        String message = null, causeMessage = null;
        UdrException udrEx = null;

        procException = packet.getFieldStructValue("Exception");
        if (procException.hasField("Message")) {
            message = procException.getFieldStringValue("Message");
        }
        if (procException.hasField("CauseMessage")) {
            causeMessage = procException.getFieldStringValue("CauseMessage");
        }
        if (message != null) {
            if (causeMessage != null) {
                udrEx = new UdrException(message, new Throwable(causeMessage));
            } else {
                udrEx = new UdrException(message);
            }
            throw udrEx;
        }
    }
    public static UdrStruct createPacketReleaseResource(){
        return new TBasicUdrStruct();
    }

    /**
     * The returned iterator is built from the first data packet and uses getNextPacket to fetch
     * later batches under urdIdentifier.
     */
    public  static UdrClosableIterator createTransmUdrClosableIterator( UdrStruct struct, String urdIdentifier, IGetNextPacket getNextPacket ){
        return new TTransmUdrClosableIterator( struct, urdIdentifier, getNextPacket );
    }

    /**
     * The returned id is what the peer sends back in next-iterator packets to find this entry
     * again.
     */
    public static Long addUdrIteratorToList(ArrayList<IStructIterator> list, UdrClosableIterator iterator ) {
        long id = generateIteratorId();
        list.add( new TLocStructIterator(iterator, id) );
        return id;
    }

    /**
     * Looks the id up linearly; if ids were duplicated, the last match would win. It copies up to
     * maxCount rows into a STRUCT table. A batch shorter than maxCount means the iterator is
     * exhausted, so it is closed and removed. For example, 250 rows with maxCount 100 gives
     * batches of 100, 100 and 50, and the third call removes it. With exactly 200 rows, the third
     * call returns an empty table and removes it. An unknown id throws UdrException.
     */
    public  static UdrTable getUdrTableFormStructIteratorListById(ArrayList<IStructIterator> list, Long iteratorId, int maxCount,
                                                IEventJournal locLog) throws UdrException {
        UdrClosableIterator udrIterator = null;
        int idx = 0;
        TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for( int i = 0; i < list.size(); i++ ){
            IStructIterator structIterator = list.get(i);
            if( structIterator.getIteratorId().compareTo(iteratorId) == 0 ){
                udrIterator = structIterator.getIterator();
                idx = i;
            }
        }
        int ii = 0;
        if( udrIterator != null ){
            try {
                while (udrIterator.next()) {
                    table.addElement(udrIterator.getCurrentValue());
                    // Pre-incrementing means at least one row is taken when the iterator has any,
                    // so maxCount 0 still returns one row and leaves the iterator registered.
                    if (++ii >= maxCount)
                        break;
                }
                if (ii < maxCount) {
                    udrIterator.close();
                    list.remove(idx);
                }
            } catch (UdrException ex) {
                // A failing iterator is closed and dropped before the exception is rethrown, so
                // the peer cannot ask for that id again.
                locLog.logEvent(Level.SEVERE,
                        "Wystąpił błąd przy pobieraniu danych z  iteratora [Id = " +
                        iteratorId + "], Błędny iterator został usunięty z listy");
                udrIterator.close();
                list.remove(idx);
                throw ex;
            }
        }
        else {
            throw new UdrException( "Nie można przygotować tablicy structur - brak iteratora w liście." );
        }
        return table;
    }

    /**
     * Increments before returning, so the ids handed out are 1, 2, 3 and so on.
     */
    private static Long generateIteratorId() {
        TResourceTransmTypes.locIteratorId = Long.valueOf( TResourceTransmTypes.locIteratorId.longValue()+ 1 );
        return TResourceTransmTypes.locIteratorId;
    }

    public static interface IStructIterator  {
        public Long getIteratorId();
        public UdrClosableIterator getIterator();
    }

    /**
     * Immutable pairing of an iterator with its id, as stored in the registry list.
     */
    private static class TLocStructIterator implements IStructIterator  {
        private UdrClosableIterator locIterator;
        private Long locId;

        TLocStructIterator( UdrClosableIterator iterator, Long id ){
            this.locIterator = iterator;
            this.locId = id;
        }
        public UdrClosableIterator getIterator() { return this.locIterator; }
        public Long getIteratorId() { return this.locId; }
    }
}
