/*
 * Holds five int codes, 0 through 4, written in hexadecimal; because 3 equals 1|2, they work as
 * distinct values, not as combinable bit flags.
 */
package pl.com.galnolix.pcm72db;

public class Pcm72InterpretacjaZwrotu {

	public final static int izwZwrotTowaru 				= 0x00000000;
	public final static int izwPotwierdzenieZwrotu 		= 0x00000001;
	public final static int izwUznaneReklamacje 		= 0x00000002;
	public final static int izwOczywistePomylki 		= 0x00000003;
	public final static int izwFiskalneWydaniePrezentu 	= 0x00000004;

}
