// Stand-in for androidx.activity.result.ActivityResultCallback: receives the parsed result.
package c;

public interface b_2 {
    void b(Object result);
}
