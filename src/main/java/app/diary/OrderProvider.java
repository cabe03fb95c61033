/*
 * Supplies an EntryOrder; EntriesOfDay asks for it on every listing.
 */
package app.diary;

public interface OrderProvider {

    EntryOrder getOrder();
}
