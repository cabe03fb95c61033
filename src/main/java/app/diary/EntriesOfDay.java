/*
 * Binds one day to a DAO and an order provider. Each listEntries call reads the current order from
 * the provider and queries the DAO for that day, so a changed order applies on the next call.
 */
package app.diary;

import java.util.List;

import util.ObjectUtils;

public final class EntriesOfDay implements DayEntriesSource {

    private final Day day;
    private final EntryDao dao;
    private final OrderProvider orderProvider;


    public EntriesOfDay(Day day, EntryDao dao, OrderProvider orderProvider) {
        this.day = day;
        this.dao = dao;
        this.orderProvider = orderProvider;

    }

    @Override
    public List<Entry> listEntries() {

        EntryOrder order = orderProvider.getOrder();

        return dao.listEntriesForDay(day, order);
    }


    @Override
    public String toString() {
        // Calls day.toNumber(), so a null day would fail here rather than in the constructor.
        return "EntriesOfDay{" + ObjectUtils.describe(this)
                + " day=" + day.toNumber()
        + "}";
    }
}
