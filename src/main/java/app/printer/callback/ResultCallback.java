/*
 * Callback for a single result object, a list of NetworkResult entries, and completion.
 */
package app.printer.callback;

import com.ixvodor.wewinprinter_connect.network.NetworkResult;

import java.util.List;

public interface ResultCallback {
    void onResult(Object data);
    void onResults(List<NetworkResult> data);
    void onComplete();
}
