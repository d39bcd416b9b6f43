/*
 * Standalone main that fills an IfcCancelReturn and an IfcComputePriceReturn with IFC_OK results
 * and a final price of 1000. It then prints "IfcComputePriceReturn 1.6666" and "tes [1, 3]".
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.results.IfcCancelReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcComputePriceReturn;

import java.util.ArrayList;
import java.util.List;

public class TTPiSCANTest {
    
    public static void main(String[] args){
        
        IfcCancelReturn res1=new IfcCancelReturn();
        res1.setResult("IFC_OK");
        
        IfcComputePriceReturn res2=new IfcComputePriceReturn();
        res2.setResult("IFC_OK");
        res2.setFinalPrice(1000L);
        res2.setPosStatusChanged(true);
        
        System.out.println("IfcComputePriceReturn "+1.6666);
        
        List customerDataFields= new ArrayList();
        customerDataFields.add(1);
        customerDataFields.add(3);
        
        byte[] bytes={(byte)0xaa,(byte)0xff};
        
        System.out.println("tes "+customerDataFields.toString());
    }
}
