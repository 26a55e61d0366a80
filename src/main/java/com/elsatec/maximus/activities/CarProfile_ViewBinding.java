/*
 * Binds the car profile screen's views to fields on the CarProfile activity and routes taps on
 * seven of those views to its handler methods. The constructor looks up each view by id in the
 * source view, casts it to the field's declared type and stores it on the target. Where a view
 * also has a handler, it attaches a debounced click listener that calls the target's method.
 * unbind() reverses this: it nulls every stored field and detaches every listener, so the views no
 * longer reach the activity.
 */
package com.elsatec.maximus.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.maximus.R;

public class CarProfile_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind(); unbind() reads a null here to detect a
   * second call.
   */
  private CarProfile target;

  /**
   * Each of these view fields keeps a view that received a click listener, so unbind() can detach
   * that listener later.
   */
  private View view2131492962;

  private View view2131492983;

  private View view2131492947;

  private View view2131492975;

  private View view2131492968;

  private View view2131492988;

  private View view2131492950;

  @UiThread
  public CarProfile_ViewBinding(CarProfile target) {
    // Searches the activity's decor view, so the content view must already be set; otherwise the
    // first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CarProfile_ViewBinding(final CarProfile target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is absent from source or the
    // view has a different type. The quoted description names the field in that message, so any
    // layout change must keep these ids and widget types.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.carProfileToolbar, "field 'toolbar'", Toolbar.class);
    target.carName = Utils.findRequiredViewAsType(source, R.id.carProfileName, "field 'carName'", TextView.class);
    target.bluetoothImage = Utils.findRequiredViewAsType(source, R.id.p_iv_1, "field 'bluetoothImage'", ImageView.class);
    target.tv_connectionStatus = Utils.findRequiredViewAsType(source, R.id.p_tv_1, "field 'tv_connectionStatus'", TextView.class);
    target.share_iv = Utils.findRequiredViewAsType(source, R.id.p_iv_2, "field 'share_iv'", ImageView.class);
    target.tv_share = Utils.findRequiredViewAsType(source, R.id.p_tv_2, "field 'tv_share'", TextView.class);
    target.location_iv = Utils.findRequiredViewAsType(source, R.id.p_iv_3, "field 'location_iv'", ImageView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.p_tv_3, "field 'tv_location'", TextView.class);
    // Lookup and cast are done as separate steps here because the same view is both stored in a
    // field and given a listener; the description names both so a failure message points at each.
    view = Utils.findRequiredView(source, R.id.layout_connection_status, "field 'connectionStatusLayout' and method 'connectCarClick'");
    target.connectionStatusLayout = Utils.castView(view, R.id.layout_connection_status, "field 'connectionStatusLayout'", LinearLayout.class);
    view2131492962 = view;
    // The anonymous listener captures the final target. DebouncingOnClickListener drops any
    // further click, on any view, until a re-enable posted to the main thread has run, so a quick
    // double tap calls connectCarClick() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectCarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_carShare, "field 'carShareLayout' and method 'shareCarClick'");
    target.carShareLayout = Utils.castView(view, R.id.layout_carShare, "field 'carShareLayout'", LinearLayout.class);
    view2131492983 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareCarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_carLocation, "field 'carLocationLayout' and method 'carLocationClick'");
    target.carLocationLayout = Utils.castView(view, R.id.layout_carLocation, "field 'carLocationLayout'", LinearLayout.class);
    view2131492975 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.carLocationClick();
      }
    });
    target.mainOperatinLayout = Utils.findRequiredViewAsType(source, R.id.mainOperation, "field 'mainOperatinLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.changeCarName, "field 'changeCarName' and method 'changeNameClick'");
    target.changeCarName = Utils.castView(view, R.id.changeCarName, "field 'changeCarName'", LinearLayout.class);
    view2131492968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeNameClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.carSettings, "field 'carSettings' and method 'carSettingsClick'");
    target.carSettings = Utils.castView(view, R.id.carSettings, "field 'carSettings'", LinearLayout.class);
    view2131492988 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.carSettingsClick();
      }
    });
    target.tv_carSettings = Utils.findRequiredViewAsType(source, R.id.tv_carSettings, "field 'tv_carSettings'", TextView.class);
    // The lookup uses R.id.iv_carSttings, whose spelling differs from the field name; the layout
    // must declare exactly this id or the bind throws.
    target.iv_carSettings = Utils.findRequiredViewAsType(source, R.id.iv_carSttings, "field 'iv_carSettings'", ImageView.class);
    target.tv_changeCarName = Utils.findRequiredViewAsType(source, R.id.tv_changeCarName, "field 'tv_changeCarName'", TextView.class);
    target.iv_changeCarName = Utils.findRequiredViewAsType(source, R.id.iv_changeCarName, "field 'iv_changeCarName'", ImageView.class);
    target.operationalMode = Utils.findRequiredViewAsType(source, R.id.operationalMode, "field 'operationalMode'", LinearLayout.class);
    target.layoutEngineDeactivate = Utils.findRequiredViewAsType(source, R.id.layout_engineDeactivate, "field 'layoutEngineDeactivate'", LinearLayout.class);
    target.switchEngineDeactivate = Utils.findRequiredViewAsType(source, R.id.switch_engineDeactivate, "field 'switchEngineDeactivate'", SwitchButton.class);
    // Bound only to a method, so the target has no field for this view and unbind() has nothing to
    // null for it; only its listener is cleared.
    view = Utils.findRequiredView(source, R.id.layoutUserProfile, "method 'setUserProfileClick'");
    view2131492947 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setUserProfileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_about_us, "method 'setAboutUs'");
    view2131492950 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAboutUs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarProfile target = this.target;
    // After a first unbind() the target is null, so a second call fails here instead of touching
    // views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views; code in CarProfile that
    // runs after unbind() will find null here.
    target.toolbar = null;
    target.carName = null;
    target.bluetoothImage = null;
    target.tv_connectionStatus = null;
    target.share_iv = null;
    target.tv_share = null;
    target.location_iv = null;
    target.tv_location = null;
    target.connectionStatusLayout = null;
    target.carShareLayout = null;
    target.carLocationLayout = null;
    target.mainOperatinLayout = null;
    target.changeCarName = null;
    target.carSettings = null;
    target.tv_carSettings = null;
    target.iv_carSettings = null;
    target.tv_changeCarName = null;
    target.iv_changeCarName = null;
    target.operationalMode = null;
    target.layoutEngineDeactivate = null;
    target.switchEngineDeactivate = null;

    // Listeners are removed because each one holds the activity through the captured target; the
    // stored views are then dropped too.
    view2131492962.setOnClickListener(null);
    view2131492962 = null;
    view2131492983.setOnClickListener(null);
    view2131492983 = null;
    view2131492975.setOnClickListener(null);
    view2131492975 = null;
    view2131492968.setOnClickListener(null);
    view2131492968 = null;
    view2131492988.setOnClickListener(null);
    view2131492988 = null;
    view2131492947.setOnClickListener(null);
    view2131492947 = null;
    view2131492950.setOnClickListener(null);
    view2131492950 = null;
  }
}
