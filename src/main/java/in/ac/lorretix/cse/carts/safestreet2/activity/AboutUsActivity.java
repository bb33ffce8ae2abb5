package in.ac.lorretix.cse.carts.safestreet2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import in.ac.lorretix.cse.carts.safestreet2.R;

/**
 * Shows the about text, opened from the drawer's "About Us" item.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the about text; HomeActivityTest looks for the about_us_text string in
        // it.
        setContentView(R.layout.activity_about_us);
    }
}
