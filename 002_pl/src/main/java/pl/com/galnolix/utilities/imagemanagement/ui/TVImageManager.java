/*
 * Swing panel that lists the image ids held by an IImageManager, shows a scaled preview of the
 * selected one, and lets the user add image files, remove the selected ids, rename an id and
 * confirm a choice. It is either shown through showModal as a modal dialog for picking one image,
 * or embedded and switched by setManagerMode into palette-management mode with an optional group
 * selector. Adding and removing run on a worker thread that sets isPending, which makes every
 * button handler ignore clicks, shows the progress bar with its Stop button, and posts list and
 * widget changes back to the event thread with SwingUtilities. The Stop button and the workers
 * share the isStop flag through synchronized accessors. setOkActionListener must be called before
 * setTIconedKeyButton replaces the Ok button, and the manager must be set before setManagerMode
 * for the group list to be filled.
 */
package pl.com.galnolix.utilities.imagemanagement.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.dyno.visual.swing.layouts.GroupLayout;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.utilities.imagemanagement.IImageManager;
import pl.com.galnolix.utilities.swing.cardpanels2.TVCpImagePreviewPanel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Panel zarzadzania paleta obrazkow.
 * 
 */
class TVImageManager extends JPanel {
	
	/** Klucze przycisków do konfiguracji. */
	public enum Button {
		/** Dodaj. */
		btnAddImage, 
		/** Ok, Zamknij. */
		btnOk, 
		/** Usuń. */
		btnRemove, 
		/** Zmień. */
		btnChangeName
	};
	
	
	private static final long serialVersionUID = 1L;
	private JScrollPane imageListScroll;
	private TImagePreview imagePreview;
	private JButton btnAddImage;
	private JButton btnOk;
	/**
	 * Holds the image id strings; its model is always the DefaultListModel created in
	 * getImageList, which other methods cast to.
	 */
	private JList imageList;
	/**
	 * Set only by showModal; stays null when the panel is embedded, so Ok then only reports the
	 * choice and closes nothing.
	 */
	private JDialog dlg;
	private JLabel lblPreview;
	private JLabel lblImageList;
	
	private IImageManager <String, BufferedImage> imageManager;

	/**
	 * Static, so one chooser, its current directory and its filter are shared by every instance of
	 * this panel.
	 */
	private static JFileChooser fileChooser;
	/**
	 * Written by Ok in selection mode and by the rename handler, which stores the id being
	 * renamed.
	 */
	private String selectedImageId;
	private JButton btnRemove;
	private JButton btnChangeName;

	private boolean isManagerMode = false;
	
	private JProgressBar progressBar;
	private JButton btnStop;
	
	/**
	 * Raised by the Stop button and cleared by the worker that notices it; accessed only through
	 * the synchronized isStop and setStop.
	 */
	private boolean isStop = false;
	
	private IOkActionListener okAction;
	
	private boolean changeNameEnabled = false;
	/**
	 * Built once by setManagerMode with groups; wraps this panel, so callers place it instead of
	 * the panel itself.
	 */
	private JPanel panMultiGroup;
	private IEventJournal log;
	/**
	 * True while a worker thread runs; every button listener checks it and drops the click.
	 */
	private boolean isPending = false;
	/**
	 * Only decides whether a new selection enables Remove; it does not hide the button.
	 */
	private boolean isListEditable = true;

	private IMonitoring locMonitoring;
	

	/**
	 * Konstruktor.
	 */
	public TVImageManager() {
		initComponents();
	}

	/**
	 * Inicjalizacja elementow panelu
	 */
	private void initComponents() {
		// removeAll is needed because setTIconedKeyButton calls this again to rebuild the layout
		// with replaced buttons; the lazy getters reuse existing components, so only the swapped
		// buttons are new.
		setLayout(new BorderLayout());
		removeAll();
		add(getCenterPanel(), BorderLayout.CENTER);
		add(getRightSidePanel(), BorderLayout.EAST);
		add(getBottomPanel(), BorderLayout.SOUTH);
		setSize(500, 350);
	}

	/**
	 * Panel na dole z paskiem i przyciskiem stop.
	 * 
	 * @return the bottomPanel
	 */
	private JPanel getBottomPanel() {
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(getProgressBar(), BorderLayout.CENTER);
		bottomPanel.add(getBtnStop(), BorderLayout.EAST);
		return bottomPanel;
	}

