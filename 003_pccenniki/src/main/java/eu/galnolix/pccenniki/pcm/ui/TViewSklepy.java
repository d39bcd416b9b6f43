/*
 * Shows a read-only table of TSklep shops, by default limited to the shops the logged-in user has
 * a TCentralaUprSklep entry for with typ other than 0. The constructor sets the column set, the
 * active-flag filter, the icons, the grouping side panel and the primary filter. It also reads the
 * export-delay parameter that getItemIcon later uses to mark active shops. The group panel class
 * depends on isCentrala, both in the constructor and in doCreateVerticalFilterPanel.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.views.TVerticalGrupySklepowFilter;
import eu.galnolix.ui.views.TVerticalGrupySklepowFilterPCM7;

import java.util.ArrayList;
import java.util.List;

public class TViewSklepy extends TAbstractSelectorViewModule
{
	private static final long serialVersionUID = -5268765086717529702L;

	public static final String SKLEPY = "Sklepy";
	private static final Resource niezgodnoscIcon =  new ThemeResource("img/sklep16_rozb.png");
	private static final Resource brakEksportuIcon =  new ThemeResource("img/sklep16Del2.png");
	/**
	 * Export delay read once in the constructor and passed to TCennikPodstTools.isBrakEksportu on
	 * every icon lookup.
	 */
	private int opoznienieEksportu;
	
	public TViewSklepy() {
		super (TSklep.class);
		loadAppropriateColumnSettings();		
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
		setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
		setDefaultIconAktywny((Resource) new ThemeResource("img/sklep16.png"));
		setDefaultIconNieaktywny((Resource) new ThemeResource("img/sklep16Del.png"));
		setToolbarVisible(true);
		// A panel is built here only to ask whether any groups exist, and the side panel is shown
		// only when they do; the class chosen must stay in step with doCreateVerticalFilterPanel.
		if ( getApp().isCentrala ()) {
			setVerticalFilterPanelVisible(new TVerticalGrupySklepowFilter(this).containsGroups());			
		} else {
			setVerticalFilterPanelVisible(new TVerticalGrupySklepowFilterPCM7(this).containsGroups());
		}
		setPrimaryFilter(getDefaultPrimaryFilter());
		setItemModuleClazz(TItemSklep.class);
		setHelpId(THelpTopics.SKLEPY);
		// The stored parameter goes through TObjectUtil.isNull with "120" as its second argument
		// and is then parsed by Integer.valueOf, so a non-numeric stored value throws
		// NumberFormatException and the view cannot be built.
		opoznienieEksportu = Integer.valueOf(TObjectUtil.isNull(TParamUtil
				.readValue(getDataContainer().getJPADatabase(), TParamUtil.TParamEnum.cennikMinOkresOpoznienia), "120"));
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter()
	{
		 // The subquery is correlated to the shop's kontrId, and the current user's id is bound to
		 // ?1.
		 return  TJPQLFilterFactory.exists("select u.centralaUprSklepPK.sklepId from TCentralaUprSklep u where u.centralaUprSklepPK.sklepId = ???.kontrId and u.centralaUprSklepPK.uzId = ?1 and u.typ <> 0", new Object[]{getApp().getUserInfo().getUserId()});
	}
	
	/**
	 * Only shops that get the default active icon are refined. A missing export takes priority
	 * over a mismatch, so a shop with both shows brakEksportuIcon. Inactive shops keep the
	 * superclass icon.
	 */
	@Override
	protected Resource getItemIcon(Object ItemId) {
		Resource aux = super.getItemIcon(ItemId);
		if (aux.equals(getDefaultIconAktywny())) {
			TSklep sklep = (TSklep) getDataContainer().getItemForThisEntity(ItemId).getEntity();
			if(TCennikPodstTools.isBrakEksportu(opoznienieEksportu, sklep)) {
				return brakEksportuIcon;
			} else {
				if (sklep.getNiezgodnoscAsBoolean() == TEntity.TBoolean.TAK) {
					return niezgodnoscIcon;				
				}
			}
		}
		return aux;
	}
	
	protected TAbstractViewModule.TVerticalFilterPanel doCreateVerticalFilterPanel() {
		if ( getApp().isCentrala ()) {
			return new TVerticalGrupySklepowFilter(this);			
		} else {
			return new TVerticalGrupySklepowFilterPCM7(this);
		}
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
		return 30;
	}

	
	@Override
	protected boolean isPropertyEditable(Object itemId, Object propertyId)
	{
		return false;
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
		
		p = setColumnParams("aktywnyAsBoolean");
		p.setFilterLabel("Aktywny");
		p = setColumnParams("kontrId");
		setColumnParams("niezgodnoscAsBoolean");
		// The last-export date column starts collapsed and gets its own header, tooltip and filter
		// label.
		setColumnParams("potwEksport")
			.setCollapsed(true)
			.setTooltip("Data ostatniego potwierdzonego eksportu danych do sklepu")
			.setHeader("Ost. eksport")
			.setFilterLabel("Ost. eksport");
	}

	@Override
	public String getName() {
		return SKLEPY;
	}
	
	public String getAllAfectedName() {
		return "wszystkie";
	}
}
