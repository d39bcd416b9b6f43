package pl.com.galnolix.positab;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Obiekt typu <tt>TPosITABRequest</tt> zawiera żądanie kasy.
 * 
 */
public class TPosITABRequest{

		/**
		 * Typy żądań z kasy.
		 */
		enum DATA_TYPE {

			/**
			 * GET_CERTDATA is never matched directly from text; it is derived from GET followed by
			 * CERTDATA. UNKONWN marks unparsable input.
			 */
			QUIT, SIGNON, SIGNOFF, GET, OPEN, CLOSE, ARTID, ARTREG, TRANS, PRINT, RECEIPT, IDLE, RESUME, ENDTOT, RHCOPY, RESETCR, GET_CERTDATA, ARTRET, STAMPREG, CUSTOM_OPERATION, UNKONWN, EMPTY
		}

		/**
		 * Typ wiadomości.
		 */
		private DATA_TYPE type;

		/**
		 * Pełny pakiet wiadomości.
		 */
		private String requestData;

		/**
		 * Dane wiadomości.
		 */
		private String data;

		/**
		 * Konstruktor tworzący pusty obiekt typu <tt>TPosITABRequest</tt>.
		 */
		TPosITABRequest() {
			// Used when there is nothing to read; the communication loop skips EMPTY requests.
			this.type = DATA_TYPE.EMPTY;
		}

		/**
		 * Konstruktor klasy TPosITABRequest.
		 * 
		 * @param requestData
		 *            żądanie z kasy w postaci tekstowej.
		 */
		TPosITABRequest(String requestData) {
			super();
			this.requestData = requestData;

			if ((this.requestData != null) && (this.requestData.length() != 0)) {
				try {
					// The first space-separated word must match an enum name exactly, case
					// included, or the type becomes UNKONWN.
					this.type = DATA_TYPE.valueOf(TTools.selectWord(this.requestData,
								0, " "));

						if(this.type.equals(DATA_TYPE.GET)){
							if(TTools.selectWord(this.requestData,1, " ").equals("CERTDATA")){
								this.type = DATA_TYPE.GET_CERTDATA;
							}
						}					
					
					// Strips the type name plus one separating space, e.g. "SIGNON 12:Anna" gives
					// data "12:Anna". For GET_CERTDATA, the length of "GET_CERTDATA" is removed,
					// not "GET CERTDATA".
					this.data = this.requestData.substring(this.type.toString().length(), this.requestData.length());
					
					if(this.data.startsWith(" ")){
						this.data = this.data.substring(1, this.data.length());
					}					

				} catch (Exception e) {
					// Any parse failure leaves data null, so calling getData(int) on an UNKONWN
					// request throws.
					this.type = DATA_TYPE.UNKONWN;
				}
			} else {
				this.type = DATA_TYPE.EMPTY;
			}

		}

		/**
		 * Metoda zwraca typ żądania z kasy.
		 * 
		 * @return typ żądania z kasy.
		 */
		public DATA_TYPE getType() {
			return type;
		}

		/**
		 * Metoda zwracająca dane żądania (bez typu żądania).
		 * 
		 * @return dane żądania z kasy.
		 */
		public String getData() {
			return data;
		}

		/**
		 * Metoda zwraca daną z żądania w postaci tesktowej. Daną dzielimy
		 * dwukropkiem. Indeksowanie następuje od 0.
		 * 
		 * @param index
		 *            numer wyrazu, który chcemy pobrać.
		 * @return wyraz z żądania.
		 */
		public String getData(int index) {
			// The colon separates fields; empty fields between adjacent colons give "" instead of
			// being skipped.
			return selectWord(data, index, ":");
		}

		/**
		 * Metoda zwraca żądanie w postaci tekstowej.
		 * 
		 * @return żądanie z kasy w postaci tekstowej.
		 */
		public String getRequestData() {
			return requestData;
		}

		/**
		 * Funkcja wyszukuje frazę po wskazanym znaku granicznym.
		 * 
		 * @param aktString
		 *            analizowany ciąg znaków.
		 * @param nrWord
		 *            numer wyrazu. Indeksowanie nr wyrazu od 0.
		 * @param regex
		 *            znaki oddzielające wyrazy.
		 * 
		 * @return wybrane słowo z analizowanego ciągu.
		 */
		private String selectWord(String aktString, int nrWord, String regex) {
			// Counts delimiters up to word nrWord, then collects characters until the next
			// delimiter or the end of the string.
			String w = "";
			int count = 0;
			for (int ii = 0; ii < aktString.length(); ii++) {
				// When the input ends with a delimiter and the index points past it, the loop ends
				// first and an empty string is returned, e.g. "a:" with index 1.
				if (count == nrWord) {
					for (int pp = ii; pp < aktString.length(); pp++) {
						for (int t = 0; t < regex.length(); t++) {
							if (aktString.charAt(pp) == regex.charAt(t)) {
								return w;
							}
						}
						w += aktString.charAt(pp);
					}
					return w;
				}
				for (int t = 0; t < regex.length(); t++) {
					if (aktString.charAt(ii) == regex.charAt(t)) {
						count++;
						break;
					}
				}
			}
			// Out-of-range indexes return an empty string instead of throwing.
			return new String();
		}

		@Override
		public String toString() {
			return "TPosITABRequest [type=" + type + ", requestData="
					+ requestData + ", data=" + data + "]";
		}

	}
