/*
 * Reads this app's logcat lines for LOG_TAG and prefixes them with device name, app version,
 * platform version and carrier name. It then opens an email chooser from the current activity with
 * the text as the body, addressed to the "log_email" setting or its default.
 */
package com.ixbenix.ta.android.managers;

import android.content.Intent;

import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.setup.TAContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogManager
{
	public final static String LOG_TAG = "log";
	
	public static void emailLog()
	{
		BufferedReader r = null;
		
		try
		{
			// "-v time" adds timestamps and "-d" dumps the existing buffer and exits, which lets
			// the read loop below reach end of stream; the last argument carries the tag filter.
			Process mLogcatProc = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "-d", LOG_TAG + ":V *:S"});
			r = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
		      
			StringBuilder log = new StringBuilder();
		    String line;
		    String separator = System.getProperty("line.separator");
		    
		    log.append("Device name: " + TAContext.getDeviceName());
		    log.append(separator);
		    log.append("App version: " + TAContext.getAppVersion());
		    log.append(separator);
		    log.append("Platform version: " + TAContext.getPlatformVersion());
		    log.append(separator);
		    log.append("Carrier name: " + TAContext.getCarrierName());
		    log.append(separator);
		    
		    while((line = r.readLine()) != null)
		    {
		    	log.append(line);
		        log.append(separator);
		    }
		    
		    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("plain/text");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {TAConfigurations.getConfigurations().getString("log_email", "logs@mail.example")});
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android TA Log");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, log.toString());
		    // The chooser is started from whatever activity TAContext reports as current; a
		    // failure there is swallowed by the catch below.
		    TAContext.getCurrentActivity().startActivity(Intent.createChooser(emailIntent, "Email..."));
		}
		catch(Throwable e)
		{
			// Any failure while collecting or sending the log is ignored
		}
		finally
		{
			// The logcat reader is closed whether or not the email was sent, and errors from close
			// are ignored.
			if(r != null)
			{
				try
				{
					r.close();
				}
				catch(IOException e)
				{
					
				}
			}
		}
	}
}
