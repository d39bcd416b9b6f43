/*
 * Ignores the sound type and sounds the system beep three times on a new thread, with
 * TTools.sleep(250) between beeps, so playSound does not wait for them.
 */
package pl.com.galnolix.soundsource;

import java.awt.Toolkit;

import pl.com.galnolix.stela.tools.TTools;

class TSoundSourceSystemBeep implements ISoundSource {

	@Override
	public void playSound( SoundType soundType ) {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				Toolkit.getDefaultToolkit().beep();
				TTools.sleep(250);
				Toolkit.getDefaultToolkit().beep();
				TTools.sleep(250);
				Toolkit.getDefaultToolkit().beep();
			}
		};
		new Thread(r).start();
		
	}

}
