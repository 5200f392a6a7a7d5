package com.ixlaren.pharmappsmobile;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own Filter shadow filters on the calling thread. The app's autocomplete adapters
 * wait there for the server's answer, which comes on the main looper, so the tests replace it with
 * this empty shadow: Android's own Filter then filters on a worker thread, as on a device.
 */
@Implements(Filter.class)
public class ShadowWorkerFilter {
}
