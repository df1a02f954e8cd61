/*
 * Click handler for the code screen. Kind 0 opens the registration screen and closes this one, and
 * any other kind opens a fixed web page through ACTION_VIEW.
 */
package app.cashout;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenbera.tower.rush5.app.presentation.CodeActivity;
import com.fenbera.tower.rush5.app.presentation.RegistrationActivity;

public final class ClickNavigationListener implements View.OnClickListener {

    public final int kind;
    public final CodeActivity activity;

    public ClickNavigationListener(CodeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CodeActivity host = this.activity;
        switch (this.kind) {
            case 0:
                int i1 = CodeActivity.DEFAULT_INDEX;
                Intent intent1 = new Intent(host, RegistrationActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a registration screen already in the back stack
                // and removes the activities above it, so no second copy is stacked.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                host.startActivity(intent1);
                // Finishing removes the code screen, so pressing back does not return to it.
                host.finish();
                break;
            default:
                int i2 = CodeActivity.DEFAULT_INDEX;
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/"));
                host.startActivity(intent2);
                break;
        }
    }
}
