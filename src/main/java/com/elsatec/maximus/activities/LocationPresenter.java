/*
 * Asks for one high-accuracy location through RxLocation and reports it to a
 * LocationUpdateListener in two steps: the raw fix first, then the geocoded address.
 * startLocationRefresh checks the settings and only then requests the fix. Every subscription goes
 * into one CompositeDisposable that detachView clears. Callbacks run on the main thread and are
 * skipped while no listener is attached.
 */
package com.elsatec.maximus.activities;

import com.elsatec.maximus.models.LocationUpdateListener;
import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Gets one location fix through RxLocation after checking the location settings, and hands the
 * fix and then its address to the attached listener.
 */
public class LocationPresenter {

    private final RxLocation rxLocation;
    private final LocationRequest locationRequest;
    private final CompositeDisposable disposable = new CompositeDisposable();
    private LocationUpdateListener view;

    public LocationPresenter(RxLocation rxLocation) {
        this.rxLocation = rxLocation;
        // One update, with a 5000 ms interval. The same request also drives the settings check, so
        // the settings asked for match the fix requested.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(5000);
    }

    public void attachView(LocationUpdateListener view) {
        this.view = view;
    }

    /**
     * Stops the refresh that runs. The listener stays for the next refresh.
     */
    public void detachView() {
        // clear disposes the running subscriptions but leaves the container usable, so a later
        // startLocationRefresh still works, which would not be so after dispose.
        disposable.clear();
    }

    /**
     * Settings not met, or no location service to ask, ends in onLocationSettingsUnsuccessful.
     */
    public void startLocationRefresh() {
        // checkAndHandleResolution emits whether the request's settings are met, after RxLocation
        // has had the chance to resolve them. Only true leads to the fix request.
        disposable.add(rxLocation.settings().checkAndHandleResolution(locationRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(satisfied -> {
                    if (satisfied) {
                        requestFix();
                    } else {
                        settingsUnsuccessful();
                    }
                }, error -> settingsUnsuccessful()));
    }

    private void requestFix() {
        // take(1) ends the stream after the first fix, so the subscription completes on its own.
        disposable.add(rxLocation.location().updates(locationRequest).take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(location -> {
                    // The fix is reported before geocoding starts, so the listener gets a location
                    // even when no address is found.
                    if (view != null) {
                        view.onLocationUpdate(location);
                    }
                })
                .flatMapMaybe(location -> rxLocation.geocoding().fromLocation(location))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> {
                    // Runs on the main thread through the second observeOn, since the geocoding
                    // result may arrive on another thread. An empty geocoding result ends the
                    // stream with no address callback, and an error from either the fix or the
                    // geocoder ends in onLocationSettingsUnsuccessful.
                    if (view != null) {
                        view.onAddressUpdate(address);
                    }
                }, error -> settingsUnsuccessful()));
    }

    private void settingsUnsuccessful() {
        if (view != null) {
            view.onLocationSettingsUnsuccessful();
        }
    }
}
