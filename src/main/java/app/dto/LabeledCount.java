package app.dto;

import android.os.Parcel;
import android.os.Parcelable;
import p1.a_2;
import p1.c_2;

/**
 * Parcelable-контейнер для строки и целого числа.
 */
public final class LabeledCount extends a_2 {
    /**
     * Создатель экземпляров {@link LabeledCount} из {@link Parcel}.
     */
    public static final Parcelable.Creator<LabeledCount> CREATOR = new LabeledCountCreator();

    private final String label;
    private final int count;

    /**
     * Конструктор.
     *
     * @param label строковое значение
     * @param count целочисленное значение
     */
    public LabeledCount(final String label, final int count) {
        this.label = label;
        this.count = count;
    }

    /**
     * Возвращает целочисленное значение.
     *
     * @return целочисленное значение
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Возвращает строковое значение.
     *
     * @return строковое значение
     */
    public String getLabel() {
        return this.label;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        int objectHeaderStart = c_2.a(dest);
        c_2.n(dest, 1, this.label, false);
        c_2.h(dest, 2, this.count);
        c_2.b(dest, objectHeaderStart);
    }

}
