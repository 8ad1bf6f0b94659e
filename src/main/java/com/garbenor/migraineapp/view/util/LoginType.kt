package com.garbenor.migraineapp.view.util

/**
 * How a user signs in or signs up.
 */
enum class LoginType {
    EMAIL,
    FACEBOOK,
    GOOGLE
}
