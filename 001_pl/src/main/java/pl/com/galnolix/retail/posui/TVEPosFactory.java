/*
 * Creates the list-editing dialogs for POS printers and POS groups and returns them as
 * IVisualEditor, so callers work through that interface only. Each method holds no state. It
 * forwards its arguments unchanged and in the same order to one editor constructor.
 */
package pl.com.galnolix.retail.posui;

import java.awt.Font;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.pos.IPosGroupListEditor;
import pl.com.galnolix.retail.pos.IPosListEditor;
import pl.com.galnolix.retail.pos.IPosPropertyDef;

/**
 * Static factory class for creating default visual editors 
 * for different PosPrinter manager.
 */
public class TVEPosFactory {

	/**
	 * Builds the full POS list dialog over an IPosListEditor. Keys are forwarded in the order
	 * AcceptAll, Cancel, UP, Down, New, Delete, Properties, Edit, Capture. All keys share one
	 * type, so only their position tells them apart.
	 */
	public static IVisualEditor createPosListEditorDialog( 
			IUiToolkit toolkit,
			IPosListEditor editor,
			IVirtualKey locStdAcceptAll, 
			IVirtualKey locStdCancel,
			IVirtualKey locStdUP,
			IVirtualKey locStdDown,
			IVirtualKey locStdNew,
			IVirtualKey locStdDelete,
			IVirtualKey locStdProperties,
			IVirtualKey locStdEdit,
			IVirtualKey locStdCapture,
			Font locFont, 
			IVirtualIcon locIconYes, 
			IVirtualIcon locIconCancel, 
			IVirtualIcon locIconUp, 
			IVirtualIcon locIconDown,
			IVirtualIcon locIconEdit,
			Font locLblFont, 
			Font locTxtFont ) {
		return new TVEPosPrinterListEditor( toolkit, editor, locStdAcceptAll, 
				locStdCancel, locStdUP, locStdDown, locStdNew, locStdDelete, locStdProperties, locStdEdit, 
				locStdCapture, locFont, locIconYes, locIconCancel, locIconUp, locIconDown, locIconEdit, locLblFont, locTxtFont );
	}
	
	/**
	 * This overload is built from an IPosPropertyDef instead of a list editor. It takes no Delete,
	 * Properties, Edit or Capture keys and no Up, Down or Edit icons.
	 */
	public static IVisualEditor createPosListEditorDialog( 
			IUiToolkit toolkit,
			IPosPropertyDef posPropertyDef,
			IVirtualKey locStdAcceptAll, 
			IVirtualKey locStdCancel,
			IVirtualKey locStdUP,
			IVirtualKey locStdDown,
			IVirtualKey locStdNew,
			Font locFont, 
			IVirtualIcon locIconYes, 
			IVirtualIcon locIconCancel, 
			Font locLblFont, 
			Font locTxtFont ) {
		return new TVEPosPrinterListEditor( toolkit, posPropertyDef, locStdAcceptAll, 
				locStdCancel, locStdUP, locStdDown, locStdNew, locFont, locIconYes, locIconCancel, locLblFont, locTxtFont );
	}
	
	/**
	 * Builds the group list dialog. Unlike the POS list overload, Edit comes before Delete here
	 * and there is no Properties key, so arguments must follow this signature's order.
	 */
	public static IVisualEditor createPosGroupListEditorDialog( 
			IUiToolkit toolkit,
			IPosGroupListEditor editor,
			IVirtualKey locStdAcceptAll, 
			IVirtualKey locStdCancel,
			IVirtualKey locStdUP,
			IVirtualKey locStdDown,
			IVirtualKey locStdNew,
			IVirtualKey locStdEdit,
			IVirtualKey locStdDelete,
			IVirtualKey locStdCapture,
			Font locFont, 
			IVirtualIcon locIconYes, 
			IVirtualIcon locIconCancel, 
			IVirtualIcon locIconUp, 
			IVirtualIcon locIconDown,
			IVirtualIcon locIconEdit,
			Font locLblFont, 
			Font locTxtFont ) 
	{
		return new TVEPosGroupListEditor( toolkit, editor, locStdAcceptAll,
				locStdCancel, locStdUP, locStdDown, locStdNew, locStdEdit, locStdDelete, 
				locStdCapture, locFont, locIconYes, locIconCancel, locIconUp, locIconDown, locIconEdit, locLblFont, locTxtFont );
	}

}
