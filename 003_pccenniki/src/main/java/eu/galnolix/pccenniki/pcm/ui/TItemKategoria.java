/*
 * Item module for one TKategoria record, with a form that shows only nazwa and one navigator
 * action of its own. Choosing NA_TOWARY embeds a TViewTowary filtered to TTowar rows whose
 * kategoria.katId equals this item's entity id. Any other action id goes to the superclass's
 * runNavigatorAction.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TKategoria;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.ui.TAbstractItemModule;

import java.util.Arrays;

public class TItemKategoria extends TAbstractItemModule{
	private static final long serialVersionUID = 7930108134333733668L;

	protected static final int NA_TOWARY = 11;
	
	private static final String  CAP_TOWARY ="Towary";	
	
	public TItemKategoria(Object entityId){
		super(TKategoria.class, entityId);
		navActionDescr = createNavigatorActionDescr();
	}
	
	public TItemKategoria(){
		super(TKategoria.class);
		navActionDescr = createNavigatorActionDescr();
	}
	
	protected void doRunNavigatorAction(IActionDescriptor actionDescr) {
		switch ((Integer) actionDescr.getActionId()) {
		case NA_TOWARY:
			TViewTowary towaryView = new TViewTowary();
			// Set as the primary filter so that the embedded view lists only rows that point at
			// this category through the nested path kategoria.katId.
			IJPQLFilter filter = TJPQLFilterFactory.equal(TTowar.class, "kategoria.katId", item.getEntityId());
			towaryView.setPrimaryFilter(filter);
			embedModule(towaryView,actionDescr,CAP_TOWARY);
			break;
	
		default:
			
			super.runNavigatorAction(actionDescr);
			break;
		}
	}
	
	protected void createForms(){
		addFieldGroupToTab("Dane ogólne", item, Arrays.asList("nazwa"),"",true);
	}
	
	@Override
	public String getWindowCaption() {
		// A new item gets a fixed caption; an existing one uses the superclass caption.
		return isNewItem() ? "Nowa kategoria" : super.getWindowCaption();
	}

}
