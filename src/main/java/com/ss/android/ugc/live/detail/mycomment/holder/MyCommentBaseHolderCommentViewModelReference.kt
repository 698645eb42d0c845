/*
 * Implements a bound mutable property reference to commentViewModel on a MyCommentBaseHolder, so
 * kotlin.reflect code can read and write that property. get and set cast the stored receiver back
 * to the holder and forward to its property, and set also casts the incoming value to
 * CommentViewModel, so any other type throws ClassCastException.
 */
package com.ss.android.ugc.live.detail.mycomment.holder

import com.ss.android.ugc.live.detail.comment.vm.CommentViewModel

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/** Bound reference to [MyCommentBaseHolder.commentViewModel]. */
internal class MyCommentBaseHolderCommentViewModelReference(receiver: MyCommentBaseHolder) : MutablePropertyReference0(receiver) {
    override fun getName(): String {
        return "commentViewModel"
    }

    override fun getSignature(): String {
        // Names the property's getter by JVM method descriptor, which returns a CommentViewModel.
        return "getCommentViewModel()Lcom/ss/android/ugc/live/detail/comment/vm/CommentViewModel;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MyCommentBaseHolder::class.java)
    }

    override fun get(): Any? {
        return (receiver as MyCommentBaseHolder).commentViewModel
    }

    override fun set(value: Any?) {
        (receiver as MyCommentBaseHolder).commentViewModel = value as CommentViewModel
    }
}
