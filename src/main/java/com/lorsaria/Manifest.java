/*
 * Holds the app's custom permission name as a constant in Android's nested permission-class form.
 */
package com.lorsaria;

public final class Manifest {  
    public static final class permission {  
        public static final String JPUSH_MESSAGE = "com.lorsaria.permission.JPUSH_MESSAGE";  
    }  
}
