/*
 * Holds ten weather values as plain strings behind matching getters and setters. Nothing converts,
 * checks or defaults them, so each field stays null until its setter runs, and callers must parse
 * any number themselves.
 */
package app.feeds;

/**
 * Current weather as WeatherFetcher fills it from OpenWeatherMap's "weather" reply (SettingsStore.weather);
 * every value is kept as the text the reply gave.
 */
public class Weather {
    /**
     * The condition fields stay exactly as the reply's text, with no mapping to local codes or
     * resources.
     */
    private String icon;
    private String main;
    private String description;
    /**
     * The numeric readings are text too. They carry whatever unit and precision the setter was
     * given.
     */
    private String temp;
    private String pressure;
    private String humidity;
    private String tempMin;
    private String tempMax;
    private String windSpeed;
    private String windDeg;

    public String getIcon() { return icon; }
    public String getMain() { return main; }
    public String getDescription() { return description; }
    public String getTemp() { return temp; }
    public String getPressure() { return pressure; }
    public String getHumidity() { return humidity; }
    public String getTempMin() { return tempMin; }
    public String getTempMax() { return tempMax; }
    public String getWindSpeed() { return windSpeed; }
    public String getWindDeg() { return windDeg; }

    /**
     * Each setter stores the reference it is given, null or empty text included, and never checks
     * it.
     */
    public void setIcon(String icon) { this.icon = icon; }
    public void setMain(String main) { this.main = main; }
    public void setDescription(String description) { this.description = description; }
    public void setTemp(String temp) { this.temp = temp; }
    public void setPressure(String pressure) { this.pressure = pressure; }
    public void setHumidity(String humidity) { this.humidity = humidity; }
    public void setTempMin(String tempMin) { this.tempMin = tempMin; }
    public void setTempMax(String tempMax) { this.tempMax = tempMax; }
    public void setWindSpeed(String windSpeed) { this.windSpeed = windSpeed; }
    public void setWindDeg(String windDeg) { this.windDeg = windDeg; }
}
