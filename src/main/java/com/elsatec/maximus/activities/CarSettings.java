package com.elsatec.maximus.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elsatec.maximus.R;
import com.elsatec.maximus.application.CCXApplication;
import com.elsatec.maximus.fragments.CarSettingsHome;

/**
 * Hosts the car settings screens. CarSettingsHome comes first and puts Proximity, Security and
 * KeysManagement on the back stack.
 */
public class CarSettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_settings);
        CCXApplication.setStatusNavigationBar(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new CarSettingsHome(), "home")
                    .commit();
        }
    }
}
