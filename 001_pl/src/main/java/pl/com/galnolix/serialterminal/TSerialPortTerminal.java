/*
 * Opens the serial port named by the first argument, passes the second argument to open, and shows
 * a modal dialog that echoes incoming bytes. Each byte appears twice: as a character in the red
 * left pane and as a two-digit hex code in the blue right pane. A background thread reads from the
 * port and appends to both text areas, and a button empties both. Closing the dialog returns from
 * setVisible, after which the reader thread is interrupted, the dialog disposed and the port
 * closed.
 */
package pl.com.galnolix.serialterminal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;

public class TSerialPortTerminal {

	public static void main(String[] args) {
		TSerialPortTerminal serialPortTerminal = new TSerialPortTerminal();
		serialPortTerminal.start( args );
	}
	
	private void start(String[] args ){
		
		
		final JTextArea txtLetters = new JTextArea(10,30);
		final JTextArea txtHexes = new JTextArea(10,30);
		
		try {
			
			// Needs at least two program arguments: args[0] is read here, and args[1] is read when
			// the port is opened.
			final ISerialPort serialPort = SerialPortFactory.createSerialPortNative(args[ 0 ]);
			// Gui
			JDialog dialog = new JDialog();
			JPanel panelButtons = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
			
			txtLetters.setEditable( false );
			txtHexes.setEditable( false );
			txtLetters.setFont( new Font( "courier", 0, 10 ) );
			txtHexes.setFont( new Font( "courier", 0, 10 ) );
			txtLetters.setForeground( Color.RED );
			txtHexes.setForeground( Color.BLUE );
			txtLetters.setLineWrap( true );
			txtHexes.setLineWrap( true );
			JScrollPane scrollPaneLetters = new JScrollPane( txtLetters );
			JScrollPane scrollPaneHexes = new JScrollPane( txtHexes );
			scrollPaneLetters.setBorder(BorderFactory.createTitledBorder("Text"));
			scrollPaneHexes.setBorder(BorderFactory.createTitledBorder("Hex"));
			dialog.setTitle( "Terminal odbiorczy RS-232" );
			dialog.setResizable( false );
			dialog.setLayout( new BorderLayout() );
			dialog.add( scrollPaneLetters, BorderLayout.WEST );
			dialog.add( scrollPaneHexes, BorderLayout.EAST );
			dialog.add( panelButtons, BorderLayout.SOUTH );
			
			JButton buttonClear = new JButton( "Wyczy\u015b\u0107" );
			buttonClear.addActionListener( new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					txtLetters.setText( "" );
					txtHexes.setText( "" );
				}
			} );
			
			panelButtons.add( buttonClear );
			
			// The port is opened only after the dialog is built. If open throws, control jumps to
			// the outer catch and the dialog is never shown.
			serialPort.open( args[ 1 ] );
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Polls until the thread is interrupted. A read error is printed and the loop
					// carries on.
					while (!Thread.currentThread().isInterrupted()) {
						try {
							byte b = serialPort.get();
							// The byte from get is shown only when bytesReceived is non-zero.
							// Otherwise the loop polls again.
							if (0 != serialPort.bytesReceived()) {
								txtLetters.append( new String( new byte[]{ b } ) );
								// Masking turns a negative byte into 0..255. For example, byte -1
								// becomes 255 and prints as "FF ", so every code is two digits and
								// a space.
								final int unsigned = b & 0xFF;
								txtHexes.append( String.format( "%02X ", unsigned));
							}
						} catch (ESerialPortException e) {
							e.printStackTrace();
							txtLetters.append( "\n" + e.getStackTrace() );
						}
					} 
			    }
			};
			
			Thread t = new Thread(r);
			t.start();
			
			// Because the dialog is modal, setVisible blocks this thread until the dialog is
			// closed, so the shutdown steps below run only then.
			dialog.setModal( true );
			dialog.pack();
			dialog.setVisible( true );
			// Koniec gui
			t.interrupt();
			dialog.dispose();
			serialPort.close();
			
		} catch (ESerialPortException e) {
			e.printStackTrace();
			if (null != txtLetters) {
				txtLetters.append( "\n" + e.getStackTrace() );
			}
		}
	}

}
