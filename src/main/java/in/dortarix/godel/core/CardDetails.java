/*
 * Holds the order, merchant, customer and card data of one payment, mostly as plain fields with
 * getters and setters, plus a free-form string map of extras. setCardBrand is the only setter with
 * logic: once the card is marked as merchant-sent, later detected brands no longer replace the
 * stored one, and conflicts are reported to analytics. The object travels as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, and
 * CREATOR ties that constructor to the framework.
 */
package in.dortarix.godel.core;

import android.os.Parcel;
import android.os.Parcelable;

import in.dortarix.godel.a.AnalyticsTracker;
import in.dortarix.godel.a.Event;
import in.dortarix.godel.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * Parcelable holder of the card, order and customer details of a payment.
 *
 */
public class CardDetails implements Parcelable {

    private static final String logTag = CardDetails.class.getName();
    private String orderId;
    private String merchantId;
    private String displayName;
    private String customerId;
    private String cardBrand;
    private String cardScheme;
    private String cardBank;
    private String cardToken;
    private String paymentToken;
    private String bankReference;
    private String paymentRef;
    private String cardExpiry;
    private String cardHolderName;
    private CardTypes.CardKind cardSource;
    private String customerMobile;
    /**
     * Both constructors create an empty map here, which lets writeToParcel read its size.
     */
    private Map<String, String> extras;
    private String issuerCode;
    private CardTypes cardType;
    /**
     * When true, setCardBrand keeps the stored brand instead of overwriting it.
     */
    private boolean merchantSentCard;
    
    public Map<String, String> getExtras() {
		return extras;
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras;
	}

	public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    
    public String getCardExpiry() {
        return cardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }
    
