// Stand-in for the old support library's AppCompatActivity (com.android.support is not served), the
// base class of dirchooser's DirectoryChooserActivity: its androidx successor.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
