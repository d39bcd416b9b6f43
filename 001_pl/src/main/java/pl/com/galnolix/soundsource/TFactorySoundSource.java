/*
 * Gives callers an ISoundSource without exposing the package-private classes: a silent one, a
 * triple system beep, or WAV playback.
 */
package pl.com.galnolix.soundsource;

public class TFactorySoundSource {

	public static ISoundSource createSpoof() {
		return new TSoundSourceSpoof();
	}

	public static ISoundSource createSystemBeep() {
		return new TSoundSourceSystemBeep();
	}

	public static ISoundSource createCommon() {
		return new TSoundSourceCommon();
	}

}
