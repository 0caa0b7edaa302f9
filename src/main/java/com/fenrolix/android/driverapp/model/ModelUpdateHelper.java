/*
 * Declares one public method, processModelUpdate, whose body is empty.
 */
package com.fenrolix.android.driverapp.model;

public class ModelUpdateHelper {
    public void processModelUpdate() {
    }
}
