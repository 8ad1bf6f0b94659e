package com.garbenor.migraineapp.pressure

import app.weather.humidity.WeatherForecastViewModel

/**
 * Pressure forecast card; entries in days may be null. All behaviour comes from
 * WeatherForecastViewModel.
 */
class ForecastDaysCard(title: String?, days: List<PressureDayViewModel?>, ctaType: ForecastCtaType) : WeatherForecastViewModel(title, days, ctaType)
