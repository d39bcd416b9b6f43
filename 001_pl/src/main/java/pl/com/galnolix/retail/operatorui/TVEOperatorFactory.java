package pl.com.galnolix.retail.operatorui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.retail.operators.IOperatorListEditor;
import pl.com.galnolix.retail.operators.IOperatorLoginVerifier;
import pl.com.galnolix.retail.operators.IPropertyOperatorDef;

/**
 * Static entry points that hide the package-private dialog classes behind the IVisualEditor
 * interface.
 */
public class TVEOperatorFactory {
	public static IVisualEditor createLoginDialog(IUiToolkit aUiToolkit, IOperatorLoginVerifier verifier, ILoginDialogConfig aCfg){
		return new TLoginDialog(aUiToolkit, verifier, aCfg);
	}
	
	/**
	 * The returned dialog writes to aEditor only when the user confirms; Cancel leaves it
	 * unchanged.
	 */
	public static IVisualEditor createLoginChange(IUiToolkit aUiToolkit, IOperatorEditor aEditor, IVEOperatorListConfig aCfg){
		return new TVELoginChangeEditor(aUiToolkit, aEditor, aCfg);
	}
	
	/**
	 * Utworzenie edytora obiektu operatora przy pomocy GUI
	 * @param aEditor Wskaznik na obiekt edytujacy operatora
	 * @param aUiToolkit tookit GUI
	 * @param aCfg konfiguracja wygladu i wlasnosci komponentu
	 * @return edytor GUI obiektu operatora
	 **/
	public static IVisualEditor createOperatorEditor( IUiToolkit aUiToolkit, IOperatorEditor aEditor, IVEOperatorListConfig aCfg){
		return new TVEOperator(aUiToolkit, aEditor, aCfg);
	}

	public static IVisualEditor createOperatorList(IUiToolkit aUiToolkit, IOperatorListEditor aEditor, IVEOperatorListConfig aCfg){
		return new TVEOperatorList(aUiToolkit, aEditor, aCfg);
	}
	
	/**
	 * Builds the list from a property definition instead of a list editor; the other settings
	 * match the overload above.
	 */
	public static IVisualEditor createOperatorList(IUiToolkit aUiToolkit, IPropertyOperatorDef aPropertyDef, IVEOperatorListConfig aCfg) {
		return new TVEOperatorList(aUiToolkit, aPropertyDef, aCfg);
	}
}
