package com.dalviza.melribex.activity.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Flips the reflip state of the melribex passed in the extra, reports the outcome in a toast, and
 * then finishes.
 */
public class ReflipActivity extends RxBaseActivity {
  public static String EXTRA_MELRIBEX = ActivityConstants.extraName("MELRIBEX");

  /**
   * The melribex travels as a Parcelable and is read back with getParcelable.
   */
  public static Intent createIntent(Context context, Melribex melribex) {
    return new Intent(context, ReflipActivity.class).putExtra(EXTRA_MELRIBEX, melribex);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Logged-out users see the login dialog first, and the request waits for a successful login.
    if (AuthApi.isLoggedIn()) {
      toggleReflip();
    } else {
      new RegistrationPromptSeenEvent().setRegistrationPrompt("Reflip").send();
      final LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(LoginLocationType.REFLIP);
      loginDialogFragment.show(getSupportFragmentManager(), "Fg/BaseActivity");

      // Retry once logged in; close when the dialog goes away
      loginDialogFragment.authRelay
        .compose(loginDialogFragment.bindUntilEvent(FragmentEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(loginSucceeded -> {
          onLoggedIn();
          toggleReflip();
        });
      // Bound to the activity's lifetime, so dismissing the dialog finishes the activity.
      loginDialogFragment.dismissRelay.compose(bindUntilEvent(ActivityEvent.DESTROY))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> finish());
    }
  }

  /**
   * Requires the launching intent to carry extras. A null melribex is filtered out, so no request
   * is made and the activity stays open. On failure, the error text is toasted and the activity
   * stays open.
   */
  final void toggleReflip() {
    final Melribex f = getIntent().getExtras().getParcelable(EXTRA_MELRIBEX);

    MelribexApi api = new MelribexApi(ReflipActivity.this);
    Observable.just(f)
      .subscribeOn(Schedulers.io())
      .compose(RxLifecycle.bindActivity(lifecycleSubject))
      .filter(melribex -> melribex != null)
      .flatMap(melribex -> !melribex.isReflipped() ?
        api.service.reflip(melribex.getId()).subscribeOn(Schedulers.io()).compose(AbstractApi.checkResponse())
          .map(AbstractApi.extract(Melribex.class, "melribex")).doOnNext(api::setReflipped) :
        api.service.unReflip(melribex.getId()).subscribeOn(Schedulers.io()).compose(AbstractApi.checkResponse())
          .map(AbstractApi.extract(Melribex.class, "melribex")).doOnNext(api::setReflipped))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe((Action1<Melribex>) melribex -> {
        // The message follows the returned state, so true means reflipped and false means the
        // reflip was removed.
        Toast.makeText(ReflipActivity.this, melribex.isReflipped() ? R.string.fg_string_reflipped_successfully : R.string.fg_string_removed_reflip, Toast.LENGTH_SHORT).show();
        finish();
      }, e -> Toast.makeText(ReflipActivity.this, (CharSequence) e.getLocalizedMessage(), Toast.LENGTH_SHORT).show())
    ;
  }
}
