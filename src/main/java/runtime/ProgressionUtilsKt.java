/*
 * Computes the last value a stepped integer range actually reaches, which may stop short of end.
 */
package runtime;

public final class ProgressionUtilsKt {

    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // For start 1, end 10, step 4: mod(10,4)=2, mod(1,4)=1, difference 1, so the last
            // element is 9.
            return start >= end ? end : end - modDifference(end, start, step);
        }
        if (step < 0) {
            return start <= end ? end : end + modDifference(start, end, -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    private static final int modDifference(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    private static final int mod(int a, int b) {
        int remainder = a % b;
        return remainder >= 0 ? remainder : remainder + b;
    }
}
