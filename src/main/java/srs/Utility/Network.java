/*
 * Reports whether any Wi-Fi or mobile connection is up by scanning every network the
 * ConnectivityManager lists.
 */
package srs.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	public static boolean isNetworkAvailable(Context context)

    {

        boolean haswifcon = false;

        boolean hasgprscon = false;

 

        ConnectivityManager cm = (ConnectivityManager) context

                .getSystemService(Context.CONNECTIVITY_SERVICE);

 

        // Checks each network entry rather than only the active one.
        NetworkInfo[] netinfos = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netinfos)

        {

            String name = ni.getTypeName();

            // Type names are matched case-insensitively, and other network types are ignored.
            if (name.equalsIgnoreCase("WIFI"))

                if (ni.isConnected())

                    haswifcon = true;

            if (name.equalsIgnoreCase("MOBILE"))

                if (ni.isConnected())

                    hasgprscon = true;

        }

        // True if at least one Wi-Fi or mobile network is connected.
        return (haswifcon || hasgprscon);

    }
}
