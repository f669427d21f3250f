/*
 * Models one blog post and builds it from either a server JSON object or a local SQLite cursor
 * row. The JSON path reads the plain fields by hand with org.json and hands the image, video and
 * category arrays to a Gson instance with custom deserializers. The cursor path reads columns by
 * position and fetches categories from a separate table by post id. Both paths turn the stored
 * date text into a Date through getDateFromRawValue, and formatRelativeDate later turns that Date
 * into a localized "N units ago" string for display.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsCategoriesTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Post object
 * 
 */
public class Post implements Serializable{

	public static class POST_FIELDS{
		public static String POST_ID = "post_id";
		public static String TITLE = "title";
		public static String CONTENT = "content";
		public static String AUTHOR = "author";
		public static String PERMALINK = "permalink";
		public static String DATE = "date";
		public static String IMAGES = "images";
		public static String VIDEOS = "videos";
		public static String CATEGORIES = "categories";
		public static String COMMENTS_COUNT = "comments-count";
		public static String POST_TYPE = "post_type";
		public static String CUSTOM1 = "custom1";
		public static String EXCERPT = "excerpt";
		public static String STICKY = "sticky";
	}
	
	@SerializedName ("post_id")
	public int id;
	
	@SerializedName("title")
	public String title;
	
	@SerializedName ("content")
	public String content;
	
	@SerializedName ("author")
	public User author;
	
	@SerializedName("date")
	public  Date date;
	
	/**
	 * transient keeps this flag out of Java serialization and Gson mapping; both data constructors
	 * start it at false, so only setIs_favorite marks a post as favorite.
	 */
	public transient boolean is_favorite;
	
	@SerializedName("permalink")
	public String url;
	
	@SerializedName("comments-count")
	public int comments_count;
	
	@SerializedName("categories")
	public List<PostCategory> list_categories;
		
	@SerializedName ("images")
	public List<Image> list_images;
		
	@SerializedName("featured_image")
	public Image featuredImage;
	
	@SerializedName("post_type")
	public String type;

	@SerializedName("videos")
	public List<Video> list_videos;
	
	@SerializedName("custom1")
	public String custom1;
	
	@SerializedName("excerpt")
	public String excerpt;
	
	@SerializedName("sticky")
	public boolean sticky;
	
	/**
	 * Leaves every field at its Java default.
	 */
	public Post(){
		System.out.println("");
	}	
	
	
	/**
	 * Fields are filled in the order written. When a required key is missing or has the wrong
	 * type, the JSONException skips every later assignment, so those fields keep their defaults
	 * and the post is still built.
	 */
	public Post(JSONObject json_data){
		
		// registerTypeHierarchyAdapter makes each deserializer apply to its type and any subclass,
		// so Date values, image structures and videos inside the nested lists all go through them.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.
			registerTypeHierarchyAdapter(Date.class, new DateDeserializer()).
			registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer()).
			registerTypeHierarchyAdapter(Video.class, new VideoDeserializer());
		
		Gson gson = gsonBuilder.create();
		
