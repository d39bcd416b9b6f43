/*
 * Reads station data from a petrol server, or programs a tank's fuel density, and writes the
 * outcome to a text file. run parses the arguments, stores the server address in the PetrolService
 * config section, truncates the output file and connects the service. It then runs the chosen
 * command. funTOT builds semicolon-separated sections in fileBuffer, while funPRGDENSITY adds no
 * sections. Failure points record a code and message with setResult. In the finally block, the
 * service is disposed and, if the file was opened, the RESULT line is written ahead of the
 * buffered sections.
 */
package pl.com.galnolix.petrol.pcmclient;

import static pl.com.galnolix.utilities.numbers.TNumbersFactory.HUNDRED;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.THOUSAND;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.client.IDispenserStateListener;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.petrol.client.IPetrolClientService.PetrolClientServiceType;
import pl.com.galnolix.petrol.client.IPetrolClientService.PetrolServerMode;
import pl.com.galnolix.petrol.client.TPetrolClientFactory;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenser.IDispenserHose;
import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserStatus;
import pl.com.galnolix.petrol.common.IDispenserTotalizer;
import pl.com.galnolix.petrol.common.IDispenserTotalizer.IHoseTotalizer;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.petrol.common.ITankTotalizer;
import pl.com.galnolix.petrol.common.ITankVolTab;
import pl.com.galnolix.petrol.common.ITankVolTabItem;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmPetrolClient {
	// tryb pracy programu
	private static enum ArgCommand {
		/**
		 * TOT is the default command. PRGDENSITY also needs -tankCode and -density, which
		 * parseArgs checks.
		 */
		TOT, PRGDENSITY
	};

	// service do komunikacji z PetrolServerem
	private IPetrolClientService service = null;
	/**
	 * Console journal from TEventJournal, which is also handed to the petrol client service.
	 */
	private final IEventJournal eventLog;
	/**
	 * Built by the factory from eventLog with the "PCC" type string. saveData and saveResult log
	 * their steps through it.
	 */
	private final IEventJournal locEventLog;

	// parametry funkcji main
	private String argHostIp = "";
	/**
	 * -1 means "not given", and parseArgs rejects it, so an explicit "-hostPort-1" is treated as
	 * missing too.
	 */
	private int argHostPort = -1;
	private String argFileName = "";
	private ArgCommand argCommand = ArgCommand.TOT;
	/**
	 * When true, dispenser totalizers are requested with clearing, and the last HOSE field reports
	 * whether clearing was refused.
	 */
	private boolean argClearSale = false;
	private String argTankCode = "";
	/**
	 * -1 marks a missing or unparsable density, and the PRGDENSITY check turns it into an error.
	 */
	private int argNewDensity = -1;

	// plik w ktorym zapisywane sa aktualne wskazania
	private RandomAccessFile oFile = null;

	// zmienna przechowuje informacje o rodzaju bledu ktory wystapil
	// podczas wykonywania poszczegolnych kommend
	private enum PrgResult {
		/**
		 * The ordinal goes into the RESULT line (OK=0, ARGS=1, COMMUNICATION=2, FILE=3,
		 * BADTANKCODE=4), so reordering constants changes the codes readers see.
		 */
		OK, ARGS, COMMUNICATION, FILE, BADTANKCODE
	};

	/**
	 * Stays OK unless setResult is called, and each later call overwrites the earlier one.
	 */
	private PrgResult prgResult = PrgResult.OK;
	private String prgResultMsg = "Ok";

	// bufor tekstow zapisywany do pliku po odczytaniu/zaprogramowaniu danych
	private StringBuilder fileBuffer = new StringBuilder();

	/**
	 * Konstruktor klasy
	 */
	public TPcmPetrolClient() {
		eventLog = new TEventJournal();
		locEventLog = EventJournalFactory.createTypeDependentEventJournal("PCC",
				eventLog);
	} // public TPcmPetrolClient()

	/**
	 * Every throwable is caught and only printed, so callers learn the outcome from the RESULT
	 * line in the output file.
	 */
	public static void main(String[] args) {
		try {
			(new TPcmPetrolClient()).run(args);
		} catch (Throwable th) {
			th.printStackTrace();
		}
	} // public static void main(String[] args)

	/**
	 * Przetwarza parametry wywolania programu
	 * 
	 * @param argmas
	 * @throws Exception
	 */
	private void parseArgs(String[] argmas) throws Exception {
		// Options are matched by lowercase prefix, with the value glued on, e.g. "-hostPort5000"
		// gives substring(9) = "5000". A repeated option overwrites the earlier value, and unknown
		// arguments are silently ignored.
		for (String mas : argmas) {
			if (mas.toLowerCase().startsWith("-hostip"))
				argHostIp = mas.substring(7).trim();
			else if (mas.toLowerCase().startsWith("-hostport")) {
				try {
					// A non-numeric port is wrapped in an Exception, which run records as an ARGS
					// result.
					argHostPort = Integer.valueOf(mas.substring(9).trim());
				} catch (NumberFormatException e) {
					throw new Exception(
							"Nieprawidłowa wartość parametru -hostPort", e);
				} // catch (NumberFormatException e)
			} else if (mas.toLowerCase().startsWith("-ofile"))
				argFileName = mas.substring(6).trim();
			else if (mas.toLowerCase().startsWith("-cmd"))
				argCommand = ArgCommand.valueOf(mas.substring(4).trim()
						.toUpperCase());
			else if (mas.toLowerCase().startsWith("-clearsale"))
				argClearSale = true;
			else if (mas.toLowerCase().startsWith("-tankcode"))
				argTankCode = mas.substring(9).trim();
			else if (mas.toLowerCase().startsWith("-density")) {
				try {
					// Unlike the other options the value is not trimmed, and a parse failure does
					// not throw but leaves -1 for the check below.
					argNewDensity = Integer.valueOf(mas.substring(8));
				} catch (NumberFormatException flEx) {
					argNewDensity = -1;
				}
			}
		} // for(String mas: argmas)
		// Required options are checked after all arguments are read, so their order on the command
		// line does not matter.
		try {
			// argHostIp !=null
			if (argHostIp.length() == 0)
				throw new Exception("Brak parametru \"-hostIp\"");

			// argHostPort ustawiony
			if (argHostPort == -1)
				throw new Exception("Brak parametru \"-hostPort\"");

			// argFileName !=null
			if (argFileName.length() == 0)
				throw new Exception("Brak parametru \"-oFile\"");

			// Tank code and density are required only for PRGDENSITY and are ignored for TOT.
			if (argCommand == ArgCommand.PRGDENSITY)
				if (argNewDensity == -1 || argTankCode.length() == 0)
					throw new Exception(
							"W trybie PRGDENSITY muszą być ustawione parametry -tankCode oraz -density");
		} catch (Exception ex) {
			// Usage is printed only for failures raised in this validation block, and the
			// exception is rethrown to run.
			System.out
					.println("Wywołanie:\n"
							+ "pcmclient.jar -hostIp<hostIp> -hostPort<hostPort> -oFile<fileName>");
			throw ex;
		} // catch (Exception ex)

	} // private void parseArgs(String[] argmas) throws Exception

	/**
	 * The outer try/finally guarantees cleanup and the result write, whichever step fails.
	 */
	private void run(String[] argmas) throws Exception {
		try {
			try {
				// analiza parametrów wywołania programu
				parseArgs(argmas);
			} catch (Exception e) {
				// The ARGS result is recorded, but oFile is still null at this point, so the
				// finally block writes no RESULT line.
				setResult(PrgResult.ARGS, "Nieprawidłowe parametry programu. "
						+ e.getMessage());
				throw e;
			}

			// parametry serwisu PetrolClient

			ISIngleSectionConfigParams params = AppConfigFactory
					.createSingleSectionParams(
							AppConfigFactory.createConfigParamController(),
							"PetrolService");
			// Config write errors are swallowed, and the service is created from params as they
			// stand.
			try {
				params.writeParamAsString("ServerIP", argHostIp);
				params.writeParamAsInt("ServerPortNumber", argHostPort);
			} catch (EAppConfigException exc) {
				exc = null;
			}

			// The file is opened before connecting so that later communication failures can be
			// reported in it. If opening fails, oFile stays null and nothing is written or logged
			// by saveResult.
			try {
				// otw. pliku komunikatow
				oFile = new RandomAccessFile(argFileName, "rw");
				// Truncation removes older contents that would otherwise trail a shorter new
				// output.
				oFile.setLength(0); // wycinam plik
			} catch (Exception e) {
				setResult(PrgResult.FILE, "Błąd otwarcia pliku.");
				throw e;
			}

			// tworzenie serwisu do komunikacji z serwerem Petrolu
			service = TPetrolClientFactory.createPetrolClientService(
					PetrolClientServiceType.ACTIVE, params, eventLog);

			// lacze sie z PetrolServerem
			service.connect();

			// Every callback is empty, because the tool pulls its data with explicit calls instead
			// of reacting to notifications.
			service.setDispenserStateListener(new IDispenserStateListener() {

				@Override
				public void fireServerModeChange(PetrolServerMode mode) {
				}

				@Override
				public void fireStatusChange(IDispenserStatus[] status) {
				}

				@Override
				public void fireSalesChange(IDispenserSalesQueue[] salesQueue) {
				}

			});

			// mam dane z ip i portu
			// mozna wykonac zadana akcje

			switch (argCommand) {
			// Reads all data into fileBuffer, waiting up to ten seconds for the connection.
			case TOT:
				funTOT();
				break;
			// Sends the new density, and the file receives only the RESULT line.
			case PRGDENSITY:
				funPRGDENSITY();
				break;
			} // switch (argCommand)
		} finally {
			// The service is released before the file is written, so a write failure cannot leave
			// the connection open.
			if (service != null)
				service.dispose();

			if (oFile != null) {
				// The RESULT line is written first, so it always heads the file, before any data
				// sections.
				saveResult();
				// The whole buffer is written at once. If saveData failed midway the buffer is
				// empty, because sections are appended only after all reads.
				oFile.write(toBytes(fileBuffer.toString()));
				oFile.close();
			} // if (oFile != null)

		} // finally

	} // private void run(String[] argmas) throws Exception

	/**
	 * Only EPetrolUdrServer is mapped to a COMMUNICATION result. Other exceptions pass through
	 * with the result left unchanged.
	 */
	private void funPRGDENSITY() throws Exception {
		try {
			// program gestosci
			System.out.println(String.format(
					"Programowanie zbiornika %s, nowa gęstość: %d",
					argTankCode, argNewDensity));
			// programowanie nowej gestosci
			service.setFuelDensityInTank(argTankCode,
					TNumbersFactory.createNumber(argNewDensity));
		} catch (EPetrolUdrServer es) {
			// blad programowania, ustawiamy resena bledu
			setResult(PrgResult.COMMUNICATION, "Błąd programowania gęstości zbiornika. "
					+ es.getMessage());
			throw es;
		}
	} // private void funPRGDENSITY() throws Exception

	/**
	 * The connection is polled up to 10 times, one second apart, so it waits about ten seconds at
	 * most.
	 */
	private void funTOT() throws Exception {
		try {
			boolean dataRead = false;
			// The first poll that sees a live connection reads and saves the data, then leaves the
			// loop.
			for (int i = 0; i < 10; i++) {
				if (service.getConnectionStatus()) {
					// odczytuje i zapisuje dane do pliku
					saveData();
					dataRead = true;
					break;
				}
				TTools.sleep(1000);
			} // for(int i=0; i<10; i++)

			// A connection that never comes up is recorded as "(II)" without throwing, so run
			// still finishes normally.
			if (!dataRead)
				setResult(PrgResult.COMMUNICATION,
						"Błąd odczytu danych z Petrol Servera (II).");
		} catch (Exception e) {
			// An exception during reading is recorded as "(I)" with its message and then rethrown.
			setResult(PrgResult.COMMUNICATION,
					"Bład odczytu danych z Petrol Servera (I). " + e.getMessage());
			throw e;
		}
	} // private void funTOT() throws Exception

	private void setResult(PrgResult result, String message) {
		prgResult = result;
		prgResultMsg = message;
	} // private void setResult(PrgResult result, String message)

	private void saveResult() throws IOException {
		if (oFile != null) {
			// Example: "RESULT;2;COMMUNICATION;<message>" followed by a blank line. Semicolons in
			// the message become commas so the field count stays at four.
			String s = String.format("RESULT;%d;%s;%s\r\n\r\n",
					prgResult.ordinal(), prgResult.toString(),
					prgResultMsg.replace(';', ','));

			oFile.write(toBytes(s));
		}// if (oFile != null)

		// The same outcome is also logged, independently of whether a file exists.
		locEventLog.logEvent(Level.INFO,
				"Zakończono. Kod błędu: " + prgResult.ordinal() + " ("
						+ prgResult.toString() + " - \"" + prgResultMsg + "\").");
	} // private void saveResult() throws IOException

	/**
	 * pobiera dane z serwera petrolowego oraz zapisuje je do pliku wyjsciowego
	 * 
	 */
	private void saveData() throws EPetrolUdrServer, IOException {
		// All six reads run before any formatting, so a failing read leaves fileBuffer untouched.
		locEventLog.logEvent(Level.INFO, "1. Odczyt listy paliw");
		IFuel[] fuels = service.getFuels();

		locEventLog.logEvent(Level.INFO, "2. Odczyt listy dystrybutorów");
		IDispenser[] dispensers = service.getDispensers();

		locEventLog.logEvent(Level.INFO, "3. Odczyt totalizerów dystrybutorów");
		IDispenserTotalizer[] dispensersTotalizers = service
				.getDispenserTotalizers(argClearSale);

		locEventLog.logEvent(Level.INFO, "4. Odczyt listy zbiorników");
		ITank[] tanks = service.getTanks();

		locEventLog.logEvent(Level.INFO, "5. Odczyt stanów zbiorników");
		ITankTotalizer[] tankTotalizers = service.getTankTotalizers();

		locEventLog.logEvent(Level.INFO, "6. Odczyt tablic litrażowych");
		ITankVolTab[] tankVolTabs = service.getTanksVolTables();

		// Sections are emitted as FUELS, TANKS, TANKVOLTAB, DISPENSERS, HOSES. Readers of the file
		// depend on this order and on the header lines.
		saveFuels(fuels);
		saveTanks(tanks, tankTotalizers);
		saveTankVolTables(tankVolTabs);
		saveDispensers(dispensers);
		saveHoses(dispensers, dispensersTotalizers);
	} // private void saveData() throws EPetrolUdrServer

	private void saveFuels(IFuel[] fuels) throws IOException {
		StringBuilder sb = new StringBuilder();

		for (IFuel fuel : fuels)
			sb.append(createFuelLine(fuel));

		// FUELS has no leading blank line because the RESULT line already ends with one.
		fileBuffer.append("[FUELS]\r\n");
		fileBuffer
				.append("#FUEL;<fuelBarcode>;<fuelName>;<fuelPrice>\r\n");
		fileBuffer.append(sb.toString());
	} // private void saveFuels(IFuel[] fuels) throws IOException

	private void saveDispensers(IDispenser[] dispensers) throws IOException {
		StringBuilder sb = new StringBuilder();

		for (IDispenser dispenser : dispensers)
			sb.append(createDispenserLine(dispenser));

		// Every later section starts with "\r\n" to leave a blank line after the previous one.
		fileBuffer.append("\r\n[DISPENSERS]\r\n");
		fileBuffer.append(
				"#DISPENSER;<dispNo>;<dispType>;<noHoses>\r\n");
		fileBuffer.append(sb.toString());
	} // private void saveDispensers(IDispenser[] dispensers) throws
		// IOException

	private void saveHoses(IDispenser[] dispensers,
			IDispenserTotalizer[] tanksTotalizers) throws IOException {
		StringBuilder sb = new StringBuilder();

		// Each hose is paired with the totalizer for its dispenser number and hose code. A missing
		// one yields an empty totalizer with 'F' flags and zero values.
		for (IDispenser dispenser : dispensers) {
			for (IDispenserHose hose : dispenser.getAllHoses()) {
				sb.append(createHoseLine(
						hose,
						findHoseTotalizer(tanksTotalizers,
								hose.getDispenserNumber(),
								hose.getHoseCode())));
			}
		} // for(IDispenser dispenser: dispensers)

		fileBuffer.append("\r\n[HOSES]\r\n");
		fileBuffer.append(
				"#HOSE;<dispNumber>;<hoseCode>;<tankCode>;<isSaleQuantity>;<saleQuantity>;<isTotalQuantity>;<totalQuantity>;<clearSaleOk>\r\n");
		fileBuffer.append(sb.toString());
	} // private void saveHoses(IDispenser[] dispensers) throws IOException

	private void saveTanks(ITank[] tanks,
			ITankTotalizer[] tanksTotalizers) throws IOException {
		StringBuilder sb = new StringBuilder();

		for (ITank tank : tanks)
			sb.append(createTankLine(tank, findTankTotalizer(tanksTotalizers, tank)));

		fileBuffer.append("\r\n[TANKS]\r\n");
		fileBuffer
				.append("#TANK;<tankCode>;<tankName>;<fuelBarcode>;\r\n");
		// These "#" lines continue the description of a single TANK line's fields, not separate
		// records.
		fileBuffer.append("#     <isFuelLevelMm>;<fuelLevelMm>;\r\n");
		fileBuffer.append("#     <isFuelQuantity>;<fuelQuantity>;\r\n");
		fileBuffer
				.append("#     <isFuelQuantity15>;<fuelQuantity15>;\r\n");
		fileBuffer.append("#     <isWaterLevelMm>;<waterLevelMm>;\r\n");
		fileBuffer.append("#     <isWaterQuantity>;<waterQuantity>;\r\n");
		fileBuffer.append("#     <isTemperature>;<temperature>;\r\n");
		fileBuffer.append("#     <isDensity15>;<density15>\r\n");
		fileBuffer.append(sb.toString());
	} // private void saveTanks(ITank[] tanks) throws IOException

	private void saveTankVolTables(ITankVolTab[] tankVolTabs) {
		StringBuilder sb = new StringBuilder();
		String tabLinePrefix;

		fileBuffer.append("\r\n[TANKVOLTAB]\r\n");
		fileBuffer.append(
				"#TVT;<tankCode>;<levelMm1>;<quantity1>;<levelMm2>;<quantity2>; ... ;<levelMm..10>;<quantity..10>\r\n");
		// No line break follows this header, because each table line begins with its own "\r\n"
		// prefix.
		fileBuffer.append(
				"#TVT;<tankCode>;<levelMm11>;<quantity11>;<levelMm12>;<quantity12>; ... ;<levelMm..n>;<quantity..n>");

		for (ITankVolTab vt : tankVolTabs) {
			int nItem = 0;
			// Example: table number 3 gives the prefix "\r\nTVT;03".
			tabLinePrefix = String.format("\r\nTVT;%02d", vt.getNumber());
			for (ITankVolTabItem vti : vt.getTable()) {
				// nItem is tested before incrementing, so items 0-9 accumulate and item 10 flushes
				// them. A table of 25 items yields lines of 10, 10 and 5 pairs. The length check
				// avoids an empty line at item 0.
				if (nItem++ % 10 == 0 && sb.length() != 0) {
					// co 10 wpisow zapisuje po jednej linii
					fileBuffer.append(tabLinePrefix);
					fileBuffer.append(sb);
					sb.setLength(0);
				} // if (nItem++ % 10 == 0 && sb.length() != 0)

				int height = vti.getHeightMm();
				int quantity = vti.getVolume().asInt();

				// Example: height 1250 mm and volume 30000 give ";1250;030000". Larger values
				// simply widen the field.
				sb.append(String.format(";%04d;%06d", height, quantity));
			} // for(ITankVolTabItem vti:vt.getTable())

			// Flushes the last partial chunk and leaves sb empty for the next table. An empty
			// table writes no line.
			if (sb.length() != 0) {
				fileBuffer.append(tabLinePrefix);
				fileBuffer.append(sb);
				sb.setLength(0);
			} // if (sb.length() != 0)
		} // for(ITankVolTab vt: tankVolTabs)

		// Ends the last TVT line, or the header line if there were no tables.
		fileBuffer.append("\r\n");
	} // private void saveTankVolTables(ITankVolTab[] tankVolTabs)

	private String createFuelLine(IFuel fuel) {
		// The price is scaled to hundredths, e.g. 5.49 becomes 549, then converted with asInt.
		int price = fuel.getPrice().multiply(HUNDRED).asInt();

		// Semicolons in the fuel name are replaced with commas so they cannot split fields.
		return String.format("FUEL;%s;%s;%d\r\n", fuel.getBarcode(), fuel
				.getName().replace(';', ','), price);
	} // private String createFuelLine(IFuel fuel)

	private String createDispenserLine(IDispenser dispenser) {
		// Example: dispenser 1 with four hoses gives "DISPENSER;01;<type>;4".
		return String.format("DISPENSER;%02d;%s;%d\r\n", dispenser.getNumber(),
				dispenser.getDispenserType().toString(), dispenser
						.getAllHoses().length);
	} // private String createDispenserLine(IDispenser dispenser)

	private IHoseTotalizer findHoseTotalizer(IDispenserTotalizer[] tanksTotalizers,
			int dispenser, String hoseCode) {
		// Linear search that returns the first hose totalizer matching both dispenser number and
		// hose code.
		for (IDispenserTotalizer dt : tanksTotalizers) {
			if (dt.getDispenserNumber() == dispenser) {
				for (IHoseTotalizer ht : dt.getHoseTotalizers())
					if (ht.getHoseCode().equals(hoseCode))
						return ht;
			}
		} // for(IDispenserTotalizer dt: tanksTotalizers)

		return new TEmptyHoseTotalizer(hoseCode);
	} // private IHoseTotalizer findHoseTotalizer(IDispenserTotalizer[]

	/**
	 * Placeholder reporting that no sale or quantity counter is available, so the hose line shows
	 * 'F' flags and zeros.
	 */
	private class TEmptyHoseTotalizer implements IHoseTotalizer {
		private final String hoseCode;

		private TEmptyHoseTotalizer(String hoseCode) {
			this.hoseCode = hoseCode;
		} // private TEmptyHoseTotalizer(String hoseCode)

		@Override
		public String getHoseCode() {
			return hoseCode;
		}

		@Override
		public INumber getQuantityTotalizer() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getSaleTotalizer() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public boolean isClearRefused() {
			// Never refused, so a hose without a totalizer is reported with clearSaleOk 'T'.
			return false;
		}

		@Override
		public boolean isQuantityTotalizer() {
			return false;
		}

		@Override
		public boolean isSaleTotalizer() {
			return false;
		}
	} // private class TEmptyHoseTotalizer implements IHoseTotalizer

	private String createHoseLine(IDispenserHose hose, IHoseTotalizer ht) {
		// Sale and quantity are scaled by 1000 and formatted with the pattern "0". For a sale of
		// 12.345 the scaled value is 12345.
		return String.format(
				"HOSE;%02d;%s;%s;%c;%s;%c;%s;%c\r\n", hose.getDispenserNumber(),
				hose.getHoseCode(), hose.getFuelTankCode(),
				(ht.isSaleTotalizer() ? 'T' : 'F'), ht.getSaleTotalizer()
						.multiply(THOUSAND).toStringFormatted("0"),
				(ht.isQuantityTotalizer() ? 'T' : 'F'), ht
						.getQuantityTotalizer().multiply(THOUSAND)
						.toStringFormatted("0"),
				(argClearSale && ht.isClearRefused() ? 'F' : 'T'));
	} // private String createHoseLine(IDispenserHose hose, IHoseTotalizer ht)

	private String createTankLine(ITank tank, ITankTotalizer tt) {
		// Temperature is scaled by 100 (15.25 becomes 1525). The density flag and value come from
		// the tank itself, not the totalizer, and are not scaled.
		return String.format(
				"TANK;%s;%s;%s;%c;%d;%c;%s;%c;%s;%c;%d;%c;%s;%c;%d;%c;%d\r\n",
				tank.getFuelTankCode(),
				tank.getName().replace(';', ','),
				tank.getFuelBarcode(),
				(tt.isFuelLevelMm() ? 'T' : 'F'),
				tt.getFuelLevelMm(),
				(tt.isFuelQuantity() ? 'T' : 'F'),
				tt.getFuelQuantity().multiply(THOUSAND)
						.toStringFormatted("0"),
				(tt.isFuelQuantity15() ? 'T' : 'F'),
				tt.getFuelQuantity15().multiply(THOUSAND)
						.toStringFormatted("0"),
				(tt.isWaterLevelMm() ? 'T' : 'F'),
				tt.getWaterLevelMm(),
				(tt.isWaterQuantity() ? 'T' : 'F'),
				tt.getWaterQuantity().multiply(THOUSAND)
						.toStringFormatted("0"),
				(tt.isTemperatute() ? 'T' : 'F'), tt.getTemperatute()
						.multiply(HUNDRED).asInt(),
				(tank.isFuelDensity() ? 'T' : 'F'), tank.getFuelDensity()
						.asInt());
	} // private String createTankLine(ITank tank, ITankTotalizer tt)

	private ITankTotalizer findTankTotalizer(ITankTotalizer[] tanksTotalizers,
			ITank tank) {
		// The tank code is compared with equals, and the first match wins.
		for (ITankTotalizer tt : tanksTotalizers) {
			if (tt.getFuelTankCode().equals(tank.getFuelTankCode()))
				return tt;
		} // for(ITankTotalizer tt: tanksTotalizers)

		return new TEmptyTankTotalizer(tank);
	} // private ITankTotalizer findTankTotalizer

	/**
	 * Placeholder that keeps the tank's identity fields while reporting every reading as
	 * unavailable and zero.
	 */
	private class TEmptyTankTotalizer implements ITankTotalizer {
		private final ITank tank;

		private TEmptyTankTotalizer(ITank atank) {
			this.tank = atank;
		} // private TEmptyTankTotalizer(ITank tank)

		@Override
		public String fuelBarcode() {
			return tank.getFuelBarcode();
		}

		@Override
		public int getFuelLevelMm() {
			return 0;
		}

		@Override
		public INumber getFuelQuantity() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getFuelQuantity15() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public String getFuelTankCode() {
			return tank.getFuelTankCode();
		}

		@Override
		public int getTankNumber() {
			return tank.getNumber();
		}

		@Override
		public INumber getTemperatute() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public int getWaterLevelMm() {
			return 0;
		}

		@Override
		public INumber getWaterQuantity() {
			return TNumbersFactory.ZERO;
		}

		@Override
		public boolean isFuelLevelMm() {
			return false;
		}

		@Override
		public boolean isFuelQuantity() {
			return false;
		}

		@Override
		public boolean isFuelQuantity15() {
			return false;
		}

		@Override
		public boolean isTemperatute() {
			return false;
		}

		@Override
		public boolean isWaterLevelMm() {
			return false;
		}

		@Override
		public boolean isWaterQuantity() {
			return false;
		}

		@Override
		public String getErrorDescription() {
			return "";
		}

		@Override
		public int getErrorNumber() {
			return 0;
		}

		@Override
		public boolean isError() {
			return false;
		}

		@Override
		public int getMaxFuelMm() {
			return 0;
		}

		@Override
		public int getMaxWaterMm() {
			return 0;
		}

		@Override
		public int getMinFuelMm() {
			return 0;
		}

		@Override
		public boolean isAlertsAccessible() {
			return false;
		}

		@Override
		public boolean isMaxFuelLevelAlert() {
			return false;
		}

		@Override
		public boolean isMaxWaterLevelAlert() {
			return false;
		}

		@Override
		public boolean isMinFuelLevelAlert() {
			return false;
		}
	} // private class TEmptyTankTotalizer implements ITankTotalizer

	private byte[] toBytes(String str) {
		// Polish characters are converted from the UTF8 set to the WINDOWS set by
		// TTools.convertPl, then turned into bytes by strLSBBytes.
		return TTools.strLSBBytes(TTools.convertPl(str.toString(),
				TTools.PlCharSet.UTF8, TTools.PlCharSet.WINDOWS));
	} // private byte[] toBytes(String str)

} // public class TPcmPetrolClient
