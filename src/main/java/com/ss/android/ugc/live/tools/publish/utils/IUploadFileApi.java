/*
 * Declares generic HTTP calls whose full address is given per call through the Url parameter.
 * Query parameters, a header list and an extra info object are passed through with each call, and
 * the response body comes back as a String. Each method returns a Call that the caller must
 * execute or enqueue.
 */
package com.ss.android.ugc.live.tools.publish.utils;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PUT;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

public interface IUploadFileApi {

    /**
     * PUT and POST take the same arguments and both send a TypedOutput body; GET sends no body but
     * has a flag for adding common parameters.
     */
    @PUT
    Call<String> doPut(@MaxLength int maxLen, @Body TypedOutput body, @Url String url,
                       @QueryMap(encode = true) Map<String, String> params,
                       @HeaderList List<Header> headers, @ExtraInfo Object object);

    @GET
    Call<String> doGet(@AddCommonParam boolean addCommonParam, @MaxLength int maxLen, @Url String url,
                       @QueryMap(encode = true) Map<String, String> params,
                       @HeaderList List<Header> headers, @ExtraInfo Object object);

    @POST
    Call<String> postBody(@MaxLength int maxLen, @Body TypedOutput body, @Url String url,
                          @QueryMap(encode = true) Map<String, String> params,
                          @HeaderList List<Header> headers, @ExtraInfo Object object);

}
