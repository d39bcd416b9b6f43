/*
 * Shows a program-information dialog as an IVisualEditor, built with the application name, version
 * rows, logo, vendor block, optional licence text and an OK button. The constructor only stores
 * values. create(container) builds the Swing layout into the container's content pane and makes a
 * fresh TKbdContext without a keypad for the OK key binding. setKeyboardContext and
 * clearKeyboardContext install and remove that context on the toolkit keyboard. OK calls accept,
 * which closes the container and clears the context; cancel only closes. The hint methods offer no
 * location, size or sticky component and report non-modal, fixed-size and decorated.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TProgramInfo implements IVisualEditor {

	private IUiToolkit locUiToolkit 	= null;
	private TKbdContext locContext;
	private IVisualEditorContainer locCont	= null;	
	/**
	 * Kept across create calls, so the button and its listener are built once and later calls only
	 * rebind its key and text.
	 */
	private TIconedKeyButton okBtn = null;
	private IVirtualKey locStdOk = null;
	private String programVersion = "";
	private String baseVersion = "";
	private String jvmVersion = "";
	private String appName = "";
	/**
	 * Licence text; the licence area is laid out only when this is non-empty.
	 */
	private String licensesInfo = "";
	private IVirtualIcon locLogo = null;
	private IVirtualIcon locOkIcon = null;
	
	/**
	 * Kontruktor.
	 * @param locUiToolkit
	 * @param locStdOk
	 * @param programVersion
	 * @param jvmVersion
	 * @param appName
	 */
	public TProgramInfo(IUiToolkit locUiToolkit, IVirtualIcon locLogo, IVirtualIcon locOkIcon, IVirtualKey locStdOk, 
			String programVersion, String baseVersion, String jvmVersion, String appName)
	{
		this.locUiToolkit = locUiToolkit;
		this.locStdOk = locStdOk;
		this.locLogo = locLogo;
		this.locOkIcon = locOkIcon;
		this.programVersion = programVersion;
		this.baseVersion = baseVersion;
		this.jvmVersion = jvmVersion;
		this.appName = appName;
	}
	
	
	/**
	 * Closes the container only if one is open; locSilent is ignored, and unlike accept the
	 * keyboard context is not cleared.
	 */
	public void cancel(boolean locSilent) throws EVisualEditingException {
		if (locCont != null) {			
			locCont.close();
			locCont = null;												// Zwalniamy obiekt 
		}		
	}

	
	public void clearKeyboardContext() {
		if (locUiToolkit != null)
			locUiToolkit.getKeyboard().clearContext();
	}

	
	public void create(IVisualEditorContainer container) throws EVisualEditingException {
		// A new context is made on each create, and no keypad is attached, so typed events are
		// never consumed by it.
		locContext = new TKbdContext();
		locCont = container;

		locCont.setTitle( Messages.getInstance().getString( "TProgramInfo.Informacja_o_programie" ) );

		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel versionPanel = new JPanel(new SpringLayout());
		versionPanel.add(new JLabel(Messages.getInstance().getString( "TProgramInfo.Wersja_programu" )));
		versionPanel.add(new JLabel(programVersion));
		
		// A null baseVersion drops the database row, so the grid below must be 2 rows instead of
		// 3; the row count has to match the label pairs added.
		if (baseVersion != null)
		{
			versionPanel.add(new JLabel(Messages.getInstance().getString( "TProgramInfo.Wersja_bazy_danych" )));
			versionPanel.add(new JLabel(baseVersion));
		}

		versionPanel.add(new JLabel(Messages.getInstance().getString( "TProgramInfo.Wersja_JVM" )));
		versionPanel.add(new JLabel(jvmVersion));
		if (baseVersion != null) 
			TSpringUtilities.makeCompactGrid(versionPanel, 3, 2, 5, 5, 5, 5);
		else
			TSpringUtilities.makeCompactGrid(versionPanel, 2, 2, 5, 5, 5, 5);
		
		
		JLabel evenVersionPanel = new JLabel();
		// locLogo must be non-null here; its icon sits in the right-hand cell beside the version
		// grid.
		evenVersionPanel.setIcon( locLogo.getIcon( 100, false ) );
		JPanel topEvenPanel = new JPanel(new SpringLayout());
		topEvenPanel.add(versionPanel);
		topEvenPanel.add(evenVersionPanel);
		TSpringUtilities.makeCompactGrid(topEvenPanel, 1, 2, 5, 5, 5, 5);

		
		JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		// The button is created only with a toolkit; without one the dialog has no OK button and
		// no way to call accept.
		if(okBtn==null && locUiToolkit != null)
		{
			okBtn = locUiToolkit.createIconedKeyButton( locOkIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );

			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					accept();
				}
			});
		}
		
		if (okBtn != null)
		{
			// The OK key is rebound on each create to the new context; locStdOk must be non-null
			// whenever a button exists.
			okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
			okBtn.setText( Messages.getInstance().getString( "TProgramInfo.Ok" ) );
			butPanel.add(okBtn);
		}

		JTextArea licPanel = new JTextArea(licensesInfo);
		
		FlowLayout flowLayout = new FlowLayout(FlowLayout.CENTER); 
	
		JPanel companyPanel = new JPanel(new SpringLayout());

		JLabel galnolixInfoLabel = new JLabel("Example sp. z o.o.");
		galnolixInfoLabel.setLayout(flowLayout);
		companyPanel.add(galnolixInfoLabel);

		companyPanel.add(new JLabel("00-000 Miasto ul. Przykladowa 1"));
		companyPanel.add(new JLabel("tel./fax (000) 000-00-00"));
		companyPanel.add(new JLabel("www.vendor.example"));
		
		TSpringUtilities.makeCompactGrid(companyPanel, 
											4, 1,		//rows, cols
											5, 5,        //initX, initY
											5, 5);       //xPad, yPad

		
		JPanel allPanel = new JPanel(new SpringLayout());
		
		allPanel.add(topEvenPanel);
		allPanel.add(companyPanel);
		
		JPanel licPan = new JPanel(new BorderLayout());
		licPan.add(licPanel);
		
		allPanel.add(companyPanel);
		if (licensesInfo.length() != 0)
			allPanel.add(licPan);
		
		// Three rows when the licence area was added, otherwise two.
		if (licensesInfo.length() != 0) 
			TSpringUtilities.makeCompactGrid(allPanel, 3, 1, 5, 5, 5, 5);
		else
			TSpringUtilities.makeCompactGrid(allPanel, 2, 1, 5, 5, 5, 5);
		
		JPanel topPanel = new JPanel();
		
		JLabel l = new JLabel(appName);
		l.setFont(new Font("Arial", Font.BOLD,30));
		topPanel.add(l);
		
		
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(allPanel, BorderLayout.CENTER);
		mainPanel.add(butPanel, BorderLayout.SOUTH);
		
		
		// All content goes into the container's content pane; the container itself is kept for
		// closing later.
		locCont.getContentPane().add( mainPanel );
		
	}

	
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	
	public Point getHintLocation() {
		return null;
	}

	
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	
	public Component getHintStickyComponent() {
		return null;
	}

	
	public boolean getHintUndecorated() {
		return false;
	}

	
	public void onVisibilitySet(boolean arg0) {
	}

	
	public void setKeyboardContext() {
		if (locContext != null && locUiToolkit != null)
			locUiToolkit.getKeyboard().setContext(locContext);

	}
	
	/**
	 * Runs only from the OK button: closes the container, forgets it, then removes the keyboard
	 * context.
	 */
	private void accept() {
		locCont.close();
		locCont = null;
		clearKeyboardContext();
	}


}
