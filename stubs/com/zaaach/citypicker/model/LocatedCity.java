package com.zaaach.citypicker.model;

/**
 * Stand-in for CityPicker's LocatedCity, written from this app's callers: the city found by
 * locating.
 */
public class LocatedCity extends City {

    public LocatedCity(String name, String province, String code) {
        super(name, province, code);
    }
}
