/*
 * Forwards java.util.logging records to android.util.Log, using the logger name as the tag.
 * WARNING maps to warn, CONFIG and INFO to info, SEVERE to error, FINE to debug, and FINER and
 * FINEST to verbose. publish first asks isLoggable, which follows Android's per-tag level setting
 * unless debug mode is on. The one shared instance from i() is attached by LogUtil to each
 * category logger.
 */
package com.oracle.ccs.mobile.android.log;

import android.util.Log;

import java.text.MessageFormat;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class AndroidLogHandler extends Handler
{
    private static AndroidLogHandler s_instance;
    
    /**
     * When true, isLoggable accepts every record, including Level.OFF and levels Android would
     * filter out.
     */
    private boolean m_bDebug = false;
    
    private AndroidLogHandler()
    {
        
    }
    
    public static AndroidLogHandler i()
    {
        if (s_instance==null)
        {
            s_instance = new AndroidLogHandler();
        }
        return s_instance;
    }
    
    /**
     * Records go straight to Log, so there is nothing here to close or flush.
     */
    @Override
    public void close()
    {
        
    }

    @Override
    public void flush()
    {
        
    }

    @Override
    public void publish(LogRecord record)
    {
        if (!isLoggable(record)){ return;}

        // get the data from the LogRecord
        Level level = record.getLevel();
        Object[] parms = record.getParameters();
        String msg = record.getMessage();
        Throwable thrown = record.getThrown();
        String name = record.getLoggerName();
        
        // The message may contain optional {x} parms variables
        if ( msg != null && parms  != null && parms.length > 0 )
        {
            // The message is formatted only when parameters exist: "Loaded {0} items" with [3]
            // becomes "Loaded 3 items". A message without parameters keeps any braces or quotes as
            // written.
            msg = MessageFormat.format(msg, parms);
        }
        
        // Levels are compared by identity, so ALL or a custom Level passes isLoggable but matches
        // no branch and is dropped without output.
        if (Level.WARNING == level)
        {
            if (thrown!=null) {Log.w(name, msg, thrown);} else {Log.w(name, msg);}
            
        } else if (Level.CONFIG == level || Level.INFO == level)
        {
            if (thrown!=null) {Log.i(name, msg, thrown);} else {Log.i(name, msg);}
            
        } else  if (Level.SEVERE == level)
        {
            if (thrown!=null) {Log.e(name, msg, thrown);} else {Log.e(name, msg);}
        
        } else if (Level.FINE == level)
        {
            if (thrown!=null) {Log.d(name, msg, thrown);} else {Log.d(name, msg);}
            
        } else if (Level.FINER == level || Level.FINEST == level )
        {
            if (thrown!=null) {Log.v(name, msg, thrown);} else {Log.v(name, msg);}
            
        }
        
    }
    
   

    @Override
    public boolean isLoggable(LogRecord record)
    {
        if (m_bDebug) {return true;}
        
        Level level = record.getLevel();
        String name = record.getLoggerName();
        
        if (Level.WARNING == level)
        {
            return Log.isLoggable(name, Log.WARN);
            
        } else if (Level.CONFIG == level || Level.INFO == level)
        {
            return Log.isLoggable(name, Log.INFO);
            
        } else  if (Level.SEVERE == level)
        {
            return Log.isLoggable(name, Log.ERROR);
        
        } else if (Level.FINE == level)
        {
            return Log.isLoggable(name, Log.DEBUG);
            
        } else if (Level.FINER == level || Level.FINEST == level)
        {
            return Log.isLoggable(name, Log.VERBOSE);
            
        } else if (Level.OFF == level)
        {
            return false;
        }

        return true;
    }

    public void setDebug(boolean b)
    {
        m_bDebug = b;
    }

    
}
