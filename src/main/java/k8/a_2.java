/*
 * Offers a String directly, as a Task, or through a_3 callbacks.
 */
package k8;

import com.google.android.gms.tasks.Task;

public interface a_2 {

    String a();

    void b(a_3 listener);

    Task<String> c();

    interface a_3 {

        void a(String token);
    }
}
