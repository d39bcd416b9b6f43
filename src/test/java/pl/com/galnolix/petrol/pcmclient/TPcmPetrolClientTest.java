package pl.com.galnolix.petrol.pcmclient;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.petrol.common.IDispenser.DispenserType;
import pl.com.galnolix.petrol.common.IFuel.FuelType;
import pl.com.galnolix.petrol.common.TDispenser;
import pl.com.galnolix.petrol.common.TDispenserHose;
import pl.com.galnolix.petrol.common.TDispenserTotalizer;
import pl.com.galnolix.petrol.common.TFuel;
import pl.com.galnolix.petrol.common.THoseTotalizer;
import pl.com.galnolix.petrol.common.TPetrolCommonWorker;
import pl.com.galnolix.petrol.common.TTank;
import pl.com.galnolix.petrol.common.TTankTotalizer;
import pl.com.galnolix.petrol.common.TTankVolTab;
import pl.com.galnolix.petrol.common.TTankVolTabItem;
import pl.com.galnolix.remoteresources.server.AResourceServerSide;
import pl.com.galnolix.remoteresources.server.IRemoteTask;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klient PCM serwera stacji paliw uruchomiony jak z README (-cmdTOT) przeciw lokalnemu serwerowi
 * zasobow projektu z zasobem "PetrolServer", ktory odpowiada danymi klas petrol.common; plik
 * wynikowy ma wynik OK oraz paliwa, zbiorniki, tablice litrazowe, dystrybutory i weze.
 */
class TPcmPetrolClientTest {

	@TempDir
	Path dir;

	/** Serwer stacji: odpowiedz na rozkaz jako tabela wierszy asUdr() klas petrol.common. */
	private static class TPetrolServerSide extends AResourceServerSide {
		TPetrolServerSide() {
			init(TPetrolCommonWorker.getPetrolServerName(), TPetrolCommonWorker.getPetrolServerType());
		}

		@Override
		protected void onReleaseResource() {
		}

		@Override
		public void executeRemoteTask(IRemoteTask task) {
			try {
				String function = task.getUdrStructTask().getFieldStringValue("Function");
				TBasicUdrStruct ret = new TBasicUdrStruct();
				TBasicUdrStruct result = new TBasicUdrStruct();
				boolean known = true;
				switch (TPetrolCommonWorker.getCommandByName(function)) {
				case Fuels:
					TBasicUdrStruct fuel = TFuel.createFromParam("Olej napędowy", "5901", TNumbersFactory.createNumber("5.49"), 1,
							TNumbersFactory.createNumber(830), FuelType.FLUID).asUdr();
					fuel.addIntegerValue("id", 1); // identyfikator rekordu, jak z bazy serwera
					ret.addTableValue("fuels", table(fuel));
					break;
				case Tanks:
					ret.addTableValue("tanks", table(new TTank(1, "Zbiornik ON", "5901", "1") {{ setId(1); }}.asUdr()));
					break;
				case FuelTanksTotalizer:
					TTankTotalizer tt = new TTankTotalizer(1, "5901", "Zbiornik ON");
					tt.setFuelLevelMm(true);
					tt.setFuelLevelMm(1200);
					tt.setFuelQuantity(true);
					tt.setFuelQuantity(TNumbersFactory.createNumber("10000.5"));
					ret.addTableValue("tanksTotalizer", table(tt.asUdr()));
					break;
				case TanksVolumeTables:
					TreeMap<Integer, TTankVolTabItem> items = new TreeMap<>();
					items.put(100, new TTankVolTabItem(100, TNumbersFactory.createNumber(500)));
					items.put(200, new TTankVolTabItem(200, TNumbersFactory.createNumber(1100)));
					ret.addTableValue("table", table(new TTankVolTab(items, 1) {{ setId(1); }}.asUdr()));
					break;
				case Dispensers:
					TDispenser dispenser = new TDispenser(DispenserType.LIQUID, 3, "3") {{ setId(3); }};
					dispenser.setHose(new TDispenserHose(1, 1, 1, "5901", TNumbersFactory.createNumber("5.49")));
					ret.addTableValue("dispensers", table(dispenser.asUdrForClient()));
					break;
				case DispensersTotalizer:
					ArrayList<THoseTotalizer> hoses = new ArrayList<>();
					hoses.add(new THoseTotalizer(1, 3, TNumbersFactory.createNumber("1234.567"), TNumbersFactory.createNumber("6777.77"),
							false, true, true));
					ret.addTableValue("dipensersTotalizer", table(new TDispenserTotalizer(hoses, 3).asUdr()));
					break;
				default:
					known = false;
				}
				result.addBooleanValue("Result", known);
				result.addStructValue("Return", ret);
				task.notifyUdrStructTask(result);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		private static UdrTable table(UdrStruct row) throws UdrException {
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			table.addElement(row);
			return table;
		}
	}

	@Test
	void totCommandWritesResultFile() throws Exception {
		IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
		try (ServerSocket free = new ServerSocket(0)) {
			params.port = free.getLocalPort();
		}
		params.eventJournal = EventJournalFactory.createEventJournal("petrol", dir.resolve("server_").toString(), 1 << 20, 2,
				Level.INFO);
		params.version = TAppVersionFactory.createNullAppVersion();
		params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
		IResourcesServerController server = TResourcesServerFactory.createResourcesServerController(params);
		server.addResourceServerSide(new TPetrolServerSide());
		Path out = dir.resolve("out.txt");
		try {
			TPcmPetrolClient.main(new String[] {"-hostIp127.0.0.1", "-hostPort" + params.port, "-oFile" + out, "-cmdTOT"});
		} finally {
			server.close();
		}

		String result = new String(Files.readAllBytes(out), "windows-1250").replace("\r\n", "\n");
		assertTrue(result.startsWith("RESULT;0;OK;Ok\n"), result);
		assertTrue(result.contains("\nFUEL;5901;Olej napędowy;549\n"), result);
		assertTrue(result.contains("\nTVT;01;0100;000500;0200;001100\n"), result);
		assertTrue(result.contains("\nTANK;01;Zbiornik ON;5901;T;1200;T;10000500;F;0;"), result);
		assertTrue(result.contains("\nDISPENSER;03;LIQUID;1\n"), result);
		assertTrue(result.contains("\nHOSE;03;03-1;01;T;6777770;T;1234567;T\n"), result);
	}
}
