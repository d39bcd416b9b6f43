/*
 * Builds a master-detail screen split 50/50. The upper half shows the view passed to the
 * constructor in multi-select mode. The lower half shows a header above a TViewCennikTowaryPozExt
 * grid of TCennikPodstPozExt rows. A selection listener on the upper view turns its selection into
 * a towId filter on the lower grid and refreshes that grid. Both views are built in doCreateUI,
 * which has to run before refreshUI can be called.
 */
package eu.galnolix.pccenniki.cennikczas.ui;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.VerticalSplitPanel;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TCennikTowarPK;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.THtmlInfo;

import java.util.List;
import java.util.Set;

// *******************************************
// Podział ekranu na 50 na 50
// Górny wiersz z predefiniowanym tekstem: "DANE DLA SKLEPÓW"
// *******************************************
public class TItemCennikTowaryPozExt extends TAbstractItemModule
{
	private static final long serialVersionUID = 1L;

	/**
	 * Upper view. The no-argument constructor leaves it null, so it has to be set before
	 * doCreateUI or refreshUI run.
	 */
	protected TViewCennikTowary towary;
	protected THtmlInfo titleInfoForTowaryPodglad;
	protected TViewCennikTowaryPozExt towaryPodglad;
	private String title = "<b>DANE DLA SKLEPÓW</b>";

	public TItemCennikTowaryPozExt()
	{
		this(null);
	}

	public TItemCennikTowaryPozExt(TViewCennikTowary _towary)
	{
		super(null, null);

		towary = _towary;
	}

	@Override
	public void refreshUI()
	{
		towary.refreshUI();
		towaryPodglad.refreshUI();
	}

	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr()
	{
		return towary.getOwnToolbarActionDescr();
	}

	@Override
	protected void doCreateUI()
	{
		titleInfoForTowaryPodglad = new THtmlInfo();
		titleInfoForTowaryPodglad.showHtml(title);
		titleInfoForTowaryPodglad.addStyleName("pcm-item-header");
		titleInfoForTowaryPodglad.setHeight(100, Sizeable.Unit.PIXELS);

		towaryPodglad = new TViewCennikTowaryPozExt(this, TCennikPodstPozExt.class);
		setSizeFull();
		towaryPodglad.setSizeFull();

		Panel panel = new Panel();

		VerticalLayout vl = new VerticalLayout(titleInfoForTowaryPodglad, towaryPodglad);
		vl.setSizeFull();
		// The layout's height is split between the two slots in a 1:11 ratio, so the grid's slot
		// gets eleven twelfths of it.
		vl.setExpandRatio(titleInfoForTowaryPodglad, 1.0f);
		vl.setExpandRatio(towaryPodglad, 11.0f);

		panel.setContent(vl);
		panel.setSizeUndefined();

		towary.setSizeFull();
		towary.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
		towary.addSelectionChangeListener(new TTowarySelectionChangeListener());

		VerticalSplitPanel modulePanel = new VerticalSplitPanel();
		modulePanel.setSizeFull();
		modulePanel.setSplitPosition(50, Unit.PERCENTAGE);

		modulePanel.setFirstComponent(towary);
		modulePanel.setSecondComponent(vl);

		addComponent(modulePanel);
		setExpandRatio(modulePanel, 1.0f);

		// The grid is built before the upper view. The selection listener is already registered,
		// so any selection event raised while the upper view builds finds the grid ready.
		towaryPodglad.createUI();
		towary.createUI();
	}

	private class TTowarySelectionChangeListener implements IViewModule.IViewModuleSelectionChangeListener
	{
		public void selectionChange(IViewModule module)
		{
			IJPQLFilter filterTowar = null;
			@SuppressWarnings("unchecked")
			Set<Object> ids = (Set<Object>) module.getSelectedIds();
			// Example: one selected row with towId 42 gives the filter primaryKey.towId = 42. Zero
			// rows or two rows fall into this branch and get towId -1.
			if (ids.size() != 1)
			{
				// brak lub wiele zaznaczonych: filtr, który nie zwraca żadnej pozycji
				filterTowar = TJPQLFilterFactory.equal(TCennikPodstPozExt.class, "primaryKey.towId", -1);
			}
			else
			{

				// With exactly one id, that id is cast to TCennikTowarPK. A null key leaves
				// filterTowar null.
				TCennikTowarPK primaryKey = (TCennikTowarPK) ids.toArray()[0];
				if (ids.size() > 0 && primaryKey != null)
					filterTowar = TJPQLFilterFactory.equal(TCennikPodstPozExt.class, "primaryKey.towId", primaryKey.getTowId());
			}
			towaryPodglad.setPrimaryFilter(filterTowar);
			towaryPodglad.refreshUI();
		}
	}
}
