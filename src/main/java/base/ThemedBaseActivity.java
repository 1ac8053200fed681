package base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: an AppCompat activity on the app's MaterialComponents NoActionBar theme. */
public class ThemedBaseActivity extends AppCompatActivity {
}
