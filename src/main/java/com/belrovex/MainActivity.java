/*
 * Shows the shared loading dialog for this activity as it is created, unless the activity is
 * already finishing.
 */
package com.belrovex;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (!this.isFinishing()) {
      LoadingDialog.getInstance(this).show();
    }
  }

  @Override
  protected String getMainComponentName() {
    return "BelroVex";
  }
}
