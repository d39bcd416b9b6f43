package pl.com.galnolix.encfile;

/**
 * Parametr pliku ENC oprogramowania.
 */
public interface ISerialParam {
	/**
	 * Zwraca grupê parametru, nie wiêksz¹ ni¿ 100 znaków.
	 *
	 * @return grupa parametru.
	 */
	String getGroup();

	/**
	 * Zwraca nazwê parametru, nie wiêksz¹ ni¿ 100 znaków.
	 *
	 * @return nazwa parametru.
	 */
	String getName();

	/**
	 * Zwraca wartoœæ parametru, nie wiêksz¹ ni¿ 100 znaków.
	 *
	 * @return wartoœæ parametru.
	 */
	String getValue();

	/**
	 * Sprawdza, czy wartoœæ parametru jest chroniona.
	 *
	 * @return <code>true</code>, jeœli wartoœæ jest chroniona,
	 *		   <code>false</code> wpw.
	 */
	boolean isProtected();

}
