package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The superclass of MainActivity. MainActivity defines every member it calls on itself, so this
 * class only brings in AppCompatActivity (support action bar, back-press dispatcher, onPostCreate).
 */
public class BaseActivity extends AppCompatActivity {
}
