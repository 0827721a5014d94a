/*
 * Initializes the center.bootstrap namespace. The static block fills the static fields through
 * __init0, pushes namespace and class-loader bindings, runs load, and pops the bindings. load
 * switches to the namespace, resets its doc metadata, records the library as loaded and binds
 * -main to its function object.
 */
package center;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.LockingTransaction;
import clojure.lang.Namespace;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Tuple;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Arrays;

public class bootstrap__init {

public static void load() {
try {
((clojure.lang.IFn)(inNsVar.getRawRoot())).invoke(nsSymbolWithMeta);
Namespace.find((Symbol)nsSymbolWithMeta).resetMeta((IPersistentMap)nsMeta);
new bootstrap$loading().invoke();
// Symbol equality ignores metadata, so this test is false for center.bootstrap and the loaded-libs
// update always runs, inside a transaction.
if(!nsSymbolWithMeta.equals(clojureCoreSymbol)){
LockingTransaction.runInTransaction(new bootstrap$add_to_loaded_libs());
}
mainVar.setMeta((IPersistentMap)mainVarMeta);
// Only after this root binding does the isBound check in bootstrap.main succeed. Before this point
// the var exists, but main would throw.
mainVar.bindRoot(new bootstrap$_main());
}
catch(Throwable t) {
throw Util.sneakyThrow(t);
}
}

/**
 * Must run before load, which reads every field assigned here. The static block keeps that order.
 */
public static void __init0() {
inNsVar = RT.var("clojure.core", "in-ns");
nsSymbolWithMeta = ((AFn)(Symbol.intern(null, "center.bootstrap").withMeta(RT.map(RT.keyword(null, "doc"), "단일 상용 JAR(trading-os.jar) 전용 무의존성 트램펄린 엔트리포인트.\n\n   왜 별도 트램펄린 네임스페이스를 두는가:\n   - 서드파티 프로토콜(mulog PPublisher 등)을 구현하는 네임스페이스를 직접 AOT 컴파일하면\n     빌드 시점 동적 인터페이스와 런타임 로드 인터페이스가 불일치하는 Clojure AOT 버그가 발생한다.\n   - 아무 의존성도 require 하지 않는 이 트램펄린 클래스 하나만 AOT 컴파일하고 런타임에\n     requiring-resolve 로 진입하면 프로토콜 충돌이 0 이며, 단일 JAR 하나로 워크벤치·계좌 커널·\n     격리 봇·Telegram 브릿지를 모두 기동할 수 있다."))));
nsMeta = ((AFn)(RT.map(RT.keyword(null, "doc"), "단일 상용 JAR(trading-os.jar) 전용 무의존성 트램펄린 엔트리포인트.\n\n   왜 별도 트램펄린 네임스페이스를 두는가:\n   - 서드파티 프로토콜(mulog PPublisher 등)을 구현하는 네임스페이스를 직접 AOT 컴파일하면\n     빌드 시점 동적 인터페이스와 런타임 로드 인터페이스가 불일치하는 Clojure AOT 버그가 발생한다.\n   - 아무 의존성도 require 하지 않는 이 트램펄린 클래스 하나만 AOT 컴파일하고 런타임에\n     requiring-resolve 로 진입하면 프로토콜 충돌이 0 이며, 단일 JAR 하나로 워크벤치·계좌 커널·\n     격리 봇·Telegram 브릿지를 모두 기동할 수 있다.")));
clojureCoreSymbol = Symbol.intern(null, "clojure.core");
mainVar = RT.var("center.bootstrap", "-main");
// The arglist [& args] marks -main as variadic, which matches bootstrap.main applying the whole
// argument seq.
mainVarMeta = ((AFn)(RT.map(RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{Tuple.create(Symbol.intern(null, "&"), Symbol.intern(null, "args"))})), RT.keyword(null, "line"), 12, RT.keyword(null, "column"), 1, RT.keyword(null, "file"), "center/bootstrap.clj")));
}

static{
	__init0();
	// Pushes thread bindings for the current namespace and loader, so the in-ns call inside load
	// changes only this thread's binding.
	clojure.lang.Compiler.pushNSandLoader(RT.classForName("center.bootstrap__init").getClassLoader());
	try{
		load();
	}
	finally{
		// Runs even if load throws, so the bindings pushed above never stay on the thread.
		Var.popThreadBindings();
	}
}

static public Var inNsVar;
static public AFn nsSymbolWithMeta;
static public AFn nsMeta;
static public AFn clojureCoreSymbol;
static public Var mainVar;
static public AFn mainVarMeta;

}
