/*
 * Names the three onboarding screens the activity can open with.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

enum class HealthConnectOnboardingScreen {
    WELCOME,
    SUCCESSFULLY,
    FAILED,
}
