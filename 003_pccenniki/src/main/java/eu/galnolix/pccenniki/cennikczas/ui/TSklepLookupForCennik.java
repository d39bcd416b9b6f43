/*
 * Shows a multi-select lookup of shops that can still be attached to one price list. Only active
 * shops with no active TCennikSklep row for the given cennikId are listed, with ?1 bound to
 * cennikId. The lookup offers two toolbar actions and reloads its data as soon as its UI is built.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TSklepLookupForCennik extends TViewSklepy
{
	private static final long serialVersionUID = -2065644273705084378L;
	
	protected Object cennikId = null;	
	
	public TSklepLookupForCennik(Object cennikId)
	{
		super();
		this.cennikId = cennikId;		
		
		// sklep aktywny i którego nie ma jeszcze na cenniku
		addPrimaryFilter(TJPQLFilterFactory.and(
				TJPQLFilterFactory.equal(TSklep.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue()),
				TJPQLFilterFactory.notExists("select cs.sklep.kontrId from TCennikSklep cs where cs.sklep.kontrId = ???.kontrId and cs.aktywny = 1 and cs.cennik.cennikId = ?1", cennikId)
				));

		setToolbarVisible(true);
		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
	}
	
	protected void editItem()
	{
	}
	
	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr()
	{
		List<IActionDescriptor> itemA = new ArrayList<IActionDescriptor>();
		// Actions 1 and 2 are the ids that getActionId returns to the toolbar handler. The list is
		// rebuilt on each call.
		itemA.addAll(Arrays.asList( new IModule.IActionDescriptor[]
			{
					new TAbstractModule.TActionDescriptor(this, 1, "Powrót", "Zamknij okno", "img/cancel.png"),
					new TAbstractModule.TActionDescriptor(this, 2, "Akceptuj", "Akceptuj wybór i zamknij okno", "img/accept.png"),
			}));
		return itemA;
	}
	
	@Override
	public String getWindowCaption()
	{
		return "Przypisz cennik do wybranych sklepów";
	}
	
	@Override
	protected void doCreateUI()
	{
		super.doCreateUI();		
		// Refreshing right after building loads the filtered shop list before the lookup is first
		// shown.
		refreshUI();
	}
	
	@Override
	public void loadDefaultColumnSettings()
	{
		// The icon column is set up before the inherited defaults, and nazwa is changed after
		// them. The inherited settings therefore have to define a nazwa column, or the get below
		// returns null.
		TColumnParams p = setColumnParams("icon");
		p.setIconOnly(true);
		p.setWidth(16);
		p.setHeader("");
		
		super.loadDefaultColumnSettings();
		
		(getColumnsConfig().get("nazwa")).setLink(false);
	}
	
	@Override
	public int getViewId()
	{
		return 1;
	}
}
