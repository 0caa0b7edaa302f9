/*
 * Stand-in for the card payment SDK (MasterPass, com.phaymobile), which is not served from the
 * package registries. A billing stand-in: it keeps the registered cards of each phone number in
 * memory (for the life of the process), lists and deletes them, and answers every payment as
 * unpaid. Only test code may set PAYMENTS_PAID to have payments answered as paid.
 * Requests are answered at once, on the calling thread; error codes are those the SDK reports.
 */
package com.phaymobile.mastercard.android;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.phaymobile.common.Card;
import com.phaymobile.common.MfsResponse;
import com.phaymobile.mfs.IMfsAction;
import com.phaymobile.mfs.IMfsResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MfsRunner {

    /**
     * Default false: every payment is answered as not paid. For test code only: true answers
     * payments as paid.
     */
    public static volatile boolean PAYMENTS_PAID = false;

    private static final String CODE_SUCCESS = "0000";
    private static final int CARD_STATUS_LENGTH = 16;

    /** Cards by phone number (digits only). */
    private static final Map<String, List<Card>> CARDS = new HashMap<>();
    /** Phone numbers that have a MasterPass account: made with their first card. */
    private static final Set<String> ACCOUNTS = new HashSet<>();
    private static final AtomicLong NEXT_CARD_ID = new AtomicLong(1);

    private final Context context;
    private volatile String url;

    public MfsRunner(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Address of the MasterPass service; the stand-in answers itself.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Registration on the SDK's own card form. The stand-in has no such form, so no card data is
     * entered.
     */
    public void Register(FragmentActivity activity, String token, String phone, IMfsAction action,
                         boolean isCloudService) {
        action.onCompleted(failure("E_CARD_NUMBER_EMPTY", "Card number is empty"));
    }

    /**
     * Registers the card entered in the app's form to the phone's account (made on the first card).
     */
    public void Register(FragmentActivity activity, String token, String phone, String cardName,
                         EditText cardNumberView, Integer expMonth, Integer expYear,
                         boolean termsAccepted, IMfsAction action, boolean isCloudService) {
        String cardNumber = cardNumberView.getText() == null ? ""
                : cardNumberView.getText().toString().replaceAll("[\\s-]", "");
        MfsResponse error = null;
        if (TextUtils.isEmpty(phone)) {
            error = failure("E_MOBILE_NO_EMPTY", "Mobile number is empty");
        } else if (!termsAccepted) {
            error = failure("E_CHECK_TERMS_REQUIRED", "Terms and conditions must be accepted");
        } else if (TextUtils.isEmpty(cardName)) {
            error = failure("E_CARD_NAME_EMPTY", "Card name is empty");
        } else if (cardNumber.isEmpty()) {
            error = failure("E_CARD_NUMBER_EMPTY", "Card number is empty");
        } else if (!isValidCardNumber(cardNumber)) {
            error = failure("E_CARD_NUMBER_INVALID", "Card number is invalid");
        } else if (expMonth == null) {
            error = failure("E_MONTH_EMPTY", "Expiry month is empty");
        } else if (expYear == null) {
            error = failure("E_YEAR_EMPTY", "Expiry year is empty");
        }
        if (error != null) {
            action.onCompleted(error);
            return;
        }

        synchronized (CARDS) {
            List<Card> cards = getCards(phone);
            if (findCard(cards, cardName) != null) {
                error = failure("E_CARD_NAME_EXISTS", "A card with this name is already registered");
            } else {
                cards.add(new Card(String.valueOf(NEXT_CARD_ID.getAndIncrement()), cardName,
                        maskCardNumber(cardNumber)));
                ACCOUNTS.add(phone);
            }
        }
        action.onCompleted(error != null ? error : success());
    }

    /**
     * Answers the status of the phone's MasterPass account (see MfsResponse.getCardStatus).
     */
    public void CheckMasterPassEndUser(FragmentActivity activity, String token, String phone,
                                       IMfsAction action, boolean isCloudService) {
        boolean hasAccount;
        boolean hasCards;
        synchronized (CARDS) {
            hasAccount = ACCOUNTS.contains(phone);
            hasCards = !getCards(phone).isEmpty();
        }
        StringBuilder status = new StringBuilder();
        status.append(hasCards ? '1' : '0');     // card in the client program
        status.append(hasAccount ? '1' : '0');   // MasterPass account
        status.append(hasCards ? '1' : '0');     // card in the MasterPass account
        status.append(hasAccount ? '1' : '0');   // account linked
        status.append('0');                      // account blocked
        status.append('0');                      // phone changed by another merchant
        while (status.length() < CARD_STATUS_LENGTH) {
            status.append('0');
        }
        MfsResponse response = success();
        response.setCardStatus(status.toString());
        action.onCompleted(response);
    }

    /**
     * Lists the phone's cards.
     */
    public void GetCards(String phone, String token, IMfsResponseListener listener, boolean isCloudService) {
        MfsResponse response = success();
        synchronized (CARDS) {
            response.setCards(new ArrayList<>(getCards(phone)));
        }
        listener.onResponse(this, response);
    }

    /**
     * Removes the phone's card with the name (the SDK knows cards by the name given at
     * registration).
     */
    public void DeleteCard(FragmentActivity activity, String token, String cardName, String phone,
                           IMfsAction action, boolean isCloudService) {
        boolean removed = false;
        synchronized (CARDS) {
            Iterator<Card> iterator = getCards(phone).iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getCardName().equals(cardName)) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }
        }
        action.onCompleted(removed ? success() : failure("E_CARD_NOT_FOUND", "Card not found"));
    }

    /**
     * Pays the amount for the order with the phone's card of that name. Answered as not paid
     * unless test code set PAYMENTS_PAID; a paid answer carries a checkout token.
     */
    public void Purchase(FragmentActivity activity, String token, String phone, String cardName,
                         String orderNumber, String amount, IMfsAction action, boolean isCloudService) {
        Card card;
        synchronized (CARDS) {
            card = findCard(getCards(phone), cardName);
        }
        MfsResponse response;
        if (card == null) {
            response = failure("E_CARD_NOT_FOUND", "Card not found");
        } else if (!isPositiveAmount(amount)) {
            response = failure("E_AMOUNT_INVALID", "Amount is invalid");
        } else if (!PAYMENTS_PAID) {
            response = failure("E_PAYMENT_NOT_PAID", "Payment was not made");
        } else {
            response = success();
            response.setToken(UUID.randomUUID().toString());
        }
        action.onCompleted(response);
    }

    private static List<Card> getCards(String phone) {
        String key = phone == null ? "" : phone;
        List<Card> cards = CARDS.get(key);
        if (cards == null) {
            cards = new ArrayList<>();
            CARDS.put(key, cards);
        }
        return cards;
    }

    private static Card findCard(List<Card> cards, String cardName) {
        for (Card card : cards) {
            if (card.getCardName().equals(cardName)) {
                return card;
            }
        }
        return null;
    }

    /**
     * 12 to 19 digits with a valid Luhn check digit.
     */
    private static boolean isValidCardNumber(String cardNumber) {
        if (!cardNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * First 6 and last 4 digits shown, in groups of 4, e.g. "5168 75** **** 1234".
     */
    private static String maskCardNumber(String cardNumber) {
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                masked.append(' ');
            }
            boolean shown = i < 6 || i >= cardNumber.length() - 4;
            masked.append(shown ? cardNumber.charAt(i) : '*');
        }
        return masked.toString();
    }

    private static boolean isPositiveAmount(String amount) {
        try {
            return amount != null && new BigDecimal(amount.trim()).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static MfsResponse success() {
        return new MfsResponse(true, CODE_SUCCESS, "Success");
    }

    private static MfsResponse failure(String code, String description) {
        return new MfsResponse(false, code, description);
    }
}
