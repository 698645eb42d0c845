/*
 * Stand-in for com.bytedance.ies.uikit.base.BaseFragment of the vendor UI kit (no source or
 * artifact here): the base of the kit's fragments. Only the type is used here.
 */
package com.bytedance.ies.uikit.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
