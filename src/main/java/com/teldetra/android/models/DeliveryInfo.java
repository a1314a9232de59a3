/*
 * Carries a delivery check result: a top-level status flag plus a nested record with cod and
 * delivery flags, a minimum and maximum delivery time, and the zipcode they apply to. Both classes
 * only store and return values.
 */
package com.teldetra.android.models;

import java.io.Serializable;

public class DeliveryInfo implements Serializable{
    private boolean status;
    private DeliveryStatusData delivery_status_data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public DeliveryStatusData getDelivery_status_data() {
        return delivery_status_data;
    }

    public void setDelivery_status_data(DeliveryStatusData delivery_status_data) {
        this.delivery_status_data = delivery_status_data;
    }


    /**
     * This is a non-static inner class, so each instance is tied to an enclosing DeliveryInfo, and
     * Java serialization of it also writes that outer object.
     */
    public class DeliveryStatusData implements Serializable {
        private boolean cod;
        private boolean delivery;
        /**
         * Uses Integer rather than int, so an unset time stays null instead of reading as 0.
         * Nothing here checks that the minimum is at most the maximum.
         */
        private Integer min_delivery_time;
        private Integer max_delivery_time;
        private String zipcode;

        public boolean isCod() {
            return cod;
        }

        public void setCod(boolean cod) {
            this.cod = cod;
        }

        public boolean isDelivery() {
            return delivery;
        }

        public void setDelivery(boolean delivery) {
            this.delivery = delivery;
        }

        public Integer getMin_delivery_time() {
            return min_delivery_time;
        }

        public void setMin_delivery_time(Integer min_delivery_time) {
            this.min_delivery_time = min_delivery_time;
        }

        public Integer getMax_delivery_time() {
            return max_delivery_time;
        }

        public void setMax_delivery_time(Integer max_delivery_time) {
            this.max_delivery_time = max_delivery_time;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }
    }
}
