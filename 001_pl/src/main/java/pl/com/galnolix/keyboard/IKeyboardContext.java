package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Obsługa zdarzeń pochodzacych od klawiatury.
 */
public interface IKeyboardContext
{
    /**
     * Obsługa kolejnego zdarzenia.
     * @param e - zdarzenie.
     * @param source - komponent generujący zdarzenie.
     * @return true, jeżeli zdarzenie zostało obsłużone.<br>
     * Patrz: {@link IProgrammableKeyboard#dispatchKeyEvent}.
     */
	public boolean processEvent(KeyEvent e, Component source);
	
	/**
	 * Decyduje, czy zdarzenie KEY_TYPED ma zostać skonsumowane.<br><br>
	 * Metoda może zostać wywołana z komponentem źródłowym <b>null</b>.
	 * @param e - zdarzene
	 * @param source - komponent źródłowy
	 * @return true, jeżeli zdarzenie ma zostać skonsumowane.<br><br>
	 * Typowa implementacja:
	 * <pre>
	 * public boolean consumeTypedEvent(KeyEvent e, Component source)
	 * {
	 *    if (source instanceof JTextField ||
	 *        source instanceof JTextArea ||
	 *        source instanceof DateEdit)
	 *        return false;
	 *    return true;
	 * }
	 * </pre>
	 * Patrz: {@link TBaseKbdContext#processEvent}.
	 */
	public boolean consumeTypedEvent(KeyEvent e, Component source);

	/**
	 * Dołączenie akcji do klawiszy kontekstu klawiatury.
	 * @param keys - tablice definicji kodów klawiszy obsługiwanych przez akcję.
	 * Definicja klawisza zbieżna z już zarejestrowaną zastępuje dotychczasową akcję.
	 * @param action - definicja akcji, dołączana do kontekstu.
	 */	
	public void addAction(IKeyDefinition[] keys, IExternalAction action);	
}
