/*
 * One data-exchange packet, kept as a JSONObject whose own content mirrors its final fields. A
 * packet is built either from explicit values or by parsing UTF-8 JSON bytes, and both paths end
 * in setThisJson. That method writes "type" plus a "body" holding method, tid, id, date_time,
 * protocol_ver, app_ver, lang, an optional result and params. The static factories turn a request
 * into a response, error or exception packet that repeats the request's method, id and lang. They
 * map Request to Response and every other type to ResponseAsync.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pakiet wymiany danych poprzez PB+
 * 
 *
 */
class TFBCommPacket extends JSONObject {
	
	/**
	 * The same millisecond-precision pattern is used to parse incoming date_time and to write
	 * outgoing date_time.
	 */
	private static final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	

	final EPacketType packetType;
	final int protocolVer;
	final String appVer;
	final String method;
	final GregorianCalendar dateTime;
	final int packetId;
	final String terminalId;
	final JSONObject params;
	final String lang;
	final TFBResult result;
	
	TFBCommPacket(EPacketType packetType, int protocolVer, String appVer, String method,
			GregorianCalendar dateTime, int packetId, String terminalId, String lang,
			JSONObject params, TFBResult result) {

		super();
		
		this.packetType = packetType;
		this.protocolVer = protocolVer;
		this.appVer = appVer;
		this.method = method;
		this.dateTime = dateTime;
		this.packetId = packetId;
		this.terminalId = terminalId;
		this.params = params;
		this.lang=lang;
		this.result=result;
		
		// Runs last because it reads every field assigned above.
		setThisJson();
		
	}
	

