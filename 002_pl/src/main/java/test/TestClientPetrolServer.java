/*
 * Builds a petrol client service from a config file, with an inline journal that writes only to
 * the console, then connects and reports connection loss and restoration. A window is created on
 * the event dispatch thread. Opening it starts a worker thread, which registers a dispenser status
 * listener and then sends a fuel density command every 5 seconds. Closing it interrupts the
 * worker, disposes the client and exits the JVM. The worker also has helper methods for fuel and
 * dispenser queries and lock commands; each prints a header or message and reports
 * EPetrolUdrServer as a stack trace.
 */
package test;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.logging.Level;

import javax.swing.JFrame;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.petrol.client.IDispenserStateListener;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.petrol.client.TPetrolClientFactory;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserStatus;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TestClientPetrolServer {

	public static void main(String[] args) throws UdrException {
		
		// The config path is fixed, and both the work mode and the service parameters below are
		// read from this one controller.
		IConfigParamController configParamController = AppConfigFactory.createConfigParamController("C:\\Runtime\\ClientPetrolServer\\file.conf");

		final IPetrolClientService client = TPetrolClientFactory.createPetrolClientService(
				TPetrolClientFactory.readWorkModeParam(configParamController),
				TPetrolClientFactory.createConfigParamsPetrolClientService(configParamController),
				
				new IEventJournal() {

					// Plain messages print as LEVEL|message; the Throwable overload below prints
					// the same line and then the stack trace.
					public void logEvent(Level level, String message) {
						System.out.println(level.getName() + "|" + message);
						
					}
					public void logEvent(Level level, String message, Throwable e) {
						System.out.println(level.getName() + "|" + message);
						e.printStackTrace();
						
					}
					public void addExceptionListener(IExceptionListener l) {
					}
					public void removeExceptionListener(IExceptionListener l) {
					}
					public void setAdditionalConsoleOutput(boolean activate) {
					}
					// Only the message is printed here, not the bytes. The overloads below that
					// take a console flag print nothing at all.
					public void logBytes(Level level, String message, byte[] bytes) {
						System.out.println(level.getName() + "|" + message);
						
					}

					/**
					 * @see pl.com.galnolix.eventlog.IEventJournal#logEvent(java.util.logging.Level, java.lang.String, boolean)
					 */
					public void logEvent(Level level, String message,
							boolean consolOutput) {
					}

					/**
					 * @see pl.com.galnolix.eventlog.IEventJournal#logEvent(java.util.logging.Level, java.lang.String, java.lang.Throwable, boolean)
					 */
					public void logEvent(Level level, String message,
							Throwable throwable, boolean consolOutput) {
					}

					/**
					 * @see pl.com.galnolix.eventlog.IEventJournal#logBytes(java.util.logging.Level, java.lang.String, byte[], boolean)
					 */
					public void logBytes(Level level, String message,
							byte[] buffer, boolean consolOutput) {
					}
				});

		client.connect();
		client.setConnectionStateListener(new IConnectionStateListener() {
			
			public void connectionLost() {
				System.out.println("Monitor: Brak łączności");
			}		
			
			public void connectionRestored() {
				System.out.println("Monitor: przywrócenie łączności");
			}
		});

		// The worker is only constructed here; windowOpened starts it, so no command reaches the
		// client before the frame is shown.
		final TestWork tw = new TestWork(client);
		
		// The frame is created and shown on the event dispatch thread, not on the main thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				TestWindow fm = new TestWindow("Test Client petrol", client, tw);
				fm.setVisible(true);
			}
		});
	}
	
	static class TestWindow extends JFrame {
		private static final long serialVersionUID = 1L;
		
		TestWindow(String title, final IPetrolClientService client, final TestWork tw) {
			super(title);
						
			addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent e) {
					// Interrupting first ends the worker's sleep loop. The client is then
					// disposed, and System.exit ends the process even if other threads are still
					// alive.
					tw.interrupt();
					client.dispose();
					System.exit(0);
				}
				
				public void windowOpened(WindowEvent e) {
					tw.start();
				}
			});
		}
	}

	
	/**
	 * Worker thread that owns the client reference it was given and issues all commands from
	 * run().
	 */
	static class TestWork extends Thread {
		
		private IPetrolClientService client;
		
		TestWork(final IPetrolClientService client) {
			this.client = client;
		}
	
		public void run() {
			
			// The status listener is registered on the worker thread at the start of run, before
			// the first density command is sent.
			client.setDispenserStateListener(new IDispenserStateListener() {

				
				// Each status in the array is printed as a starred block with number, status,
				// error text, work time in seconds, fuel name, and the amount, price and payment,
				// all formatted as "0.00".
				public void fireStatusChange(IDispenserStatus[] dispensersStatus) {
					for (IDispenserStatus aDispenserStatus : dispensersStatus) {
						
						System.out.println("***************************************************************************");
						System.out.println("Numer : " + aDispenserStatus.getDispenserNumber());
						System.out.println("Status: " + aDispenserStatus.getStatus().name());
						System.out.println("Kominikat błędu: " + aDispenserStatus.getErrorMsg());
						System.out.println("Czas pracy: " + aDispenserStatus.getWorkTime() + " s.");
						System.out.println("Paliwo: " + aDispenserStatus.getFuel().getName());
						System.out.println("Zatankowano: " + aDispenserStatus.getFuelAmount().toStringFormatted("0.00"));
						System.out.println("Cena: " + aDispenserStatus.getFuelPrice().toStringFormatted("0.00"));
						System.out.println("Należność :" + aDispenserStatus.getPayment().toStringFormatted("0.00"));
						
						if (aDispenserStatus.getStatus() == IDispenserStatus.DispenserStatus.LOCK)
							;
						
						System.out.println("***************************************************************************");
					}
				}
				
				// Server mode changes and sales queue changes are received and ignored.
				public void fireServerModeChange(IPetrolClientService.PetrolServerMode serverMode) {}
				
				public void fireSalesChange(IDispenserSalesQueue[] dispensersSalesQueue) { }
			});
			
			// Each pass sends one density command and then sleeps 5000 ms. An interrupt during the
			// sleep returns and ends the thread. An interrupt that arrives during setDestiny
			// leaves the flag set, so the next sleep throws at once and the thread still ends.
			while (true) {
				setDestiny();
				
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	
		/**
		 * Builds a nested UDR value: a flat struct with three BigDecimal fields, a table of three
		 * string tables each holding "1", "2" and "3", and an outer struct with one field of each
		 * kind, including those two. It prints only a header line.
		 */
		@SuppressWarnings("unused")
		private void sendAndReceiveEcho() throws UdrException, EPetrolUdrServer {
	
			// prosta strura
			TBasicUdrStruct udrStruct = new TBasicUdrStruct();
			udrStruct.addBigDecimalValue("BigDecimal1", new BigDecimal(1));
			udrStruct.addBigDecimalValue("BigDecimal2", new BigDecimal(2));
			udrStruct.addBigDecimalValue("BigDecimal3", new BigDecimal(3));
	
			// tabela 1
			TBaseUdrTable tabelaSkladnik1 = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			tabelaSkladnik1.addElement("1");
			tabelaSkladnik1.addElement("2");
			tabelaSkladnik1.addElement("3");
			// tabela 2
			TBaseUdrTable tabelaSkladnik2 = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			tabelaSkladnik2.addElement("1");
			tabelaSkladnik2.addElement("2");
			tabelaSkladnik2.addElement("3");
			// tabela 3
			TBaseUdrTable tabelaSkladnik3 = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			tabelaSkladnik3.addElement("1");
			tabelaSkladnik3.addElement("2");
			tabelaSkladnik3.addElement("3");
	
			TBaseUdrTable tabela = new TBaseUdrTable(UdrStruct.FieldType.TABLE);
			tabela.addElement(tabelaSkladnik1);
			tabela.addElement(tabelaSkladnik2);
			tabela.addElement(tabelaSkladnik3);
	
			// Struktura
			TBasicUdrStruct udrStruktura = new TBasicUdrStruct();
			udrStruktura.addBigDecimalValue("BigDecimal", new BigDecimal(1));
			udrStruktura.addBooleanValue("Boolean", true);
			udrStruktura.addDateValue("Date", TDateTimeFactory.createDateTime().getTime());
			udrStruktura.addIdentifierValue("Identifier", TUdrIdFactory.createIdFactory().createFromIntTab(new int[] { 45,
					542, 576 }));
			udrStruktura.addIntegerValue("Integer", 321);
			udrStruktura.addStructValue("Struct", udrStruct);
			udrStruktura.addTableValue("Table", tabela);
	
			System.out
					.println("[sendAndReceiveEcho]-----------------------------------------------------------------------------------------------------------------------------------");

		}
	
		private void getFuels() {
			System.out.println("[getFuels]-----------------------------------------------------------------------------------------------------------------------------------");
	
			try {
				// If getFuels throws, the loop is skipped and only the stack trace appears.
				IFuel[] faules = client.getFuels();
				for (IFuel element : faules) {
					System.out.println("name= " + element.getName() + " , id= " + element.getId() + " , barcode= "
							 + element.getBarcode() + " , price= " + element.getPrice().toStringFormatted("0.00"));
				}
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
	
		private void getDispensers() {
			System.out.println("[getDispensers]-----------------------------------------------------------------------------------------------------------------------------------");
	
			try {
				IDispenser[] dispensers = client.getDispensers();
				for (IDispenser element : dispensers) {
					System.out.println("type = " + element.getDispenserType().name() + " , number = "
							+ element.getNumber());
				}
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
		
		private void freeDispenser() {
			// Math.random() lies in [0,1), so numer runs from 0 to 19; for example 0.537 gives
			// 10.74, which the cast truncates to 10.
			int numer = (int)(Math.random() * 20);
			System.out.println("Polecenie zwolnienia licznika nr >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + numer);
			try {
				client.freeDispenser(numer);
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
	
		private void lockDispenser() {
			// Both the lock and the unlock command target dispenser number 1.
			int numerDystrybutora = 1;
			System.out.println("Polecenie zablokowania dystrybitora nr " + numerDystrybutora);
			try {
				client.forceLockDispenser(numerDystrybutora);
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
	
		private void unlockDispenser() {
			int numerDystrybutora = 1;
			System.out.println("Polecenie odblokowania dystrybutora nr " + numerDystrybutora);
			try {
				client.forceUnlockDispenser(numerDystrybutora);
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
	
		private void lockAllDispenser() {
			System.out.println("Polecenie zablokowania wszytstkich  dystrybutorów");
			try {
				client.forceLockAllDispenser();
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}

		private void setDestiny() {
			System.out.println("Polecenie zmiany gęstości paliwa");
			try {
				// The tank is named by the string "03", and the density value is wrapped through
				// TNumbersFactory before it is sent.
				client.setFuelDensityInTank("03", TNumbersFactory.createNumber(702));
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
		
		private void unlockAllDispenser() {
			System.out.println("Polecenie odblokowania wszytstkich  dystrybutorów");
			try {
				client.forceUnlockAllDispenser();
			} catch (EPetrolUdrServer e) {
				e.printStackTrace();
			}
		}
	}
}
