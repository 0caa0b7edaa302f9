/*
 * Generic contract for types that expose an identifier of type ID; Message implements it with a
 * Long.
 */
package com.fenrolix.android.driverapp.model;

public interface Idable<ID> {
    ID getId();
}
