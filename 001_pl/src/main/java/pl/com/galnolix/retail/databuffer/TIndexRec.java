package pl.com.galnolix.retail.databuffer;

/**
 * Row position in the buffer, kept in the filtered and sorted views of a table.
 */
public class TIndexRec 
{
   private int rowNo;
   
   TIndexRec(int argRowNo)
   {
	   rowNo = argRowNo;
   }

		public int getRowNo() {
			return this.rowNo;
		}

	}
