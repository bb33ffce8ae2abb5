/*
 * Builds Retrofit service proxies against one base URL, taken from the system property
 * safestreet.api.base.url or the built-in default. All services share one OkHttpClient with
 * ten-minute timeouts and a Gson converter.
 */
package in.ac.lorretix.cse.carts.safestreet2.networking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static final String API_BASE_URL = System.getProperty("safestreet.api.base.url", "http://safestreet.example:80/api/");


    public static final String GPS_LOG_FILE_FORM_NAME = "gps_log";
    public static final String ACCELERATION_LOG_FILE_FORM_NAME = "acc_log";


    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient().newBuilder()
            .writeTimeout(10, TimeUnit.MINUTES)
            .connectTimeout(10,TimeUnit.MINUTES)
            .readTimeout(10,TimeUnit.MINUTES)
            .build();


    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .client(HTTP_CLIENT)
                    .addConverterFactory(GsonConverterFactory.create());
    private static Retrofit retrofit;

    public static <S> S createService(
            Class<S> serviceClass) {
        // Retrofit is built once, on the first call, and then reused; each call still returns a
        // new service proxy.
        if (retrofit == null)
            retrofit = builder.build();
        return retrofit.create(serviceClass);
    }


}
