/*
 * Inflates the scanner layout, wires its start button to startScanner, and calls startScanner
 * directly only when the fragment is created fresh. startScanner builds an explicit intent from
 * requireContext, so it must only run while the fragment is attached.
 */
package elnevo.interred.de.apppublishing.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.ARActivity;
import elnevo.interred.de.apppublishing.R;

/**
 * The "scanner" item: starts the AR scanner screen, and again on a tap of its button.
 */
public class ScannerFragment extends BaseFragment {

    @NonNull
    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.scanner_fragment, container, false);
        view.findViewById(R.id.scanner_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner();
            }
        });
        // savedInstanceState is null only on a first creation. A fragment rebuilt from saved state
        // skips this call, so recreating it does not open ARActivity a second time.
        if (savedInstanceState == null) {
            startScanner();
        }
        return view;
    }

    private void startScanner() {
        startActivity(new Intent(requireContext(), ARActivity.class));
    }
}
