/*
 * Shows on a Google map either the latest known location of the device named by the intent's id,
 * or one day's recorded path in pages of 30 numbered markers joined by a line. Loader threads
 * report back through the static handler: message 1 carries a vector of
 * "lat,lon,source,time[,accuracy]" records, 2 means no data, 3 carries one fix in a bundle, and 4
 * means the location source is off. isCurrentLocation decides whether a message-1 vector is drawn
 * as the newest point or as a path page. The views, map, geocoder, records and paging counters are
 * static so the static handler and helpers can reach them, which means init must run before any
 * message is handled.
 */
package com.soldavex.pcphoner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.soldavex.pcphoner.network.ReceiveLocationFileThread;
import com.soldavex.pcphoner.network.SendGcmInfoThread;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class LocationViewActivity extends Activity{
	private String id;
	private String gcm_id;
	/**
	 * Read from the intent with a default of 1; 1 loads today's location file, 2 sends a request
	 * through SendGcmInfoThread and hides the path button.
	 */
	private int which;
	/**
	 * Today's date from getToday as two-digit strings, used to load the current location file.
	 */
	private String year,month,day;
	private ImageView imageView_current, imageView_path;
	private static ImageView imageView_next, imageView_pre;
	private RelativeLayout layout_location_address;
	private static TextView textView_location_title, location_address, location_source_content, location_time, location_time_ago,
							location_accuracy, location_accuracy_meter,location_source;
	private static GoogleMap map;
	private static Geocoder geocoder;
	/**
	 * Set to true for the now view and false before the calendar opens, so a message-1 vector is
	 * drawn as a single point or as a path.
	 */
	private static boolean isCurrentLocation = true;
	private static Context context;
	/**
	 * Records from the last message 1; null after message 2, which makes the next and previous
	 * buttons do nothing.
	 */
	private static Vector<String> list_location;
	/**
	 * Date picked in the calendar activity, used to load a path file and to build the path title.
	 */
	private static String yy,mm,dd;
	/**
	 * path_page is the zero-based page; page_maxNum is the exclusive end index of the records
	 * shown on that page.
	 */
	private static int path_page = 0, page_maxNum = 0;
	/**
	 * progress waits on the which == 2 request and is closed by messages 3 and 4; progress2 waits
	 * on file loading and is closed by messages 1 and 2.
	 */
	private static ProgressDialog progress, progress2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationview);
		
		// init must come first because receiveCurrentLocation reads which, id and today's date,
		// and the handler uses the views and map it sets.
		init();
		isCurrentLocation = true;
		receiveCurrentLocation();
		setListener();
		if(which == 2){
			showProgressDialog();
			imageView_path.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 matches the startActivityForResult call in the path button listener; the
		// calendar returns year, month and day extras.
		if(requestCode == 100 && resultCode == RESULT_OK){
			Log.v("pcphoner","onActivityResult");
			yy = data.getStringExtra("year");
			mm = data.getStringExtra("month");
			dd = data.getStringExtra("day");
			// The result is expected back in the static handler; isCurrentLocation is already
			// false here, so message 1 is drawn as a path.
			new ReceiveLocationFileThread(handler,id,yy,mm,dd);
			// Paging buttons are shown only in path mode and hidden again by the now button and
			// showLocationNow2.
			imageView_next.setVisibility(View.VISIBLE);
			imageView_pre.setVisibility(View.VISIBLE);
			showProgressDialog2();
		}
	}
	
	private void init(){
		context = this;
		Intent i = getIntent();
		id = i.getStringExtra("id");
		gcm_id = i.getStringExtra("gcm_id");
		which = i.getIntExtra("which",1);
		
		textView_location_title = (TextView)findViewById(R.id.textView_location_title);
		location_address = (TextView)findViewById(R.id.location_address);
		location_source = (TextView)findViewById(R.id.location_source);
		location_source_content = (TextView)findViewById(R.id.location_source_content);
		location_time = (TextView)findViewById(R.id.location_time);
		location_time_ago = (TextView)findViewById(R.id.location_time_ago);
		location_accuracy = (TextView)findViewById(R.id.location_accuracy);
		location_accuracy_meter = (TextView)findViewById(R.id.location_accuracy_meter);
		layout_location_address = (RelativeLayout)findViewById(R.id.layout_location_address);
		imageView_current = (ImageView)findViewById(R.id.imageView_showCurrentLocation);
		imageView_path = (ImageView)findViewById(R.id.imageView_showPath);
		imageView_next = (ImageView)findViewById(R.id.imageView_next);
		imageView_pre = (ImageView)findViewById(R.id.imageView_pre);
		
		// Today's date must be set before receiveCurrentLocation uses it for the file request.
		getToday();
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		geocoder = new Geocoder(context);

	}
	
	private void setListener(){
		imageView_current.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				location_address.setText("");
				location_source.setText("");
				location_source_content.setText("");
				location_time.setText("");
				location_time_ago.setText("");
				location_accuracy.setText("");
				location_accuracy_meter.setText("");	
				imageView_next.setVisibility(View.INVISIBLE);
				imageView_pre.setVisibility(View.INVISIBLE);
				isCurrentLocation = true;
				// Clearing the map removes the markers and line of any path page before the
				// current point is fetched again.
				map.clear();
				receiveCurrentLocation();
				if(which == 2){
					showProgressDialog();
				}
			}
		});
		imageView_path.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before the calendar opens, so the vector that comes back after a date is
				// picked is drawn as a path.
				isCurrentLocation = false;
				Intent i = new Intent(context,CalendarViewActivity.class);
				startActivityForResult(i,100);
				if(progress != null){
					progress.dismiss();	
				}
			}
		});
		imageView_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list_location != null){
					// Another page can exist only when the shown page is full. For example, with
					// 45 records, page 1 ends at 45, and 45 % 30 is 15, so the button stops. With
					// 60 records, page 1 ends at 60, and 2 * 30 equals the size, so the empty
					// branch also stops.
					if((page_maxNum % 30) == 0){
						if((page_maxNum % 30) == 0 &&
								(path_page+1)* 30 == list_location.size()){	//maxNum 검색결과 끝까지 갔을때..
						}else{
							path_page++;
							showLocationPath(path_page);
						}
					}

				}
				
			}
		});
		imageView_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list_location != null){
					// Page 0 is the first page, so the previous button does nothing there.
					if(path_page == 0){
						
					}else{
						path_page--;
						showLocationPath(path_page);
					}
					
				}
				
			}
		});
	}

	
	
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Codes: 1 is a list of records, 2 is no data, 3 is a single fix in the bundle, and 4
			// is location source off.
			switch(msg.what){
			case 1:
				if(progress2 != null){
					progress2.dismiss();
				}
				list_location = (Vector<String>)msg.obj;
				if(isCurrentLocation){
					showLocationNow();	
				}else{
					showLocationPath(0);
				}

				break;
			case 2:
				if(progress2 != null){
					progress2.dismiss();
				}
				// Resetting the page and dropping the list keeps the paging buttons from reading
				// stale records.
				path_page = 0;
				list_location = null;
				map.clear();
				Toast.makeText(context, R.string.location_noinfo, Toast.LENGTH_LONG).show();
				location_address.setText(R.string.location_noinfo);
				location_source.setText("");
				location_source_content.setText("");
				location_time.setText("");
				location_time_ago.setText("");
				location_accuracy.setText("");
				location_accuracy_meter.setText("");	
				if(isCurrentLocation){
					textView_location_title.setText(R.string.location_now);
				}else{
					textView_location_title.setText(context.getResources().getString(R.string.location_path) +"    "+ yy + "/" + mm + "/" + dd);
				}

				break;
			case 3:
				// All fields arrive as strings and are parsed in showLocationNow2.
				Bundle b = msg.getData();
				String lat = b.getString("lat");
				String lon = b.getString("lon");
				String accuracy = b.getString("accuracy");
				String source = b.getString("source");
				String time = b.getString("time");
				showLocationNow2(lat,lon,accuracy,source,time);
				break;
			case 4:
				if(progress != null){
					progress.dismiss();
				}
				Toast.makeText(context, R.string.location_source_off, Toast.LENGTH_LONG).show();
				break;
			}
			
		}
	};
	
	/**
	 * Draws the records of one page as markers numbered from 0 on a single polyline, then fits the
	 * camera to their bounding box. The min and max start beyond real coordinates so the first
	 * point replaces them.
	 */
	private static void showLocationPath(int page){
		map.clear();
		Log.v("location","Path");
		double lat_min = 90, lat_max = -90, lng_min = 180, lng_max = -179;
		MarkerOptions marker = new MarkerOptions();
		PolylineOptions line = new PolylineOptions();
		line.color(Color.rgb(254, 0, 221));
		line.width(2);
		// page_maxNum becomes the smaller of the size and (page + 1) * 30. For example, with 75
		// records on page 2, it is 75, so indices 60 to 74 are drawn.
		if(page == 0){
			path_page = 0;
			if(list_location.size() <= 30){
				page_maxNum = list_location.size();
			}else{
				page_maxNum = 30;
			}
		}else{
			if(list_location.size() <= (page+1) * 30){
				page_maxNum = list_location.size();
			}else{
				page_maxNum = (page+1) * 30;
			}
		}
		
		int start = page * 30;
		int end = page_maxNum - 1;
		// The time field is read as "yy/MM/dd HH:mm:ss" (see getTimeAgo), so substring(9) keeps
		// only the clock part.
		String time_start = list_location.get(start).split(",")[3].substring(9);
		String time_end = list_location.get(end).split(",")[3].substring(9);
		location_address.setText("total point : " + list_location.size());
		location_source.setText("");
		// The range shows absolute record indices, while the markers show page-relative numbers.
		location_source_content.setText(start+" ~ "+end);
		location_time.setText("");
		location_time_ago.setText(time_start+"~"+time_end);
		location_accuracy.setVisibility(View.GONE);
		location_accuracy_meter.setVisibility(View.GONE);
		String title = context.getResources().getString(R.string.location_path)+"    "+ yy + "/" + mm + "/" + dd;
		textView_location_title.setText(title);
		for(int i= page * 30; i<page_maxNum; i++){
			// Marker numbers restart at 0 on every page, so page 1 labels record 30 as 0.
			int i_new = i - page * 30;
			BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(context, R.drawable.location_path, i_new+""));
			String temp = list_location.get(i);
			String [] str = temp.split(",");
			double latitude = Double.parseDouble(str[0]);
			double longitude = Double.parseDouble(str[1]);
			String source = str[2];
			String time = str[3];
			String accuracy = "";
			// Accuracy is an optional fifth field; without it, the snippet shows empty parentheses
			// before "m".
			if(str.length == 5){
				accuracy = str[4];
			}
			String ac = context.getResources().getString(R.string.accuracy);
			marker.position(new LatLng(latitude, longitude)).title(time.substring(9)).snippet(i_new+":"+source +","+ ac + "("+accuracy+"m)")
			.icon(bitmapDes);
			map.addMarker(marker);
			line.add(new LatLng(latitude,longitude));
			map.addPolyline(line);
			if(latitude < lat_min){
				lat_min = latitude;
			}
			if(latitude > lat_max){
				lat_max = latitude;
			}
			if(longitude < lng_min){
				lng_min = longitude;
			}
			if(longitude > lng_max){
				lng_max = longitude;
			}
		}
		// 100 is the padding in pixels around the box holding every point of the page.
		map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(
			    new LatLng(lat_min, lng_min), new LatLng(lat_max, lng_max)), 100));
	}
	/**
	 * Shows the last record of the vector as a single marker at zoom 15 and fills the detail
	 * fields. Records with neither 4 nor 5 fields leave the coordinates at 0 and the text empty.
	 */
	private static void showLocationNow(){
		Log.v("location","Now");
		BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromResource(R.drawable.location_mini);
		MarkerOptions marker = new MarkerOptions();
		String temp = list_location.lastElement();
		if(temp != null){
			double latitude = 0, longitude = 0;
			String source = "", time = "", accuracy = "";
			String [] str = temp.split(",");
			if(str.length == 4){
				latitude = Double.parseDouble(str[0]);
				longitude = Double.parseDouble(str[1]);
				source = str[2];
				time = str[3];
			}else if(str.length == 5){
				latitude = Double.parseDouble(str[0]);
				longitude = Double.parseDouble(str[1]);
				source = str[2];
				time = str[3];
				accuracy = str[4];
			}
			
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
			marker.position(new LatLng(latitude, longitude)).icon(bitmapDes);
			map.addMarker(marker);
			showLocationAddress(latitude, longitude);
			String time_ago = getTimeAgo(time);
			location_source.setText("source");
			location_source_content.setText(source);
			location_time.setText(time);
			location_time_ago.setText(time_ago);
			location_accuracy.setVisibility(View.VISIBLE);
			location_accuracy_meter.setVisibility(View.VISIBLE);
			location_accuracy.setText(R.string.accuracy);
			location_accuracy_meter.setText(accuracy + " m");
			textView_location_title.setText(R.string.location);

		}


			
	}
	
	/**
	 * Shows a single fix delivered by message 3. Unlike showLocationNow, it clears the map first,
	 * hides the paging buttons and closes the request dialog.
	 */
	private static void showLocationNow2(String lat,String lon, String accuracy, String source, String time){
		if(map != null){
			map.clear();
		}
		BitmapDescriptor bitmapDes = BitmapDescriptorFactory.fromResource(R.drawable.location_mini);
		MarkerOptions marker = new MarkerOptions();
		double latitude = Double.parseDouble(lat);
		double longitude = Double.parseDouble(lon);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
		marker.position(new LatLng(latitude, longitude)).icon(bitmapDes);
		map.addMarker(marker);
		showLocationAddress(latitude, longitude);
		String time_ago = getTimeAgo(time);
		location_source.setText("source");
		location_source_content.setText(source);
		location_time.setText(time);
		location_time_ago.setText(time_ago);
		location_accuracy.setVisibility(View.VISIBLE);
		location_accuracy_meter.setVisibility(View.VISIBLE);
		location_accuracy.setText(R.string.accuracy);
		location_accuracy_meter.setText(accuracy + " m");
		textView_location_title.setText(R.string.location_now);
		imageView_next.setVisibility(View.INVISIBLE);
		imageView_pre.setVisibility(View.INVISIBLE);
		if(progress != null){
			progress.dismiss();
		}
			
	}
	
	/**
	 * The address is posted back through handler, so the TextView is updated on the handler's
	 * thread and not the worker's.
	 */
	private static void showLocationAddress(final double latitude, final double longitude){
		// The geocoder may wait on the network, so it is asked off the UI thread.
		new Thread(){
			public void run(){
				final String address = getLocationAddress(latitude, longitude);
				handler.post(new Runnable(){
					public void run(){
						location_address.setText(address);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Asks the geocoder for one result and joins all its address lines with no separator. An
	 * IOException or an empty result gives "".
	 */
	private static String getLocationAddress(double latitude,double longitude){
		List<Address> addressList = null;
		String str_address = "";
		try {
		    addressList = geocoder.getFromLocation(
		    		latitude, 
		    		longitude,
		    		1);
		} catch (IOException e) {
		    
		}
		if (addressList != null && !addressList.isEmpty()) {
		    Address outAddr = addressList.get(0);
		    int addressCount = outAddr.getMaxAddressLineIndex()+1;
		    StringBuffer outAddrStr = new StringBuffer();
		    for (int k = 0 ; k < addressCount; k++) {
		        outAddrStr.append(outAddr.getAddressLine(k));
		    }
		    str_address = outAddrStr.toString(); 
		}
		return str_address;
	}

	/**
	 * With a month of 3 and a day of 7, this gives month "03" and day "07"; year keeps the last
	 * two digits of the four-digit year.
	 */
	private void getToday(){
		// 오늘 날짜
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH)+1;
		int d = c.get(Calendar.DATE);
		year = (y+"").substring(2);
		month = (m<10)?"0"+m:m+"";
		day = (d<10)?"0"+d:d+"";
	}
	/**
	 * Turns a "yy/MM/dd HH:mm:ss" stamp into an elapsed-time text in whole seconds, using the
	 * device clock and time zone. Below 60 seconds it shows seconds, below an hour it shows
	 * minutes, and otherwise hours and minutes: 3725 seconds gives 1 hour and (3725 % 3600) / 60 =
	 * 2 minutes. Any parse error returns "".
	 */
	private static String getTimeAgo(String time){
		String time_ago = "";
		try{
			int year = Integer.parseInt("20"+time.substring(0, 2));
			int month = Integer.parseInt(time.substring(3, 5)) -1;
			int day = Integer.parseInt(time.substring(6, 8));
			int hour = Integer.parseInt(time.substring(9, 11));
			int minute = Integer.parseInt(time.substring(12, 14));
			int second = Integer.parseInt(time.substring(15));
			Calendar c = Calendar.getInstance();
			c.set(year, month, day, hour, minute, second);
			Calendar c2 = Calendar.getInstance();
	
			long now = c2.getTimeInMillis();
			long t = c.getTimeInMillis();
			long dif = now/1000 - t/1000;
			if(dif < 60){
				time_ago = dif + " " + context.getResources().getString(R.string.second) + " " + context.getResources().getString(R.string.ago);			
			}else if(dif < 60*60){
				time_ago =  dif / 60 + " " + context.getResources().getString(R.string.minute) + " " + context.getResources().getString(R.string.ago);
			}else{
				time_ago = dif / 3600 + " " + context.getResources().getString(R.string.hour) + " " +(dif%3600)/60 + context.getResources().getString(R.string.minute)+" " + context.getResources().getString(R.string.ago);
			}
		}catch(Exception e){
			
		}

		return time_ago;
	}
	/**
	 * Stamps a white label, sized 14 dp, in the middle of a drawable and returns it for a marker
	 * icon. The centering uses the text bounds: a 40×50 bitmap with a 16×10 text box gives x = 12
	 * and a baseline at y = 30. On an exception, it returns whatever bitmap was reached.
	 */
	private static Bitmap drawTextToBitmap(Context gContext,int gResId,  String gText) {
    	Bitmap bitmap = null;
		try{
			  Resources resources = gContext.getResources();
			  float scale = resources.getDisplayMetrics().density;
			  bitmap = BitmapFactory.decodeResource(resources, gResId);
			  
			  android.graphics.Bitmap.Config bitmapConfig =
			      bitmap.getConfig();
			  // set default bitmap config if none
			  if(bitmapConfig == null) {
			    bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
			  }
			  // resource bitmaps are imutable,
			  // so we need to convert it to mutable one
			  bitmap = bitmap.copy(bitmapConfig, true);
			  
			  Canvas canvas = new Canvas(bitmap);
			  // new antialised Paint
			  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			  // text color
			  paint.setColor(Color.WHITE);
			  // text size in pixels
			  paint.setTextSize((int) (14 * scale));
			  
			  // draw text to the Canvas center
			  Rect bounds = new Rect();
			  paint.getTextBounds(gText, 0, gText.length(), bounds);
			  int x = (bitmap.getWidth() - bounds.width())/2;
			  int y = (bitmap.getHeight() + bounds.height())/2;
			  
			  canvas.drawText(gText, x, y, paint);
		}catch(Exception e){
			
		}

		return bitmap;
	}
	/**
	 * Any other value of which starts no request and shows no dialog.
	 */
	private void receiveCurrentLocation(){
		if(which == 1){
			new ReceiveLocationFileThread(handler,id,year,month,day);
			showProgressDialog2();
		}else if(which == 2){
			// No progress dialog is opened here; onCreate and the now button open progress for
			// this path after calling this method.
			new SendGcmInfoThread(handler, id, gcm_id, "50");
		}

	}
	
	private void showProgressDialog(){
		// Both dialogs are indeterminate and cancelable, so the user can dismiss them before a
		// reply arrives.
		progress = ProgressDialog.show(context, null, getResources().getString(R.string.location_onReceiving), true, true);
	}
	private void showProgressDialog2(){
		progress2 = ProgressDialog.show(context, null, getResources().getString(R.string.loading), true, true);
	}
	
}
