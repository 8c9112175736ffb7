/*
 * Resolves a playable stream link for a track through a remote conversion job, and can probe an
 * existing link. fetchStream posts the track path to a start endpoint, reads a token from the
 * reply, opens the job with that token and then polls the job endpoint until a link appears, the
 * job reports the failing status or the retry budget is spent. Each outgoing call is stored
 * through setCall so it can be cancelled from elsewhere, and the inherited cancelled flag is
 * checked and reset at each stage. Progress goes to the shared log buffer; the method returns null
 * on success and an error string otherwise.
 */
package app.net.client;

import app.AppConfig;
import app.model.Track;
import com.zendarix.payalnik.MyApp;
import com.zendarix.payalnik.api.servers.youtu.YTS;
import com.zendarix.payalnik.R;
import com.zendarix.payalnik.util.strings.ConfigProvider;

import util.http.ResponseUtils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackDownloader extends YtHelperBase {
    public final ConstantKeys constants = new ConstantKeys();
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Paired with the lock; fetchStream awaits it for up to 1500 ms between job polls, so a signal
     * from another thread can shorten the wait.
     */
    public final Condition condition = this.lock.newCondition();

    /**
     * Holds the endpoint URLs, header names and JSON keys, each decoded once when the enclosing
     * downloader is constructed; the getters return these fields.
     */
    public final class ConstantKeys {
        public final String startUrl = ConfigProvider.getInstance().decode("El8Ie0ZLOD8W4OZMDDmCTXDCDtzHJuALT5qTI1pXCrSFT5EJ");
        public final String jobUrl = ConfigProvider.getInstance().decode("CZhRY9mUQY0YgEUMVNgQMlARLgFVKxURb4QCLpwVQpgGPclU");
        public final String userAgentName = ConfigProvider.getInstance().decode("BpUEY9zBBZUYlYhZVx1HYIFRKgFUKxUFf0QWLt1DCMFSJoAU");
        public final String refererName = ConfigProvider.getInstance().decode("D5hFdpmVDB0ZgMUNVR1QfkARX5AVKxUSZgVDLFlVYN1TVtFU");
        public final String contentType = ConfigProvider.getInstance().decode("CdBQMkGUHlkN0ZkYVZFTINFRc9ABKxkRNp1WL1lCYpwGL41B");
        public final String dataKey = ConfigProvider.getInstance().decode("Us0QbpGUPVEZnIUZVFwTfMFRW9ABKxEFdggWLFVXHwVGatwW");
        public final String tokenKey = ConfigProvider.getInstance().decode("AxkRZ5jUANka5pkZVZQGZMFRdlgAKxkQaUVWLFVXA4QGUl1B");
        public final String linkKey = ConfigProvider.getInstance().decode("F5BRehmVXkkN0N0bVFwSfMFRMU1AKxUFbkgXLtlWE8lSfhlV");
        public final String statusKey = ConfigProvider.getInstance().decode("SwhQcxzAEVka3NhYV11QPpARMoVWKxUQdUlDLxAXEIVHJogW");
        public final String linksKey = ConfigProvider.getInstance().decode("DhRRLgmUGFUM5dxYVdAGPpARPkgAKxURd4wXLpgWCwVGIglV");

        /**
         * The request body is the track path placed between two decoded fragments.
         */
        public final String buildStartBody(String path) throws UnsupportedEncodingException {
            return ConfigProvider.getInstance().decode("SsETflmVVkUZ0dhMVBgTaMFRY5FVKxkFXgADLFVWAoFTJwQV") + path + ConfigProvider.getInstance().decode("RYREIwDUFRxYkckbVV1GKJFRbVVVKxUFK5gVL1wWTNlSY11W");
        }

        public final String getStartUrl() {
            return this.startUrl;
        }

        public final String getJobUrl() {
            return this.jobUrl;
        }

        public final String getContentType() {
            return this.contentType;
        }

        public final String getUserAgentName() {
            return this.userAgentName;
        }

        public final String getRefererName() {
            return this.refererName;
        }

        public final String getDataKey() {
            return this.dataKey;
        }

        public final String getLinksKey() {
            return this.linksKey;
        }

        public final String getTokenKey() {
            return this.tokenKey;
        }

        public final String getStatusKey() {
            return this.statusKey;
        }

        public final String getLinkKey() {
            return this.linkKey;
        }
    }

    @Override
    public boolean isValidTrack(Track track) {
        // Probes track.streamUrl with the configured request method, following redirects, and
        // reports it unusable on a 403 or a reported size under 30000. If the request throws an
        // ordinary exception the track is still reported valid, because valid starts as true; the
        // call is cancelled on every exit, and an Error is rethrown after cancelling.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.followRedirects(true);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.method(AppConfig.getInstance().requestMethod, null);
        requestBuilder.url(track.streamUrl);
        Call call = clientBuilder.build().newCall(requestBuilder.build());
        boolean valid = true;
        try {
            Response response = call.execute();
            StringBuilder buffer = getBuffer();
            StringBuilder append = buffer.append(getSharedConfig().getLogSeparator()).append(ConfigProvider.getInstance().decode("D1BTaxmABBxY2tUMVZQSLlARZhlUKxkENtVWLx1VUplFalwU")).append(response.code()).append(ConfigProvider.getInstance().decode("WkhQP4zXHdxZgsEYVZwQfoARL0lAKxkQK91XLBFXX5wTO8VV"));
            append.append(ResponseUtils.getSize(response));
            // A 200 reply of size 25000 fails the size test and yields false; a 200 reply of size
            // 500000 passes.
            if (response.code() == 403 || ResponseUtils.getSize(response) < 30000) {
                valid = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            try {
                call.cancel();
            } catch (Exception ignored) {
            }
            throw th;
        }
        try {
            call.cancel();
        } catch (Exception ignored) {
        }
        return valid;
    }

    /**
     * Returns null once a link is stored on the track; otherwise the blocked code after
     * cancellation, a no-connection or timeout message for network failures, the app's error
     * string when the job reports the failing status, or the exception message for any other
     * failure.
     */
    @Override
    public String fetchStream(Track track) {
        getBuffer().append(track.getPath()).append(getSharedConfig().getLogSeparator());
        // The extension is set before any request, so it is already changed even when resolution
        // fails.
        track.setExtension(".webm");
        String errorMessage;
        String result;
        try {
            // The same header map is sent with the start request, the job request and every poll.
            HashMap headers = new HashMap();
            headers.put(AppConfig.getInstance().getClientHeader(), ConfigProvider.getInstance().decode("V8hFQhmXFJUZ4BUNVFAHaoARcpAVKxUQegAWL1FDEsVHepVV"));
            headers.put(this.constants.getUserAgentName(), this.constants.getRefererName());
            headers.put(AppConfig.getInstance().getUserAgentHeader(), AppConfig.getInstance().getUserAgent());
            headers.put(AppConfig.getInstance().getSessionHeader(), String.valueOf(track.id));
            HttpService httpService = getApi();
            String startUrl = this.constants.getStartUrl();
            MediaType mediaType = MediaType.parse(this.constants.getContentType());
            ConstantKeys constantKeys = this.constants;
            String path = track.getPath();
            // Storing the call through setCall makes the in-flight request reachable by whatever
            // cancels this helper.
            setCall(httpService.postBody(headers, startUrl, RequestBody.create(mediaType, constantKeys.buildStartBody(path))));
            retrofit2.Call<ResponseBody> call = getCall();
            retrofit2.Response<ResponseBody> response = call.execute();
            getBuffer().append(ConfigProvider.getInstance().decode("SohQQh2XQAhYkYhYVRwGXkARa5lUKx0EagFWL1QDTt1GJwVA")).append(response.code()).append(getSharedConfig().getLogSeparator());
            ResponseBody body;
            // A missing body hands null to the JSON parser, which throws and lands in the outer
            // generic catch.
            JSONObject json = new JSONObject((body = response.body()) != null ? body.string() : null);
            getBuffer().append(ConfigProvider.getInstance().decode("TkRQI4mXHNkMjMkZVdlSKpARX5FAKx0RYkVXLBFCYpVHMkVA")).append(json).append(getSharedConfig().getLogSeparator());
            JSONObject data = json.getJSONObject(this.constants.getDataKey());
            String token = data.getString(this.constants.getTokenKey());
            retrofit2.Call<ResponseBody> tokenCall = getCall();
            // The finished start call is cancelled before the cancelled flag is checked; a pending
            // cancel stops here before the job is opened, and the flag is reset so the next run
            // starts clean.
            tokenCall.cancel();
            if (isCancelled()) {
                result = getSharedConfig().getBlockedCode();
                setCancelled(false);
                return result;
            }
            // The token is appended directly to the job URL; the reply to this request is logged
            // by status code only.
            setCall(getApi().postForm(this.constants.getJobUrl() + token, headers));
            retrofit2.Call<ResponseBody> statusCall = getCall();
            retrofit2.Response<ResponseBody> statusResponse = statusCall.execute();
            getBuffer().append(ConfigProvider.getInstance().decode("UkUELk2VFNRZnAxbVVFSYMFRe11VKxEQKl1VLplVAkFTOglU")).append(statusResponse.code()).append(getSharedConfig().getLogSeparator());
            result = null;
            // retry counts down only when a poll yields no link and a status other than the
            // failing one; starting at 10 with the loop running while retry >= 0 allows up to 11
            // such polls, logged as attempts 0 through 10.
            int retry = 10;
            // Polls for the stream link, pausing between attempts
            while (retry >= 0) {
                try {
                    if (isCancelled()) {
                        setCancelled(false);
                        result = getSharedConfig().getBlockedCode();
                        return result;
                    }
                    getBuffer().append(ConfigProvider.getInstance().decode("Ep0Ea9mXBVhMksENVBlSbIFRNkQVKx0EM9lDLhAWWpFGapwW")).append(10 - retry).append(ConfigProvider.getInstance().decode("BtxER12VQQEYzRBYVdAGIpARPQFAKxkFXoVDL9ACYhgHcZVB"));
                    Lock heldLock = this.lock;
                    // The lock must be held to await the condition; the finally releases it even
                    // when the wait is interrupted.
                    heldLock.lock();
                    try {
                        // Each poll waits up to 1500 ms first, so eleven polls spend at most 16.5
                        // seconds waiting, network time aside.
                        this.condition.await(1500L, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An interrupted wait returns only if cancellation was requested;
                        // otherwise polling continues.
                        if (isCancelled()) {
                            setCancelled(false);
                            result = getSharedConfig().getBlockedCode();
                            return result;
                        }
                    } finally {
                        heldLock.unlock();
                    }
                    // Polling uses getWithQuery on the same token URL that opened the job.
                    setCall(getApi().getWithQuery(headers, this.constants.getJobUrl() + token));
                    retrofit2.Call<ResponseBody> pollCall = getCall();
                    retrofit2.Response<ResponseBody> pollResponse = pollCall.execute();
                    getBuffer().append(ConfigProvider.getInstance().decode("DdRENImUTIhMko0bV11HNpARY9VWKx0Rc4gCL51VR5lFf5gU")).append(pollResponse.code()).append(getSharedConfig().getLogSeparator());
                    ResponseBody pollBody;
                    // Only the data object is read; a missing data key or status throws into the
                    // per-poll generic catch and ends the method.
                    JSONObject item = new JSONObject((pollBody = pollResponse.body()) != null ? pollBody.string() : null).getJSONObject(this.constants.getDataKey());
                    String status = item.getString(this.constants.getStatusKey());
                    String link = null;
                    try {
                        // A missing or malformed links array is logged and leaves link null, so the
                        // status alone decides the next step.
                        JSONArray links = item.getJSONArray(this.constants.getLinksKey());
                        if (links.length() > 0) {
                            JSONObject first = links.getJSONObject(0);
                            link = first.getString(this.constants.getLinkKey());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getBuffer().append(ConfigProvider.getInstance().decode("D5EFf9TUFd0ZzdEZVZQTfMFRYpFVKxUSIlwXLhgWRhVGO4gB"));
                    }
                    getBuffer().append(ConfigProvider.getInstance().decode("TkRQI4mXHNkMjMkZVdlSKpARX5FAKx0RYkVXLBFCYpVHMkVA")).append(ConfigProvider.getInstance().decode("S4kRdNWUUURMwN0YVZFSZIFRNwlVKxkQbUlDL5VWEMlSPglU")).append(status).append(ConfigProvider.getInstance().decode("C5UEexGAVM0Z1p0ZVRlTaMFRW9VVKxUQf0QCLxgCAslGV1gB")).append(link).append(getSharedConfig().getLogSeparator());
                    // A found link wins over any status; result stays null, which signals success
                    // to the caller.
                    if (link != null) {
                        track.setStreamUrl(link);
                        break;
                    } else if (!Objects.equals(status, ConfigProvider.getInstance().decode("DdxRMwTVPJhZgs0bVdVTdoARYp1BKxEQesFWLpFDE8VHUlVU"))) {
                        retry--;
                    } else {
                        result = MyApp.Companion.getInstance().getString(R.string.error);
                        getBuffer().append(ConfigProvider.getInstance().decode("O5RQZJWUXchNgc0bVdgQeMFRIogAKxkRWQVXLtwVF81HIYVA"));
                        break;
                    }
                } catch (UnknownHostException e) {
                    // Network failures inside the loop return at once instead of consuming
                    // retries.
                    errorMessage = getSharedConfig().getNoConnectionCode();
                    e.printStackTrace();
                    return errorMessage;
                } catch (SocketException e) {
                    errorMessage = getSharedConfig().getNoConnectionCode();
                    e.printStackTrace();
                    return errorMessage;
                } catch (SocketTimeoutException e) {
                    errorMessage = getSharedConfig().getTimeoutMessage();
                    e.printStackTrace();
                    return errorMessage;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isCancelled()) {
                        result = getSharedConfig().getBlockedCode();
                        setCancelled(false);
                        return result;
                    }
                    String message = e.getMessage();
                    if (message == null) message = e.toString();
                    getBuffer().append(ConfigProvider.getInstance().decode("CtEEahTUUEkZxBkMVZAHbMFRI81UKxEFNhgXL1wDTN1Sa91V")).append(message);
                    return message;
                }
            }
            // When retries run out with neither a link nor an error result, the timeout message is
            // returned; for example, eleven polls with the non-failing status and no links drive
            // retry from 10 to -1 and end here.
            if (track.getStreamUrl() == null && result == null) {
                result = getSharedConfig().getTimeoutMessage();
                getBuffer().append(getSharedConfig().getTimeoutMessage()).append(getSharedConfig().getLogSeparator());
            }
            return result;
        } catch (UnknownHostException e) {
            errorMessage = getSharedConfig().getNoConnectionCode();
            e.printStackTrace();
            return errorMessage;
        } catch (SocketException e) {
            errorMessage = getSharedConfig().getNoConnectionCode();
            e.printStackTrace();
            return errorMessage;
        } catch (SocketTimeoutException e) {
            errorMessage = getSharedConfig().getTimeoutMessage();
            e.printStackTrace();
            return errorMessage;
        } catch (Exception e) {
            e.printStackTrace();
            if (isCancelled()) {
                result = getSharedConfig().getBlockedCode();
                setCancelled(false);
                return result;
            }
            String message = e.getMessage();
            if (message == null) message = e.toString();
            getBuffer().append(ConfigProvider.getInstance().decode("CtEEahTUUEkZxBkMVZAHbMFRI81UKxEFNhgXL1wDTN1Sa91V")).append(message);
            return message;
        }
    }

    /**
     * The codes and the value 5 go straight to YtHelperBase; ConstantKeys decodes its strings
     * while this object is constructed.
     */
    public TrackDownloader(YTS.ResponseCodes codes) {
        super(codes, 5);
    }
}
