package com.valdalix.charger.utils;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens shown as fragments.
 */
public class BaseFragment extends Fragment {
}
