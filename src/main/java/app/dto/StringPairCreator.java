package app.dto;

import android.os.Parcel;
import android.os.Parcelable;
import p1.b_2;

/**
 * Фабрика для создания {@link StringPair} из {@link Parcel}.
 *
 * Используется Android framework при десериализации экземпляров, чтобы корректно
 * распаковать пару строк, записанную в Parcel.
 */
public final class StringPairCreator implements Parcelable.Creator {

    @Override
    public StringPair createFromParcel(final Parcel parcel) {
        int objectHeaderEnd = b_2.v(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < objectHeaderEnd) {
            int fieldHeader = b_2.o(parcel);
            switch (b_2.l(fieldHeader)) {
                case 1 -> first = b_2.f(parcel, fieldHeader);
                case 2 -> second = b_2.f(parcel, fieldHeader);
                default -> b_2.u(parcel, fieldHeader);
            }
        }
        b_2.k(parcel, objectHeaderEnd);
        return new StringPair(first, second);
    }

    @Override
    public StringPair[] newArray(final int size) {
        return new StringPair[size];
    }
}
