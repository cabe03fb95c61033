/*
 * Deprecated empty subclass that adds nothing to what CompatBase provides.
 */
package app.legacy;

import app.compat.CompatBase;

@Deprecated
public class LegacyCompat extends CompatBase {}
