package lists;

/**
 * A row of a {@link BaseListAdapter}; its id is the one the list hands to its click listener.
 */
public interface ListItem {

    long getId();
}
