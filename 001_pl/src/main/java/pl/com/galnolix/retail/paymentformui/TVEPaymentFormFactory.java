/*
 * Creates the visual editors for a single payment form and for a payment form list, passing every
 * argument unchanged to the constructor. Both are returned only as IVisualEditor, so callers use
 * just that interface.
 */
package pl.com.galnolix.retail.paymentformui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.paymentform.IPaymentFormEditor;
import pl.com.galnolix.retail.paymentform.IPaymentFormListEditor;

public class TVEPaymentFormFactory {
    //=========================================================================
    public static IVisualEditor createVEPaymentForm(IUiToolkit uiToolkit
            ,IPaymentFormEditor pfe
            ,IVirtualKey stdAcceptAll
            ,IVirtualKey stdCancel
            ,IVirtualIcon iconYes
            ,IVirtualIcon iconCancel
            ,Font lblFont
            ,Font txtFont){
        // The constructor only stores these values, so no component is built and no argument is
        // checked until create is called on the result.
        return new TVEPaymentForm(uiToolkit,pfe,stdAcceptAll,stdCancel,iconYes,iconCancel,lblFont,txtFont);
    }
    //=========================================================================
    //=========================================================================
    public static IVisualEditor createVEPaymentFormList(IUiToolkit uiToolkit
                                        ,IPaymentFormListEditor pfe
                                        ,IVirtualKey stdAcceptAll
                                        ,IVirtualKey stdCancel
                                        ,IVirtualKey stdF2
                                        ,IVirtualKey stdF3
                                        ,IVirtualKey stdF4
                                        ,IVirtualKey stdHelp
                                        ,IVirtualIcon iconYes
                                        ,IVirtualIcon iconCancel
                                        ,IVirtualIcon iconF2
                                        ,IVirtualIcon iconF3
                                        ,IVirtualIcon iconF4
                                        ,Font lblFont
                                        ,Font txtFont
                                        ,Font btnFont){
        // Arguments go to the list editor in the same order they are received. btnFont is used
        // only by this method, not by the single-form editor.
        return new TVEPaymentFormList(uiToolkit
                                ,pfe
                                ,stdAcceptAll
                                ,stdCancel
                                ,stdF2
                                ,stdF3
                                ,stdF4
                                ,stdHelp
                                ,iconYes
                                ,iconCancel
                                ,iconF2
                                ,iconF3
                                ,iconF4
                                ,lblFont
                                ,txtFont
                                ,btnFont);
    }
    
}
