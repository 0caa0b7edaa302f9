/*
 * Stand-in for the card payment SDK (MasterPass, com.phaymobile), which is not served from the
 * package registries: the answer to an MfsRunner request.
 */
package com.phaymobile.common;

import java.util.List;

public class MfsResponse {

    private final boolean result;
    private final String responseCode;
    private final String responseDescription;
    private String cardStatus;
    private List<Card> cards;
    private String token;

    public MfsResponse(boolean result, String responseCode, String responseDescription) {
        this.result = result;
        this.responseCode = responseCode;
        this.responseDescription = responseDescription;
    }

    /**
     * True when the request succeeded.
     */
    public boolean getResult() {
        return result;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseDescription() {
        return responseDescription;
    }

    /**
     * Status of the user's MasterPass account (answer to CheckMasterPassEndUser): 16 positions of
     * '0'/'1' — card in the client program, MasterPass account, card in the account, account
     * linked, account blocked, phone changed by another merchant, then reserved ones.
     */
    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    /**
     * The account's cards (answer to GetCards).
     */
    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    /**
     * Checkout token of a paid purchase (answer to Purchase).
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
