/*
 * Plays a WAV resource for each SoundType on a new thread, so playSound returns at once. The
 * thread opens the resource as an audio stream and opens a source line in the stream's format. It
 * copies the stream to the line in chunks until the end of the stream, then drains and closes the
 * line. Any failure along the way is printed and the sound is skipped.
 */
package pl.com.galnolix.soundsource;

import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

@SuppressWarnings("restriction")
class TSoundSourceCommon implements ISoundSource {

	private static final int BUFFER_SIZE = 2000;

	@Override
	public void playSound( SoundType _soundType ) {
		switch( _soundType ) {
		case st_Error: playThread( "/pl/com/galnolix/soundsource/st_Error2.wav" ); return;
		case st_PetrolTankStart: playThread( "/pl/com/galnolix/soundsource/st_PetrolTankStart.wav" ); return;
		case st_PetrolTankEnd: playThread( "/pl/com/galnolix/soundsource/st_PetrolTankEnd.wav" ); return;
		}
	}

	private void playThread( final String _fileName ) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				play( _fileName );
			}
		};
		new Thread( r ).start();
	}

	private void play(String filepath) {
		final int BUFFER_SIZE = 2000;
		URL url = getClass().getResource(filepath);
		AudioInputStream audioInputStream;
		AudioFormat audioFormat = null;
		SourceDataLine sourceDataLine;
		DataLine.Info info;
		byte[] buffer;
		try {
			audioInputStream = AudioSystem.getAudioInputStream(url);
			audioFormat = audioInputStream.getFormat();
			sourceDataLine = null;
			info = new DataLine.Info(SourceDataLine.class, audioFormat);
			sourceDataLine = (SourceDataLine) AudioSystem.getLine(info);
			sourceDataLine.open(audioFormat);
			sourceDataLine.start();
			int bytesRead = 0;
			buffer = new byte[BUFFER_SIZE];
			// The loop ends when read returns -1 at the end of the stream. Each non-negative count
			// is written as is; for example, reads of 2000, 2000 and 512 bytes write exactly those
			// amounts.
			while (bytesRead != -1) {
				try {
					bytesRead = audioInputStream.read(buffer, 0, buffer.length);
				} catch (IOException e) {

				}
				if (bytesRead >= 0) {
					@SuppressWarnings("unused")
					int bytesWritten = sourceDataLine.write(buffer, 0,
							bytesRead);
				}
			}
			// Drain waits until the queued audio has played, so close does not cut off the end of
			// the sound.
			sourceDataLine.drain();
			sourceDataLine.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
