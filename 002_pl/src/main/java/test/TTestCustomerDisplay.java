/*
 * Drives a customer display device. It reads the CustomerDisplay section of a config file, creates
 * the device on a native serial port, and wraps the device in a controller whose view panel is
 * shown in a window. It writes text to the device directly and then pushes messages through the
 * controller. After a one-second pause it sends 1000 numbered messages in a tight loop. Any
 * exception is printed.
 */
package test;

import javax.swing.JFrame;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.customerdisplay.ICustomerDisplayController;
import pl.com.galnolix.customerdisplay.ICustomerDisplayMessage;
import pl.com.galnolix.customerdisplay.TCustomerDisplayFactory;
import pl.com.galnolix.customerdisplay.devices.TCustomerDisplayDevicesFactory;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TTestCustomerDisplay {

	public static void main(String[] args) {

		try {
			IConfigParamController configController = AppConfigFactory.createConfigParamController("c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf", "CustomerDisplay", "");
			
			// Both params arguments are built from the same config section, and the fourth
			// argument is null.
			ICustomerDisplay customerDisplay = TCustomerDisplayDevicesFactory.createCustomerDisplay("Beetle4x20",
					AppConfigFactory.createSingleSectionParams(configController, "CustomerDisplay"),
					AppConfigFactory.createSingleSectionParams(configController, "CustomerDisplay"),
					null, SerialPortFactory.createSerialPortNative("c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll"));

			ICustomerDisplayController controller = TCustomerDisplayFactory.createController(customerDisplay);

			JFrame frm = new JFrame("Test wyświetlacza");
			frm.add(controller.getViewPanel());
			frm.pack();
			frm.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frm.setVisible(true);
			
			final ICustomerDisplayMessage[] theMessages;
			
			// Creates four messages with row arguments 0 to 3. The last message is exactly 20
			// characters long.
			theMessages = new ICustomerDisplayMessage[] {
					TCustomerDisplayFactory.createMessage(" Tekst glowny",
							ICustomerDisplayMessage.JustificationType.RIGHT, 0, true),
					TCustomerDisplayFactory.createMessage("Nakladka 3 sek.  ",
							ICustomerDisplayMessage.JustificationType.LEFT, 1, true),
					TCustomerDisplayFactory.createMessage("Nakladka 6 sek. ",
							ICustomerDisplayMessage.JustificationType.LEFT, 2, true),
					TCustomerDisplayFactory.createMessage("12345678901234567890",
							ICustomerDisplayMessage.JustificationType.LEFT, 3, true)
			};
			
			// These calls bypass the controller. They print text with Polish diacritics in lower
			// case, move with gotoXY(0, 1), and print the same text in upper case.
			customerDisplay.print("zażółć gęślą jaźń");
			customerDisplay.gotoXY(0, 1);
			customerDisplay.print("ZAŻÓŁĆ GĘŚLĄ JAŹŃ");
			controller.displayMessages(theMessages);

			TTools.sleep(1000);

			for(int i = 0; i < 1000; i++) {
				// Each pass sends one message for row 3 with no delay between calls. %04d
				// zero-pads the counter, so i=6 gives "0007" and the last pass gives "1000".
				controller.displayMessages(new ICustomerDisplayMessage[] { TCustomerDisplayFactory.createMessage("Czas reakcji: " + String.format("%04d", i+1), ICustomerDisplayMessage.JustificationType.RIGHT, 3, true) });
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
