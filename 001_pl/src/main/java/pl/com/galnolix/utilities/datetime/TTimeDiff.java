package pl.com.galnolix.utilities.datetime;

import java.util.Date;

/* Klasa pomocnicza do operacji na czasie */
/* Pomiar czasu z dokładnoscia do milisekundy*/
class TTimeDiff implements ITimeMeasure  {
	private Date StartTime = null;
	private Date StopTime = null;
	/**
	 * Kept separately from StartTime so the elapsed time can be read before stop is called.
	 */
	private long t0 = 0;
	
	TTimeDiff(){		
	}	
	
	/* rozpoczyna pomiar czasu - zapamietuje obecny czas i ustawia obiekt */
	public void start(){
		StartTime = new Date();
		t0 = System.currentTimeMillis();
	}

	/* zatrzymuje pomiar czasu */
	public void stop(){
		StopTime = new Date();
	}
	
	/* zwraca  czas w milisekundach, który minął pomiędzy wywołaniem start a następującym po nim wywołaniem stop */
	public int getTimeDiffMilisec() {
		try {
			// Before start or stop is called a field is null and the caught exception makes this
			// return -1. Differences beyond the int range (about 24.8 days) wrap around.
			return (int) (StopTime.getTime()-(StartTime.getTime()));
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/* zwraca  liczbę dni, które minęły pomiędzy wywołaniem start a stop */
	public long getDaysCount() {
		// 86400000 ms in a day; e.g. 90061001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1 ms
		// across these methods. A -1 result gives 0 for every unit except milliseconds, which
		// become -1.
		return getTimeDiffMilisec()/86400000;
	}
	
	/* zwraca  liczbę godzin (bez pełnych dni), które minęły pomiędzy wywołaniem start a stop */
	public long getHoursCount() {
		return (getTimeDiffMilisec()%86400000)/3600000;
	}
	
	/* zwraca  liczbę minut (bez pełnych godzin), które minęły pomiędzy wywołaniem start a stop */
	public long getMinutesCount() {
		return (getTimeDiffMilisec()%86400000%3600000)/60000;
	}
	
	/* zwraca  liczbę sekund (bez pełnych minut), które minęły pomiędzy wywołaniem start a stop */
	public long getSecondsCount() {
		return (getTimeDiffMilisec()%86400000%3600000%60000)/1000;
	}
	
	/* zwraca  liczbę milisekund (bez pełnych sekund), które minęły pomiędzy wywołaniem start a stop */
	public int getMilisecCount() {
		return getTimeDiffMilisec()%86400000%3600000%60000%1000;
	}
	
	/* zwraca  czas w milisekundach, który upłynął od wywołania start */
	public long getElapsedMilisec() {
		try {
			// Without a prior start, t0 is 0 and this returns the whole epoch time.
			return System.currentTimeMillis()-t0;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	/* formatuje dane o czasie do stringa i zwraca */
	@Override
	public String toString() {		
		return "Elapsed ms: " + getElapsedMilisec();		
	}
}
