/*
 * Adds one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, doing nothing when that method is not found. The methods are found once, when the
 * nested holder class is first used, and are shared by all instances.
 */
package runtime;

import J3.k_2;

import java.lang.reflect.Method;

import y3.g_2;

public class ThrowableSuppressor {

    private static final class SuppressedMethodCache {
        public static final Method addSuppressedMethod;
        public static final SuppressedMethodCache instance = new SuppressedMethodCache();
        public static final Method getSuppressedMethod;

        // Throwable's suppression methods are looked up reflectively; either may be null.
        static {
            Method[] methods = Throwable.class.getMethods();
            k_2.b(methods);
            Method method = null;
            // Keeps the first method that passes both k_2.a checks and stops; if none passes, the
            // field stays null.
            for (Method candidate : methods) {
                if (k_2.a(candidate.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    k_2.d(parameterTypes, "getParameterTypes(...)");
                    if (k_2.a(g_2.r(parameterTypes), Throwable.class)) {
                        method = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = method;
            Method getter = null;
            // getSuppressed is matched on its name alone, with no parameter check.
            for (Method candidate : methods) {
                if (k_2.a(candidate.getName(), "getSuppressed")) {
                    getter = candidate;
                    break;
                }
            }
            getSuppressedMethod = getter;
        }

        private SuppressedMethodCache() {
        }
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            k_2.e(cause, "cause");
            k_2.e(exception, "exception");
            Method method = SuppressedMethodCache.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // Anything thrown in the try block, including the InvocationTargetException that wraps
            // an error from addSuppressed itself, is rethrown as is.
            throw rethrowUnchecked(thrown);
        }
    }

    public L3.c_2 createDefaultStrategy() {
        return new L3.b_2();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the same object is thrown; the return type only lets callers
        // write throw at the call site.
        throw (T) thrown;
    }
}
