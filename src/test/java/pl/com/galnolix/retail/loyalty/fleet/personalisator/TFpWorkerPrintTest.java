package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.fleet.TFleetCustomerICCRecord;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/** The PIN confirmation is printed from the shipped templates. */
class TFpWorkerPrintTest {

    @Test
    void pinConfirmationPrintsToMatrixPrinterFile(@TempDir Path dir) throws Exception {
	File out = dir.resolve("out.txt").toFile();
	Files.writeString(dir.resolve("pcperso.conf"), "Section: PCPerso\nPrinterType: Matrix\nEndSection: PCPerso\n"
		+ "Section: MatrixPrinter\nPort: " + out.getAbsolutePath() + "\nEndSection: MatrixPrinter\n");
	IConfigParamController cfg = AppConfigFactory.createConfigParamController(dir.resolve("pcperso.conf").toString());
	TFpWorker worker = new TFpWorker(AppConfigFactory.createSingleSectionParams(cfg, "PCPerso"),
		AppConfigFactory.createSingleSectionParams(cfg, "MatrixPrinter"), EventJournalFactory.createEventJournalConsole(), dir.toFile());
	TFleetCustomerICCRecord rec = new TFleetCustomerICCRecord();
	rec.C1_validThru = TDateTimeFactory.createDateTime(2030, 12, 31);
	rec.C4_carRegNo = "KR 12345";

	worker.printDocument(rec, "1234567", "0042");

	String printed = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
	assertTrue(printed.contains("Kod karty: 1234567"), printed);
	assertTrue(printed.contains("PIN: 0042"), printed);
	assertTrue(printed.contains("Nr rejestracyjny: KR 12345"), printed);
	assertTrue(printed.contains(" do: 2030.12.31"), printed);

	IDocumentFormat system = TDocumentFormatFactory.readFormatFromFile("/pl/com/galnolix/retail/loyalty/fleet/personalisator/PinConfirm.xml");
	assertTrue(Arrays.stream(system.getSections()[0].getFields()).anyMatch(f -> "uf_pin".equals(f.getFieldDynamicReference())));
    }
}
