package pl.com.galnolix.udr;

import java.util.ArrayList;

/**
 * Klasa TArrayListUdrClosableIterator dostarcza iterator dla listy pamieciowej ArrayList<UdrStruct>
 */
class TArrayListUdrClosableIterator implements UdrClosableIterator {
		
		ArrayList<UdrStruct> locTab;
		/**
		 * Starts at -1, so the first next() moves to element 0 and getCurrentValue throws before
		 * that.
		 */
		int					i		= -1;
		
		TArrayListUdrClosableIterator(ArrayList<UdrStruct> inTab) {
			locTab   = inTab;
		}	
		
		// close()
		@Override
		public void close() {
		}
		
		/**
		* Przejscie do nastepnego elementu
		* @return - 'true' jesli przemieszczenie sie powiodlo
		*/
		@Override
		public boolean next () throws UdrException {
			// Once at the end, the position stays on the last element and further calls return
			// false.
			if((i+1) < locTab.size()) {
				i++;
				return true;
			}
			
			return false;
		}
		
		
		/**
		 * Zwraca wartosc elementu z bierzacej pozycji nie przemieszczajac sie
		 * Brak danych na bierzacej pozycja suygnalizowana wyjatkiem
		 */
		@Override
		public UdrStruct getCurrentValue() throws UdrException {
			if(i >= 0 && i < locTab.size()) {
				return locTab.get(i);
			}
			
			throw new  UdrException ("Brak warto\u015bci");
		}
	}
