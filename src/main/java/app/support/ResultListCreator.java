/*
 * Rebuilds a SelectionResult from a parcel written as tagged fields. Within the header-bounded
 * region, field 1 is read as the int value and field 2 as a list of ParcelableItem; other fields
 * are skipped. Fields that are absent leave the value at 0 and the list null.
 */
package app.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.parcel.ParcelHelper;

public final class ResultListCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelHelper.beginHeader(parcel);
		int value = 0;
		ArrayList items = null;
		while (parcel.dataPosition() < end) {
			int header = ParcelHelper.readHeader(parcel);
			int id = ParcelHelper.fieldId(header);
			if (id != 1) {
				if (id != 2) {
					ParcelHelper.skipField(parcel, header);
					continue;
				}
				items = ParcelHelper.readParcelableList(parcel, header, ParcelableItem.CREATOR);
				continue;
			}
			value = ParcelHelper.readInt(parcel, header);
		}
		ParcelHelper.endHeader(parcel, end);
		return new SelectionResult(value, items);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SelectionResult[size];
	}
}
