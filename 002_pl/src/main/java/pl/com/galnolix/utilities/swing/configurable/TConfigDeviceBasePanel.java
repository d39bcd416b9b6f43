/*
 * Builds, in the panel field, a device configuration screen. A header lets the user pick a device
 * type from the editor's available devices, shows its symbol and HTML description, and adds a new
 * instance. Below it sits one TConfigSingleDeviceBasePanel row per working device, and these rows
 * are kept in list. readParams reloads each row's editors, while accept pushes each row's changes
 * and then calls editor.accept once. Subclasses supply the read button and the dialogs; adding a
 * device needs confirmation, serialization support and a positive permisionAdd result.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public abstract class TConfigDeviceBasePanel<D extends IConfigurableDeviceBase>
		implements ClipboardOwner {

	/**
	 * Created by the subclass's createButton; pressing it calls readParams, which reloads every
	 * row and drops unaccepted edits.
	 */
	private JButton btnRead;
	private JButton copyHttpToClipboard = null;
	/**
	 * Root component for callers to embed, built at the end of construction: the scrollable
	 * content with the read button below it.
	 */
	protected JPanel panel = null;
	private JTextField deviceAbrev = new JTextField();
	private JLabel description = new JLabel();
	private JPanel panelMain = null;
	private JComboBox<String> combo = null;
	private JPanel devicePanel = null;
	/**
	 * Supplies available and working devices, creates and removes devices, and performs the final
	 * accept.
	 */
	private TConfigurableDeviceBaseEditor<D> editor = null;

	/**
	 * Rows added at construction and by the add button; readParams and accept iterate it.
	 */
	private ArrayList<TConfigSingleDeviceBasePanel<D>> list = new ArrayList<TConfigSingleDeviceBasePanel<D>>();

	abstract public JButton createButton();
	
	abstract public IUiToolkit.AnswerType showQuestion(final String title, final String msg);
		
	abstract public void showInfoMessage(final String title, final String msg);
	
	abstract public void showErrorMessage(final String title, final String msg);

	abstract public void showErrorMessage(final String title, final String msg, final Exception e);

	/**
	 * Order matters: btnRead must exist before ukladaniePaneli puts it in the bottom bar.
	 * createButton is abstract and runs inside this constructor, before any subclass field
	 * initializers have run. The readParams call here finds list still empty.
	 */
	protected TConfigDeviceBasePanel(TConfigurableDeviceBaseEditor<D> editor) {

		this.editor = editor;

		btnRead = createButton();
		btnRead.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				readParams();
			}
		});

		readParams();
		ukladaniePaneli();
	}

	/**
	 * The combo lists names in getAvailableDevices order, and its selected index is later passed
	 * unchanged to the editor's index-based lookups.
	 */
	private void ukladaniePaneli() {
		panelMain = new JPanel(new BorderLayout());

		// Shared background of the symbol field, the description and its viewport.
		Color bColor = new Color(255, 255, 224);

		JPanel jPnlHead = new JPanel();
		jPnlHead.setLayout(new BoxLayout(jPnlHead, BoxLayout.Y_AXIS));
		jPnlHead.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.black, 1, true), Messages.getInstance().getString(
				"TConfigDeviceBasePanel.Obslugiwane_urzadzenia")));

		List<String> deviceNames = new ArrayList<String>();
		for (IConfigurableDeviceBase d : editor.getAvailableDevices()) {
			deviceNames.add(d.getConfigurable().getCfgDeviceName());
		}

		combo = new JComboBox<String>(
				deviceNames.toArray(new String[deviceNames.size()]));
		// Refreshes the symbol, description and copy-button state for the new selection, then lays
		// out the header again because the description may change size.
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				setInfoIndex(combo.getSelectedIndex());
				jPnlHead.revalidate();
				jPnlHead.repaint();
			}
		});

		copyHttpToClipboard = new JButton(Messages.getInstance().getString(
				"TConfigDeviceBasePanel.Zapamietaj_adres_http_w_schowku_komputera"));
		copyHttpToClipboard.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				final String s = "http://";

				if (description.getText().contains(s)) {

					// przycinamy i zapamietujemy clipboard
					final String A[] = description.getText().split(s);
					if (A.length > 1) {
						final String B[] = A[1].split("[ ]");
						final String C = (s + B[0]).replace("</html>", "");

						StringSelection stringSelection = new StringSelection(C);
						Clipboard clpbrd = Toolkit.getDefaultToolkit()
								.getSystemClipboard();
						// This object is registered as the owner; its lostOwnership does nothing.
						clpbrd.setContents(stringSelection,
								TConfigDeviceBasePanel.this);
					}
				}
			}
		});
		copyHttpToClipboard.setEnabled(false);

		JButton btnAdd = new JButton(Messages.getInstance().getString(
				"TConfigDeviceBasePanel.Dodaj"));
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				// Read at click time; the same index selects both the device named in the question
				// and its driver class.
				final int index = combo.getSelectedIndex();

				try {
					IConfigurableDeviceBase dev = editor
							.getDeviceByIndex(index);
					String c = editor.getDeviceClassByIndex(index);

					// A missing class is raised as an exception so the catch below reports it like
					// any other failure.
					if (c == null) {
						throw new Exception(Messages.getInstance().getString(
								"TConfigDeviceBasePanel.Brak_klasy_sterownika"));
					} else {
						final IUiToolkit.AnswerType res = showQuestion(
								"?",
								Messages.getInstance()
										.getString(
												"TConfigDeviceBasePanel.Czy_napewno_dodac")
										+ dev.getConfigurable()
												.getCfgDeviceName());

						// Any answer other than YES ends without a change.
						if (res == IUiToolkit.AnswerType.YES) {

							if (editor.isSerialization()) {
								// permisionAdd must return more than zero; zero or less shows the
								// limit message instead of creating the device.
								if (editor.permisionAdd(c) > 0) {
									LocalConfigDevice<D> d = editor
											.createDevice(c);
									TConfigSingleDeviceBasePanel<D> device = new TConfigSingleDeviceBasePanel<D>(
											d, TConfigDeviceBasePanel.this);
									// The new row joins both devicePanel and list, so later
									// readParams and accept calls include it.
									devicePanel.add(device);
									devicePanel.repaint();
									devicePanel.revalidate();
									list.add(device);
								} else
									showErrorMessage(
											Messages.getInstance()
													.getString(
															"TConfigDeviceBasePanel.Wyczerpano_limit"),
											Messages.getInstance()
													.getString(
															"TConfigDeviceBasePanel.Nie_mozna_dodac_urzadzen_typu2")
													+ dev.getConfigurable()
															.getCfgDeviceName());
							} else {
								showErrorMessage(
										Messages.getInstance()
												.getString(
														"TConfigDeviceBasePanel.Brak_serializacji"),
										Messages.getInstance()
												.getString(
														"TConfigDeviceBasePanel.Nie_mozna_dodac_urzadzen_typu")
												+ dev.getConfigurable()
														.getCfgDeviceName()
												+ "\n"
												+ Messages
														.getInstance()
														.getString(
																"TConfigDeviceBasePanel.Brak_serializacji_modulu"));

							}
						}
					}
				} catch (Exception e) {
					// Every exception on this path, including those from the index lookups or
					// createDevice, is printed and then shown with the three-argument
					// showErrorMessage.
					e.printStackTrace();
					showErrorMessage(
							Messages.getInstance().getString(
									"TConfigDeviceBasePanel.Blad"),
							Messages.getInstance().getString(
									"TConfigDeviceBasePanel.Brak_urzadzenia"),
							e);
				}
			}
		});

		// Read-only display of the selected device's unique name.
		deviceAbrev.setEditable(false);
		deviceAbrev.setBackground(bColor);
		deviceAbrev.setForeground(Color.BLACK);
		deviceAbrev.setHorizontalAlignment(JTextField.RIGHT);

		description.setBackground(bColor);
		description.setForeground(Color.BLACK);

		{
			// Each header row is its own one-row SpringLayout grid, stacked by jPnlHead's vertical
			// BoxLayout.
			final JPanel fPanel = new JPanel(new SpringLayout());
			{
				fPanel.add(btnAdd);
				fPanel.add(combo);
			}
			TSpringUtilities.makeCompactGrid(fPanel, 1, 2, 5, 5, 5, 5);
			jPnlHead.add(fPanel);
		}

		{
			final JPanel fPanel = new JPanel(new SpringLayout());
			{

				fPanel.add(new JLabel(Messages.getInstance().getString(
						"TConfigDeviceBasePanel.Symbol")));
				fPanel.add(deviceAbrev);
			}
			TSpringUtilities.makeCompactGrid(fPanel, 1, 2, 5, 5, 5, 5);
			jPnlHead.add(fPanel);
		}
		{
			final JPanel fPanel = new JPanel(new SpringLayout());
			{
				fPanel.add(new JLabel(Messages.getInstance().getString(
						"TConfigDeviceBasePanel.Opis")));

				JViewport lViewport = new JViewport();
				lViewport.setBackground(bColor);

				JScrollPane sp = new JScrollPane();
				sp.setBackground(bColor);
				sp.setViewport(lViewport);
				sp.setViewportView(description);
				// Gives the description area a fixed preferred size of 500 by 100, so longer text
				// scrolls within it.
				sp.setPreferredSize(new Dimension(500, 100));
				sp.setSize(500, 100);

				fPanel.add(sp);
			}
			
			TSpringUtilities.makeCompactGrid(fPanel, 1, 2, 5, 5, 5, 5);
			jPnlHead.add(fPanel);
		}

		{
			final JPanel fPanel = new JPanel(new SpringLayout());
			{
				fPanel.add(copyHttpToClipboard);
			}
			TSpringUtilities.makeCompactGrid(fPanel, 1, 1, 5, 5, 5, 5);
			jPnlHead.add(fPanel);
		}

		panelMain.add(jPnlHead, BorderLayout.NORTH);

		// fPnl is empty and fills the CENTER between the header and the device rows.
		final JPanel fPnl = new JPanel(new BorderLayout());
		{
			panelMain.add(fPnl);
		}

		devicePanel = new JPanel();
		devicePanel.setLayout(new BoxLayout(devicePanel, BoxLayout.Y_AXIS));
		// One row per working device the editor already holds; these rows fill list.
		for (LocalConfigDevice<D> l : editor.getWorkingDevice()) {
			TConfigSingleDeviceBasePanel<D> ev = new TConfigSingleDeviceBasePanel<D>(
					l, TConfigDeviceBasePanel.this);
			devicePanel.add(ev);
			list.add(ev);
		}
		panelMain.add(devicePanel, BorderLayout.SOUTH);

		panel = new JPanel(new BorderLayout());

		final JPanel temp = new JPanel(new BorderLayout());
		// Placing panelMain at NORTH of temp keeps it at its preferred height inside the scroll
		// pane instead of stretching it to the viewport.
		temp.add(panelMain, BorderLayout.NORTH);
		JScrollPane sp = new JScrollPane(temp);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		panel.add(sp, BorderLayout.CENTER);

		final JPanel temp2 = new JPanel(new FlowLayout());
		{
			temp2.add(btnRead);
		}
		panel.add(temp2, BorderLayout.SOUTH);

		// Shows the first device only if there is one; otherwise the info fields stay empty and
		// the copy button stays disabled.
		if (deviceNames.size() > 0) {
			setInfoIndex(0);
		}

	}

	/**
	 * Shows popMenu on the platform's popup trigger; both press and release are checked because
	 * platforms differ on which event reports it.
	 */
	class PopupListener extends MouseAdapter {
		JPopupMenu popMenu;

		PopupListener(JPopupMenu pm) {
			popMenu = pm;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				popMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Called from a row's remove button; after YES the device is passed to editor.remove and the
	 * row leaves devicePanel.
	 */
	void removeItem(TConfigSingleDeviceBasePanel<D> c) {

		final IUiToolkit.AnswerType res = showQuestion(
				"?",
				Messages.getInstance().getString(
						"TConfigDeviceBasePanel.Czy_napewno_usunac")
						+ c.getDevice().getDevice().getConfigurable()
								.getCfgDeviceName());

		if (res == IUiToolkit.AnswerType.YES) {
			editor.remove(c.getDevice());

			devicePanel.remove(c);
			devicePanel.repaint();
			devicePanel.revalidate();
		}
	}

	/**
	 * Shows the symbol and description of the device at index, wrapping the description in <html>
	 * so the label renders it as HTML. Any exception, such as one from a bad index, is reported
	 * instead of thrown.
	 */
	private void setInfoIndex(final int index) {
		try {
			IConfigurableDeviceBase dev = editor.getDeviceByIndex(index);
			deviceAbrev.setText(dev.getConfigurable().getCfgDeviceUniqueName());
			description.setText("<html>"
					+ dev.getConfigurable().getCfgDeviceDescription()
					+ "</html>");

			copyHttpToClipboard.setEnabled(description.getText().contains(
					"http://"));

		} catch (Exception e) {
			showErrorMessage(
					Messages.getInstance().getString(
							"TConfigDeviceBasePanel.Blad"),
					Messages.getInstance().getString(
							"TConfigDeviceBasePanel.Nie_mozna_wyswietlic_parametrow"),
					e);
		}
	}

	/**
	 * Each row rebuilds its editors from the device's current configuration, discarding edits not
	 * yet accepted.
	 */
	public void readParams() {
		for (TConfigSingleDeviceBasePanel<D> r : list) {
			r.readConfig();
		}
	}

	/**
	 * Rows push their changed parameters first, so editor.accept sees them. An EDeviceBase from it
	 * is printed and shown; other exceptions propagate.
	 */
	public void accept() {
		for (TConfigSingleDeviceBasePanel<D> r : list) {
			r.accept();
		}
		try {
			editor.accept();
		} catch (IConfigurableDeviceBase.EDeviceBase e1) {
			e1.printStackTrace();
			showErrorMessage(
					Messages.getInstance().getString(
							"TConfigDeviceBasePanel.Blad"),
					Messages.getInstance().getString(
							"TConfigDeviceBasePanel.Nie_mozna_zapisac_konfiguracji"),
					e1);
		}
	}

	/**
	 * Required by ClipboardOwner; losing the clipboard needs no action here.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

}
