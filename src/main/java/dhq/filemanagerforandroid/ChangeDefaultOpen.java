/*
 * Empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package dhq.filemanagerforandroid;

import androidx.appcompat.app.AppCompatActivity;

public class ChangeDefaultOpen extends AppCompatActivity {
}
