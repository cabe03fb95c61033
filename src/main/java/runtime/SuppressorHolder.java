/*
 * Holds the one shared ThrowableSuppressor, built at class initialization.
 */
package runtime;

public final class SuppressorHolder {

    public static final ThrowableSuppressor instance = new F3.a_2();
}
