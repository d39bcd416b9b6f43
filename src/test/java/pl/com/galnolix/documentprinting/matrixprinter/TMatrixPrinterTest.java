package pl.com.galnolix.documentprinting.matrixprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.eventlog.EventJournalFactory;

class TMatrixPrinterTest {

    @Test
    void dataValueIsPrintedAsTextNotAsControlSequence(@TempDir Path dir) throws Exception {
        Path format = dir.resolve("TxtNote.xml");
        Files.write(format, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<format fileVersion=\"1\" copies=\"Oryginał\">\n"
                + "<section type=\"Basic\" name=\"ds_Note\"><line>@TL,20,'Uwagi: ' + uf_Note@@XR@@XL@</line></section>\n"
                + "</format>\n").getBytes(StandardCharsets.UTF_8));
        Path out = dir.resolve("out.txt");
        ISIngleSectionConfigParams params = AppConfigFactory.createSingleSectionParams(
                AppConfigFactory.createConfigParamController(), "MatrixPrinter");
        params.writeParamAsString("Port", out.toString());

        new TMatrixPrinter(params, EventJournalFactory.createEventJournalConsole(), null)
                .printDocument(TMatrixFormatSaving.readFormatFromFile(format.toString()), new IDocumentPrintData() {
                    public String getField(String section, String field) { return "A@XP@B"; }
                    public String getFieldRepeatable(String section, int y, int x, String field) { return ""; }
                    public int getSectionRepetitionY(String section) { return 1; }
                    public int getSectionRepetitionX(String section) { return 1; }
                    public boolean isSubsectionVisible(String section) { return true; }
                    public Object getImage(String section, String image) { return null; }
                });

        String printed = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
        assertTrue(printed.contains("Uwagi: A@XP@B"), printed);
    }
}
