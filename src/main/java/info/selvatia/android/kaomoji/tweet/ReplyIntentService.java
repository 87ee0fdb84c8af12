/*
 * Posts one reply per incoming intent to the reply API and reports the outcome by broadcast,
 * running as an IntentService so each request is handled on its worker thread. onHandleIntent
 * first broadcasts an "updating" status, copies the request extras into fields and resets the
 * retry counter, then calls postReply. postReply sends those fields as parameters and routes the
 * response to notifySuccess, notifyUnauthorized or notifyFailure. notifyFailure calls postReply
 * again until the attempt limit is reached. Every broadcast uses
 * ReplyResponseReceiver.actionReplyProcessed and is limited to this app's package.
 */
package info.selvatia.android.kaomoji.tweet;

import android.app.IntentService;
import android.content.Intent;

import info.selvatia.android.api.ApiRequest;
import info.selvatia.android.api.ApiResponse;
import info.selvatia.android.kaomoji.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.HashMap;

public class ReplyIntentService extends IntentService
{
    /**
     * Per-request copies of the intent extras, set in onHandleIntent; retries reuse them, and the
     * unauthorized and failed broadcasts copy them back out.
     */
    private String feedId, type, accessToken, text;
    private boolean isTwitter, isFacebook;
    /**
     * retryCount counts attempts, not retries: with maxRetries at 2, one request makes at most two
     * HTTP calls.
     */
    private int retryCount = 0, maxRetries = 2;

    private static final String replyUrl = Constants.scheme + "://" + Constants.apiHost + ":" + Constants.apiPort + "/users_feeds/reply";

    public ReplyIntentService()
    {
        super("PostIntentService");
    }

    private void postReply()
    {
        // Counted before the request so that notifyFailure's limit check already includes this
        // attempt.
        this.retryCount++;

        String msg = null;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", this.feedId);
        params.put("type", this.type);
        params.put("access_token", this.accessToken);
        params.put("text", this.text);
        // The two network flags go to the server as "1" or "0".
        params.put("is_twitter", this.isTwitter ? "1" : "0");
        params.put("is_fb", this.isFacebook ? "1" : "0");

        try
        {
            ApiResponse response = new ApiRequest(params).execute(replyUrl);

            // A 200 response carries JSON whose Status object must hold "result" and may hold an
            // optional "toast" text, which is passed on in both the success and failure paths.
            if (response.statusCode == 200)
            {
                JSONObject result = new JSONObject(response.body);
                if (result.getJSONObject("Status").has("toast")) msg = result.getJSONObject("Status").getString("toast");

                if (result.getJSONObject("Status").getString("result").equals("success"))
                {
                    notifySuccess(response.body, msg);
                }
                else
                {
                    // A server-side failure inside a 200 response is retried like any other
                    // failure and reports 200 as its code.
                    notifyFailure(result.getJSONObject("Status").getString("message"), msg, response.statusCode);
                }
            }
            else if (response.statusCode == 401)
            {
                // A 401 is reported at once and never retried.
                notifyUnauthorized();
            }
            else
            {
                notifyFailure(response.body, null, response.statusCode);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            notifyFailure(e.toString(), msg, 0);
        }
        catch (UnknownHostException e)
        {
            notifyFailure(e.toString(), msg, 1);
        }
        catch (JSONException e)
        {
            notifyFailure(e.toString(), msg, 2);
        }
        catch (Exception e)
        {
            notifyFailure(e.toString(), msg, 3);
        }
    }

    /**
     * Returns the request extras so that the receiver can rebuild the compose screen for a resend.
     */
    public void notifyUnauthorized()
    {
        Intent intent = new Intent();

        intent.setAction(ReplyResponseReceiver.actionReplyProcessed);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());

        intent.putExtra("status", "unauthorized");

        intent.putExtra("id", this.feedId);
        intent.putExtra("type", this.type);
        intent.putExtra("token", this.accessToken);
        intent.putExtra("text", this.text);
        intent.putExtra("is_twitter", this.isTwitter);
        intent.putExtra("is_fb", this.isFacebook);

        sendBroadcast(intent);
    }

    public void notifySuccess(String body, String message)
    {
        Intent intent = new Intent();

        intent.setAction(ReplyResponseReceiver.actionReplyProcessed);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setPackage(getPackageName());

        intent.putExtra("status", "success");
        intent.putExtra("toast", message);

        sendBroadcast(intent);
    }

    /**
     * Trace: the first attempt sets retryCount to 1, and 1 < 2 so the reply is sent again. The
     * second attempt sets it to 2, and 2 < 2 is false, so the "failed" broadcast goes out with
     * that attempt's code and toast.
     */
    public void notifyFailure(String body, String message, int code)
    {
        //リトライ回数を越えていない場合再送する。
        if (this.retryCount < this.maxRetries)
        {
            this.postReply();
        }
        else
        {
            Intent intent = new Intent();

            intent.setAction(ReplyResponseReceiver.actionReplyProcessed);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            intent.setPackage(getPackageName());

            intent.putExtra("status", "failed");

            intent.putExtra("id", this.feedId);
            intent.putExtra("type", this.type);
            intent.putExtra("token", this.accessToken);
            intent.putExtra("text", this.text);
            intent.putExtra("is_twitter", this.isTwitter);
            intent.putExtra("is_fb", this.isFacebook);

            intent.putExtra("status_code", code);
            intent.putExtra("toast", message);

            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Sent before the extras are read so that the receiver can show its sending notification
        // straight away.
        Intent sending = new Intent();

        sending.setAction(ReplyResponseReceiver.actionReplyProcessed);
        sending.addCategory(Intent.CATEGORY_DEFAULT);

        sending.setPackage(getPackageName());

        sending.putExtra("status", "updating");

        sendBroadcast(sending);

        this.feedId = intent.getStringExtra("id");
        this.type = intent.getStringExtra("type");
        this.accessToken = intent.getStringExtra("token");
        this.text = intent.getStringExtra("text");
        // Both networks default to true when the extra is absent.
        this.isTwitter = intent.getBooleanExtra("is_twitter", true);
        this.isFacebook = intent.getBooleanExtra("is_fb", true);

        // リトライ回数はリクエストごとに数える。
        this.retryCount = 0;

        this.postReply();
    }
}
