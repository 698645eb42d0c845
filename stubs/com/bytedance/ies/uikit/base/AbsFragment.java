/*
 * Stand-in for com.bytedance.ies.uikit.base.AbsFragment of the vendor UI kit (no source or artifact
 * here): the abstract base of the kit's fragments. Only the type is used here.
 */
package com.bytedance.ies.uikit.base;

import android.support.v4.app.Fragment;

public abstract class AbsFragment extends Fragment {
}
