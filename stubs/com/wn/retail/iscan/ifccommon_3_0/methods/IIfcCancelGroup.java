// Stand-in for com.wn.retail.iscan.ifccommon_3_0.methods.IIfcCancelGroup (iScan self-checkout
// interface, vendor SDK not served by Maven Central): the cancel call that the self-checkout system
// makes on the POS while another call runs.
package com.wn.retail.iscan.ifccommon_3_0.methods;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCancelReturn;

public interface IIfcCancelGroup {

    IfcCancelReturn cancel(IfcAuthenticationData authData);
}
