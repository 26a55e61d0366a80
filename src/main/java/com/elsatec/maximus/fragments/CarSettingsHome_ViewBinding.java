/*
 * Looks up the fragment's widgets by id in its inflated view, stores them in the fragment's
 * fields, and routes clicks on five of them to the fragment's handler methods. The constructor
 * does all of the binding in one pass. unbind reverses it by nulling every bound field and
 * detaching each click listener, using the view references it kept for that purpose. The binding
 * can be used once: after unbind has run, a second call throws.
 */
package com.elsatec.maximus.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.elsatec.maximus.R;
import com.xw.repo.BubbleSeekBar;

// CarSettingsHome_ViewBinding: generated view binding for fragments/CarSettingsHome.
public class CarSettingsHome_ViewBinding implements Unbinder {
  // Fragment whose fields are bound; cleared in unbind().
  private CarSettingsHome target;

  // Store the listener objects so they can be detached in unbind().
  private View keysManagementView;
  private View securityView;
  private View proximityView;
  private View btnCarTypeView;
  private View btnLockingModeView;

  /**
   * Must run on the UI thread with a fully inflated source view. A missing id makes the Butter
   * Knife lookup throw, and the description string passed with it names the field and method so
   * the error points at the broken binding.
   */
  @UiThread
  public CarSettingsHome_ViewBinding(final CarSettingsHome target, View source) {
    this.target = target;

    // Reused for each clickable widget so that one instance is cast into the fragment field, saved
    // for unbind, and given its listener.
    View view;
    // Bind settings entries and forward click events to fragment handlers.
    view = Utils.findRequiredView(source, R.id.keysManagement_item, "field 'keysManagement' and method 'keysManagementClick'");
    target.keysManagement = Utils.castView(view, R.id.keysManagement_item, "field 'keysManagement'", LinearLayout.class);
    keysManagementView = view;
    // Butter Knife's debouncing listener drops a click that arrives before an earlier one has been
    // handled on the main thread, so a quick double tap calls keysManagementClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.keysManagementClick();
      }
    });
    // Bind settings entries and forward click events to fragment handlers.
    view = Utils.findRequiredView(source, R.id.securiity_item, "field 'security' and method 'securityClick'");
    target.security = Utils.castView(view, R.id.securiity_item, "field 'security'", LinearLayout.class);
    securityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.securityClick();
      }
    });
    // Bind settings entries and forward click events to fragment handlers.
    view = Utils.findRequiredView(source, R.id.proximity_item, "field 'proximity' and method 'proximityClick'");
    target.proximity = Utils.castView(view, R.id.proximity_item, "field 'proximity'", LinearLayout.class);
    proximityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proximityClick();
      }
    });
    // Status icons for the proximity and security entries.
    target.iv_proximity = Utils.findRequiredViewAsType(source, R.id.proximity_iv, "field 'iv_proximity'", ImageView.class);
    target.iv_security = Utils.findRequiredViewAsType(source, R.id.security_iv, "field 'iv_security'", ImageView.class);
    // Bind toolbar views used by the settings flow.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.Toolbar_Top, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // From here the labels, layouts, seek bar, switch and car-type row are bound as fields only,
    // with no click listener.
    target.tv_proximity = Utils.findRequiredViewAsType(source, R.id.proximity_tv, "field 'tv_proximity'", TextView.class);
    target.tv_security = Utils.findRequiredViewAsType(source, R.id.security_tv, "field 'tv_security'", TextView.class);
    target.SelfStartLayout = Utils.findRequiredViewAsType(source, R.id.SelfStartLayout, "field 'SelfStartLayout'", LinearLayout.class);
    target.seekbarSelfTImer = Utils.findRequiredViewAsType(source, R.id.seekbar_self_stater_timer, "field 'seekbarSelfTImer'", BubbleSeekBar.class);
    target.carTypeLayout = Utils.findRequiredViewAsType(source, R.id.carType_item, "field 'carTypeLayout'", LinearLayout.class);
    // The car-type button is both a field and a click source, and it forwards to setBtn_carType.
    view = Utils.findRequiredView(source, R.id.btn_carType, "field 'btn_carType' and method 'setBtn_carType'");
    target.btn_carType = Utils.castView(view, R.id.btn_carType, "field 'btn_carType'", Button.class);
    btnCarTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtn_carType();
      }
    });
    target.deviceInfoLayout = Utils.findRequiredViewAsType(source, R.id.deviceInfo_item, "field 'deviceInfoLayout'", LinearLayout.class);
    target.switchTrunkBtn = Utils.findRequiredViewAsType(source, R.id.switchTrunk, "field 'switchTrunkBtn'", SwitchButton.class);
    target.layoutLockingMode = Utils.findRequiredViewAsType(source, R.id.layout_locking_mode, "field 'layoutLockingMode'", LinearLayout.class);
    // The locking-mode button follows the same pattern and forwards to setBtn_lockingMode.
    view = Utils.findRequiredView(source, R.id.btn_locking_mode, "field 'btn_lockingMode' and method 'setBtn_lockingMode'");
    target.btn_lockingMode = Utils.castView(view, R.id.btn_locking_mode, "field 'btn_lockingMode'", Button.class);
    btnLockingModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtn_lockingMode();
      }
    });
  }

  /**
   * Reads target and clears it before anything else, so the null check at the top catches any
   * later call.
   */
  @Override
  @CallSuper
  public void unbind() {
    CarSettingsHome target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Release every widget reference to avoid keeping a destroyed view hierarchy in memory.
    target.keysManagement = null;
    target.security = null;
    target.proximity = null;
    target.iv_proximity = null;
    target.iv_security = null;
    target.toolbar = null;
    target.toolbarTitle = null;
    target.tv_proximity = null;
    target.tv_security = null;
    target.SelfStartLayout = null;
    target.seekbarSelfTImer = null;
    target.carTypeLayout = null;
    target.btn_carType = null;
    target.deviceInfoLayout = null;
    target.switchTrunkBtn = null;
    target.layoutLockingMode = null;
    target.btn_lockingMode = null;

    // Listeners are removed through the kept view references because the fragment's own fields
    // were just nulled. Each reference is then dropped as well.
    keysManagementView.setOnClickListener(null);
    keysManagementView = null;
    securityView.setOnClickListener(null);
    securityView = null;
    proximityView.setOnClickListener(null);
    proximityView = null;
    btnCarTypeView.setOnClickListener(null);
    btnCarTypeView = null;
    btnLockingModeView.setOnClickListener(null);
    btnLockingModeView = null;
  }
}
