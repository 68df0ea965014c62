/*
 * Writes plain-text traces of HTTP exchanges and shows short toasts. logAPIPre opens a block with
 * the request URL and body, and one of the logAPIPost overloads closes it with the status and
 * response body, so calling them in that order gives one framed "Session Start" to "Session End"
 * entry. Every message goes through logText, which appends to one file per day on external
 * storage. The date helper names that file and the time helper stamps each section.
 */
package com.obdanix.overduereport.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

public class CommonUtils {

    /**
     * Builds only the opening half of a session entry: a banner, the URL and the request body,
     * each section stamped with the current time. It writes no "Session End", so a later
     * logAPIPost call must close the block.
     */
    public static void logAPIPre(String url, String body) {
        String msg = "";

        msg += "********* Session Start ***************";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "+           URL              +";
        msg += "\n";

        msg += "+           " + getCurrentTimeInIndFormate() + "         +";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += url;
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "+           REQUEST BODY     +";
        msg += "\n";

        msg += "+           " + getCurrentTimeInIndFormate() + "         +";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += body;
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";
        msg += "\n";


        logText(msg);
    }

    /**
     * Reads the status first, then takes the body from the input stream only for 200 and otherwise
     * from the error stream, when one exists. Lines are joined with no separators because readLine
     * drops them. A read failure is caught and printed, so the entry is still written with
     * whatever was read. A failure in getResponseCode leaves the method before anything is logged.
     */
    public static void logAPIPost(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();

        StringBuffer sb = new StringBuffer();

        try {
            if (status == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();

            } else if (conn.getErrorStream() != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        conn.getErrorStream()));
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                reader.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String msg = "";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "+           RESPONSE BODY    +";
        msg += "\n";

        msg += "+           Code : " + status + "       +";
        msg += "\n";

        msg += "+           " + getCurrentTimeInIndFormate() + "         +";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += sb;
        msg += "\n";


        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "********* Session End *****************";
        msg += "\n";

        logText(msg);

    }

    /**
     * Logs an already-read body as a successful response, with 200 as the status.
     */
    public static void logAPIPost(String body) {
        logAPIPost(body, HttpsURLConnection.HTTP_OK);
    }

    /**
     * Writes the same closing block as the connection overloads, but with a body and status the
     * caller supplies, for a response that was already consumed elsewhere.
     */
    public static void logAPIPost(String body, int status) {
        String msg = "";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "+           RESPONSE BODY    +";
        msg += "\n";

        msg += "+           Code : " + status + "       +";
        msg += "\n";

        msg += "+           " + getCurrentTimeInIndFormate() + "         +";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += body;
        msg += "\n";


        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "********* Session End *****************";
        msg += "\n";

        logText(msg);
    }

    /**
     * HttpsURLConnection extends HttpURLConnection, so a caller holding an HttpsURLConnection
     * reaches this overload. It has no try block, so an IOException while reading goes to the
     * caller and no entry is written.
     */
    public static void logAPIPost(HttpsURLConnection conn) throws IOException {
        int status = conn.getResponseCode();

        StringBuffer sb = new StringBuffer();

        if (status == HttpsURLConnection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();

        } else if (conn.getErrorStream() != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getErrorStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();

        }

        String msg = "";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "+           RESPONSE BODY    +";
        msg += "\n";

        msg += "+           Code : " + status + "       +";
        msg += "\n";

        msg += "+           " + getCurrentTimeInIndFormate() + "         +";
        msg += "\n";

        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += sb;
        msg += "\n";


        msg += "++++++++++++++++++++++++++++++";
        msg += "\n";

        msg += "********* Session End *****************";
        msg += "\n";

        logText(msg);

    }

    public static void showToastS(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastL(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void logText(String msg) {
        // The folder sits directly under the external storage root. mkdir creates only this last
        // level.
        File logFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/light_log");

        if (!logFolder.exists()) {
            logFolder.mkdir();
        }

        // The file name comes from the day's date, so all calls on the same day append to the same
        // file.
        File logFile = new File(logFolder, getCurrentDateInIndFormate() + ".txt");


        if (!logFile.exists()) {
            try {
                // A failure here is only printed, and the FileWriter below still tries to open the
                // file.
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            // Opens in append mode so earlier entries are kept. The newline after each message
            // separates entries, and closing on every call leaves nothing buffered.
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(msg);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Gives day, abbreviated month name and four-digit year joined by hyphens. The month name
     * follows the default locale.
     */
    public static String getCurrentDateInIndFormate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        return sdf.format(calendar.getTime());
    }

    /**
     * Gives 24-hour time with hyphens in place of colons, used inside the log banners.
     */
    public static String getCurrentTimeInIndFormate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        return sdf.format(calendar.getTime());
    }

}
