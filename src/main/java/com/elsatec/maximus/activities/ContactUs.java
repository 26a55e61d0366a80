/*
 * Contact screen whose four buttons each launch another app's intent, using a contact value from
 * string resources; the toolbar's navigation icon closes it. Email goes through a chooser with the
 * app name as subject. The call button opens the dialer with the number filled in, the message
 * button opens an SMS composer, and WhatsApp is reached through a wa.me web link.
 */
package com.elsatec.maximus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;

/**
 * Opens mail, the dialer, SMS or WhatsApp with the vendor's contact.
 */
public class ContactUs extends AppCompatActivity {

    @BindView(R.id.Toolbar_Top)
    Toolbar toolbar;
    @BindView(R.id.toolbar_title)
    TextView toolbar_title;
    @BindView(R.id.btn_email_us)
    Button btnEmail;
    @BindView(R.id.btn_call_us)
    Button btnCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Binding must follow setContentView, since the views it looks up exist only after
        // inflation, and must come before any use of toolbar and toolbar_title.
        ButterKnife.bind(this);
        CCXApplication.setStatusNavigationBar(this);
        toolbar_title.setText("Contact Us");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @OnClick(R.id.btn_email_us)
    void setBtnEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle mail, and the
        // chooser lets the user pick one each time.
        startActivity(Intent.createChooser(intent, "Email us"));
    }

    @OnClick(R.id.btn_call_us)
    void setBtnCall() {
        // ACTION_DIAL only fills in the number, so no call is placed and no call permission is
        // needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.contact_phone))));
    }

    @OnClick(R.id.btn_messege_us)
    void setBtnMessageUs() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + getString(R.string.contact_sms))));
    }

    @OnClick(R.id.btn_whatsapp_us)
    void setBtnWhatsappUs() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + getString(R.string.contact_whatsapp))));
    }
}
