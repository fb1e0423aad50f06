// Stand-in for the DarkSky android lib's models.Request, written from the app's calls.
package com.johnhiott.darkskyandroidlib.models;

public class Request {
    private String lat, lng;
    private Units units;
    private Language language;

    /**
     * Only US is defined here, while the DarkSky library's Units offers more, such as SI and AUTO.
     */
    public enum Units {
        US("us");
        private final String value;

        Units(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum Language {
        PIG_LATIN("x-pig-latin");
        private final String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
