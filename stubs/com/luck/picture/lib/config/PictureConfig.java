// Stand-in for the picture selector library's constants (not the real library).
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 2;
}
