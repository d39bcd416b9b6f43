/*
 * Builds a simpler program-information panel in plain Swing: a JPanel subclass that stores the
 * application name, program and JVM versions, logo and a caller-supplied listener. The layout is
 * built only when create() is called, then added to this panel: a bold title, a two-row version
 * grid beside the logo, a vendor block and an OK button. There is no keyboard context, database
 * version or licence area. Handling OK, such as closing the window, is left to the listener the
 * caller passes in.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TProgramInfoSimply extends JPanel {

	private static final long serialVersionUID = 1L;
	private String programVersion = "";
	private String jvmVersion = "";
	private String appName = "";
	private IVirtualIcon locLogo = null;
	/**
	 * Listener attached to the OK button; the panel itself never reacts to the click.
	 */
	private ActionListener actionListener = null;
	
	/**
	 * Kontruktor.
	 * @param locLogo
	 * @param programVersion
	 * @param jvmVersion
	 * @param appName
	 * @param actionListener
	 */
	public TProgramInfoSimply( IVirtualIcon locLogo, String programVersion, 
					String jvmVersion, String appName, ActionListener actionListener)
	{
		this.locLogo = locLogo;
		this.programVersion = programVersion;
		this.jvmVersion = jvmVersion;
		this.appName = appName;
		this.actionListener = actionListener;
	}
	
	
	/**
	 * Must be called before the panel is shown, since the constructor adds no components.
	 */
	public void create() {

		JPanel mainPanel = new JPanel(new BorderLayout());

		JPanel versionPanel = new JPanel(new SpringLayout());
		versionPanel.add(new JLabel(Messages.getInstance().getString( "TProgramInfo.Wersja_programu" )));
		versionPanel.add(new JLabel(programVersion));
		
		versionPanel.add(new JLabel(Messages.getInstance().getString( "TProgramInfo.Wersja_JVM" )));
		versionPanel.add(new JLabel(jvmVersion));
		// Two label pairs, hence a 2×2 grid; adding a row requires changing the row count too.
		TSpringUtilities.makeCompactGrid(versionPanel, 2, 2, 5, 5, 5, 5);
		
		JLabel evenVersionPanel = new JLabel("");
		// locLogo must be non-null, otherwise building the panel fails here.
		evenVersionPanel.setIcon( locLogo.getIcon( 100, false ) );
		JPanel topEvenPanel = new JPanel(new SpringLayout());
		topEvenPanel.add(versionPanel);
		topEvenPanel.add(evenVersionPanel);
		TSpringUtilities.makeCompactGrid(topEvenPanel, 1, 2, 5, 5, 5, 5);

		
		JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		JButton okBtn = new JButton(Messages.getInstance().getString( "TProgramInfo.Ok" ));
		okBtn.setText( Messages.getInstance().getString( "TProgramInfo.Ok" ) );
		// Clicks go only to the supplied listener; accept is not involved.
		okBtn.addActionListener(actionListener);
		
		
		butPanel.add(okBtn);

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
		
		// Two rows: logo and versions on top, vendor block below.
		TSpringUtilities.makeCompactGrid(allPanel, 2, 1, 5, 5, 5, 5);
		
		JPanel topPanel = new JPanel();
		
		JLabel l = new JLabel(appName);
		l.setFont(new Font("Arial", Font.BOLD,30));
		topPanel.add(l);
		
		
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(allPanel, BorderLayout.CENTER);
		mainPanel.add(butPanel, BorderLayout.SOUTH);
		
		
		// The whole layout goes into this panel through its default layout.
		add( mainPanel );
		
	}

	/**
	 * Empty, and nothing in this class calls it; OK handling happens in the listener.
	 */
	protected void accept() {

	}

}
