/*
 * Turns the generic selection window into a column picker. The constructor passes fixed captions
 * plus the keys and icons taken from a TDocumentListButton, then stacks the selection buttons
 * vertically, and the size hint fixes the window at 340 by 445 pixels.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Dimension;

import javax.swing.BoxLayout;

import pl.com.galnolix.appbasegui.config.TDocumentListButton;

public class TVEDocumentListSearchColumn extends TSelectionWindowEditor 
{
	public TVEDocumentListSearchColumn(final IUiToolkit ctx,
			final TDocumentListButton button, 
			final String[][] elements,
			final String[] preselectedElementIdentifiers) {
		super(ctx, elements, preselectedElementIdentifiers, 
				false, false, "Wybierz kolumny","Wybierz kolumny", 
				button.getListDeleteKey(),
				button.getOkKey(),
				button.getCancelKey(),
				button.getListInsertKey(),
				button.getAddIcon(),
				button.getClearIcon(),
				button.getYesIcon(),
				button.getCancelIcon(),
				true);
		
		selectionButtonsPanel.setLayout(new BoxLayout(selectionButtonsPanel, BoxLayout.Y_AXIS));
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return new Dimension(340, 445);
	}
}
