package com.dalviza.melribex.api.melribex;

import android.content.Context;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.manager.WorkingMelribexManager;

public class LocalMelribexApi extends AbstractApi {
    MelribexApi melribexApi;
    private MelribexDao melribexDao;
    /**
     * Left package-private, like melribexApi, so the function classes in this package can read it
     * when building their pipelines.
     */
    WorkingMelribexManager workingMelribexManager;
    private Context context;

    public LocalMelribexApi(final Context context) {
        super();
        this.context = context;
        this.melribexDao = new MelribexDao();
        this.melribexApi = new MelribexApi(context);
        this.workingMelribexManager = WorkingMelribexManager.getInstance();
    }
}
