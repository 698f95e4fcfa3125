/*
 * Gives typed access to the trial-ended layout: its login, register and subscribe buttons, its
 * expiry text and its remind-later text. Both inflate overloads end in bind. bind looks the five
 * children up by id in order and returns them with the scroll-view root, or throws a
 * NullPointerException naming the first one missing. The layout uses the same btn_login,
 * btn_subscribe, tv_expire_date and tv_remind_later ids as the subscription reminder layout, so
 * code that finds views by these ids works on either screen.
 */
package pl.mp.mcmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.mp.mcmaster.R;

/**
 * Binds the fragment_trial_ended layout.
 */
public final class FragmentTrialEndedBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final TextView tvExpireDate;

  @NonNull
  public final TextView tvRemindLater;

  private FragmentTrialEndedBinding(@NonNull ScrollView rootView, @NonNull Button btnLogin, @NonNull Button btnRegister, @NonNull Button btnSubscribe, @NonNull TextView tvExpireDate, @NonNull TextView tvRemindLater) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnRegister = btnRegister;
    this.btnSubscribe = btnSubscribe;
    this.tvExpireDate = tvExpireDate;
    this.tvRemindLater = tvRemindLater;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTrialEndedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTrialEndedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflation only borrows the parent's layout parameters; the
    // view is added to the parent in the next step, and only on request.
    View root = inflater.inflate(R.layout.fragment_trial_ended, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTrialEndedBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so when a break leaves the block it holds the id of the
    // view that was missing, and the message names that view rather than a later one.
    missingId: {
      id = R.id.btn_login;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_register;
      Button btnRegister = rootView.findViewById(id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btn_subscribe;
      Button btnSubscribe = rootView.findViewById(id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.tv_expire_date;
      TextView tvExpireDate = rootView.findViewById(id);
      if (tvExpireDate == null) {
        break missingId;
      }

      id = R.id.tv_remind_later;
      TextView tvRemindLater = rootView.findViewById(id);
      if (tvRemindLater == null) {
        break missingId;
      }

      // The root must be a ScrollView or this cast throws ClassCastException; that check comes
      // after all five children have been found.
      return new FragmentTrialEndedBinding((ScrollView) rootView, btnLogin, btnRegister, btnSubscribe, tvExpireDate, tvRemindLater);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
