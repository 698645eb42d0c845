package com.dalviza.melribex.util;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.ss.android.common.util.ToolUtils;

/** returns SIM card carrier region, looked up once and then cached. */
public class CarrierRegion {

    // cached after the first lookup
    private static Optional<String> carrierRegion = null;
    /**
     * The field is null until the first lookup. The second check inside the lock keeps concurrent
     * first callers from running the lookup twice.
     */
    public static Optional<String> getCarrierRegion() {
        if (carrierRegion == null) {
            synchronized (CarrierRegion.class) {
                if (carrierRegion == null) {
                    carrierRegion = Optional.ofNullable(ToolUtils.getSimCardCarrierRegion(MelribexApplication.getAppContext()));
                }
            }
        }
        return carrierRegion;
    }


}
