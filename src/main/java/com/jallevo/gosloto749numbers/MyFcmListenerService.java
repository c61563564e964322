/*
 * Receives push messages and handles those that carry a jsonMessage data entry. If the JSON marks
 * a draw and the usrChooseStats preference is true, which is the default, the draw is stored in
 * the local database through DrawStore, with up to five passes on SQLiteException. It can also
 * raise a notification listing the user's numbers taken from the save result. A message that is
 * marked isMessage raises a notification only when its title is not empty. A refreshed messaging
 * token is registered again through NotificationUtils.
 */
package com.jallevo.gosloto749numbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DateUtils;
import com.jallevo.educatednumbers.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    public MyFcmListenerService() {
        super();
    }

    /**
     * Static, and given the context as a parameter, so it uses no service state. Invalid JSON is
     * logged and leaves jsonObject null, so nothing more happens.
     */
    private static void handleJsonMessage(Context context, String intentAction, String intentExtrasNotificationMessage) {
        JSONObject jsonObject = null;
        // Taken before parsing and the database work, and passed to the draw notification as the
        // time handling began.
        long startTime = System.currentTimeMillis();

        try {
            jsonObject = new JSONObject(intentExtrasNotificationMessage);

        } catch (JSONException e) {
            AppUtils.log("MyFcmListenerService JSONException", e.toString());

        }

        if (jsonObject != null) {

            // optBoolean returns false when a key is missing or not a boolean, so a message with
            // neither flag is ignored.
            boolean isDrawMsg = jsonObject.optBoolean("isDraw");
            boolean isMessageMsg = jsonObject.optBoolean("isMessage");

            // If usrChooseStats is false, a draw message goes on to the isMessage check and is
            // shown only if it also sets isMessage.
            if (AppUtils.getPreferences(context).getBoolean("usrChooseStats", true) && isDrawMsg) {//it is a draw message
                boolean drawSaved = false;
                int busyCount = 0;
                SQLiteDatabase database = null;
                // retries up to five times while the database throws
                while (drawSaved == false && busyCount < 5) {
                    // A pass that finishes without an SQLiteException sets drawSaved to true,
                    // which ends the loop. After five failed passes the draw is dropped.
                    busyCount++;
                    try {
                        // drawDate is expected as a date and a time separated by a space, and the
                        // part after the first space is formatted as the time. With no space, the
                        // index 1 lookup throws an exception that the SQLiteException handler does
                        // not catch.
                        String messageBody = context.getString(R.string.newDrawMessageGCM)
                                + " " + DateUtils.formatDate(jsonObject.optString("drawDate")) + ", " +
                                DateUtils.formatTime(jsonObject.optString("drawDate").split(" ")[1]) + ", " +
                                jsonObject.optString("drawID");


                        // Each pass opens its own connection and closes it right after saving, so
                        // no database is open while the notification is built.
                        database = AppUtils.openDatabase(context, MainActivityFragment.currentPage,
                                "jallevo.gosloto749numbers.db");
                        DrawStore.SaveResult saveResult = new DrawStore(database).saveDraw(jsonObject);
                        database.close();

                        if (jsonObject.optBoolean("generateNotification")) {
                            String localizedUserNumbersString = "";
                            // Each number gets a leading comma, and replaceFirst removes the first
                            // one. For example, {3,17} becomes ",3,17" and then "3,17"; no numbers give "".
                            for (int i = 0; i < saveResult.userNumbers.length; i++) {
                                localizedUserNumbersString += "," + saveResult.userNumbers[i];
                            }

                            // The first word of the userChosenNumbersTitle string becomes the
                            // label. For example, numbers {3,17} give a last line of that word
                            // followed by ": 3,17".
                            String messageMatch = MessageFormat.format(
                                    messageBody + "\n" + context.getString(R.string.userChosenNumbersTitle).split(" ")[0] + ": {0}"
                                    , localizedUserNumbersString.replaceFirst(",", ""));

                            NotificationUtils.showDrawNotification(context, MainActivityFragment.class
                                    , intentAction, intentExtrasNotificationMessage, messageMatch, messageBody,
                                    R.drawable.logo_smal_notificationl, startTime);

                        }
                        drawSaved = true;

                    } catch (SQLiteException e) {
                        // Only a database that openDatabase returned is closed here. Error 700 is
                        // reported on every failed pass, so one message can report it up to five
                        // times.
                        if (database != null) database.close();
                        AppUtils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        AppUtils.reportError(700, null, null);
                        drawSaved = false;
                    }

                }
            } else if (isMessageMsg) {

                String messageTitle = jsonObject.optString("messageTitle");
                String messageBody = jsonObject.optString("messageBody");
                String messageURL = jsonObject.optString("messageURL");
                // optString returns "" for a missing title, so no notification is shown in that
                // case.
                if (messageTitle.length() > 0) {
                    NotificationUtils.showMessageNotification(context, MainActivityFragment.class
                            , intentAction, intentExtrasNotificationMessage, messageTitle, messageBody, messageURL,
                            R.drawable.logo_smal_notificationl);

                }

            }

        }
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // The data is ignored unless it has a jsonMessage key. Handling runs with the application
        // context and a fixed intent action.
        if (data.containsKey("jsonMessage")) {
            handleJsonMessage(getApplicationContext(), "com.jallevo.gosloto749numbers.DISPLAY_MESSAGE",
                    data.get("jsonMessage"));
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Only the fact of the refresh is logged; the token itself goes only to registerToken.
        AppUtils.log("GCM", "Refreshed token");
        NotificationUtils.registerToken(getApplication().getApplicationContext(),
                s, "https://numbers.example", false);
    }

}
