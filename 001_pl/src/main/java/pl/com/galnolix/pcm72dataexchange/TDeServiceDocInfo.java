/*
 * Holds the identity of one exchanged document: its dokid, a local id, a position number, a remote
 * identifier and a date-time. Instances are built from plain values, from a ready identifier and
 * date-time, or from a UdrStruct whose field names depend on its version field. asUdr turns the
 * current values back into a UdrStruct, and the getters return exactly what a constructor stored.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDeServiceDocInfo implements IDeServiceDocInfo {
// ----------------------------------------------------------------------
	private static IUdrIdFactory idf = TUdrIdFactory.createIdFactory();
// ----------------------------------------------------------------------
	private IDateTime datetime = null;
	private int dokid;
	private int localId;
	private int posNumber;
	private UdrIdentifier remoteId;
// ----------------------------------------------------------------------
	public TDeServiceDocInfo(String dateTimeText, int dokid, int localId, int posNumber) {
		this.dokid = dokid;
		this.localId = localId;
		this.posNumber = posNumber;
		setDateTime(dateTimeText);
		// In this form the remote identifier is derived from the dokid. For example, dokid 42
		// gives the identifier the shared factory makes from the int 42.
		remoteId = idf.createFromInt(this.dokid);
	}
// ----------------------------------------------------------------------
	public TDeServiceDocInfo(int localId, UdrIdentifier remoteId, int posNumber, IDateTime datetime) {
		// This form never carries a dokid.
		this.dokid = 0;
		this.localId = localId;
		this.posNumber = posNumber;
		this.remoteId = remoteId;
		this.datetime = datetime;
	}
// ----------------------------------------------------------------------
	public TDeServiceDocInfo(UdrStruct udr) throws UdrException {
		// Version 1 structs use lower-case names such as receiptid and posid and carry the time as
		// text. They have no remote identifier, so a null identifier is stored. Any other version
		// number takes the capitalized branch below.
		int version = UdrGetter.getFieldAsInt(udr, "version", 1);
		if (1 == version){
			dokid = udr.getFieldIntegerValue("dokid");
			localId = udr.getFieldIntegerValue("receiptid");
			posNumber = udr.getFieldIntegerValue("posid");
			setDateTime(udr.getFieldStringValue("timeUTC"));
			remoteId = UdrFactory.createNullIdentifier();
		}
		else{
			dokid = udr.getFieldIntegerValue("Dokid");
			localId = udr.getFieldIntegerValue("LocalId");
			remoteId = udr.getFieldIdentifierValue("RemoteId");
			posNumber = udr.getFieldIntegerValue("PosNumber");
			datetime = UdrGetter.getFieldAsDateTime(udr, "DateTime");
		}
	}
// ----------------------------------------------------------------------
	public UdrStruct asUdr() {
		TBasicUdrStruct udr = new TBasicUdrStruct();

		// Tagged as version 2, so passing this struct to the struct constructor takes its
		// non-version-1 branch.
		udr.addIntegerValue("version", 2);
		udr.addIntegerValue("dokid", dokid);
		udr.addIntegerValue("LocalId", localId);
		udr.addIntegerValue("PosNumber", posNumber);
		udr.addIdentifierValue("RemoteId", remoteId);
		udr.addDateValue("DateTime", datetime.getTime());

		return udr;
	}
// ----------------------------------------------------------------------
	public IDateTime getDateTime() {
		return datetime;
	}
// ----------------------------------------------------------------------
	public int getDokid() {
		return dokid;
	}
// ----------------------------------------------------------------------
	public int getLocalId() {
		return localId;
	}
// ----------------------------------------------------------------------
	public int getPosNumber() {
		return posNumber;
	}
// ----------------------------------------------------------------------
	public UdrIdentifier getRemoteId() {
		return remoteId;
	}
// --------------------------------------------------------------
	private void setDateTime(String dateTimeText) {
		try {
			// The text is parsed as a long and handed to the factory. Any failure, such as null or
			// "12a" raising NumberFormatException, is printed and replaced by the factory's
			// no-argument date-time instead of being thrown, so a bad timestamp does not abort
			// construction.
			datetime = TDateTimeFactory.createDateTime(Long.parseLong(dateTimeText));
		} catch (Throwable e) {
			e.printStackTrace();
			datetime = TDateTimeFactory.createDateTime();
		}
	}
// --------------------------------------------------------------
}
