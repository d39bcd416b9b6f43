package pl.com.galnolix.kk20db;

import pl.com.galnolix.pos72db.TDbLibDocument;

/**
 * klasa bazowa interfejsu PosDocWriter 
 *
 */
public abstract class PosDocWriterAdapter implements PosDocWriter {

	protected TDbLibDocument.DocType type;

	/**
	 * moze byc tylko tworzony dla wskazanego typu dokumentow 
	 *
	 * @param type
	 */
	PosDocWriterAdapter(TDbLibDocument.DocType type){
		// The document type is fixed at construction; getDocumentType returns exactly this value,
		// including null if null was passed.
		this.type = type;
	}


	@Override
	public TDbLibDocument.DocType getDocumentType() {
		return type;
	}

}
