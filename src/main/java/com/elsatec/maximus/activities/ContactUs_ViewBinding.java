/*
 * Binds the contact screen's toolbar, title and four buttons to the ContactUs activity and sends
 * each button tap to a handler on it. The constructor stores the toolbar, title and two of the
 * buttons in fields and attaches a debounced click listener to all four buttons. unbind() nulls
 * the four stored fields and removes the four listeners, and it throws if called twice.
 */
package com.elsatec.maximus.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elsatec.maximus.R;

public class ContactUs_ViewBinding implements Unbinder {
  private ContactUs target;

  private View view2131492954;

  private View view2131492953;

  private View view2131492956;

  private View view2131492958;

  @UiThread
  public ContactUs_ViewBinding(ContactUs target) {
    // Uses the window's decor view as the search root, so setContentView must have run before this
    // binding is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactUs_ViewBinding(final ContactUs target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.Toolbar_Top, "field 'toolbar'", Toolbar.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    // The one view serves both as the btnEmail field and as the trigger for setBtnEmail(); a
    // missing id or a view that is not a Button throws IllegalStateException naming both.
    view = Utils.findRequiredView(source, R.id.btn_email_us, "field 'btnEmail' and method 'setBtnEmail'");
    target.btnEmail = Utils.castView(view, R.id.btn_email_us, "field 'btnEmail'", Button.class);
    view2131492954 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call_us, "field 'btnCall' and method 'setBtnCall'");
    target.btnCall = Utils.castView(view, R.id.btn_call_us, "field 'btnCall'", Button.class);
    view2131492953 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnCall();
      }
    });
    // The message and WhatsApp buttons are bound only to handlers, so they have no target field
    // and unbind() only clears their listeners.
    view = Utils.findRequiredView(source, R.id.btn_messege_us, "method 'setBtnMessageUs'");
    view2131492956 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnMessageUs();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_whatsapp_us, "method 'setBtnWhatsappUs'");
    view2131492958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnWhatsappUs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactUs target = this.target;
    // Clearing target before anything else makes any later unbind() call throw, because the check
    // above then sees null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbar_title = null;
    target.btnEmail = null;
    target.btnCall = null;

    // Each listener refers to the activity through the captured target, so removing it releases
    // the activity from the views.
    view2131492954.setOnClickListener(null);
    view2131492954 = null;
    view2131492953.setOnClickListener(null);
    view2131492953 = null;
    view2131492956.setOnClickListener(null);
    view2131492956 = null;
    view2131492958.setOnClickListener(null);
    view2131492958 = null;
  }
}
