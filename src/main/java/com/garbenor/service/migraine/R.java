package com.garbenor.service.migraine;

public final class R {

    private R() {

    }
}
