// Stand-in for androidx.appcompat.app.AppCompatActivity: the app's activity base over ComponentActivity.
package f;

import activities.ComponentActivity;

public class k_2 extends ComponentActivity {
}
