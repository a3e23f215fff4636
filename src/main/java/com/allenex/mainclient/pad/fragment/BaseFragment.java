/*
 * Abstract base fragment that adds nothing to the support-library Fragment.
 */
package com.allenex.mainclient.pad.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
