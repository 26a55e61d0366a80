/*
 * Turns a list of MultiCarModel into list rows, inflating multi_car_item only when no recycled row
 * is offered. Each row's position doubles as its item id. The constructor keeps the given list
 * itself, so later changes to it show once the owner notifies the adapter.
 */
package com.elsatec.maximus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elsatec.maximus.R;
import com.elsatec.maximus.models.MultiCarModel;

import java.util.List;

/**
 * Rows of SelectCar's "My Cars" and "New Cars" lists: name, signal and whether it is paired.
 */
public class MultiCarAdapter extends BaseAdapter {

    private List<MultiCarModel> cars;
    private Context context;

    public MultiCarAdapter(List<MultiCarModel> cars, Context context) {
        this.cars = cars;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cars.size();
    }

    @Override
    public MultiCarModel getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.multi_car_item, parent, false);
        }
        // All three texts are set on every call, so a recycled row never keeps another car's
        // values. A null name falls back to the address, and an RSSI of -60 shows as "-60 dBm".
        MultiCarModel car = cars.get(position);
        ((TextView) convertView.findViewById(R.id.tv_mc_name)).setText(car.getName() != null ? car.getName() : car.getAddress());
        ((TextView) convertView.findViewById(R.id.tv_mc_rssi)).setText(car.getRssi() + " dBm");
        ((TextView) convertView.findViewById(R.id.tv_mc_paired)).setText(car.isPaired() ? "Paired" : "Not paired");
        return convertView;
    }
}
