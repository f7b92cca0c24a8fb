/*
 * A subclass that adds only a listener interface extending the base one; open and
 * setComplateListener are inherited unchanged.
 */
package com.yancy.imageselector;

public class ImageSelector2 extends ImageSelector {

    public interface OnClickListener extends ImageSelector.OnClickListener {
    }
}
