package k8;

import tasks.internal.i_2;

public interface a_2 {

    String a();

    void b(a_3 listener);

    i_2<String> c();

    /**
     * Callback registered through b. It is handed a token string.
     */
    interface a_3 {

        void a(String token);
    }
}
