/*
 * Binds SelectCar's layout views by id into its package-visible fields and connects its handlers.
 * Item clicks on the two lists pass the row position to makeConnectionWithMyCar and
 * makeConnectionWithNewCar, and a click on the rescan image calls scanClick. The three views that
 * carry listeners are kept in fields so unbind() can detach the listeners and drop every view
 * reference; unbind() may run only once.
 */
package com.elsatec.maximus.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsatec.maximus.R;

public class SelectCar_ViewBinding implements Unbinder {
  private SelectCar target;

  private View view2131362102;
  private View view2131362106;
  private View view2131362055;

  @UiThread
  public SelectCar_ViewBinding(SelectCar target) {
    // Uses the window's decor view as the root, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCar_ViewBinding(final SelectCar target, View source) {
    this.target = target;

    View view;
    target.layoutMyCars = Utils.findRequiredViewAsType(source, R.id.layoutMyCars, "field 'layoutMyCars'", LinearLayout.class);
    target.layoutNewCars = Utils.findRequiredViewAsType(source, R.id.layoutNew, "field 'layoutNewCars'", LinearLayout.class);
    // The description names the field and the method, so a missing or wrongly typed view fails
    // with a message that points at them.
    view = Utils.findRequiredView(source, R.id.myCarsList, "field 'myCarsListView' and method 'makeConnectionWithMyCar'");
    target.myCarsListView = Utils.castView(view, R.id.myCarsList, "field 'myCarsListView'", ListView.class);
    view2131362102 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.makeConnectionWithMyCar(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.newCarsList, "field 'newCarsListView' and method 'makeConnectionWithNewCar'");
    target.newCarsListView = Utils.castView(view, R.id.newCarsList, "field 'newCarsListView'", ListView.class);
    view2131362106 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.makeConnectionWithNewCar(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scanAgain, "field 'btn_scan' and method 'scanClick'");
    target.btn_scan = Utils.castView(view, R.id.iv_scanAgain, "field 'btn_scan'", ImageView.class);
    view2131362055 = view;
    // DebouncingOnClickListener drops a click that follows right after one it handled, so a rapid
    // double tap calls scanClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanClick();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.selectCarToolbar, "field 'toolbar'", Toolbar.class);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.selectCar_viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.selectCar_status, "field 'tv_status'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCar target = this.target;
    // target doubles as the bound flag: it is nulled below, so a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first; the listeners are then removed through the stored views, so the
    // lists and the button stop calling into the activity.
    target.layoutMyCars = null;
    target.layoutNewCars = null;
    target.myCarsListView = null;
    target.newCarsListView = null;
    target.btn_scan = null;
    target.toolbar = null;
    target.viewFlipper = null;
    target.tv_status = null;

    ((AdapterView<?>) view2131362102).setOnItemClickListener(null);
    view2131362102 = null;
    ((AdapterView<?>) view2131362106).setOnItemClickListener(null);
    view2131362106 = null;
    view2131362055.setOnClickListener(null);
    view2131362055 = null;
  }
}
