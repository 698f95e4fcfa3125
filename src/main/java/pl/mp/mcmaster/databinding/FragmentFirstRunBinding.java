/*
 * Wraps an inflated first-run layout so callers reach its continue and login buttons as typed
 * fields instead of repeated view lookups. Either inflate overload builds the view tree and hands
 * it to bind. bind resolves each required child once and fails at once if one is absent. getRoot
 * returns the scroll view that a fragment or dialog shows.
 */
package pl.mp.mcmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.mp.mcmaster.R;

/**
 * Binds the fragment_first_run layout.
 */
public final class FragmentFirstRunBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final Button btnLogin;

  private FragmentFirstRunBinding(@NonNull ScrollView rootView, @NonNull Button btnContinue, @NonNull Button btnLogin) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.btnLogin = btnLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstRunBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstRunBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while the parent still supplies
    // layout parameters; the addView below attaches the view only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_first_run, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstRunBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id naming
    // the first view that was not found, and the exception message reports that resource name.
    missingId: {
      id = R.id.btn_continue;
      Button btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a ScrollView; any other root type throws
      // ClassCastException here, after both lookups have succeeded.
      return new FragmentFirstRunBinding((ScrollView) rootView, btnContinue, btnLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
