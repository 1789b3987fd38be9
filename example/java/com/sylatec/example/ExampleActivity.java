package com.sylatec.example;

import android.app.Activity;

/** The app's main screen: its first start lets the SDK register the install. */
public class ExampleActivity extends Activity {
}
