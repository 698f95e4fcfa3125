/*
 * Binds the views of the paid-content dialog layout: a ScrollView root holding a dismiss image
 * button, free-access, login and subscribe buttons, and period and price text views. The inflate
 * methods inflate the layout, optionally add it to a parent, and pass it to bind. bind looks up
 * each child by id in a fixed order and stops at the first one it cannot find.
 */
package pl.mp.mcmaster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import pl.mp.mcmaster.R;

public final class DialogPaidContentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton btnDismiss;

  @NonNull
  public final Button btnFreeAccess;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnSubscribe;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvPrice;

  private DialogPaidContentBinding(@NonNull ScrollView rootView, @NonNull ImageButton btnDismiss,
      @NonNull Button btnFreeAccess, @NonNull Button btnLogin, @NonNull Button btnSubscribe,
      @NonNull TextView tvPeriod, @NonNull TextView tvPrice) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnFreeAccess = btnFreeAccess;
    this.btnLogin = btnLogin;
    this.btnSubscribe = btnSubscribe;
    this.tvPeriod = tvPeriod;
    this.tvPrice = tvPrice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPaidContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPaidContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view explicitly below, so the returned root is
    // always the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_paid_content, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPaidContentBinding bind(@NonNull View rootView) {
    // Holds the id of the most recent lookup, so the error below names exactly the view that was
    // not found.
    int id;
    // Any break leaves this block and falls through to the exception; only a complete set of views
    // reaches the return.
    missingId: {
      id = R.id.btn_dismiss;
      ImageButton btnDismiss = rootView.findViewById(id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btn_free_access;
      Button btnFreeAccess = rootView.findViewById(id);
      if (btnFreeAccess == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_subscribe;
      Button btnSubscribe = rootView.findViewById(id);
      if (btnSubscribe == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = rootView.findViewById(id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView.
      return new DialogPaidContentBinding((ScrollView) rootView, btnDismiss, btnFreeAccess,
          btnLogin, btnSubscribe, tvPeriod, tvPrice);
    }
    // Turns the numeric id into its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
