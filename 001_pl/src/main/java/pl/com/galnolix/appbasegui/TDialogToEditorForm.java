/*
 * Adapts a Swing JDialog to IEditorForm by passing setModal, setVisible and dispose directly to
 * the dialog given to the constructor.
 */
package pl.com.galnolix.appbasegui;

import javax.swing.JDialog;

class TDialogToEditorForm implements IEditorForm {
	JDialog edDlg = null;

	public TDialogToEditorForm(JDialog aEdDlg) {
		super();

		edDlg = aEdDlg;
	}

	@Override
	public void setModal(boolean modal) {
		edDlg.setModal(modal);
	}

	@Override
	public void setVisible(boolean visible) {
		edDlg.setVisible(visible);
	}

	@Override
	public void dispose() {
		edDlg.dispose();
	}
}