    @Deprecated
    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }
     
    public String getBankReference() {
        return bankReference;
    }

    
    public void setBankReference(String bankReference) {
        this.bankReference = bankReference;
    }

    public String getPaymentRef() {
        return paymentRef;
    }

    public void setPaymentRef(String paymentRef) {
        this.paymentRef = paymentRef;
    }

    
    /**
     * Each call builds a new ACS-category event labelled "card_brand", with the message as its
     * value, and hands it to the shared tracker.
     */
    private void sendCardBrandEvent(String logString) {
        Event event = new Event()
            .setLabel("card_brand")
            .setValue(logString)            
            .setCategory(Event.Category.ACS);
        AnalyticsTracker.getInstance().trackEvent(event);
    }

    /**
     * With the merchant flag set, the comparison ignores case, so a detected "visa" against a
     * stored "VISA" only writes a log line. A different brand leaves the stored value in place and
     * sends a conflict event. Without the flag, the new value always replaces the old one, even
     * when it is null. Any exception, such as one from comparing against a stored null brand, is
     * logged and the field is left as it was.
     */
    public void setCardBrand(String cardBrand) {
        try {
            Logger.log(logTag, "Trying to set CardBrand to " + cardBrand);
            if (merchantSentCard) {
                if (this.cardBrand.equalsIgnoreCase(cardBrand)) {
                    Logger.log(logTag, "Detected cardBrand is same as merchant sent");
                } else {
                    String logString = "Conflict in cardBrand: detected - " + cardBrand + ", merchantSent - " + this.cardBrand + ". Using merchantSent - " + this.cardBrand;                
                    sendCardBrandEvent(logString);
                    Logger.log(logTag, logString);
                }
            } else {
                this.cardBrand = cardBrand;
                String logString = "Detected cardBrand - " + cardBrand;
                sendCardBrandEvent(logString);
                Logger.log(logTag, logString);
            }
        } catch (Exception e) {
            Logger.logException(logTag, "Exception in setting card to - " + cardBrand, e);
        }
    }

    /**
     * String.valueOf turns the enum constant into its name, and a null constant into the text
     * "null". That text then goes through setCardBrand's rules.
     */
    public void setCardBrandValue(CardTypes.CardType cardBrand) {
        setCardBrand(String.valueOf(cardBrand));
    }

    public String getCardBrand() {
        return this.cardBrand;
    }

    public String getCardBank() {
        return cardBank;
    }

    public void setCardBank(String cardBank) {
        this.cardBank = cardBank;
    }

    public String getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(String cardScheme) {
        this.cardScheme = cardScheme;
    }
    
    public String getMerchantId() {
        return this.merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public CardDetails() {
        extras = new HashMap<String, String>();
    }

    public String getCustomerId() {
	    return customerId;
    }

    public void setCustomerId(String customerId) {
	    this.customerId = customerId;
    }

    public String getDisplayName() {        
        // A null or empty display name falls back to the customer id, so displayName "" with
        // customerId "c1" returns "c1".
        return (this.displayName != null && this.displayName.length() > 0) ? displayName : this.customerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public String getIssuerCode() {
    	return issuerCode;
    }
    
    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }
    
    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setMerchantSentCardFromBrand(CardTypes.CardType cardBrand) {
        // Only a non-null brand other than UNKNOWN counts as merchant-sent.
        setMerchantSentCard((cardBrand != null && cardBrand != CardTypes.CardType.UNKNOWN));        
    }

    public void setMerchantSentCard(boolean sentCard) {
        Logger.log(logTag, "Merchant sent the card - " + sentCard);
        this.merchantSentCard = sentCard;
    }
    
    public void setCardSource(CardTypes.CardKind cardSource) {
        this.cardSource = cardSource;
    }

    /**
     * Reads in the same order that writeToParcel writes. Adding, removing or reordering a field in
     * one without the other shifts every later read. The extras come last, as a count followed by
     * that many key and value pairs, so a count of 0 leaves the map empty.
     */
    public CardDetails(Parcel in) {
        extras = new HashMap<String, String>();
        orderId = in.readString();
	    merchantId = in.readString();
        customerId = in.readString();
	    displayName = in.readString();
	    cardBrand = in.readString();
	    cardScheme = in.readString();
	    cardBank = in.readString();
        cardToken = in.readString();
        paymentToken = in.readString();
        bankReference = in.readString();
        paymentRef = in.readString();
	    issuerCode = in.readString();        
        // readValue pairs with writeValue, which also records the value's type, so a null cardType
        // or cardSource comes back as null.
        cardType = (CardTypes) in.readValue(CardTypes.class.getClassLoader());
        customerMobile = in.readString();
        cardHolderName = in.readString();
        cardExpiry = in.readString();
        // The boolean travels as one byte: 1 for true and 0 for false.
        merchantSentCard = in.readByte() != 0;
        cardSource = (CardTypes.CardKind) in.readValue(CardTypes.CardKind.class.getClassLoader());
        int mapSize = in.readInt();
        for (int i = 0; i < mapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.extras.put(key, value);
        }
    }

    @Override
    public int describeContents() {

        // 0 declares that the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
	    dest.writeString(merchantId);
        dest.writeString(customerId);
	    dest.writeString(displayName);
	    dest.writeString(cardBrand);
	    dest.writeString(cardScheme);
	    dest.writeString(cardBank);
        dest.writeString(cardToken);
        dest.writeString(paymentToken);
        dest.writeString(bankReference);
        dest.writeString(paymentRef);
	    dest.writeString(issuerCode);
        dest.writeValue(cardType);
        dest.writeString(customerMobile);
        dest.writeString(cardHolderName);
        dest.writeString(cardExpiry);
        dest.writeByte((byte) (merchantSentCard ? 1 : 0));
        dest.writeValue(cardSource);
        // The count is written even when it is zero, so the reader always knows how many pairs
        // follow.
        int size = extras.size();
        dest.writeInt(size);
        if ( size > 0) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
    }

    /**
     * Framework hook that rebuilds instances from a Parcel and allocates typed arrays.
     */
    public static final Parcelable.Creator<CardDetails> CREATOR = new Parcelable.Creator<CardDetails>() {
        public CardDetails createFromParcel(Parcel in) {
            return new CardDetails(in);
        }

        public CardDetails[] newArray(int size) {
            return new CardDetails[size];
        }
    };
}
