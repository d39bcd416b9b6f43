/*
 * Base for records with an integer id, read from a struct's "id" field and written back into a new
 * TBasicUdrStruct.
 */
package pl.com.galnolix.udr;

public class TUdrXmlElement {

	/**
	 * identyfikator rekord
	 */
	protected int id = 0;

	protected TUdrXmlElement() {
		super();
	}

	protected TUdrXmlElement(UdrStruct struct) throws UdrException {
		super();
		id = struct.getFieldIntegerValue("id");
	}

	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	/**
	 * When the id is included, an id of 0 is rejected as missing before anything is built; with
	 * addId false the struct starts empty.
	 */
	protected TBasicUdrStruct asUdr( boolean addId ) throws UdrException {
		if ( addId ) {
			checkIdNull();
		}
		TBasicUdrStruct out = new TBasicUdrStruct();
		if ( addId ) {
			out.addIntegerValue("id", id);
		}
		return out;
	}

	/**
	 * Includes the id by default, so an id of 0 throws.
	 */
	protected TBasicUdrStruct asUdr() throws UdrException {
		return asUdr(true);
	}

	private void checkIdNull() throws UdrException {
		if (id == 0) {
			throw new UdrException("Brak identyfikatora");
		}
	}

}
