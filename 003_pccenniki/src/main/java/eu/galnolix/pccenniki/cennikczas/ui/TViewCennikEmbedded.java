/*
 * Lists TCennik price lists inside a parent item module, with no selection. When built with a
 * parent, the toolbar is hidden. The parent's exact class picks the filter. A TItemTowar parent
 * keeps the ids that parent reports, and a TItemSklep parent keeps the lists linked to that shop
 * through TCennikSklep. A shop parent also gets one action, which opens a TCennikLookupForSklep in
 * a sub-window and refreshes this list once that lookup is detached.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.server.ClientConnector;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.pcm.ui.TItemSklep;
import eu.galnolix.pccenniki.pcm.ui.TItemTowar;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TViewCennikEmbedded extends TAbstractViewModule
{	
	private static final long serialVersionUID = 3361558771580754369L;
	
	private static final int TA_ADD_SHOP = 1;
	
	/**
	 * Id handed to the lookup in showList. Only the two-argument constructor sets it.
	 */
	private Object objectId;
	
	public TViewCennikEmbedded()
	{
		super(TCennik.class);		
		basicInit();
	}

	public TViewCennikEmbedded(IItemModule parent, Object objectId)
	{
		super(TCennik.class);		
		this.objectId = objectId;
		setParentModule(parent);
		basicInit();
		
		// This runs after setParentModule because the filter is read from the parent.
		refreshPrimaryFilterFromParent();		
		
		setToolbarVisible(false);
	}
	
	public void refreshPrimaryFilterFromParent()
	{
		if (getParentModule() == null)
			return;
		
		// getClass().equals matches the class exactly, so a subclass of either parent type gets no
		// filter here.
		if (getParentModule().getClass().equals(TItemTowar.class))
		{
			TItemTowar towar = (TItemTowar) getParentModule();
			Collection<Object> ids = towar.getCennikIds();
									
			// brak cenników: filtr, który nie zwraca żadnej pozycji
			if (ids == null || ids.size() == 0)
			{
				ids = new ArrayList<Object>();
				// Example: getCennikIds returning [3, 7] gives cennikId in (3, 7), while null or
				// empty gives cennikId in (-1).
				ids.add(-1);
			}
			setPrimaryFilter(TJPQLFilterFactory.in(TCennik.class, "cennikId", ids));
		}
		else if (getParentModule().getClass().equals(TItemSklep.class))
		{
			TSklep sklep = (TSklep) ((TItemSklep) getParentModule()).getEntityItem().getEntity();
						
			// The shop's kontrId is written into the JPQL text as a literal, so the filter
			// reflects the shop loaded at the time this runs.
			String jpql = "select cs.sklep.kontrId from TCennikSklep cs where cs.cennik.cennikId = ???.cennikId and cs.sklep.kontrId = " + sklep.getKontrId();
			setPrimaryFilter(TJPQLFilterFactory.exists(jpql));
		}
	}
	
	protected void basicInit()
	{					
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
		loadAppropriateColumnSettings();
		
		setDefaultIconAktywny(new ThemeResource("img/cennik16.png"));
		
		setItemModuleClazz(TItemCennik.class);
	}

	public List<IModule.IActionDescriptor> getEmbeddableToolbarActionDescr()
	{
		ArrayList<IActionDescriptor> items = new ArrayList<IModule.IActionDescriptor>();
		// getParentModule() is called without a null check, so a parent is required. Only a
		// TItemSklep parent gets the TA_ADD_SHOP action.
		if (getParentModule().getClass().equals(TItemSklep.class))
			items.add(new TAbstractModule.TActionDescriptor(this, TA_ADD_SHOP, "Przypisz do cennika", "Wyświetl liste cenników czasowych", "img/add.png"));
		
		return items;
	}
	
	@Override
	protected void doRunToolbarAction(IModule.IActionDescriptor action)
	{
		// The id is cast to int to match the case labels. Any other id goes to the inherited
		// handler.
		switch ((int) action.getActionId())
		{
			case TA_ADD_SHOP:
				showList();
				break;
			default:
				super.doRunToolbarAction(action);
		}
	}
	
	public int getViewId()
	{
		return 5;
	}

	private void showList()
	{
		TCennikLookupForSklep lookupList = new TCennikLookupForSklep(objectId);
		lookupList.createUI();
				
		// When the lookup is detached from the UI, this list is refreshed so that newly linked
		// price lists show up.
		lookupList.addDetachListener(new ClientConnector.DetachListener()
		{
			private static final long serialVersionUID = 1L;
			
			public void detach(ClientConnector.DetachEvent event)
			{
				TViewCennikEmbedded.this.refreshUI();
			}
		});
		
		getApp().showInSubWindow(lookupList);
	}
	
	@Override
	protected void doCreateUI()
	{
		super.doCreateUI();
		refreshUI();
	}
	
	public void loadDefaultColumnSettings()
	{
		TColumnParams p = setColumnParams("numer");
		p.setSorted(true);
		p.setItemDescription(true);
		p.setLink(true);
		
		setColumnParams("nazwa");
		setColumnParams("statusAsEnum");
		setColumnParams("typAsEnum");
		setColumnParams("waluta.kod");
		
		setColumnParams("dataPoczCenySp");
		setColumnParams("dataKoncCenySp");
		setColumnParams("dataPoczCenaZak");
		setColumnParams("dataKoncCenaZak");			
	}
}
