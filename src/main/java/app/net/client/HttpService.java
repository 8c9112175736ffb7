/*
 * Retrofit interface for raw HTTP. Each method takes the full target through @Url, which Retrofit
 * resolves against the base url that ClientFactory supplies, and returns the undecoded response
 * body for the caller to read.
 */
package app.net.client;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.HashMap;

/**
 * All four methods take the target as a String url and return a Call of ResponseBody.
 */
public interface HttpService {

    /**
     * Only this method sets the User-Agent itself; the other methods expect it inside the header
     * map.
     */
    @GET
    Call<ResponseBody> fetchPage(
            @Header("User-Agent") String userAgent,
            @Url String url);

    @POST
    Call<ResponseBody> postBody(@HeaderMap HashMap<String, String> headers,
                           @Url String url, @Body RequestBody requestBody);

    @POST
    Call<ResponseBody> postForm(@Url String url,
        @HeaderMap HashMap<String, String> headers);

    @GET
    Call<ResponseBody> getWithQuery(@HeaderMap HashMap<String, String> headers,
            @Url String url);
}
