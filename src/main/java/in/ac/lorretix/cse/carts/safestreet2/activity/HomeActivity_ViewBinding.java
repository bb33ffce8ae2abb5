/*
 * Copies the toolbar, pager and tab views of a HomeActivity layout into the activity's fields when
 * constructed, and fails through Utils.findRequiredViewAsType if an id is missing or has another
 * type. unbind() nulls those fields and drops the target, so it may be called only once.
 */
package in.ac.lorretix.cse.carts.safestreet2.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.ac.lorretix.cse.carts.safestreet2.R;

/**
 * Binds the toolbar, pager and tabs of a HomeActivity into its fields; unbind() clears them.
 */
public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here because the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.toolbar = null;
    target.mViewPager = null;
    target.tabLayout = null;

    this.target = null;
  }
}
