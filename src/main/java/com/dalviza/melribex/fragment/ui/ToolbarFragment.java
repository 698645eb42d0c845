/*
 * Empty abstract BaseFragment subclass that fragments can extend as a shared type.
 */
package com.dalviza.melribex.fragment.ui;

import com.dalviza.melribex.fragment.BaseFragment;

abstract public class ToolbarFragment extends BaseFragment {
}
