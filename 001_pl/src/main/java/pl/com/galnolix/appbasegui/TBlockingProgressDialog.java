/*
 * Modal progress dialog that a long task drives through BlockingListenerUiAdapter: the task pushes
 * counts or percentages and descriptions, and polls shouldBreak to learn whether the user aborted.
 * showProgress sizes, centres and shows the dialog, and because the dialog is modal that call
 * blocks until hideProgress hides and disposes it. The public constructor lays out an animation
 * icon beside a description, a counter label and a progress bar. The package-private constructors
 * stack the same widgets in a SpringLayout column, and one of them adds an abort button that sets
 * the break flag and notifies the abort listener.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import pl.com.galnolix.progress.BlockingListenerUiAdapter;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TBlockingProgressDialog extends TBaseDialog implements BlockingListenerUiAdapter {

	@Override
	protected void windowClosing() throws EVisualEditingException {
		// nothing to do
	}

	/**
	 * Fixed prefixes: the counter text and the main description are always shown after these.
	 */
	private String progressText = "";
	private String descText = "";

	private JLabel progresslbl = null;
	private JLabel descLbl = null;
	private String title;
	private JProgressBar progress = new JProgressBar();

	/**
	 * Each text row and the bar are fixed at 370x25 pixels; three of them fill the 370x75 grid on
	 * the right of the icon.
	 */
	public TBlockingProgressDialog(JFrame pParent, String pTitle, String pProgressDescText, String pProgresstText) {
		super(pParent);
		this.descText = pProgressDescText;
		this.progressText = pProgresstText;
		this.setModal(true);
		// Replaces the base class's DISPOSE_ON_CLOSE, so the title-bar close button does nothing
		// and only hideProgress removes the dialog.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.title = pTitle;
		this.setResizable(false);
		progress.setStringPainted(true);
		Dimension dim = new Dimension(370, 25);
		progress.setPreferredSize(dim);
		progress.setMinimumSize(dim);
		
		descLbl = new JLabel(descText);
		descLbl.setPreferredSize(dim);
		descLbl.setMinimumSize(dim);
		progresslbl = new JLabel(progressText+"0");
		progresslbl.setPreferredSize(dim);
		progresslbl.setMinimumSize(dim);
		
		// Started in showProgress and disposed in hideProgress or stopAnimation.
		locAnimWorker = ProgressImageAnimation.createWorker();
		
		
		JPanel panel = new JPanel();
		JPanel descAndProgress = new JPanel();
		
		// Column 0 holds the animation icon anchored to the bottom left; column 1 holds the text
		// rows and the bar.
		panel.setLayout(new GridBagLayout());
		GridBagConstraints imageConstraints = new GridBagConstraints();
		imageConstraints.gridx = 0;
		imageConstraints.gridy = 0;
		imageConstraints.anchor = GridBagConstraints.SOUTHWEST;
		imageConstraints.insets = new Insets(0, 0, 0, 10);
		panel.add(locAnimWorker.getIconWrapper(), imageConstraints);
		
		
		descAndProgress.setPreferredSize(new Dimension(370, 75));
		descAndProgress.setLayout(new GridLayout(3, 1));
		descLbl.setHorizontalTextPosition(SwingConstants.LEFT);
		descLbl.setMinimumSize(new Dimension(370, 25));
		descLbl.setPreferredSize(new Dimension(370, 25));
		descAndProgress.add(descLbl);
		
		progresslbl.setHorizontalTextPosition(SwingConstants.LEFT);
		progresslbl.setMinimumSize(new Dimension(370, 25));
		progresslbl.setPreferredSize(new Dimension(370, 25));
		descAndProgress.add(progresslbl);
		
		
		progress.setPreferredSize(new Dimension(370, 25));
	
		descAndProgress.add(progress);

		GridBagConstraints middleConstraints = new GridBagConstraints();
		middleConstraints.gridx = 1;
		middleConstraints.gridy = 0;
		middleConstraints.insets = new Insets(0, 5, 0, 0);
		panel.add(descAndProgress, middleConstraints);

		GridBagConstraints dialogConstraints = new GridBagConstraints();

		dialogConstraints.gridx = 0;
		dialogConstraints.gridy = 0;
		dialogConstraints.insets = new Insets(5, 5, 5, 5);
		
		
		this.getContentPane().setLayout(new GridBagLayout());
		this.getContentPane().add(panel, dialogConstraints);
		this.setTitle(title);
	}

	/**
	 * Stays null in the package-private constructors, which is why every use checks it. Field
	 * initializers run before any constructor body, so this null does not overwrite the worker
	 * created in the public constructor.
	 */
	private ProgressImageAnimation.ProgressAnimationWorker locAnimWorker = null;
	
	/**
	 * The counter label and the bar start hidden; setProgressValue later reveals one of them. The
	 * grid gets one row per added component and a single column.
	 */
	TBlockingProgressDialog(JFrame pParent, String pTitle,
			boolean pDescVisible, boolean pProgressVisible,
			boolean pProgressTextVisible, String pProgressDescText,
			String pProgresstText) {
		super(pParent);
		this.descText = pProgressDescText;
		this.progressText = pProgresstText;
		this.setModal(true);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.title = pTitle;
		this.setResizable(false);
		progress.setStringPainted(true);
		progress.setPreferredSize(new Dimension(370, 25));
		
		JPanel panel = new JPanel(new SpringLayout());
		
		descLbl = new JLabel(descText);
		progresslbl = new JLabel(progressText+"0");
		
		panel.add(descLbl);
		if (pDescVisible == false)
			descLbl.setVisible(false);
		
		panel.add(progresslbl);
		progresslbl.setVisible(false);
		
		panel.add(progress);
		progress.setVisible(false);
		
		TSpringUtilities.makeCompactGrid(panel,
		                                panel.getComponentCount(), 1,
		                                10, 10,  //init x, y
		                                10, 10); //xPad, yPad
		this.getContentPane().add(panel);
		this.setTitle(title);
	}
	
	TBlockingProgressDialog(JFrame pParent, String pTitle,
			boolean pDescVisible, boolean pProgressVisible,
			boolean pProgressTextVisible, TIconedKeyButton pAbortButton,
			String pProgressDescText,
			String pProgresstText) {
		super(pParent);
		this.descText = pProgressDescText;
		this.progressText = pProgresstText;
		this.setModal(true);
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.title = pTitle;
		this.setResizable(false);
		progress.setStringPainted(true);

		progress.setPreferredSize(new Dimension(370, 25));
		JPanel panel = new JPanel(new SpringLayout());
		
		descLbl = new JLabel(descText);
		progresslbl = new JLabel(progressText+" 0");
		
		panel.add(descLbl);
		if (pDescVisible == false)
			descLbl.setVisible(false);
		
		panel.add(progresslbl);
		progresslbl.setVisible(false);
		
		panel.add(progress);
		progress.setVisible(false);
		
		// Pressing abort only sets the flag and calls the abort listener; the running task stops
		// only when it next reads shouldBreak.
		pAbortButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				setToBreak(true);
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(pAbortButton);
		// The button panel becomes a fourth row, so the compact grid below counts it.
		panel.add(buttonPanel);
		
		
		TSpringUtilities.makeCompactGrid(panel,
		                                panel.getComponentCount(), 1,
		                                5, 5,  //init x, y
		                                5, 5); //xPad, yPad
		this.getContentPane().add(panel);
		this.setTitle(title);
	}

	/**
	 * Only stores the flag in the field inherited from TBaseDialog.
	 */
	public void setRealAlwaysOnTop(boolean pToBeOnTop)
	{
		isRealAlwaysOnTop = pToBeOnTop;
	}
	
	
	/**
	 * Set to true only by the abort button, and not reset anywhere in this class.
	 */
	private boolean locToBreak = false;
	
	/**
	 * Synchronized together with shouldBreak so a worker thread sees the flag set on the event
	 * thread. The abort listener runs while this lock is held.
	 */
	private synchronized void setToBreak(boolean pToBreak)
	{
		locToBreak = pToBreak;
		if (locToBreak)
		{
			if (locAbortListener != null)
			{
				locAbortListener.abortPressed();
			}
		}
	}

	@Override
	public synchronized boolean shouldBreak() {
		return locToBreak;
	}


	/**
	 * pack must come before centerOnScreen, which centres using the current size. The animation
	 * starts before setVisible because setVisible blocks here until the dialog is hidden.
	 */
	@Override
	public void showProgress() {
		this.pack();
		centerOnScreen();
		if(locAnimWorker!=null)
			locAnimWorker.start();
		this.setVisible(true);
	}


	/**
	 * Hiding releases the blocked showProgress call; dispose then fires windowClosed, which
	 * removes the dialog from the base class's stack.
	 */
	@Override
	public void hideProgress() {
		if(locAnimWorker!=null)
			locAnimWorker.dispose();
		this.setVisible(false);
		this.dispose();
	}


	/**
	 * COUNT shows the prefix, a space and the number, e.g. prefix "Files:" and 12 give "Files:
	 * 12", and hides the bar. PERCENT sets the bar value and shows the bar instead of the label.
	 * Any other value type leaves the display unchanged.
	 */
	@Override
	public void setProgressValue(ProgressListener.ProgressValueType pValType, int pValue) {
		switch (pValType) {
		case COUNT:
		{
			progresslbl.setText(progressText+" " + new Integer(pValue).toString());
			progress.setVisible(false);
			progresslbl.setVisible(true);
		}
			break;
		case PERCENT:
		{
			progress.setValue(pValue);
			progress.setVisible(true);
			progresslbl.setVisible(false);
		}
			break;
		}
	}


	@Override
	public void setProgressStageDescription(String pDescription) {
		// nothing
	}


	/**
	 * Each call replaces the previous text after the fixed prefix; descriptions do not accumulate.
	 */
	@Override
	public void setProgressMainDescription(String pDescription) {
		descLbl.setText(descText+pDescription);
	}
	
	@Override
	public void addMessage(MessageListener.ProgressMessageLevel pMessageLevel, String pMessage) {
		
	}

	private BlockingListenerUiAdapter.AbortListener locAbortListener = null;
	
	/**
	 * Shares the lock with setToBreak, so an abort cannot be reported halfway through a listener
	 * change.
	 */
	@Override
	public synchronized void setAbortListener(BlockingListenerUiAdapter.AbortListener pAbortListener) {
		locAbortListener = pAbortListener;
	}


	private static final long serialVersionUID = 1L;


	/**
	 * Stops only the animation; the dialog stays visible until hideProgress.
	 */
	public void stopAnimation() {
		if(locAnimWorker!=null)
			locAnimWorker.dispose();		
	}

}
