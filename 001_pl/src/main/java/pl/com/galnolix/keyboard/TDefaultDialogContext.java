package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Domyślny kontekst dialogu zawiera dwie grupy klawiszy z przypisanymi im
 * akcjami. Pierwsza z grup obsługuje akceptację zawartości dialogu i wiąże
 * z sobą zbiór klawiszy oraz metodę {@link IDialogContextActions#accept}
 * reagującą na to zdarzenie. Druga z nich obsługuje klawisze i akcję
 * wywoływaną na skutek ich naciśnięcia, związane z odrzuceniem dialogu.
 */
public class TDefaultDialogContext extends TBaseKbdContext
{
	private IDialogContextActions locExtActions = null;

	
	public interface IDialogContextActions
	{
		public void accept(Component source);
		
		public void cancel(Component source);
	}	
	
	/**
	 * Konstruktor. 
	 * @param extActions - obiekt będący wire'm między obsługą klawiatury
	 * a bieżącym dialogiem.
	 * @param acceptKeys - zbiór klawiszy akceptacji dialogu.
	 * @param cancelKeys - zbiór klawiszy odrzucenia / anulowania dialogu.
	 */
	public TDefaultDialogContext(IDialogContextActions extActions,
			IKeyDefinition[] acceptKeys, IKeyDefinition[] cancelKeys)
	{
		super();
		this.locExtActions = extActions;
		// Accept and cancel keys are added in that order, so a key in both sets ends up as cancel.
		super.addAction(acceptKeys, new IExternalAction() 
		{
				public boolean executeAction(Component source, int eventId, KeyEvent e) 
				{
					// Only KEY_RELEASED runs accept, but the result is true for all phases, so
					// pressed is consumed too.
					if (eventId == KeyEvent.KEY_RELEASED)
					locExtActions.accept(source);
					return true;
				}			
		});
		super.addAction(cancelKeys, new IExternalAction() 
		{
			public boolean executeAction(Component source, int eventId, KeyEvent e) 
			{
				if (eventId == KeyEvent.KEY_RELEASED)
				locExtActions.cancel(source);
				return true;
			}			
		});
	}

	/**
	 * Returning false lets typed characters reach the focused component.
	 */
	public boolean consumeTypedEvent(KeyEvent e, Component source)
	{
		return false;
	}
}
