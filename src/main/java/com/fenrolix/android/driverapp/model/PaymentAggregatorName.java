/*
 * Names two payment aggregators as constants with no fields or methods.
 */
package com.fenrolix.android.driverapp.model;

public enum PaymentAggregatorName {
  MASTER_PASS,
  WAY_FOR_PAY
}
