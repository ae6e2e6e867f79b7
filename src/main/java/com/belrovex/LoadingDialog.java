package com.belrovex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Process-wide loading screen, reused until hide() clears it; getInstance makes a new one for
 * another context, such as a recreated activity, and a null context reuses the current one.
 */
public class LoadingDialog extends Dialog {
  private static LoadingDialog instance = null;
  Context mContext;

  private LoadingDialog(@NonNull Context context) {
    super(context, R.style.Theme_AppCompat_Light_NoActionBar);
    mContext = context;
  }

  public static LoadingDialog getInstance(Context context) {
    if (instance == null || context != null && instance.mContext != context) {
      synchronized (LoadingDialog.class) {
          if (instance == null || context != null && instance.mContext != context) {
              instance = new LoadingDialog(context);
          }
      }
    }
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View customView = View.inflate(mContext,R.layout.dialog_loading,null);
    setContentView(customView);

    // 设置不可取消
    this.setCancelable(false);
  }

  @Override
  public void hide() {
    if (instance.isShowing()) {
      // Skips dismiss when the owning activity is finishing; the instance is cleared either way.
      if (mContext instanceof Activity) {
        if (!((Activity) mContext).isFinishing()) {
          instance.dismiss();
        }
      } else {
        instance.dismiss();
      }
    }
    instance = null;
  }


}
