package app.diary;

import app.stats.Count;

import java.io.Serializable;

public final class DayStatistics implements Serializable {
    private final long startMillis;

    private final long endMillis;

    /**
     * Счётчик для типа записи "A".
     */
    private final Count countA;

    /**
     * Счётчик для типа записи "B".
     */
    private final Count countB;

    /**
     * Счётчик для типа записи "C".
     */
    private final Count countC;

    /**
     * Счётчик для типа записи "D".
     */
    private final Count countD;

    /**
     * Счётчик для типа записи "E".
     */
    private final Count countE;

    private final long lastUpdate;

    private final long firstUpdate;

    /**
     * Заполняет статистику.
     *
     * @param countA счётчик записей типа "A"
     * @param countB счётчик записей типа "B"
     * @param countC счётчик записей типа "C"
     * @param countD счётчик записей типа "D"
     * @param countE счётчик записей типа "E"
     */
    public DayStatistics(
            long startMillis,
            long endMillis,
            final Count countA,
            final Count countB,
            final Count countC,
            final Count countD,
            final Count countE,
            final long lastUpdate,
            final long firstUpdate) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.countA = countA;
        this.countB = countB;
        this.countC = countC;
        this.countD = countD;
        this.countE = countE;
        this.lastUpdate = lastUpdate;
        this.firstUpdate = firstUpdate;
    }

    /**
     * @return основное значение счётчика D
     */
    public long getCountDPrimary() {
        return this.countD.primary;
    }

    /**
     * @return вторичное значение счётчика D
     */
    public long getCountDSecondary() {
        return this.countD.secondary;
    }

    /**
     * @return основное значение счётчика B
     */
    public long getCountBPrimary() {
        return this.countB.primary;
    }

    /**
     * @return вторичное значение счётчика B
     */
    public long getCountBSecondary() {
        return this.countB.secondary;
    }

    public long getEndMillis() {
        return endMillis;
    }

    /**
     * @return основное значение счётчика C
     */
    public long getCountCPrimary() {
        return this.countC.primary;
    }

    /**
     * @return вторичное значение счётчика C
     */
    public long getCountCSecondary() {
        return this.countC.secondary;
    }

    public long getFirstUpdate() {
        return this.firstUpdate;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    /**
     * @return основное значение счётчика E
     */
    public long getCountEPrimary() {
        return this.countE.primary;
    }

    /**
     * @return вторичное значение счётчика E
     */
    public long getCountESecondary() {
        return this.countE.secondary;
    }

    public long getStartMillis() {
        return startMillis;
    }

    /**
     * @return основное значение счётчика A
     */
    public long getCountAPrimary() {
        return this.countA.primary;
    }

    /**
     * @return вторичное значение счётчика A
     */
    public long getCountASecondary() {
        return this.countA.secondary;
    }

}
