/*
 * Paging view model for MyComment items that draws its data from the repository passed to the
 * constructor.
 */
package com.ss.android.ugc.live.detail.mycomment.viewmodel

import com.ss.android.ugc.core.paging.viewmodel.PagingViewModel
import com.ss.android.ugc.live.detail.mycomment.repository.MyCommentRepository
import com.ss.android.ugc.live.detail.mycomment.MyComment

public class MyCommentViewModel : PagingViewModel<MyComment> {

  public val repository: MyCommentRepository

  public constructor(repository: MyCommentRepository) : super() {
    this.repository = repository
  }

  /**
   * Hands the result of repository.fetchComment to register from PagingViewModel, so this model
   * follows that listing.
   */
  public fun fetchCommentList(): Unit {
    this.register(this.repository.fetchComment())
  }
}
