/*
 * Base activity that bridges native game code to Android services: notifications scheduled through
 * AlarmManager, clipboard, popups, share and feedback intents, network queries and crash
 * reporting. BeginSchedule must run before any ScheduleNotification call, because it cancels
 * earlier alarms and creates the text buffer that every later alarm carries as a snapshot. Alarms
 * are keyed by integer tag, and m_max_tag records the highest tag used so that
 * CancelAllNotifications knows how far to scan. The active popup is shared between ShowPopup,
 * dismissPopup and onStop under the activity's monitor. onError turns Java exceptions into JSON
 * and hands them to the native reportError.
 */
package com.sellevan.common;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.GHL.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods here are public and non-final, so subclasses may override them; the GDPR hooks in
 * particular are fixed defaults.
 */
public class BaseActivity extends com.sandbox.Activity
{	
	// notifications
	ArrayList<String> m_notifications = null;
	
	// keep max tag
	int m_max_tag = 0;
	
	// active alert
	private AsyncPopup m_active_alert = null;
	
	protected void onCreate( Bundle savedInstanceState )
	{
		// create separate channels 
		createNotificationChannels();
		
		// load lib
		ensureLoadLibrary();
		
		// initializeExtensions is a native method and throws UnsatisfiedLinkError if its library
		// is not loaded yet, so it stays after ensureLoadLibrary and before super.onCreate.
		initializeExtensions();
		
		super.onCreate( savedInstanceState );
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStop()
	{
		// hide the alert if any
		AsyncPopup alert;
		// The alert is taken and cleared under the same lock used by ShowPopup and dismissPopup,
		// then dismissed outside the lock; onStop uses dismiss() where the other two use
		// dismissFromGame().
		synchronized(this)
		{
			alert = m_active_alert;
			m_active_alert = null;
		}
		if ( alert != null )
		{
			alert.dismiss();
		}
		
		super.onStop();
	}
	
	/**
	 * Returns fixed defaults: no game prompt, no waiting, consent already accepted; the void hooks
	 * below do nothing.
	 */
	public boolean needShowGameGDPR()
	{
		return false;
	}
	
	public boolean waitGDPR()
	{
		return false;
	}
	
	public void reportGameStarted() {}
	
	public void gameGDPRAccepted() {}
	
	public void setGameGDPRSupported() {}
	
	public boolean isGDPRAccepted()
	{
		return true;
	}
	
	/**
	 * Each batch starts with an empty text buffer, so texts from an earlier batch never appear in
	 * the new alarms.
	 */
	public void BeginSchedule()
	{
		// cancel all with tag
		CancelAllNotifications( m_max_tag );
		
		// start collecting last messages
		m_notifications = new ArrayList<String>( NotificationPublisher.MAX_LINES );
	}
	
	public void ScheduleNotification( int after, String text, int tag, String type, boolean silent, boolean use_background )
	{
		try
		{
			Log.d( "[notification]", "ScheduleNotification: " + type + " after: " + after + " tag: " + tag + " silent: " + silent + " bg: " + use_background );
			android.util.Log.i( "[notification]", "schedule: " + type + " after: " + after );

			// keep max tag	
			if ( tag > m_max_tag )
				m_max_tag = tag;
			
			// create the notification
			Intent notification_intent = new Intent( getApplicationContext(), NotificationPublisher.class );
			
			// remove extra
			while ( m_notifications.size() >= NotificationPublisher.MAX_LINES )
				m_notifications.remove( 0 );
			
			// add new one
			m_notifications.add( text );
					
			// make array out of this
			String[] full_notifications = new String[m_notifications.size()];
			full_notifications = m_notifications.toArray(full_notifications);
	        
	        // notification type
	        notification_intent.putExtra( NotificationPublisher.NOTIFICATION_LAST_TYPE, type );
	        // Each alarm carries a copy of the whole rolling buffer as it stood at scheduling
	        // time, not only its own text.
	        notification_intent.putExtra( NotificationPublisher.NOTIFICATION_FULL_TEXT, full_notifications );
	        notification_intent.putExtra( NotificationPublisher.NOTIFICATION_SILENT, silent );
	        notification_intent.putExtra(NotificationPublisher.NOTIFICATION_CUSTOM_BG, use_background);
	    
	        // deliver the broadcast even if the app has been stopped
	        notification_intent.addFlags( Intent.FLAG_INCLUDE_STOPPED_PACKAGES );

	        // build the pending intent that you will provide to alarm manager
	        PendingIntent pending_intent = PendingIntent.getBroadcast(getApplicationContext(), tag, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        // calc time	        
	        long time = SystemClock.elapsedRealtime() + after * 1000L;
	        
	        // fire the alarm manager
	        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	        // setExact is used from KitKat on, where set() may be batched and delayed by the
	        // system.
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
	        	alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pending_intent);
	        else
	        	alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, time, pending_intent);
		}
		catch ( Exception e )
		{
			Log.e( "[notification]", "Failed schedule: " + e.toString() );
			// Scheduling failures are forwarded to native crash reporting as well as logged.
			onError( e );
		}
	}
	
