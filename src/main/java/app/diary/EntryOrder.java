/*
 * Sort orders by creation time or by user timestamp, each ascending or descending. In both
 * switches the default branch throws AssertionError, so a constant missing from them fails at
 * once.
 */
package app.diary;

public enum EntryOrder {
    ORDER_BY_WHEN_CREATED,
    ORDER_BY_WHEN_CREATED_DESC,
    ORDER_BY_TIMESTAMP,
    ORDER_BY_TIMESTAMP_DESC;

    public boolean isDescending() {
        switch(this){
            case ORDER_BY_WHEN_CREATED_DESC:
            case ORDER_BY_TIMESTAMP_DESC:
                return true;
            case ORDER_BY_WHEN_CREATED:
            case ORDER_BY_TIMESTAMP:
                return false;
            default:
                throw new AssertionError(this);
        }
    }



    /**
     * Maps an ascending order to its descending twin; a descending order is returned unchanged.
     */
    public EntryOrder toDescending() {
        switch(this){
            case ORDER_BY_WHEN_CREATED_DESC:
            case ORDER_BY_TIMESTAMP_DESC:
                return this;
            case ORDER_BY_WHEN_CREATED:
                return ORDER_BY_WHEN_CREATED_DESC;
            case ORDER_BY_TIMESTAMP:
                return ORDER_BY_TIMESTAMP_DESC;
            default:
                throw new AssertionError(this);
        }
    }
}
