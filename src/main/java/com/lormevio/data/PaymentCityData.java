/*
 * A province with its list of cities, as parsed from the server. Only the nested city type is
 * Serializable, so a single city can travel in an extra but a whole province cannot. The city's
 * provinceName is copied in from the parent with setProvinceName.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 安心缴支持的省份及其城市。
 */
@JsonObject
public class PaymentCityData {

    private String provinceName;
    /**
     * Each item's own provinceName is filled only by setProvinceName, so this object's
     * provinceName is the source for it.
     */
    private List<PaymentCityItem> city;

    public String getProvinceName() {
        return provinceName;
    }

    public List<PaymentCityItem> getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "PaymentCityData{" +
                "provinceName='" + provinceName + '\'' +
                ", city=" + city +
                '}';
    }

    /**
     * 单个城市。Passed back in the "PaymentCityItem" extra and kept in prefs as JSON.
     */
    @JsonObject
    public static class PaymentCityItem implements Serializable {
        private String cityId;
        private String cityName;
        /**
         * Filled locally from the parent province when the city is picked.
         */
        private String provinceName;

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getProvinceName() {
            return provinceName;
        }

        /**
         * This is the only setter in the file, so cityId and cityName stay as parsed.
         */
        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        @Override
        public String toString() {
            return "PaymentCityItem{" +
                    "cityId='" + cityId + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", provinceName='" + provinceName + '\'' +
                    '}';
        }
    }
}
