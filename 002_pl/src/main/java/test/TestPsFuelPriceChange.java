/*
 * A Swing test window that drives an IPetrolClientService built from a configuration file. main
 * reads the work mode and service parameters from the config, supplies a console-only journal,
 * connects, registers listeners for server-mode and connection changes, and then opens the frame
 * on the event dispatch thread. The frame holds two text fields and two buttons. One button sends
 * the first field as a code and the second as a price to fuelPriceChange; the other parses the
 * first field as an int and calls prepayValue with the same price.
 */
package test;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.petrol.client.IDispenserStateListener;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.petrol.client.TPetrolClientFactory;
import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserStatus;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TestPsFuelPriceChange extends JFrame {

    private static final long serialVersionUID = 1L;
	/**
	 * The code field; the programming button needs its text to parse as an int, which the default
	 * 1002 does.
	 */
	JTextField barcode = new JTextField("1002");
	JTextField price = new JTextField("5.00");
	JButton send = new JButton("Wyslij");
	JButton program  = new JButton("Programowanie warto\u015bci");
	/**
	 * Assigned once by the constructor from the client that main created.
	 */
	IPetrolClientService client = null;
	
	public static void main(String[] args) throws UdrException {
		IConfigParamController configParamController = AppConfigFactory.createConfigParamController("C:\\pcs.conf");
		// The journal passed here is an inline console implementation. The two-argument logEvent
		// and the three-argument logBytes print the level name and message, the Throwable variant
		// also prints the stack trace, and every other method does nothing, so crypt-flagged
		// messages and listener registration are ignored.
		final IPetrolClientService client = TPetrolClientFactory.createPetrolClientService(
				TPetrolClientFactory.readWorkModeParam(configParamController),
				TPetrolClientFactory.createConfigParamsPetrolClientService(configParamController),
				
				new IEventJournal(){

					@Override
					public void addExceptionListener(IExceptionListener l) {
                    }

					@Override
					public void logEvent(Level level, String message) {
						System.out.println(level.getName() + "|" + message);
                    }

					@Override
					public void logEvent(Level level, String message,
					                Throwable e) {
						System.out.println(level.getName() + "|" + message);
						e.printStackTrace();
                    }

					@Override
					public void logEvent(Level level, String message,
					                boolean in_crypt) {
                    }

					@Override
					public void logEvent(Level level, String message,
					                Throwable e, boolean in_crypt) {
                    }

					@Override
					public void removeExceptionListener(IExceptionListener l) {
                    }

					@Override
					public void setAdditionalConsoleOutput(
					                boolean additionalOutput) {
	                }

					@Override
                    public void logBytes(Level level, String message,
                                    byte[] bytes) {
						// Only the message is printed; the byte contents are not shown.
						System.out.println(level.getName() + "|" + message);
	                }

					@Override
					public void logBytes(Level level, String message,
					                byte[] bytes, boolean in_crypt) {
                    }
				});
				
		// A UdrException during client setup propagates out of main, so the window opens only when
		// setup completes without one.
		client.connect();
		client.setDispenserStateListener(new IDispenserStateListener(){

			@Override
			public void fireServerModeChange(IPetrolClientService.PetrolServerMode mode) {
				System.out.println("Zmian trybu pracy na: "+mode.name());
            }

			// Status and sales updates are received and ignored.
			@Override
			public void fireStatusChange(IDispenserStatus[] statusList) {
	        }

			@Override
			public void fireSalesChange(IDispenserSalesQueue[] salesQueues) {
	        }

		});
		client.setConnectionStateListener(new IConnectionStateListener(){

			@Override
			public void connectionLost() {
				System.out.println("Monitor: Brak \u0142\u0105czno\u015bci");
			}

			@Override
			public void connectionRestored() {
				System.out.println("Monitor: przywr\u00f3cenie \u0142\u0105czno\u015bci");
			}
			
		});
		// Swing components belong on the event dispatch thread, so the frame is built through
		// invokeLater while main itself returns.
		EventQueue.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				new TestPsFuelPriceChange(client).setVisible(true);
			}
		});
	}
	
	TestPsFuelPriceChange(IPetrolClientService client) {
		this.client = client;
		setTitle("Test client petrol price change");
		getContentPane().setLayout(new SpringLayout());
		this.add(barcode);
		this.add(price);
		this.add(send);
		this.add(program);
		// Four rows and one column, matching the four components added above.
		TSpringUtilities.makeCompactGrid(getContentPane(),
				4, 1,
				10, 10,
				20, 20);
		setBounds(300, 300, 400, 200);
		send.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
				// The price text is parsed into an INumber on every click. Any failure, including
				// a malformed price, is caught as a Throwable and printed, so the window stays
				// open.
				try {
					client.fuelPriceChange(barcode.getText(), TNumbersFactory.createNumber(price.getText()));
                } catch (Throwable e) {
					e.printStackTrace();
                }
            }
			
		});
		program.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					// Integer.parseInt throws NumberFormatException for non-numeric text such as
					// an empty field; that exception is caught and printed below.
					client.prepayValue(Integer.parseInt(barcode.getText()), TNumbersFactory.createNumber(price.getText()));
                } catch (Throwable e) {
					e.printStackTrace();
                }
            }
			
		});
	}

}
