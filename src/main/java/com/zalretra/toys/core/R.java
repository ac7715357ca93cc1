package com.zalretra.toys.core;

public final class R {
    private R() {}
}
