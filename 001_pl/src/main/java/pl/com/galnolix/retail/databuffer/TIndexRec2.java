/*
 * Mutable pair of a row number and a sub-row number. It can be constructed only inside its
 * package, for example through the factory, and can then be changed through its setters.
 */
package pl.com.galnolix.retail.databuffer;

public class TIndexRec2 
{
   private int rowNo;
   private int rowSubNo;
   
   TIndexRec2(int argRowNo, int argRowSubNo)
   {
	   rowNo = argRowNo;
	   rowSubNo = argRowSubNo;
   }

		public int getRowNo() {
			return this.rowNo;
		}

		public void setRowNo(int rowNo) {
			this.rowNo = rowNo;
		}

		public int getRowSubNo() {
			return this.rowSubNo;
		}

		public void setRowSubNo(int rowSubNo) {
			this.rowSubNo = rowSubNo;
		}

	}
