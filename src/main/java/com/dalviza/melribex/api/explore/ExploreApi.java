package com.dalviza.melribex.api.explore;

import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiServices;

/**
 * The rows of the native Explore tab; callers read them through {@link #service}.
 */
public class ExploreApi extends AbstractApi {

    public final ExploreService service = ApiServices.getService(ExploreService.class);
}
