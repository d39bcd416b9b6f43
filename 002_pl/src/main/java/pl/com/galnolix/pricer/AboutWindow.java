/*
 * Builds a fixed-size, non-resizable window that shows information about the application. The
 * constructor sets the window icon from a classpath resource and then calls initialize. initialize
 * centres the frame on the screen and nests SpringLayout panels. These hold a logo image, the
 * application name with the version string from TAppPricer.appVersion(), and a block of contact
 * labels. Everything is built once, and nothing reads the labels back afterwards.
 */
package pl.com.galnolix.pricer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class AboutWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The frame size is used both for centring and for setSize. The hand-tuned SpringLayout
	 * offsets below assume it, so changing it means re-checking those offsets.
	 */
	private Dimension windowsSize = new Dimension(400,265);
	
	AboutWindow() {
		URL imageURL = this.getClass().getResource("/pl/com/galnolix/pricer/icon.png");
		this.setIconImage(new ImageIcon(imageURL).getImage());
		this.initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	void initialize() {
		
		/** Lokalizacja okna na ekranie*/
		Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
		// Centring example: on a 1920x1080 screen, posX = (1920-400)/2 = 760, and posY =
		// (1080-265)/2 = 407 after integer division. A screen smaller than the window gives a
		// negative value, which starts the frame partly off screen.
		int posX = (screenSize.width - windowsSize.width) / 2;
		int posY = (screenSize.height - windowsSize.height) / 2;
		this.setLocation(posX, posY);
		this.setSize(windowsSize.width, windowsSize.height);

		SpringLayout springLayout = new SpringLayout();
		getContentPane().setLayout(springLayout);
		this.setTitle("O programie");
		this.setResizable(false);
		
		JPanel panelMain = new JPanel();
		// panelMain spans 10 to 220 pixels down and 10 to 382 pixels across the content pane, so
		// the bordered area is 210 by 372 pixels. The border has an empty title and only draws an
		// outline.
		springLayout.putConstraint(SpringLayout.SOUTH, panelMain, 220, SpringLayout.NORTH, getContentPane());
		panelMain.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		springLayout.putConstraint(SpringLayout.NORTH, panelMain, 10, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.WEST, panelMain, 10, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, panelMain, 382, SpringLayout.WEST, getContentPane());
		getContentPane().add(panelMain);
		SpringLayout sl_panelMain = new SpringLayout();
		panelMain.setLayout(sl_panelMain);
		
		JPanel panelLogo = new JPanel(new BorderLayout());
		// The logo area is 170 by 92 pixels at offset (10,10) inside panelMain. The image label
		// added later is centred in it by BorderLayout.CENTER.
		sl_panelMain.putConstraint(SpringLayout.NORTH, panelLogo, 10, SpringLayout.NORTH, panelMain);
		sl_panelMain.putConstraint(SpringLayout.WEST, panelLogo, 10, SpringLayout.WEST, panelMain);
		sl_panelMain.putConstraint(SpringLayout.SOUTH, panelLogo, 102, SpringLayout.NORTH, panelMain);
		sl_panelMain.putConstraint(SpringLayout.EAST, panelLogo, 180, SpringLayout.WEST, panelMain);
		panelMain.add(panelLogo);
		
		
		JPanel panelLinker = new JPanel();
		// The text panel starts 6 pixels right of the logo and 30 pixels down, and it shares the
		// logo's bottom edge, which leaves it 72 pixels high.
		sl_panelMain.putConstraint(SpringLayout.NORTH, panelLinker, 30, SpringLayout.NORTH, panelMain);
		sl_panelMain.putConstraint(SpringLayout.WEST, panelLinker, 6, SpringLayout.EAST, panelLogo);
		sl_panelMain.putConstraint(SpringLayout.SOUTH, panelLinker, 0, SpringLayout.SOUTH, panelLogo);
		sl_panelMain.putConstraint(SpringLayout.EAST, panelLinker, -14, SpringLayout.EAST, panelMain);
		panelMain.add(panelLinker);
		SpringLayout sl_panelLinker = new SpringLayout();
		panelLinker.setLayout(sl_panelLinker);
		
		JLabel lblLinactivePricer = new JLabel("Pricer");
		sl_panelLinker.putConstraint(SpringLayout.NORTH, lblLinactivePricer, 4, SpringLayout.NORTH, panelLinker);
		lblLinactivePricer.setFont(new Font("Tahoma", Font.BOLD, 16));
		// Only this label's right edge is pinned, 64 pixels in from the panel's right. The two
		// lines below are pinned by their left edges, so a change of text shifts these labels in
		// different directions.
		sl_panelLinker.putConstraint(SpringLayout.EAST, lblLinactivePricer, -64, SpringLayout.EAST, panelLinker);
		panelLinker.add(lblLinactivePricer);
		
		JLabel lblLinkerEtykie = new JLabel("Linker etykiet");
		sl_panelLinker.putConstraint(SpringLayout.NORTH, lblLinkerEtykie, 3, SpringLayout.SOUTH, lblLinactivePricer);
		sl_panelLinker.putConstraint(SpringLayout.WEST, lblLinkerEtykie, 25, SpringLayout.WEST, panelLinker);
		lblLinkerEtykie.setFont(new Font("Tahoma", Font.BOLD, 15));
		panelLinker.add(lblLinkerEtykie);
		
		// The version text is read once, when the window is built, and is not refreshed while the
		// window exists.
		JLabel lblWersjaProgramu = new JLabel("wersja programu " + TAppPricer.appVersion());
		sl_panelLinker.putConstraint(SpringLayout.NORTH, lblWersjaProgramu, 2, SpringLayout.SOUTH, lblLinkerEtykie);
		sl_panelLinker.putConstraint(SpringLayout.WEST, lblWersjaProgramu, 0, SpringLayout.WEST, lblLinkerEtykie);
		panelLinker.add(lblWersjaProgramu);
		
		ImageIcon icon = new ImageIcon(this.getClass().getResource("/pl/com/galnolix/pricer/galnolixLogo.png"));
		panelLogo.add(new JLabel("", icon, SwingConstants.CENTER), BorderLayout.CENTER);
		
		JPanel panelCompany = new JPanel();
		// The contact block fills the space from 10 pixels under the logo to 10 pixels above
		// panelMain's bottom, with 14-pixel side margins.
		sl_panelMain.putConstraint(SpringLayout.NORTH, panelCompany, 10, SpringLayout.SOUTH, panelLogo);
		sl_panelMain.putConstraint(SpringLayout.WEST, panelCompany, 14, SpringLayout.WEST, panelMain);
		sl_panelMain.putConstraint(SpringLayout.SOUTH, panelCompany, -10, SpringLayout.SOUTH, panelMain);
		sl_panelMain.putConstraint(SpringLayout.EAST, panelCompany, -14, SpringLayout.EAST, panelMain);
		panelMain.add(panelCompany);
		SpringLayout sl_panelCompany = new SpringLayout();
		panelCompany.setLayout(sl_panelCompany);
		
		JLabel lblCompanyName = new JLabel("Firma Testowa sp. z o. o.");
		sl_panelCompany.putConstraint(SpringLayout.NORTH, lblCompanyName, 0, SpringLayout.NORTH, panelCompany);
		// Each contact line is placed by a hand-picked left or right offset instead of being
		// centred. Editing a label's text usually needs a matching offset change to keep the block
		// looking centred.
		sl_panelCompany.putConstraint(SpringLayout.WEST, lblCompanyName, 108, SpringLayout.WEST, panelCompany);
		lblCompanyName.setFont(new Font("Tahoma", Font.BOLD, 14));
		panelCompany.add(lblCompanyName);
		
		JLabel lblAddress = new JLabel("00-000 Miasto ul. Przyk\u0142adowa 1");
		sl_panelCompany.putConstraint(SpringLayout.WEST, lblAddress, 96, SpringLayout.WEST, panelCompany);
		panelCompany.add(lblAddress);
		
		JLabel lblTel = new JLabel("tel. 00 000 00 00 /  fax 00 000 00 00 wewn. 00");
		sl_panelCompany.putConstraint(SpringLayout.NORTH, lblTel, 43, SpringLayout.NORTH, panelCompany);
		// The address line has no north constraint. Its position comes from holding its bottom 6
		// pixels above the telephone line, which itself sits 43 pixels below the panel top.
		sl_panelCompany.putConstraint(SpringLayout.SOUTH, lblAddress, -6, SpringLayout.NORTH, lblTel);
		sl_panelCompany.putConstraint(SpringLayout.EAST, lblTel, -51, SpringLayout.EAST, panelCompany);
		panelCompany.add(lblTel);
		
		JLabel lblWebsite = new JLabel("www.firma.example");
		sl_panelCompany.putConstraint(SpringLayout.NORTH, lblWebsite, 6, SpringLayout.SOUTH, lblTel);
		sl_panelCompany.putConstraint(SpringLayout.WEST, lblWebsite, 119, SpringLayout.WEST, panelCompany);
		panelCompany.add(lblWebsite);
		
	}

}
