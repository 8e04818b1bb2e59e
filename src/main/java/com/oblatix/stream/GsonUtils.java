package com.oblatix.stream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static Gson gson = null;


    private static Gson getGson() {
         // The instance is built once, lazily, under the class lock. Later calls reuse it.
         synchronized (GsonUtils.class) {
             if (gson == null) {
                 GsonBuilder gsonBuilder = new GsonBuilder();
                 // Lets NaN and Infinity be written instead of Gson throwing an exception.
                 gsonBuilder.serializeSpecialFloatingPointValues();
                 gson = gsonBuilder.create();
             }
         }
         return gson;
     }

    /**
     * json --> Java object
     * @return Bean object
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
         // A null json string gives null.
         return getGson().fromJson(json,clazz);
     }


    /**
     * Java object --> json
     * @param o                In General, for bean object
     * @return          a json string.
     */
    public static String toJson(Object o) {
         return getGson().toJson(o);
     }

}
