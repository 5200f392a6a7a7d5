package com.ixlaren.pharmappsmobile;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own Filter shadow filters on the calling thread. The app's search adapters wait in
 * performFiltering for a server answer that arrives on the main looper, so they need the device's
 * behaviour: filtering on Filter's worker thread, results published on the main looper.
 */
@Implements(Filter.class)
public class DeviceFilterShadow {

    @RealObject
    private Filter realObject;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, realObject).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
