/*
 * Horizontal bar with an HTML label and a combo offering every TDostawcaTabAction. The combo
 * stores each action's Short value, which getAkcja converts back to the enum.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.ui.TSimpleUtil;

public class TDostawcaTableOptions extends HorizontalLayout{

    private static final long serialVersionUID = 1L;
    
    private static final String AKCJA_CAPTION = "<b>&nbspAkcja do wykonania na tabeli dostawca: </b>";
    
    private ComboBox akcjaCombo = TSimpleUtil.createFilledCombo(TCennikPodstEnum.TDostawcaTabAction.values());
    
    public TDostawcaTableOptions(TCennikPodstEnum.TDostawcaTabAction akcja){
        
        // No option is removed here, and the constructor argument becomes the initial choice.
        akcjaCombo.setValue(akcja.getValue());
        Label l = new Label(AKCJA_CAPTION , ContentMode.HTML);
        
        addComponents(l, akcjaCombo);
        setComponentAlignment(l, Alignment.BOTTOM_LEFT);
        setSpacing(true);
    }
    
    public void setAkcja(TCennikPodstEnum.TDostawcaTabAction akcja){
        akcjaCombo.setValue(akcja.getValue());
    }
    
    public TCennikPodstEnum.TDostawcaTabAction getAkcja(){
        return TEntity.getEnumValue(TCennikPodstEnum.TDostawcaTabAction.values(), (Short) akcjaCombo.getValue());
    }    

    /**
     * Toggles only the combo and skips super.setEnabled, leaving the label and the layout
     * untouched.
     */
    @Override
    public void setEnabled(boolean enabled){
        akcjaCombo.setEnabled(enabled);
    }

}