	TFBCommPacket(byte[] protoData) throws EFBPacketParseException {
		super();
		String sJSON;
		try {
			sJSON = new String(protoData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new EFBPacketParseException("Nieobsługiwana strona kodowa",e);
		}
		
		JSONObject joPacket;
		try {
			joPacket=new JSONObject(sJSON);
		} catch (JSONException e) {
			throw new EFBPacketParseException("Błąd dekodowania otrzymanego pakietu JSON",e);
		}
		
		// Unknown type strings become Request; a missing key here or below raises org.json's
		// unchecked JSONException, not EFBPacketParseException.
		this.packetType=cnvPacketType(joPacket.getString("type"));
		JSONObject joPacketBody=joPacket.getJSONObject("body");
		this.method=joPacketBody.getString("method");
		// setThisJson writes id back as a string; org.json's getInt also accepts numeric strings.
		this.packetId=joPacketBody.getInt("id");
		// Starts at the current time, which is kept when date_time does not match timeFormat.
		this.dateTime=new GregorianCalendar();
		try {
			this.dateTime.setTime(timeFormat.parse(joPacketBody.getString("date_time")));
		} catch (ParseException e) {
			//Przy błędnej dacie pozostaje czas bieżący
		}
		this.protocolVer=joPacketBody.getInt("protocol_ver");
		this.appVer=joPacketBody.getString("app_ver");
		this.terminalId=joPacketBody.getString("tid");
		this.lang=joPacketBody.getString("lang");
		TFBResult result=null;
		// A result is read only for Response and ResponseAsync, and a missing or malformed result
		// leaves it null.
		if(this.packetType==EPacketType.Response||this.packetType==EPacketType.ResponseAsync)
		try{
			result=new TFBResult(joPacketBody.getJSONObject("result"));
		}catch(JSONException e){
		}
		this.result=result;
		// Params are required when parsing, even though outgoing packets may be built with null
		// params.
		this.params=joPacketBody.getJSONObject("params");
		
		setThisJson();

	}
	
	

	private void setThisJson() {
		this.put("type", cnvPacketType(packetType));
		JSONObject jobody=new JSONObject();
		this.put("body",jobody);
		jobody.put("method",method);
		jobody.put("tid",this.terminalId);
		jobody.put("id",String.valueOf(this.packetId));
		jobody.put("date_time",timeFormat.format(this.dateTime.getTime()));
		jobody.put("protocol_ver",protocolVer);
		jobody.put("app_ver",this.appVer);
		jobody.put("lang", this.lang);
		// A result is written only for response types and only when it is non-null.
		if((this.packetType==EPacketType.Response||this.packetType==EPacketType.ResponseAsync)&&result!=null)
			jobody.put("result", this.result);
		// Null params are written as an empty object, so the body always carries a params key.
		jobody.put("params",this.params!=null ? this.params : new JSONObject());
		
	}

	private EPacketType cnvPacketType(String type) {
		// Inverse of the enum-to-string converter below, with Request as the fallback for any
		// other text.
		if(type.equals("request")) return EPacketType.Request;
		else if(type.equals("requestAsync")) return EPacketType.RequestAsync;
		else if(type.equals("response")) return EPacketType.Response;
		else if(type.equals("responseAsync")) return EPacketType.ResponseAsync;
		else return EPacketType.Request;
	}
	
	private String cnvPacketType(EPacketType packetType) {
		switch (packetType) {
		case Request:
			return "request";
		case RequestAsync:
			return "requestAsync";
		case Response:
			return "response";
		case ResponseAsync:
			return "responseAsync";
		default:
			return "???";
		}
	}

	/**
	 * The header argument becomes tid, and the result JSON goes into params while the result field
	 * is always Ok with code 0 and an empty message.
	 */
	static TFBCommPacket createResponsePacket(TFBCommPacket requestPacket, JSONObject result,
			String sApp, String header, int version) {
		
		EPacketType responseType;
		
		switch(requestPacket.packetType){
		case Request: responseType=EPacketType.Response; break;
		case RequestAsync: responseType=EPacketType.ResponseAsync; break;
		default: responseType=EPacketType.ResponseAsync;
		}
		
		TFBCommPacket responsePacket=new TFBCommPacket(responseType, version, sApp, requestPacket.method,
				new GregorianCalendar(), requestPacket.packetId, header, requestPacket.lang, 
				result,new TFBResult(EResultCode.Ok, 0, ""));
		
		return responsePacket;
		
	}


	/**
	 * The error number and message of ne form an Error result, params stay empty, and the argument
	 * named method is stored as tid.
	 */
	static TFBCommPacket createErrorPacket(TFBCommPacket requestPacket, EFBNativeError ne, String sApp, String method, int version) {

		TFBResult result=new TFBResult(EResultCode.Error, ne.getErrorNo(), ne.getMessage());
		EPacketType responseType;
		
		switch (requestPacket.packetType) {
		case Request:
			responseType=EPacketType.Response;
			break;
		case RequestAsync:
			responseType=EPacketType.ResponseAsync;
			break;
		default:
			responseType=EPacketType.ResponseAsync;
			break;
		}
		
		TFBCommPacket errorPacket=new TFBCommPacket(responseType, version, sApp, requestPacket.method,
				new GregorianCalendar(), requestPacket.packetId, method, requestPacket.lang, 
				null,result);
		
		return errorPacket;
		
		
	}


	static TFBCommPacket createExceptionPacket(TFBCommPacket requestPacket, EFBIOException e, String sApp, String method, int version) {
		
		// Exception results always use code 99999 with the exception's message.
		TFBResult result=new TFBResult(EResultCode.Exception, 99999, e.getMessage());
		EPacketType responseType;
		
		switch (requestPacket.packetType) {
		case Request:
			responseType=EPacketType.Response;
			break;
		case RequestAsync:
			responseType=EPacketType.ResponseAsync;
			break;
		default:
			responseType=EPacketType.ResponseAsync;
			break;
		}
		
		TFBCommPacket errorPacket=new TFBCommPacket(responseType, version, sApp, requestPacket.method,
				new GregorianCalendar(), requestPacket.packetId, method, requestPacket.lang, 
				null,result);
		
		return errorPacket;
		
		
		
	}

	@Override
	public String toString(){
		// Pretty-prints the JSON with an indent of one space per level.
		return this.toString(1);
	}


	enum EPacketType{
		RequestAsync,
		ResponseAsync,
		Request,
		Response
		
	}
	
	enum EResultCode{
		Ok,
		Error,
		Exception
	}
}
