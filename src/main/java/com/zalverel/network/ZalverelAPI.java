/*
 * Talks to the site's WordPress plugin over HTTP and turns its JSON replies into posts,
 * categories, pages, links, comments and version strings. Every request first rebuilds the shared
 * Retrofit instance through initializeRetrofit, which sets the base URL that the next
 * retrofit.create call uses. Post lists travel as typed PostsResponseObject bodies through the
 * custom Gson instance. Categories, pages, permalinks and comments come back as raw strings and
 * are parsed with org.json. Most failures are logged to Crashlytics and turned into null, empty or
 * flagged results rather than thrown.
 */
package com.zalverel.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalverel.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.DateDeserializer;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.Image;
import com.zalverel.object.ImageDeserializer;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.PostsResponseObject;
import com.zalverel.object.Video;
import com.zalverel.object.VideoDeserializer;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.LoggingInterceptor;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalverelAPI {

    /**
     * One client serves every Retrofit instance built here, so its timeouts, cookies and logging
     * interceptor apply to all requests.
     */
    private OkHttpClient httpClient;

    /**
     * Used twice: by the Retrofit converter for typed bodies, and directly in getPostsResult to
     * parse an error body as a post list.
     */
    private Gson postsGsonDeserializer;

    /**
     * Replaced on every request by initializeRetrofit, so it always points at the base URL set
     * most recently.
     */
    private Retrofit retrofit;

    public ZalverelAPI() {
        // Cookies go through the process-wide CookieHandler, so they are shared with anything else
        // that uses that handler.
        JavaNetCookieJar cookieJar = new JavaNetCookieJar(CookieHandler.getDefault());
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .cookieJar(cookieJar)
                .addInterceptor(new LoggingInterceptor())
                .build();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The Integer and Double adapters are registered with registerTypeAdapter, so they match
        // only those exact boxed types. Dates, image structures and videos use hierarchy adapters,
        // so their subclasses are covered too.
        postsGsonDeserializer = gsonBuilder.registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
                .registerTypeHierarchyAdapter(Video.class, new VideoDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .create();
    }

    /**
     * Returns the MIME type the server reports for a URL, or null if building the URL or
     * connecting fails.
     */
    public String getContentType(String strURL) {
        String ret = null;
        URLConnection conn = null;

        try {
            if(!strURL.contains("http"))
                strURL = new URL(SettingsUtils.getRootUrl()).getProtocol() + "://" + strURL;
            URL url = new URL(strURL);
            conn = url.openConnection();
            // openConnection does not connect by itself; asking for the content type is what opens
            // the connection and reads the headers.
            ret = conn.getContentType();
        } catch(Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("HTTP", "Error in http connection " + e.toString());
        }
        return ret;
    }

    /**
     * Sends addParams as the request data and the URL's own query string as query parameters. It
     * returns the raw body and throws IOException on a non-2xx status.
     */
    public String postDataToWordpress(String strURL, Map<String, String> addParams) throws IOException {
        if(addParams==null)
            addParams = new HashMap<>();
        // Must run before retrofit.create, because it also re-points the shared Retrofit at the
        // URL's path.
        Map<String, String> query_params_map = getQueryParamsMap(strURL);

        //make retrofit call
        WordpressPostReqAdapter wrpa = retrofit.create(WordpressPostReqAdapter.class);
        Call<ResponseBody> call = wrpa.postDataAndGetRawResponse(addParams, query_params_map);
        return getResponseString(call);
    }

    /**
     * Same flow as postDataToWordpress but through the GET-style adapter method. A null params map
     * becomes empty.
     */
    public String getRawDataFromWordPress(String strURL, Map<String, String> params) throws IOException {
        if (params == null) {
            params = new HashMap<>();
        }
        Map<String, String> query_params_map = getQueryParamsMap(strURL);

        //make retrofit call
        WordpressPostReqAdapter wrpa = retrofit.create(WordpressPostReqAdapter.class);
        Call<ResponseBody> call = wrpa.getRawResponse(params, query_params_map);
        return getResponseString(call);
    }

    private String getResponseString(Call<ResponseBody> call) throws IOException {
        Response<ResponseBody> response = call.execute();
        // Turns an HTTP error status into an IOException whose message holds only the code, for
        // example "HTTP 404". Callers can then treat it like a network failure.
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        return response.body().string();
    }

    /**
     * Splits "a=1&b=2" into {a=1, b=2}. Each pair must contain '=', otherwise index 1 is out of
     * range and the call throws. A value that itself contains '=' keeps only the text up to its
     * next '='. A repeated name keeps its last value.
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }

    /**
     * Splits a full URL into a query map and a base path, and sets the shared Retrofit's base URL
     * to that path.
     */
    private Map<String, String> getQueryParamsMap(String strURL) {
        //get query string
        Map<String, String> query_params_map = new HashMap<>();
        if(strURL.contains("?")) {
            String query = strURL.substring(strURL.lastIndexOf("?") + 1, strURL.length());
            query_params_map = getQueryMap(query);
            //get the url
            strURL = strURL.substring(0, strURL.indexOf("?"));
        }
        // Retrofit rejects a base URL that does not end in '/', so one is always appended.
        initializeRetrofit(strURL + "/");
        return query_params_map;
    }


    /**
     * Method that gets post from provided url
     */
    public permalinkResponse getPostFromUrlRetrofit(String url) {
        // Fetches the posts for a permalink, stores each parsed post in the local posts table, and
        // returns them with the raw JSON. It returns null if the fetch returned nothing or the
        // JSON lacks a posts array.
        permalinkResponse ret = new permalinkResponse();
        List<Post> list_posts = new ArrayList<>();
        String response = getPostsForPermalinkRetrofit(url);
        if(Config.LOG_API_RESPONSES && response != null)
            Log.i("RESPONSE: ", response);
        try {
            // A null body is routed into the JSONException handler so that both failures end the
            // same way, with a null result.
            if(response == null)
                throw new JSONException("null result from server");

            // Getting Array of Posts
            JSONObject json_data = new JSONObject(response);
            JSONArray jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);

            Log.i("PARSING", "Start to parse data for " + (jArray_posts.length() + 1) + " posts");
            for (int i = 0; i < jArray_posts.length(); i++) {
                Post post = new Post(jArray_posts.getJSONObject(i));
                list_posts.add(post);
                Log.i("PARSING", "Post parsed #" + (i + 1));
                //TODO: fix if we will get more posts.
                ret.ID = post.id;
                ret.type = post.type;
            }
            ret.result = json_data;
            ret.posts = list_posts;
            if(ret.posts.size() > 0) { //cache post
                // The table is opened only when at least one post was parsed, and is closed after
                // every post has been inserted.
                PostsTable postsTable = new PostsTable(BaseApplication.getContext());
                postsTable.open();
                for (int i = 0; i < ret.posts.size(); i++) {
                    Post post = ret.posts.get(i);
                    postsTable.insertPostWithCheck(post, null);
                }
                postsTable.close();
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e("PARSING", "Error parsing data " + e.toString());
            ret = null;
        }
        return ret;
    }

    /**
     * Builds the default parameter set, adds the app's category filter and the paging offset when
     * present, and delegates to getPostsResult.
     */
    public List<Post> getAllPosts(Context context, Integer offset) throws IOException {
        // Building Parameters
        Map<String, String> httpParams = getDefaultParamsHashMap();

        //add categories filter if set
        if (CommonFunctions.isCategoryFilterSet(context)) {
            String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
            httpParams.put("categories", strCategoriesFilter);
        }
        if (offset != null) {
            httpParams.put(HTTP_PARAMS.OFFSET, offset.toString());
        }
        GetPostsResult response = getPostsResult(httpParams);
        return response.getPosts();
    }

    /**
     * Downloads one category's content and parses the first element of its posts array as a
     * categories/pages/urls object, added through a DownloadedCategoryPage built around
     * list_cat_pages. It returns list_cat_pages. A JSON error is only logged, and the failed flag
     * set during parsing is not returned.
     */
    public CategoryPage getCategory(Context context,int category, CategoryPage list_cat_pages) throws IOException {
        // Building Parameters
        String strURL = SettingsUtils.getPostsUrl() + "?zalverel=" + Boolean.toString(true);
        Map<String, String> httpParams = new HashMap<>();

        httpParams.put(HTTP_PARAMS.CATEGORY_ID, category + "");
        httpParams.put(HTTP_PARAMS.PLATFORM, "android");
        httpParams.put("allow_lazy", Boolean.toString(false));

        String content = getRawDataFromWordPress(strURL, httpParams);
        DownloadedCategoryPage downCatPage = new DownloadedCategoryPage(list_cat_pages);
        try {
            JSONObject json_data = new JSONObject(content);
            JSONArray jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
            // An empty posts array makes get(0) throw JSONException, which is handled below like
            // any other parse error.
            String json_data_str = jArray_posts.get(0).toString();
            parseCategoryPage(context, json_data_str, downCatPage);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("PARSING", "Error parsing data ", e);
        }
        return list_cat_pages;
    }
    
    /**
     * Offline version of getCategory: parses already-downloaded content in the same way, with no
     * network call.
     */
    public CategoryPage getCategory(Context context,String content,CategoryPage list_cat_pages) {
        try {
            JSONObject json_data = new JSONObject(content);
            DownloadedCategoryPage downCatPage = new DownloadedCategoryPage(list_cat_pages);
            JSONArray jArray_posts = json_data.getJSONArray(JSON_FIELDS.POSTS);
            parseCategoryPage(context, jArray_posts.get(0).toString(), downCatPage);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("PARSING", "Error parsing data ", e);
        }
        return list_cat_pages;
    }

    /**
     * Downloads the menu data from the categories URL and parses it into a DownloadedCategoryPage.
     * Unlike getCategory, it returns that wrapper, so callers can see its failed flag. HTTP errors
     * propagate as IOException.
     */
    public DownloadedCategoryPage getAllCategoriesPages(Context context, CategoryPage list_cat_pages) throws IOException {
        Log.i("log_tag", "Retrieving categories and pages from Wordpress");
        String strURL = SettingsUtils.getCategoriesUrl();
        // make HTTP call
        DownloadedCategoryPage downCatPage = new DownloadedCategoryPage(list_cat_pages);
        String result = getRawDataFromWordPress(strURL, null);

        parseCategoryPage(context, result, downCatPage);

        return downCatPage;
    }

    /**
     * Fills downCatPage from a JSON object with required "categories" and "pages" arrays and an
     * optional "urls" array. A null result is ignored and sets no failure. A single bad item marks
     * the download failed but parsing goes on; a missing required array stops parsing at that
     * point, keeping the items already added.
     */
    private void parseCategoryPage(Context context, String result, DownloadedCategoryPage downCatPage) {
        if (result != null) {
            try {
                Log.d("PARSING", "Data: " + result);
                JSONObject json_data = new JSONObject(result);

                // Getting Array of Categories
                JSONArray jArray_cats = json_data.getJSONArray(JSON_FIELDS.CATEGORIES);

                // Parse the category data
                Category cat;
                for (int i = 0; i < jArray_cats.length(); i++) {
                    try {
                        cat = new Category(jArray_cats.getJSONObject(i));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        cat = null;
                        Log.e("PARSING CATEGORY", "Error parsing data for category " + e.toString());
                        downCatPage.setFailed(true);
                    }
                    // Categories outside the app's configured filter are dropped without marking a
                    // failure.
                    if (cat != null && CommonFunctions.isCategoryInFilter(context, cat)) {
                        cat.setList_type(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
                        downCatPage.getCategoryPage().getList_categories().add(cat);
                    }
                }

                // Getting Array of pages
                Log.i("PARSING", "Start to parse data for pages");

                JSONArray jArray_pages = json_data.getJSONArray(JSON_FIELDS.PAGES);


                Page page = null;
                for (int i = 0; i < jArray_pages.length(); i++) {
                    try {
                        page = new Page(jArray_pages.getJSONObject(i));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        page = null;
                        Log.e("PARSING PAGE", "Error parsing data for page " + e.toString());
                        downCatPage.setFailed(true);
                    }

                    // Pages whose title is null, empty or the literal text "null" are left out of
                    // the menu.
                    if (page != null && page.getTitle() != null && !page.getTitle().equals("") && !page.getTitle().equals("null")) {
                        page.setList_type(Page.POST_FIELDS.LIST_TYPE_MENU);
                        downCatPage.getCategoryPage().getList_pages().add(page);
                    }
                }


                // Set urls
                JSONArray list_urls = json_data.optJSONArray(JSON_FIELDS.URLS);
                com.zalverel.object.URL url = null;
                if (list_urls != null) {
                    for (int i = 0; i < list_urls.length(); i++) {
                        try {
                            url = new com.zalverel.object.URL(list_urls.getJSONObject(i));
                        } catch (JSONException e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                            url = null;
                            Log.e("PARSING CATEGORY", "Error parsing data for url " + e.toString());
                            downCatPage.setFailed(true);
                        }
                        if (url != null) {
                            downCatPage.getCategoryPage().getList_urls().add(url);
                        }
                    }
                }

            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                downCatPage.setFailed(true);
                Log.e("PARSING", "Error parsing data " + e.toString());
            }catch (NullPointerException npe){
                Crashlytics.logException(npe);
                downCatPage.setFailed(true);
                Log.e("PARSING", "Error parsing data " + npe.toString());
            }
        }
    }


    /**
     * Fetches one page of posts for a category slug. A null offset is sent as "0".
     */
    public List<Post> getPostsByCategorySlug(String category_slug, Integer offset) throws IOException {
        Map<String, String> httpParams = getDefaultParamsHashMap();
        if (offset != null) {
            httpParams.put(HTTP_PARAMS.OFFSET, offset.toString());
        } else {
            httpParams.put(HTTP_PARAMS.OFFSET, "0");
        }
        Boolean applyFilters = false;
        // Both a null slug and the special slug "allposts" mean "no single category". In that case
        // no category parameter is sent and the app-wide category filter is applied instead. A
        // real slug is sent on its own, without that filter.
        if (category_slug == null) {
            applyFilters = true;
        } else {
            if (!category_slug.equals("allposts")) {
                httpParams.put(HTTP_PARAMS.CATEGORY, category_slug);
            } else {
                applyFilters = true;
            }
        }
        if (applyFilters && CommonFunctions.isCategoryFilterSet(BaseApplication.getContext())) {
            String strCategoriesFilter = BaseApplication.getContext().getResources().getString(R.string.category_filter);
            httpParams.put("categories", strCategoriesFilter);
        }

        GetPostsResult response = getPostsResult(httpParams);
        return response.getPosts();
    }

    @NonNull
    private Map<String, String> getDefaultParamsHashMap() {
        Map<String, String> httpParams = new LinkedHashMap<>();
        httpParams.put(HTTP_PARAMS.PLATFORM, "android");
        httpParams.put("allow_lazy", Boolean.toString(true));

        // subscription
        if (CommonFunctions.getSubscriptionsEnable()) {
            // Subscription credentials are added only when subscriptions are enabled, and are read
            // from the application instance at call time.
            String strUserName = BaseApplication.getInstance().subscriptionUsername;
            String strPassword = BaseApplication.getInstance().subscriptionPassword;
            httpParams.put("username", strUserName);
            httpParams.put("password", strPassword);
        }
        httpParams.put("zalverel", "true");
        httpParams.put("image_format", "2");
        httpParams.put("app_version", "2.0");
        return httpParams;
    }

    /**
     * Full-text search over posts, using the default parameters plus the query and an optional
     * paging offset.
     */
    public List<Post> getPostsBySearch(String query, Integer offset) throws IOException {
        Log.i("log_tag", "Retrieving posts from Wordpress for search = " + query);

        // Building Parameters
        Map<String, String> httpParams = getDefaultParamsHashMap();
        if (offset != null) {
            httpParams.put(HTTP_PARAMS.OFFSET, offset.toString());
        }
        httpParams.put(HTTP_PARAMS.SEARCH, query);

        GetPostsResult response = getPostsResult(httpParams);
        return response.getPosts();
    }


    /**
     * Reads a JSON value as text and parses it as an int, so both 7 and "7" give 7 and an empty
     * string gives 0. JSON null stays null. Text that is not an int, such as "7.5", becomes a
     * JsonSyntaxException wrapping a NumberFormatException, which getPostsResult recognises.
     */
    public class IntegerTypeAdapter extends TypeAdapter<Number> {
        @Override
        public void write(JsonWriter jsonWriter, Number number) throws IOException {
            if(number == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(number);
        }

        @Override
        public Number read(JsonReader jsonReader) throws IOException {
            Integer ret;
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                ret =  null;
            } else {
                try {
                    // nextString also accepts number tokens and returns their text, which is what
                    // lets quoted and unquoted numbers share one path.
                    String number = jsonReader.nextString();
                    if("".equals(number)) {
                        number = "0";
                    }
                    ret = Integer.parseInt(number);
                } catch(NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            return ret;
        }
    }

    /**
     * Same rules as IntegerTypeAdapter but parsed as a double: "" reads as 0.0, JSON null stays
     * null, and text that is not a number is wrapped in JsonSyntaxException.
     */
    public class DoubleTypeAdapter extends TypeAdapter<Double> {
        @Override
        public void write(JsonWriter jsonWriter, Double number) throws IOException {
            if(number == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(number);
        }

        @Override
        public Double read(JsonReader jsonReader) throws IOException {
            Double ret;
            if (jsonReader.peek() == JsonToken.NULL) {
                jsonReader.nextNull();
                ret =  null;
            } else {
                try {
                    String number = jsonReader.nextString();
                    if("".equals(number)) {
                        number = "0";
                    }
                    ret = Double.parseDouble(number);
                } catch(NumberFormatException e) {
                    throw new JsonSyntaxException(e);
                }
            }
            return ret;
        }
    }

    // Create a trust manager that does not validate certificate chains
    X509TrustManager x509TrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Runs a typed post-list request against the plugins URL and wraps the outcome in a
     * GetPostsResult. The System.out lines time each stage in milliseconds: nanoTime differences
     * divided by 1e6, so 2,500,000 ns prints 2.5.
     */
    private GetPostsResult getPostsResult(Map<String, String> httpParams) throws IOException {
        //get settings
        SettingsUtils.getSettingsPreference(BaseApplication.getContext());

        //start measuring time elapsed
        long start_time = System.nanoTime();
        try {
            //Initialize Retrofit
            initializeRetrofit(SettingsUtils.getPluginsUrl() + "/");
            long end_time = System.nanoTime();
            double difference = (end_time - start_time) / 1e6;
            System.out.println("TESTING: Retrofit initialization in " + String.valueOf(difference));

            //start another timer
            start_time = System.nanoTime();

            WordpressGETRequestsAdapter posts_list = retrofit.create(WordpressGETRequestsAdapter.class);
            Call<PostsResponseObject> call = posts_list.postsList(httpParams);
            System.out.println("GET version");

            end_time = System.nanoTime();
            difference = (end_time - start_time) / 1e6;
            System.out.println("TESTING: Retrofit initialize posts request in " + String.valueOf(difference));

            //start another time measurement
            start_time = System.nanoTime();

            //make response
            Response<PostsResponseObject> response = call.execute();

            end_time = System.nanoTime();
            difference = (end_time - start_time) / 1e6;
            System.out.println("TESTING: Retrofit get posts response in " + String.valueOf(difference));

            //start timer
            start_time = System.nanoTime();

            if (response != null) {
                System.out.println("TESTING: Retrofit response code " + response.message());
                //if there is constructed response.
                PostsResponseObject responseObject = response.body();
                if (responseObject != null) {
                    end_time = System.nanoTime();
                    difference = (end_time - start_time) / 1e6;
                    System.out.println("TESTING: Retrofit get posts in " + String.valueOf(difference));
                    return new GetPostsResult(true, responseObject.postList);
                } else {
                    //if body is not constructed parse raw error response
                    ResponseBody errorBody = response.errorBody();
                    if (errorBody != null) {
                        String errorBodyString = errorBody.string();

                        end_time = System.nanoTime();
                        difference = (end_time - start_time) / 1e6;
                        System.out.println("TESTING: Retrofit get posts in " + String.valueOf(difference));

                        // A non-2xx reply is still parsed as a post list with the same Gson
                        // instance. A server that sends posts with an error status is therefore
                        // treated as success.
                        return new GetPostsResult(true, postsGsonDeserializer.fromJson(errorBodyString, PostsResponseObject.class).postList);
                    }
                }
            }
        } catch (Exception e) {
            // A number that fails to parse ends as success with no posts instead of an error.
            // Every other exception, including network failures, is logged and rethrown as a bare
            // IOException without its cause.
            if (e.getClass() == JsonSyntaxException.class &&
                    e.getCause().getClass() == NumberFormatException.class) {
                return new GetPostsResult(true, null);
            }
            Crashlytics.logException(e);
            e.printStackTrace();
            throw new IOException();
        }
        // Reached only when there is neither a parsed body nor an error body.
        return new GetPostsResult(false, null);
    }

    /**
     * Fetches the raw JSON for one permalink from the plugins URL. It uses its own small parameter
     * set, so no subscription credentials or image format are sent. Any failure, including a
     * non-2xx status whose body() is null, returns null.
     */
    public String getPostsForPermalinkRetrofit(String permalink_url) {
        //initialize parameters for http call
        Map<String, String> httpParams = new HashMap<>();
        httpParams.put(HTTP_PARAMS.PLATFORM, "android");
        httpParams.put("permalink", permalink_url);
        httpParams.put("allow_lazy", Boolean.toString(false));

        String response_body_string = null;
        try {
            initializeRetrofit(SettingsUtils.getPluginsUrl() + "/");
            WordpressGETRequestsAdapter posts_list = retrofit.create(WordpressGETRequestsAdapter.class);
            Call<ResponseBody> call = posts_list.postsListRaw(httpParams);
            //make response
            Response<ResponseBody> response = call.execute();
            response_body_string = response.body().string();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }
        return response_body_string;
    }

    /**
     * Looks up one post by id through the post-list endpoint. A network failure gives an
     * unsuccessful result. A successful reply that does not contain that id gives success with a
     * null post.
     */
    public GetPostResult getPostResult(int post_id) {
        Map<String, String> httpParams = getDefaultParamsHashMap();
        httpParams.put(HTTP_PARAMS.POST_ID, Integer.toString(post_id));

        GetPostsResult result = null;
        try {
            result = getPostsResult(httpParams);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(result != null && result.isSuccess()) {
            List<Post> posts = result.getPosts();
            if(posts != null) {
                // The server reply may hold other posts, so the id is matched explicitly rather
                // than taking the first entry.
                for (Post post : posts) {
                    if (post.id == post_id) {
                        return new GetPostResult(true, post);
                    }
                }
            }
            return new GetPostResult(true, null);
        } else {
            return new GetPostResult(false, null);
        }

    }

    public String getPostContent(Post post) {
        // The query part is split off by getQueryParamsMap, so post_id, fullcontent and zalverel
        // go out as query parameters on the full-article URL.
        String strURL = SettingsUtils.getFullArticleUrl() + "?post_id=" + post.id +"&fullcontent=true&zalverel=true";
        return getUrlContent(strURL);
    }

    /**
     * Raw GET of any URL, with its query string sent as parameters. Returns null on network or
     * HTTP-status failure.
     */
    public String getUrlContent(String strURL) {
        try {
            return getRawDataFromWordPress(strURL, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests rootUrl + "/version" and returns the "version" field of the JSON reply, or null if
     * the request or the parsing fails.
     */
    public String getPluginVersion(String rootUrl) {
        String pluginVersionUrl = rootUrl + "/version";
        String getPluginVersionResponse = getUrlContent(pluginVersionUrl);
        String pluginVersion = null;
        if(getPluginVersionResponse != null) {
            try {
                pluginVersion = new JSONObject(getPluginVersionResponse).getString("version");
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return pluginVersion;
    }

    /**
     * Returns the raw comments JSON for a post. On failure it returns the initial empty string,
     * not null.
     */
    public String getCommentsByPost(int post_id) {
        Log.i("log_tag", "Retrieving comments from Wordpress");
        // The id is appended directly to the configured comments URL, and the request then goes
        // through getQueryParamsMap. Only a URL that already contains '?' has its query split off.
        String strURL = SettingsUtils.getCommentsUrl() + post_id + "&zalverel=true";

        String comments = "";

        try {
            comments = getRawDataFromWordPress(strURL, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (comments != null){
            Log.e("INTERNET", comments);
        }

        return comments;
    }

    /**
     * Posts the comment's post id, author name, email and text to the add-comment URL. Send
     * failures are only printed, and the method returns null whether or not the send succeeded.
     */
    public List<Post> addComment(Comment comment){
        Log.i("log_tag", "Add a comment");

        String strURL = SettingsUtils.getAddCommentUrl()+ "?zalverel="+Boolean.toString(true);

        Map<String, String> httpParams = new HashMap<>();
        httpParams.put(HTTP_PARAMS.COMMENT_POST_ID, Integer.toString(comment.getPost().getId()));
        httpParams.put(HTTP_PARAMS.AUTHOR, comment.getAuthor().getName());
        httpParams.put(HTTP_PARAMS.EMAIL, comment.getAuthor().getEmail());
        httpParams.put(HTTP_PARAMS.COMMENT, comment.getContent());
        try {
            postDataToWordpress(strURL, httpParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a new Retrofit for the given base URL, reusing the shared client and Gson instance,
     * and stores it in the shared field. The base URL must end in '/'.
     */
    private void initializeRetrofit(String API_BASE_URL) {
        //make retrofit call
        retrofit = new Retrofit
                .Builder()
                .baseUrl(API_BASE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(postsGsonDeserializer))
                .build();
    }

    // inner classes - http params and JSON fields names
    public static class HTTP_PARAMS {
        public static String PLATFORM = "platform";
        public static String CATEGORY = "category";
        public static String CATEGORY_ID = "category_id";
        public static String SEARCH = "search";
        public static String OFFSET = "offset";
        public static String POST_ID = "post_id";
        public static String COMMENT_POST_ID = "comment_post_ID";
        public static String AUTHOR = "author";
        public static String EMAIL = "email";
        public static String COMMENT = "comment";
    }

    /**
     * Keys read from the plugin's JSON replies.
     */
    public static class JSON_FIELDS {
        public static String POSTS = "posts";
        public static String CATEGORIES = "categories";
        public static String PAGES = "pages";
        public static String APP_MENU = "app_menu";
        public static String CHILDREN = "children";
        public static String URLS = "urls";

    }

    /**
     * Result of getPostFromUrlRetrofit: the whole parsed reply, the parsed posts, and the ID and
     * type of the last post parsed.
     */
    public static class permalinkResponse {
        public JSONObject result;
        public String type;
        public int ID;
        public List<Post> posts;
    }

}
