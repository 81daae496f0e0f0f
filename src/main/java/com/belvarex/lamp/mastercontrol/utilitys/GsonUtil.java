/*
 * Holds one lazily built GsonBuilder, shared by all callers, which parses Date fields with
 * DateUtil.parse. Callers call create() on it for each parse. Registering further adapters on it
 * would therefore change every later Gson.
 */
package com.belvarex.lamp.mastercontrol.utilitys;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

public class GsonUtil {
    private static volatile GsonBuilder builder;

    public static GsonBuilder getBuilder() {
        // Double-checked locking. The volatile field lets this unlocked check skip the lock once
        // the builder exists. The second check inside the lock keeps two threads from both
        // building one.
        if (builder == null) {
            synchronized (GsonUtil.class) {
                if (builder == null) {
                    GsonBuilder newBuilder = new GsonBuilder();
                    newBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                        @Override
                        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                                throws JsonParseException {
                            try {
                                return DateUtil.parse(json.getAsJsonPrimitive().getAsString());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // A date string that DateUtil cannot parse becomes null for that field
                            // instead of failing the whole object.
                            return null;
                        }
                    });
                    // Shared only once the Date adapter is in place.
                    builder = newBuilder;
                }
            }
        }

        return builder;
    }
}
