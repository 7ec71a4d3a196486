/*
 * Shows the saved login user and first-login points from the "Prefs" preferences in one text view
 * that is the whole screen.
 */
package tdm.com.pasmanduser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PasmandActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences shared = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        TextView user = new TextView(this);
        // Missing keys give an empty first line and 0.
        user.setText(shared.getString("login_user", "") + "\n" + shared.getInt("first_login_point", 0));
        setContentView(user);
    }
}
