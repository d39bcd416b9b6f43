/*
 * Lists the shops returned by TCennikTools.getSklepyBezCennika, read-only and without a toolbar.
 * The id list is fetched once in the constructor and fixed into the primary filter, so the set of
 * shops shown reflects the database state when the view was built. doCreateUI refreshes once the
 * UI exists.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.cennikczas.data.TCennikTools;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TViewSklepyBezCennika extends TAbstractViewModule
{
	private static final long serialVersionUID = 5670382572730913396L;

	public TViewSklepyBezCennika() {
		super (TSklep.class);
		loadAppropriateColumnSettings();		
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
		setDefaultIconAktywny(new ThemeResource("img/sklep16.png"));
		setToolbarVisible(false);
		List<Object> sklepIds = TCennikTools.getSklepyBezCennika(getApp().getDb());
		IJPQLFilter filter = null;
		// An IN over an empty list is not valid JPQL, so an empty result becomes kontrId = -1,
		// which is meant to match no shop.
		if (sklepIds.size() == 0) {
			filter = TJPQLFilterFactory.equal(TSklep.class, "kontrId", -1);							
		} else {
			filter = TJPQLFilterFactory.in(TSklep.class, "kontrId", sklepIds);				
		} 
		setPrimaryFilter(filter);
		setItemModuleClazz(TItemSklep.class);
	}

	@Override
	public String getWindowCaption() {
		return "Lista sklepów";
	}

	@Override
	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
		return new ArrayList<IModule.IActionDescriptor>();
	}

	@Override
	public int getViewId() {
		return 31;
	}
	
	@Override
	public void loadDefaultColumnSettings()
	{
		TColumnParams p = setColumnParams("nazwa");
		p.setSorted(true);
		p.setItemDescription(true);
		p.setLink(true);
		setColumnParams("skrot");
		setColumnParams("ulica");
		setColumnParams("miasto");
		setColumnParams("nrSklepu");
		setColumnParams("nrSeryjny");
	}
	
	@Override
	protected void doCreateUI()
	{
		// refreshUI runs only after the parent has built the components, so the filtered rows have
		// somewhere to load.
		super.doCreateUI();
		refreshUI();
	}

}
