/*
 * Stand-in for the card payment SDK (MasterPass, com.phaymobile), which is not served from the
 * package registries: a card registered in the MasterPass account.
 */
package com.phaymobile.common;

public class Card {

    private final String cardId;
    private final String cardName;
    private final String cardNo;

    /**
     * @param cardNo the masked card number, e.g. "5168 75** **** 1234"
     */
    public Card(String cardId, String cardName, String cardNo) {
        this.cardId = cardId;
        this.cardName = cardName;
        this.cardNo = cardNo;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardNo() {
        return cardNo;
    }
}
