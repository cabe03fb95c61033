package app.dto;

import android.os.Parcel;
import android.os.Parcelable;
import p1.a_2;
import p1.c_2;

/**
 * Небольшой Parcelable-контейнер для хранения пары строк.
 *
 * <p>Реализация явным образом записывает поля в Parcel под номерами 1 и 2.</p>
 */
public final class StringPair extends a_2 {

    /**
     * Создатель экземпляров {@link StringPair} из {@link Parcel}.
     */
    public static final Parcelable.Creator<StringPair> CREATOR = new StringPairCreator();
    private final String first;
    private final String second;

    /**
     * Создаёт новый экземпляр пары.
     *
     * @param first  первая строка (может быть null)
     * @param second вторая строка (может быть null)
     */
    public StringPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Записывает содержимое объекта в {@link Parcel}. Вызывается фреймворком
     * при сериализации объекта.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        int objectHeaderStart = c_2.a(dest);
        c_2.n(dest, 1, this.first, false);
        c_2.n(dest, 2, this.second, false);
        c_2.b(dest, objectHeaderStart);
    }

}
