/*
 * Builds the white, blue-bordered panel for the warranty-selection step of a workflow: a 140x90
 * button, a caption, a value label and a status icon laid out in one GridBag row. Pressing the
 * button calls doActionGwarancja on the action and passes an inner adapter, which lets the action
 * show a list in a modal dialog and get back the chosen row. When that call returns, the panel
 * reads the action's output warranty, shows its name and surcharge, switches the status icon from
 * wait to done and validates the container. The constructor only stores its inputs, and create
 * must run before the button is pressed, because the listener writes into labels that create
 * builds.
 */
package pl.com.galnolix.crm.workflow.gwarancje;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.crm.workflow.base.IWorkflowActionUi;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Komponent graficzny interfejsu wyboru gwarancji dla czynności kreatora - {@link IWorkflowActionGwarancja}
 * 
 * @see IWorkflowActionGwarancja.IWorkflowActionGwarancjaDS
 * @see IWorkflowActionGwarancja
 * 
 */
public class TWorkflowActionGwarancjaUi implements IWorkflowActionUi {

	/**
	 * Extra row height and scroll bar size, passed unchanged to every list dialog that
	 * selectFromList opens.
	 */
	private int locAddRowHeight = 0;
	private int locAddScrollBarSize = 0;

	/**
	 * Shows the wait icon from creation and the done icon once a selection has been displayed.
	 */
	private JLabel locStatusLbl = null;
	private JLabel locLblGwarancja = null;
	/**
	 * Empty until a selection succeeds, then holds the warranty name and surcharge, for example
	 * "name, dopłata: 12.50".
	 */
	private JLabel locGwarancja = null;

	private Font locBtnFont = null;
	private Font locLblFont = null;

	private TIconedKeyButton locGwarancjaBtn = null;

	private IUiToolkit locUiToolkit = null;

	private IVirtualIcon locGwarancjaIcon = null;
	private IVirtualIcon locDoneIcon = null;
	private IVirtualIcon locWaitIcon = null;

	/**
	 * Performs the selection and keeps its result; the button listener reads getOutputGwarancja
	 * only after doActionGwarancja has returned.
	 */
	private IWorkflowActionGwarancja locAction = null;

	/**
	 * Container passed to create; validate is called on it after the labels change so it re-lays
	 * out the new text.
	 */
	private IWorkflowActionUiContainer locCont = null;

	/**
	 * OK and Cancel key/icon pairs, handed to each list dialog built in selectFromList.
	 */
	private IVirtualKey locKeyOk;
	private IVirtualIcon locIconOk;
	private IVirtualKey locKeyCancel;
	private IVirtualIcon locIconCancel;

	/**
	 * Implementacja interfejsu {@link IWorkflowActionGwarancja.IWorkflowActionGwarancjaUi}
	 * dla potrzeb akcji gwarancja
	 */
	private class TLocActionUi implements IWorkflowActionGwarancja.IWorkflowActionGwarancjaUi {

