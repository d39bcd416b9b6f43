package pl.com.galnolix.keyboard;

/**
 * Standardowa definicja klawisza.
 */
public interface IKeyDefinition
{
	/**
	 * Pobranie kodu klawisza.
	 * @return kod klawisza.
	 */
	public int getKeyCode();	
	
    /**
     * Odpowiednik {@link java.awt.event.KeyEvent#isAltDown}.<br><br>
     * Czy został użyty modyfikator 'alt'.
     * @return 'true' jeżeli został użyty modyfikator 'alt', 'false' w przeciwnym wypadku.
     */
	public boolean isAltDown();

    /**
     * Odpowiednik {@link java.awt.event.KeyEvent#isControlDown}.<br><br>
     * Czy został użyty modyfikator 'ctrl'.
     * @return 'true' jeżeli został użyty modyfikator 'ctrl', 'false' w przeciwnym wypadku.
     */
	public boolean isControlDown();

    /**
     * Odpowiednik {@link java.awt.event.KeyEvent#isShiftDown}.<br><br>
     * Czy został użyty modyfikator 'shift'.
     * @return 'true' jeżeli został użyty modyfikator 'shift', 'false' w przeciwnym wypadku.
     */
	public boolean isShiftDown();
	
	/**
	 * Porównanie kodu i modyfikatorów klawisza.
	 * @param keyDefinition - porównywana definicja klawisza.
	 * @return true jeżeli parametry obu definicji są zgodne. 
	 */
	public boolean equals(IKeyDefinition keyDefinition);	
}
