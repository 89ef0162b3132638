package net.zenmelor.core;

public final class R {
    private R() {}
}
