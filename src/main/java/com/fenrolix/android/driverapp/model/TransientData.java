/*
 * Keeps one page number for completed-order statistics in memory only.
 */
package com.fenrolix.android.driverapp.model;

public class TransientData {

    /**
     * Volatile, so a page set on one thread is seen by the next read on another.
     */
    private volatile int orderStatCompletedOrdersPageNumber;

    public int getOrderStatCompletedOrdersPageNumber() {
        return orderStatCompletedOrdersPageNumber;
    }

    public void setOrderStatCompletedOrdersPageNumber(int orderStatCompletedOrdersPageNumber) {
        this.orderStatCompletedOrdersPageNumber = orderStatCompletedOrdersPageNumber;
    }
}
