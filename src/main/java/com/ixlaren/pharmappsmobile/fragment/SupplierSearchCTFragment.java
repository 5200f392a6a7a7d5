package com.ixlaren.pharmappsmobile.fragment;

import androidx.fragment.app.Fragment;

// SKELETON: to be written with the customer's pharmacy search.
public class SupplierSearchCTFragment extends Fragment {
}
