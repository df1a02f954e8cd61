/*
 * Opens ValidatedUserActivity with the given url as the CONFIRM_URL extra, and records in the
 * preferences that it has been opened.
 */
package app.cashout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fenbera.tower.rush5.app.presentation.ValidatedUserActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OpenValidationActivityAction implements Function0<Unit> {

    public final Context context;
    public final String url;
    public final SharedPreferences preferences;

    public OpenValidationActivityAction(Context context, String url, SharedPreferences preferences) {
        this.context = context;
        this.url = url;
        this.preferences = preferences;
    }

    public Unit invoke() {
        Intent intent = new Intent(this.context, ValidatedUserActivity.class);
        intent.putExtra("CONFIRM_URL", this.url);
        // The flag is written with apply before the activity starts. apply updates the in-memory
        // values at once and writes to disk in the background.
        this.preferences.edit().putBoolean("has_opened_webview", true).apply();
        this.context.startActivity(intent);
        return Unit.INSTANCE;
    }
}
