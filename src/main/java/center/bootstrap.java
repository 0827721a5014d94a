/*
 * Loads the Clojure namespace center.bootstrap from the static initializer, then forwards main,
 * equals, toString, hashCode and clone to its private vars, falling back to the Object behaviour
 * when a var is unbound. Static fields initialize before the static block runs.
 */
package center;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

// Each method delegates to the matching var in center.bootstrap when it is bound.
public class bootstrap {
    /**
     * These Var objects exist before the namespace is loaded, so each later isBound check reflects
     * whether loading defined that function.
     */
    private final static Var mainVar   = Var.internPrivate("center.bootstrap", "-main");
    private final static Var equalsVar = Var.internPrivate("center.bootstrap", "-equals");
    private final static Var toStringVar = Var.internPrivate("center.bootstrap", "-toString");
    private final static Var hashCodeVar = Var.internPrivate("center.bootstrap", "-hashCode");
    private final static Var cloneVar  = Var.internPrivate("center.bootstrap", "-clone");

    static {
        try {
            // A load failure is rethrown unchecked, so class initialization fails instead of
            // leaving the vars unbound.
            Util.loadWithClass("/center/bootstrap", bootstrap.class);
        } catch(Throwable t) {
            throw Util.sneakyThrow(t);
        }
    }

    @Override
    public boolean equals(Object o) {
        IFn f = equalsVar.isBound() ? (IFn) equalsVar.get() : null;
        // The Clojure function's result must be a Boolean, or the cast throws ClassCastException.
        return f != null ? ((Boolean) f.invoke(this, o)).booleanValue() : super.equals(o);
    }

    @Override
    public String toString() {
        IFn f = toStringVar.isBound() ? (IFn) toStringVar.get() : null;
        return f != null ? (String) f.invoke(this) : super.toString();
    }

    @Override
    public int hashCode() {
        IFn f = hashCodeVar.isBound() ? (IFn) hashCodeVar.get() : null;
        return f != null ? ((Number) f.invoke(this)).intValue() : super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            IFn f = cloneVar.isBound() ? (IFn) cloneVar.get() : null;
            // Without a bound var, Object.clone throws CloneNotSupportedException because this
            // class does not implement Cloneable, and the catch rethrows it unchecked.
            return f != null ? f.invoke(this) : super.clone();
        } catch(Throwable t) {
            throw Util.sneakyThrow(t);
        }
    }

    public static void main(String[] args) {
        IFn f = mainVar.isBound() ? (IFn) mainVar.get() : null;
        if(f != null) {
            // An empty args array gives a null seq, so -main is called with zero arguments.
            f.applyTo(RT.seq(args));
            return;
        }
        throw new UnsupportedOperationException("center.bootstrap/-main not defined");
    }

}
