package com.ixlaren.pharmappsmobile.fragment;

import androidx.fragment.app.Fragment;

// SKELETON: to be written with the salesman's online create-order screen.
public class CreateOrderSMFragment extends Fragment {
}
