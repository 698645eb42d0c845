/*
 * Forwards exceptions and messages to one static Listener set through setListener. With no
 * listener set, both log calls do nothing, and each setListener call replaces the previous one.
 */
package com.google.android.exoplayer.melribex;

public class Logging {
    
    public interface Listener {
        public void onException( Exception e );
        public void onMessage( String message );
    }
    
    private static Listener listener = null;
    
    public static void logException( Exception e ){
        if( listener != null ){
            listener.onException(e);
        }
    }
    
    public static void logMessage( String message ){
        if( listener != null ){
            listener.onMessage( message );
        }
    }
    
    public static void setListener( Listener Listener ){
        listener = Listener;
    }

}
