// Stand-in for androidx.core.view.WindowInsetsControllerCompat.Impl: light status and navigation bars.
package a;

public abstract class a_2 {
    // setAppearanceLightStatusBars
    public abstract void u(boolean light);

    // setAppearanceLightNavigationBars
    public abstract void t(boolean light);
}
