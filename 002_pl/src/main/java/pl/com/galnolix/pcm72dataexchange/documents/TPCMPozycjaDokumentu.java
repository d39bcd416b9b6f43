/*
 * Groups one document position with its position texts; the constructor keeps the given list
 * itself, replacing the empty default list.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72PozDokExt;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;

class TPCMPozycjaDokumentu{
	Pcm72PozDokExt pozDok = null;
	ArrayList<Pcm72TekstPoz> tekstPozList = new ArrayList<Pcm72TekstPoz>();

	public TPCMPozycjaDokumentu(Pcm72PozDokExt pozDok,
			ArrayList<Pcm72TekstPoz> tekstPozList) {
		this.pozDok = pozDok;
		this.tekstPozList = tekstPozList;
	}
}
