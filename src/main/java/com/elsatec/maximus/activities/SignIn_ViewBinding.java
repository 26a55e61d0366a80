/*
 * Connects the SignIn screen's layout views to its fields and sends clicks on the sign-in button
 * and on the sign-up and forgot-password texts to the matching SignIn methods. The one-argument
 * constructor searches from the window's decor view. The two-argument constructor looks up each
 * view by id and keeps every clickable view in its own field, so that unbind can later detach its
 * listener. unbind clears the target first, so it can succeed only once; a second call throws.
 */
package com.elsatec.maximus.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsatec.maximus.R;

public class SignIn_ViewBinding implements Unbinder {
  private SignIn target;

  private View view2131361933;

  private View view2131362280;

  private View view2131362278;

  @UiThread
  public SignIn_ViewBinding(SignIn target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignIn_ViewBinding(final SignIn target, View source) {
    this.target = target;

    View view;
    // The email field is looked up as optional, so a layout without this id leaves et_email null
    // instead of failing the binding. The other lookups are required.
    target.et_email = Utils.findOptionalViewAsType(source, R.id.et_sin_email, "field 'et_email'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_sin_password, "field 'et_password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_signin, "field 'btn_signin' and method 'setBtn_signin'");
    target.btn_signin = Utils.castView(view, R.id.btn_signin, "field 'btn_signin'", Button.class);
    view2131361933 = view;
    // DebouncingOnClickListener forwards the click to doClick. The sign-in handler receives the
    // clicked view, while the two text handlers take no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtn_signin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_to_signup, "field 'tv_signUp' and method 'setTv_signUp'");
    target.tv_signUp = Utils.castView(view, R.id.tv_go_to_signup, "field 'tv_signUp'", TextView.class);
    view2131362280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTv_signUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_foreget_pass, "field 'tvForgetPassword' and method 'setTvForgetPassword'");
    target.tvForgetPassword = Utils.castView(view, R.id.tv_foreget_pass, "field 'tvForgetPassword'", TextView.class);
    view2131362278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTvForgetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignIn target = this.target;
    // Clearing target before anything else marks this binding as spent, so a repeated unbind fails
    // right here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_email = null;
    target.et_password = null;
    target.btn_signin = null;
    target.tv_signUp = null;
    target.tvForgetPassword = null;

    // Each stored view loses its listener, so the anonymous handlers stop holding a reference to
    // the activity.
    view2131361933.setOnClickListener(null);
    view2131361933 = null;
    view2131362280.setOnClickListener(null);
    view2131362280 = null;
    view2131362278.setOnClickListener(null);
    view2131362278 = null;
  }
}
