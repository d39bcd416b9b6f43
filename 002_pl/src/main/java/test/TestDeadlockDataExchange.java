/*
 * Opens a database with a file-based event journal and runs a worker thread in a loop. Each cycle
 * reads a document counter inside a transaction, keeps that transaction open for more than two
 * seconds, shows the counter in a label and commits. Several copies running at once therefore hold
 * overlapping transactions on the same counter. The window starts the worker when it opens; on
 * close it sets the stop flag and waits for the worker to finish before exiting.
 */
package test;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JLabel;

import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;

public class TestDeadlockDataExchange {
	
	public static void main(String[] args) throws UdrException {

		String driverClass =  "net.sourceforge.jtds.jdbc.Driver";
		String jdbcUrl = "jdbc:jtds:sqlserver://192.168.0.27:1038/oddzial_testowy";
		String userName = "oddzial_testowy";
		String userPass = "PASSWORD_PLACEHOLDER";
		
		try {

			IEventJournal logJournal = EventJournalFactory.createEventJournal("TestLog", "C:/TestLog_", 1048576, 4, Level.FINEST);

			Class.forName(driverClass);

			// The journal created above goes to the database object, so its activity is logged
			// under the given prefix.
			ISqlDatabase db = TSqlDbFactory.createDb(TPcm72Connection.getConnection(
					jdbcUrl, 
					userName, 
					userPass), 20, "[[DataExchange-DB_REMOTE]]", 8, logJournal);
			final TestWork tw = new TestWork(db);
			
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					TestWindow fm = new TestWindow("Test Client petrol", tw);
					fm.setVisible(true);
				}
			});
		
		} catch (EEventLogException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static class TestWindow extends JFrame {
		private static final long serialVersionUID = 1L;
		
		TestWindow(String title, final TestWork tw) {
			super(title);

			JLabel l = new JLabel();
			this.getContentPane().add(l);
			this.pack();
			// The label is handed to the worker before the window can open and start the thread,
			// so run sees it from the first cycle.
			tw.l = l;
						
			addWindowListener(new WindowAdapter() {

				public void windowOpened(WindowEvent e) {
					tw.start();
				}
				
				public void windowClosing(WindowEvent e) {
					// stop is volatile, so the worker sees it at its next loop check. join then
					// waits for the current cycle, which can take about 2.7 s of sleeps plus
					// database time.
					tw.stop = true;
					try {
						tw.join();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					System.exit(0);
				}
				
			});
		}
	}

	
	static class TestWork extends Thread {
		
		ISqlDatabase db = null;
		JLabel l = null;
		volatile boolean stop = false;
		
		TestWork(ISqlDatabase db) {
			this.db = db;
		}
	
		public void run() {
			while (!stop) {
				ISqlDbResource res = null;
				try {
					sleep(500);
					Integer counter;
					
					// Each cycle takes its own resource from db and must release it on every path.
					res = db.getSingleResource();
					res.startTransaction();
					
					counter = TPcmNumDok.readFormatAndCounter(
						res, 
						21,
						1,
						true,
						true).getFieldIntegerValue("counter");

					// Together these two sleeps keep the transaction open for 2220 ms after the
					// counter read, which widens the window in which another session's identical
					// read overlaps with this one.
					sleep(220);

					sleep(2000);
					
					if (l != null) {
						l.setText(String.valueOf(counter));
						l.revalidate();
					}
					
					// On success res is released and set to null, so finally skips it. On any
					// failure before this point res is still set, and finally rolls back silently
					// and releases it.
					res.commitTransaction();
					res.release();
					res = null;
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				} catch (SqlDbOutOfResourcesException e) {
					e.printStackTrace();
				} catch (ESqlDbException e) {
					e.printStackTrace();
				} catch (UdrException e) {
					e.printStackTrace();
				} catch (SqlDbNoneTransactionException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (res != null) {
						try {
							res.rollbackTransactionSilent();
							res.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
