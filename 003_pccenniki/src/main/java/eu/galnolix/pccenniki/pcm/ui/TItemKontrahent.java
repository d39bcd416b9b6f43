/*
 * Item module for one TKontrahent record, with one general form of five fields and a back action
 * on the toolbar. The nazwa field is widened after the field group is added, because getField
 * looks it up by the tab caption and the property name. The window caption is the record's nazwa,
 * or empty for a new item.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractItemModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TItemKontrahent extends TAbstractItemModule
{
   private static final long serialVersionUID = 643045903649245151L;



   /**
    * Konstruktor dla nowej encji.
    */
   public TItemKontrahent()
   {
      super(TKontrahent.class);
      navActionDescr = createNavigatorActionDescr();
   }



   /**
    * Konstruktor dla istniejacej encji.
    */
   public TItemKontrahent(Object entityId)
   {
      super(TKontrahent.class, entityId);
      navActionDescr = createNavigatorActionDescr();
   }
   
 
   
   protected void createForms()
   {
	   
      addFieldGroupToTab("Dane ogólne", item, Arrays.asList("nazwa",
            "miasto", "nip", "skrot", "kod"), "", true);
      
      // Must follow addFieldGroupToTab, because the field is looked up under the same tab caption
      // "Dane ogólne".
      getField("Dane ogólne", "nazwa").setWidth("500px");
      
   }



   @Override
   public String getWindowCaption()
   {
	   // A new item is not read for a name and gets an empty caption.
	   if(isNewItem())
		   return "";
	   
      return ((TKontrahent)item.getEntity()).getNazwa();
   }



   public List<IModule.IActionDescriptor> getOwnToolbarActionDescr()
   {
      List<IModule.IActionDescriptor> items = new ArrayList<IModule.IActionDescriptor>();
      // Action id 1 with the cancel icon, as in TItemAsort.
      items.add(new TActionDescriptor(this, 1, "Powrót",
            "Powrót do poprzedniego modułu", "img/cancel.png"));
      return items;
   }
}
