/*
 * Pairs one document line with the list of batches attached to it; both fields start non-null and
 * empty.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72PozDok;

public class TPcmPozycjaReceptury {

	public Pcm72PozDok pozycja; // baza
	public ArrayList<TPcmRecepturaPartia> partie = new ArrayList<TPcmRecepturaPartia>(); // extended

	public TPcmPozycjaReceptury() {
		pozycja = new Pcm72PozDok();
	}
}
