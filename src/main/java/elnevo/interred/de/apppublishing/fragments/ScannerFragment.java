package elnevo.interred.de.apppublishing.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elnevo.interred.de.apppublishing.R;

/**
 * The "scanner" item: starts the AR scanner screen. Until that screen is part of the app, it says
 * so instead.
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
        final TextView textView = view.findViewById(R.id.scanner_text);
        view.findViewById(R.id.scanner_start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner(textView);
            }
        });
        if (savedInstanceState == null) {
            startScanner(textView);
        }
        return view;
    }

    private void startScanner(TextView textView) {
        // By name, as the scanner comes into the build with the AR SDK.
        Intent intent = new Intent().setClassName(requireContext(), "elnevo.interred.de.apppublishing.ARActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            textView.setText(R.string.scanner_not_available);
        }
    }
}
