/*
 * Runs one registration request on a new worker thread and reports the result through the
 * listener's registrationInfoReceived. The server's JSON reply must have a boolean "regSuccess".
 * The worker also stores a message in lastError, which getLastErrorMessage returns. The callback
 * runs on the worker thread, not on the thread that called run.
 */
package fi.dallatra.ape.registration;

import android.content.ContentResolver;
import android.content.Context;

import fi.dallatra.ape.ProductInfo;
import fi.dallatra.ape.R;
import fi.dallatra.ape.util.ApeUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApeRegistrationHandler {

	private IApeRegistrationInfoHandler mListener;
	/**
	 * Empty after a success. Otherwise it holds a string resource for a denied or failed request.
	 * It is written by the worker thread.
	 */
	private String lastError = "";
	
	/**
	 * Kept as a field so that the finally block can disconnect it. Each run overwrites it.
	 */
	private HttpURLConnection httpConn;
	private ContentResolver contentRes;
	private Logger log;
	private Context ctx;
	private Thread thread;
	
    public interface IApeRegistrationInfoHandler{
    	void registrationInfoReceived(boolean apiResponded, boolean registrationOk, String message);
    }
	
	public ApeRegistrationHandler(IApeRegistrationInfoHandler instance, ContentResolver context, Context ctx){
		mListener = instance;
		httpConn = null;
		contentRes = context;
		this.ctx = ctx;
		
		log = LogManager.getLogger("ApeRegistrationHandler");
	}
	
	/**
	 * Returns at once. Each call starts a new thread named HTTPWorker, and the thread field keeps
	 * only the latest one.
	 */
	public void run(){
		thread = new Thread(new Runnable(){
			@Override
			public void run() {
			    log.debug("start " + Thread.currentThread().getName());
			    // This is a JVM-wide system property. It stops HttpURLConnection from reusing
			    // pooled connections anywhere in the process.
			    System.setProperty("http.keepAlive", "false");
				String jSettings = null;
				try{
					URL url = new URL("http://10.10.85.30/test/android/registration.php?pid=1&v=0&devId=" + ProductInfo.getUniqueDeviceId(contentRes));
					
					log.debug("Sending request to URL: " + url);
					httpConn = (HttpURLConnection) url.openConnection();
					InputStream in = new BufferedInputStream(httpConn.getInputStream());
					jSettings = ApeUtil.streamReadToEnd(in);
					in.close();
					
					JSONTokener jsonTokener = new JSONTokener(jSettings);
					// If the reply is not a JSON object, the cast throws ClassCastException. The
					// catch below then reports it as a connect failure.
					JSONObject jo = (JSONObject) jsonTokener.nextValue();

					// getBoolean throws if "regSuccess" is missing or not a boolean. That also
					// ends in the catch branch.
					if(jo.getBoolean("regSuccess")){
						lastError = "";
						mListener.registrationInfoReceived(true, true, jSettings);
					} else {
						lastError = ctx.getString(R.string.reg_error_denied);
						mListener.registrationInfoReceived(true, false, jSettings);
					}
					
				} catch (Exception e) {
					// This also catches an exception thrown by the listener inside the try, so the
					// listener is called a second time. jSettings is null if the failure came
					// before the body was read. It is the raw text if parsing failed.
					log.error("HTTP request failed", e);
					lastError = ctx.getString(R.string.reg_error_connect);
					mListener.registrationInfoReceived(false, false, jSettings);
				} finally {
			        if(httpConn!=null){
			            httpConn.disconnect();
			        }
			    }
				log.debug("thread ends");
			}
		});
		thread.setName("HTTPWorker");
		thread.start();
	}
	
	/**
	 * Returns "" before any run has finished.
	 */
	public String getLastErrorMessage(){
		return lastError;
	}
	
	
}
