/*
 * Static helpers for the data counter: the current APN, integer date stamps, byte-count text, the
 * start of the plan week and month, app names and icons for reports, bitmap download, and
 * password-based string encryption. getWeekStart builds on getMonthStart unless the plan starts on
 * the 1st. Both read the plan start day from DataPlanManager and keep the current time of day. The
 * I/O and crypto helpers print the exceptions they catch and return null instead of throwing.
 */
package com.belmenix.pluslicznikdanych.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.belmenix.pluslicznikdanych.DataPlanManager;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Utils {
	/**
	 * Gives the active network's extra info only when that network is not Wi-Fi; no active
	 * network, Wi-Fi or a null extra all give an empty string, never null.
	 */
	static public String getCurrentApnName(Context mContext)
    {
        String ret = "";
        // The active mobile network names its APN in the extra info.
        NetworkInfo ni = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if(ni != null && ni.getType() != ConnectivityManager.TYPE_WIFI && ni.getExtraInfo() != null)
            ret = ni.getExtraInfo();
        return ret;
    }
	
	/**
	 * Packs year, zero-based month and day into a decimal int, so 5 March 2024 gives 20240205; for
	 * four-digit years a later date always gives a larger number.
	 */
	public static int makeTimestamp(Calendar cal)
    {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Two-digit padding keeps the fields at fixed width: unpadded, 1 November (month 10, day
        // 1) would give 2024101 instead of 20241001.
        NumberFormat f = new DecimalFormat("00");		
        String strTimestamp = year + f.format(month) + f.format(day);
        return Integer.parseInt(strTimestamp);
    }
	
	/**
	 * Rounds toward zero to whole 100 KiB before formatting, e.g. 250000 becomes 204800; si picks
	 * 1000 or 1024 as the unit step, and a negative count is formatted by magnitude with a leading
	 * minus.
	 */
	public static String hrbc(long bytes, boolean si) {
	    // Round down to a multiple of 100 KiB
	    long newBytes = (bytes / 102400) * 102400;
		boolean neg = false;
	    if(newBytes < 0) {
	    	neg = true;
	    	newBytes = Math.abs(newBytes);
	    }
		int byteType = si ? 1000 : 1024;
	    // Every nonzero rounded value is at least 102400, so only 0 takes this branch and gives
	    // "0".
	    if (newBytes < byteType) return newBytes + "";
	    return (neg ? "-" : "") + com.belmenix.charts.Util.hrbc(newBytes, si, 1);
	}

	/**
	 * Start of the current plan week: Monday when the plan starts on the 1st, otherwise the latest
	 * 7-day step from the plan month start that is not after now.
	 */
	public static Calendar getWeekStart(Context context)
    {
        int startDay = DataPlanManager.getInst().getPlanStartDay(context);
        Calendar calMonthStart;
        if(startDay == 1) {
            Calendar cal = Calendar.getInstance();
            int weekDay = cal.get(Calendar.DAY_OF_WEEK);
            // Maps Monday to 1 through Sunday to 7, so moving back that number minus one lands on
            // Monday: Wednesday (4 becomes 3) moves back 2 days, Sunday moves back 6.
            if(weekDay == Calendar.SUNDAY)
                weekDay = 7;
            else
                weekDay--;
            cal.add(Calendar.DAY_OF_YEAR, (weekDay * -1) + 1);
            return cal;
        } else {
            calMonthStart = getMonthStart(context);
            Calendar calNow = Calendar.getInstance();
            if(calMonthStart.equals(calNow))
                return calNow;
            // Each nested step jumps a week and undoes the jump that passes now; e.g. start day 10
            // and today the 25th test the 17th, 24th and 31st and return the 24th.
            calMonthStart.add(Calendar.DATE, 7);
            if(!calMonthStart.after(calNow)) {
                calMonthStart.add(Calendar.DATE, 7);
                if(!calMonthStart.after(calNow)) {
                    calMonthStart.add(Calendar.DATE, 7);
                    if(!calMonthStart.after(calNow)) {
                        calMonthStart.add(Calendar.DATE, 7);
                        if(!calMonthStart.after(calNow)) {
                            calMonthStart.add(Calendar.DATE, 7);
                            if(!calMonthStart.after(calNow)) {
                                calMonthStart = calNow;
                            } else
                                calMonthStart.add(Calendar.DATE, -7);
                        } else
                            calMonthStart.add(Calendar.DATE, -7);
                    } else
                        calMonthStart.add(Calendar.DATE, -7);
                } else
                    calMonthStart.add(Calendar.DATE, -7);
            } else
                calMonthStart.add(Calendar.DATE, -7);
        }
        return calMonthStart;
    }
	
	/**
	 * Start of the current plan month: the 1st when the plan starts on the 1st, else the latest
	 * past occurrence of the start day.
	 */
	public static Calendar getMonthStart(Context context)
    {
        int startDay = DataPlanManager.getInst().getPlanStartDay(context);
        Calendar cal;
        if(startDay == 1) {
            cal = Calendar.getInstance();
            // Moving back DATE minus one days reaches the 1st, e.g. the 17th moves back 16 days.
            cal.add(Calendar.DAY_OF_YEAR, cal.get(Calendar.DATE) * -1 + 1);
            return cal;
        } else {
            cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            if(day >= startDay)
                cal.set(Calendar.DATE, startDay);
            else {
                // From the 1st, so that no day rolls over into the next month; a start day the
                // previous month lacks falls on its last day.
                cal.set(Calendar.DATE, 1);
                // In January, month minus one is normalized by the lenient Calendar to December of
                // the year before; e.g. start day 31 on 15 March gives 28 or 29 February.
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
                cal.set(Calendar.DATE, Math.min(startDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            return cal;
        }
    }

	/**
	 * Names each still-unnamed report entry from the first launcher activity of its package,
	 * storing its ResolveInfo and, if getIcons, an icon; entries without a launcher activity stay
	 * unnamed, and a null context changes nothing.
	 */
	public static void fillAppInfo(Context context, LinkedList<AppReport> report, boolean getIcons)
    {
        if(context == null)
            return;
        final Intent mainIntent = new Intent( Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> list;
        list = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for(AppReport r : report)
        {
            if(r.appName == null || r.appName.compareTo("") == 0) {
                for(ResolveInfo ri : list)
                {
                    if(r.pckg.compareTo(ri.activityInfo.packageName) == 0) {
                        r.info = ri;
                        r.appName = ri.loadLabel(context.getPackageManager()).toString();
                        // An existing icon is kept; if the package lookup fails, the error is
                        // printed and the icon is left unset.
                        if(getIcons && r.icon == null) {
                            Drawable draw = null;
                            try {
                                draw = context.getPackageManager().getApplicationIcon(r.info.activityInfo.packageName);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if(draw instanceof BitmapDrawable)
                                r.icon = ((BitmapDrawable)draw).getBitmap();
                            else if(draw != null) {
                                // Adaptive and vector icons are drawn into a bitmap of their own size.
                                r.icon = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                draw.setBounds(0, 0, r.icon.getWidth(), r.icon.getHeight());
                                draw.draw(new Canvas(r.icon));
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Downloads and decodes an image on the calling thread; gives null for a null URL, a malformed
     * address, a failed read, or content BitmapFactory cannot decode.
     */
    public static Bitmap getBitmap(String strUrl)
    {
        Bitmap image = null;
        if (strUrl != null) {
            try {
                InputStream in = (InputStream) new URL(strUrl).getContent();
                if (in != null) {
                    image = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }
    
/**
 * Reverses encryptString with the same key derivation, parameter spec and 20 iterations, then
 * reads the bytes as UTF-8; both methods must keep these settings identical or stored text no
 * longer decrypts. Caught exceptions yield null.
 */
public static String decryptString(String base64string, String pass) {
        
        try {
            // Create the key
            int count = 20;
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(new byte[]{}, count);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(pass.toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("");
            SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
            // Create the cipher
            Cipher cipher = Cipher.getInstance("");
            
            // Malformed Base64 makes decode throw IllegalArgumentException, which none of the
            // catches below handles, so it reaches the caller.
            byte[] cipherText = Base64.decode(base64string.getBytes("UTF8"), Base64.DEFAULT);
            // Decrypt the ciphertext
            cipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);

            byte[] newPlainText = cipher.doFinal(cipherText);
        
            
            return new String(newPlainText, "UTF8");
            
            } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
 
    /**
     * Encrypts the UTF-8 bytes of data with a key derived from pass and returns Base64 text, or
     * null on a caught exception; a null data or pass throws NullPointerException instead.
     */
    public static String encryptString(String data, String pass) {
        try {
            byte[] cleartext = data.getBytes("UTF8");
            // Create the secret key
            int count = 20;
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(new byte[]{}, count);
            PBEKeySpec pbeKeySpec = new PBEKeySpec(pass.toCharArray());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("");
            SecretKey pbeKey = keyFac.generateSecret(pbeKeySpec);
            // Create the cipher
            Cipher cipher = Cipher.getInstance("");
            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, pbeKey, pbeParamSpec);
            // Encrypt the cleartext
            byte[] ciphertext = cipher.doFinal(cleartext);
            return Base64.encodeToString(ciphertext, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
