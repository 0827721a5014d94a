package center;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

// Runs in a transaction: adds center.bootstrap to the ref in clojure.core/*loaded-libs*.
public final class bootstrap$add_to_loaded_libs extends AFunction {

public Object invoke() {
// The *loaded-libs* Var is read through get, which gives its current binding, while commute and
// conj are read from their roots.
return ((clojure.lang.IFn)(commuteVar.getRawRoot())).invoke(loadedLibsVar.get(), conjVar.getRawRoot(), nsSymbol);
}

static public final Var commuteVar = RT.var("clojure.core", "commute");
static public final Var loadedLibsVar = RT.var("clojure.core", "*loaded-libs*");
static public final Var conjVar = RT.var("clojure.core", "conj");
static public final Symbol nsSymbol = Symbol.intern(null, "center.bootstrap");

}
