/*
 * A silent ISoundSource: playSound ignores the sound type and does nothing.
 */
package pl.com.galnolix.soundsource;

class TSoundSourceSpoof implements ISoundSource {

	@Override
	public void playSound(SoundType bt_Error) {
		// Nic!
	}

}
