/*
 * Turns one TTankTotalizer reading into display rows and an alert text. The constructor copies the
 * tank number, name and fuel name, then adds one label, description and value row for each
 * measurement to toSend, writing "!!!" where the reading lacks that value. Level alerts are joined
 * into one comma-separated text. convert maps an array one to one, and getValue copies the rows
 * into a fresh n×3 array.
 */
package pl.com.galnolix.petrol.common;

import java.util.ArrayList;

public class TTankTotalizerWeb {

	private boolean alert = false;
	private String alerts = "";
	private String fuelName = "";
	private String name = "";
	private int number = 0;
	private ArrayList<String[]> toSend = new ArrayList<String[]>();

	public static TTankTotalizerWeb[] convert(TTankTotalizer[] tts)
	{
		TTankTotalizerWeb[] ret = new TTankTotalizerWeb[tts.length];
		for (int i = 0; i < tts.length; i++) {
			ret[i] = new TTankTotalizerWeb(tts[i]);
		}
		return ret;
	}
	
	public TTankTotalizerWeb(TTankTotalizer tt) {
		number = tt.getTankNumber();
		name = tt.getName();
		fuelName = tt.getFuelName();
		// The error row is added first when present, so a reading has 7 rows with an error and 6
		// without.
		if (tt.isError()) {
			add("Błąd", tt.getErrorDescription(), "!!!!!!");
		}
		// Values are formatted to two decimals with a unit; the value column becomes "!!!" when
		// the reading's is-flag is false.
		add("Temperatura paliwa:", "", tt.isTemperatute() ? tt.getTemperatute().toStringFormatted("0.00") + " °C" : "!!!");
		add("Ilość paliwa:", "Ilość paliwa przy aktualnej temperaturze panującej w zbiorniku", tt.isFuelQuantity() ? tt.getFuelQuantity().toStringFormatted("0.00") + " l"
					: "!!!");
		add("Ilość paliwa (15'C):", "Ilość paliwa jaka byłaby przy temperaturze 15°C panującej w zbiorniku", tt.isFuelQuantity15() ? tt.getFuelQuantity15().toStringFormatted("0.00")
				+ " l" : "!!!");
		add("Ilość wody:", "Ilość wody jaka aktualnie znajduję się w zbiorniku", tt.isWaterQuantity() ? tt.getWaterQuantity().toStringFormatted("0.00") + " l" : "!!!");
		add("Wysokość paliwa:", "Wysokość słupa paliwa", tt.isFuelLevelMm() ? tt.getFuelLevelMm() + " mm" : "!!!");
		add("Wysokość wody:", "Wysokość słupa wody", tt.isWaterLevelMm() ? tt.getWaterLevelMm() + " mm" : "!!!");
		StringBuilder alertsSb = new StringBuilder();
		if (tt.isMaxFuelLevelAlert()) {
			alert = true;
			alertsSb.append("dużo paliwa");
		}
		if (tt.isMinFuelLevelAlert()) {
			alert = true;
			// A comma goes in only when an earlier alert was written, e.g. both fuel alerts give
			// "dużo paliwa,mało paliwa".
			if (alertsSb.length() > 0) {
				alertsSb.append(",");

			}
			alertsSb.append("mało paliwa");
		}

		if (tt.isMaxWaterLevelAlert()) {
			alert = true;
			if (alertsSb.length() > 0) {
				alertsSb.append(",");
			}
			alertsSb.append("dużo wody");
		}
		// "--------" marks a reading with no alert.
		if (alertsSb.length() == 0) {
			alertsSb.append("--------");
		}
		// With no alert and neither height measured, "!!!" replaces "--------", because the alert
		// state cannot be judged without levels.
		if (!alert && !tt.isWaterLevelMm() && !tt.isFuelLevelMm()) {
			alertsSb = new StringBuilder();
			alertsSb.append("!!!");
		}
		alerts = alertsSb.toString();
	}
	
	private void add(String str1, String str2, String str3)
	{		
		toSend.add(new String[] {str1, str2, str3});
	}
	

	
	public String getAlerts() {
		return alerts;
	}

	public String getName() {
		// For example, name "T1" and fuel "Diesel" give "T1(Diesel)".
		return name + "(" + fuelName + ")";
	}

	public int getNumber() {
		return number;
	}

	public String[][] getValue() {
		String[][] ret = new String[toSend.size()][3];
		for (int i = 0; i < toSend.size(); i++) {
			ret[i][0] = toSend.get(i)[0];
			ret[i][1] = toSend.get(i)[1];
			ret[i][2] = toSend.get(i)[2];
		}
		return ret;
	}

	public boolean isAlert() {
		return alert;
	}

	/**
	 * Changes only the flag; the alerts text built in the constructor stays as it was.
	 */
	public void setAlert(boolean alert) {
		this.alert = alert;
	}
}
