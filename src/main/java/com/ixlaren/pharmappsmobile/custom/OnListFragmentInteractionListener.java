package com.ixlaren.pharmappsmobile.custom;

import android.net.Uri;

import com.ixlaren.pharmappsmobile.model.Order;
import com.ixlaren.pharmappsmobile.model.Product;

/**
 * Implemented by the host activities (and by some fragments for their own lists) so that a tap on
 * a list row can be passed up from an adapter or fragment.
 */
public interface OnListFragmentInteractionListener {
    /**
     * One overload per row type. Implementers leave the unused ones empty, as
     * SupplierSearchCTFragment does.
     */
    void onListFragmentInteraction(Order item);

    void onListFragmentInteraction(Product item);

    void onListFragmentInteraction(Uri uri);
}
