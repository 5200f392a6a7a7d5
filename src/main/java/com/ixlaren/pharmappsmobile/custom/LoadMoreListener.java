package com.ixlaren.pharmappsmobile.custom;

/**
 * Told by a paging list adapter when its last row is bound, so the next page can be loaded.
 */
public interface LoadMoreListener {
    /**
     * The callers shown ignore position and page by their own counters instead.
     */
    void onBottomReached(int position);
}
