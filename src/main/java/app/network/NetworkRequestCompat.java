/*
 * Value wrapper around an optional NetworkRequest, held as Object and cast only when getWrapped is
 * called. Two wrappers are equal when their wrapped objects are equal or both null, and hashCode
 * matches this by returning 0 for null. A shared log tag is built once in the static block and
 * exposed through getTag and the companion TagProvider.
 */
package app.network;

import android.net.NetworkRequest;

import androidx.work.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkRequestCompat {
    public static final TagProvider companion = new TagProvider((DefaultConstructorMarker) null);
    private static final String TAG;
    private final Object wrapped;

    static {
        String tagWithPrefix = Logger.tagWithPrefix("NetworkRequestCompat");
        Intrinsics.checkNotNullExpressionValue(tagWithPrefix, "tagWithPrefix(\"NetworkRequestCompat\")");
        TAG = tagWithPrefix;
    }

    public NetworkRequestCompat() {
        // Passes mask 1, so the three-argument constructor discards the placeholder and wraps
        // null.
        this((Object) null, 1, (DefaultConstructorMarker) null);
    }

    public NetworkRequestCompat(Object obj) {
        this.wrapped = obj;
    }

    // Default-argument constructor: bit 0 of the mask means the wrapped request was omitted.
    public NetworkRequestCompat(Object obj, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : obj);
    }

    public static final String getTag() {
        return TAG;
    }

    public final NetworkRequest getWrapped() {
        // Throws ClassCastException if the wrapped object is not a NetworkRequest, and returns
        // null when nothing is wrapped.
        return (NetworkRequest) this.wrapped;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkRequestCompat)) {
            return false;
        }
        NetworkRequestCompat networkRequestCompat = (NetworkRequestCompat) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise uses the first value's
        // equals.
        if (!Intrinsics.areEqual(this.wrapped, networkRequestCompat.wrapped)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Object obj = this.wrapped;
        if (obj == null) {
            return 0;
        }
        return obj.hashCode();
    }

    @Override
    public String toString() {
        return "NetworkRequestCompat(wrapped=" + this.wrapped + ')';
    }

    public static final class TagProvider {
        private TagProvider() {
        }

        public TagProvider(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Forwards to the static getTag, so the companion and the class share one tag.
         */
        public final String getTag() {
            return NetworkRequestCompat.getTag();
        }
    }
}
