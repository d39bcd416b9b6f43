package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Akcja zdefiniowana przez użytkownika sterownika klawiatury.<br><br>
 * Akcje tego typu można dołączyć do klawiatury za pomocą
 * {@link IKeyboardContext#addAction}.
 */
public interface IExternalAction
{
	/**
	 * Wykonanie akcji.
	 * @param source - komponent generujący zdarzenie, obsługiwane przez kontekst.
	 * @param eventId - identyfikator zdarzenia, obsługiwanego przez kontekst.<br>
	 * Patrz: {@link KeyEvent}.
	 * @param e - zdarzenie. 
	 * @return jeżeli zwrócona wartość jest false to program przechodzi dalej i
	 * wykonuje akcje domyślną.
	 */
	public boolean executeAction(Component source, int eventId, KeyEvent e);
}
