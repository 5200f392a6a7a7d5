package com.ixlaren.pharmappsmobile;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own Filter shadow filters on the calling thread. The app's autocomplete adapters
 * wait there for the server's answer, which comes on the main looper, so the tests run Android's
 * own Filter, which filters on a worker thread as on a device.
 */
@Implements(Filter.class)
public class ShadowWorkerFilter {
    @RealObject
    private Filter realFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, realFilter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
