package pl.com.galnolix.kk20db;

import pl.com.galnolix.pos72db.TDbLibDocument;

/**
 * <code>PosDocWriter</code> jest dedykowanym interfejsem ułatwiającym
 * uruchamianie działań dla dokumentów wyznaczonych typem dokumentu
 * <code>TDbLibDocument.DocType</code>.
 */
public interface PosDocWriter
{
	/**
	 * Zwraca typ dokumentu.
	 * @return enum dla typu dokumentu
	 */
	public TDbLibDocument.DocType getDocumentType ();
}
