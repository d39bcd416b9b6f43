/*
 * Streams one or more files as records, each holding the file name, a part number, a last-part
 * flag and a table of text blocks of up to 500 bytes, with at most 40 blocks per record.
 * getCurrentValue both reads and advances: it opens the current file on first use, returns its
 * next part, and on the last part closes it and moves to the next name, while next() only reports
 * whether names remain. The static helpers rebuild files from such records under a base directory,
 * writing to a ".tmp" name and renaming once the last part arrives; iterator2FileList drains a
 * whole iterator, iteratorPart2File handles one part per call.
 */
package pl.com.galnolix.udr;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

class TFileListUdrClosableIterator implements UdrClosableIterator {
	
    /**
     * Bytes per block; together with MAX_REC_LINES this caps one part at 500 × 40 = 20000 bytes.
     */
    private int MAX_REC_SIZE=500;
    private int MAX_REC_LINES=40;
	
    private ArrayList<String> locFileNameTab=null;
    
    private String locBasePath="";
    /**
     * Index of the file being read; it moves on only when getCurrentValue reaches the end of that
     * file.
     */
    private int locCurrFileNum=0;
	
	/**
	 * Non-null while a file is partly read; null means the next getCurrentValue opens the file at
	 * locCurrFileNum.
	 */
	private RandomAccessFile locCurrFile=null;
	private int locCurrFilePart=0;
    
	public TFileListUdrClosableIterator(String path, ArrayList<String> fileNameTab){
		locBasePath=path;
		// Appending the platform separator lets file names be joined as base path plus name.
		if(!locBasePath.endsWith(System.getProperty("file.separator")))
			locBasePath+=System.getProperty("file.separator");
		this.locFileNameTab=fileNameTab;
	}

	/**
	 * The single name is used exactly as given, with an empty base path, so it may be absolute or
	 * relative to the working directory.
	 */
	public TFileListUdrClosableIterator(String fileName){
		locBasePath="";
		locFileNameTab=new ArrayList<String>();
		locFileNameTab.add(fileName);
	}
	
