/*
 * A Swing frame that shows, for each key pressed while the key-code field has focus, the numeric
 * key code, a name from TJavaVKNames and the modifier text. It also logs every pressed, typed and
 * released event as one fixed-width line in a history area. The getters build each component
 * lazily on first call, and initComponents places them with GroupLayout constraints. main sets the
 * Metal look and feel before it builds the frame on the event thread.
 */
package pl.com.galnolix.keyboard;

import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

public class TVKeyTester extends JFrame {
	private static final long serialVersionUID = 1L;
	private JTextField jTextFieldKeyName;
	private JLabel jLabel0;
	private JTextField jTextFieldModifiers;
	private JLabel jLabel1;
	private JTextField jTextFieldKeyCode;
	private JLabel jLabel2;
	/**
	 * Shared by the pressed handler and printHistory. Both catch any exception from cnv and show a
	 * fallback text instead of a name.
	 */
	private TJavaVKNames vkNames = new TJavaVKNames();
	private JTextArea jTextAreaHistory;
	private JScrollPane jScrollPane0;

	public TVKeyTester() {
		super();
		initComponents();
	}
	
	private void initComponents() {
		setLayout(new GroupLayout());
		// The vertical Leading offsets 12, 40 and 66 put the three label and field pairs in rows.
		// The Bilateral scroll pane fills the space below from 92.
		add(getJTextFieldKeyCode(), new Constraints(new Trailing(12, 292, 71, 71), new Leading(12, 12, 12)));
		add(getJTextFieldKeyName(), new Constraints(new Trailing(12, 292, 124, 131), new Leading(40, 12, 12)));
		add(getJTextFieldModifiers(), new Constraints(new Trailing(12, 292, 106, 130), new Leading(66, 12, 12)));
		add(getJLabel2(), new Constraints(new Leading(12, 108, 34, 322), new Leading(12, 12, 12)));
		add(getJLabel0(), new Constraints(new Leading(12, 101, 34, 322), new Leading(40, 12, 12)));
		add(getJLabel1(), new Constraints(new Leading(12, 100, 34, 322), new Leading(66, 12, 12)));
		add(getJScrollPane0(), new Constraints(new Bilateral(12, 12, 22), new Bilateral(92, 12, 22)));
		setSize(431, 549);
	}
	
	private JScrollPane getJScrollPane0() {
		if(jScrollPane0 == null) {
			jScrollPane0 = new JScrollPane();
			jScrollPane0.setViewportView(getJTextArea0());
		}
		return jScrollPane0;
	}

	private JTextArea getJTextArea0() {
		if(jTextAreaHistory == null) {
			jTextAreaHistory = new JTextArea();
			// Only the key-code field has key listeners, so typing into this editable area changes
			// its text but is not logged.
			jTextAreaHistory.setFocusable(true);
			jTextAreaHistory.setEditable(true);
			jTextAreaHistory.setFont(new java.awt.Font("Courier New",0,12));
			jTextAreaHistory.setText("");
		}
		return jTextAreaHistory;
	}
	
	private JLabel getJLabel2() {
		if(jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Kod klawisza:");
		}
		return jLabel2;
	}
	
