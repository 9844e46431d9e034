/*
 * Builds one shared HTTP setup: a Gson with a fixed date pattern, an OkHttp client that logs
 * traffic and marks each request no-cache, adding Basic Authorization when a token is stored, and
 * a Retrofit builder using both. SERVER_MODE in app.properties picks a dev, demo or prod server,
 * or else one saved in preferences, and the URL helpers append path prefixes to it.
 */
package dev.ttx.api.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.ttx.common.Contextor;
import dev.ttx.common.util.PropertiesUtils;
import dev.ttx.common.util.SharedPreferenceUtils;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpManager {
	private static HttpManager instance;
	private Properties properties;
	private Gson gson;
	private OkHttpClient httpClient;
	private Retrofit.Builder retroFitBuilder;
	private HttpLoggingInterceptor logging;

	private final static String DEFAULT_DATA_PREFIX_URL = "serv/";
	private final static String DEFAULT_IMAGE_PREFIX_URL = "src/images/";
	private final static String DEFAULT_FILE_PREFIX_URL = "src/file/";


	/**
	 * gson must exist before prepareRetroFit uses it, and properties must be loaded before any URL
	 * helper runs. prepareRetroFit builds a second client, so logging ends up holding that
	 * client's interceptor.
	 */
	private HttpManager() {
		gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create(); // gson gọn nhẹ
		httpClient = getHttpClient();
		properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), "app.properties");
		retroFitBuilder = prepareRetroFit();
	}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * The body is read once as text; JSON such as {"error":"Bad token"} yields Bad token, plain
	 * text like Not found comes back unchanged, and a failed read returns the exception's message.
	 */
	public static String getResponseError(ResponseBody errBody) {
		try {
			String errMsg = errBody.string();
			try {
				JSONObject jsonObj = new JSONObject(errMsg);
				errMsg = jsonObj.get("error").toString();
			} catch (Exception ex) {
			}
			return errMsg;
		} catch (Exception ex) {
			return ex.getMessage();
		}
	}

	private OkHttpClient getHttpClient() {
		// Each timeout is 10 * 60 = 600 seconds.
		OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder()
				.writeTimeout(10 * 60L, TimeUnit.SECONDS)
				.readTimeout(10 * 60L, TimeUnit.SECONDS)
				.connectTimeout(10 * 60L, TimeUnit.SECONDS);
		logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		httpBuilder.addInterceptor(logging);

		// Added after the logging interceptor, so it runs later in the chain and logged requests
		// lack the headers set here.
		httpBuilder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request original = chain.request();
				// Request customization: add request headers
				String AUTHEN_TOKEN = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.AUTHEN_TOKEN");
				if (!TextUtils.isEmpty(AUTHEN_TOKEN)) {

					Request.Builder requestBuilder = original.newBuilder()
							.header("Authorization", "Basic " + AUTHEN_TOKEN)
							.header("Cache-Control", "no-cache")
							.method(original.method(), original.body());
					Request request = requestBuilder.build();
					return chain.proceed(request);
				} else {
					Request.Builder requestBuilder = original.newBuilder()
							.header("Cache-Control", "no-cache")
							.method(original.method(), original.body());
					Request request = requestBuilder.build();
					return chain.proceed(request);
				}
			}
		});

		return httpBuilder.build();
	}

	/**
	 * No base URL is set here.
	 */
	public Retrofit.Builder prepareRetroFit() {
		return new Retrofit.Builder()
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(getHttpClient());
	}

	public String getServer() {
		String apiServer;
		String SERVER_MODE = PropertiesUtils.getProperty(properties, "SERVER_MODE");
		switch (SERVER_MODE) {
			case "1":
				apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_DEV");
				break;
			case "2":
				apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_DEMO");
				break;
			case "3":
				apiServer = PropertiesUtils.getProperty(properties, "API_SERVER_PROD");
				// Only the interceptor held in logging is silenced, and only once getServer runs
				// in mode 3.
				if (!(logging == null || logging.getLevel() == HttpLoggingInterceptor.Level.NONE)) {
					logging.setLevel(HttpLoggingInterceptor.Level.NONE);
				}
				break;
			default:
				apiServer = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.API_SERVER");
				break;
		}
		return apiServer;
	}

	public String getApiServerUrl() {
		String server = getServer();
		if (!TextUtils.isEmpty(server)) {
			String DATA_PREFIX_URL = PropertiesUtils.getProperty(properties, "URL_DATA_PREFIX");
			server += TextUtils.isEmpty(DATA_PREFIX_URL) ? DEFAULT_DATA_PREFIX_URL : DATA_PREFIX_URL;

			return server;
		}
		return null;
	}

	public String getApiNodeUrl() {
		String apiUrl = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ttx.URL_API");
		if (!TextUtils.isEmpty(apiUrl)) {
			if (!apiUrl.startsWith("http")) {
				String server = getServer();
				if (!TextUtils.isEmpty(server)) {
					apiUrl = server + apiUrl;
				}
			}
			if (!apiUrl.endsWith("/")) {
				apiUrl += "/";
			}
		}
		return apiUrl;
	}

	public String getImageSrcPath() {
		String server = getServer();
		if (!TextUtils.isEmpty(server)) {
			String IMAGES_PREFIX_URL = PropertiesUtils.getProperty(properties, "URL_IMAGE_PREFIX");
			// Same joining rule as getApiServerUrl, defaulting to src/images/.
			server += TextUtils.isEmpty(IMAGES_PREFIX_URL) ? DEFAULT_IMAGE_PREFIX_URL : IMAGES_PREFIX_URL;
			return server;
		}
		return null;
	}

	public String getFileSrcPath() {
		String server = getServer();
		if (!TextUtils.isEmpty(server)) {
			String FILES_PREFIX_URL = PropertiesUtils.getProperty(properties, "URL_FILE_PREFIX");
			server += TextUtils.isEmpty(FILES_PREFIX_URL) ? DEFAULT_FILE_PREFIX_URL : FILES_PREFIX_URL;
			return server;
		}
		return null;
	}
}
