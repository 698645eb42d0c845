/*
 * Turns Throwables into feedback the user can see. Each entry point logs the error, asks
 * classifyError for an ErrorInfo, and then shows either a toast or an alert dialog with an OK
 * button. showError, errorAction, errorFallback and errorTransformer all go through reportError,
 * while showErrorOnView repeats that flow but anchors the toast to a view. The Rx helpers let a
 * stream report a failure in place of erroring downstream, either by substituting a fallback value
 * or by going silent. Dialogs must be shown on the main thread, which errorTransformer ensures
 * with observeOn.
 */
package com.dalviza.melribex.rx;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.ServiceException;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.websocket.WebSocketException;

import java.net.UnknownHostException;
import java.nio.channels.UnresolvedAddressException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class RxErrors {
  public static void showError(@NonNull final Context context, @Nullable final Throwable throwable) {
    reportError(context, "FG/Errors", throwable);
  }

  public static void reportError(@NonNull final Context context, @NonNull final String tag, @Nullable final Throwable throwable) {
    // The throwable may be null; both branches log the context's class so the source of the error
    // can be traced.
    if (throwable != null) {
      Log.error(tag, "Caught error: " + throwable.getClass().getName() + " with context: " + context.getClass().getName(), throwable);
    } else {
      Log.error(tag, "Caught error with context: " + context.getClass().getName());
    }

    final ErrorInfo errorInfo = classifyError(context, throwable);
    // The classification decides how the error is presented: most errors become toasts, while
    // rate-limit responses become a dialog when the context is an Activity.
    switch (errorInfo.kind) {
      case ErrorInfo.KIND_TOAST:
        final Toasts toasts = Toasts.forResource(errorInfo.messageRes);
        toasts.duration = 1;
        toasts.show();
        break;

      case ErrorInfo.KIND_DIALOG:
        new AlertDialog.Builder(context)
        .setTitle(errorInfo.titleRes)
        .setMessage(errorInfo.messageRes)
        .setPositiveButton(R.string.fg_string_ok, null)
        .show();
        break;
    }
  }

  public static void showErrorOnView(@NonNull final View view, @Nullable final Throwable throwable) {
    if (throwable != null) {
      Log.error("FG/Errors", "Caught error: " + throwable.getClass().getName() + " with context: " + view.getContext().getClass().getName(), throwable);
    } else {
      Log.error("FG/Errors", "Caught error with context: " + view.getContext().getClass().getName());
    }

    final ErrorInfo errorInfo = classifyError(view.getContext(), throwable);
    switch (errorInfo.kind) {
      case ErrorInfo.KIND_TOAST:
        final Toasts toasts = Toasts.forResource(errorInfo.messageRes);
        // Unlike reportError, this anchors the toast to the given view and always logs under the
        // fixed errors tag.
        toasts.promptBarAnchor = view;
        toasts.duration = 1;
        toasts.show();
        break;

      case ErrorInfo.KIND_DIALOG:
        new AlertDialog.Builder(view.getContext())
        .setTitle(errorInfo.titleRes)
        .setMessage(errorInfo.messageRes)
        .setPositiveButton(R.string.fg_string_ok, null)
        .show();
        break;
    }
  }

  public static Action1<Throwable> errorAction(@NonNull final Context context, final String tag) {
    //noinspection Convert2MethodRef
    return throwable -> reportError(context, tag, throwable);
  }

  /**
   * Suited to onErrorReturn: the error is reported, and the stream ends with fallback as its last
   * item.
   */
  public static <T> Func1<Throwable,T> errorFallback(@NonNull final Context context, final String tag, final T fallback) {
    //noinspection Convert2MethodRef
    return (throwable -> {
      reportError(context, tag, throwable);
      return fallback;
    });
  }

  public static <T> Observable.Transformer<T,T> errorTransformer(@NonNull final Context context) {
    // A stream that never emits replaces the failed one, so after an error subscribers get neither
    // further items nor onCompleted.
    final Observable<T> empty = Observable.never();
    return (observable -> {
      // observeOn comes before onErrorResumeNext so that the error reaches the reporting lambda on
      // the main thread, where toasts and dialogs can be shown.
      return observable
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorResumeNext(throwable -> {
          reportError(context, "FG/Errors", throwable);
          return empty;
        });
    });
  }

  /*
   * Internal methods and classes.
   */
  private static ErrorInfo classifyError(@NonNull final Context context, @Nullable final Throwable throwable) {
    // isInstance is false for null, so a null throwable falls through every check to the
    // unexpected-error message.
    if (HttpException.class.isInstance(throwable)) {
      final HttpException httpException = HttpException.class.cast(throwable);
      switch (httpException.code()) {
        case 403: //Forbidden
        case 401: //Unauthorized
          // Double-brace anonymous subclasses set fields on a fresh ErrorInfo; kind stays toast
          // unless it is assigned.
          return new ErrorInfo() {{
            messageRes = R.string.fg_string_error_http_403;
          }};
  
        case 420:
        case 429: //Too Many Requests
          return new ErrorInfo() {{
            titleRes   = R.string.fg_string_error_http_420_title;
            messageRes = R.string.fg_string_error_http_420;
            // A dialog needs an Activity context, so any other context, such as the application,
            // gets a toast with the same message.
            kind = Activity.class.isInstance(context) ? ErrorInfo.KIND_DIALOG : ErrorInfo.KIND_TOAST;
          }};
  
        case 404: //Not Found
          return new ErrorInfo() {{
            messageRes = R.string.fg_string_error_http_404;
          }};
  
        default:
          return new ErrorInfo() {{
            messageRes = R.string.fg_string_error_http_generic;
          }};
      }
    } else if (ServiceException.class.isInstance(throwable)) {
      return new ErrorInfo() {{
        messageRes = R.string.fg_string_error_service;
      }};
    } else if (DaoException.class.isInstance(throwable)) {
      return new ErrorInfo() {{
        messageRes = R.string.fg_string_error_dao;
      }};
    } else if (WebSocketException.class.isInstance(throwable)) {
      return new ErrorInfo() {{
        messageRes = R.string.fg_string_error_websocket;
      }};
    } else if (UnresolvedAddressException.class.isInstance(throwable) || UnknownHostException.class.isInstance(throwable)) {
      return new ErrorInfo() {{
        messageRes = R.string.fg_string_error_network;
      }};
    } else {
      return new ErrorInfo() {{
        messageRes = R.string.fg_string_error_unexpected;
      }};
    }
  }

  /**
   * titleRes is read only for dialogs, and only the rate-limit case sets it.
   */
  private static class ErrorInfo {
    public static final int KIND_TOAST = 0;
    public static final int KIND_DIALOG = 1;
    
    int titleRes;
    int messageRes;
    int kind = KIND_TOAST;
  }

}
