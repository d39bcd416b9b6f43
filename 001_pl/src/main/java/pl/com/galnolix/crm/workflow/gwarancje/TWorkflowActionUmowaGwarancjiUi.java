/*
 * Builds the panel for the contract-generation step: a 140x90 button, a result label and a status
 * icon in one GridBag row. When the action is enabled and the user confirms, pressing the button
 * opens a blocking progress dialog and runs the action's doAction on a new thread with that dialog
 * as its listener. The event thread then waits in block until the action releases the listener,
 * and afterwards shows the number of output files and the OK icon. When the action is disabled,
 * the button only marks the step as not needed. create must run before the button is used, and the
 * container it receives is validated after every state change.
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
import pl.com.galnolix.crm.workflow.base.IWorkflowActionUi;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Komponent graficzny interfejsu IWorkflowActionUmowaGwarancji, czyli czynności
 * kreatora obsługującej generowanie umów, które są wypełnianie i drukowane.<br />
 * Łatwa komunikacja komponenta z kreatorem umożliwia wywołanie na kontenerze w
 * którym umieszczono komponent metody validate potrzebnej do odświeżenia
 * komponentu po zmianie stanów w kreatorze, która wpływa na obserwację
 * komponentu.
 * 
 * @see IWorkflowActionUmowaGwarancji
 * 
 */
public class TWorkflowActionUmowaGwarancjiUi implements IWorkflowActionUi {

	/**
	 * Starts as "Umowa:" and later shows the document count or the not-needed message.
	 */
	private JLabel locUmowa = null;

	private Font locBtnFont = null;
	private Font locLblFont = null;

	private TIconedKeyButton actionBtn = null;

	private IUiToolkit locUiToolkit = null;

	private IVirtualIcon locActionIcon = null;
	private IVirtualIcon locWaitIcon = null;
	private IVirtualIcon locOkIcon = null;

	/**
	 * Shared with the worker thread; its output is read only after block returns.
	 */
	private IWorkflowActionUmowaGwarancji locAction = null;

	private IWorkflowActionUiContainer locCont = null;

	private JLabel locStatusLbl = null;

	@Override
	public JPanel create(IWorkflowActionUiContainer cont) throws Exception {

		locCont = cont;
		final JPanel result = new JPanel(new GridBagLayout());

		GridBagConstraints cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1,
				GridBagConstraints.LINE_START, new Insets(10, 10, 10, 10), 0, 0, 1, 1);

		actionBtn = locUiToolkit.createIconedKeyButtonWithScale(locActionIcon,
				TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 90);
		actionBtn.setFont(locBtnFont);
		actionBtn.setPreferredSize(new Dimension(140, 90));
		actionBtn.setMinimumSize(new Dimension(140, 90));
		actionBtn.setText("Generuj umowę");

		actionBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// A disabled action skips the question and the generation but still sets the OK
				// icon, so the step still appears finished.
				if (locAction.isEnabled()) {
					// Any answer other than YES returns without changing the panel.
					if (locUiToolkit.showQuestion("Pytanie", "Czy wygenerować umowy ?") != IUiToolkit.AnswerType.YES) {
						return;
					}

					try {
						final TUiBlockingListener list = locUiToolkit
								.createBlockingProgressDialog("Generowanie umowów", 0, true, false,
										false, true);

						// doAction runs on a separate thread while this thread waits in block; the
						// action itself releases the listener, which ends that wait.
						Runnable r = new Runnable() {

							@Override
							public void run() {
								try {
									locAction.doAction(list);
								} catch (Exception ex) {
								}
							}
						};
						new Thread(r).start();

						// Returns once wypelnijDokument has called release or releaseWithError on
						// this listener.
						list.block();

						// The length is the number of templates, because wypelnijDokument sizes
						// the array before processing; for example, two templates give "Ilość
						// dokumentów: 2".
						String[] umowaPlikiPdf = locAction.getOutputUmowa();

						locUmowa.setText("Ilość dokumentów: " + umowaPlikiPdf.length);
						locStatusLbl.setIcon(locOkIcon.getIcon(100, false));

						locCont.validate();
					} catch (Exception ex) {
						ex.printStackTrace();
						locUiToolkit.showErrorMessage("Błąd", ex.getMessage(), ex);
					}
				} else {
					locUmowa.setText("Generowanie umowy nie jest konieczne");
					locStatusLbl.setIcon(locOkIcon.getIcon(100, false));

					locCont.validate();
				}
			}
		});

		result.add(actionBtn, cs);

		// Column 1 has weightx 1, so this label takes the spare width between the button and the
		// status icon.
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 1, 1, GridBagConstraints.LINE_START, new Insets(10,
				10, 10, 10), 1, 0, 1, 1);
		locUmowa = new JLabel("Umowa:");
		locUmowa.setFont(locLblFont);
		result.add(locUmowa, cs);

		// Shows the wait icon until the button handler sets the OK icon.
		locStatusLbl = new JLabel();
		locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));
		cs = createCs(GridBagConstraints.HORIZONTAL, 0, 0, 0, 1, GridBagConstraints.LINE_START, new Insets(10,
				10, 10, 10), 2, 0, 1, 1);
		result.add(locStatusLbl, cs);

		result.setBackground(Color.white);
		result.setPreferredSize(new Dimension(700, 100));
		result.setMaximumSize(new Dimension(700, 100));

		result.setBorder(BorderFactory.createLineBorder(Color.blue));
		return result;
	}

	/**
	 * Stores references only; components are built later in create.
	 */
	public TWorkflowActionUmowaGwarancjiUi(IWorkflowActionUmowaGwarancji action,
			IUiToolkit uiToolKit, IVirtualIcon actionIcon, Font btnFont, Font lblFont,
			IVirtualIcon waitIcon, IVirtualIcon okIcon) {
		this.locUiToolkit = uiToolKit;
		this.locAction = action;

		this.locBtnFont = btnFont;
		this.locLblFont = lblFont;

		this.locActionIcon = actionIcon;

		this.locWaitIcon = waitIcon;
		this.locOkIcon = okIcon;
	}

	/**
	 * Copies the arguments into a new GridBagConstraints in the order fill, ipadx, ipady, weightx,
	 * weighty, anchor, insets, gridx, gridy, gridwidth, gridheight.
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
