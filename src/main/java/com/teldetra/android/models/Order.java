/*
 * Models an order as its totals, a set of adjustment amounts, payment availability flags,
 * timestamps, status, a delivery address and the list of CartItem lines it contains. The class
 * only stores values: no total is computed from the cart items, and nothing keeps user_address_id
 * in step with user_address. Only cart_items gets a starting value; the other reference fields
 * stay null until set, and the boolean flags start false. CartItem is a non-static inner class, so
 * each line belongs to an enclosing Order instance.
 */
package com.teldetra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Order implements Serializable {
    /**
     * Starts as an empty list in the constructor. getCart_items hands back this same list, so
     * items added through it become part of the order.
     */
    private ArrayList<CartItem> cart_items;
    /**
     * Kept as a String, unlike user_address_id, which is an Integer.
     */
    private String id;
    /**
     * Amounts are whole-number Integers; null means the value was never set, which is not the same
     * as 0.
     */
    private Integer grand_total;
    private Integer total;
    private String payment_type;
    /**
     * The five adjustment fields are stored side by side, and none of them is applied to total or
     * grand_total in this class.
     */
    private Integer cod_adjustments;
    private Integer shipping_adjustments;
    private Integer promotion_adjustments;
    private Integer coupon_adjustments;
    private Integer online_only_adjustments;
    /**
     * Primitive booleans default to false, so an order whose flags were never set reports both
     * availability flags as false.
     */
    private boolean cod_available;
    private boolean prepaid_available;
    private Integer voonik_session_id;
    private String order_number;
    /**
     * This order-level flag is independent of the processed flag each CartItem carries.
     */
    private boolean processed;
    /**
     * Timestamps are held as raw strings and are neither parsed nor compared here.
     */
    private String created_at;
    private String updated_at;
    /**
     * Free-form string; no set of allowed values is enforced in this class.
     */
    private String status;
    /**
     * Stored separately from user_address; setting one leaves the other unchanged.
     */
    private Integer user_address_id;
    private Integer total_save;
    /**
     * Nested address object, printed in full by toString.
     */
    private UserAddress user_address;

    /**
     * Only cart_items is initialised, so getCart_items returns an empty list rather than null on a
     * new order.
     */
    public Order() {
        this.cart_items = new ArrayList<>();
    }

    public UserAddress getUser_address() {
        return user_address;
    }

    public void setUser_address(UserAddress user_address) {
        this.user_address = user_address;
    }

    public Integer getTotal_save() {
        return total_save;
    }

    public void setTotal_save(Integer total_save) {
        this.total_save = total_save;
    }

    @Override
    public String toString() {
        // Builds one string with all 21 fields in declaration order. The cart items and the
        // address add their own toString output, so a large cart makes a long string.
        return "Order{" +
                "cart_items=" + cart_items +
                ", id='" + id + '\'' +
                ", grand_total=" + grand_total +
                ", total=" + total +
                ", payment_type='" + payment_type + '\'' +
                ", cod_adjustments=" + cod_adjustments +
                ", shipping_adjustments=" + shipping_adjustments +
                ", promotion_adjustments=" + promotion_adjustments +
                ", coupon_adjustments=" + coupon_adjustments +
                ", online_only_adjustments=" + online_only_adjustments +
                ", cod_available=" + cod_available +
                ", prepaid_available=" + prepaid_available +
                ", voonik_session_id=" + voonik_session_id +
                ", order_number='" + order_number + '\'' +
                ", processed=" + processed +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", status='" + status + '\'' +
                ", user_address_id=" + user_address_id +
                ", total_save=" + total_save +
                ", user_address=" + user_address +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(Integer grand_total) {
        this.grand_total = grand_total;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public Integer getCod_adjustments() {
        return cod_adjustments;
    }

    public void setCod_adjustments(Integer cod_adjustments) {
        this.cod_adjustments = cod_adjustments;
    }

    public Integer getShipping_adjustments() {
        return shipping_adjustments;
    }

    public void setShipping_adjustments(Integer shipping_adjustments) {
        this.shipping_adjustments = shipping_adjustments;
    }

    public Integer getPromotion_adjustments() {
        return promotion_adjustments;
    }

    public void setPromotion_adjustments(Integer promotion_adjustments) {
        this.promotion_adjustments = promotion_adjustments;
    }

    public Integer getCoupon_adjustments() {
        return coupon_adjustments;
    }

    public void setCoupon_adjustments(Integer coupon_adjustments) {
        this.coupon_adjustments = coupon_adjustments;
    }

    public Integer getOnline_only_adjustments() {
        return online_only_adjustments;
    }

    public void setOnline_only_adjustments(Integer online_only_adjustments) {
        this.online_only_adjustments = online_only_adjustments;
    }

    public boolean isCod_available() {
        return cod_available;
    }

    public void setCod_available(boolean cod_available) {
        this.cod_available = cod_available;
    }

    public boolean isPrepaid_available() {
        return prepaid_available;
    }

    public void setPrepaid_available(boolean prepaid_available) {
        this.prepaid_available = prepaid_available;
    }

    public Integer getVoonik_session_id() {
        return voonik_session_id;
    }

    public void setVoonik_session_id(Integer voonik_session_id) {
        this.voonik_session_id = voonik_session_id;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getUser_address_id() {
        return user_address_id;
    }

    public void setUser_address_id(Integer user_address_id) {
        this.user_address_id = user_address_id;
    }

    public ArrayList<CartItem> getCart_items() {
        return cart_items;
    }

    /**
     * Replaces the list reference outright and drops the list made by the constructor. Passing
     * null makes getCart_items return null.
     */
    public void setCart_items(ArrayList<CartItem> cart_items) {
        this.cart_items = cart_items;
    }

    /**
     * One order line with its own price, quantity, adjustments, status, tracking details and
     * variant. As an inner class it needs an Order to be created (for example order.new
     * CartItem()), and Java serialization of a line also writes that Order.
     */
    public class CartItem implements Serializable{
        private String delivery_time;
        /**
         * Price is stored per line; nothing here multiplies it by quantity.
         */
        private Integer price;
        private String id;
        private String product_id;
        private Integer quantity;
        /**
         * Per-line flag, set independently of the enclosing order's processed flag.
         */
        private boolean processed;
        /**
         * line_item_id, order_id and variant_id are plain string references; the variant object
         * itself is held separately in variant.
         */
        private String line_item_id;
        private String created_at;
        private String updated_at;
        private String order_id;
        private String variant_id;
        /**
         * Holds four of the order's adjustment kinds; a line has no online-only adjustment.
         */
        private Integer cod_adjustments;
        private Integer promotion_adjustments;
        private Integer shipping_adjustments;
        private Integer coupon_adjustments;
        private String status;
        private String tracking_code;
        private String tracking_url;
        private Variant variant;

        public Integer getPrice() {
            return price;
        }

        public void setPrice(Integer price) {
            this.price = price;
        }

        @Override
        public String toString() {
            // Prints all 19 fields, though not in declaration order: cod_adjustments comes first,
            // and delivery_time and price come near the end.
            return "CartItem{" +
                    "cod_adjustments=" + cod_adjustments +
                    ", id='" + id + '\'' +
                    ", product_id='" + product_id + '\'' +
                    ", quantity=" + quantity +
                    ", processed=" + processed +
                    ", line_item_id='" + line_item_id + '\'' +
                    ", created_at='" + created_at + '\'' +
                    ", updated_at='" + updated_at + '\'' +
                    ", order_id='" + order_id + '\'' +
                    ", variant_id='" + variant_id + '\'' +
                    ", promotion_adjustments=" + promotion_adjustments +
                    ", shipping_adjustments=" + shipping_adjustments +
                    ", coupon_adjustments=" + coupon_adjustments +
                    ", status='" + status + '\'' +
                    ", tracking_code='" + tracking_code + '\'' +
                    ", tracking_url='" + tracking_url + '\'' +
                    ", delivery_time='" + delivery_time + '\'' +
                    ", price=" + price +
                    ", variant=" + variant +
                    '}';
        }

        public String getDelivery_time() {
            return delivery_time;
        }

        public void setDelivery_time(String delivery_time) {
            this.delivery_time = delivery_time;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public Integer getQuantity() {
            return quantity;
        }

        /**
         * Integer, so an unset quantity is null, and unboxing it to an int would throw.
         */
        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public boolean isProcessed() {
            return processed;
        }

        public void setProcessed(boolean processed) {
            this.processed = processed;
        }

        public String getLine_item_id() {
            return line_item_id;
        }

        public void setLine_item_id(String line_item_id) {
            this.line_item_id = line_item_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getVariant_id() {
            return variant_id;
        }

        public void setVariant_id(String variant_id) {
            this.variant_id = variant_id;
        }

        public Integer getCod_adjustments() {
            return cod_adjustments;
        }

        public void setCod_adjustments(Integer cod_adjustments) {
            this.cod_adjustments = cod_adjustments;
        }

        public Integer getPromotion_adjustments() {
            return promotion_adjustments;
        }

        public void setPromotion_adjustments(Integer promotion_adjustments) {
            this.promotion_adjustments = promotion_adjustments;
        }

        public Integer getShipping_adjustments() {
            return shipping_adjustments;
        }

        public void setShipping_adjustments(Integer shipping_adjustments) {
            this.shipping_adjustments = shipping_adjustments;
        }

        public Integer getCoupon_adjustments() {
            return coupon_adjustments;
        }

        public void setCoupon_adjustments(Integer coupon_adjustments) {
            this.coupon_adjustments = coupon_adjustments;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Tracking code and URL are stored as given; neither is validated or built here.
         */
        public String getTracking_code() {
            return tracking_code;
        }

        public void setTracking_code(String tracking_code) {
            this.tracking_code = tracking_code;
        }

        public String getTracking_url() {
            return tracking_url;
        }

        public void setTracking_url(String tracking_url) {
            this.tracking_url = tracking_url;
        }

        public Variant getVariant() {
            return variant;
        }

        /**
         * Stores the variant object with no check that it matches variant_id.
         */
        public void setVariant(Variant variant) {
            this.variant = variant;
        }
    }
}
