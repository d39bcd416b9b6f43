/*
 * Plays one of three event sounds, chosen by SoundType, through interchangeable implementations.
 */
package pl.com.galnolix.soundsource;

public interface ISoundSource {

	public enum SoundType { st_Error, st_PetrolTankStart, st_PetrolTankEnd };
	
	void playSound( SoundType bt_Error );
	
}
