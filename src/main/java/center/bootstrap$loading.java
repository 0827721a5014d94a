/*
 * Refers clojure.core into the namespace being loaded, with Compiler.LOADER bound to the class
 * loader that loaded this class.
 */
package center;

import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

// The ns form's loading step: refers clojure.core into the namespace being loaded.
public final class bootstrap$loading extends AFunction {

public Object invoke() {
// The binding is thread-local, and the finally block pops it even if refer throws, so the thread's
// binding stack stays balanced.
Var.pushThreadBindings(RT.mapUniqueKeys(Compiler.LOADER, this.getClass().getClassLoader()));
try {
return ((clojure.lang.IFn)(referVar.getRawRoot())).invoke(clojureCoreSymbol);
}
finally {
Var.popThreadBindings();
}
}

static public final Var referVar = RT.var("clojure.core", "refer");
static public final Symbol clojureCoreSymbol = Symbol.intern(null, "clojure.core");

}
