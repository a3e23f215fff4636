package com.allenex.mainclient;

public final class BuildConfig {

    public static final boolean DEBUG = true;

}
