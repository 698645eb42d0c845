/*
 * Declares form-encoded POST endpoints that request, check whether a withdrawal needs, and
 * validate SMS codes keyed by a function name, plus one that unbinds a withdraw account. Each
 * method returns z wrapping the server Response.
 */
package com.ss.android.ugc.live.wallet.api

import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.ss.android.ugc.core.model.Response
import com.ss.android.ugc.live.wallet.model.SmsCheckResult
import com.ss.android.ugc.live.wallet.model.SmsRequestResult
import io.reactivex.z

interface WithDrawVerifyApi {
    @POST("/hotsoon/sms/request/")
    @FormUrlEncoded
    fun smsRequest(@Field("function") function: String): z<Response<SmsRequestResult>>

    @POST("/hotsoon/sms/need_check/")
    @FormUrlEncoded
    fun smsNeedCheck(@Field("function") function: String): z<Response<SmsCheckResult>>

    /**
     * The body type is Void, so the outcome comes only from the Response wrapper and carries no
     * payload.
     */
    @POST("/hotsoon/sms/valid/")
    @FormUrlEncoded
    fun verifySms(@Field("function") function: String,
                  @Field("sms_code") smsCode: String): z<Response<Void>>

    @POST("/hotsoon/user/account_unbind/")
    @FormUrlEncoded
    fun unbindWithdrawAccount(@Field("account_type") accountType: String,
                              @Field("account") account: String): z<Response<Void>>
}
