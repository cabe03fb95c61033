/*
 * Holds one preference as a key and a nullable long, compared and hashed by both fields.
 */
package data.store;

/**
 * The persisted preference.
 */
public class Preference {

    public String key;

    public Long longValue;

    public Preference(final String key, final boolean booleanValue) {
        // A boolean is stored as 1 for true and 0 for false.
        this(key, booleanValue ? 1L : 0L);
    }

    public Preference(final String key, final long longValue) {

        this.key = key;
        this.longValue = longValue;
    }

    @Override
    public boolean equals(final Object object) {

        if (this == object) {
            return true;
        }
        if (!(object instanceof Preference)) {
            return false;
        }
        final Preference other = (Preference) object;

        if (!key.equals(other.key)) {
            return false;
        }
        // Two null values count as equal, which matches hashCode using 0 for a null value.
        return (longValue != null) ? longValue.equals(other.longValue) :
                other.longValue == null;
    }

    @Override
    public int hashCode() {

        int result = key.hashCode();
        // Multiplies the key hash by 31 and adds the value hash, so equal preferences hash alike.
        result = 31 * result + ((longValue != null) ? longValue.hashCode() : 0);
        return result;
    }
}
