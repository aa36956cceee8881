/*
 * Checks pure checkout rules without starting any activity: the three address validators, the fee
 * calculation and the card validators, all called as top-level Kotlin functions. The address
 * validators return 0 when the input passes and otherwise the id of the string resource to show.
 * Each case changes one field of a valid address and expects that field's message. feeFor takes
 * cart lines built by item and a PaymentShippingInfo, and returns a Fee whose amounts are strings.
 */
package com.zalrirex.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import model.CardValidatorsKt;
import payment.Fee;
import payment.PaymentViewModelKt;
import proto.HAddress;
import proto.OverseaAddress;
import proto.PaymentShippingInfo;
import proto.PickupRequest;
import proto.ShoppingCart;
import util.AddressValidatorsKt;

/** The rules the checkout rests on: recipients' addresses, what an order comes to, card details. */
public class KCheckoutRulesTest {

    @Test
    public void addressesNeedNameMobileNumberAndPlace() {
        HAddress home = HAddress.newBuilder().setName("王小明").setPhone("0912345678").setCity("台北市").setArea("大安區")
                .setDetail("復興南路一段100號").build();
        assertEquals(0, AddressValidatorsKt.validateHomeAddress(home));
        // A number like 02-2345678 is rejected with the phone error message, not with an
        // empty-field message.
        assertEquals(R.string.input_phone_error, AddressValidatorsKt.validateHomeAddress(home.toBuilder().setPhone("02-2345678").build()));
        assertEquals(R.string.input_city_district, AddressValidatorsKt.validateHomeAddress(home.toBuilder().setArea("").build()));
        // A detail made of a single space is refused like an empty one.
        assertEquals(R.string.input_address_plz, AddressValidatorsKt.validateHomeAddress(home.toBuilder().setDetail(" ").build()));

        PickupRequest store = PickupRequest.newBuilder().setName("王小明").setPhone("0912345678").setStoreId("131386").build();
        assertEquals(0, AddressValidatorsKt.validateStoreAddress(store));
        assertEquals(R.string.input_name_plz, AddressValidatorsKt.validateStoreAddress(store.toBuilder().setName("").build()));
        assertEquals(R.string.input_phone_plz, AddressValidatorsKt.validateStoreAddress(store.toBuilder().setPhone("").build()));
        assertEquals(R.string.input_store_select, AddressValidatorsKt.validateStoreAddress(store.toBuilder().setStoreId("").build()));

        OverseaAddress oversea = OverseaAddress.newBuilder().setRecipients("Chan Tai Man").setCountry("HK").setCallingCode("852")
                .setPhone("91234567").setAddressLines("1 Queen's Road").build();
        assertEquals(0, AddressValidatorsKt.validateOverseaAddress(oversea));
        // An empty calling code fails as a phone error, while an empty country gives the general
        // address message.
        assertEquals(R.string.input_phone_error, AddressValidatorsKt.validateOverseaAddress(oversea.toBuilder().setCallingCode("").build()));
        assertEquals(R.string.address_error, AddressValidatorsKt.validateOverseaAddress(oversea.toBuilder().setCountry("").build()));
    }

    @Test
    public void deliveryIsFreeFromItsThresholdAndHandlingIsAdded() {
        PaymentShippingInfo home = PaymentShippingInfo.newBuilder().setFee("80").setFreeThreshold("990").build();
        // Three pieces at 290 give 870, which is under the 990 threshold, so the 80 delivery fee
        // is charged: the total is 950, and the third field is 0 because no handling fee is set.
        assertEquals(new Fee("870", "80", "0", new Fee.Amount("950")), PaymentViewModelKt.feeFor(Arrays.asList(item("290", 2), item("290", 1)), home));
        // 3 × 330 = 990 reaches the threshold exactly, so delivery is free and the total stays
        // 990.
        assertEquals("990", PaymentViewModelKt.feeFor(Arrays.asList(item("330", 3)), home).getAmount().getTotal());
        PaymentShippingInfo noThreshold = PaymentShippingInfo.newBuilder().setFee("60").setHandlingFee("30").build();
        // Without a threshold, delivery is charged however large the order is: 5000 + 60 + 30
        // handling = 5090.
        assertEquals("5090", PaymentViewModelKt.feeFor(Arrays.asList(item("5000", 1)), noThreshold).getAmount().getTotal());
    }

    @Test
    public void cardDetailsAreCheckedBeforeTheOrderIsPlaced() {
        assertTrue(CardValidatorsKt.isValidCardNumber("4111 1111 1111 1111"));
        // The digits of the valid number with only the last one changed fail the check digit; the
        // spaces in the valid number above are accepted.
        assertFalse(CardValidatorsKt.isValidCardNumber("4111111111111112"));
        // The expiry is MM/YY, checked against the given year and month: a card expiring in the
        // current month still passes, last month's fails, and month 13 fails.
        assertTrue(CardValidatorsKt.isValidCardExpiry("12/26", 2026, 12));
        assertFalse(CardValidatorsKt.isValidCardExpiry("11/26", 2026, 12));
        assertFalse(CardValidatorsKt.isValidCardExpiry("13/30", 2026, 1));
        assertTrue(CardValidatorsKt.isValidCardCvc("123"));
        // A CVC that contains a letter fails.
        assertFalse(CardValidatorsKt.isValidCardCvc("12a"));
    }

    private static ShoppingCart.Item item(String price, int quantity) {
        // Every line is marked selected.
        return ShoppingCart.Item.newBuilder().setPrice(price).setQuantity(quantity).setSelected(true).build();
    }
}
