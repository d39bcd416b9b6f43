/*
 * Transaction callback that copies the sub-window's chosen date into its record's approval date,
 * saves that entity through the given session, then closes the window.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import eu.galnolix.jpadb.TJPASession;

import java.util.Date;

class TViewCennikPodstArchClosure1x1 implements TJPASession.ITransactionCode {
    final TViewCennikPodstArchClosure subWindow;

    TViewCennikPodstArchClosure1x1(TViewCennikPodstArchClosure subWindow) {
        this.subWindow = subWindow;
    }

    @Override
    public void runCode(TJPASession session) throws Exception {
        subWindow.cennik.setDataZatw(subWindow.date.getValue());
        session.updateEntity(subWindow.cennik);
        subWindow.closeWindow();
    }
}
