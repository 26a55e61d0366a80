/*
 * Connects the second registration screen's name, number, country-picker and continue-button views
 * to the fields of SignUpWithUserDetails, and sends continue clicks to setBtnContinue. All four
 * lookups are required, so a layout missing any of these ids fails during binding. The button is
 * kept in its own field so that unbind can detach its listener. unbind clears the target first, so
 * calling it twice throws.
 */
package com.elsatec.maximus.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hbb20.CountryCodePicker;
import com.elsatec.maximus.R;

public class SignUpWithUserDetails_ViewBinding implements Unbinder {
  private SignUpWithUserDetails target;

  private View view2131361922;

  @UiThread
  public SignUpWithUserDetails_ViewBinding(SignUpWithUserDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpWithUserDetails_ViewBinding(final SignUpWithUserDetails target, View source) {
    this.target = target;

    View view;
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_continue, "field 'btnContinue' and method 'setBtnContinue'");
    target.btnContinue = Utils.castView(view, R.id.btn_continue, "field 'btnContinue'", Button.class);
    view2131361922 = view;
    // The debounced listener passes the clicked view on. The activity uses it to hide the keyboard
    // and to anchor alerts.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnContinue(p0);
      }
    });
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.code_picker, "field 'countryCodePicker'", CountryCodePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpWithUserDetails target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUserName = null;
    target.etNumber = null;
    target.btnContinue = null;
    target.countryCodePicker = null;

    // Removing the listener drops the anonymous handler's reference to the activity.
    view2131361922.setOnClickListener(null);
    view2131361922 = null;
  }
}
