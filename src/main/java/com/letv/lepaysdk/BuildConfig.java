package com.letv.lepaysdk;

/**
 * BuildConfig配置文件
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
