package com.zaaach.citypicker.model;

/**
 * Stand-in for CityPicker's City, written from this app's callers: a city's name and code
 * (the province is taken but not kept).
 */
public class City {
    /**
     * CityPicker's City also keeps province and pinyin.
     */
    private final String name;
    private final String code;

    public City(String name, String province, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
