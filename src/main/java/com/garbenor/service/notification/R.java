package com.garbenor.service.notification;

public final class R {

    private R() {
    }
}
