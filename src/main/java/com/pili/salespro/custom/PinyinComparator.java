/*
 * Orders Mail entries by their pinyin string and always puts entries whose pinyin is "#" last.
 */
package com.pili.salespro.custom;

import com.pili.salespro.bean.Mail;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Mail> {

    @Override
    public int compare(Mail lhs, Mail rhs) {
        // Both "#" compare equal; if only one side is "#", that side sorts after, so comparing "#"
        // with "b" returns 1. Otherwise plain String order applies, so "a" comes before "b".
        if (rhs.getPinyin().equals("#") && lhs.getPinyin().equals("#"))
            return 0;
        else if (rhs.getPinyin().equals("#"))
            return -1;
        else if (lhs.getPinyin().equals("#"))
            return 1;
        else {
            return lhs.getPinyin().compareTo(rhs.getPinyin());
        }
    }

}
