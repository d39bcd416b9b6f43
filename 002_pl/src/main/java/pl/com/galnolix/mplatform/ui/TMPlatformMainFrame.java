/*
 * Builds the application's fixed-size main window, with a menu bar that opens modal configuration
 * dialogs, a rule re-import and a program info dialog, and a body panel chosen by isLocalConf. The
 * constructor sets isLocalConf before it builds the menu and the body, and that flag decides
 * whether guards check the installed service (TMPlatformServiceFunction) or the in-process
 * application (TMPlatformApp). The title-bar close button and the Plik menu's close item both go
 * through closeWindow, which shuts the application down and ends the JVM. Other code reaches the
 * message helpers through TMPlatformApp.getApp().getMainWindow().
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.TBaseFrame;
import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TProgramInfoSimply;
import pl.com.galnolix.mplatform.TMPLatformDb;
import pl.com.galnolix.mplatform.TMPlatformApp;
import pl.com.galnolix.mplatform.TMPlatformServiceFunction;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.utilities.swing.dbconf.DbEngineCfgDataSourceImpl;
import pl.com.galnolix.utilities.swing.dbconf.DbEngineCfgPanel;
import pl.com.galnolix.utilities.swing.fields.TDialog;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.fields.TWindowListenerAdapter;

public class TMPlatformMainFrame extends TBaseFrame {

	private static final long serialVersionUID = 1L;
	
	/**
	 * When true, the body shows the local-config panel and guards read the installed service's
	 * state. When false, guards read TMPlatformApp.isRunning.
	 */
	boolean isLocalConf = false; 

	public TMPlatformMainFrame(boolean isLocalConf){

		// Assigned before createMenu and createMainPanel run, because createMainPanel reads it to
		// pick the body panel.
		this.isLocalConf = isLocalConf;
		
		setTitle("PcmPlatform");
		
		createMenu();
		
		this.createMainPanel();

		// pack sizes the frame from the panel added just above, and it runs before centerOnScreen
		// so centering uses the final size.
		this.pack();

		this.centerOnScreen();
		setResizable(false);

		setIconImage(new ImageIcon(this.getClass().getResource("/pl/com/galnolix/resources/pyramid.png")).getImage());

		// Closing from the title bar goes through the same shutdown path as the menu item, and
		// minimizing has no extra handling.
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(final WindowEvent e) {
				closeWindow();
			}

			@Override
			public void windowIconified(final WindowEvent e) {
			}
		});
	}
	
	public void createMenu() {
		// Menu plik

		JMenuItem closeItem = new JMenuItem();
		// Ctrl+Q triggers the same shutdown as the title-bar close button.
		closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
				KeyEvent.CTRL_MASK));
		closeItem.setText("Zakończ");
		closeItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				closeWindow();
			}
		});

		JMenu menuPlik = new JMenu("Plik");
		menuPlik.add(closeItem);

		//Menu konfiguracja
		JMenu menuConfig = new JMenu("Konfiguracja");
		JMenuItem menuItemParam = new JMenuItem();
		menuItemParam.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				KeyEvent.CTRL_MASK));
		menuItemParam.setText("Parametry");
		menuItemParam.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				showConfig();

			}
		});

		JMenuItem menuItemDbLocal = new JMenuItem();
		menuItemDbLocal.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				KeyEvent.CTRL_MASK));
		menuItemDbLocal.setText("Baza PC-Market");
		menuItemDbLocal.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				showConfigDatabase();

			}
		});
		
		JMenuItem menuItemDbCmp = new JMenuItem();
		menuItemDbCmp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
				KeyEvent.CTRL_MASK));
		menuItemDbCmp.setText("Konfiguracja M/platform");
		menuItemDbCmp.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				showConfigMPlatform();

			}
		});
		
		menuConfig.add(menuItemParam);
		menuConfig.add(menuItemDbLocal);
		menuConfig.add(menuItemDbCmp);
		
		//Menu informacje
		JMenu info  = new JMenu();
		info.setText("Informacje o programie");
		// A top-level JMenu with no items fires no action when clicked, so the info dialog opens
		// from a mouse click listener instead.
		info.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent e) {
				showProgramInfo();
			}
		});
		
		JMenuItem importRule  = new JMenuItem();
		importRule.setText("Ponowny import reguł");
		importRule.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				importRule();
			}
		});
		
		
		
		
		JMenu menuServiceFunction  = new JMenu();
		menuServiceFunction.setText("Operacje serwisowe");
		menuServiceFunction.add(importRule);
		//Menu główne
		

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(menuPlik);
		menuBar.add(menuConfig);
		menuBar.add(menuServiceFunction);
		menuBar.add(info);


		this.setJMenuBar(menuBar);


		// The tray objects are built only when the platform reports tray support.
		if (SystemTray.isSupported()) {
			try {
				// Image type 1 is BufferedImage.TYPE_INT_RGB, so this is a blank 32x32 image that
				// setImageAutoSize scales to the tray slot.
				TrayIcon trayIcon = new TrayIcon(new BufferedImage(32,32,1));

				trayIcon.setImageAutoSize(true);
				trayIcon.setToolTip(this.getTitle());
				trayIcon.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
					}
				});

				PopupMenu popupMenu = new PopupMenu();

				MenuItem exit = new MenuItem("Zakończ");
				exit.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
					}
				});
				popupMenu.add(exit);

				MenuItem fullScrean = new MenuItem("Pełne okno");
				fullScrean.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
					}
				});
				popupMenu.add(fullScrean);
				trayIcon.setPopupMenu(popupMenu);


			} catch (Throwable e) {
				// Any failure while building the tray objects is printed and ignored, so the menu
				// bar set above stays in place.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refuses to run while the rules could be in use. In local-config mode that means while the
	 * service runs, otherwise while the in-process application runs. After a confirmation it
	 * restarts the platform with the import flag and reports success or failure from the exception
	 * stored on TMPlatformApp.
	 */
	protected void importRule() {
		if(isLocalConf) {
			if(TMPlatformServiceFunction.isServiceRunning()) {
				showErrorMessage("Uwaga", "Ponowny import reguł możliwy jest tylko przy wyłączonej usłudze.");
				return;
			}
		}else if(TMPlatformApp.getApp().isRunning()) {
			showErrorMessage("Uwaga", "Ponowny import reguł możliwy jest tylko po zatrzymaniu.");
			return;
		}
		String msg1 = "Czy chcesz od nowa zaimportować reguły ? ";
		String msg2 = "Czy chcesz od nowa zaimportować reguły ?"
						+ "\nNa końcu operacji nastąpi deaktywacja istniejących reguł"
						+ "\nM/platform które nie zostały zaimportowane.";
		// The short text becomes the dialog title and the longer text, which warns about
		// deactivating rules that were not imported, becomes the body.
		int result = showQuestion(msg1, msg2);
		
		// 0 is the index of "TAK" in the option array. "NIE" returns 1 and closing the dialog
		// returns JOptionPane.CLOSED_OPTION (-1), so both skip the import.
		if(result == 0) {
			TBlockingProgressDialog progDialog = new TBlockingProgressDialog(this,
					"Progress", "", "");
			TUiBlockingListener progressListener = new TUiBlockingListener(progDialog, 0L, false, 0);
			// The start is requested with the listener before startOperation runs, and the outcome
			// is read only after startOperation returns. A null getExceptionRunMplatform counts as
			// success.
			TMPlatformApp.getApp().startMPlatform(true,progressListener);
			progressListener.startOperation();
			if(TMPlatformApp.getApp().getExceptionRunMplatform() == null) {
				TMPlatformApp.getApp().getMainWindow().showInfoMessage("Zakończono import reguł", "Operacja serwisowa importu reguł przebiegła pomyślnie.");
			}else {
				TMPlatformApp.getApp().getMainWindow().showErrorMessage("Błąd", "Wystąpił błąd podczas serwisowego importu reguł.");
			}
		}
		
	}
	/**
	 * The panel is editable unless, in local-config mode, the service is running. Its callback
	 * disposes the dialog, and the document-modal dialog blocks the frame until then.
	 */
	protected void showConfig() {
		final TDialog d = new TDialog(this, "Konfiguracja programu",
				Dialog.ModalityType.DOCUMENT_MODAL);

		boolean isEnambled = true;
		if(isLocalConf) {
			isEnambled = !TMPlatformServiceFunction.isServiceRunning();
		}
		
		d.add(new TMPlatformConfigPanel(isEnambled, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				d.dispose();
			}
		}));
		d.setVisible(true);
	}

	/**
	 * The database is connected before the panel is built, because the panel receives it.
	 */
	protected void showConfigMPlatform() {

		final TDialog d = new TDialog(this, "Konfiguracja M/platform",
				Dialog.ModalityType.DOCUMENT_MODAL);

		boolean isEnambled = true;
		if(isLocalConf) {
			isEnambled = !TMPlatformServiceFunction.isServiceRunning();
		}

		final TMPLatformDb db = TMPlatformApp.getApp().getDb();
		db.connect();

		TMPlatformConfigServicePanel panel= new TMPlatformConfigServicePanel(db, isEnambled, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				d.dispose();
			}
		});
		
		// The title-bar close fires windowClosing and dispose fires windowClosed, so either way
		// out reaches closeConnection, which may then run twice.
		d.addWindowListener(new TWindowListenerAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				db.closeConnection();
			}
			@Override
			public void windowClosed(WindowEvent e) {
				db.closeConnection();
			}
		});

		d.setResizable(false);
		d.add(panel);
		d.setVisible(true);
	}


	/**
	 * Edits the PC-Market database settings stored under the "Database" key of the configuration
	 * parameters. Editing is locked by the same running-service rule as the other dialogs.
	 */
	protected void showConfigDatabase() {

		boolean isEnambled = true;
		if(isLocalConf) {
			isEnambled = !TMPlatformServiceFunction.isServiceRunning();
		}


		final TDialog d = new TDialog(this, "Baza PC-Market",	Dialog.ModalityType.DOCUMENT_MODAL);	
		d.add(new DbEngineCfgPanel(new DbEngineCfgDataSourceImpl("Database",
				TMPlatformApp.getApp().getParamController().getCfgParamCtrl(),
				TMPlatformApp.getApp().getLogger(),
				this),isEnambled));			
		d.setVisible(true);
	}

	private void showProgramInfo() {

		final TDialog d = new TDialog(this, "Informacje o programie", Dialog.ModalityType.DOCUMENT_MODAL);

		TProgramInfoSimply p = new TProgramInfoSimply(
				TCommonIconResource.GALNOLIX,		
				TMPlatformApp.getAppversion().toString(),
				System.getProperty("java.version"),
				"PcmPlatform",
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						d.dispose();
					}
				});
		// create builds the info panel's content, so it must run before the panel is added and
		// shown.
		p.create();
		d.add(p);
		d.setVisible(true);
	}

	public void createMainPanel(){
		JPanel result = new JPanel(new SpringLayout());
		if (!isLocalConf) {
			result.add(new TMPlatformMainPanel());
		} else {
			result.add(new TMPlatformMainLocalConfPanel());
		}
		// A 1x1 compact grid with zero padding makes the single child fill the SpringLayout panel.
		TSpringUtilities.makeCompactGrid(result, 1, 1, 0, 0, 0, 0);
		this.getContentPane().add(result);
	}

	public void showGui(){
		this.setVisible(true);
	}

	/**
	 * The application is closed first, then the window is hidden, then System.exit ends the JVM,
	 * which also stops the non-daemon polling thread of the local-config panel.
	 */
	public void closeWindow() {
		TMPlatformApp.getApp().closeMPlatformApp();
		this.setVisible(false);
		System.exit(0);
	}

	public void showErrorMessage(String title, String msg){
		// YES_NO_OPTION is overridden by the single custom "OK" option, so only one button
		// appears, and the returned choice is ignored.
		JOptionPane.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"OK"}, null);		
	}

	public void showInfoMessage(String title, String msg){
		JOptionPane.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new String[]{"OK"}, null);		
	}

	/**
	 * Returns the index of the pressed button (0 for "TAK", 1 for "NIE") or -1 if the dialog is
	 * closed. Note the argument order: the title comes first.
	 */
	public int showQuestion(String title, String msg){
		return JOptionPane.showOptionDialog(this, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"TAK","NIE"}, null);

	}
	
	
	
}
