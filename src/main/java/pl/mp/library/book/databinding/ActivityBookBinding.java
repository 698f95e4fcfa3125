/*
 * Inflates the book screen layout and looks up its four required views once, so BookActivity can
 * reach them as fields. Both inflate overloads end in bind. bind checks the views in a fixed order
 * and throws on the first one that is absent.
 */
package pl.mp.library.book.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import pl.mp.library.book.R;

/**
 * Binds the activity_book layout. Its root must be a CoordinatorLayout and all four views are
 * required.
 */
public final class ActivityBookBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout because bind casts the root to it; a layout with another root type
   * fails there with ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  /**
   * BookActivity.show replaces fragments into this container by its ID, R.id.container.
   */
  @NonNull
  public final FragmentContainerView container;

  @NonNull
  public final Toolbar toolbar;

  private ActivityBookBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView bottomNavigation,
      @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull FragmentContainerView container,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.collapsingToolbar = collapsingToolbar;
    this.container = container;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBookBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout parameters are not applied here; BookActivity then
    // sets the root as its content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with false even when the caller asked to attach. That way it returns the
    // layout's own root, which bind can cast; with true it would return the parent instead.
    View root = inflater.inflate(R.layout.activity_book, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBookBinding bind(@NonNull View rootView) {
    // Holds the last ID looked up, so after a break it names the first missing view in the error.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = rootView.findViewById(id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.container;
      FragmentContainerView container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityBookBinding((CoordinatorLayout) rootView, bottomNavigation,
          collapsingToolbar, container, toolbar);
    }
    // getResourceName gives the ID in package:type/entry form, e.g. pl.mp.library.book:id/toolbar,
    // so the message names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
