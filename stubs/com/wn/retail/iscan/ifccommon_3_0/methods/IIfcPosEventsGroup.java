// Stand-in for the POS events group of the iScan self-checkout interface (vendor SDK, not served by
// Maven Central): the calls that the POS makes on the self-checkout system.
package com.wn.retail.iscan.ifccommon_3_0.methods;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcInputDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTranslation;
import com.wn.retail.iscan.ifccommon_3_0.internal2.CommunicationException;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPosStatusChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterOutOfPaperReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterProblemReturn;

import java.util.List;

public interface IIfcPosEventsGroup {

    IfcAttendantStatusTextReturn attendantStatusText(IfcMessage message, List<IfcTranslation> translations) throws CommunicationException;

    IfcCustomerStatusTextReturn customerStatusText(IfcMessage message) throws CommunicationException;

    IfcAttendantConfirmationRequestReturn attendantConfirmationRequest(IfcConfirmationDescriptor descriptor, String key, boolean finalResponse) throws CommunicationException;

    IfcCustomerConfirmationRequestReturn customerConfirmationRequest(IfcConfirmationDescriptor descriptor, boolean finalResponse) throws CommunicationException;

    IfcAttendantInputRequestReturn attendantInputRequest(IfcInputDescriptor descriptor, String key) throws CommunicationException;

    IfcCustomerInputRequestReturn customerInputRequest(IfcInputDescriptor descriptor) throws CommunicationException;

    IfcPosStatusChangeReturn posStatusChange(IfcMessage message) throws CommunicationException;

    IfcPrinterOutOfPaperReturn printerOutOfPaper() throws CommunicationException;

    IfcPrinterProblemReturn printerProblem(IfcMessage message) throws CommunicationException;
}
