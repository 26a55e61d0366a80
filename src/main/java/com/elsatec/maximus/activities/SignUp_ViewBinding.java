/*
 * Connects the registration screen's email field, password field, sign-up button and sign-in link
 * to SignUp's fields. It also sends clicks on the button, the sign-in link and the terms text to
 * SignUp's handlers. Each clickable view is kept in its own field so unbind can remove its
 * listener. unbind clears the target before anything else, so a second call throws
 * IllegalStateException.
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

public class SignUp_ViewBinding implements Unbinder {
  private SignUp target;

  private View view2131361934;

  private View view2131362279;

  private View view2131362285;

  @UiThread
  public SignUp_ViewBinding(SignUp target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUp_ViewBinding(final SignUp target, View source) {
    this.target = target;

    View view;
    // Optional lookup: if the layout lacks this id, et_email stays null instead of the binding
    // failing.
    target.et_email = Utils.findOptionalViewAsType(source, R.id.et_sup_email, "field 'et_email'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_sup_password, "field 'et_password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_signup, "field 'btn_signup' and method 'setBtn_signup'");
    target.btn_signup = Utils.castView(view, R.id.btn_signup, "field 'btn_signup'", Button.class);
    view2131361934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtn_signup(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_to_signin, "field 'tv_signin' and method 'setTv_signIn'");
    target.tv_signin = Utils.castView(view, R.id.tv_go_to_signin, "field 'tv_signin'", TextView.class);
    view2131362279 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setTv_signIn();
      }
    });
    // The terms text is looked up only to attach a click handler. No field holds it, so unbind has
    // no activity field to clear for it.
    view = Utils.findRequiredView(source, R.id.tv_term_and_conditions, "method 'setAggrementClick'");
    view2131362285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setAggrementClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUp target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_email = null;
    target.et_password = null;
    target.btn_signup = null;
    target.tv_signin = null;

    // Each stored view loses its listener, so the handlers no longer reach the activity after it
    // is cleared.
    view2131361934.setOnClickListener(null);
    view2131361934 = null;
    view2131362279.setOnClickListener(null);
    view2131362279 = null;
    view2131362285.setOnClickListener(null);
    view2131362285 = null;
  }
}
