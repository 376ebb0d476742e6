package org.eldano.sugepan.pyramidanimalgirls;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
