/*
 * Holds an optional BaseSylaTecPushInitor and delegates initPush to it. setSylaTecPushInitor must
 * run before initPush, otherwise initPush does nothing.
 */
package com.sylatec.library.util;

import android.app.Application;

import com.sylatec.library.BaseSylaTecPushInitor;

public class PushInitor {

    private static BaseSylaTecPushInitor sylaTecPushInitor;

    public static void initPush(Application app) {
        // The field is read once into a local, so the null check and the call act on the same
        // instance even if the setter runs in between.
        BaseSylaTecPushInitor initor = sylaTecPushInitor;
        if (initor != null) {
            initor.initPush(app);
        }
    }

    public static void setSylaTecPushInitor(BaseSylaTecPushInitor sylaTecPushInitor) {
        PushInitor.sylaTecPushInitor = sylaTecPushInitor;
    }
}