	public Uri resourceToUri( int id )
	{
		Resources res = getResources();
		// Builds an android.resource URI with authority = package and path type/entry, e.g. a
		// drawable named icon gives path drawable/icon.
		Uri uri = new Uri.Builder()
    		.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
    		.authority(res.getResourcePackageName(id))
    		.appendPath(res.getResourceTypeName(id))
    		.appendPath(res.getResourceEntryName(id))
    		.build();
		Log.d("Activity", "resourceToUri: " + uri.toString() );
		return uri;	
	}
	
	public void CancelAllNotifications( int max )
	{
		// The scan bound is the larger of the argument and m_max_tag, so a caller passing 0 still
		// covers every tag used so far.
		if ( max < m_max_tag )
			max = m_max_tag;
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent( this, NotificationPublisher.class );		
		// Request codes are probed from 1 up; FLAG_NO_CREATE returns null when no matching
		// PendingIntent exists, so only live alarms are cancelled, and tag 0 or negative tags are
		// never reached.
		for ( int i = 1; i <= max; ++i )
		{
			PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_NO_CREATE);
			if ( sender != null )
			{
				Log.d( "[notification]", "cancel " + i );
				alarmManager.cancel(sender);
			}
		}
	}
	
	
	/**
	 * Removes notifications already shown, unlike CancelAllNotifications, which removes alarms not
	 * yet fired.
	 */
	public void ClearAllNotifications()
	{
		NotificationManager notification_manager = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
		if ( notification_manager != null )
			notification_manager.cancelAll();
	}
	
	public void CopyToClipboard( String text_to_copy_from_sdk )
	{	
		ClipboardManager clipboard = (ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );
		ClipData clip = ClipData.newPlainText( "simple text", text_to_copy_from_sdk );
		clipboard.setPrimaryClip( clip );
	}
	
	public String GetClipboardText()
	{
		ClipboardManager clipboard = (ClipboardManager)getSystemService( Context.CLIPBOARD_SERVICE );
		ClipData clip_data = clipboard.getPrimaryClip();
		if ( clip_data != null )
		{
			// Only the first clip item is read; an empty string is returned when there is no clip
			// or no text.
			ClipData.Item item = clip_data.getItemAt( 0 );
			// items without text (e.g. URIs or intents) yield no text
			if ( item != null && item.getText() != null ) 
				return item.getText().toString();
		}
		return "";
	}
	
	/**
	 * Returns the notification type the activity was launched with, or null if there is none.
	 */
	public String GetStartedFromNotificationType()
	{
		Intent local_intent = getIntent();
        Bundle extras = local_intent.getExtras();
        if ( extras != null )
        {
        	String local_type = extras.getString( NotificationPublisher.NOTIFICATION_EXTRA_TYPE );
        	if ( local_type != null )
        	{
				// consume the type so it is reported only once
				local_intent.removeExtra( NotificationPublisher.NOTIFICATION_EXTRA_TYPE );
				return local_type;
        	}
		}
		return null;
	}
	
	public void SendFeedback( String email, String mail_title, String user_text, String screenshot, String screencast )
	{
		try 
		{ 
	        String package_id = getApplicationContext().getPackageName();
					
	        Intent emailIntent = new Intent( Intent.ACTION_SEND_MULTIPLE );
			// setType after setData clears the data URI, so recipients reach the mail app only
			// through EXTRA_EMAIL.
			emailIntent.setData(Uri.parse("mailto:" + email)); 
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			
			ArrayList<Uri> attachments = new ArrayList<Uri>(2);
			
			if (screenshot != null && !screenshot.isEmpty())
			{
				File file = new File(screenshot);
				file.setReadable(true, false);
				// The authority must match a FileProvider declared under package +
				// ".fileprovider"; a path outside its roots makes getUriForFile throw, which lands
				// in the catch and nothing is sent.
				attachments.add(FileProvider.getUriForFile(getApplicationContext(), package_id + ".fileprovider", file));
			}
			if (screencast != null && !screencast.isEmpty())
			{
				File file = new File(screencast);
				file.setReadable(true, false);
				attachments.add(FileProvider.getUriForFile(getApplicationContext(), package_id + ".fileprovider", file));
			}
			
			// setFlags replaces all flags, so the read grant for the attached content URIs is the
			// only flag on the intent.
			emailIntent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mail_title); 
			emailIntent.putExtra(Intent.EXTRA_TEXT, user_text); 

			startActivity(emailIntent);  
	    } 
	    catch(Exception e) 
	    { 
	        Log.e( "Feedback", "is exception raises during sending mail: " + e );
	    } 	
	}
	
	//Runnable is executed on Ui thread, and internal thread waits until execution ends
	//call-back code works at the same thread
	public void syncRunOnUiThread( final Runnable toRun )
	{
		// Inside the anonymous class, this is the Runnable itself, so run() notifies on the same
		// monitor the caller waits on.
		Runnable run = new Runnable(){
			public void run()
			{
				toRun.run();
				synchronized( this )
				{
					notify();
				}
			}
		};
		try
		{
			// The caller holds the monitor while posting and only releases it inside wait(), so
			// run() cannot reach notify() before the caller is waiting and the wake-up is not
			// lost.
			synchronized( run )
			{
				runOnUiThread( run );
				run.wait();
			}
		}
		catch(Exception e)
		{
			// An interrupted wait ends here with a log only; the caller then returns without
			// knowing whether toRun finished.
			Log.e( "syncRunOnUiThread", "is exception raises during syncRunOnUiThread " + e );
		}
	}
	
	// show popup
	public Object ShowPopup( String title, String message, String btn_title1, String btn_title2, long user_data )
	{	
		// Only one popup is tracked; a new one first dismisses the previous one through
		// dismissFromGame. The returned object is an opaque handle for dismissPopup, or null if
		// showing failed.
		try
		{
			Log.i( "popup", "ShowPopup" );
			synchronized(this)
			{
				// dismiss current if exists
				if ( m_active_alert != null )
				{
					m_active_alert.dismissFromGame();					
					m_active_alert = null;
				}
				
				// set new active
				m_active_alert = AsyncPopup.show( this, title, message, btn_title1, btn_title2, user_data );					
				return m_active_alert;
			}
		}
		catch(Exception e)
		{
			Log.e( "popup", "is exception raises during ShowPopup: " + e );
		}	
		return null;
	}
	
	// dismiss popup
	public void dismissPopup( Object popup )
	{	
		try
		{
			Log.i( "popup", "dismissPopup" );
			
			// A handle that is not an AsyncPopup, or null, raises an exception that is caught and
			// logged.
			AsyncPopup alert = (AsyncPopup)popup;
			synchronized(this)
			{
				// if still attached to me
				if ( m_active_alert == alert )
					m_active_alert = null;
			}
			
			// dismiss
			alert.dismissFromGame();
		}
		catch(Exception e)
		{
			Log.e( "popup", "is exception raises during dismissPopup: " + e );
		}
	}
	
	public String getLocalIpAddress() 
	{
		try 
	    {
	    	// Returns the first non-loopback address in enumeration order, which may be IPv4 or
	    	// IPv6; null if there is none or the interfaces cannot be listed.
	    	for ( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) 
	        {
	        	NetworkInterface intf = en.nextElement();
	            for ( Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) 
	            {
	            	InetAddress inetAddress = enumIpAddr.nextElement();
	                if ( !inetAddress.isLoopbackAddress() )
	            	{ 
	                    String ip = inetAddress.getHostAddress();
	                    Log.d( "ip", "***** IP=" + ip );
	                    return ip;
	                }
	            }
	        }
	    } 
	    catch (SocketException e) 
	    {
	        Log.e("ip", e.toString());
	    }
	    return null;
	}   

	public String getNetworkType()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo(); 
		// Results are "-", "WiFi", "2G", "3G", "LTE", or null for unknown mobile subtypes and for
		// any other connection type, such as ethernet.
		if ( info == null || !info.isConnected() )
			return "-"; // not connected
		if (info.getType() == ConnectivityManager.TYPE_WIFI )
			return "WiFi";
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			int networkType = info.getSubtype();
			switch (networkType)
	        {
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by 11 
	            return "2G";
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        case TelephonyManager.NETWORK_TYPE_EVDO_B: //api<9 : replace by 14 
	        case TelephonyManager.NETWORK_TYPE_EHRPD:  //api<11 : replace by 12 
	        case TelephonyManager.NETWORK_TYPE_HSPAP:  //api<13 : replace by 15 
	            return "3G";
	        case TelephonyManager.NETWORK_TYPE_LTE:    //api<11 : replace by 13 
	            return "LTE";
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	        default:
	        	return null; // just mobile
	        }
		}
		return null;
	}

	public String getNetworkOperator()
	{
		try
		{
			TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null)
			{
				// An empty operator name is returned unchanged; only null or a failure falls back
				// to "unknown".
				String result = manager.getNetworkOperatorName();
				if (result != null)
				{
					return result;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("getNetworkOperator", e.toString());
		}
		return "unknown"; // default value should be not empty
	}
	
	public void ShareDeepLink( String title, String url )
	{	
		try 
		{ 
	        String package_id = getApplicationContext().getPackageName();
					
	        Intent share_intent = new Intent( Intent.ACTION_SEND );
	        share_intent.setData(Uri.parse(url)); 
			share_intent.setType("text/plain");
			share_intent.putExtra( Intent.EXTRA_TEXT, title + "\n" + url );
			
			// getIdentifier returns 0 when no string named send_to exists; getText(0) then throws,
			// and the share is only logged.
			int id = getApplicationContext().getResources()
						.getIdentifier("send_to", "string", package_id);
			
			startActivity( Intent.createChooser( share_intent, getApplicationContext().getResources().getText(id) ) );
	    } 
	    catch(Exception e) 
	    { 
	        Log.e( "ShareDeepLink", "is exception raises during sending : " + e );
	    } 	
	}
	
	public String getInstallData()
	{
		return InstallReceiver.getData( getApplicationContext() );
	}
	
	public void clearInstallData()
	{
		InstallReceiver.clearData( getApplicationContext() );
	}
	
	/**
	 * Returns usable bytes on the volume of the app's files directory, or 0 if the query fails.
	 */
	public long getCacheFreeSpace()
	{
		try
		{
			File dataDirectory = getApplicationContext().getFilesDir();
		    return dataDirectory.getUsableSpace();
		}
		catch( Exception e )
		{
			Log.e("getCacheFreeSize: ", e.toString());
			return 0;
		}
	}
	
	public boolean isOnline()
	{
		try
		{
			// No active network gives false; any exception gives true.
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnected();
		}
		catch (Exception e)
		{
			return true;	// suppose we are online in case of errors
		}
	}
	
	/**
	 * Create necessary notification channels, allow multiple channels to differentiate importance
	 */
    private void createNotificationChannels() {
		// Channel ids come from string resources through ResourcesHelper; the regular channel has
		// default importance with lights, vibration and sound, and the night channel has low
		// importance with lights only and no sound.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			// Create the regular notification channel.
			createNotificationChannel(ResourcesHelper.getString(this, NotificationPublisher.REGULAR_NOTIFICATION_CHANNEL_ID),
					"regular_notification_channel_name",
					"regular_notification_channel_description",
					NotificationManager.IMPORTANCE_DEFAULT,
					true, true, true);
			
			// Create night time notifications channel.
			createNotificationChannel(ResourcesHelper.getString(this, NotificationPublisher.NIGHT_NOTIFICATION_CHANNEL_ID),
					"night_notification_channel_name",
					"night_notification_channel_description",
					NotificationManager.IMPORTANCE_LOW,
					true, false, false);
		}
	}
	
	/**
	 * Helper method to easily create notification channels.
	 * @param channel_id The id of the channel, used to set/target a notification
	 * @param name The resource name of the channel's human readable name
	 * @param description The resource name of the channel's human readable description
	 * @param importance Notification importance
	 * @param lights Enable lights for this notification
	 * @param vibration Enable vibration for this notification 
	 * @param sound Enable sound for this notification or mute it
	 */
	private void createNotificationChannel(String channel_id, String name, String description, int importance,
														   boolean lights, boolean vibration, boolean sound)
	{
		// Skip channel creation if on older platforms
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
		{
			return;
		}
		
		// name and description arrive as resource names and are resolved to display text here.
		String channel_name = ResourcesHelper.getString(this, name);
		String channel_description = ResourcesHelper.getString(this, description);
		
		// Create channel, set visibility, notification lights, description, vibration
		NotificationChannel channel = new NotificationChannel(channel_id, channel_name, importance);
		
		channel.setDescription(channel_description);
		channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		channel.setLightColor(Color.WHITE);
		channel.enableLights(lights);
		channel.enableVibration(vibration);
		if (!sound) {
			// Passing null sound and attributes mutes the channel.
			channel.setSound(null, null);
		}
		
		// Register channel to system
		NotificationManager notification_manager = getSystemService(NotificationManager.class);
		try {
			// A creation failure is logged and the activity keeps starting without that channel.
			notification_manager.createNotificationChannel(channel);
		} catch (RuntimeException e) {
			Log.e("Could not create notification channel " + name, e.toString());
		}
	}
	
	/**
	 * Gets Facebook URL for Facebook App or website.
	 *
	 * @param FACEBOOK_URL The base Facebook URL
	 * @param FACEBOOK_PAGE_URL The Facebook Page or user URL
	 * @return The full URL
	 */
	public String getFacebookPageURL(String FACEBOOK_URL, String FACEBOOK_PAGE_URL)
	{
		PackageManager packageManager = getPackageManager();
		try {
			// getPackageInfo throws when the queried package is absent, which leads to the catch
			// and returns FACEBOOK_PAGE_URL unchanged.
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			Log.i("activity", "found katana v" + versionCode );
			// At or above the threshold version the app scheme is returned with the page URL
			// encoded as UTF-8; below it FACEBOOK_URL is returned.
			if (versionCode >= 3002850)
			{ //newer versions of facebook app
				return "fb://facewebmodal/f?href=" + URLEncoder.encode(FACEBOOK_PAGE_URL, "UTF-8");
			} else { //older versions of fb app
				return FACEBOOK_URL; //normal web url
			}
		} catch (Exception e) {
			return FACEBOOK_PAGE_URL; //normal web url
		}
	}

	public boolean openFacebookPage( String FACEBOOK_URL, String FACEBOOK_PAGE_URL )
	{

		try {
			Log.i("activity", "open FB url: " + FACEBOOK_URL + "/" + FACEBOOK_PAGE_URL);
			String facebookUrl = getFacebookPageURL(FACEBOOK_URL, FACEBOOK_PAGE_URL);
			// Returns false when no activity handles the chosen URL, since startActivity then
			// throws.
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( facebookUrl ));
			startActivity(facebookIntent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isPackageInstalled( String id )
	{
		PackageManager packageManager = getPackageManager();
		try
		{
			PackageInfo p_info = packageManager.getPackageInfo(id, 0);
			if (p_info == null)
				return false;
			int versionCode = p_info.versionCode;
			Log.i("activity", "found " + id + " v" + versionCode );
			// A package counts as installed only if it is found and reports a version code above
			// 0.
			return versionCode > 0;
		}
		catch(Exception ex)
		{
			return false;
		}
	}

	// open any link
	public boolean openUniversalLink( String link )
	{
		PackageManager packageManager = getPackageManager();
		try
		{
			Uri uri = Uri.parse(link );
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);

			// Only activities matching the default category are counted; with none, nothing is
			// started and false is returned, and any exception also yields false.
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list.size() > 0)
			{
				for (ResolveInfo resolveInfo : list) {
					String packageName = resolveInfo.resolvePackageName;
					if (packageName != null)
					{
						Log.i("activity", "found package : " + packageName);
					}
					Log.i("activity", "found : " + resolveInfo.toString());
				}
				startActivity(intent);
				return true;
			}
			else
			{
				Log.i("activity", "dnt found any activity for handle url " + link);
			}
		}
		catch(Exception ex)
		{
		}
		return false;
	}
	
	@Override
	public void onError( Exception exc )
	{
		Log.e( "activity", "Error : " + exc.toString() );
		try
		{
			// Produces JSON with error, reason (the message, or "unknown" when null), severity, at
			// in whole seconds (5500 ms gives 5) and a backtrace of frames holding class,
			// file:line and method.
			JSONObject reported_error = new JSONObject();
		    reported_error.put("error", "Exception");
			String error_reason = exc.getMessage();
			if (error_reason == null)
				error_reason = "unknown";
			reported_error.put("reason", error_reason);
		    reported_error.put("severity", "critical");
		    reported_error.put("at", System.currentTimeMillis() / 1000L);
		    
		    JSONArray backtrace = new JSONArray();
		    for ( StackTraceElement element : exc.getStackTrace() )
		    {
		    	JSONObject frame = new JSONObject();
			    frame.put("a", element.getClassName() );
			    frame.put("f", element.getFileName() + ":" + element.getLineNumber() );
			    frame.put("m", element.getMethodName() );
			    			    
			    backtrace.put(frame);
		    }
		    
		    reported_error.put("backtrace", backtrace);
	    
		    // Failures while building or sending the report are swallowed, so onError never throws
		    // back into its caller.
		    reportError( reported_error.toString() );
		}
		catch ( Exception e )
		{	                         
		}	    
	}

	// notify user error
	private native static void reportError( String json );
	
	/**
	 * Native hook run once from onCreate, after the library step and before the superclass setup.
	 */
	private static native void initializeExtensions();
}
