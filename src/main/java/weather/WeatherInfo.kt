package weather

/** The weather effect MainActivity shows over its screens. */
class WeatherInfo {
    enum class WeatherState { NONE, SNOW, RAIN }
}
