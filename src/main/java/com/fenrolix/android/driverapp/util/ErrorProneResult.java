/*
 * Pairs an optional result with a list of messages. The result counts as successful only while no
 * message has been added, whether or not a result was set. getErrors returns the live list, and
 * "a" and "b" join to "a, b".
 */
package com.fenrolix.android.driverapp.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ErrorProneResult<T> {

    private ArrayList<CharSequence> errors = new ArrayList<>();

    private T result;

    public void addError(CharSequence errorOrInfoMessage) {
        errors.add(errorOrInfoMessage);
    }

    public boolean isSuccessfull() {
        return errors.isEmpty();
    }

    public List<CharSequence> getErrors() {
        return errors;
    }

    public String getErrorsAsString() {
        return TextUtils.join(", ", errors);
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
