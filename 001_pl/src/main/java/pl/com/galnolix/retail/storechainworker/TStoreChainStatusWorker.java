/*
 * Static helpers that convert store chain status values to and from UDR structures: command enums
 * to and from function names, client types to and from ints, and exceptions to and from UDR
 * structs and tables. A request struct starts from createUdr. A reply is checked with isResultOK,
 * its Params are read with getParams, and a failure is thrown again through generateException.
 * Exceptions cross the UDR boundary as a Message field plus an optional CauseMessage that joins
 * the cause chain's messages with line separators, so the rebuilt side gets at most one cause.
 */
package pl.com.galnolix.retail.storechainworker;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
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
	/**
	 * Plain holder that pairs a time with a throwable, used when exception info is rebuilt from a
	 * UDR table.
	 */
	private static class TLocExceptionInfo implements IStoreChainClientService.IStoreChainClientExceptionInfo{
		
		private IDateTime locTime = null;
		private Throwable locTh = null;
		
		public TLocExceptionInfo( IDateTime sTime, Throwable th ){
			this.locTime = sTime;
			this.locTh = th;
		}
		
		@Override
		public Throwable getThrowable(){
			return this.locTh;
		}

		@Override
		public IDateTime getTime(){
			return this.locTime;
		}
	}
	
	public static IUdrIdFactory createIdFactory(){
		return TUdrIdFactory.createIdFactory();
	}
	
	public static String getScsStatusResourceName(){
		return "ResourceScsStatusInfo";
	}	

	/**
	 * Pos maps to 0 and Sklep to 1. Any other constant falls through to 0, and a null argument
	 * makes the switch throw NullPointerException.
	 */
	public static int encodeClientType( ICommunicationStatusListener.ClientType ct ){
		switch( ct ){
		case Pos: return 0;
		case Sklep: return 1;
		}
		return 0;
	}

	/**
	 * Inverse of encodeClientType: 1 gives Sklep, while 0 and every other value give Pos, so 7
	 * decodes to Pos.
	 */
	public static ICommunicationStatusListener.ClientType decodeClientType( int val ){
		if( val == 0 ){
			return ICommunicationStatusListener.ClientType.Pos;
		}
		else if( val == 1 ){
			return ICommunicationStatusListener.ClientType.Sklep;
		}
		else{
			return ICommunicationStatusListener.ClientType.Pos;
		}
	}	

	public static enum SCSStatusCommandType{
		statusReadInfoByTime,
		statusReadPosList
	}
	
	/**
	 * The names returned here are the same ones that getCommandByName accepts, and that method
	 * ignores case when matching them.
	 */
	static String getCommandName( SCSStatusCommandType cmd ) throws EStoreServerConfigException{
		switch( cmd ){
		case statusReadInfoByTime: 
			return new String( "StatusReadInfoByTime" );
		case statusReadPosList:
			return new String( "StatusReadPosList" );
		default:
			throw new EStoreServerConfigException( "Nieprawidłowy typ rozkazu" );	
		}
	}
	
	/**
	 * Matching ignores case, so "statusreadposlist" gives statusReadPosList. A null name throws
	 * NullPointerException, and an unknown name throws EStoreServerConfigException.
	 */
	public static SCSStatusCommandType getCommandByName( String name ) throws EStoreServerConfigException{
		if( name.compareToIgnoreCase( "StatusReadInfoByTime" ) == 0 ){
			return SCSStatusCommandType.statusReadInfoByTime;
		}
		else if( name.compareToIgnoreCase( "StatusReadPosList" ) == 0 ){
			return SCSStatusCommandType.statusReadPosList;
		}
		else{
			throw new EStoreServerConfigException( "Nieprawidłowa nazwa rozkazu: " + name );
		}
	}
	
	public static TBasicUdrStruct createUdr( SCSStatusCommandType cmd ) throws EStoreServerConfigException{
		TBasicUdrStruct str = new TBasicUdrStruct();
		str.addStringValue( "Function", getCommandName(cmd) );
		return str;
	}
	
	/**
	 * A missing or unreadable Result field counts as failure, so callers never see a UdrException
	 * from this method.
	 */
	public static boolean isResultOK( UdrStruct sStr ){
		try {
			return sStr.getFieldBooleanValue( "Result" );
		} catch (UdrException e) {
		}
		return false;
	}
	
	public static UdrStruct getParams( UdrStruct sStr ) throws UdrException{
		return sStr.getFieldStructValue( "Params" );
	}
	
	/**
	 * Throws only when the Exception struct has a Message field. A UdrException while reading is
	 * swallowed, and the method then returns normally, as it also does when no Message field is
	 * present.
	 */
	public static void generateException( UdrStruct sStr ) throws EStoreServerDsException{
		try {
			String msg = null;
			String causeMsg = null;
			UdrStruct exStr = sStr.getFieldStructValue( "Exception" );
			if ( exStr.hasField( "Message" ) ){
				msg = exStr.getFieldStringValue( "Message" );
			}
			if ( exStr.hasField( "CauseMessage" ) ){
				causeMsg = exStr.getFieldStringValue( "CauseMessage" );
			}
			if ( msg != null ){
				EStoreServerDsException exc = null;
				if ( causeMsg != null ){
					// The cause text is wrapped in a plain Exception so that getCause on the
					// thrown exception carries it.
					exc = new EStoreServerDsException( msg, new Exception( causeMsg ) );
				}
				else{
					exc = new EStoreServerDsException( msg );
				}
				throw exc;				
			}
		} catch (UdrException e) {
		}
	}
	
	public static UdrStruct generateUdrFromException( Exception sEx ){
		TBasicUdrStruct str = new TBasicUdrStruct();
		String msgStr = "";
		str.addStringValue( "Message", sEx.getMessage() );
		Throwable th = sEx.getCause();
		// Walks the whole cause chain. With causes "a" and then "b", msgStr becomes "a",
		// separator, "b", separator. With no cause, CauseMessage is left out of the struct.
		while( th != null ){
			msgStr += th.getMessage();
			msgStr += System.getProperty( "line.separator" );
			th = th.getCause();
		}
		if ( msgStr.length() > 0 ){
			str.addStringValue( "CauseMessage", msgStr );
		}
		return str;
	}	

	public static UdrStruct generateUdrFromThrowable( Throwable sTh ){
		TBasicUdrStruct str = new TBasicUdrStruct();
		String msgStr = "";
		str.addStringValue( "Message", sTh.getMessage() );
		Throwable th = sTh.getCause();
		while( th != null ){
			msgStr += th.getMessage();
			msgStr += System.getProperty( "line.separator" );
			th = th.getCause();
		}
		if ( msgStr.length() > 0 ){
			str.addStringValue( "CauseMessage", msgStr );
		}
		return str;
	}	
	
	public static UdrTable generateUdrTabFromException( Exception[] sTh ) throws UdrException{
		TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		
		for ( int i=0;i<sTh.length;i++ ){
			UdrStruct str = generateUdrFromException( sTh[i] );
			tab.addElement( str );
		}

		return tab;		
	}
	
	public static UdrTable generateUdrTabFromException( Throwable[] sTh ) throws UdrException{
		TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		
		for ( int i=0;i<sTh.length;i++ ){
			UdrStruct str = generateUdrFromThrowable( sTh[i] );
			tab.addElement( str );
		}

		return tab;		
	}

	/**
	 * Each element becomes a struct holding the converted throwable under Exception and the time
	 * under Time. generateExceptionInfoTabFromUdrTable reads this same layout back.
	 */
	public static UdrTable generateUdrTabFromExceptionInfo( IStoreChainClientService.IStoreChainClientExceptionInfo[] sTh ) throws UdrException{
		TBaseUdrTable tab = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		
		for ( int i=0;i<sTh.length;i++ ){
			TBasicUdrStruct str = new TBasicUdrStruct();
			str.addStructValue( "Exception", generateUdrFromThrowable( sTh[i].getThrowable() ) );
			str.addDateValue( "Time", sTh[i].getTime().getTime() );
			tab.addElement( str );
		}

		return tab;		
	}	
	
	/**
	 * Returns null when Message is absent or a field read fails. The rebuilt exception has at most
	 * one cause, which holds the flattened CauseMessage text, so the depth of the original chain
	 * is not restored.
	 */
	public static Exception generateExceptionFromUdr( UdrStruct sSt ){
		try {
			String msg = null;
			String causeMsg = null;
			if ( sSt.hasField( "Message" ) ){
				msg = sSt.getFieldStringValue( "Message" );
			}
			if ( sSt.hasField( "CauseMessage" ) ){
				causeMsg = sSt.getFieldStringValue( "CauseMessage" );
			}
			if ( msg == null ){
				return null;
			}
			Exception exc = null;
			if ( causeMsg != null ){
				exc = new Exception( msg, new Exception( causeMsg ) );
			}
			else{
				exc = new Exception( msg );
			}
			return exc;
		} catch (UdrException e) {
		}
		return null;
	}
	
	/**
	 * The array has the table's length, and any element that cannot be converted stays null.
	 */
	public static Exception[] generateExceptionTabFromUdrTable( UdrTable sTab ){
		Exception[] obj = new Exception[sTab.getCount()];
		for ( int i=0;i<sTab.getCount();i++ ){
			obj[i] = generateExceptionFromUdr( (UdrStruct)sTab.getValue( i ) );
		}
		return obj;
	}
	
	/**
	 * Expects every element to be a struct in the layout written by
	 * generateUdrTabFromExceptionInfo. A failed Time or Exception read propagates out of the
	 * method. The stored throwable is null when the nested struct has no Message.
	 */
	public static IStoreChainClientService.IStoreChainClientExceptionInfo[] generateExceptionInfoTabFromUdrTable( UdrTable sTab ) throws Exception{
		IStoreChainClientService.IStoreChainClientExceptionInfo[] obj = new IStoreChainClientService.IStoreChainClientExceptionInfo[sTab.getCount()];
		for ( int i=0;i<sTab.getCount();i++ ){
			IDateTime dt = TDateTimeFactory.createDateTime( ((UdrStruct)sTab.getValue( i )).getFieldDateValue( "Time" ) );
			Exception exc = generateExceptionFromUdr( ((UdrStruct)sTab.getValue( i )).getFieldStructValue( "Exception" ) );
			obj[i] = new TLocExceptionInfo( dt, exc );
		}
		return obj;		
	}
	
	public static int[] generateVersionTabFromUdrTab( UdrTable sTab ){
		int[] obj = new int[sTab.getCount()];
		for ( int i=0;i<sTab.getCount();i++ ){
			// Each element must be an Integer and is unboxed, so a null element throws
			// NullPointerException and an element of another type throws ClassCastException.
			obj[i] = (Integer) sTab.getValue( i );
		}
		return obj;
	}
	
}
