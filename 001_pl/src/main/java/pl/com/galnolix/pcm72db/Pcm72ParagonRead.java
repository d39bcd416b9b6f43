/*
 * Loads one stored receipt by id: the header into a Pcm72Paragon, then its items, vouchers,
 * currency records and points. Each list is read through a closable iterator, drained fully and
 * closed before the next one is opened. A missing header throws before any other read.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72ParagonRead {
	Pcm72Paragon paragon = null;
	List<PozParWithSzczeg> pozParWithSzczeg = null;
	List<Pcm72ParWaluta> parWaluta = null;
	List<UdrStruct> parBon = null;
	List<UdrStruct> parPunkty = null;
	
	public Pcm72ParagonRead (int parId, ISqlDbResource db) throws ESqlDbException, UdrException{
		
		UdrStruct pcmParagon = TPcmParagon.readParagonByParId(db, parId, false);
		if (pcmParagon == null )
			throw new ESqlDbException("Nie udało się odczytać paragonu o id: "+parId);
			
		// An empty lastAddedIdSql is enough because this object only reads.
		paragon=new Pcm72Paragon("", pcmParagon);
		
		this.pozParWithSzczeg=new ArrayList<Pcm72ParagonRead.PozParWithSzczeg>();
		UdrClosableIterator cit = TPcmParagon.readPozPar(db, parId, false);
		while (cit.next()){
			pozParWithSzczeg.add(new PozParWithSzczeg(cit.getCurrentValue()));
		}
		cit.close();
		
		// Vouchers and points are kept as raw structs, unlike items and currencies, which are
		// wrapped.
		cit = TPcmParagon.readParBon(db, parId, false);
		parBon = new ArrayList<UdrStruct>();
		while (cit.next()){
			parBon.add(cit.getCurrentValue());
		}
		cit.close();
		
		cit = TPcmParagon.readParWaluta(db, parId, false);
		this.parWaluta = new ArrayList<Pcm72ParWaluta>();
		while (cit.next()){
			parWaluta.add(new Pcm72ParWaluta(cit.getCurrentValue()));
		}
		cit.close();
		
		cit = TPcmParagon.readParPunkty(db, parId, false);
		this.parPunkty = new ArrayList<UdrStruct>();
		while (cit.next()){
			parPunkty.add(cit.getCurrentValue());
		}
		cit.close();
		
	}
	
	public Pcm72Paragon getParagon(){
		return paragon;
	}
	
	public List<PozParWithSzczeg> getPozParWithSzczeg(){
		return pozParWithSzczeg;
	}
	
	public List<Pcm72ParWaluta> getParWaluta(){
		return parWaluta;
	}
	
	public List<UdrStruct> getParBon(){
		return parBon;
	}
	
	public List<UdrStruct> getParPunkty(){
		return parPunkty;
	}
	
	/**
	 * Pairs an item with a struct holding only its DodInfo text.
	 */
	public static class PozParWithSzczeg{
		Pcm72PozPar poz;
		UdrStruct szczeg;
		
		public PozParWithSzczeg(UdrStruct struct) throws UdrException{
			this.poz = new Pcm72PozPar(struct);
			
			TBasicUdrStruct _szczeg = new TBasicUdrStruct();
			String dodinfo=struct.getFieldStringValue("DodInfo");
			// A null DodInfo is stored as "", so getSzczeg always carries the field.
			if (dodinfo!=null){
				_szczeg.addStringValue("DodInfo", dodinfo);
			}else{
				_szczeg.addStringValue("DodInfo", "");
			}
			this.szczeg=(UdrStruct)_szczeg;
		}
		
		public Pcm72PozPar getPoz(){
			return this.poz;
		}
		
		public UdrStruct getSzczeg(){
			return this.szczeg;
		}
	}
}
