package pl.com.galnolix.cardpayment.frob;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK0;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;

/**
 * Answers to terminal questions built by TFROBTools.
 */
class TFROBToolsTest {

    @Test
    void questionWithNoDialogInfoIsAnsweredAsCancelled() {
        // The editor gives no dialog info back, as on a closed or timed out dialog.
        ICardPaymentVisualEditorListener editor = (ICardPaymentVisualEditorListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ICardPaymentVisualEditorListener.class },
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        TFROBDataK4 question = new TFROBDataK4();

        TFROBDataK0 answer = (TFROBDataK0) TFROBTools.processK4(editor, question);

        assertEquals("1", answer.getWynik());
    }
}
