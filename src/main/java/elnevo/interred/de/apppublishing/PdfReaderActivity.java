/*
 * Hands the PDF at the "localpath" extra to an external viewer as a content URI with read access
 * granted, then closes at once. Nothing is opened if the path is missing or the file does not
 * exist.
 */
package elnevo.interred.de.apppublishing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens a downloaded PDF ({"localpath"}) in the device's PDF viewer through the file provider, as
 * the kiosk does, and closes.
 */
public class PdfReaderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String localPath = getIntent().getStringExtra("localpath");
        if (localPath != null && new File(localPath).exists()) {
            // The authority must match the provider declared for this package. If it does not, or
            // the file lies outside the provider's paths, getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".myfileprovider", new File(localPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The viewer runs as another app, so it can read the content URI only with this grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.no_pdf_activity_found), Toast.LENGTH_LONG).show();
            }
        }
        // This screen has no layout and always finishes, whether or not a viewer was started.
        finish();
    }
}
