package com.ss.android.ugc.live.tools.music.model;

import android.support.annotation.Keep;

import com.ss.android.ugc.live.tools.basic.ResponseMeta;

/**
 * Music response wrapper whose payload is of type T and whose metadata type is fixed to
 * ResponseMeta.
 */
@Keep
public class MusicResponse<T> extends BaseResponse<T, ResponseMeta> {
}
