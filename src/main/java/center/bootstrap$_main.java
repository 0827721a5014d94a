package center;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Symbol;
import clojure.lang.Var;

// -main [& args]: the trampoline. The first argument names the entry point as namespace/function;
// it is loaded and resolved at run time and applied to the remaining arguments.
public final class bootstrap$_main extends RestFn {

public int getRequiredArity() {
return 0;
}

public Object doInvoke(Object args) {
if(args == null) {
System.err.println("Usage: java -jar scientific-computing.jar namespace/function [args...]");
return null;
}
Object name = RT.first(args);
Object entry = ((IFn)(requiringResolveVar.getRawRoot())).invoke(Symbol.intern(String.valueOf(name)));
if(entry == null) {
throw new IllegalArgumentException("No entry point: " + name);
}
return ((IFn)entry).applyTo(RT.next(args));
}

static public final Var requiringResolveVar = RT.var("clojure.core", "requiring-resolve");

}
