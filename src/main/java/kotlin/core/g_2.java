/*
 * Declares a final subclass of i_2 that adds no members.
 */
package kotlin.core;

public final class g_2 extends i_2 {}