	/** Panel ze srodka okna z lista obrazkow. */
	private JPanel getCenterPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		p.add(getLblImageList(), BorderLayout.NORTH);
		p.add(getImageListScroll(), BorderLayout.CENTER);
		return p;
	}

	/** Panel z przyciskami. */
	private JPanel getButtonsPanel() {
		// Stacks the buttons in one column of a grid bag, one row each, with 7 pixels above each
		// button.
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(7, 0, 0, 0);
		int line = 0;
		c.gridy = line++;
		buttonPanel.add(getBtnAddImage(), c);
		c.gridy = line++;
		buttonPanel.add(getBtnChangeName(), c);
		c.gridy = line++;
		// The rename button is always placed in the grid but stays hidden unless renaming was
		// enabled before this layout was built, for example before a button swap.
		if (changeNameEnabled) {
			getBtnChangeName().setEnabled(true);
			getBtnChangeName().setVisible(true);
		}
		buttonPanel.add(getBtnRemove(), c);
		c.gridy = line++;
		buttonPanel.add(getBtnOk(), c);
		return buttonPanel;
	}

	/** Panel do wyswietlenia podgladu obrazka. */
	private JPanel getImagePreviewPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		p.add(getLblPreview(), BorderLayout.NORTH);
		p.add(getImagePreview(), BorderLayout.CENTER);
		return p;
	}

	/**
	 * Panel po prawej stronie okna - zawiera podglad obrazka i przyciski.
	 * 
	 * @return the rightSidePanel
	 */
	private JPanel getRightSidePanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.add(getImagePreviewPanel(), BorderLayout.NORTH);
		p.add(getButtonsPanel(), BorderLayout.SOUTH);
		return p;
	}

	/**
	 * Getter for the <code>btnStop<code>.
	 *
	 * @return the btnStop.
	 */
	private JButton getBtnStop() {
		// Created hidden; setProgressBarVisible shows it together with the progress bar while a
		// worker runs.
		if (btnStop == null) {
			btnStop = new JButton();
			btnStop.setText(Messages.getInstance().getString("TVImageManager.Stop"));
			btnStop.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, null, null));
			btnStop.setVisible(false);
			btnStop.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					//stop
					setStop(true);
				}
			});
		}
		return btnStop;
	}

	/**
	 * Getter for the <code>progressBar<code>.
	 *
	 * @return the progressBar.
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			// The 0 to 100 range matches the percentage computed by the workers as count * 100 /
			// total.
			progressBar = new JProgressBar(0, 100);
			progressBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			progressBar.setStringPainted(true);
			progressBar.setVisible(false);
		}
		return progressBar;
	}

	/** Przycisk do zmiany nazwy grafiki. */
	private JButton getBtnChangeName() {
		if (btnChangeName == null) {
			btnChangeName = new JButton();
			btnChangeName.setText(Messages.getInstance().getString("TVImageManager.Zmien_nazwe")); //$NON-NLS-1$
			// Starts disabled and hidden; setChangeNameEnabled controls visibility and a list
			// selection enables it.
			btnChangeName.setEnabled(false);
			btnChangeName.setVisible(false);
			btnChangeName.addActionListener(new TBtnChangeNameActionListener());
		}
		return btnChangeName;
	}

	private class TBtnChangeNameActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isPending) {
				btnChangeNameActionActionPerformed(e);
			}
		}
	}

	/** Przycisk do usuwania grafik. */
	private JButton getBtnRemove() {
		if (btnRemove == null) {
			btnRemove = new JButton();
			btnRemove.setText(Messages.getInstance().getString("TVImageManager.Usun")); //$NON-NLS-1$
			btnRemove.setEnabled(false);
			btnRemove.addActionListener(new TBtnRemoveActionListener());
		}
		return btnRemove;
	}

	private class TBtnRemoveActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isPending) {
				btnRemoveActionActionPerformed(e);
			}
		}
	}
	
	/** Etykieta dla podglądu grafiki. */
	private JLabel getLblPreview() {
		if (lblPreview == null) {
			lblPreview = new JLabel();
			lblPreview.setText(Messages.getInstance().getString("TVImageManager.Podglad")); //$NON-NLS-1$
		}
		return lblPreview;
	}

	/** Etykieta dla listy grafik. */
	private JLabel getLblImageList() {
		if (lblImageList == null) {
			lblImageList = new JLabel();
			lblImageList.setText(Messages.getInstance().getString("TVImageManager.Lista_dostepnych_grafik")); //$NON-NLS-1$
		}
		return lblImageList;
	}

	/** Zwraca scrolla z lista dostepnych obrazkow. */
	private JScrollPane getImageListScroll() {
		if (imageListScroll == null) {
			imageListScroll = new JScrollPane();
			imageListScroll.setViewportView(getImageList());
		}
		return imageListScroll;
	}

	/** Zwraca liste dostepnych obrazkow. */
	private JList getImageList() {
		// When called from the constructor imageManager is still null, so the list starts empty
		// and is filled later by updatePanel.
		if (imageList == null) {
			imageList = new JList();
			DefaultListModel listModel = new DefaultListModel();
			if (imageManager != null) {
				String[] ids = imageManager.getIds();
				for (final String id : ids) {
					listModel.addElement(id);
				}
			}
			imageList.setModel(listModel);
			// Each settled selection change clears the preview, enables Ok, enables Remove if the
			// list is editable and Rename if renaming is on, then loads the chosen image on the
			// event thread.
			imageList.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					//nie obsluguj, jezeli proces nadal sie dostosowuje
					if (e.getValueIsAdjusting()) {
						return;
					}
					
					removeImagePreview();
					btnOk.setEnabled(true);
					if (isListEditable) {
						btnRemove.setEnabled(true);
					}

					if (changeNameEnabled) {
						btnChangeName.setEnabled(true);
					}
					final String selectedValue = (String) imageList.getSelectedValue();

					// The value is null when the selection was cleared, for example by the remove
					// handler, so the preview stays blank.
					if (selectedValue != null) {
						setImagePreview(Messages.getInstance().getString("TVImageManager.Ladowanie"));
						final BufferedImage image = imageManager.getImage(selectedValue, false);
						setImagePreview(image);
					}
				}
			});
		}
		return imageList;
	}

	/** Przycisk Ok / Zamknij. */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(Messages.getInstance().getString("TVImageManager.Ok")); //$NON-NLS-1$
			btnOk.setEnabled(false);
			btnOk.addActionListener(new TBtnOkActionListener());
		}
		return btnOk;
	}

	private class TBtnOkActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isPending) {
				btnOkActionActionPerformed(e);
			}
		}
	}

	/** Przycisk dodawania obrazków. */
	private JButton getBtnAddImage() {
		if (btnAddImage == null) {
			btnAddImage = new JButton();
			btnAddImage.setText(Messages.getInstance().getString("TVImageManager.Dodaj")); //$NON-NLS-1$
			btnAddImage.addActionListener(new TBtnAddActionListener());
		}
		return btnAddImage;
	}

	private class TBtnAddActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!isPending) {
				//obsluga zdarzenia wcisniecia przycisku
				btnAddImageActionActionPerformed(e);
			}
		}
	}

	/** Panel podgladu grafiki. */
	private JPanel getImagePreview() {
		if (imagePreview == null) {
			imagePreview = new TImagePreview();
			imagePreview.setLayout(new GroupLayout());
			imagePreview.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		}
		return imagePreview;
	}

	/**
	 * Dialog modalny z wyborem obrazka z palety obrazkow.
	 * 
	 * @param parent
	 *            - okno nadrzedne (dla zachowania kontekstu)
	 * @param imageManager
	 *            - paleta zawierajaca obrazki
	 * @param id
	 *            - identyfikator obrazka, ktory ma zostac zaznaczony.
	 */
	public void showModal(Dialog parent, IImageManager <String, BufferedImage> imageManager, final String id) {
		// Order matters: the manager is stored and the list filled and preselected before the
		// dialog exists; because the dialog is modal, setVisible blocks until Ok disposes it or
		// the user closes it.
		this.imageManager = imageManager;
		updatePanel(id);
		dlg = new JDialog(parent);
		dlg.add(this);
		dlg.setTitle(Messages.getInstance().getString("TVImageManager.Obrazki")); //$NON-NLS-1$
		dlg.setModal(true);
		dlg.setResizable(false);
		// A null reference centres the dialog on the screen rather than on the parent.
		dlg.setLocationRelativeTo(null);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setSize(500, 400);
		dlg.setVisible(true);
		dlg.dispose();
	}

	/**
	 * Wypelnia liste z dostepnymi obrazkami, ustawia nowo wybrany obrazek.
	 * 
	 * @param id
	 *            - identyfikator nowo wybranego 
	 */
	private void updatePanel(String id) {
		DefaultListModel listModel;
		// In selection mode the given id may be a path, so only its file name is kept and one
		// leading question mark is dropped; for example "/img/?logo.png" becomes "logo.png".
		if (id != null && !isManagerMode) {
			id = new File(id).getName();

			if (id.startsWith("?")) {
				id = id.substring(1, id.length());
			}

			listModel = (DefaultListModel) imageList.getModel();
			listModel.removeAllElements();

			// Stays -1 when no listed id equals the reduced name, so no entry is selected; a match
			// fires the selection listener, which loads the preview.
			int index = -1;
			if (imageManager != null) {
				String[] ids = imageManager.getIds();
				for (int i = 0; i < ids.length; i++) {
					listModel.addElement(ids[i]);
					if (ids[i].equals(id)) {
						index = i;
					}
				}
			}
			imageList.setSelectedIndex(index);
		} else {
			// Manager mode or no id: the list is refilled from the manager without any selection.
			listModel = (DefaultListModel) imageList.getModel();
			listModel.removeAllElements();
			if (imageManager != null) {
				String[] ids = imageManager.getIds();
				if (ids != null) {
					for (int i = 0; i < ids.length; i++) {
						listModel.addElement(ids[i]);
					}
				}
			}
		}
	}

	/** Ustawia obrazek we wbudowanym podgladzie. */
	private void setImagePreview(final BufferedImage image) {
		// setImage also clears the text, so the image replaces the loading message.
		imagePreview.setImage(image);
		imagePreview.repaint();
	}

	/** Ustawia informacje o postepie we wbudowanym podgladzie. */
	private void setImagePreview(final String msg) {
		imagePreview.setText(msg);
		imagePreview.repaint();
	}

	/** Usuwa zaznaczony obrazek z podgladu. */
	private void removeImagePreview() {
		// Clearing both fields leaves only the background painted.
		imagePreview.setImage(null);
		imagePreview.setText(null);
		imagePreview.repaint();
	}

	/** Obsluga zdarzenia wcisniecia przycisku dodawania obrazkow. */
	private void btnAddImageActionActionPerformed(ActionEvent e) {
		// The preview accessory is attached for this one dialog only and detached in finally,
		// because the chooser is static and shared.
		final TVCpImagePreviewPanel previewPanel = new TVCpImagePreviewPanel();
		final JFileChooser fileChooser = getFileChooser();
		final ArrayList<File> imagesToSave = new ArrayList<File>(8);
		try {
			fileChooser.setAccessory(previewPanel);
			fileChooser.addPropertyChangeListener(previewPanel);
			final int fileState = fileChooser.showOpenDialog(TVImageManager.this);
			
			if (fileState == JFileChooser.APPROVE_OPTION) {
				final ImageFilter filter = new ImageFilter();
				for (final File selectedFile : fileChooser.getSelectedFiles()) {
					if (selectedFile.isDirectory()) {
						// Selected directories are expanded one level: the filter rejects
						// subdirectories, and listFiles returns null when the directory cannot be
						// read.
						final File[] list = selectedFile.listFiles(filter);
						if (list != null) {
							imagesToSave.addAll(Arrays.asList(list));
						}
					} else {
						imagesToSave.add(selectedFile);
					}
				}
				//progress
				final Thread addThread = new Thread(new RunAddImages(imagesToSave));
				addThread.start();
			}
		} finally {
			fileChooser.removePropertyChangeListener(previewPanel);
			fileChooser.setAccessory(null);
		}
	}
	
	/** Zwraca dialog wyboru grafiki. */
	private JFileChooser getFileChooser() {
		// Configured once: files and directories, multiple selection, and only the image filter
		// offered.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(Messages.getInstance().getString("TVImageManager.Wybierz_obrazek_na_klawisz")); //$NON-NLS-1$
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setMultiSelectionEnabled(true);
			
			final ImageFilter filter = new ImageFilter();
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
			fileChooser.setAcceptAllFileFilterUsed(false);
		}
		return fileChooser;
	}

	/** Obsluga przycisku Ok. */
	private void btnOkActionActionPerformed(ActionEvent e) {
		// In selection mode the current list value, which is null with nothing selected, is stored
		// and passed to the ok listener before it runs; disposing the dialog ends the blocking
		// call in showModal.
		if (!isManagerMode) {
			selectedImageId = (String) imageList.getSelectedValue();
			if (okAction != null) {
				okAction.setSelectedImageId(getSelectedImageId());
				okAction.actionPerformed(e);
			}
		}
		if (dlg != null) {
			dlg.dispose();
		}
	}

	/**
	 * Metoda zwracajaca wybrany identyfikator grafiki
	 * 
	 * @return wybrany identyfikator z listy dostepnych grafik
	 */
	public String getSelectedImageId() {
		return selectedImageId;
	}
	
	/**
	 * Ustawia palete obrazkow.
	 * 
	 * @param imageManager
	 *            paleta z obrazkami.
	 */
	public void setImageManager(final IImageManager <String, BufferedImage> imageManager) {
		// Refills the list without selecting anything.
		this.imageManager = imageManager;
		updatePanel(null);
	}
	
	/**
	 * Przełączenie panelu w tryb zarządzania całą paletą obrazków.
	 * 
	 * @param isManagerMode
	 *            true - tryb zarzadzania paleta, false - klasyczny tryb
	 *            wyboru obrazka.
	 * @param hideOk
	 *            true - przycisk ok ma byc ukryty.
	 * @param withGroups
	 *            true - panel z listą grup
	 */
	public void setManagerMode(boolean isManagerMode, boolean hideOk, boolean withGroups) {
		// Ok is relabelled Close and enabled whether or not it is hidden, since in this mode it no
		// longer needs a selection.
		this.isManagerMode = isManagerMode;
		if (hideOk) {
			btnOk.setVisible(false);
		}
		btnOk.setText(Messages.getInstance().getString("TVImageManager.Zamknij")); //$NON-NLS-1$
		btnOk.setEnabled(true);

		/*
		 * W tym trybie aby dodawanie odbywalo sie do aktualnie wybranej grupy
		 * potrzebne jest pole wyboru w ktorym wybieramy grupe.
		 */
		if (withGroups && panMultiGroup == null) {
			// Without a manager the combo stays empty and no group is set.
			String[] groups = new String[0];
			if (imageManager != null) {
				groups = imageManager.getGroups();
			}
			final JPanel panGroup = new JPanel(new FlowLayout(FlowLayout.LEFT));
			panGroup.add(new JLabel(Messages.getInstance().getString("TVImageManager.Grupa"))); //$NON-NLS-1$
			final JComboBox cmbGroup = new JComboBox(groups);
			cmbGroup.setPrototypeDisplayValue("xxxxxxxxxxxxxxxxxxx"); //$NON-NLS-1$
			cmbGroup.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Item events arrive for both the deselected and the selected entry, so only
					// SELECTED switches the group and refills the list once per change.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						final String group = (String) e.getItem();
						imageManager.setGroup(group);
						updatePanel(null);
					}
				}
			});
			panGroup.add(cmbGroup);
			// The combo preselects its first item before the listener is added, so the matching
			// group is set here explicitly.
			if (groups != null && groups.length > 0) {
				imageManager.setGroup(groups[0]);
				updatePanel(null);
			}
			// Adding this panel to the wrapper takes it out of any previous parent.
			panMultiGroup = new JPanel(new BorderLayout());
			panMultiGroup.add(this, BorderLayout.CENTER);
			panMultiGroup.add(panGroup, BorderLayout.NORTH);
		}
	}
	
	/** Setter for the <code>locMonitoring<code>. */
	public void setMonitoring(IMonitoring locMonitoring) {
		this.locMonitoring = locMonitoring;
	}

	/**
	 * Pozwala on na przechwycenie akcji po wyborze opcji Ok.
	 * 
	 * @param listener - IOkActionListener
	 */
	public void setOkActionListener(IOkActionListener listener) {
		okAction = listener;
	}
	

	/**
	 * Włączenie/wyłączenie przycisku zmiany nazwy identyfikatora.
	 * 
	 * @param changeName
	 *            - true włączenie przycisku lub false wyłączenie podanego.
	 */
	public void setChangeNameEnabled(boolean changeName) {
		changeNameEnabled = changeName;
		// Only visibility follows the flag; enabling still waits for a selection.
		getBtnChangeName().setVisible(changeNameEnabled);
	}
	
	
	/**
	 * Metoda umożliwiająca podmianę przycisku panelu na podany przycisk
	 * z obsługą odpowiadającą jego roli.
	 * 
	 * @param button
	 *            - okresla ktory to przycisk.
	 * @param button2
	 *           - przycisk, ktory ma zastapic domyslny.
	 */
	public void setTIconedKeyButton(Button button, TIconedKeyButton button2) {

		// All existing listeners are stripped from the supplied button so only the handler
		// attached below runs on it.
		for (final java.awt.event.ActionListener il : button2.getActionListeners()) {
			button2.removeActionListener(il);
		}

		switch (button) {
			case btnAddImage:
				btnAddImage = button2;
				btnAddImage.addActionListener(new TBtnAddActionListener());
				break;
			case btnOk:
				btnOk = button2;
				// With an ok listener set, it is attached through a wrapper that passes the selected
				// id and replaces the internal handler, so the dialog is not disposed through
				// btnOkActionActionPerformed.
				final IOkActionListener listener = okAction;
				btnOk.addActionListener(listener != null ? new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						listener.setSelectedImageId((String) imageList.getSelectedValue());
						listener.actionPerformed(e);
					}
				} : new TBtnOkActionListener());
				break;
			case btnRemove:
				btnRemove = button2;
				btnRemove.addActionListener(new TBtnRemoveActionListener());
				// Disabled until the next list selection, as with the built-in button.
				btnRemove.setEnabled(false);
				break;
			case btnChangeName:
				btnChangeName = button2;
				btnChangeName.addActionListener(new TBtnChangeNameActionListener());
				btnChangeName.setEnabled(false);
				break;
		}
		// Rebuilds the whole layout so the new button takes the old one's place.
		initComponents();
	}

	/**
	 * Dodatkowy panel ze zgrupowaniem grup elementow palety. Moze on
	 * byc umieszczony w osobnej karcie jako caly obszar lub przyklejony do
	 * panelu od gory gdy umieszczamy go w innym komponencie.
	 * 
	 * @return panel z polem zgrupowanie grup obrazkow lub null gdy nie istnieje taka 
	 * 		   potrzeba.
	 */
	public JPanel getManagerGroupPanel() {
		return panMultiGroup;
	}

	/**
	 * Sets the current directory of the file dialog.
	 * 
	 * @param path
	 *            - path to current directory.
	 */
	public void setWorkingDir(String path) {
		// Affects the static chooser, so every instance starts from this directory.
		getFileChooser().setCurrentDirectory(new File(path));
	}

	/**
	 * Path to current directory.
	 * 
	 * @return path to current directory.
	 */
	public String getWorkingDirectory() {
		return getFileChooser().getCurrentDirectory() != null ? getFileChooser().getCurrentDirectory().getAbsolutePath() : null;
	}

	/**
	 * Sets a control log.
	 * 
	 * @param log
	 *            - pointer to a control log.
	 */
	public void setEventJournal(IEventJournal log) {
		this.log = log;
	}
	
	/**
	 * Obsluga przycisku zmiany nazwy zaznaczonej grafiki.
	 */
	private void btnChangeNameActionActionPerformed(ActionEvent e) {
		// Prompts until the text holds none of the characters matched below or the user cancels; a
		// non-empty answer is cut to 34 characters and applied, then the list is refilled from the
		// manager.
		if (imageManager == null) {
			return;
		}
		selectedImageId = (String) imageList.getSelectedValue();
		String id = null;
		do {
			// On a retry the rejected text is offered again for editing; the first prompt starts
			// empty.
			id = JOptionPane.showInputDialog(this, Messages.getInstance().getString("TVImageManager.Wprowadz_nowy_identyfikator"), id); //$NON-NLS-1$
			// Matches any backslash, slash, colon, asterisk, question mark, double quote, angle
			// bracket, pipe, square bracket or semicolon anywhere in the text.
			if (id != null && id.matches(".*[\\\\/:\\*?\"<>|\\[\\];].*")) { //$NON-NLS-1$
				JOptionPane.showMessageDialog(TVImageManager.this, Messages.getInstance().getString("TVImageManager.Nazwa_identyfikatora_nie_moze_zawierac")); //$NON-NLS-1$
			} else {
				break;
			}
		} while (true);

		if (id != null && !id.isEmpty()) {
			imageManager.changeImageId(selectedImageId, getShortId(id));
		}

		DefaultListModel listModel = (DefaultListModel) imageList.getModel();
		listModel.removeAllElements();

		String[] ids = imageManager.getIds();
		int index = -1;
		for (int i = 0; i < ids.length; i++) {
			listModel.addElement(ids[i]);
			if (ids[i].equals(id)) {
				index = i;
			}
		}
		// A found id is selected, which reloads the preview; otherwise nothing is selected, so
		// Remove and Rename are disabled.
		if (index > -1) {
			imageList.setSelectedIndex(index);
		} else {
			btnRemove.setEnabled(false);
			if (changeNameEnabled) {
				btnChangeName.setEnabled(false);
			}
		}
	}
	
	
	/** Setter for the <code>isListEditable<code>. */
	public void setListEditable(boolean isListEditable) {
		this.isListEditable = isListEditable;
	}

	/** Obsluga przycisku usuniecia zaznaczonej grafiki. */
	private void btnRemoveActionActionPerformed(ActionEvent e) {
		if (imageManager != null) {
			// The selected values are copied before clearing, since clearSelection empties them;
			// clearing also fires the selection listener, which blanks the preview.
			final Object[] selectedValues = imageList.getSelectedValues();
			imageList.clearSelection();
			final Thread removeThread = new Thread(new RunRemoveImages(selectedValues));
			removeThread.start();
		}
	}

	/**
	 * Updates the progress bar value and its text.
	 * 
	 * @param progress
	 *            - counted value of a progress.
	 * @param name
	 *            - text to show on the progressbar.
	 */
	private void updateProgress(final int progress, final String name) {
		// Posted to the event thread because the workers call it; the bounds are moved to 0,0
		// since paintImmediately takes coordinates relative to the bar, not its parent.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressBar.setValue(progress);
				progressBar.setString(name);

				Rectangle bounds = progressBar.getBounds();
				bounds.x = 0;
				bounds.y = 0;
				progressBar.paintImmediately(bounds);
			}
		});
	}

	/** Shortens the identifier to at most 34 characters. */
	private String getShortId(String imageId) {
		// For example, a 40-character name keeps its first 34 characters; names of 34 or fewer are
		// returned as they are.
		if (imageId.length() > 34) {
			return imageId.substring(0, 34);
		} else {
			return imageId;
		}
	}
	
	/** Ustawia widocznosc kontrolek paska postepu. */
	private void setProgressBarVisible(boolean visible) {
		// Does nothing if either control has not been created yet.
		if (progressBar != null && btnStop != null) {
			progressBar.setVisible(visible);
			btnStop.setVisible(visible);
		}
	}
	
	/** Filtr plików graficznych. */
	private class ImageFilter extends FileFilter implements FilenameFilter {
		/** Lista dostępnych formatów (rozszerzeń) graficznych */
		private String[] EXTS = javax.imageio.ImageIO.getReaderFormatNames();

		@Override
		public boolean accept(File file) {
			// Directories are accepted so the chooser can show and select them.
			if (file.isDirectory()) {
				return true;
			}
			return testExtension(file);
		}

		@Override
		public boolean accept(File dir, String name) {
			// Used by listFiles, which supplies the directory and a bare name.
			final File processed = new File(dir.getPath() + File.separator + name);
			return testExtension(processed);
		}

		@Override
		public String getDescription() {
			return Messages.getInstance().getString("TVImageManager.Tylko_pliki_graficzne"); //$NON-NLS-1$
		}

		/**
		 * No dot gives an empty string; a dot at the start or end gives null; otherwise the
		 * lowercased suffix, for example "Photo.PNG" gives "png".
		 */
		private String getExtension(File file) {
			if (file == null) {
				return null;
			}
			String filepath = file.getName();
			String extension = null;

			int position = filepath.lastIndexOf('.');

			if (position == -1) {
				extension = ""; //$NON-NLS-1$
			} else if (position > 0 && position < filepath.length() - 1) {
				extension = filepath.substring(position + 1).toLowerCase();
			}

			return extension;
		}

		private boolean testExtension(File file) {
			boolean result = false;

			if (file.isDirectory()) {
				return false;
			}

			String extension = getExtension(file);

			if (extension != null) {
				// Files with no dot pass the filter; the add worker skips them when ImageIO.read
				// returns null.
				if (extension.equals("")) { //$NON-NLS-1$
					result = true;
				} else {
					for (final String ext : EXTS) {
						if (ext.equals(extension)) {
							result = true;
							break;
						}
					}
				}
			}
			return result;
		}
	}
	
	/** Wbudowany podgląd obrazka. */
	private class TImagePreview extends JPanel {
		
		private static final long serialVersionUID = -828170471474962355L;
		private BufferedImage image;
		private String text;
		
		public TImagePreview() {
			// The preferred 150 by 150 size sets the preview area in the right side panel.
			setPreferredSize(new Dimension(150, 150));
		}
		
		@Override
		public void paint(Graphics g) {
			//wymazanie wczesniejszej zawartosci
			g.setColor(getBackground());
			// paint is fully overridden, so the old content is erased with the background first.
			g.fillRect(0, 0, getWidth(), getHeight());
			
			if (text != null) {
				g.setColor(Color.BLACK);
				g.drawString(text, 10, 10);
			}
			
			if (image != null) {
				//zeskalowanie obrazka do wysokości / szerokości
				double imgWidth = image.getWidth();
				double imgHeight = image.getHeight();
				double divider = 1;
				
				// Only larger images shrink, by the side that overflows more; for example 300x200
				// in a 150x150 panel overflows by 150 and 50, so the divider is 2, giving 150x100
				// drawn from y 25.
				if (imgWidth > getWidth() || imgHeight > getHeight()) {
					if (imgWidth - getWidth() > imgHeight - getHeight()) {
						divider = imgWidth / getWidth();
					} else {
						divider = imgHeight / getHeight();
					}
				}
				int newWidth = (int) (imgWidth / divider);
				int newHeight = (int) (imgHeight / divider);
				int startX = 0;
				int startY = 0;
				//w środek
				if (newWidth < getWidth()) {
					startX = (getWidth() - newWidth) / 2;
				}
				if (newHeight < getHeight()) {
					startY = (getHeight() - newHeight) / 2;
				}
				//narysowanie
				g.drawImage(image, startX, startY, newWidth, newHeight, null);
			}
		}
		
		/**
		 * image and text are mutually exclusive: each setter clears the other.
		 */
		public void setImage(BufferedImage image) {
			this.image = image;
			this.text = null;
		}

		public void setText(String text) {
			this.text = text;
			this.image = null;
		}
	}
	
	/**
	 * Removes the given ids from the manager one by one on a worker thread, updating the progress
	 * bar and dropping each id from the list model on the event thread.
	 */
	private class RunRemoveImages implements Runnable {
		private Object[] selectedValues;

		RunRemoveImages(Object[] selectedValues) {
			this.selectedValues = selectedValues;
		}

		@Override
		public void run() {
			isPending = true;

			int i = 0;
			try {
				//pokazanie paska postepu
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						TVImageManager.this.setProgressBarVisible(true);
					}
				});

				for (Object object : selectedValues) {
					// The flag is cleared when consumed so the next operation starts unstopped.
					if (isStop()) {
						setStop(false);
						break;
					}
					final String id = (String) object;
					//wyswietlenie paska postepu
					updateProgress(++i * 100 / selectedValues.length, id);
					//usuniecie wybranych elementow
					if (locMonitoring != null) {
						locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, TVEImageManagerFactory.TMonImageOperationTypes.ImageDelete, id);
					}
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							((DefaultListModel) imageList.getModel()).removeElement(id);
						}
					});
					imageManager.removeImage(id);
				}
			} finally {
				updateProgress(0, ""); //$NON-NLS-1$

				//ukrycie paska postepu
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						TVImageManager.this.setProgressBarVisible(false);
					}
				});
				isPending = false;
			}

			// i counts ids processed before a stop, so the message reads i of the total selected.
			JOptionPane.showMessageDialog(TVImageManager.this, 
					Messages.getInstance().getString("TVImageManager.Usunieto") + i + Messages.getInstance().getString("TVImageManager.Z") + selectedValues.length + Messages.getInstance().getString("TVImageManager.Wybranych_obrazkow"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Messages.getInstance().getString("TVImageManager.Informacja"), //$NON-NLS-1$
					JOptionPane.PLAIN_MESSAGE);

			//zablokowanie obsługi
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The selection is empty after removal, so Ok is disabled in selection mode;
					// in manager mode it acts as Close and stays enabled.
					if (!isManagerMode) {
						btnOk.setEnabled(false);
					}
					btnRemove.setEnabled(false);
					if (changeNameEnabled) {
						btnChangeName.setEnabled(false);
					}
				}
			});
		}
	}
	
	/**
	 * Reads each chosen file with ImageIO on a worker thread and stores it in the manager under
	 * its file name cut to 34 characters, adding the id returned by addImage to the list.
	 */
	private class RunAddImages implements Runnable { 
		private ArrayList<File> imagesToSave;

		RunAddImages(ArrayList<File> imagesToSave) {
			this.imagesToSave = imagesToSave;
		}

		@Override
		public void run() {
			isPending = true;
			
			try {
				//pokazanie paska postepu
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						TVImageManager.this.setProgressBarVisible(true);
					}
				});

				int i = 0;
				int errors = 0;
				for (final File file : imagesToSave) {
					if (isStop()) {
						setStop(false);
						break;
					}
					// With 4 files the bar shows 25, 50, 75 and 100; an empty list skips the loop,
					// so no division by zero happens.
					updateProgress(++i * 100 / imagesToSave.size(), file.getName());
					final BufferedImage image;
					try {
						image = ImageIO.read(file);
					} catch (IOException e) {
						errors++;
						continue;
					}
					if (image != null && imageManager != null) {
						final String savedId = imageManager.addImage(image, getShortId(file.getName()), true);
						if (locMonitoring != null) {
							locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, TVEImageManagerFactory.TMonImageOperationTypes.ImageAdd, savedId);
						}
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								((DefaultListModel) imageList.getModel()).addElement(savedId);
							}
						});
					}
				}

				// After the loop the list is rebuilt from the manager, replacing the ids added one
				// at a time, and the buttons are disabled because the rebuild leaves nothing
				// selected.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						DefaultListModel listModel = (DefaultListModel) imageList.getModel();
						listModel.removeAllElements();
						
						if (!isManagerMode) {
							btnOk.setEnabled(false);
						}
						btnRemove.setEnabled(false);
						if (changeNameEnabled) {
							btnChangeName.setEnabled(false);
						}
						String[] ids = imageManager.getIds();
						if (ids != null) {
							for (int i = 0; i < ids.length; i++) {
								listModel.addElement(ids[i]);
							}
						}
					}
				});
				//informacja tekstowa
				final int finalErrors = errors;
				// i counts every file attempted, including failed and skipped ones, up to a stop.
				final int finalCount = i;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (finalErrors > 0) {
							JOptionPane.showMessageDialog(TVImageManager.this, 
									Messages.getInstance().getString("TVImageManager.Nie_udalo_sie_wczytac") + finalErrors + Messages.getInstance().getString("TVImageManager.Z") + imagesToSave.size() + Messages.getInstance().getString("TVImageManager.Pikow"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									Messages.getInstance().getString("TVImageManager.Informacja"), //$NON-NLS-1$
									JOptionPane.PLAIN_MESSAGE);
						} else {
							JOptionPane.showMessageDialog(TVImageManager.this, 
									Messages.getInstance().getString("TVImageManager.Wczytano") + (finalCount) + Messages.getInstance().getString("TVImageManager.Plikow"), //$NON-NLS-1$ //$NON-NLS-2$
									Messages.getInstance().getString("TVImageManager.Informacja"), //$NON-NLS-1$
									JOptionPane.PLAIN_MESSAGE);
						}
					}
				});
				updateProgress(0, ""); //$NON-NLS-1$
			} finally {
				try {
					//ukrycie paska postepu
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							TVImageManager.this.setProgressBarVisible(false);
						}
					});
				} catch (Exception e) {
					if (log != null) {
						log.logEvent(Level.SEVERE, e.getMessage(), e);
					}
				}
				isPending = false;
			}
		}
	}

	/**
	 * Getter for the <code>isStop<code>.
	 *
	 * @return the isStop.
	 */
	private synchronized boolean isStop() {
		// Synchronized because the Stop button writes the flag on the event thread while a worker
		// reads it.
		return isStop;
	}

	/**
	 * Setter for the <code>isStop<code>.
	 */
	private synchronized void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	
}
