/*
 * Holds the picker's settings, which can only be filled through the Builder because the
 * constructor is private. The fields are package-private, so the selector screen reads them
 * directly. Defaults are multi-select with up to nine images, and files under /temp/pictures
 * relative to external storage.
 */
package com.yancy.imageselector;

public class ImageConfig {
    ImageLoader imageLoader;
    int steepToolBarColor;
    int titleBgColor;
    int titleSubmitTextColor;
    int titleTextColor;
    boolean mutiSelect = true;
    /**
     * Caps selections in multi-select mode; it is also shown as the denominator on the done
     * button.
     */
    int maxSize = 9;
    boolean showCamera;
    boolean crop;
    /**
     * Used only when crop is true: aspectX:aspectY is the crop shape, and outputX by outputY is
     * the final pixel size. All four must be nonzero, since the crop divides by them.
     */
    int aspectX, aspectY, outputX, outputY;
    String filePath = "/temp/pictures";

    private ImageConfig() {
    }

    public static class Builder {
        /**
         * One instance is made per builder and build returns that same object, so builder calls
         * made after build still change it.
         */
        private ImageConfig config = new ImageConfig();

        public Builder(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
        }

        public Builder steepToolBarColor(int color) {
            config.steepToolBarColor = color;
            return this;
        }

        public Builder titleBgColor(int color) {
            config.titleBgColor = color;
            return this;
        }

        public Builder titleSubmitTextColor(int color) {
            config.titleSubmitTextColor = color;
            return this;
        }

        public Builder titleTextColor(int color) {
            config.titleTextColor = color;
            return this;
        }

        /**
         * Sets only the limit; it does not turn multi-select back on after singleSelect.
         */
        public Builder mutiSelectMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder singleSelect() {
            config.mutiSelect = false;
            return this;
        }

        public Builder showCamera() {
            config.showCamera = true;
            return this;
        }

        /**
         * Cropping applies only in single-select mode, where a picked image goes to the crop
         * dialog instead of being returned.
         */
        public Builder crop(int aspectX, int aspectY, int outputX, int outputY) {
            config.crop = true;
            config.aspectX = aspectX;
            config.aspectY = aspectY;
            config.outputX = outputX;
            config.outputY = outputY;
            return this;
        }

        public Builder filePath(String filePath) {
            config.filePath = filePath;
            return this;
        }

        public ImageConfig build() {
            return config;
        }
    }
}
