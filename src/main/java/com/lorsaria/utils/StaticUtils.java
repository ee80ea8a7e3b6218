/*
 * Hands out one shared Gson held through a soft reference, building a new one whenever none exists
 * yet or the collector has cleared it.
 */
package com.lorsaria.utils;

import com.google.gson.Gson;

import java.lang.ref.SoftReference;

public class StaticUtils {
	public static final String TAG = StaticUtils.class.getSimpleName();
    
    static SoftReference<Gson> gsonRef = null;
	public static Gson gsonInstance(){
	    Gson gson = null;
	    if(gsonRef != null) gson = gsonRef.get();
	    if(gson == null){
	        gson = new Gson();
	        gsonRef = new SoftReference<Gson>(gson);
	    }
	    return gson;
	}
}
