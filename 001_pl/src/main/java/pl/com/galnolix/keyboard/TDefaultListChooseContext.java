package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Grupa funkcji definiowana i obsługiwana przez kontekst listy wyboru.
 * Rozszerza klasę bazową o klawisze wyboru, wyjścia, edycji, dopisania
 * pozycji i usunięcia pozycji z tabeli.
 */
public class TDefaultListChooseContext extends TBaseKbdContext
{
    private IListChooseContextActions locExtActions = null;

	public interface IListChooseContextActions
	{
		public void choose(Component source);
		
		public void exit(Component source);
		
		public void edit(Component source);
		
		public void delete(Component source);
		
		public void add(Component source);
	}	
	
	/**
	 * Konstruktor. 
	 * @param extActions - obiekt będący wire'm między obsługą klawiatury
	 * a bieżącą tabelą / listą.<br>
	 * Patrz: {@link IListChooseContextActions}.
	 * @param chooseKeys - zbiór klawiszy wyboru elementu z listy.
	 * @param exitKeys - zbiór klawiszy opuszczenia tabeli (bez wyboru).
	 * @param editKeys - zbiór klawiszy właczenia trybu edycji.
	 * @param addKeys - zbiór klawiszy dopisania nowego elementu do tabeli.
	 * @param deleteKeys - zbiór klawiszy usunięcia istniejącego elementu 
	 * tabeli (albo więcej).
	 */
	public TDefaultListChooseContext(IListChooseContextActions extActions,		
			IKeyDefinition[] chooseKeys, IKeyDefinition[] exitKeys, IKeyDefinition[] editKeys,
			IKeyDefinition[] addKeys, IKeyDefinition[] deleteKeys)
	{
		super();
		this.locExtActions = extActions;
		// Keys are added in the order choose, exit, edit, add, delete; a key listed twice keeps
		// its last action.
		super.addAction(chooseKeys,
				new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// The action runs only on KEY_RELEASED, while true is returned for every
						// phase so each is consumed.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.choose(source);
						return true;
					}			
				});

		super.addAction(exitKeys,
				new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Exit also fires on release only, once per key press.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.exit(source);
						return true;
					}			
				});

		super.addAction(editKeys,
				new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Edit runs on release; the pressed event is still consumed without
						// running anything.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.edit(source);
						return true;
					}			
				});

		super.addAction(addKeys,
				new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Add runs on release; returning true stops the event from reaching the
						// component.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.add(source);
						return true;
					}			
				});
		
		super.addAction(deleteKeys,
				new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Delete runs on release only; true is returned for KEY_PRESSED as well.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.delete(source);
						return true;
					}			 
				});
	}

    /**
     * Returning false means typed characters are never consumed by this context.
     */
    public boolean consumeTypedEvent(KeyEvent e, Component source)
    {
    	return false;
    }
}
