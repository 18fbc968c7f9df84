/*
 * Holds the product's fixed identity values and two helpers that read the device's Android ID and
 * the app's version code.
 */
package fi.dallatra.ape;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class ProductInfo {
  // ID and name of this product
  
  public final static String ProductID = "1";
  public final static String ProductName = "Android/BussiAPE";
  public final static String ProductUpdateChannel = "alpha";
  
  public final static String RegistrationURL = "http://203.0.113.30/test/android/registration.php";

  // Extract a unique id for this device
  
  
  public static String getUniqueDeviceId(ContentResolver ContentResolver) {
    // Returns the ANDROID_ID secure setting as stored on the device.
    String id = Settings.Secure.getString(ContentResolver, Settings.Secure.ANDROID_ID);
    
    return id;
  }
  
  // Extract program version from AndroidManifest.xml
  
  public static int getApeVersion(Context c) throws PackageManager.NameNotFoundException {
    PackageManager pm = c.getPackageManager();
    // Flag 0 asks for no extra package details; a missing package raises NameNotFoundException,
    // which goes to the caller.
    PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
    
    // versionCode is the integer version declared in the manifest.
    return pi.versionCode;
  }
}
