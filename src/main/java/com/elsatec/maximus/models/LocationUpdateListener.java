/*
 * Callbacks for location results: settings failure, a new fix, or a resolved address.
 */
package com.elsatec.maximus.models;

import android.location.Address;
import android.location.Location;

public interface LocationUpdateListener {
    void onLocationSettingsUnsuccessful();
    void onLocationUpdate(Location location);
    void onAddressUpdate(Address address);
}
