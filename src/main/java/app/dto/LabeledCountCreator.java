/*
 * Rebuilds a LabeledCount from a parcel. It reads fields tagged 1 and 2, which are the numbers
 * LabeledCount.writeToParcel uses, and passes any other tag to b_2.u.
 */
package app.dto;

import android.os.Parcel;
import android.os.Parcelable;
import p1.b_2;

/**
 * Фабрика для создания {@link LabeledCount} из {@link Parcel}.
 */
public final class LabeledCountCreator implements Parcelable.Creator {

    @Override
    public LabeledCount createFromParcel(final Parcel parcel) {
        int objectHeaderEnd = b_2.v(parcel);
        // These are kept if the parcel lacks the field: a null label and a count of 0.
        String label = null;
        int count = 0;
        // Loops until the parcel position reaches the bound returned by b_2.v.
        while (parcel.dataPosition() < objectHeaderEnd) {
            int fieldHeader = b_2.o(parcel);
            switch (b_2.l(fieldHeader)) {
                case 1 -> label = b_2.f(parcel, fieldHeader);
                case 2 -> count = b_2.q(parcel, fieldHeader);
                default -> b_2.u(parcel, fieldHeader);
            }
        }
        b_2.k(parcel, objectHeaderEnd);
        return new LabeledCount(label, count);
    }

    @Override
    public LabeledCount[] newArray(final int size) {
        return new LabeledCount[size];
    }
}
