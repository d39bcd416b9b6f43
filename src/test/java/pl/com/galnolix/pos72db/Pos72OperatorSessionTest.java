package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Sesja operatora bez numeru kasy (PosId).
 */
class Pos72OperatorSessionTest {

    @Test
    void brakPosIdDajeNull() {
        assertNull(new Pos72OperatorSession().getPosId());
    }
}
