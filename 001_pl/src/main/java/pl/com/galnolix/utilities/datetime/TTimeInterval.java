package pl.com.galnolix.utilities.datetime;

/* Klasa pomocnicza do operacji na przedziale czasu */
class TTimeInterval implements ITimeInterval {		
	
	/**
	 * Start and end of the interval as hour and minute; 24:00 is allowed as an end of day.
	 */
	private int locGodz1 = 0;
	private int locMin1 = 0;
	private int locGodz2 = 0;
	private int locMin2 = 0;	
	
	/* zwraca  godzinę z początku przedziału czasu */
	public int getStartHour(){
		return locGodz1;
	}
	
	/* zwraca  minutę z początku przedziału czasu */
	public int getStartMinute(){
		return locMin1;
	}
	
	/* zwraca  godzinę z końca przedziału czasu */
	public int getStopHour(){
		return locGodz2;
	}
	
	/* zwraca  minutę z końca przedziału czasu */
	public int getStopMinute(){
		return locMin2;
	}
	
	/* sprawdza czy podany czas jest we wskazanym przedziale czasu */
	public boolean isInInterval(int hour, int minute) throws EInvalidDateTimeException {	
		if (hour<0 || hour >23)
			throw new EInvalidDateTimeException("Nieprawidłowa wartość godziny: " + hour);
		if (minute < 0 || minute > 59)
			throw new EInvalidDateTimeException("Nieprawidłowa wartość minuty: " + minute);
		
		boolean isInInterval = false;
		
		// Equal start and end takes this branch and then matches nothing, since the end minute is
		// exclusive.
		if (locGodz2 > locGodz1 || (locGodz1==locGodz2 && locMin2 >= locMin1)){ // bo liczy sie równość - np 0:00-0:00
			// domyślny przedział
            if ((hour > locGodz1 || (hour == locGodz1 && minute >= locMin1)) 
                            && (hour < locGodz2 || (hour == locGodz2 && minute < locMin2)))
                    isInInterval = true; // hour was in the interval
            else
                    isInInterval = false; // hour was not in the interval
		} else {
			// przedział przechodzi przez północ np z 17:30 do 8:15
            if ((hour > locGodz1 || (hour == locGodz1 && minute >= locMin1))
            		|| (hour < locGodz2 || (hour == locGodz2 && minute < locMin2)))
                    isInInterval = true; // hour was in the interval
            else
                    isInInterval = false; // hour was not in the interval
		}
		return isInInterval;
	}
	
	/* konwertuje string opisujący przedział czasu (np. 8:00-16:30) do obiektu przedziału czasu */
	TTimeInterval(String interval) throws EInvalidDateTimeException {
		// Exactly one dash is required; an empty part or extra dash makes the length differ from
		// 2.
		String[] tab = interval.trim().split("[-]");
		if (tab.length != 2){
			throw new EInvalidDateTimeException("Błędny format przedziału czasu: " + interval);
		} else {
			String[] tab1 = tab[0].trim().split("[:]");
			String[] tab2 = tab[1].trim().split("[:]");
			if (tab1.length != 2 || tab2.length != 2)
				throw new EInvalidDateTimeException("Błędny format przedziału czasu: " + interval);
			else {
				try {
					locGodz1 =  Integer.parseInt(tab1[0]);
					locMin1 =  Integer.parseInt(tab1[1]);
					locGodz2 =  Integer.parseInt(tab2[0]);
					locMin2 =  Integer.parseInt(tab2[1]);
					// Hour 24 passes this check only to be limited to 24:00 by the next one.
					if (locGodz1 < 0 || locGodz1 > 24 || locMin1 < 0 || locMin1 > 59 || locGodz2 < 0 || locGodz2 > 24 || locMin2 < 0 || locMin2 > 59)
						throw new EInvalidDateTimeException("Błędny format przedziału czasu: " + interval);
					if ((locGodz1 == 24 && locMin1 > 0 ) || (locGodz2 == 24 && locMin2 > 0)){
					   throw new EInvalidDateTimeException("Błędny format przedziału czasu: " + interval);
					}
				}
				catch (NumberFormatException ex) {
					// Non-numeric parts are reported with the same exception type as format
					// errors.
					throw new EInvalidDateTimeException("Błędny format przedziału czasu: " + interval);
				}
			}
		}		
	}
}
