/*
 * Contract for printing a document through either a general format, with a method selector and
 * progress listener, or a matrix format. It also reads formats from a file path, an internal path
 * or both, and saves them. useMatrixPrinter reports which printer kind is configured.
 */
package pl.com.galnolix.documentprinting.interfaces;

import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.progress.BlockingProgressListener;

public interface IDocumentPrintManager {

    void printDocument(IDocumentFormat printFormat, IDocumentPrintData data, boolean methodSelector, BlockingProgressListener pl) throws EDocumentPrintingException;

    void printDocument(TMatrixFormat printFormat, IDocumentPrintData data, BlockingProgressListener pl) throws EDocumentPrintingException;

    IDocumentFormat readPrintFormat(String filePath, IDocumentFormat defaultFormat);

    IDocumentFormat readPrintFormat(String filePath, String internalPathToDefaultFormat);

    IDocumentFormat readPrintFormat(String internalPathToDefaultFormat);

    TMatrixFormat readMatrixPrintFormat(String filePath);

    TMatrixFormat readMatrixPrintFormat(String filePath, String internalPathToDefaultFormat);

    void savePrintFormat(IDocumentFormat format, String filePath);

    boolean useMatrixPrinter();
}
