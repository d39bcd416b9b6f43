package pl.com.galnolix.helper;

/**
 * Przechowuje stałe do sterowania blokami "if" w kodzie.
 */
public class TFunctionHelper {
	/**
	 * Do sterowania wykonywaniem danej funkcjonalnosci za pomoca warunkow <strong>if</strong>
	 */
	public static final boolean TURN_OFF = false;
}
