// Stands in for Play services' TaskExecutors.
package k2;

public final class i_2 {
    // MAIN_THREAD
    public static final f1.r_2 a = new f1.r_2();
}
