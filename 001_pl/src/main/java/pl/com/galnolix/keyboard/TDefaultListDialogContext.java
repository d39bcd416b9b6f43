package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Grupa funkcji definiowana i obsługiwana przez kontekst listy w skojarzonym dialogu,
 * rozszerza klasę bazową o klawisze edycji, dopisania pozycji i usunięcia pozycji z tabeli.
 */
public class TDefaultListDialogContext extends TBaseKbdContext
{
    private IListDialogContextActions locExtActions = null;

	public interface IListDialogContextActions
	{
		public void accept(Component source);
		
		public void cancel(Component source);
		
		public void edit(Component source);
		
		public void delete(Component source);
		
		public void add(Component source);
	}	
	
	/**
	 * Konstruktor. 
	 * @param extActions - obiekt będący wire'm między obsługą klawiatury
	 * a bieżącym dialogiem, który wsparty jest przez tabelę / listę.<br>
	 * Patrz: {@link IListDialogContextActions}.
	 * @param acceptKeys - zbiór klawiszy akceptacji dialogu.
	 * @param cancelKeys - zbiór klawiszy odrzucenia / anulowania dialogu.
	 * @param editKeys - zbiór klawiszy właczenia trybu edycji.
	 * @param addKeys - zbiór klawiszy dopisania nowego elementu do tabeli.
	 * @param deleteKeys - zbiór klawiszy usunięcia istniejącego elementu 
	 * tabeli (albo więcej).
	 */
	public TDefaultListDialogContext(IListDialogContextActions extActions,
			IKeyDefinition[] acceptKeys, IKeyDefinition[] cancelKeys, IKeyDefinition[] editKeys,
			IKeyDefinition[] addKeys, IKeyDefinition[] deleteKeys)
	{
		super();
		this.locExtActions = extActions;
		// Keys are added in the order accept, cancel, edit, add, delete; for a key in two sets the
		// later action wins.
		super.addAction(acceptKeys, new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Accept runs only on KEY_RELEASED, but every phase is reported as
						// handled.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.accept(source);
						return true;
					}			
				});
		super.addAction(cancelKeys, new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Cancel runs on release; the pressed event is consumed without running
						// anything.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.cancel(source);
						return true;
					}			
				});

		super.addAction(editKeys,
				new IExternalAction() 
				{
					public boolean executeAction(Component source, int eventId, KeyEvent e) 
					{
						// Edit runs on release only; returning true consumes each phase of the
						// key.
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
						// Add fires once per press, on release, and every phase is consumed.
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
						// Delete runs on release; KEY_PRESSED is consumed as well, without running
						// the action.
						if (eventId == KeyEvent.KEY_RELEASED)
						locExtActions.delete(source);
						return true;
					}			 
				});
	}

    /**
     * Typed characters are never consumed, so text input in the dialog keeps working.
     */
    public boolean consumeTypedEvent(KeyEvent e, Component source)
    {
    	return false;
    }
}
