/*
 * Reports the device's connectivity and checks whether the app's server actually answers. The
 * connection checks read the active NetworkInfo from ConnectivityManager, treating a missing
 * service or no active network as not connected. doWithTraffic wraps a HEAD request to the server
 * check URL in an AsyncTaskManager task and reports the outcome through the hasTraffic or
 * noTraffic callback. Being connected and having traffic are separate questions: a device can be
 * on Wi-Fi while the server check still fails.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorremex.multimediaplayer.library.Constants;
import com.dorremex.multimediaplayer.library.Interfaces;
import com.dorremex.multimediaplayer.library.Res;
import com.dorremex.multimediaplayer.objects.ObjectURL;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkManager {

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null signals either that the service is unavailable or that there is no active network;
        // callers must check for it.
        if (cm == null || cm.getActiveNetworkInfo() == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context ctx) {
        NetworkInfo info = NetworkManager.getNetworkInfo(ctx);
        return (info != null && info.isConnected());
    }

    public static boolean isConnectedWifi(Context ctx) {
        NetworkInfo info = NetworkManager.getNetworkInfo(ctx);
        // Also requires the active network to be Wi-Fi, so a connected mobile link returns false
        // here.
        return (info != null && info.isConnected()
            && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobileData(Context ctx) {
        NetworkInfo info = NetworkManager.getNetworkInfo(ctx);
        return (info != null && info.isConnected()
            && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }


    /// --------------------
    public static void doWithTraffic(final Interfaces.NetworkManagerInterface networkManagerInterface) {
        AsyncTaskManager task = new AsyncTaskManager(true);

        // exec returns null, so the ObjectURL is the carrier that hands the traffic result from
        // exec over to afterExec.
        final ObjectURL objectURL = new ObjectURL();

        task.setInterface(new Interfaces.AsyncInterface() {

            @Override
            public void beforeExec() {

            }

            @Override
            public String exec(String... args) {
                objectURL.setHasTraffic(NetworkManager.hasTraffic());
                return null;
            }

            @Override
            public void afterExec(String result) {
                // Exactly one of the two callbacks is invoked per completed task.
                if (objectURL.hasTraffic()) {
                    networkManagerInterface.hasTraffic();
                } else {
                    networkManagerInterface.noTraffic();
                }
            }

        });
    }

    private static boolean hasTraffic() {
        // Stays -1 if the URL is malformed or any I/O error occurs, so those cases end as false.
        int respCode = -1;
        try {
            URL reqURL = new URL(WebFunctionsManager.getServerURL(WebFunctionsManager.SERVER_CHECK_URL_RESPONSE));
            HttpURLConnection urlConn = (HttpURLConnection) reqURL.openConnection();   //Open url connection
            urlConn.setConnectTimeout(8000);
            urlConn.setReadTimeout(8 * 1000);  //set the read timeout
            // HEAD asks only for the status line and headers, so no response body is downloaded
            // just to test reachability.
            urlConn.setRequestMethod(Constants.HTTP_REQUEST_METHOD_HEAD);
            respCode = urlConn.getResponseCode();        //Ask for response code
        } catch (MalformedURLException mue) {
            Res.logger("url: malformed e " + mue.toString());
        } catch (IOException ioe) {
            Res.logger("url: io e " + ioe.toString());
        }
        Res.logger("NetWorkManager hasTraffic respCode " + respCode);
        // Only status 200 counts as traffic; a 204 or 301 response, for example, returns false.
        return (respCode == HttpURLConnection.HTTP_OK);
    }

}
