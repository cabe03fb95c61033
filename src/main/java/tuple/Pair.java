/*
 * Bundles two values, either possibly null, into one immutable, Serializable value whose equals
 * and hashCode are both built from the two parts with Objects, so equal pairs also hash alike.
 */
package tuple;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable pair of two values, either of which may be null.
 */
public final class Pair<A, B> implements Serializable {

    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        // Null parts compare equal to null, so Pair.of(null, 1) equals another Pair.of(null, 1).
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
