/*
 * Declares an asynchronous source of an installation ID and of an auth token that can be
 * force-refreshed.
 */
package app.installations;

import com.google.firebase.installations.InstallationTokenResult;

import com.google.android.gms.tasks.Task;

public interface IdTokenSource {
    Task<String> getId();
    Task<InstallationTokenResult> getAuthToken(boolean forceRefresh);
}
