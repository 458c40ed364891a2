/*
 * Handles GCM events. On registration or unregistration it stores the id, or the marker "UNREGID",
 * under PUSH_REGISTRATION and has a GCMRegistration start a thread that adds or deletes the token
 * on the push server. On a message it waits a random time, then looks for the message id in the
 * MESSAGE_ID_LIST preference of each installed non-system app whose package has one of two fixed
 * prefixes. If no list holds the id, it appends the id to this app's list, builds a Japanese or
 * English notification from the message's JSON, plays a sound and posts the notification under id
 * 1.
 */
package ltd.pte.wavea.theemptycell;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
    /**
     * One instance serves the whole service; setContext is called before each token request.
     */
    GCMRegistration registration = new GCMRegistration();

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected final void onRegistered(Context context, String regId) {
        Log.e("GCMIntentService", "onRegisted");
        
        SharedPreferences prefs = context.getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("PUSH_REGID", regId);
        // commit writes synchronously before the server request starts.
        editor.commit();
        
        registration.setContext(context);
        // The target URL is baseUrl followed by addTokenPath.
        registration.addToken(regId, registration.baseUrl + registration.addTokenPath);
    }

    @Override
    protected final void onUnregistered(Context context, String regId) {
        Log.e("GCMIntentService", "onUnregistered");
        
        SharedPreferences prefs = context.getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The marker "UNREGID" replaces the stored id, so the key still holds a value after
        // unregistering.
        editor.putString("PUSH_REGID", "UNREGID");
        editor.commit();
        
        registration.setContext(context);
        registration.deleteToken(regId, registration.baseUrl + registration.deleteTokenPath);
    }

    @Override
    protected final void onMessage(Intent intent) {
        try {
            // Waits 0 to 29,999 ms on the service's worker thread; an interruption is ignored and
            // handling goes on.
            Thread.sleep(new Random().nextInt(30000));
        } catch (InterruptedException e) {
        }
        // pushMessageを取得
        String message_id = intent.getStringExtra("id");
        // url is the link the notification opens; en and ja are JSON strings that carry ticker,
        // title and text.
        String url = intent.getStringExtra("url");
        String en = intent.getStringExtra("en");
        String ja = intent.getStringExtra("ja");
        Log.e("", "message_id:" + message_id);
        Log.e("", "url:" + url);
        Log.e("", "locale_en:" + en);
        Log.e("", "locale_ja:" + ja);

        // 同じファミリーのアプリの名前を取得
        ArrayList<String> packagenames = new ArrayList<String>();
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // FLAG_SYSTEM excludes system apps; this app's own package also matches a prefix, so
            // its own list is checked in the loop below.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
                    && (info.packageName.startsWith("jp.co.idac.") || info.packageName.startsWith("ltd.pte.wavea."))) {
                packagenames.add(info.packageName);
            }
        }

        String messageId_list = null;
        boolean isMessage = false;
        JSONArray messageId_ary = new JSONArray();
        JSONArray ownMessageId_ary = new JSONArray();

        // パッケージ名を順番に取得して、MESSAGE_ID_LIST があるかないか調べる
        for (String package_name : packagenames) {
            try {
                // Any failure, such as a missing package, unreadable preferences or malformed
                // JSON, is swallowed by the catch below, and that package is skipped.
                Context otherContext = createPackageContext(package_name, Context.CONTEXT_INCLUDE_CODE);
                SharedPreferences prefs = otherContext.getSharedPreferences("PUSH_MESSAGE_ID", Context.MODE_PRIVATE);
                messageId_list = prefs.getString("MESSAGE_ID_LIST", "NO_MESSAGE");

                // "NO_MESSAGE" is the default that marks a package with no stored list.
                if (messageId_list.equals("NO_MESSAGE")) {
                    Log.e("", " メッセージなし");
                } else {
                    messageId_ary = new JSONArray(messageId_list);
                    Log.e("", "messageId_ary = " + messageId_ary);
                    for (int i = 0; i < messageId_ary.length(); i++) {
                        // Each element is compared by its string form; a match sets isMessage and
                        // ends the inner loop, while the outer loop still visits the remaining
                        // packages.
                        if (message_id.equals(messageId_ary.get(i).toString())) {
                            Log.e("", "ありました！");
                            isMessage = true;
                            break;
                        }
                    }
                    if (!isMessage) {
                        // If this package has no list or its list cannot be read, ownMessageId_ary
                        // stays empty, so the saved list will hold only the new id.
                        if (package_name.equals(this.getPackageName())) {
                            ownMessageId_ary = messageId_ary;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        Log.e("", "isMessage : " + isMessage);
        
        if (isMessage) {
            // 受け取ったことがある
            Log.e("", "受け取ったことがあるのでお帰りください");
        } else { 
            // 受け取ったことがない
            // MESSAGE_ID_LISTに自分が受け取った、GCMのpushMessageIdを残します
            SharedPreferences mainprefs = getApplicationContext().getSharedPreferences("PUSH_MESSAGE_ID", Context.MODE_PRIVATE);
            // Example: a stored list ["a","b"] and a new id "c" are saved as ["a","b","c"].
            ownMessageId_ary.put(message_id);
            SharedPreferences.Editor editor = mainprefs.edit();
            editor.putString("MESSAGE_ID_LIST", ownMessageId_ary.toString());
            editor.commit();

            // JSONの情報を取り出す
            Locale locale = Locale.getDefault();
            // A locale string such as "ja_JP" starts with "ja" and selects the ja JSON; every
            // other locale selects en.
            String dispLanguage = locale.toString();
            JSONObject json;

            String ticker = "";
            String text = "";
            String title = "";

            try {
                if (dispLanguage.startsWith("ja")) {
                    // 自分の国が日本語なら
                    json = new JSONObject(ja);
                } else {
                    // 自分の国が日本語じゃないなら
                    json = new JSONObject(en);
                }
                // If parsing fails or a key is missing, the fields read before the failure keep
                // their values and the rest stay empty; for example, a missing title leaves title
                // and text as "".
                ticker = json.getString("ticker");
                title = json.getString("title");
                text = json.getString("text");
            } catch (Exception e) {
                Log.e("", "error:" + e.toString());
            }

            Log.e("", "げっとできましたか ticker:" + ticker + " title:" + title + " text:" + text);

            // URLからホームページに飛ぶ
            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap big_image = BitmapFactory.decodeResource(getResources(), R.drawable.push);

            // 通知を作成
            Notification.Builder builder = new Notification.Builder(getApplicationContext());

            builder.setContentIntent(pendingIntent);
            builder.setTicker(ticker);

            builder.setSmallIcon(R.drawable.icon);

            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setLargeIcon(big_image);

            builder.setWhen(System.currentTimeMillis());
            
            //ここに音楽を流すメソッドを書きます。
            MediaPlayer mp = MediaPlayer.create(this, R.raw.push_sound);
            // The player releases itself when playback ends; MediaPlayer::release fits
            // OnCompletionListener because the listener receives the player.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            
            // Tapping the notification dismisses it after the PendingIntent fires.
            builder.setAutoCancel(true);
            
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 通知を作成
            int mId = 1;
            // With a fixed id and no tag, each new notification from this service replaces the one
            // before it.
            manager.notify(mId, builder.build());

        }
    }

    @Override
    protected final void onError(String errorId) {
        Log.e("GCMIntentService", "onError errorId:" + errorId);
    }
}
