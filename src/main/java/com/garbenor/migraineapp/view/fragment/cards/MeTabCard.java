/*
 * Lists the cards that can appear on the Me tab, pairing each card's fragment class with the label
 * it is reported under in analytics. Each constant is built through the private constructor, and
 * getReturningUserCards picks a fixed subset in display order.
 */
package com.garbenor.migraineapp.view.fragment.cards;

import androidx.fragment.app.Fragment;

import com.garbenor.migraineapp.pressure.PressureForecastCard;

public enum MeTabCard {

    MIGRAINE_STATUS_CARD       (MigraineStatusCard.class      , "migraine-status-card"),
    PRESSURE_FORECAST_CARD     (PressureForecastCard.class      , "pressure-forecast-card"),
    WEATHER_CARD               (WeatherCard.class             , "weather-card"),
    MEDICATION_REMINDERS_CARD  (MedicationRemindersCard.class , "medication-reminders-card"),
    DOCTOR_APPOINTMENT_CARD    (DoctorAppointmentCard.class   , "doctor-appointment-card"),
    WELCOME_CARD               (WelcomeCard.class             , "welcome-card"),
    FEATURE_CARDS              (FeatureCards.class            , "feature_cards"),
    EXTERNAL_PRODUCT_CARDS     (ExternalProductCards.class    , "external_product_cards"),
    ;

    /**
     * Fragment type to instantiate for this card.
     */
    public final Class<? extends Fragment> fragmentClass;
    /**
     * Name sent with analytics events about this card.
     */
    public final String analyticsLabel;

    MeTabCard(Class<? extends Fragment> fragmentClass, String analyticsLabel) {
        this.fragmentClass = fragmentClass;
        this.analyticsLabel = analyticsLabel;
    }

    /**
     * Builds a new six-element array on each call, so callers can reorder or change it without
     * affecting later calls. WEATHER_CARD and WELCOME_CARD are not included.
     */
    public static MeTabCard[] getReturningUserCards() {
        return new MeTabCard[] {
                FEATURE_CARDS,
                MIGRAINE_STATUS_CARD,
                PRESSURE_FORECAST_CARD,
                EXTERNAL_PRODUCT_CARDS,
                MEDICATION_REMINDERS_CARD,
                DOCTOR_APPOINTMENT_CARD
        };
    }

}
