/*
 * Holds the viewer's global state in static fields. The constructor reads configuration, starts
 * the receipt server on the configured port and then opens either the display window or a screen
 * selector. Other classes read settings through the static getters, which return nulls, zeros or
 * empty arrays until the constructor has run. Window geometry is kept as a Rectangle and can be
 * written back to the LocalParams section as a width:height:x:y string, the same format
 * initializeConfig parses. shutdown stops the server if one was created.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.UIManager;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TReceiptViewer {

	private static IAppVersion appversion = TAppVersionFactory.createAppVersion(7, 4, 58, 128);
	
	private static TReceiptViewerServer server;
	private static IConfigParamController config;
	private static TReceiptViewerUI ui;
	/**
	 * Start as empty arrays so the getters do not return null before initializeConfig replaces
	 * them.
	 */
	private static File[] backgroundFileListIdle = new File[0];
	private static File[] backgroundFileListReceipt = new File[0];
	private static File[] backgroundFileListBarcode = new File[0];
	private static int backgroundTimeout;
	private static int port;
	private static String screen;
	/**
	 * Stays 1.00 when the ScaleFont setting cannot be parsed as a float.
	 */
	private static Float scaleFont = 1.00F;
	private static int scaleTransparency;
	private static int scaleReceipt;
	private static APP_LANGUAGE language;
	private static MODE mode;
	private static MODE_POSITION modePosition;
	private static boolean showDiscount;
	/**
	 * Null means no usable Screen setting; initializeUi then shows the screen selector instead of
	 * the main window.
	 */
	private static Rectangle windowPosition = null;
	
	public enum APP_LANGUAGE{POLISH, ENGLISH};
	public enum MODE{RECEIPT, POSITION};
	public enum MODE_POSITION{FULL, BASIC};

	/**
	 * Order matters: configuration must come first because the server needs the port, and the UI
	 * reads the settings and server set up before it.
	 */
	TReceiptViewer(String confFile, boolean useLocalConf)
	{
		//inicjalizuj konfigurację
		this.initializeConfig(confFile);		
		//inicjalizuj server
		this.initializeServer();
		
		//inicjalizuj user interface
		this.initializeUi(useLocalConf);
	}
	
	/**
	 * Does nothing when the viewer was never constructed, because server is still null.
	 */
	public static void shutdown()
	{
		if(server != null)
		{
			server.stopServer();
		}
	}
	
	private void initializeConfig(String confFile)
	{
		System.out.println("Inicjalizacja konfiguracji");
		
		config = AppConfigFactory.createConfigParamController(confFile);
		
		// Every setting is read from this section, the same one setWindowPosition writes Screen
		// into.
		String section = "LocalParams";
		
		port = config.readParamAsIntWithDefault(section, "Port", 1002);
		
		// Defaults are built from the working directory with backslash separators, for example
		// user.dir followed by \displaysystem\background\.
		String bckIdle = config.readParamAsStringWithDefault(section, "BackgroundDirIdle",
				System.getProperty("user.dir") + "\\displaysystem\\background\\"); 
		
		String bckReceipt = config.readParamAsStringWithDefault(section, "BackgroundDirReceipt",
				System.getProperty("user.dir") + "\\displaysystem\\receipt\\"); 
		
		String bckBarcode = config.readParamAsStringWithDefault(section, "BackgroundDirBarcode",
				System.getProperty("user.dir") + "\\displaysystem\\barcode\\"); 	
		
		backgroundFileListIdle = TReceiptViewerTools.backgroundFiles(bckIdle);
		
		backgroundFileListReceipt = TReceiptViewerTools.backgroundFiles(bckReceipt);
		
		backgroundFileListBarcode = TReceiptViewerTools.backgroundFiles(bckBarcode);
		
		backgroundTimeout = config.readParamAsIntWithDefault(section, "BackgroundTimeout", 10);
		
		screen = config.readParamAsStringWithDefault(section, "Screen", "");
		
		scaleTransparency = config.readParamAsIntWithDefault(section, "ScaleTransparency", 8);
		scaleReceipt = config.readParamAsIntWithDefault(section, "ScaleReceipt", 5);
		
		String readFont = config.readParamAsStringWithDefault(section, "ScaleFont", "1.00");
		// The comparison is case-sensitive: only exactly POLISH selects Polish, and any other
		// value, including polish, gives English.
		if(config.readParamAsStringWithDefault(section, "Language", "POLISH").equals("POLISH")) {
			language = APP_LANGUAGE.POLISH;
		}
		else {
			language = APP_LANGUAGE.ENGLISH;
		}
		
		// The value is upper-cased first, so receipt also works; any value other than RECEIPT
		// selects POSITION.
		if(config.readParamAsStringWithDefault(section, "Mode", "RECEIPT").toUpperCase().equals("RECEIPT")) {
			mode = MODE.RECEIPT;
		}
		else {
			mode = MODE.POSITION;
		}
		
		// Upper-cased like Mode; anything other than BASIC selects FULL.
		if(config.readParamAsStringWithDefault(section, "ModePosition", "BASIC").toUpperCase().equals("BASIC")) {
			modePosition = MODE_POSITION.BASIC;
		}
		else {
			modePosition = MODE_POSITION.FULL;
		}
		
		// Only an exact Y enables discounts; y or YES disables them.
		showDiscount = config.readParamAsStringWithDefault(section, "ShowDiscount", "Y").equals("Y");
		
		// A parse failure is ignored and leaves scaleFont at its previous value.
		try {
			scaleFont = Float.parseFloat(readFont);
		}
		catch(Exception e) {}
		
		// parsuj screen
	    //1920:1040:0:40
		//1920 - width
        //1040 - height
        //0 - x position
        //40 - y position
		if(screen.length() > 0) {
			int width = 0;
	        int height = 0;
	        int xPosition = 0;
	        int yPosition = 0;
			
			try {
				String[] dimensions = TTools.strSplit(screen, ":");
				width = Integer.parseInt(dimensions[0]);
				height = Integer.parseInt(dimensions[1]);
				xPosition = Integer.parseInt(dimensions[2]);
				yPosition = Integer.parseInt(dimensions[3]);
				
				windowPosition = new Rectangle(new Point(xPosition, yPosition), new Dimension(width,height));
			}
			catch(Exception e) {}
		}
	}
	
	private void initializeServer()
	{
		System.out.println("Inicjalizacja servera");
		
		server = new TReceiptViewerServer(port);
		
		server.startServer();
	}
	
	private void initializeUi(boolean useLocalConf)
	{
		System.out.println("Inicjalizacja interfejsu użytkownika");
		
		try {
            // set look and feel of the system
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName()
                );
		
			// The localconf flag forces the selector even when a stored position exists.
			if(getWindowPosition() != null && useLocalConf == false) {
				showScreen();
			}
			else {
				// show select screen window
				new TReceiptViewerUIScreenSelector(config).show();
			}
        } 
        catch (Exception e) {
            // Failures are only printed; the server started earlier keeps running.
            e.printStackTrace();
        }
	}
	
	/**
	 * Creates a new window on every call, and getUI then returns the most recent one.
	 */
	public static void showScreen() {
		ui = new TReceiptViewerUI();
		
		ui.show();
	}
	
	public static TReceiptViewerServer getServer()
	{
		return server;
	}
	
	public static TReceiptViewerUI getUI()
	{
		return ui;
	}
	
	public static File[] getBackgroundFileListIdle()
	{
		return backgroundFileListIdle;
	}
	
	public static File[] getBackgroundFileListReceipt()
	{
		return backgroundFileListReceipt;
	}
	
	public static File[] getBackgroundFileListBarcode()
	{
		return backgroundFileListBarcode;
	}
	
	public static int getBackgroundTimeout()
	{
		return backgroundTimeout;
	}
	
	public static Float getScaleFont()
	{
		return scaleFont;
	}
	
	public static int getScaleTransparency()
	{
		return scaleTransparency;
	}
	
	public static int getScaleReceipt()
	{
		return scaleReceipt;
	}
	
	public static APP_LANGUAGE getLanguage()
	{
		return language;
	}
	
	public static MODE getMode()
	{
		return mode;
	}
	
	public static MODE_POSITION getModePosition()
	{
		return modePosition;
	}
	
	public static boolean getShowDiscount()
	{
		return showDiscount;
	}
	
	/**
	 * With saveToReg, the rectangle is written as width:height:x:y with each value truncated to
	 * int. For example, Rectangle(0,40,1920,1040) becomes 1920:1040:0:40. A failed write is
	 * ignored, so the in-memory position still changes.
	 */
	public static void setWindowPosition(Rectangle location, boolean saveToReg) {
		windowPosition = location;
		
		if(saveToReg) {
			screen = new String();
			screen += (int) location.getWidth();
			screen += ":";
			screen += (int) location.getHeight();
			screen += ":";
			screen += (int) location.getX();
			screen += ":";
			screen += (int) location.getY();
			
			try {
				config.writeParamAsString("LocalParams", "Screen", screen);
			}
			catch(EAppConfigException ec) {}
		}
	}

	public static Rectangle getWindowPosition() {
		return windowPosition;
	}
	
	public static String appVersion() {
		return appversion.toStringFormatted();
	}
}