	private JTextField getJTextFieldKeyCode() {
		if(jTextFieldKeyCode == null) {
			jTextFieldKeyCode = new JTextField();
			// The field is not editable but can still take focus, so it receives key events
			// without its text changing. That text is set only by the handlers.
			jTextFieldKeyCode.setEditable(false);
			jTextFieldKeyCode.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent evt) {
					jTextFieldKeyCodeKeyKeyReleased(evt);
				}
			});
			jTextFieldKeyCode.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent evt) {
					jTextField0KeyKeyPressed(evt);
				}
			});
			jTextFieldKeyCode.addKeyListener(new KeyAdapter() {
				public void keyTyped(KeyEvent evt) {
					jTextField0KeyKeyTyped(evt);
				}
			});
		}
		return jTextFieldKeyCode;
	}

	private JLabel getJLabel1() {
		if(jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Modyfikatory:");
		}
		return jLabel1;
	}
	
	private JTextField getJTextFieldModifiers() {
		if(jTextFieldModifiers == null) {
			jTextFieldModifiers = new JTextField();
			jTextFieldModifiers.setEditable(false);
			jTextFieldModifiers.setText("");
		}
		return jTextFieldModifiers;
	}

	private JLabel getJLabel0() {
		if(jLabel0 == null) {
			jLabel0 = new JLabel();
			jLabel0.setText("Nazwa klawisza:");
		}
		return jLabel0;
	}
	
	private JTextField getJTextFieldKeyName() {
		if(jTextFieldKeyName == null) {
			jTextFieldKeyName = new JTextField();
			jTextFieldKeyName.setEditable(false);
		}
		return jTextFieldKeyName;
	}
	
	 private static final String PREFERRED_LOOK_AND_FEEL = "javax.swing.plaf.metal.MetalLookAndFeel";

	    private static void installLnF() {
	        try {
	            String lnfClassname = PREFERRED_LOOK_AND_FEEL;
	            if (lnfClassname == null)
	                lnfClassname = UIManager.getCrossPlatformLookAndFeelClassName();
	            UIManager.setLookAndFeel(lnfClassname);
	        } catch (Exception e) {
	            System.err.println("Cannot install " + PREFERRED_LOOK_AND_FEEL
	                    + " on this platform:" + e.getMessage());
	        }
	    }

	    public static void main(String[] args) {
	        // This runs before any component is created, so every component picks up the chosen
	        // look and feel.
	        installLnF();
	    	SwingUtilities.invokeLater(new Runnable() {
	            public void run() {
	            	TVKeyTester inst = new TVKeyTester();
	                inst.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	                inst.setTitle("Klawisze");
	                // The content pane's preferred size is set to the 431 x 549 size given in
	                // initComponents, so pack sizes the frame around that content plus its
	                // decorations.
	                inst.getContentPane().setPreferredSize(inst.getSize());
	                inst.pack();
	                inst.setLocationRelativeTo(null);
	                inst.setVisible(true);
	            }
	        });
	    }

	private void jTextField0KeyKeyPressed(KeyEvent evt) {
		// getKeyModifiersText turns the modifier mask into readable text, for example
		// "Ctrl+Shift". It gives an empty string when no modifier is held.
		String vmod = KeyEvent.getKeyModifiersText(evt.getModifiers());
		String vcod = String.valueOf(evt.getKeyCode()); 
		
		getJTextFieldKeyCode().setText(vcod);
		String jTextFieldKeyName1;
		try {
			String name = vkNames.cnv(evt.getKeyCode());
			jTextFieldKeyName1 = name;
		} catch (Exception e) {
			// Shown when cnv throws for a key code it cannot name.
			jTextFieldKeyName1 = "<brak nazwy klawisza>";
		}
		getJTextFieldKeyName().setText(jTextFieldKeyName1);
		getJTextFieldModifiers().setText(vmod);
		printHistory(evt, "KEY_PRESSED");
	}

	private void printHistory(KeyEvent evt, String event) {
		// Stays as the name when cnv throws, because the catch below is empty.
		String vnam = "<???>";
		try {
			vnam = vkNames.cnv(evt.getKeyCode());
		} catch (Exception e) {	}
		char c = evt.getKeyChar();
		String ist;
		// Newline and carriage return are written as escapes so one event stays on one history
		// line.
		switch(c) {
		case '\n':
			ist="\\n";
			break;
		case '\r':
			ist="\\r";
			break;
		default: 
			ist = new String(new char[]{c});
		}
		// The event label is left-aligned in 14 columns, modifiers plus name are right-aligned in
		// 20, and the code is zero-padded to three digits, so code 9 prints as 009. KEY_TYPED
		// events carry key code VK_UNDEFINED, so they print 000. The leading spaces in the
		// released and typed labels indent those rows.
		String s = String.format("%-14s %20s %03d '%s'\r\n", event, (KeyEvent.getKeyModifiersText(evt.getModifiers()).trim() + " " + vnam), evt.getKeyCode(), ist);
		
		// The field is used directly. It is already set because initComponents builds the scroll
		// pane and its text area before any key event can arrive.
		jTextAreaHistory.append(s);
	}

	private void jTextFieldKeyCodeKeyKeyReleased(KeyEvent evt) {
		// On release all three fields are cleared, so they show only the key that is currently
		// held.
		getJTextFieldKeyCode().setText("");
		getJTextFieldKeyName().setText("");
		getJTextFieldModifiers().setText("");
		printHistory(evt, "  KEY_RELEASED");
	}

	private void jTextField0KeyKeyTyped(KeyEvent evt) {
		printHistory(evt, " KEY_TYPED");
	}
}
