/*
 * Contract for the main screen activity: select a tab by position, expose its main fragment and
 * Google+ helper, and refresh.
 */
package com.dalviza.melribex;

import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.main.MainFragment;

public abstract class AbstractMainActivity extends BaseActivity {

    public abstract void selectTab(int pos);

    public abstract MainFragment getMainFragment();

    public abstract GooglePlusHelper getGooglePlusHelper();

    public abstract void refresh();
}
