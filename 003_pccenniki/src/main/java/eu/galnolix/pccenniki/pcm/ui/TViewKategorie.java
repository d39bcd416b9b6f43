/*
 * Lists TKategoria entities in a view module without row selection, using a category icon. By
 * default only the nazwa column is set up, sorted, with an item description and shown as a link.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.pcmdb.model.TKategoria;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewKategorie extends TAbstractViewModule{

  private static final long serialVersionUID = 2918075209676471034L;

  
  public TViewKategorie() {
    super(TKategoria.class);
    
    loadAppropriateColumnSettings();
    
    setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
    
    setDefaultIconAktywny(new ThemeResource ("img/Kat16.png"));    
  }
    
  
  @Override
  public String getWindowCaption() {
    return "Lista kategorii";
  }
  
  @Override
  public int getViewId() {
    return 28;
  }
   
  @Override
  public void loadDefaultColumnSettings() {
    
    TColumnParams p = setColumnParams("nazwa");
    p.setSorted(true);
    p.setItemDescription(true);
    p.setLink(true);
    
  }
  
}
