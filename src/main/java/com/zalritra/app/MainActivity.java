package com.zalritra.app;

import android.os.Bundle;
import android.os.PersistableBundle;

import io.dcloud.PandoraEntryActivity;

public class MainActivity extends PandoraEntryActivity {
    /**
     * Android calls this overload only when persistableMode is persistAcrossReboots.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
