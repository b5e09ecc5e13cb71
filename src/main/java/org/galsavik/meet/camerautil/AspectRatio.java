package org.galsavik.meet.camerautil;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

/**
 * Immutable class for describing width and height dimensions in some arbitrary unit. Provides
 * various static methods for creating an aspect ratio.
 *
 * <p>This class is immutable.
 */
public class AspectRatio implements Comparable<AspectRatio>, Parcelable {

    /**
     * Cache of the instances of {@link AspectRatio} which have already been created. <br> The key of the
     * outer map is the reduced width of the ratio. Each value of the outer map is a
     * map with its key being the reduced height and its value being the instance.
     * <p>
     * For instance, the instance of 3:2 would be stored as:
     * {@code ratioCache.get(3).get(2);}
     */
    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> ratioCache = new SparseArrayCompat<>(16);

    /**
     * The width of the aspect ratio (the number of horizontal units)
     */
    private final int width;

    /**
     * The height of the aspect ratio (the number of vertical units)
     */
    private final int height;

    /**
     * Constructor
     *
     * @param width  The width of the new aspect ratio
     * @param height The height of the new aspect ratio
     */
    private AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Calculates the GCD of two numbers using Euclidean algorithm
     *
     * @param a The first number
     * @param b The second number
     */
    private static int gcd(int a, int b) {
        // Returns the other value when one is zero, e.g. gcd(0, 5) = 5, and returns 0 only when
        // both are zero. Example: gcd(1920, 1080) = 120.
        while (b != 0) {
            int tmp = a;
            a = b;
            b = tmp % b;
        }
        return a;
    }

    /**
     * Gets an instance of the AspectRatio for a given width and height
     *
     * @param width  The width of the aspect ratio
     * @param height The height of the aspect ratio
     */
    public static AspectRatio of(int width, int height) {
        // Both arguments zero makes gcd 0, so the divisions below throw ArithmeticException.
        // Example: 1920, 1080 reduce by 120 to 16:9, so equal ratios map to one entry whatever
        // their scale.
        final int gcd = gcd(width, height);
        width /= gcd;
        height /= gcd;

        // Each reduced pair is created once; later calls return that same instance from the cache.
        SparseArrayCompat<AspectRatio> arrayHeight = ratioCache.get(width);
        AspectRatio ratio;
        if (arrayHeight == null) {
            //noinspection UnusedAssignment (cache pattern)
            ratioCache.put(width, arrayHeight = new SparseArrayCompat<>());
            // Reads back the inner map just stored, so this is the same object as arrayHeight.
            ratioCache.get(width).put(height, ratio = new AspectRatio(width, height));
        } else {
            ratio = arrayHeight.get(height);
            if (ratio == null) {
                arrayHeight.put(height, ratio = new AspectRatio(width, height));
            }
        }
        return ratio;
    }

    /**
     * Parses a string and returns an aspect ratio instance
     *
     * @param value The aspect ratio string representation
     */
    public static AspectRatio parse(String value) {
        // Splits at the first colon: "16:9" gives of(16, 9), while "4:3:2" fails because "3:2" is
        // not an integer. A null value throws NullPointerException here.
        final int position = value.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + value);
        }
        try {
            int x = Integer.parseInt(value.substring(0, position));
            int y = Integer.parseInt(value.substring(position + 1));
            return AspectRatio.of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + value, e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return width + ":" + height;
    }

    /**
     * Compares two different aspect ratios by comparing the ratio's decimal values
     *
     * @return 0 if equal, 1 if this is greater and -1 otherwise.
     */
    @Override
    public int compareTo(@NonNull AspectRatio ratio) {
        // equals compares reduced width and height, which of() always produces; other ratios are
        // ordered by their float value.
        if (this.equals(ratio)) {
            return 0;
        } else {
            return (this.getRatio() - ratio.getRatio()) > 0 ? 1 : -1;
        }
    }

    /**
     * Getters
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Parcelable methods
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readInt is the width, matching
            // the write order in writeToParcel.
            return AspectRatio.of(source.readInt(), source.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

    @Override
    public boolean equals(Object another) {
        if (another == null) {
            return false;
        }
        if (this == another) {
            return true;
        }
        if (another instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) another;
            return width == ratio.width && height == ratio.height;
        }
        return false;
    }

    /**
     * Creates a new AspectRatio which is the same ratio as this one but is rotated by 90º. This is
     * equivalent to swapping the width and the height
     */
    public AspectRatio flip() {
        return AspectRatio.of(height, width);
    }

    /*
    Swaps the 16-bit halves of the width and combines them with the height.
     */
    @Override
    public int hashCode() {
        // Width is rotated by 16 bits before the XOR, so 16:9 hashes to 0x00100009 and 9:16 to
        // 0x00090010. Only width and height are used, which keeps this consistent with equals.
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    /**
     * Checks whether a size reduces to this aspect ratio.
     * @param size The preview surface size
     **/
    public boolean matchesSize(Size size) {
        int tmpWidth;
        int tmpHeight;
        // Reduces the size the same way as of(), so 1920x1080 and 1280x720 both match 16:9.
        final int gcd = gcd(size.getWidth(), size.getHeight());
        tmpWidth = size.getWidth() / gcd;
        tmpHeight = size.getHeight() / gcd;

        return this.width == tmpWidth && this.height == tmpHeight;
    }

    /**
     * Returns the width divided by the height.
     */
    public float getRatio() {
        // Float division, e.g. 16:9 gives about 1.778.
        return this.width / (float) this.height;
    }
}
