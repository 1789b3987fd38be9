/*
 * A push-related activity that inherits all its behaviour from BaseTransferActivity and adds
 * nothing of its own.
 */
package com.peltevio.sdk.ui.ui;

import app.transfer.BaseTransferActivity;

public class PushTransferActivity extends BaseTransferActivity {
}