		/**
		 * Shows the list described by vesParDS in a modal dialog and waits until it closes;
		 * returns the selected row index if the dialog was accepted, otherwise -1, for example
		 * when the user cancels.
		 */
		@Override
		public int selectFromList(TVEList.IVEListDS vesParDS) {
			TVEList ves = new TVEList(vesParDS, locUiToolkit, locKeyOk, locIconOk, locKeyCancel,
					locIconCancel, locLblFont, "", locAddRowHeight, locAddScrollBarSize, false);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ves, true);
			if (ves.getIsAccepted()) {
				return ves.getSelectedRow();
			}
			return -1;
		}

	}

	@Override
	public JPanel create(IWorkflowActionUiContainer cont) throws Exception {

		locCont = cont;
		final JPanel result = new JPanel(new GridBagLayout());

		// Column 0, row 0, with weightx 0, so the button keeps its size and does not take spare
		// width.
		GridBagConstraints cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1,
				GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 0, 0, 1, 1);

		locGwarancjaBtn = locUiToolkit.createIconedKeyButtonWithScale(locGwarancjaIcon,
				TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
		locGwarancjaBtn.setFont(locBtnFont);
		locGwarancjaBtn.setPreferredSize(new Dimension(140, 90));
		locGwarancjaBtn.setMinimumSize(new Dimension(140, 90));
		locGwarancjaBtn.setText("Wybierz taryfę");

		locGwarancjaBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// An exception anywhere in this block leaves the value label and the wait icon as
				// they were.
				try {
					// wykonaj akcję
					locAction.doActionGwarancja(new TLocActionUi());
					// Read after the action returns; if it is null, the next statement throws and
					// the catch below skips the form update.
					IWorkflowActionGwarancja.IWorkflowActionGwarancjaDS.IGwarancja gwarancja = locAction.getOutputGwarancja();

					// ustaw wartości w formatce
					locGwarancja.setText(gwarancja.getNazwaGwarancji() + ", dopłata: "
							+ gwarancja.getKwotaDoplaty().toStringFormatted("0.00"));

					locStatusLbl.setIcon(locDoneIcon.getIcon(100, false));

					// Needed so the container lays out again after the value label's text has
					// grown.
					locCont.validate();
				} catch (Exception ex) {
				}
			}
		});

		result.add(locGwarancjaBtn, cs);

		// Etykieta: Gwarancja
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10,
				10, 10, 10), 1, 0, 1, 1);
		locLblGwarancja = new JLabel("Gwarancja:");
		locLblGwarancja.setFont(locLblFont);
		result.add(locLblGwarancja, cs);

		// Wartość: Gwarancja
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(10,
				10, 10, 10), 2, 0, 1, 1);
		// Only this column has weightx 1, so the value label takes all spare horizontal space in
		// the row.
		locGwarancja = new JLabel("");
		locGwarancja.setFont(locLblFont);
		result.add(locGwarancja, cs);

		locStatusLbl = new JLabel();
		locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
		// Column 3, spanning two grid rows, although the panel fills only row 0.
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10,
				10, 10, 10), 3, 0, 1, 2);
		result.add(locStatusLbl, cs);

		result.setBackground(Color.white);
		// Preferred and maximum size are both 700x100, so layouts that honour maximum size do not
		// grow the panel past that.
		result.setPreferredSize(new Dimension(700, 100));
		result.setMaximumSize(new Dimension(700, 100));

		result.setBorder(BorderFactory.createLineBorder(Color.blue));
		return result;
	}

	/**
	 * Stores references only; no Swing component exists until create is called.
	 */
	public TWorkflowActionGwarancjaUi(IWorkflowActionGwarancja action, IUiToolkit uiToolKit,
			IVirtualIcon gwarancjaIcon, Font btnFont, Font lblFont, IVirtualIcon waitIcon,
			IVirtualIcon doneIcon, IVirtualKey okKey, IVirtualIcon okIcon, IVirtualKey cancelKey,
			IVirtualIcon cancelIcon, int addRowHeight, int addScrollBarSize) {
		this.locUiToolkit = uiToolKit;
		this.locAction = action;

		this.locBtnFont = btnFont;
		this.locLblFont = lblFont;

		this.locGwarancjaIcon = gwarancjaIcon;
		this.locWaitIcon = waitIcon;
		this.locDoneIcon = doneIcon;

		this.locKeyOk = okKey;
		this.locIconOk = okIcon;

		this.locKeyCancel = cancelKey;
		this.locIconCancel = cancelIcon;

		this.locAddRowHeight = addRowHeight;
		this.locAddScrollBarSize = addScrollBarSize;
	}

	/**
	 * Copies the arguments into a new GridBagConstraints in the order fill, ipadx, ipady, weightx,
	 * weighty, anchor, insets, gridx, gridy, gridwidth, gridheight; the Insets reference is
	 * assigned as passed, and every caller passes a new one.
	 */
	private GridBagConstraints createCs(int fill, int ipadx, int ipady, double weightx,
			double weighty, int anchor, Insets insets, int gridx, int gridy, int gridwidth,
			int gridheight) {

		GridBagConstraints result = new GridBagConstraints();

		result.fill = fill;
		result.ipadx = ipadx;
		result.ipady = ipady;
		result.weightx = weightx;
		result.weighty = weighty;
		result.anchor = anchor;
		result.insets = insets;
		result.gridx = gridx;
		result.gridy = gridy;
		result.gridwidth = gridwidth;
		result.gridheight = gridheight;
		return result;
	}

}
