/*
 * Inflates the image screen layout and resolves its page indicator, view pager and web view in one
 * pass, returning them as final fields. Whether reached through an inflate overload or called
 * directly, bind checks the views in the order indicator, pager, web view. It throws on the first
 * one that is absent.
 */
package pl.mp.library.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import me.relex.circleindicator.CircleIndicator;

import pl.mp.library.appbase.custom.MPWebView;
import pl.mp.library.book.R;

/**
 * Binds the fragment_book_image layout. Its root must be a LinearLayout and all three views are
 * required.
 */
public final class FragmentBookImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final ViewPager viewpager;

  @NonNull
  public final MPWebView webview;

  private FragmentBookImageBinding(@NonNull LinearLayout rootView,
      @NonNull CircleIndicator indicator, @NonNull ViewPager viewpager,
      @NonNull MPWebView webview) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.viewpager = viewpager;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root comes back unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed to inflate, so it returns the layout root that bind needs. Attaching,
    // when asked, happens on the next line.
    View root = inflater.inflate(R.layout.fragment_book_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookImageBinding bind(@NonNull View rootView) {
    // Holds the last ID looked up, so after a break it names the first missing view in the error.
    int id;
    missingId: {
      id = R.id.indicator;
      CircleIndicator indicator = rootView.findViewById(id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      id = R.id.webview;
      MPWebView webview = rootView.findViewById(id);
      if (webview == null) {
        break missingId;
      }

      // Reached only when all three lookups found a view.
      return new FragmentBookImageBinding((LinearLayout) rootView, indicator, viewpager, webview);
    }
    // id still holds the lookup that failed, e.g. R.id.viewpager when the pager is absent, so the
    // message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
