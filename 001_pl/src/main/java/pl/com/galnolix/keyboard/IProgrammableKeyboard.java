package pl.com.galnolix.keyboard;

import java.awt.KeyEventDispatcher;

/**
 * Klawiatura przekazuje zdarzenia do bieżącego kontekstu.<br><br>
 * Akcja realizowana przez klawiaturę decyduje, czy zdarzenie zostanie zakceptowane.
 */
public interface IProgrammableKeyboard extends KeyEventDispatcher
{
    /**
     * Reset bieżącego kontekstu klawiatury (ustawienie kontekstu null).
     */
    public void clearContext();
    
	/**
	 * Ustawienie bieżącego kontekstu klawiatury.
	 * @param context - kontekst klawiatury.
	 * context = null oznacza brak zapisanego kontekstu.
	 */
	public void setContext(IKeyboardContext context);
}
