package com.belvarex.lamp.mastercontrol.api.models;

/**
 * Request body for ApiService.uploadWeather.
 */
public class WeatherParameter {
}
