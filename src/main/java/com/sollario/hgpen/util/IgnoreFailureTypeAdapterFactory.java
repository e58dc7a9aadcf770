/*
 * A Gson factory that makes a value which does not fit its field come out as null instead of
 * failing the whole parse: for example {"code":"200","data":"oops"} read into a reply whose data
 * is an object gives code "200" and data null. Each value is first read as a JSON tree and then
 * converted, so a failed conversion leaves the reader at the next value. Malformed JSON still
 * throws.
 */
package com.sollario.hgpen.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IgnoreFailureTypeAdapterFactory implements TypeAdapterFactory {

    public IgnoreFailureTypeAdapterFactory() {
    }

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        if (JsonElement.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement tree = elementAdapter.read(in);
                try {
                    return delegate.fromJsonTree(tree);
                } catch (JsonParseException | IllegalStateException e) {
                    return null;
                }
            }
        };
    }
}
