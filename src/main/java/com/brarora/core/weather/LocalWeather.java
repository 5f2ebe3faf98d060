package com.brarora.core.weather;

/** The weather at one position: its kind, how hard it falls, thunder and wind, each 0..1. */
public record LocalWeather(WeatherKind kind, float precipitation, float thunder, float wind) {}
