/*
 * Wraps the Retrofit client for the offer service. The constructor builds the client once, and
 * each call to available reads every field from the current RequestParams and forwards them with
 * the caller's callback. The parameters can be swapped between calls, so the next request uses
 * whatever object was set last.
 */
package ru.brinobex.videooffer.net;

import retrofit.Callback;
import retrofit.RestAdapter;

import ru.brinobex.videooffer.RequestParams;
import ru.brinobex.videooffer.net.model.Available;

public class NetProvider {
    private static final String API_URL = "https://video.offers.example/";
    private ApiMethods apiMethods;
    private RequestParams requestParams;

    public NetProvider(RequestParams requestParams) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        apiMethods = restAdapter.create(ApiMethods.class);
        this.requestParams = requestParams;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    public void available(Callback<Available> callback){
        // requestParams must be non-null here, or the getter calls throw before any request is
        // made.
        apiMethods.available(
                requestParams.getSocialId(),
                requestParams.getAppId(),
                requestParams.getUid(),
                requestParams.getSex(),
                requestParams.getCountry(),
                requestParams.getCity(),
                requestParams.getAge(),
                requestParams.getAutoPlay(),
                requestParams.getWidth(),
                requestParams.getHeight(),
                requestParams.getBundleId(),
                requestParams.getPlatform(),
                requestParams.getManufacturer(),
                requestParams.getModel(),
                requestParams.getPlatformVersion(),
                requestParams.getSdkVersion(),
                requestParams.getAndroidId(),
                requestParams.getConnectionType(), callback);
    }
}
