/*
 * Builds the Swing panel from which the user drives the tariff-and-phone action: two buttons, a
 * caption and a value label for each, and a status icon. The constructor only stores the action,
 * toolkit, fonts, icons and keys, and create must then be called to build the panel and record the
 * container. Each button runs the matching action method with an inner callback that shows the
 * list in a modal dialog. It then reads the action's output into the value label and asks the
 * container to validate. Choosing a phone also changes the status icon from the wait icon to the
 * done icon.
 */
package pl.com.galnolix.crm.workflow.telefonia;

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
 * UI dla wyboru taryfy i telefonu
 * 
 */
public class TWorkflowActionTaryfaUi implements IWorkflowActionUi {

	/**
	 * Together with locAddScrollBarSize, this is passed unchanged to every list that
	 * selectFromList builds.
	 */
	private int locAddRowHeight = 0;
	private int locAddScrollBarSize = 0;
	private JLabel locStatusLbl = null;
	private JLabel locLblTaryfa = null;
	private JLabel locTaryfa = null;
	private JLabel locLblTelefon = null;
	private JLabel locTelefon = null;
	private Font locBtnFont = null;
	private Font locLblFont = null;
	private TIconedKeyButton locTaryfaBtn = null;
	private TIconedKeyButton locTelefonBtn = null;
	private IUiToolkit locUiToolkit = null;
	private IVirtualIcon locTaryfaIcon = null;
	private IVirtualIcon locDoneIcon = null;
	private IVirtualIcon locWaitIcon = null;
	private IWorkflowActionTaryfa locAction = null;
	private IWorkflowActionUiContainer locCont = null;
	/**
	 * The OK and cancel keys and icons are used only by the list dialogs.
	 */
	private IVirtualKey locKeyOk;
	private IVirtualIcon locIconOk;
	private IVirtualKey locKeyCancel;
	private IVirtualIcon locIconCancel;

	/**
	 * Connects the action to the toolkit by turning a list model into a row index or -1.
	 */
	private class TLocActionUi implements IWorkflowActionTaryfa.IWorkflowActionTaryfaUi {

		@Override
		public int selectFromList(TVEList.IVEListDS ds) {

			TVEList vel = new TVEList(ds, locUiToolkit, locKeyOk, locIconOk, locKeyCancel, locIconCancel, locLblFont, "", locAddRowHeight, locAddScrollBarSize, false);
			locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vel, true);