	@Override
	public void close() {
		try{
			if(locCurrFile!=null) 
				locCurrFile.close();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean next() throws UdrException {
		// next() does not advance anything, so its answer changes only after getCurrentValue
		// finishes a file; callers must call getCurrentValue between calls.
		if(locCurrFileNum>=locFileNameTab.size()) return false;
		else return true;
	}

	@Override
	public UdrStruct getCurrentValue() throws UdrException {
		TBasicUdrStruct res=new TBasicUdrStruct();
		TBaseUdrTable tmpTab=new TBaseUdrTable(UdrStruct.FieldType.STRING);
		try{
			// The first call for a file opens it as part 0; each later call on the same open file
			// increments the part number.
			if(this.locCurrFile==null){
				locCurrFile=new RandomAccessFile(this.locBasePath+this.locFileNameTab.get(locCurrFileNum), "r");
				locCurrFilePart=0;
			}
			else locCurrFilePart++;
			res.addStringValue("Name", locFileNameTab.get(locCurrFileNum));
			res.addIntegerValue("Part", locCurrFilePart);
			byte[] tmpBuf=new byte[MAX_REC_SIZE];
			int readSize=-1;
			// read full blocks until the file ends or the part holds MAX_REC_LINES blocks
			do{
				readSize=locCurrFile.read(tmpBuf);
				tmpTab.addElement(UdrFactory.byteTab2String(tmpBuf, readSize));
			}
			while(readSize==tmpBuf.length && tmpTab.getCount()<MAX_REC_LINES);
			// A short read marks the end of the file, e.g. a 1200-byte file gives blocks of 500,
			// 500 and 200 in one part, and 200 is not 500, so it is the last part; a length that
			// is a multiple of 500 ends with a read of -1, which still adds a block.
			if(readSize!=tmpBuf.length){
				res.addBooleanValue("IsLastPart", true);
				locCurrFile.close();
				locCurrFile=null;
				locCurrFileNum++;
			}
			else res.addBooleanValue("IsLastPart", false);
			res.addTableValue("Lines", tmpTab);
			return res;
		}
		catch(Throwable e){
			throw new UdrException(e.getMessage(), e);
		}
	}

	@Override
	public String getSql() {
		return "";
	}
	
	/**
	 * Expects each file's parts to arrive consecutively starting at part 0, writes each block as
	 * bytes into a temp file, and returns the source names of files completed; the iterator is
	 * closed in the finally block even when writing fails.
	 */
	static ArrayList<String> iterator2FileList(String basePath, UdrClosableIterator iter) throws Exception{
		RandomAccessFile fileDest=null;
		String destFileName="";
		String tmpFileName="";
		String path="";
		String srcFileName="";
		ArrayList<String> res=new ArrayList<String>();
		try{
			path=basePath;
			if(!path.endsWith(System.getProperty("file.separator"))) path+=System.getProperty("file.separator");
			UdrStruct tmpRec=null;
			while(iter.next()){
				tmpRec=iter.getCurrentValue();
				// getName strips directories, so output always lands directly under the base path.
				String fName=new File(tmpRec.getFieldStringValue("Name")).getName();
				int partNum=tmpRec.getFieldIntegerValue("Part").intValue();
				boolean isLastPart=tmpRec.getFieldBooleanValue("IsLastPart");
				UdrTable lines=tmpRec.getFieldTableValue("Lines");
				if(partNum==0){
					if(fileDest!=null)
						fileDest.close();
					srcFileName=fName;
					destFileName=UdrFactory.getUniqueFileName(path,fName);
					tmpFileName=destFileName+".tmp";
					// The stale temp file is deleted first because opening with "rw" does not
					// truncate an existing file.
					File f=new File(path+tmpFileName);
					if(f.exists())
						f.delete();
					fileDest=new RandomAccessFile(path+tmpFileName, "rw");
				}
				for(int i=0;i<lines.getCount(); i++){
					fileDest.write(UdrFactory.string2ByteTab((String)lines.getValue(i)));
				}
				if(isLastPart){
					fileDest.close();
					(new File(path+tmpFileName)).renameTo(new File(path+destFileName));
					res.add(srcFileName);
					fileDest=null;
				}
			}
		}
		catch(UdrException e){
			throw new Exception(e.getMessage(), e);
		}
		catch(IOException e){
			throw new Exception(e.getMessage(), e);
		}
		finally{
			if(iter!=null) iter.close();
		}
		return res;
	}
	
	/**
	 * Handles one part per call and keeps no state: the caller passes the part under
	 * "IteratorPart" and, for parts after 0, the DestFileName and TmpFileName returned by the
	 * previous call.
	 */
	static UdrStruct iteratorPart2File(String basePath, UdrStruct iteratorPart) throws Exception{
		RandomAccessFile fileDest=null;
		String destFileName="";
		String tmpFileName="";
		String path="";
		try{
			TBasicUdrStruct res=new TBasicUdrStruct();
			path=basePath;
			if(!path.endsWith(System.getProperty("file.separator"))) path+=System.getProperty("file.separator");
			UdrStruct tmpRec=null;
			tmpRec=iteratorPart.getFieldStructValue("IteratorPart");
			String fName=new File(tmpRec.getFieldStringValue("Name")).getName();
			int partNum=tmpRec.getFieldIntegerValue("Part").intValue();
			boolean isLastPart=tmpRec.getFieldBooleanValue("IsLastPart");
			UdrTable lines=tmpRec.getFieldTableValue("Lines");
			if(partNum==0){
				destFileName=path+UdrFactory.getUniqueFileName(path,fName);
				tmpFileName=destFileName+".tmp";
				File f=new File(tmpFileName);
				if(f.exists())
					f.delete();
			}
			else{
				// Names from the caller are cut to their last segment and re-prefixed with the
				// base path, so later parts can only write inside that directory.
				destFileName=path+new File(iteratorPart.getFieldStringValue("DestFileName")).getName();
				tmpFileName=path+new File(iteratorPart.getFieldStringValue("TmpFileName")).getName();
			}
			fileDest=new RandomAccessFile(tmpFileName, "rw");
			// Seeking to the end makes each part append, because "rw" opens at position 0 and
			// would otherwise overwrite earlier parts.
			fileDest.seek(fileDest.length());
			for(int i=0;i<lines.getCount(); i++){
				fileDest.write(UdrFactory.string2ByteTab((String)lines.getValue(i)));
			}
			fileDest.close();
			if(isLastPart){
				(new File(tmpFileName)).renameTo(new File(destFileName));
			}
			res.addStringValue("DestFileName", destFileName);
			res.addStringValue("TmpFileName", tmpFileName);
			res.addBooleanValue("Finished", isLastPart);
			return res;
		}
		catch(UdrException e){
			throw new Exception(e.getMessage(), e);
		}
		catch(IOException e){
			throw new Exception(e.getMessage(), e);
		}
	}
}
