package com.LorlaTro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