			// The accepted state and the row are read once the dialog call has returned; any other
			// way of closing gives -1, which the action treats as cancel.
			if (vel.getIsAccepted())
				return vel.getSelectedRow();
			else
				return -1;
		}

	}

	@Override
	public JPanel create(IWorkflowActionUiContainer cont) throws Exception {

		// The container is kept for the validate calls made by both button handlers.
		locCont = cont;

		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints cs = null;

		// przycisk: wybór taryfy
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 0, 0, 1, 1);
		// The tariff button sits in column 0 of row 0, with the caption in column 1 and the value
		// in column 2.
		locTaryfaBtn = locUiToolkit.createIconedKeyButtonWithScale(locTaryfaIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
		locTaryfaBtn.setFont(locBtnFont);
		locTaryfaBtn.setPreferredSize(new Dimension(140, 90));
		locTaryfaBtn.setMinimumSize(new Dimension(140, 90));
		locTaryfaBtn.setText("Wybierz taryfę");
		locTaryfaBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// If no tariff has ever been chosen, getOutputTaryfa throws and the catch leaves
				// the label unchanged; after a cancel it returns the earlier tariff, which is
				// shown again.
				try {
					// wybierz taryfę
					locAction.doActionTaryfa(new TLocActionUi());
					// pokaż wybraną taryfę
					IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfa ta = locAction.getOutputTaryfa();
					// For example, an amount of 49 shows as "name, kwota: 49.00".
					locTaryfa.setText(ta.getNazwaTaryfy() + ", kwota: " + ta.getKwotaAbonamentu().toStringFormatted("0.00"));
					locCont.validate();
				} catch (Exception e) {

				}
			}
		});
		panel.add(locTaryfaBtn, cs);

		// label: taryfa ?
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 1, 0, 1, 1);
		locLblTaryfa = new JLabel("Taryfa:");
		locLblTaryfa.setFont(locLblFont);
		panel.add(locLblTaryfa, cs);

		// wybrana taryfa
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 2, 0, 1, 1);
		locTaryfa = new JLabel("");
		locTaryfa.setFont(locLblFont);
		panel.add(locTaryfa, cs);

		// przycisk: wybór telefonu
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(0, 10, 10, 10), 0, 1, 1, 1);
		locTelefonBtn = locUiToolkit.createIconedKeyButtonWithScale(locTaryfaIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
		locTelefonBtn.setFont(locBtnFont);
		locTelefonBtn.setPreferredSize(new Dimension(140, 90));
		locTelefonBtn.setMinimumSize(new Dimension(140, 90));
		locTelefonBtn.setText("Wybierz telefon");
		locTelefonBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				// When no tariff has been chosen, doActionTelefon throws, the catch receives it,
				// and neither the label nor the icon changes.
				try {
					// wybierz element
					locAction.doActionTelefon(new TLocActionUi());
					// pokaż wybrany telefon
					IWorkflowActionTaryfa.IWorkflowActionTaryfaDS.ITaryfaTowar wartosc = locAction.getOutputTaryfaTowar();
					locTelefon.setText(wartosc.getNazwa() + ", wartość: " + wartosc.getCenaBrutto().toStringFormatted("0.00"));
					// The status icon changes only here, after a phone has been shown.
					locStatusLbl.setIcon(locDoneIcon.getIcon(100, false));
					locCont.validate();
				} catch (Exception e) {

				}
			}
		});
		panel.add(locTelefonBtn, cs);

		// label: telefon ?
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(0, 10, 10, 10), 1, 1, 1, 1);
		locLblTelefon = new JLabel("Telefon:");
		locLblTelefon.setFont(locLblFont);
		panel.add(locLblTelefon, cs);

		// wybrany telefon
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(0, 10, 10, 10), 2, 1, 1, 1);
		locTelefon = new JLabel("");
		locTelefon.setFont(locLblFont);
		panel.add(locTelefon, cs);

		// status
		locStatusLbl = new JLabel();
		// The label is created here, before any button can be clicked, so the phone handler always
		// finds it set.
		locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
		// Column 3 with gridheight 2 lets the icon span both the tariff row and the phone row.
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 3, 0, 1, 2);
		panel.add(locStatusLbl, cs);

		panel.setBackground(Color.white);
		// Preferred and maximum size are both 700 by 190, so the panel does not grow beyond that.
		panel.setPreferredSize(new Dimension(700, 190));
		panel.setMaximumSize(new Dimension(700, 190));
		panel.setBorder(BorderFactory.createLineBorder(Color.blue));

		return panel;
	}

	// Konstruktor
	public TWorkflowActionTaryfaUi(IWorkflowActionTaryfa action, IUiToolkit uiToolkit, IVirtualIcon iconTaryfa, Font btnFont, Font lblFont, IVirtualIcon waitIcon, IVirtualIcon doneIcon, IVirtualKey keyOk, IVirtualIcon iconOk, IVirtualKey keyCancel,
			IVirtualIcon iconCancel, int addRowHeight, int addScrollBarSize) {
		// Nothing is built here; the widgets exist only after create.
		super();

		locUiToolkit = uiToolkit;
		locAction = action;
		locBtnFont = btnFont;
		locLblFont = lblFont;
		locTaryfaIcon = iconTaryfa;
		locWaitIcon = waitIcon;
		locDoneIcon = doneIcon;
		locKeyOk = keyOk;
		locIconOk = iconOk;
		locKeyCancel = keyCancel;
		locIconCancel = iconCancel;
		locAddRowHeight = addRowHeight;
		locAddScrollBarSize = addScrollBarSize;
	}

	// Skonstruuj osiatwienie panelu
	private GridBagConstraints createCs(int fill, int ipadx, int ipady, double weightx, double weighty, int anchor, Insets insets, int gridx, int gridy, int gridwidth, int gridheight) {

		GridBagConstraints cs = new GridBagConstraints();

		cs.fill = fill;
		cs.ipadx = ipadx;
		cs.ipady = ipady;
		cs.weightx = weightx;
		cs.weighty = weighty;
		cs.anchor = anchor;
		cs.insets = insets;
		cs.gridx = gridx;
		cs.gridy = gridy;
		cs.gridwidth = gridwidth;
		cs.gridheight = gridheight;

		return cs;
	}

}
