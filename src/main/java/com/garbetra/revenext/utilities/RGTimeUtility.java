/*
 * Turns timestamp strings into short display text. An ISO-style stamp becomes a 12-hour clock time
 * if it falls on today's date, or a month and day otherwise. A "MMM dd, yyyy HH:mm:ss" stamp
 * becomes a relative span from Android's DateUtils, and safeLongToInt guards the hour difference
 * that picks the span's resolution.
 */
package com.garbetra.revenext.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RGTimeUtility {
	/**
	 * Indexed by Date.getMonth, which counts from 0 for January.
	 */
	public static final String[] month = {"Jan", "Feb", "Mar", "Apr", "May","Jun", "Jul", "Aug", "Sep", "Oct","Nov", "Dec"};
	public static String FormattedTime(String time){

		String formattedtime = time;
		// Each Z becomes +00:00, so UTC stamps carry a numeric offset for the Z pattern letter.
		if(formattedtime.contains("Z"))
			formattedtime = formattedtime.replace("Z", "+00:00");

		Date parsedTimeStamp = null;
		String myDate = null;
		String sysDate = null;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		try {
			parsedTimeStamp = simpleDateFormat.parse(formattedtime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A parse failure leaves the date null, and the method returns an empty string.
		if (parsedTimeStamp!=null){
			myDate = DateFormat.getDateInstance().format(parsedTimeStamp);
			sysDate = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
		}
		String returnString = "";
		if (myDate!=null && sysDate!=null && parsedTimeStamp!=null ){
			// Today is judged by comparing default-locale date strings in the device time zone.
			if(sysDate.equals(myDate) ){
				// getHours is in local time, and hours 12 to 23 map to PM. Example: 13:05 gives
				// 1:05 PM, and 12:30 gives 12:30 PM.
				if (parsedTimeStamp.getHours() >= 12 ){
					int timeDifference = parsedTimeStamp.getHours() - 12;

					if(timeDifference == 0){
						// Minutes below 10 get a leading zero; hours never do.
						if(parsedTimeStamp.getMinutes()<10){
							returnString = "12:0"+parsedTimeStamp.getMinutes()+" PM";
						}else{
							returnString = "12:"+parsedTimeStamp.getMinutes()+" PM";
						}
					}else{
						if(parsedTimeStamp.getMinutes()<10){
							returnString = timeDifference+":0"+parsedTimeStamp.getMinutes()+" PM";
						}else{
							returnString = timeDifference+":"+parsedTimeStamp.getMinutes()+" PM";
						}
					}
				}
				else{
					// Hour 0 shows as 12, so 00:07 gives 12:07 AM.
					if (parsedTimeStamp.getHours() == 0){
						if(parsedTimeStamp.getMinutes()<10){
							returnString = "12:0"+parsedTimeStamp.getMinutes()+" AM";
						}else{
							returnString = "12:"+parsedTimeStamp.getMinutes()+" AM";
						}

					}else{
						if(parsedTimeStamp.getMinutes()<10){
							returnString = parsedTimeStamp.getHours()+":0"+parsedTimeStamp.getMinutes()+" AM";
						}else{
							returnString = parsedTimeStamp.getHours()+":"+parsedTimeStamp.getMinutes()+" AM";
						}
					}
				}
			}else{
				// Other days show month and day without padding, so the 4th of March gives Mar 4.
				returnString = month[parsedTimeStamp.getMonth()]+" "+parsedTimeStamp.getDate();	
			}
		}
		return returnString;
		
	}
	
	
	/**
	 * Input must match "MMM dd, yyyy HH:mm:ss", the hour from 0 to 23. If parsing fails, both
	 * timestamps stay 0, and the relative span is computed from the epoch.
	 */
	public static String getFormattedTime(String dateTime, Context context)
	{
		long mSystemTimeStamp=0,mConvertedTime=0;
		
		SimpleDateFormat format = new SimpleDateFormat( "MMM dd, yyyy HH:mm:ss");
		SimpleDateFormat formatDate = new SimpleDateFormat( "MMM dd, yyyy");
		try
		{
			// A failure in the date part throws here. Otherwise this result is replaced by the
			// full parse, which also needs the time.
			Date mDate=formatDate.parse(dateTime);
			 mDate=format.parse(dateTime);
			mConvertedTime=mDate.getTime();
			
			Date mSystemDate = new Date();
			mSystemTimeStamp=mSystemDate.getTime();
			
			mSystemDate=formatDate.parse(getCurrentTimeStamp());
			
		}
		catch(ParseException e)
		{
			e.printStackTrace();
		}
		
		// Integer division truncates, so 23 h 59 min counts as 23 and takes the first branch. A
		// future time gives a negative value and takes it too.
		if(safeLongToInt((mSystemTimeStamp-mConvertedTime)/DateUtils.HOUR_IN_MILLIS) < 24)
			return String.valueOf(DateUtils.getRelativeTimeSpanString(mConvertedTime));  // Used for less than 24 hours todays messages
		else
			return String.valueOf(DateUtils.getRelativeTimeSpanString(mConvertedTime,mSystemTimeStamp,DateUtils.DAY_IN_MILLIS)); // Used when Date difference is 24 hours or more
			
	}
	
	/**
	 * Casts, then compares back to the long: 2^31 casts to -2^31, which differs, so it throws.
	 */
	public static int safeLongToInt(long l) {
	    int i = (int) l;
	    if (i != l) {
	        throw new IllegalArgumentException(l + " cannot be cast to int without changing its value.");
	    }
	    return i;
	}

	/**
	 * Today's date in the default locale and time zone, in the same pattern as formatDate.
	 */
	public static String getCurrentTimeStamp()
	{
		SimpleDateFormat sdfDate = new SimpleDateFormat("MMM dd, yyyy");
		Date now = new Date();
		return sdfDate.format(now);
	}

}
