package com.sylatec.example;

import com.sylatec.library.BaseSylaTecSDK;

/** The app's SDK class, named by the SylatecSDK_Name meta-data. */
public class ExampleSylaTecSDK extends BaseSylaTecSDK {
}
