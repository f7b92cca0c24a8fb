package com.zaaach.citypicker.adapter;

import com.zaaach.citypicker.model.City;

/**
 * Stand-in for CityPicker's OnPickListener, written from this app's callers.
 */
public interface OnPickListener {
    void onPick(int position, City data);

    void onLocate();

    void onCancel();
}