		try {
			this.title = json_data.getString(POST_FIELDS.TITLE);
			this.content = json_data.getString(POST_FIELDS.CONTENT);
			// author is required: a missing or non-object value throws here and leaves url, the
			// counts, the date and all the lists unset.
			this.author = new User(json_data.getJSONObject(POST_FIELDS.AUTHOR));	
			this.url = json_data.getString(POST_FIELDS.PERMALINK);
			this.is_favorite = false;
			
			
			try{
				this.comments_count = json_data.getInt(POST_FIELDS.COMMENTS_COUNT);
			}catch (NumberFormatException e) {
				e.printStackTrace();
				this.comments_count = 0;
			}
	
			
			try {
				// optInt returns 0 for a missing or non-numeric post_id, so such a post gets id 0.
				this.id = json_data.optInt(POST_FIELDS.POST_ID);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				this.id = 0;
			}
			
			// optString gives an empty string when post_type is absent.
			this.type = json_data.optString(POST_FIELDS.POST_TYPE);
			// Date text that doesn't match the pattern yields null here rather than an exception.
			this.date = getDateFromRawValue(json_data.getString(POST_FIELDS.DATE));
			
			
			// The images value is read as text and parsed by Gson into an ArrayList<Image>; the
			// TypeToken carries the element type that erasure would otherwise drop. Videos and
			// categories below follow the same steps.
			String json_images = json_data.getString(POST_FIELDS.IMAGES);			
			Type listType = new TypeToken<ArrayList<Image>>(){}.getType(); 		
			this.list_images = gson.fromJson(json_images, listType);
			
			String json_videos = json_data.getString(POST_FIELDS.VIDEOS);
			Type listVideosType = new TypeToken<ArrayList<Video>>(){}.getType();
			this.list_videos = gson.fromJson(json_videos, listVideosType);
			
			Type catPostsType = new TypeToken<ArrayList<PostCategory>>(){}.getType();
			String json_cats = json_data.getString(POST_FIELDS.CATEGORIES);
			this.list_categories = gson.fromJson(json_cats, catPostsType);
			
			
			// These optional fields default to empty strings and sticky to false, so payloads
			// without them still parse.
			this.custom1 = json_data.optString(POST_FIELDS.CUSTOM1, "");
			this.excerpt = json_data.optString(POST_FIELDS.EXCERPT, "");
			this.sticky = json_data.optBoolean(POST_FIELDS.STICKY);
			
		} catch (JSONException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
			Log.e("PARSING_POST","Error parsing data for post " + e.toString());
		}
		
		
		
	}
	
	/**
	 * Columns are read by index, so the query behind the cursor must return them in this order,
	 * and the cursor must already sit on the row. Videos and the post type are not read from the
	 * row.
	 */
	public Post(Cursor cursor, Context context){
		this.id    = cursor.getInt(1); 
		this.title = cursor.getString(2); 
		this.content = cursor.getString(3);
		this.url = cursor.getString(5);
		this.is_favorite =  false;
		this.comments_count = cursor.getInt(14);
		this.custom1 = cursor.getString(16);
		this.excerpt = cursor.getString(17);
		// Boolean.parseBoolean yields true only for the text "true" in any letter case; anything
		// else, null included, gives false.
		this.sticky = Boolean.parseBoolean(cursor.getString(10));
		this.date = getDateFromRawValue(cursor.getString(6)); 
		// The author is stored as one encoded text column and rebuilt by User.decodeForSQLite.
		this.author =  User.decodeForSQLite(cursor.getString(4));
		
		String url_img = cursor.getString(7);
		int url_width = cursor.getInt(8);
		int url_height = cursor.getInt(9);
		
		// The row holds a single image as a url with width and height. An empty url leaves
		// list_images null rather than an empty list.
		if (!"".equals(url_img)){
			list_images = new ArrayList<Image>();
			list_images.add(new Image(url_img, url_width, url_height));
			
		}
		
		// Categories live in their own table keyed by post id, so this runs after id is read; the
		// table is opened and closed around the single lookup.
		PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(context);
		postsCategoriesTable.open();
		list_categories = postsCategoriesTable.getForPostId(this.id);
		postsCategoriesTable.close();
	}
	
	
	/**
	 * The pattern expects year-month-day, then hour:minute:second, with kk reading hours 1 to 24.
	 * Only ParseException is caught; it is logged to Crashlytics and the method returns null.
	 */
	public static Date getDateFromRawValue(String dateString ) throws NullPointerException{
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
		Date date = null;
		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return date;
	}
	
	
	//Formats the post date as a relative time string
	 public static String formatRelativeDate(Date date){
		// res stays empty when date is null.
		String res = "";        
			if(date!=null){		
                Date today = new Date();

                Calendar startCalendar = new GregorianCalendar();
                    startCalendar.setTime(date);
                Calendar endCalendar = new GregorianCalendar();
                    endCalendar.setTime(today);

                // These come from calendar fields, not elapsed time; a month counts once its day
                // of the month is reached. From 31 Dec to 2 Jan, diffYears is 1 but diffMonths is
                // 0, so the diffMonths>=12 test below keeps that case from reading as a year ago.
                long diffYears =  endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
                long diffMonths =  diffYears*12 + endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
                if (endCalendar.get(Calendar.DAY_OF_MONTH) < startCalendar.get(Calendar.DAY_OF_MONTH))
                    diffMonths--;

                // Elapsed milliseconds. The minute, hour, day and week counts below truncate
                // toward zero, so 119 minutes gives diffHours 1.
                long  diff = today.getTime() - date.getTime();
                long diffMins = diff / (60 * 1000);
                long diffHours = diff / (60 * 60 * 1000);
                long diffDays = diff / (24 * 60 * 60 * 1000);
                long diffWeeks = diffDays/7;

                // Branches run from largest unit to smallest and the first match wins; each plural
                // string has _X_ replaced by the count. For 15 days, diffMonths is 0 and diffWeeks
                // is 2, so the weeks branch gives the weeks string with 2. For 10 days, diffWeeks
                // is 1 and diffDays is 10, so it reads one week ago. A negative diffMins means the
                // date is later than the device clock.
                if (diffMins < 0) {
                    //-> return the date
                    DateFormat df = new SimpleDateFormat("dd/MM/yy",Locale.ENGLISH);
                    // A future date gets a plain day/month/two-digit-year text instead of a
                    // relative phrase.
                    res = df.format(date);

                } else if(diffYears > 1){
                    // -> return X years ago
                    res =  BaseApplication.getContext().getString(R.string.years_ago).replace("_X_",diffYears + "");
                }else if(diffYears == 1 && diffMonths>=12){
                    // -> return an year ago
                    res =  BaseApplication.getContext().getString(R.string.one_year_ago);
                }else if(diffMonths > 1){
                    // -> return X months ago
                    res =  BaseApplication.getContext().getString(R.string.months_ago).replace("_X_",diffMonths + "");
                }else if(diffMonths == 1 && diffWeeks!=1 && diffDays > 30){
                    // -> return an month ago
                    res =  BaseApplication.getContext().getString(R.string.one_month_ago);
                }else if(diffWeeks>1){
                    // -> return X weeks ago
                    res =  BaseApplication.getContext().getString(R.string.weeks_ago).replace("_X_",diffWeeks + "");
                }else if(diffWeeks==1 && diffDays>=7){
                    // -> return an week ago
                    res =  BaseApplication.getContext().getString(R.string.one_week_ago);
                }else if(diffDays>1){
                    // -> return X days ago
                    res =  BaseApplication.getContext().getString(R.string.days_ago).replace("_X_",diffDays + "");
                }else if(diffDays==1 && diffHours>=24){
                    // -> return an day ago
                    res =  BaseApplication.getContext().getString(R.string.one_day_ago);
                }else if(diffHours>1){
                    // -> return X hours ago
                    res =  BaseApplication.getContext().getString(R.string.hours_ago).replace("_X_",diffHours + "");

                }else if(diffHours==1 && diffMins>=60){
                    // -> return an hour ago
                    res =  BaseApplication.getContext().getString(R.string.one_hour_ago);
                }else if(diffMins>1){
                    // Only 2 to 59 minutes reach here, since 60 or more fall into the hour
                    // branches.
                    res =  BaseApplication.getContext().getString(R.string.minutes_ago).replace("_X_",diffMins + "");
                }else {
                    // Anything under two minutes, including 0 for a post less than a minute old,
                    // reads as one minute ago.
                    res =  BaseApplication.getContext().getString(R.string.one_minute_ago);
                }
			}
		
		    // Every string comes from BaseApplication's context, so that context must be available
		    // whenever a non-null date is formatted.
		    return res;
		
	}
	
	
	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public User getAuthor() {
		return author;
	}


	public void setAuthor(User author) {
		this.author = author;
	}


	public Date getDate() {
		return date;
	}


	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Computed from the current clock on each call, so the text changes as time passes and is
	 * never stored.
	 */
	public String getStr_date(){
		return formatRelativeDate(this.date);
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}


	public String getURL() {
		return url;
	}


	public void setURL(String uRL) {
		this.url = uRL;
	}


	public int getComments_count() {
		return comments_count;
	}


	public void setComments_count(int comments_count) {
		this.comments_count = comments_count;
	}


	public List<PostCategory> getList_categories() {
		return list_categories;
	}


	public void setList_categories(List<PostCategory> list_categories) {
		this.list_categories = list_categories;
	}

	public String getCustom1() {
		return custom1;
	}


	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}


	public String getExcerpt() {
		return excerpt;
	}


	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}


	/**
	 * Returns the primitive field boxed, so the result is never null.
	 */
	public Boolean getSticky() {
		return sticky;
	}

	public List<Image> getList_images() {
		return list_images;
	}


	public void setList_images(List<Image> list_images) {
		this.list_images = list_images;
	}

	
	@Override
	public String toString() {
		// Prints only id, title, content, author, date, categories, the favorite flag, url and
		// comment count; images, videos, type, excerpt, custom1 and sticky are left out.
		return "Post [id=" + id + ", title=" + title + ", content=" + content
				+ ", author=" + author + ", date=" + date + ", list_comments="
				+ list_categories + ", is_favorite="
				+ is_favorite + ", url=" + url + ", comments_count="
				+ comments_count + "]";
	}	
	
}
