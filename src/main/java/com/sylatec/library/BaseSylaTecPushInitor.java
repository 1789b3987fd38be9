package com.sylatec.library;

import android.app.Application;

/** The app's push start, handed in through PushInitor.setSylaTecPushInitor and run at the end of init. */
public abstract class BaseSylaTecPushInitor {
    public abstract void initPush(Application application);
}
