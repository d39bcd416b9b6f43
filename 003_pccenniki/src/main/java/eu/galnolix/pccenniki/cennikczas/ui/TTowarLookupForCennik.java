/*
 * Shows a multi-select lookup of goods that can still be added to one price list. Only active
 * goods with no active TCennikTowar row for the given cennikId are listed. An icon provider built
 * from the same cennikId supplies the row icons. The view reloads its data as soon as its UI is
 * built.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.data.TIsAsortInCennik;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTowarLookupForCennik extends TViewTowary
{
	private static final long serialVersionUID = 7542759463638983305L;
	
	protected Object cennikId = null;
	
	public TTowarLookupForCennik(Object cennikId)
	{
        super();
        this.cennikId = cennikId;
                
        // towar aktywny i którego nie ma jeszcze na cenniku
        addPrimaryFilter(TJPQLFilterFactory.and(
        		TJPQLFilterFactory.equal(TTowar.class, "aktywnyAsBoolean", TEntity.TBoolean.TAK.getValue()),
				TJPQLFilterFactory.notExists(
						"select ct.cennikTowarPK.towId from TCennikTowar ct where ct.cennikTowarPK.towId = ???.towId and ct.aktywny = 1 and ct.cennikTowarPK.cennikId = ?1", cennikId)));
        
        setToolbarVisible(true);
        
        // The icon provider gets the same cennikId as the filter above, so icons and filtering
        // refer to one price list.
        setAsortIconProvider(new TIsAsortInCennik(getDb(), cennikId, null, false));
        
        setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
    }
	
	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr()
	{
		List<IActionDescriptor> itemA = new ArrayList<IActionDescriptor>();
		// Ids 1 and 2 match those in the shop lookup, so both lookups use the same action
		// numbering.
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
		return "Dodaj do cennika pozycje dla wybranych towarów";
	}
	
	@Override
	public int getViewId()
	{
		return 2;
	}
	
	@Override
	protected void doCreateUI()
	{
		super.doCreateUI();		
		refreshUI();
	}
	
	@Override
	public void loadDefaultColumnSettings()
	{
		// Same column rules as the shop lookup: the icon column is set first, then the inherited
		// defaults, which must include nazwa for the last line to work.
		TColumnParams p = setColumnParams("icon");
		p.setIconOnly(true);
		p.setWidth(16);
		p.setHeader("");
		
		super.loadDefaultColumnSettings();
		
		(getColumnsConfig().get("nazwa")).setLink(false);
	}
}
