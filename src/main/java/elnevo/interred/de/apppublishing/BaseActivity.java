package elnevo.interred.de.apppublishing;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import elnevo.interred.de.apppublishing.data.old.DataObject;
import elnevo.interred.de.apppublishing.data.old.DataObjectContent;
import elnevo.interred.de.apppublishing.utils.AppUtils;
import elnevo.interred.de.apppublishing.utils.viewModel.ViewModelLoadJson;

/**
 * Base of the app's screens: loads content JSON through ViewModelLoadJson and hands it to
 * handleFetchedJson. It sets no layout of its own; opened as itself (by a push notification), it
 * leads into the app at its start screen.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This compares the exact class, so subclasses never take this branch. Only a BaseActivity
        // started as itself goes on to the splash screen and closes.
        if (getClass() == BaseActivity.class) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Works before onCreate too, as several subclasses call super.onCreate last.
     * Strategy 0: local only, 1: remote only, 2: remote and local.
     */
    protected void fetchJson(@NonNull String url, int loadId, int strategy, int returnType, boolean checksum) {
        // The view model is scoped to this activity, so repeated calls share one instance and one
        // LiveData.
        ViewModelLoadJson viewModel = ViewModelProviders.of(this).get(ViewModelLoadJson.class);
        // The observer is registered only once. Without this check each fetch would add another
        // observer, and each result would reach handleFetchedJson several times.
        if (!viewModel.getData().hasObservers()) {
            viewModel.getData().observe(this, new Observer<Bundle>() {
                @Override
                public void onChanged(@Nullable Bundle data) {
                    // A missing load_id or download_type reads as -1, and a missing URL as null.
                    handleFetchedJson(data.getString("URL", null), data.getInt("load_id", -1),
                            data.getInt("download_type", -1), data.get("json"));
                }
            });
        }

        // Any other strategy loads nothing, though the observer stays registered.
        switch (strategy) {
            case 0:
                viewModel.loadJsonLocally(url, returnType, loadId);
                break;
            case 1:
                viewModel.loadJsonFromRemote(url, returnType, checksum, loadId);
                break;
            case 2:
                viewModel.loadJsonFromRemoteAndLocally(url, returnType, checksum, loadId);
                break;
        }
    }

    /**
     * This is called for every result of the shared view model, so overrides should check loadId
     * before using the json.
     */
    protected void handleFetchedJson(@Nullable String url, int loadId, int downloadType, @Nullable Object json) {
        //subclasses should override
    }

    protected boolean isTablet() {
        return AppUtils.isTablet(this);
    }

    /**
     * The content of the first direct child of the given type, or null.
     */
    @Nullable
    protected DataObjectContent findContentObjectInDataObject(@Nullable DataObject object, int type) {
        if (object != null) {
            ArrayList<DataObject> children = object.getChildren();
            if (children != null) {
                // Only direct children are searched, in list order. Deeper entries are never
                // matched.
                for (DataObject d : children) {
                    if (d.getType() == type) {
                        return d.getContent();
                    }
                }
            }
        }
        return null;
    }
}
