/*
 * Horizontal bar with an HTML label and a combo for choosing a TNarzDostEditor.TCennikPozScope
 * value. The combo stores each constant's Short value, and getValue maps that value back to the
 * enum.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TSimpleUtil;

public class TCennikPozScopeOptions extends HorizontalLayout{

    private static final long serialVersionUID = 1L;
    
    private static final String AKCJA_CAPTION = "<b>&nbspZakres</b> (dotyczy pozycji cennika z włączoną blokadą dostawców):";
    
    private ComboBox akcjaCombo = TSimpleUtil.createFilledCombo(TNarzDostEditor.TCennikPozScope.values());
    
    public TCennikPozScopeOptions(TNarzDostEditor.TCennikPozScope value){
        
        // The Single scope is removed, so only the other scopes can be picked in this bar.
        akcjaCombo.removeItem(TNarzDostEditor.TCennikPozScope.Single.getValue());
        akcjaCombo.setValue(value.getValue());
        Label l = new Label(AKCJA_CAPTION , ContentMode.HTML);
        
        addComponents(l, akcjaCombo);
        setComponentAlignment(l, Alignment.BOTTOM_LEFT);
        setSpacing(true);
    }
    
    public void setValue(TNarzDostEditor.TCennikPozScope akcja){
        akcjaCombo.setValue(akcja.getValue());
    }
    
    public TNarzDostEditor.TCennikPozScope getValue(){
        return TEntity.getEnumValue(TNarzDostEditor.TCennikPozScope.values(), (Short) akcjaCombo.getValue());
    }    

    /**
     * Enables or disables only the combo and does not call super.setEnabled, so the layout's own
     * enabled state stays as it was.
     */
    @Override
    public void setEnabled(boolean enabled){
        akcjaCombo.setEnabled(enabled);
    }

}
