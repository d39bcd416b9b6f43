/*
 * Writes UDR data to an export XML file named after a base name and the current time. start must
 * run first: it makes the path end in the platform separator, replaces any file of the same name,
 * opens the output stream and creates the identifier converter that sendUdr needs. Each sendUdr
 * call writes one exported document wrapping the local and transmitted structs with a description,
 * and stop closes the stream.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.io.File;
import java.io.FileOutputStream;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * <p>
 * Obiekt zapisujacy dane UDR do eksportowego pliku XML.
 * </p>
 */
class TDataWriteToXmlFile {

    private String locExportPath;
    private String locExportFileName;
    private File locFile;
    private FileOutputStream locFos;
    private IUdrIdentifierConverter locIdConv;
    private String locFileSep;

    public TDataWriteToXmlFile(String aExportPath) {
        super();
        locExportPath = "";
        locExportFileName = "";
        locFile = null;
        locFos = null;
        locIdConv = null;
        locFileSep = "";
        locExportPath = aExportPath;
        locFileSep = System.getProperty("file.separator");
    }

    protected void start(String aFileNameBase) throws Exception {
        if (!locExportPath.endsWith(locFileSep)) {
            locExportPath = locExportPath + locFileSep;
        }
        // For base x the name is <path>x_<unified current time>.xml; a start that produces the
        // same time string reuses the name, and the older file is deleted.
        locExportFileName = locExportPath + aFileNameBase + "_" + TDateTimeFactory.createDateTime().toStringUnified() + ".xml";
        locFile = new File(locExportFileName);
        if (locFile.exists() == true) {
            locFile.delete();
        }
        locFile.createNewFile();
        locFos = new FileOutputStream(locFile);
        locIdConv = UdrChannelFactory.createIdConverter();
    }

    protected void stop() throws Exception {
        locFos.close();
    }

    protected void sendUdr(UdrStruct aLocalData, UdrStruct aTransmittedData, String aDescription) throws Exception {
        try {
            TBasicUdrStruct locUdrData = new TBasicUdrStruct();
            locUdrData.addStructValue("LocalData", aLocalData);
            locUdrData.addStructValue("TransmittedData", aTransmittedData);
            UdrChannelFactory.exportUdrFull(locUdrData, aDescription, "", locIdConv, locFos);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

}
