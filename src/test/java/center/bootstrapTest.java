/*
 * Tests the bootstrap class. It checks that main runs the entry named by its first argument,
 * prints a usage line when there are no arguments, and rejects an unknown entry. It also checks
 * that toString, hashCode and equals delegate to Vars in the center.bootstrap namespace while
 * those Vars are bound, and fall back to Object's identity behaviour once they are unbound.
 */
package center;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import clojure.lang.AFn;
import clojure.lang.RT;
import clojure.lang.Var;

class bootstrapTest {

    @Test
    void mainStartsTheEntryThatTheFirstArgumentNames() {

        // clojure.main/main receives the rest of the array, so the -e form sets a system property
        // that proves the entry ran.
        bootstrap.main(new String[] { "clojure.main/main", "-e", "(System/setProperty \"center.bootstrap.entry\" \"ran\")" });
        assertEquals("ran", System.getProperty("center.bootstrap.entry"));

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // System.err is swapped for a buffer so the usage line can be read back, and finally
        // restores the original even when the assertion fails.
        System.setErr(new PrintStream(captured, true));
        try {
            assertDoesNotThrow(() -> bootstrap.main(new String[0]));
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().startsWith("Usage: "));

        // requiring-resolve loads clojure.core but finds no such Var, so it yields null and the
        // exception message names the missing entry.
        Exception thrown = assertThrows(IllegalArgumentException.class, () -> bootstrap.main(new String[] { "clojure.core/no-such-entry" }));
        assertTrue(thrown.getMessage().contains("clojure.core/no-such-entry"));
    }

    @Test
    void methodsDelegateToBoundVarsElseToObject() {

        bootstrap target = new bootstrap();
        Var toStringVar = RT.var("center.bootstrap", "-toString");
        Var hashCodeVar = RT.var("center.bootstrap", "-hashCode");
        Var equalsVar = RT.var("center.bootstrap", "-equals");
        try {
            toStringVar.bindRoot(new AFn() {
                public Object invoke(Object self) {
                    return "delegated";
                }
            });
            hashCodeVar.bindRoot(new AFn() {
                public Object invoke(Object self) {
                    // The long value 0x1_0000_002A does not fit in an int, and the test expects
                    // hashCode to give its low 32 bits, which are 42.
                    return 0x1_0000_002AL;
                }
            });
            equalsVar.bindRoot(new AFn() {
                public Object invoke(Object self, Object other) {
                    return Boolean.TRUE;
                }
            });
            assertEquals("delegated", target.toString());
            assertEquals(42, target.hashCode());
            assertTrue(target.equals(new Object()));
        } finally {
            // The roots are unbound again so that later tests, and the checks below, see Object's
            // identity-based forms.
            toStringVar.unbindRoot();
            hashCodeVar.unbindRoot();
            equalsVar.unbindRoot();
        }
        assertEquals("center.bootstrap@" + Integer.toHexString(System.identityHashCode(target)), target.toString());
        assertEquals(System.identityHashCode(target), target.hashCode());
        assertFalse(target.equals(new bootstrap()));
    }

}
