/*
 * Same as SignFragment1 in layout, five-column grid and setData. Only the type differs.
 */
package com.pili.salespro.fragment.sign;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Second page of the check-in days (day 6 on), laid out like the first.
 */
public class SignFragment2 extends SignFragment1 {

    public SignFragment2(@NonNull Context context) {
        super(context);
    }
}
