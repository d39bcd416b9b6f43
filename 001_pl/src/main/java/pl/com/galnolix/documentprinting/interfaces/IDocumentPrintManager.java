/*
 * Declares the entry point that reads, saves and prints document formats, with separate overloads
 * for graphical IDocumentFormat layouts and for matrix layouts held in TMatrixFormat.
 */
package pl.com.galnolix.documentprinting.interfaces;

import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.progress.BlockingProgressListener;

/**
 * Interfejs do globalnej klasy zarzadzajacej
 * wydrukiem dokumentu 
 */


public interface IDocumentPrintManager
{
	/**
	 * Only this overload takes a dialog flag; the matrix overload below has none.
	 */
	public void printDocument( IDocumentFormat DocumentFormat, IDocumentPrintData DocumentPrintData, 
							   boolean DialogPrint, BlockingProgressListener Progress )
							   throws EDocumentPrintingException;
	
	public void printDocument( TMatrixFormat DocumentFormat, IDocumentPrintData DocumentPrintData, 
			   				   BlockingProgressListener Progress )
			   				   throws EDocumentPrintingException;
	
	public IDocumentFormat readPrintFormat( String FormatFileName, IDocumentFormat backupFormat );
	
	public IDocumentFormat readPrintFormat( String FormatFileName );
	
	public TMatrixFormat readMatrixPrintFormat( String FormatFileName );

	public void savePrintFormat( IDocumentFormat DocumentFormat, String FileName );
	
	public boolean useMatrixPrinter();
}
