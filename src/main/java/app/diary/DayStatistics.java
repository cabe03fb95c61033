package app.diary;

import app.stats.Count;

import java.io.Serializable;

public final class DayStatistics implements Serializable {
    private final long startMillis;

    private final long endMillis;

    /**
     * Число дней (secondary) и записей (primary).
     */
    private final Count dayAndEntryCount;

    /**
     * Число дней без записей (primary).
     */
    private final Count orphanDayCount;

    /**
     * Наименьший (secondary) и наибольший (primary) id записи.
     */
    private final Count entryIdRange;

    /**
     * Наименьший (secondary) и наибольший (primary) id дня.
     */
    private final Count dayIdRange;

    /**
     * Наименьший (secondary) и наибольший (primary) id узла.
     */
    private final Count nodeIdRange;

    private final long entriesWithoutNode;

    private final long entriesWithoutDay;

    /**
     * Заполняет статистику.
     *
     * @param dayAndEntryCount число дней и записей
     * @param orphanDayCount число дней без записей
     * @param entryIdRange диапазон id записей
     * @param dayIdRange диапазон id дней
     * @param nodeIdRange диапазон id узлов
     */
    public DayStatistics(
            long startMillis,
            long endMillis,
            final Count dayAndEntryCount,
            final Count orphanDayCount,
            final Count entryIdRange,
            final Count dayIdRange,
            final Count nodeIdRange,
            final long entriesWithoutNode,
            final long entriesWithoutDay) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.dayAndEntryCount = dayAndEntryCount;
        this.orphanDayCount = orphanDayCount;
        this.entryIdRange = entryIdRange;
        this.dayIdRange = dayIdRange;
        this.nodeIdRange = nodeIdRange;
        this.entriesWithoutNode = entriesWithoutNode;
        this.entriesWithoutDay = entriesWithoutDay;
    }

    /**
     * @return наибольший id дня
     */
    public long getDayIdMax() {
        return this.dayIdRange.primary;
    }

    /**
     * @return наименьший id дня
     */
    public long getDayIdMin() {
        return this.dayIdRange.secondary;
    }

    /**
     * @return число дней без записей
     */
    public long getOrphanDayCount() {
        return this.orphanDayCount.primary;
    }

    /**
     * @return вторичное значение счётчика дней без записей
     */
    public long getOrphanDayCountSecondary() {
        return this.orphanDayCount.secondary;
    }

    public long getEndMillis() {
        return endMillis;
    }

    /**
     * @return наибольший id записи
     */
    public long getEntryIdMax() {
        return this.entryIdRange.primary;
    }

    /**
     * @return наименьший id записи
     */
    public long getEntryIdMin() {
        return this.entryIdRange.secondary;
    }

    public long getEntriesWithoutDay() {
        return this.entriesWithoutDay;
    }

    public long getEntriesWithoutNode() {
        return this.entriesWithoutNode;
    }

    /**
     * @return наибольший id узла
     */
    public long getNodeIdMax() {
        return this.nodeIdRange.primary;
    }

    /**
     * @return наименьший id узла
     */
    public long getNodeIdMin() {
        return this.nodeIdRange.secondary;
    }

    public long getStartMillis() {
        return startMillis;
    }

    /**
     * @return число записей
     */
    public long getEntryCount() {
        return this.dayAndEntryCount.primary;
    }

    /**
     * @return число дней
     */
    public long getDayCount() {
        return this.dayAndEntryCount.secondary;
    }

}
