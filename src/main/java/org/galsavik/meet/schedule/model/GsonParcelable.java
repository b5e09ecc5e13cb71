/*
 * The base for models that parcel themselves as a single JSON string. Each subclass declares a
 * static CREATOR from creator(X.class), which reads the string back into X.
 */
package org.galsavik.meet.schedule.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A model that travels between screens as its JSON form, the same form the backend sends.
 */
public abstract class GsonParcelable implements Parcelable {
    static final Gson GSON = new Gson();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // toJson(this) serialises the runtime subclass, so the subclass's own fields go in.
        parcel.writeString(GSON.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The CREATOR of a model class. */
    public static <T> Creator<T> creator(Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel parcel) {
                return GSON.fromJson(parcel.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Reflection makes an array of the real element type; casting a plain Object[] to
                // T[] would fail at the caller.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
