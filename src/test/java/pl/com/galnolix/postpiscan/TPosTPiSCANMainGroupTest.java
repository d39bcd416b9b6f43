package pl.com.galnolix.postpiscan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcVerifiedAge;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighItemInfo;

import pl.com.galnolix.eventlog.IEventJournal;

class TPosTPiSCANMainGroupTest {

    private static TPosTPiSCANMainGroup groupWhosePosRejects(final String method) {
        IEventJournal journal = (IEventJournal) Proxy.newProxyInstance(IEventJournal.class.getClassLoader(),
                new Class<?>[] { IEventJournal.class }, (p, m, a) -> null);
        IPOSTPiSCANApplication application = (IPOSTPiSCANApplication) Proxy.newProxyInstance(
                IPOSTPiSCANApplication.class.getClassLoader(), new Class<?>[] { IPOSTPiSCANApplication.class },
                (p, m, a) -> {
                    if (m.getName().equals("getPosStatus")) {
                        return new TPosTPiSCANTypes.TTPiSCANPosStatus();
                    }
                    if (m.getName().equals(method)) {
                        throw new EPOSTPiSCANApplication("Odmowa");
                    }
                    return null;
                });
        return new TPosTPiSCANMainGroup(journal, application);
    }

    @Test
    void refusedAgeCheckIsReportedAsError() {
        TPosTPiSCANMainGroup group = groupWhosePosRejects("processVerifiedCustomerAge");

        assertEquals("IFC_ERROR_OTHER",
                group.verifiedCustomerAge(new IfcAuthenticationData(), new IfcVerifiedAge()).getResult());
    }

    @Test
    void refusedWeighItemIsReportedAsError() {
        TPosTPiSCANMainGroup group = groupWhosePosRejects("processItemWeight");

        assertEquals("IFC_ERROR_OTHER",
                group.weighItem(new IfcAuthenticationData(), new IfcWeighItemInfo()).getResult());
    }
}
