/*
 * Carries the basic data for a payment setup in two parallel halves, one set of fields prefixed si
 * and one prefixed af. Each half has an int availability value, a minimum and maximum amount as
 * doubles, and a list of allowed start months. A nested PaymentUserInfo holds the user's city,
 * identity, contact, company and census fields. Both classes are Serializable, so an instance can
 * go through Java serialization with its user info included.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * PaymentBasicInfoData的数据类
 */
@JsonObject
public class PaymentBasicInfoData implements Serializable{

    /**
     * An int, not a boolean; the class gives its values no meaning of its own, and it reads 0 when
     * unset.
     */
    private int isSIAvailable;

    private int isAFAvailable;

    /**
     * Nothing here checks that siMinNumber stays at or below siMaxNumber; both are stored as given
     * and read 0.0 when unset.
     */
    private double siMinNumber;

    private double siMaxNumber;

    /**
     * Start months as strings, in list order; null when never set, and the getter returns the
     * stored list itself.
     */
    private List<String> siAllowStartMonth;

    /**
     * The af limits mirror the si ones, with the same absence of range checks and the same 0.0
     * default.
     */
    private double afMinNumber;

    private double afMaxNumber;

    private List<String> afAllowStartMonth;

    /**
     * PaymentUserInfo must stay Serializable, because serializing this object with a non-null
     * userInfo whose type is not Serializable would throw NotSerializableException.
     */
    private PaymentUserInfo userInfo;

    public int getIsSIAvailable() {
        return isSIAvailable;
    }

    public void setIsSIAvailable(int isSIAvailable) {
        this.isSIAvailable = isSIAvailable;
    }

    public int getIsAFAvailable() {
        return isAFAvailable;
    }

    public void setIsAFAvailable(int isAFAvailable) {
        this.isAFAvailable = isAFAvailable;
    }

    public double getSiMinNumber() {
        return siMinNumber;
    }

    public void setSiMinNumber(double siMinNumber) {
        this.siMinNumber = siMinNumber;
    }

    public double getSiMaxNumber() {
        return siMaxNumber;
    }

    public void setSiMaxNumber(double siMaxNumber) {
        this.siMaxNumber = siMaxNumber;
    }

    public List<String> getSiAllowStartMonth() {
        return siAllowStartMonth;
    }

    public void setSiAllowStartMonth(List<String> siAllowStartMonth) {
        this.siAllowStartMonth = siAllowStartMonth;
    }

    public double getAfMinNumber() {
        return afMinNumber;
    }

    public void setAfMinNumber(double afMinNumber) {
        this.afMinNumber = afMinNumber;
    }

    public double getAfMaxNumber() {
        return afMaxNumber;
    }

    public void setAfMaxNumber(double afMaxNumber) {
        this.afMaxNumber = afMaxNumber;
    }

    public List<String> getAfAllowStartMonth() {
        return afAllowStartMonth;
    }

    public void setAfAllowStartMonth(List<String> afAllowStartMonth) {
        this.afAllowStartMonth = afAllowStartMonth;
    }

    public PaymentUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(PaymentUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Prints both halves in field order and nests userInfo through PaymentUserInfo.toString, or
     * prints null when it is unset.
     */
    @Override
    public String toString() {
        return "PaymentBasicInfoData{" +
                "isSIAvailable=" + isSIAvailable +
                ", isAFAvailable=" + isAFAvailable +
                ", siMinNumber=" + siMinNumber +
                ", siMaxNumber=" + siMaxNumber +
                ", siAllowStartMonth=" + siAllowStartMonth +
                ", afMinNumber=" + afMinNumber +
                ", afMaxNumber=" + afMaxNumber +
                ", afAllowStartMonth=" + afAllowStartMonth +
                ", userInfo=" + userInfo +
                '}';
    }

    public static class PaymentUserInfo implements Serializable{

        private String paymentCityName;

        private String paymentCityId;

        private String userName;

        private String userIdCard;

        private String userPhone;

        private String userCompanyName;

        private String userCensusName;

        private String userCensusArea;

        /**
         * Census name, area and type are three separate strings, and nothing here keeps them
         * consistent with each other.
         */
        private String userCensusType;

        public String getPaymentCityName() {
            return paymentCityName;
        }

        public void setPaymentCityName(String paymentCityName) {
            this.paymentCityName = paymentCityName;
        }

        public String getPaymentCityId() {
            return paymentCityId;
        }

        public void setPaymentCityId(String paymentCityId) {
            this.paymentCityId = paymentCityId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserIdCard() {
            return userIdCard;
        }

        public void setUserIdCard(String userIdCard) {
            this.userIdCard = userIdCard;
        }

        public String getUserPhone() {
            return userPhone;
        }

        public void setUserPhone(String userPhone) {
            this.userPhone = userPhone;
        }

        public String getUserCompanyName() {
            return userCompanyName;
        }

        public void setUserCompanyName(String userCompanyName) {
            this.userCompanyName = userCompanyName;
        }

        public String getUserCensusName() {
            return userCensusName;
        }

        public void setUserCensusName(String userCensusName) {
            this.userCensusName = userCensusName;
        }

        public String getUserCensusArea() {
            return userCensusArea;
        }

        public void setUserCensusArea(String userCensusArea) {
            this.userCensusArea = userCensusArea;
        }

        public String getUserCensusType() {
            return userCensusType;
        }

        public void setUserCensusType(String userCensusType) {
            this.userCensusType = userCensusType;
        }

        @Override
        public String toString() {
            return "PaymentUserInfo{" +
                    "paymentCityName='" + paymentCityName + '\'' +
                    ", paymentCityId='" + paymentCityId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", userIdCard='" + userIdCard + '\'' +
                    ", userPhone='" + userPhone + '\'' +
                    ", userCompanyName='" + userCompanyName + '\'' +
                    ", userCensusName='" + userCensusName + '\'' +
                    ", userCensusArea='" + userCensusArea + '\'' +
                    ", userCensusType='" + userCensusType + '\'' +
                    '}';
        }
    }
}
