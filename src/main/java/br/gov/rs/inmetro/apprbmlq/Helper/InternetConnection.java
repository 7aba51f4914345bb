/*
 * Checks whether the device has an active, connected network through the system
 * ConnectivityManager, and each time the answer is false it shows a Snackbar on the view passed to
 * the constructor, so a caller only needs to branch on the returned boolean.
 */
package br.gov.rs.inmetro.apprbmlq.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import br.gov.rs.inmetro.apprbmlq.R;

public class InternetConnection {

    private Context _context;
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;
    private View viewConnect;

    public InternetConnection(Context _context, View viewConnect) {
        this._context = _context;
        this.viewConnect = viewConnect;
    }

    public boolean connected() {
        try {
            //Verificar a conectividade possível
            connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();

            // A null NetworkInfo means there is no active network, so it counts as offline just
            // like a network that reports not connected.
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            } else {
                //Duração da mensagem em milisegundos
                Snackbar.make(viewConnect, R.string.strErrorConnection, 4000).show();
                return false;
            }

        } catch (Exception e) {
            // Any failure during the lookup also returns false and shows the same Snackbar, so
            // callers treat an error the same as having no connection.
            Log.e("ERROR: ", "InternetConnection.connected() " + e.toString());
            Snackbar.make(viewConnect, R.string.strErrorConnection, 4000).show();
            return false;
        }
    }
}
