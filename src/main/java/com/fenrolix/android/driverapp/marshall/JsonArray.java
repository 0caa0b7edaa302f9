/*
 * Wraps an org.json array for typed, indexed reads and for-each iteration; the iterator walks
 * indices through get, so both paths wrap nested objects the same way.
 */
package com.fenrolix.android.driverapp.marshall;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArray<T> implements Iterable<T> {

    private final JSONArray inner;

    public JsonArray(JSONArray inner) {
        this.inner = inner;
    }

    /**
     * Only JSONObject elements get wrapped; other values return as stored, and a wrong T fails as
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    public T get(int i) throws JSONException {
        Object retVal;
        retVal = inner.get(i);
        if (retVal instanceof JSONObject) {
            retVal = new JsonObject((JSONObject) retVal);
        }
        return (T)retVal;
    }

    public int length() {
        return inner.length();
    }

    private static class IteratorImpl<T> implements Iterator<T> {

        private int currentIndex = 0;
        private final JsonArray<T> array;

        IteratorImpl(JsonArray<T> array) {
            this.array = array;
        }

        @Override
        public void remove() {
           throw new UnsupportedOperationException("not implemented");
        }

        @Override
        public boolean hasNext() {
            return currentIndex < array.length();
        }

        @Override
        public T next() {
            // JSONException, including reading past the end, is rethrown unchecked because
            // Iterator.next cannot declare it.
            try {
                return array.get(currentIndex++);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new IteratorImpl<>(this);
    }
}
