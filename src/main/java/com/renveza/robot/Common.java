/*
 * Static helpers shared by the activities and the overlay service: menu navigation between the
 * main and profile screens, a random 0/1 pick, SHA-256 hex hashing, number formatting with
 * thousands separators and a bounded random integer. The public static fields hold process-wide
 * state. MainActivity writes imageUrl when a grid item is tapped, and FloatingWindowGFG reads it
 * while loading its logo, so the write has to happen before the service starts.
 */
package com.renveza.robot;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import java.security.MessageDigest;
import java.util.Random;

public class Common {
    public static String imageUrl = "https://images.example/logo.png";

    public static String savedDesc = "";

    /**
     * Returns true for the two handled menu ids so the caller treats the event as consumed. If the
     * target is already the current activity, nothing is started. Otherwise the current activity
     * is finished after starting the target, so it leaves the back stack.
     */
    public static boolean processMenu(MenuItem item, Activity activity) {
        switch (item.getItemId()) {
            case R.id.home:
                if(!activity.getClass().getName().equals(MainActivity.class.getName())){
                    activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
                    activity.finish();
                }
                return true;
            case R.id.profile:
                if(!activity.getClass().getName().equals(ProfileActivity.class.getName())){
                    activity.startActivity(new Intent(activity.getApplicationContext(), ProfileActivity.class));
                    activity.finish();
                }
                return true;
            default:
                return false;
        }
    }

    public static int getRs(){
        int max = 17;
        int min = 3;
        // Math.random() is in [0,1). Scaling by 15, adding 3 and truncating gives 3..17 inclusive.
        // For example, 0.5 gives 10.5, which becomes 10.
        int randomNum = (int)((Math.random() * ((max - min)+1)) + min);
        Log.i("RS: ", ""+ randomNum);
        // Values 3..10 (8 of the 15) map to 0 and values 11..17 (7 of the 15) map to 1, so 0 comes
        // up slightly more often.
        if(randomNum<=10) {return 0;}
        else { return 1;}
    }

    public static String sha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a negative byte into 0..255. Byte -1 gives "ff" and byte
                // 10 gives "a", which the next line pads to "0a", so the result is 64 hex
                // characters.
                String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    public static String formatNumThousand(double num){
        // Rounds to a whole number and uses the default locale's grouping separator. For example,
        // 1234567.6 becomes "1,234,568" where commas are used.
        return String.format("%,.0f", num);
    }
    public static String formatNumThousand(int num){
        return String.format("%,d", num);
    }
    public static String formatNumThousand(String sNum){
        double num = 0;
        try{
            // A null argument is not covered by this catch, because parseDouble throws
            // NullPointerException for it.
            num = Double.parseDouble(sNum);
        } catch(NumberFormatException ex){
            // not a number: format as 0
        }
        return String.format("%,.0f", num);
    }

    public static int randInt(int min, int max) {
        Random rand = new Random();
        // Both bounds are inclusive. For randInt(3, 17), nextInt(15) yields 0..14 and adding 3
        // gives 3..17. If max is below min, the bound is not positive and nextInt throws
        // IllegalArgumentException.
        return rand.nextInt((max - min) + 1) + min;
    }

}
