/*
 * Binds the main screen's controls to fields on the Main activity and maps taps and long presses
 * on them to its car-command handlers. The constructor resolves each view by id, stores most of
 * them on the target, and attaches debounced click listeners. The start and secure buttons also
 * get long-click listeners, so one view can trigger two handlers. unbind() must then run once: it
 * nulls all twenty fields and detaches every click and long-click listener, clearing both
 * listeners on those two buttons.
 */
package com.elsatec.maximus.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsatec.maximus.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class Main_ViewBinding implements Unbinder {
  private Main target;

  /**
   * Twelve views with listeners are kept here; unbind() needs them to detach those listeners, and
   * the start and secure buttons carry two listeners each.
   */
  private View view2131492971;

  private View view2131492931;

  private View view2131492930;

  private View view2131492927;

  private View view2131492926;

  private View view2131492925;

  private View view2131492928;

  private View view2131492929;

  private View view2131492939;

  private View view2131492972;

  private View view2131492935;

  private View view2131492979;

  @UiThread
  public Main_ViewBinding(Main target) {
    // Requires the activity's content view to be set, since every lookup below searches the decor
    // view and throws if an id is missing.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Main_ViewBinding(final Main target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    // The toolbar title text is itself clickable and calls setToolbar_title(); it is stored in a
    // field and also given the listener.
    view = Utils.findRequiredView(source, R.id.main_toolbar_title, "field 'toolbar_title' and method 'setToolbar_title'");
    target.toolbar_title = Utils.castView(view, R.id.main_toolbar_title, "field 'toolbar_title'", TextView.class);
    view2131492971 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToolbar_title();
      }
    });
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.animationFlipper, "field 'viewFlipper'", ViewFlipper.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.tv_connectionStatus, "field 'status'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_Lock, "field 'btnLock' and method 'LockCar'");
    target.btnLock = Utils.castView(view, R.id.btn_Lock, "field 'btnLock'", Button.class);
    view2131492931 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.LockCar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_Unlock, "field 'btnUnlock' and method 'UnlockCar'");
    target.btnUnlock = Utils.castView(view, R.id.btn_Unlock, "field 'btnUnlock'", Button.class);
    view2131492930 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.UnlockCar();
      }
    });
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_Status, "field 'tv_status'", TextView.class);
    // btnStart gets two handlers: a tap calls AccPower() and a long press calls StartCar(). These
    // are independent listeners on the same view.
    view = Utils.findRequiredView(source, R.id.btn_Start, "field 'btnStart', method 'AccPower', and method 'StartCar'");
    target.btnStart = Utils.castView(view, R.id.btn_Start, "field 'btnStart'", Button.class);
    view2131492927 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.AccPower();
      }
    });
    // The value StartCar() returns decides what happens on release. If it returns true, Android
    // treats the long press as consumed and the tap handler AccPower() does not also run. If it
    // returns false, lifting the finger still delivers a click. This listener is not debounced.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.StartCar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_Secure, "field 'btnSecurity', method 'SecureCar', and method 'BothSecurityOnOff'");
    target.btnSecurity = Utils.castView(view, R.id.btn_Secure, "field 'btnSecurity'", Button.class);
    view2131492926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SecureCar();
      }
    });
    // BothSecurityOnOff receives the pressed view, so it can act on or inspect btnSecurity
    // directly; its boolean return consumes or passes on the following click as for the start
    // button.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.BothSecurityOnOff(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnProxLockUnlock, "field 'btnProxLU' and method 'ProximityLU'");
    target.btnProxLU = Utils.castView(view, R.id.btnProxLockUnlock, "field 'btnProxLU'", Button.class);
    view2131492925 = view;
    // ProximityLU and ProximitySS are handed the tapped view as their argument, unlike the other
    // handlers here, which take none.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ProximityLU(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnProxStartStop, "field 'btnProxSS' and method 'ProximitySS'");
    target.btnProxSS = Utils.castView(view, R.id.btnProxStartStop, "field 'btnProxSS'", Button.class);
    view2131492928 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ProximitySS(p0);
      }
    });
    target.layoutProxSS = Utils.findRequiredViewAsType(source, R.id.layout_prox_ss, "field 'layoutProxSS'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_ParkLoc, "field 'btnParkLoc' and method 'CarParkLoc'");
    target.btnParkLoc = Utils.castView(view, R.id.btn_ParkLoc, "field 'btnParkLoc'", Button.class);
    view2131492929 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CarParkLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_Trunk, "field 'btnTrunk' and method 'TrunkPress'");
    target.btnTrunk = Utils.castView(view, R.id.btn_Trunk, "field 'btnTrunk'", Button.class);
    view2131492939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.TrunkPress();
      }
    });
    // This button calls tryToConnectAgain(). Because click debouncing is shared across views, a
    // tap here right after any other tap can be dropped until the main thread's re-enable has run.
    view = Utils.findRequiredView(source, R.id.tryConnectionAgain, "field 'tryAgain' and method 'tryToConnectAgain'");
    target.tryAgain = Utils.castView(view, R.id.tryConnectionAgain, "field 'tryAgain'", Button.class);
    view2131492972 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tryToConnectAgain();
      }
    });
    // The field name Signals starts with a capital letter and is used as it stands. Its lookup
    // throws if R.id.Signals is missing or is not an ImageView.
    target.Signals = Utils.findRequiredViewAsType(source, R.id.Signals, "field 'Signals'", ImageView.class);
    target.statusProgressBar = Utils.findRequiredViewAsType(source, R.id.status_progressBar, "field 'statusProgressBar'", SmoothProgressBar.class);
    target.tvProxAutoStart = Utils.findRequiredViewAsType(source, R.id.tv_prox_auto_start, "field 'tvProxAutoStart'", TextView.class);
    target.tvAutoSecurity = Utils.findRequiredViewAsType(source, R.id.tv_auto_security, "field 'tvAutoSecurity'", TextView.class);
    target.layoutAutoSecurity = Utils.findRequiredViewAsType(source, R.id.layout_home_security, "field 'layoutAutoSecurity'", LinearLayout.class);
    // The notification and scan icons are bound only to handlers; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.img_notify, "method 'notificationClick'");
    view2131492935 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_scan, "method 'scanClick'");
    view2131492979 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Main target = this.target;
    // A second unbind() throws here, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any code in Main that touches these views must handle null.
    target.toolbar = null;
    target.toolbar_title = null;
    target.viewFlipper = null;
    target.status = null;
    target.btnLock = null;
    target.btnUnlock = null;
    target.tv_status = null;
    target.btnStart = null;
    target.btnSecurity = null;
    target.btnProxLU = null;
    target.btnProxSS = null;
    target.layoutProxSS = null;
    target.btnParkLoc = null;
    target.btnTrunk = null;
    target.tryAgain = null;
    target.Signals = null;
    target.statusProgressBar = null;
    target.tvProxAutoStart = null;
    target.tvAutoSecurity = null;
    target.layoutAutoSecurity = null;

    view2131492971.setOnClickListener(null);
    view2131492971 = null;
    view2131492931.setOnClickListener(null);
    view2131492931 = null;
    view2131492930.setOnClickListener(null);
    view2131492930 = null;
    // Views with both tap and long-press handlers need both listeners removed; clearing only the
    // click listener would leave the activity reachable through the long-click listener.
    view2131492927.setOnClickListener(null);
    view2131492927.setOnLongClickListener(null);
    view2131492927 = null;
    view2131492926.setOnClickListener(null);
    view2131492926.setOnLongClickListener(null);
    view2131492926 = null;
    view2131492925.setOnClickListener(null);
    view2131492925 = null;
    view2131492928.setOnClickListener(null);
    view2131492928 = null;
    view2131492929.setOnClickListener(null);
    view2131492929 = null;
    view2131492939.setOnClickListener(null);
    view2131492939 = null;
    view2131492972.setOnClickListener(null);
    view2131492972 = null;
    view2131492935.setOnClickListener(null);
    view2131492935 = null;
    view2131492979.setOnClickListener(null);
    view2131492979 = null;
  }
}
