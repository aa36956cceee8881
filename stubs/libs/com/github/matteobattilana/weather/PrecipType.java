// Stand-in for the WeatherView library (com.github.matteobattilana.weather), which is not served
// here: only the members the app calls.
package com.github.matteobattilana.weather;

/** What falls: nothing, rain or snow. */
public enum PrecipType {
    CLEAR, RAIN, SNOW
}
