package pl.com.galnolix.appbasegui.loadprogress;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Klasa implementująca interface wskaźnika obciążenia.
 */

/*
 * Uwaga klasa jest widoczna wyłącznie w opakowaniu. Inny moduł nie ma wglądu do jej wnętrza.
 */
class LoadProgressAnimationImpl
	extends Timer
	implements ILoadProgressAnimation
{
	private static final long serialVersionUID = 1L;

	/**
	 * Typ wewnętrznej akcji.
	 */
	private Action action;	

	/**
	 * Konstruktor.
	 * 
	 * @param animation Typ sekwencji obrazów charakteryzujący kolor wskaźnika.  
	 */
	LoadProgressAnimationImpl(int animation)
	{
		// Fires every 100 ms; the Action built here is the only listener and is found again below
		// to reach its label.
		super(100, new Action(animation));
		setRepeats(true);
		
		for (ActionListener listener : getActionListeners()) 
		{
			if (listener instanceof Action) 
				action = (Action)listener;
	    }
	} 

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JLabel getIconWrapper()
	{
		return 
			action != null ? action.label : null;
	}	

	/**
	 * Wewnętrzna definicja akcji uruchamiającej animację.
	 */
	private static class Action
		implements ActionListener
	{
		/**
		 * Aktualny numer sekwencji.
		 */
		private int index = 1;
		
		/**
		 * Obrazek obiektu.
		 */
		private JLabel label = new JLabel();
		
		/**
		 * Tablica sekwencji obrazów.
		 */
		private ImageIcon[] images;
			
		/**
		 * Konstruktor.
		 * 
		 * @param animation Typ sekwencji obrazów charakteryzujący kolor wskaźnika.  
		 */
		Action(int animation)
		{
			images = 
				LoadProgressImages.getAnimationImageSequence(animation).getFrames();
			// The first frame is shown before the timer starts, so the index starts at 1.
			label.setIcon(images[0]);
		}

		@Override
		public void actionPerformed(ActionEvent e) 
		{
			label.setIcon(images[index++]);
			// Wraps after the last frame: with 8 frames, showing index 7 brings index to 8, which
			// resets to 0.
			index = index > images.length -1 ? 0 : index;
		}		
	}
}
